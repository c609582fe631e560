package com.jkframework.config;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jkframework.activity.JKBaseActivity;

public class JKSystem {
	/**
	 * Hides the soft keyboard of the activity in front. Does nothing when none is in front.
	 */
	public static void CloseKeyboard() {
		Activity act = JKBaseActivity.GetTopActivity();
		if (act == null)
			return;
		View view = act.getCurrentFocus();
		if (view == null)
			view = act.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
