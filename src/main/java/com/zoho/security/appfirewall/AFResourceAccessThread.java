/*
 * Records the resource accesses learned for one web context and URL through the app firewall
 * provider, meant to run off the request thread as a Runnable. The run method initializes the
 * provider and stores the web context once per cache. It then stores each rule, attaching its
 * stack trace only if the cache has not yet seen that trace. The AppFirewallCache entries keep
 * later runs from sending the same context or trace again.
 */
package com.zoho.security.appfirewall;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.zoho.security.appfirewall.util.AppFirewallCache;
import com.zoho.security.appfirewall.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *Starts the ResourceAccessThread in AppFirewall for storing the ResourceData in DB
 */
public class AFResourceAccessThread implements Runnable
   {
	private static final Logger LOGGER = Logger.getLogger(AFResourceAccessThread.class.getName());
		
	private String webContext = null;
	private String uniqueURL = null;
	private List<ResourceAccessRule> resAccessRules=new ArrayList<ResourceAccessRule>();
		
	
	/**
	 * Constructor for AppFirewall ResourceAccessThread starter.
	 * 
	 * @param webContext
	 * @param uniqueURL
	 * @param resRules
	 */
	public AFResourceAccessThread (String webContext, String uniqueURL, List<ResourceAccessRule> resRules)
	   {
		this.webContext = webContext;
		this.uniqueURL = uniqueURL;
		// The caller's list itself is kept, so changes made to it before run executes are seen
		// here.
		this.resAccessRules = resRules;
	   }
	
	/**
	 * Gets the SecurityFilterProperties to initialize the AppFirewallProvider. Based on the accessRules,
	 * store the Resource AccessData in DB
	 */
	@Override
	public void run()
	   {
		if((uniqueURL!=null)&&(!resAccessRules.isEmpty()))
		   {
			try
			   {
				SecurityFilterProperties filterProperties = Util.getSecurityFilterProperties();
				String serviceName = SecurityFilterProperties.getServiceName();
				ResourceFirewall provider = filterProperties.getAppFirewallProvider();	
				Util.initResourceFirewall(provider);
				// Checking the cache first sends each web context to the provider only once.
				if(!AppFirewallCache.isWebContextCached(webContext))
					{
					provider.storeWebContext(serviceName, webContext);
					AppFirewallCache.addWebContext(webContext);
					}
				for(ResourceAccessRule resAccessRule: resAccessRules)
				   {
					 String resourceStackTrace = null;
					 // A rule whose trace is already cached is still stored, but with a null trace
					 // and hash 0.
					 int hashCode = 0;
					
					 if(!AppFirewallCache.isResourceTraceCached(webContext, uniqueURL, resAccessRule))
					 {
					  StackTrace trace = resAccessRule.getResourceStackTrace();
					  resourceStackTrace = trace.getStackTraceAsList().toString();
					  hashCode = trace.hashCode();
					 }
					 provider.storeResourceAccessControlData(serviceName, webContext, uniqueURL, resAccessRule.toXMLString(),
						                                       resAccessRule.getResourceType().getValue(), resourceStackTrace, hashCode);
					 AppFirewallCache.addResourceRule(webContext, uniqueURL, resAccessRule);
					 // The trace is cached only after a successful store, so a failed store is
					 // retried on a later run.
					 if(resourceStackTrace != null) {
					 AppFirewallCache.addResourceTrace(webContext, uniqueURL, resAccessRule);
					 	}
				   }
			   }
			catch(Exception ex)
			   {
				// Any exception stops the remaining rules; the first rule always exists here
				// because this branch needs a non-empty list.
				LOGGER.log(Level.SEVERE, "Exception occurred while learing resource : {0} access Web Context : {1} Action Rule : {2} \n >>> ResourceAccessRule : {3} <<< \n Exception : "+ex,
						   new Object[]{resAccessRules.get(0).getResourceType(), webContext, uniqueURL, resAccessRules.get(0)});
			   }
		   }
		else
		   {
			LOGGER.log(Level.SEVERE, "URL : {0} or Resource accessRules is empty : {1} for the Web Context : {2}  ", new Object[]{uniqueURL, resAccessRules, webContext});
		   }
		}
   }
