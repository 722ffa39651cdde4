package com.fenmevik.baseproject.manager;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存大小与清除缓存
 */
public class DataCleanManager {
	/** The total size of the files under the folders, e.g. "0.0B", "12.5KB", "3.2MB". */
	public static String getCacheSize(File... dirs) {
		double size = 0;
		for (File dir : dirs) {
			size += getFolderSize(dir);
		}
		String[] units = { "B", "KB", "MB", "GB" };
		int unit = 0;
		// Divides by 1024 per step and stops at GB, so very large totals still show in GB; e.g.
		// 13107 bytes gives "12.8KB".
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return new DecimalFormat("0.0").format(size) + units[unit];
	}

	private static long getFolderSize(File file) {
		// A null or missing entry counts as 0, so one absent folder does not stop the total.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		// listFiles gives null for a plain file or an unreadable folder; that folder then counts
		// as 0.
		if (files != null) {
			for (File f : files) {
				size += getFolderSize(f);
			}
		}
		return size;
	}

	/** Deletes everything under the path, and the path itself when deleteThisPath. */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		File file = new File(filePath);
		// Children are deleted first because a folder that is not empty cannot be deleted. A plain
		// file lists as null, so only the delete below applies to it. Delete results are not
		// checked.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFolderFile(f.getAbsolutePath(), true);
			}
		}
		if (deleteThisPath) {
			file.delete();
		}
	}
}
