/*
 * Error type for agent configuration problems, carrying one of two error codes.
 */
package com.zoho.security.agent.config.error;

import com.zoho.security.util.error.ErrorCode;
import com.zoho.security.util.error.GeneralException;

public class WAFConfigurationException extends GeneralException {

    private static final long serialVersionUID = 1L;

    public enum WAFConfigurationErrorCode implements ErrorCode {
        RULE_ENGINE_MANAGER_INITIALIZATION_FAILED, INVALID_CONFIGURATION
    }

    public WAFConfigurationException(WAFConfigurationErrorCode errorCode) {
        // The enum name doubles as the message, and there is no cause.
        super(errorCode, errorCode.name(), null);
    }

    /**
     * The message logged when a configuration update could not be applied as given.
     */
    public static String getConfigUpdateFailedMessage(String message) {
        // The message only gets a prefix: "bad port" becomes "Configuration update failed : bad
        // port".
        return "Configuration update failed : " + message;
    }
}
