/*
 * Intercepts calls to DataSourceBean's executeQuery, executeUpdate, executeDeleteSQL and
 * executeBatch, and before each one runs the SQL string through an access check. Each
 * before-advice logs the join point at FINE level and then hands the SQL to
 * interceptRelationalAPIRequest. That method parses the SQL into table names and an operation and
 * passes them to AuthorizeURL.checkDBAccess, so an IAMSecurityException stops the database call.
 * The static initializer creates the single aspect instance that aspectOf returns to the AspectJ
 * runtime, and it records any failure that happens while doing so.
 */
package com.zoho.security.appfirewall.aj;

import com.adventnet.ds.ResultSetHandler;
import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.security.appfirewall.AuthorizeURL;
import com.zoho.security.appfirewall.sql.SQLQuery;
import com.zoho.security.appfirewall.sql.SQLQueryParser;
import com.zoho.security.appfirewall.util.Util;

import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Class used for intercepting all DB access in case of Relational API's
 * 
 * */

@Aspect
public class DBAspectInterrupter{
    
    private static final Logger LOGGER;
    /**
     * Holds whatever was thrown during static initialization, so that aspectOf can report it as
     * the cause when no instance exists.
     */
    private static Throwable initFailureCause;
    /**
     * Stays null if postClinit did not complete, which makes hasAspect false and aspectOf throw.
     */
    public static DBAspectInterrupter perSingletonInstance;

    static {
        Logger logger = null;
        try {
            logger = Logger.getLogger(DBAspectInterrupter.class.getName());
            postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
        // Assigned after the try block so the final field is set exactly once; if getLogger itself
        // threw, it is null.
        LOGGER = logger;
    }
        
// ###################################  Pointcut In Case of executeQuery ###################################################################################################
    
    @Pointcut(value = "(call(* com.adventnet.ds.DataSourceBean.executeQuery(..)) && args(rsHandlerClass, sql, values))", argNames = "rsHandlerClass,sql,values")
    void dbrelexequery(Class<ResultSetHandler> rsHandlerClass, String sql, Object[] values){
    }
    
    /**
     * The bound rsHandlerClass and values are not used; only the SQL string is checked.
     */
    @Before(value = "dbrelexequery(rsHandlerClass, sql, values)", argNames = "rsHandlerClass,sql,values")
    public void beforeDbrelexequery(Class<ResultSetHandler> rsHandlerClass, String sql, Object[] values, JoinPoint.StaticPart thisJoinPointStaticPart){
        LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
        interceptRelationalAPIRequest(sql);
    }
    
    
// #################################### Pointcut In Case of executeUpdate ##################################################################################################
    
    @Pointcut(value = "(call(* com.adventnet.ds.DataSourceBean.executeUpdate(..)) && args(sql, values))", argNames = "sql,values")
    void dbrelexeupdate(String sql, Object[] values){
    }
    
    @Before(value = "dbrelexeupdate(sql, values)", argNames = "sql,values")
    public void beforeDbrelexeupdate(String sql, Object[] values, JoinPoint.StaticPart thisJoinPointStaticPart){
        LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
        interceptRelationalAPIRequest(sql);
    }
    
    
// ################################### Pointcut In Case of executeDeleteSQL ###################################################################################################
    
    @Pointcut(value = "(call(* com.adventnet.ds.DataSourceBean.executeDeleteSQL(..)) && args(sql, values))", argNames = "sql,values")
    void dbrelexedelete(String sql, Object[] values){
    }
    
    @Before(value = "dbrelexedelete(sql, values)", argNames = "sql,values")
    public void beforeDbrelexedelete(String sql, Object[] values, JoinPoint.StaticPart thisJoinPointStaticPart){
        LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
        interceptRelationalAPIRequest(sql);
    }
    
// ################################### Pointcut In Case of executeBatch ###################################################################################################
    
    @Pointcut(value = "(call(* com.adventnet.ds.DataSourceBean.executeBatch(..)) && args(sql, paramsList))", argNames = "sql,paramsList")
    void dbrelexebatch(String sql, Collection<Object[]> paramsList){
    }
    
    /**
     * Only the batch's SQL string is checked, once per call, whatever the size of paramsList.
     */
    @Before(value = "dbrelexebatch(sql, paramsList)", argNames = "sql,paramsList")
    public void beforeDbrelexebatch(String sql, Collection<Object[]> paramsList, JoinPoint.StaticPart thisJoinPointStaticPart){
        LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
        interceptRelationalAPIRequest(sql);
    }
    
    private void interceptRelationalAPIRequest(String sql) {
        try {
            // When Util.interceptRequest returns false, the SQL is neither parsed nor checked, and
            // the database call goes ahead.
            if (Util.interceptRequest()) {
                SQLQuery query = SQLQueryParser.parse(sql);
                // A null parse result is only logged, so SQL the parser cannot handle is not
                // checked.
                if (query != null) {
                    AuthorizeURL.checkDBAccess(query.getTableNamesList(), query.getOperation(), true);
                } else {
                    LOGGER.log(Level.WARNING, "\n Relational API : Query Object Null For the sql string  : {0} \n ", sql);
                }
            }
        } 
        catch(IAMSecurityException e){
            // The security exception is rethrown so that it reaches the caller before the database
            // method runs. Any other exception is only logged.
            throw e;
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, new StringBuilder("\n AppFirewall Exception : \n ").append(ex).toString());
        }
    }

    /**
     * Returns the instance made in the static initializer. If it is missing, initFailureCause is
     * attached to the NoAspectBoundException.
     */
    public static DBAspectInterrupter aspectOf() {
        if (perSingletonInstance == null) {
            throw new NoAspectBoundException("com_zoho_security_appfirewall_aj_DBAspectInterrupter",
                    initFailureCause);
        }
        return perSingletonInstance;
    }

    public static boolean hasAspect() {
        if (perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    /**
     * Called inside the static initializer's try block, so a failure here is captured in
     * initFailureCause rather than failing class loading.
     */
    private static void postClinit() {
        perSingletonInstance = new DBAspectInterrupter();
    }
}
