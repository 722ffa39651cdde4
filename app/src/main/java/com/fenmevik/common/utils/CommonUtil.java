package com.fenmevik.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.fenmevik.common.applictaion.CommomSdk;

import java.io.File;

/**
 * Small helpers of the common framework.
 */
public class CommonUtil {

	/** True when a network connection is up. */
	public static boolean isNetAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Hands a downloaded package to the system installer. */
	public static void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		CommomSdk.context.startActivity(intent);
	}

	/** Shows the string resId followed by text. */
	public static void showToast(Activity activity, int resId, String text) {
		Toast.makeText(activity, activity.getString(resId) + text, Toast.LENGTH_SHORT).show();
	}
}
