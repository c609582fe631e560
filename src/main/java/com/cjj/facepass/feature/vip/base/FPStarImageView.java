/*
 * Shows a picture with a star-rating badge on top, inflated from the facepass_starimageview layout
 * into this LinearLayout. The picture can come from a URL, a file path or a resource, and any of
 * these marks the image as set. Once it is set, a later default resource is only recorded and not
 * drawn. The star badge is made visible again by setStar and hidden by hideStar. Graying and alpha
 * apply only to the picture, never to the star.
 */
package com.cjj.facepass.feature.vip.base;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jckj.facepass.R;
import com.jkframework.control.JKImageView;

public class FPStarImageView extends LinearLayout {
	JKImageView pictureView;
	ImageView starImage;

	private int starCount = 0;
	private int starLevel = 0;

	private boolean imageSet = false;
	private int defaultImageResource = R.mipmap.vip_photo2;

	/**
	 * This two-argument constructor is the one used when the view is inflated from layout XML, and
	 * it is the only constructor.
	 */
	public FPStarImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * The layout is inflated with no parent, and any existing children are removed before it is
	 * attached. The inflated tree therefore ends up as the single child, filling this view in both
	 * directions.
	 */
	private void initView(Context context) {
		View view = View.inflate(context, R.layout.facepass_starimageview, null);

		pictureView = view.findViewById(R.id.jkpivImage);
		starImage = view.findViewById(R.id.ivStar);

		this.removeAllViews();
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		invalidate();
	}

	public void hideStar() {
		starImage.setVisibility(GONE);
	}

	public boolean isImageSet() {
		return imageSet;
	}

	/**
	 * Before any setImage call, the new resource is shown at once. After one, it is only stored.
	 * initView never applies the initial vip_photo2 value.
	 */
	public void setDefaultImageResource(int defaultImageResource) {
		this.defaultImageResource = defaultImageResource;
		if (!isImageSet())
			pictureView.setImageResource(defaultImageResource);
	}

	/**
	 * A fresh ColorMatrix is the identity, so passing false installs a no-op filter that undoes an
	 * earlier gray. Saturation 0 turns the picture grayscale.
	 */
	public void setImageGray(boolean flag) {
		ColorMatrix matrix = new ColorMatrix();
		if (flag) {
			matrix.setSaturation(0);
		}
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		pictureView.setColorFilter(filter);
	}

	public void setImageHttp(String url) {
		pictureView.setImageHttp(url);
		imageSet = true;
	}

	public void setImagePath(String path) {
		pictureView.setImagePath(path);
		imageSet = true;
	}

	public void setImageResource(int resId) {
		pictureView.setImageResource(resId);
		imageSet = true;
	}

	/**
	 * Only 0 to 5 choose an image. Any other value, such as 7, still makes the badge visible but
	 * keeps whatever star image it already had.
	 */
	public void setStar(int star) {
		starImage.setVisibility(VISIBLE);
		switch (star) {
			case 0:
				starImage.setImageResource(R.mipmap.star0);
				break;
			case 1:
				starImage.setImageResource(R.mipmap.star1);
				break;
			case 2:
				starImage.setImageResource(R.mipmap.star2);
				break;
			case 3:
				starImage.setImageResource(R.mipmap.star3);
				break;
			case 4:
				starImage.setImageResource(R.mipmap.star4);
				break;
			case 5:
				starImage.setImageResource(R.mipmap.star5);
				break;
			default:
				break;
		}
		invalidate();
	}

	public void setViewAlpha(float fAlpha) {
		pictureView.setAlpha(fAlpha);
	}
}
