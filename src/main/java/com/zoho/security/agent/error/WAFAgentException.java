package com.zoho.security.agent.error;

/**
 * The agent could not serve a request (for example, its settings are not ready).
 */
public class WAFAgentException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WAFAgentException(String message) {
        super(message);
    }
}
