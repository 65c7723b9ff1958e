/*
 * Fetches the service's AppFirewall rules from AppSense with a signed GET and installs them in the
 * shared AppFirewallInitializer rule map. loadAppFirewallPolicyFromAppSense calls
 * getAppFireWallJSONObject, which throws on any non-200 status. The loader catches every exception
 * and only logs it, so a failed fetch leaves the installed rules as they were.
 */
package com.zoho.security.appfirewall;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityFrameworkUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.agent.AppSenseAgent;
import com.zoho.security.agent.LocalConfigurations;
import com.zoho.security.zseclogger.ExecutionTimer;
import com.zoho.security.zseclogger.LoggerConstants.EVENTNAMES;
import com.zoho.security.zseclogger.LoggerConstants.MESSAGE;
import com.zoho.security.zseclogger.LoggerConstants.SEVERITY;
import com.zoho.security.zseclogger.ZSecLogger;
import com.zoho.security.zseclogger.data.Data;
import com.zoho.security.zseclogger.data.LogData;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the service's AppFirewall rules from AppSense.
 */
public class AppFirewallPolicyLoader
{
	public static final ZSecLogger SECLOGGER = ZSecLogger.getLogger();

	/**
	 * Fetches every rule of the service, installs them and saves them to the local file.
	 */
	public static void loadAppFirewallPolicyFromAppSense()
	{
		String serviceName = SecurityFilterProperties.getServiceName();
		String url = AppSenseAgent.getFireWallRulesLoaderURL();
		ExecutionTimer timer = new ExecutionTimer().start();
		try
		{
			// A null id array asks AppSense for every rule of the service.
			JSONObject rules = getAppFireWallJSONObject(url, serviceName, timer, null);
			// Rules are added or replaced by RULE_AUTO_ID, and rules missing from the response
			// stay installed.
			AppFirewallInitializer.addAppFirewallRuleOnNotification(rules);
			LogData logData = new LogData(MESSAGE.AFWRULEFETCH_SUCCESS.value(), "Service : {0} AppFirewall rules fetched from AppSense - URL : {1}", new Object[]{serviceName, url});
			SECLOGGER.log(logData, new Data(SEVERITY.SUCCESS.value(), EVENTNAMES.AF_RULE_FETCH.value(), timer, new Object[]{url}));
			// Runs only after the install and the success log. If it throws, the catch below logs
			// a fetch failure although the rules are already installed.
			LocalConfigurations.saveToFile("RULE2FILE");
		}
		catch(Exception e)
		{
			LogData logData = new LogData(MESSAGE.AFWRULEFETCH_EXCEPTION.value(), "Service : {0} AppFirewall rules fetch from AppSense failed - URL : {1} , exception : {2}", new Object[]{serviceName, url, e.getMessage()});
			SECLOGGER.log(logData, new Data(SEVERITY.ERROR.value(), EVENTNAMES.AF_RULE_FETCH.value(), timer, new Object[]{e.getMessage(), "Rule Fetch failed"}));
		}
	}

	/**
	 * The rules with those auto ids (all rules for null), as {"RULES":[...]}; throws on any failure.
	 */
	public static JSONObject getAppFireWallJSONObject(String rulesUrl, String serviceName, ExecutionTimer timer, JSONArray ruleAutoIds) throws Exception
	{
		// With ids [3,7] and service S this appends "?iscsignature=<sig>&service=S&ruleids=3,7";
		// with null no ruleids parameter is added.
		String url = rulesUrl + "?iscsignature=" + SecurityUtil.sign() + "&service=" + serviceName + (ruleAutoIds == null ? "" : "&ruleids=" + ruleAutoIds.join(","));
		HttpURLConnection conn = SecurityFrameworkUtil.getURLConnection(url, null, "GET");
		int responseCode = conn.getResponseCode();
		// Any other status, including a redirect, is logged and turned into an exception.
		if(responseCode != HttpURLConnection.HTTP_OK)
		{
			LogData logData = new LogData(MESSAGE.AFWRULEFETCH_INVALIDSTATUSCODE.value(), "Service : {0} AppFirewall rules fetch answered status code : {1} , url : {2}", new Object[]{serviceName, responseCode, rulesUrl});
			SECLOGGER.log(logData);
			throw new IllegalStateException("Status code - " + responseCode);
		}
		// A body that is not a JSON object makes the constructor throw, which reaches the caller.
		return new JSONObject(SecurityUtil.convertInputStreamAsString(conn.getInputStream(), -1L));
	}
}
