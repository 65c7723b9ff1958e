package com.zoho.security.transparency;

import com.adventnet.iam.IAMProxy;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.iam.security.ActionRule;
import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.iam.security.URLRule;
import com.zoho.security.eventfw.EventDataProcessor;
import com.zoho.security.eventfw.config.EventFWConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Handles Pre-Audit and Post-Audit operations for all access
 */
public class AuditFilter implements Filter
{
	private static final Logger LOGGER = Logger.getLogger(AuditFilter.class.getName());
	private static final List<String> TAB_COOKIE_ATTRIBUTES = Arrays.asList("af_support_ticket_id", "af_orgId", "af_justification_code"); //NO I18N
	private List<String> systemSpaceIds = null;
	private boolean isEnforcement = false;
	private TransparencyReportHandler handler = null;
	private boolean updateTicketComment = false;

	/**
	 * Initializes the filter
	 * 
	 * @param filterConfig FilterConfig object
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException
	{
		String confDir = SecurityUtil.getSecurityConfigurationDir();
		String filePath = confDir + "/audit-events.xml";
		
		LOGGER.log(Level.INFO, "AuditFilter initializing from File Path : {0}", new Object[]{filePath});    
		
		File file = new File(filePath);
		if(file.exists())
		{
			EventDataProcessor.init(file);
		}
		else
		{
			LOGGER.log(Level.SEVERE, "audit-events file does not exists");
		}

		//Push events if missing attributes are found in config
		for(SecurityFilterProperties sfp : SecurityFilterProperties.FILTER_INSTANCES.values())
		{
			Collection<URLRule> allURLRules = sfp.getAllURLRule();
			if(allURLRules!=null)
			{
				for(URLRule urlRule : allURLRules)
				{
					List<ActionRule> allActionRules = urlRule.getAllActionRule();
					if(allActionRules!=null)
					{
						for(ActionRule actionRule : allActionRules)
						{
							if((actionRule.getRoles()!=null) && (actionRule.getAllowAccessFor()==null || actionRule.getDescription()==null))
							{
								if (actionRule.getAllowAccessFor()==null)
								{
									pushMissingAttributeEvent(actionRule, "allow-access-for");
								}
								else
								{
									pushMissingAttributeEvent(actionRule, "description");
								}
							}
						}
					}
				}
			}
		}
		
		try
		{
			String systemSpaceIds = filterConfig.getInitParameter("WAF_SYSTEM_SPACE_ID");
			if(systemSpaceIds!=null)
			{
				this.systemSpaceIds = Arrays.asList(systemSpaceIds.split(","));	
			}

			isEnforcement = Boolean.parseBoolean(filterConfig.getInitParameter("is.enforcement"));
			updateTicketComment = Boolean.parseBoolean(filterConfig.getInitParameter("update.ticket.comment"));
			String handlerClass = filterConfig.getInitParameter("handler.class");
			if (handlerClass != null)
			{
				ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
				handler = (TransparencyReportHandler) classLoader.loadClass(handlerClass).getDeclaredConstructor().newInstance();
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception occurred while fetching Audit Filter init params. Message : {0}", new Object[]{e.getMessage()});
		}
	}

	/**
	 * Contains filter logic.
	 * Fetches required details from HttpRequest, makes DeskAPI calls and invokes TransparencyReportHandler if required
	 * 
	 * @param sRequest ServletRequest object 
	 * @param sResponse ServletResponse object
	 * @param filterChain FilterChain object
	 */
	@Override
	public void doFilter(ServletRequest sRequest, ServletResponse sResponse, FilterChain filterChain) throws IOException, ServletException
	{
		HttpServletRequest httpRequest = (HttpServletRequest) sRequest;
		HttpServletResponse httpResponse = (HttpServletResponse) sResponse;

		Object sReqObject = httpRequest.getAttribute(SecurityRequestWrapper.class.getName());
		if(sReqObject == null)
		{
			filterChain.doFilter(sRequest, sResponse);
			return;
		}

		SecurityRequestWrapper sReq = (SecurityRequestWrapper)sReqObject;
		ActionRule actionRule = sReq.getURLActionRule();

		String []roles = actionRule == null ? null : actionRule.getRoles();
		if(roles != null && actionRule.getAllowAccessFor() != null)
		{
			try
			{
				//Checks for tab id required for Audit Filter in parameters or referer headers
				checkForAuditParameter(httpRequest, httpResponse);
			}
			catch(Exception e)
			{
				if (isEnforcement)
				{
					throw e;
				}
				LOGGER.log(Level.SEVERE, "Exception while fetching request attributes of Audit Filter. Message : {0}", new Object[]{e.getMessage()});
				filterChain.doFilter(sRequest, sResponse);
				return;
			}
						
			String ticketId = (String) httpRequest.getAttribute("af_support_ticket_id");
			String orgId = (String) httpRequest.getAttribute("af_orgId");
			String reasonId = (String) httpRequest.getAttribute("af_justification_code");

			String currentUserZUID = (IAMUtil.getCurrentUser() != null) ? IAMUtil.getCurrentUser().getZuid() : null;

			String deskDomain = SecurityFilterProperties.getInstance(httpRequest).getDeskDomain();

			if (!(ticketId == null || orgId == null || reasonId == null))
			{
				try
				{
					JSONObject ticketObj = DeskAPI.getTicketDetail(orgId, ticketId, deskDomain);
					if(ticketObj==null)
					{
						throw new TransparencyReportException("INVALID_DESK_TICKET");
					}
					if(ticketObj.has(DeskAPI.TO_ERROR_CODE))
					{
						throw new TransparencyReportException(ticketObj.getString(DeskAPI.TO_MESSAGE));
					}
					
					String status = ticketObj.getString(DeskAPI.TO_STATUS);
					if(status.equalsIgnoreCase("closed"))
					{
						throw new TransparencyReportException("CLOSED_DESK_TICKET");
					}

					boolean isAllowed = ticketObj.optBoolean(DeskAPI.TO_IS_CUSTOMER_DATA_ACCESS_ALLOWED, true);
					if(!isAllowed)
					{
						throw new TransparencyReportException("CUSTOMER_DATA_ACCESS_RESTRICTED");
					}

					String ticketOwnerMail = null;
					if (ticketObj.has(DeskAPI.TO_CONTACT))
					{
						JSONObject contactObject = ticketObj.getJSONObject(DeskAPI.TO_CONTACT);
						if (!contactObject.has(DeskAPI.TO_EMAIL))
						{
							LOGGER.log(Level.WARNING, "Ticket Object should include customer mail for further processing");
							throw new TransparencyReportException("CUSTOMER_MAIL_ID_NOT_FOUND");
						}
						ticketOwnerMail = contactObject.getString(DeskAPI.TO_EMAIL);
					}

					User ticketOwnerUserObj = null;
					try
					{
						ticketOwnerUserObj = IAMProxy.getInstance().getUserAPI().getUser(ticketOwnerMail);
					}
					catch(Exception e)
					{
						LOGGER.log(Level.SEVERE, "IAM Exception occurred while getting user object for the mail : {0}. Exception : {1} ", new Object[]{ticketOwnerMail, e.getMessage()});
					}
					if(ticketOwnerUserObj==null)
					{
						throw new TransparencyReportException("USER_NOT_FOUND");
					}
					String ticketOwnerZUID = String.valueOf(ticketOwnerUserObj.getZuid());

					List<String> spaces = new ArrayList<>();


					//Add the ticket owner details as request attributes
					httpRequest.setAttribute("OWNER_ZUID", ticketOwnerZUID);
					httpRequest.setAttribute("OWNER_USER_SPACES", spaces);
					if(systemSpaceIds!=null)
					{
						httpRequest.setAttribute("WAF_SYSTEM_SPACE_ID", systemSpaceIds);
					}
				}
				catch(Exception e)
				{
					if (isEnforcement)
					{
						throw e;
					}
					LOGGER.log(Level.SEVERE, "Exception occurred while processing desk ticket. Message : {0}", new Object[]{e.getMessage()});
				}

				//Next filter is called here
				filterChain.doFilter(sRequest, sResponse);

				try
				{
					//Pushes the mandatory attributes into event framework if:
					// 1. Response code is 200
					if(httpResponse.getStatus()==HttpServletResponse.SC_OK)
					{
						//Invoke the handler only if response status is 200
						if (handler != null)
						{
							try
							{
								handler.auditData(httpRequest, httpResponse); //User code invoked here
							}
							catch(Exception e)
							{
								// the access is still audited below
								LOGGER.log(Level.SEVERE, "Exception occurred in the transparency report handler. Message : {0}", new Object[]{e.getMessage()});
							}
						}
						pushAuditEvent(actionRule, currentUserZUID, orgId, ticketId);

						if(updateTicketComment)
						{
							String content = "Accessed by "+IAMUtil.getCurrentUser().getPrimaryEmail();
							if(actionRule.getDescription()!=null)
							{
								content += " for "+actionRule.getDescription();
							}

							JSONObject updateInfo = DeskAPI.updateAccessInfo(orgId, ticketId, content, deskDomain);
							if(updateInfo == null)
							{
								throw new TransparencyReportException("DESK_TICKET_UPDATE_FAILURE");
							}
							if(updateInfo.has(DeskAPI.TO_ERROR_CODE))
							{
								throw new TransparencyReportException(updateInfo.getString(DeskAPI.TO_MESSAGE));
							}
						}
					}
				}
				catch(Exception e)
				{
					LOGGER.log(Level.SEVERE, "Exception occurred while updating desk ticket. Message : {0}", new Object[]{e.getMessage()});
				}

				return;
			}
			else if (isEnforcement)
			{
				throw new TransparencyReportException("DESK_TICKET_OR_ORG_ID_NOT_FOUND");
			}
			else
			{
				LOGGER.log(Level.SEVERE, "AF_Ticket_Id or AF_Org_Id or AF_Reason_Id has been not found for admin urls.Path : {0}, Method : {1}", new Object[]{actionRule.getPath(), actionRule.getMethod()});
				filterChain.doFilter(sRequest, sResponse);
				return;
			}
		}

		filterChain.doFilter(sRequest, sResponse);
	}

