// Stand-in for the log client's LogAPI (outside code): appends each call as one JSON line
// {"type","service","data"} to the file named by the system property "zoho.logs.file"
// (default: zoho-logs.jsonl in the temp dir).
package com.zoho.logs.logclient.logger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import org.json.JSONObject;

public class LogAPI
{
	public static String getLogFile()
	{
		return System.getProperty("zoho.logs.file", System.getProperty("java.io.tmpdir") + "/zoho-logs.jsonl");
	}

	public void log(String logType, String service, Map<String, Object> data) throws IOException
	{
		write(logType, service, new JSONObject(data));
	}

	public void log(String logType, String service, String data) throws IOException
	{
		write(logType, service, data);
	}

	public void log(String logType, String service, com.zoho.logs.common.jsonorg.JSONObject data) throws IOException
	{
		write(logType, service, data);
	}

	private static synchronized void write(String logType, String service, Object data) throws IOException
	{
		JSONObject line = new JSONObject();
		line.put("type", logType);
		line.put("service", service == null ? JSONObject.NULL : service);
		line.put("data", data);
		try(Writer writer = new FileWriter(getLogFile(), true))
		{
			writer.write(line.toString() + "\n");
		}
	}
}
