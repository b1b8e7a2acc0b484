/*
 * A screen for changing a socket's password, with two modes chosen by a radio group. One mode
 * validates the typed password and only saves it to the local database. The other checks for WiFi,
 * validates the old, new and confirmation fields, sends a modify command to the socket on a
 * background thread, and waits for a broadcast reply under a full-screen progress popup. Handler
 * messages act as resend and timeout timers that the receiver cancels when a reply arrives. The
 * receiver is registered in initView and unregistered in onDestroy, and both the receiver and the
 * handler share the socket, the popup and the static old/new passwords.
 */
package cc.miterio.bywioi.activity;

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
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.ReconnectAction;
import cc.miterio.bywioi.core.TableError;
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

/**
 * 修改插座密码界面
 */
public class ModifySocketPwdActivity extends BaseFragmentActivity implements View.OnClickListener{

	
	/** 插座对象 */
	private WifiDevices socket;
	
	/** 查询返回密码和修改密码发送标志，1表示主动修改远程密码，0表示查询远程密码发送标志*/
	private int actionType = 0;
	
	private Context context;
	private ImageView ModifySocketPWDBack;
	/**
	 * Progress popup shown while a command is in flight; the receiver, the timeout messages and
	 * the no-command path all close it.
	 */
	private PopupWindow popupWindow;
	private EditText socket_oldpwd_et,socket_newpwd_et,socket_confirmpwd_et,remotePwd_et;
	private Button socket_pwd_save;
	
	private LinearLayout socketPwdSetTitle_ll,socket_pwdedit_ll;
	private ViewGroup localPwd_ll,remotePwd_ll;
	
	/**
	 * Current reconnect attempt; reConnect finishes any earlier one before replacing it, and
	 * onDestroy finishes it.
	 */
	private ReconnectAction reconnectAction;
	
	private RadioGroup socketpwd_rg;
	private RadioButton socketpwd_rb,remotepwd_rb;
	private TextView showPrompt_tv;
	
	/**
	 * Static so the receiver can rebuild the same modify command when it resends; set just before
	 * each send in confirmModifyLocalPwd.
	 */
	private static String newRemotePassword;
	private static String oldRemotePassword;
	private MicroSmartApplication application;
	@Override
	protected int getContentViewID() {
		return R.layout.modify_socket_pwd;
	}
	
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		application = MicroSmartApplication.getInstance();
		// Unregisters any receiver left from an earlier call first, so only one instance listens
		// for modifySocketPwd_action.
		if(receiver != null){
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new ModifySocketPwdReceiver();
		BroadcastUtil.recBroadcast(receiver, context, Constant.modifySocketPwd_action);
		
		// The socket arrives as a serializable extra under "socket"; later code reads its uid, so
		// the caller must supply it.
		socket = (WifiDevices) getIntent().getSerializableExtra("socket");
		initView();
	}
	
	
	@Override
	protected void onResume() {
		application.setCurrentActivityFlag(23);
		super.onResume();
	}
	
	
	private void initView() {
		socketPwdSetTitle_ll = (LinearLayout) findViewById(R.id.socketPwdSetTitle_ll);
		socket_pwdedit_ll = (LinearLayout) findViewById(R.id.socket_pwdedit_ll);
		PhoneUtil.setLinearLayoutTitleHeight(this, socketPwdSetTitle_ll, 166, -1);
		PhoneUtil.setLinearLayoutTitleHeight(this, socket_pwdedit_ll, 970, -1);
		
		localPwd_ll = (ViewGroup) getView(R.id.localPwd_ll);
		remotePwd_ll = (ViewGroup) getView(R.id.remotePwd_ll);
		
		ModifySocketPWDBack = (ImageView) findViewById(R.id.ModifySocketPWDBack);
		ModifySocketPWDBack.setOnClickListener(this);
		
		socketpwd_rg = (RadioGroup) findViewById(R.id.socketpwd_rg);
		// Switching modes clears all four input fields, so text typed in one mode is never
		// submitted by the other.
		socketpwd_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				initPwd();
				if(checkedId == R.id.socketpwd_rb){
					showPrompt_tv.setText(R.string.socketPwdHelp);
				}
				else if(checkedId == R.id.remotepwd_rb){
					showPrompt_tv.setText(R.string.socketlongRangePwdHelp);
				}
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
		// If this changes the checked button, the group listener above runs, so showPrompt_tv and
		// the EditTexts must already be assigned at this point.
		socketpwd_rb.setChecked(true);
		// Called directly as well, so the right panel shows even when the check above fires no
		// change event.
		setShowView();
		socket_pwd_save = (Button) findViewById(R.id.socket_pwd_save);
		socket_pwd_save.setOnClickListener(this);
	}
	
	
	/**
	 * Shows exactly one of the two panels: the old/new/confirm panel when socketpwd_rb is checked,
	 * otherwise the single-field panel.
	 */
	private void setShowView(){
		if(socketpwd_rb.isChecked()){
			localPwd_ll.setVisibility(View.VISIBLE);
			remotePwd_ll.setVisibility(View.GONE);
		}
		else{
			localPwd_ll.setVisibility(View.GONE);
			remotePwd_ll.setVisibility(View.VISIBLE);
		}
	}
	
	
	private void initPwd() {
		socket_oldpwd_et.setText("");
		socket_newpwd_et.setText("");
		socket_confirmpwd_et.setText("");
		remotePwd_et.setText("");
	}
	

