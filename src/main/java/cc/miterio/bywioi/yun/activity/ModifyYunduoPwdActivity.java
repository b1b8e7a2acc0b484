/*
 * Lets the user change a socket's passwords in one of two modes, chosen with radio buttons. One
 * mode only stores a new remote password in the local device database. The other sends a
 * password-change command to the socket over the network and waits for a broadcast reply. Handler
 * messages coordinate the steps: 27 resends the command, 28 is the reply timeout and 29 is the
 * reconnect timeout, while 21 and 22 resend and time out a table-management exchange. Replies on
 * Constant.modifySocketPwd_action are accepted only while the matching timeout is pending and the
 * socket uid matches. The static fields keep both passwords so that later resends can rebuild the
 * command.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.ReconnectAction;
import cc.miterio.bywioi.core.TableError;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.util.ArrayList;
import java.util.List;

public class ModifyYunduoPwdActivity extends BaseFragmentActivity implements View.OnClickListener {

	private RadioButton socketpwd_rb, remotepwd_rb;
	private EditText socket_oldpwd_et, socket_newpwd_et, socket_confirmpwd_et, remotePwd_et;
	private TextView showPrompt_tv;
	private Button socket_pwd_save;
	private PopupWindow popupWindow;

	/**
	 * Device being edited; it comes from the "socket" intent extra and is reloaded from the
	 * database before each network change.
	 */
	private WifiDevices socket;
	/**
	 * Static, so any instance can read the old and new passwords when rebuilding the command after
	 * a reconnect or a 252 status.
	 */
	private static String oldRemotePassword;
	private static String newRemotePassword;
	private MicroSmartApplication microSmartApplication;
	private LinearLayout socketPwdSetTitle_ll, socket_pwdedit_ll;
	private RadioGroup socketpwd_rg;
	/**
	 * Picks which resend and which failure text apply after a reconnect or a 252 reply; the resend
	 * paths run only when it is 1.
	 */
	private int actionType = 0;
	private Context context;
	private ViewGroup localPwd_ll, remotePwd_ll;
	private ReconnectAction reconnectAction;
	/** 广播接收者 **/
	private ModifySocketPwdReceiver receiver;
	private ImageView ModifySocketPWDBack;

	@Override
	protected int getContentViewID() {
		return R.layout.modify_yunduo_pwd;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		microSmartApplication = MicroSmartApplication.getInstance();
		AppManager.getAppManager().addActivity(this);
		// Drops a receiver left from an earlier call before registering a new one, so only one
		// receiver is ever registered.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new ModifySocketPwdReceiver();
		BroadcastUtil.recBroadcast(receiver, context, Constant.modifySocketPwd_action);
		// Must be read before any save, because both confirm methods dereference socket.
		socket = (WifiDevices) getIntent().getSerializableExtra("socket");
		initView();
	}

	@Override
	protected void onResume() {
		// Marks this screen as the current one in the application-wide flag, using id 23.
		microSmartApplication.setCurrentActivityFlag(23);
		super.onResume();
	}

	private void initView() {

		socketPwdSetTitle_ll = (LinearLayout) findViewById(R.id.socketPwdSetTitle_ll);
		socket_pwdedit_ll = (LinearLayout) findViewById(R.id.socket_pwdedit_ll);
		// Sizes the title bar and the edit area with the values 166 and 970; the meaning of -1 is
		// defined by PhoneUtil.
		PhoneUtil.setLinearLayoutTitleHeight(this, socketPwdSetTitle_ll, 166, -1);
		PhoneUtil.setLinearLayoutTitleHeight(this, socket_pwdedit_ll, 970, -1);

		localPwd_ll = (ViewGroup) getView(R.id.localPwd_ll);
		remotePwd_ll = (ViewGroup) getView(R.id.remotePwd_ll);

		ModifySocketPWDBack = (ImageView) findViewById(R.id.ModifySocketPWDBack);
		ModifySocketPWDBack.setOnClickListener(this);
		socketpwd_rg = (RadioGroup) findViewById(R.id.socketpwd_rg);
		socketpwd_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching modes clears every password field, so input typed in one mode never
				// carries over to the other.
				initPwd();
				if (checkedId == R.id.socketpwd_rb) {
					showPrompt_tv.setText(R.string.cloudPwdHelp);
				} else if (checkedId == R.id.remotepwd_rb) {
					showPrompt_tv.setText(R.string.cloudlongRangePwdHelp);
				}
				// 设置哪个RadioButton显示
				setShowView();
			}
		});
		socketpwd_rb = (RadioButton) findViewById(R.id.socketpwd_rb);
		remotepwd_rb = (RadioButton) findViewById(R.id.remotepwd_rb);
		showPrompt_tv = (TextView) findViewById(R.id.showPrompt_tv);

		socket_oldpwd_et = (EditText) findViewById(R.id.socket_oldpwd_et);
		socket_newpwd_et = (EditText) findViewById(R.id.socket_newpwd_et);
		socket_confirmpwd_et = (EditText) findViewById(R.id.socket_confirmpwd_et);
		
		remotePwd_et = (EditText) getView(R.id.remotePwd_et);
		// The listener is already attached, so this call runs it; showPrompt_tv and all four edit
		// fields must be assigned above this line or it fails on null.
		socketpwd_rb.setChecked(true);
		setShowView();

		socket_pwd_save = (Button) findViewById(R.id.socket_pwd_save);
		socket_pwd_save.setOnClickListener(this);

	}

	/**
	 * Shows the local-password group or the remote-password group, depending on the first radio
	 * button.
	 */
	private void setShowView() {
		if (socketpwd_rb.isChecked()) {
			localPwd_ll.setVisibility(View.VISIBLE);
			remotePwd_ll.setVisibility(View.GONE);
		} else {
			localPwd_ll.setVisibility(View.GONE);
			remotePwd_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化首次和第二次新密码都为""
	 **/
	private void initPwd() {
		socket_oldpwd_et.setText("");
		socket_newpwd_et.setText("");
		socket_confirmpwd_et.setText("");
		remotePwd_et.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ModifySocketPWDBack:

			finish();

			break;

		case R.id.socket_pwd_save:
			// The save button runs the network change when the first radio button is checked, and
			// otherwise only the database update.
			if (socketpwd_rb.isChecked()) {
				confirmModifyLocalPwd();
			} else {
				confirmModifyRemotePwd();
			}

			break;
		}
	}

	/**
	 * 更改远程密码
	 */
	public void confirmModifyRemotePwd() {

		/** 获取新密码 **/
		String newPwd = remotePwd_et.getText().toString().trim();

		// The trimmed text is never null, so an empty field skips validation and shows the
		// input_new_pwd prompt.
		if (newPwd != null && newPwd.length() != 0) {

			int len = 0;
			// Length is counted in GBK bytes, so the 12-byte limit holds up to 12 ASCII
			// characters; if GBK is unavailable, the default charset is used.
			try {
				len = newPwd.getBytes("GBK").length;
			} catch (Exception e) {
				len = newPwd.getBytes().length;
			}

			if (len == 0) {
				LogUtil.e("新密码没有输入");
				ToastUtil.showToast(context, R.string.firstPwdNull);
			} else if (len > 12) {
				LogUtil.e("新密码长度超过12个字节");
				ToastUtil.showToast(context, R.string.firstPwdTooLong);
			} else if (StringUtil.checkInvalidChars(newPwd) == 1) {
				LogUtil.e("新密码包含非法字符");
				ToastUtil.showToast(context, R.string.firstPwdhasInvalidChar);
			} else if (StringUtil.containsChinese(newPwd)) {
				// 新密码中包含汉字
				ToastUtil.showToast(context, R.string.firstPwdhasHanZi);
				LogUtil.e("新密码包含汉字");
			} else {
				// Only the local database row changes here, and no command is sent to the device.
				socket.setRemotePassword(newPwd);
				int row = new WifiDevicesDao(context).updOutlet(socket);
				// A return of 0 is treated as success, which clears the field; any other row count
				// shows the failure text.
				if (row == 0) {
					remotePwd_et.setText("");
					ToastUtil.show(context, R.string.success_pwd_revise, 0);
				} else {
					ToastUtil.show(context, R.string.fail_pwd_revise, 0);
				}

			}
		} else {
			ToastUtil.show(context, R.string.input_new_pwd, 0);
		}

	}
	
	/**
	 * 更改密码
	 */
	public void confirmModifyLocalPwd() {
		// A checkNet result of -1 means no network and 2 means mobile data; both stop the change
		// before any input is read.
		int netStatus = WifiUtil.checkNet(context);
		if (netStatus == -1) {
			// 手机断开网络
			ToastUtil.showToast(context, R.string.net_not_connect);
			LogUtil.e("无网络");
			return;
		}
		if (netStatus == 2) {
			// 手机是移动,提示到外网设置密码
			ToastUtil.showToast(context, R.string.settingNotWifi);
			LogUtil.e(context, R.string.settingNotWifi);
			return;
		}
		// Uses the uid of the application's current device, not socket; a model of 2 also aborts
		// with the settingNotWifi message.
		if (SocketModel.getModel(context, microSmartApplication.getWifiDevices().getUid()) == 2) {
			// 手机是WiFi,但是不是插座的AP名对应的WiFi,提示到外网设置密码
			ToastUtil.showToast(context, R.string.settingNotWifi);
			LogUtil.e(context, R.string.settingNotWifi);
			return;
		}
		/** 获取老密码 **/
		String oldPwd = socket_oldpwd_et.getText().toString().trim();
		/** 获取新密码 **/
		String firstPwd = socket_newpwd_et.getText().toString().trim();
		/** 再一次获取新密码 **/
		String secondPwd = socket_confirmpwd_et.getText().toString().trim();

		// Replaces socket with the stored record for this uid and user id, so the command uses
		// saved data; if no record is found, the method returns without a message.
		socket = new WifiDevicesDao(context).queryOutletByUid(socket.getUid(), MicroSmartApplication.getInstance().getU_id());
		if (socket == null) {
			LogUtil.e("插座为null");
			return;
		}

		LogUtil.e("没有输入旧密码");

		if (oldPwd == null || oldPwd.length() == 0) {
			ToastUtil.showToast(context, R.string.oldPwdNull);
			return;
		}

		// The new password gets the same GBK length, character and Chinese checks as the
		// remote-only mode.
		int len = 0;
		try {
			len = firstPwd.getBytes("GBK").length;
		} catch (Exception e) {
			len = firstPwd.getBytes().length;
		}

		if (len == 0) {
			LogUtil.e("新密码没有输入");
			ToastUtil.showToast(context, R.string.firstPwdNull);
		} else if (len > 12) {
			LogUtil.e("新密码长度超过12个字节");
			ToastUtil.showToast(context, R.string.firstPwdTooLong);
		} else if (StringUtil.checkInvalidChars(firstPwd) == 1) {
			LogUtil.e("新密码包含非法字符");
			ToastUtil.showToast(context, R.string.firstPwdhasInvalidChar);
		} else if (StringUtil.containsChinese(firstPwd)) {
			// 首次输入的新密码中包含汉字
			ToastUtil.showToast(context, R.string.firstPwdhasHanZi);
			LogUtil.e("新密码包含汉字");
		} else {
			try {
				len = secondPwd.getBytes("GBK").length;
			} catch (Exception e) {
				len = secondPwd.getBytes().length;
			}
			// The confirmation must be non-empty and exactly equal to the first entry; it is not
			// checked separately, since equality implies it passed the first entry's checks.
			if (len == 0) {
				// 第二次输入的新密码为null
				LogUtil.e("第二次输入的新密码为null");
				ToastUtil.showToast(context, R.string.secondPwdNull);
			} else if (!firstPwd.equals(secondPwd)) {
				// 两次输入的新密码不一致
				LogUtil.e("两次输入的密码不一致");
				ToastUtil.showToast(context, R.string.secondPwdWrong);
			} else {

				newRemotePassword = firstPwd;
				// Changes only the in-memory object; the database is updated by the receiver after
				// the device reports success.
				socket.setRemotePassword(firstPwd);
				// 每次都要去掉老的消息
				handler.removeMessages(27);
				handler.removeMessages(28);
				new VibratorUtil().setVirbrator(context);
				// A full-screen progress popup blocks input until a reply, a timeout or an error
				// dismisses it.
				View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
				popupWindow = null;
				popupWindow = new PopupWindow(progress_view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				PopupWindowUtil.initPopup(popupWindow, context);
				popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
				oldRemotePassword = oldPwd;
				newRemotePassword = firstPwd;
				byte[] cmd = CmdUtil.getModifyRemotePasswordCmd(socket.getUid(), oldPwd, firstPwd, microSmartApplication.getSessionId());
				if (cmd == null) {
					PopupWindowUtil.disPopup(popupWindow);
					ToastUtil.showToast(context, R.string.sysCrash);
				} else {
					Message msg = handler.obtainMessage();
					msg.what = 27;
					msg.obj = cmd;
					// Schedules a resend at 3000 ms and the timeout at 2500 ms; since 28 removes
					// 27 when it runs, the failure is shown at 2.5 s unless a reply cancels both
					// first.
					handler.sendMessageDelayed(msg, 3000);
					handler.sendEmptyMessageDelayed(28, 2500);
					send(cmd);
				}
			}
		}
	}

	/**
	 * Sends on a new thread so the network call stays off the UI thread.
	 */
	private void send(final byte[] cmd) {
		new Thread() {
			public void run() {
				// The target IP is looked up by socket uid in MinaService's map.
				String ip = MinaService.outletUidToIpMap.get(socket.getUid());
				int sendRet = MinaService.send(cmd, ip);
				// Any nonzero result from MinaService.send counts as failure; the command is
				// retried once after 50 ms, and the second result is ignored.
				if (sendRet != 0) {
					// 1.发送不成功
					try {
						sleep(50);
					} catch (InterruptedException e) {
					}
					// 重发一次
					MinaService.send(cmd, ip);
				}
			};
		}.start();
	}

	private void reConnect() {

		if (handler == null)
			return;
		// Posted to the handler so the reconnect and the message scheduling run on the handler's
		// thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Ends any earlier reconnect attempt, so at most one ReconnectAction is tracked at
				// a time.
				if (reconnectAction != null) {
					reconnectAction.finish(true);
					reconnectAction = null;
				}
				reconnectAction = new ReconnectAction(ModifyYunduoPwdActivity.this);
				List<WifiDevices> sockets = new ArrayList<WifiDevices>();
				sockets.add(socket);
				handler.removeMessages(29);
				// Message 29 marks the reconnect window: onDeviceReconnect acts only while it is
				// pending, and if it fires, the change is reported as failed.
				handler.sendEmptyMessageDelayed(29, 10000);
				reconnectAction.reconnect(sockets, Constant.modifySocketPwd_action, 3);

			}
		});

	}

	/**
	 * Cancels every pending resend and timeout message, which closes all reply and reconnect
	 * windows.
	 */
	private void removeAllMsg() {
		if (handler == null)
			return;
		handler.removeMessages(21);
		handler.removeMessages(22);
		handler.removeMessages(27);
		handler.removeMessages(28);
		handler.removeMessages(29);
	}

	public void onDeviceReconnect(String destination, int event) {
		if ("dm".equals(destination)) {
			// A reconnect result counts only inside the 10-second window; after it, the result is
			// only logged.
			if (handler.hasMessages(29)) {
				removeAllMsg();
				// Event 1000 is reconnect success, which re-sends the password command with the
				// saved passwords and re-arms 27 and 28; events 1001 and 1002 and any other value
				// dismiss the popup with their own message.
				if (event == 1000) {
					/** 重连成功 **/
					if (actionType == 1) {
						byte[] cmd = CmdUtil.getModifyRemotePasswordCmd(socket.getUid(), oldRemotePassword, newRemotePassword, microSmartApplication.getSessionId());
						if (cmd == null) {
							PopupWindowUtil.disPopup(popupWindow);
							ToastUtil.showToast(context, R.string.sysCrash);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 27;
							msg.obj = cmd;
							handler.sendMessageDelayed(msg, 3000);
							handler.sendEmptyMessageDelayed(28, 2500);
							send(cmd);
						}
					}

				} else if (event == 1001) {
					/** 重连失败 **/
					PopupWindowUtil.disPopup(popupWindow);
					int textId = R.string.modifyOutlet_fail;
					if (actionType == 1) {
						textId = R.string.modifyRemotePwd_fail;
					}
					ToastUtil.showToast(context, textId);
				} else if (event == 1002) {
					/** 插座断开连接 **/
					PopupWindowUtil.disPopup(popupWindow);
					ToastUtil.showToast(context, R.string.socketOffline);
				} else {
					/** 其他情况,直接提示失败 **/
					PopupWindowUtil.disPopup(popupWindow);
					ToastUtil.showToast(context, R.string.failSet);
				}
			} else {
				LogUtil.e("", "onReceive()-过了重连超时时间");
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the reconnect listener and the receiver so that neither can call into a
		// destroyed activity.
		CmdListenerManage.getInstance().removeQgListener(reconnectAction);
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	/**
	 * Parses replies carried in "receData": bytes 4 and 5 are read as two ASCII letters naming the
	 * reply type, the socket uid is read as hex starting at byte 6, and byte 22 holds the status.
	 */
	private final class ModifySocketPwdReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			// A flag of 255 carries a device reply, and a flag of 13 carries a connection event.
			if (flag == 255) {
				if (receData != null) {
					char index0 = (char) (receData[4] & 0xff);
					char index1 = (char) (receData[5] & 0xff);
					if (index0 == 't' && index1 == 'm') {
						// 返回表管理结果
						LogUtil.d("返回表管理结果");
						String socketUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						if (socket.getUid().equals(socketUid)) {
							// A table-management reply is handled only while timeout 22 is
							// pending, so late replies are ignored.
							if (handler.hasMessages(22)) {
								handler.removeMessages(21);
								handler.removeMessages(22);
								PopupWindowUtil.disPopup(popupWindow);
								// Status 0 takes no action in this branch, 252 triggers a resend,
								// and any other value is logged with its TableError text and shown
								// as a failure.
								int issLength = receData[22 ] & 0xff;
								if (issLength == 0) {
									new WifiDevicesDao(context);
								} else if (issLength == 252) {
									// 操作出错,重新发送修改远程密码命令
									if (actionType == 1) {
										byte[] cmd = CmdUtil.getModifyRemotePasswordCmd(socket.getUid(), oldRemotePassword, newRemotePassword, microSmartApplication.getSessionId());
										if (cmd == null) {
											PopupWindowUtil.disPopup(popupWindow);
											ToastUtil.showToast(context, R.string.sysCrash);
										} else {
											Message msg = handler.obtainMessage();
											msg.what = 27;
											msg.obj = cmd;
											handler.sendMessageDelayed(msg, 3000);
											handler.sendEmptyMessageDelayed(28, 2500);
											send(cmd);
										}
									}
								} else {
									// 操作出错,提示操作失败
									LogUtil.e(TableError.getTableManageError(context, issLength));
									ToastUtil.showToast(context, R.string.sysCrash);
								}
							}
						}

						// 下面是修改远程密码
					} else if (index0 == 'm' && index1 == 'p') {
						String socketUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						// A password reply is accepted only while timeout 28 is pending and the
						// uid matches; this cancels both timers.
						if (handler.hasMessages(28) && socketUid.equals(socket.getUid())) {
							handler.removeMessages(27);
							handler.removeMessages(28);
							PopupWindowUtil.disPopup(popupWindow);
							// The new password is saved to the database only after the device
							// reports status 0, so a failed change leaves the stored value
							// unchanged.
							if (receData[22] == 0) {
								// 等于0,操作成功,改变本地值
								ToastUtil.showToast(context, R.string.modifyRemotePwd_success);
								new WifiDevicesDao(context).updOutletPassword(socketUid, newRemotePassword,MicroSmartApplication.getInstance().getU_id());
								socket_oldpwd_et.setText("");
								socket_newpwd_et.setText("");
								socket_confirmpwd_et.setText("");
							} else {
								ToastUtil.showToast(context, R.string.modifyRemotePwd_fail);
							}
						}
					}
				}
			} else if (flag == 13) {

				// Event 11 shows the modifyOutlet_fail message, event 255 is ignored, and any
				// other event shows sysCrash; every case except 255 dismisses the popup.
				int event = intent.getIntExtra("event", -1);
				switch (event) {
				case 11: {
					PopupWindowUtil.disPopup(popupWindow);
					ToastUtil.showToast(context, R.string.modifyOutlet_fail);
					break;
				}
				case 255: {
					break;
				}
				default: {
					PopupWindowUtil.disPopup(popupWindow);
					ToastUtil.showToast(context, R.string.sysCrash);
					break;
				}
				}
			}
		}
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the activity, and the UI calls below run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (handler != null) {
				// Messages 21 and 27 carry the command bytes in obj and resend them.
				if (msgWhat == 21) {
					// 删除未执行的消息
					handler.removeMessages(21);
					byte[] cmd = (byte[]) msg.obj;
					send(cmd);
				} else if (msgWhat == 22) {
					// 移除消息
					handler.removeMessages(21);
					handler.removeMessages(22);
					// 重连插座
					reConnect();
				} else if (msgWhat == 27) {
					// 删除未执行的消息
					handler.removeMessages(27);
					byte[] cmd = (byte[]) msg.obj;
					send(cmd);
				} else if (msgWhat == 28) {
					// 移除消息
					handler.removeMessages(27);
					handler.removeMessages(28);
					ToastUtil.showToast(context, R.string.modifyRemotePwd_fail);
					PopupWindowUtil.disPopup(popupWindow);
				} else if (msgWhat == 29) {
					// 移除消息
					handler.removeMessages(29);
					// Message 29 schedules itself again, so it keeps firing every 10 seconds until
					// removeAllMsg clears it; each time it ends the reconnect attempt and reports
					// failure.
					handler.sendEmptyMessageDelayed(29, 10000);
					if (reconnectAction != null) {
						reconnectAction.finish(true);
					}
					int textId = R.string.failSet;
					if (actionType == 1) {
						textId = R.string.modifyRemotePwd_fail;
					}
					ToastUtil.showToast(context, textId);
					PopupWindowUtil.disPopup(popupWindow);
				}
			}
		};
	};
}
