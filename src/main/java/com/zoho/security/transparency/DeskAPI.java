/*
 * Sends requests to a Desk REST service on behalf of the current IAM session and returns
 * successful replies as JSON. Each public method builds a URL from the given Desk domain, appends
 * the current IAM ticket as a query parameter, and puts the organization id in a header. It then
 * hands the request to connectDesk, which returns parsed JSON only for an HTTP 200 with a
 * non-empty body and returns null otherwise. The TO_ constants name JSON keys that callers read
 * from replies or write into comment bodies.
 */
package com.zoho.security.transparency;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.agent.HttpCall;
import com.zoho.security.api.wrapper.URLWrapper;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DeskAPI
{
	private static final Logger LOGGER = Logger.getLogger(DeskAPI.class.getName());

	private static final String DESK_TICKET_API="/api/v1/tickets/";
	private static final String DESK_MY_PROFILE_API="/api/v1/myProfile";
	private static final String DESK_COMMENT_API="/comments";
	private static final String IAM_TICKET_PARAM="ticket";
	private static final String ORG_ID_HEADER="orgId";

	/**
	 * Keys read from Desk replies; AuditFilter treats any reply containing errorCode as a failure
	 * and reports the text under message.
	 */
	public static final String TO_ERROR_CODE = "errorCode";
	public static final String TO_MESSAGE = "message";
	public static final String TO_STATUS = "status";
	public static final String TO_IS_CUSTOMER_DATA_ACCESS_ALLOWED="IS_CUSTOMER_DATA_ACCESS_ALLOWED";
	public static final String TO_CONTACT = "contact";
	public static final String TO_EMAIL = "email";
	public static final String TO_COMMENT_IS_PUBLIC = "isPublic";
	public static final String TO_COMMENT_CONTENT_TYPE = "contentType";
	public static final String TO_COMMENT_CONTENT = "content";

	public static JSONObject getTicketDetail(String orgId, String ticketId, String deskDomain)
	{
		String iamTicket = IAMUtil.getCurrentTicket();
		// The ticket id is encoded before it is added to the path; for example "a b/c" becomes
		// "a%20b%2Fc", so its characters cannot change the route.
		String url = deskDomain + DESK_TICKET_API + encodePathSegment(ticketId);
		url = HttpCall.appendParams(url, IAM_TICKET_PARAM + "=" + iamTicket);
		url = HttpCall.appendParams(url, "include=contacts,products,assignee,departments,team");

		Map<String, String[]> headers = new HashMap<>();
		headers.put(ORG_ID_HEADER, new String[] {orgId});

		return connectDesk(url, "GET", null, headers); //NO I18N
	}

	public static JSONObject updateAccessInfo(String orgId, String ticketId, String content, String deskDomain)
	{
		String iamTicket = IAMUtil.getCurrentTicket();
		String url = deskDomain + DESK_TICKET_API + encodePathSegment(ticketId) + DESK_COMMENT_API;
		url = HttpCall.appendParams(url, IAM_TICKET_PARAM + "=" + iamTicket);

		Map<String, String[]> headers = new HashMap<>();
		headers.put(ORG_ID_HEADER, new String[] {orgId});

		// The comment body is built as JSON and serialized to a string for the POST request.
		JSONObject ticketCommentObject=new JSONObject();
		ticketCommentObject.put(TO_COMMENT_IS_PUBLIC,false);
		ticketCommentObject.put(TO_COMMENT_CONTENT_TYPE,"html");
		ticketCommentObject.put(TO_COMMENT_CONTENT, content);

		return connectDesk(url, "POST", ticketCommentObject.toString(), headers); //NO I18N
	}

	public static JSONObject getCurrentUserProfile(String orgId, String deskDomain)
	{
		String iamTicket = IAMUtil.getCurrentTicket();
		String url = deskDomain + DESK_MY_PROFILE_API;
		url = HttpCall.appendParams(url, IAM_TICKET_PARAM + "=" + iamTicket);

		Map<String, String[]> headers = new HashMap<>();
		headers.put(ORG_ID_HEADER, new String[] {orgId});

		return connectDesk(url, "GET", null, headers); //NO I18N
	}

	/**
	 * Returns null for null input and returns every other value percent-encoded for use as one
	 * path segment.
	 */
	private static String encodePathSegment(String segment)
	{
		if (segment == null)
		{
			return null;
		}
		try
		{
			// URLEncoder uses form encoding, which turns spaces into "+", so those are replaced
			// with %20 for a path. Dots are also encoded, so ".." becomes "%2E%2E" and cannot act
			// as a parent-directory step.
			return URLEncoder.encode(segment, "UTF-8").replace("+", "%20").replace(".", "%2E"); //NO I18N
		}
		catch (UnsupportedEncodingException e)
		{
			// Every Java runtime must support UTF-8, so this exception is only wrapped as an
			// unchecked exception.
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Returns null on a non-200 status, an empty body or any exception, so every caller must check
	 * for null. The request body is set only when it is non-null, so GET calls send none.
	 */
	protected static JSONObject connectDesk(String url, String method, String body, Map<String, String[]> headers)
	{
		String response = null;
		// Stays -1 in the log when the call fails before any response code is read.
		int statusCode=-1;

		try
		{
			URLWrapper call = new URLWrapper(url, true);
			call.setRequestMethod(method);
			call.setRequestHeaders(headers);
			if(body != null)
			{
				call.setRequestBody(body);
			}
			HttpURLConnection conn = call.openURLConnection(null);
			statusCode = conn.getResponseCode();
			if(HttpURLConnection.HTTP_OK == statusCode)
			{
				response = SecurityUtil.convertInputStreamAsString(conn.getInputStream(), -1L);
				if(!response.isEmpty())
				{
					return new JSONObject(response);
				}
			}
			LOGGER.log(Level.SEVERE,"Exception occurred while fetching ticket details . Status Code : {0}, Message : {1}", new Object[]{statusCode, response});
			return null;
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception occurred while fetching ticketDetails for audit filter. Message : {0}", new Object[]{e.getMessage()});
		}
		return null;
	}
}
