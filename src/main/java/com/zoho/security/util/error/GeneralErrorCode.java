/*
 * General codes for GeneralException, such as an unsupported operation.
 */
package com.zoho.security.util.error;

public enum GeneralErrorCode implements ErrorCode {
    UNSUPPORTED_OPERATION
}
