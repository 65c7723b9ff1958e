// Stand-in for the persistence API's table definition (outside code): a table name and its
// column definitions (SQL).
package com.adventnet.db.persistence.metadata;

public class TableDefinition
{
	private final String tableName;
	private final String columns;

	public TableDefinition(String tableName, String columns)
	{
		this.tableName = tableName;
		this.columns = columns;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getCreateSQL()
	{
		return "CREATE TABLE " + tableName + " (" + columns + ")";
	}
}
