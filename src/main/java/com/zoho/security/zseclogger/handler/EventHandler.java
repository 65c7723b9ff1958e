/*
 * Turns configured events into JSON records and posts them to Log Central through the shared
 * LogAPI. The constructor runs the base init, which calls initMetaData. That parses the event
 * metadata into a ZSecMetaData per event, plus category and data-field lists, and reads the log
 * service and type from the first event-metadata element. trigger resolves a Data object to its
 * metadata and hands it to triggerEvent, which builds the record from the common fields and the
 * severity's data fields. Input that is not Data falls back to the base trigger.
 */
package com.zoho.security.zseclogger.handler;

import com.zoho.logs.common.jsonorg.JSONObject;
import com.zoho.security.zseclogger.LoggerConstants;
import com.zoho.security.zseclogger.MetaDataParser;
import com.zoho.security.zseclogger.ZSecLoggerBridge;
import com.zoho.security.zseclogger.ZSecLoggerException;
import com.zoho.security.zseclogger.ZSecLoggerUtil;
import com.zoho.security.zseclogger.ZSecMetaData;
import com.zoho.security.zseclogger.data.Data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Triggers configured events with their values and pushes them to Log Central
 * using the LogAPI class of the LogClient Library.
 * 
 */
public class EventHandler extends ZSecLoggerHandler {
    
    public static final Logger LOGGER = Logger.getLogger(EventHandler.class.getName());

    private Map<String, ZSecMetaData> eventMetaData;
    private Map<String, List<String>> eventCategoryMap;
    private List<String> eventUniqueDataFields;

    /**
     * init must run first because it may set logType from the configuration; the passed type is
     * used only when the configuration gave none.
     */
    public EventHandler(File configFile, String type) {
        init(configFile);
        if (!ZSecLoggerUtil.isValid(this.logType)) {
            this.logType = type;
        }
    }

    /**
     * Initialize Event Metadata Configurations.
     * 
     * @param root
     *     Document element.
     */
    public void initMetaData(Element root) {
        try {
            MetaDataParser parser = new MetaDataParser(root.getElementsByTagName(LoggerConstants.TAG.EVENTMETADATA.value()), LoggerConstants.TAG.EVENT);
            eventMetaData = parser.getMetaData();
            eventCategoryMap = parser.getCategoryMap();
            eventUniqueDataFields = parser.getDataFields();
            initLogAPIConfigurations(root.getElementsByTagName(LoggerConstants.TAG.EVENTMETADATA.value()));
        } catch (Exception e) {
            // Any parse failure, including a ZSecLoggerException from ZSecMetaData for an
            // undefined data template, is rewrapped here and then again by init.
            throw new ZSecLoggerException(" Exception while Initiating Event LoggerFactory " + e);
        }
    }

    /**
     * Initialize the Log Service and Log Type Configuration.
     * 
     * @param nodeList
     *     Event metadata nodes of the configuration.
     */
    private void initLogAPIConfigurations(NodeList nodeList) {
        if (nodeList.getLength() > 0) {
            Element eventsMD = (Element) nodeList.item(0);
            String service = eventsMD.getAttribute(LoggerConstants.ATTRIBUTES.LOGSERVICE.value());
            // When isValid rejects the attribute, the service name taken from the agent
            // configuration in the static initializer stays in place.
            if (ZSecLoggerUtil.isValid(service)) {
                this.logService = service;
            }
            String type = eventsMD.getAttribute(LoggerConstants.ATTRIBUTES.LOGTYPE.value());
            if (ZSecLoggerUtil.isValid(type)) {
                this.logType = type;
            }
        }
    }

    public Map<String, List<String>> getEventCategoryMap() {
        return eventCategoryMap;
    }

    public List<String> getEventUniqueDataFields() {
        return eventUniqueDataFields;
    }

