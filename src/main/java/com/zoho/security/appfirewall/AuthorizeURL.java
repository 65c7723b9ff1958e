/*
 * Guards file, URL, database, ZFS, DFS and SMTP access made while a request is served, using
 * per-request state from Util: the current SecurityRequestWrapper, its ActionRule and a sync flag.
 * Every check method first asks Util.interceptRequest() and does nothing when it returns false. In
 * learning mode each call builds a resource rule with the current stack trace and passes it to
 * storeResourceAccessControlData, which writes it through the configured provider or hands
 * uncached rules to AppFirewallThreadExecutor. Otherwise the call is compared with the rules held
 * by the action rule's AppFirewallActionRule. A mismatch is always logged, and throws
 * IAMSecurityException only when controlling mode is enabled.
 */
package com.zoho.security.appfirewall;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.appfirewall.util.AppFirewallCache;
import com.zoho.security.appfirewall.util.Util;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All access rules are implemented here
 */
public class AuthorizeURL {
	
    /**
     * Shared by all checks: warnings mark sync mismatches, and severe entries mark denials and
     * learning failures.
     */
    private static final Logger LOGGER = Logger.getLogger(AuthorizeURL.class.getName());

	// File access
    public static void checkHDDAccess(String path, ResourceFirewall.OPERATION operation) {
	
		// A path containing appfirewall.properties is neither learned nor checked. The request,
		// properties, action rule, unique path and sync flag are read once and reused by both
		// branches and by every log entry.
		if (!path.contains("appfirewall.properties") && Util.interceptRequest()) {
			SecurityRequestWrapper request = Util.getCurrentRequest();
			SecurityFilterProperties filterProperties = Util.getSecurityFilterProperties();
			ActionRule actionRule = request.getURLActionRule();
			String uniquePath = Util.getUniquePathValue(actionRule);
			boolean sync = Util.getSync();
	
			// Learning and checking exclude each other: while learning mode is on, nothing is
			// denied for this call, whatever controlling mode says.
			if (filterProperties.isAFLearningModeEnabled()) {
				
				try {
					
					// The learned rule stores the path as converted by Util.getFilePath, not the
					// raw argument, together with the operation and the sync flag.
					FileAccessRule fileAccessRule = new FileAccessRule(Util.getFilePath(path), operation, sync);
					fileAccessRule.setResourceStackTrace(new StackTrace(Thread.currentThread().getStackTrace()));
					// A one-element list is built because storeResourceAccessControlData takes a
					// list, which the DB check fills with one rule per table.
					List<ResourceAccessRule> resAccessRules = new ArrayList<>();
					resAccessRules.add(fileAccessRule);
					storeResourceAccessControlData(resAccessRules);
	
				} catch (Exception ex) {
					// Any failure while learning, including one thrown by the provider, is logged
					// with the request details and swallowed, so the file access itself goes
					// ahead.
					LOGGER.log(Level.SEVERE,
							"Exception occurred during resource access learning . Details ::: "
									+ " Resource : File , Cause : {0} , File Path : {1} , Operation : {2} , "
									+ "ActionRule : {3} \n *** Request Details *** request-url : {4} , Remote-Address : {5} , "
									+ "Referer : {6}  & Exception : \n" + ex,
							new Object[] { ex.getMessage(), path, operation, uniquePath, request.getRequestURI(),
									request.getRemoteAddr(), request.getHeader("Referer") });

				}

			} else {
				AppFirewallActionRule rule = actionRule.getAppFirewallActionRule();
				FileAccessRule fRule = rule.getFileAccessControlRule(path);
				
				// If the raw path has no rule, the path is converted with Util.getFilePath, the
				// same form the learning branch records, and looked up again only when the
				// converted value is valid. The reassigned path is also what the log entries below
				// report.
				if(fRule == null)
				{
					path = Util.getFilePath(path);
					if(SecurityUtil.isValid(path))
					{
						fRule = rule.getFileAccessControlRule(path);
					}
				}
				
				String cause = null;
				if (fRule != null) {

					// A sync mismatch only logs a warning and leaves cause null, so this case is
					// never denied or thrown, even in controlling mode.
					if (sync != fRule.getSync()) {
						LOGGER.log(Level.WARNING,
								" Resource Access is not Allowed. Details ::: "
										+ "Resource : File , Cause : {0} , Incoming Path : {1} , Operation : {2} , "
										+ "ActionRule : {3} , *** Stored Rule : {4} ***\n ",
								new Object[] { "Sync Failed", path, operation, uniquePath, fRule });

					} 
					else if ((ResourceFirewall.OPERATION.CREATE != operation || !fRule.isCreate())
							&& (ResourceFirewall.OPERATION.READ != operation || !fRule.isRead())
							&& (ResourceFirewall.OPERATION.UPDATE != operation || !fRule.isUpdate())) {
						// Each clause is true unless the operation is that clause's operation and
						// its flag is set, so access is denied only when no matching permission
						// exists. READ with isRead() true makes the second clause false and is
						// allowed; DELETE makes all three clauses true and is always denied here,
						// since this check has no delete clause.
						cause = "File Operation is Not Allowed";
					}

				} else {
					cause = "File Access Rule is Not Configured";
				}

				// With learning off and controlling mode off, a denied access is only logged and
				// then proceeds.
				if (cause != null) {
					LOGGER.log(Level.SEVERE,
							" Resource Access is not Allowed. Details ::: Resource : File , Cause : {0} , Incoming Path : "
									+ "{1} , Operation : {2} , ActionRule : {3} , *** Stored Rule : {4} ***\n ",
							new Object[] { cause, path, operation, uniquePath, fRule });

					if (filterProperties.isAFControllingModeEnabled()) {
						throw new IAMSecurityException("FILE_ACCESS_NOT_ALLOWED", request.getRequestURI(),
								request.getRemoteAddr(), request.getHeader("Referer"));
					}
				}
			}
		}
	}

