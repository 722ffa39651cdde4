package com.fenmevik.baseproject.service;

import android.app.Activity;

/**
 * The JavaScript bridge ShakeShake puts into its web page as "CZTVJsdk", for the page's scripts
 * to reach the activity that shows it.
 */
public class H5JavaScriptInterface {
	private Activity mActivity;

	public H5JavaScriptInterface(Activity activity) {
		mActivity = activity;
	}
}
