package com.ixrilix.android.ads;

import android.util.Log;

/**
 * The SDK's trace. initLog names the log (the name the engine gives it, its adspace's file name)
 * and writeLog sends each line to the platform log under that name until uninitLog. The debug
 * log is named the same way and keeps no lines of its own.
 */
public class AdLog {

	/**
	 * Null while unset: writeLog drops every line until initLog names the log.
	 */
	private static String mLogName = null;
	private static String mDebugLogName = null;

	public static void initLog(String name) {
		mLogName = name;
	}

	public static void initDebugLog(String name) {
		mDebugLogName = name;
	}

	public static void uninitLog() {
		mLogName = null;
	}

	public static void uninitDebugLog() {
		mDebugLogName = null;
	}

	public static void writeLog(String text) {
		// Read once into a local, so an uninitLog between the check and the call cannot pass a
		// null tag.
		String name = mLogName;
		if (null != name) {
			Log.d(name, text);
		}
	}
}
