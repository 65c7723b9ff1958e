package com.zoho.security.api.error;

/**
 * An API request could not be validated.
 */
public class APIValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public APIValidationException(String message) {
        super(message);
    }
}
