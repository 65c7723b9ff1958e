// Stand-in for the log client's agent configuration (outside code): the service name comes from
// the system property "zoho.logs.service".
package com.zoho.logs.manager.agent;

public class AgentConf
{
	public static final AgentConf globalConf = new AgentConf();

	public String getServiceName()
	{
		return System.getProperty("zoho.logs.service");
	}
}
