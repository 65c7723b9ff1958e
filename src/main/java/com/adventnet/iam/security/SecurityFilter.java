/*
 * init builds one SecurityFilterProperties for its web context. It parses the WEB-INF
 * security*.xml files in sorted order into URL and action rules and sets up the app firewall
 * provider, RASP policies, token checkers and optional timing. It then registers the properties in
 * FILTER_INSTANCES. doFilter picks the request's action rule, wraps the request and sets the
 * thread-local current request and API transaction for the chain, clearing both afterwards. An
 * IAMSecurityException from the chain becomes a 403 carrying its error code.
 */
package com.adventnet.iam.security;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.AppSenseAgent;
import com.zoho.security.agent.WAFAPITransaction;
import com.zoho.security.agent.WAFContext;
import com.zoho.security.agent.config.WAFConfigUtil;
import com.zoho.security.api.auth.AuthenticationProvider;
import com.zoho.security.agent.protection.policy.ProtectionRuleEngineManager;
import com.zoho.security.api.type.HttpAPIDefinition;
import com.zoho.security.appfirewall.AppFirewallDataPopulation;
import com.zoho.security.appfirewall.AppFirewallProperties;
import com.zoho.security.appfirewall.ResourceFirewall;
import com.zoho.security.appfirewall.ResourceFirewallFileImpl;
import com.zoho.security.internal.SecurityFrameworkSystemFirewallConfigDAO;
import com.zoho.security.internal.rasp.ssrf.ZohoTokenExposureCheckerRegistry;
import com.zoho.security.internal.rasp.ssrf.constant.ZohoTokenExposureConstants;
import com.zoho.security.internal.rasp.ssrf.constant.RASPConfigUtil;
import com.zoho.security.performance.monitor.Module;
import com.zoho.security.performance.monitor.PerformanceRecorder;
import com.zoho.security.rasp.RASPConfiguration;
import com.zoho.security.rasp.ssrf.TokenExposureCheckerRegistry;
import com.zoho.security.zseclogger.ZSecLoggerBridge;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The start of the framework: loads WEB-INF/security*.xml of its web context at init (not
 * security-performanceconfig.xml, the performance recorder's), and wraps each request with the
 * action rule of its <url> for the rest of the chain.
 * Init-params: service-name, appfirewall-mode (learning | controlling), appfirewall-provider
 * (a ResourceFirewall class, default ResourceFirewallFileImpl), appfirewall-config-file,
 * desk-domain (the ticket server's base URL), authentication-provider (an AuthenticationProvider
 * class), use-iam-impl (true on the identity service), appsense-enabled (true starts the AppSense agent; false also stops the logger's events).
 */
public class SecurityFilter implements Filter
{
	private static final Logger LOGGER = Logger.getLogger(SecurityFilter.class.getName());

	/**
	 * Assigned only at the end of a successful init; doFilter reads its rules and context name.
	 */
	private SecurityFilterProperties filterProperties;
	/**
	 * True only when security-performanceconfig.xml exists and loaded without error.
	 */
	private boolean performanceMonitored = false;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException
	{
		// getRealPath returns null when the context is not unpacked on disk, and the listing below
		// then fails init.
		String configDir = filterConfig.getServletContext().getRealPath("WEB-INF");
		SecurityFilterProperties properties = new SecurityFilterProperties(filterConfig.getServletContext().getContextPath());
		// The service name and use-iam-impl are static, so the last filter to initialize sets them
		// for every context in the JVM.
		SecurityFilterProperties.setServiceName(filterConfig.getInitParameter("service-name"));
		properties.setAppFirewallMode(filterConfig.getInitParameter("appfirewall-mode"));
		properties.setDeskDomain(filterConfig.getInitParameter("desk-domain"));
		String authenticationProvider = filterConfig.getInitParameter("authentication-provider");
		// The name may be absent; the check below fails init only when a name was given but no
		// instance came back.
		properties.setAuthenticationProvider(WAFConfigUtil.getClassInstance(authenticationProvider, AuthenticationProvider.class));
		SecurityFilterProperties.setUsingIAMImpl(Boolean.parseBoolean(filterConfig.getInitParameter("use-iam-impl")));
		try
		{
			if(SecurityUtil.isValid(authenticationProvider) && properties.getAuthenticationProvider() == null)
			{
				throw new ServletException("authentication-provider " + authenticationProvider + " is not an AuthenticationProvider that can be made");
			}
			// Takes only names starting with security and ending with .xml; the performance config
			// is left out because PerformanceRecorder reads it separately.
			File[] files = new File(configDir).listFiles((dir, name) -> name.startsWith("security") && name.endsWith(".xml") && !"security-performanceconfig.xml".equals(name));
			// File order is by path name, so files load in a fixed order, security-a.xml before
			// security-b.xml. listFiles gives null when configDir is not a directory, and the sort
			// then throws.
			Arrays.sort(files);
			for(File file : files)
			{
				properties.addSecurityConfigFile(file);
			}
			SecurityUtil.setSecurityConfigurationDir(configDir);
			// Timing is optional: a broken performance config is logged and requests run untimed
			// instead of failing init.
			if(new File(configDir, "security-performanceconfig.xml").exists())
			{
				try
				{
					PerformanceRecorder.initPerformanceConfig(configDir);
					performanceMonitored = true;
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE, "Unable to read security-performanceconfig.xml, requests are not timed", e);
				}
			}
			String provider = filterConfig.getInitParameter("appfirewall-provider");
			// A named provider is loaded through the thread's context class loader and built with
			// its no-arg constructor; a missing class or wrong type fails init.
			properties.setAppFirewallProvider(provider == null ? new ResourceFirewallFileImpl()
					: (ResourceFirewall) Class.forName(provider, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance());
			properties.setAppFirewallProperties(new AppFirewallProperties(filterConfig));
			ProtectionRuleEngineManager.initialize();
			// the checkers are kept for the JVM, so they are registered by the first filter only
			if(TokenExposureCheckerRegistry.getTokenChecker(ZohoTokenExposureConstants.ZohoIAMTokenType.IAM_TICKET) == null)
			{
				ZohoTokenExposureCheckerRegistry.init();
			}
			// Each context starts from the default RASP policies.
			properties.setRASPConfiguration(new RASPConfiguration(RASPConfigUtil.getDefaultRASPPoliciesData()));
			new SecurityFrameworkSystemFirewallConfigDAO(AgentBroker.getInstance(), properties, null, null);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to initialize the security filter from {0} : {1}", new Object[]{configDir, e});
			throw new ServletException(e);
		}
		// Published only after every step above succeeded, so a failed init registers nothing.
		filterProperties = properties;
		// Keyed by context name, the same key getInstance derives from a request's context path.
		SecurityFilterProperties.FILTER_INSTANCES.put(properties.getContextName(), properties);
		ZSecLoggerBridge.setServiceName(SecurityFilterProperties.getServiceName());
		String appSense = filterConfig.getInitParameter("appsense-enabled");
		// Without the init-param, the logger's AppSense status is left unchanged and the agent is
		// not started.
		if(appSense != null)
		{
			ZSecLoggerBridge.setAppSenseEnabledStatus(Boolean.parseBoolean(appSense));
			if(ZSecLoggerBridge.isAppSenseEnabled())
			{
				AppSenseAgent.init();
				AppSenseAgent.handleAppConfigurationsOnServerRestart();
			}
		}
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException
	{
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		// Only the rule lookup is timed, with the request URI as its metric.
		PerformanceRecorder recorder = performanceMonitored ? PerformanceRecorder.startInstanceOf(Module.Modules.URLVALIDATION.getValue()).setMetrics(new Object[]{request.getRequestURI()}) : null;
		// Null when no rule fits; the wrapper is built either way.
		ActionRule actionRule = filterProperties.getActionRule(request);
		if(recorder != null)
		{
			recorder.stop();
		}
		SecurityRequestWrapper wrapper = new SecurityRequestWrapper(request, actionRule, filterProperties.getContextName());
		// Thread-local, so later code on this thread finds the wrapper; the finally block removes
		// it so a pooled thread does not carry it into its next request.
		SecurityUtil.CURRENT_REQUEST.set(wrapper);
		// The transaction gets the method and only the raw query string's parameters, not those of
		// a form body.
		WAFContext.setAPITransaction(new WAFAPITransaction(new HttpAPIDefinition(request.getMethod(), parseQuery(request.getQueryString()))));
		try
		{
			// When the request is for an app firewall URL, that call answers it and the chain is
			// skipped.
			if(!AppFirewallDataPopulation.isAppFirewallURLRequested(wrapper, response))
			{
				chain.doFilter(wrapper, response);
			}
		}
		catch(IAMSecurityException e)
		{
			LOGGER.log(Level.SEVERE, "Request {0} refused : {1}", new Object[]{request.getRequestURI(), e.getErrorCode()});
			// Only IAMSecurityException becomes a 403; other exceptions from the chain propagate
			// to the container.
			response.sendError(HttpServletResponse.SC_FORBIDDEN, e.getErrorCode());
		}
		finally
		{
			SecurityUtil.CURRENT_REQUEST.remove();
			WAFContext.setAPITransaction(null);
		}
	}

	/**
	 * The query string's parameters, decoded.
	 */
	private static Map<String, String[]> parseQuery(String query)
	{
		Map<String, String[]> parameters = new LinkedHashMap<>();
		if(query != null)
		{
			for(String pair : query.split("&"))
			{
				int equals = pair.indexOf('=');
				// A pair without = becomes a name with an empty value: a&b=1&b=2 gives a=[""] and
				// b=["1","2"].
				String name = URLDecoder.decode(equals == -1 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
				String value = equals == -1 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8);
				// A repeated name grows its array by one per occurrence, keeping query order.
				String[] values = parameters.getOrDefault(name, new String[0]);
				values = Arrays.copyOf(values, values.length + 1);
				values[values.length - 1] = value;
				parameters.put(name, values);
			}
		}
		// Empty for a null query; an empty query string yields one entry with an empty name and
		// empty value.
		return parameters;
	}

	@Override
	public void destroy()
	{
	}
}
