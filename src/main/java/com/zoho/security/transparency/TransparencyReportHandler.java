package com.zoho.security.transparency;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The application's hook, named by AuditFilter's init-param handler.class, run after a privileged
 * request with ticket data was answered 200.
 */
public interface TransparencyReportHandler
{
	void auditData(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