	/**
	 * Pushes missing attribute events into Event Framework
	 * 
	 * @param actionRule ActionRule object
	 * @param missingAttribute Name of the missing attribute
	 */
	public static void pushMissingAttributeEvent(ActionRule actionRule, String missingAttribute)
	{
		Map<String, Object> missingAttributeData = new HashMap<>(); //NO I18N
		missingAttributeData.put("path", actionRule.getPath()); //NO I18N
		missingAttributeData.put("method", actionRule.getMethod()); //NO I18N
		missingAttributeData.put("operation-value", actionRule.getOperationValue()); //NO I18N
		missingAttributeData.put("missing-attribute", missingAttribute); //NO I18N
		LOGGER.log(Level.FINE, "Event push started");
		EventDataProcessor.pushData(EventFWConstants.TYPE.LOG, "ATTRIBUTE_MISSING", missingAttributeData, null, null); //NO I18N
	}

	/**
	 * Pushes audit data events into Event Framework
	 * 
	 * @param actionRule ActionRule object
	 * @param currentUserZUID User's zuid
	 * @param orgId Desk organization id
	 * @param ticketId Desk ticket id
	 */
	public static void pushAuditEvent(ActionRule actionRule, String currentUserZUID, String orgId, String ticketId)
	{	
		Map<String, Object> auditData = new HashMap<>(); //NO I18N
		auditData.put("path", actionRule.getPath()); //NO I18N
		auditData.put("method", actionRule.getMethod()); //NO I18N
		auditData.put("zuid", currentUserZUID); //NO I18N
		auditData.put("operation-value", actionRule.getOperationValue()); //NO I18N
		auditData.put("description", actionRule.getDescription()); //NO I18N
		auditData.put("af_orgId", orgId); //NO I18N
		auditData.put("af_support_ticket_id", ticketId); //NO I18N
		LOGGER.log(Level.FINE, "Event push started");
		EventDataProcessor.pushData(EventFWConstants.TYPE.LOG, "DATA_ACCESS", auditData, null, null); //NO I18N
	}

