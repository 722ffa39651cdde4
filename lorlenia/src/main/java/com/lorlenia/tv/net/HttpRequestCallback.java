/*
 * Deprecated callback: a data array on success, or an error code and message.
 */
package com.lorlenia.tv.net;

/**
 * @deprecated
 */
@Deprecated
public interface HttpRequestCallback {
	public void onSuccess(Object[] data);
	public void onFailed(int errorCode, String error);
}
