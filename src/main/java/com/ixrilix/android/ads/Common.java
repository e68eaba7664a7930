package com.ixrilix.android.ads;

/**
 * Values shared by the ad engine and its helpers.
 */
public class Common {

	/**
	 * Ad material kinds, as named by the ad server's type: none, text link, JPG, PNG, GIF.
	 */
	public enum EAdModel {
		EAdNONE,
		EAdTXT,
		EAdJPG,
		EAdPNG,
		EAdGIF
	}
}
