/*
 * Extends the base RASP policy schema with FILE_RULE, a list whose entries are validated against
 * FileRASPRuleSchema, named by RASPRuleSchema.extractRASPRuleName, and empty when not configured.
 */
package com.zoho.security.rasp.pathtraversal;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.rasp.RASPPolicySchema;
import com.zoho.security.rasp.RASPRuleSchema;
import com.zoho.security.util.format.DataFormat;

import java.util.Collection;
import java.util.Collections;

public class FilePathTraversalPolicySchema extends RASPPolicySchema {

    /**
     * Child schema that inherits the RASPPolicySchema attributes.
     */
    public static final ConfigSchema SCHEMA = new ConfigSchema(RASPPolicySchema.SCHEMA);
    
    public static final ConfigAttributeSchema<Collection<DataFormat<?>>> FILE_RULE = SCHEMA.defineConfigCollection("FILE_RULE", FileRASPRuleSchema.SCHEMA, RASPRuleSchema::extractRASPRuleName, Collections.emptyList());
}
