/*
 * init reads the event definitions into two maps keyed by event name, one of types and one of
 * allowed field names; pushData checks an event against them and hands an accepted event to
 * EVENT_LOGGER. init must run before pushData, or every event is dropped as not configured. The
 * other pushData overloads only turn a type string or an EventProcessor into the type and name and
 * delegate.
 */
package com.zoho.security.eventfw;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.eventfw.config.EventFWConstants;
import com.zoho.security.eventfw.type.EventProcessor;
import com.zoho.security.zseclogger.LoggerConstants;
import com.zoho.security.zseclogger.ZSecLogger;
import com.zoho.security.zseclogger.ZSecLoggerBridge;
import com.zoho.security.zseclogger.ZSecLoggerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Pushes the events defined in audit-events.xml
 * (&lt;events&gt;&lt;event name type&gt;&lt;field name/&gt;...&lt;/event&gt;&lt;/events&gt;) to the log
 * client as {"event","type","service","timetaken","caller","data"}.
 */
public class EventDataProcessor {

    private static final Logger LOGGER = Logger.getLogger(EventDataProcessor.class.getName());
    /**
     * Filled together by init; a later init replaces same-name events and keeps the rest.
     */
    private static final Map<String, EventFWConstants.TYPE> EVENT_TYPES = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> EVENT_FIELDS = new ConcurrentHashMap<>();
    private static final ZSecLogger EVENT_LOGGER = ZSecLogger.getLogger("ZSEC_EVENTFW", LoggerConstants.HANDLERS.PUSHLOG, "zseceventfw");

    public static void init(File configFile) {
        try {
            Element root = SecurityUtil.getDocumentBuilder().parse(configFile).getDocumentElement();
            for (Element event : ZSecLoggerUtil.getChildNodesByTagName(root, "event")) {
                List<String> fields = new ArrayList<>();
                for (Element field : ZSecLoggerUtil.getChildNodesByTagName(event, "field")) {
                    fields.add(field.getAttribute("name"));
                }
                try {
                    // An unknown type makes fromValue throw before either put, so that event is
                    // missing from both maps while the rest still load.
                    EVENT_TYPES.put(event.getAttribute("name"), EventFWConstants.TYPE.fromValue(event.getAttribute("type")));
                    EVENT_FIELDS.put(event.getAttribute("name"), fields);
                } catch (IllegalArgumentException e) {
                    LOGGER.log(Level.SEVERE, "Event {0} of {1} is not loaded : {2}", new Object[]{event.getAttribute("name"), configFile, e.getMessage()});
                }
            }
        } catch (Exception e) {
            // A file that fails to parse loads nothing; a failure partway keeps the events already
            // put.
            LOGGER.log(Level.SEVERE, "Unable to load the events of {0} : {1}", new Object[]{configFile, e});
        }
    }

    public static void stopRunningTimer(ExecutionTimer timer) {
        // A null or already stopped timer is left alone.
        if (timer != null && !timer.isStopped()) {
            timer.stop();
        }
    }

    public static EventProcessor getEventProcessor(EventFWConstants.TYPE type, String eventName) {
        return new EventProcessor(type, eventName);
    }

    public static void pushData(String eventName, String eventType, Map<String, Object> data, StackTraceElement caller, ExecutionTimer timer) {
        // Unlike init, an unknown type string here throws to the caller.
        pushData(EventFWConstants.TYPE.fromValue(eventType), eventName, data, caller, timer);
    }

    public static void pushData(EventProcessor processor, Map<String, Object> data, StackTraceElement caller, ExecutionTimer timer) {
        pushData(processor.getType(), processor.getName(), data, caller, timer);
    }

    /**
     * Pushes the event when it is configured with that type and the data holds only its fields
     * (null values are kept); otherwise logs why it is dropped.
     */
    public static void pushData(EventFWConstants.TYPE type, String eventName, Map<String, Object> data, StackTraceElement caller, ExecutionTimer timer) {
        List<String> fields = EVENT_FIELDS.get(eventName);
        // A name never loaded, or loaded with another type, is dropped.
        if (fields == null || type != EVENT_TYPES.get(eventName)) {
            LOGGER.log(Level.SEVERE, "Event {0} of type {1} is not configured", new Object[]{eventName, type});
            return;
        }
        // Data may omit configured fields but not add any: with fields [a, b], {a} passes and {a,
        // c} is dropped.
        if (!fields.containsAll(data.keySet())) {
            LOGGER.log(Level.SEVERE, "Event {0} has fields {1} that are not configured", new Object[]{eventName, data.keySet()});
            return;
        }
        JSONObject dataObject = new JSONObject();
        // JSONObject.put with null removes the key, so JSONObject.NULL keeps a null field visible.
        data.forEach((field, value) -> dataObject.put(field, value == null ? JSONObject.NULL : value));
        Map<String, Object> event = new HashMap<>();
        event.put("event", eventName);
        event.put("type", type.value());
        event.put("service", ZSecLoggerBridge.getServiceName() == null ? JSONObject.NULL : ZSecLoggerBridge.getServiceName());
        // 0 when no timer was given.
        event.put("timetaken", timer == null ? 0 : timer.getExecutionTime());
        event.put("caller", caller == null ? JSONObject.NULL : caller.toString());
        event.put("data", dataObject);
        // The event's keys are in a HashMap, so their order is not kept.
        EVENT_LOGGER.log(event);
    }
}
