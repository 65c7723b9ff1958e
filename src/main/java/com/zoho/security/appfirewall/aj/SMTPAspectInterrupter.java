/*
 * Runs AuthorizeURL.checkSMTPAccess before application code sends mail through javax.mail
 * Transport or SMTPTransport. Because this is before advice, an exception thrown by the check
 * stops the send call from running.
 */
package com.zoho.security.appfirewall.aj;

import com.zoho.security.appfirewall.AuthorizeURL;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
/**
 * Aspect to intercept any SMTP Accesses from the Application and validate it
 */
public class SMTPAspectInterrupter {
	
	 private static final Logger LOGGER = Logger.getLogger(SMTPAspectInterrupter.class.getName());
	 
	 /**
	  * A call pointcut weaves the calling code, so only sends from woven classes are checked;
	  * send* covers both send and sendMessage.
	  */
	 @Pointcut("call(* javax.mail.Transport.send*(..))")
	 void transportSend () {}
	    
	 @Before("transportSend()")
	 public void checkTransportSend(final JoinPoint.StaticPart thisJoinPointStaticPart) {
		 
		 LOGGER.log(Level.FINE,"Joint Point : {0}", thisJoinPointStaticPart.toString());
		 
		AuthorizeURL.checkSMTPAccess();
	}
	 
	 /**
	  * Matches sendMessage called on an SMTPTransport-typed reference, which runs the same check.
	  */
	 @Pointcut("call(* com.sun.mail.smtp.SMTPTransport.sendMessage(..))")
	 void smtransportsend () {}
	    
	 @Before("smtransportsend()")
	 public void checkSmtpSendMessage(final JoinPoint.StaticPart thisJoinPointStaticPart) {
		 
		 LOGGER.log(Level.FINE,"Joint Point : {0}", thisJoinPointStaticPart.toString());
		 
		AuthorizeURL.checkSMTPAccess();
	}


}
