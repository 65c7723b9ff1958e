/*
 * Keeps one TokenExposureChecker for each token type in a static map, and the static block
 * registers the system auth checker when the class loads. SSRFPolicy reads the registered checkers
 * to resolve exclusion entries, and SSRFPolicyValidator iterates them for each request. A checker
 * must therefore be registered before any policy that names its type is built.
 */
package com.zoho.security.rasp.ssrf;

import com.zoho.security.rasp.ssrf.constant.TokenExposureConstants;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TokenExposureCheckerRegistry 
{
	private static final Map<TokenExposureConstants.TokenType, TokenExposureChecker> SENSITIVE_TOKEN_CHECK_REGISTRY = new HashMap<>();

	static
	{
		registerSensitiveTokenChecker(new SystemAuthExposureChecker());
	}
	
	public static void registerSensitiveTokenChecker(TokenExposureChecker internalTokenExposureChecker)
	{
		// A null checker or type, or a second checker for a type already registered, is rejected
		// with IllegalArgumentException.
		if (internalTokenExposureChecker == null || internalTokenExposureChecker.getTokenType() == null)
		{
			throw new IllegalArgumentException("Sensitive token checker or its token type cannot be null");
		}
		if (SENSITIVE_TOKEN_CHECK_REGISTRY.containsKey(internalTokenExposureChecker.getTokenType())) {
			throw new IllegalArgumentException("Sensitive token checker for type " + internalTokenExposureChecker.getTokenType()
					+ " is already registered");
		}
		SENSITIVE_TOKEN_CHECK_REGISTRY.put(internalTokenExposureChecker.getTokenType(), internalTokenExposureChecker);
	}
	
	public static TokenExposureChecker getTokenChecker(TokenExposureConstants.TokenType tokenType)
	{
		return SENSITIVE_TOKEN_CHECK_REGISTRY.get(tokenType);
	}
	
	public static Collection<TokenExposureChecker> getAllCheckers()
	{
		// Returns the map's values view rather than a copy, in HashMap iteration order.
		return SENSITIVE_TOKEN_CHECK_REGISTRY.values();
	}
}
