package com.zoho.security.zseclogger;

import com.zoho.security.zseclogger.data.Data;
import com.zoho.security.zseclogger.data.LogData;
import com.zoho.security.zseclogger.handler.AppLogHandler;
import com.zoho.security.zseclogger.handler.EventHandler;
import com.zoho.security.zseclogger.handler.ZSecLoggerHandler;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class manages handlers and redirect requests
 *
 */
public class ZSecLogger 
{
	public static final Logger LOGGER = Logger.getLogger(ZSecLogger.class.getName());
	/**
	 * Null until addHandlers runs. The manager always sets it before handing out a logger.
	 */
	private List<ZSecLoggerHandler> handlers= null;
	//To get the DEFAULT Logger
	public static ZSecLogger getLogger() 
	{
		// Uses the default name with EVENTANDLOG. If that name already exists, the existing logger
		// is returned with its original handlers.
		return getLogger(LoggerConstants.DEFAULTLOGGERNAME,LoggerConstants.HANDLERS.EVENTANDLOG);
	}
	
	/**
	 * to get the logger with the given name, creating it if needed.
	 * @param loggerName
	 * @param handler
	 * @return ZSecLogger
	 */
	public static ZSecLogger getLogger(String loggerName , LoggerConstants.HANDLERS handler) 
	{
		return ZSecLoggerManager.getLogManager().getDemandedLogger(loggerName, handler, null);
	}
	
	
	/**
	 * to get the logger based on the metadata.
	 * @param loggerName
	 * @param handler
	 * @param configFile
	 * @return ZSecLogger
	 */
	public static ZSecLogger getLogger(String loggerName , LoggerConstants.HANDLERS handler,File configFile) 
	{
		return ZSecLoggerManager.getLogManager().getDemandedLogger(loggerName, handler, configFile);
	}


	public static ZSecLogger getLogger(String loggerName , LoggerConstants.HANDLERS handler, String logType) 
	{
		return ZSecLoggerManager.getLogManager().getDemandedLogger(loggerName, handler, null, logType);
	}
	
	public static ZSecLogger getLogger(String loggerName , LoggerConstants.HANDLERS handler, File configFile, String logType)
	{
		return ZSecLoggerManager.getLogManager().getDemandedLogger(loggerName, handler, configFile, logType);
	}

	//initiation of handler
	public void addHandlers(List<ZSecLoggerHandler> handlers) 
	{
		// Replaces any previous list. The list is stored by reference, not copied.
		this.handlers = handlers;
	}
	
	/**
	 * to pass any kind of data
	 * @param logData
	 * @param eventData
	 * @param customData
	 */
	public void log(LogData logData , Data eventData,Object customData) 
	{
		// Each handler gets only its own argument: AppLogHandler gets logData, EventHandler gets
		// eventData and any other handler gets customData. Null arguments are passed through
		// unchanged.
		for(ZSecLoggerHandler handler:handlers) 
		{
			if(handler instanceof AppLogHandler) 
			{
				handler.trigger(logData);
			}
			else if(handler instanceof EventHandler) 
			{
				// Read on every call, so ZSecLoggerBridge.setAppSenseEnabledStatus takes effect on
				// the next log.
				if(ZSecLoggerBridge.isAppSenseEnabled())
				{
					handler.trigger(eventData);
				}
			}
			else 
			{
				handler.trigger(customData);
			}
		}
	}
	/**
	 * Sends the same object to every handler, whatever its type, and ignores the AppSense switch.
	 */
	public void log(Object data) 
	{
		for(ZSecLoggerHandler handler:handlers) 
		{
			handler.trigger(data);
		}
	}
	
	/**
	 * to pass the LogData and Data
	 * @param logData
	 * @param eventData
	 */
	public void log(LogData logData , Data eventData) 
	{
		log(logData, eventData, null);
	}
	
	
	public void log(LogData logData) 
	{
		log(logData, null, null);
	}
	
	public void log(Data eventData) 
	{
		log(null, eventData, null);
	}
	
	/**
	 * Returns the first EventHandler, or null for loggers built with LOGONLY, EXCEPTION or
	 * PUSHLOG.
	 */
	public EventHandler getEventHandler()
	{
		for(ZSecLoggerHandler handler:handlers) 
		{
			if(handler instanceof EventHandler)
			{
				return (EventHandler)handler;
			}
		}
		return null;
	}
}
