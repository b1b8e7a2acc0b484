/*
 * Routes requests through one shared xUtils HttpUtils. getInstance creates the wrapper on its
 * first call and returns the same object afterwards. The send methods issue GET or POST requests,
 * and their results arrive through the BaseRequestCallBack passed in.
 */
package cc.miterio.bywioi.ir.internet;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpRequest {

	private static HttpRequest httpRequest;
	
	private HttpUtils httpUtil;
	
	
	
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private HttpRequest() {
		super();
		httpUtil = new HttpUtils();
	}

	public static HttpRequest getInstance(){
		
		// Created on the first call; later calls return the same object and its HttpUtils.
		if(httpRequest ==null){
			
			httpRequest = new HttpRequest();
		}
		
		return httpRequest;
	}
	
	
	
	public void sendRequest(BaseRequestCallBack<?> baseRequestCallBack,String url){
		
		httpUtil.send(HttpMethod.GET, url, baseRequestCallBack);
	}
	
	
	/**
	 * GET variant that also sends the given RequestParams.
	 */
	public void sendRequest(BaseRequestCallBack<?> baseRequestCallBack,String url,RequestParams params){
		
		httpUtil.send(HttpMethod.GET, url, params,baseRequestCallBack);
	}
	
	
	/**
	 * Same as the parameterised GET, but issued as POST.
	 */
	public void sendPostRequest(BaseRequestCallBack<?> baseRequestCallBack,String url,RequestParams params){
		
		httpUtil.send(HttpMethod.POST, url, params,baseRequestCallBack);
	}
	
}
