/*
 * Adds CODE_RULE to the shared RASP policy schema: a list of rule entries validated against
 * RASPRuleSchema, keyed by rule NAME, and empty by default.
 */
package com.zoho.security.rasp.codeinjection;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.rasp.RASPPolicySchema;
import com.zoho.security.rasp.RASPRuleSchema;
import com.zoho.security.util.format.DataFormat;

import java.util.Collection;
import java.util.Collections;

public class CodeInjectionPolicySchema extends RASPPolicySchema {
	
	public static final ConfigSchema SCHEMA = new ConfigSchema(RASPPolicySchema.SCHEMA);
	public static final ConfigAttributeSchema<Collection<DataFormat<?>>> CODE_RULE = SCHEMA.defineConfigCollection("CODE_RULE", RASPRuleSchema.SCHEMA, RASPRuleSchema::extractRASPRuleName,Collections.emptyList());

}
