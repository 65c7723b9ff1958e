/*
 * Declares the RASP property attributes and their defaults in one ConfigSchema, which
 * RASPConfiguration reads from the CONFIGURATION section.
 */
package com.zoho.security.rasp;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;

public class RASPConfigPropertySchema {

    public static final ConfigSchema CONFIG_SCHEMA = new ConfigSchema();

    /**
     * This switch and the taint tracker switch both default to false, so RASP and taint tracking
     * stay off unless they are set.
     */
    public static final ConfigAttributeSchema<Boolean> RASP_ENABLE = CONFIG_SCHEMA.defineBoolean("rasp.enable",false);   //No I18N
    public static final ConfigAttributeSchema<Boolean> ATTACK_TAINT_TRACKER_ENABLE = CONFIG_SCHEMA.defineBoolean("attack.taint.tracker.enable",false);   //No I18N
    public static final ConfigAttributeSchema<String> ATTACK_TAINT_TRACKER_CLASS = CONFIG_SCHEMA.defineString("attack.taint.tracker.class",null);
    public static final ConfigAttributeSchema<Boolean> ATTACK_STACK_TRACE_ENABLE = CONFIG_SCHEMA.defineBoolean("attack.stack.trace.enable",false); //No I18N
    /**
     * Read into RASPConfiguration as the attack stack trace limit; it is 15 when unset.
     */
    public static final ConfigAttributeSchema<Integer> ATTACK_STACK_TRACE_LIMIT = CONFIG_SCHEMA.defineInt("attack.stack.trace.limit",15); //No I18N

}
