/*
 * Checks that the home-screen widget draws what cache slot 0 holds and reacts to the service's
 * broadcast and to enable and disable. Tests write the cache directly as a tab-separated summary
 * with no candles. The widget's bitmap is compared pixel by pixel with a fresh bmibWidgetMain
 * drawing of the same cache, so the tests prove that the provider draws the current cache, not how
 * the drawing looks. A host shadow in this package routes updates by provider name to every
 * widget, so createWidget ids receive the provider's views.
 */
package org.kc.silvereye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.lib.SharedPreferencesUtil;
import org.kc.silvereye.core.AdapterService;
import org.kc.silvereye.core.CacheSet;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerWidgetProviderTest {
	private final SEApp app = TestSupport.app();
	/**
	 * A cache object shared with the app's files, so what it writes is what the provider reads.
	 */
	private final CacheSet cs = new CacheSet(app);
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	private Bitmap shown(int id) {
		return ((BitmapDrawable) ((ImageView) widgets.getViewFor(id).findViewById(R.id.ivWidgetMain)).getDrawable()).getBitmap();
	}

	/**
	 * Reads the cache again on each call, so after UpdateCache it draws the new content.
	 */
	private Bitmap drawingOfCache() {
		return new ViewerWidgetProvider().bmibWidgetMain(cs.ReadCache(0), app.getResources().getDisplayMetrics(), app);
	}

	@Test
	public void drawsTheCachedQuoteOnUpdateAndOnTheServiceBroadcastAndClickOpensTheChart() {
		// Only a summary line: last, rising flag, day open, last time and rate.
		cs.UpdateCache(0, "22\t1\t20\t2026-01-01 10:30\t7");
		int id = widgets.createWidget(ViewerWidgetProvider.class, R.layout.viewerwidget);
		Bitmap first = drawingOfCache();
		assertTrue(shown(id).sameAs(first));

		cs.UpdateCache(0, "19\t0\t20\t2026-01-01 11:00\t7");
		// The same action the update service broadcasts; the new drawing reaches the widget
		// asynchronously, so the test waits until the bitmap changes.
		app.sendBroadcast(new Intent("org.kc.silvereye.APPWIDGET_UPDATE"));
		TestSupport.waitFor(() -> !shown(id).sameAs(first));
		assertTrue(shown(id).sameAs(drawingOfCache()));

		// Rebuilds the widget's view from its last RemoteViews, so the click intent set there is
		// applied to a real view before the click.
		widgets.reconstructWidgetViewAsIfPhoneWasRotated(id);
		widgets.getViewFor(id).findViewById(R.id.ibWidgetMain).performClick();
		assertEquals(ViewerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void enableStartsTheServiceByItsActionAndDisableStopsIt() {
		widgets.createWidget(ViewerWidgetProvider.class, R.layout.viewerwidget);
		// The service is started by its action string, not by its component.
		assertEquals("org.kc.silvereye.core.AdapterService", shadowOf(app).getNextStartedService().getAction());
		assertEquals(1, SharedPreferencesUtil.getInt(app, "appwidget_on"));

		// onReceive is called directly, as the disable broadcast would reach the provider.
		new ViewerWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertEquals(AdapterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(0, SharedPreferencesUtil.getInt(app, "appwidget_on"));
	}

	@Test
	public void serviceBroadcastWithAnEmptyCacheLeavesTheWidget() {
		int id = widgets.createWidget(ViewerWidgetProvider.class, R.layout.viewerwidget);
		app.sendBroadcast(new Intent("org.kc.silvereye.APPWIDGET_UPDATE"));
		// A condition that holds at once only idles the main looper, which delivers the broadcast.
		TestSupport.waitFor(() -> true);
		// With nothing cached the provider does not draw, so the image view keeps no drawable.
		assertEquals(null, ((ImageView) widgets.getViewFor(id).findViewById(R.id.ivWidgetMain)).getDrawable());
	}

	@Test
	public void dollarChangeIsInDollarsAndDrawsWhereTheDecimalMarkIsAComma() {
		SharedPreferencesUtil.set(app, "currency_id", 1);
		cs.UpdateCache(0, "22\t1\t20\t2026-01-01 10:30\t7");
		Bitmap atRate7 = drawingOfCache();
		// The same summary with another rate draws the same bitmap, so the change shown in dollars
		// does not depend on the rate.
		cs.UpdateCache(0, "22\t1\t20\t2026-01-01 10:30\t31.1034768");
		assertTrue(atRate7.sameAs(drawingOfCache()));

		Locale locale = Locale.getDefault();
		// A locale whose decimal mark is a comma; the check is only that drawing in yuan still
		// gives a bitmap.
		Locale.setDefault(Locale.GERMANY);
		try {
			SharedPreferencesUtil.set(app, "currency_id", 0);
			assertNotNull(drawingOfCache());
		} finally {
			Locale.setDefault(locale);
		}
	}
}
