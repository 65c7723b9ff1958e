package com.zoho.security.api.auth;

import com.zoho.security.api.error.APIValidationException;
import com.zoho.security.api.protection.AuthenticationRule;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * An interface to handle API authentication with multiple providers
 *
 */
public interface AuthenticationProvider {

    /**
     * Returns the name of the authentication provider.
     * @return the name of the authentication provider
     */
    String getProviderName();
    
    /**
     * This method checks whether the api has been authenticated in the expected way
     * @param authenticationRule given while defining the protection for corresponding API
     * @param apiInput API request, session and other details to validate
     * @return true if the API request is valid else false
     * @throws APIValidationException
     */
    boolean authenticate(AuthenticationRule authenticationRule, AuthenticateAPI apiInput) throws APIValidationException;
    
    /**
     * This method checks whether the API has been authenticated by IAM
     * @param apiInput API request, session and other details to validate
     * @return true if the API request is valid else false
     */
    default boolean isAuthenticatedByIAM(AuthenticateAPI apiInput) {
        // Providers that do not override this are never treated as IAM-authenticated, so callers
        // see false for every request unless the provider supplies its own check.
        return false;
    }

    /**
     * The ids of the dataspaces the current user of the request belongs to, or null when the
     * provider knows none.
     */
    default List<String> getDataSpacesForCurrentUser(HttpServletRequest request) {
        return null;
    }

    /**
     * Perform any cleanup or resource release operations required by this provider.
     */
    void cleanUp();
}
