/*
 * Checked failure of an indicator lookup, keeping the cause.
 */
package com.zoho.security.tip;

public class TIPAgentException extends Exception {

    private static final long serialVersionUID = 1L;

    public TIPAgentException(String message, Throwable cause) {
        super(message, cause);
    }
}
