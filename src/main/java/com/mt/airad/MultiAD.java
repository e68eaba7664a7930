/*
 * Full-screen portrait activity that shows one multi-ad page in a JavaScript-enabled web view,
 * with a close button over its top-right corner. onCreate builds the web view, the button and the
 * layout, loads the URL from the "adURL" extra and slides the container up; without a URL it
 * finishes. Closing (Back on the first page, or the static close helper) slides the container down
 * and broadcasts the leave action with a JSON summary. The activity then finishes when the hide
 * animation ends. Static helpers give the web client and the click listener access to private
 * state.
 */
package com.mt.airad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiAD extends Activity implements Animation.AnimationListener
{
	// Instance Variables
	private WebView webView;
	private RelativeLayout container;
	private ImageButton closeButton;
	/**
	 * MultiAdWebClient sets this true when a page starts and false when it finishes.
	 */
	private boolean loading = false;
	private Animation showAnimation;
	private Animation hideAnimation;
	/**
	 * Read from the "adID" extra after loadAd has run in onCreate; it goes into the leave JSON as
	 * "ID".
	 */
	private String adId = null;
	
	private void close()
	{
		// Clearing the shared flag keeps ActionReceiver's check, which needs adDismissed false,
		// from being blocked.
		AdConfig.adDismissed = false;
		
		try
		{
			// If sliding out or broadcasting throws, the activity finishes at once rather than
			// waiting for the hide animation.
			slideOut(container);
			sendLeaveBroadcast();
		}
		catch (Exception e) { finish(); }
		
	}
	
    private void slideOut(View view)
    {
		// A view that is already GONE gets no hide animation, so onAnimationEnd is not reached
		// through this path.
		if (view.getVisibility() == View.VISIBLE)
		{
			view.setVisibility(View.GONE);
			// Moves from its place to one full height below it (Y from 0 to 1, relative to itself)
			// over 400 ms; only this animation gets the listener, so onAnimationEnd can tell it
			// from the show animation.
			hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 1f);
			hideAnimation.setAnimationListener(this);
			hideAnimation.setDuration(400);
			view.startAnimation(hideAnimation);
		}
	}
    
	//
	// Getters & Setters
	//
    
    static void close(MultiAD ad) { ad.close(); }
    
    static boolean setLoading(MultiAD ad, boolean value) { ad.loading = value; return value; }
    
    static WebView getWebView(MultiAD ad) { return ad.webView; }
    
    private void sendLeaveBroadcast()
    {
    	// Setup Leave Action and Extra
  		Intent intent = new Intent(AdConfig.getLeaveAction());
  		// buildLeaveJson returns null on a JSON error, so toString throws NullPointerException and
  		// the extra falls back to "0".
  		try { intent.putExtra("adViewLeaveParameter", buildLeaveJson().toString()); }
  		catch (NullPointerException e) { intent.putExtra("adViewLeaveParameter", "0"); }
  		
  		// Send Leave Broadcast
  		sendBroadcast(intent);
    }
    
	private void slideIn(View view)
	{
		if (view.getVisibility() == View.GONE)
		{
			view.setVisibility(View.VISIBLE);	
			// The mirror of slideOut: it starts one full height below and moves up into place over
			// 400 ms, with no listener.
			showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF, 1f,Animation.RELATIVE_TO_SELF, 0f);
			showAnimation.setDuration(400);
			view.startAnimation(showAnimation);
		}
	}
	
	private JSONObject buildLeaveJson()
	{
		JSONObject json = new JSONObject();
		
		try
		{
			// JSONObject.put with a null value removes the key, so unset AdConfig fields or a
			// missing "adID" extra are left out of the JSON rather than sent as null.
			json.put("ID", adId);
			json.put("AI", AdConfig.getAgentId());
			json.put("SID", AdConfig.getDeviceId());
			json.put("SA", AdConfig.getDeviceType());
		}
		catch (JSONException jsone) { return null; }
		
		return json;
	}
	
	static boolean isLoading(MultiAD ad) { return ad.loading; }
	
	//
	// Display Functions
	//
	
	private void showCloseButton()
	{
		// Set Image Bitmap
		if ( closeButton.getVisibility() != android.view.View.VISIBLE )
		{
    		// Without a stored bitmap the button stays invisible, though it still takes its place
    		// in the layout.
    		if ( AdConfig.closeButtonBitmap != null )
    		{
				closeButton.setImageBitmap(AdConfig.closeButtonBitmap); 
				closeButton.setVisibility(android.view.View.VISIBLE);
    		}
		}
	}
	
	static void showCloseButton(MultiAD ad) { ad.showCloseButton(); }
	
	private void buildLayout()
    {
        // Set Container Parameters
    	container = new RelativeLayout(this);
    	container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	container.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	
    	// Set Close Button Parameters
    	RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    	buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    	buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    	// These margins are in pixels, not density-independent units.
    	buttonParams.topMargin = 5;
    	buttonParams.rightMargin = 10;
    	// INVISIBLE rather than GONE: the button keeps its spot until showCloseButton reveals it
    	// after a page finishes.
    	closeButton.setVisibility(android.view.View.INVISIBLE);
    	container.addView(closeButton, buttonParams);
    	
    	// Set Container Layout Params
    	setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    	// Starts GONE because slideIn only animates a view that is GONE.
    	container.setVisibility(android.view.View.GONE);
    }
    
    private void createCloseButton()
    {
    	// Create Close Button
    	closeButton = new ImageButton(this);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new MultiAdBackClickListener(this));
    }
    
    private void createWebView()
    {
    	// Setup WebView
        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Cached copies are used whenever present, even if stale, so a reopened ad may not go to
        // the network.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new MultiAdWebClient(this));
    }
    
    protected void loadAd(String url)
    {
    	// finish does not end onCreate, so after this the adId line still runs.
    	if (url == null) finish();
	    else
	    {
	    	webView.loadUrl(url);
	    	slideIn(container);
	    	webView.setFocusableInTouchMode(true);
	    	webView.requestFocus();
	    }
    }
    
    protected void setupWindow()
    {
    	// Hide the title bar of the Activity
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
    /**
     * The activity finishes only at the end of the hide animation, never at the end of the show
     * animation.
     */
    @Override
    public void onAnimationEnd(Animation animation) { if (animation == hideAnimation) finish(); }

	@Override
	public void onAnimationRepeat(Animation animation) { }

	@Override
	public void onAnimationStart(Animation animation) { }
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Must come before buildLayout, because requestWindowFeature throws once setContentView
        // has been called.
        setupWindow();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Create WebView, Close Button and Layout
        createWebView();
        createCloseButton();
        // buildLayout adds webView and closeButton to the container, so both must be created
        // before it.
        buildLayout();
        
        // Get Intent and Unload Values
        Intent intent = getIntent();
    	loadAd(intent.getStringExtra("adURL"));
    	adId = intent.getStringExtra("adID");
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Back and Menu are consumed and return true; for other keys the superclass handles the
    	// event, but its result is dropped and false is returned.
    	boolean value = false;
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		// Back first walks the web view's history, and only on the first page does it close
    		// the ad.
    		if (webView.canGoBack()) webView.goBack();
    		else close();
    		
    		value = true;
    	}
    	else if (keyCode == KeyEvent.KEYCODE_MENU)
    	{
    		value = true;
    	}
    	else 
    	{
    		super.onKeyDown(keyCode, event);
    	}	
    	
    	return value;
    }
}
