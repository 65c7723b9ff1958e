/*
 * Holds one learned file-system access rule: a path, an optional compiled regular expression of
 * that path, create/read/update/delete flags and the base class's sync flag. A rule is built from
 * an hdd XML element, from explicit flags or from one ResourceFirewall.OPERATION, and toXMLString
 * writes it back as an hdd element. The path-pattern attribute in that output is recomputed each
 * time from the compiled pattern and from the pattern list in AppFirewallProperties.
 * updateFileAccessRuleOperation compares or merges flags, and equals is built on it.
 */
package com.zoho.security.appfirewall;

import com.adventnet.iam.security.SecurityUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class FileAccessRule extends ResourceAccessRule
{
	private static final Logger LOGGER = Logger.getLogger(FileAccessRule.class.getName());
	/**
	 * Set only by the XML constructor, and only when path-pattern is true and the path is valid;
	 * the other constructors leave it null.
	 */
	private Pattern filePathPattern = null;
	private String filePath = null;
	private boolean create = false;
	private boolean update = false;
	private boolean read = false;
	private boolean delete = false;

	public FileAccessRule(Element element)
	{
		this.filePath = SecurityUtil.isValid(element.getAttribute("path")) ? element.getAttribute("path") : null;
		boolean isPattern = "true".equalsIgnoreCase(element.getAttribute("path-pattern"));
		if(isPattern)
		{
			// Compiles the path as a java.util.regex pattern, so an invalid expression throws
			// PatternSyntaxException out of the constructor.
			setPathPattern(filePath);
		}
		super.sync =   "true".equalsIgnoreCase(element.getAttribute("sync"));
		this.create = "true".equalsIgnoreCase(element.getAttribute("create"));
		this.update = "true".equalsIgnoreCase(element.getAttribute("update"));
		this.read =   "true".equalsIgnoreCase(element.getAttribute("read"));
		this.delete = "true".equalsIgnoreCase(element.getAttribute("delete"));
	}
	
	public FileAccessRule(String filePath, boolean create, boolean read, boolean update, boolean delete,  boolean sync)
	{
		this.filePath = filePath;
		this.create= create;
		this.read = read;
		this.update = update;
		this.delete = delete;
		super.sync = sync;
	}
	
	public FileAccessRule( String filePath , ResourceFirewall.OPERATION appfirewallOperation, boolean sync)
	{
		this.filePath = filePath;
		super.sync =   sync;
		setOperation(appfirewallOperation);
	}
	
	@Override
	public RESOURCE_TYPE getResourceType()
	{
		return RESOURCE_TYPE.FILE;
	}

	private void setPathPattern(String filePath)
	{
		if(SecurityUtil.isValid(filePath))
		{
			this.filePathPattern = Pattern.compile(filePath);
		}
	}

	public Pattern getPathPattern()
	{
		return this.filePathPattern;
	}

	public String getFilePath()
	{
		return this.filePath;
	}

	public boolean isCreate()
	{
		return create;
	}

	public void setCreate(boolean create)
	{
		this.create = create;
	}

	public boolean isRead()
	{
		return read;
	}

	public void setRead(boolean read)
	{
		this.read = read;
	}

	public boolean isUpdate()
	{
		return update;
	}

	public void setUpdate(boolean update)
	{
		this.update = update;
	}

	public boolean isDelete()
	{
		return delete;
	}

	public void setDelete(boolean delete)
	{
		this.delete = delete;
	}

	public void setOperation(ResourceFirewall.OPERATION appfirewallOperation)
	{
		if(ResourceFirewall.OPERATION.CREATE == appfirewallOperation)
		{
			this.create = true;
		}
		else if(ResourceFirewall.OPERATION.READ == appfirewallOperation)
		{
			this.read = true;
		}
		else if(ResourceFirewall.OPERATION.UPDATE == appfirewallOperation)
		{
			this.update = true;
		}
		else if(ResourceFirewall.OPERATION.DELETE == appfirewallOperation)
		{
			this.delete = true;
		}
		
	}
	
	@Override
	public boolean equals(Object rule)
	{
		if(rule != null)
		{
			FileAccessRule fileRule = (FileAccessRule) rule;
			// Equal means every flag set on the other rule is also set here; the path, pattern and
			// sync flag are not compared.
			return !updateFileAccessRuleOperation(fileRule, false);
		}
		
		return false;
	}
	/**
	* @see java.lang.Object#hashCode()
	*/
	public int hashCode()
	{
		LOGGER.log(Level.FINEST,"Hash code method in FileAccessRule called");
		return super.hashCode();
	}
	
	/**
	 * Returns true when the other rule has a flag this one lacks. With addOperation set, only the
	 * first missing flag in create, read, update, delete order is copied in, so each call adds at
	 * most one flag.
	 */
	public boolean updateFileAccessRuleOperation(FileAccessRule rule , boolean addOperation)
	{
		if( (rule.isCreate() && !create) || (rule.isRead() && !read) || (rule.isUpdate() && !update) || (rule.isDelete() && !delete))
		{
			if(addOperation)
			{
				if(rule.isCreate() && !create)
				{
					this.setCreate(true);
				}
				else if(rule.isRead() && !read)
				{
					this.setRead(true);
				}
				else if(rule.isUpdate() && !update)
				{
					this.setUpdate(true);
				}
				else if(rule.isDelete() && !delete)
				{
					this.setDelete(true);
				}
			}
			return true;
		}
		return false;
	}
	
	public String getOperationAsString()
	{
		// Falls through to DELETE when no earlier flag is set, including when no flag is set at
		// all.
		if(isCreate())
		{
			return "CREATE";
		}
		else if(isRead())
		{
			return "READ";
		}
		else if(isUpdate())
		{
			return "UPDATE";
		}
		return "DELETE";
	}

	public String toXMLString()
	{
		return new StringBuilder()
						 .append("<hdd ")
						 .append(this.toString())
						 .append(" />")
						 .toString();
	}
	
	/**
	 * True when a pattern was compiled for this rule or when its exact path appears in the
	 * configured pattern string list. This lets rules built without the XML constructor still
	 * report path-pattern true. A missing AppFirewallProperties instance is logged and treated as
	 * an empty list.
	 */
	private boolean isFilePathPattern()
	{
		
		if(AppFirewallProperties.getInstance() == null)
		{
			LOGGER.log(Level.WARNING," ***** AppFirewall Properties are null ***** ");
		}
		
		  List<String> filePathPatternList = null;
		  if(AppFirewallProperties.getInstance() != null) {
		    filePathPatternList = AppFirewallProperties.getInstance().getFilePathPatternStringList();
		  }
		
		if(SecurityUtil.isValid(filePathPattern) || ( filePathPatternList != null && filePathPatternList.contains(this.filePath) ))
		{
			return true;
		}
		return false;
	}
	
	public String toString()
	{
		return new StringBuilder()
						 .append("path=\"")
						 .append(this.filePath)
						 .append("\" path-pattern=\"")
						 .append(isFilePathPattern())
						 .append("\" create=\"")
						 .append(this.create)
						 .append("\" read=\"")
						 .append(this.read)
						 .append("\" update=\"")
						 .append(this.update)
						 .append("\" delete=\"")
						 .append(this.delete)
						 .append("\" sync=\"")
						 .append(this.sync)
						 .append("\"")
						 .toString();
	}
}
