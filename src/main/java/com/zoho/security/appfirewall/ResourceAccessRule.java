/*
 * Base type shared by the resource access rules; it holds the recorded stack trace and the sync
 * flag that subclasses set. Its toXMLString and getResourceType return null unless overridden.
 */
package com.zoho.security.appfirewall;

public class ResourceAccessRule
{
	public enum RESOURCE_TYPE
	{
		FILE(1),
		URL(2),
		DB(3),
		ZFS(4),
		DFS(5),
		SMTP(6),
		MEMCACHE(7);
			
			private int value;
			
			RESOURCE_TYPE (int value)
			{
				this.value=value;
			}
			public int getValue()
			{
				return this.value;
			}
		};

		protected StackTrace stackTrace =  null;
		protected boolean sync = false;

		public void setResourceStackTrace(StackTrace stackTrace)
		{
			this.stackTrace = stackTrace;
		}

		public StackTrace getResourceStackTrace()
		{
			return this.stackTrace;
		}

		public boolean getSync()
		{
			return this.sync;
		}

		public String toXMLString()
	{
		return null;
	}
	
	public RESOURCE_TYPE getResourceType()
	{
		return null;
	}
}
