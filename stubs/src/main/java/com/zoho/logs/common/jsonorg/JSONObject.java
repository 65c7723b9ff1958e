// Stand-in for the log client's JSON object (outside code): org.json's JSONObject.
package com.zoho.logs.common.jsonorg;

public class JSONObject extends org.json.JSONObject
{
	public JSONObject()
	{
		super();
	}

	public JSONObject(String json)
	{
		super(json);
	}
}
