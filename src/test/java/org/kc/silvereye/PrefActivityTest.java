/*
 * Checks that the settings screen holds its expected preferences and that About opens
 * AboutActivity. It then sets default_currency_id to "1" and starts LoadingActivity to see the
 * adapter come up with CurrencyId 1.
 */
package org.kc.silvereye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class PrefActivityTest {
	@Test
	public void defaultChangedInTheSettingsIsUsedAtTheNextStart() {
		PrefActivity settings = Robolectric.setupActivity(PrefActivity.class);
		for (String key : new String[] {"default_timesection_id", "refreshrate", "checkupdate", "showtoastwhennoapp",
				"updatewhenuseradio", "isfullscreen"}) {
			assertNotNull(key, settings.findPreference(key));
		}
		assertEquals(AboutActivity.class.getName(), settings.findPreference("about").getIntent().getComponent().getClassName());
		((ListPreference) settings.findPreference("default_currency_id")).setValue("1");

		TestSupport.startStubs();
		ActivityController<LoadingActivity> start = Robolectric.buildActivity(LoadingActivity.class).setup();
		// setValue stores the choice, so the next start must read 1 as the currency.
		TestSupport.waitFor(() -> TestSupport.app().adptr != null);
		assertEquals(1, TestSupport.app().adptr.CurrencyId);
		start.destroy();
	}
}
