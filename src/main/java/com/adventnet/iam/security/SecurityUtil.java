package com.adventnet.iam.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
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
	 * False for null, for an empty or blank string and for the string "null"; true for any other object.
	 */
	public static boolean isValid(Object value)
	{
		return value != null && !(value instanceof String && (((String) value).trim().isEmpty() || "null".equals(value)));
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
	 * Proves to AppSense that the caller is this service: "<time>:<HMAC-SHA256 of service:time>"
	 * (URL-safe Base64) with the key of the system property "security.sign.key".
	 */
	public static String sign() throws Exception
	{
		String key = System.getProperty("security.sign.key");
		if(!isValid(key))
		{
			throw new IllegalStateException("No signing key configured (security.sign.key)");
		}
		String time = String.valueOf(System.currentTimeMillis());
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		byte[] signature = mac.doFinal((SecurityFilterProperties.getServiceName() + ":" + time).getBytes(StandardCharsets.UTF_8));
		return time + ":" + Base64.getUrlEncoder().withoutPadding().encodeToString(signature);
	}

	/**
	 * The stream's text (UTF-8), read to its end or to maxLength bytes (-1: no limit).
	 */
	public static String convertInputStreamAsString(InputStream in, long maxLength) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while((maxLength < 0 || out.size() < maxLength) && (read = in.read(buffer, 0, maxLength < 0 ? buffer.length : (int) Math.min(buffer.length, maxLength - out.size()))) != -1)
		{
			out.write(buffer, 0, read);
		}
		return out.toString(StandardCharsets.UTF_8);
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
