/*
 * Holds a service's CSP report settings (a disable flag and a report URI) in static fields and
 * applies configuration pushes from AppSense. handleAppSenseNotification reads a "data" JSON
 * parameter, rejects it unless its SERVICE matches the configured service name, then routes each
 * DATA entry by COMPONENT to a CSP status change, an app firewall rule add/update/delete, or a
 * security XML push. The CSP settings can also be loaded from a local file or by an HTTP GET to
 * the configuration URL; both of these go through updateCSPProperties. Applied changes are
 * persisted through LocalConfigurations.saveToFile, and each outcome is logged through SECLOGGER
 * with its timer.
 */
package com.zoho.security.agent;

import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityFrameworkUtil;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.appfirewall.AppFirewallInitializer;
import com.zoho.security.appfirewall.AppFirewallPolicyLoader;
import com.zoho.security.zseclogger.ExecutionTimer;
import com.zoho.security.zseclogger.LoggerConstants.EVENTNAMES;
import com.zoho.security.zseclogger.LoggerConstants.MESSAGE;
import com.zoho.security.zseclogger.LoggerConstants.SEVERITY;
import com.zoho.security.zseclogger.ZSecLogger;
import com.zoho.security.zseclogger.data.Data;
import com.zoho.security.zseclogger.data.LogData;

import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

class ZSecAppSenseNotificationReceiver
{
	/**
	 * Base URL for the GET in getConfiguration; also reported in CSP failure logs.
	 */
	private static String appSenseNotificationUrl = "http://agent-config.example/zsecagent/configuration";
	/**
	 * True only when the latest STATUS read was "disable", ignoring case; any other value,
	 * including unknown ones, makes it false.
	 */
	private static boolean disableCSP = false;
	/**
	 * Replaced only when a config object carries REPORT_URI; otherwise the previous value stays.
	 */
	private static String reportURI = "https://reports.example/csplog";
	/**
	 * Set to true once CSP settings have been applied from the local file or from AppSense;
	 * nothing in this class sets it back to false.
	 */
	private static boolean connectionStatus = false;
	

	public static final ZSecLogger SECLOGGER = ZSecLogger.getLogger();

