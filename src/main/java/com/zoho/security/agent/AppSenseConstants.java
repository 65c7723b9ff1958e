package com.zoho.security.agent;

import java.io.File;

/**
 * The local store of the AppSense configuration: one directory under user.home.
 */
public class AppSenseConstants {
	public static final String HOME_DIR = System.getProperty("user.home") + File.separator + ".appsense";
	public static final String FWRULES_FILE = HOME_DIR + File.separator + "appfirewall-rules.json";
	public static final String FWRULES_TMPFILE = FWRULES_FILE + ".tmp";
	public static final String PROPERTY_FILE = HOME_DIR + File.separator + "properties.json";
	public static final String PROPERTY_TMPFILE = PROPERTY_FILE + ".tmp";
}
