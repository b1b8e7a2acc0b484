/*
 * Replacement for part of xUtils (com.lidroid.xutils), written for this project from its callers:
 * a failed HTTP request (exceptionCode is the HTTP status, 0 when none came).
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int exceptionCode;

	public HttpException(int exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
