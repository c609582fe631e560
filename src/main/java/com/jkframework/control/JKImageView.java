package com.jkframework.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that also shows images from a URL or a file path.
 */
public class JKImageView extends ImageView {

	public JKImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Downloads off the UI thread and shows the image once it is decoded. A failed download keeps
	 * the current image.
	 */
	public void setImageHttp(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					final Bitmap bitmap;
					try (InputStream in = conn.getInputStream()) {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						conn.disconnect();
					}
					if (bitmap != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								setImageBitmap(bitmap);
							}
						});
					}
				} catch (Exception e) {
					Log.d("JKImageView", "setImageHttp " + url + ": " + e);
				}
			}
		}).start();
	}

	public void setImagePath(String path) {
		setImageBitmap(BitmapFactory.decodeFile(path));
	}
}
