/*
 * Holds one event's severity, name, field values and elapsed time, read at construction from an
 * optional timer that is stopped first if still running.
 */
package com.zoho.security.zseclogger.data;

import com.zoho.security.zseclogger.ExecutionTimer;

public class EventData {

	private String severity;

	private String eventName;

	/**
	 * Stays 0 when the constructor gets a null timer.
	 */
	private long executionTime = 0;
	
	private Object[] dataFields;

	public EventData(String severity, String eventName, ExecutionTimer timer, Object[] dataFields) {
		this.severity = severity;
		this.eventName = eventName;
		if (timer != null) {
			// Stopping a running timer here fixes the time read below at the moment the event is
			// built.
			if (!timer.isStopped()) {
				timer.stop();
			}
			this.executionTime = timer.getExecutionTime();
		}
		this.dataFields = dataFields;
	}

	public String getSeverity() {
		return severity;
	}

	public String getEventName() {
		return eventName;
	}

	public long getExecutionTime() {
		return executionTime;
	}

	public Object[] getDataFields() {
		return dataFields;
	}
}
