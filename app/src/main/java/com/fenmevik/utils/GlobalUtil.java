package com.fenmevik.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.Toast;

import java.io.File;

public class GlobalUtil {
	/** Deletes the files in a folder (and in its sub-folders); the folders stay. */
	public static void deleteFiles(String path) {
		File[] files = path == null ? null : new File(path).listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteFiles(f.getPath());
			} else {
				f.delete();
			}
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** The system's free memory in bytes. */
	public static long getmem_UNUSED(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem;
	}
}
