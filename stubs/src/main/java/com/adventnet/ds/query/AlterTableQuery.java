// Stand-in for the query API's alter table query (outside code).
package com.adventnet.ds.query;

import java.util.List;

public interface AlterTableQuery
{
	String getTableName();

	List getAlterOperations();
}
