// Stand-in for the identity service (outside code): users are read from the JSON file named by the
// system property "iam.users.file" ([{"zuid","email","ticket","org","groups":[..],"zaid","clientPortal"}]); the current
// ticket is the current request's "ticket" parameter or cookie, and the current user is the user
// holding that ticket.
package com.adventnet.iam;

import com.adventnet.iam.security.SecurityUtil;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class IAMUtil
{
	static User findUser(String key, String value) throws Exception
	{
		String file = System.getProperty("iam.users.file");
		if(file == null || value == null)
		{
			return null;
		}
		JSONArray users = new JSONArray(Files.readString(Paths.get(file)));
		for(int i = 0; i < users.length(); i++)
		{
			JSONObject user = users.getJSONObject(i);
			if(value.equals(user.opt(key) == null ? null : user.get(key).toString()))
			{
				return new User(user);
			}
		}
		return null;
	}

	public static String getCurrentTicket()
	{
		HttpServletRequest request = SecurityUtil.getCurrentRequest();
		if(request == null)
		{
			return null;
		}
		if(request.getParameter("ticket") != null)
		{
			return request.getParameter("ticket");
		}
		for(Cookie cookie : request.getCookies() == null ? new Cookie[0] : request.getCookies())
		{
			if("ticket".equals(cookie.getName()))
			{
				return cookie.getValue();
			}
		}
		return null;
	}

	/**
	 * The current user's groups, or null without a user.
	 */
	public static Iterator<Group> getCurrentUserGroupsForSharingIterator() throws IAMException
	{
		try
		{
			User user = findUser("ticket", getCurrentTicket());
			return user == null ? null : user.getGroups().iterator();
		}
		catch(Exception e)
		{
			throw new IAMException("Unable to read the users", e);
		}
	}

	/**
	 * The current user's organisation, or null.
	 */
	public static Org getCurrentUserOrg()
	{
		User user = getCurrentUser();
		return user == null || user.getOrgId() == null ? null : new Org(user.getOrgId());
	}

	public static User getCurrentUser()
	{
		try
		{
			return findUser("ticket", getCurrentTicket());
		}
		catch(Exception e)
		{
			return null;
		}
	}
}
