/*
 * Runs the search step of adding a Wi-Fi device: on creation it checks that the phone is on Wi-Fi,
 * starts a Search and a 15-second countdown, and then waits for broadcasts. A broadcast reporting
 * a new device stops the countdown and shows a naming panel filled from the local device table,
 * while a report of no device, or the countdown running out, shows the failure panel. Saving a
 * changed name sends a modify-table command through TableManageAction, and the local rename runs
 * only when the matching reply broadcast arrives; an unchanged name is saved at once.
 * setViewVisible switches between the searching, naming and failure panels. The live Search is
 * stopped and unregistered before it is replaced and when the screen exits.
 */
package cc.miterio.bywioi.activity;

import android.app.Activity;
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
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.adddevice.activity.SmartaddguideActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.core.Search;
import cc.miterio.bywioi.core.TableManageAction;
import cc.miterio.bywioi.core.TableManager;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.EasyLinkFirstTimeConfigListener;
import cc.miterio.bywioi.util.FirstTimeConfig2;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

public class NewSmartSearchConfigActivity extends BaseFragmentActivity implements EasyLinkFirstTimeConfigListener {
	private static final String TAG = NewSmartSearchConfigActivity.class.getSimpleName();
	 private static final int NET_NOT_CONNECTED = 250;/**网络未链接*/ 
	private MicroSmartApplication wa;
	private MoreReceiver moreReceiver;
	private NetChangeReceiver netChangeReceiver;
	private ViewGroup setting_ll;
	private TextView persent_tv, aboutConfig_tv,aboutFind,inputname_hint;
	private LayoutInflater inflater;

	private PopupWindow popupWindow;
	/**
	 * Seconds left in the current search countdown. Because it is static, every instance of this
	 * activity shares it, and startSearch resets it.
	 */
	private static int lastTime;
	private LinearLayout config_content_ll;
	private ViewGroup config_title_ll;
	private ViewGroup complete_ll,sosuofail;
	private EditText socket_input_name;
	private Context mContext;
	private WifiDevicesDao wifiDevicesDao;
	private ReadTablesAction readTablesAction;
	private String newDid;
	private Button searchagain,complete,addDevice;
	private TextView titleContent;
	private TableManageAction tableAction;
	private Button complete_add_yunduo;
	private ImageView itemaddsetimage;
	private TextView saveonetext,savetwotext;
	private LinearLayout cameraaddend,savecameraly;
	private ImageView find_iv;
	private ImageView titleBack,titleMore;
	private TextView error_title;
	private ScreenInfo screenInfo;
	private int SELECTED_WIDTH_L;
	private FirstTimeConfig2 firstConfig2 = null;
	private int type;
	private final int addProgressMsg = 251;
	/**
	 * The running search. Each restart path calls stop and unReceiver on it before dropping it, so
	 * no two searches stay registered at once.
	 */
	private Search search;
	private int animTimeOut = 0;
	private int position = 1;
	private int phonewidth;
	private int phoneheight;
	private long exitTime=0;
	
	private int errorType = -1;
	/**
	 * True while a search countdown is running. A found-device broadcast clears it, so the next
	 * countdown tick does not reschedule itself.
	 */
	private boolean isOpening;
	
	@Override
	public void onEasyLinkFirstTimeConfigEvent(
			FtcEasyLinkEvent paramFtcEvent, Exception paramException) {
	}
	/**
	 * Countdown length in seconds, copied into lastTime each time a search starts.
	 */
	private int time=15;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The other views are looked up before findview runs, because findview writes to
		// itemaddsetimage, saveonetext and savetwotext when it picks the device type.
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		screenInfo = new ScreenInfo(this);
		SELECTED_WIDTH_L = screenInfo.getWidth() * 128 / 640;

