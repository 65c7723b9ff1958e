/*
 * Packages request-path details (servlet path, path info, request URI, lookup values and the
 * standard action-rule path) into one debug-info event and hands it to EventDataProcessor,
 * stopping the caller's timer first.
 */
package com.zoho.security.eventfw.pojos.debuginfo;

import com.zoho.security.eventfw.EventCallerInferrer;
import com.zoho.security.eventfw.EventDataProcessor;
import com.zoho.security.eventfw.ExecutionTimer;

import java.util.HashMap;
import java.util.Map;

public final class ZSEC_PATH_INFO_ACTIONRULE_MISMATCH {

    /**
     * Both constants are passed with every push so the processor can identify the event.
     */
    private static final String EVENTNAME = "PATH_INFO_ACTIONRULE_MISMATCH";
    private static final String EVENTTYPE = "debug-info";

    /**
     * Stops the running timer and pushes the event data along with the given timer.
     */
    public static void pushInfo( String SERVLETPATH, String PATHINFO, String REQ_URI, String LOOKUPURI, String LOOKUPSTDPATH, String PATH, String STANDARD_ACTIONRULE_PATH, ExecutionTimer timer){
        EventDataProcessor.stopRunningTimer(timer);
        Map<String, Object> dataMap = new HashMap<String, Object>();
        // Each key repeats its parameter name, and HashMap accepts null values.
        dataMap.put("SERVLETPATH", SERVLETPATH);
        dataMap.put("PATHINFO", PATHINFO);
        dataMap.put("REQ_URI", REQ_URI);
        dataMap.put("LOOKUPURI", LOOKUPURI);
        dataMap.put("LOOKUPSTDPATH", LOOKUPSTDPATH);
        dataMap.put("PATH", PATH);
        dataMap.put("STANDARD_ACTIONRULE_PATH", STANDARD_ACTIONRULE_PATH);
        // The literal "pushInfo" is this method's own name.
        EventDataProcessor.pushData(EVENTNAME, EVENTTYPE, dataMap, EventCallerInferrer.inferClass(EVENTNAME,"pushInfo"), timer);
    }
}