    // URL access
    public static void checkURLAccess(String domain, String remotePath, String requestMethod) throws UnknownHostException {

		// Calls whose remote path contains appfirewall or ResourceFirewall, or equals /zfs/invoker
		// exactly, are neither learned nor checked. remotePath must be non-null, because contains
		// is called on it.
		if (Util.interceptRequest() && !remotePath.contains("appfirewall") && !remotePath.contains("ResourceFirewall")
				&& !"/zfs/invoker".equals(remotePath)) {

			SecurityRequestWrapper request = Util.getCurrentRequest();
			SecurityFilterProperties filterProperties = Util.getSecurityFilterProperties();
			ActionRule actionRule = request.getURLActionRule();
			String uniquePath = Util.getUniquePathValue(actionRule);
			boolean sync = Util.getSync();

			if (filterProperties.isAFLearningModeEnabled()) {
				
				try {
					
					// The learned rule keeps the domain, the remote path converted by
					// Util.getURLRemotePath, the sync flag, whether the domain is internal, and
					// the lowercased request method, so GET and get are stored alike; a null
					// method stays null.
					URLAccessRule urlAccessRule = new URLAccessRule(domain, Util.getURLRemotePath(remotePath), sync, Util.isInternalDomain(domain),
																	requestMethod == null ? null : requestMethod.toLowerCase(), new StackTrace(Thread.currentThread().getStackTrace()));
					List<ResourceAccessRule> resAccessRules = new ArrayList<>();
					resAccessRules.add(urlAccessRule);
					storeResourceAccessControlData(resAccessRules);

				} catch (Exception ex) {
					LOGGER.log(Level.SEVERE,
							"Exception occurred during resource access learning . Details ::: "
									+ " Resource : URL , Cause : {0} , Accessed Domain : {1} , Remote Path : {2} , "
									+ "Request Method : {3} , ActionRule : {4} \n *** Request Details *** request-url : {5} , "
									+ "Referer : {6}  & Exception : \n" + ex,
							new Object[] { ex.getMessage(), domain, remotePath, requestMethod, 
											uniquePath, request.getRequestURI(), request.getHeader("Referer") });

				}

			} else {
				AppFirewallActionRule rule = actionRule.getAppFirewallActionRule();
				// Rules are keyed by domain and path joined with no separator: domain host with
				// remotePath /v1/users gives the key host/v1/users, while an invalid remotePath
				// leaves the key as the bare domain.
				String uniqueDomain = SecurityUtil.isValid(remotePath) ? domain+remotePath : domain;
				URLAccessRule urlACRule = rule.getURLAccessControlRule(uniqueDomain);
				
				// The retry runs only when the first lookup failed and remotePath was valid; it
				// uses the converted remote path, the form the learning branch stores, and the log
				// entries below show that converted value.
				if(urlACRule == null && SecurityUtil.isValid(remotePath))
				{
					remotePath = Util.getURLRemotePath(remotePath);
					if(SecurityUtil.isValid(remotePath))
					{
						urlACRule = rule.getURLAccessControlRule(domain+remotePath);
					}
				}
				
				String cause = null;
				if (urlACRule != null) {

					// As with files, a sync mismatch is only warned about, and the method and
					// domain checks below are skipped.
					if (sync != urlACRule.getSync()) {
						LOGGER.log(Level.WARNING,
								" Resource Access is not Allowed. Details ::: Resource : URL , Cause : {0} , Accessed Domain "
								+ ": {1} , Remote-path : {2} , Request-method : {3} , Sync : {4} , ActionRule : {5} , "
								+ "*** Stored Rule : {6} *** \n", 
								new Object[] { "Sync Failed", domain, remotePath, requestMethod, sync, uniquePath, urlACRule });

					} 
					else if ((SecurityUtil.isValid(requestMethod)) && !urlACRule.isMethodAllowed(requestMethod.toLowerCase())) {
						// The method check is skipped when SecurityUtil.isValid rejects
						// requestMethod; otherwise the lowercased method must be allowed by the
						// stored rule.
						cause = "Request Method is Not Allowed";

					} else {
						// The rule's internal flag must equal the domain's current one: a rule
						// learned for an internal domain denies an external domain and the
						// reverse, an exclusive-or of the two flags.
						boolean isInternalDomain = Util.isInternalDomain(domain);

						if ((urlACRule.isInternalDomain() && !isInternalDomain)
								|| (!urlACRule.isInternalDomain() && isInternalDomain)) {
							cause = " Accessed Domain is Not Allowed";
						}
					}

				} else {
					cause = "URL Access Rule is Not Configured";
				}

				// The thrown exception carries the request URI, remote address and Referer header
				// alongside its code.
				if (cause != null) {
					LOGGER.log(Level.SEVERE,
							" Resource Access is not Allowed. Details ::: Resource : URL , Cause : {0} , Accessed Domain "
							+ ": {1} , Remote-path : {2} , Request-method : {3} , Sync : {4} , ActionRule : {5} , "
							+ "*** Stored Rule : {6} *** \n", 
							new Object[] { cause, domain, remotePath, requestMethod, sync, uniquePath, urlACRule });

					if (filterProperties.isAFControllingModeEnabled()) {
						throw new IAMSecurityException("URL_ACCESS_NOT_ALLOWED", request.getRequestURI(),
								request.getRemoteAddr(), request.getHeader("Referer"));
					}
				}
			}
		}
	}
	
