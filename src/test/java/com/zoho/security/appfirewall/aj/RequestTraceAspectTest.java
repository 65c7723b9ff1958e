/*
 * Checks that a write request's response carries a trace listing the public methods the request
 * ran, here only the servlet's writeFile, written as class:method.
 */
package com.zoho.security.appfirewall.aj;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.security.ExampleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RequestTraceAspectTest
{
	@Test
	public void traceHoldsThePublicMethodsTheRequestRan(@TempDir Path dir) throws Exception
	{
		Path data = Files.writeString(dir.resolve("data.txt"), "hello");
		// An empty security configuration with no url rules.
		try(ExampleServer app = new ExampleServer(dir, "<security/>", Map.of("service-name", "svc")))
		{
			String response = app.get("/app", "action=write&text=x&target=" + data);
			assertTrue(response.contains("trace=[example.ExampleServlet:writeFile]"), response);
		}
	}
}
