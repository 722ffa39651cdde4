// Stand-in for xUtils 2's HttpException: why a request failed (an error status or an I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(int statusCode, String reason) {
		super(statusCode + " " + reason);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
