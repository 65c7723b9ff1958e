/*
 * Holds the servlet request to authenticate, fixed at construction and handed to authentication
 * code.
 */
package com.zoho.security.api.auth;

import javax.servlet.http.HttpServletRequest;

/**
 * The API request to authenticate.
 */
public class AuthenticateAPI {

    private final HttpServletRequest request;

    public AuthenticateAPI(HttpServletRequest request) {
        this.request = request;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
