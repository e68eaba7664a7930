package com.ixrilix.android.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

/**
 * Container view for advertisements. It hosts the content view that renders the ad
 * material and delegates configuration (listener, default image, default url,
 * background color) and playback control to the ad engine.
 */
public class AdView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Member variables, the content of the rendering class
	 */
	private ContentView mContentView = null;
	
	/**
	 * Member variables, the advertising engine
	 */
	private AdEngine mAdEngine = null;
	
	/**
	 * Member variables, the full screen Ads
	 */
	private FullScreenAdView	mFsAdView = null;
	
	/**
	 * Every constructor ends in initView, so the content view and engine always exist after
	 * construction.
	 */
	public AdView(Context context) {
		super(context);
		
		initView(context);
	}
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView(context);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView(context);
	}
	
	/**
	 * Order matters: the engine is built with the content view, then handed back to it so touches
	 * on the image reach the engine before the view is attached.
	 */
	private void initView(Context context) {
		
		// Content view for various materials render
		mContentView = new ContentView(context);
		// create advert engine.
		mAdEngine = new AdEngine(context, this, mContentView);
		// give the engine to the content view, delegate the touch event
		mContentView.setAdEngine(mAdEngine);
		// add on click listener
		mContentView.setOnClickListener(this);
		// init, add content view to this view
		addView(mContentView);
	}
	
	/**
	 * To advertise an external class registration listener.
	 * 	 
	 * @param adListener
	 */ 
	public void setAdListener(AdListener adListener) {
		
		if (null != mAdEngine) {
			mAdEngine.setAdListener(adListener);
		}
	}
	
	
	/**
	 * The engine must be given to fsAdView before fsAdView is given to the engine. A null argument
	 * throws here, because unlike the other setters there is no null check.
	 */
	public void setFullScreenAd(FullScreenAdView fsAdView) {
		
		mFsAdView = fsAdView;
		// provide the ad engine to full screen class
		mFsAdView.setAdEngine( mAdEngine );
		// set full screen ads
		mAdEngine.setFullScreenAdView(mFsAdView);
	}
	
	/**
	 * This does not call super, so the layout's own background is left as is. The color only goes
	 * to the engine.
	 */
	@Override
	public void setBackgroundColor(int aColor) {
		
		if (null != mAdEngine) {
			mAdEngine.setBackgroundColor(aColor);
		}
	}
	
	/**
	 * Set the advertising content is empty, the default image shown
	 * 
	 *@param aDrawableId Default Image	 
	 */
	public void setDefaultImage(int aDrawableId) {
		// set default image to ad engine
		Resources r = getContext().getResources();
		// The id must name a raw resource that decodes as a bitmap. An unknown id throws from
		// openRawResource.
		InputStream in = r.openRawResource(aDrawableId);
		final BitmapDrawable bmpDraw = new BitmapDrawable(in);		
		Bitmap defImage = bmpDraw.getBitmap();
		try {
			in.close();
		}
		catch (IOException e) {
		}
		
		if (null != mAdEngine) {
			mAdEngine.setDefaultImage(defImage);
		}
	}
	
	/**
	 * set default url for background image and for ad default display.
	 * 
	 *@param aUrl Default URL	 
	 */
	public void setDefaultUrl(String aUrl) {
		// set default url to ad engine
		if (null != mAdEngine) {
			mAdEngine.setDefaultUrl(aUrl);
		}
	}
	
	/**
	 * Starts the ad engine.
	 */ 
	public void start() {
		
		if (null != mAdEngine) {
			mAdEngine.start();
		}
	}
	
	/**
	 *	Stop Ad	 
	 */
	public void stop() {
		
		if (null != mAdEngine) {
			mAdEngine.stop();
		}
	}
	
	/**
	 * check if any ad before to get Ads.
	 * 
	 *@return boolean	 
	 */
	public boolean hasAd() {
		
		// With no engine this reports no ad instead of failing.
		if (null != mAdEngine) {
			return mAdEngine.hasAd();
		}
		else {
			return false;
		}
	}

	
	/**
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
	}

	
	@Override 
	public boolean onTouchEvent(MotionEvent event) {
		
		// Only ACTION_DOWN is forwarded, so the engine sees one event per touch and not each move
		// or up.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (null != mAdEngine) {
					mAdEngine.onTouchEvent(event);
				}
				break;
		}
	   
	   // Returning true for every action keeps this view as the target for the rest of the
	   // gesture.
	   return true;
	}

}
