package com.zoho.security.rasp.error;

import com.zoho.security.core.attack.Attack;
import com.zoho.security.util.error.GeneralException;

/**
 * Blocks the guarded operation: a policy whose action blocks detected this attack.
 */
public class RASPException extends GeneralException {

    private static final long serialVersionUID = 1L;

    public RASPException(RASPProtectionErrorCode errorCode, Attack attack) {
        super(errorCode, errorCode + ": " + attack, null);
    }
}
