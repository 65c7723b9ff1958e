/*
 * Codes a RASPValidator throws with RASPException; the exception message starts with the code's
 * name.
 */
package com.zoho.security.rasp.error;

import com.zoho.security.util.error.ErrorCode;

public enum RASPProtectionErrorCode implements ErrorCode {
    SQL_INJECTION_ATTACK_BLOCKED, SSRF_ATTACK_BLOCKED
}
