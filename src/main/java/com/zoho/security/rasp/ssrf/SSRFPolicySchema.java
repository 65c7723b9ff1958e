/*
 * Declares the configuration attributes an SSRF policy reads, on top of the common RASP policy
 * schema: URL rules, the token exposure flag, and a nested schema for exclusion entries that pair
 * a token type with a domain list. SSRFPolicy reads these attributes from ConfigData in its
 * constructor.
 */
package com.zoho.security.rasp.ssrf;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.rasp.RASPPolicySchema;
import com.zoho.security.rasp.RASPRuleSchema;
import com.zoho.security.util.format.DataFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SSRFPolicySchema extends RASPPolicySchema
{
	
	public static final ConfigSchema SCHEMA = new ConfigSchema(RASPPolicySchema.SCHEMA);
	
	/**
	 * Each rule entry is named through RASPRuleSchema.extractRASPRuleName, and the default with no
	 * rules configured is an empty list.
	 */
	public static final ConfigAttributeSchema<Collection<DataFormat<?>>> URL_RULE = SCHEMA.defineConfigCollection("URL_RULE",
			RASPRuleSchema.SCHEMA, RASPRuleSchema::extractRASPRuleName, Collections.emptyList());
	
	public static final ConfigAttributeSchema<Boolean> TOKEN_EXPOSURE_PROTECTION = SCHEMA.defineBoolean("TOKEN_EXPOSURE_PROTECTION", false);
	
	public static final ConfigSchema TOKEN_EXPOSURE_EXCLUDE_DOMAINS_SCHEMA = new ConfigSchema();
	
	/**
	 * Defaults to null, which SSRFPolicy turns into an empty exclusion list for that type.
	 */
	public static final ConfigAttributeSchema<Collection<String>> EXCLUDE_DOMAINS = TOKEN_EXPOSURE_EXCLUDE_DOMAINS_SCHEMA.defineStringCollection("DOMAINS", (Collection<String>) null);
	
	public static final ConfigAttributeSchema<String> TOKEN_TYPE = TOKEN_EXPOSURE_EXCLUDE_DOMAINS_SCHEMA.defineString("TOKEN_TYPE", null);
	
	/**
	 * Entries are keyed through extractTokenType, so SSRFPolicy reads this collection as a map
	 * from token-type string to domains.
	 */
	public static final ConfigAttributeSchema<Collection<DataFormat<?>>> TOKEN_EXPOSURE_EXCLUDE_DOMAINS = SCHEMA.defineConfigCollection("TOKEN_EXPOSURE_EXCLUDE_DOMAINS", TOKEN_EXPOSURE_EXCLUDE_DOMAINS_SCHEMA, SSRFPolicySchema::extractTokenType, Collections.emptyList());

	/**
	 * Returns a one-element list holding the entry's validated TOKEN_TYPE value, which serves as
	 * that entry's key.
	 */
	public static List<String> extractTokenType(DataFormat<?> excludeDomainData) throws ConfigValidationException
	{
		return Collections.singletonList(TOKEN_TYPE.getValidValueFrom(excludeDomainData));
	}
}
