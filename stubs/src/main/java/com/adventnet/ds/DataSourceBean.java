// Stand-in for the data-source API's DataSourceBean (outside code): runs the SQL over JDBC (H2 in
// the example), values always bound as parameters.
package com.adventnet.ds;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

public class DataSourceBean
{
	private final String jdbcUrl;

	public DataSourceBean(String jdbcUrl)
	{
		this.jdbcUrl = jdbcUrl;
	}

	public Object executeQuery(Class<? extends ResultSetHandler> handlerClass, String sql, Object[] values) throws SQLException, ReflectiveOperationException
	{
		try(Connection connection = DriverManager.getConnection(jdbcUrl); PreparedStatement statement = prepare(connection, sql, values);
				ResultSet resultSet = statement.executeQuery())
		{
			return handlerClass.getDeclaredConstructor().newInstance().handle(resultSet);
		}
	}

	public int executeUpdate(String sql, Object[] values) throws SQLException
	{
		try(Connection connection = DriverManager.getConnection(jdbcUrl); PreparedStatement statement = prepare(connection, sql, values))
		{
			return statement.executeUpdate();
		}
	}

	public int executeDeleteSQL(String sql, Object[] values) throws SQLException
	{
		return executeUpdate(sql, values);
	}

	public int[] executeBatch(String sql, Collection<Object[]> paramsList) throws SQLException
	{
		try(Connection connection = DriverManager.getConnection(jdbcUrl); PreparedStatement statement = connection.prepareStatement(sql))
		{
			for(Object[] values : paramsList)
			{
				bind(statement, values);
				statement.addBatch();
			}
			return statement.executeBatch();
		}
	}

	private static PreparedStatement prepare(Connection connection, String sql, Object[] values) throws SQLException
	{
		PreparedStatement statement = connection.prepareStatement(sql);
		bind(statement, values);
		return statement;
	}

	private static void bind(PreparedStatement statement, Object[] values) throws SQLException
	{
		for(int i = 0; values != null && i < values.length; i++)
		{
			statement.setObject(i + 1, values[i]);
		}
	}
}
