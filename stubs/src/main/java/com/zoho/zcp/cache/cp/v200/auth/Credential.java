// Stand-in for the cache pool's user name and password pair (outside code).
package com.zoho.zcp.cache.cp.v200.auth;

public class Credential
{
	private final String username;
	private final String password;

	public Credential(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	public String getUsername()
	{
		return username;
	}

	public String getPassword()
	{
		return password;
	}
}
