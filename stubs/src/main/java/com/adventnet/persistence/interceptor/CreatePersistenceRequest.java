// Stand-in for the persistence API's create request (outside code).
package com.adventnet.persistence.interceptor;

import com.adventnet.persistence.Row;

import java.util.List;

public class CreatePersistenceRequest extends PersistenceRequest
{
	public CreatePersistenceRequest(Row row)
	{
		super(600, row == null ? null : List.of(row.getTableName()));
	}
}
