/*
 * Turns xUtils string callbacks into typed results. On success the response body is parsed with
 * fastjson into the class given to the constructor, then handed to successCallBack. Transport
 * errors and parse errors both reach failureCallBack as a message string, so subclasses implement
 * only the two abstract methods.
 */
package cc.miterio.bywioi.ir.internet;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * 基本回调方法
 */
public abstract class BaseRequestCallBack<T> extends RequestCallBack<String>{

	
	/**
	 * Target class for JSON.parseObject; the field shares its name with the type parameter.
	 */
	Class<T> T;
	
	
	public BaseRequestCallBack(Class<T> T){
			
		this.T = T;
	}
	
	
	
	@Override
	public void onFailure(HttpException arg0, String arg1) {
		// Only the message string is forwarded; the HttpException itself is not passed on.
		failureCallBack(arg1);
	}

	@Override
	public void onSuccess(ResponseInfo<String> arg0) {
		T vo;
		try {
			// A parse error is printed and reported through failureCallBack.
			vo = JSON.parseObject(arg0.result,T);
		} catch (Exception e) {
			e.printStackTrace();
			// e.getMessage() can be null, so failureCallBack must accept a null message.
			failureCallBack(e.getMessage());
			return;
		}
		// An exception thrown by successCallBack is only printed and does not reach
		// failureCallBack.
		try {
			successCallBack(vo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	
	
	/**
	 * 成功回调
	 */
	public abstract void successCallBack(T vo);
	
	
	
	/**
	 * 失败回调
	 */
	public abstract void failureCallBack(String message);
	
	

}
