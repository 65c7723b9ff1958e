/*
 * Declares the database calls a bean offers: metadata lookups, queries returning a DataSet or a
 * ResultSetHandler, updates, raw SQL execution, table creation, alteration and dropping, and
 * batches. Each call names its SQL through a prepared statement, a Query, a query key or SQL text,
 * and many take an explicit Connection.
 */
package com.zoho.security.ds.db;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.ResultSetHandler;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.persistence.DataAccessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

/**
 * RelationalAPI's calls, each first handed as a persistence request to the bean's interceptor
 * chain.
 */
public interface RelationalAPIBean {

	String getDatabaseProductName() throws SQLException;

	String getDatabaseProductVersion() throws SQLException;

	/**
	 * Two forms for an already prepared statement: one with a list of select columns, one with a
	 * Query.
	 */
	DataSet executeQuery(PreparedStatement prstmt, List selectColumns) throws SQLException, DataAccessException;

	DataSet executeQuery(PreparedStatement prstmt, Query query) throws SQLException, DataAccessException;

	<T extends ResultSetHandler> T executeQuery(Class<T> rsHandlerClass, String pStmtSql, Connection conn, Object... values) throws SQLException, DataAccessException;

	<T extends ResultSetHandler> T executeQuery(Class<T> rsHandlerClass, String pStmtSql, Object... values) throws SQLException, DataAccessException;

	/**
	 * Runs a Query on the given connection, with its select SQL given explicitly or, in the next
	 * form, not given, which is why that form can throw QueryConstructionException.
	 */
	DataSet executeQuery(Query query, Connection conn, String selectSQL) throws SQLException,DataAccessException;

	DataSet executeQuery(Query query, Connection conn) throws SQLException, QueryConstructionException, DataAccessException;

	/**
	 * Looks up a query by key, optionally filling template values given as an array or a map.
	 */
	DataSet executeQueryWithKey(String queryKey, Connection conn) throws SQLException, QueryConstructionException, DataAccessException;

	DataSet executeQueryWithKey(String queryKey, Object[] templateValues, Connection conn) throws SQLException, QueryConstructionException,DataAccessException;

	DataSet executeQueryWithKey(String queryKey, Map templateValues, Connection conn) throws SQLException,QueryConstructionException, DataAccessException;

	DataSet executeQueryForSQL(String sql, Map templateValues, Connection conn) throws SQLException,QueryConstructionException, DataAccessException;

	/**
	 * Updates through a prepared statement, or through SQL text with bound values.
	 */
	int executeUpdate(PreparedStatement prstmt) throws SQLException, DataAccessException;

	int executeUpdate(String pStmtSql, Object... values) throws SQLException, DataAccessException;

	void execute(String sqlString) throws SQLException, DataAccessException;

	void execute(Connection conn, String sqlString) throws SQLException, DataAccessException;

	List getTables(String schemaName) throws SQLException, DataAccessException;

	/**
	 * Create one table from SQL text or a TableDefinition, optionally with extra options, along
	 * with a list of related tables.
	 */
	void createTable(String createSQL, List relatedTables) throws SQLException, DataAccessException;

	void createTable(TableDefinition tabDefn, List relatedTables) throws SQLException, DataAccessException;

	void createTable(TableDefinition tabDefn,String createTableOptions, List relatedTables) throws SQLException, DataAccessException;

	/**
	 * Create several tables for a schema, for one data source, or for a list of data sources.
	 */
	void createTables(String schemaName, List tableDefn, List tablesPresent) throws SQLException, DataAccessException;

	void createTables(String dataSourceName, List tableNames) throws QueryConstructionException, SQLException, DataAccessException;

	void createTables(List dataSourceNames, List tableNames) throws QueryConstructionException, SQLException, DataAccessException;

	void alterTable(AlterTableQuery alterTableQuery)throws QueryConstructionException, SQLException, DataAccessException;

	/**
	 * Drops a table, with the cascade flag and related tables passed through.
	 */
	void dropTable(String tableName, boolean cascade, List relatedTables) throws SQLException, DataAccessException;

	/**
	 * Runs the queries as a batch on a prepared or plain statement and returns an int array.
	 */
	int[] executeBatch(PreparedStatement prstmt, String[] queries) throws DataAccessException, SQLException;

	int[] executeBatch(Statement stmt, String[] queries) throws DataAccessException, SQLException;
}
