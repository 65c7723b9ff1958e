// Stand-in for the persistence API's exception (outside code).
package com.adventnet.persistence;

public class DataAccessException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DataAccessException(String message)
	{
		super(message);
	}
}
