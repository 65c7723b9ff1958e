// Stand-in for the persistence API's delete request (outside code).
package com.adventnet.persistence.interceptor;

import com.adventnet.ds.query.DeleteQuery;

import java.util.List;

public class DeletePersistenceRequest extends PersistenceRequest
{
	public DeletePersistenceRequest(DeleteQuery query)
	{
		super(602, query == null ? null : List.of(query.getTableName()));
	}
}