	//DB access
    public static void checkDBAccess(List<String> tableList, int operation, boolean isRelationalAPICall) {

		// DB checks take a whole table list and an int operation code, and the action rule is read
		// from the request each time it is needed.
		if (Util.interceptRequest()) {

			SecurityRequestWrapper request = Util.getCurrentRequest();
			SecurityFilterProperties filterProperties = Util.getSecurityFilterProperties();
			boolean sync = Util.getSync();
			String uniquePath = Util.getUniquePathValue(request.getURLActionRule());

			if (filterProperties.isAFLearningModeEnabled()) {
				
				try {
					
					List<ResourceAccessRule> dbRuleList = new ArrayList<>();
					// A null table list stores an empty list.
					if(tableList != null)
					{
						for (String tableName : tableList) {
							// Returning here skips storeResourceAccessControlData, so if any table
							// name starts with AppFirewall, none of the list is recorded,
							// including tables already added before it.
							if(tableName.startsWith("AppFirewall"))
							{
								// preventing operations on app firewall tables like AppFirewallRule.
								return;
							}
							// Each table becomes its own rule with the same API flag, operation
							// and sync value, and each captures its own stack trace.
							DBAccessRule rule = new DBAccessRule(tableName, isRelationalAPICall, operation, sync);
							rule.setResourceStackTrace(new StackTrace(Thread.currentThread().getStackTrace()));
							dbRuleList.add(rule);
						}
					}
					storeResourceAccessControlData(dbRuleList);

				} catch (Exception ex) {
					LOGGER.log(Level.SEVERE,
							"Exception occurred during resource access learning . Details ::: "
									+ " Resource : DB , Cause : {0} , Tables List : {1} , Operation : {2} , ActionRule : {3} \n *** "
									+ "Request Details *** request-url : {4} , Referer : {5}  & Exception : \n" + ex,
							new Object[] { ex.getMessage(), tableList, operation, uniquePath, request.getRequestURI(),
									request.getHeader("Referer") });

				}

			} else {
				// Stored rules are nested first by the DB implementation string derived from
				// isRelationalAPICall, then by table name.
				Map<String, Map<String, DBAccessRule>> dbAccessRule = request.getURLActionRule().getAppFirewallActionRule().getDBAccessControlRules();
				String dbImpl = Util.getDBImplementationAsString(isRelationalAPICall);
				
				// Each table is checked in turn. In controlling mode the first denied table throws
				// and the remaining tables are not checked. A null table list checks nothing.
				for(String tableName : tableList == null ? Collections.<String>emptyList() : tableList)
				{
					String cause = null;
					DBAccessRule dbAcRule = null;
					
					// A missing implementation key or table name counts as not configured; the
					// isEmpty test only short-cuts the two containsKey lookups.
					if(!dbAccessRule.isEmpty() && dbAccessRule.containsKey(dbImpl) && dbAccessRule.get(dbImpl).containsKey(tableName))
					{
						dbAcRule = dbAccessRule.get(dbImpl).get(tableName);
						// An empty operations list from the stored rule allows every operation;
						// otherwise the int operation must be in it, so stored operations [1, 2]
						// allow 2 and deny 3.
						List<Integer> operations = Util.getOperationsFromDBRule(dbAcRule);
						
						// A sync mismatch only warns, so that table passes, and the loop moves on
						// to the next one.
						if (sync != dbAcRule.getSync()) {
							LOGGER.log(Level.WARNING,
									" Resource Access is not Allowed. Details ::: Resource : DB , Cause : {0} , Table Name : {1} "
									+ ", Operation : {2} , DB Implementation : {3} , Sync : {4} , ActionRule : {5} , "
									+ "*** Stored Rule : {6} *** \n",
									new Object[] { "Sync Failed", tableName, operation, dbImpl, sync, uniquePath, dbAcRule });
						
						} else if (!operations.isEmpty() && !operations.contains(operation)) {
							cause = "DB Operation is Not Allowed";
						}
						
					}else {
						cause = "DB Access Rule is Not Configured";
					}
					
					if (cause != null) {
						LOGGER.log(Level.SEVERE,
								" Resource Access is not Allowed. Details ::: Resource : DB , Cause : {0} , Table Name : {1} , "
								+ "Operation : {2} , DB Implementation : {3} , Sync : {4} , ActionRule : {5} , "
								+ "*** Stored Rule : {6} *** \n",
								new Object[] { cause, tableName, operation, dbImpl, sync, uniquePath, dbAcRule });
	
						if (filterProperties.isAFControllingModeEnabled()) {
							throw new IAMSecurityException("DB_ACCESS_NOT_ALLOWED", request.getRequestURI(),
									request.getRemoteAddr(), request.getHeader("Referer"));
						}
					}
				}
			}
		}
	}
	
