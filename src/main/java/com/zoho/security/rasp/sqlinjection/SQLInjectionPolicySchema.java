/*
 * Extends the RASP policy schema with DELETE_ON_READ_PROTECTION, a boolean defaulting to false,
 * and with QUERY_RULE. QUERY_RULE is a list of plain RASP rules validated by RASPRuleSchema, named
 * by extractRASPRuleName, and empty when absent.
 */
package com.zoho.security.rasp.sqlinjection;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.rasp.RASPPolicySchema;
import com.zoho.security.rasp.RASPRuleSchema;
import com.zoho.security.util.format.DataFormat;

import java.util.Collection;
import java.util.Collections;

public class SQLInjectionPolicySchema extends RASPPolicySchema {

    public static final ConfigSchema SCHEMA = new ConfigSchema(RASPPolicySchema.SCHEMA);

    public static final ConfigAttributeSchema<Boolean> DELETE_ON_READ_PROTECTION = SCHEMA.defineBoolean("DELETE_ON_READ_PROTECTION",
            false);
    
    public static final ConfigAttributeSchema<Collection<DataFormat<?>>> QUERY_RULE = SCHEMA.defineConfigCollection("QUERY_RULE", RASPRuleSchema.SCHEMA, RASPRuleSchema::extractRASPRuleName, Collections.emptyList());
}
