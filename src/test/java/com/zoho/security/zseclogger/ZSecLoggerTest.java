/*
 * Checks that the security logger writes messages to java.util.logging and events as JSON lines to
 * the file named by zoho.logs.file. logFile() points that property at a new temp file before a
 * test logs, and lastLine() reads back the newest event. The tests cover how a message key picks
 * the level and source of its record and how an event's values land under named keys. They also
 * cover what happens when the value count is off, and show that unknown keys are refused.
 */
package com.zoho.security.zseclogger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zoho.security.zseclogger.data.Data;
import com.zoho.security.zseclogger.data.LogData;
import com.zoho.security.zseclogger.handler.ZSecLoggerHandler;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class ZSecLoggerTest
{
	static Path logFile() throws Exception
	{
		// Each call makes a fresh file, so one test never reads another's lines.
		Path file = Files.createTempFile("zsec", ".jsonl");
		System.setProperty("zoho.logs.file", file.toString());
		return file;
	}

	static JSONObject lastLine(Path file) throws Exception
	{
		List<String> lines = Files.readAllLines(file);
		// An empty file makes this index -1 and throws.
		return new JSONObject(lines.get(lines.size() - 1));
	}

	@Test
	public void logsMessageAndEventPerMetadata() throws Exception
	{
		Path file = logFile();
		List<LogRecord> records = new ArrayList<>();
		// Captures every record published by the handler's logger for the level and source checks
		// below.
		Logger.getLogger(ZSecLoggerHandler.class.getName()).addHandler(new Handler() {
			public void publish(LogRecord record) { records.add(record); }
			public void flush() {}
			public void close() {}
		});
		ZSecLoggerBridge.setServiceName("svc");
		ExecutionTimer timer = new ExecutionTimer().start();
		// The three arguments fill {0} to {2}. The two Data values are placed, in order, under the
		// event's "status" and "rule_ids" keys.
		ZSecLogger.getLogger().log(new LogData(LoggerConstants.MESSAGE.AFWRULE_UPDATE_SUCCESS.value(), "rules {0} {1} {2}", new Object[]{"a", "b", "c"}),
			new Data(LoggerConstants.SEVERITY.SUCCESS.value(), LoggerConstants.EVENTNAMES.AF_RULE_UPDATE.value(), timer, new Object[]{"RULE_ADDED", new JSONArray("[101,102]")}));

		LogRecord record = records.get(records.size() - 1);
		assertEquals(Level.INFO, record.getLevel());
		// The source class and method are not this test's, so they come from the message key's
		// metadata; so does the level.
		assertEquals("com.zoho.security.agent.ZSecAppSenseNotificationReceiver", record.getSourceClassName());
		assertEquals("handleAFRuleNotification", record.getSourceMethodName());
		// This call passes no Data, so the event lines read below still belong to the first call.
		ZSecLogger.getLogger().log(new LogData(LoggerConstants.MESSAGE.CSPLOGAPI_STATUSFETCH_STARTUP_EXCEPTION.value(), "status fetch failed", null));
		assertEquals(Level.SEVERE, records.get(records.size() - 1).getLevel());

		JSONObject line = lastLine(file);
		assertEquals("zsecevents", line.getString("type"));
		JSONObject event = line.getJSONObject("data");
		assertEquals("afw_rules_update", event.getString("event"));
		assertEquals("success", event.getString("severity"));
		assertEquals("svc", event.getString("service"));
		assertEquals("RULE_ADDED", event.getJSONObject("data").getString("status"));
		// The array [101,102] is kept as given, and index 1 gives 102.
		assertEquals(102, event.getJSONObject("data").getJSONArray("rule_ids").getInt(1));
	}

	@Test
	public void dataWithWrongCountIsLeftOut() throws Exception
	{
		Path file = logFile();
		// The single value does not match the count the event expects, and the timer is null.
		ZSecLogger.getLogger().log(new Data(LoggerConstants.SEVERITY.CRITICAL.value(), LoggerConstants.EVENTNAMES.PERFORMANCE_ANOMALY.value(), null, new Object[]{"only-one"}));
		JSONObject event = lastLine(file).getJSONObject("data");
		assertEquals("performance_anomaly", event.getString("event"));
		// The event is still written, without its "data" object.
		assertFalse(event.has("data"));
	}

	@Test
	public void unknownMessageOrEventIsRefused()
	{
		ZSecLogger logger = ZSecLogger.getLogger();
		// An unknown message key or event name throws ZSecLoggerException.
		assertThrows(ZSecLoggerException.class, () -> logger.log(new LogData("no.such.message", "x", null)));
		assertThrows(ZSecLoggerException.class, () -> logger.log(new Data("success", "no_such_event", null, new Object[0])));
	}
}
