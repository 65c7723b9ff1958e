/*
 * Security exception type for blocked resource accesses, with one error code string per kind of
 * resource; each code's text equals its constant name.
 */
package com.zoho.security.appfirewall;

import com.adventnet.iam.security.IAMSecurityException;

public class ResourceFirewallException extends IAMSecurityException
{
	/**
	 * Kept fixed so that serialized instances match across builds of this class.
	 */
	private static final long serialVersionUID = -661471610778636365L;
	public static final String DB_ACCESS_NOT_ALLOWED = "DB_ACCESS_NOT_ALLOWED";
	public static final String ZFS_ACCESS_NOT_ALLOWED = "ZFS_ACCESS_NOT_ALLOWED";
	public static final String DFS_ACCESS_NOT_ALLOWED = "DFS_ACCESS_NOT_ALLOWED";
	public static final String URL_ACCESS_NOT_ALLOWED = "URL_ACCESS_NOT_ALLOWED";
	public static final String FILE_ACCESS_NOT_ALLOWED = "FILE_ACCESS_NOT_ALLOWED";
	public static final String SMTP_ACCESS_NOT_ALLOWED = "SMTP_ACCESS_NOT_ALLOWED";
	/**
	 * The codes also cover kinds such as Redis, Cassandra, scheduler and domain, which have no
	 * RESOURCE_TYPE value.
	 */
	public static final String REDIS_ACCESS_NOT_ALLOWED = "REDIS_ACCESS_NOT_ALLOWED";
	public static final String MEMCACHE_ACCESS_NOT_ALLOWED = "MEMCACHE_ACCESS_NOT_ALLOWED";
	public static final String CASSANDRA_ACCESS_NOT_ALLOWED = "CASSANDRA_ACCESS_NOT_ALLOWED";
	public static final String SCHEDULER_ACCESS_NOT_ALLOWED = "SCHEDULER_ACCESS_NOT_ALLOWED";
	public static final String DOMAIN_ACCESS_NOT_ALLOWED = "DOMAIN_ACCESS_NOT_ALLOWED";
}
