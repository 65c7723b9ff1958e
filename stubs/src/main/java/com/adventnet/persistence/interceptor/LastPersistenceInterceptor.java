// Stand-in for the persistence API's chain end (outside code): the last interceptor, after which
// the bean runs the statement itself.
package com.adventnet.persistence.interceptor;

import com.adventnet.persistence.DataObject;

public class LastPersistenceInterceptor implements PersistenceInterceptor
{
	@Override
	public void setBeanConfiguration(DataObject beanConfiguration)
	{
	}

	@Override
	public void setNextInterceptor(PersistenceInterceptor nextInterceptor)
	{
	}

	@Override
	public Object process(PersistenceRequest request)
	{
		return null;
	}
}
