// Stand-in for the persistence API's update request (outside code).
package com.adventnet.persistence.interceptor;

import com.adventnet.persistence.DataObject;

public class ModifyPersistenceRequest extends PersistenceRequest
{
	public ModifyPersistenceRequest(DataObject data)
	{
		super(601, data == null ? null : data.getTableNames());
	}
}
