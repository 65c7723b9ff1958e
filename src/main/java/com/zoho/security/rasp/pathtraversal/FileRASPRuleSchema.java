/*
 * Declares what a file rule adds to BaseRASPRuleSchema: OPERATIONS, parsed as a collection of
 * DiskFileDefinition.ACCESS_TYPE constants, and PATH_REGEX, parsed into a compiled Pattern, both
 * read by FileRASPRule.
 */
package com.zoho.security.rasp.pathtraversal;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.core.type.def.DiskFileDefinition;
import com.zoho.security.rasp.BaseRASPRuleSchema;

import java.util.Collection;
import java.util.regex.Pattern;

public class FileRASPRuleSchema extends BaseRASPRuleSchema {

    public static final ConfigSchema SCHEMA = new ConfigSchema(BaseRASPRuleSchema.SCHEMA);

    public static final ConfigAttributeSchema<Collection<DiskFileDefinition.ACCESS_TYPE>> OPERATIONS = SCHEMA.defineEnumCollection("OPERATIONS", DiskFileDefinition.ACCESS_TYPE.class);

    public static final ConfigAttributeSchema<Pattern> PATH_REGEX = SCHEMA.definePattern("PATH_REGEX");
}
