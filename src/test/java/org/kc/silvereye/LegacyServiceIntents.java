package org.kc.silvereye;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The host's part: Android lets an app that targets an SDK below Lollipop start its service by an
 * implicit intent (with a warning), which Robolectric refuses for every app.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class LegacyServiceIntents extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
		// Robolectric's check applies only from Lollipop up. Below it, an implicit service intent
		// passes.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
