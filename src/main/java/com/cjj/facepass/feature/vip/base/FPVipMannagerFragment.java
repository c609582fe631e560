/*
 * Hosts a view pager of VIP pages (list, add, repeat, push) with four tab layouts kept in step
 * with it, plus a header for the date and store chosen through StoreSelectionManager. The view
 * fields are bound by the FPVipMannagerFragment_ subclass, which then calls initData, so they are
 * null before view creation and after onDestroyView, and the public methods check for that. The
 * date and store pickers are started for a result that comes back through the subclass to
 * onDateSelected and onStoreSelected. Those handlers update the shared selection and schedule a
 * delayed adapter refresh. Whenever the fragment is shown again, onHiddenChanged compares saved
 * snapshots with the shared singletons to decide whether to refresh. It also re-applies the push
 * mode, where 0 removes the push page.
 */
package com.cjj.facepass.feature.vip.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjj.facepass.base.FPCityStoreListActivity_;
import com.cjj.facepass.base.FPDatePickerActivity_;
import com.cjj.facepass.base.FPMainActivity;
import com.cjj.facepass.bean.FPStoreData1;
import com.cjj.facepass.control.WatermarkFrameLayout;
import com.cjj.facepass.data.StoreSelectionManager;
import com.cjj.facepass.data.UserSession;
import com.cjj.facepass.util.DateUtils;
import com.jkframework.control.JKImageView;
import com.jkframework.control.JKViewPager;
import com.jkframework.json.JsonUtils;
import com.jkframework.log.LogUtils;

public class FPVipMannagerFragment extends Fragment {
	JKViewPager viewPager;

	LinearLayout repeatListLayout;

	LinearLayout vipListLayout;

	LinearLayout vipPushLayout;

	LinearLayout vipAddLayout;

	JKImageView pushImage;

	WatermarkFrameLayout framePanel;

	TextView dateText;

	TextView locationText;

	private FPVipFragmentAdapter adapter;

	/**
	 * These are snapshots that onHiddenChanged compares against UserSession and
	 * StoreSelectionManager to detect changes made while the fragment was hidden. savedAreaName is
	 * not set in initData, so a selected store triggers a refresh on the first unhide.
	 */
	private String savedPushKey = "";
	private String savedAreaName = "";

	/**
	 * FPVipMannagerFragment_.onActivityResult switches on these.
	 */
	final int cityRequestCode = 2;
	final int dateRequestCode = 3;

	/**
	 * The refresh runs 500 ms later on locationText's handler. While no view is bound,
	 * locationText is null and nothing is scheduled at all.
	 */
	public void refreshAdapter() {
		if (null != locationText) {
			locationText.postDelayed(new Runnable() {
				@Override
				public void run() {
					adapter.refresh();
				}
			}, 500);
		}
	}

