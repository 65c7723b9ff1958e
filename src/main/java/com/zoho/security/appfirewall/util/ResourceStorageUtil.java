/*
 * Folds a new access rule into an AppFirewallActionRule. Each method looks up a stored rule of the
 * same kind by its key (file path, unique domain, DB implementation and table, ZFS or DFS space)
 * and adds the new rule when none is found. When one exists, the file, DB, ZFS and DFS methods
 * call the stored rule's update with the new rule until it returns false, and URL rules get each
 * method appended.
 */
package com.zoho.security.appfirewall.util;

import com.zoho.security.appfirewall.AppFirewallActionRule;
import com.zoho.security.appfirewall.DBAccessRule;
import com.zoho.security.appfirewall.DFSAccessRule;
import com.zoho.security.appfirewall.FileAccessRule;
import com.zoho.security.appfirewall.SMTPAccessRule;
import com.zoho.security.appfirewall.URLAccessRule;
import com.zoho.security.appfirewall.ZFSAccessRule;

import java.util.Map;

/**
 * Adds a learned rule to an action rule, merging its operations into a rule already stored under
 * the same key.
 */
public class ResourceStorageUtil
{
	public static void addFileAccessControlRule(AppFirewallActionRule actionRule, FileAccessRule rule)
	{
		FileAccessRule existing = actionRule.getFileAccessControlRule(rule.getFilePath());
		if(existing == null)
		{
			actionRule.addFileAccessControlRule(rule);
		}
		else
		{
			while(existing.updateFileAccessRuleOperation(rule, true));
		}
	}

	public static void addURLAccessControlRule(AppFirewallActionRule actionRule, URLAccessRule rule)
	{
		URLAccessRule existing = actionRule.getURLAccessControlRule(rule.getUniqueDomain());
		if(existing == null)
		{
			actionRule.addURLAccessControlRule(rule);
		}
		else if(rule.getAllowedMethods() != null)
		{
			// An existing URL rule gains the methods of a text such as "GET,POST" one at a time;
			// with null allowed methods it stays as it is.
			for(String method : rule.getAllowedMethods().split(","))
			{
				existing.appendMethod(method);
			}
		}
	}

	public static void addDBAccessControlRule(AppFirewallActionRule actionRule, DBAccessRule rule)
	{
		// DB rules are keyed first by "DIRECT_SQL" or "PERSISTENCE", then by table name; a missing
		// inner map counts as no stored rule.
		Map<String, DBAccessRule> tables = actionRule.getDBAccessControlRules().get(Util.getDBImplementationAsString(rule.isDirectSQLCall()));
		DBAccessRule existing = tables == null ? null : tables.get(rule.getTableName());
		if(existing == null)
		{
			actionRule.addDBAccessControlRule(rule);
		}
		else
		{
			while(existing.updateDBRuleOperation(rule, true));
		}
	}

	public static void addZFSAccessControlRule(AppFirewallActionRule actionRule, ZFSAccessRule rule)
	{
		ZFSAccessRule existing = actionRule.getZFSAccessControlRule(rule.getZFSSpace());
		if(existing == null)
		{
			actionRule.addZFSAccessControlRule(rule);
		}
		else
		{
			while(existing.updateZFSAccessRuleOperation(rule, true));
		}
	}

	public static void addDFSAccessControlRule(AppFirewallActionRule actionRule, DFSAccessRule rule)
	{
		DFSAccessRule existing = actionRule.getDFSAccessControlRule(rule.getDFSSpace());
		if(existing == null)
		{
			actionRule.addDFSAccessControlRule(rule);
		}
		else
		{
			while(existing.updateDFSAccessRuleOperation(rule, true));
		}
	}

	public static void addSMTPAccessControlRule(AppFirewallActionRule actionRule, SMTPAccessRule rule)
	{
		// SMTP rules are not merged: once one is stored, any later rule is dropped.
		if(actionRule.getSMTPAccessControlRule() == null)
		{
			actionRule.addSMTPAccessControlRule(rule);
		}
	}
}
