/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a request's answer. */
package com.lidroid.xutils.http;

/** The answer body handed to RequestCallBack.onSuccess. */
public class ResponseInfo<T> {

	/**
	 * Only the body is kept; xUtils' ResponseInfo also has the status code.
	 */
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
