/*
 * Describes access to one ZFS space as four independent operation flags (create, read, update,
 * delete) plus a sync flag. A rule is built from XML attributes, from explicit flags or from a
 * single ResourceFirewall operation. updateZFSAccessRuleOperation compares two rules: it reports
 * whether another rule asks for an operation this one lacks, and it can grant one such operation.
 * equals is its read-only form. toXMLString writes the rule as a zfs element, using the attribute
 * names the XML constructor reads.
 */
package com.zoho.security.appfirewall;

import com.adventnet.iam.security.SecurityUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class ZFSAccessRule extends ResourceAccessRule {

    private static final Logger LOGGER = Logger.getLogger(ZFSAccessRule.class.getName());
    private String zfsSpace = null;
    private boolean create = false;
    private boolean update = false;
    private boolean read = false;
    private boolean delete = false;
    
    /**
     * Any attribute other than "true" (case ignored), including a missing one, leaves its flag
     * false.
     */
    public ZFSAccessRule(Element element) {
    	zfsSpace = SecurityUtil.isValid(element.getAttribute("space")) ? element.getAttribute("space") : null;
    	sync = "true".equalsIgnoreCase(element.getAttribute("sync"));
    	create = "true".equalsIgnoreCase(element.getAttribute("create"));
    	update = "true".equalsIgnoreCase(element.getAttribute("update"));
    	read = "true".equalsIgnoreCase(element.getAttribute("read"));
    	delete = "true".equalsIgnoreCase(element.getAttribute("delete"));
    }

    public ZFSAccessRule(String zfsSpace, boolean create, boolean read, boolean update, boolean delete, boolean sync) {
    	this.zfsSpace = zfsSpace;
    	this.create = create;
    	this.read = read;
    	this.update = update;
    	this.delete = delete;
    	this.sync = sync;
    }
    
    public ZFSAccessRule(String zfsSpace, ResourceFirewall.OPERATION operation, boolean sync) {
    	this.zfsSpace = zfsSpace;
    	this.sync = sync;

    	// Only the matching flag is set. An operation outside the four, or null, leaves all flags
    	// false.
    	setOperation(operation);
    }

	@Override
	public RESOURCE_TYPE getResourceType() {
		return RESOURCE_TYPE.ZFS;
	}

    public String getZFSSpace() {
    	return zfsSpace;
    }
    
    public boolean isCreate() {
    	return this.create;
    }
    
    public void setCreate(boolean inCreate) {
    	this.create = inCreate;
    }
    
    public boolean isRead() {
    	return this.read;
    }
    
    
    public void setRead(boolean inRead) {
    	this.read = inRead;
    }
    
    
    public boolean isUpdate() {
    	return this.update;
    }
    
    public void setUpdate(boolean inUpdate) {
    	this.update = inUpdate;
    }
    
    public boolean isDelete() {
    	return this.delete;
    }
    
    public void setDelete(boolean inDelete) {
    	this.delete = inDelete;
    }
    
    public void setOperation(ResourceFirewall.OPERATION operation) {
    	if(ResourceFirewall.OPERATION.CREATE == operation) {
    		this.create = true;
    	} else if(ResourceFirewall.OPERATION.READ == operation) {
    		this.read = true;
    	} else if(ResourceFirewall.OPERATION.UPDATE == operation) {
    		this.update = true;
    	} else if(ResourceFirewall.OPERATION.DELETE == operation) {
    		this.delete = true;
    	}
    }
    
    @Override
    public boolean equals(Object rule) 
    {
    	if(rule != null)
    	{
    		// Equal means the argument needs no operation beyond this rule's flags. Space and sync
    		// are not compared, and a non-null argument must be a ZFSAccessRule.
    		return !updateZFSAccessRuleOperation((ZFSAccessRule) rule, false);
    	} 
    	return false;
    }
    
    
    @Override
    public int hashCode() 
    {
    	LOGGER.log(Level.FINEST,"Hash code method in ZFSAccessRule called");
    	return super.hashCode();
    }
     
    public boolean updateZFSAccessRuleOperation(ZFSAccessRule rule, boolean updateFlag) 
    {
    	// True when the other rule has any flag this one lacks. Example: this rule has read and
    	// the other has create and delete. The result is true, and with updateFlag only create is
    	// set, since the else-if chain grants at most one flag per call.
    	if ((rule.isCreate() && !create) || (rule.isRead() && !read) || (rule.isUpdate() && !update) || (rule.isDelete() && !delete) ) 
    	{
    		if(updateFlag)
    		{
	    		if(rule.isCreate() && !create)
	    		{
	    			setCreate(true);
	    		}
	    		else if(rule.isRead() && !read)
	    		{
	    			setRead(true);
	    		}
	    		else if(rule.isUpdate() && !update)
	    		{
	    			setUpdate(true);
	    		}
	    		else if( rule.isDelete() && !delete)
	    		{
	    			setDelete(true);
	    		}
    		}
    		return true;
    	}
    	return false;
    }
    
    public String getOperationAsString() {
    	if(isCreate()) {
    		return "CREATE";
    	}
    	if(isRead()) {
    		return "READ";
    	}
    	if(isUpdate()) {
    		return "UPDATE";
    	}
    	// Flags are checked in the order create, read, update. DELETE is returned when none of
    	// those is set, even if delete is false too.
    	return "DELETE";
    }

    @Override
    public String toXMLString() {
    	return "<zfs " + toString() + " />";
    }
    
    @Override
    public String toString() {
    	return "space=\"" + this.zfsSpace + "\" "+
						"create=\"" + this.create + "\" "+
						"read=\"" + this.read + "\" " +
						"update=\"" + this.update + "\" " +
						"delete=\"" + this.delete +"\" "+
						"sync=\"" + this.sync + "\"";
    }
}
