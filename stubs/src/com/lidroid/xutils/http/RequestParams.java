/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a request's headers and body. */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/** Headers, form body parameters or a body entity for HttpUtils.send. */
public class RequestParams {

	private final List<Header> headers = new ArrayList<Header>();
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private HttpEntity entity;

	/** Replaces any header of that name. */
	public void setHeader(String name, String value) {
		for (Iterator<Header> it = headers.iterator(); it.hasNext();) {
			if (it.next().getName().equalsIgnoreCase(name)) {
				it.remove();
			}
		}
		addHeader(name, value);
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	/**
	 * Only string values; xUtils also takes files here and then sends a multipart body.
	 */
	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void setBodyEntity(HttpEntity entity) {
		this.entity = entity;
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public HttpEntity getEntity() {
		return entity;
	}

	/** The body parameters url-encoded (UTF-8), or null when there are none. */
	public String getFormBody() throws UnsupportedEncodingException {
		if (bodyParams.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : bodyParams) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
