/*
 * Defines the top-level RASP schema. It has a CONFIGURATION section validated by
 * RASPConfigPropertySchema, whose default is a MAP-format instance. It also has six policy
 * collections, each validated by its own schema, named through extractRASPPolicyName and
 * defaulting to an empty list.
 */
package com.zoho.security.rasp;

import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigSchema;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.rasp.cmdinjection.OSCommandInjectionPolicySchema;
import com.zoho.security.rasp.codeinjection.CodeInjectionPolicySchema;
import com.zoho.security.rasp.pathtraversal.FilePathTraversalPolicySchema;
import com.zoho.security.rasp.sqlinjection.SQLInjectionPolicySchema;
import com.zoho.security.rasp.ssrf.SSRFPolicySchema;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.format.FormatFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RASPConfigurationSchema {

    public static final ConfigSchema CONFIG_SCHEMA = new ConfigSchema();

    /**
     * The default is a single MAP-format instance, created once when the class loads.
     */
    public static final ConfigAttributeSchema<DataFormat<?>> CONFIGURATION = CONFIG_SCHEMA.defineConfig("CONFIGURATION", RASPConfigPropertySchema.CONFIG_SCHEMA, FormatFactory.MAP.newInstance());
    /**
     * Each policy collection names its entries with extractRASPPolicyName and uses
     * Collections.emptyList() when the section is absent.
     */
    public static final ConfigAttributeSchema<Collection<DataFormat<?>>> SQL_INJECTION_POLICY = CONFIG_SCHEMA.defineConfigCollection("SQL_INJECTION_POLICY", SQLInjectionPolicySchema.SCHEMA, RASPConfigurationSchema::extractRASPPolicyName, Collections.emptyList());
    public static final ConfigAttributeSchema<Collection<DataFormat<?>>> SSRF_POLICY = CONFIG_SCHEMA.defineConfigCollection("SSRF_POLICY", SSRFPolicySchema.SCHEMA, RASPConfigurationSchema::extractRASPPolicyName, Collections.emptyList());
    public static final ConfigAttributeSchema<Collection<DataFormat<?>>> FILE_PATH_TRAVERSAL_POLICY = CONFIG_SCHEMA.defineConfigCollection("FILE_PATH_TRAVERSAL_POLICY", FilePathTraversalPolicySchema.SCHEMA, RASPConfigurationSchema::extractRASPPolicyName, Collections.emptyList());
    public static final ConfigAttributeSchema<Collection<DataFormat<?>>> OS_COMMAND_INJECTION_POLICY = CONFIG_SCHEMA.defineConfigCollection("OS_COMMAND_INJECTION_POLICY", OSCommandInjectionPolicySchema.SCHEMA, RASPConfigurationSchema::extractRASPPolicyName, Collections.emptyList());
    public static final ConfigAttributeSchema<Collection<DataFormat<?>>> CODE_INJECTION_POLICY = CONFIG_SCHEMA.defineConfigCollection("CODE_INJECTION_POLICY", CodeInjectionPolicySchema.SCHEMA, RASPConfigurationSchema::extractRASPPolicyName, Collections.emptyList());
    /**
     * IDOR_POLICY is checked against RASPPolicySchema rather than a type-specific schema like the
     * other five.
     */
    public static final ConfigAttributeSchema<Collection<DataFormat<?>>> IDOR_POLICY = CONFIG_SCHEMA.defineConfigCollection("IDOR_POLICY", RASPPolicySchema.SCHEMA, RASPConfigurationSchema::extractRASPPolicyName, Collections.emptyList());

    /**
     * Reads NAME with RASPPolicySchema.NAME.getValidValueFrom and lets any
     * ConfigValidationException propagate, then wraps the name in a one-element immutable list
     * from Collections.singletonList.
     */
    private static List<String> extractRASPPolicyName(DataFormat<?> raspPolicyData) throws ConfigValidationException {
        String name = RASPPolicySchema.NAME.getValidValueFrom(raspPolicyData);
        return Collections.singletonList(name);
    }
}