	// ZFS access
    public static void checkZFSAccess(String space, ResourceFirewall.OPERATION operation) {

		// Unlike files and URLs, the space name is used as given for both learning and lookup,
		// with no conversion and no second lookup.
		if (Util.interceptRequest()) {
			SecurityRequestWrapper request = Util.getCurrentRequest();
			SecurityFilterProperties filterProperties = Util.getSecurityFilterProperties();
			ActionRule actionRule = request.getURLActionRule();
			String uniquePath = Util.getUniquePathValue(actionRule);
			boolean sync = Util.getSync();

			if (filterProperties.isAFLearningModeEnabled()) {
				
				try {
	
					ZFSAccessRule zfsAccessRule = new ZFSAccessRule(space, operation, sync);
					zfsAccessRule.setResourceStackTrace(new StackTrace(Thread.currentThread().getStackTrace()));
					List<ResourceAccessRule> resAccessRules = new ArrayList<>();
					resAccessRules.add(zfsAccessRule);
					storeResourceAccessControlData(resAccessRules);
	
				} catch (Exception ex) {
					LOGGER.log(Level.SEVERE,
							"Exception occurred during resource access learning . Details ::: "
									+ " Resource : ZFS , Cause : {0} , ZFS Space : {1} , Operation : {2} , ActionRule : {3} "
									+ "\n *** Request Details *** request-url : {4} , Remote-Address : {5} , Referer : {6} "
									+ " & Exception : \n" + ex,
							new Object[] { ex.getMessage(), space, operation, uniquePath, request.getRequestURI(),
									request.getRemoteAddr(), request.getHeader("Referer") });
	
				}
	
			} else {
				AppFirewallActionRule afActionRule = actionRule.getAppFirewallActionRule();
				ZFSAccessRule rule = afActionRule.getZFSAccessControlRule(space);
	
				String cause = null;
				if (rule != null) {
	
					if (sync != rule.getSync()) {
						LOGGER.log(Level.WARNING,
							" Resource Access is not Allowed. Details ::: Resource : ZFS , Cause : {0} , ZFS Space : {1} , "
							+ "Operation : {2} , Sync : {3} , ActionRule : {4} , *** Stored Rule : {5} *** \n",
							new Object[] { "Sync Failed", space, operation, sync, uniquePath, rule });
	
					} 
					else if ((ResourceFirewall.OPERATION.CREATE != operation || !rule.isCreate())
	
							&& (ResourceFirewall.OPERATION.READ != operation || !rule.isRead())
	
							&& (ResourceFirewall.OPERATION.UPDATE != operation || !rule.isUpdate())
	
							&& (ResourceFirewall.OPERATION.DELETE != operation || !rule.isDelete())) {
								// The same test as for files, with a fourth clause, so DELETE is
								// allowed when the stored rule's isDelete() is true; an operation
								// matching no clause is denied.
								cause = "ZFS Operation is Not Allowed";
	
					}
	
				} else {
					cause = "ZFS Access Rule is Not Configured";
				}
	
				if (cause != null) {
					LOGGER.log(Level.SEVERE,
							" Resource Access is not Allowed. Details ::: Resource : ZFS , Cause : {0} , ZFS Space : {1} , "
							+ "Operation : {2} , Sync : {3} , ActionRule : {4} , *** Stored Rule : {5} *** \n", 
							new Object[] { cause, space, operation, sync, uniquePath, rule });
	
					// This exception carries only its code, without the request URI, address and
					// Referer that the file, URL and DB checks attach.
					if (filterProperties.isAFControllingModeEnabled()) {
						throw new IAMSecurityException("ZFS_ACCESS_NOT_ALLOWED");
					}
				}
			}
		}
	}
	
