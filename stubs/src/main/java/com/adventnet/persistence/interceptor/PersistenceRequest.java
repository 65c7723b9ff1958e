// Stand-in for the persistence API's request (outside code): an operation (600 create, 601 update,
// 602 delete, 603 read) on tables, which are those of the request's row, data object or query,
// else those the SQL of its "Query" property names.
package com.adventnet.persistence.interceptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PersistenceRequest
{
	private static final Pattern TABLE = Pattern.compile("(?i)\\b(?:from|into|update|table|join)\\s+([A-Za-z_][\\w.]*)");

	private final int operationType;
	private final Collection<String> tables;
	private final Map<String, Object> properties = new HashMap<>();

	protected PersistenceRequest(int operationType, Collection<String> tables)
	{
		this.operationType = operationType;
		this.tables = tables;
	}

	public int getOperationType()
	{
		return operationType;
	}

	public void setRequestProperty(String name, Object value)
	{
		properties.put(name, value);
	}

	public List<String> getTableList()
	{
		List<String> tableList = new ArrayList<>();
		if(tables != null)
		{
			tableList.addAll(tables);
		}
		else if(properties.get("Query") != null)
		{
			Matcher matcher = TABLE.matcher(properties.get("Query").toString());
			while(matcher.find())
			{
				tableList.add(matcher.group(1));
			}
		}
		return tableList;
	}
}
