/*
 * Implements a RelativeLayout banner that an app places in its activity. The first instance, while
 * no controller exists, reads the manifest, package name and screen size into AdConfig and creates
 * the shared AdController only if MultiAD is declared. Each instance then registers with that
 * controller and, if accepted, builds its WebView, banner layout and animation controller. loadAd
 * sends device, location and ad id data to the controller, and showAd later opens MultiAD with the
 * resulting URL. showBanner, showAd, startAdmob and notifyMultiAdDismiss post numbered messages to
 * the AirAdHandler, which does the view work.
 */
package com.mt.airad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Display;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class AirAD extends RelativeLayout {
    /**
     * These values are passed in as animationType and positionType; only ANIMATION_FIXED is tested
     * here, and the rest go to AdAnimationController and BannerLayoutBuilder.
     */
    protected static final int ANIMATION_FADE_IN_FADE_OUT = 7;
    public static final int ANIMATION_FIXED = 8;
    protected static final int ANIMATION_SCROLL_LEFT = 3;
    protected static final int ANIMATION_SCROLL_RIGHT = 2;
    public static final int ANIMATION_SCROLL_VERTICAL = 1;
    protected static final int ANIMATION_ZOOM = 4;
    public static final int POSITION_BOTTOM = 11;
    public static final int POSITION_TOP = 12;
    protected BannerLayoutBuilder bannerView = null;
    protected int animationType = 0;
    protected int positionType = 0;
    protected AdAnimationController animationController = null;
    /**
     * Set by loadAd and cleared by showAd; while it is true, further loadAd calls are dropped.
     */
    private boolean adShown = false;
    protected AdListener adListener = null;
    private Handler handler = null;
    private WebView webView = null;
    protected Activity activity = null;
    private String adUrl = null;
    private String adId = null;
    /**
     * Holds a copy of adId taken in loadAd, so the id sent to MultiAD is the one current at the
     * tap, even if showBanner replaces adId before the reply.
     */
    private String lastAdId = "";

    public interface AdListener {
        void onAdBannerClicked();

        void onAdBannerReceive();

        void onAdBannerReceiveFailed();

        void onMultiAdDismiss();
    }

    public AirAD(Activity activity, int positionType, int animationType) {
        super(activity);
        // With a null activity the view stays empty, with no handler, WebView or animation
        // controller.
        if (activity != null) {
            this.activity = activity;
            this.positionType = positionType;
            this.animationType = animationType;
            activity.getWindow().setSoftInputMode(32);
            this.handler = new AirAdHandler(this);
            // When MultiAD is missing the controller stays null, so every later banner runs this
            // global setup again.
            if (AdController.instance == null) {
                checkMultiAdActivity(activity);
                AdConfig.setBaseAction(activity.getPackageName());
                AdLog.TAG += activity.getPackageName();
                Display display = activity.getWindowManager().getDefaultDisplay();
                // buildAdInfo later sends the screen size as "SH" and "SW".
                AdConfig.setScreenHeight(String.valueOf(display.getHeight()));
                AdConfig.setScreenWidth(String.valueOf(display.getWidth()));
                // The controller is created only when checkMultiAdActivity found MultiAD declared
                // in the manifest.
                if (!AdConfig.multiAdDeclared) {
                    AdLog.logMultiAdActivityMissing();
                } else {
                    AdController.instance = AdController.getInstance(activity.getApplicationContext());
                }
            }
            // Registration fails when there is no controller or addAd refuses the view; the banner
            // then keeps no WebView or animation controller.
            if (isRegistered(this)) {
                setupWebView(activity);
                // The banner layout is built only while this view has no children yet.
                if (getChildCount() == 0) {
                    this.bannerView = new BannerLayoutBuilder(this.activity, this, this.webView, this.positionType);
                }
                this.animationController = new AdAnimationController(positionType, animationType);
            }
        }
    }

    private TextView createTextView(Activity activity) {
        TextView bannerTextView = new TextView(activity);
        bannerTextView.setText("");
        bannerTextView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bannerTextView.setOnClickListener(new AdBannerClickListener(this));
        return bannerTextView;
    }

    private JSONObject buildAdInfo() {
        // The put calls fill short keys with location, agent, device and screen values plus the
        // current adId under "ID". Either caught exception makes the method return null rather
        // than a partial object.
        JSONObject adView = new JSONObject();
        try {
            adView.put("P", AdConfig.getProvince());
            adView.put("C", AdConfig.getCity());
            adView.put("A", AdConfig.getDistrict());
            adView.put("LA", AdConfig.getLatitude());
            adView.put("LO", AdConfig.getLongitude());
            adView.put("AI", AdConfig.getAgentId());
            adView.put("SA", AdConfig.getDeviceType());
            adView.put("SID", AdConfig.getDeviceId());
            adView.put("ID", this.adId);
            adView.put("SW", AdConfig.getScreenWidth());
            adView.put("SH", AdConfig.getScreenHeight());
            return adView;
        } catch (JSONException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    // Checks whether the MultiAD activity is declared in the manifest.
    private void checkMultiAdActivity(Context context) {
        try {
            // multiAdDeclared is only ever set true by the loop; a failed package lookup sets it
            // false, and a package with no activity list leaves it unchanged and logs nothing.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 1);
            if (pi != null && pi.activities != null) {
                for (ActivityInfo info : pi.activities) {
                    if ("com.mt.airad.MultiAD".equals(info.name)) {
                        AdConfig.multiAdDeclared = true;
                    }
                }
                if (!AdConfig.multiAdDeclared) {
                    AdLog.logMultiAdActivityMissing();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            AdConfig.multiAdDeclared = false;
        }
    }

    /**
     * Package-level static helpers like this one let other classes reach a banner's private
     * members and methods.
     */
    static void loadAd(AirAD ad) {
        ad.loadAd();
    }

    static WebView getWebView(AirAD ad) {
        return ad.webView;
    }

    private void reportAdInfo() {
        String adInfo = null;
        try {
            // If buildAdInfo returns null, toString throws, the exception is swallowed and
            // scheduleAdView receives null.
            adInfo = buildAdInfo().toString();
        } catch (Exception e) {
        }
        AdController.instance.scheduleAdView(adInfo);
    }

    private void setupWebView(Activity activity) {
        this.webView = new WebView(activity);
        // The tap overlay covers the whole WebView.
        this.webView.addView(createTextView(activity), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        // Cached content is used even when stale.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportMultipleWindows(false);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setWebViewClient(new AirAdWebClient(this));
    }

    static String getAdUrl(AirAD ad) {
        return ad.adUrl;
    }

    private void loadAd() {
        // adShown blocks a second load until showAd resets it, and a dismissed ad blocks every
        // load; both cases are logged by logClickOnce.
        if (this.adShown || AdConfig.adDismissed) {
            AdLog.logClickOnce();
            return;
        }
        // The id is copied before reporting so showAd pairs the reply with it; adShown is set only
        // after reportAdInfo has been called, and then the banner is hidden.
        this.lastAdId = this.adId;
        reportAdInfo();
        this.adShown = true;
        hideWithAnimation();
    }

    static void refreshAd(AirAD ad) {
        ad.refreshAd();
    }

    private void refreshAd() {
        // Without a controller this does nothing.
        if (AdController.instance != null) {
            AdController.instance.dismissCurrentAd();
        }
    }

    static void hideWithAnimation(AirAD ad) {
        ad.hideWithAnimation();
    }

    static Handler getHandler(AirAD ad) {
        return ad.handler;
    }

    private void hideWithAnimation() {
        // With ANIMATION_FIXED, the banner is never animated out.
        if (this.animationType != ANIMATION_FIXED) {
            this.animationController.hideAction(this);
        }
    }

    private boolean isRegistered(AirAD view) {
        // Without MultiAD no controller was created, so the banner stays unregistered.
        return AdController.instance != null && AdController.instance.addAd(view);
    }

    public static void setGlobalParameter(String agentId, double requestTimeout) {
        AdConfig.setAgentId(agentId);
        // The timeout is given in seconds and stored as rounded milliseconds, so 2.5 becomes 2500
        // and 0.0004 becomes 0.
        AdConfig.setRequestTimeout(Math.round(1000.0d * requestTimeout));
    }

    protected void notifyMultiAdDismiss() {
        // The handler does the work when it processes the message, not within this call.
        this.handler.sendEmptyMessage(6);
    }

    public void destory() {
        if (AdController.instance != null) {
            AdController.instance.removeAd(this);
        }
    }

    protected void judgeActivityState() {
        // Lets the banner unregister itself once its activity is finishing.
        if (this.activity != null && this.activity.isFinishing()) {
            destory();
        }
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    protected void showAd(String url, boolean hasAd) {
        // With an ad and an activity, MultiAD opens with the URL and lastAdId as extras; with an
        // ad but no activity nothing opens. adShown is cleared in every case, so the next loadAd
        // can run.
        if (hasAd && this.activity != null) {
            AdLog.logAdResponded();
            Intent intent = new Intent();
            intent.setClass(this.activity, MultiAD.class);
            intent.putExtra("adURL", url);
            intent.putExtra("adID", this.lastAdId);
            this.activity.startActivity(intent);
        } else if (!hasAd) {
            AdLog.logNoAdFilled();
        }
        this.adShown = false;
    }

    protected void showBanner(String adId, String adUrl, boolean present) {
        // A finishing activity unregisters the banner, and a call without window focus is dropped,
        // leaving adId and adUrl unchanged. Otherwise present stores the new id and URL before
        // posting message 3, and absent posts message 4 with nothing stored.
        if (this.activity != null && this.activity.isFinishing()) {
            destory();
        } else if (!this.activity.hasWindowFocus()) {
        } else {
            if (present) {
                this.adId = adId;
                this.adUrl = adUrl;
                this.handler.sendEmptyMessage(3);
                return;
            }
            this.handler.sendEmptyMessage(4);
        }
    }

    protected void startAdmob() {
        this.handler.sendEmptyMessage(5);
    }
}
