// Stand-in for the configuration-properties reader (outside code): the JVM's system properties.
package com.zoho.conf;

public class Configuration
{
	public static String getString(String key)
	{
		return System.getProperty(key);
	}

	public static String getString(String key, String defaultValue)
	{
		return System.getProperty(key, defaultValue);
	}
}
