/*
 * Detects whether a request carries the system auth token, either as a query parameter or in an
 * Authorization header with one of the type's schemes; TokenExposureCheckerRegistry registers one
 * instance when it loads.
 */
package com.zoho.security.rasp.ssrf;

import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.rasp.ssrf.constant.TokenExposureConstants;

public class SystemAuthExposureChecker implements TokenExposureChecker
{
	@Override
	public TokenExposureConstants.TokenType getTokenType()
	{
		return TokenExposureConstants.WAFTokenType.SYSTEM_AUTH;
	}

	@Override
	public boolean isTokenExposed(HttpRequestDefinition request)
	{	
		String queryString = request.getQueryString();
		// Substring test for the parameter name followed by an equals sign, anywhere in the raw
		// query string.
		if (queryString != null && TokenExposureChecker.queryStringContains(queryString, TokenExposureConstants.WAFTokenType.SYSTEM_AUTH.getQueryParamName()))
		{
			return true;
		}
		
		String authorizationHeader = request.getHeader("Authorization");
		// The prefix match is case-sensitive, and a missing header skips every scheme and falls
		// through to false.
		for (String headerScheme : TokenExposureConstants.WAFTokenType.SYSTEM_AUTH.getAuthorizationHeaderScheme())
		{
			if ((authorizationHeader != null) && authorizationHeader.startsWith(headerScheme))
			{
				return true;
			}
		}
		return false;
	}
}
