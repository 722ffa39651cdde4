package com.fenmevik.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds signed request URLs: the parameters go into the query string sorted by name, followed by
 * "sign", the MD5 of "name=value&..." over the parameters (for a POST also over the body fields,
 * which stay in the body).
 */
public class EncodeUtil {

	/** path followed by the signed query of params; path may end with "?". */
	public static String encode(String path, HashMap<String, String> params) throws NoSuchAlgorithmException {
		return encodePost(path, params, new HashMap<String, String>());
	}

	/** A GET: every parameter is in the query. */
	public static String encodeGet(String path, HashMap<String, String> params) throws NoSuchAlgorithmException {
		return encode(path, params);
	}

	/** A POST: params go in the query, body is sent as the form; the sign covers both. */
	public static String encodePost(String path, HashMap<String, String> params, HashMap<String, String> body)
			throws NoSuchAlgorithmException {
		TreeMap<String, String> signed = new TreeMap<String, String>(body);
		signed.putAll(params);
		StringBuilder plain = new StringBuilder();
		for (Map.Entry<String, String> e : signed.entrySet()) {
			plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		StringBuilder sign = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(plain.toString().getBytes(Charset.forName("UTF-8")))) {
			sign.append(String.format("%02x", b));
		}
		StringBuilder url = new StringBuilder(path);
		if (path.indexOf('?') < 0) {
			url.append('?');
		} else if (!path.endsWith("?") && !path.endsWith("&")) {
			url.append('&');
		}
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			url.append(e.getKey()).append('=').append(urlEncode(e.getValue())).append('&');
		}
		return url.append("sign=").append(sign).toString();
	}

	private static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
