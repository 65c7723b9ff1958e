package com.adventnet.iam.security;

import java.util.ArrayList;
import java.util.List;

/**
 * All the action rules (one per <url> element) configured for one path.
 */
public class URLRule
{
	private final String path;
	private final List<ActionRule> actionRules = new ArrayList<>();

	URLRule(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	void addActionRule(ActionRule actionRule)
	{
		actionRules.add(actionRule);
	}

	public List<ActionRule> getAllActionRule()
	{
		return actionRules;
	}
}
