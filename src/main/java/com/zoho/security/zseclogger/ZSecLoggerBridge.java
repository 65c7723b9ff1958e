package com.zoho.security.zseclogger;

/**
 * This class acts as a bridge
 *
 */
public class ZSecLoggerBridge {
	/**
	 * Static, so it is shared by every logger. It stays null until setServiceName runs.
	 */
	private static String service = null;
	
	/**
	 * Static switch read by ZSecLogger.log, so it affects all loggers at once.
	 */
	private static boolean isAppSenseEnabled = true;//by default true
	
	public static void setServiceName(String serviceName)
	{
		service = serviceName;
	}
	
	public static String getServiceName()
	{
		return service;
	}
	/**
	 * To user can enable or disable the appsense service. By default Appsense is enabled.
	 * @param appSenseEnabled - boolean to enable or disable the appsense service
	 */
	public static void setAppSenseEnabledStatus(boolean appSenseEnabled)
	{
		isAppSenseEnabled = appSenseEnabled;
	}
	
	public static boolean isAppSenseEnabled()
	{
		return isAppSenseEnabled;
	}
}