	/**
	 * Checks for tab id required for Audit Filter. If not found throws exception.
	 * If no tab id cookie exists, adds orgId, Desk ticket id and Reason id as request attributes and saves them in the tab id cookie.
	 * Otherwise restores them from the tab id cookie as request attributes.
	 * 
	 * @param httpRequest HttpServletRequest object 
	 * @param httpResponse HttpServletResponse object 
	 * @throws TransparencyReportException if the tab id or the ticket details are missing
	 */
	public static void checkForAuditParameter(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
	{
		String tabId = httpRequest.getParameter("af_tabId"); //NO I18N
		if(tabId==null)
		{
			String referrer = httpRequest.getHeader("adminreferer"); //NO I18N
			if (referrer==null)
			{
				referrer = httpRequest.getHeader("referer"); //NO I18N
			}
			if(referrer!=null && referrer.contains("af_tabId")) //NO I18N
			{
				tabId = AuditFilterUtil.getTabIdParam(referrer);
			}
		}
		if(tabId==null)
		{
			throw new TransparencyReportException("TAB_ID_IS_MANDATORY");
		}
		Cookie[] cookies = httpRequest.getCookies(); //NO I18N
		Cookie tabCookie = null;
		if(cookies!=null)
		{
			for(Cookie cookie : cookies)
			{
				if(cookie.getName().equals(tabId))
				{
					tabCookie = cookie;
					break;
				}
			}
		}

		if(tabCookie==null)
		{
			String ticketId = httpRequest.getParameter("af_support_ticket_id"); //NO I18N
			String orgId = httpRequest.getParameter("af_orgId"); //NO I18N
			String reasonId = httpRequest.getParameter("af_justification_code"); //NO I18N
			if(ticketId==null || orgId == null || reasonId == null)
			{
				throw new TransparencyReportException("DESK_TICKET_OR_ORG_ID_NOT_FOUND");
			}

			httpRequest.setAttribute("af_support_ticket_id", ticketId); //NO I18N
			httpRequest.setAttribute("af_orgId", orgId); //NO I18N
			httpRequest.setAttribute("af_justification_code", reasonId); //NO I18N

			StringBuilder builder = new StringBuilder();
			builder.append("af_support_ticket_id"); //NO I18N
			builder.append(":");
			builder.append(ticketId);
			builder.append(",");
			builder.append("af_orgId"); //NO I18N
			builder.append(":");
			builder.append(orgId);
			builder.append(",");
			builder.append("af_justification_code"); //NO I18N
			builder.append(":");
			builder.append(reasonId);

			String encryptedText = AuditFilterUtil.encrypt("AES/CBC/PKCS5Padding",builder.toString()); //NO I18N //NOSONAR
			tabCookie = new Cookie(tabId, encryptedText);
			tabCookie.setMaxAge(600); //NO I18N
			httpResponse.addCookie(tabCookie);
		}
		else
		{
			String decryptedText = AuditFilterUtil.decrypt("AES/CBC/PKCS5Padding",tabCookie.getValue()); //NO I18N //NOSONAR
			String[] ids = decryptedText.split(",");
			for (String id : ids)
			{
				int idx = id.indexOf(":");
				if (idx != -1 && idx+1 < id.length())
				{
					String attributeName = id.substring(0,idx);
					if (TAB_COOKIE_ATTRIBUTES.contains(attributeName))
					{
						httpRequest.setAttribute(attributeName, id.substring(idx+1));
					}
				}
			}
		}
	}
}
