/*
 * Holds one SQL statement, trimmed on construction, plus the table names and operation code that
 * the parser in this package records through the package-private setters.
 */
package com.zoho.security.appfirewall.sql;

import java.util.ArrayList;
import java.util.List;

public class SQLQuery {
	
	private String sqlString = null;
	private List<String> tableNamesList = new ArrayList<String>();
	private int operation = 0;
	
	public SQLQuery(String sql) {
		// A null sql throws NullPointerException from trim.
		this.sqlString = sql.trim();
	}
	
	public String getSQLString() {
		return sqlString;
	}
	
	void addTableName (String tableName) {
		this.tableNamesList.add(tableName);
	}
	
	public List<String> getTableNamesList() {
		return this.tableNamesList;
	}
	
	void setOperation(int operation) {
		this.operation = operation;
	}
	
	public int getOperation() {
		return this.operation;
	}

}
