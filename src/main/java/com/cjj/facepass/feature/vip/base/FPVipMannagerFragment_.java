/*
 * Binds the views and click handlers of FPVipMannagerFragment from the facepass_pushmerge layout
 * through AndroidAnnotations' HasViews and OnViewChangedNotifier. The order is fixed. onCreate
 * registers this fragment with its own notifier, onCreateView inflates the layout, and
 * onViewCreated fires the notifier. That runs onViewChanged, which finds the views, wires each tab
 * and header click to the base class, and calls initData last. onDestroyView nulls the references
 * so the base class's null checks skip work until the view is created again. Activity results are
 * routed by request code to the base handlers.
 */
package com.cjj.facepass.feature.vip.base;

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

public final class FPVipMannagerFragment_ extends FPVipMannagerFragment
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();

	private View rootView;

	private final Map<Class<?>, Object> components = new HashMap<>();

	/**
	 * This registers with whichever notifier is current, and during onCreate that is
	 * viewChangedNotifier_.
	 */
	private void initInjection(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewChanged(
			HasViews hasViews) {
		viewPager = hasViews.internalFindViewById(R.id.jkvpPager);
		repeatListLayout = hasViews.internalFindViewById(R.id.llRepeatList);
		vipListLayout = hasViews.internalFindViewById(R.id.llVipList);
		vipPushLayout = hasViews.internalFindViewById(R.id.llVipPush);
		vipAddLayout = hasViews.internalFindViewById(R.id.llVipAdd);
		pushImage = hasViews.internalFindViewById(R.id.jkivPush);
		framePanel = hasViews.internalFindViewById(R.id.framePanel);
		dateText = hasViews.internalFindViewById(R.id.tvDate);
		locationText = hasViews.internalFindViewById(R.id.tvLocation);
		{
			View view = hasViews.internalFindViewById(R.id.llVipList);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FPVipMannagerFragment_.this.selectVipList();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.llRepeatList);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FPVipMannagerFragment_.this.selectRepeatList();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.llVipPush);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FPVipMannagerFragment_.this.selectPushList();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.llVipAdd);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FPVipMannagerFragment_.this.selectAddVip();
					}
				});
			}
		}
		{
			// Tapping the push image opens the drawer rather than the push tab.
			View view = hasViews.internalFindViewById(R.id.jkivPush);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FPVipMannagerFragment_.this.openDrawer();
					}
				});
			}
		}
		{
			// vlLocation and rlDate are only click targets and are not kept as fields.
			View view = hasViews.internalFindViewById(R.id.vlLocation);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FPVipMannagerFragment_.this.openStoreList();
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.rlDate);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						FPVipMannagerFragment_.this.openDatePicker();
					}
				});
			}
		}
		// initData goes last because it uses every field bound above.
		initData();
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// This returns null once onDestroyView has cleared rootView.
		return (rootView == null) ? null : rootView.findViewById(id);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// These case labels compile because both fields are final ints initialised with
			// constants.
			case dateRequestCode:
				onDateSelected(resultCode, data);
				break;
			case cityRequestCode:
				onStoreSelected(resultCode, data);
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The global notifier is swapped in only for registration and then restored, so this
		// fragment's listener goes to its own notifier and nowhere else.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
		initInjection(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class returns null, so the layout is inflated here. A non-null view from the
		// base would be used instead.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.facepass_pushmerge, container, false);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing these references makes the base methods that check for null become no-ops, and
		// refreshAdapter stops scheduling, until a new view is bound.
		rootView = null;
		viewPager = null;
		repeatListLayout = null;
		vipListLayout = null;
		vipPushLayout = null;
		vipAddLayout = null;
		pushImage = null;
		framePanel = null;
		dateText = null;
		locationText = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		viewChangedNotifier_.notifyViewChanged(this);
	}

}
