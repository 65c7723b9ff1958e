// Stand-in for the log client's JSON array (outside code): org.json's JSONArray.
package com.zoho.logs.common.jsonorg;

public class JSONArray extends org.json.JSONArray
{
	public JSONArray(String json)
	{
		super(json);
	}
}
