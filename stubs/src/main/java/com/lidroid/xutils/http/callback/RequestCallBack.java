// Stand-in for xUtils 2's RequestCallBack: what HttpUtils.send reports to, on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Before the request goes out. */
	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** The request failed, or the server answered with an error status; msg is its answer. */
	public abstract void onFailure(HttpException error, String msg);
}
