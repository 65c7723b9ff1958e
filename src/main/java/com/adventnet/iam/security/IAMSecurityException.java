package com.adventnet.iam.security;

/**
 * Unchecked error-code exception of the security framework. SecurityFilter answers it with a 403
 * response carrying the error code.
 */
public class IAMSecurityException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	private String errorCode;
	private String requestURI;
	private String remoteAddr;
	private String referer;

	public IAMSecurityException()
	{
		super();
	}

	public IAMSecurityException(String errorCode)
	{
		super(errorCode);
		this.errorCode = errorCode;
	}

	public IAMSecurityException(String errorCode, String requestURI, String remoteAddr, String referer)
	{
		this(errorCode);
		this.requestURI = requestURI;
		this.remoteAddr = remoteAddr;
		this.referer = referer;
	}

	public String getErrorCode()
	{
		return errorCode;
	}
}
