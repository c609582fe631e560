package com.cjj.facepass.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cjj.facepass.bean.FPStoreData1;
import com.cjj.facepass.data.StoreSelectionManager;

/**
 * One page of a manager screen's pager. It shows its page name with the selected store and date,
 * and loads them again on reload.
 */
public class FPPageFragment extends Fragment {
	private static final String PAGE_NAME = "PageName";

	private TextView pageText;

	public static FPPageFragment newInstance(String pageName) {
		FPPageFragment fragment = new FPPageFragment();
		Bundle args = new Bundle();
		args.putString(PAGE_NAME, pageName);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Reloads every page in fm except the one named skipPage (null skips none).
	 */
	public static void reloadPages(FragmentManager fm, String skipPage) {
		for (Fragment fragment : fm.getFragments()) {
			if (fragment instanceof FPPageFragment && !((FPPageFragment) fragment).getPageName().equals(skipPage))
				((FPPageFragment) fragment).reload();
		}
	}

	public String getPageName() {
		return getArguments().getString(PAGE_NAME);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		pageText = new TextView(getActivity());
		reload();
		return pageText;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		pageText = null;
	}

	public void reload() {
		if (pageText == null)
			return;
		FPStoreData1 store = StoreSelectionManager.getInstance().getStore();
		String date = StoreSelectionManager.getInstance().getDate();
		pageText.setText(getPageName() + " " + (store == null ? "" : store.areaname) + " " + (date == null ? "" : date));
	}
}
