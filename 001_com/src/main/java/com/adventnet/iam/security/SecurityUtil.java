package com.adventnet.iam.security;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class SecurityUtil
{
	/**
	 * The request SecurityFilter is handling on this thread (a SecurityRequestWrapper).
	 */
	public static final ThreadLocal<HttpServletRequest> CURRENT_REQUEST = new ThreadLocal<>();

	private static String securityConfigurationDir = null;

	/**
	 * False for null and for an empty or blank string; true for any other object.
	 */
	public static boolean isValid(Object value)
	{
		return value != null && !(value instanceof String && ((String) value).trim().isEmpty());
	}

	public static HttpServletRequest getCurrentRequest()
	{
		return CURRENT_REQUEST.get();
	}

	/**
	 * A new DocumentBuilder (no namespaces, no DTDs) for each caller.
	 */
	public static DocumentBuilder getDocumentBuilder()
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder();
		}
		catch(ParserConfigurationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The folder of the security*.xml files SecurityFilter loaded.
	 */
	public static String getSecurityConfigurationDir()
	{
		return securityConfigurationDir;
	}

	static void setSecurityConfigurationDir(String dir)
	{
		securityConfigurationDir = dir;
	}
}
