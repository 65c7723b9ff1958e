/*
 * Guards calls into a set of com.zoho.zfs service classes with an access check that runs just
 * before each call goes ahead. Each pointcut picks methods of one class by exact name or by name
 * prefix. Its paired before-advice logs the join point at FINE and then calls
 * AuthorizeURL.checkZFSAccess with the literal "user" and a ResourceFirewall.OPERATION chosen from
 * the method's verb: creating names mostly map to CREATE, lookups to READ, removals to DELETE and
 * changes to UPDATE. The advice keeps no per-call state. The class holds one shared instance,
 * built in the static initializer and handed out by aspectOf(), which woven call sites use to
 * reach the advice.
 */
package com.zoho.security.appfirewall.aj;

import com.zoho.security.appfirewall.AuthorizeURL;
import com.zoho.security.appfirewall.ResourceFirewall;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

/**
 * Annotation-style aspect with no instantiation clause, so it is a singleton. The weaver chooses
 * which call sites receive the advice, and only code compiled or woven with this aspect is
 * intercepted.
 */
@Aspect
public class ZFSServiceAPIAspectInterrupter {
	
	/**
	 * Named after this class, so one logger level switches the FINE join-point records of every
	 * advice here on or off together.
	 */
	private static final Logger LOGGER = Logger.getLogger(ZFSServiceAPIAspectInterrupter.class.getName());

	/**
	 * Holds whatever postClinit threw during class initialization, so aspectOf can pass it on as
	 * the cause instead of losing it. It stays null when initialization succeeded.
	 */
	private static Throwable initFailureCause;
	/**
	 * The one shared instance that every advice runs on. It is public and not final, so code that
	 * sets it to null makes later aspectOf calls throw and makes hasAspect return false.
	 */
	public static ZFSServiceAPIAspectInterrupter perSingletonInstance;

	static {
		// Catching Throwable keeps a failure while creating the instance from failing class
		// loading. The failure is recorded and surfaces on the first aspectOf call.
		try {
			postClinit();
		} catch (Throwable e) {
			initFailureCause = e;
		}
	}
	