	void onStoreSelected(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The store selection arrives as JSON in the StoreData extra. If both areacode and
			// areaname are empty, the stored store is cleared, and the location text also becomes
			// empty.
			FPStoreData1 storeData = JsonUtils.fromJson(data.getStringExtra("StoreData"), FPStoreData1.class);

			StoreSelectionManager.getInstance().setProvince(storeData.province);
			StoreSelectionManager.getInstance().setCity(storeData.city);
			if (storeData.areacode.equals("") && storeData.areaname.equals(""))
				StoreSelectionManager.getInstance().setStore(null);
			else
				StoreSelectionManager.getInstance().setStore(storeData);
			locationText.setText(storeData.areaname);
			refreshAdapter();
		}
	}

	public void setPushImage(String pushImageUrl) {
		if (null != pushImage)
			pushImage.setImageHttp(pushImageUrl);
	}

	/**
	 * Runs from the subclass's onViewChanged, after every view field is bound. It ends by applying
	 * the push mode, which selects either the VIP list or the push tab.
	 */
	void initData() {
		Log.i("TAG", "FPVipMannagerFragment InitData");
		dateText.setText(DateUtils.getToday());
		if (null != StoreSelectionManager.getInstance().getStore())
			locationText.setText(StoreSelectionManager.getInstance().getStore().areaname);
		if (null != UserSession.getInstance().getHeadUrl())
			pushImage.setImageHttp(UserSession.getInstance().getHeadUrl());
		savedPushKey = UserSession.getInstance().getPushKey();

		adapter = new FPVipFragmentAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		// This keeps up to three pages on each side of the current one alive instead of recreating
		// them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int i) {
				Log.i("TAG", adapter.getPageName(i) + " : " + i);
				// A swipe arrives here and is routed to the matching select method, so the tab
				// highlight and push pausing follow swipes as well as taps.
				switch (adapter.getPageName(i)) {
					case "FPVipListFragment_":
						selectVipList();
						break;

					case "FPAddVipFragment_":
						selectAddVip();
						break;

					case "FPRepeatListFragment_":
						selectRepeatList();
						break;

					case "FPPushListFragment_":
						selectPushList();
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		if (UserSession.getInstance().getPushMode() == 0)
			hideVipPush();
		else
			showVipPush();

	}

	void onDateSelected(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {

			String newDate = data.getStringExtra("Date");
			dateText.setText(DateUtils.formatDate(newDate));
			StoreSelectionManager.getInstance().setDate(DateUtils.formatDate(newDate));
			refreshAdapter();
		}
	}

	void selectVipList() {
		int pos = adapter.getPagePosition("FPVipListFragment_");
		// The check keeps a call that came from onPageSelected from setting again the page already
		// shown.
		if (viewPager.getCurrentItem() != pos)
			viewPager.setCurrentItem(pos, true);
		vipListLayout.setSelected(true);
		repeatListLayout.setSelected(false);
		vipPushLayout.setSelected(false);
		vipAddLayout.setSelected(false);
		adapter.setPushPaused(true);
	}

	void selectRepeatList() {
		int pos = adapter.getPagePosition("FPRepeatListFragment_");
		if (viewPager.getCurrentItem() != pos)
			viewPager.setCurrentItem(pos, true);
		repeatListLayout.setSelected(true);
		vipListLayout.setSelected(false);
		vipPushLayout.setSelected(false);
		vipAddLayout.setSelected(false);
		adapter.setPushPaused(true);
	}

	void selectPushList() {
		int pos = adapter.getPagePosition("FPPushListFragment_");
		if (viewPager.getCurrentItem() != pos)
			viewPager.setCurrentItem(pos, true);
		vipListLayout.setSelected(false);
		vipPushLayout.setSelected(true);
		vipAddLayout.setSelected(false);
		repeatListLayout.setSelected(false);
		// This is the only select method that unpauses push. Every other tab pauses it.
		adapter.setPushPaused(false);
	}

	void selectAddVip() {
		int pos = adapter.getPagePosition("FPAddVipFragment_");
		if (viewPager.getCurrentItem() != pos)
			viewPager.setCurrentItem(pos, true);
		vipListLayout.setSelected(false);
		vipPushLayout.setSelected(false);
		vipAddLayout.setSelected(true);
		repeatListLayout.setSelected(false);
		adapter.setPushPaused(true);
	}

	void openDrawer() {
		((FPMainActivity) getActivity()).openDrawer();
	}

	void openStoreList() {
		// Nothing happens when there is no company info.
		if (null != UserSession.getInstance().getCompanyInfo()) {
			// Store selection is not offered for these two accounts
			if (!UserSession.getInstance().getCompanyInfo().cid.equals("8f6381b4-b317-4486-8d29-7f13cdb278e9") && !UserSession.getInstance().getCompanyInfo().cid.equals("6c84b6b8-d2e2-4877-afc0-275a026e884e")) {
				Intent intent = new Intent(getActivity(), FPCityStoreListActivity_.class);
				// The current store name is passed so the list can mark it. cityRequestCode routes
				// the result back to onStoreSelected.
				intent.putExtra("ShowAll", true);
				if (null != StoreSelectionManager.getInstance().getStore())
					intent.putExtra("Store", StoreSelectionManager.getInstance().getStore().areaname);
				startActivityForResult(intent, cityRequestCode);
			}
		}
	}

	void openDatePicker() {
		Intent intent = new Intent(getActivity(), FPDatePickerActivity_.class);
		intent.putExtra("Date", StoreSelectionManager.getInstance().getDate());
		startActivityForResult(intent, dateRequestCode);
	}

	/**
	 * Returns false without acting when the view is not bound. Otherwise the push page is removed
	 * and selection falls back to the VIP list. Because onHiddenChanged calls this or showVipPush
	 * on every unhide, the selected tab resets each time the fragment is shown.
	 */
	public boolean hideVipPush() {
		if (null != vipPushLayout) {
			vipPushLayout.setVisibility(View.GONE);
			adapter.removePushPage();
			selectVipList();
			return true;
		} else
			return false;
	}

	public boolean showVipPush() {
		if (null != vipPushLayout) {
			vipPushLayout.setVisibility(View.VISIBLE);
			adapter.addPushPage();
			selectPushList();
			return true;
		} else
			return false;
	}

	public boolean hideRepeatService() {

		LogUtils.log("FPMainActivity", "hideRepeatService");

		// The tab to fall back on depends on push mode: 0 selects the VIP list, and any other
		// value selects the push list.
		if (null != repeatListLayout && !getActivity().isFinishing()) {
			repeatListLayout.setVisibility(View.GONE);
			adapter.removeRepeatPage();
			if (UserSession.getInstance().getPushMode() == 0)
				selectVipList();
			else
				selectPushList();
			return true;
		} else
			return false;
	}

	public boolean showRepeatService() {
		LogUtils.log("FPMainActivity", "showRepeatService");
		if (null != repeatListLayout) {
			repeatListLayout.setVisibility(View.VISIBLE);
			adapter.addRepeatPage();
			// With push mode 0 the new repeat tab is selected. Otherwise the push tab stays
			// chosen.
			if (UserSession.getInstance().getPushMode() == 0)
				selectRepeatList();
			else
				selectPushList();
			return true;
		} else
			return false;
	}

	public void enableFrame() {
		framePanel.setEnable(true);
	}

	public void disableFrame() {
		framePanel.setEnable(false);
	}

	/**
	 * Returning null lets the subclass inflate facepass_pushmerge instead.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			if (null != adapter)
				adapter.setPushPaused(true);
		} else {
			boolean needRefresh = false;
			if (null != adapter && null != viewPager) {
				// Push resumes only if the push page is the current one, which matches the rule in
				// the select methods.
				int pos = adapter.getPagePosition("FPPushListFragment_");
				if (viewPager.getCurrentItem() == pos)
					adapter.setPushPaused(false);
			}

			// For example, if savedAreaName is "A" and the store is now "B", the snapshot and the
			// text become "B" and a refresh is due. With no store selected, a refresh is due on
			// every unhide.
			if (null != StoreSelectionManager.getInstance().getStore()) {
				if (!savedAreaName.equals(StoreSelectionManager.getInstance().getStore().areaname)) {
					savedAreaName = StoreSelectionManager.getInstance().getStore().areaname;
					needRefresh = true;
					if (null != locationText) {
						locationText.setText(savedAreaName);
					}
				}
			} else {
				savedAreaName = "";
				if (null != locationText) {
					locationText.setText("");
				}
				needRefresh = true;
			}

			if (!TextUtils.equals(savedPushKey, UserSession.getInstance().getPushKey())) {
				savedPushKey = UserSession.getInstance().getPushKey();
				needRefresh = true;
			}

			// A missing or empty date is filled with today before the comparison, so the header
			// never compares against null.
			if (null == StoreSelectionManager.getInstance().getDate() || StoreSelectionManager.getInstance().getDate().equals("")) {
				StoreSelectionManager.getInstance().setDate(DateUtils.getToday());
			}

			if (null != dateText && !dateText.getText().equals(StoreSelectionManager.getInstance().getDate())) {
				needRefresh = true;
				dateText.setText(StoreSelectionManager.getInstance().getDate());
			}

			if (UserSession.getInstance().getPushMode() == 0)
				hideVipPush();
			else
				showVipPush();
			if (needRefresh)
				refreshAdapter();

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("TAG", "onResume");
	}
}
