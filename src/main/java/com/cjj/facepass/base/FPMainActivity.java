/*
 * Creates both manager fragments once, in one container under the tags in SCREENS, with the store
 * one hidden. After that it only swaps which one is visible, so each screen keeps its state. A
 * drawer item click passes its position to showScreen and closes the drawer, and openDrawer lets
 * other code open it.
 */
package com.cjj.facepass.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cjj.facepass.feature.mystore.base.FPStoreManagerFragment_;
import com.cjj.facepass.feature.vip.base.FPVipMannagerFragment_;
import com.jckj.facepass.R;
import com.jkframework.activity.JKBaseActivity;

/**
 * The launcher. It holds the VIP and store manager screens, one shown at a time, and a drawer
 * that switches between them.
 */
public class FPMainActivity extends JKBaseActivity {
	/**
	 * Tags indexed by drawer position: 0 is VIP, 1 is store; showScreen relies on there being
	 * exactly two.
	 */
	private static final String[] SCREENS = {"VipManager", "StoreManager"};

	private DrawerLayout drawerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facepass_main);
		drawerLayout = (DrawerLayout) findViewById(R.id.dlMain);

		// After a restore the fragment manager brings the fragments back with their tags and
		// hidden state, so adding them again would make duplicates.
		if (savedInstanceState == null) {
			Fragment storeFragment = new FPStoreManagerFragment_();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.flContent, new FPVipMannagerFragment_(), SCREENS[0])
					.add(R.id.flContent, storeFragment, SCREENS[1])
					.hide(storeFragment)
					.commit();
		}

		ListView menuList = (ListView) findViewById(R.id.lvMenu);
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showScreen(position);
				drawerLayout.closeDrawer(GravityCompat.START);
			}
		});
	}

	/**
	 * Shows the screen at this drawer position and hides the other one.
	 */
	void showScreen(int position) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment shown = fm.findFragmentByTag(SCREENS[position]);
		// 1 - position picks the other entry: 0 gives 1, 1 gives 0.
		Fragment hidden = fm.findFragmentByTag(SCREENS[1 - position]);
		// Returns when the requested screen is already visible, so a repeated click commits
		// nothing.
		if (!shown.isHidden())
			return;
		fm.beginTransaction().hide(hidden).show(shown).commit();
	}

	public void openDrawer() {
		drawerLayout.openDrawer(GravityCompat.START);
	}
}
