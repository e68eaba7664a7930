/*
 * Covers the add-alert screen, where the price is typed in yuan, shown through app.adptr.USD2CNY,
 * and compared with app.latest.Price. A target above the current price is saved in dollars as a
 * Higher alert, and the screen finishes with RESULT_OK. A target already passed brings a toast and
 * resets the field to the current price. An empty field saves nothing and keeps the screen open.
 */
package org.kc.silvereye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.silvereye.core.Alert;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class AddAlertActivityTest {
	@Test
	public void priceShownInYuanIsStoredInDollars() {
		SEApp app = TestSupport.initApp();
		AddAlertActivity activity = Robolectric.setupActivity(AddAlertActivity.class);
		// One dollar above the latest price, shown in yuan, so the stored Price must come back
		// within 0.01 of latest plus 1.
		double target = app.adptr.USD2CNY(app.latest.Price + 1);
		((EditText) activity.findViewById(R.id.etPrice)).setText("" + target);
		activity.findViewById(R.id.btnAddAlertOK).performClick();

		Alert alert = app.alerts.get(0);
		assertTrue(alert.Higher);
		assertEquals(app.latest.Price + 1, alert.Price, 0.01);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void targetAlreadyPassedOrNoPriceIsRejected() {
		SEApp app = TestSupport.initApp();
		String shown = "" + app.adptr.USD2CNY(app.latest.Price);
		ShadowToast.reset();
		AddAlertActivity activity = Robolectric.setupActivity(AddAlertActivity.class);
		EditText etPrice = (EditText) activity.findViewById(R.id.etPrice);

		// "1" lies below the current price with Higher selected, so it is rejected; the toast ends
		// in ￥ and the shown price, which is also put back in the field.
		etPrice.setText("1");
		activity.findViewById(R.id.btnAddAlertOK).performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(activity.getString(R.string.addalert_highererror) + "￥" + shown, ShadowToast.getTextOfLatestToast());
		assertEquals(shown, etPrice.getText().toString());

		((RadioButton) activity.findViewById(R.id.rbLower)).setChecked(true);
		// 99999 with rbLower checked lies above the current price, so the lower alert is rejected
		// the same way.
		etPrice.setText("99999");
		activity.findViewById(R.id.btnAddAlertOK).performClick();
		TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(activity.getString(R.string.addalert_lowererror) + "￥" + shown, ShadowToast.getTextOfLatestToast());

		// An empty field must add no alert and leave the activity running.
		etPrice.setText("");
		activity.findViewById(R.id.btnAddAlertOK).performClick();
		assertTrue(app.alerts.isEmpty());
		assertFalse(activity.isFinishing());
	}
}
