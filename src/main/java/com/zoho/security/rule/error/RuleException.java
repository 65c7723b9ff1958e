package com.zoho.security.rule.error;

import com.zoho.security.util.error.ErrorCode;
import com.zoho.security.util.error.GeneralException;

/**
 * A WAF rule or action could not be built or used.
 */
public class RuleException extends GeneralException {

    private static final long serialVersionUID = 1L;

    public RuleException(ErrorCode errorCode) {
        this(errorCode, null);
    }

    public RuleException(ErrorCode errorCode, Throwable cause) {
        super(errorCode, errorCode.toString(), cause);
    }
}
