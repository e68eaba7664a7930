/*
 * Writes fixed status and setup messages to the Android log under one shared tag, with one static
 * method per message. Most use info level; the exception notice is a warning, and the hints for a
 * missing internet permission or a missing activity use error level.
 */
package com.mt.airad;

import android.util.Log;

class AdLog {
    /**
     * Not final, so code in the package can change the tag for all later messages.
     */
    protected static String TAG = "airAD SDK in ";

    protected static void logNoAdFilled() {
        Log.i(TAG, "[ No ad filled. It sometimes happens ]");
    }

    protected static void logAdResponded() {
        Log.i(TAG, "[ Ad Responsed ]");
    }

    protected static void logNoBanner() {
        Log.i(TAG, "[ No banner filled. It sometimes happens ]");
    }

    protected static void logBannerResponded() {
        Log.i(TAG, "[ Banner Responsed ]");
    }

    protected static void logContinue() {
        Log.i(TAG, "[ airAD continue ]");
    }

    protected static void logPause() {
        Log.i(TAG, "[ airAD pause ]");
    }

    protected static void logClosed() {
        Log.i(TAG, "[ airAD closed ]");
    }

    protected static void logException() {
        Log.w(TAG, "[ AirAD throw an Exception ]");
    }

    protected static void logNow() {
        Log.i(TAG, "[ airAD now! ]");
    }

    /**
     * Renders AdConfig.getRequestTimeout() milliseconds as seconds: 30000 gives "30", 2500 gives
     * "2.500", and 1050 gives "1.050" because %03d pads the remainder to three digits.
     */
    private static String formatSeconds() {
        if ((AdConfig.getRequestTimeout() % 1000) == 0l) {
            return "" + AdConfig.getRequestTimeout() / 1000;
        } else {
            return "" + AdConfig.getRequestTimeout() / 1000 + "." + String.format("%03d", AdConfig.getRequestTimeout() % 1000);
        }
    }

    protected static void logWelcome() {
        // Version, agent id and timeout are read from AdConfig at call time, so values set later
        // are not shown.
        Log.i(TAG, "[ Hello! Welcome to airAD! ]");
        Log.i(TAG, "[ SDK version is " + AdConfig.getVersion() + " ]");
        Log.i(TAG, "[ Your APPID is " + AdConfig.getAgentId() + " ]");
        // Reports the banner interval from the request timeout alone, without the display duration
        // that scheduleAdTask adds.
        Log.i(TAG, "[ ADbanner will show every " + formatSeconds() + " seconds ]");
        Log.i(TAG, "[ If your device is the first time to use airAD, please wait a moment ]");
        Log.i(TAG, "[ Technology support, if need, please email to support@adsdk.example, Thank you ]");
    }

    protected static void logClickOnce() {
        Log.i(TAG, "[ just once click effective ]");
    }

    protected static void logStoragePermission() {
        Log.i(TAG, "[ Please add the Permission ( \"android.permission.WRITE_EXTERNAL_STORAGE\" ) in your AndroidManifest.xml ]");
    }

    protected static void logPhoneStatePermission() {
        Log.i(TAG, "[ Please add the Permission ( \"android.permission.READ_PHONE_STATE\" ) in your AndroidManifest.xml ]");
    }

    protected static void logLocationPermission() {
        Log.i(TAG, "[ Please add the Permission ( \"android.permission.ACCESS_FINE_LOCATION\" ) in your AndroidManifest.xml ]");
    }

    protected static void logInternetPermission() {
        Log.e(TAG, "[ Please add the Permission ( \"android.permission.INTERNET\" ) in your AndroidManifest.xml ]");
    }

    protected static void logAdActivityMissing() {
        Log.e(TAG, "[ Please add the Activity ( \"com.admob.android.ads.AdMobActivity\" ) in your AndroidManifest.xml ]");
    }

    protected static void logMultiAdActivityMissing() {
        Log.e(TAG, "[ Please add the Activity ( \"com.mt.airad.MultiAD\" ) in your AndroidManifest.xml ]");
    }
}