	/* For add* methods used in Blog API */
	@Pointcut("call(* com.zoho.zfs.BlogAPI.add*(..))")
    void blogAPIAddInterrupt(){}
	/**
	 * Matches calls to any BlogAPI method whose name starts with add, with any return type and any
	 * parameters, and treats each one as a CREATE.
	 */
	@Before("blogAPIAddInterrupt()")
	public void blogAPIAddBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		// The static part carries the join point kind and signature but no argument values, so the
		// record shows which method was called, not with what. The string is built even when FINE
		// is off.
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			// If checkZFSAccess throws, the exception reaches the caller in place of the
			// intercepted call, which then never runs. If it returns normally, the call goes ahead
			// unchanged.
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}
	
	/* For delete* methods used in Blog API */
	@Pointcut("call(* com.zoho.zfs.BlogAPI.delete*(..))")
    void blogAPIDeleteInterrupt(){}
	/**
	 * The prefix match is case-sensitive, so deleteEntry would match here but a name starting with
	 * Delete would not.
	 */
	@Before("blogAPIDeleteInterrupt()")
	public void blogAPIDeleteBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}
	
	/* For get* methods used in Blog API */
	@Pointcut("call(* com.zoho.zfs.BlogAPI.get*(..))")
    void blogAPIGetInterrupt(){}
	/**
	 * The operation level is chosen from the method name alone. Neither the arguments nor what the
	 * BlogAPI method actually does are looked at.
	 */
	@Before("blogAPIGetInterrupt()")
	public void blogAPIGetBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	/* For is* methods used in Blog API */
	@Pointcut("call(* com.zoho.zfs.BlogAPI.is*(..))")
    void blogAPIIsMethodsInterrupt(){}
	/**
	 * Uses the same READ level as the get advice, so predicate and getter calls on BlogAPI need
	 * the same permission.
	 */
	@Before("blogAPIIsMethodsInterrupt()")
	public void blogAPIIsMethodsBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For setDefaultBlogService method used in Blog API */
	@Pointcut("call(* com.zoho.zfs.BlogAPI.setDefaultBlogService(..))")
    void blogAPISetInterrupt(){}
	/**
	 * The pattern is an exact name, so every overload of setDefaultBlogService matches. Other
	 * set-prefixed BlogAPI methods get no check from this aspect.
	 */
	@Before("blogAPISetInterrupt()")
	public void blogAPISetBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}

	/* For update* methods used in Blog API */
	@Pointcut("call(* com.zoho.zfs.BlogAPI.update*(..))")
    void blogAPIUpdateInterrupt(){}
	/**
	 * Any BlogAPI method starting with update is checked at UPDATE. None of the other BlogAPI
	 * patterns start with update, so these calls get no second check here.
	 */
	@Before("blogAPIUpdateInterrupt()")
	public void blogAPIUpdateBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For get* methods used in ChangeCollector API */
	@Pointcut("call(* com.zoho.zfs.ChangeCollectorAPI.get*(..))")
    void changeCollectorAPIGetInterrupt(){}
	/**
	 * Every ChangeCollectorAPI getter is checked at READ before it runs.
	 */
	@Before("changeCollectorAPIGetInterrupt()")
	public void changeCollectorAPIGetBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For reindexChangeFor* methods used in ChangeCollector API */
	@Pointcut("call(* com.zoho.zfs.ChangeCollectorAPI.reindexChangeFor*(..))")
    void changeCollectorAPIReIndexInterrupt(){}
	/**
	 * Reindexing counts as changing stored data, so reindexChangeFor-prefixed calls need UPDATE
	 * rather than READ.
	 */
	@Before("changeCollectorAPIReIndexInterrupt()")
	public void changeCollectorAPIReIndexBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For storeSyncDataForDocs* methods used in ChangeCollector API */
	@Pointcut("call(* com.zoho.zfs.ChangeCollectorAPI.storeSyncDataForDocs(..))")
    void changeCollectorAPIStoreInterrupt(){}
	/**
	 * The pattern has no trailing wildcard, so only methods named exactly storeSyncDataForDocs
	 * match, in any overload. Storing sync data is checked as CREATE.
	 */
	@Before("changeCollectorAPIStoreInterrupt()")
	public void changeCollectorAPIStoreBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}
	
	/* For validate* methods used in ChangeCollector API */
	@Pointcut("call(* com.zoho.zfs.ChangeCollectorAPI.validate*(..))")
    void changeCollectorAPIValidateInterrupt(){}
	/**
	 * Validation calls are checked at READ, the same level as ChangeCollectorAPI getters.
	 */
	@Before("changeCollectorAPIValidateInterrupt()")
	public void changeCollectorAPIValidateBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For add* methods used in Collab API */
	@Pointcut("call(* com.zoho.zfs.CollabAPI.add*(..))")
    void collabAPIAddInterrupt(){}
	/**
	 * Adding through CollabAPI is checked as CREATE, matching the add advice used for BlogAPI and
	 * FileAPI.
	 */
	@Before("collabAPIAddInterrupt()")
	public void collabAPIAddBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}
	
	/* For delete* methods used in Collab API */
	@Pointcut("call(* com.zoho.zfs.CollabAPI.delete*(..))")
    void collabAPIDeleteInterrupt(){}
	/**
	 * Any CollabAPI method starting with delete needs DELETE before it runs.
	 */
	@Before("collabAPIDeleteInterrupt()")
	public void collabAPIDeleteBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}
	
	/* For get* methods used in Collab API */
	@Pointcut("call(* com.zoho.zfs.CollabAPI.get*(..))")
    void collabAPIGetInterrupt(){}
	/**
	 * CollabAPI getters are checked at READ.
	 */
	@Before("collabAPIGetInterrupt()")
	public void collabAPIGetBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For update* methods used in Collab API */
	@Pointcut("call(* com.zoho.zfs.CollabAPI.update*(..))")
    void collabAPIUpdateInterrupt(){}
	/**
	 * CollabAPI update-prefixed methods are checked at UPDATE. As in the other classes, the
	 * patterns here do not overlap, so each call triggers one advice from this aspect.
	 */
	@Before("collabAPIUpdateInterrupt()")
	public void collabAPIUpdateBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For addComment* methods used in Comment API */
	@Pointcut("call(* com.zoho.zfs.CommentAPI.addComment(..))")
    void commentAPIAddInterrupt(){}
	/**
	 * Exact name with no wildcard, so only addComment overloads match. Other add-prefixed
	 * CommentAPI methods are not checked here.
	 */
	@Before("commentAPIAddInterrupt()")
	public void commentAPIAddBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}
	
	/* For deleteComment* methods used in Comment API */
	@Pointcut("call(* com.zoho.zfs.CommentAPI.deleteComment(..))")
    void commentAPIDeleteInterrupt(){}
	/**
	 * Exact name, so only deleteComment overloads are checked at DELETE.
	 */
	@Before("commentAPIDeleteInterrupt()")
	public void commentAPIDeleteBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}
	
	/* For getComment* methods used in Comment API */
	@Pointcut("call(* com.zoho.zfs.CommentAPI.getComment*(..))")
    void commentAPIGetInterrupt(){}
	/**
	 * Unlike the add and delete pointcuts for CommentAPI, this one keeps a wildcard. Any name
	 * beginning with getComment matches, including getComment itself, but other get-prefixed
	 * CommentAPI methods do not.
	 */
	@Before("commentAPIGetInterrupt()")
	public void commentAPIGetBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For add* methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.add*(..))")
    void fileAPIAddInterrupt(){}
	/**
	 * FileAPI add-prefixed calls are checked as CREATE.
	 */
	@Before("fileAPIAddInterrupt()")
	public void fileAPIAddBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}

	/* For checkForSPAMContent methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.checkForSPAMContent(..))")
    void fileAPICheckInterrupt(){}
	/**
	 * The spam check only inspects content, so it is checked at READ. The name must match
	 * checkForSPAMContent exactly, including its capitals.
	 */
	@Before("fileAPICheckInterrupt()")
	public void fileAPICheckBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For delete* methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.delete*(..))")
    void fileAPIDeleteInterrupt(){}
	/**
	 * FileAPI delete-prefixed calls need DELETE. Trash and remove calls have their own advice
	 * below at the same level.
	 */
	@Before("fileAPIDeleteInterrupt()")
	public void fileAPIDeleteBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}

	/* For existsFileUrl methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.existsFileUrl(..))")
    void fileAPIExistsInterrupt(){}
	/**
	 * An existence lookup by URL, checked at READ. Only the exact name existsFileUrl matches.
	 */
	@Before("fileAPIExistsInterrupt()")
	public void fileAPIExistsBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}

	/* For get* methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.get*(..))")
    void fileAPIGetInterrupt(){}
	/**
	 * FileAPI getters are checked at READ.
	 */
	@Before("fileAPIGetInterrupt()")
	public void fileAPIGetBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For is* methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.is*(..))")
    void fileAPIIsMethodsInterrupt(){}
	/**
	 * FileAPI predicates starting with is are checked at READ, the same as getters.
	 */
	@Before("fileAPIIsMethodsInterrupt()")
	public void fileAPIIsMethodsBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For moveFile* methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.moveFile(..))")
    void fileAPIMoveInterrupt(){}
	/**
	 * Moving a file counts as a change, so moveFile overloads need UPDATE.
	 */
	@Before("fileAPIMoveInterrupt()")
	public void fileAPIMoveBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For publishFile* methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.publishFile*(..))")
    void fileAPIPublishInterrupt(){}
	/**
	 * Every publishFile-prefixed method is checked at READ, the same level as FileAPI getters, not
	 * UPDATE.
	 */
	@Before("fileAPIPublishInterrupt()")
	public void fileAPIPublishBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For remove* methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.remove*(..))")
    void fileAPIRemoveInterrupt(){}
	/**
	 * Removal is handled like deletion, so remove-prefixed FileAPI calls need DELETE.
	 */
	@Before("fileAPIRemoveInterrupt()")
	public void fileAPIRemoveBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}

	/* For renameFile* methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.renameFile(..))")
    void fileAPIRenameInterrupt(){}
	/**
	 * Renaming counts as a change. Only methods named exactly renameFile match.
	 */
	@Before("fileAPIRenameInterrupt()")
	public void fileAPIRenameBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For restore* methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.restore*(..))")
    void fileAPIRestoreInterrupt(){}
	/**
	 * Restoring counts as a change to an existing file rather than a creation, so it needs UPDATE.
	 */
	@Before("fileAPIRestoreInterrupt()")
	public void fileAPIRestoreBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For setFileResourceId* methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.setFileResourceId(..))")
    void fileAPISetInterrupt(){}
	/**
	 * Exact name, so setFileResourceId overloads need UPDATE. Other set-prefixed FileAPI methods
	 * are not checked by this aspect.
	 */
	@Before("fileAPISetInterrupt()")
	public void fileAPISetBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}

	/* For shareFile* methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.shareFile*(..))")
    void fileAPIShareInterrupt(){}
	/**
	 * Any shareFile-prefixed method is checked at READ.
	 */
	@Before("fileAPIShareInterrupt()")
	public void fileAPIShareBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	/* For trashFile* methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.trashFile*(..))")
    void fileAPITrashInterrupt(){}
	/**
	 * Moving to trash is treated like deletion, so trashFile-prefixed calls need DELETE.
	 */
	@Before("fileAPITrashInterrupt()")
	public void fileAPITrashBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}
	
	/* For update* methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.update*(..))")
    void fileAPIUpdateInterrupt(){}
	/**
	 * FileAPI update-prefixed calls need UPDATE.
	 */
	@Before("fileAPIUpdateInterrupt()")
	public void fileAPIUpdateBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For versionOperation* methods used in File API */
	@Pointcut("call(* com.zoho.zfs.FileAPI.versionOperation(..))")
    void fileAPIVersionInterrupt(){}
	/**
	 * A single exact name handles every version action. Because the advice never looks at the
	 * arguments, every call is checked at READ whichever action it requests.
	 */
	@Before("fileAPIVersionInterrupt()")
	public void fileAPIVersionBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}

	/* For addFolder* methods used in Folder API */
	@Pointcut("call(* com.zoho.zfs.FolderAPI.addFolder(..))")
    void folderAPIAddInterrupt(){}
	/**
	 * Only addFolder overloads match. Creating a folder needs CREATE.
	 */
	@Before("folderAPIAddInterrupt()")
	public void folderAPIAddBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}
	
	
	/* For backupFolder* methods used in Folder API */
	@Pointcut("call(* com.zoho.zfs.FolderAPI.backupFolder(..))")
    void folderAPIBackupInterrupt(){}
	/**
	 * A backup produces new stored data, so backupFolder is grouped with CREATE.
	 */
	@Before("folderAPIBackupInterrupt()")
	public void folderAPIBackupBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}
	
	/* For checkFolderExist* methods used in folder API */
	@Pointcut("call(* com.zoho.zfs.FolderAPI.checkFolderExist(..))")
    void folderAPICheckInterrupt(){}
	/**
	 * An existence lookup, checked at READ. The exact name checkFolderExist must match.
	 */
	@Before("folderAPICheckInterrupt()")
	public void folderAPICheckBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}

	/* For delete* methods used in Folder API */
	@Pointcut("call(* com.zoho.zfs.FolderAPI.delete*(..))")
    void folderAPIDeleteInterrupt(){}
	/**
	 * FolderAPI delete-prefixed calls need DELETE.
	 */
	@Before("folderAPIDeleteInterrupt()")
	public void folderAPIDeleteBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}
	
	/* For doesParentFolderExist* methods used in folder API */
	@Pointcut("call(* com.zoho.zfs.FolderAPI.doesParentFolderExist(..))")
    void folderAPIExistsInterrupt(){}
	/**
	 * Checks only whether the parent exists, so doesParentFolderExist is checked at READ.
	 */
	@Before("folderAPIExistsInterrupt()")
	public void folderAPIExistsBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	/* For get* methods used in Folder API */
	@Pointcut("call(* com.zoho.zfs.FolderAPI.get*(..))")
    void folderAPIGetInterrupt(){}
	/**
	 * FolderAPI getters are checked at READ.
	 */
	@Before("folderAPIGetInterrupt()")
	public void folderAPIGetBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	/* For is* methods used in Folder API */
	@Pointcut("call(* com.zoho.zfs.FolderAPI.is*(..))")
    void folderAPIIsMethodsInterrupt(){}
	/**
	 * FolderAPI predicates starting with is are checked at READ.
	 */
	@Before("folderAPIIsMethodsInterrupt()")
	public void folderAPIIsMethodsBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	/* For moveFolder* methods used in folder API */
	@Pointcut("call(* com.zoho.zfs.FolderAPI.moveFolder(..))")
    void folderAPIMoveInterrupt(){}
	/**
	 * Moving a folder counts as a change, so moveFolder overloads need UPDATE.
	 */
	@Before("folderAPIMoveInterrupt()")
	public void folderAPIMoveBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	/* For renameFolder* methods used in folder API */
	@Pointcut("call(* com.zoho.zfs.FolderAPI.renameFolder(..))")
    void folderAPIRenameInterrupt(){}
	/**
	 * Renaming a folder needs UPDATE. Only methods named exactly renameFolder match.
	 */
	@Before("folderAPIRenameInterrupt()")
	public void folderAPIRenameBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For restore* methods used in folder API */
	@Pointcut("call(* com.zoho.zfs.FolderAPI.restore*(..))")
    void folderAPIRestoreInterrupt(){}
	/**
	 * Restoring folders is checked at UPDATE, the same as the FileAPI restore advice.
	 */
	@Before("folderAPIRestoreInterrupt()")
	public void folderAPIRestoreBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}	
	
	/* For trashFolder* methods used in folder API */
	@Pointcut("call(* com.zoho.zfs.FolderAPI.trashFolder(..))")
    void folderAPITrashInterrupt(){}
	/**
	 * Trashing a folder needs DELETE, the same as the FileAPI trash advice. Only the exact name
	 * trashFolder matches.
	 */
	@Before("folderAPITrashInterrupt()")
	public void folderAPITrashBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
			AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}
	
	/* For add* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.add*(..))")
    void publicFileAPIAddInterrupt(){}
	/**
	 * PublicFileAPI add-prefixed calls need CREATE.
	 */
	@Before("publicFileAPIAddInterrupt()")
	public void publicFileAPIAddBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}
	
	/* For associate* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.associate*(..))")
    void publicFileAPIAssociateInterrupt(){}
	/**
	 * Associate-prefixed calls are checked at READ, not UPDATE.
	 */
	@Before("publicFileAPIAssociateInterrupt()")
	public void publicFileAPIAssociateBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For clearPublic* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.clearPublic*(..))")
    void publicFileAPIClearInterrupt(){}
	/**
	 * Methods starting with clearPublic are checked at READ. Changing the level here changes which
	 * callers can reach them.
	 */
	@Before("publicFileAPIClearInterrupt()")	
	public void publicFileAPIClearBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For close* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.close*(..))")
    void publicFileAPICloseInterrupt(){}
	/**
	 * Close-prefixed PublicFileAPI calls are checked at READ.
	 */
	@Before("publicFileAPICloseInterrupt()")	
	public void publicFileAPICloseBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For createDomain* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.createDomain(..))")
    void publicFileAPICreateInterrupt(){}
	/**
	 * Creating a domain needs CREATE. Only the exact name createDomain matches.
	 */
	@Before("publicFileAPICreateInterrupt()")	
	public void publicFileAPICreateBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}
	
	/* For delete* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.delete*(..))")
    void publicFileAPIDeleteInterrupt(){}
	/**
	 * The match is case-sensitive, so SynchronousPublicContentDelete, which starts with a capital
	 * S, is not covered here. It has its own pointcut below at the same DELETE level.
	 */
	@Before("publicFileAPIDeleteInterrupt()")	
	public void publicFileAPIDeleteBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}
	
	/* For disable* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.disable*(..))")
    void publicFileAPIDisableInterrupt(){}
	/**
	 * Disable-prefixed calls are checked at READ, the same as getters.
	 */
	@Before("publicFileAPIDisableInterrupt()")	
	public void publicFileAPIDisableBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	
	/* For exists* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.exists*(..))")
    void publicFileAPIExistsInterrupt(){}
	/**
	 * Exists-prefixed calls are lookups and are checked at READ.
	 */
	@Before("publicFileAPIExistsInterrupt()")	
	public void publicFileAPIExistsBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	
	/* For get* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.get*(..))")
    void publicFileAPIGetInterrupt(){}
	/**
	 * PublicFileAPI getters are checked at READ.
	 */
	@Before("publicFileAPIGetInterrupt()")	
	public void publicFileAPIGetBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For incrementUsage* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.incrementUsage(..))")
    void publicFileAPIIncrementInterrupt(){}
	/**
	 * Counting a use is checked at READ. Only the exact name incrementUsage matches.
	 */
	@Before("publicFileAPIIncrementInterrupt()")	
	public void publicFileAPIIncrementBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}

	/* For is* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.is*(..))")
    void publicFileAPIIsMethodsInterrupt(){}
	/**
	 * PublicFileAPI predicates starting with is are checked at READ.
	 */
	@Before("publicFileAPIIsMethodsInterrupt()")	
	public void publicFileAPIIsMethodsBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For markPublicFileAsSpam* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.markPublicFileAsSpam(..))")
    void publicFileAPISpamInterrupt(){}
	/**
	 * Marking content as spam changes its state, so it needs UPDATE. Only the exact name
	 * markPublicFileAsSpam matches.
	 */
	@Before("publicFileAPISpamInterrupt()")	
	public void publicFileAPISpamBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For restore* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.restore*(..))")
    void publicFileAPIRestoreInterrupt(){}
	/**
	 * PublicFileAPI restore-prefixed calls need UPDATE.
	 */
	@Before("publicFileAPIRestoreInterrupt()")	
	public void publicFileAPIRestoreBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For setPrimaryDomainName* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.setPrimaryDomainName(..))")
    void publicFileAPISetInterrupt(){}
	/**
	 * Setting the primary domain name needs UPDATE. Only that exact name matches.
	 */
	@Before("publicFileAPISetInterrupt()")	
	public void publicFileAPISetBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For SynchronousPublicContentDelete* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.SynchronousPublicContentDelete(..))")
    void publicFileAPISyncDeleteInterrupt(){}
	/**
	 * The pattern keeps the capital S of the method name, and its DELETE level matches the
	 * delete-prefixed advice above.
	 */
	@Before("publicFileAPISyncDeleteInterrupt()")	
	public void publicFileAPISyncDeleteBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}
	
	/* For transfer* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.transfer*(..))")
    void publicFileAPITransferInterrupt(){}
	/**
	 * Transfer-prefixed calls are checked as DELETE, not UPDATE.
	 */
	@Before("publicFileAPITransferInterrupt()")	
	public void publicFileAPITransferBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}
	
	/* For updatePublic* methods used in public file API */
	@Pointcut("call(* com.zoho.zfs.PublicFileAPI.updatePublic*(..))")
    void publicFileAPIUpdateInterrupt(){}
	/**
	 * Only update methods whose names continue with Public match. Other update-prefixed
	 * PublicFileAPI methods get no check from this aspect.
	 */
	@Before("publicFileAPIUpdateInterrupt()")	
	public void publicFileAPIUpdateBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For addRemote* methods used in remote API */
	@Pointcut("call(* com.zoho.zfs.RemoteAPI.addRemote*(..))")
    void remoteAPIAddInterrupt(){}
	/**
	 * RemoteAPI methods starting with addRemote need CREATE. Other add-prefixed names are not
	 * matched.
	 */
	@Before("remoteAPIAddInterrupt()")	
	public void remoteAPIAddBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}
	
	/* For checkFor* methods used in remote API */
	@Pointcut("call(* com.zoho.zfs.RemoteAPI.checkFor*(..))")
    void remoteAPICheckInterrupt(){}
	/**
	 * CheckFor-prefixed RemoteAPI calls are checked at READ.
	 */
	@Before("remoteAPICheckInterrupt()")	
	public void remoteAPICheckBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For delete* methods used in remote API */
	@Pointcut("call(* com.zoho.zfs.RemoteAPI.delete*(..))")
    void remoteAPIDeleteInterrupt(){}
	/**
	 * RemoteAPI delete-prefixed calls need DELETE.
	 */
	@Before("remoteAPIDeleteInterrupt()")	
	public void remoteAPIDeleteBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}
	
	/* For get* methods used in remote API */
	@Pointcut("call(* com.zoho.zfs.RemoteAPI.get*(..))")
    void remoteAPIGetInterrupt(){}
	/**
	 * RemoteAPI getters are checked at READ.
	 */
	@Before("remoteAPIGetInterrupt()")	
	public void remoteAPIGetBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For isFile* methods used in remote API */
	@Pointcut("call(* com.zoho.zfs.RemoteAPI.isFile*(..))")
    void remoteAPIIsMethodsInterrupt(){}
	/**
	 * Narrower than the is pattern used for the other classes. Only names starting with isFile
	 * match, so other is-prefixed RemoteAPI methods are not checked.
	 */
	@Before("remoteAPIIsMethodsInterrupt()")	
	public void remoteAPIIsMethodsBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For normalEditUserStatus* methods used in remote API */
	@Pointcut("call(* com.zoho.zfs.RemoteAPI.normalEditUserStatus(..))")
    void remoteAPINormalUserInterrupt(){}
	/**
	 * Only the exact name normalEditUserStatus matches, and it is checked at READ.
	 */
	@Before("remoteAPINormalUserInterrupt()")	
	public void remoteAPINormalUserBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For update* methods used in remote API */
	@Pointcut("call(* com.zoho.zfs.RemoteAPI.update*(..))")
    void remoteAPIUpdateInterrupt(){}
	/**
	 * RemoteAPI update-prefixed calls need UPDATE.
	 */
	@Before("remoteAPIUpdateInterrupt()")	
	public void remoteAPIUpdateBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For add* methods used in tag API */
	@Pointcut("call(* com.zoho.zfs.TagAPI.add*(..))")
    void tagAPIAddInterrupt(){}
	/**
	 * TagAPI add-prefixed calls need CREATE.
	 */
	@Before("tagAPIAddInterrupt()")	
	public void tagAPIAddBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}
	
	/* For deleteTag* methods used in tag API */
	@Pointcut("call(* com.zoho.zfs.TagAPI.deleteTag(..))")
    void tagAPIDeleteInterrupt(){}
	/**
	 * Exact name, so only deleteTag overloads need DELETE here. Remove-prefixed tag calls have
	 * their own advice below.
	 */
	@Before("tagAPIDeleteInterrupt()")	
	public void tagAPIDeleteBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}
	
	/* For get* methods used in tag API */
	@Pointcut("call(* com.zoho.zfs.TagAPI.get*(..))")
    void tagAPIGetInterrupt(){}
	/**
	 * TagAPI getters are checked at READ.
	 */
	@Before("tagAPIGetInterrupt()")	
	public void tagAPIGetBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For isTagExists* methods used in tag API */
	@Pointcut("call(* com.zoho.zfs.TagAPI.isTagExists(..))")
    void tagAPIIsMethodsInterrupt(){}
	/**
	 * Only the exact name isTagExists matches, checked at READ. Other is-prefixed TagAPI methods
	 * are not covered.
	 */
	@Before("tagAPIIsMethodsInterrupt()")	
	public void tagAPIIsMethodsBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For remove* methods used in tag API */
	@Pointcut("call(* com.zoho.zfs.TagAPI.remove*(..))")
    void tagAPIRemoveInterrupt(){}
	/**
	 * Removal is handled like deletion, so remove-prefixed TagAPI calls need DELETE.
	 */
	@Before("tagAPIRemoveInterrupt()")	
	public void tagAPIRemoveBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}
	
	/* For updateTagPopularity* methods used in tag API */
	@Pointcut("call(* com.zoho.zfs.TagAPI.updateTagPopularity(..))")
    void tagAPIUpdateInterrupt(){}
	/**
	 * Only updateTagPopularity matches. Other update-prefixed TagAPI methods get no check here.
	 */
	@Before("tagAPIUpdateInterrupt()")	
	public void tagAPIUpdateBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For add* methods used in template API */
	@Pointcut("call(* com.zoho.zfs.TemplateAPI.add*(..))")
    void templateAPIAddInterrupt(){}
	/**
	 * TemplateAPI add-prefixed calls need CREATE.
	 */
	@Before("templateAPIAddInterrupt()")	
	public void templateAPIAddBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}
	
	/* For delete* methods used in template API */
	@Pointcut("call(* com.zoho.zfs.TemplateAPI.delete*(..))")
    void templateAPIDeleteInterrupt(){}
	/**
	 * TemplateAPI delete-prefixed calls need DELETE.
	 */
	@Before("templateAPIDeleteInterrupt()")	
	public void templateAPIDeleteBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}
	
	/* For get* methods used in template API */
	@Pointcut("call(* com.zoho.zfs.TemplateAPI.get*(..))")
    void templateAPIGetInterrupt(){}
	/**
	 * TemplateAPI getters are checked at READ.
	 */
	@Before("templateAPIGetInterrupt()")	
	public void templateAPIGetBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For importTemplate* methods used in template API */
	@Pointcut("call(* com.zoho.zfs.TemplateAPI.importTemplate(..))")
    void templateAPIImportInterrupt(){}
	/**
	 * An import brings in new templates, so importTemplate is grouped with CREATE.
	 */
	@Before("templateAPIImportInterrupt()")	
	public void templateAPIImportBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}
	
	/* For update* methods used in template API */
	@Pointcut("call(* com.zoho.zfs.TemplateAPI.update*(..))")
    void templateAPIUpdateInterrupt(){}
	/**
	 * TemplateAPI update-prefixed calls need UPDATE.
	 */
	@Before("templateAPIUpdateInterrupt()")	
	public void templateAPIUpdateBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	
	/* For add* methods used in Image Library API */
	@Pointcut("call(* com.zoho.zfs.ImageLibraryAPI.addImageInfo(..))")
    void imageLibraryAPIAddInterrupt(){}
	/**
	 * Despite the broader comment above, the pattern is exact: only addImageInfo overloads match,
	 * checked as CREATE.
	 */
	@Before("imageLibraryAPIAddInterrupt()")	
	public void imageLibraryAPIAddBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.CREATE);
	}
	
	/* For get* methods used in Image Library API */
	@Pointcut("call(* com.zoho.zfs.ImageLibraryAPI.getImage*(..))")
    void imageLibraryAPIGetInterrupt(){}
	/**
	 * Only names beginning with getImage match, so other ImageLibraryAPI getters are not checked
	 * by this aspect.
	 */
	@Before("imageLibraryAPIGetInterrupt()")	
	public void imageLibraryAPIGetBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.READ);
	}
	
	/* For update* methods used in Image Library API */
	@Pointcut("call(* com.zoho.zfs.ImageLibraryAPI.updateImageInfo(..))")
    void imageLibraryAPIUpdateInterrupt(){}
	/**
	 * Exact name, so only updateImageInfo overloads need UPDATE.
	 */
	@Before("imageLibraryAPIUpdateInterrupt()")	
	public void imageLibraryAPIUpdateBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.UPDATE);
	}
	/* For delete* methods used in Image Library API */
	@Pointcut("call(* com.zoho.zfs.ImageLibraryAPI.deleteImage*(..))")
    void imageLibraryAPIDeleteInterrupt(){}
	/**
	 * Names beginning with deleteImage need DELETE. This is the last advice, and the image library
	 * section is the only one in which every pattern includes the word Image.
	 */
	@Before("imageLibraryAPIDeleteInterrupt()")	
	public void imageLibraryAPIDeleteBefore(JoinPoint.StaticPart thisJoinPointStaticPart){
		LOGGER.log(Level.FINE, "Joint Point : {0}",thisJoinPointStaticPart.toString());
		AuthorizeURL.checkZFSAccess("user", ResourceFirewall.OPERATION.DELETE);
	}

	/**
	 * Woven call sites use this to fetch the instance before running the advice. When
	 * initialization failed, the field is null and this throws, so an intercepted call then fails
	 * with the stored cause and never gets past the check.
	 */
	public static ZFSServiceAPIAspectInterrupter aspectOf() {
		if (perSingletonInstance == null) {
			// The first argument names the aspect with underscores in place of dots. The cause is
			// null when nothing was recorded, for example after the field was later set to null.
			throw new NoAspectBoundException("com_zoho_security_appfirewall_aj_ZFSServiceAPIAspectInterrupter",
					initFailureCause);
		}
		return perSingletonInstance;
	}

	/**
	 * Reports whether the instance exists without throwing, so callers can test this before
	 * calling aspectOf.
	 */
	public static boolean hasAspect() {
		if (perSingletonInstance != null) {
			return true;
		}
		return false;
	}

	/**
	 * Called only from the static initializer, which the JVM runs once on a single thread, so the
	 * instance is created exactly once without locking.
	 */
	private static void postClinit() {
		perSingletonInstance = new ZFSServiceAPIAspectInterrupter();
	}
}
