package com.fenmevik.utils;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP calls for background threads. Each returns the response body, or null when the
 * request fails or the server answers with an error status.
 */
public class HttpUtils {

	/**
	 * GETs path with params signed into the query (EncodeUtil.encodeGet). With isCache the answer
	 * is kept in the app's cache folder and given back when the network fails.
	 */
	public static String getRequest(Context context, String path, HashMap<String, String> params, boolean isCache) {
		try {
			return getRequest(context, EncodeUtil.encodeGet(path, params), isCache);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** GETs url as it is; isCache as above. */
	public static String getRequest(Context context, String url, boolean isCache) {
		return com.fenmevik.common.utils.HttpUtils.getRequest(context, url, isCache,
				context.getCacheDir().getPath());
	}

	/** POSTs a tip's fields as a form to url. */
	public static String getRequest(Context context, String url, String content, String title, String name,
			String tel) {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("content", content);
		form.put("title", title);
		form.put("name", name);
		form.put("tel", tel);
		return post(url, form);
	}

	/** POSTs nothing to url (a report ping). */
	public static String sendByPost(String url) {
		return post(url, new HashMap<String, String>());
	}

	/** POSTs head as the form, with params signed into the query (EncodeUtil.encodePost). */
	public static String sendByPost(String url, HashMap<String, String> head, HashMap<String, String> params) {
		try {
			return post(EncodeUtil.encodePost(url, params, head), head);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String post(String url, HashMap<String, String> form) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> e : form.entrySet()) {
				body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			byte[] bytes = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			return com.fenmevik.common.utils.HttpUtils.read(conn.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
