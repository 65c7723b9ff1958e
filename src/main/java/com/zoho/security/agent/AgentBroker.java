package com.zoho.security.agent;

import com.zoho.security.agent.config.SystemFirewallConfigurationDAO;
import com.zoho.security.tip.TIPConfiguration;

/**
 * The one place the agent's parts get their settings from.
 */
public class AgentBroker {

    private static final AgentBroker INSTANCE = new AgentBroker();

    private volatile SystemFirewallConfigurationDAO systemFirewallConfiguration;
    private final TIPConfiguration tipConfiguration = new TIPConfiguration();

    public static AgentBroker getInstance() {
        return INSTANCE;
    }

    public void setSystemFirewallConfiguration(SystemFirewallConfigurationDAO systemFirewallConfiguration) {
        this.systemFirewallConfiguration = systemFirewallConfiguration;
    }

    public TIPConfiguration getTIPConfiguration() {
        return tipConfiguration;
    }

    /**
     * The captcha and RASP settings of the system firewall.
     */
    public SystemFirewallConfigurationDAO getSystemFirewallConfiguration() {
        return systemFirewallConfiguration;
    }
}
