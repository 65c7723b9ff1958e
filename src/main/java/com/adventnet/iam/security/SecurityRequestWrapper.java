package com.adventnet.iam.security;

import com.zoho.security.appfirewall.StackTrace;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.json.JSONObject;

/**
 * The request as SecurityFilter hands it on: it knows its matched ActionRule and its web context,
 * and keeps the trace of the public methods the request runs.
 */
public class SecurityRequestWrapper extends HttpServletRequestWrapper
{
	public StackTrace requestTrace = new StackTrace();

	private final ActionRule actionRule;
	private final String contextName;

	public SecurityRequestWrapper(HttpServletRequest request, ActionRule actionRule, String contextName)
	{
		super(request);
		this.actionRule = actionRule;
		this.contextName = contextName;
		request.setAttribute(SecurityRequestWrapper.class.getName(), this);
	}

	public ActionRule getURLActionRule()
	{
		return actionRule;
	}

	/**
	 * The named parameter parsed as a JSON object (a JSONException when absent or not JSON).
	 */
	public JSONObject getJSONObjectParameter(String name)
	{
		return new JSONObject(getParameter(name));
	}

	public String getContextName()
	{
		return contextName;
	}
}
