/*
 * Categories whose constant name TIPAgent uses as the first word of an indicator line.
 */
package com.zoho.security.tip;

public enum IndicatorCategory {
    MALICIOUS
}
