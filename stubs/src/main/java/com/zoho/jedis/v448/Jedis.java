// Stand-in for the cache pool's Jedis (outside code): one pooled redis.clients.jedis connection;
// close() hands it back to its pool.
package com.zoho.jedis.v448;

public class Jedis implements AutoCloseable
{
	private final redis.clients.jedis.Jedis connection;

	public Jedis(redis.clients.jedis.Jedis connection)
	{
		this.connection = connection;
	}

	public String set(String key, String value)
	{
		return connection.set(key, value);
	}

	public String get(String key)
	{
		return connection.get(key);
	}

	@Override
	public void close()
	{
		connection.close();
	}
}
