/*
 * Shows a device's hardware and firmware versions and runs a firmware upgrade for it. onCreateView
 * loads the device record by uid, registers MyReceiver and asks ReadTablesAction for table 4. Flag
 * 13 broadcasts then refresh the labels, and event 255 also starts UpdateHardwareThread, which
 * runs YunDuoVersionCheck off the calling thread and posts needUpdatemsg or notNeedUpdatemsg to
 * show or hide the upgrade button. Pressing the button sends an update command built from
 * HardWareVersion. Flag 261 broadcasts then carry status and progress bytes, which the receiver
 * turns into updateDeviceHandler messages for the progress popup and result prompts; onDestroy
 * empties and nulls that handler.
 */
package cc.miterio.bywioi.bamboo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.WioiBasedFragmentActivity;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.DeviceUpdateAction;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.update.HardWareVersion;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.core.YunDuoVersionCheck;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

/**
 * 软硬件更新功能
 * */
public class SoftUpdateFragment extends Fragment implements OnClickListener {
	/**
	 * Tags log lines, and is also the tag passed when registering MyReceiver, reading tables and
	 * sending the update command.
	 */
	private static String TAG = "SoftUpdateFragment";
	private View view;
	private ImageView title_more;
	private ImageView title_back;
	private TextView ivTitleName;
	/** 上下文对象 **/
	private Context context;

	private MicroSmartApplication application;
	/**
	 * 当前界面设备uid
	 */
	private String uid;

	/**
	 * 设备类型
	 */
	private String DeviceType;
	private TextView hardversionTv;

	/**
	 * 微联设备
	 */

	private WifiDevices wifiDevice;

	/**
	 * 检查固件版本
	 */
	private YunDuoVersionCheck yunDuoVersionCheck;

	private PopupWindow popupwindow;
	private PopupWindow popupwindow2;
	private PopupWindow popupwindow3;

	/**
	 * phoneheight sizes and places popupwindow3 by integer scaling.
	 */
	private int phonewidth, phoneheight;
	/**
	 * 设备数据库
	 */
	private WifiDevicesDao wifiDevicesDao;

	/**
	 * 固件版本号
	 */
	private TextView softversionTv;
	/**
	 * 微联设备升级功能
	 */
	private DeviceUpdateAction deviceUpdateAction;
	/**
	 * 升级按钮
	 */
	private Button confirm_btn;
	/**
	 * 读表的类
	 */
	private ReadTablesAction readTablesAction;
	/**
	 * 广播对象
	 */
	private MyReceiver receiver;

	/**
	 * Codes dispatched by updateDeviceHandler; needUpdatemsg and notNeedUpdatemsg are posted by
	 * UpdateHardwareThread, the UK_ codes by MyReceiver.
	 */
	private final int needUpdatemsg = 1;
	private final int notNeedUpdatemsg = 2;
	/**
	 * 升级成功
	 */
	private final int  UK_SUCCESS_WHAT=54;

	private final int  UK_DownLoading_WHAT=55;

	private final int SHOW_TipDialog=56;
	/**
	 * 升级失败
	 */
	private final int  UK_FAIL_WHAT=57;
	/**
	 * 升级完成后的提示
	 */
	private final int  UK_tip_WHAT=58;
     
    /**
     * isFirst gates progress display: confirming an upgrade sets it true, and success or failure
     * sets it false, so later status 0x02 broadcasts no longer reopen the progress popup. First
     * limits the event 260 banner to one showing per fragment instance.
     */
    private boolean isFirst=true;
    private boolean First=true;
    
