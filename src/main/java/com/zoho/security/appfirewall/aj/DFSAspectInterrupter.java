/*
 * Guards calls to DFSClient made from woven code. Each pointcut matches calls to one DFSClient
 * method name or name prefix. Its paired before-advice logs the join point at FINE, then asks
 * AuthorizeURL.checkDFSAccess to authorize the fixed resource "dfs_user" for one OPERATION.
 * Creating or writing maps to CREATE; lookups, reads, searches and locking map to READ; renames,
 * archiving and index optimisation map to UPDATE; deletes and index drops map to DELETE. The pairs
 * share nothing but the logger, so each can be changed or removed on its own.
 */
package com.zoho.security.appfirewall.aj;

import com.zoho.security.appfirewall.AuthorizeURL;
import com.zoho.security.appfirewall.ResourceFirewall.OPERATION;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.aspectj.lang.JoinPoint.StaticPart;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

@Aspect
public class DFSAspectInterrupter {

	/**
	 * Every advice logs here at FINE, so the join point trace appears only when this logger allows
	 * FINE.
	 */
	private static final Logger LOGGER = Logger.getLogger(DFSAspectInterrupter.class.getName());

	/**
	 * A call pointcut matches call sites in code woven with this aspect, not the execution inside
	 * DFSClient itself. The (..) matches any argument list, so every overload of mkdir is covered.
	 */
	@Pointcut("call(* com.adventnet.dfs.DFSClient.mkdir(..))")
	void adddfsmkdirinterrupt() {};
	@Before("adddfsmkdirinterrupt()")
	public void beforeMkdir(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.CREATE);
	}

	/**
	 * The trailing * matches write itself and any method name that starts with write.
	 */
	@Pointcut("call(* com.adventnet.dfs.DFSClient.write*(..))")
	void adddfswriteinterrupt() {};
	@Before("adddfswriteinterrupt()")
	public void beforeWrite(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.CREATE);
	}

	/**
	 * All three atomic-write steps are checked as CREATE. Start is a prefix match; end and
	 * rollback are exact names.
	 */
	@Pointcut("call(* com.adventnet.dfs.DFSClient.startAtomicWrite*(..))")
	void adddfsstartAtomicWriteinterrupt() {};
	@Before("adddfsstartAtomicWriteinterrupt()")
	public void beforeStartAtomicWrite(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.CREATE);
	}

	@Pointcut("call(* com.adventnet.dfs.DFSClient.endAtomicWrite(..))")
	void adddfsendAtomicWriteinterrupt() {};
	@Before("adddfsendAtomicWriteinterrupt()")
	public void beforeEndAtomicWrite(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.CREATE);
	}

	@Pointcut("call(* com.adventnet.dfs.DFSClient.rollbackAtomicWrite(..))")
	void adddfsrollbackAtomicWriteinterrupt() {};
	@Before("adddfsrollbackAtomicWriteinterrupt()")
	public void beforeRollbackAtomicWrite(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.CREATE);
	}	

	/**
	 * The add prefix is broad: any DFSClient method whose name begins with add needs CREATE.
	 */
	@Pointcut("call(* com.adventnet.dfs.DFSClient.add*(..))")
	void adddfsaddinterrupt() {};
	@Before("adddfsaddinterrupt()")
	public void beforeAdd(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.CREATE);
	}	
	
	@Pointcut("call(* com.adventnet.dfs.DFSClient.backup(..))")
	void adddfsbackupinterrupt() {};
	@Before("adddfsbackupinterrupt()")
	public void beforeBackup(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.CREATE);
	}	

	
	@Pointcut("call(* com.adventnet.dfs.DFSClient.copy*(..))")
	void adddfscopyinterrupt() {};
	@Before("adddfscopyinterrupt()")
	public void beforeCopy(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.CREATE);
	}
		
	/**
	 * Both finishing and abandoning a file write need CREATE, the same as starting it.
	 */
	@Pointcut("call(* com.adventnet.dfs.DFSClient.completeFileWrite(..))")
	void adddfscompleteFileWriteinterrupt() {};
	@Before("adddfscompleteFileWriteinterrupt()")
	public void beforeCompleteFileWrite(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.CREATE);
	}	
	
	@Pointcut("call(* com.adventnet.dfs.DFSClient.abandonFileWrite(..))")
	void adddfsabandonFileWriteinterrupt() {};
	@Before("adddfsabandonFileWriteinterrupt()")
	public void beforeAbandonFileWrite(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.CREATE);
	}	
	
	
	/**
	 * From here on, existence checks, getters, listings, reads and searches need only READ.
	 */
	@Pointcut("call(* com.adventnet.dfs.DFSClient.exists(..))")
	void adddfsexistsinterrupt() {};
	@Before("adddfsexistsinterrupt()")
	public void beforeExists(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.READ);
	}
	
	@Pointcut("call(* com.adventnet.dfs.DFSClient.lookupExists(..))")
	void adddfslookupExistsinterrupt() {};
	@Before("adddfslookupExistsinterrupt()")
	public void beforeLookupExists(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.READ);
	}
	
	/**
	 * This matches every DFSClient method starting with get, so even metadata getters require
	 * READ.
	 */
	@Pointcut("call(* com.adventnet.dfs.DFSClient.get*(..))")
	void adddfsgetinterrupt() {};
	@Before("adddfsgetinterrupt()")
	public void beforeGet(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.READ);
	}		
	
	@Pointcut("call(* com.adventnet.dfs.DFSClient.list*(..))")
	void adddfslistinterrupt() {};
	@Before("adddfslistinterrupt()")
	public void beforeList(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.READ);
	}	
	
	
	@Pointcut("call(* com.adventnet.dfs.DFSClient.read*(..))")
	void adddfsreadinterrupt() {};
	@Before("adddfsreadinterrupt()")
	public void beforeRead(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.READ);
	}	
	
	
	@Pointcut("call(* com.adventnet.dfs.DFSClient.directoryExist(..))")
	void adddfsdirectoryExistinterrupt() {};
	@Before("adddfsdirectoryExistinterrupt()")
	public void beforeDirectoryExist(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.READ);
	}	
	
	/**
	 * Taking and releasing a lock are checked as READ, not UPDATE, so read access is enough to
	 * lock and unlock.
	 */
	@Pointcut("call(* com.adventnet.dfs.DFSClient.lock(..))")
	void adddfslockinterrupt() {};
	@Before("adddfslockinterrupt()")
	public void beforeLock(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.READ);
	}
	
	@Pointcut("call(* com.adventnet.dfs.DFSClient.unlock(..))")
	void adddfsunlockinterrupt() {};
	@Before("adddfsunlockinterrupt()")
	public void beforeUnlock(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.READ);
	}	
		
		
	@Pointcut("call(* com.adventnet.dfs.DFSClient.fetchHitsOnly(..))")
	void adddfsfetchHitsOnlyinterrupt() {};
	@Before("adddfsfetchHitsOnlyinterrupt()")
	public void beforeFetchHitsOnly(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.READ);
	}	
			

	/**
	 * The prefix search* also matches search itself; warmupSearch does not start with search, so
	 * it has its own pointcut below.
	 */
	@Pointcut("call(* com.adventnet.dfs.DFSClient.search*(..))")
	void adddfssearchinterrupt() {};
	@Before("adddfssearchinterrupt()")
	public void beforeSearch(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.READ);
	}	
			
	
	@Pointcut("call(* com.adventnet.dfs.DFSClient.warmupSearch(..))")
	void adddfswarmupSearchinterrupt() {};
	@Before("adddfswarmupSearchinterrupt()")
	public void beforeWarmupSearch(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.READ);
	}			
	
	
	/**
	 * The UPDATE group starts here and covers renames, archiving, unarchiving and index
	 * optimisation.
	 */
	@Pointcut("call(* com.adventnet.dfs.DFSClient.rename*(..))")
	void adddfsrenameinterrupt() {};
	@Before("adddfsrenameinterrupt()")
	public void beforeRename(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.UPDATE);
	}
	
	@Pointcut("call(* com.adventnet.dfs.DFSClient.archive*(..))")
	void adddfsarchiveinterrupt() {};
	@Before("adddfsarchiveinterrupt()")
	public void beforeArchive(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.UPDATE);
	}	
	
	
	/**
	 * The prefix archive* does not match unarchiveIndex, because matching is on the start of the
	 * name, so this exact-name pointcut is needed.
	 */
	@Pointcut("call(* com.adventnet.dfs.DFSClient.unarchiveIndex(..))")
	void adddfsunarchiveIndexinterrupt() {};
	@Before("adddfsunarchiveIndexinterrupt()")
	public void beforeUnarchiveIndex(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.UPDATE);
	}


	@Pointcut("call(* com.adventnet.dfs.DFSClient.optimizeIndexBlock(..))")
	void adddfsoptimizeIndexBlockinterrupt() {};
	@Before("adddfsoptimizeIndexBlockinterrupt()")
	public void beforeOptimizeIndexBlock(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.UPDATE);
	}	 
	
	
	/**
	 * Removal operations map to DELETE, and any method whose name begins with delete is included.
	 */
	@Pointcut("call(* com.adventnet.dfs.DFSClient.delete*(..))")
	void adddfsdeleteinterrupt() {};
	@Before("adddfsdeleteinterrupt()")
	public void beforeDelete(StaticPart thisJoinPointStaticPart) {
		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.DELETE);
	}	
	

	/**
	 * Index drops are treated like deletes. The prefix covers dropIndex and every name that
	 * extends it.
	 */
	@Pointcut("call(* com.adventnet.dfs.DFSClient.dropIndex*(..))")
	void adddfsdropIndexinterrupt() {};
	@Before("adddfsdropIndexinterrupt()")
	public void beforeDropIndex(StaticPart thisJoinPointStaticPart) {

		LOGGER.log(Level.FINE, "Joint Point : {0}", thisJoinPointStaticPart.toString());
		AuthorizeURL.checkDFSAccess("dfs_user", OPERATION.DELETE);
	}	
		
}
