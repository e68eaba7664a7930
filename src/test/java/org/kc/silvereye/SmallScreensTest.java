/*
 * Covers three small screens: the currency picker returns the clicked index as the result intent's
 * action, the about screen starts a SENDTO mailto intent for R.string.myemail, and alerts written
 * by SaveAlerts are read back when onCreate runs again.
 */
package org.kc.silvereye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.silvereye.core.Alert;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SmallScreensTest {
	@Test
	public void currencyChoiceReturnsTheIndexAsAction() {
		CurSelectorActivity activity = Robolectric.setupActivity(CurSelectorActivity.class);
		// Clicking position 1 must return RESULT_OK with the index as the string "1".
		shadowOf((ListView) activity.getListView()).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("1", shadowOf(activity).getResultIntent().getAction());
	}

	@Test
	public void aboutMailsTheAuthor() {
		AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
		activity.findViewById(R.id.btnSendEmail).performClick();
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + activity.getString(R.string.myemail), mail.getDataString());
	}

	@Test
	public void savedAlertsAreReadBackWhenTheAppIsCreated() {
		SEApp app = TestSupport.app();
		// A lower alert at 21.5, switched off, differs from the second in Higher, Price and On, so
		// each field is checked after reading back.
		Alert alert = new Alert(false, 21.5);
		alert.On = false;
		app.alerts.add(alert);
		app.alerts.add(new Alert(true, 30));
		app.SaveAlerts();

		// Clearing the list first proves onCreate reloads the alerts from storage, in saved order.
		app.alerts.clear();
		app.onCreate();
		assertEquals(2, app.alerts.size());
		Alert read = app.alerts.get(0);
		assertEquals(false, read.Higher);
		assertEquals(21.5, read.Price, 0);
		assertEquals(false, read.On);
		// endTime must come back unchanged as well.
		assertEquals(alert.endTime, read.endTime);
		assertEquals(true, app.alerts.get(1).Higher);
	}
}
