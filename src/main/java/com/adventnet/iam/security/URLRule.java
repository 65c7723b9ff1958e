package com.adventnet.iam.security;

import java.util.ArrayList;
import java.util.List;

/**
 * All the action rules (one per <url> element) configured for one path.
 */
public class URLRule
{
	private final List<ActionRule> actionRules = new ArrayList<>();

	URLRule()
	{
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
