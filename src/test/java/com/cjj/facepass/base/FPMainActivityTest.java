/*
 * Drives the launcher activity under Robolectric and checks both manager screens, the VIP screen
 * and the store screen, only through their views and the two session singletons. Each test gets
 * cleared singletons from resetSession, may seed UserSession or StoreSelectionManager, then calls
 * start, which builds the activity and finds the two screen fragments. The helpers menu, swipe,
 * settle and pick act on the UI and then idle the main looper, so that posted work has run before
 * anything is asserted. Settings changed while a screen is hidden are expected to show up only
 * when menu shows that screen again.
 */
package com.cjj.facepass.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.facepass.ImageServer;
import com.cjj.facepass.bean.FPStoreData1;
import com.cjj.facepass.data.StoreSelectionManager;
import com.cjj.facepass.data.UserSession;
import com.cjj.facepass.feature.mystore.base.FPStoreManagerFragment;
import com.cjj.facepass.feature.mystore.base.FPStoreManagerFragment_;
import com.cjj.facepass.feature.vip.base.FPVipFragmentAdapter;
import com.cjj.facepass.feature.vip.base.FPVipMannagerFragment;
import com.cjj.facepass.feature.vip.base.FPVipMannagerFragment_;
import com.cjj.facepass.util.DateUtils;
import com.jckj.facepass.R;
import com.jkframework.control.JKViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started at its launcher, and both manager screens driven through their views.
 */
@RunWith(RobolectricTestRunner.class)
public class FPMainActivityTest {
	/**
	 * Set by start; vip and store are the two screen fragments found there and stay null until
	 * start runs.
	 */
	private FPMainActivity activity;
	private Fragment vip;
	private Fragment store;

	/**
	 * Runs before every test, so no session, store or date carries over from an earlier test.
	 */
	@Before
	public void resetSession() throws Exception {
		for (Class<?> c : new Class<?>[]{UserSession.class, StoreSelectionManager.class}) {
			// Each singleton keeps itself in a static field named "instance"; setting it to null
			// makes the next getInstance build a fresh one. A rename of that field makes
			// getDeclaredField throw.
			Field field = c.getDeclaredField("instance");
			field.setAccessible(true);
			field.set(null, null);
		}
		// A company is needed for the store list to open, as
		// storeListDoesNotOpenWithoutCompanyOrForExcludedCompanies shows by removing it; "c1" is
		// not one of the ids that test blocks.
		UserSession.CompanyInfo company = new UserSession.CompanyInfo();
		company.cid = "c1";
		UserSession.getInstance().setCompanyInfo(company);
	}

