// Stand-in for the query API's alter table query (outside code): operation types 1 ADD_COLUMN,
// 2 DELETE_COLUMN, 3 MODIFY_COLUMN.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class AlterTableQueryImpl implements AlterTableQuery
{
	private final String tableName;
	private final List<AlterOperation> operations = new ArrayList<>();

	public AlterTableQueryImpl(String tableName)
	{
		this.tableName = tableName;
	}

	public void addAlterOperation(AlterOperation operation)
	{
		operations.add(operation);
	}

	@Override
	public String getTableName()
	{
		return tableName;
	}

	@Override
	public List getAlterOperations()
	{
		return operations;
	}

	public static String getOperationString(int operationType)
	{
		switch(operationType)
		{
			case 1:
				return "ADD_COLUMN";
			case 2:
				return "DELETE_COLUMN";
			case 3:
				return "MODIFY_COLUMN";
			default:
				return "NONE";
		}
	}

	@Override
	public String toString()
	{
		return "ALTER TABLE " + tableName + " " + operations.size() + " operation(s)";
	}
}
