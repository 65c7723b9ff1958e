/*
 * Describes one URL access rule: a domain, an optional remote path that may be a regular
 * expression, an internal or external flag, a set of allowed HTTP methods and a sync flag. Rules
 * come either from an XML element's attributes or from explicit values. The methods are kept
 * twice, as a comma-joined string for output and as a list for lookups, and appendMethod keeps the
 * two in step. toXMLString writes the rule back out as an internal-url or external-url element,
 * using the attribute names the XML constructor reads.
 */
package com.zoho.security.appfirewall;

import com.adventnet.iam.security.SecurityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class URLAccessRule extends ResourceAccessRule {

    private static final Logger LOGGER = Logger.getLogger(URLAccessRule.class.getName());
    private String domain       = null;
    private Pattern remotePathPattern = null;
    private String remotePath   = null;
    private String allowedMethodStr  = null;
    private List<String> allowedMethods = new ArrayList<>();
    private boolean internal    = false;

    public URLAccessRule(Element element) {
    	domain = SecurityUtil.isValid(element.getAttribute("domain")) ? element.getAttribute("domain") : null;
    	remotePath = SecurityUtil.isValid(element.getAttribute("remote-path")) ? element.getAttribute("remote-path") : null;
    	// The pattern is compiled from remote-path only when remote-path-pattern is "true".
    	// Otherwise remotePath stays plain text and remotePathPattern stays null.
    	boolean isPattern = "true".equalsIgnoreCase(element.getAttribute("remote-path-pattern"));
    	if(isPattern) {
    		setRemotePathPattern(remotePath);
    	}
		internal = "true".equalsIgnoreCase(element.getAttribute("internal"));
    	allowedMethodStr = SecurityUtil.isValid(element.getAttribute("allowed-methods")) ? element.getAttribute("allowed-methods") : null;
    	setAllowedMethods(allowedMethodStr);
		sync = "true".equalsIgnoreCase(element.getAttribute("sync"));
    }

	public URLAccessRule(String domain, 
						 String remotePath, 
						 boolean sync, 
						 boolean internal, 
						 String method) {
    	this.domain = domain;
    	this.remotePath = remotePath;
    	this.sync = sync;
    	this.internal = internal;
    	// A blank or invalid method leaves the list empty, which isMethodAllowed treats as
    	// allowing every method.
    	appendMethod(method);
    }

	public URLAccessRule(String domain, 
						 String remotePath, 
						 boolean sync, 
						 boolean internal, 
						 String method, 
						 StackTrace stackTrace) {
		this(domain, remotePath, sync, internal, method);
		this.stackTrace = stackTrace;
	}

    @Override
	public RESOURCE_TYPE getResourceType() {
		return RESOURCE_TYPE.URL;
	}

    public String getUniqueDomain() {
    	// Example: domain "a.com" with path "/x" gives "a.com/x"; with no valid path the result is
    	// just the domain.
    	return SecurityUtil.isValid(remotePath) ? domain + remotePath : domain;
    }

    public String getDomain() {
    	return domain;
    }

    private void setRemotePathPattern(String path) {
    	if(SecurityUtil.isValid(path)) {
    		remotePathPattern = Pattern.compile(path);
    	} 
    }
    
    public Pattern getRemotePathPattern() {
    	return remotePathPattern;
    }

    public String getRemotePath() {
    	return remotePath;
    }

    public String getAllowedMethods() {
    	return allowedMethodStr;
    }
    
    public boolean isInternalDomain() {
    	return internal;
    }
    
    public void setIsInternalDomain(boolean internDomain) {
    	internal = internDomain;
    }
    
    public void appendMethod(String method) {
    	if(SecurityUtil.isValid(method)) {
	    	if(SecurityUtil.isValid(allowedMethodStr)) {
		    	// Duplicates are skipped. Appending GET to "GET" leaves "GET", and appending POST
		    	// then gives "GET,POST".
		    	if(!allowedMethods.contains(method)) {
			    	allowedMethodStr += "," + method;
		    		allowedMethods.add(method);
			    }	 
	    	} else {
	    		allowedMethodStr = method;
	    		allowedMethods.add(method);
	    	}	
    	}	
    }
    
    /**
     * An empty list means the rule places no limit on methods, so any argument, null included, is
     * allowed.
     */
    public boolean isMethodAllowed(String method) {
    	if(!allowedMethods.isEmpty()) {
    		return allowedMethods.contains(method);	
    	}
    	return true;
    }
    
    private void setAllowedMethods(String allowedMethodStr) {
    	if(SecurityUtil.isValid(allowedMethodStr)) {
    		// Entries are split on commas and not trimmed, so "GET, POST" stores "GET" and "
    		// POST".
    		for(String method : allowedMethodStr.split(",")) {
    			allowedMethods.add(method);
    		}
    	}
    }
    
    private boolean isRemotePathPattern() {
        
        if(AppFirewallProperties.getInstance() == null) {
            LOGGER.log(Level.WARNING, " ***** AppFirewall Properties are null ***** ");
        }

        List<String> remotePathPatternList = null;

        if(AppFirewallProperties.getInstance() != null) {
            remotePathPatternList = AppFirewallProperties.getInstance().getURLRemotePathPatternStringList();
        }
	
    	// True when a compiled pattern exists or the remote path appears in the configured pattern
    	// list from AppFirewallProperties. With no properties instance, only the compiled pattern
    	// counts.
    	if(SecurityUtil.isValid(remotePathPattern) || (remotePathPatternList != null && remotePathPatternList.contains(remotePath))) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * True when the argument asks for no method outside this rule's allowed methods. Domain, path
     * and sync are not compared. A non-null argument must be a URLAccessRule.
     */
    @Override
    public boolean equals(Object rule) {
    	if(rule != null) {
    		for(String method : ((URLAccessRule) rule).allowedMethods) {
    			if(!isMethodAllowed(method)) {
    				return false;
    			}
    		}
    		return true;
    	}
    	return false;
    }

    @Override
    public int hashCode() {
    	return super.hashCode();
    }

    @Override
    public String toXMLString() {
    	String str = null;
    	if(isInternalDomain()) {
    		str = "<internal-url ";
    	} else {
    		str = "<external-url ";
    	}
		// toString supplies the attributes, so the element reads like <external-url domain="..."
		// ... sync="false" />.
		str += toString() + " />";
    	return str;
    }
    
    @Override
    public String toString() {
    	return "domain=\"" + this.domain + "\" "+
						"remote-path=\"" + this.remotePath + "\" "+
						"remote-path-pattern=\"" + isRemotePathPattern() + "\" " +
						"internal=\"" + this.internal + "\" " +
						"allowed-methods=\"" + this.allowedMethodStr + "\" " +
						"sync=\"" + this.sync + "\"";
    }
}
