/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.zoho.security.zseclogger;

public class ZSecLoggerException extends RuntimeException 
{
	private static final long serialVersionUID = 1L;

	public ZSecLoggerException(String errorMessage) 
	{
		super(errorMessage);
	}
	
}
