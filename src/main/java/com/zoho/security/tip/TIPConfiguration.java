package com.zoho.security.tip;

/**
 * The threat-intelligence lookup is on when the system property "tip.indicators.file" names the
 * indicators file.
 */
public class TIPConfiguration {

    public boolean isTIPAgentEnable() {
        return getIndicatorsFile() != null;
    }

    public String getIndicatorsFile() {
        return System.getProperty("tip.indicators.file");
    }
}
