/*
 * Registers the service with AppSense and keeps the result as a process-wide flag. register sends
 * a signed POST with no body to the register endpoint. Only a 200 reply sets the flag; any other
 * status, or any exception including a missing signing key, is logged and leaves the flag as it
 * was. Endpoint URLs are built by appending a path to the base URL, which is read again on every
 * call.
 */
package com.zoho.security.agent;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityFrameworkUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.zseclogger.ExecutionTimer;
import com.zoho.security.zseclogger.LoggerConstants.EVENTNAMES;
import com.zoho.security.zseclogger.LoggerConstants.MESSAGE;
import com.zoho.security.zseclogger.LoggerConstants.SEVERITY;
import com.zoho.security.zseclogger.ZSecLogger;
import com.zoho.security.zseclogger.data.Data;
import com.zoho.security.zseclogger.data.LogData;

import java.net.HttpURLConnection;

/**
 * Registration of the service with AppSense, the remote configuration server whose base URL is
 * the system property "appsense.url".
 */
public class ServiceRegistration {

	public static final ZSecLogger SECLOGGER = ZSecLogger.getLogger();

	/**
	 * volatile so that a flag set by the registering thread is seen by other threads without
	 * locking; it stays false until a 200 registration or an explicit set.
	 */
	private static volatile boolean registered = false;

	static String getAppSenseURL() {
		// Read on each call, so changing the system property later redirects every later request;
		// when the property is unset, a built-in default base is used.
		return System.getProperty("appsense.url", "http://agent-config.example/zsecagent");
	}

	public static void setRegistrationStatus(boolean status) {
		registered = status;
	}

	public static boolean isRegisteredInAppSense() {
		return registered;
	}

	public static void register() {
		String serviceName = SecurityFilterProperties.getServiceName();
		String url = getAppSenseURL() + "/register";
		ExecutionTimer timer = new ExecutionTimer().start();
		try {
			// No headers are passed; the request carries only the signature and the service name,
			// both in its query string.
			HttpURLConnection conn = SecurityFrameworkUtil.getURLConnection(url + "?iscsignature=" + SecurityUtil.sign() + "&service=" + serviceName, null, "POST");
			int responseCode = conn.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				setRegistrationStatus(true);
				LogData logData = new LogData(MESSAGE.APPREGISTER_SUCCESS.value(), "Service : {0} registered in AppSense - URL : {1}", new Object[]{serviceName, url});
				SECLOGGER.log(logData, new Data(SEVERITY.SUCCESS.value(), EVENTNAMES.APP_REGISTER.value(), timer, new Object[]{"status - registered"}));
			} else {
				// A non-200 reply only logs; it does not clear an earlier true status.
				LogData logData = new LogData(MESSAGE.APPREGISTER_INVALIDSTATUSCODE.value(), "Service : {0} not registered in AppSense , status code : {1} , url : {2}", new Object[]{serviceName, responseCode, url});
				SECLOGGER.log(logData, new Data(SEVERITY.ERROR.value(), EVENTNAMES.APP_REGISTER.value(), timer, new Object[]{"INVALID_STATUS_CODE", "Status code - " + responseCode}));
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, so a failed registration never stops the caller
			// and the status is left unchanged.
			LogData logData = new LogData(MESSAGE.APPREGISTER_EXCEPTION.value(), "Service : {0} not registered in AppSense , exception : {1} , url : {2}", new Object[]{serviceName, e.getMessage(), url});
			SECLOGGER.log(logData, new Data(SEVERITY.ERROR.value(), EVENTNAMES.APP_REGISTER.value(), timer, new Object[]{e.getMessage(), "Registration failed"}));
		}
	}

	/**
	 * Uses the same base URL as registration and the XML push, so all three follow the same
	 * property.
	 */
	public static String getAppSenseAppFireWallRulesLoaderURL() {
		return getAppSenseURL() + "/rules";
	}
}
