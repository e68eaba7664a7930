/*
 * Runs banner events on the handler's thread, keyed by message code: 1 shows the banner and
 * schedules 2 after the display duration plus one second; 2 refreshes and reloads while still
 * visible; 3 notifies the listener, logs and loads the ad page; 4 reports failure; 6 reports a
 * multi-ad dismissal.
 */
package com.mt.airad;

import android.os.Handler;
import android.os.Message;

class AirAdHandler extends Handler
{
	final AirAD ad;
	
	AirAdHandler(AirAD ad) { this.ad = ad; }
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		switch (msg.what)
		{
			case 1:
			{
				ad.animationController.showAction(ad);
				AirAD.getHandler(ad).sendEmptyMessageDelayed(2, AdConfig.getDisplayDuration() + 1000); 
				break;
			}
			case 2:
			{
				AirAD.refreshAd(ad);	
				if ( AdConfig.adVisible ) AirAD.loadAd(ad);
				break;
			}
			case 3:
			{
				if (ad.adListener != null) ad.adListener.onAdBannerReceive();
				
				// Record Log Entry
				AdLog.logBannerResponded();
				
				// Load the ad page
				AirAD.getWebView(ad).loadUrl(AirAD.getAdUrl(ad));
				break;
			}
			case 4:
			{
				if (ad.adListener != null) ad.adListener.onAdBannerReceiveFailed();
				
				// Record Log Entry
				AdLog.logNoBanner();
				break;
			}
			case 6:
			{
				if (ad.adListener != null) ad.adListener.onMultiAdDismiss();
				break;
			}
		}
	}
}
