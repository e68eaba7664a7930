/*
 * Web view client for the multi-ad page: it tracks loading through MultiAD's loading flag and
 * shows the close button once a page finishes. Navigation stays inside the web view, except for
 * mail, map and phone links.
 */
package com.mt.airad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class MultiAdWebClient extends WebViewClient
{
	final MultiAD ad;
	
	MultiAdWebClient(MultiAD context) { ad = context; }
	
	@Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        MultiAD.showCloseButton(ad);
        MultiAD.setLoading(ad, false);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap icon)
    {
        super.onPageStarted(view, url, icon);
        MultiAD.setLoading(ad, true);
    }
    
    @Override
	public void onReceivedHttpAuthRequest(WebView view,HttpAuthHandler handler, String host, String realm) { super.onReceivedHttpAuthRequest(view, handler, host, realm); }
    
    @Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
    	boolean value;
    	
    	// These schemes go to whatever app handles ACTION_VIEW; if none does, startActivity throws
    	// ActivityNotFoundException.
    	if ( url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") )
	    {
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	        ad.startActivity(intent);
	        value = true;
	    }
	    else
	    {
	        // Any other URL loads in the same web view and true is returned, so the view never
	        // navigates on its own.
	        view.loadUrl(url);
	        value = true;
	    }
    	
    	return value;
	}
}
