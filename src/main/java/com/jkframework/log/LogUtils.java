/*
 * Writes messages to the Android log: log at debug level, error at error level.
 */
package com.jkframework.log;

import android.util.Log;

// 日志输出
public class LogUtils {
	// 普通信息
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	// 错误信息
	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
