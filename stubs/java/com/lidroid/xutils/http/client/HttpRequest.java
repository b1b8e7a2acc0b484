/*
 * Replacement for part of xUtils (com.lidroid.xutils), written for this project from its callers:
 * only the HttpMethod names.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST, PUT, DELETE, HEAD
	}
}
