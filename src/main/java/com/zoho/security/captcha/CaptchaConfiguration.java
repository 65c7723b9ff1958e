package com.zoho.security.captcha;

/**
 * The captcha settings of a security filter.
 */
public class CaptchaConfiguration {
}
