/*
 * End-to-end test of audited access to privileged admin URLs in an example server that talks to a
 * local desk server. get() sends a request at once and returns the connection, body() reads its
 * text from the right stream, and events() filters the JSON-lines log the server writes to by
 * event name. The test first checks a startup event for a URL missing an attribute. It then walks
 * the access flow: no tab id is refused, ticket data is allowed and sets a tab cookie, the cookie
 * alone is allowed, and a closed ticket is refused. It ends by pushing two security events
 * directly and reading them back from the same log.
 */
package com.zoho.security.transparency;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.security.ExampleServer;
import com.zoho.security.eventfw.pojos.debuginfo.ZSEC_PATH_INFO_ACTIONRULE_MISMATCH;
import com.zoho.security.eventfw.pojos.event.ZSEC_MALICIOUS_FILE_DETECTED;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stub.DeskServer;

public class AuditFilterTest
{
	static HttpURLConnection get(String url, String cookie) throws Exception
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if(cookie != null)
		{
			connection.setRequestProperty("Cookie", cookie);
		}
		// getResponseCode sends the request and reads the status line, so the caller gets a
		// finished exchange and can read headers at once.
		connection.getResponseCode();
		return connection;
	}

	static String body(HttpURLConnection connection) throws Exception
	{
		// For codes of 400 and up, getInputStream throws an IOException, so the error stream is
		// read instead. The bytes are decoded with the platform's default charset.
		try(InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream())
		{
			return new String(in.readAllBytes());
		}
	}

	static List<JSONObject> events(Path log, String name) throws Exception
	{
		// Every line must be a JSON object with a "data" object, otherwise JSONException is
		// thrown. The results keep log order, so index 0 is the earliest match.
		return Files.readAllLines(log).stream().map(line -> new JSONObject(line).getJSONObject("data"))
				.filter(event -> name.equals(event.getString("event"))).toList();
	}

	@Test
	public void privilegedUrlsNeedTicketDataAndAreAudited(@TempDir Path dir) throws Exception
	{
		Path log = dir.resolve("log.jsonl");
		// The log file and user data are set as system properties before either server starts.
		System.setProperty("zoho.logs.file", log.toString());
		System.setProperty("iam.users.file", new File("example/data/iam-users.json").getAbsolutePath());
		// Port 0 lets the desk server take a free port, which getPort reports for the address
		// handed to the example.
		DeskServer desk = new DeskServer(0, new File("example/data/desk-tickets.json").toPath());
		// an event of an unknown type is skipped, and the events after it are loaded
		Server server = ExampleServer.startExample(dir, "localhost:9091", "127.0.0.1:" + desk.getPort(), "<events>", "<events><event name=\"ODD\" type=\"none\"/>",
				"<init-param><param-name>update.ticket.comment", "<init-param><param-name>handler.class</param-name><param-value>" + FailingHandler.class.getName()
				+ "</param-value></init-param><init-param><param-name>update.ticket.comment");
		// In each string pair passed to startExample, the second repeats the first with additions.
		// One adds an event of type none before the listed events; the other adds a handler.class
		// init-param naming FailingHandler ahead of update.ticket.comment.
		try
		{
			// This event is in the log before any request is sent. Its own "data" object holds the
			// path and the missing attribute.
			assertEquals("example", events(log, "ATTRIBUTE_MISSING").get(0).getString("service"));
			JSONObject missing = events(log, "ATTRIBUTE_MISSING").get(0).getJSONObject("data");
			assertEquals("/admin/report", missing.getString("path"));
			assertEquals("allow-access-for", missing.getString("missing-attribute"));

			String admin = ExampleServer.url(server, "/admin/orders?action=none&ticket=admin-ticket");
			// Sending the ticket without af_tabId is refused with TAB_ID_IS_MANDATORY.
			HttpURLConnection noTab = get(admin, null);
			assertEquals(403, noTab.getResponseCode());
			assertTrue(body(noTab).contains("TAB_ID_IS_MANDATORY"));

			// The first request for a tab carries the support ticket, org and justification code.
			HttpURLConnection first = get(admin + "&af_tabId=tab1&af_support_ticket_id=100&af_orgId=5&af_justification_code=r", null);
			assertEquals(200, first.getResponseCode(), body(first));
			// Only the name=value part before the first ";" is kept, dropping cookie attributes,
			// so it can be sent back as a Cookie header.
			String cookie = first.getHeaderField("Set-Cookie").split(";")[0];
			assertTrue(cookie.startsWith("tab1="), cookie);
			// The desk receives a comment naming the user and the description of the data
			// accessed.
			assertEquals("Accessed by admin@example.com for customer orders", desk.comments.get(0).getString("content"));

			// The follow-up sends only the tab id and the cookie.
			assertEquals(200, get(admin + "&af_tabId=tab1", cookie).getResponseCode());
			List<JSONObject> audits = events(log, "DATA_ACCESS");
			// There is one audit per allowed request, though the configured handler throws each
			// time.
			assertEquals(2, audits.size());
			JSONObject audit = audits.get(1).getJSONObject("data");
			// The second audit still carries ticket 100, although that request sent only the tab
			// id and cookie.
			assertEquals("100", audit.getString("af_support_ticket_id"));
			assertEquals("1", audit.getString("zuid"));
			assertEquals("customer orders", audit.getString("description"));

			// Ticket 101 is refused as a closed desk ticket.
			HttpURLConnection closed = get(admin + "&af_tabId=tab2&af_support_ticket_id=101&af_orgId=5&af_justification_code=r", null);
			assertEquals(403, closed.getResponseCode());
			assertTrue(body(closed).contains("CLOSED_DESK_TICKET"));

			// Events pushed straight from the test land in the same log. Their fields are keyed in
			// upper case, and the caller names the pushing class.
			ZSEC_PATH_INFO_ACTIONRULE_MISMATCH.pushInfo("/admin", "/orders", "/admin/orders", "/admin/orders", "/admin/*", "/admin/orders", "/admin/report", null);
			ZSEC_MALICIOUS_FILE_DETECTED.pushInfo("a.exe", "rule", "av", "{}", "a.exe", "application/x-msdownload", "/upload", null);
			JSONObject mismatch = events(log, "PATH_INFO_ACTIONRULE_MISMATCH").get(0);
			assertEquals("debug-info", mismatch.getString("type"));
			assertEquals("/admin/report", mismatch.getJSONObject("data").getString("STANDARD_ACTIONRULE_PATH"));
			assertTrue(mismatch.getString("caller").contains(AuditFilterTest.class.getName()), mismatch.toString());
			assertEquals("a.exe", events(log, "MALICIOUS_FILE_DETECTED").get(0).getJSONObject("data").getString("FILENAME"));
		}
		finally
		{
			// Both servers are stopped even when an assertion fails.
			server.stop();
			desk.stop();
		}
	}

	/**
	 * A report handler that fails: the access is audited all the same.
	 */
	public static class FailingHandler implements TransparencyReportHandler
	{
		public void auditData(HttpServletRequest request, HttpServletResponse response) throws Exception
		{
			throw new Exception("report store down");
		}
	}
}
