// Stand-in for the data-source API's result handler (outside code): turns a JDBC result set into
// the value executeQuery returns.
package com.adventnet.ds;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetHandler
{
	Object handle(ResultSet resultSet) throws SQLException;
}
