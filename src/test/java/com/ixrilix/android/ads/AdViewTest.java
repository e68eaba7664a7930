/*
 * Exercises the banner ad view under Robolectric against the stubs that TestSupport starts. Each
 * test picks an adspace through AdManager, starts the view and waits until the recording listener
 * hears the outcome. It then checks drawn pixels, started intents or request paths found in the
 * stubs.ad.log system property. The view and listener are wired in setUp. The full-screen tests
 * build a second AdEngine around the banner's own content view and link it with a FullScreenAdView
 * both ways before starting it. tearDown stops the banner and, when one was built, that engine.
 */
package com.ixrilix.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.silvereye.AppTestRunner;
import org.kc.silvereye.TestSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdViewTest {
	private Activity activity;
	private AdView adView;
	private AdEngine fullScreenEngine;
	/**
	 * Callback names in the order the engine delivered them; tests wait on membership and check
	 * order with get(0).
	 */
	private final List<String> heard = new ArrayList<String>();

	/** Writes down each callback the engine makes. */
	private final AdListener listener = new AdListener() {
		public void onReceiveAd(AdView v) { heard.add("receive"); }
		public void onRefreshAd(AdView v) { heard.add("refresh"); }
		public void onFailedToReceiveAd(AdView v) { heard.add("failedToReceive"); }
		public void onFailedToRefreshAd(AdView v) { heard.add("failedToRefresh"); }
		public void onReceiveFullScreenAd(AdView v) { heard.add("receiveFullScreen"); }
		public void onFailedToReceiveFullScreenAd(AdView v) { heard.add("failedToReceiveFullScreen"); }
		public boolean OnRecvSms(AdView v, String sms) { return false; }
	};

	@Before
	public void setUp() {
		TestSupport.startStubs();
		// Clearing the log after the stubs start lets logged() see only requests made during this
		// test.
		System.clearProperty("stubs.ad.log");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		adView = new AdView(activity);
		adView.setAdListener(listener);
		// The exact 320 by 50 measure and layout give the view a real size; without them getWidth
		// and getHeight stay 0 and Bitmap.createBitmap in drawn would throw.
		adView.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		adView.layout(0, 0, 320, 50);
	}

	@After
	public void tearDown() {
		adView.stop();
		// Only tests that call startFullScreen set this engine, so it can be null here.
		if (fullScreenEngine != null) {
			fullScreenEngine.stop();
		}
	}

	/** The banner of the inventory's adspace, started, until the listener has heard the outcome. */
	private void startBanner(String adspaceId, String outcome) {
		AdManager.setAdspaceId(adspaceId);
		adView.start();
		// waitFor polls until the outcome is heard, e.g. "receive" for a served ad or
		// "failedToReceive" for adspace 99.
		TestSupport.waitFor(() -> heard.contains(outcome));
	}

	private Bitmap drawn(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Scans every pixel and returns at the first exact ARGB match; a 320 by 50 bitmap costs at
	 * most 16,000 getPixel calls.
	 */
	private static boolean holds(Bitmap bitmap, int color) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				if (bitmap.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean logged(String request) {
		// The empty default makes an unset property read as nothing logged instead of failing on
		// null.
		return System.getProperty("stubs.ad.log", "").contains(request);
	}

	@Test
	public void bannerShowsTextAdReportsItsImpressionAndRefreshes() {
		startBanner("4", "receive");
		// Opaque white somewhere in the drawing is taken as the rendered text ad.
		assertTrue(holds(drawn(adView), 0xFFFFFFFF));

		// The refresh callback arrives after the first receive, which get(0) confirms is still
		// first.
		TestSupport.waitFor(() -> heard.contains("refresh"));
		assertEquals("receive", heard.get(0));
		assertTrue(logged("/ad/report?sp=4&r=2,0,0,0"));
		assertTrue(logged("/ad/track/imp/4/0"));
		assertTrue(logged("/ad/track/imp2/4/0"));
	}

	@Test
	public void bannerShowsImageAd() {
		startBanner("3", "receive");
		// The image view is the first child of the ContentView that is itself the banner's first
		// child.
		ImageView imageView = (ImageView) ((ContentView) adView.getChildAt(0)).getChildAt(0);
		Bitmap image = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		// The served image must match the banner's 320 by 50 size and be 0xFFC0C0C0 at (10, 10).
		assertEquals(320, image.getWidth());
		assertEquals(50, image.getHeight());
		assertEquals(0xFFC0C0C0, image.getPixel(10, 10));
	}

	@Test
	public void failedRequestReachesOnFailedToReceiveAd() {
		startBanner("99", "failedToReceive");
		// Exactly one callback means the failure was reported once, with no receive or refresh
		// beside it.
		assertEquals(1, heard.size());
		assertTrue(!adView.hasAd());
	}

	@Test
	public void touchOnAdOpensItsClickUrlOnce() {
		startBanner("4", "receive");
		long now = SystemClock.uptimeMillis();
		// A DOWN and then an UP at (10, 10), 50 ms apart, make one tap.
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

		Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://adserver.example/ad/click/4/0", opened.getDataString());
		// A second getNextStartedActivity returning null proves the click URL opened only once.
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		// The click tracking request is waited for, and the report with r=1 is then expected to be
		// logged already.
		TestSupport.waitFor(() -> logged("/ad/track/clk/4/0"));
		assertTrue(logged("/ad/report?sp=4&r=1,0,0,0"));
	}

	@Test
	public void smsButtonWithNoListenerSendsNothing() {
		adView.setAdListener(null);
		AdManager.setAdspaceId("7");
		adView.start();
		// With the listener removed nothing reaches heard, so the test polls hasAd instead.
		TestSupport.waitFor(() -> adView.hasAd());
		long now = SystemClock.uptimeMillis();
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		adView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

		// The tap must start no activity and only lead to the report with r=200 for adspace 7.
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		TestSupport.waitFor(() -> logged("/ad/report?sp=7&r=200,0,0,0"));
	}

	/** An engine of the full-screen adspace, started, until the listener has heard its ad. */
	private FullScreenAdView startFullScreen() {
		FullScreenAdView fullScreenView = new FullScreenAdView(activity);
		// The engine shares the banner view and its ContentView; both setters, linking engine and
		// full-screen view to each other, run before startFullScreenAd.
		fullScreenEngine = new AdEngine(activity, adView, (ContentView) adView.getChildAt(0));
		fullScreenEngine.setAdListener(listener);
		fullScreenEngine.setFullScreenAdView(fullScreenView);
		fullScreenView.setAdEngine(fullScreenEngine);
		fullScreenEngine.startFullScreenAd();
		TestSupport.waitFor(() -> heard.contains("receiveFullScreen"));
		return fullScreenView;
	}

	@Test
	public void fullScreenAdShowsItsImageAndOpensItsClickUrl() {
		AdManager.setAdspaceId("3");
		FullScreenAdView fullScreenView = startFullScreen();

		Bitmap image = ((BitmapDrawable) fullScreenView.getDrawable()).getBitmap();
		assertEquals(480, image.getHeight());
		// The full-screen impression and report use adspace 2 although the banner adspace is 3,
		// because 2 is the full-screen adspace id that the other test restores.
		TestSupport.waitFor(() -> logged("/ad/track/fullimp/2/0") && heard.contains("receive"));
		assertTrue(logged("/ad/report?sp=2&r=203,0,0,0"));

		// The full-screen click URL carries full=1 to set it apart from the banner's.
		fullScreenView.performClick();
		assertEquals("http://adserver.example/ad/click/2/0?full=1",
				shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
	}

	@Test
	public void fullScreenAdWithNoBannerClickUrlOpensItsClickUrl() {
		AdManager.setAdspaceId("3");
		// AdManager keeps the full-screen adspace id across tests, so the finally block puts back
		// "2", which fullScreenAdShowsItsImageAndOpensItsClickUrl expects.
		AdManager.setFullScreenAdspaceId("6");
		try {
			FullScreenAdView fullScreenView = startFullScreen();
			fullScreenView.performClick();
			assertEquals("http://adserver.example/ad/click/6/0?full=1",
					shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		} finally {
			AdManager.setFullScreenAdspaceId("2");
		}
	}
}
