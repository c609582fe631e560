/*
 * A fragment that shows a four-page pager (clerk, store, device, data input) under a header with
 * the chosen area name, the date and a head image. A subclass assigns the view fields and then
 * calls setupPager; tab clicks and page changes both go through the select*Tab methods, so the
 * pager position and the highlighted tab stay in step. Store and date choices come back as
 * activity results into onStoreResult and onDateResult, which write the shared
 * StoreSelectionManager and refresh the pages. onHiddenChanged compares cached values with the
 * shared singletons and refreshes only when something changed, while the user level decides
 * whether the clerk and data-input tabs appear.
 */
package com.cjj.facepass.feature.mystore.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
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
import com.jkframework.config.JKSystem;
import com.jkframework.control.JKImageView;
import com.jkframework.control.JKViewPager;
import com.jkframework.json.JsonUtils;

public class FPStoreManagerFragment extends Fragment {
    JKViewPager viewPager;
    LinearLayout clerkListLayout;
    LinearLayout storeListLayout;
    LinearLayout deviceListLayout;
    LinearLayout dataInputLayout;
    TextView locationText;
    JKImageView pushImage;
    WatermarkFrameLayout framePanel;
    TextView dateText;

    /**
     * Created in setupPager; refreshPages reaches it only through a delayed post.
     */
    private FPStoreFragmentAdapter adapter;

    /**
     * Last area name shown in locationText. onHiddenChanged compares it with the selected store's
     * name to detect a change; it starts empty, so the first show with a named store forces a
     * refresh.
     */
    private String saveAreaName = "";

    /**
     * Store id from UserSession as of the last check, seeded in setupPager; a null value turns off
     * the store-id change check in onHiddenChanged.
     */
    private String saveStoreID = "";

    /**
     * FPStoreManagerFragment_.onActivityResult switches on these.
     */
    final int StoreRequest = 2;

    /**
     * Request code for the date picker, next to StoreRequest (2) for the store list.
     */
    final int DateRequest = 3;

