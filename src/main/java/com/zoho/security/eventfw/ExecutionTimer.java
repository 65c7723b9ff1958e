package com.zoho.security.eventfw;

/**
 * The event framework's timer: the zseclogger one.
 */
public class ExecutionTimer extends com.zoho.security.zseclogger.ExecutionTimer {
}
