/*
 * Base exception that pairs a message and cause with an ErrorCode, so a handler can branch on the
 * code, not the text.
 */
package com.zoho.security.util.error;

/**
 * An exception carrying its error code.
 */
public class GeneralException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * May be null, since the constructor does not check it.
     */
    private final ErrorCode errorCode;

    public GeneralException(ErrorCode errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