	private void start() {
		// setup takes the activity through create, start and resume, and idle then runs the work
		// those steps post before the fragments are looked up.
		activity = Robolectric.buildActivity(FPMainActivity.class).setup().get();
		idle();
		// The screens are matched by their generated subclasses, FPVipMannagerFragment_ and
		// FPStoreManagerFragment_.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof FPVipMannagerFragment_)
				vip = fragment;
			else if (fragment instanceof FPStoreManagerFragment_)
				store = fragment;
		}
	}

	private static void idle() {
		// Runs every main-looper task due within the next two seconds of Robolectric's clock, long
		// enough for the delays and animations these screens use.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	/**
	 * Robolectric draws no frames, so a scroll animation is finished here by hand.
	 */
	private static void settle(View view) {
		// The first idle runs the posted open or close and moves the clock past the animation's
		// length, so computeScroll lands on the final position; the second idle runs what reaching
		// that position posts.
		idle();
		view.computeScroll();
		idle();
	}

	private static <T extends View> T view(Fragment screen, int id) {
		// The unchecked cast means a wrong type only fails where the caller uses the result; a
		// fragment with no view gives a NullPointerException.
		return screen.getView().findViewById(id);
	}

	private static String text(Fragment screen, int id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	/**
	 * Each page's root view is a TextView holding its page name, store and date, for example
	 * "FPPushListFragment_ 广州天河店 2026-01-02". The result is null when no child fragment has that
	 * page name, and every child fragment must be an FPPageFragment or the cast fails.
	 */
	private static String page(Fragment screen, String pageName) {
		for (Fragment page : screen.getChildFragmentManager().getFragments()) {
			if (((FPPageFragment) page).getPageName().equals(pageName))
				return ((TextView) page.getView()).getText().toString();
		}
		return null;
	}

	private void menu(int position) {
		((ListView) activity.findViewById(R.id.lvMenu)).performItemClick(null, position, position);
		// Choosing a row also closes the drawer, so it is settled before the next step.
		settle(activity.findViewById(R.id.dlMain));
	}

	private static void swipe(View pager) {
		// Settling first ends any page scroll still running, which would otherwise take the drag.
		settle(pager);
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		// Moves come at x = 180, 160, 140, 120 and 100, at t + 20 through t + 100 ms, so the whole
		// gesture is a 100-pixel drag to the left lasting 120 ms.
		for (int x = 180; x >= 100; x -= 20)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200 - x, MotionEvent.ACTION_MOVE, x, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, 100, 0));
		idle();
	}

	private static FPStoreData1 storeData(String areaname) {
		FPStoreData1 data = new FPStoreData1();
		// Only the area name is checked against the screens; the area code is fixed.
		data.areacode = "01";
		data.areaname = areaname;
		return data;
	}

	/**
	 * Clicks the view with this id, runs the activity it starts as the user would and hands its
	 * result back. Returns the started activity, or null when nothing was started.
	 */
	private Activity pick(Fragment screen, int id, Class<? extends Activity> picker, PickerAction action) {
		// The click must start its picker for a result; getNextStartedActivityForResult takes the
		// next such request off the queue, and it is null when the click started nothing.
		view(screen, id).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		if (request == null)
			return null;
		assertEquals(picker.getName(), request.intent.getComponent().getClassName());
		// Built from the same intent, the picker sees whatever the screen put in it, such as the
		// stored date.
		Activity started = Robolectric.buildActivity(picker, request.intent).setup().get();
		action.run(started);
		// Passing request.intent lets Robolectric find the request code the screen used. After
		// onBackPressed the picker keeps Android's default RESULT_CANCELED and no result intent.
		shadowOf(activity).receiveResult(request.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		idle();
		return started;
	}

	/**
	 * Stands for what the user does in the started picker before its result is read.
	 */
	interface PickerAction {
		void run(Activity started);
	}

	private static ListView storeList(Activity list) {
		// The list is expected to be the first child of the picker's content view.
		return (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Row 0 is the all-stores row, as storePickingFromBothScreens shows, so row 2 is the second
	 * store.
	 */
	private static final PickerAction SECOND_STORE = list -> storeList(list).performItemClick(null, 2, 2);

	@Test
	public void startsOnVipManagerAndDrawerSwitchesScreens() {
		start();
		assertFalse(vip.isHidden());
		assertTrue(store.isHidden());
		DrawerLayout drawer = activity.findViewById(R.id.dlMain);
		// The push icon at the top left of each screen opens the drawer.
		view(vip, R.id.jkivPush).performClick();
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));

		menu(1);
		assertTrue(vip.isHidden());
		assertFalse(store.isHidden());
		assertFalse(drawer.isDrawerOpen(GravityCompat.START));
		view(store, R.id.jkivPush).performClick();
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(GravityCompat.START));
		menu(0);
		assertFalse(vip.isHidden());
		assertTrue(store.isHidden());
	}

	@Test
	public void vipScreenTabsFollowPagerAndPushMode() throws Exception {
		// Store, push mode and head picture are set before start so the first showing of the
		// screen reads them.
		StoreSelectionManager.getInstance().setStore(storeData("深圳南山店"));
		UserSession.getInstance().setPushMode(1);
		try (ImageServer server = new ImageServer(R.mipmap.star1)) {
			UserSession.getInstance().setHeadUrl(server.url());
			start();
			// The try closes the server only after the 80-pixel head picture has arrived.
			ImageServer.awaitImage(view(vip, R.id.jkivPush), 80);
		}
		assertEquals(80, ((ImageView) view(vip, R.id.jkivPush)).getDrawable().getIntrinsicWidth());
		assertEquals(DateUtils.getToday(), text(vip, R.id.tvDate));
		assertEquals("深圳南山店", text(vip, R.id.tvLocation));
		JKViewPager pager = view(vip, R.id.jkvpPager);
		FPVipFragmentAdapter adapter = (FPVipFragmentAdapter) pager.getAdapter();
		// With push mode 1 the push page is the first one shown and its tab is selected.
		assertEquals("FPPushListFragment_", adapter.getPageName(pager.getCurrentItem()));
		assertTrue(view(vip, R.id.llVipPush).isSelected());

		view(vip, R.id.llRepeatList).performClick();
		assertEquals("FPRepeatListFragment_", adapter.getPageName(pager.getCurrentItem()));
		assertTrue(view(vip, R.id.llRepeatList).isSelected());
		assertFalse(view(vip, R.id.llVipPush).isSelected());
		swipe(pager);
		assertEquals("FPPushListFragment_", adapter.getPageName(pager.getCurrentItem()));
		assertTrue(view(vip, R.id.llVipPush).isSelected());

		// With push mode 1 the adapter holds four pages; hiding the repeat service leaves three
		// and gives -1 for its position, and showing it again puts it back at position 1.
		assertTrue(((FPVipMannagerFragment) vip).hideRepeatService());
		assertEquals(3, adapter.getCount());
		assertEquals(View.GONE, view(vip, R.id.llRepeatList).getVisibility());
		assertEquals(-1, adapter.getPagePosition("FPRepeatListFragment_"));
		assertTrue(((FPVipMannagerFragment) vip).showRepeatService());
		assertEquals(1, adapter.getPagePosition("FPRepeatListFragment_"));

		// push mode 0 takes the push page out when the screen is shown again
		UserSession.getInstance().setPushMode(0);
		// Switching away and back makes the screen read push mode 0, which removes the push page
		// and tab and leaves the VIP list current.
		menu(1);
		menu(0);
		assertEquals(3, adapter.getCount());
		assertEquals(View.GONE, view(vip, R.id.llVipPush).getVisibility());
		assertEquals("FPVipListFragment_", adapter.getPageName(pager.getCurrentItem()));
		assertTrue(view(vip, R.id.llVipList).isSelected());
	}

	@Test
	public void hiddenVipScreenPausesPushAndSyncsWhenShownAgain() {
		UserSession.getInstance().setPushMode(1);
		start();
		FPVipFragmentAdapter adapter = (FPVipFragmentAdapter) ((JKViewPager) view(vip, R.id.jkvpPager)).getAdapter();
		// While the VIP screen is hidden, a refresh reaches the VIP list page but not the push
		// page.
		menu(1);
		StoreSelectionManager.getInstance().setStore(storeData("广州天河店"));
		StoreSelectionManager.getInstance().setDate("2026-01-02");
		adapter.refresh();
		assertFalse(page(vip, "FPPushListFragment_").contains("广州天河店"));
		assertTrue(page(vip, "FPVipListFragment_").contains("广州天河店"));

		// Showing the screen again brings the header and the push page up to the new store and
		// date.
		menu(0);
		assertEquals("广州天河店", text(vip, R.id.tvLocation));
		assertEquals("2026-01-02", text(vip, R.id.tvDate));
		assertEquals("FPPushListFragment_ 广州天河店 2026-01-02", page(vip, "FPPushListFragment_"));
	}

	@Test
	public void storeScreenTabsFollowUserLevel() {
		start();
		menu(1);
		JKViewPager pager = view(store, R.id.jkvpPager);
		// A fresh session's user level hides the clerk and data-input tabs, and the screen opens
		// on the store list at index 1.
		assertEquals(View.GONE, view(store, R.id.llClerkList).getVisibility());
		assertEquals(View.GONE, view(store, R.id.llDataInput).getVisibility());
		assertEquals(1, pager.getCurrentItem());
		assertTrue(view(store, R.id.llStoreList).isSelected());
		view(store, R.id.llDeviceList).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertTrue(view(store, R.id.llDeviceList).isSelected());
		assertFalse(view(store, R.id.llStoreList).isSelected());
		// The device list stays current after the drag.
		swipe(pager);
		assertEquals(2, pager.getCurrentItem());

		// User level 1 with a store id shows the clerk tab once the store screen is shown again,
		// and index 0 becomes current.
		UserSession.getInstance().setUserLevel(1);
		UserSession.getInstance().setStoreID("s2");
		StoreSelectionManager.getInstance().setStore(storeData("上海徐汇店"));
		menu(0);
		menu(1);
		assertEquals(View.VISIBLE, view(store, R.id.llClerkList).getVisibility());
		assertEquals(0, pager.getCurrentItem());
		assertTrue(view(store, R.id.llClerkList).isSelected());
		assertEquals("上海徐汇店", text(store, R.id.tvLocation));
		assertTrue(page(store, "FPDeviceListFragment_").contains("上海徐汇店"));
	}

	@Test
	public void storePickingFromBothScreens() {
		StoreSelectionManager.getInstance().setStore(storeData("广州天河店"));
		start();
		Activity list = pick(vip, R.id.vlLocation, FPCityStoreListActivity_.class, SECOND_STORE);
		// The list has four rows, and row 2, the store set before start, is checked.
		assertEquals(4, storeList(list).getCount());
		assertEquals(2, storeList(list).getCheckedItemPosition());
		assertEquals("广州天河店", text(vip, R.id.tvLocation));
		assertEquals("广东省", StoreSelectionManager.getInstance().getProvince());
		assertTrue(page(vip, "FPVipListFragment_").contains("广州天河店"));

		menu(1);
		pick(store, R.id.vlLocation, FPCityStoreListActivity_.class, started -> storeList(started).performItemClick(null, 1, 1));
		assertEquals("深圳南山店", text(store, R.id.tvLocation));
		assertTrue(page(store, "FPStoreListFragment_").contains("深圳南山店"));

		// the all-stores row clears the store; cancelling changes nothing
		pick(store, R.id.vlLocation, FPCityStoreListActivity_.class, started -> storeList(started).performItemClick(null, 0, 0));
		assertNull(StoreSelectionManager.getInstance().getStore());
		assertEquals("", text(store, R.id.tvLocation));
		// A cancelled pick is still handed back, and it must not change the selection.
		pick(store, R.id.vlLocation, FPCityStoreListActivity_.class, started -> started.onBackPressed());
		assertNull(StoreSelectionManager.getInstance().getStore());
	}

	@Test
	public void storeListDoesNotOpenWithoutCompanyOrForExcludedCompanies() {
		// The company id is changed after start, so the check is made when the location is
		// clicked; for these two ids, and for no company at all, the click starts nothing and pick
		// returns null.
		start();
		UserSession.getInstance().getCompanyInfo().cid = "8f6381b4-b317-4486-8d29-7f13cdb278e9";
		assertNull(pick(vip, R.id.vlLocation, FPCityStoreListActivity_.class, SECOND_STORE));
		UserSession.getInstance().getCompanyInfo().cid = "6c84b6b8-d2e2-4877-afc0-275a026e884e";
		menu(1);
		assertNull(pick(store, R.id.vlLocation, FPCityStoreListActivity_.class, SECOND_STORE));
		UserSession.getInstance().setCompanyInfo(null);
		assertNull(pick(store, R.id.vlLocation, FPCityStoreListActivity_.class, SECOND_STORE));
		menu(0);
		assertNull(pick(vip, R.id.vlLocation, FPCityStoreListActivity_.class, SECOND_STORE));
	}

	@Test
	public void datePickingFromBothScreens() {
		start();
		// The VIP screen picks day 5 and the store screen day 6, so each screen's result can be
		// told apart; the "2026-01-0" prefix holds only for one-digit days.
		for (Fragment screen : new Fragment[]{vip, store}) {
			menu(screen == vip ? 0 : 1);
			final int day = screen == vip ? 5 : 6;
			pick(screen, R.id.rlDate, FPDatePickerActivity_.class, picker -> {
				((DatePicker) picker.findViewById(R.id.dpDate)).updateDate(2026, 0, day);
				picker.findViewById(R.id.btnOK).performClick();
			});
			assertEquals("2026-01-0" + day, text(screen, R.id.tvDate));
			assertEquals("2026-01-0" + day, StoreSelectionManager.getInstance().getDate());
			assertTrue(page(screen, screen == vip ? "FPVipListFragment_" : "FPStoreListFragment_").endsWith("2026-01-0" + day));
		}
		// the picker starts on the stored date; cancelling changes nothing
		Activity picker = pick(store, R.id.rlDate, FPDatePickerActivity_.class, started -> started.onBackPressed());
		assertEquals(6, ((DatePicker) picker.findViewById(R.id.dpDate)).getDayOfMonth());
		assertEquals("2026-01-06", text(store, R.id.tvDate));
	}

	@Test
	public void watermarkAndPushImage() throws Exception {
		start();
		View vipFrame = view(vip, R.id.framePanel);
		// Each check counts text-drawing calls, so turning the frame or watermark on must add text
		// draws and turning it off must give back the first count.
		int plain = drawnTexts(vipFrame);
		((FPVipMannagerFragment) vip).enableFrame();
		assertTrue(drawnTexts(vipFrame) > plain);
		((FPVipMannagerFragment) vip).disableFrame();
		assertEquals(plain, drawnTexts(vipFrame));
		menu(1);
		View storeFrame = view(store, R.id.framePanel);
		plain = drawnTexts(storeFrame);
		((FPStoreManagerFragment) store).enableWatermark();
		assertTrue(drawnTexts(storeFrame) > plain);
		((FPStoreManagerFragment) store).disableWatermark();
		assertEquals(plain, drawnTexts(storeFrame));

		try (ImageServer server = new ImageServer(R.mipmap.star1)) {
			((FPStoreManagerFragment) store).setPushImage(server.url());
			ImageView head = view(store, R.id.jkivPush);
			ImageServer.awaitImage(head, 80);
			assertEquals(80, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		}
	}

	/**
	 * Robolectric's View.draw draws only the background, so the frame's own dispatchDraw is called.
	 */
	private static int drawnTexts(View frame) throws Exception {
		// Only the recorded calls are counted, so the bitmap's size and pixels do not matter.
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// dispatchDraw is protected in ViewGroup, so it is called by reflection; the call still
		// dispatches to any override in the frame's own class.
		Method dispatchDraw = ViewGroup.class.getDeclaredMethod("dispatchDraw", Canvas.class);
		dispatchDraw.setAccessible(true);
		dispatchDraw.invoke(frame, canvas);
		// The shadow canvas counts every drawText call made on it.
		return shadowOf(canvas).getTextHistoryCount();
	}
}
