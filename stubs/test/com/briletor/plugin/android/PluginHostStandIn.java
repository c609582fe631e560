/*
 * Stand-in for the native plug-in host, which cannot be had here. It calls the file dialog as
 * the host does, on a thread of its own with a looper, and plays the user's clicks on it.
 */
package com.briletor.plugin.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

public class PluginHostStandIn {

	// 用户的一步操作
	public interface Step {
		void Run(pgSysFileDialog dlg);
	}

	// 对话框结果
	public static class Result {
		public int iResult = -1;
		public String strPath = null;
	}

	// 打开对话框, 依次执行各步操作, 返回结果
	public static Result DoFileDialog(final Context context, final int iType, final String strPath,
		final String strFilter, final String strDefExt, final Step... aStep) throws InterruptedException {
		final Result result = new Result();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				final pgSysFileDialog dlg = new pgSysFileDialog(context, iType, strPath, strFilter, strDefExt);
				final Handler handler = new Handler();
				// Each step posts the next one, so a list reload that a click posts runs in between.
				handler.post(new Runnable() {
					private int m_iStep = 0;

					@Override
					public void run() {
						aStep[m_iStep++].Run(dlg);
						if (m_iStep < aStep.length) {
							handler.post(this);
						}
					}
				});
				result.iResult = dlg.DoModel();
				result.strPath = dlg.getPath();
			}
		});
		thread.start();
		thread.join(10000);
		return result;
	}

	// 点击列表中的一项
	public static void ClickItem(pgSysFileDialog dlg, String strItem) {
		ListView lsView = (ListView) dlg.findViewById(com.briletor.plugin.R.id.FileChooserDirList);
		for (int i = 0; i < lsView.getCount(); i++) {
			if (lsView.getItemAtPosition(i).equals(strItem)) {
				lsView.performItemClick(null, i, i);
			}
		}
	}
}
