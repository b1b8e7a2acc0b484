/*
 * Replacement for part of xUtils (com.lidroid.xutils), written for this project from its callers:
 * query string parameters, encoded in the given charset (UTF-8 by default).
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
	private final String charset;
	private final List<String[]> queryParams = new ArrayList<String[]>();

	public RequestParams() {
		this("UTF-8");
	}

	public RequestParams(String charset) {
		this.charset = charset;
	}

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new String[] { name, value });
	}

	/** The parameters as name=value&... (a null value is sent empty). */
	public String getQueryString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (String[] p : queryParams) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(p[0], charset)).append('=');
				sb.append(p[1] == null ? "" : URLEncoder.encode(p[1], charset));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
		return sb.toString();
	}
}
