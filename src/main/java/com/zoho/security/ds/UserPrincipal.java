package com.zoho.security.ds;

/**
 * The kinds of principal a user holds for a resource; ROLE, ZGID and ZOID are prefixes of the
 * role name, group id and org id.
 */
public enum UserPrincipal {
	SYSTEM_USER("SYSTEM_USER"), SCHEDULER("SCHEDULER"), PUBLIC_USER("PUBLIC_USER"), CLIENT_PORTAL_USER("CLIENT_PORTAL_USER"),
	CURRENT_USER("CURRENT_USER"), SHARED_USER("SHARED_USER"), ROLE("ROLE"), AUTH_USER("AUTH_USER"), ZGID("ZGID:"), ZOID("ZOID:");

	private final String value;

	UserPrincipal(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
