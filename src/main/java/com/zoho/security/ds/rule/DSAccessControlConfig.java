package com.zoho.security.ds.rule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The access control lists of the dataspace resources, and the application's sharing check.
 */
public class DSAccessControlConfig {

	private static final Map<String, AccessControlList> ACCESS_CONTROLS = new ConcurrentHashMap<>();
	private static volatile UserPermissionAPI userPermissionAPIImpl = null;

	public static void setAccessControl(String resource, AccessControlList accessControlList) {
		ACCESS_CONTROLS.put(resource, accessControlList);
	}

	/**
	 * The resource's list, or null when none is configured.
	 */
	public static AccessControlList getAccessControl(String resource) {
		return resource == null ? null : ACCESS_CONTROLS.get(resource);
	}

	public static void setUserPermissionAPIImpl(UserPermissionAPI implementation) {
		userPermissionAPIImpl = implementation;
	}

	public static UserPermissionAPI getUserPermissionAPIImpl() {
		return userPermissionAPIImpl;
	}
}
