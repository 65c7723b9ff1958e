/*
 * Answers the captcha and RASP configuration lookups that SystemFirewallConfigurationDAO makes by
 * reading them from a SecurityFilterProperties instance. The portal and app system config data go
 * straight to the superclass constructor.
 */
package com.zoho.security.internal;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.zoho.security.agent.AgentBroker;
import com.zoho.security.agent.config.SystemFirewallConfigurationDAO;
import com.zoho.security.agent.config.error.WAFConfigurationException;
import com.zoho.security.captcha.CaptchaConfiguration;
import com.zoho.security.rasp.RASPConfiguration;
import com.zoho.security.util.format.DataFormat;

public class SecurityFrameworkSystemFirewallConfigDAO extends SystemFirewallConfigurationDAO {
    
    private final SecurityFilterProperties secFilterProperties;

    /**
     * The superclass constructor, which may throw WAFConfigurationException, runs first; both
     * overrides depend on secFilterProperties, which is set only after it returns.
     */
    public SecurityFrameworkSystemFirewallConfigDAO(AgentBroker agentBroker, SecurityFilterProperties secFilterProperties, DataFormat portalSystemConfigData, DataFormat appSystemConfigData) throws WAFConfigurationException {
        super(agentBroker, portalSystemConfigData, appSystemConfigData);
        this.secFilterProperties = secFilterProperties;
    }

    @Override
    protected CaptchaConfiguration getCaptchaConfiguration() {
        return secFilterProperties.getCaptchaConfiguration();
    }

    @Override
    protected RASPConfiguration getRASPConfiguration(){
        return secFilterProperties.getRASPConfiguration();
    }

}
