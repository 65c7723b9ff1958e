/*
 * Holds one context's configuration: URL rules by path, the loaded files, app firewall mode and
 * provider, RASP, authentication provider and captcha settings. SecurityFilter.init fills it
 * through the package-private setters and addSecurityConfigFile, then publishes it in
 * FILTER_INSTANCES. Request code finds it again with getInstance from the request's context path.
 * The service name, use-iam-impl and the list of web context paths are static, so every context in
 * the JVM shares them.
 */
package com.adventnet.iam.security;

import com.zoho.security.api.auth.AuthenticationProvider;
import com.zoho.security.appfirewall.AppFirewallProperties;
import com.zoho.security.appfirewall.ResourceFirewall;
import com.zoho.security.appfirewall.util.Util;
import com.zoho.security.captcha.CaptchaConfiguration;
import com.zoho.security.rasp.RASPConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The security configuration of one web context, registered in FILTER_INSTANCES under the
 * context name.
 */
public class SecurityFilterProperties
{
	/**
	 * A concurrent map, since requests in one context read it while other contexts may still be
	 * registering.
	 */
	public static final Map<String, SecurityFilterProperties> FILTER_INSTANCES = new ConcurrentHashMap<>();

	private static String serviceName = null;
	private static boolean usingIAMImpl = false;
	/**
	 * Copy-on-write, so readers iterate without locking while contexts are added; holds raw
	 * context paths, not context names.
	 */
	private static final List<String> SERVICE_WEB_CONTEXTS = new CopyOnWriteArrayList<>();

	private final String contextName;
	/**
	 * Ordered by each path's first appearance across files; later url elements with the same path
	 * add action rules to the existing URLRule.
	 */
	private final Map<String, URLRule> urlRules = new LinkedHashMap<>();
	private final List<File> securityConfigFiles = new ArrayList<>();
	/**
	 * Volatile because the enable and disable methods can change it at run time while requests
	 * read it.
	 */
	private volatile boolean learningMode = false;
	private boolean controllingMode = false;
	private ResourceFirewall appFirewallProvider = null;
	private AppFirewallProperties appFirewallProperties = null;
	private String deskDomain = null;
	private RASPConfiguration raspConfiguration = null;
	private AuthenticationProvider authenticationProvider = null;
	private final CaptchaConfiguration captchaConfiguration = new CaptchaConfiguration();

	SecurityFilterProperties(String contextPath)
	{
		this.contextName = Util.getContextName(contextPath);
		// A context path is listed once even when a filter is built again for it.
		if(!SERVICE_WEB_CONTEXTS.contains(contextPath))
		{
			SERVICE_WEB_CONTEXTS.add(contextPath);
		}
	}

	public static String getServiceName()
	{
		return serviceName;
	}

	static void setServiceName(String name)
	{
		serviceName = name;
	}

	/**
	 * True when the filter runs on the identity service's implementation (init-param use-iam-impl).
	 */
	public static boolean isUsingIAMImpl()
	{
		return usingIAMImpl;
	}

	static void setUsingIAMImpl(boolean usingIAM)
	{
		usingIAMImpl = usingIAM;
	}

	public RASPConfiguration getRASPConfiguration()
	{
		return raspConfiguration;
	}

	void setRASPConfiguration(RASPConfiguration raspConfiguration)
	{
		this.raspConfiguration = raspConfiguration;
	}

	/**
	 * The provider named by the init-param authentication-provider, or null.
	 */
	public AuthenticationProvider getAuthenticationProvider()
	{
		return authenticationProvider;
	}

	void setAuthenticationProvider(AuthenticationProvider authenticationProvider)
	{
		this.authenticationProvider = authenticationProvider;
	}

	public CaptchaConfiguration getCaptchaConfiguration()
	{
		return captchaConfiguration;
	}

	/**
	 * The context paths of the service's web contexts.
	 */
	public static List<String> getServiceWebContexts()
	{
		return SERVICE_WEB_CONTEXTS;
	}

	public static SecurityFilterProperties getInstance(HttpServletRequest request)
	{
		// Null when the request's context has no initialized filter.
		return FILTER_INSTANCES.get(Util.getContextName(request.getContextPath()));
	}

	public String getContextName()
	{
		return contextName;
	}

	/**
	 * Reads the <url> elements of one security*.xml file into URL and action rules.
	 */
	void addSecurityConfigFile(File file) throws Exception
	{
		// Parse errors propagate and fail SecurityFilter.init.
		Element root = SecurityUtil.getDocumentBuilder().parse(file).getDocumentElement();
		// getElementsByTagName finds url elements at any depth, in document order.
		NodeList urls = root.getElementsByTagName("url");
		for(int i = 0; i < urls.getLength(); i++)
		{
			Element urlElement = (Element) urls.item(i);
			ActionRule actionRule = new ActionRule(urlElement);
			// computeIfAbsent creates the URLRule for the first rule with this path; later ones
			// are added to that same URLRule.
			urlRules.computeIfAbsent(actionRule.getPath(), path -> new URLRule()).addActionRule(actionRule);
		}
		// Recorded only after all of its url elements were read without error.
		securityConfigFiles.add(file);
	}

	/**
	 * The action rule of the request's path (the URI less the context path) that fits its method
	 * and operation param; null when there is none.
	 */
	ActionRule getActionRule(HttpServletRequest request)
	{
		// Exact match on the URI less the context path, with no patterns or trailing-slash
		// handling: /app/orders in context /app looks up /orders.
		String path = request.getRequestURI().substring(request.getContextPath().length());
		URLRule urlRule = urlRules.get(path);
		if(urlRule != null)
		{
			// The first rule that matches is returned, so a rule with no method or operation-param
			// listed ahead of more specific ones takes every request for the path.
			for(ActionRule actionRule : urlRule.getAllActionRule())
			{
				if(actionRule.matches(request))
				{
					return actionRule;
				}
			}
		}
		return null;
	}

	public List<URLRule> getAllURLRule()
	{
		// A copy of the current rules, so callers cannot alter the map.
		return new ArrayList<>(urlRules.values());
	}

	public List<File> getSecurityConfigFiles()
	{
		// The live list itself, not a copy.
		return securityConfigFiles;
	}

	public boolean isAFLearningModeEnabled()
	{
		return learningMode;
	}

	public boolean isAFControllingModeEnabled()
	{
		return controllingMode;
	}

	void setAppFirewallMode(String mode)
	{
		// At most one mode is on; any other value, null included, turns both off.
		learningMode = "learning".equalsIgnoreCase(mode);
		controllingMode = "controlling".equalsIgnoreCase(mode);
	}

	public void disableAppFirewallLearnMode()
	{
		learningMode = false;
	}

	public void enableAppFirewallLearnMode()
	{
		learningMode = true;
	}

	/**
	 * The ticket server's base URL (init-param desk-domain).
	 */
	public String getDeskDomain()
	{
		return deskDomain;
	}

	void setDeskDomain(String deskDomain)
	{
		this.deskDomain = deskDomain;
	}

	public ResourceFirewall getAppFirewallProvider()
	{
		return appFirewallProvider;
	}

	void setAppFirewallProvider(ResourceFirewall provider)
	{
		this.appFirewallProvider = provider;
	}

	public AppFirewallProperties getAppFirewallProperties()
	{
		return appFirewallProperties;
	}

	void setAppFirewallProperties(AppFirewallProperties properties)
	{
		this.appFirewallProperties = properties;
	}
}
