package com.lorlenia.tv.cde;

import android.content.Context;

import com.lorlenia.tv.utils.Logger;

public class LeCloud {
	
	private static String TAG = "LeCloud"; 
	private static CDEHelper mCdeHelper;
	
	public static boolean isInitCDE = false;
	
	/**
	 * Tracks readiness only; URL results are ignored by this observer.
	 */
	private static CDEHelper.CallBack mCallback = new CDEHelper.CallBack() {

		@Override
		public void onCDEInitSuceeful() {
			Logger.d(TAG, "onCDEInitSuceeful");
			isInitCDE = true;
		}

		@Override
		public void onCDEInitFailed(int errorCode) {
			Logger.d(TAG, "onCDEInitFailed");
			isInitCDE = false;
		}

		@Override
		public void getUrlSuceeful(String url) {}

		@Override
		public void getUrlFailed(int errorCode) {}
		
	};
	
	/**
	 * Registering before init() ensures the ready broadcast is not missed.
	 */
	public static void init(Context context) {
		Logger.d(TAG, "init");
		mCdeHelper = CDEHelper.newInstance(context);
		mCdeHelper.registerCallBack(mCallback);
		mCdeHelper.init();
	}
	
	/**
	 * Does nothing if init() was never called or nothing was started since the last destory(); resets
	 * isInitCDE and drops the helper so callers stop using the CDE.
	 */
	public static void destory() {
		if (null != mCdeHelper) {
			Logger.d(TAG, "destory");
			mCdeHelper.unregisterCallBack(mCallback);
			mCdeHelper.destory();
			mCdeHelper = null;
			isInitCDE = false;
		}
	}
	
	public static CDEHelper getCDEHelper() {
		return mCdeHelper;
	}
}
