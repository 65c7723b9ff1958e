package com.zoho.security.appfirewall.util;

import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.URLRule;
import com.zoho.security.appfirewall.AppFirewallProperties;
import com.zoho.security.appfirewall.DBAccessRule;
import com.zoho.security.appfirewall.ResourceFirewall;
import com.zoho.security.appfirewall.ResourceFirewallFileImpl;
import com.zoho.security.util.DomainUtil;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class Util
{
	private static volatile ResourceFirewall initializedProvider = null;

	/**
	 * True while this thread handles a request whose url has an action rule, in a context whose
	 * app firewall learns or controls.
	 */
	public static boolean interceptRequest()
	{
		SecurityRequestWrapper request = getCurrentRequest();
		if(request == null || request.getURLActionRule() == null)
		{
			return false;
		}
		SecurityFilterProperties filterProperties = getSecurityFilterProperties();
		return filterProperties != null && (filterProperties.isAFLearningModeEnabled() || filterProperties.isAFControllingModeEnabled());
	}

	public static SecurityRequestWrapper getCurrentRequest()
	{
		Object request = SecurityUtil.CURRENT_REQUEST.get();
		return request instanceof SecurityRequestWrapper ? (SecurityRequestWrapper) request : null;
	}

	/**
	 * The properties of the current request's context; with no current request (the executor
	 * threads), the first registered context's.
	 */
	public static SecurityFilterProperties getSecurityFilterProperties()
	{
		SecurityRequestWrapper request = getCurrentRequest();
		if(request != null)
		{
			return SecurityFilterProperties.FILTER_INSTANCES.get(request.getContextName());
		}
		Iterator<SecurityFilterProperties> instances = SecurityFilterProperties.FILTER_INSTANCES.values().iterator();
		return instances.hasNext() ? instances.next() : null;
	}

	/**
	 * The path of the action rule, followed by "?param=value" when it has an operation param.
	 */
	public static String getUniquePathValue(ActionRule actionRule)
	{
		if(SecurityUtil.isValid(actionRule.getOperationParam()))
		{
			return actionRule.getPath() + "?" + actionRule.getOperationParam() + "=" + actionRule.getOperationValue();
		}
		return actionRule.getPath();
	}

	public static ActionRule getActionRule(String uniquePath)
	{
		for(SecurityFilterProperties filterProperties : SecurityFilterProperties.FILTER_INSTANCES.values())
		{
			for(URLRule urlRule : filterProperties.getAllURLRule())
			{
				for(ActionRule actionRule : urlRule.getAllActionRule())
				{
					if(getUniquePathValue(actionRule).equals(uniquePath))
					{
						return actionRule;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Accesses checked here run on the request's own thread, which rules mark with sync="false"
	 * (the attribute's default).
	 */
	public static boolean getSync()
	{
		return false;
	}

	/**
	 * The configured file path pattern that matches the path, else its canonical path; an invalid
	 * path comes back as given.
	 */
	public static String getFilePath(String path)
	{
		if(!SecurityUtil.isValid(path))
		{
			return path;
		}
		AppFirewallProperties properties = AppFirewallProperties.getInstance();
		if(properties != null)
		{
			String pattern = matchingPattern(path, properties.getFilePathPatternList(), properties.getFilePathPatternStringList());
			if(pattern != null)
			{
				return pattern;
			}
		}
		try
		{
			return new File(path).getCanonicalPath();
		}
		catch(IOException e)
		{
			return new File(path).getAbsolutePath();
		}
	}

	/**
	 * The configured remote path pattern that matches the remote path, else the remote path.
	 */
	public static String getURLRemotePath(String remotePath)
	{
		AppFirewallProperties properties = AppFirewallProperties.getInstance();
		if(properties != null && remotePath != null)
		{
			String pattern = matchingPattern(remotePath, properties.getURLRemotePathPatternList(), properties.getURLRemotePathPatternStringList());
			if(pattern != null)
			{
				return pattern;
			}
		}
		return remotePath;
	}

	private static String matchingPattern(String value, List<Pattern> patterns, List<String> patternStrings)
	{
		for(int i = 0; i < patterns.size(); i++)
		{
			if(patterns.get(i).matcher(value).matches())
			{
				return patternStrings.get(i);
			}
		}
		return null;
	}

	/**
	 * True for a host that resolves to a loopback, site-local, link-local or wildcard address.
	 */
	public static boolean isInternalDomain(String domain) throws UnknownHostException
	{
		return DomainUtil.isInternal(domain);
	}

	public static String getDBImplementationAsString(boolean directSql)
	{
		return directSql ? "DIRECT_SQL" : "PERSISTENCE";
	}

	/**
	 * The operation codes the rule allows (600 create, 601 update, 602 delete, 603 read).
	 */
	public static List<Integer> getOperationsFromDBRule(DBAccessRule rule)
	{
		List<Integer> operations = new ArrayList<>();
		if(rule.isCreate())
		{
			operations.add(600);
		}
		if(rule.isUpdate())
		{
			operations.add(601);
		}
		if(rule.isDelete())
		{
			operations.add(602);
		}
		if(rule.isRead())
		{
			operations.add(603);
		}
		return operations;
	}

	public static boolean isFileStorageImplementation(ResourceFirewall provider)
	{
		return provider instanceof ResourceFirewallFileImpl;
	}

	/**
	 * Hands the service name to the provider once.
	 */
	public static void initResourceFirewall(ResourceFirewall provider) throws Exception
	{
		if(initializedProvider != provider)
		{
			provider.storeServiceName(SecurityFilterProperties.getServiceName());
			initializedProvider = provider;
		}
	}

	/**
	 * The context path without its leading "/" ("ROOT" for the root context).
	 */
	public static String getContextName(String contextPath)
	{
		if(contextPath == null || contextPath.isEmpty() || "/".equals(contextPath))
		{
			return "ROOT";
		}
		return contextPath.startsWith("/") ? contextPath.substring(1) : contextPath;
	}

	public static String getFileDescriptorString(FileDescriptor descriptor)
	{
		if(descriptor == FileDescriptor.in)
		{
			return "FileDescriptor.in";
		}
		if(descriptor == FileDescriptor.out)
		{
			return "FileDescriptor.out";
		}
		if(descriptor == FileDescriptor.err)
		{
			return "FileDescriptor.err";
		}
		return "FileDescriptor@" + Integer.toHexString(System.identityHashCode(descriptor));
	}
}
