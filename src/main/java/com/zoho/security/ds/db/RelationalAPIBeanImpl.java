/*
 * Wraps RelationalAPI so that each database call first sends a persistence request through a chain
 * of interceptors and then delegates to the RelationalAPI singleton. initialize builds the chain
 * from bean configuration rows and must run first, because baseInterceptor stays null until then.
 * Methods that take SQL text classify it by its leading keyword into a create, modify, delete or
 * retrieve request carrying the SQL under "Query". Table-level methods send a bare request of the
 * matching kind. While a request is being processed, a thread-local exposes this bean through
 * getRef so interceptors can reach it.
 */
package com.zoho.security.ds.db;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.ResultSetHandler;
import com.adventnet.ds.query.AlterOperation;
import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.Query;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.mfw.bean.Initializable;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.interceptor.CreatePersistenceRequest;
import com.adventnet.persistence.interceptor.DeletePersistenceRequest;
import com.adventnet.persistence.interceptor.ModifyPersistenceRequest;
import com.adventnet.persistence.interceptor.PersistenceInterceptor;
import com.adventnet.persistence.interceptor.PersistenceRequest;
import com.adventnet.persistence.interceptor.RetrievePersistenceRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RelationalAPIBeanImpl implements Initializable, RelationalAPIBean {
	private static final Logger LOGGER = Logger.getLogger(RelationalAPIBeanImpl.class.getName());
	
	/**
	 * Holds the bean whose interceptor chain is running on this thread; it is set and restored
	 * only inside process.
	 */
	private static ThreadLocal<RelationalAPIBean> ref = new ThreadLocal<RelationalAPIBean>();
	
	private PersistenceInterceptor baseInterceptor = null;
	@Override
	public void initialize(DataObject beanDO) throws Exception {
		LOGGER.log(Level.FINEST, "BeanDO :: {0}", beanDO);
		
		// Each BeanInterceptor row names a class that is loaded by name, created through its
		// no-argument constructor and given the whole bean DataObject.
		Iterator<?> rows = beanDO.getRows("BeanInterceptor");
		List<PersistenceInterceptor> interceptors = new ArrayList<>();
		while(rows.hasNext())
		{
			Row interceptorRow = (Row)rows.next();
			String interceptorName = (String) interceptorRow.get("CLASSNAME");
			PersistenceInterceptor interceptor = (PersistenceInterceptor) Class.forName(interceptorName).newInstance();
			interceptor.setBeanConfiguration(beanDO);
			interceptors.add(interceptor);
		}
		
		PersistenceInterceptor interceptor = null;
		// The first configured interceptor is the chain head. With no rows, get(0) throws
		// IndexOutOfBoundsException and initialize fails.
		baseInterceptor = interceptors.get(0);
		PersistenceInterceptor current = baseInterceptor;
		// Links the interceptors in row order, so rows A, B, C give A→B→C.
		for(int j = 1; j<interceptors.size();j++)
		{
			interceptor = interceptors.get(j);
			current.setNextInterceptor(interceptor);
			current = interceptor;
		}
		
	}
	
	/**
	 * Returns a bean only while process is running on the calling thread; outside that it returns
	 * whatever was restored, null by default.
	 */
	public static RelationalAPIBean getRef()
	{
		return ref.get();
	}
	
	private Object process(PersistenceRequest persistenceRequest)throws DataAccessException
	{
		// The new ThreadLocal only holds the previous value. The finally block restores it even
		// when an interceptor throws, so nested calls leave the outer bean in place.
		ThreadLocal<RelationalAPIBean> oldRef = new ThreadLocal<RelationalAPIBean>();
		try{
			oldRef.set(ref.get());
			ref.set(this);
			// Callers discard this result, so an interceptor can stop the database call only by
			// throwing, which skips the delegation after it.
			return baseInterceptor.process(persistenceRequest);
		}
		finally
		{
			ref.set(oldRef.get());
		}
	}

	private void checkOperationTypeAndProcess(String query) throws DataAccessException{
		// The match is a case-insensitive prefix test with no trimming. "INSERT INTO t" becomes a
		// create request, "Select 1" a retrieve request, and " select 1" (leading space) or "with
		// ..." falls through to UNKNOWN_OPERATION.
		if(query.toLowerCase().startsWith("insert")
				|| query.toLowerCase().startsWith("create")){
			CreatePersistenceRequest createPersistenceRequest = new CreatePersistenceRequest((Row) null);
			createPersistenceRequest.setRequestProperty("Query", query);
			process(createPersistenceRequest);
			
		}else if(query.toLowerCase().startsWith("update")
				|| query.toLowerCase().startsWith("alter")
				|| query.toLowerCase().startsWith("rename")){

			ModifyPersistenceRequest modifyPersistenceRequest = new ModifyPersistenceRequest((DataObject) null);
			modifyPersistenceRequest.setRequestProperty("Query", query);
			process(modifyPersistenceRequest);
			
		}else if(query.toLowerCase().startsWith("delete")
				|| query.toLowerCase().startsWith("drop")
				|| query.toLowerCase().startsWith("truncate") ){
			
			DeletePersistenceRequest deletePersistenceRequest = new DeletePersistenceRequest((DeleteQuery) null);
			deletePersistenceRequest.setRequestProperty("Query", query);
			process(deletePersistenceRequest);
			
		}else if(query.toLowerCase().startsWith("select")){			
			RetrievePersistenceRequest retrievePersistenceRequest = new RetrievePersistenceRequest((Query) null);
			retrievePersistenceRequest.setRequestProperty("Query", query);
			process(retrievePersistenceRequest);
		
		}else{
			// The unchecked exception is thrown before any interceptor or database call runs.
			throw new RuntimeException("UNKNOWN_OPERATION");	
		}
	}
	
	private RelationalAPI getInstance()
	{
		return RelationalAPI.getInstance();
	}
	
	@Override
	public String getDatabaseProductName() throws SQLException {
		// Metadata is read over a short-lived connection that try-with-resources closes; no
		// interceptor is consulted.
		try (Connection connection = getInstance().getConnection()) {
			return connection.getMetaData().getDatabaseProductName();
		}
	}

	@Override
	public String getDatabaseProductVersion() throws SQLException {
		try (Connection connection = getInstance().getConnection()) {
			return connection.getMetaData().getDatabaseProductVersion();
		}
	}
	
	@Override
	public DataSet executeQuery(PreparedStatement prstmt, List selectColumns) throws SQLException, DataAccessException {
		String preparedStatement =prstmt.toString();
		// Some drivers' toString puts the class name before the SQL. Only the second
		// space-separated token is kept, which is enough for the keyword test: "Cls select * from
		// t" yields "select".
		if (preparedStatement.startsWith(prstmt.getClass().getName())){
			preparedStatement = prstmt.toString().split(" ")[1];
		}
		checkOperationTypeAndProcess(preparedStatement);
		return getInstance().executeQuery(prstmt, selectColumns);
	}

	@Override
	public DataSet executeQuery(PreparedStatement prstmt, Query query) throws SQLException, DataAccessException {
		String preparedStatement =prstmt.toString();
		if (preparedStatement.startsWith(prstmt.getClass().getName())){
			preparedStatement = prstmt.toString().split(" ")[1];
		}
		checkOperationTypeAndProcess(preparedStatement);
		return getInstance().executeQuery(prstmt, query);
	}

	@Override
	public <T extends ResultSetHandler> T executeQuery(Class<T> rsHandlerClass, String pStmtSql, Connection conn, Object... values) throws SQLException, DataAccessException {
		checkOperationTypeAndProcess(pStmtSql);
		return getInstance().executeQuery(rsHandlerClass, pStmtSql, conn, values);
	}

	@Override
	public <T extends ResultSetHandler> T executeQuery(Class<T> rsHandlerClass, String pStmtSql, Object... values) throws SQLException, DataAccessException {
		checkOperationTypeAndProcess(pStmtSql);
		return getInstance().executeQuery(rsHandlerClass, pStmtSql, values);
	}

	@Override
	public DataSet executeQuery(Query query, Connection conn, String selectSQL) throws SQLException,DataAccessException {
		checkOperationTypeAndProcess(selectSQL);
		return getInstance().executeQuery(query, conn, selectSQL);
	}

	@Override
	public DataSet executeQuery(Query query, Connection conn) throws SQLException, QueryConstructionException, DataAccessException {
		// The Query's toString text is classified, so it must begin with an SQL keyword.
		checkOperationTypeAndProcess(query.toString());
		return getInstance().executeQuery(query, conn);
	}

	@Override
	public DataSet executeQueryWithKey(String queryKey, Connection conn) throws SQLException, QueryConstructionException, DataAccessException {
		// The query key itself is classified as SQL text, so a key not starting with a recognised
		// keyword throws UNKNOWN_OPERATION.
		checkOperationTypeAndProcess(queryKey);
		return getInstance().executeQueryWithKey(queryKey, conn);
	}

	@Override
	public DataSet executeQueryWithKey(String queryKey, Object[] templateValues, Connection conn) throws SQLException, QueryConstructionException,DataAccessException {
		checkOperationTypeAndProcess(queryKey);
		return getInstance().executeQueryWithKey(queryKey, templateValues, conn);
	}

	@Override
	public DataSet executeQueryWithKey(String queryKey, Map templateValues, Connection conn) throws SQLException,QueryConstructionException, DataAccessException {
		checkOperationTypeAndProcess(queryKey);
		return getInstance().executeQueryWithKey(queryKey, templateValues, conn);
	}

	@Override
	public DataSet executeQueryForSQL(String sql, Map templateValues, Connection conn) throws SQLException,QueryConstructionException, DataAccessException {
		checkOperationTypeAndProcess(sql);
		return getInstance().executeQueryForSQL(sql, templateValues, conn);
	}

	@Override
	public int executeUpdate(PreparedStatement prstmt) throws SQLException, DataAccessException {
		String preparedStatement =prstmt.toString();
		if (preparedStatement.startsWith(prstmt.getClass().getName())){
			preparedStatement = prstmt.toString().split(" ")[1];
		}
		checkOperationTypeAndProcess(preparedStatement);
		return getInstance().executeUpdate(prstmt);
	}

	@Override
	public int executeUpdate(String pStmtSql, Object... values) throws SQLException, DataAccessException {
		checkOperationTypeAndProcess(pStmtSql);
		return getInstance().executeUpdate(pStmtSql, values);
	}

	@Override
	public void execute(String sqlString) throws SQLException, DataAccessException {
		checkOperationTypeAndProcess(sqlString);
		getInstance().execute(sqlString);
		
	}

	@Override
	public void execute(Connection conn, String sqlString) throws SQLException, DataAccessException {
		checkOperationTypeAndProcess(sqlString);
		getInstance().execute(conn, sqlString);
		
	}

	@Override
	public List getTables(String schemaName) throws SQLException, DataAccessException {
		// Sends a retrieve request with no "Query" property, so interceptors see only the request
		// type.
		process(new RetrievePersistenceRequest((Query) null));
		return getInstance().getTables(schemaName);
	}

	@Override
	public void createTable(String createSQL, List relatedTables) throws SQLException, DataAccessException {
		// Every createTable and createTables variant sends a bare create request before
		// delegating.
		process(new CreatePersistenceRequest((Row) null));
		getInstance().createTable(createSQL, relatedTables);
		
	}

	@Override
	public void createTable(TableDefinition tabDefn, List relatedTables)
			throws SQLException, DataAccessException {
		process(new CreatePersistenceRequest((Row) null));
		getInstance().createTable(tabDefn, relatedTables);
		
	}

	@Override
	public void createTable(TableDefinition tabDefn,String createTableOptions, List relatedTables) throws SQLException, DataAccessException {
		process(new CreatePersistenceRequest((Row) null));
		getInstance().createTable(tabDefn, createTableOptions, relatedTables);
		
	}

	@Override
	public void createTables(String schemaName, List tableDefn, List tablesPresent) throws SQLException, DataAccessException {
		process(new CreatePersistenceRequest((Row) null));
		getInstance().createTables(schemaName, tableDefn, tablesPresent);		
	}

	@Override
	public void createTables(String dataSourceName, List tableNames) throws QueryConstructionException, SQLException, DataAccessException {
		process(new CreatePersistenceRequest((Row) null));
		getInstance().createTables(dataSourceName, tableNames);
	}

	@Override
	public void createTables(List dataSourceNames, List tableNames) throws QueryConstructionException, SQLException, DataAccessException {
		process(new CreatePersistenceRequest((Row) null));
		getInstance().createTables(dataSourceNames, tableNames);
	}

	@Override
	public void alterTable(AlterTableQuery alterTableQuery)throws QueryConstructionException, SQLException, DataAccessException {
		// Only the first alter operation decides the request type: ADD… maps to create, DELETE… to
		// delete, NONE is rejected, and anything else maps to modify. All operations are still
		// passed on to RelationalAPI.
		String alterOperation = AlterTableQueryImpl.getOperationString(((AlterOperation)alterTableQuery.getAlterOperations().get(0)).getOperationType());
		if(alterOperation.startsWith("ADD")){
			process(new CreatePersistenceRequest((Row) null));
		}else if(alterOperation.startsWith("DELETE")){
			process(new DeletePersistenceRequest((DeleteQuery) null));
		}else if(alterOperation.startsWith("NONE")){
			throw new RuntimeException("This operation '"+alterOperation+"' using "
					+ "alterTableQuery '"+alterTableQuery+"' is not supported");
		}else{
			process(new ModifyPersistenceRequest((DataObject) null));
		}
		getInstance().alterTable(alterTableQuery);
		
	}
	
	@Override
	public void dropTable(String tableName, boolean cascade, List relatedTables) throws SQLException, DataAccessException {
		// Dropping a table is reported to the interceptors as a delete request.
		process(new DeletePersistenceRequest((DeleteQuery) null));
		getInstance().dropTable(tableName, cascade, relatedTables);		
	}

	@Override
	public int[] executeBatch(PreparedStatement prstmt, String[] queries) throws DataAccessException, SQLException {
		// Clears any earlier batch entries. Each query is checked before it is added, so ["insert
		// …", "foo"] adds the insert, throws on "foo" and executes nothing.
		prstmt.clearBatch();
		for(String query:queries) {
			checkOperationTypeAndProcess(query);
			prstmt.addBatch(query);
		}
		return getInstance().executeBatch(prstmt);
	}

	@Override
	public int[] executeBatch(Statement stmt, String[] queries) throws DataAccessException, SQLException {		
		// Same check-then-add order as the PreparedStatement variant, applied to a plain
		// Statement.
		stmt.clearBatch();
		for(String query:queries){
			checkOperationTypeAndProcess(query);
			stmt.addBatch(query);
		}
		return getInstance().executeBatch(stmt);
	}
}
