/*
 * Persistence interceptor that checks the tables of database requests before passing them down the
 * interceptor chain. For operation types other than 604 with a non-empty table list, it hands a
 * copy of the tables and the operation type to AuthorizeURL.checkDBAccess. It then forwards the
 * request to the next interceptor.
 */
package com.zoho.security.appfirewall.interceptor;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.interceptor.PersistenceInterceptor;
import com.adventnet.persistence.interceptor.PersistenceRequest;
import com.zoho.security.appfirewall.AuthorizeURL;
import com.zoho.security.appfirewall.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBInterceptor implements PersistenceInterceptor {

    private static final Logger LOGGER = Logger.getLogger(DBInterceptor.class.getName());

    PersistenceInterceptor nextPI = null;

    public DBInterceptor() throws DataAccessException  {

    }

    public String getInterceptorName() {
        return DBInterceptor.class.getName();
    }
 

    public void setBeanConfiguration(DataObject beanDO) { }

    @Override
    public Object process(PersistenceRequest pRequest) throws DataAccessException {
        if(pRequest.getOperationType() != 604) { // operation type 604 is passed on without a check

           if(pRequest.getTableList() == null || pRequest.getTableList().isEmpty()) {
        	   // A null or empty table list is only logged, with the current request URI, or null
        	   // when there is none. The request still goes on down the chain.
        	   LOGGER.log(Level.WARNING, "Null or Empty Table List via Persistence for the URL : {0}", Util.getCurrentRequest() == null ? null : Util.getCurrentRequest().getRequestURI());
           } else {
			   int operation = pRequest.getOperationType();
			   List<String> tableList = new ArrayList<>(pRequest.getTableList()); // work on a copy of the table list
			   
			   LOGGER.log(Level.FINE, "DB Access intercepted for the DB Operation : {0} ",operation);
			   
			   AuthorizeURL.checkDBAccess(tableList, operation,false);
		   }
        }
        // setNextInterceptor must have been called first; with nextPI null this throws
        // NullPointerException.
        return nextPI.process(pRequest);
    }


	public void setNextInterceptor(PersistenceInterceptor nextPI) { 
		this.nextPI = nextPI;
	}

	public void cleanup() { }
}
