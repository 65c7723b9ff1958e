// Stand-in for the cache pool's handler (outside code): named redis.clients.jedis pools (plain,
// per category, SAS and sentinel), with the user name and password of the pool's privilege.
// SAS pools connect to the host of the property "zcp.sas.host" (default localhost) with the
// credentials of "zcp.sas.username" / "zcp.sas.password".
package com.zoho.zcp.cache.cp.v200;

import com.zoho.conf.Configuration;
import com.zoho.jedis.v448.Jedis;
import com.zoho.zcp.cache.cp.v200.auth.CacheCredential;
import com.zoho.zcp.cache.cp.v200.auth.Credential;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.jedis.util.Pool;

public class ConnectionPoolHandler
{
	private final Map<String, Pool<redis.clients.jedis.Jedis>> pools = new ConcurrentHashMap<>();
	private final Map<String, Pool<redis.clients.jedis.Jedis>> categoryPools = new ConcurrentHashMap<>();
	private CacheCredential cacheCredential;
	private boolean sasCache;

	public void initSasCache()
	{
		sasCache = true;
	}

	public void initCacheCredential(CacheCredential cacheCredential)
	{
		this.cacheCredential = cacheCredential;
	}

	private Credential credential(RedisPoolConfig config)
	{
		if(sasCache)
		{
			return new Credential(Configuration.getString("zcp.sas.username"), Configuration.getString("zcp.sas.password"));
		}
		Credential credential = cacheCredential == null ? null : cacheCredential.getCredential(config.cachePrivilege);
		return credential == null ? new Credential(null, null) : credential;
	}

	private JedisPool pool(String host, RedisPoolConfig config)
	{
		Credential credential = credential(config);
		return new JedisPool(config.poolConfig(), host, config.redisPort, config.connectionTimeoutMillis, config.readTimeoutMillis,
				credential.getUsername(), credential.getPassword(), config.dbName, null, config.ssl);
	}

	public void initializeJedisPool(String poolName, String host, RedisPoolConfig config)
	{
		pools.put(poolName, pool(host, config));
	}

	public void initializeJedisPoolForCategory(String poolName, String category, RedisPoolConfig config)
	{
		categoryPools.put(poolName, pool(Configuration.getString("zcp.sas.host", "localhost"), config));
	}

	public void initializeSasJedisPool(String poolName, RedisPoolConfig config)
	{
		pools.put(poolName, pool(Configuration.getString("zcp.sas.host", "localhost"), config));
	}

	public void initializeSentinelJedisPool(String poolName, SentinelPoolConfig config)
	{
		Credential credential = credential(config);
		pools.put(poolName, new JedisSentinelPool(config.masterName, config.sentinels, config.poolConfig(), config.connectionTimeoutMillis,
				config.readTimeoutMillis, credential.getUsername(), credential.getPassword(), config.dbName, null));
	}

	public Jedis getRedisConnection(String poolName)
	{
		return new Jedis(pools.get(poolName).getResource());
	}

	public Jedis getRedisConnection(String poolName, int shard)
	{
		return new Jedis(categoryPools.get(poolName).getResource());
	}

	public Jedis getSentinelConnection(String poolName)
	{
		return getRedisConnection(poolName);
	}
}
