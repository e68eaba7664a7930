package org.kc.lib;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values in the default shared preferences, which also hold the settings
 * screen's values.
 */
public class SharedPreferencesUtil {
	public static void set(Context context, String key, int value) {
		// commit writes synchronously, so the value is stored when this returns; its result is not
		// checked.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		// A key stored with another type throws ClassCastException.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defValue);
	}

	public static int getInt(Context context, String key) {
		// A missing key reads as 0.
		return getInt(context, key, 0);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}
}
