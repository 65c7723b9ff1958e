/*
 * Holds one SSRF policy built from configuration: its URL rules, whether token exposure protection
 * is on, and lists of domains where the token check is skipped, one list per token type. The
 * constructor reads each setting in turn. The flag must be set before
 * initializeExcludeDomainsForTokenCheck runs, because that method returns null when protection is
 * off. Exclusion entries are resolved against the checkers in TokenExposureCheckerRegistry at
 * construction time, so a checker registered later gets no domains from an entry with a blank
 * type. SSRFPolicyValidator reads the results through the getters.
 */
package com.zoho.security.rasp.ssrf;

import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.config.ConfigData;
import com.zoho.security.rasp.RASPPolicy;
import com.zoho.security.rasp.RASPRule;
import com.zoho.security.rasp.ssrf.constant.TokenExposureConstants;
import com.zoho.security.util.WAFCommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SSRFPolicy extends RASPPolicy
{
	private static final Logger LOGGER = Logger.getLogger(SSRFPolicy.class.getName());
	
	private final Collection<RASPRule> urlRules;
	
	/**
	 * False by default in the schema; while it is false the exclusion map stays null.
	 */
	private final boolean tokenExposureProtectionEnabled;
	
	/**
	 * Null when protection is off or no exclusion entries are configured; otherwise it holds a
	 * list for each token type reached directly or through a blank-type entry.
	 */
	private final Map<TokenExposureConstants.TokenType, List<String>> excludeDomainsForTokenCheck;

	public SSRFPolicy(ConfigData data) throws Exception
	{
		super(data);
		
	    urlRules = newRASPRules(SSRFPolicySchema.URL_RULE, data);
	    
	    tokenExposureProtectionEnabled = data.get(SSRFPolicySchema.TOKEN_EXPOSURE_PROTECTION);
	    
	    // Must come after the flag assignment above, since the helper reads
	    // tokenExposureProtectionEnabled.
	    excludeDomainsForTokenCheck = initializeExcludeDomainsForTokenCheck(data);	    
	}
	
	/**
	 * Converts the configured entries, keyed by token-type string, into lists keyed by registered
	 * TokenType. For example, an entry with a blank key and domains [a.com] plus an entry keyed X
	 * with [b.com], where X names one registered checker, gives X mapped to both domains, in map
	 * iteration order.
	 */
	private Map<TokenExposureConstants.TokenType, List<String>> initializeExcludeDomainsForTokenCheck(ConfigData data) throws Exception
	{
		if (tokenExposureProtectionEnabled && data.get(SSRFPolicySchema.TOKEN_EXPOSURE_EXCLUDE_DOMAINS) != null)
		{
			// The lambda copies each entry's DOMAINS value into a new mutable list, or returns
			// null when no domains are set.
			Map<String, List<String>> excludeDomainsByTokenType = data.get(SSRFPolicySchema.TOKEN_EXPOSURE_EXCLUDE_DOMAINS,
					(tokenType, excludeDomainData) -> {
				Collection<String> excludedDomains = excludeDomainData.get(SSRFPolicySchema.EXCLUDE_DOMAINS);
				return excludedDomains == null ? null : new ArrayList<>(excludedDomains);
			});
			
			Map<TokenExposureConstants.TokenType, List<String>> excludeDomainsForTokenCheck = new HashMap<>();
			for (Map.Entry<String, List<String>> entry : excludeDomainsByTokenType.entrySet())
			{
				String tokenTypeAsString = entry.getKey();
				List<String> excludedDomains = entry.getValue();
				TokenExposureConstants.TokenType tokenType = null;
				// Type names are compared ignoring case, and the loop stops at the first matching
				// checker.
				for (TokenExposureChecker tokenExposureChecker : TokenExposureCheckerRegistry.getAllCheckers())
				{
					// No token type given: the domains are excluded for every registered token type
					if (!WAFCommonUtil.isValid(tokenTypeAsString))
					{
						addExcludeDomainsForTokenCheck(tokenExposureChecker.getTokenType(), excludedDomains, excludeDomainsForTokenCheck);
						continue;
					}
					if (tokenExposureChecker.getTokenType().getTokenType().equalsIgnoreCase(tokenTypeAsString))
					{
						tokenType = tokenExposureChecker.getTokenType();
						addExcludeDomainsForTokenCheck(tokenExposureChecker.getTokenType(), excludedDomains, excludeDomainsForTokenCheck);
						break;
					}
				}
				// A non-blank type that matches no registered checker fails the whole policy with
				// a configuration error instead of being ignored.
				if (WAFCommonUtil.isValid(tokenTypeAsString) && tokenType == null)
				{
					LOGGER.log(Level.SEVERE, "Invalid Token type : {0} is provided in SSRF Policy , Policy Name:{1}", new Object[]{tokenTypeAsString, this.name});
					throw new WAFConfigurationException(WAFConfigurationException.WAFConfigurationErrorCode.INVALID_CONFIGURATION);
				}
			}
			return excludeDomainsForTokenCheck;
		}
		return null;
	}

	/**
	 * Merges domains into the list for one type. A null domain list still creates an empty entry,
	 * so the type is recorded even without domains.
	 */
	private void addExcludeDomainsForTokenCheck(TokenExposureConstants.TokenType tokenType, List<String> excludedDomains,
			Map<TokenExposureConstants.TokenType, List<String>> excludeDomainsForTokenCheck)
	{
		if (excludeDomainsForTokenCheck.containsKey(tokenType))
		{
			List<String> existingExcludedDomains = excludeDomainsForTokenCheck.get(tokenType);
			if (excludedDomains != null)
			{
				existingExcludedDomains.addAll(excludedDomains);
			}
			excludeDomainsForTokenCheck.put(tokenType, existingExcludedDomains);
		}
		else
		{
			// Each type gets its own list, as a blank type's entry is put under every type
			excludeDomainsForTokenCheck.put(tokenType, excludedDomains == null ? new ArrayList<>() : new ArrayList<>(excludedDomains));
		}
	}
	
	/**
	 * @return the urlRules
	 */
	public Collection<RASPRule> getUrlRules()
	{
		return urlRules;
	}

	/**
	 * @return the tokenExposureProtectionEnabled
	 */
	public boolean isTokenExposureProtectionEnabled()
	{
		return tokenExposureProtectionEnabled;
	}

	/**
	 * @return the domains excluded from the token check for the given token type, or null if none
	 */
	public List<String> getExcludeDomainsForTokenType(TokenExposureConstants.TokenType token)
	{
		if (excludeDomainsForTokenCheck == null)
		{
			return null;
		}
		// A type with no entry also yields null, which the validator treats as excluding nothing.
		return excludeDomainsForTokenCheck.get(token);
	}
}
