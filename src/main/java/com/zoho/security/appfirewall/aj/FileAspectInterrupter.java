/*
 * Checks local file access whenever woven code constructs a FileInputStream or FileOutputStream.
 * Both advices pass the constructor arguments to interceptFileAccess, which takes a path from the
 * first argument and asks AuthorizeURL.checkHDDAccess for READ, CREATE or UPDATE. A denial thrown
 * as IAMSecurityException stops the constructor call; any other failure is only logged.
 */
package com.zoho.security.appfirewall.aj;

import com.adventnet.iam.security.IAMSecurityException;
import com.zoho.security.appfirewall.AuthorizeURL;
import com.zoho.security.appfirewall.ResourceFirewall.OPERATION;
import com.zoho.security.appfirewall.util.Util;

import java.io.File;
import java.io.FileDescriptor;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class FileAspectInterrupter 
{ 
	private static final Logger LOGGER = Logger.getLogger(FileAspectInterrupter.class.getName());
  /**
   * The .new(..) form matches every FileInputStream constructor call, whether it gets a File, a
   * String or a FileDescriptor.
   */
  @Pointcut("call(java.io.FileInputStream.new(..))")
  void readfileobjinterrupt() {}
  
  @Before(value="readfileobjinterrupt()")
  public void beforeReadFileObj(JoinPoint thisJoinPoint) 
  {
	  LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPoint.toString());
	  interceptFileAccess(false, thisJoinPoint.getArgs());
  }
  
  @Pointcut("call(java.io.FileOutputStream.new(..))")
  void writefileobjinterrupt() {}
  
  @Before(value="writefileobjinterrupt()")
  public void beforeWriteFileObj(JoinPoint thisJoinPoint) 
  {
	  LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPoint.toString());
	  interceptFileAccess(true, thisJoinPoint.getArgs());
  }
  
	/**
	 * Chooses the operation in a fixed order: a true append flag wins, then the create flag,
	 * otherwise READ. For example, new FileOutputStream("a.log", true) gives UPDATE, new
	 * FileOutputStream("a.log") gives CREATE, and new FileInputStream("a.log") gives READ.
	 */
	private void interceptFileAccess(boolean create, Object[] arguments) 
	{
		String path = null;
		boolean updateFlag = false;
		try 
		{
			int noofArgs = arguments.length;
			LOGGER.log(Level.FINE, "File Access intercepted . Arguments Length : {0}", String.valueOf(noofArgs));
			// With no arguments, nothing is checked. A first argument of any other type leaves
			// path null, and null is still passed to the check.
			if(noofArgs > 0)
			{
				if(arguments[0] instanceof File)
				{
					path = ((File) arguments[0]).getPath();
				}
				else if(arguments[0] instanceof String)
				{
					path = arguments[0].toString();
				}
				else if(arguments[0] instanceof FileDescriptor)
				{
					path = Util.getFileDescriptorString((FileDescriptor)arguments[0]);
				}
				// a boolean second argument is the append flag of the stream constructor
				if(noofArgs == 2 && arguments[1] instanceof Boolean)
				{
					updateFlag = Boolean.parseBoolean(arguments[1].toString());
				}
				LOGGER.log(Level.FINE, "Path : {0} & Update Flag : {1}", new Object[]{path, String.valueOf(updateFlag)});
				if(updateFlag)
				{
					AuthorizeURL.checkHDDAccess(path, OPERATION.UPDATE);
				}
				else if(create)
				{
					AuthorizeURL.checkHDDAccess(path, OPERATION.CREATE);
				}
				else
				{
					AuthorizeURL.checkHDDAccess(path, OPERATION.READ);
				}
			}
		}
		catch (IAMSecurityException e)
		{
			// The denial is rethrown so it escapes the advice and the stream is never constructed.
			throw e;
		}
		catch(Exception ex)
		{
			// Any other exception is logged at SEVERE and swallowed, so the constructor still
			// runs.
			LOGGER.log(Level.SEVERE, new StringBuilder("Exception occurred while intercept the FileOutputStream . Is FileOutputStream : {0} , Path : {1} , Update Flag : {2} & Exception : \n ")
				.append(ex).toString(), new Object[]{String.valueOf(create), path, String.valueOf(updateFlag)});
		}
	}
}
