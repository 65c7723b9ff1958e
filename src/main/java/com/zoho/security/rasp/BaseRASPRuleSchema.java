/*
 * Defines a shared ConfigSchema with a NAME string attribute and an ENABLED boolean that defaults
 * to true.
 */
package com.zoho.security.rasp;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;

public class BaseRASPRuleSchema extends ConfigSchema {
    public static final ConfigSchema SCHEMA = new ConfigSchema();
    public static final ConfigAttributeSchema<String> NAME = SCHEMA.defineString("NAME");
    public static final ConfigAttributeSchema<Boolean> ENABLED = SCHEMA.defineBoolean("ENABLED", true);
}
