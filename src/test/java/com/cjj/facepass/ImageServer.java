package com.cjj.facepass;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

/**
 * Serves one image over HTTP on the loopback address, for the views that download pictures.
 */
public class ImageServer implements AutoCloseable {
	private final HttpServer server;

	/**
	 * Serves the app's image resource resId as it is stored.
	 */
	public ImageServer(int resId) throws IOException {
		final byte[] image;
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(resId)) {
			image = in.readAllBytes();
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/image.png", exchange -> {
			exchange.sendResponseHeaders(200, image.length);
			exchange.getResponseBody().write(image);
			exchange.close();
		});
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/image.png";
	}

	/**
	 * Waits up to five seconds for the download to show a picture this wide.
	 */
	public static void awaitImage(ImageView view, int width) throws InterruptedException {
		for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable && view.getDrawable().getIntrinsicWidth() == width); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
