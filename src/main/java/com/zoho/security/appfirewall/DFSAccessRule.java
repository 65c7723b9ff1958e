/*
 * Holds one learned DFS access rule: a space name, create/read/update/delete flags and the base
 * class's sync flag. A rule is built from a dfs XML element, from explicit flags or from one
 * ResourceFirewall.OPERATION, and toXMLString writes it back as a dfs element with the same
 * attributes. updateDFSAccessRuleOperation compares or merges flags, and equals relies on it.
 */
package com.zoho.security.appfirewall;

import com.adventnet.iam.security.SecurityUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class DFSAccessRule extends ResourceAccessRule
{
	private static final Logger LOGGER = Logger.getLogger(DFSAccessRule.class.getName());
	private String dfsSpace = null ;
	private boolean create = false;
	private boolean update = false;
	private boolean read = false;
	private boolean delete = false;

	public DFSAccessRule(Element element)
	{
		// A space that SecurityUtil.isValid rejects is stored as null, which toString then prints
		// as the text null.
		this.dfsSpace = SecurityUtil.isValid(element.getAttribute("space")) ? element.getAttribute("space") : null;
		super.sync =   "true".equalsIgnoreCase(element.getAttribute("sync"));
		this.create = "true".equalsIgnoreCase(element.getAttribute("create"));
		this.update = "true".equalsIgnoreCase(element.getAttribute("update"));
		this.read =   "true".equalsIgnoreCase(element.getAttribute("read"));
		this.delete = "true".equalsIgnoreCase(element.getAttribute("delete"));
	}
	
	public DFSAccessRule(String dfsSpace, boolean create, boolean read, boolean update, boolean delete,  boolean sync)
	{
		this.dfsSpace = dfsSpace;
		this.create= create;
		this.read = read;
		this.update = update;
		this.delete = delete;
		super.sync = sync;
	}
	
	public DFSAccessRule( String dfsSpace , ResourceFirewall.OPERATION appfirewallOperation, boolean sync)
	{
		this.dfsSpace = dfsSpace;
		super.sync =   sync;
		// At most one flag is set from the operation; a null operation matches no branch and
		// leaves every flag false.
		setOperation(appfirewallOperation);
	}
	
	@Override
	public RESOURCE_TYPE getResourceType()
	{
		return RESOURCE_TYPE.DFS;
	}

	public String getDFSSpace()
	{
		return this.dfsSpace;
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

	/**
	 * Only turns a flag on; flags set earlier stay set, so repeated calls accumulate operations.
	 */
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
			DFSAccessRule dfsRule = (DFSAccessRule) rule;
			// Equal means every flag set on the other rule is also set here; the space name and
			// sync flag are not compared.
			return !updateDFSAccessRuleOperation(dfsRule, false);
		}
		
		return false;
	}
	/**
	* @see java.lang.Object#hashCode()
	*/
	public int hashCode()
	{
		LOGGER.log(Level.FINEST,"Hash code method in DFSAccessRule called");
		return super.hashCode();
	}
	
	/**
	 * Returns true when the other rule has a flag this one lacks. With addOperation set, each call
	 * copies only the first such flag in create, read, update, delete order, so a full merge needs
	 * repeated calls until it returns false. For example, if this rule has read and the other has
	 * create and delete, the first call adds create, the second adds delete and the third returns
	 * false.
	 */
	public boolean updateDFSAccessRuleOperation(DFSAccessRule rule , boolean addOperation)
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

	/**
	 * The first set flag wins in create, read, update, delete order; DELETE is also the result
	 * when no flag is set.
	 */
	public String getOperationAsString()
	{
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
						 .append("<dfs ")
						 .append(this.toString())
						 .append(" />")
						 .toString();
	}
	
	public String toString()
	{
		return new StringBuilder()
						 .append("space=\"")
						 .append(this.dfsSpace)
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
