/*
 * Coordinates ad fetching for the package as one shared instance: it records granted permissions,
 * builds JSON payloads from AdConfig values, sends them through one reused ServerClient and keeps
 * the returned units in fields. Timer tasks drive the work: first an AdPollTask on a daemon
 * request timer, then load tasks gated by timerScheduled so only one is pending at a time. AirAD
 * views register through addAd and removeAd, which keep a stack whose top is the current ad and
 * which flip bannerVisible. Other classes in the package reach private state only through the
 * static helpers at the end.
 */
package com.mt.airad;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

class AdController {
    /**
     * Banner payload from the last requestBanner; it is set to null on a failed parse and by
     * dismissCurrentAd.
     */
    private String bannerUnit = null;
    /**
     * Ad unit from requestAdView, or the literal "error" when a response lacks one.
     */
    private String adUnit = null;
	private String adId = null;
    private String leaveUnit = null;
    private String adViewUnit = null;
    private String remoteVersion = null;
    /**
     * CF value from requestOnline; while it is null and adVisible is false, initialize schedules
     * the first poll, and AdPollTask compares it with "01".
     */
    private String configFlag = null;
    /**
     * Queue of ids: dismissCurrentAd drops the head, and setIdList replaces the whole list.
     */
    private List<String> idList = new ArrayList<String>();
    /**
     * Registered ads in order of arrival; whenever addAd or a non-emptying removeAd returns, the
     * last element is currentAd.
     */
    private List<AirAD> adStack = new ArrayList<AirAD>();
    private boolean adEnabled = true;
    /**
     * Daemon timer for polls and load tasks; it stays null when INTERNET is missing, which turns
     * each request-scheduling method into a no-op.
     */
    private Timer requestTimer = null;
    /**
     * Non-daemon timer created lazily by scheduleAdView for RefreshTask runs; release cancels it.
     */
    private Timer bannerTimer = null;
    private AdBroadcastReceiver leaveReceiver = null;
    private ActionReceiver screenOnReceiver = null;
    private ClearReceiver screenOffReceiver = null;
    private ServerClient apiRequest = null;
    private LocationResolver locationHelper = null;
    private Context context = null;
    private AirAD currentAd = null;
    /**
     * Last value passed to onVisibilityChanged; it starts true, so the first addAd call is not
     * treated as a transition.
     */
    private boolean bannerVisible = true;
    /**
     * Set when a load task is queued, so only one is pending; only setTimerScheduled clears it.
     */
    private boolean timerScheduled = false;
    private List<RunningAppProcessInfo> runningProcesses = new ArrayList<RunningAppProcessInfo>();
    private ActivityManager activityManager = null;
    private String packageName = null;

    /**
     * Shared instance; release sets it back to null, so the next getInstance builds a fresh
     * controller and runs initialize again.
     */
    protected static AdController instance = null;

    private AdController(Context context) {
        this.context = context;
        initialize(context);
    }

    /**
     * Creates the controller on the first call only; later calls return the existing one and
     * ignore their context argument.
     */
    protected static AdController getInstance(Context context) {
        if (AdController.instance == null) {
            AdController.instance = new AdController(context);
        }
        return AdController.instance;
    }

    /*
     * initialize, for receiver, query and set flags
     */
    private void initialize(Context context) {

        // Must run first because it sets AdConfig.internetEnabled, which is read just below. It only
        // ever sets flags to true, so a permission check never clears a flag.
        checkPermissions(context);

        // Without INTERNET the controller stays half built, with no receivers and no timers, so no
        // request is ever scheduled.
        if (!AdConfig.internetEnabled) {
            AdLog.logInternetPermission();
            return;
        }
        packageName = context.getPackageName();
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        AdLog.logWelcome();

        initDeviceId();

        // Set before the receivers are built, because the leave receiver's action is read from
        // AdConfig right after.
        AdConfig.setBaseAction(context.getPackageName());
        // Each receiver is built once per controller instance.
        if (null == leaveReceiver) {
            leaveReceiver = new AdBroadcastReceiver(this, AdConfig.getLeaveAction());
        }

        if (null == screenOffReceiver) {
            screenOffReceiver = new ClearReceiver(this, Intent.ACTION_SCREEN_OFF);
        }

        if (null == screenOnReceiver) {
            screenOnReceiver = new ActionReceiver(this, Intent.ACTION_SCREEN_ON);
        }


         if (!AdConfig.adVisible) {
             if (null == configFlag) {
                 if (null == requestTimer) {
                     // Passing true makes this a daemon timer, so it does not keep the process
                     // alive on its own.
                     requestTimer = new Timer(true);
                 }
                 try {
                     // The first poll runs after one second; AdPollTask then reschedules itself or
                     // releases the controller.
                     requestTimer.schedule(new AdPollTask(this), 1000);
                 } catch (IllegalStateException e) {
                     AdLog.logException();
                 }
             }
         }
    }

