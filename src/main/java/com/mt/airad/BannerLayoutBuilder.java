/*
 * Builds the banner layout in code: the view is added to the container, sized from the screen's
 * shorter side, centred horizontally and pinned to the top or bottom. The container is then laid
 * over the activity's content at full size but hidden. All work happens in the constructor, and
 * the builder keeps no state.
 */
package com.mt.airad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

class BannerLayoutBuilder
{
	protected BannerLayoutBuilder(Activity context, ViewGroup container, View view, int position)
	{
		//
		// Create Layout manually
		//
		
		// Get Screen Size
		Display display = context.getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height =  display.getHeight();
		int smallestSize;
		
		// Using the shorter side keeps the banner the same size in either orientation; on a
		// 480x800 screen it is 480 wide and 80 (480/6) high.
		if (width > height) smallestSize = height;
		else smallestSize = width;
		
		// Create a RelativeLayout for the ad
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(smallestSize, smallestSize / 6);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		
		// POSITION_TOP places the banner at the top, anything else at the bottom
		if (position == AirAD.POSITION_TOP) rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		else rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			 		
		container.setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
		container.addView(view, rp);
				
		// Set Layout Parameters
		RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(params);
				
		// Apply layout params
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		context.addContentView(container, layoutParams);
		// The container starts GONE, so the banner stays hidden until its visibility is changed.
		container.setVisibility(android.view.View.GONE);
	}
}
