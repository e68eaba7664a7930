package org.kc.silvereye;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;

/** What the tests share: the stand-in server, the main looper driven while real threads work, the app. */
public class TestSupport {
	public static SEApp app() {
		return (SEApp) RuntimeEnvironment.getApplication();
	}

	/** A legacy app gets its permissions at install time. */
	public static void grantInstallPermissions() {
		SEApp app = app();
		try {
			shadowOf(app).grantPermissions(app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	public static void startStubs() {
		try {
			StubServer.start();
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper, moving its clock on, until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// A wall-clock limit of 30 s; idleFor moves only the looper's clock, which cannot measure
		// real waiting.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Each pass moves the looper clock 100 ms so delayed messages fire, and sleeps 20 ms
			// so background threads can work.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Runs what was posted as the condition turned true, so waitFor(() -> true) is a single
		// idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** SEApp.Init as the start's step 2 calls it, then the first data from the stand-in. */
	public static SEApp initApp() {
		grantInstallPermissions();
		startStubs();
		SEApp app = app();
		app.Init(app.getResources().getDisplayMetrics());
		waitFor(() -> app.adptr.mBitmapState != null);
		return app;
	}
}
