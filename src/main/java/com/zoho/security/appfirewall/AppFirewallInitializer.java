package com.zoho.security.appfirewall;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The AppFirewall rules received from AppSense, keyed by their RULE_AUTO_ID.
 */
public class AppFirewallInitializer
{
	private static final Map<String, JSONObject> RULES = new LinkedHashMap<>();

	public static synchronized JSONArray getRulesAsJSON()
	{
		return new JSONArray(RULES.values());
	}

	/**
	 * Adds (or replaces) every rule of the object's "RULES" array.
	 */
	public static synchronized void addAppFirewallRuleOnNotification(JSONObject rules)
	{
		JSONArray array = rules.getJSONArray("RULES");
		for(int i = 0; i < array.length(); i++)
		{
			JSONObject rule = array.getJSONObject(i);
			RULES.put(rule.get("RULE_AUTO_ID").toString(), rule);
		}
	}

	public static synchronized void removeFireWallRulesByID(JSONArray ruleAutoIds)
	{
		for(int i = 0; i < ruleAutoIds.length(); i++)
		{
			RULES.remove(ruleAutoIds.get(i).toString());
		}
	}
}
