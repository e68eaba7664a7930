package org.kc.silvereye.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.silvereye.R;
import org.kc.silvereye.SEApp;
import org.kc.silvereye.TestSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdapterTest {
	@Test
	public void firstDataWithoutCacheIsDownloadedCachedAndDrawn() {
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
		new CacheSet(app).UpdateCache(0, "2026-01-01 10:00\t20\t21\t19.5\t21.5#2026-01-01 10:30\t21\t22\t20.5\t22.5#22\t1\t20\t2026-01-01 10:30\t7");
		app.Init(app.getResources().getDisplayMetrics());
		TestSupport.waitFor(() -> app.adptr.mBitmapFrame != null);
		assertEquals(2, app.adptr.rs.records.size());
		assertEquals(22, app.latest.Price, 0);
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
