package com.zoho.security.zseclogger.data;

/**
 * This class is wrapper for message name, log message and log fields.
 */
public class LogData {
    
    /**
     * Name of the log message specified in config file 
     */
    private String messageName;

    /**
     * log message that will be printed in file
     */
    private String message;
    /**
     * values to print along with log message
     */
    private Object[] logFields;

    /**
     * messageName selects the LogMetaData in AppLogHandler. message and logFields are passed to
     * Logger.logp as the format and its parameters.
     */
    public LogData(String messageName, String message, Object[] logFields) {
        this.messageName = messageName;
        this.message = message;
        this.logFields = logFields;
    }

    public String getMessageName() {
        return messageName;
    }
    
    public String getMessage() {
        return message;
    }

    public Object[] getLogFields() {
        return logFields;
    }

}