	@Override
	public void onClick(View v) {
		// The save button picks its path from the checked radio button: socketpwd_rb goes to
		// confirmModifyLocalPwd, anything else to confirmModifyRemotePwd.
		switch (v.getId()) {
			case R.id.ModifySocketPWDBack://返回
				finish();
				break;
			case R.id.socket_pwd_save://确认修改密码
				if(socketpwd_rb.isChecked()){
					confirmModifyLocalPwd();
				}
				else{
					confirmModifyRemotePwd();
				}
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * 确定修改远程密码
	 */
	public void confirmModifyRemotePwd(){
		String newPwd = remotePwd_et.getText().toString().trim();
		if(newPwd == null || newPwd.length() == 0){
			ToastUtil.show(context, R.string.input_new_pwd, Toast.LENGTH_SHORT);
		}
		else{
			int len = 0;
			try {
				// Length is measured in GBK bytes, falling back to the platform charset if GBK is
				// unavailable; for example "abc123" is 6 bytes and passes, while a 13-character
				// ASCII password is 13 bytes and fails the 12-byte limit.
				len = newPwd.getBytes("GBK").length;
			} catch (Exception e) {
				len = newPwd.getBytes().length;
			}
			
			if(len == 0){
				LogUtil.e("新密码没有输入");
				ToastUtil.showToast(context, R.string.firstPwdNull);
			}
			else if(len > 12){
				LogUtil.e("新密码长度超过12个字节");
				ToastUtil.showToast(context, R.string.firstPwdTooLong);
			}
			else if(StringUtil.checkInvalidChars(newPwd) == 1){
				LogUtil.e("新密码包含非法字符");
				ToastUtil.showToast(context, R.string.firstPwdhasInvalidChar);
			}
			else if(StringUtil.containsChinese(newPwd)){
				ToastUtil.showToast(context, R.string.firstPwdhasHanZi);
				LogUtil.e("新密码包含汉字");
			}
			else{
				socket.setRemotePassword(newPwd);
				// A returned row count of 0 shows the success toast; any other value shows the
				// failure toast.
				int row = new WifiDevicesDao(context).updOutlet(socket);
				if(row == 0){
					ToastUtil.show(context, R.string.success_pwd_revise, Toast.LENGTH_SHORT);
				}
				else{
					ToastUtil.show(context, R.string.fail_pwd_revise, Toast.LENGTH_SHORT);
				}
			}
		}
	}
	
	
	/**
	 * 修改插座密码
	 */
	public void confirmModifyLocalPwd(){
		
		// Per the inline notes, -1 means no network and 2 means a non-WiFi network; both stop here
		// before any field is read.
		int netStatus = WifiUtil.checkNet(context);
		if(netStatus == -1){//无网络
			ToastUtil.showToast(context, R.string.net_not_connect);
			LogUtil.e("无网络");
			return;
		}
		else if(netStatus == 2){//非WiFi网络
			ToastUtil.showToast(context, R.string.settingNotWifi);
			LogUtil.e(context, R.string.settingNotWifi);
			return;
		}
		String oldPwd = socket_oldpwd_et.getText().toString().trim();
		String firstPwd = socket_newpwd_et.getText().toString().trim();
		String secondPwd = socket_confirmpwd_et.getText().toString().trim();
		// Reloads the socket by uid and current user id, so later steps use the stored record; if
		// none is found the method returns with no message to the user.
		WifiDevices storedSocket = new WifiDevicesDao(context).queryOutletByUid(socket.getUid(),MicroSmartApplication.getInstance().getU_id());
		if (storedSocket == null) {
			LogUtil.e("插座为null");
			return;
		}
		// Replacing the field means reConnect and the receiver's uid checks also use this stored
		// copy from now on.
		socket = storedSocket;
		LogUtil.e("没有输入旧密码");
		if(oldPwd == null || oldPwd.length() == 0){
			ToastUtil.showToast(context, R.string.oldPwdNull);
		}
		else{
			// The new password passes the same four checks as in confirmModifyRemotePwd:
			// non-empty, at most 12 GBK bytes, no invalid characters, no Chinese.
			int len = 0;
			try {
				len = firstPwd.getBytes("GBK").length;
			} catch (Exception e) {
				len = firstPwd.getBytes().length;
			}
			
			if(len == 0){
				LogUtil.e("新密码没有输入");
				ToastUtil.showToast(context, R.string.firstPwdNull);
			}
			else if(len > 12){
				LogUtil.e("新密码长度超过12个字节");
				ToastUtil.showToast(context, R.string.firstPwdTooLong);
			}
			else if(StringUtil.checkInvalidChars(firstPwd) == 1){
				LogUtil.e("新密码包含非法字符");
				ToastUtil.showToast(context, R.string.firstPwdhasInvalidChar);
			}
			else if(StringUtil.containsChinese(firstPwd)){
				ToastUtil.showToast(context, R.string.firstPwdhasHanZi);
				LogUtil.e("新密码包含汉字");
			}
			else{
				// The confirmation is checked only for being empty and for an exact match; the
				// match makes the earlier checks hold for it too.
				try {
					len = secondPwd.getBytes("GBK").length;
				} catch (Exception e) {
					len = secondPwd.getBytes().length;
				}
				
				if (len == 0) {
					LogUtil.e("第二次输入的新密码为null");
					ToastUtil.showToast(context, R.string.secondPwdNull);
				}
				else if(!firstPwd.equals(secondPwd)){
					LogUtil.e("两次输入的密码不一致");
					ToastUtil.showToast(context, R.string.secondPwdWrong);
				}
				else{
					newRemotePassword = firstPwd;
					socket.setRemotePassword(firstPwd);
					
					// Clears timers from any earlier attempt, so only one resend/timeout pair is
					// pending at a time.
					handler.removeMessages(27);
					handler.removeMessages(28);
					VibratorUtil vibrator = new VibratorUtil();
					vibrator.setVirbrator(context);
					View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
					popupWindow = null;
					popupWindow = new PopupWindow(progress_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					PopupWindowUtil.initPopup(popupWindow, context);
					popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
					
					// Stored statically for the receiver, which rebuilds the same command from
					// these values after a reconnect.
					oldRemotePassword = oldPwd;
					newRemotePassword = firstPwd;
					byte[] cmd = CmdUtil.getModifyRemotePasswordCmd(socket.getUid(), oldPwd, firstPwd, application.getSessionId());
					// A null command means nothing is sent; the popup is closed at once and no
					// timers are armed.
					if(cmd == null){
						PopupWindowUtil.disPopup(popupWindow);
						ToastUtil.showToast(context, R.string.sysCrash);
					}
					else{
						Message msg = handler.obtainMessage();
						msg.what = 27;
						msg.obj = cmd;
						// Resend 27 is due at 3000 ms and timeout 28 at 2500 ms; when no reply
						// comes, 28 runs first and its handler removes 27.
						handler.sendMessageDelayed(msg, 3000L);
						
						handler.sendEmptyMessageDelayed(28, 2500L);
						// First send happens immediately; the delayed messages only cover the
						// retry and the timeout.
						send(cmd);
					}
				}
			}
		}
	}
	
	
	/**
	 * 发送命令，失败时重发一次
	 * @param cmd
	 */
	private void send(final byte[] cmd){
		new Thread(){
			public void run() {
				// The IP is looked up from MinaService's uid map when the thread runs, not when
				// send is called.
				String ip = MinaService.outletUidToIpMap.get(socket.getUid());
				int sendRet = MinaService.send(cmd,ip);
				// A return of 0 ends the thread; any other value waits 50 ms and sends once more,
				// ignoring that second result. An interrupt during the wait is swallowed and the
				// resend still happens.
				if(sendRet == 0){
					return;
				}
				try {
					Thread.sleep(50L);
				} catch (InterruptedException e) {
				}
                MinaService.send(cmd,ip);
			};
		}.start();
	}
	
	
	/**
	 * 重连
	 */
	private  void reConnect(){
		if(handler != null){
			handler.post(new Runnable() {
				public void run() {
					if(reconnectAction != null){
						reconnectAction.finish(true);
						reconnectAction = null;
					}
					reconnectAction = new ReconnectAction(ModifySocketPwdActivity.this);
					List<WifiDevices> sockets = new ArrayList<WifiDevices>();
					sockets.add(socket);
					handler.removeMessages(29);
					handler.sendEmptyMessageDelayed(29, 10000L);
					reconnectAction.reconnect(sockets, Constant.modifySocketPwd_action, 3);
				}
			});
		}
	}
	
	
	private ModifySocketPwdReceiver receiver;
	/**
	 * 接收修改插座密码界面的广播
	 */
	private final class ModifySocketPwdReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			if(flag == 255 && receData != null){
				// Bytes 4 and 5 are read as unsigned and compared as ASCII letters to pick the
				// reply type; the uid comes from bytes starting at offset 6, and the status from
				// byte 22.
				char first = (char) (receData[4] & 0xff);
				char second = (char) (receData[5] & 0xff);
				if (first == 't' && second == 'm') {//返回表管理结果
					LogUtil.d("返回表管理结果");
					String newUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
					// Acts only on replies for this socket while timeout 22 is still pending, so
					// late replies or replies for other sockets are ignored.
					if(socket.getUid().equals(newUid)){
						if(handler.hasMessages(22)){
							handler.removeMessages(21);
							handler.removeMessages(22);
							PopupWindowUtil.disPopup(popupWindow);
							int status = receData[22] & 0xff;
							if(status == 0){
								new WifiDevicesDao(context);
							}
							else if(status == 0xfc){
								if(actionType == 1){
									byte[] cmd = CmdUtil.getModifyRemotePasswordCmd(socket.getUid(), oldRemotePassword, newRemotePassword, application.getSessionId());
									if(cmd == null){
										PopupWindowUtil.disPopup(popupWindow);
										ToastUtil.showToast(context, R.string.sysCrash);
									}
									else{
										Message msg = handler.obtainMessage();
										msg.what = 27;
										msg.obj = cmd;
										handler.sendMessageDelayed(msg, 3000L);
										
										handler.sendEmptyMessageDelayed(28, 2500L);
										send(cmd);
									}
								}
							}
							else{
								LogUtil.e(TableError.getTableManageError(context, status));
								ToastUtil.showToast(context, R.string.sysCrash);
							}
						}
					}
				}
				else if (first == 'm' && second == 'p') {//返回修改远程密码结果
					String newUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
					// Requires timeout 28 to be pending, so a reply arriving after the timeout
					// toast changes nothing.
					if(handler.hasMessages(28) && newUid.equals(socket.getUid())){
						handler.removeMessages(27);
						handler.removeMessages(28);
						PopupWindowUtil.disPopup(popupWindow);
						// A zero status byte shows the success toast and saves newRemotePassword
						// for this uid and the current user; any other value shows the failure
						// toast.
						if(receData[22] == 0){
							ToastUtil.showToast(context, R.string.modifyRemotePwd_success);
							WifiDevicesDao dao = new WifiDevicesDao(context);
							dao.updOutletPassword(newUid, newRemotePassword,MicroSmartApplication.getInstance().getU_id());
						}
						else{
							ToastUtil.showToast(context, R.string.modifyRemotePwd_fail);
						}
					}
				}
			}
			
			else if(flag == 258){//重连返回
				// Reconnect results count only while timeout 29 is pending; removeAllMsg then
				// cancels every timer before the event is handled.
				if(handler.hasMessages(29)){//没有过重连时间
					removeAllMsg();
					int event = intent.getIntExtra("event", -1);
					if(event == 1000){
						// After event 1000, the command is rebuilt and resent with fresh timers
						// only when actionType is 1; otherwise the popup is left as it is.
						if(actionType == 1){//修改远程密码
							
							byte[] cmd = CmdUtil.getModifyRemotePasswordCmd(socket.getUid(), oldRemotePassword, newRemotePassword, application.getSessionId());
							if(cmd == null){
								PopupWindowUtil.disPopup(popupWindow);
								ToastUtil.showToast(context, R.string.sysCrash);
							}
							else{
								Message msg = handler.obtainMessage();
								msg.what = 27;
								msg.obj = cmd;
								handler.sendMessageDelayed(msg, 3000L);
								
								handler.sendEmptyMessageDelayed(28, 2500L);
								send(cmd);
							}
						}
					}
					else if(event == 1001){
						PopupWindowUtil.disPopup(popupWindow);
						int textId = R.string.modifyOutlet_fail;
						if(actionType == 1){
							textId = R.string.modifyRemotePwd_fail;
						}
						ToastUtil.showToast(context, textId);
					}
					else if(event == 1002){//插座离线
						PopupWindowUtil.disPopup(popupWindow);
						ToastUtil.showToast(context, R.string.socketOffline);
					}
					else{
						PopupWindowUtil.disPopup(popupWindow);
						ToastUtil.showToast(context, R.string.failSet);
					}
				}
				else{
					LogUtil.e("", "onReceive()-过了重连超时时间");
				}
			}
			
			else if(flag == 13){
				int event = intent.getIntExtra("event", -1);
				// Event 255 is ignored; 11 and every other code close the popup with a failure
				// toast.
				switch (event) {
				case 11:
					ToastUtil.showToast(context, R.string.modifyOutlet_fail);
					PopupWindowUtil.disPopup(popupWindow);
					break;
				case 255:
					break;
				default:
					ToastUtil.showToast(context, R.string.sysCrash);
					PopupWindowUtil.disPopup(popupWindow);
					break;
				}
			}
		}
	}
	
	/**
	 * Created when the activity is constructed on the main thread, so every message here runs on
	 * the main thread alongside the receiver.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat;
			msgWhat = msg.what;
			// Each branch first removes its own code, and sometimes related codes, so a message
			// already in the queue does not run the same step twice.
			if (handler!= null) {
				if(msgWhat == 21){//发送表管理命令
					handler.removeMessages(21);
					byte[] tableManageCmd = (byte[]) msg.obj;
					send(tableManageCmd);
				}
				else if(msgWhat == 22){//接收表管理结果超时
					handler.removeMessages(21);
					handler.removeMessages(22);
					reConnect();
				}
				else if(msgWhat == 27){//发送修改远程密码
					handler.removeMessages(27);
					byte [] cmd = (byte[]) msg.obj;
					send(cmd);
				}
				else if(msgWhat == 28){//发送修改远程密码超时
					handler.removeMessages(27);
					handler.removeMessages(28);
					ToastUtil.showToast(context, R.string.modifyRemotePwd_fail);
					PopupWindowUtil.disPopup(popupWindow);
				}
				else if(msgWhat == 29){//重连超时
					// This handler posts 29 again in 10 seconds before it finishes the reconnect
					// and shows the failure toast.
					handler.removeMessages(29);
					handler.sendEmptyMessageDelayed(29, 10000L);
					if(reconnectAction != null){
						reconnectAction.finish(true);
					}
					int textId = R.string.failSet;
					if(actionType == 1){
						textId = R.string.modifyRemotePwd_fail;
					}
					ToastUtil.showToast(context, textId);
					PopupWindowUtil.disPopup(popupWindow);
				}
			}
		}
	};
	
	/**
	 * Cancels all five message codes used as timers in this class; the receiver calls it before
	 * acting on a reconnect result.
	 */
	private void removeAllMsg(){
		if(handler != null){
			handler.removeMessages(21);
			handler.removeMessages(22);
			handler.removeMessages(27);
			handler.removeMessages(28);
			handler.removeMessages(29);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops every pending message and callback, so no timer or posted reconnect runs after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		if(reconnectAction != null){
			reconnectAction.finish(true);
			reconnectAction = null;
		}
		BroadcastUtil.unregisterBroadcast(receiver, context);
		AppManager.getAppManager().finishActivity(this);
	}
}
