/*
 * Tests RASP policy configuration. A policy cannot be built before the rule engine manager is
 * initialized. Starting the example server loads the default policies into the agent broker's
 * system firewall configuration. An overlay file named zoho-rasp-policy.xml at the classpath root
 * merges with those defaults. Bad regexes and unknown token types are refused. SSRF excluded
 * domains are listed per token type, where an entry with no token type applies to every type.
 */
package com.zoho.security.rasp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.iam.security.ExampleServer;
import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.agent.protection.policy.ProtectionRuleEngineManager;
import com.zoho.security.config.ConfigData;
import com.zoho.security.config.error.ConfigValidationException;
import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.internal.rasp.ssrf.constant.RASPConfigUtil;
import com.zoho.security.rasp.sqlinjection.SQLInjectionPolicy;
import com.zoho.security.rasp.sqlinjection.SQLInjectionPolicySchema;
import com.zoho.security.rasp.ssrf.SSRFPolicy;
import com.zoho.security.rasp.ssrf.SSRFPolicySchema;
import com.zoho.security.rasp.ssrf.TokenExposureChecker;
import com.zoho.security.rasp.ssrf.TokenExposureCheckerRegistry;
import com.zoho.security.rasp.ssrf.constant.TokenExposureConstants;
import com.zoho.security.util.format.DataFormat;
import com.zoho.security.util.format.FormatFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class RASPConfigurationTest
{
	static DataFormat<?> data(Object... pairs)
	{
		DataFormat<?> data = FormatFactory.MAP.newInstance();
		for(int i = 0; i < pairs.length; i += 2)
		{
			data.put((String) pairs[i], pairs[i + 1]);
		}
		return data;
	}

	@Test
	public void defaultPoliciesReachTheBrokerAtTheStartAndTheOverlayChangesOne(@TempDir Path dir) throws Exception
	{
		// Before any initialization, building an SQL injection policy fails with
		// RULE_ENGINE_MANAGER_INITIALIZATION_FAILED.
		ConfigValidationException noManager = assertThrows(ConfigValidationException.class,
				() -> new SQLInjectionPolicy(ConfigData.from(data("NAME", "p"), SQLInjectionPolicySchema.SCHEMA)));
		assertEquals(WAFConfigurationException.WAFConfigurationErrorCode.RULE_ENGINE_MANAGER_INITIALIZATION_FAILED, noManager.getErrorCode());

		// The server is stopped right away; only the configuration it loaded at start is checked.
		Server server = ExampleServer.startExample(dir);
		server.stop();
		RASPConfiguration rasp = AgentBroker.getInstance().getSystemFirewallConfiguration().getSystemRASPConfiguration();
		assertTrue(rasp.isRASPEnabled());
		assertTrue(rasp.isAttackStackTraceEnabled());
		assertEquals(15, rasp.getAttackStackTraceLimit());
		SQLInjectionPolicy sqli = rasp.getSqlInjectionPolicies().iterator().next();
		assertTrue(sqli.getAction().isBlock());
		// The default SQL injection policy blocks and holds one query rule, tautology.
		assertEquals(List.of("tautology"), sqli.getQueryRules().stream().map(rule -> rule.name).toList());
		assertEquals(1, rasp.getSsrfPolicies().size());
		assertEquals(1, rasp.getFilePathTraversalPolicies().size());
		assertEquals(1, rasp.getOsCommandInjectionPolicies().size());
		assertEquals(1, rasp.getCodeInjectionPolicies().size());
		// The default IDOR policy does not block.
		assertFalse(rasp.getIDORPolicies().iterator().next().getAction().isBlock());

		// Writes the overlay into the classpath root directory, and the finally block deletes it
		// so later reads see only the defaults.
		Path overlay = Paths.get(RASPConfigurationTest.class.getResource("/").toURI()).resolve("zoho-rasp-policy.xml");
		// Adds query rule sleep to the policy named sql-injection and a second IDOR policy,
		// idor-2.
		Files.writeString(overlay, "<rasp-policies><SQL_INJECTION_POLICY NAME=\"sql-injection\"><QUERY_RULE NAME=\"sleep\" ENABLED=\"true\"/></SQL_INJECTION_POLICY>"
				+ "<IDOR_POLICY NAME=\"idor-2\"/></rasp-policies>");
		try
		{
			// Built again from the default data with the overlay present: 1 + 1 = 2 query rules, 1
			// + 1 = 2 IDOR policies, and SSRF unchanged at 1.
			RASPConfiguration merged = new RASPConfiguration(RASPConfigUtil.getDefaultRASPPoliciesData());
			assertEquals(2, merged.getSqlInjectionPolicies().iterator().next().getQueryRules().size());
			assertEquals(2, merged.getIDORPolicies().size());
			assertEquals(1, merged.getSsrfPolicies().size());
		}
		finally
		{
			Files.delete(overlay);
		}
	}

	@Test
	public void invalidRegexAndUnknownTokenTypeFail() throws Exception
	{
		// The manager has to be initialized before the policy constructors below can run.
		ProtectionRuleEngineManager.initialize();
		// The bad regex "(" already fails when the map is read against the schema.
		assertThrows(ConfigValidationException.class, () -> ConfigData.from(data("NAME", "p", "QUERY_RULE", data("NAME", "r", "REGEX", "(")), SQLInjectionPolicySchema.SCHEMA));
		// An unknown token type passes the schema read, with a single map given where a list may
		// be, and fails only in the SSRFPolicy constructor with INVALID_CONFIGURATION.
		ConfigData unknownToken = ConfigData.from(data("NAME", "s", "TOKEN_EXPOSURE_PROTECTION", "true",
				"TOKEN_EXPOSURE_EXCLUDE_DOMAINS", data("TOKEN_TYPE", "no-such-token", "DOMAINS", "a.example.com")), SSRFPolicySchema.SCHEMA);
		WAFConfigurationException invalid = assertThrows(WAFConfigurationException.class, () -> new SSRFPolicy(unknownToken));
		assertEquals(WAFConfigurationException.WAFConfigurationErrorCode.INVALID_CONFIGURATION, invalid.getErrorCode());

		// A token type of the test's own, registered through a checker so the policy can resolve
		// it.
		TokenExposureConstants.TokenType other = new TokenExposureConstants.TokenType()
		{
			public String getTokenType() { return "other"; }
			public String getQueryParamName() { return "othertoken"; }
			public List<String> getAuthorizationHeaderScheme() { return List.of(); }
		};
		TokenExposureCheckerRegistry.registerSensitiveTokenChecker(new TokenExposureChecker()
		{
			public TokenExposureConstants.TokenType getTokenType() { return other; }
			public boolean isTokenExposed(HttpRequestDefinition request) { return false; }
		});
		// The first entry names no token type; the second names systemauth.
		SSRFPolicy blankAndNamed = new SSRFPolicy(ConfigData.from(data("NAME", "s", "TOKEN_EXPOSURE_PROTECTION", "true", "TOKEN_EXPOSURE_EXCLUDE_DOMAINS",
				List.of(data("DOMAINS", "a.example.com"), data("TOKEN_TYPE", "systemauth", "DOMAINS", "b.example.com"))), SSRFPolicySchema.SCHEMA));
		// The custom type gets only the entry with no type. SYSTEM_AUTH gets that entry and its
		// own, in the order they were configured.
		assertEquals(List.of("a.example.com"), blankAndNamed.getExcludeDomainsForTokenType(other));
		assertEquals(List.of("a.example.com", "b.example.com"), blankAndNamed.getExcludeDomainsForTokenType(TokenExposureConstants.WAFTokenType.SYSTEM_AUTH));
	}
}
