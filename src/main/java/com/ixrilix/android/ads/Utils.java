package com.ixrilix.android.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.Random;

public class Utils {

	private static Random mRandom = new Random();

	/**
	 * The cache-buster of each ad request.
	 */
	public static int GetRandomNumber() {
		// Non-negative, from 0 to Integer.MAX_VALUE - 1.
		return mRandom.nextInt(Integer.MAX_VALUE);
	}

	/**
	 * Adds each url of a track value, urls joined by '|', to the list.
	 */
	public static void splitTrackUrl(String trackUrls, LinkedList<String> list) {
		// Blank pieces, as from "||" or a trailing '|', add nothing; a null value throws.
		for (String url : trackUrls.split("\\|")) {
			if (url.trim().length() > 0) {
				list.add(url.trim());
			}
		}
	}

	/**
	 * Decodes a JPG or PNG; null when the stream holds no image.
	 */
	public static Bitmap convertStreamToBitmap(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}
}
