/*
 * Runs the example server against a stub AppSense server, with user.home, the signing key, the log
 * file and the HTTP proxy set to test values. The first start must register, read the CSP report
 * URI and store the firewall rules and properties. A restart in a new context must make no
 * requests, and then serve notifications. These change CSP status, delete, add and update firewall
 * rules, and trigger a security.xml upload, while a notification for another service is refused.
 * Finally the log file must hold each expected event name.
 */
package com.zoho.security.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.security.ExampleServer;
import com.adventnet.iam.security.SecurityFrameworkUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.AppSenseServer;

public class AppSenseAgentTest
{
	static final String SECURITY_XML = "<security><url path=\"/app\"/><url path=\"/appsense/notification\"/></security>";
	static final Map<String, String> PARAMS = Map.of("service-name", "svc", "appsense-enabled", "true");

	static String waitFor(String file, String text) throws Exception
	{
		return waitFor(file, text, "no such text");
	}

	static String waitFor(String file, String text, String absent) throws Exception
	{
		// Polls up to 50 times with 100 ms sleeps, about five seconds, because the files are
		// written asynchronously. A null read becomes "null" through String.valueOf. The default
		// absent text is not expected in the files, so only text matters.
		for(int i = 0; i < 50; i++)
		{
			String content = String.valueOf(SecurityFrameworkUtil.readFile(file));
			if(content.contains(text) && !content.contains(absent))
			{
				return content;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(file + " never held " + text);
	}

	static String notify(ExampleServer app, String data) throws Exception
	{
		// The whole JSON is URL-encoded here, because get escapes only spaces.
		return app.get("/appsense/notification", "data=" + URLEncoder.encode(data, StandardCharsets.UTF_8));
	}

	@Test
	public void registersLoadsRestartsLocallyAndAppliesNotifications(@TempDir Path dir) throws Exception
	{
		// These system properties are JVM-wide, and nothing here restores them after the test.
		System.setProperty("user.home", dir.toString());
		System.setProperty("security.sign.key", "test-key");
		System.setProperty("zoho.logs.file", dir.resolve("log.jsonl").toString());
		Path data = Files.writeString(dir.resolve("data.json"), "{\"CSP\":{\"STATUS\":\"enable\",\"REPORT_URI\":\"http://r/csp\"},"
				+ "\"RULES\":[{\"RULE_AUTO_ID\":101,\"RULE\":\"a\"},{\"RULE_AUTO_ID\":102,\"RULE\":\"b\"}]}");
		AppSenseServer appSense = new AppSenseServer(0, data);
		System.setProperty("appsense.url", "http://127.0.0.1:" + appSense.getPort() + "/zsecagent");
		// The standard http.proxyHost and http.proxyPort settings send plain HTTP requests through
		// the stub's port, so the stub can see them in requests.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(appSense.getPort()));
		try(ExampleServer app = new ExampleServer(dir.resolve("first"), SECURITY_XML, PARAMS))
		{
			assertTrue(AppSenseAgent.isRegisteredInAppSense());
			assertEquals("http://r/csp", AppSenseAgent.getCSPReportURI());
			assertTrue(waitFor(AppSenseConstants.FWRULES_FILE, "102").contains("101"));
			waitFor(AppSenseConstants.PROPERTY_FILE, "\"STATUS\":\"enable\"");
		}
		// The first start must make exactly three requests to the stub. The restart below must add
		// none, so it works from the files stored locally.
		int asked = appSense.requests.size();
		assertEquals(3, asked, appSense.requests.toString());
		try(ExampleServer app = new ExampleServer(dir.resolve("restart"), SECURITY_XML, PARAMS))
		{
			assertEquals(asked, appSense.requests.size());

			// The service is given as "SVC" and still matches "svc", as the assertion expects. The
			// reply body is the notification result.
			assertEquals("200 true", notify(app, "{\"SERVICE\":\"SVC\",\"COMPONENT\":\"CSP\",\"DATA\":[{\"STATUS\":\"disable\"}]}"));
			assertTrue(AppSenseAgent.isDisabledCSPReport());
			waitFor(AppSenseConstants.PROPERTY_FILE, "\"STATUS\":\"disable\"");

			assertEquals("200 true", notify(app, "{\"SERVICE\":\"svc\",\"COMPONENT\":\"APPFIREWALL\",\"DATA\":[{\"STATUS\":\"RULE_DELETED\",\"RULE_AUTO_IDS\":[101]}]}"));
			// Waits until rule 102 is stored and rule 101 is gone.
			waitFor(AppSenseConstants.FWRULES_FILE, "102", "101");
			assertEquals("200 true", notify(app, "{\"SERVICE\":\"svc\",\"COMPONENT\":\"APPFIREWALL\",\"DATA\":[{\"STATUS\":\"RULE_ADDED\",\"RULE_AUTO_IDS\":[101]}]}"));
			waitFor(AppSenseConstants.FWRULES_FILE, "101");
			// Re-adding 101 must fetch it again, with ruleids=101 at the end of the last request
			// URL.
			assertTrue(appSense.requests.get(appSense.requests.size() - 1).endsWith("ruleids=101"));
			// Rule b becomes b2 in the stub's data, so the RULE_UPDATED notification for 102 must
			// fetch the new text. The stored array still holds 2 rules, not 3.
			Files.writeString(data, Files.readString(data).replace("\"b\"", "\"b2\""));
			assertEquals("200 true", notify(app, "{\"SERVICE\":\"svc\",\"COMPONENT\":\"APPFIREWALL\",\"DATA\":[{\"STATUS\":\"RULE_UPDATED\",\"RULE_AUTO_IDS\":[102]}]}"));
			assertEquals(2, new JSONArray(waitFor(AppSenseConstants.FWRULES_FILE, "b2")).length());

			// The notification must cause a multipart upload whose securityxml part carries the
			// security.xml written for the first context.
			assertEquals("200 true", notify(app, "{\"SERVICE\":\"svc\",\"COMPONENT\":\"SECURITYXML\",\"DATA\":[{\"HASH\":[\"0\"]}]}"));
			assertTrue(appSense.uploads.get(0).contains("name=\"securityxml\"; filename=\"security.xml\"") && appSense.uploads.get(0).contains(SECURITY_XML));

			// A notification for another service returns false and leaves the CSP report disabled.
			assertEquals("200 false", notify(app, "{\"SERVICE\":\"other\",\"COMPONENT\":\"CSP\",\"DATA\":[{\"STATUS\":\"enable\"}]}"));
			assertTrue(AppSenseAgent.isDisabledCSPReport());
		}
		// Each event must appear as an "event" key in the log file, the same key that
		// EventHandler.triggerEvent writes.
		String log = Files.readString(dir.resolve("log.jsonl"));
		for(String event : new String[]{"app_register", "afw_rule_fetch", "csp_logapi_status_fetch", "afw_rules_update", "security_xml_push", "appsensenotification_status_fetch"})
		{
			assertTrue(log.contains("\"event\":\"" + event + "\""), event);
		}
		// The stub stops only after both example servers have closed.
		appSense.stop();
	}
}
