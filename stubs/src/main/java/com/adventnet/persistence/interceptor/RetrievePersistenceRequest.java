// Stand-in for the persistence API's read request (outside code).
package com.adventnet.persistence.interceptor;

import com.adventnet.ds.query.Query;

public class RetrievePersistenceRequest extends PersistenceRequest
{
	public RetrievePersistenceRequest(Query query)
	{
		super(603, null);
		if(query != null)
		{
			setRequestProperty("Query", query.toString());
		}
	}
}
