/*
 * Sends form-encoded HTTP requests and reduces each reply to a simple result. The static methods
 * use Apache DefaultHttpClient with 3-second connect and read timeouts and read only the first
 * line of a 200 response. They report failure in different ways: an empty string, negative codes
 * as text or as int, or false. The two instance methods use HttpURLConnection with conTimeOut and
 * readTimeOut, report only whether the status was 200, and let exceptions propagate. Each call
 * builds its own client or connection.
 */
package cc.miterio.bywioi.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil {

	/** SOCKET连接超时时间（3秒） */
	public static final int conTimeOut = 3 * 1000;
	/** SOCKET读取等待超时时间（3秒） */
	public static final int readTimeOut = 3 * 1000;
	private static String TAG = "HttpUtil";

	/**
	 * Returns the first line of a 200 response body, or "" for a non-200 status or any exception,
	 * so failure and an empty first line both come back as "". A 200 reply with no lines returns
	 * null, because readLine gives null.
	 */
	public static String HttpClientDoPost(String url, Map<String, String> map) {
		String date = "";
		try {
			// 创建HttpParams以用来设置HTTP参数（这一部分不是必需的）
			HttpParams httpParams = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 3 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 3 * 1000);
			// 创建 HttpClient 实例
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost postRequest = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Each map entry becomes one form field, encoded as UTF-8 by UrlEncodedFormEntity;
			// e.g. {a=x y} is sent as a=x+y.
			for (Map.Entry<String, String> entry : map.entrySet()) {
				NameValuePair localFinal = new BasicNameValuePair(
						entry.getKey(), entry.getValue());
				params.add(localFinal);
			}
			HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			postRequest.setEntity(entity);
			// 发送请求
			HttpResponse httpResponse = httpClient.execute(postRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.d(TAG, "HttpClientDoPost返回了数据（但不确定数据是否正确）");
				// 获取返回数据
				HttpEntity Entity = httpResponse.getEntity();
				InputStream ins = Entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(ins));
				// Only the first line is kept; any later lines of the body are discarded.
				date = reader.readLine();
				reader.close();
				httpClient.getConnectionManager().shutdown();
				Log.d(TAG, "HttpClientDoPost返回错误数据非0");
			} else {
				date = "";
				Log.d(TAG, "返回状态码错误，不是正确状态码200");
			}
		}
		// 捕获异常
		catch (HttpHostConnectException e) {
			date = "";
		} catch (Exception e) {
			date = "";
		}
		return date;
	}

	/**
	 * Sends the same request as HttpClientDoPost but reports failures as strings. It returns "-1"
	 * for a 200 with an empty or missing first line, "-2" for any other status, "-3" when
	 * connecting to the host fails, and "-4" for any other exception, such as a timeout.
	 */
	public static String getUserInfo(Map<String, String> params, String url) {
		String date = "";
		try {
			// 创建HttpParams以用来设置HTTP参数（这一部分不是必需的）
			HttpParams httpParams = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 3 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 3 * 1000);
			// 创建 HttpClient 实例
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost postRequest = new HttpPost(url);

			List<NameValuePair> localinfo = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				NameValuePair localFinal = new BasicNameValuePair(
						entry.getKey(), entry.getValue());
				localinfo.add(localFinal);
			}
			HttpEntity entitydate = new UrlEncodedFormEntity(localinfo, "utf-8");
			postRequest.setEntity(entitydate);
			// 发送请求
			HttpResponse httpResponse = httpClient.execute(postRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.d(TAG, "HttpClientDoPost返回了数据（但不确定数据是否正确）");
				// 获取返回数据
				HttpEntity Entity = httpResponse.getEntity();
				InputStream ins = Entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(ins));
				date = reader.readLine();
				reader.close();
				httpClient.getConnectionManager().shutdown();

				if (date == null || "".equalsIgnoreCase(date)) {
					Log.d(TAG, "HttpClientDoPost返回错误数据非0");
					date = -1 + "";
				} else {
					Log.d(TAG, "HttpClientDoPost返回正确数据0");
				}
			} else {
				Log.d(TAG, "返回状态码错误，不是正确状态码200");
				date = -2 + "";
			}
		}
		// 捕获异常
		catch (HttpHostConnectException e) {
			Log.e(TAG, "连接域名服务异常" + e.toString());
			date = -3 + "";
		} catch (Exception e) {
			Log.d(TAG, "超时异常" + e.toString());
			date = -4 + "";
		}
		return date;
	}

	/**
	 * Parses the first line as an integer, using the same -1 to -4 codes as getUserInfo; e.g. a
	 * reply of "0" returns 0. A non-numeric line throws NumberFormatException, which the generic
	 * catch turns into -4.
	 */
	public static int HttpClientDoPost(Map<String, String> param1, String url) {
		String result = "";
		try {
			// 创建HttpParams以用来设置HTTP参数（这一部分不是必需的）
			HttpParams httpParams = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 3 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 3 * 1000);
			// 创建 HttpClient 实例
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpPost postRequest = new HttpPost(url);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : param1.entrySet()) {
				NameValuePair localFinal = new BasicNameValuePair(
						entry.getKey(), entry.getValue());
				params.add(localFinal);
			}
			HttpEntity entity = new UrlEncodedFormEntity(params, "utf-8");
			postRequest.setEntity(entity);
			// 发送请求
			HttpResponse httpResponse = httpClient.execute(postRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.d(TAG, "HttpClientDoPost返回了数据（但不确定数据是否正确）");
				// 获取返回数据
				HttpEntity Entity = httpResponse.getEntity();
				InputStream ins = Entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(ins));
				result = reader.readLine();
				reader.close();
				httpClient.getConnectionManager().shutdown();

				if (result == null || "".equalsIgnoreCase(result)) {
					Log.d(TAG, "HttpClientDoPost返回错误数据非0");
					return -1;
				}
				Log.d(TAG, "HttpClientDoPost返回正确数据0");
				return Integer.parseInt(result);
			} else {
				Log.d(TAG, "返回状态码错误，不是正确状态码200");
				return -2;
			}
		}
		// 捕获异常
		catch (HttpHostConnectException e) {
			Log.e(TAG, "连接域名服务异常" + e.toString());
			return -3;
		} catch (Exception e) {
			Log.d(TAG, "超时异常" + e.toString());
			return -4;
		}
	}

	/**
	 * Sends params as a GET query string and returns true only when the first line of a 200 reply
	 * trims to "0". Any other status, line or exception gives false; a body with no lines makes
	 * result null, and that fails inside the try.
	 */
	public static boolean HttpClientDoGet(Map<String, String> params, String url) {
		try {
			
			// 创建HttpParams以用来设置HTTP参数（这一部分不是必需的）
			HttpParams httpParams = new BasicHttpParams();
			// 设置连接超时和 Socket 超时
			HttpConnectionParams.setConnectionTimeout(httpParams, 3 * 1000);
			HttpConnectionParams.setSoTimeout(httpParams, 3 * 1000);
			// 创建 HttpClient 实例
			HttpClient httpClient = new DefaultHttpClient(httpParams);

			StringBuilder sb = new StringBuilder(url);
			sb.append("?");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(entry.getKey()).append("=")
				.append(URLEncoder.encode(entry.getValue(), "utf-8"));
				sb.append("&");
			}
			// Drops the trailing "&", or the lone "?" when params is empty; e.g. base with {a=1,
			// b=2} becomes base?a=1&b=2 in the map's iteration order, and base with no params
			// stays base.
			sb.deleteCharAt(sb.length() - 1);
			String urlpath = sb.toString();
			System.out.println(urlpath);
			// 创建 GET 方法实例
			HttpGet postRequest = new HttpGet(sb.toString());
			// 发送请求
			HttpResponse httpResponse = httpClient.execute(postRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.d(TAG, "HttpClientDoGet返回了数据（但不确定数据是否正确）");
				// 获取返回数据
				HttpEntity Entity = httpResponse.getEntity();
				InputStream ins = Entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(ins));
				String result = reader.readLine();
				reader.close();
				httpClient.getConnectionManager().shutdown();
				if (!result.trim().equals("0")) {
					Log.d(TAG, "HttpClientDoGet返回错误数据非0");
					return false;
				}
				else {
					Log.d(TAG, "HttpClientDoGet返回正确数据0");
					return true;
				}
			} else {
				Log.d(TAG, "HttpClientDoGet返回正确数据超时");
				return false;
			}
		}
		// 捕获异常
		catch (Exception e) {
			Log.d(TAG, "HttpClientDoGet异常");
			return false;
		}
	}

	/**
	 * HttpURLConnection的GET请求
	 * 
	 * @param params
	 *            ?后的参数
	 * @param urlpath
	 *            不包含?后的参数
	 * @return 请求成功则返回true
	 */
	public Boolean DoGet(Map<String, String> params, String urlpath)
			throws Exception
	{
		// Builds the same query URL as HttpClientDoGet; values are URL-encoded but keys are
		// appended as given.
		StringBuilder sb = new StringBuilder(urlpath);
		sb.append("?");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey()).append("=")
					.append(URLEncoder.encode(entry.getValue(), "utf-8"));
			sb.append("&");
		}
		sb.deleteCharAt(sb.length() - 1);
		String url = sb.toString();
		System.out.println(url);
		URL Url = new URL(url);
		HttpURLConnection HttpConn = (HttpURLConnection) Url.openConnection();
		HttpConn.setRequestMethod("GET"); // 设置请求方式
		HttpConn.setConnectTimeout(conTimeOut); // 设置连接超时时间
		HttpConn.setReadTimeout(readTimeOut); // 设置读取数据超时时间
		HttpConn.connect(); // 开始连接服务器
		// getResponseCode sends the request and waits for the status; the body is never read, so
		// only the status code decides the result.
		int code = HttpConn.getResponseCode();
		HttpConn.disconnect();
		if (code == 200) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * HttpURLConnection的POST请求
	 * 
	 * @param params
	 *            请求参数
	 * @param urlpath
	 *            请求地址
	 * @return 请求成功则返回true
	 */
	public Boolean doPost(Map<String, String> params, String urlpath)
			throws Exception
	{
		// params must hold at least one entry: with an empty map the builder stays empty and
		// deleteCharAt(-1) throws StringIndexOutOfBoundsException before any connection is opened.
		URL Url = new URL(urlpath);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(entry.getKey()).append("=")
					.append(URLEncoder.encode(entry.getValue(), "utf-8"));
			sb.append("&");
		}
		sb.deleteCharAt(sb.length() - 1);
		String params_str = sb.toString();
		HttpURLConnection HttpConn = (HttpURLConnection) Url.openConnection();
		HttpConn.setRequestMethod("POST"); // 设置请求方式
		HttpConn.setConnectTimeout(conTimeOut); // 设置连接超时时间
		HttpConn.setReadTimeout(readTimeOut); // 设置读取远程数据超时时间
		HttpConn.setDoOutput(true);
		HttpConn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		// Content-Length is counted from getBytes() in the platform default charset, the same call
		// used to produce the bytes written below, so the header matches the body.
		HttpConn.setRequestProperty("Content-Length",
				String.valueOf(params_str.getBytes().length));
		OutputStream os = HttpConn.getOutputStream();
		os.write(params_str.getBytes());
		// Asking for the response code finishes sending the written body and returns the status;
		// only 200 counts as success.
		int code = HttpConn.getResponseCode();
		HttpConn.disconnect();
		if (code == 200) {
			return true;
		} else {
			return false;
		}
	}

}
