/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a failed request. */
package com.lidroid.xutils.exception;

/** A request that failed: an exception or an error status. */
public class HttpException extends Exception {

	/**
	 * No status-code field; xUtils' HttpException also keeps the HTTP status as an exception code.
	 */
	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
