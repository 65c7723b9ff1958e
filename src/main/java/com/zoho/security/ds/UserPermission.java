/*
 * Works out which principals describe the caller acting on one user, dataspace and resource, and
 * looks up the access control list configured for that resource. updateCredentials runs
 * updatePrincipals and then updateAccessControlList. The principals depend on the request bound to
 * the current thread: with no request, a system or scheduler principal is added; with a
 * SecurityRequestWrapper, a public, client portal or signed-in set of principals is added.
 * Principals are appended to the held list rather than replacing it, so repeated calls accumulate
 * duplicate entries.
 */
package com.zoho.security.ds;

import com.adventnet.iam.Group;
import com.adventnet.iam.IAMException;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.ds.rule.AccessControlList;
import com.zoho.security.ds.rule.DSAccessControlConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class UserPermission {	
	private static final Logger LOGGER = Logger.getLogger(UserPermission.class.getName());
	
	/**
	 * -1 marks an unknown id; the CURRENT_USER test below only compares the two ids when neither
	 * is -1.
	 */
	private long id = -1,dataspaceID = -1;
	private String resource = null;
	/**
	 * setPrincipals swaps in the caller's list, and updatePrincipals then appends to that same
	 * list.
	 */
	private List<String> principals = new ArrayList<>();
	private AccessControlList accessControlList = null;
	
	public UserPermission(long userId, long dataspaceId, String resourceId){
		this.id = userId;
		this.dataspaceID = dataspaceId;
		this.resource = resourceId;
	}
	
	public long getId() {
		return id;
	}

	public long getDataspaceID() {
		return dataspaceID;
	}

	public String getResource() {
		return resource;
	}
	
	public void setPrincipals(List<String> principals) {
		this.principals = principals;
	}

	public List<String> getPrincipals() {
		return principals;
	}
		
	public AccessControlList getAccessControlList() {
		return accessControlList;
	}

	public void updateCredentials() {
		updatePrincipals();
		updateAccessControlList();
	}
	
	public void updateAccessControlList() {
		accessControlList = DSAccessControlConfig.getAccessControl(resource);
	}
	
	public void updatePrincipals() 
	{
		HttpServletRequest request = SecurityUtil.getCurrentRequest();
		// With no request on the thread, only one principal is added: SYSTEM_USER if a service
		// name is configured, otherwise SCHEDULER.
		if(request == null) {
			if(SecurityFilterProperties.getServiceName() != null) {
				principals.add(UserPrincipal.SYSTEM_USER.getValue());	
			} else {
				principals.add(UserPrincipal.SCHEDULER.getValue());	
			}
			return;
		}

		if(request instanceof SecurityRequestWrapper) {
			SecurityRequestWrapper secureRequest = (SecurityRequestWrapper) request;
			
			User user = IAMUtil.getCurrentUser();
			// No signed-in user means PUBLIC_USER alone; AUTH_USER and group or org principals are
			// not added.
			if(user == null) {
				principals.add(UserPrincipal.PUBLIC_USER.getValue());
				return;
			}
			// A client portal user acting on its own account resource gets only
			// CLIENT_PORTAL_USER. For example, resource "123" and getZaid() 123 compare equal as
			// strings.
			if(user.isClientPortalUser() && (resource != null && resource.equals(String.valueOf(user.getZaid())))) {
				principals.add(UserPrincipal.CLIENT_PORTAL_USER.getValue());
				return;
			}

			List<String> dataSpaces = SecurityFilterProperties.getInstance(request).getAuthenticationProvider().getDataSpacesForCurrentUser(request);
			// CURRENT_USER applies when both ids are known and equal (id 42, dataspaceID 42), or
			// when the resource is among the current user's dataspaces. Otherwise SHARED_USER
			// applies if the configured API reports sharing. A caller can also get neither.
			if((id != -1 && dataspaceID != -1 && id == dataspaceID)
					|| (dataSpaces != null && resource != null && dataSpaces.contains(resource))){
				principals.add(UserPrincipal.CURRENT_USER.getValue());
			} else if(DSAccessControlConfig.getUserPermissionAPIImpl() != null 
					&& DSAccessControlConfig.getUserPermissionAPIImpl().isSharedUser(secureRequest, id, dataspaceID, resource)) {
				principals.add(UserPrincipal.SHARED_USER.getValue());
			}
			
			if(secureRequest.getURLActionRule() != null) {
				// Adds one "ROLE:role"-style principal for each role in the URL rule that the
				// request's user holds.
				String[] roles = secureRequest.getURLActionRule().getRoles();
				if(roles != null) {
					for(String role: roles) {
						if(secureRequest.isUserInRole(role)){
							principals.add(UserPrincipal.ROLE.getValue() + ":" + role);
						}
					}
				}
			}
			
			// Every signed-in user reaching this point gets AUTH_USER, whether or not CURRENT_USER
			// or SHARED_USER was added.
			principals.add(UserPrincipal.AUTH_USER.getValue());
			
	    	try {
				Iterator<Group> groups = IAMUtil.getCurrentUserGroupsForSharingIterator();
				if(groups != null) {
					while(groups.hasNext()){
						Group group = groups.next();
						principals.add(UserPrincipal.ZGID.getValue() + String.valueOf(group.getZGID()));
					}
				}
			} catch (IAMException e) {
				// A failure to read groups is only logged, so the org principal is still added and
				// the method completes without group principals.
				LOGGER.log(Level.SEVERE, "IAM Exception on getting groups {0}", e.getMessage());
			} 
	    	
	    	if(IAMUtil.getCurrentUserOrg() != null){
		    	principals.add(UserPrincipal.ZOID.getValue() + String.valueOf(IAMUtil.getCurrentUserOrg().getZOID()));
	    	}
		} else {	    
			// A request of any other type gets no principals at all.
			LOGGER.log(Level.SEVERE, "Instance of the Request is not SecurityRequestWrapper : {0}", request.getClass().getName());
		}
	}
}
