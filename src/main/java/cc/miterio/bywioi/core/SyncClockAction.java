/*
 * Sends one clock-sync frame to a device and waits up to three seconds for its answer. The
 * constructor marks the sync in MicroSmartApplication, builds the frame with getSyncClockCmd,
 * registers for replies, arms the timeout and sends to the address chosen by host(). Either a
 * matching reply in receive or the timeout in handleMsg ends in mFinish. mFinish clears the
 * pending messages, resets syncType to 0 and unregisters the receiver.
 */
package cc.miterio.bywioi.core;

import android.content.Context;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.StringUtil;

import java.nio.ByteBuffer;
import java.util.TimeZone;

/**
 * 新设备的时钟同步："cs" 帧带手机当前时间（1900 年起的秒数，4 字节小端）与时区（小时，1 字节）；
 * 同步期间 MicroSmartApplication.syncType 非 0，设备应答经 Constant.sync_clock_action 返回。
 */
public class SyncClockAction extends BaseAction {
	private static final String TAG = "SyncClockAction";
	/** 1900 到 1970 的秒数 */
	private static final long SECONDS_1900_1970 = 2208988800L;
	private Context context;
	private String destination;
	private String uid;
	private byte[] cmd;

	/**
	 * @param context
	 * @param activityFlag 发起界面的标识
	 * @param destination 发起界面的广播 action
	 * @param uid 设备 uid
	 */
	public SyncClockAction(Context context, int activityFlag, String destination, String uid) {
		this.context = context;
		this.destination = destination;
		this.uid = uid;
		// With no uid, nothing is sent, registered or scheduled; cmd stays null and syncType keeps
		// its earlier value.
		if (uid == null || "".equals(uid)) {
			return;
		}
		MicroSmartApplication.getInstance().setSyncType(activityFlag);
		// The offset includes daylight saving, and integer division drops any part hour, so +5:30
		// becomes 5 and -3:30 becomes -3.
		cmd = getSyncClockCmd(uid, MicroSmartApplication.getInstance().getSessionId(),
				System.currentTimeMillis() / 1000 + SECONDS_1900_1970,
				TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000);
		// The receiver is registered before sending so that a fast reply is not missed.
		registerReceiver(context, Constant.sync_clock_action);
		getHandler().sendEmptyMessageDelayed(1, 3000);
		send(cmd, host());
	}

	/** 时钟同步帧 "cs" */
	public static byte[] getSyncClockCmd(String uid, int sessionId, long seconds1900, int timeZone) {
		// 27 bytes = 2 for "hd" + 2 for the length + 2 for "cs" + 12 for the uid + 4 for the
		// session + 4 for the seconds + 1 for the time zone.
		ByteBuffer buf = ByteBuffer.allocate(27);
		buf.put("hd".getBytes());
		buf.put(StringUtil.itob(27, 2));
		buf.put("cs".getBytes());
		buf.put(StringUtil.hexStringToBytes(uid, 12));
		buf.put(StringUtil.itoReverseb(sessionId, 4));
		// Seconds since 1900 exceed Integer.MAX_VALUE, so the cast gives a negative int; its low
		// 32 bits are still the 4 bytes that get sent.
		buf.put(StringUtil.itoReverseb((int) seconds1900, 4));
		buf.put((byte) timeZone);
		return buf.array();
	}

	private String host() {
		// Model 2 goes through the TCP host; otherwise the uid's entry in outletUidToIpMap is
		// used, which is null for a uid with no entry.
		if (SocketModel.getModel(context, uid) == 2) {
			return MinaService.tcpHost;
		}
		return MinaService.outletUidToIpMap.get(uid);
	}

	@Override
	public void handleMsg(byte[] req, int what) {
		// 3 s 无应答结束同步
		if (what == 1) {
			LogUtil.e(TAG, "[" + uid + "]时钟同步超时，destination=" + destination);
			mFinish();
		}
	}

	@Override
	public void receive(byte[] buf, int flag, int event) {
		// The status is read at index 22, so shorter frames are dropped.
		if (buf == null || buf.length < 23) {
			return;
		}
		String c = StringUtil.bytesToString(buf, 2, 4);
		// Replies with code cs or tm are both accepted, but only when the uid at offset 6 matches,
		// ignoring case.
		if (("cs".equals(c) || "tm".equals(c)) && uid.equalsIgnoreCase(StringUtil.bytesToHexString(buf, 6, 12))) {
			LogUtil.i(TAG, "[" + uid + "]时钟同步结果：" + (buf[22] & 0xFF));
			mFinish();
		}
	}

	@Override
	public void mFinish() {
		removeAllMsg();
		MicroSmartApplication.getInstance().setSyncType(0);
		if (context != null) {
			unRegisterReceiver(context);
		}
	}
}
