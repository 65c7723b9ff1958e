package com.zoho.security.eventfw;

import com.zoho.security.eventfw.type.EventProcessor;

/**
 * Finds the code that called an event pojo's push method.
 */
public class EventCallerInferrer {

    /**
     * The stack frame that called methodName of the pojo class of eventName, or null.
     */
    public static StackTraceElement inferClass(String eventName, String methodName) {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        for (int i = 0; i < stack.length - 1; i++) {
            if (stack[i].getMethodName().equals(methodName) && stack[i].getClassName().endsWith("ZSEC_" + eventName)) {
                return stack[i + 1];
            }
        }
        return null;
    }

    public static StackTraceElement inferClass(EventProcessor processor, String eventName, String methodName) {
        return inferClass(eventName, methodName);
    }
}
