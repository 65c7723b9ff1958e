// Stand-in for the query API's exception (outside code).
package com.adventnet.ds.query;

public class QueryConstructionException extends Exception
{
	private static final long serialVersionUID = 1L;

	public QueryConstructionException(String message)
	{
		super(message);
	}
}
