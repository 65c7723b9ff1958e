/*
 * Background task that saves either firewall rules or CSP report settings to disk as a JSON array,
 * choosing which by the name of the thread running it. The JSON is first written to a temporary
 * file, after making sure the AppSense home directory exists. It is then moved over the persistent
 * file, replacing it. Failures are logged through the shared SECLOGGER rather than thrown, so the
 * calling thread never sees an exception from a save.
 */
package com.zoho.security.agent;

import com.zoho.security.appfirewall.AppFirewallInitializer;
import com.zoho.security.zseclogger.ExecutionTimer;
import com.zoho.security.zseclogger.LoggerConstants;
import com.zoho.security.zseclogger.ZSecLogger;
import com.zoho.security.zseclogger.data.Data;
import com.zoho.security.zseclogger.data.LogData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppSenseFileStore implements Runnable {
	
	public final static ZSecLogger SECLOGGER = ZSecLogger.getLogger();
	
	@Override
	public void run() {
		LogData logData = new LogData(LoggerConstants.MESSAGE.APPSENSE_LOCAL_WRITE.value()," Background thread to Store AppFirewall Rules to local file {0} has been initiated  ",new Object[]{AppSenseConstants.FWRULES_FILE});
		SECLOGGER.log(logData);
		
		String threadName = Thread.currentThread().getName();
		JSONArray rulesJSON = null;
		// Only the thread names RULE2FILE and PROPERTY2FILE select any work; with any other name
		// nothing is written, though the start message above is still logged.
		switch(threadName) {
		case "RULE2FILE":
			rulesJSON = AppFirewallInitializer.getRulesAsJSON();
			save(rulesJSON, AppSenseConstants.FWRULES_TMPFILE, AppSenseConstants.FWRULES_FILE); //FireWall Rules Saved to Local File via Temporary File
			break;
		case "PROPERTY2FILE":
			rulesJSON = constructJSON();
			save(rulesJSON, AppSenseConstants.PROPERTY_TMPFILE, AppSenseConstants.PROPERTY_FILE); // CSP Properties Saved to Local File via Temporary File
			break;
		}
	}

	/**
	 * Builds a one-element array describing the cspreport property. For example, when
	 * isDisabledCSPReport returns true, STATUS becomes "disable", and REPORT_URI holds the current
	 * report URI.
	 */
	private static JSONArray constructJSON() {
		JSONObject cspPropertyObj = new JSONObject();
		cspPropertyObj.put("PROPERTY", "cspreport");
		cspPropertyObj.put("STATUS", AppSenseAgent.isDisabledCSPReport() ? "disable" : "enable"); // Disabled  or Enabled CSPRreport configuration
		cspPropertyObj.put("REPORT_URI", AppSenseAgent.getCSPReportURI());
		return new JSONArray().put(cspPropertyObj);
	}

	public static void save(JSONArray rulesJSON , String tmpFile , String origFile) {
		ExecutionTimer timer = new ExecutionTimer().start();
		// A JSONArray length is never negative, so an empty array is still saved, as the text [].
		if (rulesJSON.length() >= 0) {
			FileWriter fileWriter = null;
			try {
				File dir = new File(AppSenseConstants.HOME_DIR);
				// mkdir returns false when the directory already exists or cannot be made, so the
				// message is logged only on first creation. A failure to create it shows up later
				// as the FileWriter IOException.
				if(dir.mkdir()) {
					LogData logData = new LogData(LoggerConstants.MESSAGE.MAKEDIRECTORY.value(),"Appsense Directory created successfully under user.home :  {0}",new Object[]{AppSenseConstants.HOME_DIR});
					SECLOGGER.log(logData);
				}
				fileWriter = new FileWriter(tmpFile);
				fileWriter.write(rulesJSON.toString());
				// Closed before the move so the content is flushed into the temporary file. The
				// finally block closes it again, which has no further effect on an already closed
				// writer.
				fileWriter.close();
				// saveTmpToPersistentFile logs and swallows its own IOException, so the success
				// entry below is written even if the move fails.
				saveTmpToPersistentFile(tmpFile,origFile);
				LogData logData = new LogData(LoggerConstants.MESSAGE.APPSENSE_LOCAL_WRITE.value()," AppSense written successfully in local file :  {0}",new Object[]{origFile});
				Data eventData = new Data(LoggerConstants.SEVERITY.SUCCESS.value(),LoggerConstants.EVENTNAMES.APPSENSE_LOCAL_WRITE.value() ,timer,new Object[]{origFile});
				SECLOGGER.log(logData,eventData);
			} catch (IOException e) {
				LogData logData = new LogData(LoggerConstants.MESSAGE.IO_EX.value()," Exception occurred while writing rules to local file :  {0}",new Object[]{e.getMessage()});
				Data eventData = new Data(LoggerConstants.SEVERITY.ERROR.value(),LoggerConstants.EVENTNAMES.APPSENSE_LOCAL_WRITE.value() ,timer,new Object[]{e.getMessage(),"Local file write got failed"});
				SECLOGGER.log(logData,eventData);
			} finally {
				if (fileWriter != null) {
					try {
						fileWriter.close();
					}catch (IOException e) {
						LogData logData = new LogData(LoggerConstants.MESSAGE.IO_EX.value()," Exception occurred in Finally :  {0}",new Object[]{e.getMessage()});
						SECLOGGER.log(logData);		
					}
				}
			}
		}
	}
	
	/**
	 * REPLACE_EXISTING lets each later save overwrite the earlier persistent file instead of
	 * failing because the target already exists.
	 */
	private static void saveTmpToPersistentFile(String tmpFile,String origFile) { // configurations file from tmp file save
		Path sourcePath = Paths.get(tmpFile);
		Path destinationPath = Paths.get(origFile);
		try {
			Files.move(sourcePath, destinationPath, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			LogData logData = new LogData(LoggerConstants.MESSAGE.IO_EX.value(),"configurations couldn't write into local file. reason : tmp to persistant file renaming failed : {0} , file : {1} ",new Object[]{e.getMessage(),origFile});
			SECLOGGER.log(logData);	
		}
	}
}
