/*
 * Loads message definitions from the configuration and writes application log records through
 * java.util.logging. The constructor runs the shared init, which calls initMetaData to fill a map
 * from message name to LogMetaData. trigger then looks up each LogData by its message name and
 * logs its text and parameters with the class, method and level from that entry.
 */
package com.zoho.security.zseclogger.handler;

import com.zoho.security.zseclogger.LogMetaData;
import com.zoho.security.zseclogger.LoggerConstants;
import com.zoho.security.zseclogger.ZSecLoggerException;
import com.zoho.security.zseclogger.ZSecLoggerUtil;
import com.zoho.security.zseclogger.data.LogData;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Triggerlog Method - to print logs to file.
 * 
 */
public class AppLogHandler extends ZSecLoggerHandler {
    /**
     * Keyed by message name; filled once during construction and read by trigger.
     */
    private Map<String, LogMetaData> logMetaDataMap = new LinkedHashMap<>();

    public AppLogHandler(File configFile) {
        init(configFile);
    }

    @Override
    /**
     * Initialize Log Metadata Configurations.
     * 
     * @param root
     *            Document element.
     */
    public void initMetaData(Element root) {
        // Only the first logger-metadata element is read, so any later section of that kind is
        // ignored.
        NodeList logMDNodeList = root.getElementsByTagName(LoggerConstants.TAG.LOGGERMETADATA.value());
        if (logMDNodeList.getLength() > 0) {
            List<Element> logElementList = ZSecLoggerUtil.getChildNodesByTagName((Element) logMDNodeList.item(0), LoggerConstants.TAG.MESSAGE.value());
            for (Element logElement : logElementList) {
                LogMetaData logMD = new LogMetaData(logElement);
                // When a message name repeats, the first definition is kept.
                if (!logMetaDataMap.containsKey(logMD.getName())) {
                    logMetaDataMap.put(logMD.getName(), logMD);
                }
            }
        }
    }

    @Override
    public void trigger(Object data) {
        if (data != null) {
            LogData logData = (LogData) data;
            LogMetaData loggerMetaData = logMetaDataMap.get(logData.getMessageName());
            if (loggerMetaData == null) {
                throw new ZSecLoggerException(" Logger Message name :  " + logData.getMessageName() + " not configured in " + fileName);
            }
            // LOGGER is the inherited java.util.logging logger. logp records the configured source
            // class and method instead of the caller's, and the log fields fill the message's
            // {0}-style placeholders when the record is formatted.
            LOGGER.logp(loggerMetaData.getLoggerLevel(loggerMetaData.getLevel()), loggerMetaData.getClassName(), loggerMetaData.getMethodName(), logData.getMessage(), logData.getLogFields());
        }
    }
}
