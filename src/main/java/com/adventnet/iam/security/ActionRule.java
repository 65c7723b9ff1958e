/*
 * Holds one url element's settings: the path plus optional method, operation-param and value,
 * roles and other attributes, with blank ones stored as null. Direct children whose tag has a
 * schema in SchemaRegistry are validated into ConfigData lists keyed by tag; other children are
 * ignored. SecurityFilterProperties groups these rules by path, and matches decides which of a
 * path's rules fits a request.
 */
package com.adventnet.iam.security;

import com.zoho.security.appfirewall.AppFirewallActionRule;
import com.zoho.security.config.ConfigData;
import com.zoho.security.util.format.MapDataFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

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
	/**
	 * Tags keep the order in which each was first seen, and each list keeps its elements in
	 * document order.
	 */
	private final Map<String, List<ConfigData>> elementConfigs = new LinkedHashMap<>();

	public ActionRule(Element urlElement)
	{
		// Taken as is, unlike the other attributes, so a missing path attribute becomes the empty
		// string that DOM getAttribute returns.
		this.path = urlElement.getAttribute("path");
		this.method = attribute(urlElement, "method");
		this.operationParam = attribute(urlElement, "operation-param");
		this.operationValue = attribute(urlElement, "operation-value");
		String rolesValue = attribute(urlElement, "roles");
		// Split on bare commas without trimming, so "a, b" gives "a" and " b".
		this.roles = rolesValue == null ? null : rolesValue.split(",");
		this.allowAccessFor = attribute(urlElement, "allow-access-for");
		this.description = attribute(urlElement, "description");
		this.appFirewallActionRule = new AppFirewallActionRule(urlElement);
		// Only direct children are visited; deeper elements are not read.
		for(Node child = urlElement.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if(child.getNodeType() == Node.ELEMENT_NODE && SchemaRegistry.hasSchema(child.getNodeName()))
			{
				// Each accepted child adds one ConfigData to its tag's list, so repeated tags
				// accumulate.
				elementConfigs.computeIfAbsent(child.getNodeName(), tag -> new ArrayList<>()).add(readElement((Element) child));
			}
		}
	}

	/**
	 * The element's attributes validated by the schema SchemaRegistry holds for its tag.
	 */
	private static ConfigData readElement(Element element)
	{
		MapDataFormat data = new MapDataFormat();
		NamedNodeMap attributes = element.getAttributes();
		for(int i = 0; i < attributes.getLength(); i++)
		{
			// Every attribute is copied as a raw string; validation is left to the schema.
			data.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		try
		{
			return ConfigData.from(data, SchemaRegistry.forElement(element.getNodeName()));
		}
		catch(Exception e)
		{
			// Any failure, a schema rejection included, becomes INVALID_CONFIGURATION with the
			// cause dropped. The url element and its whole config file then fail to load.
			throw new IAMSecurityException("INVALID_CONFIGURATION");
		}
	}

	/**
	 * The validated <param>, <header>, <cookie>, ... elements (by tag) of this url.
	 */
	public List<ConfigData> getElementConfigs(String tag)
	{
		// A tag with no elements gives an empty immutable list rather than null.
		return elementConfigs.getOrDefault(tag, Collections.emptyList());
	}

	private static String attribute(Element element, String name)
	{
		// Whatever SecurityUtil.isValid rejects becomes null, so callers only test for null.
		return SecurityUtil.isValid(element.getAttribute(name)) ? element.getAttribute(name) : null;
	}

	/**
	 * True when the request's method and operation param fit this rule (an absent attribute fits
	 * any request).
	 */
	boolean matches(HttpServletRequest request)
	{
		// Methods compare without regard to case; a null method accepts any request method.
		if(method != null && !method.equalsIgnoreCase(request.getMethod()))
		{
			return false;
		}
		// With an operation-param but no operation-value the rule never matches. Otherwise the
		// parameter must equal the value exactly: param op with value save fits ?op=save but not
		// ?op=Save or a request without op.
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
