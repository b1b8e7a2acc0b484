/*
 * Replacement for part of xUtils (com.lidroid.xutils), written for this project from its callers:
 * sends a request with HttpURLConnection on a background thread and calls the RequestCallBack
 * back on the main thread (the body as a String result).
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {
	private static final int TIMEOUT = 15 * 1000;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/**
	 * Unlike xUtils, whose send returns an HttpHandler that can cancel the request, this stub
	 * returns nothing, so a started request always runs to its end.
	 */
	public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		String query = params == null ? "" : params.getQueryString();
		String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
		callBack.onStart();
		Thread t = new Thread(() -> run(method, full, callBack), "HttpUtils");
		t.setDaemon(true);
		t.start();
	}

	@SuppressWarnings("unchecked")
	private <T> void run(HttpMethod method, String url, RequestCallBack<T> callBack) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					bos.write(buf, 0, n);
				}
				in.close();
			}
			String body = new String(bos.toByteArray(), StandardCharsets.UTF_8);
			if (code >= 300) {
				HttpException e = new HttpException(code, conn.getResponseMessage(), null);
				mainHandler.post(() -> callBack.onFailure(e, e.getMessage()));
				return;
			}
			long size = bos.size();
			mainHandler.post(() -> {
				// Called only once, with the full size, after the whole body is read, where xUtils
				// reports progress while the download runs.
				callBack.onLoading(size, size, false);
				callBack.onSuccess(new ResponseInfo<T>((T) body, code));
			});
		} catch (IOException | RuntimeException e) {
			HttpException he = new HttpException(0, e.toString(), e);
			mainHandler.post(() -> callBack.onFailure(he, he.getMessage()));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
