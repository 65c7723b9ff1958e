/*
 * Holds one detected attack as the constructor receives it; toString joins kind, name, severity
 * and payload for logging, leaves out the stack trace, and is the only place the kind is exposed.
 */
package com.zoho.security.core.attack;

import com.zoho.security.core.event.WAFOrgEvent;

import java.util.List;

/**
 * One detected attack: its name, kind, severity, payload and, when configured, where it happened.
 */
public class Attack {

    private final String name;
    private final AttackMeta meta;
    private final WAFOrgEvent.SEVERITY_TYPE severity;
    private final String payload;
    /**
     * Kept as passed, not copied, so later changes to the caller's list show through
     * getStackTrace.
     */
    private final List<StackTraceElement> stackTrace;

    public Attack(String name, AttackMeta meta, WAFOrgEvent.SEVERITY_TYPE severity, String payload, List<StackTraceElement> stackTrace) {
        this.name = name;
        this.meta = meta;
        this.severity = severity;
        this.payload = payload;
        this.stackTrace = stackTrace;
    }

    public String getName() {
        return name;
    }

    public WAFOrgEvent.SEVERITY_TYPE getSeverity() {
        return severity;
    }

    public String getPayload() {
        return payload;
    }

    public List<StackTraceElement> getStackTrace() {
        return stackTrace;
    }

    @Override
    public String toString() {
        return meta + " attack \"" + name + "\" (" + severity + ") payload: " + payload;
    }
}
