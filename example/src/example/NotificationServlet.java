package example;

import com.zoho.security.agent.AppSenseAgent;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands an AppSense notification (parameter "data") to the agent and answers whether it was
 * applied.
 */
public class NotificationServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		response.setContentType("text/plain");
		response.getWriter().print(AppSenseAgent.handleAppSenseNotification(request));
	}
}
