/*
 * Drives the settings screen for one infrared device. It loads the stored device record named by
 * the "device_ID" extra, lists the remote controls bound to it, and asks the device for table 4 so
 * it can show the hardware and firmware versions. Two broadcast receivers bring the device replies
 * back: ModifyReceiver handles rename results and UpdateReceiver handles the table read and the
 * firmware upgrade. Timeouts and failures become messages on one of two main-thread handlers,
 * which update the views. The actionType field decides which receiver reacts to flag 13, so it has
 * to be set before the matching request goes out.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.ProgressDialog;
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
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.DeviceUpdateAction;
import cc.miterio.bywioi.core.QueryDeviceAction;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.core.TableError;
import cc.miterio.bywioi.core.TableManageAction;
import cc.miterio.bywioi.core.TableManager;
import cc.miterio.bywioi.dao.OperationDao;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.adapter.IrControlListAdapter;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;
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
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.core.YunDuoVersionCheck;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesVersionDao;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

public class InfraRedEditActivity extends BaseFragmentActivity {
	private YunDuoVersionCheck hardwareVersionCheck;
	private static String TAG = "InfraRedEditActivity";

	private EditText infarRedEditName;
	private WifiDevices infraRedDevice;
	private String infraRedName;
	private WifiDevicesDao wifiDevicesDao;

	private TableManageAction tableAction;
	private UserDatabase userDatabase;
	private ReadTablesAction readTablesAction;
	private List<DBUserRemoteControl> irDevices;

	private Context context;
	private MicroSmartApplication application;
	private MicroSmartApplication microSmartApp;

	private ModifyReceiver receiver;
	private UpdateReceiver updateReceiver;
	private ProgressDialog proDialog,proDialogUpdate;
	private PopupWindow popupWindow;
	private String promptContent = "";

	/**
	 * Message codes that UpdateHardwareThread posts to updateDeviceHandler; the first shows the
	 * new-version icon and the second hides it.
	 */
	private final int needUpdatemsg = 1;
	private final int notNeedUpdatemsg = 2;

	private ViewGroup infraredEdit_inc;
	private LinearLayout infraredEdit_ll;
	private TextView infraRedEditTitle;
	private ListView ir_control_list;

	private IrControlListAdapter irControlListAdapter;

	private QueryDeviceAction queryDeviceAction;

	private int discoverMode;

	private TextView hardversionTv;
	private TextView softversionTv;

	private ImageView newIrVersion;

	private String uid;

	private DeviceUpdateAction deviceUpdateAction;
	/**
	 * UK_TIMEOUT_WHAT is posted 40 s after an upgrade is started or accepted; if it fires first,
	 * the upgrade is reported as failed.
	 */
	private final int US_TIMEOUT_WHAT = 52;
	private final int UK_TIMEOUT_WHAT = 53;

	/**
	 * Sent to updateDeviceHandler when a flag 261 broadcast arrives with no data and event 1016.
	 */
	private static final int US_RESEND_WHAT = 32;
	private ProgressBar progressbar;

	/**
	 * Binds the views and fills the name field. If the record lookup returned null, an empty
	 * WifiDevices is created so the getName and getUid calls that follow cannot throw. A null or
	 * empty name shows the newIR string, and the cursor is placed after the last character so
	 * typing appends.
	 */
	private void initWigdet() {
		progressbar=(ProgressBar)findViewById(R.id.progressbar);
		infarRedEditName = (EditText) findViewById(R.id.infarRedEditName);
		infraRedEditTitle = (TextView) findViewById(R.id.title_content);
		infraredEdit_inc = (ViewGroup) findViewById(R.id.infraredEdit_inc);
		infraredEdit_ll = (LinearLayout) findViewById(R.id.infraredEdit_ll);
		ir_control_list = (ListView) findViewById(R.id.ir_control_list);
		hardversionTv = (TextView) findViewById(R.id.hardversionTv);
		softversionTv = (TextView) findViewById(R.id.softversionTv);
		newIrVersion = (ImageView) findViewById(R.id.newIrVersion);

		if (infraRedDevice == null) {
			infraRedDevice = new WifiDevices();
		}

		infraRedName = infraRedDevice.getName();
		if (infraRedName != null && infraRedName.length() > 0) {
			infarRedEditName.setText(infraRedName);
		} else {
			infarRedEditName.setText(R.string.newIR);
		}
		infarRedEditName.setSelection(infarRedEditName.getText().length());
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Order matters here. The device record must be loaded before initWigdet, because
		// initWigdet reads its name. Both receivers are registered before the table read is sent,
		// so the reply has a listener.
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		application = MicroSmartApplication.getInstance();
		wifiDevicesDao = new WifiDevicesDao(this);
		String deviceID = getIntent().getStringExtra("device_ID");
		infraRedDevice = wifiDevicesDao.queryOutletByUid(deviceID,
				application.getU_id());
		initWigdet();

		PhoneUtil.setLinearLayoutTitleHeight(this, infraredEdit_inc, 96, -1);
		PhoneUtil.setLinearLayoutTitleHeight(this, infraredEdit_ll, 1040, -1);
		infraRedEditTitle.setText(R.string.deviceSetting);
		context = this;
		tableAction = new TableManageAction(context);
		userDatabase = new UserDatabase(context);
		readTablesAction = new ReadTablesAction(context);
		queryDeviceAction = new QueryDeviceAction(context);
		deviceUpdateAction = new DeviceUpdateAction(context);
		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		if (proDialogUpdate == null) {
			proDialogUpdate = new ProgressDialog(this);
		}
		proDialogUpdate.setMessage(getString(R.string.sokectInProcessOfUpgrade));
		proDialogUpdate.setCancelable(true);

		microSmartApp = MicroSmartApplication.getInstance();
		proDialog.setMessage(getString(R.string.inProcessOfGetSocketInfo));
		proDialog.setCancelable(true);
		// Any receiver left over from an earlier call is unregistered first, so that a repeated
		// initView never leaves two receivers on the same action.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new ModifyReceiver();
		BroadcastUtil.recBroadcast(receiver, context,
				Constant.modifydevice_action);

		LogUtil.TAG = TAG;
		if (updateReceiver != null) {
			BroadcastUtil.unregisterBroadcast(updateReceiver, context);
			updateReceiver = null;
		}
		updateReceiver = new UpdateReceiver();
		BroadcastUtil.recBroadcast(updateReceiver, context,
				Constant.updateIrdevice_action);

		newIrVersion.setVisibility(View.GONE);

		// infraRedDevice cannot be null here because initWigdet replaced a null lookup result with
		// an empty record; an empty record has no uid, which the query is given as is.
		irDevices = userDatabase.queryAllControlByEid(infraRedDevice.getUid(),
				application.getU_id());
		irControlListAdapter = new IrControlListAdapter(this, irDevices);
		ir_control_list.setAdapter(irControlListAdapter);

		// The delete prompt is chosen now, from the remote controls that are bound at load time.
		if (irDevices != null && irDevices.size() > 0) {
			promptContent = getString(R.string.isBindingControl_isDeleteThisIrDevice);
		} else {
			promptContent = getString(R.string.isDeleteThisIrDevice);
		}
		if (infraRedDevice == null) {
			infraRedDevice = new WifiDevices();
		}
		uid = infraRedDevice.getUid();
		// The read is skipped when the uid is null or empty. In that case the progress bar stays
		// hidden and no version check ever runs.
		if (uid != null && !"".equals(uid)) {
			int[] tableNos = new int[] { 4 };
			// The reply is tagged with updateIrdevice_action, the action UpdateReceiver listens
			// on. Its flag 13 branch hides the progress bar again.
			readTablesAction.read(tableNos, uid, Constant.updateIrdevice_action);
			progressbar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		application.setCurrentActivityFlag(18);

	};

	/**
	 * After the user confirms, this builds an upgrade command from the static HardWareVersion
	 * fields. updateType 0 uses the hard* set, 1 uses the soft* set, and any other value just
	 * shows sokectUpdateFail. Only the type 1 branch arms the 40 s UK_TIMEOUT_WHAT. On success the
	 * prompt stays open until UpdateReceiver gets a flag 261 status 1 reply, or until the timeout
	 * closes it.
	 */
	public void gradeIrDevice(View v) {
		PromptPopUtil.getInstance().showPromptPop(this,"是否升级此设备？","确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int remoteid = 0;
				// remoteid stays 0 unless the stored model for this uid is 2. ModifyReceiver
				// stores model 1 when a flag 1007 reply matches the uid.
				if (SocketModel.getModel(context, uid) == 2) {
					remoteid = MicroSmartApplication.getInstance().getSessionId();
				}
				if (HardWareVersion.updateType == 0) {
					byte[] currentUpdateSocketCmd = CmdUtil.getHardwareUpdateCmd(uid, remoteid,
							HardWareVersion.hardTimeout, HardWareVersion.hardwareVersion,
							HardWareVersion.hardIp, HardWareVersion.hardPort,
							HardWareVersion.hardType, HardWareVersion.hardPath);
					if (currentUpdateSocketCmd != null) {
						deviceUpdateAction.deviceUpdateAction(currentUpdateSocketCmd, infraRedDevice,
								Constant.updateIrdevice_action, true, 3);
					} else {
						ToastUtil.showToast(context, R.string.sokectUpdateFail);
						PromptPopUtil.getInstance().dismissPop();
					}

				} else if (HardWareVersion.updateType == 1) {
					byte[] currentUpdateSocketCmd = CmdUtil.getHardwareUpdateCmd(uid, remoteid,
							HardWareVersion.softTimeout, HardWareVersion.softwareVersion,
							HardWareVersion.softIp, HardWareVersion.softPort,
							HardWareVersion.softType, HardWareVersion.softPath);
					if (currentUpdateSocketCmd != null) {
						deviceUpdateAction.deviceUpdateAction(currentUpdateSocketCmd, infraRedDevice,
								Constant.updateIrdevice_action, true, 3);
						updateDeviceHandler.sendEmptyMessageDelayed(UK_TIMEOUT_WHAT, 40*1000);
					} else {
						ToastUtil.showToast(context, R.string.sokectUpdateFail);
						PromptPopUtil.getInstance().dismissPop();
					}
				} else {
					ToastUtil.showToast(context, R.string.sokectUpdateFail);
					PromptPopUtil.getInstance().dismissPop();
				}
			}
		});
	}

	/**
	 * 保存修改
	 * 
	 * @param v
	 */
	@OnClick(R.id.modifyBtn)
	public void infraRedEditSave(View v) {
		// Runs only on a network that WifiUtil.checkNet does not report as -1 or 2. The trimmed
		// name must be non-empty, at most 16 bytes in GBK, and pass StringUtil.checkInvalidChars.
		// For example, 8 Chinese characters take 16 GBK bytes and pass, while 9 take 18 and are
		// rejected. If GBK is unavailable, the platform default charset is used to count the
		// bytes.
		InputUtil.hideInput(this);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		int wifiFlag = WifiUtil.checkNet(context);
		if (wifiFlag == -1) {
			ToastUtil.showToast(context, R.string.net_not_connect);
			LogUtil.e(context, R.string.net_not_connect);
			return;
		} else if (wifiFlag == 2) {
			ToastUtil.showToast(context, R.string.settingNotWifi);
			LogUtil.e(context, R.string.settingNotWifi);
			return;
		}
		int len = 0;
		infraRedName = infarRedEditName.getText().toString().trim();
		try {
			len = infraRedName.getBytes("GBK").length;
		} catch (Exception e) {
			len = infraRedName.getBytes().length;
		}

		if (infraRedName == null || infraRedName.equals("")) {
			ToastUtil.show(context, R.string.deviceNameNull, 0);
		} else if (len > 16) {
			ToastUtil.show(context, R.string.nameTooLong, 0);
		} else if (StringUtil.checkInvalidChars(infraRedName) != 0) {
			ToastUtil.show(context, R.string.outletNameillegal_error, 0);
		} else {
			if (infraRedDevice != null) {
				// The record is read again from the store so that only the name differs from the
				// stored copy. The new name is written to the store only after ModifyReceiver sees
				// status 0.
				infraRedDevice = new WifiDevicesDao(context).queryOutletByUid(
						infraRedDevice.getUid(), MicroSmartApplication.getInstance().getU_id());

				infraRedDevice.setName(infraRedName);
				// Setting actionType to 2 lets ModifyReceiver react to flag 13 and makes message 4
				// show modifyFail. Nothing shown sets it back to 1, so after this UpdateReceiver
				// ignores flag 13.
				actionType = 2;
				View progress_view = LayoutInflater.from(this).inflate(
						R.layout.progress_popup, null);
				popupWindow = new PopupWindow(progress_view,
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				PopupWindowUtil.initPopup(popupWindow, context);
				popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
				try {
					byte[] buf = new TableManager().getModifyTableCmd(
							1, infraRedDevice, "outlet");
					application.setCurrentAciton(3);
					tableAction.tableManage(buf, infraRedDevice,
							Constant.modifydevice_action, 4, true, 4);

				} catch (Exception e) {
					e.printStackTrace();
					PopupWindowUtil.disPopup(popupWindow);
					ToastUtil.showToast(context, R.string.failSet);
				}

			}
		}
	}

	/**
	 * 删除红外模块
	 * 
	 * @param v
	 */
	@OnClick(R.id.infrarededit_delbtn)
	public void deleteDevice(View v) {
		PromptPopUtil.getInstance().showPromptPop(this, promptContent,
				getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deleting works only on local stores and sends nothing to the device.
						// Bound remote controls are kept but unbound by clearing e_id. Then the
						// version rows, the device row, the IR timings and the operations for this
						// uid and user are removed, along with the in-memory status entry.
						PromptPopUtil.getInstance().dismissPop();
						new VibratorUtil().setVirbrator(context);

						String uid = infraRedDevice.getUid();
						if (irDevices != null && irDevices.size() > 0) {
                            for (int i = 0; i < irDevices.size(); i++) {
                                DBUserRemoteControl dbIrDevice = irDevices
                                        .get(i);
                                dbIrDevice.e_id = "";
                                userDatabase
                                        .saveOrUpdateRemoteControl(dbIrDevice);
                            }
                        }
						WifiDevicesVersionDao outletVersionDao = new WifiDevicesVersionDao(context);
						outletVersionDao.delTableVerionByUid(uid,application.getU_id());
						WifiDevicesDao outletDao = new WifiDevicesDao(context);
						outletDao.delOutletByUid(uid, application.getU_id());
						userDatabase.delAllIrTimmingsByUid(uid,application.getU_id());
						OperationDao operationDao = new OperationDao(context);
						operationDao.delOperationById(uid, application.getU_id());
						DeviceStatusManage.getDeviceStatus().remove(uid);
						ToastUtil.show(context, R.string.deleteIrinfo_success, 0);
						LogUtil.i(context, R.string.deleteOutlet_success);
						finish();
					}
				});
	}

	public void back(View v) {
		// The progress popup is closed before finishing, so it does not stay attached to an
		// activity that is going away.
		if (popupWindow != null && popupWindow.isShowing()) {
			PopupWindowUtil.disPopup(popupWindow);
		}
		this.finish();
	}

	/**
	 * Created on the main thread when the activity is constructed, so messages posted from
	 * UpdateHardwareThread are handled on the main thread, where the views may be touched.
	 */
	private Handler updateDeviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (updateDeviceHandler == null){
				return;
			}
			if (msgWhat == needUpdatemsg) {
				updateDeviceHandler.removeMessages(needUpdatemsg);
				newIrVersion.setVisibility(View.VISIBLE);
			} else if (msgWhat == notNeedUpdatemsg) {
				updateDeviceHandler.removeMessages(notNeedUpdatemsg);
				newIrVersion.setVisibility(View.GONE);
				Log.w(TAG, "不需要升级，消失对话框");
			}  else if (msgWhat == US_RESEND_WHAT) {
				LogUtil.e("handleMessage()-表操作超时，重连...");
				ToastUtil.showToast(InfraRedEditActivity.this,  R.string.sokectUpdateFail);
				DeviceStatusManage.getDeviceStatus().remove(uid);
				PopupWindowUtil.disPopup(popupWindow);
				PromptPopUtil.getInstance().dismissPop();
			} else if (msgWhat == UK_TIMEOUT_WHAT) {// 英国插座升级超时
				ToastUtil.showToast(InfraRedEditActivity.this,  R.string.sokectUpdateFail);
				updateDeviceHandler.removeMessages(UK_TIMEOUT_WHAT);
				if (proDialogUpdate.isShowing()) {
					proDialogUpdate.dismiss();
				}
				DeviceStatusManage.getDeviceStatus().remove(uid);
				PopupWindowUtil.disPopup(popupWindow);
				PromptPopUtil.getInstance().dismissPop();
			}
		}
	};

	/**
	 * onDestroy sets this field to null, and removeAllMsg clears only messages 21, 22 and 29. A
	 * message 4, 1001 or 1002 that is still queued then reaches this guard and is dropped.
	 */
	private Handler mofifyDeviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (mofifyDeviceHandler == null){
				return;
			}
			// Message 3 only logs.
			if (msgWhat == 3) {
				LogUtil.w(TAG, "指定时间内查询不到指定的插座将重新查询");
			} else if (msgWhat == 4) {
				if(popupWindow!=null&&popupWindow.isShowing()){
					PopupWindowUtil.disPopup(popupWindow);
				}
				mofifyDeviceHandler.removeMessages(3);
				mofifyDeviceHandler.removeMessages(4);
				if(actionType==2){
					ToastUtil.showToast(context, R.string.modifyFail);
					LogUtil.e(context, R.string.modifyFail);
				}
			} else if (msgWhat == 22) {// 表操作超时
				LogUtil.e("handleMessage()-表操作超时，重连...");
				ToastUtil.showToast(context, R.string.failSet);
				PopupWindowUtil.disPopup(popupWindow);
			} else if (msgWhat == 1001) {
				ToastUtil.showToast(context, R.string.failSet);
				PopupWindowUtil.disPopup(popupWindow);
			} else if (msgWhat == 1002) {
				ToastUtil.showToast(context, R.string.failSet);
				PopupWindowUtil.disPopup(popupWindow);
			}
		}
	};

	private int actionType = 1;// 1 查询插座，2 修改插座

	/**
	 * 
	 * @param result
	 *            0表示查询成功并检查新版本，1表示查询失败，2表示设备离线
	 */
	private void initModifyDeviceView(int result) {
		// The stored record is loaded again by the uid field instead of reusing infraRedDevice,
		// and the name and version fields are refreshed for every result.
		infraRedDevice = wifiDevicesDao.queryOutletByUid(uid,
				microSmartApp.getU_id());

		if (infraRedDevice == null) {
			infraRedDevice = new WifiDevices();
		}
		infraRedName = infraRedDevice.getName();
		if (infraRedName != null && infraRedName.length() > 0) {
			infarRedEditName.setText(infraRedName);
		} else {
			infarRedEditName.setText(R.string.newIR);
		}
		infarRedEditName.setSelection(infarRedEditName.getText().length());

		hardversionTv.setText(infraRedDevice.getHardwVersion());
		softversionTv.setText(infraRedDevice.getFirmwareVersion());
		String softwareVersion = infraRedDevice.getFirmwareVersion();
		String hardwareVersion = infraRedDevice.getHardwVersion();

		// Only result 0 with a non-empty model starts a version check. The model is trimmed and
		// lowercased first, so " IR01 " becomes "ir01". The check runs on its own thread and
		// reports back through updateDeviceHandler.
		if (result == 0) {
			if (infraRedDevice.getModel() != null
					&& !"".equals(infraRedDevice.getModel())) {
				String deviceModel = infraRedDevice.getModel().trim()
						.toLowerCase();
				hardwareVersionCheck = new YunDuoVersionCheck(softwareVersion,
						hardwareVersion, deviceModel);
				new UpdateHardwareThread().start();
			}
		}
	}

	/**
	 * Clears the timeout and retry messages 21, 22 and 29, and every pending update message, so
	 * none fires after the screen is gone.
	 */
	private void removeAllMsg() {
        if (mofifyDeviceHandler != null) {
            mofifyDeviceHandler.removeMessages(21);
            mofifyDeviceHandler.removeMessages(22);
            mofifyDeviceHandler.removeMessages(29);
        }
        if (updateDeviceHandler != null) {
            updateDeviceHandler.removeCallbacksAndMessages(null);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeAllMsg();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		if (updateReceiver != null) {
			BroadcastUtil.unregisterBroadcast(updateReceiver, context);
			updateReceiver = null;
		}
		if (readTablesAction != null) {
			readTablesAction.mFinish();
		}
		if (queryDeviceAction != null) {
			queryDeviceAction.mFinish();
		}
		if (deviceUpdateAction != null) {
			deviceUpdateAction.mFinish();
		}
		popupWindow = null;
		tableAction = null;
		deviceUpdateAction = null;
		receiver = null;
		mofifyDeviceHandler = null;
		infraRedDevice = null;
		TAG = null;
		infraRedName = null;
		System.gc();
	}

	@OnClick(R.id.infarRedEditback)
	public void infraRedEditback(View v) {
		if (popupWindow != null && popupWindow.isShowing()) {
			PopupWindowUtil.disPopup(popupWindow);
		}
		finish();
	}

	/**
	 * 按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key the activity finishes here, and the event is still passed to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow != null && popupWindow.isShowing()) {
				PopupWindowUtil.disPopup(popupWindow);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.infrarededit;
	}

	/**
	 * Handles rename replies. A flag 260 reply counts only when the hex uid that
	 * bytesToHexString(receData, 6, 12) takes from it equals this device's uid. The status byte at
	 * index 22 is read unsigned, so a stored -4 becomes 252. Status 0 saves the new name, where
	 * updOutlet returning 0 means success, and then finishes. Status 252 sends the command again
	 * with a final argument of 3. Any other status logs the TableError text and shows sysCrash.
	 */
	private final class ModifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			if (flag == 260) {
				if (receData != null) {
					LogUtil.d("返回表管理结果");
					String newUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
					if (infraRedDevice.getUid().equals(newUid)) {
						mofifyDeviceHandler.removeMessages(22);
						PopupWindowUtil.disPopup(popupWindow);
						int status = receData[22] & 0XFF;
						if (status == 0) {
							WifiDevicesDao outletDao = new WifiDevicesDao(
									context);
							if (outletDao.updOutlet(infraRedDevice) == 0) {
								ToastUtil.show(context,
										R.string.deviceInfoModificationSucceed,
										0);
								finish();
							} else {
								ToastUtil.show(context,
										R.string.deviceInfoModificationFail, 0);
							}
						} else if (status == 252) {
							/**
							 * 第一次操作失败，再发送一次修改命令
							 */
							LogUtil.e(TAG, "onReceive()-写入失败，重新发送一次");
							try {
								byte[] buf = new TableManager().getModifyTableCmd(
										1, infraRedDevice, "outlet");
								tableAction.tableManage(buf, infraRedDevice,
										Constant.modifydevice_action, 4, true, 3);
							} catch (Exception e) {
								e.printStackTrace();
								PopupWindowUtil.disPopup(popupWindow);
								ToastUtil.showToast(context,  R.string.failSet);
							}
						} else {
							LogUtil.e(TableError.getTableManageError(context, status));
							ToastUtil.showToast(context, R.string.sysCrash);
						}
					}
				} else {
					// A reply without data is forwarded by its event code: 256 as message 22, and
					// 1001 and 1002 under their own codes.
					if (event == 256) {// 表操作超时
						mofifyDeviceHandler.sendEmptyMessage(22);
					}
					if (event == 1001) {
						mofifyDeviceHandler.sendEmptyMessage(1001);
					}
					if (event == 1002) {
						mofifyDeviceHandler.sendEmptyMessage(1002);
					}
				}
			} else if (flag == 1007) {// 查询指定插座返回
				if (receData != null) {
					// This flag reads the uid starting at offset 7, not 6. A match marks this uid
					// as model 1, which makes gradeIrDevice use remote id 0.
					String tempUid = StringUtil.bytesToHexString(receData, 7, 12).trim();
					LogUtil.d(TAG ,"返回查询指定["+uid+"]插座qg结果");
					if (uid.equals(tempUid)) {
						SocketModel.saveModel(context, uid, 1);
					}
				} else {
					mofifyDeviceHandler.sendEmptyMessage(4);
				}
			} else if (flag == 13) {// 修改表
				// Reacts only during a rename. Event 255 does nothing, event 11 shows
				// modifyOutlet_fail, and every other event shows sysCrash; the last two also close
				// the popup.
				if (actionType == 2) {
					switch (event) {
					case 255:

						break;
					case 11:
						ToastUtil.showToast(context, R.string.modifyOutlet_fail);
						PopupWindowUtil.disPopup(popupWindow);
						break;
					default:
						ToastUtil.showToast(context, R.string.sysCrash);
						PopupWindowUtil.disPopup(popupWindow);
						break;
					}
				}
			}
		}

	}

	/**
	 * Any queued message of the same kind is removed before a new one is sent, so only one result
	 * is pending at a time. Exceptions are swallowed, which leaves the icon in the GONE state that
	 * initView set.
	 */
	private final class UpdateHardwareThread extends Thread {
		public UpdateHardwareThread() {
		}

		@Override
		public void run() {
			try {
				Log.d("DEBUG", "检查更新的线程");
				if (hardwareVersionCheck != null) {
					if (hardwareVersionCheck.checkVersion()) {
						updateDeviceHandler.removeMessages(needUpdatemsg);
						updateDeviceHandler.sendEmptyMessage(needUpdatemsg);
					} else {
						updateDeviceHandler
								.removeMessages(notNeedUpdatemsg);
						updateDeviceHandler
								.sendEmptyMessage(notNeedUpdatemsg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * Handles the table read and upgrade replies. For flag 261 with a matching uid, the pending
	 * resend and timeout messages are cleared. Status 1 then shows the upgrade dialog, closes the
	 * prompt and restarts the 40 s UK_TIMEOUT_WHAT, replacing any timer armed by gradeIrDevice.
	 * The dialog is not shown while the activity is finishing.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "接收到广播");
			if (updateDeviceHandler == null) {
				LogUtil.e(TAG, "onReceive()-handler为空");
				return;
			}
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			if (flag == 261) {
				if (receData != null) {
					String tempUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
					if (uid.equals(tempUid)) {
						int status = receData[22] & 0XFF;
						updateDeviceHandler.removeMessages(US_RESEND_WHAT);
						updateDeviceHandler.removeMessages(US_TIMEOUT_WHAT);
						if (status == 0x1) {
							if (!isFinishing()) {
								proDialogUpdate.show();
								PromptPopUtil.getInstance().dismissPop();
								updateDeviceHandler.removeMessages(UK_TIMEOUT_WHAT);
								updateDeviceHandler.sendEmptyMessageDelayed(UK_TIMEOUT_WHAT, 40*1000);
							}
						}
					}
				} else {
					if (event == 1016) {
						updateDeviceHandler.sendEmptyMessage(US_RESEND_WHAT);
					}
				}
			} else if (flag == 13) {
				// Reacts only while actionType is still 1, that is, for the table read sent by
				// initView. Event 255 calls initModifyDeviceView(0), which may start the version
				// check. Event 260 passes 2 and events 11, 259 and all others pass 1; those
				// results only refresh the fields.
				if (actionType == 1) {
					switch (event) {
					case 255:// 查询成功
						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
						initModifyDeviceView(0);
						progressbar.setVisibility(View.INVISIBLE);
						break;
					case 260:// 插座掉线
						ToastUtil.showToast(context, R.string.ir_not_line);
						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
						progressbar.setVisibility(View.INVISIBLE);
						initModifyDeviceView(2);
						break;
					case 11:
					case 259:
					default:
						ToastUtil.showToast(context, R.string.get_socket_info_error);
						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
						progressbar.setVisibility(View.INVISIBLE);
						initModifyDeviceView(1);
						break;
					}
				}
			} else if (flag == 255) {
				// An upgrade counts as finished only when bytes 4 and 5 read as 'u' and 'a', the
				// uid from offset 6 matches, and the upgrade dialog is still showing. A reply that
				// arrives after the timeout has closed the dialog is ignored.
				if (receData != null && uid != null) {
					char first = (char) (receData[4] & 0XFF);
					char second = (char) (receData[5] & 0XFF);
					if (first == 'u' && second == 'a') {
						String tempUid = StringUtil.bytesToHexString(receData, 6,12).trim();
						if (uid.equals(tempUid) && proDialogUpdate.isShowing()) {
							proDialogUpdate.dismiss();
							newIrVersion.setVisibility(android.view.View.GONE);
							DeviceStatusManage.getDeviceStatus().remove(uid);
							updateDeviceHandler.removeMessages(UK_TIMEOUT_WHAT);
							ToastUtil.show(context, "升级成功...", 0);
						}
					}
				}
			}

		}
	}
}
