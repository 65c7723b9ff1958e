package com.zoho.security.agent.protection.policy;

import com.zoho.security.core.rule.action.Action;
import com.zoho.security.rule.error.RuleErrorCode;
import com.zoho.security.rule.error.RuleException;
import com.zoho.security.util.format.DataFormat;

/**
 * Builds the actions of the protection policies; it exists once initialize() has run (at the
 * start of the security filter).
 */
public class ProtectionRuleEngineManager {

    private static volatile ProtectionRuleEngineManager instance = null;

    public static synchronized void initialize() {
        if (instance == null) {
            instance = new ProtectionRuleEngineManager();
        }
    }

    public static ProtectionRuleEngineManager getInstance() {
        return instance;
    }

    /**
     * The action of an ACTION block (TYPE block or log); a policy without ACTION logs.
     */
    public Action newActionInstance(DataFormat<?> actionData) throws RuleException {
        Object type = actionData == null ? null : actionData.get("TYPE");
        if (type == null) {
            return new Action(Action.TYPE.LOG);
        }
        try {
            return new Action(Action.TYPE.valueOf(type.toString().trim().toUpperCase()));
        } catch (IllegalArgumentException e) {
            throw new RuleException(RuleErrorCode.INVALID_ACTION, e);
        }
    }
}
