// Stand-in for the persistence API's row (outside code): column values of one table row.
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row
{
	private final String tableName;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public Row(String tableName)
	{
		this.tableName = tableName;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void set(String column, Object value)
	{
		values.put(column, value);
	}

	public Object get(String column)
	{
		return values.get(column);
	}
}
