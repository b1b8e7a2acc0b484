/*
 * Runs the setup screen that hands a home Wi-Fi name and password to a new device and then finds
 * it on the local network. initView reads the joined network, and the config buttons call
 * config(), which saves a temporary network named "ssid<>password" and starts a 90-second
 * countdown on countdownhandler. An "ns" reply in MoreReceiver posts message 100, which removes
 * that network and starts a Search. The search result arrives as a broadcast that sets newDid and
 * opens the naming page. Renaming and Wi-Fi queries then go out through MDAction and DFAction, and
 * their replies come back through MoreReceiver and onYunduoDfChangeListener. setViewVisible is the
 * one page switch, and it records the page in position.
 */
package cc.miterio.bywioi.bamboo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.activity.SocketIndicateActivity;
import cc.miterio.bywioi.activity.WioiBasedFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DFAction;
import cc.miterio.bywioi.core.DFBase;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.core.MDBase;
import cc.miterio.bywioi.core.Search;
import cc.miterio.bywioi.core.TableManageAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.EasyLinkFirstTimeConfigListener;
import cc.miterio.bywioi.util.FirstTimeConfig2;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiTool;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.view.LoadingView;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.AddWifiActivity;
import cc.miterio.bywioi.yun.activity.YunconfigActivity;
import cc.miterio.bywioi.yun.activity.YunduoConfigActivity;
import cc.miterio.bywioi.yun.activity.adapter.WifiAdapter;
import cc.miterio.bywioi.yun.activity.wifi.WifiAdmin;
import cc.miterio.bywioi.yun.bo.YunMusicVersion;
import cc.miterio.bywioi.yun.dao.YunMusicVersionDao;

import com.linkcard.quick.IoTManagerNative;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements three callbacks: EasyLink events (the handler body is empty), taps on the Wi-Fi list,
 * and device replies carrying Wi-Fi data, which onYunduoDfChangeListener receives once dFListener
 * has registered this activity.
 */
public class BamConfigActivity extends BaseFragmentActivity implements EasyLinkFirstTimeConfigListener,AdapterView.OnItemClickListener,ICmdListener.YunduoDfChangeListener{
	
	/**
	 * The tag is taken from YunduoConfigActivity, so log lines written here carry that class's
	 * name.
	 */
	private static final String TAG = YunduoConfigActivity.class.getSimpleName();
	/**
	 * Static, so the value outlives any one instance of the activity; it is set to 2 when the
	 * progress ticks run out and when a search is repeated from findConfirm.
	 */
	private static int actionFlag = 1;
	private FirstTimeConfig2 firstConfig2 = null;
	private ListView listView;
	private LinearLayout progress_bar;
	/**
	 * Message code for the progress tick that handler reposts to itself once a second until
	 * animTimeOut passes 15000.
	 */
	private final int addProgressMsg = 251;
	private TextView persent_tv;
	private LayoutInflater inflater;
	private TextView aboutConfig_tv;
	private TextView aboutFind;
	private ImageView find_iv;
	private Context mContext;
	private LinearLayout invariant_status;
	private LinearLayout alternately_status;
	private LinearLayout quick_flash_status;
	private LinearLayout slow_flash_status;
	private LinearLayout three_slow_flash_status;
	private ImageView alternately_flash;
	private ImageView quick_flash_green;
	private ImageView slow_flash_green;
	private ImageView three_slow_flash_green;
	private MicroSmartApplication wa;
	/**
	 * Milliseconds counted by the addProgressMsg tick; it is reset to 0 when the tick chain stops.
	 */
	private int animTimeOut = 0;
	private PopupWindow popupWindow;
	private ProgressDialog proDialog;
	private LinearLayout config_content_ll ;
	private TextView titleContent;
	private ImageView titleBack;
	private ImageView titleMore;
	private ViewGroup config_title_ll ;
	private ImageView configSucc;
	private Button configagain;
	/**
	 * Index last passed to setViewVisible; onClick uses it so the step dots can only go back, and
	 * onKeyDown uses it to decide whether back needs a second press.
	 */
	private int position = 0;
	private WifiConfiguration mOldWifiCfg;
	private Button smart_config_iv;
	/**
	 * True while the configuration countdown is running; clearing it makes the next countdown tick
	 * stop reposting.
	 */
	private boolean isOpening;
	/**
	 * Seconds left in the configuration countdown. It is set from time (90) when configuration
	 * starts and goes down by one on each countdownhandler message.
	 */
	private static int lastTime;
	private WifiAdmin mWifiAdmin;// 对wi-fi管理的一个自定义类
    private IoTManagerNative IoTManager;
    private WifiManager mWifiManager;
	private TextView ssid_et;
    private EditText con_password;
	private String ip;

    /**
     * Time of the last back press that only showed a prompt, compared against a 1500 ms window in
     * onKeyDown.
     */
    private long exitTime=0;
    private boolean secondFail = false;

    private Button next_operation_btn;
    private LinearLayout initialize_point_ll;
    private ImageView initialize_point;
	private LinearLayout connect_network_point_ll;
	private ImageView connect_network_point;//连接成功点击
	private LinearLayout setting_point_ll;
	private ImageView setting_point;//智能配置的点
	private LinearLayout complete_point_ll;//完成的点
	private ImageView complete_point;//完成点击点击
	private ViewGroup initialize_ll;//初始界面
	private ViewGroup setting_ll;//智能配置
	private ViewGroup connect_network_ll;//连接网络
	private ViewGroup smartconfig_fail_ll;//智能配置出错界面
	private ViewGroup connect_wifi;//连接wifi
	private ViewGroup wifi_complete;//点击完成
	private ViewGroup complete_ll;//配置完成
	private ViewGroup error_wifi_ll;//wifi密码错误
	private ViewGroup error_twice_ll;
	private ViewGroup wifi_timeout_ll;

