// Stand-in for the cache pool's privileges (outside code).
package com.zoho.zcp.cache.cp.v200.auth;

public enum CachePrivilege
{
	AGENT_READ_WRITE, SAS_READ_WRITE
}
