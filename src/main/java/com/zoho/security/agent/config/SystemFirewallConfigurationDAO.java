/*
 * Base for the system firewall settings. A subclass receives portal and app configuration data and
 * decides how to build the captcha and RASP settings from them. Construction publishes the new
 * object to the given broker, so the most recently constructed instance is the one the agent
 * serves.
 */
package com.zoho.security.agent.config;

import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.captcha.CaptchaConfiguration;
import com.zoho.security.rasp.RASPConfiguration;
import com.zoho.security.util.format.DataFormat;

/**
 * The system firewall settings (captcha, RASP) of the portal and the app, served through the
 * agent broker it registers with.
 */
public abstract class SystemFirewallConfigurationDAO {

    protected final DataFormat<?> portalSystemConfigData;
    protected final DataFormat<?> appSystemConfigData;

    protected SystemFirewallConfigurationDAO(AgentBroker agentBroker, DataFormat<?> portalSystemConfigData, DataFormat<?> appSystemConfigData)
            throws WAFConfigurationException {
        this.portalSystemConfigData = portalSystemConfigData;
        this.appSystemConfigData = appSystemConfigData;
        // Because this runs in the constructor, the broker can hand out this object before a
        // subclass's constructor has finished setting its own fields.
        agentBroker.setSystemFirewallConfiguration(this);
    }

    protected abstract CaptchaConfiguration getCaptchaConfiguration();

    protected abstract RASPConfiguration getRASPConfiguration();

    /**
     * The public getters only forward to the protected hooks, so callers outside the package reach
     * subclass logic only through these two methods.
     */
    public CaptchaConfiguration getSystemCaptchaConfiguration() {
        return getCaptchaConfiguration();
    }

    public RASPConfiguration getSystemRASPConfiguration() {
        return getRASPConfiguration();
    }
}