    /**
     * Posts the adapter refresh 500 ms later on locationText; when the view is destroyed,
     * locationText is null and nothing is posted.
     */
    public void refreshPages() {
        if (locationText != null) {
            locationText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.refresh();
                }
            }, 500);
        }
    }

    /**
     * Reads the "StoreData" JSON into FPStoreData1 and copies province and city into the shared
     * selection before the store itself.
     */
    void onStoreResult(int result, Intent data) {
        if (result == Activity.RESULT_OK) {
            //修改个账号门店名称
            String storeInfoData = data.getStringExtra("StoreData");
            FPStoreData1 storeData1 = JsonUtils.fromJson(storeInfoData, FPStoreData1.class);
            StoreSelectionManager.getInstance().setProvince(storeData1.province);
            StoreSelectionManager.getInstance().setCity(storeData1.city);
            // An empty areacode together with an empty areaname means no single store. For
            // example, a result with areacode "" and areaname "" clears the store to null, keeps
            // province and city, and blanks the location text.
            if (storeData1.areacode.equals("") && storeData1.areaname.equals("")) {
                StoreSelectionManager.getInstance().setStore(null);
            } else {
                StoreSelectionManager.getInstance().setStore(storeData1);
            }
            locationText.setText(storeData1.areaname);
            refreshPages();
        }
    }

    /**
     * Loads the image over HTTP; does nothing while the view is not bound.
     */
    public void setPushImage(String head) {
        if (pushImage != null) {
            pushImage.setImageHttp(head);
        }
    }

    /**
     * Needs every view field bound, because it dereferences dateText, pushImage and viewPager
     * without checks. It sets the date label to today and caches the current store id.
     */
    void setupPager() {
        dateText.setText(DateUtils.getToday());
        if (UserSession.getInstance().getHeadUrl() != null) {
            pushImage.setImageHttp(UserSession.getInstance().getHeadUrl());
        }
        saveStoreID = UserSession.getInstance().getStoreID();
        adapter = new FPStoreFragmentAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // An off-screen limit equal to the page count keeps all pages alive, so switching tabs
        // does not recreate their fragments.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page index to tab: 0 clerk, 1 store, 2 device, 3 data input. The select methods
                // skip setCurrentItem when already on that page, so calling them from here does
                // not loop back.
                if (position == 1) {
                    selectStoreTab();
                } else if (position == 2) {
                    selectDeviceTab();
                } else if (position == 0) {
                    selectClerkTab();
                } else if (position == 3) {
                    selectDataInputTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Swiping is off, so pages change only through the tab views or code.
        viewPager.setScrollable(false);
        // Level 0 hides the clerk and data-input tabs and moves to the store tab. Any other level
        // shows them and moves to the clerk tab.
        if (UserSession.getInstance().getUserLevel() != 0) {
            showStaffPanels();
        } else {
            hideStaffPanels();
        }
    }

    /**
     * Stores the formatted date in both the label and the shared selection. The refresh is posted
     * after 500 ms, and refreshPages then posts again, so the adapter refreshes about one second
     * later.
     */
    void onDateResult(int result, Intent data) {
        if (result == Activity.RESULT_OK) {
            String strDate = data.getStringExtra("Date");
            dateText.setText(DateUtils.formatDate(strDate));
            StoreSelectionManager.getInstance().setDate(DateUtils.formatDate(strDate));
            locationText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPages();
                }
            }, 500);

        }
    }

    /**
     * Moves to page 1 only if it is not already current, closes the keyboard, and marks only the
     * store tab as selected; the selected flags drive the tab look.
     */
    void selectStoreTab() {
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1, true);
        }
        JKSystem.CloseKeyboard();
        storeListLayout.setSelected(true);
        deviceListLayout.setSelected(false);
        clerkListLayout.setSelected(false);
        dataInputLayout.setSelected(false);
    }

    /**
     * Same pattern as selectStoreTab for page 2 and the device tab.
     */
    void selectDeviceTab() {
        if (viewPager.getCurrentItem() != 2) {
            viewPager.setCurrentItem(2, true);
        }
        JKSystem.CloseKeyboard();
        storeListLayout.setSelected(false);
        deviceListLayout.setSelected(true);
        clerkListLayout.setSelected(false);
        dataInputLayout.setSelected(false);
    }

    /**
     * Same pattern for page 0 and the clerk tab.
     */
    void selectClerkTab() {
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, true);
        }
        JKSystem.CloseKeyboard();
        storeListLayout.setSelected(false);
        deviceListLayout.setSelected(false);
        clerkListLayout.setSelected(true);
        dataInputLayout.setSelected(false);
    }

    /**
     * Same pattern for page 3 and the data-input tab, without closing the keyboard.
     */
    void selectDataInputTab() {
        if (viewPager.getCurrentItem() != 3) {
            viewPager.setCurrentItem(3, true);
        }
        storeListLayout.setSelected(false);
        deviceListLayout.setSelected(false);
        clerkListLayout.setSelected(false);
        dataInputLayout.setSelected(true);
    }

    /**
     * Casts the host; any activity other than FPMainActivity throws ClassCastException here.
     */
    void openMainDrawer() {
        ((FPMainActivity) getActivity()).openDrawer();
    }

    /**
     * Does nothing when company info is null or its cid matches either of the two listed ids.
     * Otherwise it opens the store list with all entries shown and passes the current store name
     * so it can be marked.
     */
    void openStoreList() {
        if (UserSession.getInstance().getCompanyInfo() != null) {
            // these account types may not pick another store
            if (!UserSession.getInstance().getCompanyInfo().cid.equals("8f6381b4-b317-4486-8d29-7f13cdb278e9")
                    && !UserSession.getInstance().getCompanyInfo().cid.equals("6c84b6b8-d2e2-4877-afc0-275a026e884e")) {
                Intent intent = new Intent(getActivity(), FPCityStoreListActivity_.class);
                intent.putExtra("ShowAll", true);
                if (StoreSelectionManager.getInstance().getStore() != null) {
                    intent.putExtra("Store", StoreSelectionManager.getInstance().getStore().areaname);
                }
                startActivityForResult(intent, StoreRequest);
            }
        }
    }

    /**
     * Passes the current shared date so the picker can open on it.
     */
    void openDatePicker() {
        Intent intent = new Intent(getActivity(), FPDatePickerActivity_.class);
        intent.putExtra("Date", StoreSelectionManager.getInstance().getDate());
        startActivityForResult(intent, DateRequest);
    }

    /**
     * Returns false without changing anything while the views are unbound. Otherwise it hides both
     * staff tabs and moves to the store tab, which stays visible.
     */
    public boolean hideStaffPanels() {
        if (dataInputLayout != null) {
            dataInputLayout.setVisibility(View.GONE);
            clerkListLayout.setVisibility(View.GONE);
            selectStoreTab();
            return true;
        }
        return false;
    }

    /**
     * Mirror of hideStaffPanels: it shows both staff tabs, selects the clerk tab, and returns true
     * only when the views are bound.
     */
    public boolean showStaffPanels() {
        if (dataInputLayout != null) {
            dataInputLayout.setVisibility(View.VISIBLE);
            clerkListLayout.setVisibility(View.VISIBLE);
            selectClerkTab();
            return true;
        }
        return false;
    }

    /**
     * framePanel must be bound; after onDestroyView it is null.
     */
    public void enableWatermark() {
        framePanel.setEnable(true);
    }

    public void disableWatermark() {
        framePanel.setEnable(false);
    }

    /**
     * Returning null here leaves inflation to the subclass, which inflates its own layout when it
     * gets null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible. Each branch below sets isRefresh when its
        // value changed, so one refresh covers every change.
        if (!hidden) {
            boolean isRefresh = false;
            if (StoreSelectionManager.getInstance().getStore() != null) {
                if (!saveAreaName.equals(StoreSelectionManager.getInstance().getStore().areaname)) {
                    saveAreaName = StoreSelectionManager.getInstance().getStore().areaname;
                    isRefresh = true;
                    if (locationText != null) {
                        locationText.setText(saveAreaName);
                    }
                }
            } else {
                isRefresh = true;
                saveAreaName = "";
                if (locationText != null) {
                    locationText.setText("");
                }
            }
            if (saveStoreID != null) {
                if (!saveStoreID.equals(UserSession.getInstance().getStoreID())) {
                    saveStoreID = UserSession.getInstance().getStoreID();
                    isRefresh = true;
                }
            }

            // An unset or empty shared date falls back to today before it is compared with the
            // label.
            if (StoreSelectionManager.getInstance().getDate() == null || StoreSelectionManager.getInstance().getDate().equals("")) {
                StoreSelectionManager.getInstance().setDate(DateUtils.getToday());
            }
            if (dateText != null) {
                if (!dateText.getText().equals(StoreSelectionManager.getInstance().getDate())) {
                    isRefresh = true;
                    dateText.setText(StoreSelectionManager.getInstance().getDate());
                }
            }

            if (saveStoreID != null) {
                if (!saveStoreID.equals(UserSession.getInstance().getStoreID())) {
                    saveStoreID = UserSession.getInstance().getStoreID();
                    isRefresh = true;
                }
            }
            // The user level may have changed while the fragment was hidden, so tab visibility is
            // checked again on every show.
            if (UserSession.getInstance().getUserLevel() != 0) {
                showStaffPanels();
            } else {
                hideStaffPanels();
            }
            if (isRefresh) {
                refreshPages();
            }
        }
    }
}
