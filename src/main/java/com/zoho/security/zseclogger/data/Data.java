package com.zoho.security.zseclogger.data;

import com.zoho.security.zseclogger.ExecutionTimer;

/**
 * This class is wrapper for Data fields and executionTime.
 */
public class Data {
    
    /**
     * Severity of this Event/Exception.
     */
    private String severity;

    /**
     * Name of this Event/Exception.
     */
    private String eventName;
    /**
     * Datafields of this Event/Exception.
     */
    private Object[] dataFields;

    /**
     * Execution Time of this Event
     */
    private long executionTime = 0;

    /**
     * The timer is optional; without one the execution time stays 0. The dataFields array is
     * stored as passed.
     */
    public Data(String severity, String eventName, ExecutionTimer timer, Object[] dataFields) {
        this.severity = severity;
        this.eventName = eventName;
        if (timer != null) {
            // A timer that is still running is stopped before it is read, so the recorded time
            // ends no later than this constructor.
            if (!timer.isStopped()) {
                timer.stop();
            }
            this.executionTime = timer.getExecutionTime();
        }
        this.dataFields = dataFields;
    }

    /**
     * Get Severity
     * 
     * @return Severity
     */
    public String getSeverity() {
        return severity;
    }

    /**
     * Get Event Name
     * 
     * @return Event name
     */
    public String getName() {
        return eventName;
    }

    /**
     * Get Execution Time
     * 
     * @return Execution Time
     */
    public long getExecutionTime() {
        return executionTime;
    }

    /**
     * Get Data Fields
     * 
     * @return Data Fields
     */
    public Object[] getDataFields() {
        return dataFields;
    }
}
