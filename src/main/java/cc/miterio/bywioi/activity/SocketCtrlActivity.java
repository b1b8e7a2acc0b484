/*
 * Shows one outlet's control screen: a power button, a night-light button and a horizontal strip
 * of timing and countdown tiles read from local tables. A touch on either button animates it,
 * builds an on/off command and sends it through MinaService to the device's mapped address, or to
 * the TCP host in model 2. Delayed handler messages then resend, reconnect or give up until a
 * status change or broadcast settles the attempt. Live status comes from the DeviceStatusManage
 * maps, refreshed through onSocketStatusChange and the DeviceReceiver broadcasts on
 * Constant.socketCtrlAction. The static pending-command fields and the second-send flags are
 * shared by handlers, touch listeners and receiver, and stopCtrlAnim or stopCtrlLedAnim must clear
 * them when an attempt ends.
 */
package cc.miterio.bywioi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.core.ReconnectAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.Countdown;
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.core.SceneAnimation;
import cc.miterio.bywioi.wifioutlet.core.YunDuoVersionCheck;
import cc.miterio.bywioi.wifioutlet.dao.CountdownDao;
import cc.miterio.bywioi.wifioutlet.dao.TimingDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Activity bound to the WifiDevices the application currently holds; as a
 * SocketStatusChangeListener it redraws both buttons when CmdListenerManage reports a change for
 * that uid.
 */
@SuppressWarnings("deprecation")
public class SocketCtrlActivity extends BaseFragmentActivity implements ICmdListener.SocketStatusChangeListener{
	/**
	 * Log tag used for every message this activity logs.
	 */
	private final static String TAG = "DeviceActivity";
	/**
	 * 触摸时用于判断透明像素的按钮位图
	 */
	Bitmap bitmap;
	/**
	 * 设备的宽度
	 */
	private static int DEVICE_WIDTH_L;
	/**
	 * Set to this in onCreate, so inner classes and worker threads reach the activity through it.
	 */
	private Context context;
	/**
	 * 该应用的全局对象
	 */
	private MicroSmartApplication wa;
	/**
	 * Same DAO type as wifiDevicesDao; this one serves the timeout reconnect path and
	 * stopCtrlAnim.
	 */
	private WifiDevicesDao outletDao;
	/**
	 * Device shown on screen; stopCtrlAnim and initModifyDeviceView replace it with a fresh
	 * database copy, and initModifyDeviceView puts an empty WifiDevices here when no row is found.
	 */
	private WifiDevices socket;
	private WifiDevicesDao  wifiDevicesDao;
	/**
	 * 电量展现
	 */
	private Button showElectricityquantity;
	/**
	 * 控制插座按钮
	 */
	private ImageView socketControlBtn;
	private ImageView light;
	/**
	 * 加载动画视图
	 */
	private ImageView loading_iv1;
	private ImageView loading_iv2;
	/**
	 * 标题内容
	 */
	private TextView titleContent;
	/**
	 * 标题返回按钮
	 */
	private ImageView titleBack;
	/**
	 * 标题显示栏右边
	 */
	private ImageView titleMore;
	/**
	 * 更新硬件的按钮
	 */
	private ImageView updateIcon;
	/**
	 * PopupWindow中的xml布局文件
	 */
	private View customView;
	/**
	 * 断插座在线时用于重连
	 */
	private ReconnectAction socketReconnectAction;
	/**
	 * Requests tables 3 and 4 for this uid on every onResume.
	 */
	private ReadTablesAction readTablesAction;
	/**
	 * Label last returned by getWeeks for the every-day mask 0xFF.
	 */
	private String everyDay;
	/**
	 * 使用PopupWindow的UI视图
	 */
	private PopupWindow popupwindow;
	/**
	 * Tile container: looked up on the first setRulesList call, then emptied and refilled on each
	 * later call.
	 */
	private ViewGroup selectRule_ll;
	/**
	 * Timings from the most recent setRulesList query; null or empty makes the strip add spacer
	 * tiles.
	 */
	private List<Timing> timings;
	// 广播接收者
	private DeviceReceiver deviceReceiver;
	/**
	 * Screen pixel pair from PhoneUtil; element 0 is the width used to size tiles.
	 */
	private int[] temp;
	/**
	 * Drives the night-light button animation: started on touch-down, stopped by stopCtrlLedAnim
	 * once a status is known.
	 */
	private SceneAnimation socketlight;
	/**
	 * 记录当前主界面是否应该显示硬件更新的标识
	 */
	private boolean isNeed = false;
	private TimingDao timingDao;
	/**
	 * 更新硬件的LOGO
	 */
	private ImageView updateImage;
	/**
	 * 更新硬件硬体的Version检测
	 */
	private YunDuoVersionCheck yunDuoVersionCheck;
	/**
	 * 是否第二次发送控制插座指令标识,默认表示不是
	 */
	private boolean isSecondSendCtrlCmd = false;
	/**
	 * 是否第二次发送控制小夜灯指令标识,默认表示不是
	 */
	private boolean isSecondSendLedCtrlCmd = false;
	/**
	 * 控制插座重发消息标识
	 */
	private static final int DC_RESEND_WHAT = 0x1F;
	/**
	 * 控制小夜灯重发消息标识
	 */
	private static final int LC_RESEND_WHAT = 0x20;
	/**
	 * 插座UDP重发时间
	 */
	private static int DC_UDP_TIME = 800;
	/**
	 * 插座UDP超时时间
	 */
	private static int DC_UDP_TIMEOUT = 1500;
	/**
	 * 插座TCP重发时间
	 */
	private static int DC_TCP_TIME = 2000;
	/**
	 * 插座TCP超时时间
	 */
	private static int DC_TCP_TIMEOUT = 3500;
	/**
	 * 小夜灯UDP重发时间
	 */
	private static int LC_UDP_TIME = 800;
	/**
	 * 小夜灯UDP超时时间
	 */
	private static int LC_UDP_TIMEOUT = 1500;
	/**
	 * 小夜灯TCP重发时间
	 */
	private static int LC_TCP_TIME = 2000;
	/**
	 * 小夜灯TCP超时时间
	 */
	private static int LC_TCP_TIMEOUT = 3500;
	/**
	 * 控制插座超时消息标识
	 */
	private final int DC_TIMEOUT_WHAT = DC_RESEND_WHAT + 10;
	/**
	 * 控制小夜灯超时消息标识
	 */
	private final int LC_TIMEOUT_WHAT = LC_RESEND_WHAT + 10;
	/**
	 * 当前控制插座指令
	 */
	private static byte[] currentCtrlSocketCmd;
	/**
	 * 当前控制小夜灯指令
	 */
	private static byte[] currentCtrlLightCmd;
	/**
	 * 控制动画时间，单位ms
	 */
	private static int roteAnimTime = 200;
	/**
	 * 停止动画标识
	 */
	private final int stopAnimMsg = 0x33;
	/**
	 * 动画停止显示时间，单位毫秒ms
	 */
	private static int stopAnimTime = 10000;
	/**
	 * 停止控制小夜灯动画标识
	 */
	private final int stopLedAnimMsg = 0x34;
	/**
	 * 动画停止显示时间
	 */
	private static int stopLedAnimTime = 10000;
	
	private final int minSpeed  = 80;
	/**
	 * Refresh code for myHandler; it is also the initial value of reConnEvent.
	 */
	private int refreshWhat = 0x35;
	
	/**
	 * Popup state, 0 hidden and 1 shown, reset to 0 on every dismiss so the title_more button
	 * toggles correctly.
	 */
	private int popwindow=0;
	/**
	 * 是否需要更新消息
	 */
	private final int needUpdatemsg = 1;
	/**
	 * 是否需要更新消息
	 */
	private final int notNeedUpdatemsg = 2;
	
