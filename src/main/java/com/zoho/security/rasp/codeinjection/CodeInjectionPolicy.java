/*
 * Code-injection counterpart of the command policy: the shared RASP setup runs first, then the
 * CODE_RULE entries become RASPRule objects with disabled ones removed. getCodeRules may return
 * null when newRASPRules rejects the rule map.
 */
package com.zoho.security.rasp.codeinjection;

import com.zoho.security.config.ConfigData;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.rule.RuleException;
import com.zoho.security.rasp.RASPPolicy;
import com.zoho.security.rasp.RASPRule;

import java.util.Collection;

public class CodeInjectionPolicy extends RASPPolicy{
	private final Collection<RASPRule> codeRules;
	
	public CodeInjectionPolicy(ConfigData data) throws RuleException, ConfigValidationException, com.zoho.security.rule.error.RuleException {
		super(data);
		this.codeRules = newRASPRules(CodeInjectionPolicySchema.CODE_RULE, data);
	}
	
	public Collection<RASPRule> getCodeRules(){
		return codeRules;
	}

}
