// Stand-in for the identity service's group (outside code).
package com.adventnet.iam;

public class Group
{
	private final String zgid;

	Group(String zgid)
	{
		this.zgid = zgid;
	}

	public String getZGID()
	{
		return zgid;
	}
}
