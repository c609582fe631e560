/*
 * Inflates the VIP photo layout, gives it a picture resource and star level 3, then prints the
 * resource names behind the picture and star drawables, whether the picture counts as set, and
 * whether the star shows.
 */
package com.cjj.facepass.feature.vip.base;

import android.view.LayoutInflater;

import com.jckj.facepass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Inflates a VIP photo, gives it a picture and three stars, and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FPStarImageViewExample {

	@Test
	public void show() {
		FPStarImageView photo = LayoutInflater.from(RuntimeEnvironment.getApplication())
				.inflate(R.layout.facepass_vip_photo, null).findViewById(R.id.fpsivPhoto);
		photo.setImageResource(R.mipmap.vip_photo2);
		photo.setStar(3);
		// Robolectric's drawable shadow keeps the resource id the drawable was made from.
		System.out.println("picture: " + name(shadowOf(photo.pictureView.getDrawable()).getCreatedFromResId())
				+ (photo.isImageSet() ? " (set)" : ""));
		System.out.println("star: " + name(shadowOf(photo.starImage.getDrawable()).getCreatedFromResId())
				+ ", visible: " + (photo.starImage.getVisibility() == android.view.View.VISIBLE));
	}

	/**
	 * Turns a resource id into its entry name, so the output shows names rather than numbers.
	 */
	private static String name(int resId) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resId);
	}
}
