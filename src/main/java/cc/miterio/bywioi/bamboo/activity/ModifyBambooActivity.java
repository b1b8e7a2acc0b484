/*
 * Provides the settings screen for one stored device, where the user can rename it, delete it
 * together with its related local data, and send firmware update commands. onCreate loads the
 * device record from the "device_ID" extra and the current user id, and finishes at once if no
 * record is found. It then registers ModifyReceiver and asks the device for table 4. Every device
 * reply comes back as a broadcast that ModifyReceiver sorts by its "flag" extra: 1012 for a
 * rename, 13 for table data and 261 for an update result. When table data arrives, the screen
 * reloads the record and may start UpdateHardwareThread, which posts to updateDeviceHandler so the
 * new-version marker is changed on the main thread.
 */
package cc.miterio.bywioi.bamboo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.DeviceUpdateAction;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.core.MDBase;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.update.HardWareVersion;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.InputUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.core.YunDuoVersionCheck;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.ModifyYunduoPwdActivity;
import cc.miterio.bywioi.yun.dao.BroadcastChildDao;
import cc.miterio.bywioi.yun.dao.YunMusicVersionDao;
import cc.miterio.bywioi.yun.dao.YunSetDao;
import cc.miterio.bywioi.yun.himalayas.dao.CurrentplayDao;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasAttentionDao;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasSubscibeDao;

import java.io.UnsupportedEncodingException;

public class ModifyBambooActivity extends Activity implements View.OnClickListener {

	// 界面UI
	private EditText outletName_et;
	private LinearLayout socket_modify_ll;//列表外部布局
	private ViewGroup socket_modify_inc;//引入title布局
	private PopupWindow popupWindow;
	private ImageView showSocketIcon, testSocket;                //图标，测试按钮
	private ImageView newVersion;

	private String outletName, deviceID;                    //设备名字，设备Id
	private Context context;                                //上下文

	private WifiDevicesDao wifiDevicesDao;
	private YunDuoVersionCheck yunDuoVersionCheck;        //检查云朵的最新版本

	private ReadTablesAction readTablesAction;
	private ModifyReceiver receiver;
	private ImageView top_icon;                    // 顶部的控制大图标
	private TextView softversionTv;                // 软件版本号
	private TextView hardversionTv;                // 硬件版本号

	private DeviceUpdateAction deviceUpdateAction;

	private WifiDevices socket;

	private MDAction mdAction;
	private MicroSmartApplication application;

	private ImageView titleBack;
	private TextView titleContent;
	private ImageView title_more;

	/**
	 * Table broadcasts (flag 13) refresh the screen only while this is 1.
	 */
	private int actionType = 1;                    //操作类型 1: 页面启动；2:修改

	/**
	 * Message codes for updateDeviceHandler. UpdateHardwareThread posts 1 or 2, ModifyReceiver
	 * posts UK_SUCCESS_WHAT, and it posts 32 for an update timeout.
	 */
	private final int needUpdatemsg = 1;        //需要升级

	private final int notNeedUpdatemsg = 2;        //不需要升级

	private final int UK_SUCCESS_WHAT = 0x36;
	private  int icon;
	private static String TAG = "ModifyYunDuoActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		AppManager.getAppManager().addActivity(this);
		this.setContentView(R.layout.bamboo_modify);
		mdAction = new MDAction(context,1);
		initTitle();
		application = MicroSmartApplication.getInstance();
		// Releases any receiver still held before a new one is registered, so this activity never
		// keeps two registrations under the same tag.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new ModifyReceiver();
		BroadcastUtil.recBroadcast(receiver, context,"ModifyBambooActivity");

