/*
 * Records a detected malicious file as an EVENT-type event: each pushInfo call stops the caller's
 * timer, copies its seven string arguments into a map keyed by the parameter names, and passes
 * that map, the shared event processor, the inferred caller and the timer to EventDataProcessor.
 */
package com.zoho.security.eventfw.pojos.event;

import com.zoho.security.eventfw.EventCallerInferrer;
import com.zoho.security.eventfw.EventDataProcessor;
import com.zoho.security.eventfw.ExecutionTimer;
import com.zoho.security.eventfw.config.EventFWConstants;
import com.zoho.security.eventfw.type.EventProcessor;

import java.util.HashMap;
import java.util.Map;

public final class ZSEC_MALICIOUS_FILE_DETECTED
{
    private static final EventFWConstants.TYPE EVENT_TYPE = EventFWConstants.TYPE.valueOf("EVENT");
    private static final String NAME = "MALICIOUS_FILE_DETECTED";
    /**
     * Looked up once when the class initialises and reused by every pushInfo call.
     */
    private static final EventProcessor EVENT = EventDataProcessor.getEventProcessor(EVENT_TYPE, NAME);

    public static void pushInfo( String FILENAME, String WC_RULE_NAME, String WC_RULE_TYPE, String WC_RULE_CONFIGURATION, String SCANNED_FILENAME, String DTMIMETYPE, String URI, ExecutionTimer timer) 
    {
    	EventDataProcessor.stopRunningTimer(timer);
        Map<String, Object> dataMap = new HashMap<>(8);
        dataMap.put("FILENAME", FILENAME);
        dataMap.put("WC_RULE_NAME", WC_RULE_NAME);
        dataMap.put("WC_RULE_TYPE", WC_RULE_TYPE);
        dataMap.put("WC_RULE_CONFIGURATION", WC_RULE_CONFIGURATION);
        dataMap.put("SCANNED_FILENAME", SCANNED_FILENAME);
        dataMap.put("DTMIMETYPE", DTMIMETYPE);
        dataMap.put("URI", URI);
        // Caller inference receives this event plus literals repeating NAME and this method's
        // name.
        EventDataProcessor.pushData(EVENT, dataMap, EventCallerInferrer.inferClass(EVENT, "MALICIOUS_FILE_DETECTED", "pushInfo"), timer);
    }
}
