/*
 * Holds constant descriptions of token kinds: an interface gives each kind a label, a query
 * parameter name and a list of Authorization header schemes, and one enum supplies the only
 * implementation.
 */
package com.zoho.security.rasp.ssrf.constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TokenExposureConstants {
    public interface TokenType {
        public String getTokenType();
        public String getQueryParamName();
        public List<String> getAuthorizationHeaderScheme();
    }

    public enum WAFTokenType implements TokenType {
        /**
         * SYSTEM_AUTH is the enum's only constant, so iterating WAFTokenType.values() yields just
         * this one entry.
         */
        SYSTEM_AUTH(
                "systemauth",
                "iscsignature",
                new ArrayList<>(Arrays.asList("SystemAuth"))
        );

        private final String tokenType;
        private final String queryParamName;
        private final List<String> authorizationHeaderScheme;

        WAFTokenType(String tokenType, String queryParamName, List<String> authorizationHeaderScheme) {
            this.tokenType = tokenType;
            this.queryParamName = queryParamName;
            this.authorizationHeaderScheme = authorizationHeaderScheme;
        }

        @Override
        public String getTokenType() {
            return tokenType;
        }

        @Override
        public String getQueryParamName() {
            return queryParamName;
        }

        @Override
        public List<String> getAuthorizationHeaderScheme() {
            // Returns the stored ArrayList itself rather than a copy, so any change a caller makes
            // is seen by every later caller.
            return authorizationHeaderScheme;
        }
    }
}
