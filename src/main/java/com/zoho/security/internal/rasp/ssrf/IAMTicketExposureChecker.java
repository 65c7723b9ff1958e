/*
 * Decides whether a request definition carries the current IAM ticket. It first looks in the query
 * string for the ticket parameter holding the current ticket value, then checks the Authorization
 * header for any IAM_TICKET scheme.
 */
package com.zoho.security.internal.rasp.ssrf;

import com.adventnet.iam.IAMUtil;
import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.internal.rasp.ssrf.constant.ZohoTokenExposureConstants;
import com.zoho.security.rasp.ssrf.TokenExposureChecker;
import com.zoho.security.rasp.ssrf.constant.TokenExposureConstants;

public class IAMTicketExposureChecker implements TokenExposureChecker {

    @Override
    public TokenExposureConstants.TokenType getTokenType() {
        return ZohoTokenExposureConstants.ZohoIAMTokenType.IAM_TICKET;
    }

    @Override
    public boolean isTokenExposed(HttpRequestDefinition request){
        String queryString = request.getQueryString();
        // The query check needs both a query string and a current ticket from IAMUtil; with either
        // missing it falls through to the header check.
        if(queryString != null) {
            String currentTicket = IAMUtil.getCurrentTicket();
            if (currentTicket != null && TokenExposureChecker.queryStringContains(queryString, ZohoTokenExposureConstants.ZohoIAMTokenType.IAM_TICKET.getQueryParamName(), currentTicket)) {
                return true;
            }
        }
        String authorizationHeader = request.getHeader("Authorization");
        // The header test is a prefix test only, so any Authorization value starting with a listed
        // scheme counts, whatever ticket follows.
        for (String headerScheme : ZohoTokenExposureConstants.ZohoIAMTokenType.IAM_TICKET.getAuthorizationHeaderScheme()) {
            if (authorizationHeader != null && authorizationHeader.startsWith(headerScheme)) {
                return true;
            }
        }
        return false;
    }
}