	// DFS access
    public static void checkDFSAccess(String space, ResourceFirewall.OPERATION operation) {

		if (Util.interceptRequest()) {

			SecurityRequestWrapper request = Util.getCurrentRequest();
			SecurityFilterProperties filterProperties = Util.getSecurityFilterProperties();
			ActionRule actionRule = request.getURLActionRule();
			String uniquePath = Util.getUniquePathValue(actionRule);
			boolean sync = Util.getSync();

			if (filterProperties.isAFLearningModeEnabled()) {
				
				try {
					
					DFSAccessRule dfsAccessRule = new DFSAccessRule(space, operation, sync);
					dfsAccessRule.setResourceStackTrace(new StackTrace(Thread.currentThread().getStackTrace()));
					List<ResourceAccessRule> resAccessRules = new ArrayList<>();
					resAccessRules.add(dfsAccessRule);
					storeResourceAccessControlData(resAccessRules);

				} catch (Exception ex) {
					LOGGER.log(Level.SEVERE,
							"Exception occurred during resource access learning . Details ::: "
									+ " Resource : DFS , Cause : {0} , DFS Space : {1} , Operation : {2} , ActionRule : {3} \n "
									+ "*** Request Details *** request-url : {4} , Remote-Address : {5} , Referer : {6}  & Exception : \n"
									+ ex,
							new Object[] { ex.getMessage(), space, operation, uniquePath, request.getRequestURI(),
									request.getRemoteAddr(), request.getHeader("Referer") });

				}

			} else {
				// Mirrors the ZFS check, using the DFS rule stored for the space in the action
				// rule.
				DFSAccessRule rule = actionRule.getAppFirewallActionRule().getDFSAccessControlRule(space);
				String cause = null;

				if (rule != null) {

					if (sync != rule.getSync()) {
						LOGGER.log(Level.WARNING,
								" Resource Access is not Allowed. Details ::: Resource : DFS , Cause : {0} , DFS Space : {1} , "
								+ "Operation : {2} , Sync : {3} , ActionRule : {4} , *** Stored Rule : {5} *** \n", 
								new Object[] { "Sync Failed", space, operation, sync, uniquePath, rule });

					} 
					else if ((ResourceFirewall.OPERATION.CREATE != operation || !rule.isCreate())

							&& (ResourceFirewall.OPERATION.READ != operation || !rule.isRead())

							&& (ResourceFirewall.OPERATION.UPDATE != operation || !rule.isUpdate())

							&& (ResourceFirewall.OPERATION.DELETE != operation || !rule.isDelete())) {
								// As for ZFS, the operation must match one of the four permission
								// flags set on the stored rule.
								cause = "DFS Operation is Not Allowed";
					}

				} else {
					cause = "DFS Access Rule is Not Configured";
				}

				if (cause != null) {
					LOGGER.log(Level.SEVERE, 
							" Resource Access is not Allowed. Details ::: Resource : DFS , Cause : {0} , DFS Space : {1} , "
							+ "Operation : {2} , Sync : {3} , ActionRule : {4} , *** Stored Rule : {5} *** \n", 
							new Object[] { cause, space, operation, sync, uniquePath, rule });

					if (filterProperties.isAFControllingModeEnabled()) {
						throw new IAMSecurityException("DFS_ACCESS_NOT_ALLOWED");
					}
				}
			}
		}
	}
	
