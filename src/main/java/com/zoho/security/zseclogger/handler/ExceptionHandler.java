/*
 * Posts configured exceptions to Log Central as flat maps of names to values through the shared
 * LogAPI. Construction runs the base init, which parses the exception metadata through
 * MetaDataParser and reads the log service and type from the first exception-metadata element. The
 * passed type is only a fallback when the configuration sets none. trigger pairs each Data value
 * with the data-template field names for its severity and sends the resulting map.
 */
package com.zoho.security.zseclogger.handler;

import com.zoho.security.zseclogger.LoggerConstants;
import com.zoho.security.zseclogger.MetaDataParser;
import com.zoho.security.zseclogger.ZSecLoggerException;
import com.zoho.security.zseclogger.ZSecLoggerUtil;
import com.zoho.security.zseclogger.ZSecMetaData;
import com.zoho.security.zseclogger.data.Data;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Triggers configured exceptions with their values and pushes them to Log
 * Central using the LogAPI class of the LogClient Library.
 * 
 */
public class ExceptionHandler extends ZSecLoggerHandler {

    public static final Logger LOGGER = Logger.getLogger(ExceptionHandler.class.getName());

    private Map<String, ZSecMetaData> exceptionMetaData;
    private Map<String, List<String>> exceptionCategoryMap;
    private List<String> exceptionUniqueDataFields;

    /**
     * Constructor for ExceptionHandler.
     */
    public ExceptionHandler(File configFile, String type) {
        init(configFile);
        // Checked after init, so a log type from the configuration takes precedence over the
        // argument.
        if (!ZSecLoggerUtil.isValid(this.logType)) {
            this.logType = type;
        }
    }

    /**
     * Initialize Exception Metadata Configurations.
     * 
     * @param root
     *            Document element.
     */
    public void initMetaData(Element root) {
        try {
            MetaDataParser parser = new MetaDataParser(root.getElementsByTagName(LoggerConstants.TAG.EXCEPTIONMETADATA.value()), LoggerConstants.TAG.EXCEPTION);
            exceptionMetaData = parser.getMetaData();
            exceptionCategoryMap = parser.getCategoryMap();
            exceptionUniqueDataFields = parser.getDataFields();
            initLogAPIConfigurations(root.getElementsByTagName(LoggerConstants.TAG.EXCEPTIONMETADATA.value()));
        } catch (Exception e) {
            // A failed parse is rewrapped here and again in init, so construction fails and no
            // handler is returned.
            throw new ZSecLoggerException(" Exception while Initiating Event LoggerFactory " + e);
        }
    }

    /**
     * Initialize the Log Service and Log Type Configuration.
     * 
     * @param nodeList
     *            Exception metadata nodes of the configuration.
     */
    private void initLogAPIConfigurations(NodeList nodeList) {
        if (nodeList.getLength() > 0) {
            Element eventsMD = (Element) nodeList.item(0);
            String service = eventsMD.getAttribute(LoggerConstants.ATTRIBUTES.LOGSERVICE.value());
            if (ZSecLoggerUtil.isValid(service)) {
                this.logService = service;
            }

            String type = eventsMD.getAttribute(LoggerConstants.ATTRIBUTES.LOGTYPE.value());
            if (ZSecLoggerUtil.isValid(type)) {
                // Writes this handler's logType, while the service above goes to the static field
                // shared with the other handlers.
                this.logType = type;
            }
        }
    }

    public Map<String, List<String>> getExceptionCategoryMap() {
        return exceptionCategoryMap;
    }

    public List<String> getExceptionUniqueDataFields() {
        return exceptionUniqueDataFields;
    }

    @Override
    public void trigger(Object data) {
        // Only Data is handled; unlike in EventHandler, any other input is ignored without a log
        // entry.
        if (data != null && data instanceof Data) {
            try {
                if (this.logAPI != null) {
                    Data eventData = (Data) data;
                    ZSecMetaData metaData = exceptionMetaData.get(eventData.getName());
                    if (metaData == null) {
                        throw new ZSecLoggerException(" Exception Name :  " + eventData.getName() + " not configured in " + fileName);
                    }
                    // A HashMap is used, so the posted fields lose the template order. Unlike
                    // events, the record carries only data fields, with no name, severity or
                    // common-field keys.
                    Map<String, Object> map = new HashMap<>();
                    Object[] dataFieldValues = eventData.getDataFields();
                    // Field names come from the data template configured for the record's
                    // severity, iterated in that map's order so that position i lines up with
                    // value i.
                    Set<String> dataFieldNames = metaData.getDataFields(eventData.getSeverity()).keySet();
                    // With names code and reason and values {403, "denied"}, the map is {code=403,
                    // reason=denied}. With three values the record is dropped and only a SEVERE
                    // line is logged.
                    if (dataFieldNames.size() == dataFieldValues.length) {
                        int i = 0;
                        for (String key : dataFieldNames) {
                            map.put(key, dataFieldValues[i]);
                            i++;
                        }
                        this.logAPI.log(this.logType, this.logService, map);
                    } else {
                        LOGGER.log(Level.SEVERE, "Data Fields Names and Values Size mismatch");
                    }
                } else {
                    // logAPI stays null when the static initializer in the base class failed.
                    LOGGER.log(Level.SEVERE, "Log API instance is not initialized. Please check the exception trace of initialization exception");
                }
            } catch (Exception e) {
                // Also wraps the exception thrown above for an unconfigured name.
                throw new ZSecLoggerException("Unable to push event " + e.getMessage());
            }
        }
    }
}
