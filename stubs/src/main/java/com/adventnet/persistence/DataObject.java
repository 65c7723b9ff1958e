// Stand-in for the persistence API's data object (outside code): rows of several tables, e.g. a
// bean configuration with its BeanInterceptor rows (column CLASSNAME).
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class DataObject
{
	private final List<Row> rows = new ArrayList<>();

	public void addRow(Row row)
	{
		rows.add(row);
	}

	public Iterator<Row> getRows(String tableName)
	{
		return rows.stream().filter(row -> row.getTableName().equals(tableName)).iterator();
	}

	public Set<String> getTableNames()
	{
		Set<String> names = new LinkedHashSet<>();
		rows.forEach(row -> names.add(row.getTableName()));
		return names;
	}
}
