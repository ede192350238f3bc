/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: HttpUtils makes the request. */
package com.lidroid.xutils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Sends a request with HttpURLConnection on a background thread; onStart, then onSuccess or
 * onFailure, are each posted to the main looper.
 */
public class HttpUtils {

	private int timeout = 15 * 1000;

	public HttpUtils() {
	}

	public HttpUtils(int timeout) {
		this.timeout = timeout;
	}

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, new RequestParams(), callBack);
	}

	/**
	 * Returns nothing; xUtils' send returns a handler through which the request can be cancelled.
	 */
	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread() {
			@Override
			public void run() {
				try {
					final ResponseInfo<String> info = new ResponseInfo<String>(request(method, url, params));
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(info);
						}
					});
				} catch (final Exception e) {
					final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(error, e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Every call goes to the network; xUtils 2's HttpUtils can answer GET requests from its
	 * in-memory cache.
	 */
	private String request(HttpMethod method, String url, RequestParams params) throws Exception {
		String form = params.getFormBody();
		if (method == HttpMethod.GET && form != null) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method.name());
		boolean hasType = false;
		for (Header h : params.getHeaders()) {
			conn.addRequestProperty(h.getName(), h.getValue());
			hasType |= "Content-Type".equalsIgnoreCase(h.getName());
		}
		byte[] body = null;
		String type = null;
		HttpEntity entity = params.getEntity();
		if (entity != null) {
			body = EntityUtils.toByteArray(entity);
			type = entity.getContentType() == null ? null : entity.getContentType().getValue();
		} else if (method == HttpMethod.POST && form != null) {
			body = form.getBytes("UTF-8");
			type = "application/x-www-form-urlencoded; charset=UTF-8";
		}
		if (body != null) {
			if (!hasType && type != null) {
				conn.setRequestProperty("Content-Type", type);
			}
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		try {
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			String result = new String(in.readAllBytes(), "UTF-8");
			in.close();
			return result;
		} finally {
			conn.disconnect();
		}
	}
}
