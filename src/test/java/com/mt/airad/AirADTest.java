/*
 * Drives the banner view and its AdController, whose instance and timers are static, without
 * letting their timers run. newBanner cancels the controller's first poll. A RecordingTimer put in
 * place of the banner or request timer records each scheduled task and delay, so a test can run
 * one by hand. Other tests sample Animation transformations for the show and hide slides, read the
 * par table written by CloseAdController, and check what LocationResolver publishes with no
 * registered network.
 */
package com.mt.airad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Matrix;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.silvereye.AppTestRunner;
import org.kc.silvereye.TestSupport;
import org.kc.silvereye.ViewerActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** AirAD's servers are unreachable here (encoded addresses, placeholder key): every request fails. */
@RunWith(AppTestRunner.class)
public class AirADTest {
    private Activity activity;
    /**
     * queued and delays grow in step, so index i of each describes the same schedule call.
     */
    private final List<TimerTask> queued = new ArrayList<TimerTask>();
    private final List<Long> delays = new ArrayList<Long>();

    /** Stands in for a controller timer: records each task and its delay, runs none. */
    private final class RecordingTimer extends Timer {
        RecordingTimer() {
            // super(true) makes the timer thread a daemon, so this timer can never keep the JVM
            // alive.
            super(true);
        }

        @Override
        public void schedule(TimerTask task, long delay) {
            // Only this schedule overload is intercepted; recorded tasks run only when a test
            // calls run on them.
            queued.add(task);
            delays.add(delay);
        }
    }

    @Before
    public void setUp() {
        // Calling tearDown first also drops a controller left behind by a test class that does not
        // clean up.
        tearDown();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The controller and AdConfig are process-wide statics: drop them for the next test.
        if (AdController.instance != null) {
            // The request timer is cancelled unconditionally, while the banner timer is checked
            // for null first.
            AdController.getRequestTimer(AdController.instance).cancel();
            if (AdController.getBannerTimer(AdController.instance) != null) {
                AdController.getBannerTimer(AdController.instance).cancel();
            }
            AdController.instance = null;
        }
        AdConfig.resetFlags();
    }

    /** Creates the banner and stops the controller's first poll, which the tests run by hand. */
    private AirAD newBanner(int position, int animation) {
        AirAD ad = new AirAD(activity, position, animation);
        // instance is read right after construction, so newBanner suits only setups where the
        // constructor registers a controller.
        AdController.getRequestTimer(AdController.instance).cancel();
        return ad;
    }

    @Test
    public void chartScreenBannerRegistersWithControllerAndAddsItselfHidden() {
        // The chart screen creates its own banner, which is read back through getCurrentAd.
        TestSupport.initApp();
        ActivityController<ViewerActivity> chart = Robolectric.buildActivity(ViewerActivity.class).setup();
        AirAD ad = AdController.getCurrentAd(AdController.instance);

        assertSame(chart.get(), ad.activity);
        assertSame(chart.get().findViewById(android.R.id.content), ad.getParent());
        assertEquals(View.GONE, ad.getVisibility());
        chart.destroy();
    }

