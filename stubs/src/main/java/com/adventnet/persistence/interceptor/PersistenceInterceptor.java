// Stand-in for the persistence API's interceptor (outside code): one link of the chain every
// persistence request passes before the database.
package com.adventnet.persistence.interceptor;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

public interface PersistenceInterceptor
{
	void setBeanConfiguration(DataObject beanConfiguration);

	void setNextInterceptor(PersistenceInterceptor nextInterceptor);

	Object process(PersistenceRequest request) throws DataAccessException;
}
