package com.fenmevik.common.utils;

/**
 * File name helpers.
 */
public class FileUtils {

	/** The last path segment of a URL or path, without its query: ".../app/News-2.0.apk?x=1" gives "News-2.0.apk". */
	public static String getFileName(String url) {
		String path = url;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
