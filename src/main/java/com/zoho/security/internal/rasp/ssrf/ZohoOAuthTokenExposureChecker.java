/*
 * Flags ZOHO_OAUTHTOKEN exposure through the Authorization header alone; the enum gives this type
 * no query parameter, so the query string is not inspected.
 */
package com.zoho.security.internal.rasp.ssrf;

import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.internal.rasp.ssrf.constant.ZohoTokenExposureConstants;
import com.zoho.security.rasp.ssrf.TokenExposureChecker;
import com.zoho.security.rasp.ssrf.constant.TokenExposureConstants;

public class ZohoOAuthTokenExposureChecker implements TokenExposureChecker {

    @Override
    public TokenExposureConstants.TokenType getTokenType() {
        return ZohoTokenExposureConstants.ZohoIAMTokenType.ZOHO_OAUTHTOKEN;
    }

    @Override
    public boolean isTokenExposed(HttpRequestDefinition request){
        String authorizationHeader = request.getHeader("Authorization");
        // Each listed scheme is tried as a prefix, so a header with that scheme and any token
        // after it returns true, and a missing header returns false.
        for (String headerScheme : ZohoTokenExposureConstants.ZohoIAMTokenType.ZOHO_OAUTHTOKEN.getAuthorizationHeaderScheme()) {
            if (authorizationHeader != null && authorizationHeader.startsWith(headerScheme)) {
                return true;
            }
        }
        return false;
    }
}
