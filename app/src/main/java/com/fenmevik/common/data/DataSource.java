/*
 * Runs a network request on the shared pool and reports the result to a callback. Non-empty text
 * goes to onDataSuccess with the caller's tag. Anything else goes to onDataFailure with a string
 * resource. Callbacks run on the pool thread.
 */
package com.fenmevik.common.data;

import android.text.TextUtils;

import com.fenmevik.commframe.R;
import com.fenmevik.common.applictaion.CommomSdk;
import com.fenmevik.common.utils.HttpUtils;

public class DataSource {

	public interface IDataSource {
		public void onDataFailure(String msg);

		public void onDataSuccess(String data, String tag);
	}

	public static void requestDataFormNet(IDataSource callback, String path,
			String tag) {
		// Needs ConfigUtils.init (through CommomSdk.init) to have run first, or executorService is
		// still null.
		ConfigUtils.executorService.execute(new RequestRunnable(callback, path, tag));
	}

	private static class RequestRunnable implements Runnable {
		private IDataSource callback;
		private String path;
		private String tag;

		RequestRunnable(IDataSource callback, String path, String tag) {
			this.callback = callback;
			this.path = path;
			this.tag = tag;
		}

		@Override
		public void run() {
			String jsonStr = HttpUtils.getRequest(
					CommomSdk.context, path, true, CommomSdk.cachePath);
			if (callback != null) {
				if (!TextUtils.isEmpty(jsonStr)) {
					callback.onDataSuccess(jsonStr, tag);
				} else {
					callback.onDataFailure(CommomSdk.context.getResources()
							.getString(R.string.no_data_infor));
				}
			}
		}

	}

}
