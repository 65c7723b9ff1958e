/*
 * Writes a performance configuration with three modules and checks how its thresholds act. The
 * url_validation module has a threshold of 0ns, so a single request to /app writes exactly one
 * anomaly event, as a JSON line, to the log file named by zoho.logs.file. An AV scan recorded
 * after that stays under its 10000ms threshold and adds no line. The second test parses the same
 * file directly: "10s" gives -1, "10000ms" gives nanoseconds, module lookup ignores case, and an
 * unlisted module gives null.
 */
package com.zoho.security.performance.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.security.ExampleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class PerformanceRecorderTest
{
	/**
	 * Thresholds are written in three forms: 0ns, 10000ms and 10s.
	 */
	static final String CONFIG = "<performance-config>"
			+ "<module name=\"url_validation\" threshold-time=\"0ns\" action=\"eventandlog\"><metrics values=\"request_uri\"/></module>"
			+ "<module name=\"av_scan\" threshold-time=\"10000ms\" action=\"eventandlog\"/>"
			+ "<module name=\"mime_detection\" threshold-time=\"10s\" action=\"event\"/></performance-config>";

	@Test
	public void urlMatchingOverItsThresholdWritesTheAnomalyEvent(@TempDir Path dir) throws Exception
	{
		Path log = dir.resolve("log.jsonl");
		System.setProperty("zoho.logs.file", log.toString());
		Files.createDirectories(dir.resolve("WEB-INF"));
		// The file is placed in WEB-INF of the server's directory, where the server finds it by
		// this name.
		Files.writeString(dir.resolve("WEB-INF/security-performanceconfig.xml"), CONFIG);
		try(ExampleServer app = new ExampleServer(dir, "<security><url path=\"/app\"/></security>", Map.of("service-name", "svc")))
		{
			app.get("/app", "action=none");
		}
		List<String> lines = Files.readAllLines(log);
		// Exactly one line: url_validation went over its threshold once, and no other module
		// logged anything.
		assertEquals(1, lines.size(), lines.toString());
		JSONObject event = new JSONObject(lines.get(0)).getJSONObject("data");
		assertEquals("performance_anomaly", event.getString("event"));
		assertEquals("svc", event.getString("service"));
		assertEquals("critical", event.getString("severity"));
		assertEquals("url_validation", event.getJSONObject("data").getString("module"));
		assertEquals("/app", event.getJSONObject("data").getJSONObject("metrics").getString("request_uri"));

		// The recording stops at once, far under 10000 ms, so the log still holds one line.
		PerformanceRecorder.startInstanceOf(Module.Modules.AVSCAN.getValue()).stop();
		assertEquals(1, Files.readAllLines(log).size());
	}

	@Test
	public void invalidThresholdIsReadAsMinusOne(@TempDir Path dir) throws Exception
	{
		Path file = Files.writeString(dir.resolve("config.xml"), CONFIG);
		PerformanceConfig config = new PerformanceConfig(file.toFile(), true);
		// "10s" is read as -1, while "10000ms" gives 10000 × 1,000,000 = 10,000,000,000 ns;
		// "MIME_DETECTION" finds the module named mime_detection.
		assertEquals(-1, config.getModuleConfigurations("MIME_DETECTION").getThresholdTime());
		assertEquals(10_000_000_000L, config.getModuleConfigurations("av_scan").getThresholdTime());
		assertTrue(config.getModuleConfigurations("regex_matches") == null);
	}
}
