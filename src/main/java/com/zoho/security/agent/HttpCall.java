package com.zoho.security.agent;

public class HttpCall {

	/**
	 * The url with the (already encoded) params appended after "?" or "&".
	 */
	public static String appendParams(String url, String params) {
		return url + (url.contains("?") ? "&" : "?") + params;
	}
}
