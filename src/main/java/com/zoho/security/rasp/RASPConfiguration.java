/*
 * Turns a RASP ConfigData into policy objects and property flags once, in the constructor, and
 * afterwards only serves them through getters. Each policy section is mapped entry by entry into
 * its policy class, and the mapped values are kept as a collection. The CONFIGURATION section
 * supplies the enable flags, the optional taint tracker instance and the stack trace settings. The
 * given ConfigData is kept for callers that need raw values.
 */
package com.zoho.security.rasp;

import com.zoho.security.agent.config.WAFConfigUtil;
import com.zoho.security.config.ConfigData;
import com.zoho.security.rasp.cmdinjection.OSCommandInjectionPolicy;
import com.zoho.security.rasp.codeinjection.CodeInjectionPolicy;
import com.zoho.security.rasp.idor.IDORPolicy;
import com.zoho.security.rasp.pathtraversal.FilePathTraversalPolicy;
import com.zoho.security.rasp.sqlinjection.SQLInjectionPolicy;
import com.zoho.security.rasp.ssrf.SSRFPolicy;
import com.zoho.security.rasp.taint.AttackTaintTracker;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RASPConfiguration {
    public static final Logger LOGGER = Logger.getLogger(RASPConfiguration.class.getName());

    private final ConfigData configData;
    private final boolean isRASPEnabled;
    private final boolean attackTaintTrackerEnabled;
    /**
     * Null whenever taint tracking is off, whether by configuration or because no instance was
     * obtained.
     */
    private final AttackTaintTracker attackTaintTracker;
    private final boolean isAttackStackTraceEnabled;
    private final int attackStackTraceLimit;

    /**
     * Each collection is the values of the mapping returned by ConfigData.get; each section's
     * schema default is Collections.emptyList() in RASPConfigurationSchema.
     */
    private final Collection<SQLInjectionPolicy> sqlInjectionPolicies;
    private final Collection<SSRFPolicy> ssrfPolicies;
    private final Collection<CodeInjectionPolicy> codeInjectionPolicies;
    private final Collection<FilePathTraversalPolicy> filePathTraversalPolicies;
    private final Collection<OSCommandInjectionPolicy> osCommandInjectionPolicies;
    private final Collection<IDORPolicy> idorPolicies;

    /**
     * Any exception from a policy constructor, a property read or the tracker lookup propagates,
     * so no RASPConfiguration is built from data that fails partway.
     */
    public RASPConfiguration(ConfigData data) throws Exception {
        configData = data;
        // The lambda ignores policyName and builds each policy from its own data alone.
        sqlInjectionPolicies = configData.get(RASPConfigurationSchema.SQL_INJECTION_POLICY, (policyName,policyData) -> new SQLInjectionPolicy(policyData)).values();
        ssrfPolicies = configData.get(RASPConfigurationSchema.SSRF_POLICY, (policyName,policyData) -> new SSRFPolicy(policyData)).values();
        codeInjectionPolicies = configData.get(RASPConfigurationSchema.CODE_INJECTION_POLICY, (policyName,policyData) -> new CodeInjectionPolicy(policyData)).values();
        filePathTraversalPolicies = configData.get(RASPConfigurationSchema.FILE_PATH_TRAVERSAL_POLICY, (policyName,policyData) -> new FilePathTraversalPolicy(policyData)).values();
        osCommandInjectionPolicies = configData.get(RASPConfigurationSchema.OS_COMMAND_INJECTION_POLICY, (policyName,policyData) -> new OSCommandInjectionPolicy(policyData)).values();
        idorPolicies = configData.get(RASPConfigurationSchema.IDOR_POLICY, (policyName,policyData) -> new IDORPolicy(policyData)).values();

        // The identity mapping c -> c keeps the CONFIGURATION section as ConfigData, so its
        // properties can be read against RASPConfigPropertySchema.
        ConfigData propData = configData.get(RASPConfigurationSchema.CONFIGURATION, c -> c);
        isRASPEnabled = propData.get(RASPConfigPropertySchema.RASP_ENABLE);
        // A local copy of the flag is used because the final field can be assigned only once, and
        // the tracker lookup below may still turn the flag off.
        boolean attackTaintTrackerEnabled = propData.get(RASPConfigPropertySchema.ATTACK_TAINT_TRACKER_ENABLE);
        if(attackTaintTrackerEnabled){
            // getClassInstance receives the configured class name; if it returns null while the
            // flag is on, tracking is switched off with a SEVERE log rather than failing.
            attackTaintTracker = WAFConfigUtil.getClassInstance(propData.get(RASPConfigPropertySchema.ATTACK_TAINT_TRACKER_CLASS),AttackTaintTracker.class);
            if(attackTaintTracker==null){
                LOGGER.log(Level.SEVERE,"Invalid Attack taint tracker Configuration is null. So disabling attack taint tracker");
                attackTaintTrackerEnabled=false;
            }
        }else{
            attackTaintTracker=null;
        }
        this.attackTaintTrackerEnabled = attackTaintTrackerEnabled;
        this.isAttackStackTraceEnabled = propData.get(RASPConfigPropertySchema.ATTACK_STACK_TRACE_ENABLE);
        // Defaults to 15 through the schema.
        this.attackStackTraceLimit = propData.get(RASPConfigPropertySchema.ATTACK_STACK_TRACE_LIMIT);
    }

    public boolean isRASPEnabled(){
        return isRASPEnabled;
    }

    public boolean isAttackTaintEnabled(){
        return attackTaintTrackerEnabled;
    }

    public AttackTaintTracker getAttackTaintTracker() {
        return attackTaintTracker;
    }

    public Collection<SQLInjectionPolicy> getSqlInjectionPolicies() {
        return sqlInjectionPolicies;
    }

    public Collection<SSRFPolicy> getSsrfPolicies() {
        return ssrfPolicies;
    }

    public Collection<CodeInjectionPolicy> getCodeInjectionPolicies() {
        return codeInjectionPolicies;
    }

    public Collection<FilePathTraversalPolicy> getFilePathTraversalPolicies() {
        return filePathTraversalPolicies;
    }

    public Collection<OSCommandInjectionPolicy> getOsCommandInjectionPolicies() {
        return osCommandInjectionPolicies;
    }

    public Collection<IDORPolicy> getIDORPolicies() {
        return idorPolicies;
    }

    public boolean isAttackStackTraceEnabled() {
        return isAttackStackTraceEnabled;
    }

    public int getAttackStackTraceLimit() {
        return attackStackTraceLimit;
    }

    public ConfigData getConfigData() {
        return configData;
    }
}
