// Stand-in for the query API's data set (outside code): the rows of a result, read at once.
package com.adventnet.ds.query;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSet
{
	private final List<Map<String, Object>> rows = new ArrayList<>();

	public DataSet(ResultSet resultSet) throws SQLException
	{
		ResultSetMetaData metaData = resultSet.getMetaData();
		while(resultSet.next())
		{
			Map<String, Object> row = new LinkedHashMap<>();
			for(int i = 1; i <= metaData.getColumnCount(); i++)
			{
				row.put(metaData.getColumnLabel(i), resultSet.getObject(i));
			}
			rows.add(row);
		}
	}

	public List<Map<String, Object>> getRows()
	{
		return rows;
	}
}
