/*
 * Checks outbound HTTP requests against SSRF policies at three points supplied by RASPValidator:
 * before the call, after the response arrives, and when the call fails. Before execution it
 * applies configured URL rules to the full URL. When built-in detections are on, it then flags
 * internal hosts reached through a user-provided host name and hosts the threat-intelligence agent
 * lists as malicious. Last, it flags sensitive tokens sent to external hosts outside the policy's
 * excluded domains. After execution it follows redirect Location headers to internal hosts, and on
 * error it reports unknown hosts.
 */
package com.zoho.security.rasp.ssrf;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.WAFContext;
import com.zoho.security.agent.error.WAFAgentException;
import com.zoho.security.core.attack.Attack;
import com.zoho.security.core.attack.AttackMeta;
import com.zoho.security.core.event.WAFOrgEvent;
import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.core.type.def.HttpResponseDefinition;
import com.zoho.security.rasp.RASPConfiguration;
import com.zoho.security.rasp.RASPRule;
import com.zoho.security.rasp.RASPUtil;
import com.zoho.security.rasp.RASPValidator;
import com.zoho.security.rasp.error.RASPException;
import com.zoho.security.rasp.error.RASPProtectionErrorCode;
import com.zoho.security.tip.IndicatorCategory;
import com.zoho.security.tip.Indicators;
import com.zoho.security.tip.TIPAgent;
import com.zoho.security.tip.TIPAgentException;
import com.zoho.security.util.DomainUtil;
import com.zoho.security.util.WAFCommonUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SSRFPolicyValidator extends RASPValidator<SSRFPolicy>
{
	private static final Logger LOGGER = Logger.getLogger(SSRFPolicyValidator.class.getName());
	
	/**
	 * The request being checked, fixed for the validator's lifetime; every phase reads its URL,
	 * host, headers or response from here.
	 */
	private HttpRequestDefinition httpRequest;

	public SSRFPolicyValidator(WAFContext wafContext, Collection<SSRFPolicy> ssrfPolicies, HttpRequestDefinition httpRequest,
			RASPConfiguration raspConfig)
	{
		super(wafContext, ssrfPolicies, raspConfig);
		this.httpRequest = httpRequest;
	}

	@Override
	protected RASPProtectionErrorCode getBlockErrorCode()
	{
		return RASPProtectionErrorCode.SSRF_ATTACK_BLOCKED;
	}

	@Override
	protected void evaluatePolicyBeforeExecution(SSRFPolicy ssrfPolicy) throws RASPException
	{
		if (WAFCommonUtil.isValid(ssrfPolicy.getUrlRules()))
		{
			// A blank URL skips the whole policy, including the host and token checks below, not
			// just the rules.
			if (!WAFCommonUtil.isValid(httpRequest.getURL()))
			{
				LOGGER.log(Level.INFO, "SSRF Policy validation is not done, because URL is null");
				return;
			}
			
			for (RASPRule rule : ssrfPolicy.getUrlRules())
			{
				// Every rule is evaluated, and a match raises an attack; if newSSRFAttack returns
				// normally, the loop goes on to later rules.
				boolean isMatched = evaluateRule(rule, httpRequest.getURL());
				if (isMatched)
				{
					newSSRFAttack(ssrfPolicy, "SSRF Attack Rule Match RuleName: " + rule.name, httpRequest.getURL());
				}
			}
		}
		
		String hostName = httpRequest.getServerName();
		
		// A blank server name skips both the built-in checks and the token checks.
		if (!WAFCommonUtil.isValid(hostName))
		{
			LOGGER.log(Level.INFO, "SSRF Policy validation is not done, because host name is null. Url: {0}", httpRequest.getURL());
			return;
		}
		
		if (ssrfPolicy.isUseBuiltInDetectionsEnabled())
		{
			try
			{
				// An internal host counts as an attack only when the host name came from user
				// input, and internal hosts never reach the threat-intelligence lookup.
				if (isInternalHost(hostName, ssrfPolicy))
				{
					if (RASPUtil.isUserProvidedValue(hostName))
					{
						newSSRFAttack(ssrfPolicy, "Internal Host Accessed", hostName);
					}
				}
				else if (AgentBroker.getInstance().getTIPConfiguration().isTIPAgentEnable() && TIPAgent.isIndicatorPresentForCategory(hostName, IndicatorCategory.MALICIOUS, Indicators.DOMAIN))
				{
					// Reached only for hosts not found internal, when the TIP agent is enabled and
					// lists the host as a malicious domain.
					newSSRFAttack(ssrfPolicy, "Malicious Domain Accessed", hostName);
				}
			}
			catch (TIPAgentException | WAFAgentException e)
			{
				// A failed agent lookup is logged and ends the built-in checks for this policy;
				// the token check below still runs.
				LOGGER.log(Level.SEVERE, "Exception occurred while validating the SSRF policy, SSRF Policy Name: " + ssrfPolicy.getName(), e);
			}
		}
		
		// isInternalHost returns false when the host cannot be resolved, so unresolvable hosts are
		// still checked for token exposure.
		if (ssrfPolicy.isTokenExposureProtectionEnabled() && !isInternalHost(hostName, ssrfPolicy))
		{
			Collection<TokenExposureChecker> tokenExposureCheckers = TokenExposureCheckerRegistry.getAllCheckers();
			if (WAFCommonUtil.isValid(tokenExposureCheckers))
			{
				for (TokenExposureChecker tokenExposureChecker : tokenExposureCheckers)
				{
					// The exclusion test runs first, so a checker is not asked about hosts
					// excluded for its type; a null list from the policy excludes nothing.
					if (!doesHostEndsWithExcludedDomains(hostName, ssrfPolicy.getExcludeDomainsForTokenType(tokenExposureChecker.getTokenType())) && tokenExposureChecker.isTokenExposed(httpRequest))
					{
						newSSRFAttack(ssrfPolicy, "SSRF attack: Zoho Token Exposed To External Host. Token Type: " + tokenExposureChecker.getTokenType(), hostName);
					}
				}
			}
		}
	}
	
	/**
	 * Returns false after logging a warning when DomainUtil cannot resolve the host, so callers
	 * treat unresolvable hosts as external.
	 */
	private boolean isInternalHost(String hostName, SSRFPolicy ssrfPolicy)
	{
		try
		{
			return DomainUtil.isInternal(hostName);
		}
		catch (UnknownHostException e) { //NOSONAR
			LOGGER.log(Level.WARNING, "Unknown Host Exception occurred while validating the SSRF policy, Host Name: {0} SSRF Policy Name:{1} ", 
					new Object[] { hostName, ssrfPolicy.getName() });
		}
		return false;
	}

	/**
	 * True when the host equals, or lies under, any listed domain; a null or empty list gives
	 * false.
	 */
	private boolean doesHostEndsWithExcludedDomains(String hostname, List<String> excludedDomains)
	{
		if (WAFCommonUtil.isValid(excludedDomains))
		{
			for (String excludedDomain : excludedDomains)
			{
				if (isSameOrSubDomain(hostname, excludedDomain))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * With domain "example.com", the hosts "example.com" and "a.example.com" match but
	 * "badexample.com" does not. With ".example.com", only subdomains match. The comparison ignores
	 * case.
	 */
	private boolean isSameOrSubDomain(String hostname, String domain)
	{
		if (domain == null || domain.isEmpty())
		{
			return false;
		}
		// Both sides are lowercased with Locale.ROOT, so the default locale's case rules cannot
		// change the comparison.
		hostname = hostname.toLowerCase(Locale.ROOT);
		domain = domain.toLowerCase(Locale.ROOT);
		if (domain.startsWith("."))
		{
			return hostname.endsWith(domain);
		}
		return hostname.equals(domain) || hostname.endsWith("." + domain);
	}

	@Override
	protected void evaluatePolicyAfterExecution(SSRFPolicy policy) throws RASPException
	{
		if (policy.isUseBuiltInDetectionsEnabled() && httpRequest.getResponse() != null)
		{
			HttpResponseDefinition httpResponseDefinition = httpRequest.getResponse();
			// Checked statuses are 300-303, 305, 307 and 308. 304, 306 and anything below 300 or above
			// 308 return early.
			int responseStatusCode = httpResponseDefinition.getStatus();
			// Only redirect responses that carry a Location header are checked
			if (responseStatusCode < 300 || responseStatusCode > 308 || responseStatusCode == 306 || responseStatusCode == 304)
			{
				return;
			}
			
			String locationHeaderValue = httpResponseDefinition.getHeaderValue("location");
			
			if (locationHeaderValue != null)
			{
				try
				{
					// Relative locations are skipped; the prefix test also admits https URLs.
					if (!locationHeaderValue.startsWith("http"))
					{
						return;
					}
					final URL url = new URL(locationHeaderValue);
					if (WAFCommonUtil.isValid(url.getHost()))
					{
						// Unlike the check before execution, a redirect to an internal host is
						// flagged without testing whether the host came from user input.
						if (DomainUtil.isInternal(url.getHost()))
						{
							newSSRFAttack(policy, "Internal Host Accessed via Redirection", url.getHost());
						}
					}
					else
					{
						LOGGER.log(Level.INFO, "SSRF Policy validation is not done, because host name in the location header is null. URI: {0}", url);
					}
				}
				catch (UnknownHostException e)
				{
					LOGGER.log(Level.WARNING, "Unknown Host Exception occurred while validating the SSRF policy, Host Name: {0}  SSRF Policy Name: {1}", 
						new Object[] { WAFCommonUtil.getMaskedUrl(locationHeaderValue), policy.getName() });
				} 
				catch (MalformedURLException e)
				{
					LOGGER.log(Level.SEVERE, "Malformed URL Exception: {0} occured while validating the redirection url in http response, Location header value:{1} ", new Object[] { e.getMessage(), WAFCommonUtil.getMaskedUrl(locationHeaderValue) });
				}
			}
		}
	}

	@Override
	protected void evaluatePolicyOnError(SSRFPolicy policy, Throwable t)
	{
		// Only UnknownHostException is reported here, as a low-severity attack with no payload;
		// other errors are ignored.
		if (policy.isUseBuiltInDetectionsEnabled() && t instanceof UnknownHostException)
		{
			final Attack attack = super.newAttack("Unknown Host Exception: " + t.getMessage(), AttackMeta.SERVER_SIDE_REQUEST_FORGERY, WAFOrgEvent.SEVERITY_TYPE.LOW, null);
			doActionOnAttackOnExecutionError(policy, t, attack);
		}	
	}
	
	/**
	 * Builds a high-severity SSRF attack and passes it to doActionOnAttackBeforeExecution;
	 * evaluatePolicyAfterExecution also uses it for redirects.
	 */
	private void newSSRFAttack(SSRFPolicy ssrfPolicy, String attackName, String attackPayload) throws RASPException
	{
		final Attack attack = super.newAttack(attackName, AttackMeta.SERVER_SIDE_REQUEST_FORGERY, WAFOrgEvent.SEVERITY_TYPE.HIGH, attackPayload);
		
		doActionOnAttackBeforeExecution(ssrfPolicy, attack);
	}
}
