/*
 * Makes a Robolectric activity and a folder under its cache directory that ShadowEnvironment
 * reports as mounted external storage. It then runs DoFileDialog with two steps that act on the
 * dialog in order, and prints the code and path that come back.
 */
package com.briletor.plugin.android;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.briletor.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/**
 * Does the host's part: opens the file dialog on a card with a folder and two files, enters the
 * folder, picks a text file and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDialogExample {

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File fileCard = new File(activity.getCacheDir(), "sdcard");
		new File(fileCard, "notes").mkdirs();
		new File(fileCard, "notes/todo.txt").createNewFile();
		new File(fileCard, "notes/logo.png").createNewFile();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// These two calls make the card built above the external storage the dialog sees.
		ShadowEnvironment.setExternalStorageDirectory(fileCard.toPath());

		PluginHostStandIn.Result result = PluginHostStandIn.DoFileDialog(activity, pgSysFileDialog.TYPE_Open, "",
			"Text|*.txt||Image|*.jpg", "", new PluginHostStandIn.Step() {
				@Override
				public void Run(pgSysFileDialog dlg) {
					PluginHostStandIn.ClickItem(dlg, "notes");
				}
			}, new PluginHostStandIn.Step() {
				@Override
				public void Run(pgSysFileDialog dlg) {
					// Prints what the second step sees inside notes.
					ListView lsView = (ListView) dlg.findViewById(R.id.FileChooserDirList);
					for (int i = 0; i < lsView.getCount(); i++)
						System.out.println("listed: " + lsView.getItemAtPosition(i));
					PluginHostStandIn.ClickItem(dlg, "todo.txt");
					dlg.findViewById(R.id.FileChooserOkBtn).performClick();
				}
			});
		System.out.println("DoModel: " + result.iResult + ", path: " + result.strPath);
	}
}
