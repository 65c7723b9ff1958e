/*
 * The error code RuleException takes; its constant name also becomes the exception message.
 */
package com.zoho.security.core.rule;

import com.zoho.security.util.error.ErrorCode;

public enum RuleErrorCode implements ErrorCode {
    INVALID_RULE
}
