// Stand-in for the cache pool's pool settings (outside code).
package com.zoho.zcp.cache.cp.v200;

import com.zoho.zcp.cache.cp.v200.auth.CachePrivilege;

import java.time.Duration;

import redis.clients.jedis.JedisPoolConfig;

public class RedisPoolConfig
{
	CachePrivilege cachePrivilege;
	boolean ssl;
	int redisPort = 6379;
	int dbName;
	int maxActiveConn = 8;
	int maxIdleConn = 8;
	int readTimeoutMillis = 2000;
	int connectionTimeoutMillis = 2000;
	long maxWaitMillis = -1;

	JedisPoolConfig poolConfig()
	{
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(maxActiveConn);
		config.setMaxIdle(maxIdleConn);
		config.setMaxWait(Duration.ofMillis(maxWaitMillis));
		return config;
	}

	public static class Builder
	{
		protected final RedisPoolConfig config;

		public Builder()
		{
			this(new RedisPoolConfig());
		}

		protected Builder(RedisPoolConfig config)
		{
			this.config = config;
		}

		public void setCachePrivilege(CachePrivilege cachePrivilege)
		{
			config.cachePrivilege = cachePrivilege;
		}

		public void setSsl(boolean ssl)
		{
			config.ssl = ssl;
		}

		public void setRedisPort(int redisPort)
		{
			config.redisPort = redisPort;
		}

		public void setDbName(int dbName)
		{
			config.dbName = dbName;
		}

		public void setMaxActiveConn(int maxActiveConn)
		{
			config.maxActiveConn = maxActiveConn;
		}

		public void setMaxIdleConn(int maxIdleConn)
		{
			config.maxIdleConn = maxIdleConn;
		}

		public void setReadTimeoutMillis(int readTimeoutMillis)
		{
			config.readTimeoutMillis = readTimeoutMillis;
		}

		public void setConnectionTimeoutMillis(int connectionTimeoutMillis)
		{
			config.connectionTimeoutMillis = connectionTimeoutMillis;
		}

		public void setMaxWaitMillis(long maxWaitMillis)
		{
			config.maxWaitMillis = maxWaitMillis;
		}

		public RedisPoolConfig build()
		{
			return config;
		}
	}
}
