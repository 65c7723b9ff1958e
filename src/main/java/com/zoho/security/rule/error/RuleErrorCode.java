/*
 * Codes RuleException carries; its message is the code's name, such as INVALID_ACTION.
 */
package com.zoho.security.rule.error;

import com.zoho.security.util.error.ErrorCode;

public enum RuleErrorCode implements ErrorCode {
    INVALID_RULE, INVALID_ACTION
}
