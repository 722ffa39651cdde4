package com.fenmevik.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.fenmevik.common.applictaion.CommomSdk;

import java.io.File;

/**
 * Provides application storage paths
 */
public final class StorageUtils {

	/**
	 * 5 MiB, or 5 * 1024 * 1024 = 5,242,880 bytes; a directory must have more usable space than
	 * this to be picked.
	 */
	private static final int DEFAULT_DISK_CACHE_SIZE = 1024 * 1024 * 5;

	private static final String EXTERNAL_STORAGE_PERMISSION =
			"android.permission.WRITE_EXTERNAL_STORAGE";

	private StorageUtils() {
	}

	/**
	 * Returns the application cache path. External storage is used if it has more than
	 * {@link #DEFAULT_DISK_CACHE_SIZE} bytes free; otherwise a private app directory is used.
	 *
	 * @param context Application context
	 * @return Cache directory path
	 */
	public static String getCachePath(Context context) {
		// Non-removable storage uses the app's external cache directory; removable storage is used
		// only when mounted. If neither has over 5 MiB free, a private app directory is used, so
		// the result is never null.
		String cachePath = null;
		boolean ready =
				Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		boolean removable = isExternalStorageRemovable();
		if (!removable){
			File dir = getExternalCacheDir(context);
			if (!dir.exists()){
				dir.mkdirs();
			}
			if (getUsableSpace(dir) > DEFAULT_DISK_CACHE_SIZE){
				cachePath = dir.getPath();
			}
		}else{
			if (ready){
				File sdCard_dir = getExternalStorageDir(context);
				if (!sdCard_dir.exists()){
					sdCard_dir.mkdirs();
				}
				if (getUsableSpace(sdCard_dir) > DEFAULT_DISK_CACHE_SIZE){
					cachePath = sdCard_dir.getPath();
				}
			}
		}
		if (cachePath == null){
			// The directory is created if it does not exist.
			File f = context.getDir("ower", Context.MODE_PRIVATE);
			cachePath = f.getPath();
		}
		return cachePath;
	}
	
	
	/**
	 * Indicates whether the primary external storage is removable.
	 * Devices older than API 9 are treated as removable.
	 */
	@SuppressLint("NewApi")
	public static boolean isExternalStorageRemovable(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			return Environment.isExternalStorageRemovable();
		// APIs before 9 cannot report this, so storage is assumed removable.
		return true;
	}

	/**
	 * Returns application external cache directory. This directory will be located on SD card.
	 * <b>NOTE: </b>This directory is not auto-scanned by Android OS.
	 *
	 * @param context Application context
	 * @return Cache {@link File directory}
	 */
	public static File getExternalCacheDir(Context context){
		File f = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			f = context.getExternalCacheDir();
		// getExternalCacheDir returns null when storage is not available, so the hand-built path
		// is the fallback.
		if (f == null)
			f = getExternalStorageDir(context);
		return f;
	}
	
	private static File getExternalStorageDir(Context context) {
		// Relative path under the external storage root, matching the usual per-app cache layout.
		String cacheDir = "/Android/data/" + context.getPackageName() + "/cache/";
		return getOwnCacheDirectory(context, cacheDir);
	}
	
	
	@SuppressLint("NewApi")
	private static long getUsableSpace(File path) {
		long usableSpace;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			usableSpace = path.getUsableSpace();
		} else {
			StatFs stats = new StatFs(path.getPath());
			// On APIs below 9, free space is available blocks times block size.
			usableSpace = stats.getBlockSizeLong() * stats.getAvailableBlocksLong();
		}
		return usableSpace;
	}
	
	private static File getOwnCacheDirectory(Context context, String cacheDir) {
		File appCacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& hasExternalStoragePermission(context)) {
			appCacheDir = new File(Environment.getExternalStorageDirectory(), cacheDir);
		}
		// Falls back to internal cache when storage is not mounted, the permission is missing, or
		// the directory cannot be created.
		if (appCacheDir == null || (!appCacheDir.exists() && !appCacheDir.mkdirs())) {
			appCacheDir = context.getCacheDir();
		}
		return appCacheDir;
	}
	
	private static boolean hasExternalStoragePermission(Context context) {
		int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	

	public static void cleanImageCacheData(Context context){
		if (!TextUtils.isEmpty(CommomSdk.cachePath)){
			File dir_image = new File(CommomSdk.cachePath);
			File dir_apk =new File(CommomSdk.downLoadCachePaht);
			// new File never returns null, so these checks always pass; a null downLoadCachePaht
			// throws instead.
			if (dir_apk != null){
				final File[] cache = dir_apk.listFiles();
				if (null != cache) {
					final int N = cache.length;
					if (N > 0) {
						for(File file : cache){
							if (file.isFile()){
								file.delete();
							}else{
								final File[] other_cache = file.listFiles();
								// Only one level deep is cleared: files in subdirectories are
								// deleted, while nested directories and the subdirectories
								// themselves stay.
								for (File files : other_cache){
									files.delete();
								}
							}
						}
					}
				}
			}	
			 if (dir_image != null){
				final File[] cache = dir_image.listFiles();
				if (null != cache) {
					final int N = cache.length;
					if (N > 0) {
						for(File file : cache){
							if (file.isFile()){
								file.delete();
							}else{
								final File[] other_cache = file.listFiles();
								for (File files : other_cache){
									files.delete();
								}
							}
						}
					}
				}
			}
		}
	}
}
