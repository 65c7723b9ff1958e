// Stand-in for the identity service's user (outside code): one entry of the users file.
package com.adventnet.iam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class User
{
	private final JSONObject user;

	User(JSONObject user)
	{
		this.user = user;
	}

	public String getZuid()
	{
		return user.get("zuid").toString();
	}

	public String getPrimaryEmail()
	{
		return user.getString("email");
	}

	public boolean isClientPortalUser()
	{
		return user.optBoolean("clientPortal", false);
	}

	public String getZaid()
	{
		return user.optString("zaid", null);
	}

	String getOrgId()
	{
		return user.optString("org", null);
	}

	List<Group> getGroups()
	{
		List<Group> groups = new ArrayList<>();
		user.optJSONArray("groups", new org.json.JSONArray()).forEach(group -> groups.add(new Group(group.toString())));
		return groups;
	}
}
