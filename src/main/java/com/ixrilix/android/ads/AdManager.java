package com.ixrilix.android.ads;

/**
 * The values sent with each ad request: the adspace ids of the banner and of the full-screen ad,
 * which the app may set before it starts an AdView, and the screen and user facts, plain
 * defaults. The two ids must differ: the engine tells a full-screen request by its id.
 */
public class AdManager {

	public enum EGender {
		EMale,
		EFemale
	}

	/**
	 * Each id holds its default until the app sets its own, which it does before starting an
	 * AdView.
	 */
	private static String mAdspaceId = "1";
	private static String mFullScreenAdspaceId = "2";
	private static String mResolution = "320x480";
	private static EGender mGender = EGender.EMale;
	/**
	 * Gender, postal code and birthday have no setters, so requests always carry male and two
	 * empty strings.
	 */
	private static String mPostalCode = "";
	private static String mBirthday = "";

	public static void setAdspaceId(String adspaceId) {
		mAdspaceId = adspaceId;
	}

	public static String getAdspaceId() {
		return mAdspaceId;
	}

	/**
	 * Must differ from the banner id; an equal value would make banner requests read as
	 * full-screen.
	 */
	public static void setFullScreenAdspaceId(String adspaceId) {
		mFullScreenAdspaceId = adspaceId;
	}

	public static String getFullScreenAdspaceId() {
		return mFullScreenAdspaceId;
	}

	public static String getResolution() {
		return mResolution;
	}

	public static EGender getGender() {
		return mGender;
	}

	public static String getPostalCode() {
		return mPostalCode;
	}

	public static String getBirthday() {
		return mBirthday;
	}
}
