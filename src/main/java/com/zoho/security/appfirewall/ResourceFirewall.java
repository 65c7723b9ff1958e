/*
 * Contract for storing learned firewall data keyed by service name, web context and action rule,
 * and for populating rules from that data. A resource access can be stored either as a
 * ResourceAccessRule or as its XML string together with an integer type, a stack trace and a hash
 * code. URL traces likewise arrive either as a StackTrace or as text with a hash.
 */
package com.zoho.security.appfirewall;

public interface ResourceFirewall
{
	public enum OPERATION
	{
		CREATE,
		READ,
		UPDATE,
		DELETE
	} ;
	
	void storeServiceName(String serviceName) throws Exception;
	
	void storeWebContext(String serviceName, String webContext) throws Exception;
	
	void storeActionRule(String serviceName, String webContext, String actionRule) throws Exception;

	void storeResourceAccessControlData(String uniqueServiceName , String  webContext, String actionRuleName, String resourceRuleXMLString,int resourceRule, String accessStacktrace, int hashcode) throws Exception;
	
	void storeResourceAccessControlData(String serviceName,String webContext, String actionRule, ResourceAccessRule resourceRule) throws Exception;

	void storeURLTrace(String serviceName,String webContext,String actionRule,StackTrace urlTrace) throws Exception;

	void storeURLTrace(String serviceName,String webContext,String actionRule,String urlTrace,int hashcodeInt) throws Exception;
	
	public void populateAppFirewallRules() throws Exception;
	
	public String populateAppFirewallRules(String serviceName) throws Exception;
}
