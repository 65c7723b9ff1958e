/*
 * Checks, against a local Redis and a sentinel, that the adapter opens connections as the user
 * whose name and password come from system properties, for both the sentinel and the cluster
 * configuration type. A new adapter is asked first for the sentinel pool and then twice for the
 * cluster pool. After these steps the Redis client list is counted to see how many connections the
 * waf user holds.
 */
package com.zoho.security.agent.ratelimiter.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zoho.jedis.v448.Jedis;

import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Needs Redis on localhost:6379 and a sentinel on localhost:26379 watching it as "mymaster"
 * (.ci/run starts both).
 */
public class ZcpRedisPoolAdapterTest
{
	static CacheConfiguration config(CacheConfiguration.ConfigurationType type, String pool, String... settings)
	{
		Properties properties = new Properties();
		properties.setProperty("host", "127.0.0.1");
		for(int i = 0; i < settings.length; i += 2)
		{
			properties.setProperty(settings[i], settings[i + 1]);
		}
		return new CacheConfiguration(type, pool, properties);
	}

	static int wafConnections()
	{
		try(redis.clients.jedis.Jedis admin = new redis.clients.jedis.Jedis("127.0.0.1", 6379))
		{
			// Splitting the CLIENT LIST text on the user marker gives one more piece than there
			// are matches, so two waf clients give three pieces and a count of 2.
			return admin.clientList().split("user=waf ").length - 1;
		}
	}

	@Test
	public void clusterAndSentinelConnectionsWithConfiguredCredentials()
	{
		try(redis.clients.jedis.Jedis admin = new redis.clients.jedis.Jedis("127.0.0.1", 6379))
		{
			// The ACL user has to exist before the adapter's first connection authenticates; it is
			// given every key and every command.
			admin.aclSetUser("waf", "on", ">waf-secret", "~*", "+@all");
		}
		// The credentials are set before the adapter is created and before its first connection is
		// asked for.
		System.setProperty("waf.redis.credential.username", "waf");
		System.setProperty("waf.redis.credential.password", "waf-secret");
		ZcpRedisPoolAdapter adapter = new ZcpRedisPoolAdapter();

		// a sentinel configuration first, on a new adapter
		try(Jedis jedis = adapter.getConnection(config(CacheConfiguration.ConfigurationType.REDIS_SENTINEL, "sentinel",
				"masterName", "mymaster", "sentinels", "127.0.0.1:26379")))
		{
			assertEquals("OK", jedis.set("zsec:test", "sentinel"));
			assertEquals(1, wafConnections());
		}
		try(Jedis jedis = adapter.getConnection(config(CacheConfiguration.ConfigurationType.REDIS_CLUSTER, "cluster")))
		{
			// The cluster configuration names only the host, yet it reads the value written
			// through the sentinel pool, so both pools reach the same Redis.
			assertEquals("sentinel", jedis.get("zsec:test"));
		}
		try(Jedis jedis = adapter.getConnection(config(CacheConfiguration.ConfigurationType.REDIS_CLUSTER, "cluster")))
		{
			assertEquals("sentinel", jedis.get("zsec:test"));
		}
		// one pooled connection of user waf for each pool, reused by the second cluster call
		assertEquals(2, wafConnections());

		// A sentinel on port 1, where nothing listens, gives null here rather than an exception.
		assertNull(adapter.getConnection(config(CacheConfiguration.ConfigurationType.REDIS_SENTINEL, "nowhere",
				"masterName", "mymaster", "sentinels", "127.0.0.1:1")));
	}
}
