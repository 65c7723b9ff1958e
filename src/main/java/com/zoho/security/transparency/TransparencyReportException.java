package com.zoho.security.transparency;

import com.adventnet.iam.security.IAMSecurityException;

/**
 * An audit failure; SecurityFilter answers it with a 403 carrying its code.
 */
public class TransparencyReportException extends IAMSecurityException
{
	private static final long serialVersionUID = 1L;

	public TransparencyReportException(String errorCode)
	{
		super(errorCode);
	}
}
