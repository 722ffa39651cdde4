/*
 * Holds one response: the HTTP status, a typed payload and any Volley error.
 */
package com.lorlenia.tv.net;

import com.android.volley.VolleyError;

public class ResponseData<T> {
	public int httpCode;
	public T data;
	public VolleyError volleyError;
}
