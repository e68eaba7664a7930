package com.ixrilix.android.ads;

/**
 * Callbacks of the ad engine, made on the main thread for each outcome of an ad request.
 */
public interface AdListener {

	/** The first ad arrived and is shown. */
	public void onReceiveAd(AdView adView);

	/** A later ad arrived after the refresh time and is shown. */
	public void onRefreshAd(AdView adView);

	/** The first ad request failed. */
	public void onFailedToReceiveAd(AdView adView);

	/** A refresh request failed. */
	public void onFailedToRefreshAd(AdView adView);

	/** The full-screen ad arrived and is shown. */
	public void onReceiveFullScreenAd(AdView adView);

	/** The full-screen ad request failed. */
	public void onFailedToReceiveFullScreenAd(AdView adView);

	/**
	 * An SMS button of the ad was touched; the text says what would be sent to whom.
	 *
	 * @return true to send the SMS
	 */
	public boolean OnRecvSms(AdView adView, String smsInfo);
}
