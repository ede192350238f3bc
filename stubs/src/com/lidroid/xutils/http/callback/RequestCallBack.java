/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: the request callback. */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Called on the main thread: onStart, then onSuccess or onFailure. */
public abstract class RequestCallBack<T> {

	/**
	 * No onLoading or onCancelled here, which xUtils' callback also has.
	 */
	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
