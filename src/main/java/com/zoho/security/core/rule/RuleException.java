package com.zoho.security.core.rule;

import com.zoho.security.util.error.GeneralException;

/**
 * A protection rule of a policy could not be built.
 */
public class RuleException extends GeneralException {

    private static final long serialVersionUID = 1L;

    public RuleException(RuleErrorCode errorCode, Throwable cause) {
        super(errorCode, errorCode.name(), cause);
    }
}
