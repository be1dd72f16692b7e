package com.oblerex.jst.util;

import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * The conference server's transport: its requests are GETs with the parameters in the query.
 */
public class Tools {

	private static final int TIMEOUT = 15000;

	/** "key=value&key=value"; values that need it come URL-encoded from the caller. */
	public static String paramsToString(Hashtable<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/** GETs url?params; the reply body, or null when the server can't be reached or fails. */
	public static InputStream sendGetRequest2(String url, String params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + params)
					.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			return conn.getInputStream();
		} catch (Exception e) {
			Log.w("Tools", "GET " + url + " failed: " + e);
			return null;
		}
	}
}
