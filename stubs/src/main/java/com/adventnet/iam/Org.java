// Stand-in for the identity service's organisation (outside code).
package com.adventnet.iam;

public class Org
{
	private final String zoid;

	Org(String zoid)
	{
		this.zoid = zoid;
	}

	public String getZOID()
	{
		return zoid;
	}
}
