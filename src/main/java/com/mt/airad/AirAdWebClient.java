/*
 * Whenever the banner web view finishes a page, this sends message 1 to the ad's handler, which
 * starts the display cycle.
 */
package com.mt.airad;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class AirAdWebClient extends WebViewClient
{
	final AirAD ad;
	
	AirAdWebClient(AirAD ad) { this.ad = ad; }
	
	@Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        AirAD.getHandler(ad).sendEmptyMessage(1);
    }
}
