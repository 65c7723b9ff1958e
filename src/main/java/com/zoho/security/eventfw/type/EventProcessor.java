package com.zoho.security.eventfw.type;

import com.zoho.security.eventfw.config.EventFWConstants;

/**
 * A handle on one configured event; its definition is looked up when data is pushed, so it may be
 * made before EventDataProcessor.init.
 */
public class EventProcessor {

    private final EventFWConstants.TYPE type;
    private final String name;

    public EventProcessor(EventFWConstants.TYPE type, String name) {
        this.type = type;
        this.name = name;
    }

    public EventFWConstants.TYPE getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
