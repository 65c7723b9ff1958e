package com.adventnet.iam.security;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.eclipse.jetty.util.resource.Resource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SecurityFilterTest
{
	@Test
	public void exampleAppStartsAndMatchesRequestsToTheirUrlRule(@TempDir Path dir) throws Exception
	{
		Path webInf = Files.createDirectories(dir.resolve("WEB-INF"));
		for(File file : new File("example/WEB-INF").listFiles())
		{
			Files.copy(file.toPath(), webInf.resolve(file.getName()));
		}
		Path data = Files.writeString(dir.resolve("data.txt"), "hello");
		XmlConfiguration configuration = new XmlConfiguration(Resource.newResource(new File("example/jetty.xml")));
		configuration.getProperties().put("port", "0");
		configuration.getProperties().put("example.dir", dir.toString());
		Server server = (Server) configuration.configure();
		server.start();
		try
		{
			String base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app?action=read&target=" + data;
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