    /*
     * launch the immediate ad update
     */
    private void scheduleImmediateAdTask() {
        // Thin wrapper; all gating happens in scheduleImmediateRequest.
        scheduleImmediateRequest();

    }

    /*
     * schedule ad update after five seconds
     */
    private void scheduleDelayedRequest() {
        // Five-second delay. Like the other schedulers, it is skipped while a load task is already
        // pending, and a cancelled timer's IllegalStateException leaves timerScheduled false.
        if (!timerScheduled && (null != requestTimer)) {
            try {
                requestTimer.schedule(new AdLoadTask(this), 5000);
                timerScheduled = true;
            } catch (IllegalStateException e) {
            }
        }
    }

    /*
     * store the ad view payload and run the refresh task immediately
     */
    protected void scheduleAdView(String adInfo) {
        adViewUnit = adInfo;

        // adViewUnit is stored first because requestAdView sends it as the request body.
        if (null == bannerTimer) {
            bannerTimer = new Timer();
        }
        bannerTimer.schedule(new RefreshTask(this), 0);
    }

    /*
     * launch the ad update task immediately
     */
    private void scheduleImmediateRequest() {
        if (!timerScheduled && (null != requestTimer)) {
            try {
                requestTimer.schedule(new AdLoadTask(this), 0);
                timerScheduled = true;
            } catch (IllegalStateException e) {
            }
        }
    }

    /*
     * schedule ad update after AdConfig.getRequestTimeout() plus AdConfig.getDisplayDuration() milli seconds
     */
    private void scheduleAdTask() {
        if (!timerScheduled && (null != requestTimer)) {
            try {
                // The delay is the request timeout plus the display duration; for example 30000 +
                // 10000 ms gives a 40-second wait.
                requestTimer.schedule(new AdLoadTask(this), AdConfig.getRequestTimeout() + AdConfig.getDisplayDuration());
                timerScheduled = true;
            } catch (IllegalStateException e) {
            }
        }
    }

    /*
     * record which permissions the app holds
     */
    private void checkPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        String packagename = context.getPackageName();

