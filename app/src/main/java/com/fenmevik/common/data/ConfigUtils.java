/*
 * Holds shared static helpers. The HTTP client is built when the class loads. The thread pool and
 * the image loader are built once by init, which must run before either is used.
 */
package com.fenmevik.common.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ConfigUtils{
	    /**
	     * HTTP请求工具，超时10秒
	     */
	    public static  HttpUtils mHttp =new HttpUtils(10000);
	    /**
	     * bitmap的工具类对象，里面对加载图片进行处理
	     */
	    public static BitmapUtils mBitmapUtils;
	   
	    /**
	     * 线程池管理的对象
	     */
	    public static ExecutorService executorService;
	    public static ThreadPoolExecutor mThreadPoolExecutor;
	    public static HashMap<String, Integer> mReadNews;
		public static void init(Context ctx) {
			if (executorService == null) {
				// Keeps 3 core threads and adds up to 5 only when the 10-slot queue is full. Extra
				// idle threads end after 60 seconds. When every thread is busy and the queue is
				// full, the oldest queued task is dropped instead of throwing.
				executorService = new ThreadPoolExecutor(3,
						5, 60L, TimeUnit.SECONDS,
						new ArrayBlockingQueue<Runnable>(10),
						new ThreadPoolExecutor.DiscardOldestPolicy());
			}
			if (mBitmapUtils == null) {
				// 初始化一个工具类对象
				mBitmapUtils = new BitmapUtils(ctx);
				BitmapDisplayConfig bigPicDisplayConfig = new BitmapDisplayConfig();
				// RGB_565 stores two bytes per pixel instead of four, which halves the memory for
				// decoded images but drops alpha.
				bigPicDisplayConfig.setBitmapConfig(Bitmap.Config.RGB_565);
				bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils
						.getScreenSize(ctx));// 获取屏幕大小
				bigPicDisplayConfig.setShowOriginal(false);
				mBitmapUtils.configDefaultDisplayConfig(bigPicDisplayConfig);
				mBitmapUtils.configThreadPoolSize(3);
				mBitmapUtils.configMemoryCacheEnabled(true);
			}
		}
	
}
