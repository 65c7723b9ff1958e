/*
 * IDOR policy carries only the shared RASP settings, the built-in-detections flag and the action,
 * and defines no rule collection of its own.
 */
package com.zoho.security.rasp.idor;

import com.zoho.security.config.ConfigData;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.rule.RuleException;
import com.zoho.security.rasp.RASPPolicy;

public class IDORPolicy extends RASPPolicy {
	
	public IDORPolicy(ConfigData data) throws RuleException, ConfigValidationException, com.zoho.security.rule.error.RuleException {
		super(data);
	}

}
