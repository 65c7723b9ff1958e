/*
 * Wraps a Properties object for one Redis pool and parses each setting on demand. Every getter
 * reads the properties afresh, using its default when the key is missing. Numbers are parsed as
 * int and booleans with Boolean.parseBoolean. Equality and hash code cover the type, the pool name
 * and the whole property set, so two instances built from identical settings count as the same
 * configuration.
 */
package com.zoho.security.agent.ratelimiter.server;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;

/**
 * The settings of one Redis pool, read from properties: host, port, tls, shard, category, db,
 * maxTotal, maxIdle, readTimeout, connectionTimeout, maxWait (ms), masterName, sentinels
 * (comma-separated host:port), username, password, sasDependant, appTeamCluster. Equal
 * configurations (same type, pool name and settings) share one pool.
 */
public class CacheConfiguration {

    public enum ConfigurationType {
        REDIS_CLUSTER, REDIS_SENTINEL
    }

    private final ConfigurationType configurationType;
    private final String poolName;
    private final Properties settings;

    public CacheConfiguration(ConfigurationType configurationType, String poolName, Properties settings) {
        this.configurationType = configurationType;
        this.poolName = poolName;
        this.settings = settings;
    }

    /**
     * The default is turned into a string and parsed again. A value that is present but
     * non-numeric or blank, such as "abc" or "", throws NumberFormatException instead of falling
     * back to the default.
     */
    private int getInt(String key, int defaultValue) {
        return Integer.parseInt(settings.getProperty(key, String.valueOf(defaultValue)));
    }

    public ConfigurationType getConfigurationType() {
        return configurationType;
    }

    public String getPoolName() {
        return poolName;
    }

    public boolean isSasDependant() {
        // parseBoolean gives true only for "true" in any letter case; a missing key, "yes" or "1"
        // give false.
        return Boolean.parseBoolean(settings.getProperty("sasDependant"));
    }

    public boolean isAppTeamCluster() {
        return Boolean.parseBoolean(settings.getProperty("appTeamCluster"));
    }

    public int getShard() {
        return getInt("shard", 0);
    }

    public String getCategory() {
        return settings.getProperty("category");
    }

    public boolean isTlsEnabled() {
        return Boolean.parseBoolean(settings.getProperty("tls"));
    }

    public String getClusterIP() {
        // When no host or port is set, the defaults are localhost and 6379.
        return settings.getProperty("host", "localhost");
    }

    public int getClusterPort() {
        return getInt("port", 6379);
    }

    public int getDb() {
        return getInt("db", 0);
    }

    public int getMaxTotal() {
        return getInt("maxTotal", 8);
    }

    public int getMaxIdle() {
        return getInt("maxIdle", 8);
    }

    public int getReadTimeoutInMilliSeconds() {
        return getInt("readTimeout", 2000);
    }

    public int getConnectionTimeoutInMilliSeconds() {
        return getInt("connectionTimeout", 2000);
    }

    public long getMaxWaitTimeInMilliSeconds() {
        // Parsed as an int and widened to long, so the setting must fit in an int.
        return getInt("maxWait", 2000);
    }

    public String getMasterName() {
        return settings.getProperty("masterName");
    }

    public Set<String> getSentinels() {
        // A missing key yields a set holding one empty string, not an empty set, because
        // "".split(",") returns [""]. Entries are not trimmed, so "a:1, b:2" keeps " b:2" with its
        // leading space.
        return new HashSet<>(Arrays.asList(settings.getProperty("sentinels", "").split(",")));
    }

    public String getUsername() {
        return settings.getProperty("username");
    }

    public String getPassword() {
        return settings.getProperty("password");
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CacheConfiguration)) {
            return false;
        }
        CacheConfiguration config = (CacheConfiguration) other;
        // Properties.equals compares every entry, so configs that differ in any key, even one no
        // getter reads, are unequal.
        return configurationType == config.configurationType && Objects.equals(poolName, config.poolName) && settings.equals(config.settings);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, keeping the two consistent for use in
        // hash-based maps.
        return Objects.hash(configurationType, poolName, settings);
    }
}
