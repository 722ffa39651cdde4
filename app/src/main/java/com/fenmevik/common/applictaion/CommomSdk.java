/*
 * Sets up shared state once. It keeps the first context passed in, derives the cache path and a
 * "Live" download path from it, creates that folder, then initializes ConfigUtils. Later calls do
 * nothing.
 */
package com.fenmevik.common.applictaion;

import android.content.Context;

import com.fenmevik.common.data.ConfigUtils;
import com.fenmevik.common.utils.StorageUtils;

import java.io.File;

public class CommomSdk {
	
	public static Context context;
	public static String cachePath;
	public static String downLoadCachePaht;
	
	public static void init(Context ctx){
		if(context==null){
			context=ctx;
			cachePath= StorageUtils.getCachePath(context);
			downLoadCachePaht=cachePath.concat("Live");
			File file=new File(downLoadCachePaht);
			if(!file.exists())
				file.mkdirs();
			ConfigUtils.init(context);
		}
	}
	
}
