/*
 * Base for runtime protection policies: builds the parent WAF policy from the raw config data,
 * then reads the built-in-detections flag and builds the policy's Action through the
 * ProtectionRuleEngineManager singleton. That singleton must exist before any policy is
 * constructed. Subclasses call newRASPRules with their own rule-collection schema to turn
 * configured rules into RASPRule objects, keeping only the enabled ones. getData writes the flag
 * and the action back on top of the parent's serialized form, using the same schema attributes
 * they were read from.
 */
package com.zoho.security.rasp;

import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.agent.protection.policy.ProtectionRuleEngineManager;
import com.zoho.security.agent.protection.policy.WAFPolicy;
import com.zoho.security.config.ConfigAttributeSchema;
import com.zoho.security.config.ConfigData;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.rule.RuleException;
import com.zoho.security.core.rule.action.Action;
import com.zoho.security.rule.Rule;
import com.zoho.security.rule.error.RuleErrorCode;
import com.zoho.security.util.WAFCommonUtil;
import com.zoho.security.util.error.GeneralErrorCode;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.format.FormatFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class RASPPolicy extends WAFPolicy{
	private static final Logger LOGGER = Logger.getLogger(RASPPolicy.class.getName());
	private final boolean useBuiltInDetectionsEnabled;
	private final Action action;
	

	/**
	 * Order matters: initializeAction is overridable and runs here, so a subclass override
	 * executes before that subclass's own fields are assigned.
	 */
	public RASPPolicy(ConfigData data) throws RuleException, ConfigValidationException, com.zoho.security.rule.error.RuleException {
		super(data.getData());
		this.useBuiltInDetectionsEnabled = data.get(RASPPolicySchema.USE_BUILTIN_DETECTIONS);
		this.action = initializeAction(data);
	}

	protected Collection<RASPRule> newRASPRules(ConfigAttributeSchema<Collection<DataFormat<?>>> raspRuleConfigSchema, ConfigData policyData) throws com.zoho.security.rule.error.RuleException {
		Map<String, RASPRule> raspRules = new HashMap<>();
		try {
			// The lambda receives each rule's name and data; any failure, including a config error
			// inside a single RASPRule, aborts the whole set and is rethrown as INVALID_RULE.
			raspRules = policyData.get(raspRuleConfigSchema, (ruleName, ruleData) -> new RASPRule(ruleData));
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE, " Failed to create RASPRule for policy: "+this.getName(), e);
			throw new com.zoho.security.rule.error.RuleException(RuleErrorCode.INVALID_RULE, e);
		}

		if(WAFCommonUtil.isValid(raspRules)) {
			// removeIf on the values view deletes the map entries themselves, so disabled rules
			// are dropped entirely; if every rule is disabled the returned collection is empty,
			// not null.
			raspRules.values().removeIf(raspRule -> !raspRule.enabled);
			return raspRules.values();
		}
		return null;
	}

	protected Action initializeAction(ConfigData data) throws com.zoho.security.rule.error.RuleException, ConfigValidationException {
		if (ProtectionRuleEngineManager.getInstance() == null) {
			throw new ConfigValidationException(WAFConfigurationException.WAFConfigurationErrorCode.RULE_ENGINE_MANAGER_INITIALIZATION_FAILED, "ProtectionRuleEngineManager is not initialized. initialize it before creating RASPPolicy");
		}
		return ProtectionRuleEngineManager.getInstance().newActionInstance(data.get(RASPPolicySchema.ACTION));
	}

	@Override
	protected Rule getNewRuleInstance(DataFormat protectionRuleData) throws com.zoho.security.rule.error.RuleException {
		// Rules for these policies are built through newRASPRules, not through the parent's
		// per-rule hook, so this hook always throws.
		throw new com.zoho.security.rule.error.RuleException(GeneralErrorCode.UNSUPPORTED_OPERATION);
	}
	
	public boolean isUseBuiltInDetectionsEnabled() {
		return useBuiltInDetectionsEnabled;
	}
	
	public Action getAction() {
		return action;
	}
	
	@Override
	public DataFormat getData(FormatFactory formatter) { 
		DataFormat data = super.getData(formatter);
		RASPPolicySchema.USE_BUILTIN_DETECTIONS.putAttributeValue(this.useBuiltInDetectionsEnabled, data);
		RASPPolicySchema.ACTION.putAttributeValue(this.action.getData(formatter),data);
		return data;
	}
}
