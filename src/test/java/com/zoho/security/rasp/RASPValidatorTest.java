/*
 * Exercises runtime protection of SQL and outgoing URL calls in two ways: end to end through an
 * example web app, and directly through the SQL-injection and SSRF validators. The end-to-end test
 * sends requests whose parameters drive the app's SQL or URL action. It checks which replies carry
 * a blocked error code, then hooks the validator's logger to read what is recorded when a host
 * cannot be resolved. The direct tests build a configuration from the default policy data through
 * rasp(), wrap each request in a fresh validator through ssrf(), and call the before-execution,
 * after-execution or on-error check. The last test also pins down how the SQL helpers strip
 * literals and split a MySQL query into tokens.
 */
package com.zoho.security.rasp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.security.ExampleServer;
import com.zoho.security.agent.WAFContext;
import com.zoho.security.agent.protection.policy.ProtectionRuleEngineManager;
import com.zoho.security.agent.resource.protection.sqli.util.SQLQueryUtil;
import com.zoho.security.agent.resource.protection.sqli.util.SQLToken;
import com.zoho.security.core.event.WAFOrgEvent;
import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.core.type.def.HttpResponseDefinition;
import com.zoho.security.internal.rasp.ssrf.constant.RASPConfigUtil;
import com.zoho.security.rasp.error.RASPException;
import com.zoho.security.rasp.error.RASPProtectionErrorCode;
import com.zoho.security.rasp.sqlinjection.SQLInjectionPolicyValidator;
import com.zoho.security.rasp.ssrf.SSRFPolicyValidator;