    private View customView,customView2,customView3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity is captured here, before onCreateView, which needs it for the DAO,
		// the actions and receiver registration.
		context = getActivity();
		application = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.softupdate, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// uid drives every database lookup and filters flag 261 broadcasts; DeviceType picks
			// yunUpdate or bamUpdate when a result is recorded.
			uid = bundle.getString("uid");
			DeviceType=bundle.getString("DeviceType");
		}
		//获取屏幕宽和高
			phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
			phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
		wifiDevicesDao = new WifiDevicesDao(context);
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, application.getU_id());
		readTablesAction = new ReadTablesAction(context);
		deviceUpdateAction = new DeviceUpdateAction(context);
		 customView = LayoutInflater.from(context).inflate(R.layout.download_progress_bar, null);
		popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		 customView2 = LayoutInflater.from(context).inflate(R.layout.tip_dialog, null);
		popupwindow2 = new PopupWindow(customView2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		 customView3 = LayoutInflater.from(context).inflate(R.layout.outline, null);
		// Full width, and 70/1136 of the screen height with integer division; e.g. phoneheight
		// 1920 gives 134400/1136 = 118 pixels.
		popupwindow3 = new PopupWindow(customView3, LayoutParams.MATCH_PARENT, (phoneheight*70)/1136);
		// If onCreateView runs again on the same instance, the old receiver is unregistered first,
		// so two receivers never handle the same broadcast.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		// Registered before the table read below is sent, so a reply broadcast has a listener when
		// it arrives.
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, TAG);
		initLayout();
		int[] tableNos = { 4 };
		// Nothing is taken from the call itself; the fragment reacts only through broadcasts in
		// MyReceiver.
		readTablesAction.read(tableNos, wifiDevice.getUid(), TAG);
		return view;
	}

	/**
	 * Binds views and fills the version labels from the record loaded in onCreateView; the title's
	 * more icon is made invisible, which keeps its layout space.
	 */
	private void initLayout() {
		confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(this);
		hardversionTv = (TextView) view.findViewById(R.id.hardversionTv);
		hardversionTv.setText(wifiDevice.getHardwVersion());
		softversionTv = (TextView) view.findViewById(R.id.softversionTv);
		softversionTv.setText(wifiDevice.getFirmwareVersion());
		ivTitleName = (TextView) view.findViewById(R.id.title_content);
		ivTitleName.setText(R.string.update);
		title_back = (ImageView) view.findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_more = (ImageView) view.findViewById(R.id.title_more);
		title_more.setVisibility(View.INVISIBLE);
	}

	/**
	 * 点击了设备版本更新之后弹出的对话框
	 */
	public void confirmGradeDevice() {
		// Dismisses the current PromptPopUtil popup before showing the upgrade prompt.
		PromptPopUtil.getInstance().dismissPop();
		PromptPopUtil.getInstance().showPromptYunduoGradePop(context, getString(R.string.update_prompt), getString(R.string.confirm));
	}

	/**
	 * 更新设备信息
	 * */
	private void initModifyDeviceView(int result) {
			// Reloads the record so the labels show the current stored values; if the row is
			// missing, an empty WifiDevices keeps the calls below from failing on null. Callers
			// pass 0 for event 255, 2 for event 260 and 1 otherwise.
			wifiDevice = wifiDevicesDao.queryOutletByUid(uid, application.getU_id());
			if (wifiDevice == null) {
				wifiDevice = new WifiDevices();
			}
			hardversionTv.setText(wifiDevice.getHardwVersion());
			softversionTv.setText(wifiDevice.getFirmwareVersion());
					// Only result 0 continues to a version check, and only with a non-empty model,
					// which is trimmed and lowercased, e.g. " ABC " becomes "abc".
					if (result == 0) {
					String softwareVersion = wifiDevice.getFirmwareVersion();
					String hardwareVersion = wifiDevice.getHardwVersion();

					if (wifiDevice.getModel() != null && !"".equals(wifiDevice.getModel())) {
						String deviceModel = wifiDevice.getModel().trim().toLowerCase();
						yunDuoVersionCheck = new YunDuoVersionCheck(softwareVersion, hardwareVersion, deviceModel);
						// The check runs on its own thread; its outcome returns through
						// updateDeviceHandler, so the button changes on the handler's thread.
						new UpdateHardwareThread().start();
					}
			}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn:

			// The upgrade is sent only after the user confirms this prompt; the work happens in
			// the listener.
			PromptPopUtil.getInstance().showPromptPop(context, getString(R.string.isUpdate), getString(R.string.confirm), new OnClickListener() {

				@Override
				public void onClick(View v) {
						// Reset so progress broadcasts for this new upgrade are displayed again.
						isFirst = true;
						// updateType picks the field set: 0 uses the hard* fields and 1 the soft*
						// fields, both through getHardwareUpdateCmd; any other value only shows
						// bamUpdateFail.
						if (HardWareVersion.updateType == 0) {
							//硬件升级
							int sessionId = 0;
							// The session id stays 0 unless SocketModel.getModel returns 2, in
							// which case the application's current session id goes into the
							// command.
							if (SocketModel.getModel(context, uid) == 2) {
								sessionId = MicroSmartApplication.getInstance().getSessionId();
							}
							byte[] currentUpdateSocketCmd = CmdUtil.getHardwareUpdateCmd(uid, sessionId, HardWareVersion.hardTimeout, HardWareVersion.hardwareVersion, HardWareVersion.hardIp, HardWareVersion.hardPort, HardWareVersion.hardType,
									HardWareVersion.hardPath);
							// When getHardwareUpdateCmd returns null, nothing is sent and
							// bamUpdateFail is shown; every path dismisses the prompt.
							if (currentUpdateSocketCmd != null) {
								deviceUpdateAction.deviceUpdateAction(currentUpdateSocketCmd, wifiDevice, TAG, true, 3);
								PromptPopUtil.getInstance().dismissPop();
							} else {
								ToastUtil.showToast(context, R.string.bamUpdateFail);
							PromptPopUtil.getInstance().dismissPop();
							}

						} else if (HardWareVersion.updateType == 1) {
						int sessionId = 0;
						if (SocketModel.getModel(context, uid) == 2) {
							sessionId = MicroSmartApplication.getInstance().getSessionId();
						}
						byte[] currentUpdateSocketCmd = CmdUtil.getHardwareUpdateCmd(uid, sessionId, HardWareVersion.softTimeout, HardWareVersion.softwareVersion, HardWareVersion.softIp, HardWareVersion.softPort, HardWareVersion.softType,
								HardWareVersion.softPath);
						if (currentUpdateSocketCmd != null) {
							deviceUpdateAction.deviceUpdateAction(currentUpdateSocketCmd, wifiDevice, TAG, true, 3);
						PromptPopUtil.getInstance().dismissPop();
						} else {
							ToastUtil.showToast(context, R.string.bamUpdateFail);
							PromptPopUtil.getInstance().dismissPop();
						}
					} else {
						ToastUtil.showToast(context, R.string.bamUpdateFail);
						PromptPopUtil.getInstance().dismissPop();
					}

				}

			});
			break;
		case R.id.title_back:
			getFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume makes the root view focusable in touch mode and gives it focus.
		view.setFocusableInTouchMode(true);
		view.requestFocus();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering before the handler is nulled keeps MyReceiver, which calls
		// updateDeviceHandler directly, from running against a null field.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		if (updateDeviceHandler != null) {
			updateDeviceHandler.removeMessages(needUpdatemsg);
			updateDeviceHandler.removeMessages(notNeedUpdatemsg);
			updateDeviceHandler.removeMessages(32);
			updateDeviceHandler.removeMessages(UK_SUCCESS_WHAT);
			updateDeviceHandler.removeMessages(UK_FAIL_WHAT);
			updateDeviceHandler.removeMessages(UK_DownLoading_WHAT);
			updateDeviceHandler.removeMessages(SHOW_TipDialog);
			updateDeviceHandler.removeMessages(UK_tip_WHAT);
			// Clears every pending message and callback, including the codes removed above; once
			// the field is null, handleMessage's guard ignores anything still delivered.
			updateDeviceHandler.removeCallbacksAndMessages(null);
			updateDeviceHandler = null;
		}
		System.gc();
	}

	/**
	 * 广播接收器
	 * */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			if (flag != -1) {
				if (flag == 13) {
					switch (event) {
					// Events 11, 259 and any unlisted event only refresh (result 1); 255 passes 0,
					// the one code that also runs the version check; 260 passes 2 and may show the
					// banner.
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
						// The banner sits 120/1136 of the screen height from the top, e.g. 202
						// pixels on a 1920 screen. A touch on it or a click on cancelout dismisses
						// it; onTouch returns false so the touch is not consumed.
						if(First){
						//弹出提示dialog
						popupwindow3.setFocusable(true);
						popupwindow3.showAtLocation(customView3, Gravity.TOP, 0, (phoneheight*120)/1136);
						customView3.setOnTouchListener(new OnTouchListener() {
							
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if(popupwindow3!=null&&popupwindow3.isShowing()){
									popupwindow3.dismiss();
								}
								return false;
							}
						});
						ImageView cancel=(ImageView) customView3.findViewById(R.id.cancelout);
						cancel.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(popupwindow3!=null&&popupwindow3.isShowing()){
									popupwindow3.dismiss();
								}
							}
						});
						First=false;
						}
						break;
					default:
						initModifyDeviceView(1);
						break;
					}
				} else if (flag == 261) {
					if (receData != null) {
						// The sender's uid is a hex string built from receData by bytesToHexString
						// with 6 and 12; frames whose uid differs from this fragment's are
						// ignored.
						String tempUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						if (uid.equals(tempUid)) {
							// Byte 22 masked with 0xff reads as unsigned, e.g. byte -1 becomes
							// 255. 0x00 is success, 0x02 is in progress, 0x05 is failure; other
							// values do nothing.
							int status =receData[22]&0xff;
							if(status==0x00){
								// Success hides the button and closes the progress popup, clears
								// isFirst, queues the UK_tip_WHAT prompt and stores 2 for uid in
								// yunUpdate when DeviceType is "yunduo", otherwise in bamUpdate.
								updateDeviceHandler.sendEmptyMessage(UK_SUCCESS_WHAT);
								//升级完成
								isFirst=false;
								updateDeviceHandler.sendEmptyMessage(UK_tip_WHAT);
								if(DeviceType.equals("yunduo")){
									application.yunUpdate.put(uid, 2);
								}else{
									application.bamUpdate.put(uid, 2);
								}
								
							}else if(status==0x02){
								
								//开始升级,第一次下载进度展示出来
								if(isFirst){
									// Byte 23, unsigned, is the progress value shown as a
									// percentage; e.g. 0x32 gives 50 and the text "50%".
									int Process=receData[23]&0xff;
									//隐藏升级按钮
									confirm_btn.setVisibility(View.INVISIBLE);
									//发一个handler弹出进度缓存条
									Message message=new Message();
									message.arg1=Process;
									message.what=UK_DownLoading_WHAT;
									updateDeviceHandler.sendMessage(message);
								}
							}else if(status==0x05){
								//升级失败
								updateDeviceHandler.sendEmptyMessage(UK_FAIL_WHAT);
								isFirst=false;
								if(DeviceType.equals("yunduo")){
									application.yunUpdate.put(uid, 1);
								}else{
									application.bamUpdate.put(uid, 1);
								}
							}

						}

					}else {
						//超时
						if (event == 1016) {
							updateDeviceHandler.sendEmptyMessage(32);
						}
					}

				}
				
			}

		}
	}

	/**
	 * Built with the no-argument Handler, so it runs on the looper of the thread that constructs
	 * the fragment. arg1 matters only for UK_DownLoading_WHAT, and the null check turns messages
	 * delivered after onDestroy into no-ops.
	 */
	private Handler updateDeviceHandler = new Handler() {

		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			final int progress=msg.arg1;
			if (updateDeviceHandler != null) {
				if (msgWhat == needUpdatemsg) {
					// Removing queued copies of the same code keeps only the message being
					// handled.
					updateDeviceHandler.removeMessages(needUpdatemsg);
					confirm_btn.setVisibility(View.VISIBLE);

				} else if (msgWhat == notNeedUpdatemsg) {
					updateDeviceHandler.removeMessages(notNeedUpdatemsg);
					//隐藏升级按钮
					confirm_btn.setVisibility(View.INVISIBLE);
				
					Log.w(TAG, "不需要升级，消失对话框");
				} else if (msgWhat == 32) {
					// Timeout only toasts bamUpdateTimeout and dismisses the prompt; the button is
					// left as it is.
					LogUtil.e("handleMessage()-表操作超时，重连...");
					ToastUtil.showToast(context, R.string.bamUpdateTimeout);
					PromptPopUtil.getInstance().dismissPop();
				}else if(msgWhat==UK_SUCCESS_WHAT){
					PromptPopUtil.getInstance().dismissPop();
					//隐藏升级按钮
					confirm_btn.setVisibility(View.INVISIBLE);
					if(popupwindow!=null&&popupwindow.isShowing()){
					popupwindow.dismiss();
					}
				}else if(msgWhat==UK_FAIL_WHAT){
					//升级失败,重新显示升级按钮
					ToastUtil.showToast(context, R.string.bamUpdateFail);
					PromptPopUtil.getInstance().dismissPop();
					confirm_btn.setVisibility(View.VISIBLE);
					if(popupwindow!=null&&popupwindow.isShowing()){
					popupwindow.dismiss();
					}
					
				}else if(msgWhat==UK_DownLoading_WHAT){
					// The popup opens on the first progress message; later ones only update the
					// bar and percentage text in the same customView.
					popupwindow.setFocusable(true);
					 if(popupwindow!=null&&!popupwindow.isShowing()){
					popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
					 }
				
					TextView view = (TextView) customView.findViewById(R.id.message);
					final ProgressBar progr = (ProgressBar) customView.findViewById(R.id.progress);
					TextView progressnumber = (TextView) customView.findViewById(R.id.progress_bumber);
					progr.setProgress(progress);
					progressnumber.setText(progress + "%");
				}else if(msgWhat==SHOW_TipDialog){
					// Shows popupwindow2 centred; a touch on its root view or a click on ok closes
					// it.
					popupwindow2.setFocusable(true);
					 if(popupwindow2!=null&&!popupwindow2.isShowing()){
					popupwindow2.showAtLocation(customView2, Gravity.CENTER, 0, 0);
						}
					 customView2.setOnTouchListener(new OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if(popupwindow2!=null&&popupwindow2.isShowing()){
								 popupwindow2.dismiss();	
								 }
							return false;
						}
					});
					TextView ok=(TextView) customView2.findViewById(R.id.ok);
					ok.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//消失掉dialog,
							if(popupwindow2!=null&&popupwindow2.isShowing()){
								popupwindow2.dismiss();
								}
						}
					});
				}else if(msgWhat==UK_tip_WHAT){
						
					// Confirming this prompt starts WioiBasedFragmentActivity, then dismisses the
					// prompt.
					PromptPopUtil.getInstance().showPromptYunduo(context, getString(R.string.tipdialog), getString(R.string.confirm), new  OnClickListener() {
						
						@Override
						public void onClick(View v) {
							//跳转到主界面;
							Intent intent2 = new Intent(getActivity(), WioiBasedFragmentActivity.class);
							startActivity(intent2);
							PromptPopUtil.getInstance().dismissPop();
							
							
						}
					});
					
				}
			}
		}
	};

	/**
	 * Uses yunDuoVersionCheck as set by initModifyDeviceView just before start; if it is null,
	 * nothing is posted.
	 */
	private final class UpdateHardwareThread extends Thread {

		public UpdateHardwareThread() {
		}

		public void run() {
			try {
				Log.d("DEBUG", "检查更新的线程");
				if (yunDuoVersionCheck != null) {
					if (yunDuoVersionCheck.checkVersion()) {

						// Each outcome first removes pending copies of its own code, so a queued
						// duplicate is replaced rather than stacked.
						updateDeviceHandler.removeMessages(needUpdatemsg);
						updateDeviceHandler.sendEmptyMessage(needUpdatemsg);
					} else {
						updateDeviceHandler.removeMessages(notNeedUpdatemsg);
						updateDeviceHandler.sendEmptyMessage(notNeedUpdatemsg);
					}
				}
			} catch (Exception e) {
				// Any exception, including from checkVersion, is printed and no message is posted,
				// so the button stays as it was.
				e.printStackTrace();
			}
		}
	}

}
