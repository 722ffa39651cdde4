// Stand-in for the LeTV CDE (com.letv.pp.func.CdeHelper), the local play service of the video
// cloud: start() marks it ready and sends the ready broadcast, and play URLs are turned into URLs
// on the local service port. It serves nothing on that port.
package com.letv.pp.func;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class CdeHelper {

	public static final String ACTION_CDE_READY = "com.letv.pp.action.cde_ready";
	public static final String VERSION = "1.0-stand-in";

	private final Context mContext;
	private final long mPort;
	private boolean mReady;
	private final Set<String> mPlaying = new HashSet<String>();

	private CdeHelper(Context context, String params) {
		mContext = context;
		mPort = Long.parseLong(Uri.parse("cde://local/?" + params).getQueryParameter("port"));
	}

	/** params: "port=...&app_id=...&ostype=..." */
	public static CdeHelper getInstance(Context context, String params) {
		return new CdeHelper(context, params);
	}

	public void start() {
		mReady = true;
		mContext.sendBroadcast(new Intent(ACTION_CDE_READY));
	}

	public void stop() {
		mReady = false;
		mPlaying.clear();
	}

	public boolean isReady() {
		return mReady;
	}

	public long getServicePort() {
		return mPort;
	}

	public String getServiceVersion() {
		return VERSION;
	}

	/** The source URL marked for HLS ("tss=ios"); callers switch it to "tss=no" for mp4. */
	public String getLinkshellUrl(String url) {
		return url + (url.indexOf('?') < 0 ? "?" : "&") + "tss=ios";
	}

	public String getPlayUrl(String url) {
		return getPlayUrl(url, "", "");
	}

	/** A URL on the local port that carries the source URL; tag is not used here; params are appended. */
	public String getPlayUrl(String url, String tag, String params) {
		if (!mReady) {
			return "";
		}
		String playUrl = "http://127.0.0.1:" + mPort + "/play?enc=raw&url=" + Uri.encode(url)
				+ (params.length() == 0 ? "" : "&" + params);
		mPlaying.add(playUrl);
		return playUrl;
	}

	public void stopPlay(String playUrl) {
		mPlaying.remove(playUrl);
	}
}
