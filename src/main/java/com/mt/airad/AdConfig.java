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
		
	// Server Settings
	private static String agentId = null;
	private static String serverId = null;
	private static String serverAddress = null;
	private static String extraParams = "";
	private static String pageUrl = "";
	
	// Display Settings
	protected static Bitmap adBitmap = null;
	protected static boolean adReady = false;
	
	// Ratio and delay values
	private static String widthRatio = "0.0";
	private static String heightRatio = "0.0";
	private static String hideDelay = "0";
	private static String showDelay = "0";
	private static String closeDelay = "0";
	
	// Logic Flags
	protected static boolean adEnabled = false;
	protected static boolean adClicked = false;
	protected static boolean adPaused = false;
	protected static boolean adLoading = false;
	protected static boolean adError = false;
	protected static boolean adVisible = false;
	protected static boolean adDismissed = false;
	
	// Integer / long Variables
	private static long requestTimeout = 0;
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
		adVisible = false;
		adDismissed = false;
	}
	
	// Setting and Getting Request Timeout (only the first value is taken, clamped to 10..30 seconds)
	protected static void setRequestTimeout(long value) 
	{ 
		if (requestTimeout == 0)
		{
			if (value < 10000) value = 10000;
			if (value > 30000) value = 30000;		
			requestTimeout = value; 
		}
	}
	protected static long getRequestTimeout() 
	{ 
		if (requestTimeout == 0) return 8000; // 8 seconds
		else return requestTimeout; 
	}
	
	// Getting default Display Duration
	protected static long getDisplayDuration() { return displayDuration; }
		
	
	// Setting and getting of Server Settings
	protected static void setAgentId(String value) 
	{ 
		if (agentId == null )
			agentId = value; 
	}
	protected static String getAgentId() { return agentId; }
	protected static void setServerId(String value) 
	{ 
		if (serverId == null)
			serverId = value; 
	}
	protected static String getServerId() { return serverId; }
	protected static void setServerAddress(String value) 
	{ 
		if (serverAddress == null)
			serverAddress = value; 
	}
	protected static String getServerAddress() { return serverAddress; }	
	
	// Extra Parameters
	protected static void setExtraParams(String value) { extraParams = value; }
	protected static String getExtraParams() { return extraParams; }
	
	// Page URL Settings
	protected static void setPageUrl(String value) { pageUrl = value; }
	protected static String getPageUrl() { return pageUrl; }

	
	// Setting and Getting of Delay Values
	protected static void setShowDelay(String value) { if ( ! value.equals("0") ) { showDelay = value; } }
	protected static String getShowDelay() { return showDelay; }
	protected static void setCloseDelay(String value) { if ( ! value.equals("0") ) { closeDelay = value; } }
	protected static String getCloseDelay() { return closeDelay; }
	protected static void setHideDelay(String value) { if ( ! value.equals("0") ) { hideDelay = value; } }
	protected static String getHideDelay() { return hideDelay; }
	
	// Setting and Getting of Ratio Values
	protected static void setWidthRatio(String value) { if ( ! value.equals("0.0") ) { widthRatio = value; } }
	protected static String getWidthRatio() { return widthRatio; }
	protected static void setHeightRatio(String value) { if ( ! value.equals("0.0") ) { heightRatio = value; } }
	protected static String getHeightRatio() { return heightRatio; }
	
	// Setting and Getting of Broadcast Actions
	protected static void setBaseAction(String action) 
	{ 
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
		if ( leaveAction == null )
			leaveAction = action;
	}
	
	protected static String getLeaveAction() 
	{ 
		return leaveAction;
	}
}