	/**
	 * Returns true unless a firewall entry fails or any other exception occurs. A firewall failure
	 * marks false but lets later entries run; any other exception (missing key, request not
	 * wrapped, service mismatch) stops the remaining entries.
	 */
	static boolean handleAppSenseNotification(HttpServletRequest request)
	{
		String serviceNameFromParam = null;
		String actualServiceName = SecurityFilterProperties.getServiceName();
		ExecutionTimer timer = new ExecutionTimer().start();
		boolean isNotified = true;

		try
		{

			// The request must already be a SecurityRequestWrapper; otherwise the
			// ClassCastException is caught below and the method returns false.
			SecurityRequestWrapper wrapper = (SecurityRequestWrapper)request;

			JSONObject dataParam = wrapper.getJSONObjectParameter("data");
			serviceNameFromParam = dataParam.getString("SERVICE");

			// Case-insensitive, so "Accounts" matches "accounts"; a null configured name never
			// matches.
			if( ! (serviceNameFromParam.equalsIgnoreCase(actualServiceName)))
			{
				Data eventData = new Data(SEVERITY.ERROR.value(), EVENTNAMES.APPSENSENOTIFICATION_STATUS_FETCH.value(), timer, new Object[]{"UNAUTHORISED", "Received Service name - "+serviceNameFromParam});
				LogData logData = new LogData(MESSAGE.APPSENSENOTIFICATION_STATUSFETCH_SERVICEMISMATCH.value(), "Service : {0} - Unable to get notification from AppSense , due to service name mismatch - Received Service : {1}", new Object[]{actualServiceName,serviceNameFromParam});
				SECLOGGER.log(logData, eventData);
				// Caught by this method's own catch, so the caller gets false and a second error
				// log instead of the exception.
				throw new IAMSecurityException("UNAUTHORISED");
			}

			// One COMPONENT covers every entry in DATA; an unknown component matches no case, so
			// all entries are skipped and the result stays true.
			String component = dataParam.getString("COMPONENT");

			JSONArray dataArray = dataParam.getJSONArray("DATA");


			// An empty DATA array skips the loop and returns true.
			for(int i=0 ; i<dataArray.length(); i++)
			{
				JSONObject dataObj = dataArray.getJSONObject(i);
		
				LogData logData = null;
				String status = null;
				Data eventData = null;
		
				switch(component)
				{
						case "CSP":
								status = dataObj.getString("STATUS");
								// Each CSP entry overwrites the flag, so with several entries the
								// last one wins; unlike updateCSPProperties, this path leaves
								// reportURI unchanged.
								disableCSP =  "disable".equalsIgnoreCase(status);
		
								logData = new LogData(MESSAGE.CSPLOGAPI_STATUSFETCH_SUCCESS.value() , "Service : {0} CSP log report \" STATUS : {1} \" updated successfully from AppSense", new Object[]{actualServiceName,status});
								eventData = new Data(SEVERITY.SUCCESS.value(), EVENTNAMES.CSP_STATUS_FETCH.value(), timer, new Object[]{"status - "+disableCSP});
								SECLOGGER.log(logData, eventData);
								// The save runs once per CSP entry, after the flag change.
								LocalConfigurations.saveToFile("PROPERTY2FILE");
								break;
		
						case "APPFIREWALL":
								// This inner catch keeps one failed rule change from aborting the
								// remaining entries.
								try{
									handleAFRuleNotification(dataObj,actualServiceName,timer);
								}
								catch(Exception e){
									logData = new LogData(MESSAGE.AFWRULE_UPDATE_EXCEPTION.value(),"Service : {0}  Rules Fetch Operation Failed in AppSense - URL : {1} during notification , exception : {2}",new Object[]{actualServiceName,AppSenseAgent.getFireWallRulesLoaderURL(),e.getMessage()});
									eventData = new Data(SEVERITY.ERROR.value(), EVENTNAMES.AF_RULE_UPDATE.value(),timer, new Object[]{e.getMessage(),"Rule Fetch failed"});
									SECLOGGER.log(logData,eventData);
									isNotified = false;
								}
								break;

						case "SECURITYXML":
									// HASH must be an array; otherwise the exception reaches the
									// outer catch and the remaining entries are skipped.
									JSONArray hashes = dataObj.getJSONArray("HASH");
									SecurityXMLPush.pushSecurityXML(hashes);
								 	break;
				}


			}

		}
		catch(Exception e)
		{
			LogData logData = new LogData(MESSAGE.APPSENSENOTIFICATION_STATUSFETCH_EXCEPTION.value() ,"Service : {0} - Unable to get notification \"STATUS\" from AppSense , exception : {1} ",new Object[]{actualServiceName,e.getMessage()});
			Data eventData = new Data(SEVERITY.ERROR.value(), EVENTNAMES.APPSENSENOTIFICATION_STATUS_FETCH.value(), timer, new Object[]{e.getMessage(), "Notification Failed"});
			SECLOGGER.log(logData, eventData);
			isNotified = false;
		}
		return isNotified;
	}

