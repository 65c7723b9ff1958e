// Stand-in for the query API's alter operation (outside code): ADD, DELETE or MODIFY of a column.
package com.adventnet.ds.query;

public class AlterOperation
{
	private final int operationType;
	private final String column;

	public AlterOperation(int operationType, String column)
	{
		this.operationType = operationType;
		this.column = column;
	}

	public int getOperationType()
	{
		return operationType;
	}

	public String getColumn()
	{
		return column;
	}
}
