// Stand-in for the cache pool's circuit-breaker exception (outside code).
package com.zoho.zcp.cb.v200;

public class CircuitBreakerException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public CircuitBreakerException(String message)
	{
		super(message);
	}
}