import java.nio.file.Path;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RASPValidatorTest
{
	/**
	 * Held in a static field so the logger stays strongly reachable: java.util.logging holds
	 * loggers only weakly, and a collected logger fetched again would come back without the
	 * handler added below.
	 */
	static final Logger VALIDATOR_LOGGER = Logger.getLogger(RASPValidator.class.getName());

	@Test
	public void exampleSqlAndUrlActionsAreValidatedBeforeTheyRun(@TempDir Path dir) throws Exception
	{
		// Points the example app at an H2 in-memory database. DB_CLOSE_DELAY=-1 keeps that
		// database alive between connections until the JVM exits, so it is not dropped when one
		// request's connection closes.
		System.setProperty("example.jdbc.url", "jdbc:h2:mem:rasp;DB_CLOSE_DELAY=-1");
		// The XML declares a single URL, /app, and the map gives the service name.
		// Try-with-resources closes the server even when an assertion fails.
		try(ExampleServer app = new ExampleServer(dir, "<security><url path=\"/app\"/></security>", Map.of("service-name", "svc")))
		{
			assertTrue(app.get("/app", "action=find&id=1").startsWith("200 rows 0"));
			// Blocked cases are recognized by the error code in the reply body, not by status.
			// Here the cases are a tautology, a trailing comment, a UNION and a delete.
			String blocked = "SQL_INJECTION_ATTACK_BLOCKED";
			assertTrue(app.get("/app", "action=find&id=1%20OR%201=1").contains(blocked));
			assertTrue(app.get("/app", "action=find&id=1%20--%20x").contains(blocked));
			assertTrue(app.get("/app", "action=find&id=1%20UNION%20SELECT%20item%20FROM%20Orders").contains(blocked));
			// The id here is a plain number, yet the delete on Orders is still refused. So the
			// check does not rest only on tautologies or comments in the value.
			assertTrue(app.get("/app", "action=delete&target=Orders&id=5").contains(blocked));
			// A URL action aimed back at the app's own absolute address counts as SSRF.
			assertTrue(app.get("/app", "action=url&target=" + app.url("/app")).contains("SSRF_ATTACK_BLOCKED"));
			// The encoded %3F and %3D keep "action=none" inside the target value instead of adding
			// a second action to the outer query. This relative target is not refused, and the
			// reply starts with "200 unknown action".
			assertTrue(app.get("/app", "action=url&target=/app%3Faction%3Dnone").startsWith("200 unknown action"));

			// A thread-safe list, because records may be published from the server's request
			// threads rather than from the test thread.
			List<Object> errorAttacks = new CopyOnWriteArrayList<>();
			VALIDATOR_LOGGER.addHandler(new Handler()
			{
				// Assumes every record from this logger has at least two parameters; a record with
				// fewer would throw inside publish.
				public void publish(LogRecord record) { errorAttacks.add(record.getParameters()[1]); }
				public void flush() {}
				public void close() {}
			});
			// An unresolvable host is not reported as a block; the request fails with a 500 and
			// the cause is only logged.
			assertTrue(app.get("/app", "action=url&target=http://unknown-host.invalid/").startsWith("500"));
			// The list's text doubles as the failure message, so a mismatch shows every parameter
			// that was recorded.
			assertTrue(errorAttacks.toString().contains("Unknown Host Exception: unknown-host.invalid"), errorAttacks.toString());
		}
	}

	/**
	 * The rule engine manager is initialized before the configuration is built from the default
	 * RASP policy data. Both direct tests call this, so each gets its own configuration.
	 */
	static RASPConfiguration rasp() throws Exception
	{
		ProtectionRuleEngineManager.initialize();
		return new RASPConfiguration(RASPConfigUtil.getDefaultRASPPoliciesData());
	}

	/**
	 * The same configuration supplies the SSRF policies and is also handed over whole; every call
	 * gets a new WAFContext, so no state carries from one check to the next.
	 */
	static SSRFPolicyValidator ssrf(RASPConfiguration rasp, HttpRequestDefinition request)
	{
		return new SSRFPolicyValidator(new WAFContext(), rasp.getSsrfPolicies(), request, rasp);
	}

	@Test
	public void ssrfRulesTokensAndRedirects() throws Exception
	{
		RASPConfiguration rasp = rasp();
		// Refused by the destination alone, with no header or signature involved; the exception
		// carries SSRF_ATTACK_BLOCKED.
		RASPException rule = assertThrows(RASPException.class, () -> ssrf(rasp, new HttpRequestDefinition("http://169.254.169.254/latest/meta-data", null)).validateBeforeExecution());
		assertEquals(RASPProtectionErrorCode.SSRF_ATTACK_BLOCKED, rule.getErrorCode());
		// A signature query parameter, or in the next line a SystemAuth authorization header, sent
		// to an outside host is refused.
		assertThrows(RASPException.class, () -> ssrf(rasp, new HttpRequestDefinition("http://external.invalid/api?iscsignature=abc", null)).validateBeforeExecution());
		assertThrows(RASPException.class, () -> ssrf(rasp, new HttpRequestDefinition("http://external.invalid/api", Map.of("Authorization", "SystemAuth abc"))).validateBeforeExecution());
		// The same signature passes when sent to the accounts host, and the next line shows the
		// host is matched without regard to case.
		ssrf(rasp, new HttpRequestDefinition("http://accounts.example.com/api?iscsignature=abc", null)).validateBeforeExecution();
		ssrf(rasp, new HttpRequestDefinition("http://Accounts.Example.com/api?iscsignature=abc", null)).validateBeforeExecution();
		// An outside host with neither signature nor system auth passes, so the destination alone
		// does not cause a block here.
		ssrf(rasp, new HttpRequestDefinition("http://external.invalid/api?q=1", null)).validateBeforeExecution();

		HttpRequestDefinition redirected = new HttpRequestDefinition("http://external.invalid/go", null);
		// After execution, a redirect whose Location points at loopback is refused, so redirect
		// targets are checked like request URLs.
		redirected.setResponse(new HttpResponseDefinition(302, Map.of("Location", "http://127.0.0.1/admin")));
		assertThrows(RASPException.class, () -> ssrf(rasp, redirected).validateAfterExecution());
		HttpRequestDefinition notModified = new HttpRequestDefinition("http://external.invalid/go", null);
		// The same Location under 304 passes. It is checked only for redirect statuses such as 302
		// and 308, not for every 3xx.
		notModified.setResponse(new HttpResponseDefinition(304, Map.of("Location", "http://127.0.0.1/admin")));
		ssrf(rasp, notModified).validateAfterExecution();
		HttpRequestDefinition permanent = new HttpRequestDefinition("http://external.invalid/go", null);
		permanent.setResponse(new HttpResponseDefinition(308, Map.of("Location", "http://127.0.0.1/admin")));
		assertThrows(RASPException.class, () -> ssrf(rasp, permanent).validateAfterExecution());
	}

	@Test
	public void sqlErrorsAndLiterals() throws Exception
	{
		RASPConfiguration rasp = rasp();
		// The validator is built for a query holding one quoted literal, 'x'.
		SQLInjectionPolicyValidator validator = new SQLInjectionPolicyValidator(new WAFContext(), rasp.getSqlInjectionPolicies(), "SELECT * FROM t WHERE a='x'", rasp);
		// A MySQL syntax error (1064) is recorded as an attack, while the missing-table error
		// (1146) on the next line is not. That is why exactly one attack is counted below.
		validator.validateOnError(new SQLException("You have an error in your SQL syntax; check the manual near 'x'' at line 1", "42000", 1064));
		validator.validateOnError(new SQLException("Table 't' doesn't exist", "42S02", 1146));
		assertEquals(1, validator.getAttacks().size());
		assertEquals(WAFOrgEvent.SEVERITY_TYPE.LOW, validator.getAttacks().get(0).getSeverity());
		// The recorded payload is the query with its literal replaced: a='x' becomes a=?.
		assertEquals("SELECT * FROM t WHERE a=?", validator.getAttacks().get(0).getPayload());

		// Both the number 5 and the quoted 'a1' become "?", while names and operators stay.
		assertEquals("id = ? AND n = ?", SQLQueryUtil.removeLiterals("id = 5 AND n = 'a1'"));
		List<SQLToken> tokens = SQLQueryUtil.tokenizeMysqlQuery("SELECT a FROM t -- note");
		assertEquals(List.of("SELECT", "a", "FROM", "t"), tokens.subList(0, 4).stream().map(SQLToken::getValue).toList());
		assertEquals(SQLQueryUtil.SQLTokenType.SINGLE_LINE_COMMENT, tokens.get(4).getType());
		// The comment token starts at the first dash. "SELECT" takes indexes 0 to 5, "a" is at 7,
		// "FROM" at 9 to 12, "t" at 14, and the dash at 16.
		assertEquals(16, tokens.get(4).getStartIndex());
		// The Java literal holds two backslashes inside the quotes. The first escapes the second,
		// so the quote after them closes the string and 'a\\' stays one token.
		List<SQLToken> escaped = SQLQueryUtil.tokenizeMysqlQuery("SELECT 'a\\\\' FROM t");
		assertEquals(List.of("SELECT", "'a\\\\'", "FROM", "t"), escaped.stream().map(SQLToken::getValue).toList());
		// An unterminated backtick still gives a second token, with an empty value.
		assertEquals("", SQLQueryUtil.tokenizeMysqlQuery("SELECT `").get(1).getValue());
	}
}
