/*
 * Loads the default RASP policy XML resource into ConfigData under
 * RASPConfigurationSchema.CONFIG_SCHEMA. When a second policy resource exists, it merges the two
 * with MergedConfigData.
 */
package com.zoho.security.internal.rasp.ssrf.constant;

import com.zoho.security.agent.config.WAFConfigStoreUtil;
import com.zoho.security.config.ConfigData;
import com.zoho.security.config.MergedConfigData;
import com.zoho.security.rasp.RASPConfigurationSchema;
import com.zoho.security.util.error.GeneralException;
import com.zoho.security.util.format.DataFormat;

public class RASPConfigUtil {

    public static ConfigData getDefaultRASPPoliciesData() throws GeneralException {
        ConfigData defaultRASPConfigData = ConfigData.from(WAFConfigStoreUtil.getDataFromResource("/default-rasp-policy.xml"),RASPConfigurationSchema.CONFIG_SCHEMA);
        DataFormat<?> zohoRASPPolicyData = WAFConfigStoreUtil.getDataFromResource("/zoho-rasp-policy.xml");
        // A null result from getDataFromResource for the second file means there is nothing to
        // merge, so the default data is returned unchanged.
        if(zohoRASPPolicyData!=null){
            return MergedConfigData.from(defaultRASPConfigData,zohoRASPPolicyData,RASPConfigurationSchema.CONFIG_SCHEMA);
        }else{
            return defaultRASPConfigData;
        }
    }
}
