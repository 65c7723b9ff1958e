/*
 * Holds one configured rule: its name and enabled flag come from the base rule schema, and its
 * compiled pattern comes from REGEX, read through getRegex, which subclasses can override but
 * which runs during construction.
 */
package com.zoho.security.rasp;

import com.zoho.security.config.ConfigData;
import com.zoho.security.config.error.ConfigValidationException;

import java.util.logging.Logger;
import java.util.regex.Pattern;

public class RASPRule {
	private static final Logger LOGGER=Logger.getLogger(RASPRule.class.getName());

	public final String name;
	public final boolean enabled;
	public final Pattern regex;
	
	public RASPRule(ConfigData data) throws ConfigValidationException {
		this.name=data.get(BaseRASPRuleSchema.NAME);
		
		this.enabled=data.get(BaseRASPRuleSchema.ENABLED);
		
		this.regex=getRegex(data);
	}
	
	protected Pattern getRegex(ConfigData data) throws ConfigValidationException {
		return data.get(RASPRuleSchema.REGEX);
	}


}
