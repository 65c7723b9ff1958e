package com.zoho.security.rasp;

import com.zoho.security.agent.WAFContext;
import com.zoho.security.core.attack.Attack;
import com.zoho.security.core.attack.AttackMeta;
import com.zoho.security.core.event.WAFOrgEvent;
import com.zoho.security.rasp.error.RASPException;
import com.zoho.security.rasp.error.RASPProtectionErrorCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Checks one guarded operation against a kind of RASP policy: the caller runs
 * validateBeforeExecution() before the operation, validateAfterExecution() after it and
 * validateOnError(error) when it fails. A detected attack is logged and kept; when the policy's
 * action blocks, the before and after checks throw RASPException with the block error code.
 * Nothing is checked while RASP is disabled.
 */
public abstract class RASPValidator<P extends RASPPolicy> {

    private static final Logger LOGGER = Logger.getLogger(RASPValidator.class.getName());

    protected final WAFContext wafContext;
    private final Collection<P> policies;
    private final RASPConfiguration raspConfig;
    private final List<Attack> attacks = new ArrayList<>();

    protected RASPValidator(WAFContext wafContext, Collection<P> policies, RASPConfiguration raspConfig) {
        this.wafContext = wafContext;
        this.policies = policies;
        this.raspConfig = raspConfig;
    }

    protected abstract RASPProtectionErrorCode getBlockErrorCode();

    protected abstract void evaluatePolicyBeforeExecution(P policy) throws RASPException;

    protected abstract void evaluatePolicyAfterExecution(P policy) throws RASPException;

    protected abstract void evaluatePolicyOnError(P policy, Throwable error);

    private boolean isEnabled() {
        return raspConfig != null && raspConfig.isRASPEnabled() && policies != null;
    }

    public void validateBeforeExecution() throws RASPException {
        if (isEnabled()) {
            for (P policy : policies) {
                evaluatePolicyBeforeExecution(policy);
            }
        }
    }

    public void validateAfterExecution() throws RASPException {
        if (isEnabled()) {
            for (P policy : policies) {
                evaluatePolicyAfterExecution(policy);
            }
        }
    }

    public void validateOnError(Throwable error) {
        if (isEnabled()) {
            for (P policy : policies) {
                evaluatePolicyOnError(policy, error);
            }
        }
    }

    /**
     * The attacks detected so far.
     */
    public List<Attack> getAttacks() {
        return attacks;
    }

    /**
     * True when the rule's regex is found in the input.
     */
    protected boolean evaluateRule(RASPRule rule, String input) {
        return rule.regex != null && input != null && rule.regex.matcher(input).find();
    }

    /**
     * The attack, with the current stack (cut to the configured limit) when stack traces are on.
     */
    protected Attack newAttack(String attackName, AttackMeta meta, WAFOrgEvent.SEVERITY_TYPE severity, String payload) {
        List<StackTraceElement> stackTrace = null;
        if (raspConfig != null && raspConfig.isAttackStackTraceEnabled()) {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            stackTrace = Arrays.asList(stack).subList(0, Math.min(stack.length, raspConfig.getAttackStackTraceLimit()));
        }
        return new Attack(attackName, meta, severity, payload, stackTrace);
    }

    protected void doActionOnAttackBeforeExecution(P policy, Attack attack) throws RASPException {
        attacks.add(attack);
        LOGGER.log(Level.SEVERE, "RASP policy {0} ({1}) detected {2}", new Object[]{policy.getName(), policy.getAction().getType(), attack});
        if (policy.getAction().isBlock()) {
            throw new RASPException(getBlockErrorCode(), attack);
        }
    }

    protected void doActionOnAttackOnExecutionError(P policy, Throwable error, Attack attack) {
        attacks.add(attack);
        LOGGER.log(Level.WARNING, "RASP policy {0} detected {1} on the error {2}", new Object[]{policy.getName(), attack, error.getMessage()});
    }
}
