// Stand-in for the query API's delete query (outside code).
package com.adventnet.ds.query;

public class DeleteQuery
{
	private final String tableName;

	public DeleteQuery(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}
}
