/*
 * Indicator kinds whose constant name TIPAgent uses as the second word of an indicator line.
 */
package com.zoho.security.tip;

public enum Indicators {
    DOMAIN
}
