package org.kc.silvereye.core;

// Logging is disabled; these calls do nothing.
public class Log
{
	/**
	 * Empty bodies, so log messages are neither built into output nor shown.
	 */
	public static void v(String tag,String msg)
	{
	}
	public static void d(String tag,String msg)
	{
	}

}
