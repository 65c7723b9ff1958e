/*
 * Creates and caches named ZSecLogger instances through the single MANAGER instance.
 * getDemandedLogger returns the cached logger for a name, or builds one with handlers chosen from
 * the HANDLERS value and stores it, with the lookup and insert both done under the manager's lock.
 * Once a name is cached, later calls with another handler kind, config file or log type get the
 * first logger unchanged.
 */
package com.zoho.security.zseclogger;

import com.zoho.security.zseclogger.LoggerConstants.HANDLERS;
import com.zoho.security.zseclogger.handler.AppLogHandler;
import com.zoho.security.zseclogger.handler.CentralLogHandler;
import com.zoho.security.zseclogger.handler.EventHandler;
import com.zoho.security.zseclogger.handler.ExceptionHandler;
import com.zoho.security.zseclogger.handler.ZSecLoggerHandler;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ZSecLoggerManager 
{ 	
	public static final ZSecLoggerManager MANAGER = new ZSecLoggerManager();
	final Map<String ,ZSecLogger> LOGGERMAP = new HashMap<>();
	
	ZSecLoggerHandler applicationHandler = null;
	ZSecLoggerHandler eventHandler = null;
	ZSecLoggerHandler centralLogHandler = null;
	
	public static ZSecLoggerManager getLogManager() 
	{
		return MANAGER;
	}
	
	
	public ZSecLogger getDemandedLogger(String loggerName , HANDLERS handler,File configFile) 
	{
		// Defaults the log type to "zsecevents".
		return getDemandedLogger(loggerName, handler, configFile,"zsecevents");
	}
	
	
	/**
	 * To create the logger and handler for it.
	 * @param loggerName
	 * @param handler
	 * @param configFile
	 * @param logType
	 * @return ZSecLogger
	 */
	public synchronized ZSecLogger getDemandedLogger(String loggerName, HANDLERS handler,File configFile, String logType) 
	{
		// The first call for a name fixes that logger's handlers for good.
		if(LOGGERMAP.containsKey(loggerName)) 
		{
			return LOGGERMAP.get(loggerName);
		}
		ZSecLogger logger =  new ZSecLogger();
		logger.addHandlers(getHandlers(handler,configFile, logType));
		LOGGERMAP.put(loggerName, logger);
		return logger;
	}

	private List<ZSecLoggerHandler> getHandlers(HANDLERS handler,File configFile, String logType)
	{
		List<ZSecLoggerHandler> handlerList = new LinkedList<>();
		// EVENTANDLOG adds the app log handler before the event handler, so ZSecLogger.log
		// triggers them in that order; LOGONLY takes the default branch.
		switch(handler) 
		{
			case EVENTONLY:
			{
				handlerList.add(getDefaultEventHandler(configFile, logType));
				break;
			}
			case EVENTANDLOG:
			{
				handlerList.add(getDefaultLogHandler(configFile));
				handlerList.add(getDefaultEventHandler(configFile,logType));
				break;
			}
			case EXCEPTION:
			{
				handlerList.add(getExceptionHandler(configFile, logType));
				break;
			}
			case PUSHLOG:
			{
				handlerList.add(getCentralLogHandler(logType));
				break;
			}
			default:
			{
				handlerList.add(getDefaultLogHandler(configFile));
				break;
			}
		}
		return handlerList;
	}
	
	//to get default log handler
	private ZSecLoggerHandler getDefaultLogHandler(File configFile) 
	{
		// App log, event and exception handlers are created anew for each logger, not shared.
		return  new AppLogHandler(configFile);
	}
	//to get default event handler
	private ZSecLoggerHandler getDefaultEventHandler(File configFile,String logType) 
	{
		return new EventHandler(configFile,logType);
	}
	
	
	//to get exception handler
	private ZSecLoggerHandler getExceptionHandler(File configFile, String logType)
	{
		return new ExceptionHandler(configFile, logType);
	}
	
	
	//to get central log handler
	private ZSecLoggerHandler getCentralLogHandler(String logType) 
	{
		// One central handler is shared by every PUSHLOG logger, and its log type comes from the
		// first call, so later logType values are ignored.
		if(centralLogHandler ==null) 
		{
			centralLogHandler = new CentralLogHandler(logType);
		}
		return centralLogHandler;
	}
}