	/**
	 * Runs on the main looper and serves the power-button attempt. Resend fires once after the
	 * first send; timeout reconnects once, then fails; stopAnimMsg is a 10 s cap on the whole
	 * attempt. In UDP model 1, a touch at 0 ms sends, resends at 800 ms and times out at 1500 ms;
	 * in TCP the marks are 2000 and 3500 ms.
	 */
	@SuppressLint("HandlerLeak")
	private Handler socketHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int msgWhat = msg.what;
			if (msgWhat == DC_RESEND_WHAT) {
				// The resend is not re-armed here, so each ctrlDevice(..., true) yields at most
				// one resend.
				socketHandler.removeMessages(DC_RESEND_WHAT);
				LogUtil.d(TAG,"指定时间内没有收到表操作结果，将重新发送指令");
				if (currentCtrlSocketCmd != null) {
					new Thread(){
						@Override
						public void run() {
							// The address is looked up again at resend time, so a change in the
							// uid-to-IP map or in the transport model since the first send is
							// used.
							String ip = MinaService.outletUidToIpMap.get(socket.getUid());
							boolean isTcpWay = SocketModel.getModel(context, socket.getUid())==2;
							if(isTcpWay){
								ip = MinaService.tcpHost;
							}
							int sendRet = MinaService.send(currentCtrlSocketCmd, ip);
							// A nonzero return counts as a failed send and gets one retry after 50
							// ms; the retry's result is ignored.
							if(sendRet!=0){
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
								}
								MinaService.send(currentCtrlSocketCmd, ip);
							}
						}}.start();
				}
			}else if (msgWhat == DC_TIMEOUT_WHAT) {
				socketHandler.removeMessages(DC_RESEND_WHAT);
				socketHandler.removeMessages(DC_TIMEOUT_WHAT);
				LogUtil.e(TAG, "控制超时时间内没有收到结果");
				// The flag is set before the thread starts, so the next timeout of this attempt
				// goes to the failure branch instead of a second reconnect.
				if (!isSecondSendCtrlCmd) {// 如果不是第二次发送，将重连设备
					isSecondSendCtrlCmd = true;
					new Thread() {
						@Override
						public void run() {
							List<WifiDevices> sockets = new ArrayList<WifiDevices>();
							// The device is read fresh from the database; if its row is gone, the
							// toast is posted with runOnUiThread because this code runs on a
							// worker thread.
							WifiDevices wifiDevices = outletDao
									.queryOutletByUid(socket.getUid(),
											MicroSmartApplication.getInstance()
													.getU_id());
							if (wifiDevices != null) {
								sockets.add(wifiDevices);
								// A flag 258 broadcast with event 1000 makes DeviceReceiver resend
								// the pending command with fresh timers and the second-send flag
								// cleared.
								socketReconnectAction.reconnect(sockets,
										Constant.socketCtrlAction,
										4);
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showToast(context,
												R.string.ctrl_fail);
									}
								});
							}
						}
					}.start();
				} else {// 如果是第二次了，提示失败，停止动画和初始化状态标识
					// Second timeout: show failure and clear timers, pending command and spin
					// together through stopCtrlAnim.
					LogUtil.e(TAG, "第二次控制插座超时");
					ToastUtil.showToast(context, R.string.ctrl_fail);
					stopCtrlAnim();
				}
			}else if(msgWhat == stopAnimMsg){
				stopCtrlAnim();
				LogUtil.e(TAG, "停止控制动画时间到，仍控制不了设备提示失败");
				ToastUtil.showToast(context, R.string.ctrl_fail);
			}
		}
	};
	
	/**
	 * Night-light counterpart of socketHandler, with its own codes and flag and the same UDP/TCP
	 * timing. Its reconnect uses the same destination and argument 4, and its failures end in
	 * stopCtrlLedAnim.
	 */
	@SuppressLint("HandlerLeak")
	private Handler lightHandler = new Handler(){
		 public void handleMessage(android.os.Message msg) {
			 int msgWhat =msg.what;
			 if(msgWhat == LC_RESEND_WHAT){
				 lightHandler.removeMessages(LC_RESEND_WHAT);
				 LogUtil.d(TAG,"指定时间内没有收到表操作结果，将重新发送指令");
				 if (currentCtrlLightCmd != null) {
					 new Thread(){
						 @Override
						 public void run() {
							 String ip = MinaService.outletUidToIpMap.get(socket.getUid());
								boolean isTcpWay = SocketModel.getModel(context, socket.getUid())==2;
								if(isTcpWay){
									ip = MinaService.tcpHost;
								}
							int sendRet = MinaService.send(currentCtrlLightCmd, ip);
							if(sendRet!=0){
								try {
									Thread.sleep(50);
								} catch (InterruptedException e) {
								}
								MinaService.send(currentCtrlLightCmd, ip);
							}
						 }}.start();
				 }
			 }else if(msgWhat == LC_TIMEOUT_WHAT){
					lightHandler.removeMessages(LC_RESEND_WHAT);
					lightHandler.removeMessages(LC_TIMEOUT_WHAT);
					LogUtil.e(TAG, "控制超时时间内没有收到结果");
					if (!isSecondSendLedCtrlCmd) {// 如果不是第二次发送，将重连设备
						isSecondSendLedCtrlCmd = true;
						new Thread(){
							@Override
							public void run() {
								List<WifiDevices> sockets = new ArrayList<WifiDevices>();
								WifiDevices wifiDevices = outletDao.queryOutletByUid(socket.getUid(), 
										MicroSmartApplication.getInstance().getU_id());
								if (wifiDevices != null) {
									sockets.add(wifiDevices);
									socketReconnectAction.reconnect(sockets, Constant.socketCtrlAction, 4);
								} else {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ToastUtil.showToast(context, R.string.ctrl_fail);
										}
									});
								}
							}}.start();
					} else {// 如果是第二次了，提示失败，停止动画和初始化状态标识
						LogUtil.e(TAG, "第二次控制插座超时");
						ToastUtil.showToast(context, R.string.ctrl_fail);
						stopCtrlLedAnim();
					}
				}else if(msgWhat == stopLedAnimMsg){
					stopCtrlLedAnim();
					LogUtil.e(TAG, "停止控制动画时间到，仍控制不了设备提示失败");
					ToastUtil.showToast(context, R.string.ctrl_fail);
				}
		 }
	};

	/**
	 * Receives the version-check result on the main thread, shows or hides updateImage, and stores
	 * the answer in isNeed, which socketPop reads to show the popup's update icon.
	 */
	@SuppressLint("HandlerLeak")
	private Handler updateDeviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if(updateDeviceHandler!=null){
				if (msgWhat == needUpdatemsg) {
					updateDeviceHandler.removeMessages(needUpdatemsg);
					updateImage.setVisibility(View.VISIBLE);
					isNeed = true;
				} else if (msgWhat == notNeedUpdatemsg) {
					updateDeviceHandler.removeMessages(notNeedUpdatemsg);
					updateImage.setVisibility(View.GONE);
					isNeed = false;
				}
			}
		}
	};

	/**
	 * socket must be taken from the application before initSocketLayout, which reads its name and
	 * uid. The popup is built once here and reused; socketPop wires its contents each time it is
	 * shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);// 加入Activity管理
		wa = MicroSmartApplication.getInstance();// 获取Application对象
		// Set again in onResume, so returning from a child activity restores it.
		wa.setCurrentActivityFlag(2);
		wa.setExitApp(false);
		outletDao = new WifiDevicesDao(context);
		timingDao = new TimingDao(context);
		wifiDevicesDao= new WifiDevicesDao(context);
		readTablesAction = new ReadTablesAction(context);
		socket = wa.getWifiDevices();
		/** 使用PopupWindow的XML布局文件 */
		customView = LayoutInflater.from(context).inflate(R.layout.popup_life_needupdate, null);
		// 参数1:使用PopupWindow的UI视图;参数2:PopupWindow宽度;参数3:PopupWindow的高度
		popupwindow = new PopupWindow(customView, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		initSocketLayout();
	}

	@Override
	public void onResume() {
		super.onResume();
		wa.setCurrentActivityFlag(2);
		//注册数据改变监听
		CmdListenerManage.getInstance().removeSocketChangeListener(this);
		// Removing before adding keeps repeated resumes from registering this activity twice.
		CmdListenerManage.getInstance().addSocketChangeListener(this);
		// 设置规则列表
		setRulesList(socket.getUid());
		// 设置控制图片
		setCtrlImg();
		// Rules and button images are rebuilt on resume because child screens such as
		// TimerActivity or CountdownSetActivity may have changed them.
		int[] tableNos = {3, 4};
		readTablesAction.read(tableNos,socket.getUid(), Constant.socketCtrlAction);
	}

	/**
	 * 初始化修改硬件更新的布局文件
	 */
	private void initModifyDeviceView(int result) {
		// 重新查询插座信息
		socket = wifiDevicesDao.queryOutletByUid(socket.getUid(), wa.getU_id());
		// Re-reads the device; when the row is missing, a blank WifiDevices keeps later calls from
		// dereferencing null.
		if (socket == null) {
			socket = new WifiDevices();
		}
		// Only result 0 (flag 13, event 255) runs a version check; any other value just refreshes
		// socket.
		if (result == 0) {
			// 根据软件版本、硬件版本和型号检查是否需要更新
			String softwareVersion = socket.getFirmwareVersion();
			String hardwareVersion = socket.getHardwVersion();
			// With no model the check is skipped and updateImage keeps its current visibility.
			if (socket.getModel() == null || "".equals(socket.getModel()))
				return;
			// The model is trimmed and lower-cased before comparison, e.g. " AB1 " becomes "ab1".
			String deviceModel = socket.getModel().trim().toLowerCase();
			yunDuoVersionCheck = new YunDuoVersionCheck(softwareVersion,hardwareVersion, deviceModel);
			// The check runs off the main thread and posts its answer to updateDeviceHandler.
			new UpdateHardwareThread().start();
		}
	}

	/**
	 * Reads yunDuoVersionCheck when it runs, not when it is created. Before posting it drops any
	 * queued message with the same code, so only the latest answer is pending. An exception is
	 * printed and swallowed, and the indicator stays as it was.
	 */
	private final class UpdateHardwareThread extends Thread {
		public UpdateHardwareThread() {
		}

		@Override
		public void run() {
			try {
				Log.d("DEBUG", "检查更新的线程");
				if (yunDuoVersionCheck != null) {
					if (yunDuoVersionCheck.checkVersion()) {
						updateDeviceHandler.removeMessages(needUpdatemsg);
						updateDeviceHandler.sendEmptyMessage(needUpdatemsg);
					} else {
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
	 * One 200 ms linear turn of the view, pivoting at its horizontal centre and 60% of its height.
	 */
	public void rotata(View v) {
		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.6f);
		rotateAnimation.setDuration(roteAnimTime);
		LinearInterpolator li = new LinearInterpolator();
		/* 设置插入器 */
		rotateAnimation.setInterpolator(li);
		animationSet.addAnimation(rotateAnimation);
		v.startAnimation(animationSet);
	}

	/**
	 * 设置控制图片
	 */
	private void setCtrlImg() {
		Map<String,Integer> deviceMap = DeviceStatusManage.getDeviceStatus();
		Map<String,Integer> nightMap = DeviceStatusManage.getNightStatus();
		Integer status = deviceMap.get(socket.getUid());
		Integer lightStatus = nightMap.get(socket.getUid());
		// Codes 0, 1 and 2 pick the off, on and offline images. A missing entry shows offline; any
		// other code leaves the image as it is. The night-light block below follows the same
		// rules.
		if(status!=null){
			if (status == 0) 
				socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoff));
			else if (status == 1) 
				socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipopened));
			else if (status == 2) 
				socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoffine));
		}else{
			socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoffine));
		}
		
		if(lightStatus!=null){
			if (lightStatus == 0) 
				light.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlightoff));
			else if (lightStatus == 1) 
				light.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlighton));
			else if (lightStatus == 2) 
				light.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlightoffline));
		}else{
			light.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlightoffline));
		}
	}

	/**
	 * 控制插座设备
	 * @param cmd
	 * @param isFirst
	 */
	private void ctrlDevice(final byte[] cmd,final String udpIp,final boolean isFirst){
		// Arms the retry timers and sends the command on a worker thread. A stale resend is always
		// cleared; the timeout is reset and both timers re-posted only when isFirst is true, using
		// UDP timings for model 1 and TCP timings otherwise.
		new Thread(){
			@Override
			public void run() {
				socketHandler.removeMessages(DC_RESEND_WHAT);
				if(isFirst){
					socketHandler.removeMessages(DC_TIMEOUT_WHAT);
					int model = SocketModel.getModel(context, socket.getUid());
					socketHandler.sendEmptyMessageDelayed(DC_RESEND_WHAT, model == 1?DC_UDP_TIME:DC_TCP_TIME);
					socketHandler.sendEmptyMessageDelayed(DC_TIMEOUT_WHAT, model == 1?DC_UDP_TIMEOUT:DC_TCP_TIMEOUT);
				}
				// Same single 50 ms retry as the handler's resend path.
				int sendRet = MinaService.send(cmd, udpIp);
				if(sendRet!=0){
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					MinaService.send(cmd, udpIp);
				}
			}
		}.start();
	}
	
	/**
	 * 控制小夜灯
	 * @param cmd
	 * @param isFirst
	 */
	private void ctrlNightLed(final byte[] cmd,final String udpIp,final boolean isFirst){
		// Night-light twin of ctrlDevice, arming LC_RESEND_WHAT and LC_TIMEOUT_WHAT on
		// lightHandler before sending on a worker thread.
		new Thread(){
			@Override
			public void run() {
				lightHandler.removeMessages(LC_RESEND_WHAT);
				if(isFirst){
					lightHandler.removeMessages(LC_TIMEOUT_WHAT);
					int model = SocketModel.getModel(context, socket.getUid());
					lightHandler.sendEmptyMessageDelayed(LC_RESEND_WHAT, model == 1?LC_UDP_TIME:LC_TCP_TIME);
					lightHandler.sendEmptyMessageDelayed(LC_TIMEOUT_WHAT, model == 1?LC_UDP_TIMEOUT:LC_TCP_TIMEOUT);
				}
				int sendRet = MinaService.send(cmd, udpIp);
				if(sendRet!=0){
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
					}
					MinaService.send(cmd, udpIp);
				}
			}
		}.start();
	}
	
	/**
	 * 初始化插座布局视图
	 */
	private void initSocketLayout() {
		updateImage = (ImageView) getView(R.id.updateImage);

		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) getView(R.id.title_content);
		// An empty or null name falls back to the default new-socket label.
		if (!"".equals(socket.getName()) && socket.getName() != null) 
			titleContent.setText(socket.getName());
		else 
			titleContent.setText(R.string.newSocket);
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setImageResource(R.drawable.more);
		titleMore.setVisibility(View.VISIBLE);
		titleMore.setOnClickListener(SocketCtrlActivity.this);

		// Same status-to-image mapping as setCtrlImg, here written out while the views are first
		// bound.
		socketControlBtn = (ImageView) getView(R.id.socketControlBtn);
		Map<String,Integer> deviceMap = DeviceStatusManage.getDeviceStatus();
		Map<String,Integer> nightMap = DeviceStatusManage.getNightStatus();
		Integer status = deviceMap.get(socket.getUid());
		Integer lightStatus = nightMap.get(socket.getUid());
		if(status!=null){
			if (status == 0) 
				socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoff));
			else if (status == 1) 
				socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipopened));
			else if (status == 2) 
				socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoffine));
		}else{
			socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoffine));
		}
		loading_iv1 = (ImageView) getView(R.id.loading_iv1);
		loading_iv2 = (ImageView) getView(R.id.loading_iv2);
		
		light =(ImageView) getView(R.id.socketLight);
		if(lightStatus!=null){
			if (lightStatus == 0) {
				light.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlightoff));
			}
			if (lightStatus == 1) {
				light.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlighton));
			}
			if (lightStatus == 2) {
				light.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlightoffline));
			}
		}else{
			light.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlightoffline));
		}
		
		// Touches are handled by custom listeners that hit-test the drawable's pixels, not by
		// click listeners.
		socketControlBtn.setOnTouchListener(new CtrlTouchListener());
		light.setOnTouchListener(new LightCtrlTouchListener());
		socketlight = new SceneAnimation(light, context, 1);

		// 注册设备广播接收者
		if(deviceReceiver!=null){
			BroadcastUtil.unregisterBroadcast(deviceReceiver, context);
			deviceReceiver = null;
		}
		deviceReceiver = new DeviceReceiver();
		BroadcastUtil.recBroadcast(deviceReceiver, context, Constant.socketCtrlAction);

		socketReconnectAction = new ReconnectAction(context);
		// 根据屏幕宽度计算规则项的宽度
		temp = PhoneUtil.getScreenPixels((Activity) context);
		// Tiles are one third of the screen width and square, e.g. 1080 px wide gives 360 px
		// tiles; spacer tiles get a third of that, 120 px.
		DEVICE_WIDTH_L = temp[0] * 225 / 675;
		setRulesList(socket.getUid());
		setCtrlImg();
		
		// Opens the electricity-quantity screen; no device data is passed in the intent.
		showElectricityquantity = (Button) getView(R.id.showElectricityquantity);
		showElectricityquantity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, ElectricityquantityActivity.class));
			}
		});
	}

	/**
	 * 设置规则列表
	 */
	private void setRulesList(String uid) {
		// Clearing errors are swallowed so the rebuild still proceeds.
		if (selectRule_ll != null) {
			try {
				selectRule_ll.removeAllViews();
			} catch (Exception e) {
			}
			selectRule_ll.destroyDrawingCache();
		} else {
			selectRule_ll = (ViewGroup) getView(R.id.selectRule_ll);
		}
		
		timings = new ArrayList<Timing>();
		// 添加定时的布局视图
		SelectSocketRuleListener socketRuleListener = new SelectSocketRuleListener();
		// 将查询的数据显示在选择定时规则的布局中
		timings = timingDao.queryAllTimmingByUid(wa.getU_id(),uid);
		// Tile order is the timings, then the add-timing tile, then the countdowns. With no
		// timings it becomes spacer, add tile, spacer, countdowns, so the lone add tile sits
		// between two invisible spacers.
		if (timings == null || timings.size() == 0) {
			selectRule_ll.addView(getRulesImageView(null, null, true));
		} else {
			for (Timing Timing : timings) {
				selectRule_ll.addView(getRulesImageView(socketRuleListener,Timing, true));
			}
		}
		// 添加 定时 图标
		Timing timing =new Timing();
		timing.setUid(uid);
		timing.setTimmingNo(-1);
		selectRule_ll.addView(getRulesImageView(socketRuleListener, timing, true));

		if (timings == null || timings.size() == 0) {
			selectRule_ll.addView(getRulesImageView(null, null, true));
		}

		// 添加计时的点击事件
		SelectSocketCountdownListener countdownListener = new SelectSocketCountdownListener();
		CountdownDao countdownDao = new CountdownDao(context);
		List<Countdown> countdownsList = countdownDao.queryCountdownByUid(MicroSmartApplication.getInstance().getU_id(), uid);
		// Countdowns always use the Countdown branch (flag false) and open CountdownSetActivity on
		// click.
		if (countdownsList != null && countdownsList.size() != 0) {
			for (Countdown countdown : countdownsList) {
				selectRule_ll.addView(getRulesImageView(countdownListener, countdown, false));
			}
		}
	}

	/**
	 * 获取规则的布局视图ImageView
	 * 
	 * @return
	 */
	private View getRulesImageView(View.OnClickListener socketRuleListener,Object object, boolean flag) {

		View view = LayoutInflater.from(context).inflate(R.layout.socket_rule_item, null);
		// 设置规则布局ImageView的大小
		view.setLayoutParams(new RelativeLayout.LayoutParams(DEVICE_WIDTH_L, DEVICE_WIDTH_L * 1));
		final ImageView showTimingorCountdown = (ImageView) view.findViewById(R.id.showTimingorCountdown);
		// 显示计时或者定时的图片（timeclock）
		final TextView showRule_week = (TextView) view.findViewById(R.id.showRule_week);// 星期
		final TextView showRule_date = (TextView) view.findViewById(R.id.showRule_date);// 时间
		final TextView showRule_name = (TextView) view.findViewById(R.id.showRule_name);// 设备名称
		final TextView showStatus = (TextView) view.findViewById(R.id.showStatus);// 开关状态
		// A null listener with a null object makes a spacer: narrow and INVISIBLE, so it still
		// takes up space.
		if(socketRuleListener==null&&object==null){
			view.setLayoutParams(new RelativeLayout.LayoutParams(DEVICE_WIDTH_L / 3, DEVICE_WIDTH_L * 1));
			view.setVisibility(View.INVISIBLE);
		}else{
			view.setOnClickListener(socketRuleListener);
			// flag true means object must be a Timing and false a Countdown; the cast fails on a
			// mismatch.
			if(flag){
				Timing timing = (Timing)object;
				if (timing.getTimmingNo() != -1) {
					// 获取定时的执行时间（字符串）
					String time = getTime(timing.getYear(), timing.getMonth(),
							timing.getDay(), timing.getHour(),
							timing.getMinute(), timing.getSecond(),
							timing.getWeek());
					String week = getWeeks(timing.getWeek());
					// With no weekday text only the time is shown; a one-off rule comes from
					// getTime as a full date-time.
					if (week == null || week.length() == 0) {
						showRule_date.setText(time);
					} else {
						// Weekday text over 10 characters is split after its fourth character onto
						// two lines.
						if (week.length() > 10) {
							String weekTop = week.substring(0, 4);
							String weekBottom = week.substring(4, week.length());
							showRule_week.setText(weekTop + "\n" + weekBottom);
						} else {
							showRule_week.setText(week);
						}
						showRule_date.setText(time);
					}

					showRule_name.setText(socket.getName());
					// 设备开关状态设置进当前的布局中
					String name = timing.getUtype() == 0?socket.getName():getString(R.string.nightLignt);
					// value 0 shows the close prefix; any other value shows open.
					if (timing.getValue() == 0) 
						showStatus.setText(getString(R.string.close)+ name);
					else 
						showStatus.setText(getString(R.string.open)+ name);
					
				} else {
					showTimingorCountdown.setImageResource(R.drawable.socket_addtiming);
					showRule_week.setText("");
					showRule_date.setText("");
					showRule_name.setText("");
					showStatus.setText(R.string.addTiming);
				}
				// The tag carries the Timing to SelectSocketRuleListener, which hands it to
				// TimerActivity.
				view.setTag(timing);
			}else{
				Countdown countdown = (Countdown)object;
				showRule_name.setText(socket.getName());
				String name = socket.getName();
				// Command 0xFF marks an unset countdown, shown as an add tile with 00:00:00.
				if (countdown.getCommand()==0xFF) {
					showRule_week.setText(R.string.surplusTime);
					showRule_date.setText("00:00:00");
					showStatus.setText(R.string.addCountdown);
				} else {
					// Remaining seconds are formatted by DateUtil; command 0 shows off, any other
					// value shows on.
					int second = countdown.getSecond();
					showRule_week.setText(R.string.surplusTime);
					showRule_date.setText(DateUtil.getTimeStr(context, second));
					if (countdown.getCommand()==0) {
						showStatus.setText(name + "-"	+ getString(R.string.off));
					} else {
						showStatus.setText(name + "-" + getString(R.string.on));
					}
				}
				// The tag carries the Countdown to SelectSocketCountdownListener.
				view.setTag(countdown);
			}
		}
		return view;
	}

	/**
	 * 得到执行时间的字符串
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param min
	 * @param sec
	 * @param week
	 * @return
	 */
	private String getTime(int year, int month, int day, int hour, int min,int sec, int week) {
		// Each field below 10 is left-padded with a zero, e.g. hour 9, minute 5, second 0 becomes
		// "09:05:00".
		String mon = "" + month;
		if (month < 10) 
			mon = "0" + month;
		
		String d = "" + day;
		if (day < 10) 
			d = "0" + day;
		
		String h = "" + hour;
		if (hour < 10) 
			h = "0" + hour;
		
		String m = "" + min;
		if (min < 10) 
			m = "0" + min;
		
		String s = "" + sec;
		if (sec < 10) 
			s = "0" + sec;
		String ret;
		// week 0 means a one-off rule and yields year-month-day plus time; any weekday mask yields
		// only the time.
		if (week == 0) {
			ret = year + "-" + mon + "-" + d + " " + h + ":" + m + ":" + s;
		} else {
			ret = h + ":" + m + ":" + s;
		}
		return ret;
	}

	/**
	 * 获取星期几
	 * 
	 * @param week
	 * @return
	 */
	private String getWeeks(int week) {
		Log.d("TimingAdapter", "week=" + week);
		// Mask 0xFF short-circuits to the every-day label, which is also cached in everyDay.
		if (week != 0xFF) {
			String[] weekArr = context.getResources().getStringArray(R.array.weeks);
			// Writes the weekday names to standard output for diagnostics only; nothing uses that
			// output.
			for (String str : weekArr)
				System.out.print(str + ",");
			System.out.println();

			// The mask is turned into a binary string. Characters from index 1 onward map in
			// reverse to the names: index 1 to weekArr[6], index 7 to weekArr[0]. Index 0 is
			// skipped, so weekArr needs at least seven entries.
			String weekStr = StringUtil.byte2BinaryString((byte) week);
			byte[] weeks = weekStr.getBytes();
			StringBuilder weekBuilder = new StringBuilder();
			LogUtil.d("TimingAdapter", "week=" + week + ",weekStr=" + weekStr);
			int len = weeks.length;
			for (int i = 1; i < len; i++) {
				if ((char) weeks[i] == '1') {
					weekBuilder.append(weekArr[7 - i] + ",");
					LogUtil.d("TimingAdapter", weekArr[7 - i] + ",i=" + i);
				}
			}
			String weeksStr = weekBuilder.toString();
			int strLen = weeksStr.length();
			// Drops the trailing comma; a mask with no days set returns "", and the tile then
			// shows only the time.
			return strLen > 0 ? weekBuilder.toString().substring(0,strLen - 1) : "";
		} else {
			everyDay = context.getString(R.string.everyDay);
			return everyDay;
		}
	}

	/**
	 * 停止控制插座的动画
	 */
	private void stopCtrlAnim(){
		// Clears the stop cap, both retry timers and codes 1, 2, 5 and 6 on socketHandler, so no
		// late message restarts or fails this attempt.
		socketHandler.removeMessages(stopAnimMsg);
		socketHandler.removeMessages(DC_RESEND_WHAT);
		socketHandler.removeMessages(DC_TIMEOUT_WHAT);
		socketHandler.removeMessages(1);
		socketHandler.removeMessages(2);
		socketHandler.removeMessages(5);
		socketHandler.removeMessages(6);
		// With the pending command cleared, a later reconnect success resends nothing for the
		// power button.
		currentCtrlSocketCmd = null;
		// The spin is cleared and the image restored only when the uid is non-empty; the stored
		// copy replaces socket when one exists.
		if (socket.getUid() != null && !"".equalsIgnoreCase(socket.getUid())) {
			WifiDevices stored = outletDao.queryOutletByUid(socket.getUid(), wa.getU_id());
			if (stored != null) {
				socket = stored;
			}
			Integer val = DeviceStatusManage.getDeviceStatus().get(socket.getUid());
			// No status entry is treated as offline, which selects the offline image.
			int status = 2;
			if(val!=null){
				status = val;
			}
			socketControlBtn.clearAnimation();
			if (status == 0) {// 关闭
				socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoff));
			} else if (status == 1) {// 打开
				socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipopened));
			} else {// 未知
				socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoffine));
			}
		}
	}
	
	/**
	 * Spins the view around its centre at 1000 ms per turn; a negative toDegrees such as -360
	 * turns it counterclockwise.
	 */
	public void rotata1(View v, float toDegrees) {
		RotateAnimation rotateAnimation = new RotateAnimation(0f, toDegrees,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		// The spin lasts until clearAnimation in stopCtrlAnim.
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		LinearInterpolator interpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(interpolator);
		v.startAnimation(rotateAnimation);
	}

	/**
	 * 停止控制小夜灯的动画
	 */
	private void stopCtrlLedAnim(){
		lightHandler.removeMessages(stopLedAnimMsg);
		lightHandler.removeMessages(LC_RESEND_WHAT);
		lightHandler.removeMessages(LC_TIMEOUT_WHAT);
		lightHandler.removeMessages(1);
		lightHandler.removeMessages(2);
		lightHandler.removeMessages(5);
		lightHandler.removeMessages(6);
		// Clearing the light command stops a reconnect success from resending it.
		currentCtrlLightCmd = null;
		int lightStatus = -1;
		Map<String,Integer> nightMap = DeviceStatusManage.getNightStatus();
		if(nightMap.get(socket.getUid())!=null){
			lightStatus = nightMap.get(socket.getUid());
		}
		// socketlight.stopAinm runs only when the night map holds a status for this uid.
		if(lightStatus!=-1){
			socketlight.stopAinm(lightStatus);
		}
	}
	
	@Override
	public void onPause() {
		// Ends both attempts and unregisters the listener, so nothing redraws while hidden;
		// onResume re-registers and rebuilds.
		super.onPause();
		stopCtrlAnim();
		stopCtrlLedAnim();
		CmdListenerManage.getInstance().removeSocketChangeListener(this);
		LogUtil.d("onPause()");
	}

	@Override
	public void onDestroy() {
		// lightHandler is set to null below, and DeviceReceiver returns early once either handler
		// is null.
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		if(popupwindow!=null&&popupwindow.isShowing()){
			popupwindow.dismiss();
		}
		if(socketHandler!=null){
			socketHandler.removeMessages(DC_RESEND_WHAT);
			socketHandler.removeMessages(DC_TIMEOUT_WHAT);
			socketHandler.removeCallbacksAndMessages(null);
		}
		if(lightHandler!=null){
			lightHandler.removeMessages(LC_RESEND_WHAT);
			lightHandler.removeMessages(LC_TIMEOUT_WHAT);
			lightHandler.removeCallbacksAndMessages(null);
			lightHandler = null;
		}
		if(deviceReceiver!=null){
			BroadcastUtil.unregisterBroadcast(deviceReceiver, context);
			deviceReceiver = null;
		}
		CmdListenerManage.getInstance().removeSocketChangeListener(this);
	}

	/**
	 * Routes broadcasts on socketCtrlAction by the int "flag": 255 carries raw device data, 256 is
	 * a table event, 258 a reconnect result, 12 a device going offline and 13 a device-info
	 * refresh.
	 */
	private class DeviceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG,"接收到广播");
			if(socketHandler==null || lightHandler==null){
				LogUtil.e(TAG,"onReceive()-handler为空");
				return;
			}
			// Both extras default to -1, which matches no branch below.
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			byte[] receData = intent.getByteArrayExtra("receData");

			if (flag == 255 && receData != null && socket.getUid()!=null) {
				// Bytes 4 and 5 read as 'd' and 'n' mark a network-status report. The uid is taken
				// as hex from byte 6 on and the status from byte 18, so the payload needs at least
				// 19 bytes.
				char h = (char) (receData[4] & 0xFF);
				char l = (char) (receData[5] & 0xFF);
				if (h == 'd' && l == 'n') {
					String rUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
					int netStatus = receData[18] & 0xFF;
					LogUtil.d(TAG, "设备网络状况接口,[" + rUid + "]网络状态：" + netStatus + "(1在线，0离线)");
					// Only an offline report for this uid acts: the loading images are cleared and
					// the power button shows offline; online reports change nothing here.
					if (netStatus == 0 && rUid.equals(socket.getUid())) {
						loading_iv1.clearAnimation();
                        loading_iv2.clearAnimation();
                        loading_iv1.setImageDrawable(null);
                        loading_iv2.setImageDrawable(null);
						if (socketControlBtn != null) {
							socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoffine));
						}
					}
				}
			} else if (flag == 256) {
				// Event 1 runs a network check; event 0x1A rebuilds the tile strip and both button
				// images.
				if (event == 1) {
					LogUtil.d(TAG, "有插座且在线才判断是否需要时钟同步");
					WifiUtil.checkNet(context);
				} else if (event == 0x1A) {
					setRulesList(socket.getUid());
					setCtrlImg();
				}
			}else if(flag == 258){
				LogUtil.i(TAG,"receive()-返回重连结果event="+event);
				// Reconnect success resends any pending command with isFirst true, so new resend
				// and timeout timers run and the second-send flags are cleared.
				if (event == 1000) {
					LogUtil.d(TAG,"receive()-重新发送控制请求");
					String ip = MinaService.outletUidToIpMap.get(socket.getUid());
					if(SocketModel.getModel(context, socket.getUid())==2){
						ip = MinaService.tcpHost;
					}
					if (currentCtrlSocketCmd != null) {
						isSecondSendCtrlCmd = false;
						ctrlDevice(currentCtrlSocketCmd,ip,true);
					}
					if (currentCtrlLightCmd != null) {
						isSecondSendLedCtrlCmd = false;
						ctrlNightLed(currentCtrlLightCmd,ip,true);
					}
				} else {
					// For 1001 and unknown events the image comes from the stored socket's own
					// status field, not the status map; 1002 only toasts offline. Every non-1000
					// result then ends both attempts.
					if (event == 1001) {
				        ToastUtil.showToast(context, R.string.connection_fail);
						if (socket.getUid() != null && !"".equalsIgnoreCase(socket.getUid())) {
					        int status =  socket.getStatus();
							loading_iv1.clearAnimation();
                            loading_iv2.clearAnimation();
                            loading_iv1.setImageDrawable(null);
                            loading_iv2.setImageDrawable(null);
							if (status == 0) {// 关闭
								socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoff));
							} else if (status == 1) {// 打开
								socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipopened));
							} else if (status == 2) {// 离线
								socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoffine));
							}
						}
					} else if(event == 1002){
						ToastUtil.showToast(context, R.string.socketOffline);
					}else{
					    ToastUtil.showToast(context, R.string.connection_fail);
						if (socket.getUid() != null && !"".equalsIgnoreCase(socket.getUid())) {
					        int status =  socket.getStatus();
							loading_iv1.clearAnimation();
                            loading_iv2.clearAnimation();
                            loading_iv1.setImageDrawable(null);
                            loading_iv2.setImageDrawable(null);
							if (status == 0) {// 关闭
								socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoff));
							} else if (status == 1) {// 打开
								socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipopened));
							} else if (status == 2) {// 离线
								socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoffine));
							}
						}
					}
					stopCtrlAnim();
					stopCtrlLedAnim();
				}
			}else if (flag == 12) {
				// Event 0 for this device's uid forces the offline image and ends both attempts.
				if(event==0&&socket.getUid().equals(intent.getStringExtra("uid"))){
					if (socketControlBtn != null) {// 设置为离线状态
						socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoffine));
						stopCtrlAnim();
                        stopCtrlLedAnim();
					}
				}
			} else if(flag == 13){
				// Event 255 rebuilds the rules and starts a version check. Events 11 and 259 break
				// to the call after the switch; all other events refresh the device and return.
				switch (event) {
				case 11:
					initModifyDeviceView(1);
					break;
				case 255:
					setRulesList(socket.getUid());// 将指定插座的定时和计时设置进集合
					initModifyDeviceView(0);
					return;
				case 259:
					break;
				case 260:
					initModifyDeviceView(1);
					return;
				default:
					initModifyDeviceView(1);
					return;
				}
				initModifyDeviceView(1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// title_more toggles the popup on the popwindow state; title_back closes the activity.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_more:
			if(popwindow==0){
				
				socketPop(v);
			}else if(popwindow==1){
				//表示菜单弹出来了，再次点击，关闭菜单
				if(popupwindow!=null&&popupwindow.isShowing()){
					popupwindow.dismiss();
				    popwindow=0;
				}		
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows the popup 5 px below the anchor and sets popwindow to 1. Listeners are reattached on
	 * every show, replacing earlier ones. A touch on the popup's background dismisses it and
	 * returns false, so the event is not consumed.
	 */
	private void socketPop(View v){
		// 产生一个PopupWindow实例
		popupwindow.showAsDropDown(v, 0, 5);// 下拉式弹出PopupWindow，第一个参数表示触发本
		// PopupWindow的视图对象，
		// 后两个分别表示PopupWindow的X和Y轴偏移量
		popwindow=1;
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();// /销毁popupwindow
					popwindow=0;
				}
				return false;
			}
		});
		
		updateIcon = (ImageView) customView.findViewById(R.id.updateIcon);
		// The update icon mirrors isNeed from the most recent version check.
		if(isNeed){
			updateIcon.setVisibility(View.VISIBLE);
		}else{
			updateIcon.setVisibility(View.GONE);	
		}

		Button socket_timer_manager = (Button) customView.findViewById(R.id.socket_timer_manager);
		socket_timer_manager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent timingIntent = new Intent(context, RuleActivity.class);
				// Passes the whole device object; the modify screen below gets only its uid.
				timingIntent.putExtra("wifiDevice", socket);
				startActivity(timingIntent);
				popupwindow.dismiss();// /销毁popupwindow
				popwindow=0;
			}
		});

		Button modify = (Button) customView.findViewById(R.id.modify);
		modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent socketintent = new Intent(context, ModifySocketActivity.class);
				socketintent.putExtra("device_ID", socket.getUid());
				startActivity(socketintent);
				popupwindow.dismiss();// /销毁popupwindow
				popwindow=0;
			}
		});
	}

	/**
	 * 控制插座按钮的监听
	 */
	private final class CtrlTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// While the 10 s stop cap is pending a control is in flight, so new touches are
			// refused.
			if(socketHandler.hasMessages(stopAnimMsg)){
				LogUtil.w(TAG,"控制动画还没有停止，不能控制插座");
				return false;
			}
			// A status missing from the map counts as 2, which the toggle below leaves unchanged.
			int status = 2;
			Map<String,Integer> deviceMap = DeviceStatusManage.getDeviceStatus();
			if(deviceMap.get(socket.getUid())!=null){
				status = deviceMap.get(socket.getUid());
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下动画
				// Requires a BitmapDrawable. Touch coordinates index the bitmap directly, so the
				// hit test assumes the image is drawn unscaled from the view's top-left.
				bitmap = ((BitmapDrawable) socketControlBtn.getDrawable()).getBitmap();
				int weight = bitmap.getWidth();
				int height = bitmap.getHeight();
				int x = (int) event.getX();
				int y = (int) event.getY();
				// A touch outside the bitmap falls through to the final return false.
				if ((x >= 0 && x < weight) && (y >= 0 && y < height)) {
					// A pixel value of 0 is fully transparent; returning false on ACTION_DOWN
					// leaves the gesture to the views underneath.
					if (bitmap.getPixel(x, y) == 0) {// 此点为透明的颜色，返回false,事件由底层View处理
						return false;
					} else {
						socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequiploading));
						rotata1(socketControlBtn, -360f);// 顺时针还是逆时针旋转
						LogUtil.e(TAG, "开始动画");
						return true;// 此点不为透明的颜色，返回true，自己处理这个事件
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Toggles 1 to 0 and 0 to 1; any other code, such as 2, is sent unchanged.
				if (status == 1) {
					status = 0;
				} else if (status == 0) {
					status = 1;
				}
				// checkNet returning -1 means no network, which cancels the spin and shows a
				// toast.
				if(WifiUtil.checkNet(context)!=-1){
					socketHandler.removeMessages(DC_RESEND_WHAT);
					socketHandler.removeMessages(DC_TIMEOUT_WHAT);
					socketHandler.removeMessages(stopAnimMsg);
					new VibratorUtil().setVirbrator(context);
					boolean isNeedCl = false;
					boolean isTcpWay = SocketModel.getModel(context, socket.getUid())==2;
					if(isTcpWay){
						Map<String,Integer> map = wa.getHasRtSockets_map();
						LogUtil.d(TAG, "有6的表示是没有登录成功。map="+map);
						// In TCP mode, a value of 6 in the remote-socket map marks a device that
						// must log in again before it can be controlled.
						if(map!=null&&map.containsKey(socket.getUid()) && map.get(socket.getUid())==6){
							LogUtil.e(TAG,"["+socket.getUid()+"]插座远程没有登录，需要先登录再控制");
							isNeedCl = true;
						}
						
					}
					// Reconnect only when the status is neither 0 nor 1 and a login is needed.
					// That path posts no stop cap and sets no pending command.
					if(status!=0 && status!=1 && isNeedCl){
						LogUtil.w(TAG,"插座离线，重新登录["+socket.getUid()+"]");
						List<WifiDevices> sockets = new ArrayList<WifiDevices>();
						sockets.add(socket);
						socketReconnectAction.reconnect(sockets, Constant.socketCtrlAction, 0);
					}else{
						LogUtil.d(TAG,"插座在线，发送控制指令");
						// The stop cap is posted first, then the command is built with the current
						// session id and sent with fresh timers.
						socketHandler.sendEmptyMessageDelayed(stopAnimMsg, stopAnimTime);
						LogUtil.w(TAG, "正在控制的插座：\n"+String.valueOf(socket));
						currentCtrlSocketCmd = CmdUtil.getCtrlOutletOnOffCmd(socket.getUid(), status, wa.getSessionId());
						isSecondSendCtrlCmd = false;
						String ip = MinaService.outletUidToIpMap.get(socket.getUid());
						if(SocketModel.getModel(context, socket.getUid())==2){
							ip = MinaService.tcpHost;
						}
						ctrlDevice(currentCtrlSocketCmd,ip,true);
					}
				}else{// 设置插座的状态为失败状态--初始化
					stopCtrlAnim();
					LogUtil.e(context, R.string.net_not_connect);
					ToastUtil.showToast(context, R.string.net_not_connect);
				}
				// Touch-up is always consumed, whichever branch ran.
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Night-light twin of CtrlTouchListener. It starts the SceneAnimation instead of a spin, does
	 * not vibrate, and reads the drawable's bitmap before checking the action, so every event
	 * requires a BitmapDrawable.
	 */
	private final class LightCtrlTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		    if(lightHandler.hasMessages(stopLedAnimMsg)){
		    	LogUtil.w(TAG,"控制动画还没有停止，不能控制插座");
		    	return false;
		    }else if(socket==null){
				return false;
			}
		    bitmap = ((BitmapDrawable)light.getDrawable()).getBitmap();
			int light_status =2;
			Map<String,Integer>lightMap =DeviceStatusManage.getNightStatus();
			if(lightMap.get(socket.getUid())!=null){
				light_status = lightMap.get(socket.getUid());
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下动画
				int weight = bitmap.getWidth();
				int height = bitmap.getHeight();
				int x = (int) event.getX();
				int y = (int) event.getY();
				if ((x >= 0 && x < weight) && (y >= 0 && y < height)) {
					if(bitmap.getPixel((int)event.getX(), (int)event.getY()) ==0){
						return false;
					}else{
						// On touch-down the image for the current state is set before the
						// animation starts; any code other than 1 or 2 uses the off image.
						if (light_status == 1) {
							light.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlighton));
						}else if(light_status == 2){
							light.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlightoffline));
						}else{
							light.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlightoff));
						}
						
						socketlight.startAinm();
						LogUtil.d(TAG, "开始动画");
						return true;
					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Same toggle as the power button: only 0 and 1 flip.
				if (light_status == 1) {
					light_status = 0;
				} else if (light_status == 0) {
					light_status = 1;
				}
				if(WifiUtil.checkNet(context)!=-1){
					lightHandler.removeMessages(LC_RESEND_WHAT);
					lightHandler.removeMessages(LC_TIMEOUT_WHAT);
					lightHandler.removeMessages(stopLedAnimMsg);
					boolean isNeedCl = false;
					boolean isTcpWay = SocketModel.getModel(context, socket.getUid())==2;
					if(isTcpWay){
						Map<String,Integer> map = wa.getHasRtSockets_map();
						LogUtil.d(TAG, "有6的表示是没有登录成功。map="+map);
						if(map!=null&&map.containsKey(socket.getUid()) && map.get(socket.getUid())==6){
							LogUtil.e(TAG,"["+socket.getUid()+"]插座远程没有登录，需要先登录再控制");
							isNeedCl = true;
						}
						
					}
					// Same reconnect-or-send choice as the power button, using the light's status
					// and lightHandler's stop cap.
					if(light_status!=0 && light_status!=1 && isNeedCl){
						LogUtil.w(TAG,"插座离线，重新登录["+socket.getUid()+"]");
						List<WifiDevices> sockets = new ArrayList<WifiDevices>();
						sockets.add(socket);
						socketReconnectAction.reconnect(sockets, Constant.socketCtrlAction, 0);
					}else{
						LogUtil.d(TAG,"插座在线，发送控制指令");
						lightHandler.sendEmptyMessageDelayed(stopLedAnimMsg, stopLedAnimTime);
						LogUtil.w(TAG, "正在控制的小夜灯：\n"+String.valueOf(socket));
						currentCtrlLightCmd = CmdUtil.getCtrlLightLedOnOffCmd(socket.getUid(), light_status, wa.getSessionId());
						isSecondSendLedCtrlCmd = false;
						String ip = MinaService.outletUidToIpMap.get(socket.getUid());
						if(SocketModel.getModel(context, socket.getUid())==2){
							ip = MinaService.tcpHost;
						}
						ctrlNightLed(currentCtrlLightCmd,ip,true);
					}
				}else{// 设置插座的状态为失败状态--初始化
					stopCtrlLedAnim();
					LogUtil.e(context, R.string.net_not_connect);
					ToastUtil.showToast(context, R.string.net_not_connect);
				}
				return true;
			}
			return false;
		}
	
	}
	
	/**
	 * 规则列表的OnClickListener时间监听器
	 */
	private class SelectSocketRuleListener implements View.OnClickListener {
		/**
		 * The add-timing tile's tag is a Timing with number -1, so TimerActivity receives that
		 * marker too.
		 */
		public void onClick(View v) {
			Intent intent = new Intent(context, TimerActivity.class);
			intent.putExtra("Timing", (Timing) v.getTag());
			startActivity(intent);
		}
	}

	private class SelectSocketCountdownListener implements View.OnClickListener {
		/**
		 * An unset countdown (command 0xFF) is passed on the same way as a set one.
		 */
		public void onClick(View v) {
			Intent intent = new Intent(context, CountdownSetActivity.class);
			intent.putExtra("countdown", (Countdown) v.getTag());
			startActivity(intent);
		}
	}

	@Override
	protected int getContentViewID() {
		return R.layout.layout_socket_ctrl;
	}

	/**
	 * Acts only for this device's uid. It cancels both buttons' resend and timeout timers, then
	 * posts refreshWhat so the redraw runs on myHandler's main-thread looper. The stop caps are
	 * left for myHandler to clear.
	 */
	@Override
	public void onSocketStatusChange(String uid,int status,int dimmer) {
		//设备状态改变
		if(uid.equals(socket.getUid())){
			socketHandler.removeMessages(DC_RESEND_WHAT);
			socketHandler.removeMessages(DC_TIMEOUT_WHAT);
			lightHandler.removeMessages(LC_RESEND_WHAT);
			lightHandler.removeMessages(LC_TIMEOUT_WHAT);
			myHandler.sendEmptyMessage(refreshWhat);
		}
	
	}
	
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			int msgWhat = msg.what;
			if(msgWhat==refreshWhat){
				int status = -1; 
				int lightStatus = -1;
				Map<String,Integer> deviceMap = DeviceStatusManage.getDeviceStatus();
				Map<String,Integer>nightMap = DeviceStatusManage.getNightStatus();
				if(deviceMap.get(socket.getUid())!=null){
					status =deviceMap.get(socket.getUid());
				}
				if(nightMap.get(socket.getUid())!=null){
					lightStatus = nightMap.get(socket.getUid());
				}
				
				// If either status is known, both attempts end and the images are redrawn; if
				// neither is, nothing changes and the stop caps still end the spins.
				if(status!=-1 || lightStatus !=-1){//有一个设备确定了的话，再停止动画
					myHandler.removeMessages(refreshWhat);
					stopCtrlAnim();
					stopCtrlLedAnim();
					if (lightStatus == 0) {
						light.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlightoff));
					}
					if (lightStatus == 1) {
						light.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlighton));
					}
					if(lightStatus == 2){
						light.setImageDrawable(context.getResources().getDrawable(R.drawable.nightlightoffline));
					}
					
					if (status == 0) {
						socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoff));
						socketControlBtn.invalidate();
					} else if (status == 1) {
						socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipopened));
						socketControlBtn.invalidate();
					} else if (status == 2) {
						socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoffine));
						socketControlBtn.invalidate();
					}
				}
			}
		};
	};
	
	/**
	 * Starts at refreshWhat, which is none of the 1000, 1001 or 1002 results.
	 */
	private int reConnEvent = refreshWhat;
	
	/**
	 * Records a reconnect result only for socketCtrlAction; reHandler reads it when message 40
	 * arrives.
	 */
	public void onDeviceReconnect(String destination,int event) {
		if(destination.equals(Constant.socketCtrlAction)){
			reConnEvent = event;
		}
	}
	
	/**
	 * Mirrors DeviceReceiver's flag 258 handling from the stored reConnEvent. It differs in taking
	 * the restored image from the status map (missing counts as offline) and in toasting ctrl_fail
	 * instead of connection_fail.
	 */
	@SuppressLint("HandlerLeak")
	private Handler reHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			int msgWhat = msg.what;
			if(reHandler!=null){
				if(msgWhat == 40){
					LogUtil.i(TAG,"receive()-返回重连结果event="+reConnEvent);
					if (reConnEvent == 1000) {
						LogUtil.d(TAG,"receive()-重新发送控制请求");
						String ip = MinaService.outletUidToIpMap.get(socket.getUid());
						if(SocketModel.getModel(context, socket.getUid())==2){
							ip = MinaService.tcpHost;
						}
						if (currentCtrlSocketCmd != null) {
							isSecondSendCtrlCmd = false;
							ctrlDevice(currentCtrlSocketCmd,ip,true);
						}
						if (currentCtrlLightCmd != null) {
							isSecondSendLedCtrlCmd = false;
							ctrlNightLed(currentCtrlLightCmd,ip,true);
						}
					} else {
						if (reConnEvent == 1001) {
							ToastUtil.showToast(context, R.string.ctrl_fail);
							if (socket.getUid() != null && !"".equalsIgnoreCase(socket.getUid())) {
								int status =  2;
								Integer val =  DeviceStatusManage.getDeviceStatus().get(socket.getUid());
								if(val!=null){
									status = val;
								}
								loading_iv1.clearAnimation();
								loading_iv2.clearAnimation();
								loading_iv1.setImageDrawable(null);
								loading_iv2.setImageDrawable(null);
								if (status == 0) {// 关闭
									socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoff));
								} else if (status == 1) {// 打开
									socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipopened));
								} else if (status == 2) {// 离线
									socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoffine));
								}
							}
						} else if(reConnEvent == 1002){
							ToastUtil.showToast(context, R.string.socketOffline);
						}else{
							ToastUtil.showToast(context, R.string.ctrl_fail);
							if (socket.getUid() != null && !"".equalsIgnoreCase(socket.getUid())) {
								int status =  2;
								Integer val =  DeviceStatusManage.getDeviceStatus().get(socket.getUid());
								if(val!=null){
									status = val;
								}
								loading_iv1.clearAnimation();
								loading_iv2.clearAnimation();
								loading_iv1.setImageDrawable(null);
								loading_iv2.setImageDrawable(null);
								if (status == 0) {// 关闭
									socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoff));
								} else if (status == 1) {// 打开
									socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipopened));
								} else if (status == 2) {// 离线
									socketControlBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.newmiequipoffine));
								}
							}
						}
						stopCtrlAnim();
						stopCtrlLedAnim();
					}
				}
			}
		}
	};
}
