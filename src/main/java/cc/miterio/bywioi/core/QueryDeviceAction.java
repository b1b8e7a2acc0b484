/*
 * Sends a device query frame on a background thread, broadcasting it and scheduling "qg" resend
 * and timeout messages through the base class. On each resend it broadcasts again while the "qg"
 * timeout is still pending.
 */
package cc.miterio.bywioi.core;

import android.content.Context;
import android.util.Log;

import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.util.LogUtil;

public class QueryDeviceAction extends BaseAction {
	private static final String TAG = "QueryDeviceAction";
	private byte [] cmd;
	private String destination;
	private Context context;
	public QueryDeviceAction(Context context) {
		this.context = context;
	}

	public void queryDevice(byte [] data,String destination){
		cmd = data;
		this.destination = destination;
		// A null frame starts no thread and schedules nothing.
		if(cmd==null)return ;
		new Thread(){
			public void run() {
				sendMsg(cmd,"qg",1);
				sendBroadcast(cmd);
			};
		}.start();
	}

	@Override
	public void handleMsg(byte[] buf,int msgWhat) {
		switch (msgWhat) {
		case What.QG_RESEND_WHAT:
			if(hasWhat("qg")){
				sendBroadcast(buf);
			}
			break;
		}
	}

	@Override
	public void receive(byte[] bytes,int origin, int len) {
		LogUtil.d(TAG, "receive()-接收到广播");
		Log.e("Log", "接收到广播");
	}
	
	@Override
	public void mFinish(){
		unRegisterReceiver(context);
	}
}