    @Test
    public void bannerInAppWithoutMultiAdStaysUnregistered() {
        // With the declared flag off and that activity removed from the package manager, the
        // constructor creates no controller and adds no children.
        AdConfig.multiAdDeclared = false;
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, MultiAD.class));

        AirAD ad = new AirAD(activity, AirAD.POSITION_BOTTOM, AirAD.ANIMATION_SCROLL_VERTICAL);

        assertNull(AdController.instance);
        assertEquals(0, ad.getChildCount());
    }

    @Test
    public void clickLoadsOnceUntilShowAdClearsTheBlock() {
        AirAD ad = newBanner(AirAD.POSITION_TOP, AirAD.ANIMATION_SCROLL_VERTICAL);
        AdController.setBannerTimer(AdController.instance, new RecordingTimer());
        View overlay = AirAD.getWebView(ad).getChildAt(0);

        // Two clicks before the queued task runs schedule only one load, because the first click
        // blocks further loads.
        overlay.performClick();
        overlay.performClick();
        assertEquals(1, queued.size());

        // The RefreshTask gets no answer and ends in showAd without an ad, which clears the block.
        queued.get(0).run();
        // No activity starts because no ad arrived; the third click then schedules a second task,
        // proving the block was cleared.
        assertNull(shadowOf(activity).getNextStartedActivity());
        overlay.performClick();
        assertEquals(2, queued.size());
    }

    @Test
    public void scrollAnimationsUseTheBannersEdge() {
        // A top banner slides from -50 and a bottom banner from +50, its own 50-pixel height.
        assertScrollsAtEdge(AirAD.POSITION_TOP, -1f);
        assertScrollsAtEdge(AirAD.POSITION_BOTTOM, 1f);

        // ANIMATION_FIXED shows with no animation, and hideWithAnimation leaves the banner
        // visible.
        AirAD fixed = newBanner(AirAD.POSITION_TOP, AirAD.ANIMATION_FIXED);
        fixed.animationController.showAction(fixed);
        AirAD.hideWithAnimation(fixed);
        assertEquals(View.VISIBLE, fixed.getVisibility());
        assertNull(fixed.getAnimation());
    }

    private void assertScrollsAtEdge(int position, float edge) {
        AirAD ad = newBanner(position, AirAD.ANIMATION_SCROLL_VERTICAL);
        ad.animationController.showAction(ad);
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Show runs from edge times 50 to 0, e.g. -50 to 0 for POSITION_TOP; hide runs from 0 back
        // to -50 and sets GONE.
        assertEquals(edge * 50f, translationY(ad.getAnimation(), 0f), 0.01f);
        assertEquals(0f, translationY(ad.getAnimation(), 1f), 0.01f);

        AirAD.hideWithAnimation(ad);
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0f, translationY(ad.getAnimation(), 0f), 0.01f);
        assertEquals(edge * 50f, translationY(ad.getAnimation(), 1f), 0.01f);
    }

    /** The Y translation at a fraction of the animation, for a view 50 pixels high. */
    private static float translationY(Animation animation, float fraction) {
        // A 100 by 50 size for both view and parent makes any height-relative translation resolve
        // against 50 pixels.
        animation.initialize(100, 50, 100, 50);
        // With start time 0, the sampled time is the fraction times the duration, so fraction 1
        // samples the end.
        animation.setStartTime(0);
        Transformation transformation = new Transformation();
        animation.getTransformation((long) (fraction * animation.getDuration()), transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // MTRANS_Y picks the Y translation out of the row-major 3 by 3 matrix values.
        return values[Matrix.MTRANS_Y];
    }

    @Test
    public void closeControllerKeepsTheRemoteVersionInPar() {
        Context context = RuntimeEnvironment.getApplication();
        // Writing version "2" and then "3" must leave a single row holding "3", so the table is
        // overwritten, not appended to.
        new CloseAdController(context, "2");
        new CloseAdController(context, "3");

        Cursor cursor = new ParamsDatabaseHelper(context).getReadableDatabase().rawQuery("select fileversion from par", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("3", cursor.getString(0));
    }

    @Test
    public void locationRefreshWithoutRegisteredNetworkPublishesUnresolved() {
        newBanner(AirAD.POSITION_BOTTOM, AirAD.ANIMATION_SCROLL_VERTICAL);
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty GsmCellLocation and an empty operator string mean no registered network, so
        // province "0" and latitude "0.0" are expected.
        shadowOf(telephony).setCellLocation(new GsmCellLocation());
        shadowOf(telephony).setNetworkOperator("");

        new LocationResolver(context).refresh();

        assertEquals("0", AdConfig.getProvince());
        assertEquals("0.0", AdConfig.getLatitude());
    }

    @Test
    public void pollWithoutServerIsScheduledAgainAndShowsNoBanner() throws Exception {
        AirAD ad = newBanner(AirAD.POSITION_BOTTOM, AirAD.ANIMATION_SCROLL_VERTICAL);
        AdController controller = AdController.instance;
        // requestTimer has no setter, so reflection swaps in the RecordingTimer.
        Field requestTimer = AdController.class.getDeclaredField("requestTimer");
        requestTimer.setAccessible(true);
        requestTimer.set(controller, new RecordingTimer());

        // One poll runs synchronously and must reschedule itself once, after getRequestTimeout,
        // while keeping the same controller and leaving adVisible false.
        new AdPollTask(controller).run();

        assertEquals(Collections.singletonList(AdConfig.getRequestTimeout()), delays);
        assertTrue(queued.get(0) instanceof AdPollTask);
        assertSame(controller, AdController.instance);
        assertFalse(AdConfig.adVisible);
        // Idling the main looper runs any posted UI work before checking that the banner stayed
        // GONE.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, ad.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
