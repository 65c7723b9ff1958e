// Stand-in for the query API's query (outside code): its SQL text.
package com.adventnet.ds.query;

public class Query
{
	private final String sql;

	public Query(String sql)
	{
		this.sql = sql;
	}

	@Override
	public String toString()
	{
		return sql;
	}
}
