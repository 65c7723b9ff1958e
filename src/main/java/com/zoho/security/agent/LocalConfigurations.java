/*
 * Restores the agent's AppSense configuration at startup from files in the local AppSense home
 * directory, and starts the background writer that saves it there. isExists reports whether either
 * file is present. loadAppFireWallConfigurations reads the rules file and installs it through the
 * same path used for notifications, logging the outcome with its timing. loadCSPConfigurations
 * hands the properties file to the notification receiver. Neither loader throws; each reports its
 * outcome as a boolean.
 */
package com.zoho.security.agent;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityFrameworkUtil;
import com.zoho.security.appfirewall.AppFirewallInitializer;
import com.zoho.security.zseclogger.ExecutionTimer;
import com.zoho.security.zseclogger.LoggerConstants.EVENTNAMES;
import com.zoho.security.zseclogger.LoggerConstants.MESSAGE;
import com.zoho.security.zseclogger.LoggerConstants.SEVERITY;
import com.zoho.security.zseclogger.ZSecLogger;
import com.zoho.security.zseclogger.data.Data;
import com.zoho.security.zseclogger.data.LogData;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The local copies of the AppSense configuration (firewall rules and CSP properties), written by
 * AppSenseFileStore and read back at restart.
 */
public class LocalConfigurations {

	public static final ZSecLogger SECLOGGER = ZSecLogger.getLogger();

	/**
	 * True when at least one of the two files exists, even if the other is absent or either one is
	 * empty.
	 */
	public static boolean isExists() {
		return new File(AppSenseConstants.FWRULES_FILE).exists() || new File(AppSenseConstants.PROPERTY_FILE).exists();
	}

	/**
	 * Installs the rules of the local rules file; false when it is absent or unreadable.
	 */
	public static boolean loadAppFireWallConfigurations() {
		// A null from readFile ends the load as false before any timing or logging starts.
		String rules = SecurityFrameworkUtil.readFile(AppSenseConstants.FWRULES_FILE);
		if (rules == null) {
			return false;
		}
		ExecutionTimer timer = new ExecutionTimer().start();
		try {
			// The file holds a bare JSON array, so wrapping it as {"RULES": [...]} gives it the
			// shape of a notification payload and lets local and remote rules share one install
			// path.
			AppFirewallInitializer.addAppFirewallRuleOnNotification(new JSONObject().put("RULES", new JSONArray(rules)));
			LogData logData = new LogData(MESSAGE.AFWRULEFETCH_SUCCESS.value(), "Service : {0} AppFirewall rules loaded from local file {1}", new Object[]{SecurityFilterProperties.getServiceName(), AppSenseConstants.FWRULES_FILE});
			SECLOGGER.log(logData, new Data(SEVERITY.SUCCESS.value(), EVENTNAMES.AF_RULE_FETCH_FILE.value(), timer, new Object[]{AppSenseConstants.FWRULES_FILE}));
			return true;
		} catch (Exception e) {
			LogData logData = new LogData(MESSAGE.AFWRULEFETCH_EXCEPTION.value(), "Service : {0} AppFirewall rules could not be loaded from local file {1} : {2}", new Object[]{SecurityFilterProperties.getServiceName(), AppSenseConstants.FWRULES_FILE, e.getMessage()});
			SECLOGGER.log(logData, new Data(SEVERITY.ERROR.value(), EVENTNAMES.AF_RULE_FETCH_FILE.value(), timer, new Object[]{e.getMessage(), "Local file read failed"}));
			return false;
		}
	}

	public static boolean loadCSPConfigurations() {
		// Only the file's existence is checked here, so true means the load was handed to the
		// receiver, not that it succeeded.
		if (new File(AppSenseConstants.PROPERTY_FILE).exists()) {
			ZSecAppSenseNotificationReceiver.loadCSPPropertiesFromLocalFile();
			return true;
		}
		return false;
	}

	/**
	 * Starts AppSenseFileStore on a thread of that name ("RULE2FILE" or "PROPERTY2FILE").
	 */
	public static void saveToFile(String threadName) {
		// The thread is neither kept nor joined, so the write runs alongside the caller and
		// reports no result back.
		new Thread(new AppSenseFileStore(), threadName).start();
	}

	public static String getCSPPropertyFileName() {
		return AppSenseConstants.PROPERTY_FILE;
	}
}
