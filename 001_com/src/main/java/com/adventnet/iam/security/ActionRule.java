package com.adventnet.iam.security;

import com.zoho.security.appfirewall.AppFirewallActionRule;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;

/**
 * One <url> element of a security*.xml file: path, method, operation param/value, roles and the
 * app firewall rules of that url.
 */
public class ActionRule
{
	private final String path;
	private final String method;
	private final String operationParam;
	private final String operationValue;
	private final String[] roles;
	private final String allowAccessFor;
	private final String description;
	private final AppFirewallActionRule appFirewallActionRule;

	public ActionRule(Element urlElement)
	{
		this.path = urlElement.getAttribute("path");
		this.method = attribute(urlElement, "method");
		this.operationParam = attribute(urlElement, "operation-param");
		this.operationValue = attribute(urlElement, "operation-value");
		String rolesValue = attribute(urlElement, "roles");
		this.roles = rolesValue == null ? null : rolesValue.split(",");
		this.allowAccessFor = attribute(urlElement, "allow-access-for");
		this.description = attribute(urlElement, "description");
		this.appFirewallActionRule = new AppFirewallActionRule(urlElement);
	}

	private static String attribute(Element element, String name)
	{
		return SecurityUtil.isValid(element.getAttribute(name)) ? element.getAttribute(name) : null;
	}

	/**
	 * True when the request's method and operation param fit this rule (an absent attribute fits
	 * any request).
	 */
	boolean matches(HttpServletRequest request)
	{
		if(method != null && !method.equalsIgnoreCase(request.getMethod()))
		{
			return false;
		}
		return operationParam == null || (operationValue != null && operationValue.equals(request.getParameter(operationParam)));
	}

	public String getPath()
	{
		return path;
	}

	public String getMethod()
	{
		return method;
	}

	public String getOperationParam()
	{
		return operationParam;
	}

	public String getOperationValue()
	{
		return operationValue;
	}

	public String[] getRoles()
	{
		return roles;
	}

	public String getAllowAccessFor()
	{
		return allowAccessFor;
	}

	public String getDescription()
	{
		return description;
	}

	public AppFirewallActionRule getAppFirewallActionRule()
	{
		return appFirewallActionRule;
	}

	@Override
	public String toString()
	{
		return "ActionRule[path=" + path + ", method=" + method + ", operation-param=" + operationParam + ", operation-value=" + operationValue + "]";
	}
}
