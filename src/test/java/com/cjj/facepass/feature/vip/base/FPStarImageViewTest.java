/*
 * Checks FPStarImageView after inflating it from facepass_vip_photo for each test: the star level
 * chooses the star image, the picture comes from a resource, a file or HTTP, and gray and alpha
 * touch only the picture.
 */
package com.cjj.facepass.feature.vip.base;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;

import com.cjj.facepass.ImageServer;
import com.jckj.facepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FPStarImageViewTest {
	private FPStarImageView view;

	@Before
	public void inflate() {
		view = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.facepass_vip_photo, null).findViewById(R.id.fpsivPhoto);
	}

	private int shown(android.widget.ImageView image) {
		// Fails for drawables that were not made from a resource.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void starLevelPicksItsImage() {
		// The star is hidden until setStar is called.
		assertEquals(View.GONE, view.starImage.getVisibility());
		view.setStar(5);
		assertEquals(View.VISIBLE, view.starImage.getVisibility());
		assertEquals(R.mipmap.star5, shown(view.starImage));
		view.setStar(0);
		assertEquals(R.mipmap.star0, shown(view.starImage));
		view.hideStar();
		// After hideStar, setStar shows the star again, and level 6, outside 0 to 5, shows star0.
		view.setStar(6);
		assertEquals(View.VISIBLE, view.starImage.getVisibility());
		assertEquals(R.mipmap.star0, shown(view.starImage));
	}

	@Test
	public void pictureFromResourceFileAndHttpMarksItSet() throws Exception {
		// The layout's default picture is vip_photo2. A new default replaces it only until a real
		// image is set; after setImageResource the default no longer shows.
		assertEquals(R.mipmap.vip_photo2, shown(view.pictureView));
		view.setDefaultImageResource(R.mipmap.star2);
		assertEquals(R.mipmap.star2, shown(view.pictureView));
		view.setImageResource(R.mipmap.star3);
		assertTrue(view.isImageSet());
		view.setDefaultImageResource(R.mipmap.star4);
		assertEquals(R.mipmap.star3, shown(view.pictureView));

		try (ImageServer server = new ImageServer(R.mipmap.vip_photo2)) {
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
			// The file holds star1, 80 pixels wide, while the server sends vip_photo2, which
			// arrives 64 wide, so each source is told apart by width.
			Files.copy(RuntimeEnvironment.getApplication().getResources().openRawResource(R.mipmap.star1), file.toPath());
			view.setImagePath(file.getPath());
			assertEquals(80, view.pictureView.getDrawable().getIntrinsicWidth());
			view.setImageHttp(server.url());
			ImageServer.awaitImage(view.pictureView, 64);
			assertEquals(64, view.pictureView.getDrawable().getIntrinsicWidth());
		}
	}

	@Test
	public void grayAndAlphaChangeThePictureOnly() {
		// Gray is a zero-saturation color matrix; turning it off leaves an identity matrix rather
		// than no filter at all.
		view.setImageGray(true);
		ColorMatrix gray = new ColorMatrix();
		gray.setSaturation(0);
		ColorMatrix matrix = new ColorMatrix();
		((ColorMatrixColorFilter) view.pictureView.getColorFilter()).getColorMatrix(matrix);
		assertArrayEquals(gray.getArray(), matrix.getArray(), 0f);
		view.setImageGray(false);
		((ColorMatrixColorFilter) view.pictureView.getColorFilter()).getColorMatrix(matrix);
		assertArrayEquals(new ColorMatrix().getArray(), matrix.getArray(), 0f);

		// Alpha goes to the picture only; the star and the view itself stay at 1.
		view.setViewAlpha(0.5f);
		assertEquals(0.5f, view.pictureView.getAlpha(), 0f);
		assertEquals(1f, view.starImage.getAlpha(), 0f);
		assertEquals(1f, view.getAlpha(), 0f);
	}
}
