/*
 * Wraps the CdeHelper library in a process-wide singleton that starts the local CDE service,
 * tracks whether it is ready and turns a video id into a playable URL. newInstance creates the
 * instance, and init then registers a receiver for the ready broadcast and starts the service. The
 * receiver passes the outcome to every registered CallBack. getUrl builds a linkshell address for
 * a vid and reports the play URL or an error code to the CallBack passed in, recording in the
 * static hasDrm whether the DRM path ran. destory stops the service and clears the observers and
 * the singleton.
 */
package com.lorlenia.tv.cde;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.lorlenia.tv.utils.Logger;
import com.letv.pp.func.CdeHelper;

import java.util.ArrayList;
import java.util.List;

public class CDEHelper {

	public static final String TAG = "CDEHelper";

	public static final int ERROR_CODE_CDE_LINKSHELL = 540;
	public static final int ERROR_CODE_CDE_GETURL = 541;
	public static final int ERROR_CODE_CDN_GET_URL = 542;

	/**
	 * Single shared instance, set back to null by destory.
	 */
	private static CDEHelper mCDEHelper;
	/**
	 * Listeners that the status receiver notifies; registerCallBack keeps each entry unique.
	 */
	private List<CallBack> mObservers;

	private CDEStatusReceiver mCdeReceiver;
	private final String APP_ID = "YOUR_CDE_APP_ID";
	private final String DEFAULT_PORT = "6990";
	private final Context mContext;
	private CdeHelper mCdeHelper;

	public static final String SCHEME_RTMP = "rtmp";
	public static final String SCHEME_HTTP = "http";

	private static final int SO_TIMEOUT = 8 * 1000;
	private static final int CONNECTION_TIMEOUT = 5 * 1000;

	/**
	 * True when the last getUrl call took the DRM branch; reset at the start of every getUrl and
	 * by destory.
	 */
	public static boolean hasDrm = false;

	private CDEHelper(Context context) {
		this.mObservers = new ArrayList<CallBack>();
		this.mContext = context;
	}

	/**
	 * Double-checked lock builds the instance once; later calls return it and ignore their context
	 * argument.
	 */
	public static CDEHelper newInstance(Context context) {
		if (mCDEHelper == null) {
			synchronized (CDEHelper.class) {
				if (mCDEHelper == null) {
					mCDEHelper = new CDEHelper(context);
				}
			}
		}
		return mCDEHelper;
	}

	public interface CallBack {
		public void getUrlSuceeful(String url);

		public void getUrlFailed(int failCode);

		public void onCDEInitSuceeful();

		public void onCDEInitFailed(int errorCode);
	}

	public void registerCallBack(CallBack call) {
		if (null != mObservers && !mObservers.contains(call)) {
			mObservers.add(call);
		}
	}

	public void unregisterCallBack(CallBack call) {
		if (null != mObservers) {
			mObservers.remove(call);
		}
	}

	public List<CallBack> getObserver() {
		return mObservers;
	}

	public void init() {
		// The receiver is registered before the service starts, so a ready broadcast sent once it
		// is running is caught.
		registerReceiver();
		startCde();
	}

	public void destory() {
		unregisterReceiver();
		// Needs init to have run first, since mCdeHelper is only assigned in startCde.
		mCdeHelper.stop();
		mCdeHelper = null;
		// Clearing the singleton makes the next newInstance build a fresh instance with its new
		// context.
		mCDEHelper = null;
		if (null != mObservers) {
			mObservers.clear();
		}
		hasDrm = false;
	}

	private void startCde() {
		Logger.d(TAG, "startCde");
		StringBuilder strBuilder = new StringBuilder();
		// Gives the config string "port=6990&app_id=" + APP_ID + "&ostype=android".
		strBuilder.append("port=").append(DEFAULT_PORT).append("&app_id=")
				.append(APP_ID).append("&ostype=android");
		mCdeHelper = CdeHelper.getInstance(mContext, strBuilder.toString());
		mCdeHelper.start();// 启动CDE服务器
	}

