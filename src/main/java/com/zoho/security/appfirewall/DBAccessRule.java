/*
 * Holds one learned database access rule: a table name, a direct-SQL flag, the base class's sync
 * flag and four create/read/update/delete flags. A rule is built from a table XML element, from
 * explicit flags or from a numeric operation code, and toXMLString writes it back in the same
 * attribute form. updateDBRuleOperation both compares two rules and merges flags one at a time,
 * and equals is built on it.
 */
package com.zoho.security.appfirewall;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class DBAccessRule extends ResourceAccessRule
{
	private static final Logger LOGGER = Logger.getLogger(DBAccessRule.class.getName());
	private String tableName;
	/**
	 * Two rules whose direct-SQL flags differ never compare equal, and updateDBRuleOperation
	 * reports the difference without merging anything.
	 */
	private boolean directSql;
	
	private boolean create = false;
	private boolean read = false;
	private boolean update = false;
	private boolean delete = false;
	
	public DBAccessRule()
	{
		
	}
	
	public DBAccessRule(Element element)
	{
		setTableName(element.getAttribute("name"));
		// Only the text true, in any case, turns a flag on; an absent attribute reads as an empty
		// string and so gives false.
		this.directSql = "true".equalsIgnoreCase(element.getAttribute("direct-sql"));
		super.sync =   "true".equalsIgnoreCase(element.getAttribute("sync"));
		
		this.create = "true".equalsIgnoreCase(element.getAttribute("create"));
		this.read =   "true".equalsIgnoreCase(element.getAttribute("read"));
		this.update = "true".equalsIgnoreCase(element.getAttribute("update"));
		this.delete = "true".equalsIgnoreCase(element.getAttribute("delete"));
	}
	
	public DBAccessRule(String tableName , boolean isDirectSql , boolean create , boolean read , boolean update , boolean delete,  boolean sync)
	{
		this.directSql = isDirectSql;
		this.tableName = tableName;
		
		this.create= create;
		this.read = read;
		this.update = update;
		this.delete = delete;
		
		super.sync = sync;
	}
	
	public DBAccessRule(String tableName , boolean isDirectSql , int dbOperation, boolean sync)
	{
		this.directSql = isDirectSql;
		this.tableName = tableName;
		super.sync = sync; 
		// Flags start false, so only the flags this code maps to end up set; an unknown code
		// leaves all four false.
		setDBOperation(dbOperation);
	}
	
	@Override
	public RESOURCE_TYPE getResourceType()
	{
		return RESOURCE_TYPE.DB;
	}

	private void setTableName(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return this.tableName;
	}

	public void setDirectSQL(boolean directSQL)
	{
		this.directSql = directSQL;
	}

	public boolean isDirectSQLCall()
	{
		return directSql;
	}

	public void setCreate(boolean create)
	{
		this.create = create;
	}
	
	public boolean isCreate()
	{
		return create;
	}

	public void setRead(boolean read)
	{
		this.read = read;
	}
	
	public boolean isRead()
	{
		return read;
	}

	public void setUpdate(boolean update)
	{
		this.update = update;
	}

	public boolean isUpdate()
	{
		return update;
	}
	
	public void setDelete(boolean delete)
	{
		this.delete = delete;
	}

	public boolean isDelete()
	{
		return delete;
	}

	// 600 = insert, 603 = select, 601 = update, 602 = delete
	public void setDBOperation(int dbOperation)
	{
		// Flags are only turned on here and never cleared, so a second call with another code adds
		// to the first.
		if(600 == dbOperation)
		{
			create =true;
		}
		else if(603 == dbOperation)
		{
			read = true;
		}
		else if(601 == dbOperation)
		{
			read = true;
			update = true;
		}
		else if(602 == dbOperation)
		{
			delete = true;
		}

	}
	
	@Override
	public boolean equals(Object rule)
	{
		if(rule != null)
		{
			DBAccessRule dbrule = (DBAccessRule) rule;
			// Equal means the direct-SQL flags match and every flag set on the other rule is also
			// set here. The table name is not compared, and a.equals(b) can hold while b.equals(a)
			// does not: for example, a with read and update against b with read only.
			return !updateDBRuleOperation(dbrule, false);
		}
		
		return false;
		
	}
	/**
	* @see java.lang.Object#hashCode()
	*/
	public int hashCode()
	{
		LOGGER.log(Level.FINEST,"Hash code method in DBAccessRule called");
		return super.hashCode();
	}
	
	public String getOperationAsString()
	{
		// Reports the first set flag in create, read, update, delete order; a rule with no flag
		// set also yields DELETE.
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
	
	/**
	 * Returns true when the other rule differs, either in its direct-SQL flag or by having a flag
	 * this one lacks. With addFlag set, each call copies in only the first missing flag in create,
	 * read, update, delete order. For example, if this rule has read only and the other has create
	 * and update, one call adds create alone and still returns true.
	 */
	public boolean updateDBRuleOperation(DBAccessRule rule , boolean addFlag)
	{
		//similar to file
		if(directSql != rule.isDirectSQLCall())
		{
			return true;
		}
		if( (rule.isCreate() && !create) || (rule.isRead() && !read) || (rule.isUpdate() && !update) || (rule.isDelete() && !delete))
		{
			if(addFlag)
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
	
	public String toXMLString()
	{
		return new StringBuilder()
						 .append("<table ")
						 .append(this.toString())
						 .append(" />")
						 .toString();
	}
	
	public String toString()
	{
		return new StringBuilder()
				.append("name=\"")
						 .append(this.tableName)
				.append("\" create=\"")
				.append(this.create)
				.append("\" read=\"")
				.append(this.read)
				.append("\" update=\"")
				.append(this.update)
				.append("\" delete=\"")
				.append(this.delete)
				.append("\"  direct-sql=\"")
				.append(this.directSql)
				.append("\" sync=\"")
				.append(this.sync)
				.append("\"")
				.toString();
	}
}