		wifiDevicesDao = new WifiDevicesDao(mContext);
		readTablesAction = new ReadTablesAction(mContext);
		wa = MicroSmartApplication.getInstance();
		// The same flag value is set again in onResume, so it is restored whenever this screen
		// returns to the front.
		wa.setCurrentActivityFlag(7);
        tableAction = new TableManageAction(mContext);
        complete_add_yunduo = (Button) getView(R.id.complete_add_yunduo);
        complete_add_yunduo.setOnClickListener(this);
        itemaddsetimage = (ImageView) findViewById(R.id.itemaddsetimage);
        searchagain = (Button) getView(R.id.searchagain);
        searchagain.setOnClickListener(this);
        sosuofail = (ViewGroup) getView(R.id.sosuofail);
        saveonetext = (TextView) getView(R.id.saveonetext);
        savetwotext = (TextView) getView(R.id.savetwotext);
        cameraaddend = (LinearLayout) getView(R.id.cameraaddend);
        savecameraly = (LinearLayout) getView(R.id.savecameraly);
        complete = (Button) getView(R.id.complete);
        addDevice = (Button) getView(R.id.addDevice);
        complete.setOnClickListener(this);
        addDevice.setOnClickListener(this);

		if (moreReceiver != null) {
			BroadcastUtil.unregisterBroadcast(moreReceiver, mContext);
			moreReceiver = null;
		}

		moreReceiver = new MoreReceiver();
		// Receives search results, table-manage replies and rename events on
		// Constant.config_action. It is unregistered in onDestroy.
		BroadcastUtil.recBroadcast(moreReceiver, mContext, Constant.config_action);

		if (netChangeReceiver != null) {
			BroadcastUtil.unregisterBroadcast(netChangeReceiver, mContext);
			netChangeReceiver = null;
		}
		netChangeReceiver = new NetChangeReceiver();
		BroadcastUtil.recBroadcast(netChangeReceiver, mContext, Constant.netChangeAction);

