// Stand-in for the identity service's client (outside code): users from the users file.
package com.adventnet.iam;

public class IAMProxy
{
	private static final IAMProxy INSTANCE = new IAMProxy();

	public static IAMProxy getInstance()
	{
		return INSTANCE;
	}

	public UserAPI getUserAPI()
	{
		return new UserAPI();
	}

	public static class UserAPI
	{
		/**
		 * The user with that primary email, or null.
		 */
		public User getUser(String email) throws Exception
		{
			return IAMUtil.findUser("email", email);
		}
	}
}
