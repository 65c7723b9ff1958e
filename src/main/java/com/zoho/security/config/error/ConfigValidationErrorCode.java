/*
 * The sole error code, which ConfigData uses for every failed check.
 */
package com.zoho.security.config.error;

import com.zoho.security.util.error.ErrorCode;

public enum ConfigValidationErrorCode implements ErrorCode {
    INVALID_CONFIG_VALUE
}
