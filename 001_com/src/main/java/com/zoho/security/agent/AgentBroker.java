package com.zoho.security.agent;

import com.zoho.security.agent.config.SystemFirewallConfigurationDAO;

/**
 * The one place the agent's parts get their settings from.
 */
public class AgentBroker {

    private static final AgentBroker INSTANCE = new AgentBroker();

    private volatile SystemFirewallConfigurationDAO systemFirewallConfiguration;

    public static AgentBroker getInstance() {
        return INSTANCE;
    }

    public void setSystemFirewallConfiguration(SystemFirewallConfigurationDAO systemFirewallConfiguration) {
        this.systemFirewallConfiguration = systemFirewallConfiguration;
    }

    /**
     * The captcha and RASP settings of the system firewall.
     */
    public SystemFirewallConfigurationDAO getSystemFirewallConfiguration() {
        return systemFirewallConfiguration;
    }
}
