/*
 * Packs an app name, icon and download URL into an intent for DownLoadService and starts that
 * service on request. It shows a toast that the download started, or a different toast if starting
 * the service throws.
 */
package com.fenmevik.common.download;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenmevik.commframe.R;

public class DownLoadManager {
	private Context mContext;
	private Intent mDownService;


	public DownLoadManager(Context contxt, String downloadPath,int iconId, String appName) {
		mContext = contxt;
		// 创建服务意图
		mDownService = new Intent(contxt, DownLoadService.class);
		// These extra keys must match the ones DownLoadService reads in onStartCommand.
		mDownService.putExtra("name", appName);
		mDownService.putExtra("icon", iconId);
		mDownService.putExtra("url", downloadPath);

	}

	public void requestDownload() {
		try {
			mContext.startService(mDownService);
			Toast.makeText(mContext, R.string.download_start, Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			Toast.makeText(mContext, R.string.service_not_find, Toast.LENGTH_SHORT)
					.show();
		}

	}

}
