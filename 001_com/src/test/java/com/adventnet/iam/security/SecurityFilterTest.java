package com.adventnet.iam.security;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SecurityFilterTest
{
	@Test
	public void exampleAppStartsAndMatchesRequestsToTheirUrlRule(@TempDir Path dir) throws Exception
	{
		Path data = Files.writeString(dir.resolve("data.txt"), "hello");
		Server server = ExampleServer.startExample(dir, "", "");
		try
		{
			String base = ExampleServer.url(server, "/app?action=read&target=" + data);
			String get = ExampleServer.get(base);
			assertTrue(get.startsWith("200 hello"), get);
			assertTrue(get.contains("rule=ActionRule[path=/app, method=GET"), get);

			HttpURLConnection post = (HttpURLConnection) new URL(base).openConnection();
			post.setRequestMethod("POST");
			String body = new String(post.getInputStream().readAllBytes());
			assertTrue(body.contains("hello") && body.contains("rule=null"), body);
		}
		finally
		{
			server.stop();
		}
	}
}
