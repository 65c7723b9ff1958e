/*
 * Declares the config attributes shared by every RASP policy on a static SCHEMA that the injection
 * policy schemas build on; USE_BUILTIN_DETECTIONS defaults to false when absent, and ACTION holds
 * the nested action config.
 */
package com.zoho.security.rasp;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.util.format.DataFormat;

public class RASPPolicySchema extends ConfigSchema {
	public static final ConfigSchema SCHEMA=new ConfigSchema();
	public static final ConfigAttributeSchema<String> NAME = SCHEMA.defineString("NAME");
	public static final ConfigAttributeSchema<Boolean> USE_BUILTIN_DETECTIONS = SCHEMA.defineBoolean("USE_BUILTIN_DETECTIONS",false);
	public static final ConfigAttributeSchema<DataFormat<?>> ACTION = SCHEMA.defineConfig("ACTION");
}
