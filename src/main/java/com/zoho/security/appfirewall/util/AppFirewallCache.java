/*
 * Keeps a shared list of seen web contexts and answers, per action rule, whether a learned
 * resource access and its stack trace are already stored. Rules and trace hashes live on the
 * AppFirewallActionRule that Util.getActionRule returns for the action rule name. Rules are
 * written through ResourceStorageUtil and traces through the action rule's own add methods. The
 * public dispatchers branch on getResourceType and cast to the matching subclass. Every rule and
 * trace check starts with isWebContextCached, so lookups succeed only after addWebContext has
 * registered the context; none of the add methods registers it.
 */
package com.zoho.security.appfirewall.util;

import com.zoho.security.appfirewall.AppFirewallActionRule;
import com.zoho.security.appfirewall.DBAccessRule;
import com.zoho.security.appfirewall.DFSAccessRule;
import com.zoho.security.appfirewall.FileAccessRule;
import com.zoho.security.appfirewall.ResourceAccessRule;
import com.zoho.security.appfirewall.SMTPAccessRule;
import com.zoho.security.appfirewall.URLAccessRule;
import com.zoho.security.appfirewall.ZFSAccessRule;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppFirewallCache {

	private static final Logger LOGGER = Logger.getLogger(AppFirewallCache.class.getName());
	private static final int INITIAL_COUNT = 5;
	/**
	 * One list is shared by all callers for the life of the class, and an initial capacity of 5
	 * only sizes the backing array. getAppFirewallCache hands out this live list, so any change a
	 * caller makes to it affects every later lookup.
	 */
	private static final List<String> APPFIREWALL_CONTEXT_CACHE = new ArrayList<>(INITIAL_COUNT);

	public static List<String> getAppFirewallCache() {
		return APPFIREWALL_CONTEXT_CACHE;
	}

	public static boolean isWebContextCached(String webContext) {
		// A linear scan using equals, so its cost grows with the number of registered contexts.
		return APPFIREWALL_CONTEXT_CACHE.contains(webContext);
	}

	public static void addWebContext(String webContext) {
		// The contains check keeps each context in the list at most once, so registering the same
		// context again has no effect.
		if (!APPFIREWALL_CONTEXT_CACHE.contains(webContext)) {
			APPFIREWALL_CONTEXT_CACHE.add(webContext);
		}
	}

	public static boolean isActionRuleCached(String webContext, String actionRule) {
		// The webContext argument is not used; the answer depends only on the action rule's own
		// existence flag.
		AppFirewallActionRule rule = Util.getActionRule(actionRule).getAppFirewallActionRule();
		if (rule.isAppFirewallRuleExists()) {
			return true;
		}
		return false;
	}

	public static boolean isResourceRuleCached(String webContext, String actionRule, ResourceAccessRule rule) {
		// Each branch casts to the subclass that matches the reported type, and a rule whose type
		// and class disagree throws ClassCastException. A type with no branch falls through to
		// false.
		if (ResourceAccessRule.RESOURCE_TYPE.FILE == rule.getResourceType()) {
			return isFileRuleCached(webContext, actionRule, (FileAccessRule) rule);
		} else if (ResourceAccessRule.RESOURCE_TYPE.URL == rule.getResourceType()) {
			return isURLAccessCached(webContext, actionRule, (URLAccessRule) rule);
		} else if (ResourceAccessRule.RESOURCE_TYPE.DB == rule.getResourceType()) {
			return isDBCached(webContext, actionRule, (DBAccessRule) rule);
		} else if (ResourceAccessRule.RESOURCE_TYPE.ZFS == rule.getResourceType()) {
			return isZFSCached(webContext, actionRule, (ZFSAccessRule) rule);
		} else if (ResourceAccessRule.RESOURCE_TYPE.DFS == rule.getResourceType()) {
			return isDFSCached(webContext, actionRule, (DFSAccessRule) rule);
		} else if (ResourceAccessRule.RESOURCE_TYPE.SMTP == rule.getResourceType()) {
			return isSMTPCached(webContext, actionRule, (SMTPAccessRule) rule);
		}
		return false;
	}

	public static void addResourceRule(String webContext, String actionRule, ResourceAccessRule rule) {
		// Any exception here, including a failed cast, is logged at FINE and swallowed, so the
		// caller cannot tell a stored rule from a failed one. The per-type adders also catch their
		// own exceptions.
		try {
			if (ResourceAccessRule.RESOURCE_TYPE.FILE == rule.getResourceType()) {
				addFileRule(webContext, actionRule, (FileAccessRule) rule);
			} else if (ResourceAccessRule.RESOURCE_TYPE.URL == rule.getResourceType()) {
				addURLAccessRule(webContext, actionRule, (URLAccessRule) rule);
			} else if (ResourceAccessRule.RESOURCE_TYPE.DB == rule.getResourceType()) {
				addDBAccessRule(webContext, actionRule, (DBAccessRule) rule);
			} else if (ResourceAccessRule.RESOURCE_TYPE.ZFS == rule.getResourceType()) {
				addZFSAccessRule(webContext, actionRule, (ZFSAccessRule) rule);
			} else if (ResourceAccessRule.RESOURCE_TYPE.DFS == rule.getResourceType()) {
				addDFSAccessRule(webContext, actionRule, (DFSAccessRule) rule);
			} else if (ResourceAccessRule.RESOURCE_TYPE.SMTP == rule.getResourceType()) {
				addSMTPAccessRule(webContext, actionRule, (SMTPAccessRule) rule);
			}
		} catch (Exception e) {
			LOGGER.log(Level.FINE, " Exception occurred while caching the learned data : " + e);
		}
	}

	/**
	 * True only when the context is known, the action rule exists, and a rule stored under the
	 * same file path already covers this one. An absent or narrower stored rule gives false. The URL,
	 * ZFS and DFS checks follow the same rule with their own keys.
	 */
	private static boolean isFileRuleCached(String webContext, String actionRule, FileAccessRule rule) {
		// && short-circuits, so the action rule is not consulted for an unregistered context.
		if (isWebContextCached(webContext) && isActionRuleCached(webContext, actionRule)) {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			FileAccessRule cachedRule = afActionRule.getFileAccessControlRule(rule.getFilePath());
			if (cachedRule != null && cachedRule.equals(rule)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The webContext argument is not used and the context is not registered here. isFileRuleCached
	 * keeps returning false until addWebContext has been called for that context.
	 */
	public static void addFileRule(String webContext, String actionRule, FileAccessRule fileAccessRule) {
		try {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			ResourceStorageUtil.addFileAccessControlRule(afActionRule, fileAccessRule);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, " Exception occurred while caching the learned data : " + e);
		}
	}

	private static boolean isURLAccessCached(String webContext, String actionRule, URLAccessRule rule) {
		if (isWebContextCached(webContext) && isActionRuleCached(webContext, actionRule)) {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			URLAccessRule cachedRule = afActionRule.getURLAccessControlRule(rule.getUniqueDomain());
			if (cachedRule != null && cachedRule.equals(rule)) {
				return true;
			}
		}
		return false;
	}

	public static void addURLAccessRule(String webContext, String actionRule, URLAccessRule urlAccessRule) {
		try {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			ResourceStorageUtil.addURLAccessControlRule(afActionRule, urlAccessRule);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, " Exception occurred while caching the learned data : " + e);
		}
	}

	private static boolean isDBCached(String webContext, String actionRule, DBAccessRule rule) {
		if (isWebContextCached(webContext) && isActionRuleCached(webContext, actionRule)) {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			// DB rules sit in a two-level map. The outer key is the string
			// Util.getDBImplementationAsString makes from the direct-SQL flag, and the inner key
			// is the table name. The same table, reached once through a direct SQL call and once
			// otherwise, is therefore stored and matched separately. The containsKey check ensures
			// an absent outer key never yields a null map before the inner lookup.
			if (afActionRule.getDBAccessControlRules().containsKey(Util.getDBImplementationAsString(rule.isDirectSQLCall()))) {
				DBAccessRule cachedRule = afActionRule.getDBAccessControlRules().get(Util.getDBImplementationAsString(rule.isDirectSQLCall())).get(rule.getTableName());
				// The inner get still returns null when that table has no rule under this
				// implementation key.
				if (cachedRule != null && cachedRule.equals(rule)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void addDBAccessRule(String webContext, String actionRule, DBAccessRule dbAccessRule) {
		try {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			ResourceStorageUtil.addDBAccessControlRule(afActionRule, dbAccessRule);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, " Exception occurred while caching the learned data : " + e);
		}
	}

	private static boolean isZFSCached(String webContext, String actionRule, ZFSAccessRule rule) {
		if (isWebContextCached(webContext) && isActionRuleCached(webContext, actionRule)) {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			ZFSAccessRule cachedRule = afActionRule.getZFSAccessControlRule(rule.getZFSSpace());
			if (cachedRule != null && cachedRule.equals(rule)) {
				return true;
			}
		}
		return false;
	}

	public static void addZFSAccessRule(String webContext, String actionRule, ZFSAccessRule zfsAccessRule) {
		try {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			ResourceStorageUtil.addZFSAccessControlRule(afActionRule, zfsAccessRule);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, " Exception occurred while caching the learned data : " + e);
		}
	}

	private static boolean isDFSCached(String webContext, String actionRule, DFSAccessRule rule) {
		if (isWebContextCached(webContext) && isActionRuleCached(webContext, actionRule)) {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			// DFS rules are keyed by the rule's DFS space, as ZFS rules are keyed by their ZFS
			// space.
			DFSAccessRule cachedRule = afActionRule.getDFSAccessControlRule(rule.getDFSSpace());
			if (cachedRule != null && cachedRule.equals(rule)) {
				return true;
			}
		}
		return false;
	}

	public static void addDFSAccessRule(String webContext, String actionRule, DFSAccessRule dfsAccessRule) {
		try {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			ResourceStorageUtil.addDFSAccessControlRule(afActionRule, dfsAccessRule);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, " Exception occurred while caching the learned data : " + e);
		}
	}

	private static boolean isSMTPCached(String webContext, String actionRule, SMTPAccessRule rule) {
		if (isWebContextCached(webContext) && isActionRuleCached(webContext, actionRule)) {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			// Unlike the other types, no key is taken from the rule and equals is not called. Any
			// stored SMTP rule makes this true for every SMTP rule.
			if (afActionRule.getSMTPAccessControlRule() != null) {
				return true;
			}
		}
		return false;
	}

	public static void addSMTPAccessRule(String webContext, String actionRule, SMTPAccessRule smtpAccessRule) {
		try {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			ResourceStorageUtil.addSMTPAccessControlRule(afActionRule, smtpAccessRule);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, " Exception occurred while caching the learned data : " + e);
		}
	}

	/**
	 * True when a rule covering this one is already stored for the key and the current stack trace
	 * has not yet been recorded for it. Unknown types give false.
	 */
	public static boolean isResourceTraceCached(String webContext, String actionRule, ResourceAccessRule rule) {
		if (ResourceAccessRule.RESOURCE_TYPE.FILE == rule.getResourceType()) {
			FileAccessRule fileRule = (FileAccessRule) rule;
			if (isFileRuleCached(webContext, actionRule, fileRule) && !isFileTraceCached(webContext, actionRule, fileRule)) {
				return true;
			}
		} else if (ResourceAccessRule.RESOURCE_TYPE.URL == rule.getResourceType()) {
			URLAccessRule urlAccessRule = (URLAccessRule) rule;
			if (isURLAccessCached(webContext, actionRule, urlAccessRule) && !isURLTraceCached(webContext, actionRule, urlAccessRule)) {
				return true;
			}
		} else if (ResourceAccessRule.RESOURCE_TYPE.DB == rule.getResourceType()) {
			DBAccessRule dbAccessRule = (DBAccessRule) rule;
			if (isDBCached(webContext, actionRule, dbAccessRule) && !isDBTraceCached(webContext, actionRule, dbAccessRule)) {
				return true;
			}
		} else if (ResourceAccessRule.RESOURCE_TYPE.ZFS == rule.getResourceType()) {
			ZFSAccessRule zfsAccessRule = (ZFSAccessRule) rule;
			if (isZFSCached(webContext, actionRule, zfsAccessRule) && !isZFSTraceCached(webContext, actionRule, zfsAccessRule)) {
				return true;
			}
		} else if (ResourceAccessRule.RESOURCE_TYPE.DFS == rule.getResourceType()) {
			DFSAccessRule dfsAccessRule = (DFSAccessRule) rule;
			if (isDFSCached(webContext, actionRule, dfsAccessRule) && !isDFSTraceCached(webContext, actionRule, dfsAccessRule)) {
				return true;
			}
		} else if (ResourceAccessRule.RESOURCE_TYPE.SMTP == rule.getResourceType()) {
			SMTPAccessRule smtpAccessRule = (SMTPAccessRule) rule;
			if (isSMTPCached(webContext, actionRule, smtpAccessRule) && !isSMTPTraceCached(webContext, actionRule, smtpAccessRule)) {
				return true;
			}
		}
		// Reached for a rule that is not stored, for a trace that is already recorded, and for a
		// type with no branch.
		return false;
	}

	public static void addResourceTrace(String webContext, String actionRule, ResourceAccessRule rule) {
		// Unlike addResourceRule there is no try/catch, so a failed cast or an exception from the
		// action rule reaches the caller. No context or existence check is made before writing.
		if (ResourceAccessRule.RESOURCE_TYPE.FILE == rule.getResourceType()) {
			addFileTrace(webContext, actionRule, (FileAccessRule) rule);
		} else if (ResourceAccessRule.RESOURCE_TYPE.URL == rule.getResourceType()) {
			addURLTrace(webContext, actionRule, (URLAccessRule) rule);
		} else if (ResourceAccessRule.RESOURCE_TYPE.DB == rule.getResourceType()) {
			addDBTrace(webContext, actionRule, (DBAccessRule) rule);
		} else if (ResourceAccessRule.RESOURCE_TYPE.ZFS == rule.getResourceType()) {
			addZFSTrace(webContext, actionRule, (ZFSAccessRule) rule);
		} else if (ResourceAccessRule.RESOURCE_TYPE.DFS == rule.getResourceType()) {
			addDFSTrace(webContext, actionRule, (DFSAccessRule) rule);
		} else if (ResourceAccessRule.RESOURCE_TYPE.SMTP == rule.getResourceType()) {
			addSMTPTrace(webContext, actionRule, (SMTPAccessRule) rule);
		}
	}

	/**
	 * When called from isResourceTraceCached after a successful rule check, these two gates have
	 * already passed once.
	 */
	private static boolean isFileTraceCached(String webContext, String actionRule, FileAccessRule rule) {
		if (isWebContextCached(webContext) && isActionRuleCached(webContext, actionRule)) {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			List<Object> hashValues = afActionRule.getFileTraceHashValues(rule.getFilePath());
			// Traces are compared by hashCode alone, boxed to Integer for contains, so two
			// different traces with equal hashes count as one. A stored value matches only if it
			// is an Integer with the same value.
			if (hashValues.contains(rule.getResourceStackTrace().hashCode())) {
				return true;
			}
		}
		return false;
	}

	public static void addFileTrace(String webContext, String actionRule, FileAccessRule fileAccessRule) {
		AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
		// Writes straight to the action rule with no gate. isFileTraceCached still needs the
		// context registered before it sees the trace.
		afActionRule.addFileAccessTrace(fileAccessRule);
	}

	private static boolean isURLTraceCached(String webContext, String actionRule, URLAccessRule rule) {
		if (isWebContextCached(webContext) && isActionRuleCached(webContext, actionRule)) {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			List<Object> hashValues = afActionRule.getURLTraceHashValues(rule.getUniqueDomain());
			// The trace list is keyed by the same unique domain used for the URL rule lookup.
			if (hashValues.contains(rule.getResourceStackTrace().hashCode())) {
				return true;
			}
		}
		return false;
	}

	public static void addURLTrace(String webContext, String actionRule, URLAccessRule urlAccessRule) {
		AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
		afActionRule.addURLAccessTrace(urlAccessRule);
	}

	private static boolean isDBTraceCached(String webContext, String actionRule, DBAccessRule rule) {
		if (isWebContextCached(webContext) && isActionRuleCached(webContext, actionRule)) {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			// The DB trace key pairs the table name with the direct-SQL flag, matching the way DB
			// rules are split by implementation.
			List<Object> hashValues = afActionRule.getDBTraceHashValues(rule.getTableName(), rule.isDirectSQLCall());
			if (hashValues.contains(rule.getResourceStackTrace().hashCode())) {
				return true;
			}
		}
		return false;
	}

	public static void addDBTrace(String webContext, String actionRule, DBAccessRule dbAccessRule) {
		AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
		afActionRule.addDBAccessTrace(dbAccessRule);
	}

	private static boolean isZFSTraceCached(String webContext, String actionRule, ZFSAccessRule rule) {
		if (isWebContextCached(webContext) && isActionRuleCached(webContext, actionRule)) {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			List<Object> hashValues = afActionRule.getZFSTraceHashValues(rule.getZFSSpace());
			if (hashValues.contains(rule.getResourceStackTrace().hashCode())) {
				return true;
			}
		}
		return false;
	}

	public static void addZFSTrace(String webContext, String actionRule, ZFSAccessRule zfsAccessRule) {
		AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
		afActionRule.addZFSAccessTrace(zfsAccessRule);
	}

	private static boolean isDFSTraceCached(String webContext, String actionRule, DFSAccessRule rule) {
		if (isWebContextCached(webContext) && isActionRuleCached(webContext, actionRule)) {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			List<Object> hashValues = afActionRule.getDFSTraceHashValues(rule.getDFSSpace());
			if (hashValues.contains(rule.getResourceStackTrace().hashCode())) {
				return true;
			}
		}
		return false;
	}

	public static void addDFSTrace(String webContext, String actionRule, DFSAccessRule dfsAccessRule) {
		AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
		afActionRule.addDFSAccessTrace(dfsAccessRule);
	}

	private static boolean isSMTPTraceCached(String webContext, String actionRule, SMTPAccessRule rule) {
		if (isWebContextCached(webContext) && isActionRuleCached(webContext, actionRule)) {
			AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
			// SMTP keeps one trace list per action rule, with no per-resource key.
			List<Object> hashValues = afActionRule.getSMTPTraceHashValues();
			if (hashValues.contains(rule.getResourceStackTrace().hashCode())) {
				return true;
			}
		}
		return false;
	}

	public static void addSMTPTrace(String webContext, String actionRule, SMTPAccessRule smtpAccessRule) {
		AppFirewallActionRule afActionRule = Util.getActionRule(actionRule).getAppFirewallActionRule();
		// As in every trace adder, the webContext argument is unused here.
		afActionRule.addSMTPAccessTrace(smtpAccessRule);
	}

}
