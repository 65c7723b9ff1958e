/*
 * Maps calls on com.zoho.zfs.DirectFileAPI to firewall operations and runs
 * AuthorizeURL.checkZFSAccess before each one. add* and backupDFolder count as CREATE. get* and
 * isDFilePathExists count as READ. update*, renameDFile and appendFile count as UPDATE, and
 * delete* counts as DELETE. Every check passes the fixed first argument "user" and none of the
 * call's own arguments, so only the operation kind varies. An exception from the check, thrown in
 * before advice, keeps the file operation from running.
 */
package com.zoho.security.appfirewall.aj;

import com.zoho.security.appfirewall.AuthorizeURL;
import com.zoho.security.appfirewall.ResourceFirewall;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
/**
 * Aspect to intercept ZFS Accesses from the Application and validate it
 */
public class ZFSAspectInterrupter {

	private static final Logger LOGGER = Logger
			.getLogger(ZFSAspectInterrupter.class.getName());

	/**
	 * The add* wildcard matches every DirectFileAPI method whose name starts with add, whatever
	 * its parameters or return type.
	 */
	@Pointcut("call(* com.zoho.zfs.DirectFileAPI.add*(..))")
	void addzfscreateinterrupt() {
	}

	@Before("addzfscreateinterrupt()")
	public void checkZfsCreate(
			final JoinPoint.StaticPart thisJoinPointStaticPart) {

		LOGGER.log(Level.FINE, "Joint Point : {0}",
				thisJoinPointStaticPart.toString());

		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}

	/**
	 * backupDFolder is matched by exact name and checked as a creation, the same as add*.
	 */
	@Pointcut("call(* com.zoho.zfs.DirectFileAPI.backupDFolder(..))")
	void addzfsbackupinterrupt() {
	}

	@Before("addzfsbackupinterrupt()")
	public void checkZfsBackup(
			final JoinPoint.StaticPart thisJoinPointStaticPart) {

		LOGGER.log(Level.FINE, "Joint Point : {0}",
				thisJoinPointStaticPart.toString());

		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}

	/**
	 * get* matches any DirectFileAPI method starting with get, so even plain getters are checked
	 * as reads.
	 */
	@Pointcut("call(* com.zoho.zfs.DirectFileAPI.get*(..))")
	void addzfsreadinterrupt() {
	}

	@Before("addzfsreadinterrupt()")
	public void checkZfsRead(final JoinPoint.StaticPart thisJoinPointStaticPart) {

		LOGGER.log(Level.FINE, "Joint Point : {0}",
				thisJoinPointStaticPart.toString());

		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}

	@Pointcut("call(* com.zoho.zfs.DirectFileAPI.update*(..))")
	void addzfsupdateinterrupt() {
	}

	@Before("addzfsupdateinterrupt()")
	public void checkZfsUpdate(
			final JoinPoint.StaticPart thisJoinPointStaticPart) {

		LOGGER.log(Level.FINE, "Joint Point : {0}",
				thisJoinPointStaticPart.toString());

		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/**
	 * An existence test returns no file content but is still checked as a read.
	 */
	@Pointcut("call(* com.zoho.zfs.DirectFileAPI.isDFilePathExists(..))")
	void addzfsisfileexistinterrupt() {
	}

	@Before("addzfsisfileexistinterrupt()")
	public void checkZfsFileExists(
			final JoinPoint.StaticPart thisJoinPointStaticPart) {

		LOGGER.log(Level.FINE, "Joint Point : {0}",
				thisJoinPointStaticPart.toString());

		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/**
	 * Rename is matched by exact name and counted as an update, like update*.
	 */
	@Pointcut("call(* com.zoho.zfs.DirectFileAPI.renameDFile(..))")
	void addzfsrenameinterrupt() {
	}

	@Before("addzfsrenameinterrupt()")
	public void checkZfsRename(
			final JoinPoint.StaticPart thisJoinPointStaticPart) {

		LOGGER.log(Level.FINE, "Joint Point : {0}",
				thisJoinPointStaticPart.toString());

		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/**
	 * Append is also checked as UPDATE, not CREATE, even though it writes new data.
	 */
	@Pointcut("call(* com.zoho.zfs.DirectFileAPI.appendFile(..))")
	void addzfsappendinterrupt() {
	}

	@Before("addzfsappendinterrupt()")
	public void checkZfsAppend(
			final JoinPoint.StaticPart thisJoinPointStaticPart) {

		LOGGER.log(Level.FINE, "Joint Point : {0}",
				thisJoinPointStaticPart.toString());

		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/**
	 * Any method starting with delete maps to DELETE.
	 */
	@Pointcut("call(* com.zoho.zfs.DirectFileAPI.delete*(..))")
	void addzfsdeleteinterrupt() {
	}

	@Before("addzfsdeleteinterrupt()")
	public void checkZfsDelete(
			final JoinPoint.StaticPart thisJoinPointStaticPart) {

		LOGGER.log(Level.FINE, "Joint Point : {0}",
				thisJoinPointStaticPart.toString());

		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}
	
	

}
