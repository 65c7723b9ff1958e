package com.zoho.security.zseclogger;

import java.util.logging.Level;

import org.w3c.dom.Element;

import com.zoho.security.zseclogger.LoggerConstants.ATTRIBUTES;

/**
 * This class contains necessary details to create a log entry.
 * 
 *
 */
public class LogMetaData 
{
	private String name;
	private String level;
	private String method;
	private String className;
	public LogMetaData(Element logElement) 
	{
		name = logElement.getAttribute(ATTRIBUTES.NAME.value());
		// Upper-cased so the case labels in getLoggerLevel match any spelling, such as "warning".
		level = logElement.getAttribute(ATTRIBUTES.LEVEL.value()).toUpperCase();
		method = logElement.getAttribute(ATTRIBUTES.METHOD.value());
		className =logElement.getAttribute(ATTRIBUTES.CLASS.value());
	}
	
	/**
	 * @return the level
	 */
	public String getLevel()
	{
		return level;
	}
	public String getName()
	{
		return name;
	}
	public String getClassName()
	{
		return className;
	}
	public String getMethodName()
	{
		return method;
	}
	
	/**
	 * 
	 * @param levelName the name of the log level
	 * @return the matching {@link Level}, FINE if the name is not known
	 */
	public Level getLoggerLevel(String levelName) 
	{
		// Fallback for any name without a case below, including "FINE" itself.
		Level logLevel = Level.FINE;
		// A null name throws NullPointerException here, because switching on a null String fails.
		switch(levelName)
		{
			case "SEVERE":
				logLevel = Level.SEVERE;
				break;
			case "WARNING":
				logLevel = Level.WARNING;
				break;
			case "INFO":
				logLevel = Level.INFO;
				break;
			case "CONFIG":
				logLevel = Level.CONFIG;
				break;
			case "FINER":
				logLevel = Level.FINER;
				break;
			case "FINEST":
				logLevel = Level.FINEST;
				break;
		}
		return logLevel;
	}
}
