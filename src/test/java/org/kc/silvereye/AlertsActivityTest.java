/*
 * Fills app.alerts, opens the alerts list and clicks views inside rows taken straight from its
 * adapter. One test checks that the ivHigher toggle can switch an alert back on only while its
 * target is still ahead. The other checks that ibDel removes just that alert from both the list
 * and the adapter.
 */
package org.kc.silvereye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.silvereye.core.Alert;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AlertsActivityTest {
	/**
	 * Asks the adapter for a fresh row on each call, so clicks reach the row's listeners without
	 * the ListView laying out children; each call builds a new view.
	 */
	private View row(AlertsActivity activity, int position, int id) {
		ListView lvAlerts = (ListView) activity.findViewById(R.id.lvAlerts);
		return lvAlerts.getAdapter().getView(position, null, lvAlerts).findViewById(id);
	}

	@Test
	public void toggleTurnsOffAndBackOnOnlyWhileTheTargetIsAhead() {
		SEApp app = TestSupport.initApp();
		double price = app.latest.Price;
		// ahead is a higher alert above the price; passedHigher below and passedLower above are
		// both already passed, and both start off.
		Alert ahead = new Alert(true, price + 1);
		Alert passedHigher = new Alert(true, price - 1);
		Alert passedLower = new Alert(false, price + 1);
		passedHigher.On = false;
		passedLower.On = false;
		app.alerts.add(ahead);
		app.alerts.add(passedHigher);
		app.alerts.add(passedLower);
		AlertsActivity activity = Robolectric.setupActivity(AlertsActivity.class);

		// A target still ahead toggles off and then back on.
		row(activity, 0, R.id.ivHigher).performClick();
		assertFalse(ahead.On);
		row(activity, 0, R.id.ivHigher).performClick();
		assertTrue(ahead.On);

		// A passed alert stays off when clicked, and a toast tells which direction must be
		// restored.
		row(activity, 1, R.id.ivHigher).performClick();
		assertFalse(passedHigher.On);
		assertEquals(activity.getString(R.string.alert_restore_higher), ShadowToast.getTextOfLatestToast());
		row(activity, 2, R.id.ivHigher).performClick();
		assertFalse(passedLower.On);
		assertEquals(activity.getString(R.string.alert_restore_lower), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteRemovesThatAlert() {
		SEApp app = TestSupport.initApp();
		Alert kept = new Alert(true, 90);
		app.alerts.add(new Alert(false, 1));
		app.alerts.add(kept);
		AlertsActivity activity = Robolectric.setupActivity(AlertsActivity.class);

		// Deleting row 0 must leave only kept, in both app.alerts and the adapter.
		row(activity, 0, R.id.ibDel).performClick();
		assertEquals(1, app.alerts.size());
		assertEquals(kept, app.alerts.get(0));
		assertEquals(1, ((ListView) activity.findViewById(R.id.lvAlerts)).getAdapter().getCount());
	}
}
