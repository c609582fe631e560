/*
 * Checks the file dialog's Open, Save and Dir modes against a small card made fresh before each
 * test. Each case runs DoFileDialog through Run with steps that act on the dialog in order. See
 * records sorted listings in m_lsSeen, and each case then compares those listings and the returned
 * code and path.
 */
package com.briletor.plugin.android;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.briletor.plugin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {
	private Activity m_Activity;
	private File m_fileCard;
	/**
	 * One string per See call; JUnit makes a new instance for each test, so the list starts empty
	 * every time.
	 */
	private final List<String> m_lsSeen = new ArrayList<String>();

	@Before
	public void MakeCard() throws Exception {
		m_Activity = Robolectric.buildActivity(Activity.class).setup().get();
		m_fileCard = new File(m_Activity.getCacheDir(), "sdcard");
		// Card layout: docs holds a.txt, b.JPG, c.png and the folder old; pics is empty; top.txt
		// sits at the root.
		new File(m_fileCard, "docs/old").mkdirs();
		new File(m_fileCard, "pics").mkdirs();
		for (String strName : new String[] {"docs/a.txt", "docs/b.JPG", "docs/c.png", "top.txt"})
			new File(m_fileCard, strName).createNewFile();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(m_fileCard.toPath());
	}

	private PluginHostStandIn.Result Run(int iType, String strPath, PluginHostStandIn.Step... aStep) throws Exception {
		// Every case uses the same filter, whose patterns let .txt and .jpg files through.
		return PluginHostStandIn.DoFileDialog(m_Activity, iType, strPath, "Text|*.txt||Image|*.jpg", "", aStep);
	}

	// 记录当前列表
	private void See(pgSysFileDialog dlg) {
		ListView lsView = (ListView) dlg.findViewById(R.id.FileChooserDirList);
		List<String> lsItem = new ArrayList<String>();
		for (int i = 0; i < lsView.getCount(); i++)
			lsItem.add((String) lsView.getItemAtPosition(i));
		// Sorted so the checks do not depend on the order in which the dialog lists items.
		Collections.sort(lsItem);
		m_lsSeen.add(lsItem.toString());
	}

	private static void Click(pgSysFileDialog dlg, int iId) {
		dlg.findViewById(iId).performClick();
	}

	@Test
	public void OpenListsFoldersAndFilteredFiles() throws Exception {
		// The OK click at the root with no file picked must leave the dialog open, or the later
		// steps and the path check would fail; the Back click goes up from docs to the root.
		PluginHostStandIn.Result result = Run(pgSysFileDialog.TYPE_Open, "",
			dlg -> { See(dlg); Click(dlg, R.id.FileChooserOkBtn); PluginHostStandIn.ClickItem(dlg, "docs"); },
			dlg -> { See(dlg); Click(dlg, R.id.FileChooserBackBtn); },
			dlg -> { See(dlg); PluginHostStandIn.ClickItem(dlg, "docs"); },
			dlg -> { PluginHostStandIn.ClickItem(dlg, "a.txt"); Click(dlg, R.id.FileChooserOkBtn); });
		// Folders and matching files only: c.png is left out, b.JPG shows up despite its
		// upper-case extension, and neither the root nor docs lists a .. entry.
		assertEquals("[[docs, pics, top.txt], [a.txt, b.JPG, old], [docs, pics, top.txt]]", m_lsSeen.toString());
		assertEquals(1, result.iResult);
		assertEquals(m_fileCard + "/docs/a.txt", result.strPath);
	}

	@Test
	public void SaveAddsTheDefaultExtensionOnlyWithoutDot() throws Exception {
		// The name field gets only the last part of /x/report, and the save lands in the card root
		// rather than in /x, with .txt added.
		PluginHostStandIn.Result result = Run(pgSysFileDialog.TYPE_Save, "/x/report",
			dlg -> { m_lsSeen.add(Name(dlg).getText().toString()); Click(dlg, R.id.FileChooserOkBtn); });
		assertEquals("[report]", m_lsSeen.toString());
		assertEquals(m_fileCard + "/report.txt", result.strPath);
		result = Run(pgSysFileDialog.TYPE_Save, "report",
			dlg -> { Name(dlg).setText("report.v2"); Click(dlg, R.id.FileChooserOkBtn); });
		assertEquals(1, result.iResult);
		assertEquals(m_fileCard + "/report.v2", result.strPath);
		// a file clicked in the list gives its folder
		result = Run(pgSysFileDialog.TYPE_Save, "report",
			dlg -> { PluginHostStandIn.ClickItem(dlg, "top.txt"); Click(dlg, R.id.FileChooserOkBtn); });
		// The typed name still wins: the path ends in report.txt, not top.txt.
		assertEquals(m_fileCard + "/report.txt", result.strPath);
	}

	private static EditText Name(pgSysFileDialog dlg) {
		// The name field is the first child of FileChooserDirLayout.
		return (EditText) ((ViewGroup) dlg.findViewById(R.id.FileChooserDirLayout)).getChildAt(0);
	}

	@Test
	public void DirReturnsTheFolderAndCancelReturnsNothing() throws Exception {
		// Clicking a folder in Dir mode enters it; the empty pics folder then lists only .., and
		// OK returns the folder itself.
		PluginHostStandIn.Result result = Run(pgSysFileDialog.TYPE_Dir, "",
			dlg -> PluginHostStandIn.ClickItem(dlg, "pics"),
			dlg -> { See(dlg); Click(dlg, R.id.FileChooserOkBtn); });
		assertEquals("[[..]]", m_lsSeen.toString());
		assertEquals(1, result.iResult);
		assertEquals(m_fileCard + "/pics", result.strPath);
		// Cancel and the back press both give code 0 and an empty path.
		result = Run(pgSysFileDialog.TYPE_Open, "", dlg -> Click(dlg, R.id.FileChooserCancelBtn));
		assertEquals(0, result.iResult);
		assertEquals("", result.strPath);
		result = Run(pgSysFileDialog.TYPE_Open, "", dlg -> dlg.onBackPressed());
		assertEquals(0, result.iResult);
		assertEquals("", result.strPath);
	}
}
