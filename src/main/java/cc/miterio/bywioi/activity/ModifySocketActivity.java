/*
 * Shows and edits the settings of one socket, found by the device id passed in the intent and the
 * current user. On start it loads the stored row, fills the name, version labels and switch icon,
 * and asks the device for table 0x04; the reply, delivered as a broadcast, redraws the view and
 * may start a background version check. The user can rename the socket, toggle it through the test
 * icon, start a firmware update or delete its local data. Three broadcast receivers turn device
 * replies into UI changes, and four handlers carry resend, timeout, version and refresh messages.
 * They share socket, deviceID, actionType and the static currentTestSocketCmd, and onDestroy
 * unregisters the receivers and clears pending messages.
 */
package cc.miterio.bywioi.activity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.DeviceUpdateAction;
import cc.miterio.bywioi.core.ICmdListener.SocketStatusChangeListener;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.core.ReconnectAction;
import cc.miterio.bywioi.core.TableError;
import cc.miterio.bywioi.core.TableManageAction;
import cc.miterio.bywioi.core.TableManager;
import cc.miterio.bywioi.dao.OperationDao;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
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
import cc.miterio.bywioi.wifioutlet.dao.CountdownDao;
import cc.miterio.bywioi.wifioutlet.dao.PowerDao;
import cc.miterio.bywioi.wifioutlet.dao.TimingDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesVersionDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: MofidyDeviceActivity
 * @Description: 修改插座的属性
 * 
 */
