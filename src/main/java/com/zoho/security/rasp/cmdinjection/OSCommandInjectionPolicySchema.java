/*
 * Extends the shared RASP policy schema with COMMAND_RULE, a collection of rule entries checked
 * against RASPRuleSchema, keyed by each rule's NAME and defaulting to an empty list when the
 * policy configures none.
 */
package com.zoho.security.rasp.cmdinjection;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.rasp.RASPPolicySchema;
import com.zoho.security.rasp.RASPRuleSchema;
import com.zoho.security.util.format.DataFormat;

import java.util.Collection;
import java.util.Collections;

public class OSCommandInjectionPolicySchema extends RASPPolicySchema {
	
	public static final ConfigSchema SCHEMA = new ConfigSchema(RASPPolicySchema.SCHEMA);
	public static final ConfigAttributeSchema<Collection<DataFormat<?>>> COMMAND_RULE = SCHEMA.defineConfigCollection("COMMAND_RULE", RASPRuleSchema.SCHEMA, RASPRuleSchema::extractRASPRuleName,Collections.emptyList());

}
