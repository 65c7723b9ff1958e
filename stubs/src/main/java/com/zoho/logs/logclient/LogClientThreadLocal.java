// Stand-in for the log client's request-id holder (outside code): one id per thread.
package com.zoho.logs.logclient;

import java.util.UUID;

public class LogClientThreadLocal
{
	private static final ThreadLocal<String> REQUEST_ID = ThreadLocal.withInitial(() -> UUID.randomUUID().toString());

	public static String getRequestID()
	{
		return REQUEST_ID.get();
	}
}
