/*
 * Contract for one token type's exposure test, plus helpers that look for a query parameter in a
 * raw query string.
 */
package com.zoho.security.rasp.ssrf;

import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.rasp.ssrf.constant.TokenExposureConstants;

public interface TokenExposureChecker
{
	public TokenExposureConstants.TokenType getTokenType();

	public boolean isTokenExposed(HttpRequestDefinition request);
	
	/**
	 * Builds name=value and searches for it as a plain substring, so it also matches when that
	 * text sits inside a longer parameter.
	 */
	public static boolean queryStringContains(String queryString, String queryParamName, String queryParamValue)
	{
		String queryParam = queryParamName + "=" + queryParamValue;
		return queryStringContainsParam(queryString, queryParam);
	}
	
	/**
	 * Matches any value, including an empty one, since only the name and the equals sign are
	 * searched.
	 */
	public static boolean queryStringContains(String queryString, String queryParamName)
	{
		String queryParam = queryParamName + "=";
		return queryStringContainsParam(queryString, queryParam);
	}

	private static boolean queryStringContainsParam(String queryString, String queryParam) 
	{
		return queryString.contains(queryParam);
	}
}
