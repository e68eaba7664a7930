/*
 * Covers how Adapter gets its first data. Without a cache it downloads, caches and draws the data,
 * showing a first-run toast; a cache lets it load without the network. Downloaded records reach
 * the adapter only through the main looper. The file also covers selection past the last candle
 * and currency conversion under a comma decimal mark. initApp grants permissions, starts the
 * server and waits for the first state bitmap, so tests calling it start with data drawn.
 */
package org.kc.silvereye.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.silvereye.AppTestRunner;
import org.kc.silvereye.R;
import org.kc.silvereye.SEApp;
import org.kc.silvereye.TestSupport;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AdapterTest {
	@Test
	public void firstDataWithoutCacheIsDownloadedCachedAndDrawn() {
		// Each test begins with an empty cache.
		assertNull(new CacheSet(TestSupport.app()).ReadCache(0));
		SEApp app = TestSupport.initApp();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.adapter_firstrun)));
		assertEquals(48, app.cs.ReadCache(0).records.size());
		assertEquals(48 * app.adptr.unitWidth, app.adptr.mBitmapData.getWidth());
		assertEquals(app.adptr.rs.Last, app.latest.Price, 0);
	}

	@Test
	public void cachedDataIsLoadedWithoutTheNetwork() {
		SEApp app = TestSupport.app();
		// Neither the server nor permissions are set up here, so only the cache can supply data.
		new CacheSet(app).UpdateCache(0, "2026-01-01 10:00\t20\t21\t19.5\t21.5#2026-01-01 10:30\t21\t22\t20.5\t22.5#22\t1\t20\t2026-01-01 10:30\t7");
		app.Init(app.getResources().getDisplayMetrics());
		TestSupport.waitFor(() -> app.adptr.mBitmapFrame != null);
		assertEquals(2, app.adptr.rs.records.size());
		assertEquals(22, app.latest.Price, 0);
		// No first-run toast appears when the cache already has data.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void downloadedDataReachesTheScreenOnlyThroughTheHandler() throws Exception {
		TestSupport.grantInstallPermissions();
		TestSupport.startStubs();
		SEApp app = TestSupport.app();
		app.Init(app.getResources().getDisplayMetrics());
		// Switches currency straight after Init; the frame is still null because the download has
		// not handed over its data.
		app.adptr.ResetCurrency(1);
		assertNull(app.adptr.mBitmapFrame);

		shadowOf(Looper.getMainLooper()).idle();
		// Reads the adapter's private download thread and joins it, so the download and the cache
		// write are done.
		Field ut = Adapter.class.getDeclaredField("ut");
		ut.setAccessible(true);
		((Thread) ut.get(app.adptr)).join(30000);
		assertNotNull(app.cs.ReadCache(0));
		// The records are not applied yet after the thread ends, showing they are handed over by a
		// posted message.
		assertNull(app.adptr.rs);
		TestSupport.waitFor(() -> app.adptr.mBitmapState != null);
	}

	@Test
	public void touchRightOfTheLastCandleSelectsIt() {
		SEApp app = TestSupport.initApp();
		app.adptr.bSelectable = true;
		// An x 50 px past the last candle still yields a state bitmap.
		assertNotNull(app.adptr.BitmapState(0, app.adptr.rs.records.size() * app.adptr.unitWidth + 50));
	}

	@Test
	public void conversionsReadTheirRoundingBackWhereTheDecimalMarkIsAComma() {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			// Compared with delta 0 under a comma decimal mark, so any rounding step that cannot
			// read its own text back would fail these checks.
			assertEquals(376.164, Adapter.USD2CNY(1800, 6.5), 0);
			assertEquals(24.06, Adapter.CNY2USD(5, 6.465), 0);
		} finally {
			Locale.setDefault(locale);
		}
	}
}
