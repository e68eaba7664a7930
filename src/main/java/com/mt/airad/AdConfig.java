/*
 * Holds process-wide static configuration and state for the ad code: encoded configuration
 * strings, app and device identifiers, screen size, last known location, permission and visibility
 * flags, request timeout and the broadcast action names. Several setters are write-once: the first
 * non-null value, or the first timeout, sticks and later calls are ignored. Location setters skip
 * the values "0" and "0.0" and keep the last value that was set. Every member is static and
 * unsynchronized, so all instances share one copy.
 */
package com.mt.airad;

import android.graphics.Bitmap;

class AdConfig
{
// Parameters / Configuration Strings
	
	// Version Information
	private static final String VERSION = "1.1"; 
	
	// Encoded Configuration Strings
	protected static final String ENCODED_CONFIG_1 = "ylvLggkjaK6nA6oqQnZrwfIFcKGvUHL-gdJ3I7s_mbESw6WNctqrpaAFxdO6DR2XxOyAP8jUc_A=";
	protected static final String ENCODED_CONFIG_2 = "ylvLggkjaK6nA6oqQnZrwfIFcKGvUHL-gdJ3I7s_mbESw6WNctqrpYY87mq2ZHHW";
	protected static final String ENCODED_CONFIG_3 = "ylvLggkjaK6nA6oqQnZrwfIFcKGvUHL-gdJ3I7s_mbESw6WNctqrpXCZVwBrc5MPvJXGfsdF0B8=";
	protected static final String ENCODED_CONFIG_4 = "ylvLggkjaK6nA6oqQnZrwfIFcKGvUHL-gdJ3I7s_mbESw6WNctqrpeNQ_ckaiFCZvJXGfsdF0B8=";
	protected static final String ENCODED_CONFIG_5 = "ylvLggkjaK6nA6oqQnZrwU_qAmIBGM5ZhpaTagXlC9cAdonUwcK_VyA3NT1ZjyGK1BZef579__s=";
	protected static final String ENCODED_CONFIG_6 = "ylvLggkjaK6nA6oqQnZrwU_qAmIBGM5ZhpaTagXlC9cAdonUwcK_V7er85JGL0RJjMZM6ZA9rNE=";
	protected static final String ENCODED_CONFIG_7 = "ylvLggkjaK6nA6oqQnZrwU_qAmIBGM5ZhpaTagXlC9cAdonUwcK_V_v1tJqKcxxQiqBRywgrIAc=";
	protected static final String ENCODED_CONFIG_8 = "ylvLggkjaK6nA6oqQnZrwU_qAmIBGM5ZhpaTagXlC9cAdonUwcK_VzgkKeyx8gPqW77DISsdWQQ=";
		
	// App and Device Settings
	private static String agentId = null;
	private static String deviceId = null;
	private static String deviceType = null;
	private static String screenHeight = "";
	private static String screenWidth = "";
	
	// Display Settings
	protected static Bitmap closeButtonBitmap = null;
	protected static boolean locationRefreshed = false;
	
	// Location values
	private static String latitude = "0.0";
	private static String longitude = "0.0";
	private static String province = "0";
	private static String district = "0";
	private static String city = "0";
	
	// Permission and State Flags
	protected static boolean internetEnabled = false;
	protected static boolean locationEnabled = false;
	protected static boolean storageEnabled = false;
	protected static boolean telephonyEnabled = false;
	protected static boolean multiAdDeclared = false;
	protected static boolean adVisible = false;
	protected static boolean adDismissed = false;
	
	// Integer / long Variables
	private static long requestTimeout = 0;
	/**
	 * Never changed in this class; AirAdHandler waits this long plus 1000 ms before refreshing, so
	 * a banner cycle lasts 6000 ms.
	 */
	private static long displayDuration = 5000;
	
	// Broadcast String
	private static String baseAction = null;
	private static String leaveAction = null;
	
	
// Functions
	
	// Returns the current version
	protected static String getVersion() { return VERSION; }
	
	// Resets the visibility flags
	protected static void resetFlags()
	{
		// Clearing both flags returns to the not-visible, not-dismissed state; ActionReceiver
		// reschedules the ad task only when adVisible is true and adDismissed is false.
		adVisible = false;
		adDismissed = false;
	}
	
	// Setting and Getting Request Timeout (only the first value is taken, clamped to 10..30 seconds)
	protected static void setRequestTimeout(long value) 
	{ 
		// Zero means unset, and any stored value is at least 10000, so only the first call takes
		// effect. For example, setRequestTimeout(5000) stores 10000 and a later
		// setRequestTimeout(20000) is ignored.
		if (requestTimeout == 0)
		{
			if (value < 10000) value = 10000;
			if (value > 30000) value = 30000;		
			requestTimeout = value; 
		}
	}
	protected static long getRequestTimeout() 
	{ 
		// Until a timeout is set the default is 8000 ms, below the 10000 ms floor that
		// setRequestTimeout enforces.
		if (requestTimeout == 0) return 8000; // 8 seconds
		else return requestTimeout; 
	}
	
	// Getting default Display Duration
	protected static long getDisplayDuration() { return displayDuration; }
		
	
	// Setting and getting of App and Device Settings
	protected static void setAgentId(String value) 
	{ 
		// Agent, device id and device type are write-once: a null argument leaves the field open,
		// and the first non-null value is kept.
		if (agentId == null )
			agentId = value; 
	}
	protected static String getAgentId() { return agentId; }
	protected static void setDeviceId(String value) 
	{ 
		if (deviceId == null)
			deviceId = value; 
	}
	protected static String getDeviceId() { return deviceId; }
	protected static void setDeviceType(String value) 
	{ 
		if (deviceType == null)
			deviceType = value; 
	}
	protected static String getDeviceType() { return deviceType; }	
	
	// Screen Height
	protected static void setScreenHeight(String value) { screenHeight = value; }
	protected static String getScreenHeight() { return screenHeight; }
	
	// Screen Width
	protected static void setScreenWidth(String value) { screenWidth = value; }
	protected static String getScreenWidth() { return screenWidth; }

	
	// Setting and Getting of Place Names
	protected static void setDistrict(String value) { if ( ! value.equals("0") ) { district = value; } }
	protected static String getDistrict() { return district; }
	protected static void setCity(String value) { if ( ! value.equals("0") ) { city = value; } }
	protected static String getCity() { return city; }
	protected static void setProvince(String value) { if ( ! value.equals("0") ) { province = value; } }
	protected static String getProvince() { return province; }
	
	// Setting and Getting of Coordinates
	protected static void setLatitude(String value) { if ( ! value.equals("0.0") ) { latitude = value; } }
	protected static String getLatitude() { return latitude; }
	protected static void setLongitude(String value) { if ( ! value.equals("0.0") ) { longitude = value; } }
	protected static String getLongitude() { return longitude; }
	
	// Setting and Getting of Broadcast Actions
	protected static void setBaseAction(String action) 
	{ 
		// Only the first call has effect, and it also derives the leave action, for example base
		// "a.b" gives "a.b.showAdFinish"; if setLeaveAction already ran, that earlier value is
		// kept.
		if ( baseAction == null )
		{
			baseAction = action;
			setLeaveAction(baseAction + ".showAdFinish");
		}
	}	
	
	protected static String getBaseAction() 
	{ 
		return baseAction;
	}
	
	protected static void setLeaveAction(String action) 
	{ 
		// Write-once like the base action; MultiAD sends its leave broadcast with this action.
		if ( leaveAction == null )
			leaveAction = action;
	}
	
	protected static String getLeaveAction() 
	{ 
		return leaveAction;
	}
}
