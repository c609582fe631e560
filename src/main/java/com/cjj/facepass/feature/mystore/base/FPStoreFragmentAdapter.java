/*
 * Makes one FPPageFragment per entry of PAGES, named by that entry, so each position keeps a fixed
 * page name. refresh reloads the pages through the FragmentManager the adapter was built with.
 */
package com.cjj.facepass.feature.mystore.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cjj.facepass.base.FPPageFragment;

/**
 * The store pages: 0 clerk, 1 store, 2 device, 3 data input.
 */
public class FPStoreFragmentAdapter extends FragmentPagerAdapter {
    private static final String[] PAGES = {"FPClerkListFragment_", "FPStoreListFragment_", "FPDeviceListFragment_", "FPDataInputFragment_"};

    /**
     * Kept because refresh needs it.
     */
    private final FragmentManager fm;

    public FPStoreFragmentAdapter(FragmentManager fm) {
        super(fm);
        this.fm = fm;
    }

    @Override
    public Fragment getItem(int position) {
        return FPPageFragment.newInstance(PAGES[position]);
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    public void refresh() {
        // A null skip name reloads every FPPageFragment that fm holds, not only the ones this
        // adapter made.
        FPPageFragment.reloadPages(fm, null);
    }
}
