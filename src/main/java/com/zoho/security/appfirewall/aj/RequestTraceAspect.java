/*
 * Records which public methods ran during a request handled by SecurityFilter.doFilter. After each
 * such method returns normally inside that call, the advice adds a stack-trace element to the
 * current request's trace. Each class and method pair is added at most once. Logging classes and
 * this aspect itself are left out.
 */
package com.zoho.security.appfirewall.aj;

import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class RequestTraceAspect {
	
	 private static final Logger LOGGER = Logger.getLogger(RequestTraceAspect.class.getName());

	 /**
	  * Marks the filter entry whose control flow bounds the tracing.
	  */
	 @Pointcut("execution(void com.adventnet.iam.security.SecurityFilter.doFilter(..))")
     void securityFilterEntry() {
     }
     
     @Pointcut("execution(public * *(..))")
     void fullStackTrace() {
     }

	/**
	 * Excluding this aspect keeps the advice from matching its own public method while it runs;
	 * AfterReturning means methods that throw are never recorded.
	 */
	@AfterReturning("(cflow(securityFilterEntry()) && (fullStackTrace() && (!within(com.zoho.logs..*) && !within(com.zoho.security.appfirewall.aj.RequestTraceAspect))))")
	public void traceRequest(final JoinPoint thisJoinPoint){
		final String traceString = thisJoinPoint.toString();
		LOGGER.log(Level.FINE, "***************************** Joint Point : {0} ****************************** ", traceString);
		try {
			// Only a SecurityRequestWrapper carries requestTrace; with no request, or another
			// request type, nothing is recorded.
			if (SecurityUtil.CURRENT_REQUEST.get() != null && SecurityUtil.CURRENT_REQUEST.get() instanceof SecurityRequestWrapper) {
				final SecurityRequestWrapper request = (SecurityRequestWrapper) SecurityUtil.CURRENT_REQUEST.get();
				final String declaringClass = thisJoinPoint.getSignature().getDeclaringTypeName();
				final String methodName = thisJoinPoint.getSignature().getName();
				final String fileName = thisJoinPoint.getSourceLocation().getFileName();
				final int lineNumber = thisJoinPoint.getSourceLocation().getLine();
				// The key ignores line and parameters, so overloads share one entry, e.g.
				// "a.B:run", and only the first location seen is kept.
				final String uniqueTrace = declaringClass+":"+methodName;
				if(!request.requestTrace.traceList.contains(uniqueTrace)){
					request.requestTrace.traceList.add(uniqueTrace);
					final StackTraceElement stElem = new StackTraceElement(declaringClass, methodName, fileName, lineNumber);
					request.requestTrace.stackTraceArray.add(stElem);
				}
			} 
		} catch (Exception e) {
			//do nothing
		}
	}
	
}
