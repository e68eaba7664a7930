/*
 * Drives ViewerActivity with native graphics once SEApp has its first data. Each test loads the
 * app through TestSupport.initApp, then opens the activity and waits until its frame view holds a
 * bitmap. The tests check four things: the three image views show the adapter's frame, data and
 * state bitmaps; drags clamp the scroll offset; touches in selectable mode move the adapter's
 * selection; menu choices redraw and save their setting, and exit asks first. close() runs after
 * every test, so each test must have called open().
 */
package org.kc.silvereye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.ixrilix.android.ads.AdManager;

import org.kc.lib.SharedPreferencesUtil;
import org.kc.silvereye.core.Adapter;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerActivityTest {
	/**
	 * Set only by open(); every test here calls open(), so close() never finds it null.
	 */
	private ActivityController<ViewerActivity> controller;

	@After
	public void close() {
		controller.destroy();
		// The adspace id is set through a static call, so one test's change would carry into later
		// tests without this reset.
		AdManager.setAdspaceId("1");
	}

	private ViewerActivity open() {
		// setup() takes the activity through create, start and resume, so its views and touch
		// handling exist when this returns.
		controller = Robolectric.buildActivity(ViewerActivity.class).setup();
		ViewerActivity activity = controller.get();
		// The frame bitmap reaches the view through work posted to the main looper, which waitFor
		// keeps running until it appears.
		TestSupport.waitFor(() -> shown(activity, R.id.ivFrame) != null);
		return activity;
	}

	/**
	 * Gives null while the view has no drawable, so callers can wait on it; a drawable of another
	 * kind fails the cast.
	 */
	private static Bitmap shown(Activity activity, int id) {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}

	private static void touch(Activity activity, int action, float x) {
		// Down time, event time and meta state are 0 and y is fixed at 200, so only the x position
		// varies between these tests' touches.
		activity.findViewById(R.id.absoluteLayoutMain).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 200, 0));
	}

	@Test
	public void chartShowsTheStandInDataAndPrice() {
		// Written before initApp and open() so that the activity finds the preference when it
		// creates its window.
		PreferenceManager.getDefaultSharedPreferences(TestSupport.app()).edit().putBoolean("isfullscreen", true).commit();
		SEApp app = TestSupport.initApp();
		ViewerActivity activity = open();
		// 48 is the record count the server's data gives for the default time section.
		assertEquals(48, app.adptr.rs.records.size());
		assertSame(app.adptr.mBitmapFrame, shown(activity, R.id.ivFrame));
		assertSame(app.adptr.mBitmapData, shown(activity, R.id.ivData));
		assertSame(app.adptr.mBitmapState, shown(activity, R.id.ivState));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// the price is drawn at the top right, red when rising, green when falling
		Bitmap frame = app.adptr.mBitmapFrame;
		// The price is red when the latest quote is rising and green otherwise.
		int wanted = app.latest.Rising ? Color.RED : Color.GREEN;
		int found = 0;
		// Scans the right half of the frame and its top sixth; on a 480x300 frame that is x 240 to
		// 479 and y 0 to 49.
		for (int x = frame.getWidth() / 2; x < frame.getWidth(); x++) {
			for (int y = 0; y < frame.getHeight() / 6; y++) {
				if (frame.getPixel(x, y) == wanted) {
					found++;
				}
			}
		}
		// More than 20 exact-colour pixels are needed, so a few stray pixels of that colour
		// elsewhere do not pass.
		assertTrue(found > 20);
	}

	/**
	 * Reads the adapter's private adOff flag by reflection; a missing field or a non-Boolean value
	 * fails the test.
	 */
	private static boolean adOff(Adapter adptr) {
		try {
			Field adOff = Adapter.class.getDeclaredField("adOff");
			adOff.setAccessible(true);
			return (Boolean) adOff.get(adptr);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void bannerAdMakesRoomOnTheChartAndAFailedOneClosesIt() {
		AdManager.setAdspaceId("4"); // a text ad that refreshes every second
		SEApp app = TestSupport.initApp();
		open();
		// The banner ad has to be shown, clearing adOff, before the adspace changes.
		TestSupport.waitFor(() -> !adOff(app.adptr));
		AdManager.setAdspaceId("0"); // an adspace with no ad
		// The next refresh finds no ad, and the test waits for the adapter to set adOff again.
		TestSupport.waitFor(() -> adOff(app.adptr));
	}

	@Test
	public void dragScrollsWithinTheDataWidth() {
		SEApp app = TestSupport.initApp();
		ViewerActivity activity = open();
		Adapter adptr = app.adptr;
		// The largest scroll start is the data width past the visible area; with 48 records,
		// unitWidth 10, ScreenWidth 480 and MarginLeft 40 it is 480 - 440 = 40.
		int maxStart = adptr.rs.records.size() * adptr.unitWidth - (adptr.ScreenWidth - adptr.MarginLeft);
		assertTrue(maxStart > 0);

		touch(activity, MotionEvent.ACTION_DOWN, 200);
		// Moving from 200 to -800 drags 1000 px left, far past maxStart, so NowStart stops at
		// maxStart.
		touch(activity, MotionEvent.ACTION_MOVE, -800);
		assertEquals(maxStart, activity.NowStart);
		View ivData = activity.findViewById(R.id.ivData);
		// The data view sits at MarginLeft minus the scroll start, so its left part slides under
		// the margin.
		assertEquals(adptr.MarginLeft - maxStart, ((AbsoluteLayout.LayoutParams) ivData.getLayoutParams()).x);
		// Dragging right past the beginning clamps NowStart at 0.
		touch(activity, MotionEvent.ACTION_MOVE, 5000);
		assertEquals(0, activity.NowStart);
	}

	@Test
	public void selectableTouchShowsTheRecordUnderIt() {
		SEApp app = TestSupport.initApp();
		ViewerActivity activity = open();
		// The button turns on selectable mode, in which touches pick a record instead of
		// scrolling.
		activity.findViewById(R.id.ibSelectable).performClick();
		assertTrue(app.adptr.bSelectable);

		// A touch 13 px right of the margin gives NowX 13, so NowX is measured from the data's
		// left edge.
		touch(activity, MotionEvent.ACTION_DOWN, app.adptr.MarginLeft + 13);
		assertEquals(13, app.adptr.NowX);
		Bitmap first = shown(activity, R.id.ivState);
		// A touch far right clamps NowX to the data's last pixel, records × unitWidth - 1.
		touch(activity, MotionEvent.ACTION_DOWN, 100000);
		assertEquals(app.adptr.rs.records.size() * app.adptr.unitWidth - 1, app.adptr.NowX);
		// The state bitmap must change because a different record is now selected.
		assertFalse(first.sameAs(shown(activity, R.id.ivState)));
	}

	@Test
	public void timeSectionAndCurrencySwitchesRedrawAndAreSaved() {
		SEApp app = TestSupport.initApp();
		ViewerActivity activity = open();
		Date drawn = app.adptr.LastUpdate;

		// Menu item 1 opens the time-section list, and picking item 1 chooses the second section.
		shadowOf(activity).clickMenuItem(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// A final copy of the old date, because the lambda below can only read effectively final
		// locals.
		Date before = drawn;
		// Waits both for a new update time and for the frame view to show the redrawn frame
		// bitmap, as these land at different times.
		TestSupport.waitFor(() -> !before.equals(app.adptr.LastUpdate) && shown(activity, R.id.ivFrame) == app.adptr.mBitmapFrame);
		// 60 is the record count of the second section.
		assertEquals(60, app.adptr.rs.records.size());
		assertEquals(1, SharedPreferencesUtil.getInt(app, "timesection_id"));

		drawn = app.adptr.LastUpdate;
		// Menu item 2 starts the currency chooser for a result.
		shadowOf(activity).clickMenuItem(2);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(CurSelectorActivity.class.getName(), chooser.getComponent().getClassName());
		// The result intent's action string carries the chosen currency id, here 1.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setAction("1"));
		assertEquals(1, app.adptr.CurrencyId);
		assertEquals(1, SharedPreferencesUtil.getInt(app, "currency_id"));
		// The currency switch redraws at once, without waiting on the looper.
		assertNotEquals(drawn, app.adptr.LastUpdate);
	}

	@Test
	public void exitAsksThenFinishesAndDropsTheAdapter() {
		SEApp app = TestSupport.initApp();
		ViewerActivity activity = open();
		// Menu item 4 is exit, which shows a confirm dialog rather than finishing straight away.
		shadowOf(activity).clickMenuItem(4);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.title_quit_confirm), shadowOf(dialog).getTitle());
		assertFalse(activity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work runs on the main looper, so it is idled before the activity
		// is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertNull(app.adptr);
	}
}
