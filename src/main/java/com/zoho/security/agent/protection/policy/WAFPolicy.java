package com.zoho.security.agent.protection.policy;

import com.zoho.security.rule.Rule;
import com.zoho.security.rule.error.RuleException;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.format.FormatFactory;

/**
 * A named protection policy read from its configuration block.
 */
public abstract class WAFPolicy {

    protected final String name;

    protected WAFPolicy(DataFormat<?> policyData) {
        Object policyName = policyData == null ? null : policyData.get("NAME");
        this.name = policyName == null ? null : policyName.toString();
    }

    public String getName() {
        return name;
    }

    /**
     * A rule of the policy's own rule block.
     */
    protected abstract Rule getNewRuleInstance(DataFormat<?> protectionRuleData) throws RuleException;

    /**
     * The policy written back as a configuration block.
     */
    public DataFormat getData(FormatFactory formatter) {
        DataFormat<?> data = formatter.newInstance();
        data.put("NAME", name);
        return data;
    }
}
