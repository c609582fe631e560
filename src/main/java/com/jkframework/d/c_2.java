package com.jkframework.d;

import android.util.Log;

// 日志输出
public class c_2 {
	// 普通信息
	public static void b(String tag, String msg) {
		Log.d(tag, msg);
	}

	// 错误信息
	public static void c(String tag, String msg) {
		Log.e(tag, msg);
	}
}
