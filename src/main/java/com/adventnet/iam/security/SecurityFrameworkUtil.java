package com.adventnet.iam.security;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

public class SecurityFrameworkUtil
{
	/**
	 * The file's text, or null when it cannot be read.
	 */
	public static String readFile(String path)
	{
		try
		{
			return Files.readString(Paths.get(path));
		}
		catch(IOException e)
		{
			return null;
		}
	}

	/**
	 * A connection to the URL with that method and request headers (may be null); it connects
	 * when the caller first writes or reads.
	 */
	public static HttpURLConnection getURLConnection(String url, Map<String, String> headers, String method) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		if(headers != null)
		{
			headers.forEach(connection::setRequestProperty);
		}
		return connection;
	}
}
