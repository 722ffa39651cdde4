package com.fenmevik.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET for background threads, which can keep each answer for offline use.
 */
public class HttpUtils {

	/**
	 * GETs url and returns the body, or null when the request fails or the server answers with an
	 * error status. With isCache the body is kept in a file under cachePath, and that file is what
	 * comes back when the request fails.
	 */
	public static String getRequest(Context context, String url, boolean isCache, String cachePath) {
		File cache = isCache ? new File(cachePath, "http_" + Integer.toHexString(url.hashCode())) : null;
		String body = null;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() / 100 == 2) {
				body = read(conn.getInputStream());
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		try {
			if (cache != null && body != null) {
				cache.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(cache);
				out.write(body.getBytes("UTF-8"));
				out.close();
			} else if (cache != null && cache.exists()) {
				body = read(new FileInputStream(cache));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return body;
	}

	/** Reads the stream to its end as UTF-8 text and closes it. */
	public static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
