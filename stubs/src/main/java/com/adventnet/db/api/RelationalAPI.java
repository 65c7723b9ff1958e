// Stand-in for the persistence API's RelationalAPI (outside code): runs the statements over JDBC
// on the database of the system property "relational.api.jdbc.url" (default an H2 in-memory
// database), values always bound as parameters. Table definitions given to createTable are kept,
// so createTables can create tables by name.
package com.adventnet.db.api;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.ResultSetHandler;
import com.adventnet.ds.query.AlterOperation;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Query;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RelationalAPI
{
	private static final RelationalAPI INSTANCE = new RelationalAPI();
	private final Map<String, TableDefinition> definitions = new ConcurrentHashMap<>();

	public static RelationalAPI getInstance()
	{
		return INSTANCE;
	}

	public Connection getConnection() throws SQLException
	{
		return DriverManager.getConnection(System.getProperty("relational.api.jdbc.url", "jdbc:h2:mem:relational;DB_CLOSE_DELAY=-1"));
	}

	private static PreparedStatement prepare(Connection connection, String sql, Object... values) throws SQLException
	{
		PreparedStatement statement = connection.prepareStatement(sql);
		for(int i = 0; values != null && i < values.length; i++)
		{
			statement.setObject(i + 1, values[i]);
		}
		return statement;
	}

	public DataSet executeQuery(PreparedStatement statement, List selectColumns) throws SQLException
	{
		try(ResultSet resultSet = statement.executeQuery())
		{
			return new DataSet(resultSet);
		}
	}

	public DataSet executeQuery(PreparedStatement statement, Query query) throws SQLException
	{
		return executeQuery(statement, (List) null);
	}

	public <T extends ResultSetHandler> T executeQuery(Class<T> handlerClass, String sql, Connection connection, Object... values) throws SQLException
	{
		try(PreparedStatement statement = prepare(connection, sql, values); ResultSet resultSet = statement.executeQuery())
		{
			T handler = handlerClass.getDeclaredConstructor().newInstance();
			handler.handle(resultSet);
			return handler;
		}
		catch(ReflectiveOperationException e)
		{
			throw new SQLException("Unable to create the result handler " + handlerClass.getName(), e);
		}
	}

	public <T extends ResultSetHandler> T executeQuery(Class<T> handlerClass, String sql, Object... values) throws SQLException
	{
		try(Connection connection = getConnection())
		{
			return executeQuery(handlerClass, sql, connection, values);
		}
	}

	public DataSet executeQuery(Query query, Connection connection, String selectSQL) throws SQLException
	{
		return executeQueryForSQL(selectSQL, null, connection);
	}

	public DataSet executeQuery(Query query, Connection connection) throws SQLException
	{
		return executeQueryForSQL(query.toString(), null, connection);
	}

	/**
	 * The key is the query's SQL, with "?" parameters.
	 */
	public DataSet executeQueryWithKey(String queryKey, Connection connection) throws SQLException
	{
		return executeQueryWithKey(queryKey, (Object[]) null, connection);
	}

	public DataSet executeQueryWithKey(String queryKey, Object[] templateValues, Connection connection) throws SQLException
	{
		try(PreparedStatement statement = prepare(connection, queryKey, templateValues))
		{
			return executeQuery(statement, (List) null);
		}
	}

	/**
	 * The map's values are bound to the "?" parameters in the map's order.
	 */
	public DataSet executeQueryWithKey(String queryKey, Map templateValues, Connection connection) throws SQLException
	{
		return executeQueryForSQL(queryKey, templateValues, connection);
	}

	public DataSet executeQueryForSQL(String sql, Map templateValues, Connection connection) throws SQLException
	{
		return executeQueryWithKey(sql, templateValues == null ? null : templateValues.values().toArray(), connection);
	}

	public int executeUpdate(PreparedStatement statement) throws SQLException
	{
		return statement.executeUpdate();
	}

	public int executeUpdate(String sql, Object... values) throws SQLException
	{
		try(Connection connection = getConnection(); PreparedStatement statement = prepare(connection, sql, values))
		{
			return statement.executeUpdate();
		}
	}

	public void execute(String sql) throws SQLException
	{
		try(Connection connection = getConnection())
		{
			execute(connection, sql);
		}
	}

	public void execute(Connection connection, String sql) throws SQLException
	{
		try(Statement statement = connection.createStatement())
		{
			statement.execute(sql);
		}
	}

	public List getTables(String schemaName) throws SQLException
	{
		List<String> tables = new ArrayList<>();
		try(Connection connection = getConnection(); ResultSet resultSet = connection.getMetaData().getTables(null, schemaName, "%", new String[]{"TABLE"}))
		{
			while(resultSet.next())
			{
				tables.add(resultSet.getString("TABLE_NAME"));
			}
		}
		return tables;
	}

	public void createTable(String createSQL, List relatedTables) throws SQLException
	{
		execute(createSQL);
	}

	public void createTable(TableDefinition definition, List relatedTables) throws SQLException
	{
		createTable(definition, null, relatedTables);
	}

	public void createTable(TableDefinition definition, String createTableOptions, List relatedTables) throws SQLException
	{
		execute(definition.getCreateSQL() + (createTableOptions == null ? "" : " " + createTableOptions));
		definitions.put(definition.getTableName().toUpperCase(), definition);
	}

	/**
	 * Creates each definition whose table is not among the present ones.
	 */
	public void createTables(String schemaName, List tableDefinitions, List tablesPresent) throws SQLException
	{
		for(Object definition : tableDefinitions)
		{
			if(tablesPresent == null || !tablesPresent.contains(((TableDefinition) definition).getTableName()))
			{
				createTable((TableDefinition) definition, null);
			}
		}
	}

	/**
	 * Creates the named tables, from their kept definitions, that the database does not hold.
	 */
	public void createTables(String dataSourceName, List tableNames) throws SQLException
	{
		List present = getTables(null);
		for(Object name : tableNames)
		{
			TableDefinition definition = definitions.get(name.toString().toUpperCase());
			if(definition != null && !present.contains(name.toString().toUpperCase()))
			{
				createTable(definition, null);
			}
		}
	}

	public void createTables(List dataSourceNames, List tableNames) throws SQLException
	{
		for(Object dataSourceName : dataSourceNames)
		{
			createTables(dataSourceName.toString(), tableNames);
		}
	}

	public void alterTable(AlterTableQuery alterTableQuery) throws SQLException
	{
		for(Object item : alterTableQuery.getAlterOperations())
		{
			AlterOperation operation = (AlterOperation) item;
			String kind = AlterTableQueryImpl.getOperationString(operation.getOperationType());
			String clause = kind.startsWith("ADD") ? "ADD COLUMN " : kind.startsWith("DELETE") ? "DROP COLUMN " : "ALTER COLUMN ";
			execute("ALTER TABLE " + alterTableQuery.getTableName() + " " + clause + operation.getColumn());
		}
	}

	public void dropTable(String tableName, boolean cascade, List relatedTables) throws SQLException
	{
		execute("DROP TABLE " + tableName + (cascade ? " CASCADE" : ""));
	}

	public int[] executeBatch(Statement statement) throws SQLException
	{
		return statement.executeBatch();
	}
}
