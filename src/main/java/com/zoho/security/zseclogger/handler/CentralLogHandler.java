package com.zoho.security.zseclogger.handler;

import org.w3c.dom.Element;

/**
 * Triggerlog Method - to print logs in Log Central using Logclient library.
 * 
 */
public class CentralLogHandler extends ZSecLoggerHandler {

    /**
     * No configuration file is read and init is never called. Only logType is set, and the
     * inherited trigger sends maps or strings.
     */
    public CentralLogHandler(String logType) {
        this.logType = logType;
    }

    @Override
    public void initMetaData(Element root) {
        // NA
    }
}
