/*
 * Declares the token types the checkers look for. Each has a type name, an optional query
 * parameter, an optional dedicated header and an optional list of Authorization header schemes,
 * and null marks a channel the type does not use.
 */
package com.zoho.security.internal.rasp.ssrf.constant;

import com.zoho.security.rasp.ssrf.constant.TokenExposureConstants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ZohoTokenExposureConstants {
    public enum ZohoIAMTokenType implements TokenExposureConstants.TokenType {
        /**
         * The checkers read these columns directly: IAM_TICKET and ZAPIKEY have both a query
         * parameter and schemes, SIGNED_REMOTE_USER_IP has only a header name, and ZOHO_OAUTHTOKEN
         * has only one scheme.
         */
        IAM_TICKET("iamticket", "ticket", null, new ArrayList<String>(Arrays.asList("Zoho-ticket"))),        //No I18N
        SIGNED_REMOTE_USER_IP("zsignedremoteuserip",null, "Z-SIGNED_REMOTE_USER_IP", null),             //No I18N
        ZAPIKEY("zapikey", "zapikey",null, new ArrayList<String>(Arrays.asList("Zoho-zapikey","Zoho-enczapikey"))),       //No I18N
        ZOHO_OAUTHTOKEN("zoho-oauthtoken", null,null, new ArrayList<String>(Arrays.asList("Zoho-oauthtoken")));       //No I18N

        private final  String tokenType;
        private final String queryParamName;
        private final String headerName;
        /**
         * Null for SIGNED_REMOTE_USER_IP, whose checker reads only the header name.
         */
        private final List<String> authorizationHeaderScheme;
        ZohoIAMTokenType(String tokenType, String queryParamName, String headerName, List<String> authorizationHeaderScheme){
            this.tokenType    = tokenType;
            this.queryParamName    = queryParamName;
            this.headerName   = headerName;
            this.authorizationHeaderScheme = authorizationHeaderScheme;
        }
        public String getTokenType(){
            return tokenType;
        }
        public String getQueryParamName(){
            return queryParamName;
        }
        public String getHeaderName(){
            return headerName;
        }
        public List<String> getAuthorizationHeaderScheme(){
            return authorizationHeaderScheme;
        }
    };

}
