// Stand-in for xUtils 2's HttpUtils (its HTTP part): sends a GET, POST or DELETE over
// HttpURLConnection on a background thread and reports to the RequestCallBack on the main thread:
// onStart at once, then onSuccess with the body, or onFailure when the request fails or the
// server answers with an error status.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "xutils-http");
		t.setDaemon(true);
		return t;
	});

	private final int connectTimeout;
	private int soTimeout = 15000;

	public HttpUtils() {
		this(15000);
	}

	/** connectTimeout in milliseconds. */
	public HttpUtils(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/** The read timeout in milliseconds. */
	public void configSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Returns nothing here, unlike xUtils, whose send returns an HttpHandler that can cancel the
	 * request; a request sent here cannot be cancelled.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		callBack.onStart();
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(connectTimeout);
				conn.setReadTimeout(soTimeout);
				conn.setRequestMethod(method.name());
				if (method == HttpRequest.HttpMethod.POST) {
					(params == null ? new RequestParams() : params).writeTo(conn);
				}
				final int code = conn.getResponseCode();
				InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
				final String body = in == null ? "" : read(in);
				final String reason = conn.getResponseMessage();
				if (code / 100 == 2) {
					@SuppressWarnings("unchecked")
					final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
					main.post(() -> callBack.onSuccess(info));
				} else {
					main.post(() -> callBack.onFailure(new HttpException(code, reason),
							body.isEmpty() ? String.valueOf(reason) : body));
				}
			} catch (IOException e) {
				main.post(() -> callBack.onFailure(new HttpException(e), String.valueOf(e)));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
