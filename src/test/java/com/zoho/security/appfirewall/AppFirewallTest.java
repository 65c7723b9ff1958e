/*
 * Runs the application firewall through an example server. In learning mode, file reads, outgoing
 * HTTP calls and opened URLs are recorded, and the populate endpoint writes them as rules into
 * security.xml.orig in WEB-INF. A second server started in controlling mode with that learned XML
 * lets the learned accesses through and answers the rest with 403 and an error code. Further tests
 * check that a file path pattern from a properties file is learned in place of the concrete path.
 * They also check that a caller's provider receives each learned rule once, on an executor thread,
 * and that a failed population leaves learning running.
 */
package com.zoho.security.appfirewall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.security.ExampleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class AppFirewallTest
{
	/**
	 * A single GET rule for /app with no operation parameter, so every action of /app falls under
	 * the same rule.
	 */
	static final String SECURITY_XML = "<security><url path=\"/app\" method=\"GET\"/></security>";

	@Test
	public void learnsPopulatesThenControls(@TempDir Path dir) throws Exception
	{
		// The read action must return this content, and the later write must leave it unchanged.
		Path data = Files.writeString(dir.resolve("data.txt"), "hello");
		String learned;
		// Both servers belong to service svc. The second is mounted at /other and splits its /app
		// rule by action=read.
		try(ExampleServer app = new ExampleServer(dir.resolve("learn"), SECURITY_XML, Map.of("service-name", "svc", "appfirewall-mode", "learning"));
			ExampleServer other = new ExampleServer(dir.resolve("other"), "/other", "<security><url path=\"/app\" operation-param=\"action\" operation-value=\"read\"/></security>", Map.of("service-name", "svc", "appfirewall-mode", "learning")))
		{
			assertTrue(app.get("/app", "action=read&target=" + data).startsWith("200 hello"));
			assertTrue(other.get("/other/app", "action=read&target=" + Files.writeString(dir.resolve("other.txt"), "x")).startsWith("200 x"));
			// The HTTP client call to /other comes back with status 404, but the outgoing call is
			// still learned as an internal URL, as the internal-url assertion below shows.
			assertTrue(app.get("/app", "action=httpclient&target=/other").startsWith("200 status 404"));
			// The response is ignored; the request only feeds learning with an opened URL.
			app.get("/app", "action=url&target=/opened");
			assertTrue(app.get("/zsec/appfirewall/populatelearneddata", "").contains("populated"));
			learned = Files.readString(app.webInf.resolve("security.xml.orig"));
			assertTrue(Files.exists(app.webInf.resolve("security.xml.misc")));
			// each web context of the service gets its own learned rules
			assertTrue(Files.readString(other.webInf.resolve("security.xml.orig")).contains("<hdd "));
			// The expected path is the real path of the file, so a temporary directory reached
			// through a symbolic link still matches. Only read is true, which is why a write is
			// refused later.
			assertTrue(learned.contains("<hdd create=\"false\" delete=\"false\" path=\"" + data.toRealPath() + "\" path-pattern=\"false\" read=\"true\""), learned);
			assertTrue(learned.contains("<internal-url allowed-methods=\"get\" domain=\"localhost\" internal=\"true\" remote-path=\"/other\""), learned);

			// Cleaning drops the learned data, so populating again yields a file with no hdd rule.
			assertTrue(app.get("/zsec/appfirewall/cleanlearneddata", "").contains("cleaned"));
			assertTrue(app.get("/zsec/appfirewall/populatelearneddata", "").contains("populated"));
			assertFalse(Files.readString(app.webInf.resolve("security.xml.orig")).contains("<hdd"));
		}

		// The learned XML from the first server becomes the security configuration of this one.
		try(ExampleServer app = new ExampleServer(dir.resolve("control"), learned, Map.of("service-name", "svc", "appfirewall-mode", "controlling")))
		{
			assertTrue(app.get("/app", "action=read&target=" + data).startsWith("200 hello"));
			assertTrue(app.get("/app", "action=httpclient&target=/other").startsWith("200 status 404"));
			// learned through URL.openStream: no method recorded, so any method passes
			assertTrue(app.get("/app", "action=httpclient&target=/opened").startsWith("200 status 404"));
			// Only a read of the file was learned, so a write gets 403. The same request is sent
			// again to check that the body names FILE_ACCESS_NOT_ALLOWED.
			assertEquals(403, status(app.get("/app", "action=write&text=x&target=" + data)));
			assertTrue(app.get("/app", "action=write&text=x&target=" + data).contains("FILE_ACCESS_NOT_ALLOWED"));
			// The unchanged content shows that the write was stopped before it reached the file.
			assertEquals("hello", Files.readString(data));
			// Only /other and /opened were learned as URLs, so /elsewhere is refused, and no mail
			// access was learned at all.
			assertTrue(app.get("/app", "action=url&target=/elsewhere").contains("URL_ACCESS_NOT_ALLOWED"));
			assertTrue(app.get("/app", "action=mail&target=localhost:1").contains("SMTP_ACCESS_NOT_ALLOWED"));
			// a url with no <url> rule is not checked
			assertEquals(404, status(app.get("/none", "")));
		}
	}

	@Test
	public void filePathPatternsFromPropertiesAreLearned(@TempDir Path dir) throws Exception
	{
		Path data = Files.writeString(dir.resolve("report-1.txt"), "r");
		Files.createDirectories(dir.resolve("app/WEB-INF"));
		Files.writeString(dir.resolve("app/WEB-INF/appfirewall.properties"), "filepath.pattern=.*/report-[0-9]+\\\\.txt\n");
		try(ExampleServer app = new ExampleServer(dir.resolve("app"), SECURITY_XML,
				Map.of("service-name", "svc", "appfirewall-mode", "learning", "appfirewall-config-file", "appfirewall.properties")))
		{
			app.get("/app", "action=read&target=" + data);
			app.get("/zsec/appfirewall/populatelearneddata", "");
			String learned = Files.readString(app.webInf.resolve("security.xml.orig"));
			// The learned rule holds the pattern with path-pattern="true" instead of the file's
			// own path.
			assertTrue(learned.contains("path=\".*/report-[0-9]+\\.txt\" path-pattern=\"true\""), learned);
		}
	}

	/**
	 * A provider of the caller's, named in the init-param.
	 */
	public static class RecordingFirewall implements ResourceFirewall
	{
		/**
		 * A copy-on-write list, because the provider adds entries from an executor thread while
		 * the test thread reads the size. Each entry is the thread name, the action rule and the
		 * XML.
		 */
		static final List<String> STORED = new CopyOnWriteArrayList<>();

		/**
		 * Only this overload records anything; the other store methods do nothing.
		 */
		public void storeResourceAccessControlData(String service, String context, String actionRule, String xml, int type, String trace, int hash)
		{
			STORED.add(Thread.currentThread().getName() + " " + actionRule + " " + xml);
		}

		public void storeServiceName(String serviceName) {}
		public void storeWebContext(String serviceName, String webContext) {}
		public void storeActionRule(String serviceName, String webContext, String actionRule) {}
		public void storeResourceAccessControlData(String serviceName, String webContext, String actionRule, ResourceAccessRule resourceRule) {}
		public void storeURLTrace(String serviceName, String webContext, String actionRule, StackTrace urlTrace) {}
		public void storeURLTrace(String serviceName, String webContext, String actionRule, String urlTrace, int hashcode) {}
		public void populateAppFirewallRules() {}
		/**
		 * Returns an unfinished XML fragment, which makes population fail in the test below.
		 */
		public String populateAppFirewallRules(String serviceName) { return "<broken"; }
	}

	@Test
	public void learnedRulesGoToTheProviderOnceOnTheExecutor(@TempDir Path dir) throws Exception
	{
		Path data = Files.writeString(dir.resolve("data.txt"), "hello");
		// Two rules on /app split by the action parameter, so the learned entries are keyed
		// /app?action=read and /app?action=url.
		try(ExampleServer app = new ExampleServer(dir, "<security><url path=\"/app\" operation-param=\"action\" operation-value=\"read\"/>"
				+ "<url path=\"/app\" operation-param=\"action\" operation-value=\"url\"/></security>",
				Map.of("service-name", "svc", "appfirewall-mode", "learning", "appfirewall-provider", RecordingFirewall.class.getName())))
		{
			app.get("/app", "action=read&target=" + data);
			app.get("/app", "action=url&target=/other");
			// Polls for up to 50 × 100 ms, that is 5 seconds, until both entries have arrived.
			for(int i = 0; i < 50 && RecordingFirewall.STORED.size() < 2; i++)
			{
				Thread.sleep(100);
			}
			// The same two requests are repeated, and after a 500 ms wait the count is still 2, so
			// an access already learned is not stored again.
			app.get("/app", "action=read&target=" + data);
			app.get("/app", "action=url&target=/other");
			Thread.sleep(500);
			assertEquals(2, RecordingFirewall.STORED.size(), RecordingFirewall.STORED.toString());
			String stored = String.join("\n", RecordingFirewall.STORED);
			// Executor threads made by the default thread factory are named pool-N-thread-M, so
			// the prefix shows the store ran off the request thread. Only the first entry is
			// checked this way.
			assertTrue(stored.startsWith("pool-") && stored.contains(" /app?action=read <hdd ") && stored.contains("read=\"true\""), stored);
			assertTrue(stored.contains(" /app?action=url <internal-url domain=\"localhost\" remote-path=\"/other\""), stored);

			// a population that fails leaves learning on
			assertTrue(app.get("/zsec/appfirewall/populatelearneddata", "").contains("Exception Occurred"));
			// A file not read before is a new access, so a third entry shows that learning is
			// still on after the failed population.
			app.get("/app", "action=read&target=" + Files.writeString(dir.resolve("other.txt"), "x"));
			for(int i = 0; i < 50 && RecordingFirewall.STORED.size() < 3; i++)
			{
				Thread.sleep(100);
			}
			assertTrue(RecordingFirewall.STORED.get(2).contains("other.txt"), RecordingFirewall.STORED.toString());
		}
	}

	/**
	 * Reads the status from the first three characters, so "403 ..." gives 403; a shorter or
	 * non-numeric response throws.
	 */
	static int status(String response)
	{
		return Integer.parseInt(response.substring(0, 3));
	}
}
