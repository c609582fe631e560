package com.cjj.facepass.base;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app at its launcher activity and prints the texts its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FPMainActivityExample {

	@Test
	public void start() {
		FPMainActivity activity = Robolectric.buildActivity(FPMainActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		System.out.println("FacePass main screen:");
		print(activity.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// Views off the screen, such as the pager's other pages and the closed drawer, are left out.
		if (!view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText() + (view.isSelected() ? "  [selected]" : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
