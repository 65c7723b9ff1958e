package example;

import com.adventnet.iam.IAMUtil;
import com.zoho.security.api.auth.AuthenticateAPI;
import com.zoho.security.api.auth.AuthenticationProvider;
import com.zoho.security.api.protection.AuthenticationRule;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The example app's authentication provider: a request is authenticated when the identity service
 * knows its user, and the user's dataspace is their organisation's.
 */
public class ExampleAuthenticationProvider implements AuthenticationProvider
{
	@Override
	public String getProviderName()
	{
		return "example";
	}

	@Override
	public boolean authenticate(AuthenticationRule authenticationRule, AuthenticateAPI apiInput)
	{
		return IAMUtil.getCurrentUser() != null;
	}

	@Override
	public List<String> getDataSpacesForCurrentUser(HttpServletRequest request)
	{
		return IAMUtil.getCurrentUserOrg() == null ? null : Collections.singletonList(IAMUtil.getCurrentUserOrg().getZOID());
	}

	@Override
	public void cleanUp()
	{
	}
}
