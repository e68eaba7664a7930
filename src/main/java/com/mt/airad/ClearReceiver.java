/*
 * At construction this registers with the controller's context for one broadcast action. Each
 * matching broadcast then disables the controller's ad, the counterpart to ActionReceiver, which
 * enables it.
 */
package com.mt.airad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class ClearReceiver extends BroadcastReceiver
{
	final AdController owner;
	
	ClearReceiver(AdController adController, String action)
	{
		super();
		
		owner = adController;
		
		// Create new intent listener for the defined action
		IntentFilter filter = new IntentFilter();
		filter.addAction(action);
		AdController.getContext(owner).registerReceiver(this, filter);	
	}
	
	@Override
	public void onReceive(Context context, Intent intent) { AdController.setAdEnabled(owner, false); }
}