	// SMTP access
    public static void checkSMTPAccess() {

		// SMTP has no target or operation, so learning records only an SMTPAccessRule with the
		// sync flag and stack trace.
		if (Util.interceptRequest()) {

			SecurityRequestWrapper request = Util.getCurrentRequest();
			SecurityFilterProperties filterProperties = Util.getSecurityFilterProperties();
			ActionRule actionRule = request.getURLActionRule();
			String uniquePath = Util.getUniquePathValue(actionRule);
			boolean sync = Util.getSync();

			if (filterProperties.isAFLearningModeEnabled()) {

				try {

					SMTPAccessRule smtpAccessRule = new SMTPAccessRule(sync);
					smtpAccessRule.setResourceStackTrace(new StackTrace(Thread.currentThread().getStackTrace()));
					List<ResourceAccessRule> resAccessRules = new ArrayList<>();
					resAccessRules.add(smtpAccessRule);
					storeResourceAccessControlData(resAccessRules);

				} catch (Exception ex) {
					LOGGER.log(Level.SEVERE,
							"Exception occurred during resource access learning . Details ::: "
									+ " Resource : SMTP , Cause : {0} , ActionRule : {1} \n "
									+ "*** Request Details *** request-url : {2} , "
									+ "Remote-Address : {3} , Referer : {4}  & Exception : \n"
									+ ex,
							new Object[] { ex.getMessage(), uniquePath, request.getRequestURI(),
									request.getRemoteAddr(), request.getHeader("Referer") });

				}

			} else {
				SMTPAccessRule rule = actionRule.getAppFirewallActionRule().getSMTPAccessControlRule();
				String cause = null;

				// A configured rule is all that is needed: there is no operation to compare, and a
				// sync mismatch only warns, so the sole denial is a missing rule.
				if (rule != null) {

					if (sync != rule.getSync()) {
						LOGGER.log(Level.WARNING,
								" Resource Access is not Allowed. Details ::: Resource : SMTP , Cause : {0} , Sync : {1} , ActionRule : {2} , "
								+ "*** Stored Rule : {3} *** \n", 
								new Object[] { "Sync Failed", sync, uniquePath, rule });

					}
				} else {
					cause = "SMTP Access Rule is Not Configured";
				}

				if (cause != null) {
					LOGGER.log(Level.SEVERE,
							" Resource Access is not Allowed. Details ::: Resource : SMTP , Cause : {0} , Sync : {1} , ActionRule : {2} , "
							+ "*** Stored Rule : {3} *** \n", 
							new Object[] { cause, sync, uniquePath, rule });

					if (filterProperties.isAFControllingModeEnabled()) {
						throw new IAMSecurityException("SMTP_ACCESS_NOT_ALLOWED");
					}
				}
			}
		}
	}

