package com.zoho.security.util.error;

/**
 * Marker of the error-code enums.
 */
public interface ErrorCode {
}
