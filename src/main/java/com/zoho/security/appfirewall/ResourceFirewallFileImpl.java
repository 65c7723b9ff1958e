/*
 * ResourceFirewall implementation in which only the ResourceAccessRule overload of
 * storeResourceAccessControlData and the no-argument populateAppFirewallRules do any work; the
 * other methods are empty or return null. Each stored rule goes both into the action rule's
 * access-control data, through ResourceStorageUtil, and into that action rule's trace list.
 */
package com.zoho.security.appfirewall;

import com.zoho.security.appfirewall.util.ResourceStorageUtil;
import com.zoho.security.appfirewall.util.Util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ResourceFirewallFileImpl implements ResourceFirewall
{
	private static final Logger LOGGER = Logger.getLogger(ResourceFirewallFileImpl.class.getName());
	@Override
	public void storeServiceName(String serviceName)
	{
	}

	@Override
	public void storeWebContext(String serviceName, String webContext) throws Exception
	{
	}

	@Override
	public void storeActionRule(String serviceName, String webContext, String actionRule)
	{
	}

	@Override
	public void storeResourceAccessControlData(String serviceName,String context, String uniqueActionRule, String resourceRuleXMLString, int resourceRuleAsInteger, String resStackTrace, int resourceHashCode) throws Exception
	{
	}

	@Override
	public void storeResourceAccessControlData(String serviceName,String context, String uniqueActionRule, ResourceAccessRule resourceRule) throws Exception
	{
		ResourceAccessRule.RESOURCE_TYPE resType = resourceRule.getResourceType();
		// Resolves the action rule by its unique name and uses the lookup result without a null
		// check, so the name must already be known to Util.
		AppFirewallActionRule rule = Util.getActionRule(uniqueActionRule).getAppFirewallActionRule();
		// Each case casts to the subclass that matches the reported type, so a rule's
		// getResourceType must agree with its class. A null type, which the base class returns,
		// makes the switch throw NullPointerException.
		switch (resType)
		{
		case FILE:
			FileAccessRule fileAccessRule = (FileAccessRule)resourceRule;
			ResourceStorageUtil.addFileAccessControlRule(rule, fileAccessRule);
			rule.addFileAccessTrace(fileAccessRule);
			break;
			
		case URL:
			URLAccessRule urlAccessRule = (URLAccessRule)resourceRule;
			ResourceStorageUtil.addURLAccessControlRule(rule, urlAccessRule );
			rule.addURLAccessTrace(urlAccessRule);
			break;
			
		case DB:
			DBAccessRule dbAccessRule = (DBAccessRule)resourceRule;
			ResourceStorageUtil.addDBAccessControlRule(rule, dbAccessRule);
			rule.addDBAccessTrace(dbAccessRule);
			break;
		case ZFS:
			ZFSAccessRule zfsAccessRule = (ZFSAccessRule)resourceRule;
			ResourceStorageUtil.addZFSAccessControlRule(rule, zfsAccessRule);
			rule.addZFSAccessTrace(zfsAccessRule);
			break;
		case DFS:
			DFSAccessRule dfsAccessRule = (DFSAccessRule)resourceRule;
			ResourceStorageUtil.addDFSAccessControlRule(rule, dfsAccessRule);
			rule.addDFSAccessTrace(dfsAccessRule);
			break;
		case SMTP:
			SMTPAccessRule smtpAccessRule = (SMTPAccessRule)resourceRule;
			ResourceStorageUtil.addSMTPAccessControlRule(rule, smtpAccessRule);
			rule.addSMTPAccessTrace(smtpAccessRule);
			break;
		// MEMCACHE reaches this branch and is only logged, not stored.
		default:
			LOGGER.log(Level.SEVERE, "Resource Implementation is not available . Accessed Resource {0}", resType);
		
		}
	}

	@Override
	public void storeURLTrace(String serviceName, String context, String actionrule, StackTrace stackTrace)
	{
		//ignoring as of now
	}
	
	@Override
	public void storeURLTrace(String serviceName, String context, String actionrule, String stackTrace, int hashKey)
	{
	}

	@Override
	public void populateAppFirewallRules()
	{
		// Delegates the whole load to AppFirewallDataPopulation.
		AppFirewallDataPopulation.populateAppFirewallRules();
	}
	
	@Override
	public String populateAppFirewallRules(String serviceName) throws Exception
	{
		return null;
	}
}
