/*
 * Builds a file-access policy on top of the shared RASP policy settings by parsing each configured
 * FILE_RULE entry into a FileRASPRule and keeping only the enabled ones.
 */
package com.zoho.security.rasp.pathtraversal;

import com.zoho.security.config.ConfigData;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.rule.RuleErrorCode;
import com.zoho.security.core.rule.RuleException;
import com.zoho.security.rasp.RASPPolicy;
import com.zoho.security.util.WAFCommonUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FilePathTraversalPolicy extends RASPPolicy {

    private final Collection<FileRASPRule> fileRules;
    
    private static final Logger LOGGER = Logger.getLogger(FilePathTraversalPolicy.class.getName());
    
    public FilePathTraversalPolicy(ConfigData data) throws RuleException, ConfigValidationException, com.zoho.security.rule.error.RuleException {
        super(data);
        this.fileRules = newFileRASPRules(data);
    }
    
    public Collection<FileRASPRule> getFileRules() {
        // Null when the parsed rule map fails WAFCommonUtil.isValid; if rules exist but all are
        // disabled, this is an empty collection instead.
        return fileRules;
    }
    
    private Collection<FileRASPRule> newFileRASPRules(ConfigData policyData) throws RuleException {
        Map<String, FileRASPRule> raspRules = new HashMap<>();
        try {
            // The lambda ignores the rule name key and builds each rule from its own config data.
            // Any parsing exception is logged and rethrown as INVALID_RULE, so one bad rule fails
            // the whole policy.
            raspRules = policyData.get(FilePathTraversalPolicySchema.FILE_RULE, (ruleName, ruleData) -> new FileRASPRule(ruleData));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, " Failed to create FileRASPRule for policy: " + getName(), e);
            throw new RuleException(RuleErrorCode.INVALID_RULE, e);
        }
        
        if (WAFCommonUtil.isValid(raspRules)) {
            // Removing through values() deletes entries from the backing map, and the returned
            // collection is a live view of that same map.
            raspRules.values().removeIf(raspRule -> !raspRule.enabled);
            return raspRules.values();
        }
        return null;
    }
}
