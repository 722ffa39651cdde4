// Stand-in for the Mob tools that come with ShareSDK (not served): the folder it caches share files in.
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class R {
	/** The app's cache folder for ShareSDK, or its sub-folder category when one is named; ends with a separator. */
	public static String getCachePath(Context context, String category) {
		File dir = new File(context.getCacheDir(), "mob");
		if (category != null) {
			dir = new File(dir, category);
		}
		return dir.getAbsolutePath() + File.separator;
	}
}
