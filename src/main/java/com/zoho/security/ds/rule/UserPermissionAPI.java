package com.zoho.security.ds.rule;

import com.adventnet.iam.security.SecurityRequestWrapper;

/**
 * The application's answer to whether a resource of a dataspace is shared with the current user;
 * handed in through DSAccessControlConfig.setUserPermissionAPIImpl.
 */
public interface UserPermissionAPI {

	boolean isSharedUser(SecurityRequestWrapper request, long userId, long dataspaceId, String resource);
}
