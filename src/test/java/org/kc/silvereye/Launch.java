/*
 * Walks the app's start as one test. LoadingActivity is set up and polled, printing each new
 * tvNowLoading step, until it finishes. The service and activity intents it started are taken from
 * it. ViewerActivity is built from the activity intent and awaited until the adapter has a frame
 * bitmap and records, and its decor view is drawn to target/chart.png. AdapterService is then
 * started with the service intent until it posts a notification. Each stage prints what it shows
 * to standard output.
 */
package org.kc.silvereye;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.kc.silvereye.core.AdapterService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the host's part only. It runs the app in Robolectric against the stand-ins
 * of stubs/, from LoadingActivity to ViewerActivity, runs AdapterService once, prints what the
 * screens show and writes the chart screen to target/chart.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void launch() throws Exception {
		SEApp app = TestSupport.app();
		TestSupport.grantInstallPermissions();
		TestSupport.startStubs();

		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		TextView tvNowLoading = (TextView) loading.get().findViewById(R.id.tvNowLoading);
		// A one-element array lets the lambda keep the last printed step, since lambdas capture
		// only effectively final locals.
		String[] shown = {""};
		System.out.println("== LoadingActivity " + ((TextView) loading.get().findViewById(R.id.tvVer)).getText());
		TestSupport.waitFor(() -> {
			String step = tvNowLoading.getText().toString();
			// waitFor polls the same text many times, so a step is printed only when it changes.
			if (!step.isEmpty() && !step.equals(shown[0])) {
				System.out.println("   " + step);
				shown[0] = step;
			}
			return loading.get().isFinishing();
		});
		// Both started intents are taken from the shadow before the loading activity is destroyed.
		Intent serviceIntent = shadowOf(loading.get()).getNextStartedService();
		Intent viewerIntent = shadowOf(loading.get()).getNextStartedActivity();
		loading.destroy();

		ActivityController<ViewerActivity> viewer = Robolectric.buildActivity(ViewerActivity.class, viewerIntent).setup();
		TestSupport.waitFor(() -> app.adptr.mBitmapFrame != null && app.adptr.rs != null);
		String[] sections = app.getResources().getStringArray(R.array.TimeSectionText);
		String[] currencies = app.getResources().getStringArray(R.array.CurrencyText);
		System.out.println("== ViewerActivity");
		System.out.println("   section " + sections[app.adptr.TimeSectionId] + ", currency " + currencies[app.adptr.CurrencyId]
				+ ", " + app.adptr.rs.records.size() + " candles");
		// CurrencyId 0 prints the yuan price through USD2CNY; any other id prints the dollar
		// price.
		System.out.println("   price " + (app.adptr.CurrencyId == 0 ? "￥" + app.adptr.USD2CNY(app.latest.Price) : "$" + app.latest.Price)
				+ " (USD " + app.latest.Price + "/oz), day open " + app.latest.DayOpen + ", at " + app.latest.UpdateTime);

		// The NATIVE graphics mode on the class makes draw produce real pixels at the decor view's
		// laid-out size.
		View screen = viewer.get().getWindow().getDecorView();
		Bitmap chart = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(chart));
		File png = new File("target", "chart.png");
		// mkdirs creates target when it is missing; try-with-resources closes the stream even if
		// compress throws.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			chart.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   chart written to " + png.getPath());

		System.out.println("== AdapterService (" + serviceIntent.getAction() + ")");
		// Flags 0 and start id 1 deliver the intent as a single first start.
		ServiceController<AdapterService> service = Robolectric.buildService(AdapterService.class, serviceIntent).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification's ticker text is printed as the service's result.
		TestSupport.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		Notification notice = shadowOf(notifications).getAllNotifications().get(0);
		System.out.println("   notification: " + notice.tickerText);
		service.destroy();
		// The service and then the viewer are shut down in lifecycle order.
		viewer.pause().stop().destroy();
	}
}