	private void registerReceiver() {
		if (mCdeReceiver == null) {
			mCdeReceiver = new CDEStatusReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.letv.pp.action.cde_ready"); // CDE服务准备就绪广播
		mContext.registerReceiver(mCdeReceiver, filter);
	}

	private void unregisterReceiver() {
		if (mCdeReceiver != null) {
			mContext.unregisterReceiver(mCdeReceiver);
		}
		mCdeReceiver = null;
	}

	public String getCDEVersion() {
		return mCdeHelper.getServiceVersion();
	}

	public String getLinkShellUrl(String vid) {
		if (TextUtils.isEmpty(vid)) {
			return "";
		}
		// An empty vid yields "" while a missing or unready service yields null, so callers can
		// tell the two cases apart.
		if (isReady() && mCdeHelper != null) {
			return mCdeHelper.getLinkshellUrl(vid);
		} else {
			return null;
		}
	}

	public void getUrl(String vid, boolean isHLS, boolean isLive, String isDrm,
			CallBack callBack) {
		hasDrm = false;
		if (vid == null) {
			// A null vid fails with code 0 before any service call.
			callBack.getUrlFailed(0);
			return;
		}
		String linkShellUrl = mCdeHelper.getLinkshellUrl(vid);// 获取linkshell地址
		String uuID = DataUtils.getData(DataUtils.getUUID(mContext));
		// Appends the device uuid to the linkshell query unless DataUtils returns "-".
		if (!uuID.equals("-")) {
			linkShellUrl = linkShellUrl + "&uuid=" + uuID;
		}
		Logger.d(TAG, "Linkshell:" + linkShellUrl);
		String url = "";

		if (TextUtils.isEmpty(linkShellUrl)) {
			callBack.getUrlFailed(ERROR_CODE_CDE_LINKSHELL);
			return;
		}

		if (isHLS) {
			// Live streams and any isDrm other than "1" get the plain play URL; only on-demand HLS
			// with isDrm "1" takes the DRM branch.
			if (isLive || TextUtils.isEmpty(isDrm) || !isDrm.equals("1")) {
				url = mCdeHelper.getPlayUrl(linkShellUrl);
				Log.d(TAG, "[getPlayUrl] ====== isDrm:" + isDrm + ",url:" + url);
			} else {
				Log.d(TAG, "[getPlayUrl]sdk version:" + SystemUtils.getSDKVersion()
								+ ",cpu level:" + SystemUtils.getSupportLevel());
				// Example: without m3u8 support, a linkshell containing tss=ios becomes tss=no and
				// the URL is requested with mediatype=mp4.
				if (SystemUtils.isSupportM3u8()) {
					url = mCdeHelper.getPlayUrl(linkShellUrl);
				} else {
					linkShellUrl = linkShellUrl.replace("tss=ios", "tss=no");// 换成no（m3u8改成mp4，http请求）
					url = mCdeHelper.getPlayUrl(linkShellUrl, "",
							"mediatype=mp4");// 后面多加一段mp4表示低端机走mp4
				}
				hasDrm = true;// 表明有DRM文件
				Log.d(TAG, "[getPlayUrl] isDrm:" + isDrm + ",url:" + url);
			}
			// An empty play URL reports ERROR_CODE_CDE_GETURL, which is separate from the
			// empty-linkshell code reported earlier.
			if (TextUtils.isEmpty(url)) {
				callBack.getUrlFailed(ERROR_CODE_CDE_GETURL);
			} else {
				callBack.getUrlSuceeful(url);
			}
		}
	}

	private void trackError(int errorCode) {
		for (CallBack call : mObservers) {
			call.getUrlFailed(ERROR_CODE_CDN_GET_URL);
		}
	}
	
	private void buildLog(String swapInfo) {

	}

	/**
	 * 播放模式停止播放
	 */
	public void stopPlay(String playUrl) {
		if (null != mCdeHelper) {
			mCdeHelper.stopPlay(playUrl);
		}
	}

	/**
	 * 获取CDE服务器端口
	 * 
	 * @return 如果没有启动则返回-1
	 */
	public long getServicePort() {
		return null != mCdeHelper ? mCdeHelper.getServicePort() : -1;
	}

	/**
	 * CDE服务是否准备就绪
	 */
	public boolean isReady() {
		return null != mCdeHelper ? mCdeHelper.isReady() : false;
	}

	private class CDEStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			Logger.d(TAG, "CDEStatusReceiver action : " + intent.getAction());
			int ret = -1;
			String action = intent.getAction();
			// Only the ready action counts as success; any other action reaches every observer as
			// onCDEInitFailed(-1).
			if ("com.letv.pp.action.cde_ready".equals(action)) {
				ret = 0;
			}
			if (ret == 0) {
				for (CallBack call : mObservers) {
					call.onCDEInitSuceeful();
				}
			} else {
				for (CallBack call : mObservers) {
					call.onCDEInitFailed(ret);
				}
			}
		}
	}
}