	/**
	 * STATUS picks the action. RULE_UPDATED fetches before removing, so a failed fetch throws
	 * before existing rules are dropped. An unrecognised STATUS matches no case but still logs
	 * success and saves the rules. Exceptions propagate to the caller, which logs them and reports
	 * false.
	 */
	private static void handleAFRuleNotification(JSONObject dataObj, String actualServiceName, ExecutionTimer timer) throws Exception
	{
		JSONObject ruleObject = null;
		String status = dataObj.getString("STATUS");
		JSONArray ruleAutoID = dataObj.getJSONArray("RULE_AUTO_IDS");

		// Separate timer for the rule fetch; the success event below uses the caller's timer.
		ExecutionTimer appFirewallTimer = new ExecutionTimer().start();
		switch(status)
		{
				case "RULE_ADDED":

					ruleObject = AppFirewallPolicyLoader.getAppFireWallJSONObject(AppSenseAgent.getFireWallRulesLoaderURL(),actualServiceName, appFirewallTimer,ruleAutoID);
					AppFirewallInitializer.addAppFirewallRuleOnNotification(ruleObject);
					break;

				case "RULE_UPDATED":

					ruleObject = AppFirewallPolicyLoader.getAppFireWallJSONObject(AppSenseAgent.getFireWallRulesLoaderURL(),actualServiceName, appFirewallTimer,ruleAutoID);
					// Removing by the same IDs before adding replaces the old versions rather than
					// keeping both.
					AppFirewallInitializer.removeFireWallRulesByID(ruleAutoID);
					AppFirewallInitializer.addAppFirewallRuleOnNotification(ruleObject);
					break;

				case "RULE_DELETED":

					AppFirewallInitializer.removeFireWallRulesByID(ruleAutoID);
					break;
		}

		LogData logData = new LogData(MESSAGE.AFWRULE_UPDATE_SUCCESS.value(),"Service : {0}  Rules Updation Operation =\" {1} \"Successfull in AppSense - during notification , rule Ids  : {2}",new Object[]{actualServiceName,status,ruleAutoID});
		Data eventData = new Data(SEVERITY.SUCCESS.value(),EVENTNAMES.AF_RULE_UPDATE.value(), timer, new Object[]{status,ruleAutoID});
		SECLOGGER.log(logData, eventData);

		//saving the AF rule to file
	   	 LocalConfigurations.saveToFile("RULE2FILE"); 
	
		
	}

	/**
	 * Does nothing unless the file content passes isValid. Only array entries whose PROPERTY is
	 * "cspreport" are applied, but a success line is logged for every entry, reporting the current
	 * flag. A parse error is logged with the AppSense URL even though the source was the file.
	 */
	static void loadCSPPropertiesFromLocalFile()
	{
		String serviceName = SecurityFilterProperties.getServiceName();
		ExecutionTimer timer = new ExecutionTimer().start();
		String jsonStr = SecurityFrameworkUtil.readFile(LocalConfigurations.getCSPPropertyFileName());
		Data eventData = null;
		if(SecurityUtil.isValid(jsonStr))
		{
			try
			{
				JSONArray jsonArr = new JSONArray(jsonStr);
				
				JSONObject object = null;
				for(int i = 0; i < jsonArr.length(); i++) 
				{
					object = jsonArr.getJSONObject(i);
					// The has check avoids a JSONException for entries without PROPERTY.
					if(object.has("PROPERTY") && "cspreport".equals(object.getString("PROPERTY")))
					{
						updateCSPProperties(object);
						connectionStatus = true;
					}
					
					String status = disableCSP ? "disable" : "enable";
					eventData = new Data(SEVERITY.SUCCESS.value(), EVENTNAMES.CSP_STATUS_FETCH_FILE.value(), timer, new Object[]{"status - "+status});
					LogData logData = new LogData(MESSAGE.CSPLOGAPI_STATUSFETCH_STARTUP_SUCCESS.value() , "Service : {0} CSP log report \" STATUS : {1} \" updated successfully from AppSense localfile", new Object[]{serviceName,status});
					SECLOGGER.log(logData, eventData);
				}
			}
			catch(Exception e)
			{
				LogData logData = new LogData(MESSAGE.CSPLOGAPI_STATUSFETCH_STARTUP_EXCEPTION.value() , "Service : {0} - Unable to get csp log report \"ENABLE/DISABLE STATUS\" from AppSense localfile , exception : {1} , url : {2}", new Object[]{serviceName, e.getMessage(), appSenseNotificationUrl}); // No I18N
				eventData = new Data(SEVERITY.ERROR.value(), EVENTNAMES.CSP_STATUS_FETCH_FILE.value(), timer, new Object[]{e.getMessage(), "enable/disable Failed"});
				SECLOGGER.log(logData, eventData);
			}
		}
	}

