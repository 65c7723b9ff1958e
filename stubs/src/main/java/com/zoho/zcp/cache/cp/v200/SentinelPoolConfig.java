// Stand-in for the cache pool's sentinel pool settings (outside code).
package com.zoho.zcp.cache.cp.v200;

import java.util.Set;

public class SentinelPoolConfig extends RedisPoolConfig
{
	String masterName;
	Set<String> sentinels;

	public static class Builder extends RedisPoolConfig.Builder
	{
		public Builder()
		{
			super(new SentinelPoolConfig());
		}

		public void setMasterName(String masterName)
		{
			((SentinelPoolConfig) config).masterName = masterName;
		}

		public void setSentinels(Set<String> sentinels)
		{
			((SentinelPoolConfig) config).sentinels = sentinels;
		}

		@Override
		public SentinelPoolConfig build()
		{
			return (SentinelPoolConfig) config;
		}
	}
}
