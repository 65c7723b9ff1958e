package com.zoho.security.appfirewall;

import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.appfirewall.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Creates a abstract object for an action rule
 */
public class AppFirewallActionRule
	{
	 private String path = null;
	 private SMTPAccessRule smtpAccessRule = null;
	 /**
	  * LinkedHashMap keeps insertion order, so rules of one kind are written to XML in the order
	  * they were added.
	  */
	 private Map<String, URLAccessRule> urlAccessControlRuleMap = new LinkedHashMap<String, URLAccessRule>();
	 private Map<String, FileAccessRule> fileAccessControlRuleMap = new LinkedHashMap<String, FileAccessRule>();
	 /**
	  * The outer key is the DB implementation string from Util.getDBImplementationAsString, and
	  * the inner key is the table name.
	  */
	 private Map<String,Map<String,DBAccessRule>> dbAccessControlRuleMap = new LinkedHashMap<String,Map<String,DBAccessRule>>();
	 private Map<String, ZFSAccessRule> zfsAccessControlRuleMap = new LinkedHashMap<String, ZFSAccessRule>();
	 private Map<String, DFSAccessRule> dfsAccessControlRuleMap = new LinkedHashMap<String, DFSAccessRule>();
	 /**
	  * Trace collections hold Integer hash codes of resource stack traces, boxed as Object. A
	  * contains check before each add keeps every value unique.
	  */
	 private List<Object> smtpAccessTrace = new ArrayList<Object>();
	 private Map<String, List<Object>> urlAccessControlTraceMap = new LinkedHashMap<String, List<Object>>();
	 private Map<String, List<Object>> fileAccessControlTraceMap = new LinkedHashMap<String, List<Object>>();
	 private Map<String, Map<String, List<Object>>> dbAccessControlTraceMap = new LinkedHashMap<String, Map<String, List<Object>>>();
	 private Map<String, List<Object>> zfsAccessControlTraceMap = new LinkedHashMap<String, List<Object>>();
	 private Map<String, List<Object>> dfsAccessControlTraceMap = new LinkedHashMap<String, List<Object>>();
	
	/**
	 * Constructor for AppFirewall Action rule.
	 * 
	 * @param element
	 *            - xml element containing AppFirewall Action rule data.
	 */
	public AppFirewallActionRule(Element element)
	   {
		// DOM getAttribute returns an empty string when the attribute is absent, and path is used
		// here only in error messages.
		path = element.getAttribute("path");
					
		// Each init step throws a RuntimeException on the first invalid or duplicate entry, and
		// that aborts construction. The call order does not change the XML output, because
		// getChildXMLStrings writes each kind in its own fixed order.
		initFileAccessControlRule(element);
		initInternalURLAccessControlRule(element);
		initExternalURLAccessControlRule(element);
		initDBAccessControlRule(element);
		initZFSAccessControlRule(element);
		initDFSAccessControlRule(element);
		initSMTPAccessControlRule(element);
	   }
	
	/**
	 * Parse the xml element for FileAccessControl rule data.
	 * 
	 * @param element
	 *            - xml element containing AppFirewall FileAccessControl rule data.
	 */
	private void initFileAccessControlRule(Element element)
	   {
		// getElementsByTagName matches every descendant in document order, not only direct
		// children, so a nested hdd tag anywhere under this element also becomes a rule.
		NodeList list = element.getElementsByTagName("hdd");
		for (int i = 0; i < list.getLength(); i++)
		    {
		     if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
		        {
		         Element fileACElem = (Element) list.item(i);
		         // The rule is rejected when SecurityUtil.isValid fails for path-pattern, and this
		         // happens before any FileAccessRule is built.
		         if (!SecurityUtil.isValid(fileACElem.getAttribute("path-pattern")))
		            {			
		             throw new RuntimeException("FileAccessControl rule with empty file pattern not allowed for the URL '" + path + "'\n");
		            }
		         FileAccessRule rule = new FileAccessRule(fileACElem);
		         addFileAccessControlRule(rule);
		        }
		   }
		}	
	
	/**
	 * Parse the xml element for URLAccessControl rule data. - Used - Internal URL
	 * 
	 * @param element
	 *            - xml element containing AppFirewall URLAccessControl rule data.
	 */
	private void initInternalURLAccessControlRule(Element element)
	   {
		NodeList list = element.getElementsByTagName("internal-url");
		for (int i = 0; i < list.getLength(); i++)
		    {
		     if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
		        {
		         Element intURLACElem = (Element) list.item(i);
		         if (!SecurityUtil.isValid(intURLACElem.getAttribute("domain")))
		            {
		             throw new RuntimeException("URLAccessControl rule with empty domain name not allowed for the URL '" + path + "'\n");
		            }
		         URLAccessRule urlACRule = new URLAccessRule(intURLACElem);	
		         // Internal and external entries share one map keyed by unique domain, so an
		         // internal and an external entry with the same unique domain count as a duplicate
		         // and throw.
		         urlACRule.setIsInternalDomain(true);
		         addURLAccessControlRule(urlACRule);
		        }
		   }
		}
	/**
	 * Parse the xml element for URLAccessControl rule data. - Used - External URL
	 * 
	 * @param element
	 *            - xml element containing AppFirewall URLAccessControl rule data.
	 */
	private void initExternalURLAccessControlRule(Element element)
	   {
		NodeList list = element.getElementsByTagName("external-url");
		for (int i = 0; i < list.getLength(); i++)
		    {
		     if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
		        {
		         Element extURLACElem = (Element) list.item(i);
		         if (!SecurityUtil.isValid(extURLACElem.getAttribute("domain")))
		            {
		             throw new RuntimeException("URLAccessControl rule with empty domain name not allowed for the URL '" + path + "'\n");
		            }
		         URLAccessRule urlACRule = new URLAccessRule(extURLACElem);	       
		         addURLAccessControlRule(urlACRule);
		        }	
		    }	
	  }	
	
	/**
	 * Parse the xml element for DBAccessControl rule data.
	 * 
	 * @param element
	 *            - xml element containing AppFirewall DBAccessControl rule data.
	 */
	private void initDBAccessControlRule(Element element)
	   {
		NodeList list = element.getElementsByTagName("table");
		for (int i = 0; i < list.getLength(); i++)
		    {
		     if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
		        {
		         Element dbEle = (Element) list.item(i);
		         if (!SecurityUtil.isValid(dbEle.getAttribute("name")))
		            {
		             throw new RuntimeException("TableLevelAccess rule with empty table name not allowed for the URL '" + path + "'\n");
		            }
		         DBAccessRule dbRule = new DBAccessRule(dbEle);       
		         addDBAccessControlRule(dbRule);
		        }	
			}
		 }
	
	/**
	 * Parse the xml element for ZfsAccessControl rule data.
	 * 
	 * @param element
	 *            - xml element containing AppFirewall ZfsAccessControl rule data.
	 */
	private void initZFSAccessControlRule(Element element)
	   {
		NodeList list = element.getElementsByTagName("zfs");
		for (int i = 0; i < list.getLength(); i++)
		    {
		      if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
		      {
			   Element zfsEle = (Element) list.item(i);
		       if(!SecurityUtil.isValid(zfsEle.getAttribute("space")))
		          {
	               throw new RuntimeException("Empty or null space name is not allowed for the URL : "+path+"'\n");
	              }     
			   ZFSAccessRule zfsRule = new ZFSAccessRule(zfsEle);    
			   addZFSAccessControlRule(zfsRule);
		      }	
		    }
	   }
	
	/**
	 * Parse the xml element for DfsAccessControl rule data.
	 * 
	 * @param element
	 *            - xml element containing AppFirewall DfsAccessControl rule data.
	 */
	private void initDFSAccessControlRule(Element element)
	   {
		NodeList list = element.getElementsByTagName("dfs");
		for (int i = 0; i < list.getLength(); i++)
		    {
		      if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
		      {
			   Element dfsEle = (Element) list.item(i);
		       if(!SecurityUtil.isValid(dfsEle.getAttribute("space")))
		          {
	               throw new RuntimeException("Empty or null space name is not allowed for the URL : "+path+"'\n");
	              }     
			   DFSAccessRule dfsRule = new DFSAccessRule(dfsEle);    
			   addDFSAccessControlRule(dfsRule);
		      }
		    }  		
	   }
	
	/**
	 * Parse the xml element for smtpAccessControl rule data.
	 * 
	 * @param element
	 *            - xml element containing AppFirewall smtpAccessControl rule data.
	 */
	private void initSMTPAccessControlRule(Element element)
	   {
		NodeList list = element.getElementsByTagName("smtp");
		for (int i = 0; i < list.getLength(); i++)
		    {
		      if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
		      {
			   Element smtpEle = (Element) list.item(i);
			   // Each smtp element replaces the previous one without a duplicate check, so the
			   // last one in document order wins.
			   smtpAccessRule = new SMTPAccessRule(smtpEle);    
		      }
		    }  		
	   }

	/**
	 * Adds DBAccessControl rule data to the AppFirewallActionRule object.
	 * 
	 * @param rule
	 *            - constructed DBAccessControl rule object.
	 */
	public void addDBAccessControlRule(DBAccessRule rule)
	   {
		String tableName = rule.getTableName();
		String dbImplementation = Util.getDBImplementationAsString(rule.isDirectSQLCall());
		// Duplicates are detected per pair of DB implementation and table name, so the same table
		// may be defined once for each implementation.
		if(dbAccessControlRuleMap.containsKey(dbImplementation) && dbAccessControlRuleMap.get(dbImplementation).containsKey(tableName))
		    {
		      throw new RuntimeException("DB rule of '"+tableName +"' & DB Implementation '"+dbImplementation+"' for the URL '"+path+"' already defined ");
		    }
		 if(!dbAccessControlRuleMap.containsKey(dbImplementation))
		    {
		       // The inner map is a HashMap, so tables within one implementation are not written
		       // to XML in the order they were added.
		       dbAccessControlRuleMap.put(dbImplementation, new HashMap<String,DBAccessRule>());
		    }
		 dbAccessControlRuleMap.get(dbImplementation).put(tableName, rule);
		}
	
	/**
	 * Adds FileAccessControl rule to the AppFirewallActionRule object.
	 * 
	 * @param rule
	 *            - constructed FileAccessControl rule object.
	 */
	public void addFileAccessControlRule(FileAccessRule rule)
	   {
		// The key is getFilePath, while the duplicate error message shows getPathPattern.
		if (!fileAccessControlRuleMap.containsKey(rule.getFilePath()))
		    {
		     fileAccessControlRuleMap.put(rule.getFilePath(), rule);
		    }
		 else
		    {
		     throw new RuntimeException("File AccessControl rule '" + rule.getPathPattern().toString() + "' for the URL '" + path + "' already defined ");
		    }	
		}
	
	/**
	 * Adds URLAccessControl rule to the AppFirewallActionRule object.
	 * 
	 * @param rule
	 *            - constructed URLAccessControl rule object.
	 */
	public void addURLAccessControlRule(URLAccessRule rule)
	   {
		String uniqueDomain = rule.getUniqueDomain();
		if (!urlAccessControlRuleMap.containsKey(uniqueDomain))
		    {
		       urlAccessControlRuleMap.put(uniqueDomain, rule);
		    }
		else
		    {
		       throw new RuntimeException("URL AccessControl rule '" + uniqueDomain + "' for the URL '" + path + "' already defined ");
		    }	
		}		

	/**
	 * Adds ZFSAccessControl rule to the AppFirewallActionRule object.
	 * 
	 * @param rule
	 *            - constructed ZFSAccessControl rule object.
	 */
	public void addZFSAccessControlRule(ZFSAccessRule rule)
	   {
		if (!zfsAccessControlRuleMap.containsKey(rule.getZFSSpace()))
		    {
		     zfsAccessControlRuleMap.put(rule.getZFSSpace(), rule);
		    }
		 else
		    {
		     throw new RuntimeException("ZFS AccessControl rule with afs space : '" + rule.getZFSSpace() + "' for the URL '" + path + "' is already defined ");
		    }	
		}
	
	/**
	 * Adds DFSAccessControl rule to the AppFirewallActionRule object.
	 * 
	 * @param rule
	 *            - constructed DFSAccessControl rule object.
	 */
	public void addDFSAccessControlRule(DFSAccessRule rule)
	   {
		if (!dfsAccessControlRuleMap.containsKey(rule.getDFSSpace()))
		    {
		     dfsAccessControlRuleMap.put(rule.getDFSSpace(), rule);
		    }
		 else
		    {
		     throw new RuntimeException("DFS AccessControl rule with dfs space : '" + rule.getDFSSpace() + "' for the URL '" + path + "' is already defined ");
		    }	
		}
	
	/**
	 * Adds SMTPAccessControl rule to the AppFirewallActionRule object.
	 * 
	 * @param rule
	 *            - constructed SMTPAccessControl rule object.
	 */
	public void addSMTPAccessControlRule(SMTPAccessRule rule)
	   {
		// Only the first rule is kept and later ones are ignored without error, whereas the
		// constructor keeps the last smtp element.
		if(smtpAccessRule == null)
		   {
		     smtpAccessRule = rule;
		   }
		}

	/**
	 * Gets the Map of the DB AccessControl rules in the current AppFirewallActionRule.
	 * 
	 * @return - a Map of DB implementation to a Map of table name and DBAccessRule Object.
	 */
	public Map<String,Map<String,DBAccessRule>> getDBAccessControlRules()
	   {
		// This returns the live map rather than a copy, so changes made by callers alter this rule
		// set.
		return dbAccessControlRuleMap;
		}

	/**
	 * Gets the URLAccessRule with unique domain name from current AppFirewallActionRule.
	 * 
	 * @param uniqueDomain
	 *            - The unique domain used for mapping the URLAccessRule object with
	 *            AppFirewallActionRule.
	 * @return - a URLAccessRule object or null.
	 */
	public URLAccessRule getURLAccessControlRule(String uniqueDomain)
	   {
		return urlAccessControlRuleMap.get(uniqueDomain);
	   }
	
	/**
	 * Gets the FileAccessRule file-path from current AppFirewallActionRule.
	 * 
	 * @param filePath
	 *            - The unique filePath used for mapping the filePath object with
	 *            AppFirewallActionRule.
	 * @return - a FileAccessRule object or null.
	 */
	public FileAccessRule getFileAccessControlRule(String filePath)
	   {
		return fileAccessControlRuleMap.get(filePath);
	   }
	
	/**
	 * Gets the ZFSAccessRule name-space from current AppFirewallActionRule.
	 * 
	 * @param space
	 *            - The unique space name used for mapping the ZFSAccessRule object
	 *            with AppFirewallActionRule.
	 * @return - a ZFSAccessRule object or null.
	 */
	public ZFSAccessRule getZFSAccessControlRule(String space)
	   {
		return zfsAccessControlRuleMap.get(space);
	   }
	
	/**
	 * Gets the DFSAccessRule name-space from current AppFirewallActionRule.
	 * 
	 * @param space
	 *            - The unique space name used for mapping the DFSAccessRule object
	 *            with AppFirewallActionRule.
	 * @return - a DFSAccessRule object or null.
	 */
	public DFSAccessRule getDFSAccessControlRule(String space)
	   {
		return dfsAccessControlRuleMap.get(space);
	   }
	
	/**
	 * Gets the SMTPAccessControl rule from current AppFirewallActionRule.
	 * @return - a SMTPAccessRule object or null.
	 */
	public SMTPAccessRule getSMTPAccessControlRule()
	   {
		return smtpAccessRule;
	   }
	
	
	/**
	 * Adds FileAccessControl Trace from ResourceRule to the AppFirewallActionRule
	 * object.
	 * 
	 * @param rule
	 *            - an FileAccessControl rule object.
	 */
	public void addFileAccessTrace(FileAccessRule rule)
	   {
		String path = rule.getFilePath();
		// Only the hash code is stored, so two traces with equal hash codes are recorded once.
		int hashValue = rule.getResourceStackTrace().hashCode();
		if (!fileAccessControlTraceMap.containsKey(path))
		    {
		     List<Object> hashList = new ArrayList<Object>();
		     hashList.add(hashValue);
		     fileAccessControlTraceMap.put(path, hashList);
		    }
		 else if (!fileAccessControlTraceMap.get(path).contains(hashValue))
		    {
		     fileAccessControlTraceMap.get(path).add(hashValue);
		    }
		}

	/**
	 * Gets the trace hash value from an FileAccessControlTraceMap for the specified
	 * path.
	 * 
	 * @param path
	 *            - file path used for mapping the Trace hash-value from
	 *            FileAccessControlTraceMap.
	 * @return - a list of trace hash value or null.
	 */
	public List<Object> getFileTraceHashValues(String path)
	   {
		return fileAccessControlTraceMap.get(path);
		}

	/**
	 * Adds URLAccessControl Trace from ResourceRule to the
	 * AppFirewallActionRule object.
	 * 
	 * @param rule
	 *            - an URLAccessControl rule object.
	 */
	public void addURLAccessTrace(URLAccessRule rule)
	   {
		String uniqueDomain = rule.getUniqueDomain();
		int hashValue = rule.getResourceStackTrace().hashCode();
		if (!urlAccessControlTraceMap.containsKey(uniqueDomain))
		    {
		     List<Object> hashList = new ArrayList<Object>();
		     hashList.add(hashValue);
		     urlAccessControlTraceMap.put(uniqueDomain, hashList);
		    }
		 else if (!urlAccessControlTraceMap.get(uniqueDomain).contains(hashValue))
		    { 
		     urlAccessControlTraceMap.get(uniqueDomain).add(hashValue);
		   }
		}

	/**
	 * Gets the trace hash value from an URLAccessControlTraceMap for the specified unique domain.
	 * 
	 * @param uniqueDomain
	 *            - domain name used for mapping the Trace hash-value from
	 *            URLAccessControlTraceMap.
	 * @return - a list of trace hash value or null.
	 */
	public List<Object> getURLTraceHashValues(String uniqueDomain)
	   {
		return urlAccessControlTraceMap.get(uniqueDomain);
		}

	/**
	 * Adds DBAccessControl Trace from ResourceRule to the AppFirewallActionRule
	 * object.
	 * 
	 * @param rule
	 *            - an DBAccessControl rule object.
	 */
	public void addDBAccessTrace(DBAccessRule rule)
	   {
		// The key is String.valueOf of the boolean, "true" or "false", and getDBTraceHashValues
		// looks it up in the same form.
		String isDirectSQL = String.valueOf(rule.isDirectSQLCall());
		String tableName = rule.getTableName();
    	
    	int hashValue = rule.getResourceStackTrace().hashCode();	
        // The nested map and list are created on first use for each implementation and table, and
        // the hash is then added only if it is absent.
        if (!dbAccessControlTraceMap.containsKey(isDirectSQL))
             { 
                Map<String,List<Object>> map = new HashMap<String,List<Object>>();
                dbAccessControlTraceMap.put(isDirectSQL,map);
             }
        if(!dbAccessControlTraceMap.get(isDirectSQL).containsKey(tableName))
              {       
        	     List<Object> hashList = new ArrayList<Object>();
                 dbAccessControlTraceMap.get(isDirectSQL).put(tableName, hashList);
              }
        if(!dbAccessControlTraceMap.get(isDirectSQL).get(tableName).contains(hashValue))
              {
                  dbAccessControlTraceMap.get(isDirectSQL).get(tableName).add(hashValue);
              }
		}

	/**
	 * Gets the trace hash value from an DBAccessControlTraceMap for the specified
	 * table and DB implementation.
	 * 
	 * @param tableName
	 *            - table used for mapping the Trace hash-value from
	 *            DBAccessControlTraceMap.
	 * @param isDirectSQLCall
	 *            - whether the trace belongs to direct SQL calls.
	 * @return - a list of trace hash value or null.
	 */
	public List<Object> getDBTraceHashValues(String tableName, boolean isDirectSQLCall)
	   {
		// The boolean is turned into the same "true"/"false" key that addDBAccessTrace uses.
		return dbAccessControlTraceMap.get(String.valueOf(isDirectSQLCall)).get(tableName);
		}

	/**
	 * Adds ZFSAccessControl Trace from ResourceRule to the AppFirewallActionRule object.
	 * 
	 * @param rule
	 *            - an ZFSAccessControl rule object.
	 */
	public void addZFSAccessTrace(ZFSAccessRule rule)
	   {
		String space = rule.getZFSSpace();
		int hashValue = rule.getResourceStackTrace().hashCode();
		if (!zfsAccessControlTraceMap.containsKey(space))
		    {
		     List<Object> hashList = new ArrayList<Object>();
		     hashList.add(hashValue);
		     zfsAccessControlTraceMap.put(space, hashList);
		    }
		 else if (!zfsAccessControlTraceMap.get(space).contains(hashValue))
		    { 
		     zfsAccessControlTraceMap.get(space).add(hashValue);
		   }
		}

	/**
	 * Gets the trace hash value from an ZFSAccessControlTraceMap for the specified space
	 * name.
	 * 
	 * @param space
	 *            - space name used for mapping the Trace hash-value from
	 *            ZFSAccessControlTraceMap.
	 * @return - a list of trace hash value or null.
	 */
	public List<Object> getZFSTraceHashValues(String space)
	   {
		return zfsAccessControlTraceMap.get(space);
		}

	/**
	 * Adds DFSAccessControl Trace from ResourceRule to the AppFirewallActionRule object.
	 * 
	 * @param rule
	 *            - an DFSAccessControl rule object.
	 */
	public void addDFSAccessTrace(DFSAccessRule rule)
	   {
		String space = rule.getDFSSpace();
		int hashValue = rule.getResourceStackTrace().hashCode();
		if (!dfsAccessControlTraceMap.containsKey(space))
		    {
		     List<Object> hashList = new ArrayList<Object>();
		     hashList.add(hashValue);
		     dfsAccessControlTraceMap.put(space, hashList);
		    }
		 else if (!dfsAccessControlTraceMap.get(space).contains(hashValue))
		    { 
		     dfsAccessControlTraceMap.get(space).add(hashValue);
		   }
		}

	/**
	 * Gets the trace hash value from an DFSAccessControlTraceMap for the specified space
	 * name.
	 * 
	 * @param space
	 *            - space name used for mapping the Trace hash-value from
	 *            DFSAccessControlTraceMap.
	 * @return - a list of trace hash value or null.
	 */
	public List<Object> getDFSTraceHashValues(String space)
	   {
		return dfsAccessControlTraceMap.get(space);
		}

	/**
	 * Adds SMTPAccessControl Trace from ResourceRule to the AppFirewallActionRule object.
	 * 
	 * @param rule
	 *            - an SMTPAccessControl rule object.
	 */
	public void addSMTPAccessTrace(SMTPAccessRule rule)
	   {
		int hashValue = rule.getResourceStackTrace().hashCode();
		if (!smtpAccessTrace.contains(hashValue))
		    { 
		    	smtpAccessTrace.add(hashValue);
		   }
		}

	/**
	 * Gets the trace hash values of the SMTPAccessControl rule.
	 * 
	 * @return - a list of trace hash value.
	 */
	public List<Object> getSMTPTraceHashValues()
	   {
		// This returns the live list, so callers adding to it bypass the uniqueness check in
		// addSMTPAccessTrace.
		return smtpAccessTrace;
		}
	
	/**
	 * Check's whether the AppfirewallRule exists or not.
	 * 
	 * @return boolean
	 */
	public boolean isAppFirewallRuleExists()
	   {
		// This is true when any kind holds at least one rule, and trace hashes are not considered.
		return (!fileAccessControlRuleMap.isEmpty()|| !urlAccessControlRuleMap.isEmpty() ||
				!dbAccessControlRuleMap.isEmpty() ||!zfsAccessControlRuleMap.isEmpty() ||
				!dfsAccessControlRuleMap.isEmpty() ||(smtpAccessRule!=null));
		}

	
	/**
	 * Converts the AppFirewallActionRule to XML String
	 * 
	 * @return XMLString AppFirewallActionRule
	 */
	public String toXMLString(int returnType)
	   {
		String actionRuleStr = null;
	
		// When there are no rules the method returns null, not an empty string.
		if (isAppFirewallRuleExists())
		   {
		    switch(returnType)
		   {
		    case AppFirewallDataPopulation.ALL: 
		    	
		    actionRuleStr = getChildXMLStrings();
		    break;
		    
		    default: 
		    	
		    actionRuleStr = getChildXMLStrings();
		    break;
		    
		    }
		    
		   }
		return actionRuleStr;
		
		}
	
	/**
	 * Convert the Child XMLStrings of current AppFirewallActionRule into XMLString.
	 */
	private String getChildXMLStrings()
	{
		StringBuilder builder = new StringBuilder();
		if (!fileAccessControlRuleMap.isEmpty())
		    {
		      builder.append("<file-access>");
		      for (FileAccessRule rule : fileAccessControlRuleMap.values())
		      	{
			       builder.append(rule.toXMLString());	
		      	}
		      builder.append("</file-access>");
		     }
		if (!urlAccessControlRuleMap.isEmpty())
		    {
		     	
		     builder.append("<url-access>");
		     for (URLAccessRule rule : urlAccessControlRuleMap.values())
		        {
			      builder.append(rule.toXMLString());	
			    }
		     builder.append("</url-access>"); 
		   }
		if (!dbAccessControlRuleMap.isEmpty())
	        {
		     // Populate DB direct SQL call rules first..
		    if(dbAccessControlRuleMap.containsKey(Util.getDBImplementationAsString(true)))
		      { 
		       builder.append("<db-access direct-sql=\"true\">");
		       for (DBAccessRule rule : dbAccessControlRuleMap.get(Util.getDBImplementationAsString(true)).values())
	    	       {
			         builder.append(rule.toXMLString());	
			       }
		       builder.append("</db-access>");
		      }
		    // Populate DB non direct SQL call rules...
		    if(dbAccessControlRuleMap.containsKey(Util.getDBImplementationAsString(false)))
		     { 
		      builder.append("<db-access direct-sql=\"false\">");        		
		      for (DBAccessRule rule : dbAccessControlRuleMap.get(Util.getDBImplementationAsString(false)).values())
		          {
			        builder.append(rule.toXMLString());	
			       }
		      builder.append("</db-access>");
		     }    	 
		}
		   	if (!zfsAccessControlRuleMap.isEmpty())
            {
		     // Populate ZFS Access rules....   
		      builder.append("<zfs-access>");
		      for (ZFSAccessRule rule : zfsAccessControlRuleMap.values())
		           {
			         builder.append(rule.toXMLString());
			       }
		    builder.append("</zfs-access>");
		  }
			if (!dfsAccessControlRuleMap.isEmpty())
            {
		     // Populate DFS Access rules....   
		      builder.append("<dfs-access>");
		      for (DFSAccessRule rule : dfsAccessControlRuleMap.values())
		           {
			         builder.append(rule.toXMLString());
			       }
		    builder.append("</dfs-access>");
		  }
			if (smtpAccessRule != null)
            {
		     // Populate smtp Access rules....   
		      builder.append("<smtp-access>");
		      builder.append(smtpAccessRule.toXMLString());
		      builder.append("</smtp-access>");
		  	}
		return builder.toString();
		}
	
    /**Used to clean the learned rules of current AppfirewallActionRule*/
    public void cleanAppFirewallLearnedDatas()
       {
    	// The maps are replaced rather than cleared, so maps a caller obtained earlier, such as
    	// from getDBAccessControlRules, keep their old content. Trace hash collections are left as
    	// they are.
    	this.smtpAccessRule = null;
        this.urlAccessControlRuleMap = new LinkedHashMap<String, URLAccessRule>();
        this.zfsAccessControlRuleMap = new LinkedHashMap<String, ZFSAccessRule>();
        this.dfsAccessControlRuleMap = new LinkedHashMap<String, DFSAccessRule>();
        this.fileAccessControlRuleMap = new LinkedHashMap<String, FileAccessRule>();
        this.dbAccessControlRuleMap = new LinkedHashMap<String,Map<String,DBAccessRule>>();
       }
	}