        // Each permission maps to one AdConfig flag: for example, internetEnabled gates initialize
        // and telephonyEnabled gates initDeviceId.
        if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.INTERNET, packagename)) {
            AdConfig.internetEnabled = true;
        }
        if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, packagename)) {
            AdConfig.locationEnabled = true;
        }
        if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.READ_PHONE_STATE, packagename)) {
            AdConfig.telephonyEnabled = true;
        }
        if (PackageManager.PERMISSION_GRANTED == pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, packagename)) {
            AdConfig.storageEnabled = true;
        }
    }

    /*
     * check if the app is in the foreground
     */
    private boolean isAppForeground() {
        // Scans for the first process named after this package; importance at or above
        // IMPORTANCE_BACKGROUND means background, and if no process matches, the app counts as
        // foreground.
        runningProcesses = activityManager.getRunningAppProcesses();
        for (int i = 0; i < runningProcesses.size(); i++) {
            RunningAppProcessInfo processInfo = runningProcesses.get(i);
            if (processInfo.processName.equals(packageName)) {
                if (processInfo.importance >= RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    return false;
                } else {
                    break;
                }
            }
        }
        return true;
    }

    private void initDeviceId() {
        // Picks the id and the "sim" or "dev" type sent in every payload. With READ_PHONE_STATE, a
        // reported id equal to the fixed fallback id gives "sim", any other id gives "dev", and no
        // id falls back to "sim".
        if (AdConfig.telephonyEnabled) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            if (null != deviceId) {
                if (deviceId.equals("000000000000000")) {
                    AdConfig.setDeviceId(tm.getDeviceId());
                    AdConfig.setDeviceType("sim");
                } else {
                    AdConfig.setDeviceId(tm.getDeviceId());
                    AdConfig.setDeviceType("dev");
                }

            } else {
                AdConfig.setDeviceId("000000000000000");
                AdConfig.setDeviceType("sim");
            }
        } else {
            // Without the permission the id is always the fallback, and only the type differs: it
            // is "sim" when Build.MODEL is "sdk" in any letter case.
            if (Build.MODEL.equalsIgnoreCase("sdk")) {
                AdConfig.setDeviceId("000000000000000");
                AdConfig.setDeviceType("sim");
            } else {
                AdConfig.setDeviceId("000000000000000");
                AdConfig.setDeviceType("dev");
            }
        }

    }

    /*
     * hide the ad - remove the current Ad from the stack List - call onVisibilityChanged()
     */
    protected void removeAd(AirAD ad) {
        // Removing an ad that is not in the stack still resets currentAd to the top entry.
        if (!adStack.isEmpty()) {
            adStack.remove(ad);
        }
        if (adStack.isEmpty()) {
            // Visibility flips to false only when the last ad leaves, which may queue a load.
            onVisibilityChanged(false);
        } else {
            currentAd = adStack.get(adStack.size() - 1);
        }
    }

    /**
     * Drops the head id and clears the banner, then queues the next load after timeout plus
     * display duration unless adDismissed is set.
     */
    protected void dismissCurrentAd() {
        if (this.idList.size() > 0) {
            this.idList.remove(0);
        }
        bannerUnit = null;
        if (!AdConfig.adDismissed) {
            scheduleAdTask();
        }
    }

    /**
     * Acts on transitions only: a load is queued in either direction when adVisible is set, and
     * bannerVisible is updated last so the check compares with the previous state. Hiding logs a
     * pause even when the banner is already hidden.
     */
    protected void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            if (!bannerVisible) {
                if (AdConfig.adVisible) {
                    scheduleImmediateAdTask();
                }
                AdLog.logContinue();
            }
        } else {
            if (bannerVisible) {
                if (AdConfig.adVisible) {
                    scheduleImmediateAdTask();
                }
            }
            AdLog.logPause();
        }
        bannerVisible = isVisible;
    }

    /*
     * show ad if it is not already in the ArrayList of ads - choose as current ad and call the onVisibilityChanged(true)
     */
    protected boolean addAd(AirAD ad) {
        // Returns false only when the stack is non-empty and already holds this ad. A new ad from
        // the same activity class as the top replaces the top, otherwise it is pushed; for
        // example, [A from Main] plus B from Main gives [B], then C from Detail gives [B, C].
        boolean added = false;
        int size = adStack.size();

        if (0 == size) {
            currentAd = ad;
            adStack.add(ad);

            onVisibilityChanged(true);
            added = true;
        } else if (!adStack.contains(ad)) {
            AirAD lastAd = adStack.get(size - 1);

            boolean isReplace = true;
            if (!lastAd.activity.getLocalClassName().equals(ad.activity.getLocalClassName())) {
                isReplace = false;
            }  else {
                isReplace = true;
            }

            if (isReplace) {
                currentAd = ad;
                adStack.remove(size - 1);
                adStack.add(ad);

                onVisibilityChanged(true);
                added = true;
            } else {
                currentAd = ad;
                adStack.add(ad);

                onVisibilityChanged(true);
                added = true;
            }
        }
        return added;
    }

    /*
     * call showAd() from currentAd
     */
    private void showAd(String url, boolean hasAd) {
        // Calls made before any ad registers are dropped.
        if (null == currentAd) {
            return;
        }
        currentAd.showAd(url, hasAd);
    }

    /*
     * call showBanner() from currentAd for activities
     */
    private void showBanner(boolean present) {
        if (null == currentAd) {
            return;
        }
        // Passes the current adId and bannerUnit, either of which may still be null.
        currentAd.showBanner(this.adId, this.bannerUnit, present);
    }

    /*
     * send leave if needed, reset flags, stop the timers and drop the instance
     */
    private void release() {
        // The leave request is sent only while adVisible is set (requestAdView and AdPollTask set
        // it), and this check runs before the flags are reset.
        if (AdConfig.adVisible) {
            requestLeave();
        }
        AdConfig.resetFlags();
        adStack.clear();
        if (null != requestTimer) {
            // A cancelled Timer rejects new tasks, so the field is nulled and any scheduler called
            // afterwards becomes a no-op instead of throwing.
            requestTimer.cancel();
            requestTimer = null;
        }
        if (null != bannerTimer) {
            bannerTimer.cancel();
            bannerTimer = null;
        }

        AdLog.logClosed();
        AdController.instance = null;
    }


    /*
     * report online state and read the remote version and config flag
     */
    private boolean requestOnline() {
        // Returns true only when both FV and CF are read; a failed parse resets both to null, and
        // a failed request leaves earlier values in place.
        boolean isRequsted = false;
        JSONObject response = null;
        if (null == apiRequest) {
            apiRequest = new ServerClient();
        }
        // Every request method reconfigures this one shared ServerClient, so each reads the
        // response right after send, before another configure can replace it.
        apiRequest.configure("ylvLggkjaK6nA6oqQnZrwU_qAmIBGM5ZhpaTagXlC9cAdonUwcK_VzgkKeyx8gPqW77DISsdWQQ=", "online", buildDeviceJson());
        apiRequest.send();

        if (apiRequest.isSuccess()) {
            response = apiRequest.getResponse();
            try {
                this.remoteVersion = response.getString("FV");
                this.configFlag = response.getString("CF");
                isRequsted = true;
            } catch (JSONException e) {
                this.remoteVersion = null;
                this.configFlag = null;
            } catch (NullPointerException e) {
                this.remoteVersion = null;
                this.configFlag = null;
            }
        }
        return isRequsted;
    }

    /*
     * build the device JSON string
     */
    private String buildDeviceJson() {
        // Returns null if any put throws JSONException; otherwise it returns the JSON text.
        String device = null;
        JSONObject deviceData = new JSONObject();
      
        try {
            deviceData.put("AI", AdConfig.getAgentId());
            deviceData.put("SID", AdConfig.getDeviceId());
            deviceData.put("SV", AdConfig.getVersion());
            deviceData.put("SA", AdConfig.getDeviceType());
            deviceData.put("SW", AdConfig.getScreenWidth());
            deviceData.put("SH", AdConfig.getScreenHeight());
            
        } catch (JSONException e) {
            return device;
        }
        device = deviceData.toString();
        return device;
    }

    /*
     * build the app JSON string
     */
    private String buildAppJson() {
        // Smaller payload of agent id, device id and device type, used by requestLeave; it is null
        // on JSONException.
        String process = null;
        JSONObject processData = new JSONObject();
        try {
            processData.put("AI", AdConfig.getAgentId());
            processData.put("SID", AdConfig.getDeviceId());
            processData.put("SA", AdConfig.getDeviceType());

        } catch (JSONException e) {
            return process;
        }
        process = processData.toString();
        return process;
    }

    /*
     * request the server for the ad id list
     */
    private List<String> requestIdList() {
        // Returns an empty list when the request fails or IDL is missing, and a parse error midway
        // keeps the ids added so far. Each entry is converted with toString, so numbers become
        // strings.
        List<String> ids = new ArrayList<String>();
        JSONObject response = null;

        if (null == apiRequest) {
            apiRequest = new ServerClient();
        }
        apiRequest.configure("ylvLggkjaK6nA6oqQnZrwfIFcKGvUHL-gdJ3I7s_mbESw6WNctqrpeNQ_ckaiFCZvJXGfsdF0B8=", "location", buildLocationJson());
        apiRequest.send();

        if (apiRequest.isSuccess()) {
            response = apiRequest.getResponse();
            if (null != response) {
                try {
                    for (int k = 0; k < response.getJSONArray("IDL").length(); k++) {
                        ids.add(response.getJSONArray("IDL").get(k).toString());
                    }
                } catch (JSONException e) {
                    AdLog.logException();
                } catch (NullPointerException e) {
                    AdLog.logException();
                }
            }
        }
        return ids;
    }

    /*
     * build the location JSON string
     */
    private String buildLocationJson() {
        // Location fields are taken from AdConfig as they stand at call time; the result is null
        // on JSONException.
        String locations = null;
        JSONObject locationData = new JSONObject();
        try {
            locationData.put("P", AdConfig.getProvince());
            locationData.put("C", AdConfig.getCity());
            locationData.put("A", AdConfig.getDistrict());
            locationData.put("LA", AdConfig.getLatitude());
            locationData.put("LO", AdConfig.getLongitude());
            locationData.put("AI", AdConfig.getAgentId());
            locationData.put("SA", AdConfig.getDeviceType());
            locationData.put("SID", AdConfig.getDeviceId());
        } catch (JSONException e) {
            return locations;
        }
        locations = locationData.toString();
        return locations;
    }

    /*
     * request the server for an ad
     */
    private void requestAdView() {
        // adVisible is set before sending, so it stays true even if the request fails.
        AdConfig.adVisible = true;

        JSONObject response = null;
        if (null == apiRequest) {
            apiRequest = new ServerClient();
        }

        apiRequest.configure("ylvLggkjaK6nA6oqQnZrwfIFcKGvUHL-gdJ3I7s_mbESw6WNctqrpYY87mq2ZHHW", "adView", adViewUnit);
        apiRequest.send();

        // On a failed request adUnit keeps its previous value; when the request succeeds, a null
        // response or a missing AU yields "error".
        if (apiRequest.isSuccess()) {
            response = apiRequest.getResponse();
            if (null == response) {
                adUnit = "error";
            } else {
                try {
                    adUnit = response.getString("AU");

                } catch (JSONException e) {
                    adUnit = "error";
                } catch (NullPointerException e) {
                    adUnit = "error";
                }
            }
        }
    }

    /*
     * tell the server that the ad view was left
     */
    private boolean requestAdViewLeave() {
        // adDismissed is cleared before sending, whatever the result, so the next dismissCurrentAd
        // schedules a load.
        AdConfig.adDismissed = false;
        if (null == apiRequest) {
            apiRequest = new ServerClient();
        }
        apiRequest.configure("ylvLggkjaK6nA6oqQnZrwfIFcKGvUHL-gdJ3I7s_mbESw6WNctqrpaAFxdO6DR2XxOyAP8jUc_A=", "adViewLeave", leaveUnit);
        apiRequest.send();

        return apiRequest.isSuccess();
    }

    /*
     * request the server for the banner unit
     */
    private void requestBanner() {
        JSONObject response = null;
        if (null == apiRequest) {
            apiRequest = new ServerClient();
        }
        apiRequest.configure("ylvLggkjaK6nA6oqQnZrwfIFcKGvUHL-gdJ3I7s_mbESw6WNctqrpXCZVwBrc5MPvJXGfsdF0B8=", "adBanner", buildAdRequestJson());
        apiRequest.send();

        // A failed request leaves bannerUnit unchanged, while a null response or a missing BU
        // clears it.
        if (apiRequest.isSuccess()) {
            response = apiRequest.getResponse();
            if (null == response) {
                bannerUnit = null;
            } else {
                try {
                    bannerUnit = response.getString("BU");
                } catch (JSONException e) {
                    bannerUnit = null;
                } catch (NullPointerException e) {
                    bannerUnit = null;
                }
            }
        }
    }

    /*
     * build the banner request JSON string
     */
    private String buildAdRequestJson() {
        // Same fields as the location payload plus ID, SW and SH; it is null on JSONException.
        String adRequest = null;
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("P", AdConfig.getProvince());
            requestData.put("C", AdConfig.getCity());
            requestData.put("A", AdConfig.getDistrict());
            requestData.put("LA", AdConfig.getLatitude());
            requestData.put("LO", AdConfig.getLongitude());
            requestData.put("AI", AdConfig.getAgentId());
            requestData.put("SA", AdConfig.getDeviceType());
	    	// org.json drops a key whose value is null, so ID is omitted until an ad id is set.
	    	requestData.put("ID", this.adId);
            requestData.put("SW", AdConfig.getScreenWidth());
            requestData.put("SH", AdConfig.getScreenHeight());
            requestData.put("SID", AdConfig.getDeviceId());
        } catch (JSONException e) {
            return adRequest;
        }
        adRequest = requestData.toString();
        return adRequest;
    }

    /*
     * tell the server that the app leaves, with a 10 second limit
     */
    private boolean requestLeave() {
        // Returns only whether send succeeded; the response body is not read.
        if (null == apiRequest) {
            apiRequest = new ServerClient();
        }
        apiRequest.configure("ylvLggkjaK6nA6oqQnZrwU_qAmIBGM5ZhpaTagXlC9cAdonUwcK_V_v1tJqKcxxQiqBRywgrIAc=", "leave", buildAppJson(), 10000);
        apiRequest.send();

        return apiRequest.isSuccess();
    }

    /**
     * Static bridges like this one let other classes in the package, such as AdPollTask, reach
     * private members; each setter returns the value it stored.
     */
    static boolean callIsAppForeground(AdController that) {
        return that.isAppForeground();
    }

    static void callScheduleImmediateTask(AdController that) {
        that.scheduleImmediateAdTask();
    }

    static Context getContext(AdController that) {
        return that.context;
    }

    static boolean callRequestOnline(AdController that) {
        return that.requestOnline();
    }

    static String getRemoteVersion(AdController that) {
        return that.remoteVersion;
    }

    static void callRelease(AdController that) {
        that.release();
    }

    static Timer getRequestTimer(AdController that) {
        return that.requestTimer;
    }

    static void callShowAd(AdController that, String url, boolean hasAd) {
        that.showAd(url, hasAd);
    }

    static AirAD getCurrentAd(AdController that) {
        return that.currentAd;
    }

    static void callRequestBanner(AdController that) {
        that.requestBanner();
    }

    static String getBannerUnit(AdController that) {
        return that.bannerUnit;
    }

    static String setBannerUnit(AdController that, String bannerUnit) {
        that.bannerUnit = bannerUnit;
        return that.bannerUnit;
    }

    static void callShowBanner(AdController that, boolean present) {
        that.showBanner(present);
    }

    static List setIdList(AdController that, List idList) {
        that.idList = idList;
        return that.idList;
    }

    static List callRequestIdList(AdController that) {
        return that.requestIdList();
    }

    /**
     * Queues a load after five seconds, unlike callScheduleAdTask's timeout-plus-duration delay
     * and callScheduleImmediate's zero delay.
     */
    static void delayRequest(AdController that) {
        that.scheduleDelayedRequest();
    }

    static void callScheduleAdTask(AdController that) {
        that.scheduleAdTask();
    }

    static boolean setAdEnabled(AdController that, boolean enabled) {
        that.adEnabled = enabled;
        return that.adEnabled;
    }

    static boolean isAdEnabled(AdController that) {
        return that.adEnabled;
    }

    static boolean isBannerVisible(AdController that) {
        return that.bannerVisible;
    }

    static void callRequestAdView(AdController that) {
        that.requestAdView();
    }

    static String getAdUnit(AdController that) {
        return that.adUnit;
    }

    static Timer getBannerTimer(AdController that) {
        return that.bannerTimer;
    }

    static Timer setBannerTimer(AdController that, Timer timer) {
        that.bannerTimer = timer;
        return timer;
    }

    static boolean callRequestAdViewLeave(AdController that) {
        return that.requestAdViewLeave();
    }

    static String setAdId(AdController that, String id) {
        that.adId = id;
        return that.adId;
    }

    static String setLeaveUnit(AdController that, String leaveUnit) {
        that.leaveUnit = leaveUnit;
        return that.leaveUnit;
    }

    /**
     * Clearing this lets the next scheduler call queue a load task again.
     */
    static boolean setTimerScheduled(AdController that, boolean scheduled) {
        that.timerScheduled = scheduled;
        return that.timerScheduled;
    }

    static String getConfigFlag(AdController that) {
        return that.configFlag;
    }

    static LocationResolver getLocationHelper(AdController that) {
        return that.locationHelper;
    }

    static LocationResolver setLocationHelper(AdController that, LocationResolver locationHelper) {
        that.locationHelper = locationHelper;
        return that.locationHelper;
    }

    static List getIdList(AdController that) {
        return that.idList;
    }

    /**
     * Same effect as callScheduleImmediateTask, which reaches scheduleImmediateRequest through
     * scheduleImmediateAdTask.
     */
    static void callScheduleImmediate(AdController that) {
        that.scheduleImmediateRequest();

    }

}
