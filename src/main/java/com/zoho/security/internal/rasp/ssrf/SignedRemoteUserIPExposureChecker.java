/*
 * Reports the SIGNED_REMOTE_USER_IP token as exposed whenever the request has the header named by
 * that enum constant; neither the query string nor the Authorization header is examined.
 */
package com.zoho.security.internal.rasp.ssrf;

import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.internal.rasp.ssrf.constant.ZohoTokenExposureConstants;
import com.zoho.security.rasp.ssrf.TokenExposureChecker;
import com.zoho.security.rasp.ssrf.constant.TokenExposureConstants;

public class SignedRemoteUserIPExposureChecker implements TokenExposureChecker {


    @Override
    public TokenExposureConstants.TokenType getTokenType() {
        return ZohoTokenExposureConstants.ZohoIAMTokenType.SIGNED_REMOTE_USER_IP;
    }

    @Override
    public boolean isTokenExposed(HttpRequestDefinition request){
        // Only the header's presence matters; its value is never read.
        if(request.getHeader(ZohoTokenExposureConstants.ZohoIAMTokenType.SIGNED_REMOTE_USER_IP.getHeaderName()) != null){
            return true;
        }
        return false;
    }
}