		inflater = LayoutInflater.from(mContext);
		error_title=(TextView) getView(R.id.error_title);
		// findview has to run before startSearch, because it sets type from
		// NewAddDeviceGuideActivity.whatcamera and startSearch passes type into the new Search.
		findview();
		startSearch();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.layout_smartsearch_config;
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume()");
		wa.setCurrentActivityFlag(7);
	}

	/**
	 * Starts or restarts a search only when checkNet returns 1, the case the log treats as a Wi-Fi
	 * connection; any other value only shows a toast. A pending countdown tick is removed first so
	 * two tick chains never run together. The first tick is sent with no delay, so lastTime drops
	 * from 15 to 14 at once.
	 */
	public void startSearch() {
		int netStatus = WifiUtil.checkNet(mContext);
		if (netStatus != 1) {
			LogUtil.e(TAG, "无网络或不是WIFI连接");
			ToastUtil.showToast(mContext, R.string.not_wifi);
		} else {
			wa.setCurrentAciton(2);
			if (search != null) {
				search.stop();
				search.unReceiver();
				search = null;
			}
           if(countdownhandler.hasMessages(1))
       	{
       	       countdownhandler.removeMessages(1);
       	}
				lastTime = time;
				isOpening=true;
				countdownhandler.sendEmptyMessage(1);
			
			// The Search receives the current popupWindow reference, the constant 1 and the device
			// type chosen in findview.
			search = new Search(mContext, popupWindow,1,type);
				search.start();
			

		}
	}
	/**
	 * Repeats the search only when aboutFind is present and shows the findAgain text. It also
	 * vibrates and restarts the swing animation on find_iv. In every other case it just dismisses
	 * the popup.
	 */
	public void findConfirm(View v) {
		if (aboutFind != null&& aboutFind.getText().toString().trim().equals(mContext.getResources().getString(R.string.findAgain))) {
			int netStatus = WifiUtil.checkNet(mContext);
			if (netStatus != 1) {
				LogUtil.e(TAG, "findConfirm()-无网络或不是WIFI连接");
				ToastUtil.showToast(mContext, R.string.not_wifi);
			} else {
				LogUtil.d("再次发送查询所有插座指令");
				VibratorUtil vibratorUtil = new VibratorUtil();
				vibratorUtil.setVirbrator(mContext);
				find_iv.setAnimation(null);
				findAnima(find_iv);
				if (null != search) {
				search.stop();
					search.unReceiver();
					search = null;
				}
				search = new Search(mContext, popupWindow,1,type);
				search.start();

			}

		} else {
			LogUtil.d("aboutFind=" + aboutFind + ",text="
					+ (aboutFind != null ? aboutFind.getText().toString() : null));
			PopupWindowUtil.disPopup(popupWindow);
		}
	}
	/** 显示配置或搜索帮助弹窗 */
	public void showGuide(int type) {
		View view;
		if (type == 0) {
			view = inflater.inflate(R.layout.config_help_dialog, null);
			ImageButton close_confighelp = (ImageButton) view
					.findViewById(R.id.close_config_help_dialog);
			close_confighelp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupWindowUtil.disPopup(popupWindow);
				}
			});
		} else {
			view = inflater.inflate(R.layout.search_help_dialog, null);
			ImageButton close_searchhelp = (ImageButton) view
					.findViewById(R.id.close_search_help_dialog);
			close_searchhelp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PopupWindowUtil.disPopup(popupWindow);
				}
			});
		}
		// The new window replaces the field, so later dismiss calls act on this help popup, not on
		// an earlier one.
		popupWindow = null;
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		PopupWindowUtil.initPopup(popupWindow, mContext.getResources()
				.getDrawable(R.color.transparent));
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

	}

	/**
	 * Saves socketName for newDid under the current user through updInfraRed. A return of 0 swaps
	 * the naming form for the add-finished panel; any other value keeps the form and shows a
	 * failure toast.
	 */
	private void doNextSearch() {
		WifiDevicesDao outletDao = new WifiDevicesDao(mContext);
		String socketName = socket_input_name.getText().toString();
	    int ret = outletDao.updInfraRed(newDid, socketName, wa.getU_id());//添加设备成功并将设备重命名
	    if (ret == 0) {
	    	cameraaddend.setVisibility(View.VISIBLE);
	    	savecameraly.setVisibility(View.GONE);
		} else {
			ToastUtil.showToast(mContext, R.string.modifyOutlet_fail);
		}
	}

	private void findview() {

		config_title_ll = (ViewGroup) getView(R.id.config_title_ll);
		PhoneUtil.setLinearLayoutTitleHeight((Activity) mContext,config_title_ll, 96, -1);
		config_content_ll = (LinearLayout) getView(R.id.config_content_ll);
		PhoneUtil.setLinearLayoutTitleHeight((Activity) mContext,config_content_ll, 1040, -1);

		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.wifi_config_search);
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
		// whatcamera values 1, 11 and 12 select type 1 (smart socket), and 2, 21 and 22 select
		// type 2 (cloud remote). Any other value leaves type at 0 and keeps the generic title set
		// just above.
		if (NewAddDeviceGuideActivity.whatcamera == 1||NewAddDeviceGuideActivity.whatcamera == 11||NewAddDeviceGuideActivity.whatcamera == 12) {
			type = 1;
			itemaddsetimage.setImageResource(R.drawable.dtyij);
			titleContent.setText("智能插座配置");
			saveonetext.setText("智能插座添加成功");
			savetwotext.setText("是否继续添加智能插座");
		} else if(NewAddDeviceGuideActivity.whatcamera == 2||NewAddDeviceGuideActivity.whatcamera == 21||NewAddDeviceGuideActivity.whatcamera == 22){
			type = 2;
			itemaddsetimage.setImageResource(R.drawable.chk);
			titleContent.setText("云遥控配置");
			saveonetext.setText("云遥控添加成功");
			savetwotext.setText("是否继续添加云遥控");
		}

		int phonewidth = PhoneUtil.getViewWandH(this)[0];
		int i = PhoneUtil.getViewWandH(this)[1];

		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				(phonewidth * 140) / 640, (phonewidth * 140) / 640);
		setting_ll = (ViewGroup) getView(R.id.setting_ll);
		complete_ll = (ViewGroup) getView(R.id.complete_ll);
		inputname_hint = (TextView) getView(R.id.inputname_hint);
		socket_input_name = (EditText) getView(R.id.socket_input_name);

	}

	private WifiUtil getWiFiManagerInstance() {
		return new WifiUtil(
				mContext);
	}

	/**
	 * Swings the view between -20 and 60 degrees around a point at half its width and 90% of its
	 * height. Each sweep takes 2000 ms at a constant rate and reverses, repeating without end.
	 */
	public void findAnima(View v) {
		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation rotateAnimation = new RotateAnimation(-20, 60,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.9f);
		rotateAnimation.setDuration(2000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.REVERSE);
		LinearInterpolator li = new LinearInterpolator();
		rotateAnimation.setInterpolator(li);
		animationSet.addAnimation(rotateAnimation);

		v.startAnimation(animationSet);
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.d(TAG, "onPause()");

	}

	@Override
	public void onStop() {
		super.onStop();
		LogUtil.d(TAG, "onStop()");
	}

	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy()");
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
		if (null != moreReceiver) {
			BroadcastUtil.unregisterBroadcast(moreReceiver, mContext);
			moreReceiver = null;
		}
		if (null != netChangeReceiver) {
			BroadcastUtil.unregisterBroadcast(netChangeReceiver, mContext);
			netChangeReceiver = null;
		}
		if (null != persent_tv) {
			persent_tv.destroyDrawingCache();
			persent_tv = null;
		}
		if (null != aboutConfig_tv) {
			aboutConfig_tv.destroyDrawingCache();
			aboutConfig_tv = null;
		}
		if (null != aboutFind) {
			aboutFind.destroyDrawingCache();
			aboutFind = null;
		}
		if (find_iv != null) {
			find_iv.destroyDrawingCache();
			find_iv = null;
		}
		if (null != search) {
			search.stop();
			search.unReceiver();
		}
		// Dropping the pending tick stops the countdown from changing panels after the views are
		// released.
		countdownhandler.removeMessages(1);
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This case and next_operation_btn share the same rule: on Wi-Fi (status 1) they show the
		// searching panel and restart, and otherwise they only show a toast.
		case R.id.smart_search_iv:
			int netStatus = WifiUtil.checkNet(mContext);
			if (WifiUtil.checkNet(mContext) != 1) {
				ToastUtil.show(mContext, "请连接至wifi网络", Toast.LENGTH_LONG);
			} else {
				setViewVisible(2);
				startSearch();
			}
			break;
		case R.id.title_back:
			// The search is stopped and unregistered before finish so its receiver does not
			// outlive the screen.
			if (null != search) {
				search.stop();
				search.unReceiver();
				search=null;
			}
			finish();
			break;
		case R.id.errorcxpz:
			setViewVisible(1);
			break;
		case R.id.wifi_pwd_error_next:
			setViewVisible(1);
			break;
		case R.id.complete:
			Intent addDeviceintent = new Intent(NewSmartSearchConfigActivity.this,WioiBasedFragmentActivity.class);
			startActivity(addDeviceintent);
			WioiBasedFragmentActivity.showContent();
			finish();
			break;
		case R.id.addDevice:
			Intent completeintent = new Intent(NewSmartSearchConfigActivity.this,SmartaddguideActivity.class);
			startActivity(completeintent);
			finish();
			break;
		case R.id.complete_add_yunduo:
			editInfo();
			break;
		case R.id.next_operation_btn:
			if (WifiUtil.checkNet(mContext) != 1) {
				ToastUtil.show(mContext, "请连接至wifi网络", Toast.LENGTH_LONG);
			} else {
				setViewVisible(2);
				startSearch();
			}
			break;
		case R.id.searchagain:
			// startSearch shows its own toast when Wi-Fi is missing, so the searching panel is
			// shown only when the status is 1.
			startSearch();
			if (WifiUtil.checkNet(mContext) == 1) {
				setViewVisible(2);
			}
			break;

		default:
			break;
		}
	}

	private void editInfo() {

		modifySocket();
	}
	/**
	 * 修改插座
	 */
	private void modifySocket() {
		PopupWindowUtil.disPopup(popupWindow);
		WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, wa.getU_id());
		String outletName = socket_input_name.getText().toString().trim();
		if (wifiDevices == null) {
			ToastUtil.showToast(mContext, R.string.modifyOutlet_fail);
			return;
		}
		if (!outletName.equals(wifiDevices.getName())) {
			wifiDevices.setName(outletName);
			try{
				// The command is built with mode 1 for the outlet table. An exception while
				// building or sending it dismisses the popup and shows the failSet toast.
				byte[] buf = new TableManager().getModifyTableCmd(1, wifiDevices, "outlet");
				tableAction.tableManage(buf, wifiDevices, Constant.config_action, 4, true, 3);
			}catch (Exception e) {
				e.printStackTrace();
				PopupWindowUtil.disPopup(popupWindow);
				ToastUtil.showToast(mContext, R.string.failSet);
			}
		} else {
			doNextSearch();
		}
	}
	/**
	 * wifi是否可用
	 */
	private boolean wifiCheck() {
		boolean isRight = false;
		int netFlag = WifiUtil.checkNet(mContext);
		// checkNet -1 means no network at all and 2 or 3 mean a connection that is not Wi-Fi.
		// Every other value counts as usable, so the method returns true only for those.
		if (netFlag == -1) {
			ToastUtil.showToast(mContext, R.string.net_not_connect);
			LogUtil.e(TAG, mContext.getResources().getString(R.string.net_not_connect));
		} else if (netFlag != 2 && netFlag != 3) {
				isRight =  true;
		} else {
			ToastUtil.showToast(mContext, "请连接至wifi网络");
			LogUtil.e(TAG, mContext.getResources().getString(R.string.not_wifi));
		}
		return isRight;
	}

	private class MoreReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "接收到广播");
			// Every broadcast carries a flag that selects the case. Search results use the event
			// extra, table replies use receData, and a found device also carries a did extra.
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			String value = intent.getStringExtra("value");
			switch (flag) {
			case 257:// 查询是否有新设备
				LogUtil.d(TAG, "onReceive()-来自Search的广播");
				// Event 1 means no new device was found and shows the failure panel while the
				// countdown keeps running. Event 2 means a device was found, so the countdown
				// stops and the naming panel opens.
				if (event == 1) {// 搜索不到新插座
					setViewVisible(7);
					LogUtil.e(TAG, "onReceive()-搜索不到新插座");
				} else if (event == 2) {// 搜索到新插座
					setViewVisible(6);
					isOpening=false;
		       		if(countdownhandler.hasMessages(1))
		         	{
		         	    countdownhandler.removeMessages(1);
		         	}
					newDid = intent.getStringExtra("did");
					WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, wa.getU_id());
					if(wifiDevices != null){
						// Devices of type "2" get the cloud remote hint and the newIR default
						// name, and every other type gets the socket hint and the newSocket
						// default. A stored name is used only when it is not null and not empty.
						if(wifiDevices.getType().equals("2")){
							inputname_hint.setText("提示：建议为您的云遥控硬件取个独一无二的名字。");
							if(wifiDevices.getName()!=null&&!"".equals(wifiDevices.getName())){
								socket_input_name.setText(wifiDevices.getName());
							}else{
								socket_input_name.setText(R.string.newIR);
							}
						}else{
						inputname_hint.setText("提示：建议为您的wifi插座取个独一无二的名字。");
						if(wifiDevices.getName()==null||"".equals(wifiDevices.getName())){
							socket_input_name.setText(R.string.newSocket);
						}else{
							socket_input_name.setText(wifiDevices.getName());	
						}
						}
					}
				}
				break;
			
			
			case 262:
				break;
			case 260:
				if(receData!=null){
					LogUtil.d("返回表管理结果");
			        // The hex text built from receData with arguments 6 and 12 is compared with
			        // newDid. The rename finishes only for a reply about the device this screen
			        // just found.
			        String newUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
			        if (newDid.equals(newUid)) {
			        	PopupWindowUtil.disPopup(popupWindow);
			          doNextSearch();
			        }
				}else {
					// A reply with no payload is treated as a failed rename.
					ToastUtil.showToast(mContext, R.string.modifyOutlet_fail);
					PopupWindowUtil.disPopup(popupWindow);
				}
				break;
			case 13:
					// Event 255 retries modifySocket, event 11 reports a failed rename, and any
					// other event shows the sysCrash toast. The last two also dismiss the popup.
					switch (event) {
					case 255:
						modifySocket();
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
			default:
				break;
			}
		}
	}

	/** 网络变化广播 */
	private class NetChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "接收到网络变化广播");
			int flag = intent.getIntExtra("flag", -1);
			switch (flag) {
			// Flag 254 marks a network change. With no network at all a long toast appears, and in
			// every case the current SSID is only logged.
			case 254:
				int checkNet = WifiUtil.checkNet(context);
				if (checkNet == -1) {
					LogUtil.e(TAG, "无网络");
					ToastUtil.show(mContext, "无网络连接。。。", Toast.LENGTH_LONG);
				}
				LogUtil.d("接收到MINA广播");
				LogUtil.d("处于配置界面，需要实时显示当前连接的WIFI信息");
				LogUtil.d("ssid_et不为null");
				if (null != getWiFiManagerInstance().getCurrentSSID()
						&& getWiFiManagerInstance().getCurrentSSID().length() > 0) {
					LogUtil.i("获取到SSID:" + getWiFiManagerInstance().getCurrentSSID());
				} else {
					LogUtil.e("获取不到SSID");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Hides the searching, naming and failure panels, then shows one of them: 2 for searching, 6
	 * for naming and 7 for failure. Any other value, such as the 1 used by the error buttons,
	 * leaves all three hidden.
	 */
	private void setViewVisible(int pos) {
		setting_ll.setVisibility(View.GONE);
		complete_ll.setVisibility(View.GONE);
		sosuofail.setVisibility(View.GONE);
		position = -1;
		switch (pos) {
		case 2:
			setting_ll.setVisibility(View.VISIBLE);
			break;
		case 6:
			complete_ll.setVisibility(View.VISIBLE);
			break;
		case 7:
			sosuofail.setVisibility(View.VISIBLE);
			break;
		}
	}
	 /**
	  * Each message 1 counts lastTime down by one and, while the value is still 0 or more and
	  * isOpening holds, sends itself again after 1000 ms. Starting from 15, ticks at 0 s, 1 s, up
	  * to 15 s bring the value to -1, and that tick shows the failure panel. If a device is found
	  * first, isOpening is false and the chain stops without showing failure.
	  */
	 private Handler countdownhandler = new Handler() {
         public void handleMessage(Message msg) {
             switch (msg.what) {
                 case 1:
                     lastTime--;
                     if (lastTime >= 0&&isOpening) {
                     	countdownhandler.sendEmptyMessageDelayed(1, 1000);
                     } else if (lastTime == -1) {
                    	 setViewVisible(7);
                    	 isOpening=false;
                     }
                     break;
             }
         }
     };
	
}
