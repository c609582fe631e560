package com.jkframework.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's activities. It remembers the activity in front for JKSystem.
 */
public class JKBaseActivity extends FragmentActivity {
	private static JKBaseActivity topActivity = null;

	/**
	 * The activity in front, or null while none is resumed.
	 */
	public static JKBaseActivity GetTopActivity() {
		return topActivity;
	}

	@Override
	protected void onResume() {
		super.onResume();
		topActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (topActivity == this)
			topActivity = null;
	}
}
