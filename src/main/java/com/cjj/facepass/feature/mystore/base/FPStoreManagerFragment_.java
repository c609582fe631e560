/*
 * Binds the layout's views into the parent's fields, wires their clicks, and routes activity
 * results. onCreate registers this object with its own OnViewChangedNotifier, onCreateView
 * inflates facepass_settingmerge and keeps the root, and onViewCreated fires the notifier. That
 * calls onViewChanged, which looks up the views, sets listeners and finally runs setupPager.
 * onDestroyView nulls the root and every bound field, so the parent's null checks skip view work
 * until the next view is created.
 */
package com.cjj.facepass.feature.mystore.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jckj.facepass.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FPStoreManagerFragment_
        extends FPStoreManagerFragment
        implements HasViews, OnViewChangedListener {
    /**
     * Root used for view lookups; it is null before onCreateView and after onDestroyView, and then
     * every lookup returns null.
     */
    private View contentView_;

    private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> injectedViews_ = new HashMap<>();

    /**
     * Registers with whichever notifier is current, which is why onCreate swaps its own notifier
     * in first.
     */
    private void init_(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * A view missing from the layout is left null and gets no click listener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        viewPager = hasViews.internalFindViewById(R.id.jkvpPager);
        clerkListLayout = hasViews.internalFindViewById(R.id.llClerkList);
        storeListLayout = hasViews.internalFindViewById(R.id.llStoreList);
        deviceListLayout = hasViews.internalFindViewById(R.id.llDeviceList);
        dataInputLayout = hasViews.internalFindViewById(R.id.llDataInput);
        locationText = hasViews.internalFindViewById(R.id.tvLocation);
        pushImage = hasViews.internalFindViewById(R.id.jkivPush);
        framePanel = hasViews.internalFindViewById(R.id.framePanel);
        dateText = hasViews.internalFindViewById(R.id.tvDate);
        // vlLocation and rlDate are only click targets, so they are kept as locals instead of
        // fields.
        View vlLocation = hasViews.internalFindViewById(R.id.vlLocation);
        View rlDate = hasViews.internalFindViewById(R.id.rlDate);
        if (storeListLayout != null) {
            storeListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FPStoreManagerFragment_.this.selectStoreTab();
                }
            });
        }
        if (deviceListLayout != null) {
            deviceListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FPStoreManagerFragment_.this.selectDeviceTab();
                }
            });
        }
        if (clerkListLayout != null) {
            clerkListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FPStoreManagerFragment_.this.selectClerkTab();
                }
            });
        }
        if (dataInputLayout != null) {
            dataInputLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FPStoreManagerFragment_.this.selectDataInputTab();
                }
            });
        }
        if (pushImage != null) {
            pushImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FPStoreManagerFragment_.this.openMainDrawer();
                }
            });
        }
        if (vlLocation != null) {
            vlLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FPStoreManagerFragment_.this.openStoreList();
                }
            });
        }
        if (rlDate != null) {
            rlDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FPStoreManagerFragment_.this.openDatePicker();
                }
            });
        }
        // Called last so every field that setupPager dereferences is already bound.
        setupPager();
    }

    /**
     * Searches only under the root from onCreateView.
     */
    @Override
    public <T extends View> T internalFindViewById(int i) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(i);
    }

    /**
     * Only StoreRequest and DateRequest are handled; any other request code falls through after
     * the base call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case StoreRequest:
                onStoreResult(resultCode, data);
                break;
            case DateRequest:
                onDateResult(resultCode, data);
                break;
        }
    }

    /**
     * The swap makes init_ register this object with its own notifier. The previous notifier is
     * restored after the base onCreate so that other registrations are not redirected.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The parent returns null, so the layout is inflated here without attaching it to the
        // container.
        View view = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (view == null) {
            view = layoutInflater.inflate(R.layout.facepass_settingmerge, viewGroup, false);
        }
        this.contentView_ = view;
        return view;
    }

    /**
     * Clears every view field so delayed or later calls find null instead of views from the
     * destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.contentView_ = null;
        viewPager = null;
        clerkListLayout = null;
        storeListLayout = null;
        deviceListLayout = null;
        dataInputLayout = null;
        locationText = null;
        pushImage = null;
        framePanel = null;
        dateText = null;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Fires after the base call, once contentView_ is set, so the lookups in onViewChanged
        // find the inflated views.
        viewChangedNotifier_.notifyViewChanged(this);
    }
}
