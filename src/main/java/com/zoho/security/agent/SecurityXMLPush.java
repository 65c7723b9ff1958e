/*
 * Sends AppSense the security configuration XML files it does not yet hold. The caller passes the
 * hashes AppSense already has. Each config file of every registered filter instance is hashed with
 * SHA-256, and only files whose hex digest is missing from that list are uploaded, in one signed
 * multipart POST to the securityxml endpoint. Nothing is sent when every file is known. A non-200
 * reply is logged and thrown, and a 200 reply is logged as success with the list of uploaded
 * files.
 */
package com.zoho.security.agent;

import com.adventnet.iam.security.SecurityFilterProperties;
import com.adventnet.iam.security.SecurityFrameworkUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.zoho.security.zseclogger.ExecutionTimer;
import com.zoho.security.zseclogger.LoggerConstants.EVENTNAMES;
import com.zoho.security.zseclogger.LoggerConstants.MESSAGE;
import com.zoho.security.zseclogger.LoggerConstants.SEVERITY;
import com.zoho.security.zseclogger.ZSecLogger;
import com.zoho.security.zseclogger.data.Data;
import com.zoho.security.zseclogger.data.LogData;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Uploads to AppSense the security XML files whose SHA-256 hash is not among the hashes AppSense
 * holds, as one multipart POST.
 */
public class SecurityXMLPush {

	public static final ZSecLogger SECLOGGER = ZSecLogger.getLogger();

	public static void pushSecurityXML(JSONArray hashes) throws Exception {
		ExecutionTimer timer = new ExecutionTimer().start();
		// Matching is exact string equality with HexFormat's lowercase output, so a hash from
		// AppSense only matches when it is lowercase hex of the same bytes.
		List<String> known = new ArrayList<>();
		for (int i = 0; i < hashes.length(); i++) {
			known.add(hashes.getString(i));
		}
		List<File> changed = new ArrayList<>();
		for (SecurityFilterProperties properties : SecurityFilterProperties.FILTER_INSTANCES.values()) {
			for (File file : properties.getSecurityConfigFiles()) {
				// Each file is read whole into memory, with a fresh MessageDigest per file; a read
				// error throws out of the method before any connection is opened.
				String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath())));
				if (!known.contains(hash)) {
					changed.add(file);
				}
			}
		}
		String serviceName = SecurityFilterProperties.getServiceName();
		String url = ServiceRegistration.getAppSenseURL() + "/securityxml";
		// This check comes before signing, so when nothing changed no signature is made and no
		// connection is opened.
		if (changed.isEmpty()) {
			return;
		}
		// The boundary is made per call from nanoTime; multipart framing requires that it not
		// appear inside any part's bytes.
		String boundary = "----zsec" + System.nanoTime();
		Map<String, String> headers = new HashMap<>();
		headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
		// The signature (time:HMAC) and service name travel in the query string; sign() throws
		// when no key is set, which ends the push before anything is sent.
		HttpURLConnection conn = SecurityFrameworkUtil.getURLConnection(url + "?iscsignature=" + SecurityUtil.sign() + "&service=" + serviceName, headers, "POST");
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			// Each file becomes one part: a boundary line, then Content-Disposition with the field
			// and file name, then Content-Type, a blank line, the raw bytes and a closing CRLF.
			for (MultipartFile part : MultipartFile.toMultipleInstance(changed, "application/xml", "securityxml")) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getFieldName() + "\"; filename=\"" + part.getFile().getName()
						+ "\"\r\nContent-Type: " + part.getContentType() + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(Files.readAllBytes(part.getFile().toPath()));
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			// The final delimiter is the boundary followed by "--"; closing the stream at the end
			// of the try block completes the body before the status is read.
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// Waits for and reads the server's status for the body just written.
		int responseCode = conn.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK) {
			LogData logData = new LogData(MESSAGE.CONFIG_PUSH_EXCEPTION.value(), "Service : {0} security XML push failed , status code : {1} , url : {2}", new Object[]{serviceName, responseCode, url});
			SECLOGGER.log(logData, new Data(SEVERITY.ERROR.value(), EVENTNAMES.SECURITYXMLPUSH.value(), timer, new Object[]{"INVALID_STATUS_CODE", "Status code - " + responseCode}));
			// The failure is logged before it is thrown, so the log entry exists even if the
			// caller swallows the exception.
			throw new IllegalStateException("Security XML push failed with status " + responseCode);
		}
		LogData logData = new LogData(MESSAGE.CONFIG_PUSH_SUCCESS.value(), "Service : {0} security XML files pushed to AppSense : {1}", new Object[]{serviceName, changed});
		SECLOGGER.log(logData, new Data(SEVERITY.SUCCESS.value(), EVENTNAMES.SECURITYXMLPUSH.value(), timer, new Object[]{changed.toString()}));
	}
}
