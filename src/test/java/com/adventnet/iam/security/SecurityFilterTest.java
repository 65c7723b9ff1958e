/*
 * Two tests start the filter in Jetty. The first starts the example app on a copy whose
 * performance config is made unreadable, and checks that a GET and a POST to /app are both served
 * and report the matched ActionRule. The second starts the filter twice, in separate contexts with
 * use-iam-impl, and checks that each start serves /app. It then checks that naming a servlet class
 * as the authentication provider stops startup with a ServletException that names the class.
 */
package com.adventnet.iam.security;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.servlet.ServletException;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SecurityFilterTest
{
	@Test
	public void exampleAppStartsAndMatchesRequestsToTheirUrlRule(@TempDir Path dir) throws Exception
	{
		Path data = Files.writeString(dir.resolve("data.txt"), "hello");
		// a performance config that cannot be read leaves the app serving, untimed
		Server server = ExampleServer.startExample(dir, "<performance-config>", "<performance-config><broken>");
		try
		{
			// data is an absolute path passed unescaped in the query. The expected body starts
			// with the file's text "hello".
			String base = ExampleServer.url(server, "/app?action=read&target=" + data);
			String get = ExampleServer.get(base);
			assertTrue(get.startsWith("200 hello"), get);
			assertTrue(get.contains("rule=ActionRule[path=/app, method=null"), get);

			HttpURLConnection post = (HttpURLConnection) new URL(ExampleServer.url(server, "/app?action=delete&target=Orders&id=1")).openConnection();
			post.setRequestMethod("POST");
			// getInputStream throws for a status of 400 or more, so reaching the assertion also
			// shows the POST was accepted.
			String body = new String(post.getInputStream().readAllBytes());
			assertTrue(body.startsWith("updated 0") && body.contains("rule=ActionRule[path=/app"), body);
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void filterStartsTwiceOnTheIdentityServiceAndRefusesAWrongProvider(@TempDir Path dir) throws Exception
	{
		for(String context : new String[]{"first", "second"})
		{
			// Each context has its own folder, and try-with-resources stops the first server
			// before the second starts in the same JVM.
			try(ExampleServer app = new ExampleServer(dir.resolve(context), "<security/>", Map.of("use-iam-impl", "true")))
			{
				assertTrue(app.get("/app", "action=none").startsWith("200"));
			}
		}
		// The constructor throws because the server start fails while the filter initializes.
		Exception refused = assertThrows(ServletException.class, () -> new ExampleServer(dir.resolve("wrong"), "<security/>", Map.of("authentication-provider", "example.ExampleServlet")));
		assertTrue(refused.getMessage().contains("example.ExampleServlet is not an AuthenticationProvider"), refused.getMessage());
	}
}