    @Override
    public void trigger(Object data) {
        if (data != null) {
            if (data instanceof Data) {
                try {
                    // logAPI is null when the static initializer failed; the event is then dropped
                    // after a SEVERE log rather than thrown.
                    if (this.logAPI != null) {
                        Data eventData = (Data) data;
                        ZSecMetaData metaData = eventMetaData.get(eventData.getName());
                        if (metaData == null) {
                            // This unchecked exception is caught below and rewrapped, so callers
                            // see it behind the push-failure prefix.
                            throw new ZSecLoggerException(" Event Name :  " + eventData.getName() + " not configured in " + fileName);
                        }
                        triggerEvent(eventData.getSeverity(), metaData, eventData.getExecutionTime(), eventData.getDataFields());
                    } else {
                        LOGGER.log(Level.SEVERE, "Log API instance is not initialized. Please check the exception trace of initialization exception");
                    }
                } catch (Exception e) {
                    throw new ZSecLoggerException("Unable to push event " + e.getMessage());
                }
            } else {
                // Non-Data input, such as a Map or a plain string, is posted by the base trigger
                // under this handler's logType.
                super.trigger(data);
            }
        }
    }

    /**
     * Trigger Event to print event detail into log-central using logAPI object in
     * LogClient Library.
     * 
     * @param severity
     *     Severity of this event.
     * @param metaData
     *     metadata of this event.
     * @param executionTime
     *     Execution Time between Start and End of this event.
     * @param dataMetrics
     *     Values of the data fields configured for this severity.
     */
    public void triggerEvent(String severity, ZSecMetaData metaData, long executionTime, Object[] dataMetrics) throws Exception {
        // The record holds the event name and severity, then one key for each common field, in the
        // order the common-field map iterates.
        JSONObject eventObj = new JSONObject();
        eventObj.put("event", metaData.getName());
        eventObj.put("severity", severity);
        for (String field : metaData.getCommonFields().keySet()) {
            switch (field) {
                case "service":
                    eventObj.put(field, ZSecLoggerBridge.getServiceName());
                    break;
                case "timetaken":
                    eventObj.put(field, executionTime);
                    break;
                case "data":
                    JSONObject dataObject = new JSONObject();
                    int j = 0;
                    Map<String, String> dataFieldsMap = metaData.getDataFields(severity);
                    // If no template exists for the severity, or the value count differs from the
                    // field count, the data key is left out but the record is still sent.
                    if (dataFieldsMap == null || (dataMetrics == null) || dataFieldsMap.size() != dataMetrics.length) {
                        break;
                    }
                    // Values are matched to field names by position. With fields user and count
                    // and values {"a", 3}, the result is {"user":"a","count":3}.
                    for (String dataField : dataFieldsMap.keySet()) {
                        try {
                            // org.json objects and arrays are rebuilt from their JSON text into
                            // the LogClient's own JSON types before being nested; other values are
                            // stored as given.
                            if (dataMetrics[j] instanceof org.json.JSONObject) {
                                dataObject.put(dataField, new JSONObject(dataMetrics[j++].toString()));
                            } else if (dataMetrics[j] instanceof JSONArray) {
                                dataObject.put(dataField, new com.zoho.logs.common.jsonorg.JSONArray(dataMetrics[j++].toString()));
                            } else {
                                dataObject.put(dataField, dataMetrics[j++]);
                            }
                        } catch (Exception e) {
                            throw new ZSecLoggerException(e.getMessage());
                        }
                    }
                    eventObj.put(field, dataObject);
                    break;
                default:
                    // Only service, timetaken and data are supported; any other common field in
                    // the configuration fails the whole event.
                    throw new ZSecLoggerException("UnSupported Field : \"" + field + "\"");
            }
        }
        
        // logType belongs to this handler, while logService comes from the static field shared
        // with the other handlers.
        this.logAPI.log(this.logType, this.logService, eventObj);
    }
    
    /**
     * Lists the field names an event of this severity carries: common fields first, then the
     * fields of the severity's data template. An unknown event throws, while an unknown severity
     * yields only the common fields.
     */
    public List<String> getEventFields(String eventName, String severity) {
        ZSecMetaData metaData = eventMetaData.get(eventName);
        if (metaData != null) {
            List<String> fields = new ArrayList<String>();
            if(metaData.getCommonFields().size() > 0) {
                fields.addAll(metaData.getCommonFields().keySet());
            }
            Map<String, String> dataFields = metaData.getDataFields(severity);
            if(dataFields != null && dataFields.size() > 0) {
                fields.addAll(dataFields.keySet());
            }
            return fields;
        }
        throw new ZSecLoggerException(" Event Name :  " + eventName + " not configured in " + this.fileName);
    }
}