public class ModifySocketActivity extends BaseFragmentActivity implements
		OnClickListener, SocketStatusChangeListener {

	/**
	 * Static and not final: initView copies it into LogUtil.TAG and onDestroy sets it to null.
	 */
	private static String TAG = "MofidyDeviceActivity";
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;

	private EditText outletName_et;
	/**
	 * Set to this in initView; the receivers and handlers use it for toasts, resources and DAOs.
	 */
	private Context context;
	private ImageView showSocketIcon;
	private PopupWindow popupWindow;
	private PopupWindow PwdPopup;
	private View modifyPassword_view;
	/**
	 * Row for deviceID and the current user. initModifyDeviceView and ctrlSocket load it again
	 * from the database. When that reload in initModifyDeviceView finds no row, it is replaced by
	 * an empty WifiDevices.
	 */
	private WifiDevices socket;
	/**
	 * Taken from the stored row and passed back to updOutlet when a rename succeeds, so a rename
	 * leaves it as it was.
	 */
	private int discoverMode;
	/**
	 * Name typed by the user. ModifyReceiver saves this field, not the text box, so it must be set
	 * before the modify command goes out.
	 */
	private String outletName;
	/**
	 * Sends table commands. Its replies arrive on modifydevice_action, and onDestroy tells it to
	 * finish.
	 */
	private TableManageAction tableAction;
	private WifiDevicesDao wifiDevicesDao;
	private ReadTablesAction readTablesAction;
	private MicroSmartApplication application;
	private String deviceID;
	/**
	 * Sends firmware update commands whose replies arrive on updatedevice_action; onDestroy tells
	 * it to finish.
	 */
	private DeviceUpdateAction deviceUpdateAction;
	/**
	 * Reconnect helper used when a mode-2 socket is not logged in or when the control timeout
	 * fires; its outcome arrives on testdevice_action as flag 258.
	 */
	private ReconnectAction testReconnection;
	private ProgressDialog proDialog;

	/**
	 * Registered in initView for the modify, test and update actions and unregistered in
	 * onDestroy.
	 */
	private ModifyReceiver receiver;
	private DeviceCtrlReceiver deviceCtrlReciver;
	private UpdateReceiver updateReceiver;

	private TextView hardversionTv;
	private TextView softversionTv;

	private ImageView newVersion;
	/**
	 * 1 while the first table read is pending and 2 once modifyOutlet has run. UpdateReceiver
	 * handles flag 13 only at 1, and ModifyReceiver handles it only at 2. Nothing shown here sets
	 * it back to 1.
	 */
	private int actionType = 1;

	private ProgressDialog proDialogUpdate;
	/**
	 * Last on/off command built by ctrlSocket. It is static, so every instance shares it. The
	 * resend timer and the reconnect path for event 1000 send it again.
	 */
	private static byte[] currentTestSocketCmd;
	/**
	 * Delays in milliseconds used by ctrlDevice. Mode 1 uses the UDP pair and any other mode the
	 * TCP pair. Each resend comes before its timeout: 800 ms then 1500 ms, or 2000 ms then 3500
	 * ms.
	 */
	private static int DC_UDP_TIME = 800; // 直连重发时间
	private static int DC_UDP_TIMEOUT = 1500; // 直连完全没有反应时间
	private static int DC_TCP_TIME = 2000; // 直连重发时间
	private static int DC_TCP_TIMEOUT = 3500; // 直连完全没有反应时间

	/**
	 * False for a fresh command. The first timeout sets it and starts a reconnect. A timeout while
	 * it is already true only reports failure.
	 */
	private boolean isSecondSendTestCmd = false;

	/**
	 * What codes for testDeviceHandler (resend and timeout) and for updateDeviceHandler (update
	 * timeout).
	 */
	private final int DC_TIMEOUT_WHAT = 41;
	private final int UK_TIMEOUT_WHAT = 53;
	private static final int DC_RESEND_WHAT = 31;

	/**
	 * What codes that UpdateHardwareThread posts to show or hide the new-version marker.
	 */
	private final int needUpdatemsg = 1;
	private final int notNeedUpdatemsg = 2;
	/**
	 * What code for myHandler's icon refresh; onDestroy removes any pending one.
	 */
	private int refreshWhat = 54;

	private ProgressBar progressbar;

	/**
	 * Built in initModifyDeviceView from the reloaded versions and model. It stays null until a
	 * read succeeds, and UpdateHardwareThread checks for that.
	 */
	private YunDuoVersionCheck yunDuoVersionCheck;

	/**
	 * Title bar and body containers that initTitle sizes through PhoneUtil.
	 */
	private ViewGroup socket_modify_inc;
	private LinearLayout socket_modify_ll;

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Order matters. The title and dialogs are set up first, and the row must be loaded before
		// initWigdet, which reads the versions and name from socket.
		super.initView(savedInstanceState);
		context = this;
		// 置入后台管理
		AppManager.getAppManager().addActivity(this);
		LogUtil.TAG = TAG;
		tableAction = new TableManageAction(context);
		initTitle();
		if (null == proDialog) {
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage(getString(R.string.inProcessOfGetSocketInfo));
		proDialog.setCancelable(true);

		if (null == proDialogUpdate) {
			proDialogUpdate = new ProgressDialog(this);
		}
		proDialogUpdate.setMessage(getString(R.string.sokectInProcessOfUpgrade));
		proDialogUpdate.setCancelable(true);

		application = MicroSmartApplication.getInstance();
		// Any receiver left from an earlier pass is unregistered before a new one is registered,
		// so this activity holds one receiver per action.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new ModifyReceiver();
		BroadcastUtil.recBroadcast(receiver, context,
				Constant.modifydevice_action);
		if (deviceCtrlReciver != null) {
			BroadcastUtil.unregisterBroadcast(deviceCtrlReciver, context);
			deviceCtrlReciver = null;
		}
		deviceCtrlReciver = new DeviceCtrlReceiver();
		BroadcastUtil.recBroadcast(deviceCtrlReciver, context,
				Constant.testdevice_action);

		if (updateReceiver != null) {
			BroadcastUtil.unregisterBroadcast(updateReceiver, context);
			updateReceiver = null;
		}
		updateReceiver = new UpdateReceiver();
		BroadcastUtil.recBroadcast(updateReceiver, context,
				Constant.updatedevice_action);

		readTablesAction = new ReadTablesAction(context);
		wifiDevicesDao = new WifiDevicesDao(context);
		deviceUpdateAction = new DeviceUpdateAction(context);
		testReconnection = new ReconnectAction(context);
		// The screen closes when no row matches deviceID for this user, as later steps call
		// methods on socket.
		deviceID = this.getIntent().getStringExtra("device_ID");
		socket = wifiDevicesDao.queryOutletByUid(deviceID,
				application.getU_id());
		if (socket != null) {
			// The socket is also stored in the application. ctrlDevice, the receivers and the
			// handlers read the uid of the socket being controlled from there rather than from
			// deviceID.
			application.setWifiDevices(socket);
		} else {
			this.finish();
			return;
		}
		initWigdet();
		// 读取表
		if (deviceID != null && !"".equals(deviceID)) {
			// Requests table 0x04. The end of the read arrives on updatedevice_action as flag 13,
			// which UpdateReceiver turns into initModifyDeviceView. The progress bar stays visible
			// until then.
			int[] tables = { 0x04 };
			readTablesAction.read(tables, socket.getUid(),
					Constant.updatedevice_action);
			progressbar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) findViewById(R.id.title_content);
		titleContent.setText(R.string.deviceSetting);
		titleMore = (ImageView) findViewById(R.id.title_more);
		titleMore.setOnClickListener(this);

		socket_modify_inc = (ViewGroup) getView(R.id.socket_modify_inc);
		socket_modify_ll = (LinearLayout) getView(R.id.socket_modify_ll);

		// Sizes the title bar and body through PhoneUtil with the fixed heights given, passing -1
		// as it stands.
		PhoneUtil.setLinearLayoutTitleHeight(this, socket_modify_inc, 96, -1);
		PhoneUtil
				.setLinearLayoutTitleHeight(this, socket_modify_ll, 1040, -1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Flag 9 marks this screen as current in the application. The listener is removed before
		// it is added, so a repeated onResume does not register it a second time.
		application.setCurrentActivityFlag(9);
		CmdListenerManage.getInstance().removeSocketChangeListener(this);
		CmdListenerManage.getInstance().addSocketChangeListener(this);
	}

	/**
	 * 
	 * @Title: gradeDevice
	 * @Description: 点击升级插座
	 * @param v
	 * @return: void
	 */
	public void gradeDevice(View v) {
		// 提示
		PromptPopUtil.getInstance().showPromptPop(this,
				getString(R.string.whether_socket), getString(R.string.ok),
				new OnClickListener() {

					// Runs when the user confirms the prompt. HardWareVersion.updateType selects
					// the fields for the command: 0 the hardware fields, 1 the software fields.
					// Any other value shows the failure toast and closes the prompt.
					@Override
					public void onClick(View v) {
						// 开始升级
						if (HardWareVersion.updateType == 0) {
							// In mode 2 the session id goes into the command; any other mode sends
							// 0 in that place.
							int model = 0;
							if (SocketModel.getModel(context,deviceID)==2) {
								model = MicroSmartApplication.getInstance().getSessionId();
							}
							byte[] currentUpdateSocketCmd = CmdUtil
									.getHardwareUpdateCmd(deviceID,
                                            model,
											HardWareVersion.hardTimeout,
											HardWareVersion.hardwareVersion,
											HardWareVersion.hardIp,
											HardWareVersion.hardPort,
											HardWareVersion.hardType,
											HardWareVersion.hardPath);
							if (currentUpdateSocketCmd != null) {

								// The reply that marks the start of the update comes back on
								// updatedevice_action as flag 261. UpdateReceiver then shows the
								// update dialog and arms the 40-second timeout.
								deviceUpdateAction
										.deviceUpdateAction(
												currentUpdateSocketCmd,
												socket,
                                                Constant.updatedevice_action,
												true, 3);
							} else {
								ToastUtil.showToast(context,
										R.string.sokectUpdateFail);
								PromptPopUtil.getInstance().dismissPop();
							}

						} else if (HardWareVersion.updateType == 1) {
							int model = 0;
							if (SocketModel.getModel(context,deviceID)==2) {
								model = MicroSmartApplication.getInstance().getSessionId();
							}
							byte[] currentUpdateSocketCmd = CmdUtil
									.getHardwareUpdateCmd(deviceID,
                                            model,
											HardWareVersion.softTimeout,
											HardWareVersion.softwareVersion,
											HardWareVersion.softIp,
											HardWareVersion.softPort,
											HardWareVersion.softType,
											HardWareVersion.softPath);
							if (currentUpdateSocketCmd != null) {
								deviceUpdateAction
										.deviceUpdateAction(
												currentUpdateSocketCmd,
												socket,
                                                Constant.updatedevice_action,
												true, 3);
								// Only this branch arms the 40-second timeout at send time. If it
								// fires before the device answers, updateDeviceHandler shows the
								// update-failure toast and closes the prompt.
								updateDeviceHandler.sendEmptyMessageDelayed(
										UK_TIMEOUT_WHAT, 40 * 1000);
							} else {
								ToastUtil.showToast(context,
										R.string.sokectUpdateFail);
								PromptPopUtil.getInstance().dismissPop();
							}
						} else {
							ToastUtil.showToast(context,
									R.string.sokectUpdateFail);
							PromptPopUtil.getInstance().dismissPop();
						}
					}
				});
	}

	/**
	 * 
	 * @Title: modifyOutlet
	 * @Description: 修改插座
	 * @param v
	 * @return: void
	 */
	public void modifyOutlet(View v) {
		InputUtil.hideInput(this);
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Setting 2 makes the flag-13 events on modifydevice_action count as rename results and
		// makes UpdateReceiver ignore its own flag-13 events.
		actionType = 2;
		// checkNet returning -1 stops with the no-network message and 2 stops with the
		// not-on-Wi-Fi message. Any other value continues.
		int isnet = WifiUtil.checkNet(context);
		if (isnet == -1) {
			ToastUtil.showToast(context, R.string.net_not_connect);
			LogUtil.e(context, R.string.net_not_connect);
			return;
		} else if (isnet == 2) {
			ToastUtil.showToast(context, R.string.settingNotWifi);
			LogUtil.e(context, R.string.settingNotWifi);
			return;
		}
		// 获取插座名称
		outletName = outletName_et.getText().toString().trim();
		// The limit is counted in GBK bytes, or in the default charset if encoding throws. For
		// example, eight Chinese characters are 16 GBK bytes and pass, while nine are 18 and are
		// rejected.
		int len = 0;
		try {
			len = outletName.getBytes("GBK").length;
		} catch (Exception e) {
			len = outletName.getBytes().length;
		}
		// The text was trimmed, so a name of only spaces is empty here and stops with the
		// empty-name message.
		if (outletName == null || outletName.equals("")) {
			ToastUtil.showToast(context, R.string.outletName_null);
			LogUtil.e(context, R.string.outletName_null);
			return;
		}
		if (len > 16) {
			ToastUtil.showToast(context, R.string.outletNameLen_tooLong_error);
			LogUtil.e(context, R.string.outletNameLen_tooLong_error);
			return;
		}
		// Any non-zero result from checkInvalidChars rejects the name.
		if (0 != StringUtil.checkInvalidChars(outletName)) {
			ToastUtil.showToast(context, R.string.outletNameillegal_error);
			LogUtil.e(context, R.string.outletNameillegal_error);
			return;
		}
		outletName = outletName_et.getText().toString().trim();
		// The name is put on socket before the command is built from that object. The database row
		// changes only when the modify reply reports success.
		socket.setName(outletName);
		View progress_view = LayoutInflater.from(this).inflate(
				R.layout.progress_popup, null);
		// A full-screen progress popup covers the screen until ModifyReceiver or
		// mofifyDeviceHandler dismisses it.
		popupWindow = new PopupWindow(progress_view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context);
		popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
		// The reply comes back on modifydevice_action as flag 260. If building or sending throws,
		// the popup is closed and the set-failure toast is shown.
		try {
			TableManager tableManager = new TableManager();
			byte[] buf = tableManager.getModifyTableCmd(
					1, socket, "outlet");
			application.setCurrentAciton(3);
			tableAction.tableManage(buf, socket, Constant.modifydevice_action,
					4, true, 3);
		} catch (Exception e) {
			e.printStackTrace();
			PopupWindowUtil.disPopup(popupWindow);
			ToastUtil.showToast(context, R.string.failSet);
			return;
		}
	}

	/**
	 * 
	 * @Title: closePopup
	 * @Description: 关闭弹出框
	 * @param v
	 * @return: void
	 */
	public void closePopup(View v) {
		PopupWindowUtil.disPopup(PwdPopup);
	}

	/**
	 * Binds the widgets and fills them from socket, so socket must already be loaded. The name box
	 * hides the keyboard on any editor action and returns true, which consumes the action.
	 */
	private void initWigdet() {

		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		hardversionTv = (TextView) findViewById(R.id.hardversionTv);
		hardversionTv.setText(socket.getHardwVersion());

		softversionTv = (TextView) findViewById(R.id.softversionTv);
		softversionTv.setText(socket.getFirmwareVersion());

		showSocketIcon = (ImageView) findViewById(R.id.selectedPic_iv);
		test_socket = (ImageView) findViewById(R.id.test_socket);
		showSocketIcon.setOnClickListener(this);
		test_socket.setOnClickListener(this);
		outletName_et = (EditText) findViewById(R.id.deviceName_et);
		outletName_et.setImeOptions(EditorInfo.IME_ACTION_DONE);
		outletName_et.setSingleLine();
		outletName_et.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputUtil.hideInput(v); // 关闭软键盘
				return true;
			}
		});

		// Starts hidden. updateDeviceHandler shows it only when the version check posts
		// needUpdatemsg.
		newVersion = (ImageView) findViewById(R.id.newVersion);
		newVersion.setVisibility(View.GONE);
		// 只能看到有一个插座图标图片
		showSocketIcon.setImageDrawable(context.getResources().getDrawable(
				R.drawable.devsel_1));
		discoverMode = socket.getDiscoverMode();
		outletName = socket.getName();
		// A null or empty stored name falls back to the new-socket string. The cursor is then
		// placed after the text.
		if (outletName != null && outletName.length() > 0) {
			outletName_et.setText(outletName);
		} else {
			outletName = getString(R.string.newSocket);
		}
		// 插座名称设置文本框内容，并光标置位到文字尾部
		outletName_et.setText(outletName);
		outletName_et.setSelection(outletName_et.getText().length());
	}

	/**
	 * 读取表返回处理
	 * 
	 * @param result
	 */
	private void initModifyDeviceView(int result) {
		// 通过UID从数据库中查询插座
		socket = wifiDevicesDao.queryOutletByUid(deviceID,
				application.getU_id());
		// Loads the row again so the view shows what the table read stored. A missing row is
		// replaced by an empty WifiDevices so the calls below have an object.
		if (socket == null) {
			socket = new WifiDevices();
		}
		// 只能看到有一个插座图标图片
		showSocketIcon.setImageDrawable(context.getResources().getDrawable(
				R.drawable.devsel_1));

		// 插座上下线状态
		discoverMode = socket.getDiscoverMode();
		outletName = socket.getName();
		if (outletName != null && outletName.length() > 0) {
			outletName_et.setText(outletName);
		} else {
			outletName = getString(R.string.newSocket);
			outletName_et.setText(R.string.newSocket);
		}
		// 插座名称设置文本框内容，并光标置位到文字尾部
		outletName_et.setSelection(outletName_et.getText().length());
		// UpdateReceiver passes 0 after a complete read, 2 when the socket is offline and 1 for
		// the other outcomes. Only 0 refreshes the version labels and starts the version check.
		if (result == 0) {
			hardversionTv.setText(socket.getHardwVersion());
			softversionTv.setText(socket.getFirmwareVersion());
		}
		// The status is 2 when the shared map has no entry for this uid. States 0 and 2 both show
		// the cs icon, and 1 shows cs2.
		int outletStatus = 2;
		Map<String, Integer> map = DeviceStatusManage.getDeviceStatus();
		if (null != map.get(socket.getUid())) {
			outletStatus = map.get(socket.getUid());
		}
		int nowOutletSwitchStatus = outletStatus;
		if (nowOutletSwitchStatus == 0) {
			test_socket
					.setImageDrawable(context.getResources().getDrawable(
							R.drawable.cs));
		} else if (nowOutletSwitchStatus == 1) {
			test_socket.setImageDrawable(context.getResources().getDrawable(
					R.drawable.cs2));
		} else if (nowOutletSwitchStatus == 2) {
			test_socket
					.setImageDrawable(context.getResources().getDrawable(
							R.drawable.cs));
		}
		if (result == 0) {
			String softwareVersion = socket.getFirmwareVersion();
			String hardwareVersion = socket.getHardwVersion();
			// The check runs only when the model is non-null and non-empty. The model is trimmed
			// and lower-cased first, so " AB1 " becomes "ab1". The check runs on its own thread
			// and posts its answer to updateDeviceHandler.
			if (socket.getModel() != null && !"".equals(socket.getModel())) {
				String prodectType = socket.getModel().trim().toLowerCase();
				yunDuoVersionCheck = new YunDuoVersionCheck(softwareVersion,
						hardwareVersion, prodectType);
				// 检测更新
				new UpdateHardwareThread().start();
			}
		}
	}

	/**
	 * 移除别的所有消息
	 */
	private void removeAllMsg() {
		// Removes pending what codes 21, 22, 27, 28 and 29. The null check matters because
		// onDestroy calls this before it sets the handler to null.
		if (mofifyDeviceHandler != null) {
			mofifyDeviceHandler.removeMessages(21);
			mofifyDeviceHandler
					.removeMessages(22);
			mofifyDeviceHandler
					.removeMessages(27);
			mofifyDeviceHandler
					.removeMessages(28);
			mofifyDeviceHandler
					.removeMessages(29);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed before the handler field is cleared. The three receivers
		// are unregistered, both actions are told to finish, and the listener added in onResume is
		// removed.
		super.onDestroy();
		removeAllMsg();
		updateDeviceHandler.removeCallbacksAndMessages(null);
		AppManager.getAppManager().finishActivity(this);
		BroadcastUtil.unregisterBroadcast(receiver, context);
		BroadcastUtil.unregisterBroadcast(deviceCtrlReciver, context);
		BroadcastUtil.unregisterBroadcast(updateReceiver, context);
		if (modifyPassword_view != null) {
			modifyPassword_view.destroyDrawingCache();
			modifyPassword_view = null;
		}
		if (outletName_et != null) {
			outletName_et.destroyDrawingCache();
			outletName_et = null;
		}
		if (tableAction != null) {
			tableAction.mFinish();
		}
		if (deviceUpdateAction != null) {
			deviceUpdateAction.mFinish();
		}
		popupWindow = null;
		tableAction = null;
		deviceUpdateAction = null;
		receiver = null;
		// mofifyDeviceHandler checks this field in handleMessage, so any message still delivered
		// after this line does nothing.
		mofifyDeviceHandler = null;
		socket = null;
		TAG = null;
		outletName = null;
		CmdListenerManage.getInstance().removeSocketChangeListener(this);
		myHandler.removeMessages(refreshWhat);
		System.gc();
	}

	/**
	 * 图标点击事件
	 * 
	 * @param v
	 */
	public void socketImageonClick(View v) {
		// Resets the icon to devsel_1 and writes socket back to the database as it stands.
		if (showSocketIcon != null) {
			showSocketIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.devsel_1));
			showSocketIcon.destroyDrawingCache();
		}
		wifiDevicesDao.updOutlet(socket);
	}

	/**
	 * 设置插座图标
	 */
	private void setSocketIcon() {
		// Shows the icon list from the bottom of the screen in popupWindow, replacing the earlier
		// reference. The cancel image dismisses it.
		View view = LayoutInflater.from(context).inflate(
				R.layout.socket_icon_list, null);
		popupWindow = null;
		popupWindow = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context.getResources()
				.getDrawable(R.color.transparent));
		ImageView selectIcon_cancel = (ImageView) view
				.findViewById(R.id.selectIcon_cancel);
		selectIcon_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 控制插座
	 */
	private void ctrlSocket() {
		// Reads the current state from the shared map and sends the opposite one. 1 becomes 0, and
		// 0, 2 or a missing entry becomes 1. This reload assumes the row still exists.
		socket = wifiDevicesDao.queryOutletByUid(deviceID,
				application.getU_id());
		int outletStatus = 2;
		Map<String, Integer> map = DeviceStatusManage.getDeviceStatus();
		if (null != map.get(socket.getUid())) {
			outletStatus = map.get(socket.getUid());
		}
		if (outletStatus == 1) {
			outletStatus = 0;
			LogUtil.d(TAG, "关[" + deviceID + "]");
		} else {
			outletStatus = 1;
			LogUtil.d(TAG, "开[" + deviceID + "]");
		}
		// Only -1 from checkNet blocks sending. Resend and timeout messages from an earlier press
		// are cleared, so their timers cannot fire against this command.
		int netWorkState = WifiUtil.checkNet(context);
		if (netWorkState != -1) {
			testDeviceHandler.removeMessages(DC_RESEND_WHAT);
			testDeviceHandler.removeMessages(DC_TIMEOUT_WHAT);
			// 震动
			VibratorUtil vibrator = new VibratorUtil();
			vibrator.setVirbrator(context);
			boolean isNeedCl = false;
			// The login map is checked only in mode 2. A value of 0x06 for this id sends the flow
			// through a reconnect instead of a direct send.
			int type = SocketModel.getModel(context, deviceID);
			if (type == 2) {
				// 获得登录映射集合
				Map<String, Integer> user_status_list = application
						.getHasRtSockets_map();
				LogUtil.d(TAG, "有6的表示是没有登录成功。map="
						+ user_status_list);

				if (null != user_status_list
						&& user_status_list
								.containsKey(deviceID)
						&& user_status_list.get(deviceID) == 0x06) {
					LogUtil.e(TAG, "[" + deviceID
							+ "]插座远程没有登录，需要先登录再控制");
					isNeedCl = true;
				}
			}
			// On the reconnect path the command is only stored. DeviceCtrlReceiver sends it when
			// the reconnect reports event 1000.
			if (isNeedCl) {
				LogUtil.w(TAG, "插座离线，重新登录[" + deviceID + "]");
				currentTestSocketCmd = CmdUtil.getCtrlOutletOnOffCmd(
						deviceID, outletStatus, application.getSessionId());
				isSecondSendTestCmd = false;
				List<WifiDevices> thisSockets = new ArrayList<WifiDevices>();
				thisSockets.add(socket);
				testReconnection.reconnect(thisSockets, Constant.testdevice_action, 0);
			} else {
				LogUtil.d(TAG, "插座在线，发送控制指令");
				LogUtil.w(TAG, "正在控制的插座：\n" + socket);
				currentTestSocketCmd = CmdUtil.getCtrlOutletOnOffCmd(
						deviceID, outletStatus, application.getSessionId());
				isSecondSendTestCmd = false;
				// The command goes to the address mapped for this id, or to MinaService.tcpHost in
				// mode 2. isFirst true arms a new pair of timers.
				String hostIp = MinaService.outletUidToIpMap.get(deviceID);
				if (SocketModel.getModel(context, deviceID) == 2) {
					hostIp = MinaService.tcpHost;
				}
				ctrlDevice(currentTestSocketCmd, hostIp, true);
			}
		} else {
			LogUtil.e(context, R.string.net_not_connect);
			ToastUtil.showToast(context, R.string.net_not_connect);
		}
	}

	/**
	 * 发送控制指令
	 * 
	 * @param cmd
	 * @param udpIp
	 * @param isFirst
	 */
	private void ctrlDevice(final byte[] cmd, final String udpIp,
			final boolean isFirst) {
		
		// The send runs on a new thread. testDeviceHandler was created on the main thread, so the
		// timer messages it posts are handled there. A pending resend is always dropped first. The
		// timeout is replaced only when isFirst is true.
		new Thread() {
			public void run() {
				testDeviceHandler.removeMessages(DC_RESEND_WHAT);
				if (isFirst) {
					testDeviceHandler.removeMessages(DC_TIMEOUT_WHAT);
					int model = SocketModel.getModel(context, application
							.getWifiDevices().getUid());
					testDeviceHandler.sendEmptyMessageDelayed(DC_RESEND_WHAT,
							model == 1 ? DC_UDP_TIME : DC_TCP_TIME);
					testDeviceHandler.sendEmptyMessageDelayed(DC_TIMEOUT_WHAT,
							model == 1 ? DC_UDP_TIMEOUT : DC_TCP_TIMEOUT);
				}

				// 发送测试指令
				int result = MinaService.send(cmd, udpIp);
				// A non-zero send result causes one more send after 50 ms, and the result of that
				// second send is not checked.
				if (result != 0) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
					}
					MinaService.send(cmd, udpIp);
				}
			};
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the popup and finishes the screen, and the key still goes on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow != null && popupWindow.isShowing()) {
				PopupWindowUtil.disPopup(popupWindow);
			}
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 修改改插座密码
	 * 
	 * @param v
	 */
	public void modify_socketpwd_btn(View v) {
		// Passes the current socket object as the extra. putExtra accepts it only as a
		// Serializable or Parcelable.
		Intent intent = new Intent(this, ModifySocketPwdActivity.class);
		intent.putExtra("socket", socket);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		// The test icon toggles the socket, the back image closes the screen, and the title-more
		// icon asks for confirmation before deleteSocket runs.
		switch (view.getId()) {
		case R.id.test_socket:
			ctrlSocket();
			break;
		case R.id.title_back:
			if (popupWindow != null && popupWindow.isShowing()) {
				PopupWindowUtil.disPopup(popupWindow);
			}
			finish();
			break;
		case R.id.title_more:
			PromptPopUtil.getInstance().showPromptPop(this,
					getString(R.string.delete_about),
					getString(R.string.str_ok), new OnClickListener() {

						@Override
						public void onClick(View v) {
							deleteSocket();
						}
					});
			break;

		default:
			break;
		}

	}

	/**
	 * 删除插座
	 */
	private void deleteSocket() {
		// Deletes the rows held by the version, power, timing, device, countdown and operation
		// DAOs for this id, plus the entry in the switch-status map. Power rows are deleted by id
		// only; the others use the id and the user. Nothing is sent to the device.
		VibratorUtil vi = new VibratorUtil();
		vi.setVirbrator(context);
		LogUtil.d("要删除[" + deviceID + "]插座所有数据");
		WifiDevicesVersionDao outletVersionDao = new WifiDevicesVersionDao(
				context);
		outletVersionDao.delTableVerionByUid(deviceID, application.getU_id());

		PowerDao powerDao = new PowerDao(context);
		powerDao.delPowerByUid(deviceID);

		TimingDao timmingDao = new TimingDao(context);
		timmingDao.delAllTimmingsByUid(deviceID, application.getU_id());

		WifiDevicesDao outletDao = new WifiDevicesDao(context);
		outletDao.delOutletByUid(deviceID, application.getU_id());

		CountdownDao countdownDao = new CountdownDao(context);
		countdownDao.delCountdownByUid(deviceID, application.getU_id());

		OperationDao operationDao = new OperationDao(context);
		operationDao.delOperationById(deviceID, application.getU_id());

		// 删除后，将其从开关状态集合中删除
		DeviceStatusManage.getDeviceStatus().remove(deviceID);
		PromptPopUtil.getInstance().dismissPop();
		ToastUtil.showToast(context, R.string.deleteOutlet_success);
		LogUtil.i(context, R.string.deleteOutlet_success);
		finish();
		Intent intent = new Intent(context, WioiBasedFragmentActivity.class);
		startActivity(intent);
	}

	/**
	 * Handles replies to on/off commands on testdevice_action. Flag 2 carries a uid and status,
	 * and flag 258 carries the outcome of a reconnect.
	 */
	private class DeviceCtrlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "接收到广播");

			if (testDeviceHandler == null) {
				LogUtil.e(TAG, "onReceive()-handler为空");
				return;
			}
			int flag = intent.getIntExtra("flag", -1);
			if (flag == 2) {// 根据msgcmd返回不同的值
				String sfUid = intent.getStringExtra("uid");
				int status = intent.getIntExtra("status", -1);
				LogUtil.d(TAG, "onReceive()-接收到插座[" + sfUid + "]状态反馈["
						+ status + "]与控制结果");
				// A reply whose uid is the application's current device cancels both timers and
				// sets the icon. A missing uid, a status of -1 or another uid leaves the timers
				// running.
				if (sfUid != null && status != -1) {
					// 在线刷新状态
					LogUtil.d(TAG, "onReceive()-更新UI");
					if (sfUid.equals(application.getWifiDevices().getUid())) {
						testDeviceHandler.removeMessages(DC_RESEND_WHAT);
						testDeviceHandler.removeMessages(DC_TIMEOUT_WHAT);

						if (status == 0) {
							test_socket.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.cs));
						} else if (status == 1) {
							test_socket.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.cs2));
						} else if (status == 2) {
							test_socket.setImageDrawable(context.getResources()
									.getDrawable(R.drawable.cs));
						}
					}
				} else {
					LogUtil.w(TAG, "onReceive()-没有更新UI");
				}
			} else if (flag == 258) {
				int event = intent.getIntExtra("event", -1);
				LogUtil.i(TAG, "receive()-返回重连结果event=" + event);
				// Event 1000 sends the stored command again to a freshly looked-up address. 1002
				// shows the offline toast. 1001 and every other event show the control-failure
				// toast and redraw the icon from the status map.
				if (event == 1000) {
					// 局域网，需要重新发送发送控制指令
					LogUtil.d(TAG, "receive()-重新发送控制请求");
					String hostIp = MinaService.outletUidToIpMap.get(application
							.getWifiDevices().getUid());
					if (SocketModel.getModel(context, application.getWifiDevices().getUid()) == 2) {
						hostIp = MinaService.tcpHost;
					}
					if (currentTestSocketCmd != null) {
						// The resend arms the resend and timeout timers again, and a further
						// timeout reports failure.
						isSecondSendTestCmd = true;
						ctrlDevice(currentTestSocketCmd, hostIp, true);
					}
				} else if (event == 1001) {
					ToastUtil.showToast(context, R.string.ctrl_fail);
					String currentid = application.getWifiDevices().getUid();
					if (currentid == null
							|| "".equalsIgnoreCase(application.getWifiDevices()
									.getUid())) {
						return;
					}
					WifiDevices outlet = wifiDevicesDao.queryOutletByUid(
							currentid, MicroSmartApplication.getInstance()
									.getU_id());
					if (outlet == null) {
						return;
					}
					// Falls back to 2 when the map has no entry for deviceID, which draws the same
					// cs icon as 0.
					int outletSt = 2;
					Map<String, Integer> map = DeviceStatusManage
							.getDeviceStatus();
					if (null != map.get(deviceID)) {
						outletSt = map.get(deviceID);
					}

					int curSt = outletSt;
					if (curSt == 0) {
						test_socket.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.cs));
					} else if (curSt == 1) {
						test_socket.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.cs2));
					} else if (curSt == 2) {
						test_socket.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.cs));
					}
				} else if (event == 1002) {
					ToastUtil.showToast(context, R.string.socketOffline);
				} else {
					// Same handling as 1001: failure toast, then a redraw that stops early if the
					// current id is empty or its row is gone.
					ToastUtil.showToast(context, R.string.ctrl_fail);
					String currentid = application.getWifiDevices().getUid();
					if (currentid == null
							|| "".equalsIgnoreCase(application.getWifiDevices()
									.getUid())) {
						return;
					}
					WifiDevices outlet = wifiDevicesDao.queryOutletByUid(
							currentid, MicroSmartApplication.getInstance()
									.getU_id());
					if (outlet == null) {
						return;
					}
					int outletSt = 2;
					Map<String, Integer> map = DeviceStatusManage
							.getDeviceStatus();
					if (null != map.get(deviceID)) {
						outletSt = map.get(deviceID);
					}

					int curSt = outletSt;
					if (curSt == 0) {
						test_socket.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.cs));
					} else if (curSt == 1) {
						test_socket.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.cs2));
					} else if (curSt == 2) {
						test_socket.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.cs));
					}
				}
			}
		}
	}

	// 修改插座属性时修改表的操作
	private final class ModifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles replies on modifydevice_action. Flag 1007 is a query reply, flag 260 the
			// table-modify reply, and flag 13 a final event for the rename.
			LogUtil.d("接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			if (flag == 1007) {// 根据msgcmd返回不同的值
				if (receData != null) {
					// The id is read with bytesToHexString(receData, 7, 12). A match records mode
					// 1 for this device, and a null payload posts 4, which closes the popups.
					String tempUid = StringUtil.bytesToHexString(receData, 7,
							12).trim();
					LogUtil.d(TAG, "返回查询指定[" + deviceID + "]插座qg结果");
					if (deviceID.equals(tempUid)) {
						SocketModel.saveModel(context, deviceID, 1);
					}
				} else {
					mofifyDeviceHandler.sendEmptyMessage(4);
				}
			} else if (flag == 260) {
				if (receData != null) {
					LogUtil.d("返回表管理结果");
					String newUid = StringUtil.bytesToHexString(receData, 6, 12)
							.trim();
					// Only a reply for this screen's socket stops message 22 and closes the
					// progress popup.
					if (socket.getUid().equals(newUid)) {
						// 停止发送初始化表的广播
						mofifyDeviceHandler
								.removeMessages(22);
						PopupWindowUtil.disPopup(popupWindow);
						// Masking makes the byte unsigned, so 0xFC compares as 252 rather than -4.
						// 0x00 saves the name, and finishes when updOutlet returns 0. 0xFC sends
						// the same command again while actionType is 2. Other values are logged
						// through TableError.
						int status = receData[22] & 0xFF;
						if (status == 0x00) {
							WifiDevicesDao outletDao = new WifiDevicesDao(
									context);
							// The 2 and discoverMode are stored with the new name. A return other
							// than 0 keeps the screen open with the failure toast.
							int resultid = outletDao.updOutlet(
									application.getWifiDevices().getUid(),
									outletName, discoverMode, 2,
									application.getU_id());
							if (resultid == 0) {
								LogUtil.e(context,
										R.string.modifyOutlet_success);
								ToastUtil.showToast(
										context,
										R.string.modifyOutlet_success);
								finish();
							} else {
								LogUtil.e(context, R.string.modifyOutlet_fail);
								ToastUtil.showToast(context,
										R.string.modifyOutlet_fail);
							}
						} else if (status == 0xFC) {
							LogUtil.e(TAG, "onReceive()-写入失败，重新发送一次");
							if (actionType == 2) {
								try {
									TableManager tableManager = new TableManager();
									byte[] buf = tableManager
											.getModifyTableCmd(
													1,
													socket, "outlet");
									application
											.setCurrentAciton(3);
									tableAction
											.tableManage(
													buf,
													socket,
													Constant.modifydevice_action,
													4,
													true,
													3);
								} catch (Exception e) {
									e.printStackTrace();
									PopupWindowUtil.disPopup(popupWindow);
									ToastUtil.showToast(context,
											R.string.failSet);
									return;
								}
							}
						} else {
							LogUtil.e(TableError.getTableManageError(context,
									status));
							ToastUtil.showToast(context, R.string.sysCrash);
						}
					}
				} else {
					// Without a payload, event 256 posts 22, and 1001 and 1002 post their own
					// codes. All three close the progress popup with the set-failure toast.
					if (event == 256) {
						mofifyDeviceHandler.sendEmptyMessage(22);
					}
					if (event == 1001) {
						mofifyDeviceHandler.sendEmptyMessage(1001);
					}
					if (event == 1002) {
						mofifyDeviceHandler.sendEmptyMessage(1002);
					}
				}
			} else if (flag == 13) {
				// Acts only after a rename has started. 255 does nothing here, and 11 or any other
				// event closes the popup with a toast.
				if (actionType == 2) {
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
	}

	/**
	 * Runs on the main thread. What 3 only logs. 4 closes both popups, clears 3 and 4, and reports
	 * a failed rename when actionType is 2. 22, 1001 and 1002 each show the set-failure toast and
	 * close the progress popup.
	 */
	private Handler mofifyDeviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (mofifyDeviceHandler != null) {
				if (msgWhat == 3) {
					LogUtil.w(TAG, "指定时间内查询不到指定的插座将重新查询");
				} else if (msgWhat == 4) {
					if (popupWindow != null && popupWindow.isShowing()) {
						PopupWindowUtil.disPopup(popupWindow);
					}
					if (PwdPopup != null && PwdPopup.isShowing()) {
						PopupWindowUtil.disPopup(PwdPopup);
					}
					mofifyDeviceHandler
							.removeMessages(3);
					mofifyDeviceHandler
							.removeMessages(4);
					if (actionType == 2) {
						// 修改插座
						ToastUtil.showToast(context, R.string.modifyFail);
						LogUtil.e(context, R.string.modifyFail);
					}
				} else if (msgWhat == 22) {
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

		}

	};

	/**
	 * 读取表的操作
	 * 
	 */
	private class UpdateReceiver extends BroadcastReceiver {
		/**
		 * Handles replies on updatedevice_action. Flag 261 is the update-start reply, flag 13 the
		 * end of the table read, and flag 255 a packet that may report a finished update.
		 */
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
					String tempUid = StringUtil.bytesToHexString(receData, 6,
							12).trim();
					// Starts the update view only when the id matches and byte 22 is 0x01.
					// isFinishing keeps the dialog from being shown on a closing screen, and the
					// 40-second timeout is restarted from this moment.
					if (deviceID.equals(tempUid)
							&& (receData[22] & 0xFF) == 0x01) {// 开始升级
						if (!isFinishing()) {
							proDialogUpdate.show();
							PromptPopUtil.getInstance().dismissPop();
							updateDeviceHandler.removeMessages(UK_TIMEOUT_WHAT);
							updateDeviceHandler.sendEmptyMessageDelayed(
									UK_TIMEOUT_WHAT, 40 * 1000);
						}
					}
				} else if (event == 1016) {
					// A 261 broadcast without payload and with event 1016 posts 32, which shows
					// the update-timeout toast.
					updateDeviceHandler.sendEmptyMessage(32);
				}
			} else if (flag == 13) {// 根据msgcmd返回不同的值
				// Acts only while actionType is 1. Event 255 rebuilds the view with 0, 260 with 2,
				// and 11, 259 or any other with 1. Each path hides the progress bar and the read
				// dialog.
				if (actionType == 1) {
					switch (event) {
					case 11:
						ToastUtil.showToast(context,
								R.string.get_socket_info_error);
						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
						progressbar.setVisibility(View.INVISIBLE);
						initModifyDeviceView(1);
						break;
					case 259:
						ToastUtil.showToast(context,
								R.string.get_socket_info_error);
						progressbar.setVisibility(View.INVISIBLE);
						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
						initModifyDeviceView(1);
						break;
					case 255:// 所有表读取完毕后应更新图标等UI
						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
						progressbar.setVisibility(View.INVISIBLE);
						initModifyDeviceView(0);
						break;
					case 260:
						ToastUtil.showToast(context,
								R.string.socketOffline);
						progressbar.setVisibility(View.INVISIBLE);
						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
						initModifyDeviceView(2);
						break;
					default:
						ToastUtil.showToast(context,
								R.string.get_socket_info_error);
						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
						progressbar.setVisibility(View.INVISIBLE);
						initModifyDeviceView(1);
						break;
					}
				}
			} else if (flag == 255) {
				if (receData != null && deviceID != null) {
					char c1 = (char) (receData[4] & 0xFF);
					char c2 = (char) (receData[5] & 0xFF);
					// Needs bytes 4 and 5 to read 'u' and 'a' and the id to match deviceID.
					if (c1 == 'u' && c2 == 'a') {
						String tempUid = StringUtil.bytesToHexString(receData,
								6, 12).trim();
						if (deviceID != null && deviceID.equals(tempUid)) {
							// Success is reported only while the update dialog is showing, so a
							// packet arriving after the timeout closed it changes nothing.
							if (proDialogUpdate.isShowing()) {
								proDialogUpdate.dismiss();
								newVersion.setVisibility(View.GONE);
								ToastUtil.show(context,
										getString(R.string.update_succ),
										Toast.LENGTH_SHORT);
								// 删除有可能存在的开关状态集合中
								DeviceStatusManage.getDeviceStatus().remove(
										deviceID);
								updateDeviceHandler
										.removeMessages(UK_TIMEOUT_WHAT);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * needUpdatemsg shows the new-version marker and notNeedUpdatemsg hides it. 32 and
	 * UK_TIMEOUT_WHAT end a failed update, drop the socket's entry from the status map and close
	 * the prompt.
	 */
	private Handler updateDeviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (updateDeviceHandler != null) {
				if (msgWhat == needUpdatemsg) {
					updateDeviceHandler.removeMessages(needUpdatemsg);
					newVersion.setVisibility(View.VISIBLE);
				} else if (msgWhat == notNeedUpdatemsg) {
					updateDeviceHandler.removeMessages(notNeedUpdatemsg);
					newVersion.setVisibility(View.INVISIBLE);
					Log.w(TAG, "不需要升级，消失对话框");
				} else if (msgWhat == 32) {
					LogUtil.e("handleMessage()-表操作超时，重连...");
					ToastUtil.showToast(context, R.string.sokectUpdateTIMEOUT);
					PopupWindowUtil.disPopup(popupWindow);
					// 删除有可能存在的开关状态集合中
					DeviceStatusManage.getDeviceStatus().remove(
							socket.getUid());
					PromptPopUtil.getInstance().dismissPop();
				} else if (msgWhat == UK_TIMEOUT_WHAT) {
					ToastUtil.showToast(context, R.string.sokectUpdateFail);
					updateDeviceHandler.removeMessages(UK_TIMEOUT_WHAT);
					if (proDialogUpdate.isShowing()) {
						proDialogUpdate.dismiss();
					}
					// 删除有可能存在的开关状态集合中
					DeviceStatusManage.getDeviceStatus().remove(
							socket.getUid());
					PromptPopUtil.getInstance().dismissPop();
					PopupWindowUtil.disPopup(popupWindow);
				}

			}
		}
	};

	/**
	 * Runs the version check on its own thread and posts the answer to updateDeviceHandler. A
	 * pending message with the same code is removed first, so one result is queued. An exception
	 * is printed and the marker stays as it was.
	 */
	private final class UpdateHardwareThread extends Thread {

		public UpdateHardwareThread() {
		}

		@Override
		public void run() {
			try {
				Log.d("DEBUG", "检查更新的线程");
				if (yunDuoVersionCheck == null) {
					return;
				}
				boolean isExists = yunDuoVersionCheck.checkVersion();
				if (isExists) {
					updateDeviceHandler.removeMessages(needUpdatemsg);
					updateDeviceHandler.sendEmptyMessage(needUpdatemsg);
				} else {
					updateDeviceHandler.removeMessages(notNeedUpdatemsg);
					updateDeviceHandler.sendEmptyMessage(notNeedUpdatemsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.socket_modify;
	}

	/**
	 * Timers for the on/off command. A resend looks the address up again instead of reusing the
	 * one ctrlDevice used, and sends the stored command on a new thread, with one more try after
	 * 50 ms if the send returns non-zero.
	 */
	private Handler testDeviceHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (testDeviceHandler == null) {
				return;
			}

			if (msgWhat == DC_RESEND_WHAT) {
				testDeviceHandler.removeMessages(DC_RESEND_WHAT);
				LogUtil.d(TAG, "指定时间内没有收到表操作结果，将重新发送指令");
				if (currentTestSocketCmd != null) {
					new Thread() {
						public void run() {
							// 获取正在控制的插座最新IP
							String uid = application.getWifiDevices().getUid();
							String hostIp = MinaService.outletUidToIpMap.get(uid);
							int model = SocketModel.getModel(context,uid);
							if (model == 2) {
								hostIp = MinaService.tcpHost;
							}
							// 发送测试指令
							int result = MinaService.send(currentTestSocketCmd,
									hostIp);
							if (result != 0) {
								try {
									sleep(50);
								} catch (InterruptedException e) {
								}
								MinaService.send(currentTestSocketCmd, hostIp);
							}
						};
					}.start();
				}
			} else if (msgWhat == DC_TIMEOUT_WHAT) {
				testDeviceHandler.removeMessages(DC_RESEND_WHAT);
				testDeviceHandler.removeMessages(DC_TIMEOUT_WHAT);
				// 完全没有获得应答，重连
				LogUtil.e(TAG, "控制超时时间内没有收到结果");
				// Trace in mode 1: press, 800 ms resend, 1500 ms timeout, flag set, background
				// reconnect with the row from the database, event 1000 on DeviceCtrlReceiver, send
				// with new timers. A second timeout then shows only the control-failure toast.
				if (isSecondSendTestCmd == false) {
					isSecondSendTestCmd = true;
					new Thread() {
						@Override
						public void run() {
							List<WifiDevices> thisSockets = new ArrayList<WifiDevices>();
							WifiDevices thisSocket = wifiDevicesDao
									.queryOutletByUid(
											application.getWifiDevices()
													.getUid(), application
													.getU_id());
							if (thisSocket != null) {
								thisSockets.add(thisSocket);
								testReconnection.reconnect(thisSockets,
										Constant.testdevice_action, 4);
							} else {
								// 插座不存在
								ToastUtil.showToast(context, R.string.ctrl_fail);
							}
						};
					}.start();
				} else {
					LogUtil.e(TAG, "第二次控制插座超时");
					ToastUtil.showToast(context, R.string.ctrl_fail);
				}

			}
		}
	};
	/**
	 * Switch icon. It shows cs for states 0 and 2 and cs2 for state 1, and every redraw in this
	 * file uses that mapping.
	 */
	private ImageView test_socket;

	/**
	 * Called for every socket, and only changes for this screen's socket post a refresh, so the
	 * icon is redrawn on myHandler.
	 */
	@Override
	public void onSocketStatusChange(String uid, int status, int lightStatus) {
		if (uid.equals(socket.getUid()))
			myHandler.sendEmptyMessage(refreshWhat);
	}

	/**
	 * Redraws the switch icon from the status map. A night-status entry alone clears pending
	 * refreshes without changing the icon. When both maps lack this uid, the icon stays as it was.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (msgWhat == refreshWhat) {
				int outletStatus = -1;
				int nightStatus = -1;
				Map<String, Integer> map = DeviceStatusManage
						.getDeviceStatus();
				Map<String, Integer> nightMap = DeviceStatusManage
						.getNightStatus();
				if (map.get(socket.getUid()) != null)
					outletStatus = map.get(socket.getUid());
				if (nightMap.get(socket.getUid()) != null)
					nightStatus = nightMap.get(socket.getUid());
				if (outletStatus != -1 || nightStatus != -1) {
					myHandler.removeMessages(refreshWhat);
					if (outletStatus == 0) {
						test_socket.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.cs));
					} else if (outletStatus == 1) {
						test_socket.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.cs2));
					} else if (outletStatus == 2) {
						test_socket.setImageDrawable(context.getResources()
								.getDrawable(R.drawable.cs));
					}
				}
			}
		}
	};
}
