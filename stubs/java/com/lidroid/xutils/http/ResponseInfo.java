/*
 * Replacement for part of xUtils (com.lidroid.xutils), written for this project from its callers:
 * the answer of a successful request.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
