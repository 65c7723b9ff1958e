/*
 * Registers the four token exposure checkers with TokenExposureCheckerRegistry, but only when
 * SecurityFilterProperties.isUsingIAMImpl() is true; otherwise init does nothing.
 */
package com.zoho.security.internal.rasp.ssrf;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.zoho.security.rasp.ssrf.TokenExposureCheckerRegistry;

public class ZohoTokenExposureCheckerRegistry {

    public static void init(){
        // Each call of init passes new instances, so repeated calls hand the registry the same
        // token types again.
        if(SecurityFilterProperties.isUsingIAMImpl()){
            TokenExposureCheckerRegistry.registerSensitiveTokenChecker(new IAMTicketExposureChecker());
            TokenExposureCheckerRegistry.registerSensitiveTokenChecker(new SignedRemoteUserIPExposureChecker());
            TokenExposureCheckerRegistry.registerSensitiveTokenChecker(new ZApiKeyTokenExposureChecker());
            TokenExposureCheckerRegistry.registerSensitiveTokenChecker(new ZohoOAuthTokenExposureChecker());
        }
    }

}
