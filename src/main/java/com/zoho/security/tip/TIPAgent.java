/*
 * Looks up threat-intelligence indicators in the file that the AgentBroker's TIP configuration
 * names. The whole file is read again on every call, so edits take effect on the next lookup, and
 * a read failure is wrapped in TIPAgentException.
 */
package com.zoho.security.tip;

import com.zoho.security.agent.AgentBroker;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Threat-intelligence indicators, one "CATEGORY INDICATOR value" per line of the indicators file.
 */
public class TIPAgent {

    public static boolean isIndicatorPresentForCategory(String value, IndicatorCategory category, Indicators indicator) throws TIPAgentException {
        String file = AgentBroker.getInstance().getTIPConfiguration().getIndicatorsFile();
        try {
            // Each line is trimmed and compared whole, ignoring case, so MALICIOUS, DOMAIN and
            // "a.test" match the line "  malicious domain A.TEST " but not a line with trailing
            // text.
            return Files.readAllLines(Paths.get(file)).stream().map(String::trim)
                    .anyMatch(line -> line.equalsIgnoreCase(category + " " + indicator + " " + value));
        } catch (IOException e) {
            throw new TIPAgentException("Unable to read the indicators of " + file, e);
        }
    }
}