	/**
	 * A null result (non-200 response, already logged in getConfiguration) leaves the settings
	 * unchanged with no further log. On success the settings are saved through
	 * LocalConfigurations.
	 */
	static void loadCSPPropertiesFromAppSense()
	{
		String serviceName = SecurityFilterProperties.getServiceName();
		ExecutionTimer timer = new ExecutionTimer().start();
		Data eventData = null;
		try
		{
			JSONObject object = getConfiguration(serviceName, "cspreportstatus");
			if(object != null)
			{
				updateCSPProperties(object);
				connectionStatus = true;

				String status = disableCSP ? "disable" : "enable";
				// The event records the boolean flag while the message records "disable" or
				// "enable".
				eventData = new Data(SEVERITY.SUCCESS.value(), EVENTNAMES.CSP_STATUS_FETCH.value(), timer, new Object[]{"status - "+disableCSP});
				LogData logData = new LogData(MESSAGE.CSPLOGAPI_STATUSFETCH_STARTUP_SUCCESS.value() , "Service : {0} CSP log report \" STATUS : {1} \" updated successfully from AppSense", new Object[]{serviceName,status});
				SECLOGGER.log(logData, eventData);
				LocalConfigurations.saveToFile("PROPERTY2FILE"); 
			}
		}
		catch(Exception e)
		{
			LogData logData = new LogData(MESSAGE.CSPLOGAPI_STATUSFETCH_STARTUP_EXCEPTION.value() , "Service : {0} - Unable to get csp log report \"ENABLE/DISABLE STATUS\" from AppSense , exception : {1} , url : {2}", new Object[]{serviceName, e.getMessage(), appSenseNotificationUrl}); // No I18N
			eventData = new Data(SEVERITY.ERROR.value(), EVENTNAMES.CSP_STATUS_FETCH.value(), timer, new Object[]{e.getMessage(), "enable/disable Failed"});
			SECLOGGER.log(logData, eventData);
		}
	}

	/**
	 * STATUS is required; if it is missing the JSONException goes to the caller's catch before the
	 * report URI is touched.
	 */
	private static void updateCSPProperties(JSONObject object)
	{
		disableCSP =  "disable".equalsIgnoreCase(object.getString("STATUS"));
		if(object.has("REPORT_URI"))
		{
			reportURI = object.getString("REPORT_URI");
		}
	}


	/**
	 * Sends a GET with the signature, service and action appended as query parameters without
	 * encoding. On HTTP 200 the body is parsed as a JSON object and the stream is closed by
	 * try-with-resources. Any other status disconnects, logs the code and returns null; connection
	 * or parse errors are thrown to the caller.
	 */
	private static JSONObject getConfiguration(String serviceName, String action) throws Exception
	{
		ExecutionTimer timer = new ExecutionTimer().start();
		HttpURLConnection conn = SecurityFrameworkUtil.getURLConnection(appSenseNotificationUrl + "?iscsignature=" + SecurityUtil.sign() + "&service=" + serviceName + "&action=" + action, null, "GET"); // No I18N
		int responseCode = conn.getResponseCode();

		if(responseCode == HttpURLConnection.HTTP_OK) 
		{
			try (InputStream in = conn.getInputStream())
			{
				return new JSONObject(SecurityUtil.convertInputStreamAsString(in, -1L));
			}
		}
		else
		{
			conn.disconnect();
			LogData logData = new LogData(MESSAGE.CSPLOGAPI_STATUSFETCH_INVALIDSTATUSCODE.value() , "Service : {0} - Unable to get csp log report \"ENABLE/DISABLE STATUS\" from AppSense , status code : {1} , url :{2}", new Object[]{serviceName, responseCode, appSenseNotificationUrl});
			Data eventData = new Data(SEVERITY.ERROR.value(), EVENTNAMES.CSP_STATUS_FETCH.value(), timer, new Object[]{"INVALID_STATUS_CODE", "Status code - " + responseCode});
			SECLOGGER.log(logData, eventData);
			return null;
		}
	}

	/**
	 * Reflects the latest value set by a notification or a configuration load.
	 */
	public static boolean isDisabledCSPReport()
	{
		return disableCSP;
	}
	
	/**
	 * Returns the default until a config object with REPORT_URI has been applied.
	 */
	public static String getReportURI()
	{
		return reportURI;
	}

}
