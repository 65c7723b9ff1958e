// Stand-in for the identity service's exception (outside code).
package com.adventnet.iam;

public class IAMException extends Exception
{
	private static final long serialVersionUID = 1L;

	public IAMException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