		wifiDevicesDao = new WifiDevicesDao(context);
		readTablesAction = new ReadTablesAction(context);
		deviceUpdateAction = new DeviceUpdateAction(context);
		deviceID = getIntent().getStringExtra("device_ID");
		socket = wifiDevicesDao.queryOutletByUid(deviceID,application.getU_id());
		// The return after finish() is needed because initWigdet and the table read both
		// dereference socket.
		if (socket!=null) {
			application.setWifiDevices(socket);
		} else {
			this.finish();
			return;
		}
		initWigdet();                                   //初始化UI
		// Requests table 4 from the device. The answer arrives later as a flag 13 broadcast, which
		// drives initModifyDeviceView.
		if (deviceID != null && !"".equals(deviceID)) {
			int tableNos[] = {4};
			readTablesAction.read(tableNos, socket.getUid(), "ModifyBambooActivity");
		}
	}

	private void initWigdet() {
		top_icon = (ImageView)findViewById(R.id.top_icon);
		top_icon.setImageResource(icon);
		hardversionTv=(TextView)findViewById(R.id.hardversionTv);
		hardversionTv.setText(socket.getHardwVersion());
		softversionTv=(TextView)findViewById(R.id.softversionTv);
		softversionTv.setText(socket.getFirmwareVersion());
		showSocketIcon = (ImageView)findViewById(R.id.selectedPic_iv);
		testSocket = (ImageView)findViewById(R.id.test_socket);
		showSocketIcon.setOnClickListener(this);
		testSocket.setOnClickListener(this);

		outletName_et = (EditText)findViewById(R.id.deviceName_et);
		outletName_et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		outletName_et.setSingleLine();
		// Any editor action, not only Done, hides the keyboard. Returning true consumes the
		// action.
		outletName_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputUtil.hideInput(v);
				return true;
			}
		});
		newVersion = (ImageView)findViewById(R.id.newVersion);
		newVersion.setVisibility(View.INVISIBLE);
		outletName = socket.getName();
		// When the stored name is empty, outletName falls back to the default string, so the field
		// and outletName always hold the same text.
		if (outletName != null && outletName.length() > 0) {
			outletName_et.setText(outletName);
		} else {
			outletName = getString(R.string.bamboo);
		}
		outletName_et.setText(outletName);
		// Puts the cursor after the last character of the prefilled name.
		outletName_et.setSelection(outletName_et.getText().length());
		hardversionTv.setText(socket.getHardwVersion());
		softversionTv.setText(socket.getFirmwareVersion());
	}

	//专门用于初始化标题栏的方法
	private void initTitle(){
		titleBack	= (ImageView)this.findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView)this.findViewById(R.id.title_content);
		titleContent.setText(R.string.deviceSetting);
		title_more = (ImageView)this.findViewById(R.id.title_more);
		title_more.setOnClickListener(this);
		socket_modify_inc= (ViewGroup) findViewById(R.id.socket_modify_inc);
		socket_modify_ll = (LinearLayout) findViewById(R.id.socket_modify_ll);
		// Passes 96 and 1040 to PhoneUtil to size the included title layout and the list layout,
		// both at MATCH_PARENT width.
		PhoneUtil.setLinearLayoutTitleHeight(this, socket_modify_inc, 96, ViewGroup.LayoutParams.MATCH_PARENT);
		PhoneUtil.setLinearLayoutTitleHeight(this, socket_modify_ll, 1040, ViewGroup.LayoutParams.MATCH_PARENT);
	}


	/**
	 * Takes a View, the form used by Android click handlers. Checks run in order: network,
	 * non-empty, byte length, illegal characters, unchanged name. Only a name that passes every
	 * check is sent to the device.
	 */
	public void modifyOutlet(View v) {
		InputUtil.hideInput(this);
		// A return of -1 from WifiUtil.checkNet is handled as "no network" and stops before the
		// name is read.
		int wifiFlag = WifiUtil.checkNet(context);
		if (wifiFlag == -1) {
			ToastUtil.showToast(context, R.string.net_not_connect);
			LogUtil.e(context, R.string.net_not_connect);
		} else {
			outletName = outletName_et.getText().toString().trim();
			int len;
			// The length is measured in GBK bytes, where a Chinese character takes 2 bytes and
			// ASCII takes 1. So 8 Chinese characters give 16 and pass, 9 give 18 and are rejected,
			// and 16 ASCII letters pass. If GBK is unavailable, the platform default charset is
			// used instead.
			try {
				len = outletName.getBytes("GBK").length;
			} catch (Exception e) {
				len = outletName.getBytes().length;
			}
			if (outletName != null && !outletName.equals("")) {
				if (len > 16) {
					ToastUtil.showToast(context, R.string.outletNameLen_tooLong);
					LogUtil.e(context, R.string.outletNameLen_tooLong);
				} else if (StringUtil.checkInvalidChars(outletName) != 0) {
					ToastUtil.showToast(context, R.string.outletNameillegal_error);
					LogUtil.e(context, R.string.outletNameillegal_error);
				} else if (outletName.equals(socket.getName())) {
					ToastUtil.showToast(context, R.string.outletInfoNotChange);
					LogUtil.e(context, R.string.outletInfoNotChange);
				} else {
					// 显示加载圈
					View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
					popupWindow = new PopupWindow(progress_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					PopupWindowUtil.initPopup(popupWindow, context);
					popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);


					// The session id stays 0 unless SocketModel reports model 2 for this device.
					int sessionId = 0;
					try {
						if(SocketModel.getModel(context, socket.getUid())==2){
							sessionId = MicroSmartApplication.getInstance().getSessionId();
						}
						byte[] md = MDBase.getEditDeviceInfoControl(socket.getUid(),sessionId, outletName);
						mdAction.mdControl(md, socket,"ModifyBambooActivity",true);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						PopupWindowUtil.disPopup(popupWindow);
					}
				}
			} else {
				ToastUtil.showToast(context, R.string.outletName_notnull);
				LogUtil.e(context, R.string.outletName_notnull);
			}
		}
	}

	/**
	 * Reloads the device row and refreshes the name and version fields. Only result 0, which comes
	 * from table event 255, goes on to a version check, and only when the device has a non-empty
	 * model.
	 */
	private void initModifyDeviceView(int result) {
		// 根据设备ID重新查询设备
		socket = wifiDevicesDao.queryOutletByUid(deviceID,application.getU_id());
		// If the row is missing, an empty WifiDevices is used so the getters below do not fail on
		// null.
		if (socket == null) { // 防止socket对象为null的情况
			socket = new WifiDevices();
		}
		outletName = socket.getName();
		if (outletName != null && outletName.length() > 0) {
			outletName_et.setText(outletName);
		} else {
			outletName = getString(R.string.bamboo);
			outletName_et.setText(R.string.bamboo);
		}
		outletName_et.setSelection(outletName_et.getText().length());
		hardversionTv.setText(socket.getHardwVersion());
		softversionTv.setText(socket.getFirmwareVersion());
		if (result == 0) {
			// 获取到版本号
			String softwareVersion = socket.getFirmwareVersion();
			String hardwareVersion = socket.getHardwVersion();
			// 获取到设备的型号
			if (socket.getModel() != null && !"".equals(socket.getModel())) {
				// 去掉两边的空格并转换成小写字母
				String deviceModel = socket.getModel().trim().toLowerCase();
				yunDuoVersionCheck = new YunDuoVersionCheck(softwareVersion, hardwareVersion, deviceModel);
				// The version check runs off the main thread. Its result reaches the UI only
				// through updateDeviceHandler.
				new UpdateHardwareThread().start();
			}
		}
	}

	protected int getContentViewID() {
		return R.layout.yunduo_modify;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back://返回按钮
			// Dismisses the progress popup before finishing, so the window is not left attached to
			// a closing activity.
			if (popupWindow != null && popupWindow.isShowing()) {PopupWindowUtil.disPopup(popupWindow);}
			this.finish();
			break;
		case R.id.title_more://删除
			// Deletion happens only after the user confirms in the prompt.
			PromptPopUtil.getInstance().showPromptPop(ModifyBambooActivity.this, getString(R.string.isDelete), getString(R.string.confirm),
					new View.OnClickListener() {
						public void onClick(View v) {
							deleteYunduo();
						}
					});

			break;
		default:
			break;
		}
	}

	public void modify_socketpwd_btn(View v) {
		Intent intent = new Intent(this, ModifyYunduoPwdActivity.class);
		// The whole device object is passed as an extra, so WifiDevices must be Serializable or
		// Parcelable for putExtra to accept it.
		intent.putExtra("socket", socket);
		this.startActivity(intent);
	}

	/**
	 * 云朵固件更新提示框
	 *
	 * @param v
	 */
	public void gradeDevice(View v) {
		// On confirm, the static HardWareVersion.updateType picks the parameter set: 0 uses the
		// hard* fields, 1 uses the soft* fields, and any other value reports failure. The device
		// answers later with a flag 261 broadcast.
		PromptPopUtil.getInstance().showPromptPop(ModifyBambooActivity.this, getString(R.string.isUpdate), getString(R.string.confirm),
				new View.OnClickListener() {
					public void onClick(View v) {
						if (HardWareVersion.updateType == 0) {// 硬件升级
							int sessionId = 0;
							if(SocketModel.getModel(context, deviceID)==2){
								sessionId = MicroSmartApplication.getInstance().getSessionId();
							}
							byte[] currentUpdateSocketCmd =CmdUtil.getHardwareUpdateCmd(deviceID,sessionId, HardWareVersion.hardTimeout,
									HardWareVersion.hardwareVersion, HardWareVersion.hardIp, HardWareVersion.hardPort,
									HardWareVersion.hardType, HardWareVersion.hardPath);
							// When CmdUtil returns no command, nothing is sent. The user sees the
							// failure toast and the prompt is closed.
							if (currentUpdateSocketCmd != null) {
								deviceUpdateAction.deviceUpdateAction(currentUpdateSocketCmd, socket,"ModifyBambooActivity",true,3);
							} else {
								ToastUtil.showToast(context, R.string.yunduoUpdateFail);
								PromptPopUtil.getInstance().dismissPop();
							}
						} else if (HardWareVersion.updateType == 1) {// 软件升级
							int sessionId = 0;
							if(SocketModel.getModel(context, deviceID)==2){
								sessionId = MicroSmartApplication.getInstance().getSessionId();
							}
							byte[] currentUpdateSocketCmd =CmdUtil.getHardwareUpdateCmd(deviceID,sessionId, HardWareVersion.softTimeout,
									HardWareVersion.softwareVersion, HardWareVersion.softIp, HardWareVersion.softPort,
									HardWareVersion.softType, HardWareVersion.softPath);
							if (currentUpdateSocketCmd != null) {
								deviceUpdateAction.deviceUpdateAction(currentUpdateSocketCmd, socket, "ModifyBambooActivity",true,3);
							} else {
								ToastUtil.showToast(context, R.string.yunduoUpdateFail);
								PromptPopUtil.getInstance().dismissPop();
							}
						} else {
							ToastUtil.showToast(context, R.string.yunduoUpdateFail);
							PromptPopUtil.getInstance().dismissPop();
						}
					}
				});

	}

	/**
	 * 云朵固件升级确认提示框
	 */
	public void confirmGradeDevice() {
		// Closes any open prompt first so only the upgrade prompt is shown. ModifyReceiver calls
		// this when an update reply has status 2.
		PromptPopUtil.getInstance().dismissPop();
		PromptPopUtil.getInstance().showPromptYunduoGradePop(this, getString(R.string.update_prompt), getString(R.string.confirm));
	}

	/**
	 * 删除用户的数据 ---- 删除云朵的所有数据
	 */
	private void deleteYunduo() {
		LogUtil.d("要删除["+deviceID+"]所有数据");
		WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);		
		// k == 1 is treated as one device row removed. The device's entry in DeviceStatusManage is
		// dropped whatever the result.
		int k = wifiDevicesDao.delWifiDevice(deviceID,MicroSmartApplication.getInstance().getU_id());
		DeviceStatusManage.getDeviceStatus().remove(deviceID);
		if (k == 1) {
			ToastUtil.showToast(context, R.string.oper_success);
			// finish() only schedules the activity to close, so the deletes below still run in
			// both branches.
			this.finish();
		} else {
			ToastUtil.showToast(context, R.string.oper_fail);
			this.finish();
		}
		YunMusicVersionDao yunMusicVersionDao = new YunMusicVersionDao(context);
		// The related tables are cleared by the uid and username of the socket loaded in onCreate.
		yunMusicVersionDao.delAllYunMusicVersionsByUid(socket.getUid(),socket.getUsername());//删除云音乐版本数据
		BroadcastChildDao broadcastChildDao = new BroadcastChildDao(context);
		broadcastChildDao.delAllByUsername(socket.getUsername());//删除收音机云本地数据
		YunSetDao yunSetDao = new YunSetDao(context);
		yunSetDao.delAllYunSetsByUid(socket.getUid(),socket.getUsername());//删除云设置数据
		HimalayasAttentionDao himalayasAttentionDao = new HimalayasAttentionDao(context);
		himalayasAttentionDao.delAllAttentionsByUid(socket.getUid(),socket.getUsername());//删除喜马拉雅关注数据
		HimalayasSubscibeDao himalayasSubscibeDao = new HimalayasSubscibeDao(context);
		himalayasSubscibeDao.delAllSubscibeByUid(socket.getUid(),socket.getUsername());
		CurrentplayDao currentplayDao = new CurrentplayDao(context);
		currentplayDao.delAllCurrentplayByUid(socket.getUid(),socket.getUsername());//删除喜马拉雅当前播放数据
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (deviceUpdateAction != null) {
			// mFinish is called before the reference is nulled, so the update action can wind down
			// while it is still reachable.
			deviceUpdateAction.mFinish();
		}

		
		BroadcastUtil.unregisterBroadcast(receiver, context);
		deviceUpdateAction = null;
		AppManager.getAppManager().finishActivity(this);
		BroadcastUtil.unregisterBroadcast(receiver, context);
		
	}

	private final class ModifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("接收到广播");
			// Missing extras default to -1, which matches no branch, so such broadcasts are
			// ignored.
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			if (flag == 1012) {// 修改设备的名字
				if(receData!=null){
					PopupWindowUtil.disPopup(popupWindow);
					// Byte 22 of the reply carries the device's status. 0 means the device
					// accepted the new name, and only then is the local row updated.
					int Status = receData[22] & 0xFF;
					if (Status == 0) {
						int info = wifiDevicesDao.updYunDuoName(socket.getUid(), outletName);
						// updYunDuoName returning 0 counts as success. The screen then closes and
						// the success toast is shown.
						if (info == 0) {
							ModifyBambooActivity.this.finish();
							ToastUtil.showToast(context, R.string.successfullySet);
						} else {
							ToastUtil.showToast(context, R.string.failSet);
						}
					} else if (Status == 1) {
						ToastUtil.showToast(context, R.string.failSet);
					}
				}else{
					// A reply with no data dismisses the popup only for event 1015. Other empty
					// replies leave it showing.
					if(event==1015){
						ToastUtil.showToast(context, R.string.failSet);
						PopupWindowUtil.disPopup(popupWindow);
					}
				}
			} else if (flag == 13) {// 收到设备发过来的表信息
				if (actionType == 1) {// 页面加载
					// Event 255 is the only case that passes 0 and so leads to a version check.
					// Event 260 passes 2, and every other event passes 1, so those only refresh
					// the fields.
					switch (event) {
                        case 11:
                            initModifyDeviceView(1);
                            break;
                        case 255:
                            initModifyDeviceView(0);
                            break;
                        case 259:
                            initModifyDeviceView(1);
                            break;
                        case 260:
                            initModifyDeviceView(2);
                            break;
                        default:
                            initModifyDeviceView(1);
                            break;
                    }
				}
			} else if (flag == 261) {// 设备更新的结果返过来
				if(receData!=null){
					// The device uid is read from receData starting at offset 6 as a hex string.
					// The result is applied only when it matches the device shown on this screen.
					String tempUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
					if (deviceID.equals(tempUid)) {// 更新结果返回的是当前修改的设备
						int status = receData[22] & 0xFF;
						if (status == 0) {// 升级成功
							updateDeviceHandler.sendEmptyMessage(UK_SUCCESS_WHAT);
						} else if (status == 2) {// 网络出错
							newVersion.setVisibility(View.INVISIBLE);
							confirmGradeDevice();
						}
					}
				}else{
					// An update reply with no data and event 1016 is reported as a timeout through
					// message 32.
					if(event==1016){
						updateDeviceHandler.sendEmptyMessage(32);
					}
				}
			}
		}
	}

	/**
	 * 检查云朵更新的线程
	 */
	private final class UpdateHardwareThread extends Thread {

		public UpdateHardwareThread() {
		}

		@Override
		public void run() {
			try {
				Log.d("DEBUG", "检查更新的线程");
				if (yunDuoVersionCheck != null) {
					// Removing any pending message of the same kind before sending leaves at most
					// one queued, so repeated checks do not pile up. If an exception is thrown, no
					// message is posted and the marker keeps its current state.
					if (yunDuoVersionCheck.checkVersion()) {
						// 需要升级
						updateDeviceHandler.removeMessages(needUpdatemsg);
						updateDeviceHandler.sendEmptyMessage(needUpdatemsg);
					} else {
						// 不需要升级，界面消失
						updateDeviceHandler.removeMessages(notNeedUpdatemsg);
						updateDeviceHandler.sendEmptyMessage(notNeedUpdatemsg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this activity, the
	 * main thread, so handleMessage can change views directly.
	 */
	private Handler updateDeviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (updateDeviceHandler != null) {
				// Message 1 shows the marker and message 2 hides it. Each case first drops any
				// duplicates of itself that are still queued.
				if (msgWhat == needUpdatemsg) {// 可以升级的时候，界面右上角红点显示
					updateDeviceHandler.removeMessages(needUpdatemsg);
					newVersion.setVisibility(View.VISIBLE);
				} else if (msgWhat == notNeedUpdatemsg) {// 不需要升级时，不显示红点
					updateDeviceHandler.removeMessages(notNeedUpdatemsg);
					newVersion.setVisibility(View.INVISIBLE);
					Log.w(TAG, "不需要升级，消失对话框");
				} else if (msgWhat == 32) {// 表操作超时
					LogUtil.e("handleMessage()-表操作超时，重连...");
					ToastUtil.showToast(context, R.string.yunduoUpdateTimeout);
					PopupWindowUtil.disPopup(popupWindow);
					PromptPopUtil.getInstance().dismissPop();
				} else if (msgWhat == UK_SUCCESS_WHAT) {// 升级成功
					ToastUtil.showToast(context, R.string.yunduoUpdateSuccess);
					PromptPopUtil.getInstance().dismissPop();
					newVersion.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	
	
	
}