	private TextView indicate_light_hint;//查看指示灯状态的提示
	private TextView inputname_hint;
	private TextView smart_search_iv;
	private LinearLayout cross;
	private Button wifidevice_init_complete;
	private TextView error_explain_tv;//错误提示
	private Button wifi_pwd_error_next;
	private Search yunSearch;
	/**
	 * Wi-Fi names shown by the list; WifiAdapter is built on this object, and later lists reach
	 * the adapter through handler messages 0 and 4.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Starts from the "style" intent extra and is set to 2 by the success message 100. It picks
	 * what complete_add_yunduo does: 1 renames and opens the Wi-Fi list page, 2 renames and
	 * returns to the main screen.
	 */
	private int style=0;
	/**
	 * Wi-Fi state (1, 2 or 3) from the last joined-network reply. It is checked when the following
	 * list reply (type 5) arrives to choose between merging into the list and replacing it.
	 */
	private int DFACTION=0;
	private String name;
	private WifiAdapter adapter;
	/**
	 * Position in list of the network the device reported as joined; -1 means none, and then
	 * handler message 0 skips removeOtherSe.
	 */
	private int number=-1;
	private TextView isShow;
	private String mConnectedSsid;
	private String  mAuthString;
	private byte mAuthMode;
	private LinearLayout wifiLayout;
	/**
	 * Handler created with the activity, so handleMessage runs on the main thread and may touch
	 * views. Receivers and click handlers post codes to it: 100 success, 101/102 failure and
	 * timeout, addProgressMsg ticks, 0/4 list refreshes and 1/2/3 page switches.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (handler == null) {
				return;
			}
			switch (msg.what) {
			case NET_NOT_CONNECTED:
				PopupWindowUtil.disPopup(popupWindow);
				disAnim();
				ToastUtil.showToast(mContext, R.string.net_not_connect);
				break;
			// Posted 2 s after an "ns" reply. It stops the countdown so the timeout page cannot
			// appear, deletes the temporary "<>" network, swaps the configuring spinner for the
			// searching one and starts a Search with action 1. Setting style to 2 makes
			// complete_add_yunduo return to the main screen afterwards.
			case 100:
				LogUtil.i("智能配置插座成功");
				countdownhandler.removeMessages(1);
				isOpening=false;
				clearWifi();
				searchText.setText(R.string.searching);
				configing.setVisibility(View.INVISIBLE);
				configed.setVisibility(View.VISIBLE);
				configSucc.setVisibility(View.VISIBLE);
				searching.setVisibility(View.VISIBLE);
				searched.setVisibility(View.INVISIBLE);
				startYunSearch(1);
				style=2;
				break;
			// Failure: show the reason, then stop the progress tick and the transmission; an
			// exception from stopping is ignored, so the toast and log still run.
			case 101:
				if (aboutConfig_tv!=null) {
					aboutConfig_tv.setText(R.string.connect_fail);
				}
				try {
					handler.removeMessages(addProgressMsg);
					sendEasyLinkCmd(false);
				} catch (Exception e) {
				}
				ToastUtil.showToast(mContext, R.string.connect_fail);
				LogUtil.e(mContext, R.string.connect_fail);
				break;
			// Same as 101, but with the timeout text and no error log.
			case 102:
				if (aboutConfig_tv!=null) {
					aboutConfig_tv.setText(R.string.connect_timeout);
				}
				try {
					handler.removeMessages(addProgressMsg);
					sendEasyLinkCmd(false);
				} catch (Exception e) {
				}
				ToastUtil.showToast(mContext, R.string.connect_timeout);
				break;
			// Each tick reposts itself 1000 ms later while animTimeOut ≤ 15000. Starting from 0,
			// the value runs 0, 1000 … 15000 with a repost each time, reaching 16000, so the else
			// branch runs on the 17th tick, about 16 s in. It stops the transmission and resets
			// the counter.
			case addProgressMsg:
				if (animTimeOut<=15000) {
					handler.removeMessages(addProgressMsg);
					handler.sendEmptyMessageDelayed(addProgressMsg, 1000);
					animTimeOut+=1000;
				} else {
					handler.removeMessages(addProgressMsg);
					animTimeOut = 0;
					LogUtil.d(TAG, "配置时间到，停止发送数据并搜索插座");
					try {
						sendEasyLinkCmd(false);
					} catch (Exception e) {
					}
					actionFlag = 2;
				}
				break;
			// obj is the list built in onYunduoDfChangeListener. The adapter takes the list and,
			// when a joined network was found, is also given its index; the loading bar is hidden
			// either way.
			case 0:
				List<String> info=(List<String>) msg.obj;
				adapter.setList(info);
				if (number!=-1) {
					adapter.removeOtherSe(number);
				}
				progress_bar.setVisibility(View.GONE);


				break;
			// Posted 1 s after an "md" reply whose status byte is 0: show the wifi_complete page
			// with the Wi-Fi list area.
			case 1:
				setViewVisible(9);
				wifiLayout.setVisibility(View.VISIBLE);
				break;
			// Posted 1 s after an "md" reply whose status byte is 1: show the connect_wifi page.
			case 2:
				setViewVisible(8);
				break;
			// Posted 1 s after the cross is tapped: show the wifi_complete page with the hint and
			// the list area hidden.
			case 3:
				setViewVisible(9);
				isShow.setVisibility(View.GONE);
				wifiLayout.setVisibility(View.GONE);
				wifiLayout.setVisibility(View.INVISIBLE);
				break;
			// Gives the adapter a new list without touching the loading bar; complete_add_yunduo
			// sends it with the just-cleared list so old names vanish before new ones arrive.
			case 4:
				List<String> infos=(List<String>) msg.obj;
				adapter.setList(infos);
				break;
			default:
				break;
			}
		}
	};
	private static final int NET_NOT_CONNECTED = 250;
	private EditText socket_input_name;
	private String newDid;
	private DFAction dfAction;
	private WifiDevicesDao wifiDevicesDao;
	private Button complete_add_yunduo;
	private TableManageAction tableAction;
	private Button complete;
	private YunMusicVersionDao yunMusicVersionDao;
	private Button addDevice;
	private MDAction mdAction;
	private int MDACTION=0;
	private LoadingView configing;
	private LoadingView searching;
	private LinearLayout searched;
	private LinearLayout configed;
	private ViewGroup setting_bam;
	private ViewGroup bam_config_fail;
	private Button goAp;
	private String pwd;
	private TextView searchText;

	/**
	 * Deletes every saved network whose stored SSID contains "<>", which is the pattern config()
	 * uses for the temporary "ssid<>password" entry. Wi-Fi is switched on and a scan started
	 * before the configurations are read. It runs before each new config(), on success, on
	 * countdown timeout and in onDestroy, so the temporary entry does not stay in the phone's
	 * saved networks.
	 */
	private void clearWifi(){

		WifiTool wifiTool=new WifiTool(this);
		wifiTool.openWifi();
		wifiTool.startScan();
		List<WifiConfiguration> list2 =wifiTool.getConfiguration();
		if (list2!=null&&list2.size()>0){
			for (WifiConfiguration signle : list2) {
				int type=signle.networkId;

				// The stored SSID is wrapped in quotes, which does not affect this substring test.
				if (signle.SSID.contains("<>") ){

					wifiTool.removeNetwork(type);

				}
			}
		}

		wifiTool.openWifi();
	}

