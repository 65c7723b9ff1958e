/*
 * Holds the SQL injection settings read by SQLInjectionPolicyValidator. These are the regex query
 * rules built from QUERY_RULE by the inherited newRASPRules, and a flag for reporting DELETE
 * statements run during read-only HTTP requests.
 */
package com.zoho.security.rasp.sqlinjection;

import com.zoho.security.config.ConfigData;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.rule.RuleException;
import com.zoho.security.rasp.RASPPolicy;
import com.zoho.security.rasp.RASPRule;

import java.util.Collection;

public class SQLInjectionPolicy extends RASPPolicy {

    private final Collection<RASPRule> queryRules;
    private final boolean deleteOnReadProtectionEnabled;

    public SQLInjectionPolicy(ConfigData data) throws RuleException, ConfigValidationException, com.zoho.security.rule.error.RuleException {
        super(data);

        this.queryRules = newRASPRules(SQLInjectionPolicySchema.QUERY_RULE, data);
        // Falls back to the schema default of false when the attribute is absent.
        this.deleteOnReadProtectionEnabled = data.get(SQLInjectionPolicySchema.DELETE_ON_READ_PROTECTION);
    }

    public Collection<RASPRule> getQueryRules() {
        return queryRules;
    }

    public boolean isDeleteOnReadProtectionEnabled() {
        return deleteOnReadProtectionEnabled;
    }
}
