/*
 * Static entry point for the agent. init marks the service as registered when local configurations
 * exist, and otherwise registers it. The other methods hand requests, CSP settings and the
 * rules-loader URL on to ServiceRegistration and ZSecAppSenseNotificationReceiver.
 */
package com.zoho.security.agent;

import com.zoho.security.appfirewall.AppFirewallPolicyLoader;

import javax.servlet.http.HttpServletRequest;

public class AppSenseAgent {

	public static void init() {
		registerService();
	}

	private static void registerService() {
		if(LocalConfigurations.isExists()) {
			ServiceRegistration.setRegistrationStatus(true);
		} else {
			ServiceRegistration.register();
		}
	}
	
	public static boolean isRegisteredInAppSense() {
		return ServiceRegistration.isRegisteredInAppSense();		
	}
	
	/**
	 * Local files are tried first for firewall rules and for CSP settings, each on its own; only
	 * the one whose local load fails is fetched from AppSense.
	 */
	public static void handleAppConfigurationsOnServerRestart() {
		if(!LocalConfigurations.loadAppFireWallConfigurations()) {
			AppFirewallPolicyLoader.loadAppFirewallPolicyFromAppSense();
		}
		if(!LocalConfigurations.loadCSPConfigurations()) {
			ZSecAppSenseNotificationReceiver.loadCSPPropertiesFromAppSense();
		}
	}
	
	public static boolean handleAppSenseNotification(HttpServletRequest request) {
		return ZSecAppSenseNotificationReceiver.handleAppSenseNotification(request);
	}
	
	public static boolean isDisabledCSPReport() {
		return ZSecAppSenseNotificationReceiver.isDisabledCSPReport();
	}
	
	public static String getCSPReportURI() {
		return ZSecAppSenseNotificationReceiver.getReportURI();
	}
	
	public static String getFireWallRulesLoaderURL() {
		return ServiceRegistration.getAppSenseAppFireWallRulesLoaderURL();
	}
}
