package org.kc.silvereye;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen on R.xml.preference; its values live in the default shared preferences.
 */
public class PrefActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Values are saved as each one changes, with no save step here.
		addPreferencesFromResource(R.xml.preference);
	}
}
