/*
 * Draws the children first and then, while enable is set, tiles the app-name string over them in a
 * rotated grid, using the paint set up in the constructor. setEnable invalidates so the change
 * shows on the next draw.
 */
package com.cjj.facepass.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jckj.facepass.R;

/**
 * A FrameLayout that draws the app name as a watermark over its children while enabled.
 */
public class WatermarkFrameLayout extends FrameLayout {
	/**
	 * Grid spacing in pixels, both across and down.
	 */
	private static final int STEP = 160;

	private boolean enable = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WatermarkFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(context.getResources().getColor(R.color.facepass_watermark));
		// 16 times the density, so the text is 16dp tall on any screen.
		paint.setTextSize(16 * context.getResources().getDisplayMetrics().density);
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (!enable)
			return;
		String text = getContext().getString(R.string.facepass_app_name);
		canvas.save();
		canvas.rotate(-30, getWidth() / 2f, getHeight() / 2f);
		// The grid runs from minus one size to twice the size so the tiles still cover the corners
		// after rotation; a 480-pixel width gives nine columns, x = -480 to 800.
		for (int y = -getHeight(); y < getHeight() * 2; y += STEP)
			for (int x = -getWidth(); x < getWidth() * 2; x += STEP)
				canvas.drawText(text, x, y, paint);
		canvas.restore();
	}
}
