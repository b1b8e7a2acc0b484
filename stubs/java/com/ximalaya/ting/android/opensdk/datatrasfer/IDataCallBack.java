/*
 * Part of the replacement of the audio SDK (written for this project from its callers): the answer
 * of a CommonRequest call, given on the main thread.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

public interface IDataCallBack<T> {
	void onSuccess(T object);

	void onError(int code, String message);
}
