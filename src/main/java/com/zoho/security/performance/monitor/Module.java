/*
 * Holds one module's performance-monitoring settings read from an XML element: a lowercased name
 * and action, a threshold converted to nanoseconds, and optional metric names from the first
 * metrics child. The threshold string goes through getTimeInNanoSeconds, which accepts a whole
 * number with an optional ms or ns suffix.
 */
package com.zoho.security.performance.monitor;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class Module {
	private String name;
	private long thresholdTime;
	private String action;
	private String[] metricNames = null;
	
	private static enum TIME_UNIT {
		ms, ns
	}
	
	private static final Pattern SINGLE_TIME_PATTERN = Pattern.compile("([0-9]+)(ms|ns)?");
	
	public Module(Element moduleEle) {
		this.name = moduleEle.getAttribute("name").toLowerCase();
		// Lowercasing first lets a suffix such as "MS" match the pattern; an unparsable value is
		// stored as -1.
		this.thresholdTime = getTimeInNanoSeconds(moduleEle.getAttribute("threshold-time").toLowerCase());
		this.action = moduleEle.getAttribute("action").toLowerCase();
		
		List<Element> metrics = ConfigUtil.getChildNodesByTagName(moduleEle, "metrics", true);
		// Only the first metrics element is read; without one, metricNames stays null.
		if (metrics.size() > 0) {
			Element metricEle = metrics.get(0);
			String metricStr = metricEle.getAttribute("values");
			// Names are split on commas without trimming, so "a, b" yields "a" and " b"; their
			// order must match the values given to setMetrics.
			metricNames = metricStr.split(",");
		}
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getThresholdTime() {
		return thresholdTime;
	}

	public void setThresholdTime(long thresholdTime) {
		this.thresholdTime = thresholdTime;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String[] getMetricNames() {
		return metricNames;
	}

	// Parses values like "500", "500ms" or "500ns" (default unit ms); returns -1 if invalid
	private static long getTimeInNanoSeconds(String timeStr) {
		TIME_UNIT unit = Module.TIME_UNIT.ms;
		int val = 0;
		try {
		Matcher matcher = SINGLE_TIME_PATTERN.matcher(timeStr);
		if(!matcher.matches()) {
			return -1;
		}
		// A digit string beyond int range throws NumberFormatException, an
		// IllegalArgumentException, and so yields -1.
		val = Integer.parseInt(matcher.group(1));
		
		String timeUnit = matcher.group(2);
		if(timeUnit != null) {
			unit = Module.TIME_UNIT.valueOf(timeUnit);
		}
		
		switch(unit) {
			case ms :
				// Example: "500ms" gives 500 * 1,000,000 = 500,000,000 ns; "500" takes this branch
				// too, since ms is the default.
				return TimeUnit.NANOSECONDS.convert(val, TimeUnit.MILLISECONDS);
			case ns :
				// Nanosecond values leave the switch and are returned unchanged.
				break;
			default:
				return -1;
		}
		}catch(IllegalArgumentException e) {
			return -1;
		}
		return val;
	}
	
	public static enum Modules {
		URLVALIDATION("url_validation"),
		APPFIREWALL_RULEINFO("appfirewall_ruleinfo"),
		REGEXMATCHES("regex_matches"),
		XSSVALIDATION("xss_validation"),
		AVSCAN("av_scan"),
		MIME_DETECTION("mime_detection"),
		APPFIREWALL_SCANINFO("appfirewall_scaninfo")
		;
		private String value;
		
		private Modules(String value) {
			this.value=value;
		}

		public String getValue() {
			return value;
		}
	}

}
