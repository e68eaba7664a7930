/*
 * Starts LoadingActivity against the stubs, varying the update check's answer through the
 * stubs.version system property. That answer is a version, notes, an APK URL and a forced flag,
 * separated by '#'. Each test sets the property before start(). stop clears it and destroys the
 * last controller, so a test that starts twice destroys its first controller itself.
 */
package org.kc.silvereye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoadingActivityTest {
	/**
	 * Holds the most recent start(); earlier ones must be destroyed by the test.
	 */
	private ActivityController<LoadingActivity> controller;

	@Before
	public void startStubs() {
		TestSupport.startStubs();
	}

	@After
	public void stop() {
		System.clearProperty("stubs.version");
		controller.destroy();
	}

	private LoadingActivity start() {
		controller = Robolectric.buildActivity(LoadingActivity.class).setup();
		return controller.get();
	}

	@Test
	public void startRunsTheFiveStepsToTheChart() {
		LoadingActivity activity = start();
		TextView tvNowLoading = (TextView) activity.findViewById(R.id.tvNowLoading);
		String[] steps = activity.getResources().getStringArray(R.array.LoadingSteps);
		List<String> shown = new ArrayList<String>();
		// Collects each distinct non-empty step until the activity finishes; the list must equal
		// the five LoadingSteps in order.
		TestSupport.waitFor(() -> {
			String text = tvNowLoading.getText().toString();
			if (!text.isEmpty() && !shown.contains(text)) {
				shown.add(text);
			}
			return activity.isFinishing();
		});
		assertEquals(Arrays.asList(steps), shown);
		assertEquals(5, steps.length);
		// The start ends by starting AdapterService by its action and opening ViewerActivity, with
		// the adapter running.
		assertEquals("org.kc.silvereye.core.AdapterService", shadowOf(activity).getNextStartedService().getAction());
		assertEquals(ViewerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(TestSupport.app().adptr.Running);
	}

	@Test
	public void newerVersionOffersTheUpdateAndForcedOneAllowsNoCancel() {
		// Version 9.0 with flag 0 offers an optional update, whose positive button opens the APK
		// URL and finishes the activity.
		System.setProperty("stubs.version", "9.0#notes#http://service.silvereye.example/gold/new.apk#0");
		LoadingActivity activity = start();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.loading_updategot_dialog_title), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posts to the main looper before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://service.silvereye.example/gold/new.apk", view.getDataString());
		assertTrue(activity.isFinishing());
		controller.destroy();

		// Destroying the first controller and resetting ShadowDialog keep the second start from
		// seeing the first dialog.
		ShadowDialog.reset();
		// Flag 1 makes the update forced: a different title, with the negative button hidden so it
		// cannot be cancelled.
		System.setProperty("stubs.version", "9.0#notes#http://service.silvereye.example/gold/new.apk#1");
		LoadingActivity forced = start();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog forcedDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(forced.getString(R.string.loading_forceupdategot_dialog_title), shadowOf(forcedDialog).getTitle());
		assertEquals(View.GONE, forcedDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	/** Waits for the start to open the chart. */
	private void goesOnToTheChart(LoadingActivity activity) {
		TestSupport.waitFor(() -> activity.isFinishing());
		assertEquals(ViewerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backOnTheOfferedUpdateGoesOn() {
		System.setProperty("stubs.version", "9.0#notes#http://service.silvereye.example/gold/new.apk#0");
		LoadingActivity activity = start();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// Back on the optional dialog dismisses it, and the start continues to the chart.
		ShadowDialog.getLatestDialog().onBackPressed();
		goesOnToTheChart(activity);
	}

	@Test
	public void shorterOrUnreadableReleaseIsNoUpdate() {
		// Release "1" is not newer, and an HTML error page cannot be read; both go straight to the
		// chart without a dialog.
		System.setProperty("stubs.version", "1#Silver Eye 1#http://service.silvereye.example/gold/old.apk#0");
		LoadingActivity activity = start();
		goesOnToTheChart(activity);
		controller.destroy();

		System.setProperty("stubs.version", "<html>Service Unavailable</html>");
		goesOnToTheChart(start());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void noAnswerFromTheUpdateCheckToastsAndGoesOn() {
		// An empty answer brings the networkcheckfail toast and no dialog; waiting for adptr shows
		// the start went on.
		System.setProperty("stubs.version", "");
		LoadingActivity activity = start();
		TestSupport.waitFor(() -> TestSupport.app().adptr != null);
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.loading_networkcheckfail_dialog_msg)));
		assertNull(ShadowDialog.getLatestDialog());
	}
}
