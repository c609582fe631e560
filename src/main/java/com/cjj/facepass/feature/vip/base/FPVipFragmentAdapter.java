package com.cjj.facepass.feature.vip.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cjj.facepass.base.FPPageFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The VIP pages in the order of the tab bar. The push and repeat pages can be taken out and put
 * back in their place.
 */
public class FPVipFragmentAdapter extends FragmentPagerAdapter {
	private static final String PUSH_PAGE = "FPPushListFragment_";
	private static final String REPEAT_PAGE = "FPRepeatListFragment_";
	private static final List<String> ALL_PAGES = Arrays.asList("FPVipListFragment_", REPEAT_PAGE, PUSH_PAGE, "FPAddVipFragment_");

	private final FragmentManager fm;
	private final List<String> pages = new ArrayList<>(ALL_PAGES);
	private boolean pushPaused = false;

	public FPVipFragmentAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	@Override
	public Fragment getItem(int position) {
		return FPPageFragment.newInstance(pages.get(position));
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	/**
	 * The id stays with the page, so a page keeps its fragment when others are taken out.
	 */
	@Override
	public long getItemId(int position) {
		return ALL_PAGES.indexOf(pages.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		int position = pages.indexOf(((FPPageFragment) object).getPageName());
		return position < 0 ? POSITION_NONE : position;
	}

	public String getPageName(int position) {
		return pages.get(position);
	}

	/**
	 * -1 while the page is taken out.
	 */
	public int getPagePosition(String pageName) {
		return pages.indexOf(pageName);
	}

	public void addPushPage() {
		addPage(PUSH_PAGE);
	}

	public void removePushPage() {
		removePage(PUSH_PAGE);
	}

	public void addRepeatPage() {
		addPage(REPEAT_PAGE);
	}

	public void removeRepeatPage() {
		removePage(REPEAT_PAGE);
	}

	private void addPage(String pageName) {
		if (pages.contains(pageName))
			return;
		int position = 0;
		while (position < pages.size() && ALL_PAGES.indexOf(pages.get(position)) < ALL_PAGES.indexOf(pageName))
			position++;
		pages.add(position, pageName);
		notifyDataSetChanged();
	}

	private void removePage(String pageName) {
		if (pages.remove(pageName))
			notifyDataSetChanged();
	}

	/**
	 * While paused, the push page skips reloads.
	 */
	public void setPushPaused(boolean pushPaused) {
		this.pushPaused = pushPaused;
	}

	public void refresh() {
		FPPageFragment.reloadPages(fm, pushPaused ? PUSH_PAGE : null);
	}
}
