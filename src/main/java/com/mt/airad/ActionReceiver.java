package com.mt.airad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Registers itself for the given action as soon as it is built, so the owner's context must
 * already be available.
 */
class ActionReceiver extends BroadcastReceiver
{
	final AdController owner;
	
	ActionReceiver(AdController adController, String action)
	{
		super();
		
		owner = adController;
		
		// Create new intent listener for the defined action
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		AdController.getContext(owner).registerReceiver(this, filter);	
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// Activate the ad (if it's not already activated)
		if ( ! AdController.isAdEnabled(owner) )
		{	
			AdController.setAdEnabled(owner, true);
			// Scheduling happens only on the disabled-to-enabled change, and only while an ad is
			// visible and not dismissed.
			if ( AdConfig.adVisible && ! AdConfig.adDismissed ) AdController.callScheduleAdTask(owner);
		}
	}
}
