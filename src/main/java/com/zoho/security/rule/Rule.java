package com.zoho.security.rule;

/**
 * A protection rule of a WAF policy.
 */
public abstract class Rule {
}
