/*
 * Runs AdapterService's update against the local test server and checks what it leaves behind: the
 * cache file, the widget broadcast, the notification ticker, fired alerts and the toasts. update()
 * destroys any earlier service and starts a new one, whose start runs one update on its private
 * updateThread. It then joins that thread and idles the main looper so posted work is done before
 * the assertions. runApp seeds the cache and loads SEApp first when a test needs a running app
 * whose adapter the update should redraw.
 */
package org.kc.silvereye.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.silvereye.AppTestRunner;
import org.kc.lib.IO;
import org.kc.silvereye.R;
import org.kc.silvereye.SEApp;
import org.kc.silvereye.TestSupport;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AdapterServiceTest {
	/**
	 * Two 30-minute candles and a summary with last price 22; the tests expect an update to
	 * replace them with the server's 48 candles.
	 */
	private static final String OLD = "2026-01-01 10:00\t20\t21\t19.5\t21.5#2026-01-01 10:30\t21\t22\t20.5\t22.5#22\t1\t20\t2026-01-01 10:30\t7";
	private final SEApp app = TestSupport.app();
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	private ServiceController<AdapterService> service;

	/**
	 * Runs before each test; later calls return at once because the server is already running.
	 */
	@Before
	public void startStubs() {
		TestSupport.startStubs();
	}

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
	}

	/** Starts the service, whose start runs one update at once, and waits for that update to end. */
	private void update() throws Exception {
		// Destroying the last service first makes each call a fresh start, and so a fresh update.
		stop();
		service = Robolectric.buildService(AdapterService.class).create().startCommand(0, 1);
		Field thread = AdapterService.class.getDeclaredField("updateThread");
		thread.setAccessible(true);
		((Thread) thread.get(service.get())).join(30000);
		// Delivers the toasts, broadcasts and redraws that the update thread posted to the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void runApp(String cache) {
		new CacheSet(app).UpdateCache(0, cache);
		app.Init(app.getResources().getDisplayMetrics());
		TestSupport.waitFor(() -> app.adptr.mBitmapFrame != null);
	}

	private String ticker(int id) {
		// Notifications are posted under string resource ids, so the id picks which one.
		return notifications.getNotification(id).tickerText.toString();
	}

	@Test
	public void fetchWritesTheCacheBroadcastsNotifiesAndRedrawsTheApp() throws Exception {
		runApp(OLD);
		update();
		RecordSet cached = app.cs.ReadCache(0);
		assertEquals(48, cached.records.size());
		// The running app's data bitmap was redrawn at 48 candles wide.
		assertEquals(48 * app.adptr.unitWidth, app.adptr.mBitmapData.getWidth());
		assertEquals(cached.Last, app.latest.Price, 0);
		assertEquals("org.kc.silvereye.APPWIDGET_UPDATE", shadowOf(app).getBroadcastIntents().get(0).getAction());
		// With the default currency the ticker shows the price with a yuan sign.
		assertTrue(ticker(R.string.adapter_service_started).startsWith(app.getString(R.string.lastprice) + "￥"));
	}

	@Test
	public void summaryOnlyReplyKeepsTheCacheAndTheNotificationShowsTheChosenCurrency() throws Exception {
		// Dated far ahead, so no candle on the server is newer and the server answers with its
		// summary only.
		String newest = "2099-01-01 10:00\t20\t21\t19.5\t21.5#22\t1\t20\t2099-01-01 10:00\t7";
		runApp(newest);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("currency_id", 1).commit();
		update();
		// A summary-only reply leaves the cached file's text exactly as written.
		assertEquals(newest, new IO(app).ReadText("1d.tmp"));
		double last = app.latest.Price;
		assertTrue(last != 22);
		// In dollars the ticker shows the latest price as received.
		assertEquals(app.getString(R.string.lastprice) + "$" + last, ticker(R.string.adapter_service_started));

		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("currency_id", 0).commit();
		update();
		// In yuan the ticker shows the same price converted with the rate from the latest summary.
		assertEquals(app.getString(R.string.lastprice) + "￥" + Adapter.USD2CNY(last, app.latest.CNY2USD), ticker(R.string.adapter_service_started));
	}

	@Test
	public void alertFiresForItsDirectionOnlyAndOnce() throws Exception {
		runApp(OLD);
		// Only the first of these three alerts fires: a 'higher' alert at 1, not the
		// other-direction alert at 1 nor the 'higher' one at 99, with prices in dollars since
		// CurrencyId is 1.
		app.alerts.add(new Alert(true, 1));
		app.alerts.add(new Alert(false, 1));
		app.alerts.add(new Alert(true, 99));
		app.adptr.CurrencyId = 1;
		update();
		String text = "" + app.getText(R.string.alert_noticetitle) + app.getText(R.string.addalert_higher) + "$1.0";
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		assertEquals(text, ticker(R.string.alert_noticetitle));
		assertFalse(app.alerts.get(0).On);
		assertTrue(app.alerts.get(1).On && app.alerts.get(2).On);
		// The saved alerts file begins with the first alert now switched off.
		assertTrue(new IO(app).ReadText("alerts.tmp").startsWith("true\t1.0\tfalse\t"));

		update();
		// The second update shows no new toast, because the fired alert stays off.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void withTheAppGoneMobileDataAndNotificationFollowTheSettings() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is down and mobile data is up, and no app is loaded; by default no update runs
		// over mobile data, so nothing is cached and a tip toast explains why.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		update();
		assertNull(new CacheSet(app).ReadCache(0));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.updatewhenuseradio_off_tip)));

		// Allowing updates over mobile data lets the update run, and turning off the no-app notice
		// means no notification is posted.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("updatewhenuseradio", true).putBoolean("showtoastwhennoapp", false).commit();
		update();
		assertEquals(48, new CacheSet(app).ReadCache(0).records.size());
		assertEquals(0, notifications.size());
	}

	@Test
	public void secondStartRequestKeepsTheRunningService() throws Exception {
		update();
		Field thread = AdapterService.class.getDeclaredField("updateThread");
		thread.setAccessible(true);
		Object first = thread.get(service.get());
		// A second start request with id 2 leaves the running update thread in place.
		service.startCommand(0, 2);
		assertSame(first, thread.get(service.get()));
	}

	@Test
	public void deviceWithoutMobileRadioUpdatesOverWifi() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// No mobile network info, as on a device without a mobile radio, must not stop an update
		// over Wi-Fi.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		update();
		assertEquals(48, new CacheSet(app).ReadCache(0).records.size());
	}
}
