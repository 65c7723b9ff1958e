/*
 * Hands out Jedis connections from one shared ZCP connection pool handler, for either a Redis
 * cluster or a Redis sentinel setup, chosen by each CacheConfiguration's type. The handler is
 * fetched lazily from ConnectionPoolFactory under the name "WAF" and given credentials, either
 * through SAS cache setup or through getCacheCredential. Each distinct configuration then gets its
 * pool created once and recorded in initializedConfigs, using double-checked locking on this. A
 * pool must exist before getConnection looks it up by pool name, so the create step always runs
 * before the lookup.
 */
package com.zoho.security.agent.ratelimiter.server;

import com.zoho.conf.Configuration;
import com.zoho.jedis.v448.Jedis;
import com.zoho.zcp.cache.cp.v200.ConnectionPoolFactory;
import com.zoho.zcp.cache.cp.v200.ConnectionPoolHandler;
import com.zoho.zcp.cache.cp.v200.RedisPoolConfig;
import com.zoho.zcp.cache.cp.v200.SentinelPoolConfig;
import com.zoho.zcp.cache.cp.v200.auth.CacheCredential;
import com.zoho.zcp.cache.cp.v200.auth.CachePrivilege;
import com.zoho.zcp.cache.cp.v200.auth.Credential;
import com.zoho.zcp.cb.v200.CircuitBreakerException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZcpRedisPoolAdapter implements RedisPoolAdapter {

    private static final Logger LOGGER = Logger.getLogger(ZcpRedisPoolAdapter.class.getName());
    /**
     * Configurations whose pools already exist; lookups rely on CacheConfiguration's equals and
     * hashCode. A configuration is added only after its pool creation returns without throwing, so
     * a failed creation is tried again on the next request.
     */
    private final Set<CacheConfiguration> initializedConfigs = ConcurrentHashMap.newKeySet();
    /**
     * Volatile so that the unlocked null check in getClusterConnection sees a handler assigned by
     * another thread under the lock.
     */
    private volatile ConnectionPoolHandler connectionPoolHandler;

    @Override
    public synchronized void init(CacheConfiguration cacheConfiguration) throws Exception {
        try {
            if (connectionPoolHandler == null &&
                    cacheConfiguration.getConfigurationType() == CacheConfiguration.ConfigurationType.REDIS_CLUSTER) {
                connectionPoolHandler = ConnectionPoolFactory.getInstance("WAF");
                // SAS cache setup applies only when the configuration is both SAS-dependant and an
                // app team cluster; every other case gets credentials from getCacheCredential.
                if (cacheConfiguration.isSasDependant() && cacheConfiguration.isAppTeamCluster()) {
                    connectionPoolHandler.initSasCache();
                } else {
                    connectionPoolHandler.initCacheCredential(getCacheCredential(cacheConfiguration));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in initializing ZCP redis connection pool handler", e);
        }
    }


    @Override
    public Jedis getConnection(CacheConfiguration cacheConfiguration) {
        try {
            if (cacheConfiguration.getConfigurationType() == CacheConfiguration.ConfigurationType.REDIS_CLUSTER) {
                return getClusterConnection(cacheConfiguration);
            } else {
                return getSentinelConnection(cacheConfiguration);
            }
        } catch (CircuitBreakerException e) {
            throw e;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting redis connection from ZCP pool handler", e);
            return null;
        }
    }

    private Jedis getClusterConnection(CacheConfiguration cacheConfiguration) throws Exception {

        // This check takes no lock; init is synchronized and checks for null again, so two racing
        // threads still create only one handler.
        if (connectionPoolHandler == null) {
            init(cacheConfiguration);
        }

        // Once a configuration is recorded, this path takes no lock. The second check inside the
        // lock stops two threads from creating the same pool twice.
        if (!initializedConfigs.contains(cacheConfiguration)) {
            synchronized (this) {
                if (!initializedConfigs.contains(cacheConfiguration)) {
                    if (cacheConfiguration.isSasDependant() && cacheConfiguration.isAppTeamCluster()) {
                        createSasJedisPool(cacheConfiguration);
                    } else {
                        createAgentJedisPool(cacheConfiguration);
                    }
                }
            }
        }

        if (cacheConfiguration.isSasDependant() && cacheConfiguration.isAppTeamCluster()) {
            // A non-zero shard selects the sharded lookup, matching createSasJedisPool, which
            // builds a per-category pool whenever the shard is not 0. Shard 0 uses the plain pool.
            if (cacheConfiguration.getShard() != 0) {
                return connectionPoolHandler.getRedisConnection(cacheConfiguration.getPoolName(),
                        cacheConfiguration.getShard());
            } else {
                return connectionPoolHandler.getRedisConnection(cacheConfiguration.getPoolName());
            }
        } else {
            return connectionPoolHandler.getRedisConnection(cacheConfiguration.getPoolName());
        }

    }

    private Jedis getSentinelConnection(CacheConfiguration cacheConfiguration) throws Exception {

        // Credentials are set on a local handler before it is assigned to the field, so other
        // threads never see a handler without credentials. This block takes the lock on every
        // sentinel request.
        synchronized (this) {
            if (connectionPoolHandler == null) {
                ConnectionPoolHandler handler = ConnectionPoolFactory.getInstance("WAF");
                handler.initCacheCredential(getCacheCredential(cacheConfiguration));
                connectionPoolHandler = handler;
            }
        }

        // Cluster and sentinel pools are created under the same lock
        if (!initializedConfigs.contains(cacheConfiguration)) {
            synchronized (this) {

                // Cluster and sentinel creation share the same lock, so they cannot interleave on
                // the handler.
                if (!initializedConfigs.contains(cacheConfiguration)) {
                    createJedisSentinelPool(cacheConfiguration);
                }
            }

        }
        // Sentinel pools have no shard handling; the pool name alone selects the pool.
        return connectionPoolHandler.getSentinelConnection(cacheConfiguration.getPoolName());
    }


    /**
     * Creates a cluster pool with agent privilege, keyed by pool name and pointed at the cluster
     * IP. With TLS on, SSL is enabled and the cluster port overrides the builder's default port.
     */
    private void createAgentJedisPool(CacheConfiguration cacheConfiguration) throws Exception {

        RedisPoolConfig.Builder builder = getRedisPoolConfigBuilder(cacheConfiguration);
        builder.setCachePrivilege(CachePrivilege.AGENT_READ_WRITE);
        if(cacheConfiguration.isTlsEnabled()) {
            builder.setSsl(true);
            builder.setRedisPort(cacheConfiguration.getClusterPort());
        }

        connectionPoolHandler.initializeJedisPool(cacheConfiguration.getPoolName(),
                cacheConfiguration.getClusterIP(), builder.build());

        initializedConfigs.add(cacheConfiguration);
    }

    private void createSasJedisPool(CacheConfiguration cacheConfiguration) throws Exception {
        RedisPoolConfig.Builder builder = getRedisPoolConfigBuilder(cacheConfiguration);
        builder.setCachePrivilege(CachePrivilege.SAS_READ_WRITE);

        // A non-zero shard creates a pool per category; the shard number itself is passed only
        // later, at lookup time in getClusterConnection.
        if (cacheConfiguration.getShard() != 0) {

            connectionPoolHandler.initializeJedisPoolForCategory(cacheConfiguration.getPoolName(),
                    cacheConfiguration.getCategory(), builder.build());
        } else {
            connectionPoolHandler.initializeSasJedisPool(cacheConfiguration.getPoolName(), builder.build());
        }
        initializedConfigs.add(cacheConfiguration);
    }

    /**
     * Holds the settings shared by every cluster pool (db, pool sizes and timeouts). Callers add
     * the privilege and any TLS settings before calling build.
     */
    private static RedisPoolConfig.Builder getRedisPoolConfigBuilder(CacheConfiguration cacheConfiguration) {
        RedisPoolConfig.Builder redisPoolConfigBuilder = new RedisPoolConfig.Builder();
        redisPoolConfigBuilder.setDbName(cacheConfiguration.getDb());
        redisPoolConfigBuilder.setMaxActiveConn(cacheConfiguration.getMaxTotal());
        redisPoolConfigBuilder.setMaxIdleConn(cacheConfiguration.getMaxIdle());
        redisPoolConfigBuilder.setReadTimeoutMillis(cacheConfiguration.getReadTimeoutInMilliSeconds());
        redisPoolConfigBuilder.setConnectionTimeoutMillis(cacheConfiguration.getConnectionTimeoutInMilliSeconds());
        redisPoolConfigBuilder.setMaxWaitMillis(cacheConfiguration.getMaxWaitTimeInMilliSeconds());
        return redisPoolConfigBuilder;
    }

    /**
     * Mirrors createAgentJedisPool for sentinel setups. The endpoint comes from the master name
     * and sentinel list set in the builder, not from a cluster IP.
     */
    private void createJedisSentinelPool(CacheConfiguration cacheConfiguration) throws Exception {

        SentinelPoolConfig.Builder sentinelPoolConfigBuilder = getRedisSentinelPoolConfigBuilder(cacheConfiguration);
        sentinelPoolConfigBuilder.setCachePrivilege(CachePrivilege.AGENT_READ_WRITE);
        if(cacheConfiguration.isTlsEnabled()) {
            sentinelPoolConfigBuilder.setSsl(true);
            sentinelPoolConfigBuilder.setRedisPort(cacheConfiguration.getClusterPort());
        }

        connectionPoolHandler.initializeSentinelJedisPool(cacheConfiguration.getPoolName(),
                sentinelPoolConfigBuilder.build());

        initializedConfigs.add(cacheConfiguration);
    }


    private static SentinelPoolConfig.Builder getRedisSentinelPoolConfigBuilder(CacheConfiguration cacheConfiguration) {
        SentinelPoolConfig.Builder sentinelPoolConfigBuilder = new SentinelPoolConfig.Builder();
        sentinelPoolConfigBuilder.setMasterName(cacheConfiguration.getMasterName());
        sentinelPoolConfigBuilder.setSentinels(cacheConfiguration.getSentinels());
        sentinelPoolConfigBuilder.setDbName(cacheConfiguration.getDb());
        sentinelPoolConfigBuilder.setMaxActiveConn(cacheConfiguration.getMaxTotal());
        sentinelPoolConfigBuilder.setMaxIdleConn(cacheConfiguration.getMaxIdle());
        sentinelPoolConfigBuilder.setReadTimeoutMillis(cacheConfiguration.getReadTimeoutInMilliSeconds());
        sentinelPoolConfigBuilder.setConnectionTimeoutMillis(cacheConfiguration.getConnectionTimeoutInMilliSeconds());
        sentinelPoolConfigBuilder.setMaxWaitMillis(cacheConfiguration.getMaxWaitTimeInMilliSeconds());
        return sentinelPoolConfigBuilder;
    }

    /**
     * The provider lambda reads credentials each time the library invokes it, not when the
     * CacheCredential is built.
     */
    private CacheCredential getCacheCredential(CacheConfiguration cacheConfiguration) {
        return new CacheCredential.Builder().setCredentialProvider(() -> {
            Map<CachePrivilege, Credential> privilegeMap = new HashMap<>();
            String username;
            String password;

            if (!cacheConfiguration.isAppTeamCluster()) {
                // For CE environment, fetch from configuration.properties
                String usernamePropName = Configuration.getString("waf.redis.ce.username.prop.name", "waf.redis.credential.username");
                String passwordPropName = Configuration.getString("waf.redis.ce.password.prop.name", "waf.redis.credential.password");

                username = Configuration.getString(usernamePropName);
                password = Configuration.getString(passwordPropName);

                // Only the property names are logged, never the username or password values.
                LOGGER.log(Level.INFO, "Fetching Redis credentials from configuration.properties. Username prop: {0}, Password prop: {1}",
                        new Object[]{usernamePropName, passwordPropName});
            } else {
                // For app team cluster, use values from CacheConfiguration
                username = cacheConfiguration.getUsername();
                password = cacheConfiguration.getPassword();
            }

            // Only the AGENT_READ_WRITE privilege is mapped, for both the configuration-file and
            // the app-team credential sources.
            privilegeMap.put(CachePrivilege.AGENT_READ_WRITE,
                    new Credential(username, password));
            return privilegeMap;
        }).build();
    }
}
