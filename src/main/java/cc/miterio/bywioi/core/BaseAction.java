/*
 * Base for command handlers that send a request, track it for resend and timeout through an
 * Android Handler, and receive replies by broadcast. A subclass registers the shared receiver
 * under its action name and calls sendMsg and send. Replies then arrive in receive, and timer
 * events in handleMsg. Each callback runs on a newly started thread, so a subclass's fields can be
 * read and written by several threads at once.
 */
package cc.miterio.bywioi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.LogUtil;

/**
 * 命令处理基类
 */
public abstract class BaseAction implements ICmdListener.ReconnectListener {
	private static final String TAG = "BaseAction";

	public BaseAction() {
	}

	/**
	 * 注册代理广播
	 * 
	 * @param context
	 * @param receFrom
	 */
	public void registerReceiver(Context context, String receFrom) {
		LogUtil.d(TAG, "registerReceiver()-context[" + context
				+ "],action["+receFrom+"]");
		// The same receiver instance serves every action name, so it is unregistered before being
		// registered for receFrom.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		BroadcastUtil.recBroadcast(receiver, context, receFrom);
	}

	/**
	 * 注销代理广播
	 * 
	 * @param context
	 */
	public void unRegisterReceiver(Context context) {
		LogUtil.d(TAG, "unRegisterReceiver()-context[" + context + "]");
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}

	/**
	 * 消息队列中是否有超时标识等待处理
	 * 
	 * @param whatStr
	 * @return true 存在;false 不存在
	 */
	public boolean hasWhat(String whatStr) {
		return Msg.hasWhat(getHandler(), whatStr);
	}
	
	/**
	 * 移除消息
	 * 
	 * @param whatStr
	 */
	public void removeMsg(String whatStr) {
		Msg.remove(getHandler(), whatStr);
	}

	/**
	 * 发送消息
	 * 
	 * @param sendCmd
	 * @param whatStr
	 * @param version 
	 */
	public void sendMsg(byte[] sendCmd, String whatStr,int version) {
		Msg.send(getHandler(), whatStr, sendCmd,version);
	}

	public void removeAllMsg() {
		if (null != mHandler) {
			// Passing null removes every pending message and callback on this handler, which
			// cancels any resend or timeout still queued.
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * 
	 * @param req
	 * @param cmd
	 */
	public abstract void handleMsg(byte[] req, int cmd);

	/**
	 * 回调函数
	 * 
	 * @param receData
	 * @param flag
	 * @param event
	 */
	public abstract void receive(byte[] receData, int flag, int event);
	
	/**
	 * 重连结果，由 ReconnectAction 回调
	 */
	public void onDeviceReconnect(String destination, int event) {
	}

	/**
	 * 跳转页面前执行的操作
	 */
	public abstract void mFinish();

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing flag or event extra defaults to -1, which CDAction's receive ignores.
			final byte[] receData = intent.getByteArrayExtra("receData");
			final int flag = intent.getIntExtra("flag", -1);
			final int event = intent.getIntExtra("event", -1);
			// 此处做线程处理,不影响系统通用广播接收器的运行
			new Thread() {
				@Override
				public void run() {
					receive(receData, flag, event);
				}
			}.start();
		}
	};

	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that creates the
	 * action, and that thread must have one; msg.obj is expected to be the byte[] command.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			if (null != mHandler) {
				final byte[] cmd = (byte[]) msg.obj;
				final int what = msg.what;
				new Thread() {
					@Override
					public void run() {
						handleMsg(cmd, what);
					}
				}.start();
			}
		};
	};

	public Handler getHandler() {
		return mHandler;
	}
	
	/**
	 * Returns 0 at once, before anything is sent; the send runs on a background thread and is
	 * retried once after 50 ms only when MinaService.send returns non-zero, and the caller never
	 * sees either result.
	 */
	public int send(final byte[] buf, final String host) {
		new Thread() {
			@Override
			public void run() {
				int res = MinaService.send(buf, host);
				Log.e("Log", "MinaService 发了一次");
				if (res != 0) {
					Log.e("Log", "MinaService 又发了一次");
					try {
						sleep(50);
					} catch (InterruptedException e) {
					}
					MinaService.send(buf, host);
					
				}
			}
		}.start();
		return 0;
	}

	public int sendBroadcast(byte buf[]) {
		// Unlike send, this runs on the caller's thread, blocks for 50 ms before a retry, and
		// returns the result of the last attempt.
		int ret = MinaService.sendBroadcast(buf);
		if (ret != 0) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			ret = MinaService.sendBroadcast(buf);
		}
		return ret;
	}

}
