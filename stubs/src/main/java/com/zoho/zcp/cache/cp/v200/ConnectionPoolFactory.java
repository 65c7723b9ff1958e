// Stand-in for the cache pool's factory (outside code): one handler per name.
package com.zoho.zcp.cache.cp.v200;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionPoolFactory
{
	private static final Map<String, ConnectionPoolHandler> HANDLERS = new ConcurrentHashMap<>();

	public static ConnectionPoolHandler getInstance(String name)
	{
		return HANDLERS.computeIfAbsent(name, n -> new ConnectionPoolHandler());
	}
}
