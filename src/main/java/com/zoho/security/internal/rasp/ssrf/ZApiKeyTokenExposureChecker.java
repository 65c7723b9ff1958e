/*
 * Flags ZAPIKEY exposure when the query string is passed to queryStringContains with the zapikey
 * parameter name and it returns true, or when the Authorization header starts with one of the
 * ZAPIKEY schemes.
 */
package com.zoho.security.internal.rasp.ssrf;

import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.internal.rasp.ssrf.constant.ZohoTokenExposureConstants;
import com.zoho.security.rasp.ssrf.TokenExposureChecker;
import com.zoho.security.rasp.ssrf.constant.TokenExposureConstants;

public class ZApiKeyTokenExposureChecker implements TokenExposureChecker {

    @Override
    public TokenExposureConstants.TokenType getTokenType() {
        return ZohoTokenExposureConstants.ZohoIAMTokenType.ZAPIKEY;
    }

    @Override
    public boolean isTokenExposed(HttpRequestDefinition request){
        String queryString = request.getQueryString();
        if(queryString != null) {
            // Only the parameter name is passed here, with no expected value, unlike the IAM
            // ticket check.
            if (TokenExposureChecker.queryStringContains(queryString, ZohoTokenExposureConstants.ZohoIAMTokenType.ZAPIKEY.getQueryParamName())) {
                return true;
            }
        }
        String authorizationHeader = request.getHeader("Authorization");
        // ZAPIKEY lists two schemes, so either prefix gives a match; with a null header, no
        // iteration can match and the method returns false.
        for (String headerScheme : ZohoTokenExposureConstants.ZohoIAMTokenType.ZAPIKEY.getAuthorizationHeaderScheme()) {
            if (authorizationHeader != null && authorizationHeader.startsWith(headerScheme)) {
                return true;
            }
        }
        return false;
    }
}
