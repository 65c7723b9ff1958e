package com.zoho.security.agent.ratelimiter.server;

import com.zoho.jedis.v448.Jedis;

/**
 * Pooled Redis connections per cache configuration; the caller closes each connection it gets.
 */
public interface RedisPoolAdapter {

    void init(CacheConfiguration cacheConfiguration) throws Exception;

    /**
     * A pooled connection, or null when none can be had.
     */
    Jedis getConnection(CacheConfiguration cacheConfiguration);
}