	// Store learned access rules through the configured app firewall provider
    public static void storeResourceAccessControlData(List<ResourceAccessRule> resourceRules) throws Exception {
		// Without a current request, nothing is stored and no error is raised. The context name
		// and unique URL scope every rule stored below.
		SecurityRequestWrapper request = Util.getCurrentRequest();
		if (request != null) {
			String webContext = request.getContextName();
			String uniqueURL = Util.getUniquePathValue(request.getURLActionRule());
			ResourceFirewall provider = Util.getSecurityFilterProperties().getAppFirewallProvider();
			// A file-storage provider receives every rule directly, one call per rule with the
			// service name, and no cache check is made on this path.
			if (Util.isFileStorageImplementation(provider)) {
				for(ResourceAccessRule resourceRule : resourceRules)
				{
					provider.storeResourceAccessControlData(SecurityFilterProperties.getServiceName(), webContext, uniqueURL, resourceRule);
				}
			} else {
				// Other providers skip rules that AppFirewallCache already holds for this context
				// and URL. The remaining rules go together to one AFResourceAccessThread handed to
				// AppFirewallThreadExecutor, and nothing is queued when all of them are cached.
				if (resourceRules != null) {
					List<ResourceAccessRule> resAccessRules = new ArrayList<>();
					for (ResourceAccessRule resourceRule : resourceRules) {
						if (!AppFirewallCache.isResourceRuleCached(webContext, uniqueURL, resourceRule)) {
							resAccessRules.add(resourceRule);
						}
					}
					if(!resAccessRules.isEmpty())
					{
						AFResourceAccessThread resThread = new AFResourceAccessThread(webContext, uniqueURL, resAccessRules);
						AppFirewallThreadExecutor.execute(resThread);
					}
				}
			}
		}
	}
}
