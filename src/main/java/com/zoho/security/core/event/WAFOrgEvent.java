/*
 * Groups the severity levels, high or low, that an Attack carries.
 */
package com.zoho.security.core.event;

public class WAFOrgEvent {

    public enum SEVERITY_TYPE {
        HIGH, LOW
    }
}