	/**
	 * Registers the two receivers, creates the helpers and DAOs, reads the current Wi-Fi and binds
	 * the views. With TYPE 1 it skips configuration and goes straight to searching.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext=this;
		dfAction=new DFAction(this);
		mdAction=new MDAction(mContext, 1);
		
		screenInfo = new ScreenInfo(this);
		// 128/640 of the screen width, i.e. 20 %: a 1080-pixel-wide screen gives 1080 * 128 / 640
		// = 216.
		SELECTED_WIDTH_L = screenInfo.getWidth() * 128 / 640;
		wifiDevicesDao=new WifiDevicesDao(mContext);
		yunMusicVersionDao=new YunMusicVersionDao(mContext);
		wa = MicroSmartApplication.getInstance();
		// The same flag is set again in onResume, so it is restored whenever this screen comes
		// back to the front.
		wa.setCurrentActivityFlag(28);
		tableAction=new TableManageAction(mContext);
		// Both extras default to 0 when the caller does not set them; TYPE must be read before
		// findview, which uses it to choose the title.
		style=getIntent().getIntExtra("style", 0);
		TYPE=getIntent().getIntExtra("TYPE", 0);
		
		//注册广播
		if (moreReceiver != null) {
			BroadcastUtil.unregisterBroadcast(moreReceiver, mContext);
			moreReceiver = null;
		}
		moreReceiver = new MoreReceiver();
		BroadcastUtil.recBroadcast(moreReceiver, mContext, Constant.config_action);
		
		//网络状态改变监听
		if (netChangeReceiver != null) {
			BroadcastUtil.unregisterBroadcast(netChangeReceiver, mContext);
			netChangeReceiver = null;
		}
		netChangeReceiver = new NetChangeReceiver();
		BroadcastUtil.recBroadcast(netChangeReceiver, mContext, Constant.netChangeAction);

		inflater = LayoutInflater.from(mContext);
		ssid_et = (TextView) getView(R.id.con_username);

		mWifiAdmin = new WifiAdmin(this);
		this.IoTManager = new IoTManagerNative();
		
		WifiInfo WifiInfo;
		int Address;

		/* SSID&IP初始化 */
		mWifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		// Must run before the TYPE branch below, because setViewVisible uses the page views bound
		// here.
		findview();
		if (mWifiManager.isWifiEnabled()) {
			WifiInfo = mWifiManager.getConnectionInfo();
			Address = WifiInfo.getIpAddress();
			ip = (Address & 0xFF) + "." + ((Address >> 8) & 0xFF) + "." + ((Address >> 16) & 0xFF)
					+ "." + 255;
			mConnectedSsid = WifiInfo.getSSID();
			int iLen = mConnectedSsid.length();
			// getSSID returns the name in double quotes when it can be shown as text; the quotes
			// are stripped so "Home" in quotes becomes Home for display and comparison.
			if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\""))
			{
				mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
			}

			ssid_et.setText(mConnectedSsid);
			// Takes the first scan result whose name matches the joined network. The checks run
			// from most to least specific, and WEP is tested before any WPA. For example,
			// "[WPA2-PSK-CCMP][ESS]" has WPA2-PSK and CCMP but no TKIP, so it gives "WPA2-PSK AES"
			// with mode 9. The open branch has no break, so a later matching access point can
			// still override it.
			List<ScanResult> ScanResultlist = mWifiManager.getScanResults();
			int len = ScanResultlist.size();
			for (int i = 0; i < len; i++) {
				ScanResult AccessPoint = ScanResultlist.get(i);
				if (AccessPoint.SSID.equals(mConnectedSsid)) {
					boolean WpaPsk = AccessPoint.capabilities.contains("WPA-PSK");
					boolean Wpa2Psk = AccessPoint.capabilities.contains("WPA2-PSK");
					boolean Wpa = AccessPoint.capabilities.contains("WPA-EAP");
					boolean Wpa2 = AccessPoint.capabilities.contains("WPA2-EAP");
					boolean Tkip = AccessPoint.capabilities.contains("TKIP");
					boolean AES = AccessPoint.capabilities.contains("CCMP");

					if (AccessPoint.capabilities.contains("WEP")) {
						mAuthString = "OPEN-WEP";
						mAuthMode = AuthModeWEPOPEN;
						break;
					} else if (WpaPsk && Wpa2Psk && AES && Tkip) {
						mAuthString = "WPA-PSK WPA2-PSK TKIP AES";
						mAuthMode = AuthModeWPA1PSKWPA2PSKTKIPAES;
						break;
					} else if (WpaPsk && Wpa2Psk && Tkip) {
						mAuthString = "WPA-PSK WPA2-PSK TKIP";
						mAuthMode = AuthModeWPA1PSKWPA2PSKTKIP;
						break;
					} else if (WpaPsk && Wpa2Psk && AES) {
						mAuthString = "WPA-PSK WPA2-PSK AES";
						mAuthMode = AuthModeWPA1PSKWPA2PSKAES;
						break;
					} else if (Wpa2Psk && AES && Tkip) {
						mAuthString = "WPA2-PSK TKIP";
						mAuthMode = AuthModeWPA2PSKTKIPAES;
						break;
					} else if (Wpa2Psk && Tkip) {
						mAuthString = "WPA2-PSK TKIP";
						mAuthMode = AuthModeWPA2PSKTKIP;
						break;
					} else if (Wpa2Psk && AES) {
						mAuthString = "WPA2-PSK AES";
						mAuthMode = AuthModeWPA2PSKAES;
						break;
					} else if (WpaPsk && AES && Tkip) {
						mAuthString = "WPA-PSK TKIP";
						mAuthMode = AuthModeWPAPSKTKIPAES;
						break;
					} else if (WpaPsk && Tkip) {
						mAuthString = "WPA-PSK TKIP";
						mAuthMode = AuthModeWPAPSKTKIP;
						break;
					} else if (WpaPsk && AES) {
						mAuthString = "WPA-PSK AES";
						mAuthMode = AuthModeWPAPSKAES;
						break;
					} else if (Wpa && Wpa2) {
						mAuthString = "WPA-EAP WPA2-EAP";
						mAuthMode = AuthModeWPA1EAPWPA2EAP;
						break;
					} else if (Wpa2) {
						mAuthString = "WPA2-EAP";
						mAuthMode = AuthModeWPA2EAP;
						break;
					} else if (Wpa) {
						mAuthString = "WPA-EAP";
						mAuthMode = AuthModeWPAEAP;
						break;
					} else {
						mAuthString = "OPEN";
						mAuthMode = AuthModeOpen;
					}

				}
			}
		}

		// TYPE 1 opens only the search step: it shows page 2 and starts searching if the phone is
		// on Wi-Fi, otherwise it asks the user to connect.
		if (TYPE==1) {
			if (WifiUtil.checkNet(mContext)!=1) {//无网络或不是无线
				ToastUtil.showToast(mContext, R.string.connect_wifi);
			} else {
				setViewVisible(2);
				startYunSearch(2);
			}
		}

	}
	
	@Override
	public void onResume(){
		super.onResume();
		LogUtil.d(TAG, "onResume()");
		wa.setCurrentActivityFlag(28);

	}
	
	/**
	 * Only starts when checkNet returns 1, which the existing comments treat as a Wi-Fi
	 * connection. A Search that is already running is stopped and its receiver removed before a
	 * new one is created, so at most one search is active. The Search is given the current
	 * popupWindow reference.
	 */
	public void startYunSearch(int actionflag){
		if (WifiUtil.checkNet(mContext)!=1) {
			LogUtil.e(TAG, "无网络或不是WIFI连接");
			ToastUtil.showToast(mContext, R.string.not_wifi);
		} else {
			wa.setCurrentAciton(2);
			if (yunSearch != null) {
				yunSearch.stop();
				yunSearch.unReceiver();
				yunSearch = null;
			}
			yunSearch = new Search(mContext, popupWindow, actionflag, 4);
			yunSearch.start();
		}
		
	}
	/**
	 * 查找设备的确认
	 * @param v
	 */
	public void findConfirm(View v){
		// When the label reads the "find again" text, the search runs again: the phone vibrates,
		// the rotation animation is restarted and actionFlag is set to 2. Any other label only
		// closes the popup.
		if (aboutFind != null && aboutFind.getText().toString().trim().equals(mContext.getResources().getString(R.string.findAgain))) {//再次查找否
			if (WifiUtil.checkNet(mContext)!=1) {//无网络或不是无线
				LogUtil.e(TAG, "findConfirm()-无网络或不是WIFI连接");
				ToastUtil.showToast(mContext, R.string.not_wifi);
			} else {
				LogUtil.d("再次发送查询所有插座指令");
				VibratorUtil vibrator = new VibratorUtil();
				vibrator.setVirbrator(mContext);
				find_iv.setAnimation(null);
				findAnima(find_iv);
				actionFlag=2;
			}
		} else {
			LogUtil.d("aboutFind="+aboutFind+",text="+(aboutFind == null ? null : aboutFind.getText().toString()));
			PopupWindowUtil.disPopup(popupWindow);// 关闭窗口
		}
	}


	/**
	 * Type 0 shows the device help layout and any other type the search help. The popup replaces
	 * the popupWindow field, and each close button dismisses whatever that field holds when
	 * tapped.
	 */
	public void showGuide(int type) {
		View view = null;
		if (type == 0) {//查看设备帮助
			view = inflater.inflate(R.layout.config_help_dialog, null);
			ImageButton close_confighelp = (ImageButton) view.findViewById(R.id.close_config_help_dialog);
			close_confighelp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PopupWindowUtil.disPopup(popupWindow);// 关闭窗口
				}
			});
		} else {
			view = inflater.inflate(R.layout.search_help_dialog, null);
			ImageButton close_searchhelp = (ImageButton) view.findViewById(R.id.close_search_help_dialog);
			close_searchhelp.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PopupWindowUtil.disPopup(popupWindow);// 关闭窗口
				}
			});
		}
		this.popupWindow = null;
		this.popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		PopupWindowUtil.initPopup(popupWindow, mContext.getResources().getDrawable(R.color.transparent));
		popupWindow.showAtLocation(
				view, Gravity.CENTER, 0, 0);
	}
	
	private int time = 90;
	private TextView stop_anim;
	private MoreReceiver moreReceiver;
	private NetChangeReceiver netChangeReceiver;
	/**
	 * Ticks once per second while configuration runs. Starting from lastTime 90, the first message
	 * makes it 89 and each tick reposts while the value stays ≥ 0, so about 91 s later it reaches
	 * -1. That tick removes the temporary network and shows the failure page 11. If isOpening
	 * turns false first, the chain stops without showing anything.
	 */
	private Handler countdownhandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				BamConfigActivity.lastTime-=1;

				if(BamConfigActivity.lastTime>=0&&isOpening){

					countdownhandler.sendEmptyMessageDelayed(1, 1000);

				}else if(BamConfigActivity.lastTime==-1) {
					countdownhandler.removeMessages(1);
					isOpening=false;


					clearWifi();
					setViewVisible(11);
				}
			}
		}
	};
	/**
	 * Saves the name typed for newDid through updInfraRed, clears the field and asks whether to
	 * add another device: the left button goes back to page 0, the right one closes the activity.
	 * Devices of type "2" and all others get the same prompt here.
	 */
	private void doNextSearch(){
		WifiDevicesDao outletDao=new WifiDevicesDao(mContext);

		String socketName = socket_input_name.getText().toString();
		outletDao.updInfraRed(newDid, socketName, wa.getU_id());
		socket_input_name.setText("");

		WifiDevices wifiDevices =wifiDevicesDao.queryOutletByUid(newDid, wa.getU_id());
		if (wifiDevices!=null&&wifiDevices.getType().equals("2")) {
			PromptPopUtil.getInstance().showPromptPopupWindow(mContext, getString(R.string.presentation),
					getString(R.string.configComplemt),
					getString(R.string.continueAdd),
					getString(R.string.cancel),
					new View.OnClickListener() {//左边按钮的监听器
						@Override
						public void onClick(View v) {
							PromptPopUtil.getInstance().dismissPop();
							setViewVisible(0);
						}
					}, new View.OnClickListener() {//右边按钮的监听器
						@Override
						public void onClick(View v) {
							PromptPopUtil.getInstance().dismissPop();
							finish();
						}
					});
		} else {
			PromptPopUtil.getInstance().showPromptPopupWindow(mContext, getString(R.string.presentation),
					getString(R.string.configComplemt),
					getString(R.string.continueAdd),
					getString(R.string.cancel),
					new View.OnClickListener() {//左边按钮的监听器
						@Override
						public void onClick(View v) {
							PromptPopUtil.getInstance().dismissPop();
							setViewVisible(0);
						}
					}, new View.OnClickListener() {//右边按钮的监听器
						@Override
						public void onClick(View v) {
							PromptPopUtil.getInstance().dismissPop();
							finish();
						}
					});
		}
	}

	private int errorType = -1;
	/**
	 * Binds every view this screen uses and attaches this activity as click listener. The adapter
	 * is created here on the shared list. The title depends on TYPE, so initView must have read
	 * the extra first.
	 */
	private void findview() {
		 configing=(LoadingView) findViewById(R.id.configing);
		 configed=(LinearLayout) findViewById(R.id.configed);
		 configSucc=(ImageView) findViewById(R.id.configSucc);
		 searchText=(TextView) findViewById(R.id.searchText);
		 searching=(LoadingView) findViewById(R.id.searching);
		 searched=(LinearLayout) findViewById(R.id.searched);
		 setting_bam=(ViewGroup) findViewById(R.id.setting_bam);
		 bam_config_fail=(ViewGroup) findViewById(R.id.bam_config_fail);
		 configagain=(Button) findViewById(R.id.configagain);
		configagain.setOnClickListener(this);
		goAp=(Button) findViewById(R.id.goAp);
		goAp.setOnClickListener(this);
		CheckBox showPwd_cb = (CheckBox) getView(R.id.show_password);
		con_password=(EditText) findViewById(R.id.con_password);



		// Switches the password field between hidden and visible; changing the input type moves
		// the cursor, so it is placed back at the end of the trimmed text.
		showPwd_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					con_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					con_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				con_password.setSelection(con_password.getText().toString().trim().length());
			}
		});
		smart_config_iv=(Button) findViewById(R.id.smart_config_iv);
		smart_config_iv.setOnClickListener(this);
		setting_type_iv = (ImageView) findViewById(R.id.setting_type_iv);
		setting_type_iv.setImageResource(R.drawable.img_);
		suggest = (TextView)findViewById(R.id.suggest);
		suggest.setText(R.string.wifilistSuggest);
		isShow = (TextView) findViewById(R.id.isShow);
		isShow.setText(R.string.bam_configSucc);
		wifiLayout = (LinearLayout) findViewById(R.id.wifiLayout);
		cross = (LinearLayout) findViewById(R.id.cross);
		cross.setOnClickListener(this);
		progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
		complete = (Button) findViewById(R.id.complete);
		complete.setOnClickListener(this);
		addDevice = (Button) findViewById(R.id.addDevice);
		addDevice.setOnClickListener(this);
		wifiname = (TextView) findViewById(R.id.wifiname);
		 listView = (ListView)findViewById(R.id.wifi_list);
		listView.setOnItemClickListener(this);
		adapter = new WifiAdapter(this, list);
		listView.setAdapter(adapter);
		searchagain =(Button)findViewById(R.id.searchagain);
		searchagain.setOnClickListener(this);
		config_title_ll = (ViewGroup) getView(R.id.config_title_ll);
		PhoneUtil.setLinearLayoutTitleHeight((Activity) mContext, config_title_ll, 96, -1);
		config_content_ll = (LinearLayout) getView(R.id.config_content_ll);
		PhoneUtil.setLinearLayoutTitleHeight((Activity) mContext, config_content_ll, 1040, -1);
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) getView(R.id.title_content);
		// TYPE 1 means the search-only flow, which gets its own title.
		if (TYPE==1) {
			titleContent.setText(R.string.bambooconfig);
		} else {
			titleContent.setText(R.string.bamConfig);
		}
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
		
		//添加步骤
		initialize_point_ll = (LinearLayout) getView(R.id.initialize_point_ll);
		initialize_point_ll.setOnClickListener(this);
		initialize_point = (ImageView) getView(R.id.initialize_point);
		connect_network_point_ll = (LinearLayout) getView(R.id.connect_network_point_ll);
		connect_network_point_ll.setOnClickListener(this);
		connect_network_point = (ImageView) getView(R.id.connect_network_point);
		setting_point_ll = (LinearLayout) getView(R.id.setting_point_ll);
		setting_point_ll.setOnClickListener(this);
		setting_point = (ImageView) getView(R.id.setting_point);
		complete_point_ll = (LinearLayout) getView(R.id.complete_point_ll);
		complete_point_ll.setOnClickListener(this);
		complete_point = (ImageView) getView(R.id.complete_point);
		indicate_light_hint = (TextView) getView(R.id.indicate_light_hint);
		indicate_light_hint.setOnClickListener(this);
		smart_search_iv= (TextView) getView(R.id.smart_search_iv);
		smart_search_iv.setOnClickListener(this);
		
		initialize_ll = (ViewGroup) getView(R.id.initialize_ll);
		setting_ll = (ViewGroup) getView(R.id.setting_ll);
		connect_network_ll = (ViewGroup) getView(R.id.connect_network_ll);
		smartconfig_fail_ll = (ViewGroup) getView(R.id.smartconfig_fail_ll);
		connect_wifi = (ViewGroup) getView(R.id.connect_wifi);
		wifi_complete = (ViewGroup) getView(R.id.wifi_complete);
		complete_ll = (ViewGroup) getView(R.id.complete_ll);
		
		inputname_hint = (TextView) getView(R.id.inputname_hint);
		socket_input_name = (EditText) getView(R.id.socket_input_name);
		
		complete_add_yunduo = (Button) getView(R.id.complete_add_yunduo);
		complete_add_yunduo.setOnClickListener(this);
	}

	/**
	 * 获取WiFi连接的管理类实例
	 */
	private WifiUtil getWiFiManagerInstance() {
		// Returns a new WifiUtil on each call; it is used for the gateway address and the current
		// SSID.
		return new WifiUtil(mContext);
	}
	
	/**
	 * 发送此命令
	 */
	private void sendEasyLinkCmd(boolean isStartEasyLink) throws Exception {//发送无线配置路由器命令
		// true builds a new FirstTimeConfig2 from the current inputs and starts transmitting.
		// false stops only if an instance exists, so onPause, the back key and the error paths can
		// all call it even when nothing was started.
		if (isStartEasyLink) {
			LogUtil.d(TAG, "sendEasyLinkCmd()-开始配置");
			try {
				firstConfig2 = getFirstTimeConfigInstance2(BamConfigActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}			
			firstConfig2.transmitSettings();//传播配置


		} else {
			LogUtil.d(TAG, "停止发送指令");
			if (firstConfig2 != null) {
				firstConfig2.stopTransmitting();

			}
			
		}
	}

	/**
	 * 实例化一个ftc的实例对象
	 */
	private FirstTimeConfig2 getFirstTimeConfigInstance2(
			EasyLinkFirstTimeConfigListener apiListener) throws Exception {

		// Collects the SSID shown on screen, the text of wifiPwd_et, a fixed device string, no
		// extra bytes and the gateway address from WifiUtil, and passes them with the listener to
		// FirstTimeConfig2.
		String ssidFieldTxt = ssid_et.getText().toString().trim();

		String passwdText = wifiPwd_et.getText().toString();
		String deviceInput = "EMW3161";
		byte[] totalBytes = null;
		
		
		return new FirstTimeConfig2(apiListener, passwdText, totalBytes,
				getWiFiManagerInstance().getGatewayIpAddress(), ssidFieldTxt, deviceInput);

	}

	/**
	 * 返回easy link的状态消息
	 */
	@Override
	public void onEasyLinkFirstTimeConfigEvent(EasyLinkFirstTimeConfigListener.FtcEasyLinkEvent paramFtcEvent,
			Exception paramException) {
		
	}
	
	/**
	 * Swings the view from -20 to 60 degrees around a point at half its width and 90 % of its
	 * height, over 2 s, reversing without end and at a steady speed.
	 */
	public void findAnima(View v){
		AnimationSet animationSet = new AnimationSet(true);// 创建动画集合
		RotateAnimation rotateAnimation = new RotateAnimation(-20, 60, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.9f);
		rotateAnimation.setDuration(2000);// 设置动画持续时间
		rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置动画重复执行次数
		rotateAnimation.setRepeatMode(Animation.REVERSE);

		LinearInterpolator li = new LinearInterpolator();
		rotateAnimation.setInterpolator(li);
		animationSet.addAnimation(rotateAnimation);
		v.startAnimation(animationSet);
	}

	/**
	 * Removes the reply listener so device answers that arrive after leaving the screen are not
	 * handled, and stops any transmission; a failure while stopping is ignored.
	 */
	@Override
	public void onPause() {
		super.onPause();
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(BamConfigActivity.this);
		try {
			sendEasyLinkCmd(false);
		} catch (Exception e) {
		}
		LogUtil.d(TAG, "onPause()");
	}

	/**
	 * Removes the reply listener again; removing it when it is not registered is also what
	 * dFListener relies on.
	 */
	@Override
	public void onStop() {
		super.onStop();
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(BamConfigActivity.this);
		LogUtil.d(TAG, "onStop()");
	}

	/**
	 * Unregisters both receivers, stops the search and drops pending countdown ticks so none runs
	 * after destruction. It also deletes the temporary "<>" network before the activity leaves the
	 * app's activity list.
	 */
	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy()");
		super.onDestroy();
		if (moreReceiver != null) {
			BroadcastUtil.unregisterBroadcast(moreReceiver, mContext);
			moreReceiver = null;
		}
		if (netChangeReceiver != null) {
			BroadcastUtil.unregisterBroadcast(netChangeReceiver, mContext);
			netChangeReceiver = null;
		}
		if (persent_tv != null) {
			persent_tv.destroyDrawingCache();
			persent_tv = null;
		}
		if (aboutConfig_tv != null) {
			aboutConfig_tv.destroyDrawingCache();
			aboutConfig_tv = null;
		}
		if (aboutFind != null) {
			aboutFind.destroyDrawingCache();
			aboutFind = null;
		}
		if (find_iv != null) {
			find_iv.destroyDrawingCache();
			find_iv = null;
		}
		if (yunSearch != null) {
			yunSearch.stop();
			yunSearch.unReceiver();
			yunSearch = null;
		}
		countdownhandler.removeMessages(1);
		clearWifi();
		System.gc();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Same "<>" filter as clearWifi, but it goes directly to WifiManager without turning Wi-Fi on
	 * or scanning first.
	 */
	private void ClearallZerolinkv14Ssid()
	{
		List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
		for (WifiConfiguration existingConfig : existingConfigs ){
			if (existingConfig.SSID.indexOf("<>") != -1) {
				mWifiManager.removeNetwork(existingConfig.networkId);
			}
		}
	}

	/**
	 * Drops any pending handler messages with codes 2, 5 and 11.
	 */
	private void disAnim() {
		handler.removeMessages(2);
		handler.removeMessages(2);
		handler.removeMessages(5);
		handler.removeMessages(11);
	}

	/**
	 * Joins the SSID and password as "ssid<>password": "Home" with "abc" gives "Home<>abc".
	 * Earlier temporary entries are deleted first, then this one is saved through
	 * WifiTool.CreateWifiInfo with mode 3 and the password. An empty SSID only shows a toast.
	 */
	private void config() {
		String ssidStr = ssid_et.getText().toString();
		String pwdStr = con_password.getText().toString();
		if (ssidStr != null && !"".equals(ssidStr)) {
			//以“ssid<>密码”为名添加网络，供设备获取配置信息
			ssidStr = ssidStr + "<" + ">" + pwdStr;
			clearWifi();
			WifiTool wifiTool = new WifiTool(this);
			wifiTool.openWifi();
			wifiTool.addNetwork(wifiTool.CreateWifiInfo(ssidStr, pwdStr, 3));
		} else {
			Toast.makeText(mContext, "请输入ssid", Toast.LENGTH_SHORT).show();
		}
	}
	
	private static final int AuthModeOpen = 0;
	private static final int AuthModeWEPOPEN = 1;
	private static final int AuthModeWEPSHARE = 2;
	private static final int AuthModeWPAEAP = 3;
	private static final int AuthModeWPA2EAP = 4;
	private static final int AuthModeWPA1EAPWPA2EAP = 5;
	private static final int AuthModeWPAPSKAES = 6;
	private static final int AuthModeWPAPSKTKIP = 7;
	private static final int AuthModeWPAPSKTKIPAES = 8;
	private static final int AuthModeWPA2PSKAES = 9;
	private static final int AuthModeWPA2PSKTKIP = 10;
	private static final int AuthModeWPA2PSKTKIPAES = 11;
	private static final int AuthModeWPA1PSKWPA2PSKAES = 12;
	private static final int AuthModeWPA1PSKWPA2PSKTKIP = 13;
	private static final int AuthModeWPA1PSKWPA2PSKTKIPAES = 14;
	private ImageView setting_type_iv;
	private TextView suggest;

	/**
	 * Click dispatch for every view bound in findview. Configuration, going back and finishing all
	 * stop any transmission or countdown before leaving.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.indicate_light_hint:
			startActivity(new Intent(mContext, SocketIndicateActivity.class));
			break;
		case R.id.smart_search_iv:
			if (WifiUtil.checkNet(mContext)!=1) {//未连接wifi
				ToastUtil.showToast(mContext, R.string.connect_wifi);
			}else{
				setViewVisible(10);

			}

			break;
		case R.id.configagain:
		// Shows page 12, saves the temporary network and resets the spinners. The countdown
		// restarts at time (90). Pending ticks are removed before the first one is sent so only
		// one chain runs; two chains would take two seconds off lastTime each second.
		case R.id.smart_config_iv:
			setViewVisible(12);

			config();
			configing.setVisibility(View.VISIBLE);
			configed.setVisibility(View.INVISIBLE);
			configSucc.setVisibility(View.INVISIBLE);
			searching.setVisibility(View.INVISIBLE);
			searched.setVisibility(View.VISIBLE);
			lastTime=time;
			isOpening=true;

			if (countdownhandler.hasMessages(1)) {
				countdownhandler.removeMessages(1);
			}
			countdownhandler.sendEmptyMessage(1);

				break;
			// Switches to YunconfigActivity with type 2 and closes this screen.
			case R.id.goAp:
				Intent id = new Intent(mContext, YunconfigActivity.class);
				id.putExtra("type",2);
				startActivity(id);

				finish();
				break;
			// Stops transmitting and shows page 3 one second later through handler message 3.
			case R.id.cross:
			try{
				sendEasyLinkCmd(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessageDelayed(3, 1000);


			break;
		case R.id.title_back:

			try {
				sendEasyLinkCmd(false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			finish();
			break;
		// The step dots only go back: the target index must be lower than position, and page 6
		// (the naming page) locks them. From page 8, tapping the first dot goes to page 0; from
		// page 6 nothing happens.
		case R.id.initialize_point_ll:
			if (position > 0&&position!=6) {
				setViewVisible(0);
			}
			break;
		case R.id.connect_network_point_ll:
			if (position > 1&&position!=6) {
				setViewVisible(1);
			}
			break;
		case R.id.setting_point_ll:
			if (position > 2&&position!=6) {
				setViewVisible(2);
			}
			break;
		// Opens the main activity, asks it to show its content and closes this screen.
		case R.id.complete:
			Intent intent=new Intent(mContext, WioiBasedFragmentActivity.class);
			startActivity(intent);
			WioiBasedFragmentActivity.showContent();
			finish();
			break;
		case R.id.addDevice:
			finish();
			break;
		
		// Style 1 empties the list on screen, sends the rename and opens page 8 with the loading
		// bar shown until the Wi-Fi list arrives. Style 2 sends the rename and returns to the main
		// screen. Any other style does nothing.
		case R.id.complete_add_yunduo:
			if (style==1) {
				list.clear();
				Message message=new Message();
				message.what=4;
				message.obj=list;
				handler.sendMessage(message);
				modifySocket();

				setViewVisible(8);

				progress_bar.setVisibility(View.VISIBLE);
			}else if (style==2) {
				modifySocket();
				Intent intent2=new Intent(mContext, WioiBasedFragmentActivity.class);
				startActivity(intent2);
				WioiBasedFragmentActivity.showContent();
				finish();
				
			}
			break;
			// Repeats the device search, on Wi-Fi only, from page 2.
			case R.id.searchagain:
			if (WifiUtil.checkNet(mContext)!=1) {//无网络或不是无线
				ToastUtil.showToast(mContext, R.string.connect_wifi);
			} else {
				setViewVisible(2);
				startYunSearch(2);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the SSID, password and the authentication mode found in initView to
	 * IoTManagerNative.StartSmartConnection.
	 */
	private void Zerolink2()
	{
		String SSID = ssid_et.getText().toString();
		String Password = con_password.getText().toString();
		Log.d(TAG, "Smart connection with : ssid = " + SSID);
		this.IoTManager.StartSmartConnection(SSID, Password, mAuthMode);
	}
	
	private String strZeroLinkV14Cmd;
	/**
	 * Saves a hidden, keyless network whose SSID is "ssid<>password" in quotes, then enables it
	 * and reconnects. addNetwork returns a negative id on failure, and then nothing is enabled.
	 * Any existing configuration for the plain SSID is kept in mOldWifiCfg.
	 */
	void zerolinkv14_start() {
		String SSID = ssid_et.getText().toString();
		String Password = con_password.getText().toString();
		strZeroLinkV14Cmd = SSID + "<>" + Password;
		Log.d(TAG, "zerolinkv14 sendcmd string: ssid = " + SSID);
		mOldWifiCfg = mWifiAdmin.IsExsits(SSID);
		WifiConfiguration config = new WifiConfiguration();

		//Hidden ap SSID
		config.SSID = "\"" + strZeroLinkV14Cmd + "\"";
		config.hiddenSSID = true;
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

		int id = 0;

		id =mWifiManager.addNetwork(config);

		if (id>=0) {
			mWifiManager.enableNetwork(id, true);
			mWifiManager.reconnect();
		}
	}

	
	/**
	 * Sends a rename only when the typed name differs from the stored one. MDACTION is set to 1 so
	 * the reply, which arrives in MoreReceiver under flag 1012, is handled as the rename result.
	 * If the name is unchanged and style is 1, it goes straight to the Wi-Fi status query. An
	 * encoding failure hides the loading bar and shows a failure toast.
	 */
	private void modifySocket(){
		WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, wa.getU_id());
		String outletName = socket_input_name.getText().toString().trim();
		if (!wifiDevices.getName().equals(outletName)) {
			wifiDevices.setName(outletName);
			try {
				MDACTION = 1;
				byte[] md = MDBase.getEditDeviceInfoControl(
						wifiDevices.getUid(),
						 0,
						outletName);
				mdAction.mdControl(md, wifiDevices, Constant.config_action,true);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				progress_bar.setVisibility(View.GONE);
				ToastUtil.showToast(mContext, R.string.failSet);
			}
		} else {
			if (style==1) {
				searchWifiStatus();
			}
		}
	}

	/**
	 * Asks newDid for its Wi-Fi name list (request type 5). The session id is sent only for
	 * devices whose SocketModel is 2 and is 0 otherwise. dFListener runs first so the reply
	 * reaches onYunduoDfChangeListener.
	 */
	private void doSearch() {
		WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, wa.getU_id());
		if (wifiDevices != null) {
			int sessionId = 0;
			if (SocketModel.getModel(mContext, wifiDevices.getUid()) == 2) {
				sessionId = wa.getSessionId();
			}
			dFListener();
			byte[] df = DFBase.getWIFIList(
					newDid, sessionId, 5);
			dfAction.dfControl(df, wifiDevices, Constant.config_action,true,4);
		}
	}
	
	/**
	 * Like doSearch, but it asks for the network the device has joined (request type 6) and uses
	 * the device's uid and the Wi-Fi-set action.
	 */
	private void searchWifiStatus(){
		WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, wa.getU_id());
		if (wifiDevices != null) {
			int sessionId = 0;
			if (SocketModel.getModel(mContext, wifiDevices.getUid()) == 2) {
				sessionId = wa.getSessionId();
			}
			dFListener();
			byte[] df = DFBase.getWIFIList(
					wifiDevices.getUid(), sessionId, 6);
			dfAction.dfControl(df, wifiDevices, Constant.yunduoWifiSet_action, true,4);
		}
	}

	/**
	 * Removing before adding keeps this activity registered once, however many requests are sent.
	 */
	private void dFListener() {
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
	}

	private String ssid;
	private TextView wifiname;
	private EditText wifiPwd_et;
	private int SELECTED_WIDTH_L;
	private ScreenInfo screenInfo;
	private int TYPE;
	private Button searchagain;

	

	/**
	 * Hides every page and resets all four step dots, then shows the page for the index and
	 * highlights its dot. Indexes 1, 4, 5 and 7 only highlight a dot and leave every page hidden,
	 * and unknown indexes show nothing. The index is kept in position.
	 */
	private void setViewVisible(int index) {
		position = index;
		initialize_ll.setVisibility(View.GONE);
		setting_ll.setVisibility(View.GONE);
		smartconfig_fail_ll.setVisibility(View.GONE);
		connect_wifi.setVisibility(View.GONE);
		wifi_complete.setVisibility(View.GONE);
		complete_ll.setVisibility(View.GONE);
		connect_network_ll.setVisibility(View.GONE);
		
		bam_config_fail.setVisibility(View.GONE);
		setting_bam.setVisibility(View.GONE);

		initialize_point.setImageResource(R.drawable.yunduo_point_a);
		connect_network_point.setImageResource(R.drawable.yunduo_point_a);
		setting_point.setImageResource(R.drawable.yunduo_point_a);
		complete_point.setImageResource(R.drawable.yunduo_point_a);
		switch (index) {
		case 0:
			initialize_ll.setVisibility(View.VISIBLE);
			initialize_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 1:
			connect_network_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 2:
			setting_ll.setVisibility(View.VISIBLE);
			connect_network_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 3:
			smartconfig_fail_ll.setVisibility(View.VISIBLE);
			connect_network_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 4:
			setting_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 5:
			connect_network_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 6:
			complete_ll.setVisibility(View.VISIBLE);
			setting_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 7:
			setting_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 8:
			connect_wifi.setVisibility(View.VISIBLE);
			setting_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 9:
			wifi_complete.setVisibility(View.VISIBLE);
			complete_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 10:
			connect_network_ll.setVisibility(View.VISIBLE);
			break;
		case 11:
			bam_config_fail.setVisibility(View.VISIBLE);
			break;
		case 12:
			setting_bam.setVisibility(View.VISIBLE);

			break;
		default:
			break;
		}
	}
	/**
	 * 
	 * 返回当前界面的布局文件
	 */
	@Override
	protected int getContentViewID() {
		// Layout used by the base activity for this screen.
		return R.layout.layout_bam_config;
	}


	/**
	 * Only on page 2 does back need a second press. The first press shows a prompt that matches
	 * TYPE and records the time. A second press within 1500 ms stops transmitting and leaves, so
	 * presses 1000 ms apart exit and presses 2000 ms apart prompt again.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (position==2){
				if ((System.currentTimeMillis()-exitTime) > 1500)
				{
					if (TYPE==1) {
						ToastUtil.show(mContext, R.string.search_prompt, 1);
					} else {
						ToastUtil.show(mContext, R.string.config_prompt, 1);
					}
				exitTime = System.currentTimeMillis();
				} else {
					try {
					sendEasyLinkCmd(false);
				} catch (Exception e) {
					e.printStackTrace();
				}


				flag = super.onKeyDown(keyCode, event);

				}
			}else {
				flag = super.onKeyDown(keyCode, event);}

		}else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}
	/**
	 * The position parameter hides the field of the same name, so a tap never changes the recorded
	 * page. The chosen network name and the device record for newDid are passed to AddWifiActivity
	 * with type 1.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		String name = list.get(position);
		Toast.makeText(mContext, name, Toast.LENGTH_SHORT).show();
		wifiname.setText(name);
		WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, wa.getU_id());
		Intent intent=new Intent(mContext, AddWifiActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("type", 1);
		intent.putExtra("wifiDevices", wifiDevices);
		startActivity(intent);


	}

	/**
	 * Fires DF_TIMEOUT_WHAT 15 s after a status reply leads to a list request. The list reply
	 * removes it, so the toast appears only when no list arrives in time.
	 */
	private Handler mHandler=new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.what==What.DF_TIMEOUT_WHAT) {
					ToastUtil.showToast(mContext, R.string.getWifi_outtime);
				}

			}
	};

	/**
	 * Limits a copy to the bytes left after offset, never below zero. For a 40-byte buffer and
	 * offset 27, a length of 20 gives min(20, 13) = 13, and an offset past the end gives 0.
	 */
	private static int boundedLength(byte[] buf, int offset, int length) {
		return Math.max(0, Math.min(length, buf.length - offset));
	}

	//yunduo接收重新获取的WIFI名
	@Override
	public void onYunduoDfChangeListener(final String uid, final byte[] buf, final int type) {
		// The device's answer comes on the link's receiving thread; the views belong to the main thread.
		if (Looper.myLooper() != Looper.getMainLooper() && BamConfigActivity.this != null) {
			BamConfigActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					onYunduoDfChangeListener(uid, buf, type);
				}
			});
			return;
		}
		// Each registration serves one reply; doSearch and searchWifiStatus register again through
		// dFListener before their next request.
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(
				BamConfigActivity.this);
		// At least 27 bytes are needed so that offsets 25 and 26 can be read.
		if (buf != null && buf.length > 26) {
			// A list reply (type 5) gets state 0, so none of the three state branches below runs
			// for it.
			int wifiStatus = type == 6 ? buf[25] & 0xff : 0;// the state, in a joined-network reply only
			// The name-list length read from offset 25 by StringUtil.byte2Int2; only list replies
			// use it.
			int wifiLens = StringUtil.byte2Int2(buf, 25);

			// States 3 and 2 each show their own message, record the state and request the Wi-Fi
			// list, arming the 15 s timeout.
			if(wifiStatus == 3){
				ToastUtil.showToast(mContext, R.string.unconfig);
				DFACTION=3;
				doSearch();
				mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000);
			}else if (wifiStatus==2) {
				ToastUtil.showToast(mContext, R.string.connectFail);
				DFACTION=2;
				doSearch();
				mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000);
			} else if (wifiStatus==1) {
				DFACTION=1;
				int wifi = buf[26] & 0xff;
				byte[] wifiNameBuf = new byte[boundedLength(buf, 27, wifi)];
				for (int i = 0; i < wifiNameBuf.length; i++) {
					wifiNameBuf[i] = buf[i + 27];
				}
				name = StringUtil.bytesToUtf8String(wifiNameBuf);
				name=name.trim();
				doSearch();
				mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000);
			}

			// After state 1, the reply's names are merged into the existing list. The text holds
			// names in quotes separated by a space: "Home" "Office" loses its first and last
			// characters and is split on the quote-space-quote, giving Home and Office. Names
			// already present are skipped, and number becomes the index of the joined network.
			if (DFACTION==1 && type == 5) {
				mHandler.removeMessages(What.DF_TIMEOUT_WHAT);
				byte[] wifiNameBuf1 = new byte[boundedLength(buf, 27, wifiLens)];
				for (int i = 0; i < wifiNameBuf1.length; i++) {
					wifiNameBuf1[i] = buf[i + 27];
				}
				String wifiNames = StringUtil.bytesToUtf8String(wifiNameBuf1);
				wifiNames=wifiNames.trim();

				if (!"".equals(wifiNames)) {
					String[] values = wifiNames.substring(1, wifiNames.length() - 1).split("\" \"");
					for (int i = 0; i < values.length; i++) {
						if (!list.contains(values[i])) {
							list.add(values[i]);
							Log.v("ee", values[i]);
						}
					}
					for (int i = 0; i < list.size(); i++) {
						if (!"".equals(name)&&name!=null) {
							if (name.equals(list.get(i))) {
								number = i;
							}
						}

					}

					Message message=new Message();
					message.what=0;
					message.obj=list;
					handler.sendMessage(message);
				} else {
					progress_bar.setVisibility(View.GONE);
				}

			}else if ((DFACTION==2||DFACTION==3) && type == 5) {
				mHandler.removeMessages(What.DF_TIMEOUT_WHAT);
				byte[] wifiNameBuf = new byte[boundedLength(buf, 27, wifiLens)];
				for (int i = 0; i < wifiNameBuf.length; i++) {
					wifiNameBuf[i] = buf[i + 27];
				}
				String wifiNames = StringUtil.bytesToUtf8String(wifiNameBuf);
				wifiNames=wifiNames.trim();
				list = new ArrayList<>();

				if (!"".equals(wifiNames)) {
					String[] values = wifiNames.substring(1, wifiNames.length() - 1).split("\" \"");
					for (int i = 0; i < values.length; i++) {
						if (!list.contains(values[i])) {
							list.add(values[i]);
						}
					}
					Message message=new Message();
					message.what=0;
					message.obj=list;
					handler.sendMessage(message);
				} else {
					progress_bar.setVisibility(View.GONE);
				}

			}
		}

}

	/**
	 * 接收插座发送的广播
	 */
	private class MoreReceiver extends BroadcastReceiver {

		/**
		 * Dispatches on the "flag" extra. 257 is the search result, 255 and 1012 carry device
		 * replies in receData (the text at bytes 2 to 4 picks the command), and 260 is a
		 * table-management result.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			intent.getStringExtra("value");
			if (flag == 257) {// 搜索新设备完毕
				LogUtil.d(TAG, "onReceive()-来自Search的广播");
				// event 1 shows page 3. event 2 opens the naming page 6 for the device whose id
				// comes in "did", and suggests the bamboo name when the stored name is empty.
				if (event == 1) {// 没新插座 找不到新插座


					if (secondFail) {
						setViewVisible(5);
					}
					setViewVisible(3);

					LogUtil.e(TAG, "onReceive()-搜索不到新插座");
				} else if (event == 2) {// 有新插座
					setViewVisible(6);
					newDid = intent.getStringExtra("did");
					WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, wa.getU_id());
					if ("".equals(wifiDevices.getName())) {
						socket_input_name.setText(R.string.bamboo);
					} else {
						socket_input_name.setText(wifiDevices.getName());
					}
					YunMusicVersion yunMusicVersion = new YunMusicVersion();
					// Creates four YunMusicVersion rows, types 1 to 4, each with version -1, for
					// the new device and its user; the same object is reused for each insert.
					for (int i = 0; i < 4; i++) {
						yunMusicVersion.setType(i+1);
						yunMusicVersion.setVersion(-1);
						yunMusicVersion.setUid(wifiDevices.getUid());
						yunMusicVersion.setUsername(wifiDevices.getUsername());
						yunMusicVersionDao.insYunMusicVersion(yunMusicVersion);
					}
				}
			} else if (flag == 255) {// 收到类名为Default广播
				if (receData != null) {
					String cmd = StringUtil.bytesToString(receData, 2, 4);
					// Any pending success message is removed before a new one is posted 2 s later,
					// so replies that repeat within that time lead to one success.
					if (cmd.equals("ns")) {
						handler.removeMessages(100);
						handler.sendEmptyMessageDelayed(100, 2000);

					} else if (cmd.equals("md")) {
						// Status byte 22 when the reply is long enough; otherwise -1, which
						// matches neither branch.
						int netStatus = receData.length > 22 ? receData[22] & 0xff : -1;
						if (netStatus == 0) {
							handler.sendEmptyMessageDelayed(1, 1000);
						} else if (netStatus == 1) {
							handler.sendEmptyMessageDelayed(2, 1000);
						}
					}
				}
			} else if(flag==260){
				if (receData!=null) {
					LogUtil.d("返回表管理结果");
					// Reads bytes 6 to 12 of the reply as hex and continues only for the device
					// just found; a reply with no data continues as well.
					String newUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
					if (newDid.equals(newUid)) {
						PopupWindowUtil.disPopup(popupWindow);// 关闭窗口
						doNextSearch();

					}
				} else {
					PopupWindowUtil.disPopup(popupWindow);// 关闭窗口
					doNextSearch();
				}
			} else if (flag == 1012) {//配置和查询关联WIFI
				if (receData != null) {
					String cmd = StringUtil.bytesToString(receData, 2, 4);
					if (cmd.equals("md")) {
						int netStatus = receData.length > 22 ? receData[22] & 0xff : -1;
						// MDACTION 1 marks the reply to the rename sent by modifySocket. Status 0
						// stores the name locally (a return of 0 counts as success) and then
						// queries the joined network. Status 1 reports failure and requests both
						// the list and the status. MDACTION then returns to 0, and later "md"
						// replies switch pages as under flag 255.
						if (MDACTION==1) {
							if (netStatus==0) {
								int info = wifiDevicesDao.updYunDuoName(newDid, socket_input_name.getText().toString().trim());
								if (info==0) {
									ToastUtil.showToast(context, R.string.successfullySet);
								}else {
									ToastUtil.showToast(context, R.string.failSet);
								}
								searchWifiStatus();
							}else if (netStatus==1) {
								ToastUtil.showToast(context, R.string.failSet);
								doSearch();
								searchWifiStatus();
							}
							MDACTION=0;
						} else if (MDACTION==0) {
							if (netStatus == 0) {
								handler.sendEmptyMessageDelayed(1, 1000);
							} else if (netStatus == 1) {
								handler.sendEmptyMessageDelayed(2, 1000);
							}
						}
					}
				} else {
					// A missing payload under this flag is treated as a timed-out operation.
					ToastUtil.showToast(context, R.string.oper_timeout);

				}
			}
		}
	}
	
	/**
	 * 网络变化广播接收器
	 */
	private class NetChangeReceiver extends BroadcastReceiver{

		/**
		 * Flag 254: warns when checkNet returns -1 and logs the SSID the phone currently reports.
		 * Each getCurrentSSID call builds a new WifiUtil.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "接收到网络变化广播");
			int flag = intent.getIntExtra("flag", -1);
			if (flag == 254) {
				int netType = WifiUtil.checkNet(context);
				if (netType==-1) {
					LogUtil.e(TAG, "无网络");
					ToastUtil.showToast(mContext, R.string.noWifi);
				}
				LogUtil.d("接收到MINA广播");
					LogUtil.d("处于配置界面，需要实时显示当前连接的WIFI信息");
					LogUtil.d("ssid_et不为null");
					if (getWiFiManagerInstance().getCurrentSSID() != null && getWiFiManagerInstance().getCurrentSSID().length() > 0) {
						LogUtil.i("获取到SSID:" + getWiFiManagerInstance().getCurrentSSID());
					} else {
						LogUtil.e("获取不到SSID");
					}
			}
		}
		
	}
}
