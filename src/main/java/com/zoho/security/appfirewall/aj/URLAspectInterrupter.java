/*
 * Checks outbound HTTP targets before application code opens them. The advice intercepts
 * URL.openConnection, URL.openStream and commons-httpclient HttpClient.executeMethod. It takes the
 * host and path, plus the method name for HttpClient, and passes them to
 * AuthorizeURL.checkURLAccess. An IAMSecurityException from the check is rethrown so the
 * intercepted call does not proceed. Any other exception is logged and the call goes ahead.
 */
package com.zoho.security.appfirewall.aj;

import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.security.appfirewall.AuthorizeURL;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URI;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
/**
 * Aspect to intercept any URL Accesses from the Application and validate it
 */
public class URLAspectInterrupter {
	
	 private static final Logger LOGGER = Logger.getLogger(URLAspectInterrupter.class.getName());
	
	 /**
	  * target(url) binds the URL instance being opened, which arrives as the advice's first
	  * parameter.
	  */
	 @Pointcut("(target(url) && call(* java.net.URL.openConnection(..)))")
	 void urlinterceptor (final URL url) {}
	    
	 @Before("urlinterceptor(url)")
	 public void checkUrlOpenConnection(final URL url, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		 
		 LOGGER.log(Level.FINE,"URLAccess intercepted . "+" Joint Point : {0}", thisJoinPointStaticPart.toString());
		 
			interceptURLAccess(url);
	}
	 
	 @Pointcut("(target(url) && call(* java.net.URL.openStream(..)))")
	 void urlstreaminterceptor (final URL url) {}
	    
	 @Before("urlstreaminterceptor(url)")
	 public void checkUrlOpenStream(final URL url, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		 
		 LOGGER.log(Level.FINE,"URLAccess intercepted . "+" Joint Point : {0}", thisJoinPointStaticPart.toString());
		 
			interceptURLAccess(url);
	}
	
	 /**
	  * args(method) matches only single-argument executeMethod calls; overloads that also take a
	  * host configuration are not intercepted.
	  */
	 @Pointcut("(call(* org.apache.commons.httpclient.HttpClient.executeMethod(..)) && args(method))")
	 void httpclientinterceptor (final HttpMethod method) {}
		    
	 @Before("httpclientinterceptor(method)")
	 public void checkHttpClientExecute(final HttpMethod method, final JoinPoint.StaticPart thisJoinPointStaticPart) {
		 // Declared outside the try so the SEVERE log can show whatever was read before a failure;
		 // if getURI throws, all three are still null.
		 String domain = null;
		 String path = null;
		 String requestMethod = null;
		 try {
			LOGGER.log(Level.FINE,"URLAccess intercepted . Joint Point : {0}", thisJoinPointStaticPart.toString());
			final URI uri = method.getURI();
			domain = uri.getHost();
			path = uri.getPath();
			requestMethod = method.getName();
			interceptURLAccess(domain, path, requestMethod);
		}catch(IAMSecurityException ex){
			throw ex;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occurred while intercept HttpClient . Domain : {0} , Path : {1} & Method : {2}  & Exception : \n "+ex, new Object[]{domain, path, requestMethod});
		}
	 }
	 
	/**
	 * URL calls carry no HTTP verb here, so the check receives a null method.
	 */
	private void interceptURLAccess(final URL url) {
		try {
			interceptURLAccess(url.getHost(), url.getPath(), null);
		} catch (IAMSecurityException ex) {
			throw ex;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception occurred while intercept openStream . Domain : {0} , Path : {1}   & Exception : \n "+ex, new Object[]{url.getHost(), url.getPath()});
		}
	}
	 
	private void interceptURLAccess(String domain, String path, String method) throws Exception {
		// A null or empty host skips the check entirely, e.g. a file: URL whose getHost returns
		// "".
		if(domain!= null && !domain.equals("")){
			 AuthorizeURL.checkURLAccess(domain, path, method);
		}
	}
	
}
