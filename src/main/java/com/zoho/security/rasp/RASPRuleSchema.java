/*
 * Extends the base rule schema with a REGEX attribute parsed as a Pattern.
 */
package com.zoho.security.rasp;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.util.format.DataFormat;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class RASPRuleSchema extends BaseRASPRuleSchema {
	public static final ConfigSchema SCHEMA=new ConfigSchema(BaseRASPRuleSchema.SCHEMA);
	public static final ConfigAttributeSchema<Pattern> REGEX = SCHEMA.definePattern("REGEX");
		
	/**
	 * Used by the policy schemas as the key extractor for rule collections: each rule contributes
	 * exactly one key, its validated NAME, and validation errors surface as
	 * ConfigValidationException.
	 */
	public static List<String> extractRASPRuleName(DataFormat<?> raspRuleData) throws ConfigValidationException {
		String name = NAME.getValidValueFrom(raspRuleData);
		return Collections.singletonList(name);
	}
}
