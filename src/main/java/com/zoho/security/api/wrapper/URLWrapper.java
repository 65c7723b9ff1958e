package com.zoho.security.api.wrapper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One outgoing HTTP call: method, headers and body, sent when the connection is opened.
 */
public class URLWrapper
{
	private final String url;
	private final boolean followRedirects;
	private String requestMethod = "GET";
	private Map<String, String[]> requestHeaders = null;
	private String requestBody = null;

	public URLWrapper(String url, boolean followRedirects)
	{
		this.url = url;
		this.followRedirects = followRedirects;
	}

	public void setRequestMethod(String requestMethod)
	{
		this.requestMethod = requestMethod;
	}

	public void setRequestHeaders(Map<String, String[]> requestHeaders)
	{
		this.requestHeaders = requestHeaders;
	}

	public void setRequestBody(String requestBody)
	{
		this.requestBody = requestBody;
	}

	/**
	 * Opens the connection (through the proxy when one is given; null uses the JVM's settings)
	 * and sends the headers and body.
	 */
	public HttpURLConnection openURLConnection(Proxy proxy) throws IOException
	{
		URL target = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) (proxy == null ? target.openConnection() : target.openConnection(proxy));
		connection.setRequestMethod(requestMethod);
		connection.setInstanceFollowRedirects(followRedirects);
		if(requestHeaders != null)
		{
			requestHeaders.forEach((name, values) -> connection.setRequestProperty(name, String.join(",", values)));
		}
		if(requestBody != null)
		{
			connection.setDoOutput(true);
			try(OutputStream out = connection.getOutputStream())
			{
				out.write(requestBody.getBytes(StandardCharsets.UTF_8));
			}
		}
		return connection;
	}
}
