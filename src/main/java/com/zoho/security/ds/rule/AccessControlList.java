/*
 * Wraps a list of principal strings, stored as passed without a copy, that DSAccessControlConfig
 * keeps per resource name.
 */
package com.zoho.security.ds.rule;

import java.util.List;

/**
 * The principals allowed on one resource.
 */
public class AccessControlList {

	private final List<String> allowedPrincipals;

	public AccessControlList(List<String> allowedPrincipals) {
		this.allowedPrincipals = allowedPrincipals;
	}

	public List<String> getAllowedPrincipals() {
		return allowedPrincipals;
	}
}
