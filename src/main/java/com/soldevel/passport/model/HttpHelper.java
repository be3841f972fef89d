/*
 * Performs synchronous HTTP GET and form POST requests through HttpURLConnection and returns the
 * body as text or as a parsed JSONObject. request does the work for all three public calls; a
 * non-null form switches it to POST. An I/O error, a non-200 status or a body that won't parse all
 * collapse to "" or an empty JSONObject. Callers therefore can't tell a network failure from an
 * empty reply. The calls block, so they must not run on Android's main thread.
 */
package com.soldevel.passport.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls of the SDK. JSON replies are never null: any failure gives an empty object.
 */
public class HttpHelper {

	public static JSONObject get(String url) {
		return toJson(request(url, null));
	}

	/** Posts a form body. */
	public static JSONObject post(String url, String params) {
		return toJson(request(url, params));
	}

	/** The body of the reply, "" on failure. */
	public static String getWithString(String url) {
		return request(url, null);
	}

	private static JSONObject toJson(String body) {
		try {
			// An empty body from request throws JSONException here, which becomes an empty object.
			return new JSONObject(body);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static String request(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// The limits are 10 s to connect and 15 s per read; a timeout is an IOException and
			// yields "".
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				// The form must already be URL-encoded; it is sent as UTF-8 bytes.
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200, even 201 or 204, returns "" without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream; the > 0 test also stops on a zero-byte read.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.d("HttpHelper", url + ": " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
