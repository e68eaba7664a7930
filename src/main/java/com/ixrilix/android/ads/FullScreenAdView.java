package com.ixrilix.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the full-screen ad's image. AdView.setFullScreenAd hands it the engine, which then sets
 * the image; a click on it opens the full-screen ad's click url through the engine.
 */
public class FullScreenAdView extends ImageView implements View.OnClickListener {

	private AdEngine mAdEngine = null;

	public FullScreenAdView(Context context) {
		super(context);
		// Both constructors register the click, so a view inflated from a layout also reports
		// clicks.
		setOnClickListener(this);
	}

	public FullScreenAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setAdEngine(AdEngine adEngine) {
		mAdEngine = adEngine;
	}

	@Override
	public void onClick(View v) {
		// A click before setFullScreenAd hands over the engine does nothing.
		if (null != mAdEngine) {
			mAdEngine.onClickFullScreenAd();
		}
	}
}
