/*
 * Walks the user through adding a device on the current Wi-Fi network and shows one step panel at
 * a time through setViewVisible. A device search starts as soon as the phone is on Wi-Fi.
 * MoreReceiver turns search, status and rename broadcasts into panel changes and handler messages.
 * After the user names the new device, style 1 asks the device for its Wi-Fi list through
 * DFAction, and onYunduoDfChangeListener parses each reply into the list shown by the adapter. The
 * fields position, newDid, DFACTION and MDACTION carry state between these callbacks. The DF
 * listener removes itself on every reply, so each request must re-register through dFListener
 * first.
 */
package cc.miterio.bywioi.yun.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.core.MDBase;
import cc.miterio.bywioi.core.Search;
import cc.miterio.bywioi.core.TableManageAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.EasyLinkFirstTimeConfigListener;
import cc.miterio.bywioi.util.FirstTimeConfig2;
import cc.miterio.bywioi.util.InputUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.adapter.WifiAdapter;
import cc.miterio.bywioi.yun.activity.wifi.WifiAdmin;
import cc.miterio.bywioi.yun.bo.YunMusicVersion;
import cc.miterio.bywioi.yun.dao.BroadcastChildDao;
import cc.miterio.bywioi.yun.dao.DeviceNewStatusDao;
import cc.miterio.bywioi.yun.dao.YunMusicVersionDao;
import cc.miterio.bywioi.yun.dao.YunSetDao;
import cc.miterio.bywioi.yun.himalayas.dao.CurrentplayDao;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasAttentionDao;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasSubscibeDao;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback target for EasyLink events, Wi-Fi row taps and DF replies, and as the click
 * listener for every view bound in findview; the panel on screen is recorded in position.
 */
public class YunduoConfigActivity extends BaseFragmentActivity implements EasyLinkFirstTimeConfigListener, AdapterView.OnItemClickListener, ICmdListener.YunduoDfChangeListener {
	/**
	 * Rebuilt on each sendEasyLinkCmd(true); stopping uses whatever instance was built last and
	 * does nothing while it is null.
	 */
	private FirstTimeConfig2 firstConfig2 = null;
	/**
	 * Static, so it is shared by every instance of this screen; it is set to 2 before each search
	 * and passed to the Search constructor.
	 */
	private static int actionFlag = 1;
	/**UI*/
	private WifiAdapter adapter;
	private EditText wifiPwd_et;// 密码
	private TextView ssid_et;// 名称
	private TextView persent_tv;
	private TextView aboutConfig_tv;
	private TextView aboutFind;
	private ImageView find_iv;
	private ProgressDialog proDialog;
	private LinearLayout progress_bar;
	private LinearLayout cross;
	private ViewGroup config_title_ll;
	private ImageView titleBack;
	private TextView titleContent;
	private LayoutInflater inflater;
	private TextView indicate_light_hint;//"查看指示灯规则"
	private TextView smart_search_iv;//"智能搜索插座"
	private ViewGroup initialize_ll;//"初始化插座"的LL
	private ViewGroup setting_ll;//"正在配置插座"的LL
	private ViewGroup smartconfig_fail_ll;//"智能配置插座失败"的LL
	private Button next_operation_btn;//"下一步操作"
	private ViewGroup connect_wifi;//"选择已连接WIFI"的LL
	private ViewGroup wifi_complete;//"配置成功"即"添加的插座"的页面LL
	private ViewGroup complete_ll;//输入插座名称的LL
	private EditText socket_input_name;//输入框
	private Button complete_add_yunduo;//"下一步"
	private Button complete_add_socket;
	private ImageView initialize_point;//"初始化插座"的点
	private ViewGroup connect_network_ll;//"连接到wifi网络"的LL
	private ImageView connect_network_point;//"连接到wifi网络"的点
	private ImageView setting_point;//"配置插座"的点
	private ImageView complete_point;//"完成"的点
	private Button smart_config_iv;
	private Button wifidevice_init_complete;
	private TextView stop_anim;
	private ImageView quick_flash_green;// 插座快闪指示灯
	private ImageView alternately_flash;// 插座快慢闪指示灯
	private ImageView slow_flash_green;// 插座慢闪指示灯
	private ImageView three_slow_flash_green;// 插座三个慢闪指示灯
	private LinearLayout quick_flash_status, invariant_status, alternately_status, slow_flash_status, three_slow_flash_status;
	/**变量*/
	private DFAction dfAction;
	private MDAction mdAction;
	private Context mContext;
	private MoreReceiver moreReceiver;
	private NetChangeReceiver netChangeReceiver;
	private MicroSmartApplication application;
	private WifiDevicesDao wifiDevicesDao;
	private YunMusicVersionDao yunMusicVersionDao;
	//回退to点
	private int position = 0;
	private String ssid;
	/**
	 * Id of the device reported by a flag-257, event-2 broadcast; every DAO lookup and DF/MD
	 * request below keys on it, and it stays null until such a broadcast arrives.
	 */
	private String newDid;
	private static final int NET_NOT_CONNECTED = 250;// 网络未连接
	private ScreenInfo screenInfo;

	/**
	 * Multiplying before dividing keeps integer precision: a 1080 px wide screen gives 1080 * 128
	 * / 640 = 216.
	 */
	private int SELECTED_WIDTH_L;
	private PopupWindow popupWindow;
	private WifiManager mWifiManager;
	private Search yunSearch;
	/**
	 * Set to 1 by modifySocket while a rename awaits its md reply on flag 1012; that reply handler
	 * resets it to 0.
	 */
	private int MDACTION;
	private int errorType = -1;
	private static final String TAG = YunduoConfigActivity.class.getSimpleName();

	/**
	 * Builds the helpers and DAOs, registers both receivers and binds the views, then starts
	 * searching at once if the phone is on Wi-Fi.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		dfAction = new DFAction(this);
		mdAction = new MDAction(mContext, 1);
		screenInfo = new ScreenInfo(this);
		SELECTED_WIDTH_L = (screenInfo.getWidth() * 128 / 640);
		wifiDevicesDao = new WifiDevicesDao(mContext);
		yunMusicVersionDao = new YunMusicVersionDao(mContext);
		application = MicroSmartApplication.getInstance();
		application.setCurrentActivityFlag(7);
		tableAction = new TableManageAction(mContext);
		// Must be read before findview, which picks the title from it; complete_add_yunduo and
		// modifySocket also branch on values 1 and 2.
		style = getIntent().getIntExtra("style", 0);
		//注册更多界面广播
      	if (moreReceiver != null) {
      		BroadcastUtil.unregisterBroadcast(moreReceiver, mContext);
      		moreReceiver = null;
      	}
      	moreReceiver = new MoreReceiver();
      	// Collects the flag 257, 255, 260 and 1012 broadcasts handled in MoreReceiver;
      	// modifySocket and doSearch also pass Constant.config_action with their requests.
      	BroadcastUtil.recBroadcast(moreReceiver, mContext, Constant.config_action);
      	//接收网络变化广播
		if (netChangeReceiver != null) {
			BroadcastUtil.unregisterBroadcast(netChangeReceiver, mContext);
			netChangeReceiver = null;
		}
		netChangeReceiver = new NetChangeReceiver();
		BroadcastUtil.recBroadcast(netChangeReceiver, mContext, Constant.netChangeAction);

		inflater = LayoutInflater.from(mContext);
		ssid_et = getView(R.id.con_username);//wifi名称
		//从系统服务中获取WiFi管理器
		mWifiAdmin = new WifiAdmin(this); 
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		findview();
		// checkNet returning 1 means Wi-Fi; wifiCheck treats -1 as no network and 2 as another
		// network type.
		int netType = WifiUtil.checkNet(mContext);
		if (netType != 1) {//无网络或不是WIFI连接，提示用户打开WiFi
			ToastUtil.showToast(mContext, R.string.connect_wifi);
		}else{
			// Panel 2 is shown before the search starts, so the back key already gets the
			// double-press guard while searching.
			setViewVisible(2);
			startYunSearch();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume()");
		// Sets the flag again each time the screen returns, keeping it the same as in initView.
		application.setCurrentActivityFlag(7);
	}
	
	private TableManageAction tableAction;
	private int style = 0;
	public void startConfig() {
		ssid_et.getText().toString();
		wifiPwd_et.getText().toString();
	}
	
	/**
	 * Stops and unregisters any running Search before creating a new one, so only one search from
	 * this screen is active at a time; its outcome comes back through MoreReceiver's flag-257
	 * branch.
	 */
	public void startYunSearch() {
		int netType = WifiUtil.checkNet(mContext);
		if (netType != 1) {//无网络或不是WIFI连接，提示用户打开WiFi
			LogUtil.e(TAG, "无网络或不是WIFI连接");
			ToastUtil.showToast(mContext, R.string.not_wifi);
			return;
		}
		
		actionFlag = 2;
		application.setCurrentAciton(2);
		if (yunSearch != null) {
			yunSearch.stop();
			yunSearch.unReceiver();
			yunSearch = null;
		}
		// Receives popupWindow as it is at this moment, which is null until showGuide has run.
		yunSearch = new Search(mContext, popupWindow, actionFlag, 3);
		yunSearch.start();
	}
	
	/**
	 * 重新发送设备查找指令
	 * @param v  
	 */
	public void findConfirm(View v) {
		if (aboutFind != null && aboutFind.getText().toString().trim().equals(mContext.getResources().getString(R.string.findAgain))) {
			int netType = WifiUtil.checkNet(mContext);
			if (netType != 1) {//无网络或不是WIFI连接，提示用户打开WiFi
				LogUtil.e(TAG, "findConfirm()-无网络或不是WIFI连接");
				ToastUtil.showToast(mContext, R.string.not_wifi);
				return;
			}
			LogUtil.d("再次发送查询所有插座指令");
			new VibratorUtil().setVirbrator(mContext);
			//旋转的前提条件是imageview已经载入好了
			find_iv.setAnimation(null);
			findAnima(find_iv);
			actionFlag = 2;
		}else {
			LogUtil.d("aboutFind="+aboutFind+",text="+(aboutFind != null ? aboutFind.getText().toString() : null));
			PopupWindowUtil.disPopup(popupWindow);
		}
	}
	/**
	 * 找不到帮助弹窗
	 * @param type 0 初始页面 1 操作指南
	 */
	public void showGuide(int type){
		View view;
		if(type == 0){
			view = inflater.inflate(R.layout.config_help_dialog, null);
			ImageButton close_confighelp = (ImageButton) view.findViewById(R.id.close_config_help_dialog);
			close_confighelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupWindowUtil.disPopup(popupWindow);
					
				}
			});
		}else{
			view = inflater.inflate(R.layout.search_help_dialog, null);
			ImageButton close_searchhelp = (ImageButton) view.findViewById(R.id.close_search_help_dialog);
			close_searchhelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupWindowUtil.disPopup(popupWindow);
					}
			});
		}
		popupWindow = null;
		popupWindow = new PopupWindow(view,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		PopupWindowUtil.initPopup(popupWindow, mContext.getResources().getDrawable(R.color.transparent));
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Saves the typed name for newDid and clears the field, then shows the configComplemt prompt:
	 * continuing returns to panel 0 and cancelling finishes the screen.
	 */
	private void doNextSearch(){
		WifiDevicesDao outletDao = new WifiDevicesDao(mContext);
		String socketName = socket_input_name.getText().toString();// 获取到插座的名称
		//修改插座的别名
		outletDao.updInfraRed(newDid, socketName, application.getU_id());
		socket_input_name.setText("");
		WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, application.getU_id());
		// A missing record or any type other than "2" takes the else branch, which shows the same
		// prompt with the same actions.
		if(wifiDevices != null && wifiDevices.getType().equals("2")){
			PromptPopUtil.getInstance().showPromptPopupWindow(mContext, getString(R.string.presentation),
					getString(R.string.configComplemt), getString(R.string.continueAdd),
					getString(R.string.cancel), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					setViewVisible(0);
					
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					finish();
				}
			});
		}else{
			PromptPopUtil.getInstance().showPromptPopupWindow(mContext, getString(R.string.presentation),
					getString(R.string.configComplemt), getString(R.string.continueAdd),
					getString(R.string.cancel), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					setViewVisible(0);
					
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					finish();
				}
			});
		}
		
	}
	
	
	private LinearLayout wifiLayout;
	private TextView wifiname,isShow;
	private ListView listView;
	/**
	 * Holds the Wi-Fi names the adapter shows; a DFACTION 1 reply appends to it, DFACTION 2 or 3
	 * replaces it, and onItemClick reads it by row index.
	 */
	private List<String>list = new ArrayList<String>();
	private Button complete,searchagain;
	private Button addDevice;
	/**
	 * Network name taken from a type-6 reply with status 1; it is used to find that network's row
	 * in list.
	 */
	private String name = null;
	/**
	 * Row of name in list; -1 means no match, and handler message 0 then skips removeOtherSe.
	 */
	private int number = -1;
	/**
	 * Last type-6 status (1, 2 or 3), which decides how the next type-5 list is merged; while it
	 * is 0, a type-5 reply changes nothing.
	 */
	private int DFACTION = 0;
	private byte mAuthMode;
	private String ip;
	private String pwd;
	private String strZeroLinkV14Cmd;
	private String mAuthString;
	private WifiConfiguration mOldWifiCfg;
	private String mConnectedSsid;
	
	/**
	 * Binds the views used by setViewVisible and the handler and routes their clicks to onClick;
	 * it reads style, so initView sets style first.
	 */
	private void findview(){
		isShow = (TextView) findViewById(R.id.isShow);
		wifiLayout = (LinearLayout) findViewById(R.id.wifiLayout);
		cross = (LinearLayout) findViewById(R.id.cross);
		cross.setOnClickListener(this);
		progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
		complete = (Button) findViewById(R.id.complete);
		complete.setOnClickListener(this);
		addDevice = (Button) findViewById(R.id.addDevice);
		addDevice.setOnClickListener(this);
		wifiname = (TextView) findViewById(R.id.wifiname);
		listView = (ListView) findViewById(R.id.wifi_list);
		listView.setOnItemClickListener(this);
		adapter = new WifiAdapter(this, list);
		listView.setAdapter(adapter);
		searchagain = (Button) findViewById(R.id.searchagain);
		searchagain.setOnClickListener(this);
		config_title_ll = getView(R.id.config_title_ll);
		PhoneUtil.setLinearLayoutTitleHeight((Activity) mContext, config_title_ll, 96, -1);
		config_content_ll = (LinearLayout) getView(R.id.config_content_ll);
		PhoneUtil.setLinearLayoutTitleHeight((Activity) mContext, config_content_ll, 1040, -1);
		titleBack = getView(R.id.title_back);// 返回
		titleBack.setOnClickListener(this);
		titleContent = getView(R.id.title_content);// 标题
		if (style == 2) {
			titleContent.setText(R.string.yunduo_config);
		} else {
			titleContent.setText(R.string.yunduoConfig);
		}
		titleMore = getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
		initialize_point_ll = getView(R.id.initialize_point_ll);//第一个点的LL
		initialize_point_ll.setOnClickListener(this);
		initialize_point = getView(R.id.initialize_point);//初始化插座的点
		connect_network_point_ll = getView(R.id.connect_network_point_ll);//第二个点的LL
		connect_network_point_ll.setOnClickListener(this);
		connect_network_point = getView(R.id.connect_network_point);//连接网络的点
		setting_point_ll = getView(R.id.setting_point_ll);//第三个点的LL
		setting_point_ll.setOnClickListener(this);
		setting_point = getView(R.id.setting_point);//配置点
		complete_point_ll = getView(R.id.complete_point_ll);//第四个点的LL
		complete_point_ll.setOnClickListener(this);
		complete_point = getView(R.id.complete_point);//完成点
		indicate_light_hint = getView(R.id.indicate_light_hint);//查看指示灯规则
		indicate_light_hint.setOnClickListener(this);
		smart_search_iv = getView(R.id.smart_search_iv);//智能搜索
		smart_search_iv.setOnClickListener(this);
		initialize_ll = getView(R.id.initialize_ll);//初始化LL
		setting_ll = getView(R.id.setting_ll);//正在配置插座
		smartconfig_fail_ll = getView(R.id.smartconfig_fail_ll);//配置插座失败
		connect_wifi = getView(R.id.connect_wifi);//连接到有效WIFI
		wifi_complete = getView(R.id.wifi_complete);//添加的插座
		complete_ll = getView(R.id.complete_ll);//提示用户输入插座名称和下一步
		inputname_hint = getView(R.id.inputname_hint);
		socket_input_name = getView(R.id.socket_input_name);//用户输入的插座名称
		complete_add_yunduo = getView(R.id.complete_add_yunduo);
		complete_add_yunduo.setOnClickListener(this);
	}
	
	/**
	 * wifi
	 */
	private void initInput() {
		wifiPwd_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//关闭虚拟键盘
				InputUtil.hideInput(YunduoConfigActivity.this);
				// Returning true consumes the editor action after the keyboard is hidden.
				return true;
			}
		});

		
		// Locks the field only when a non-empty SSID is reported; otherwise it stays editable.
		if (getWiFiManagerInstance().getCurrentSSID() !=null && getWiFiManagerInstance().getCurrentSSID().length() > 0) {
			ssid_et.setText(getWiFiManagerInstance().getCurrentSSID());
			ssid_et.setEnabled(false);
			ssid_et.setFocusable(false);
			ssid_et.setFocusableInTouchMode(false);
		}
		if(Constant.isSaveWifoPwd){
			String pwd = WifiUtil.getWiFiPassword(mContext);
			if (pwd != null && pwd.length() > 0) {
				wifiPwd_et.setText(pwd);
				wifiPwd_et.setSelection(pwd.length());
			}
		}
		
		final CheckBox showPwd_cb = getView(R.id.show_password);
		showPwd_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					wifiPwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					wifiPwd_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// Puts the cursor after the trimmed text: for "abc  " it lands at 3, before the
				// trailing spaces.
				wifiPwd_et.setSelection(wifiPwd_et.getText().toString().trim().length());
			}
		});
	}

	/**
	 * Creates a new WifiUtil on every call; nothing is cached.
	 */
	private WifiUtil getWiFiManagerInstance() {
		return new WifiUtil(mContext);
	}

	/**
	 * 检查WiFi名称是否为空
	 */
	private boolean checkInput() {
		boolean res = false;
		ssid = ssid_et.getText().toString().trim();
		if (ssid == null || ssid.equals("")) {
			ToastUtil.showToast(mContext, R.string.ssid_null);
			LogUtil.e(TAG, mContext.getResources().getString(R.string.ssid_null));
			return res;
		}else{
			res = true;
		}
		return res;
	}

	/**
	 * With true, builds a configuration from the current fields and starts transmitting; with
	 * false, stops the last instance if there is one. Most callers catch and ignore its
	 * exceptions.
	 */
	private void sendEasyLinkCmd(boolean isStartEasyLink) throws Exception {
		if (isStartEasyLink) {
			LogUtil.d(TAG, "sendEasyLinkCmd()-开始配置");
			try {
				firstConfig2 = getFirstTimeConfigInstance2(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			firstConfig2.transmitSettings();
		} else {
			LogUtil.d(TAG, "停止发送指令");
			if (firstConfig2 != null) {
				firstConfig2.stopTransmitting();
			}
		}
	}

	/**
	 * The SSID is trimmed but the password is sent exactly as typed, together with the fixed
	 * module label, null extra bytes and the gateway address.
	 */
	private FirstTimeConfig2 getFirstTimeConfigInstance2(EasyLinkFirstTimeConfigListener apiListener) throws Exception {
		String ssidFieldTxt = ssid_et.getText().toString().trim();
		String passwdText = wifiPwd_et.getText().toString();
		String deviceInput = "EMW3161";
		byte[] totalBytes = null;
		return new FirstTimeConfig2(apiListener, passwdText, totalBytes, getWiFiManagerInstance().getGatewayIpAddress(), ssidFieldTxt, deviceInput);
	}
	/**
	 * Milliseconds counted by the addProgressMsg loop; it is reset to 0 when the loop ends or the
	 * configuration succeeds.
	 */
	private int animTimeOut = 0;
	private final int addProgressMsg = 251;
	/**
	 * Runs on the main thread. Codes 100, 101 and 102 stop EasyLink transmission with success,
	 * failure and timeout; 251 is the one-second tick; 250 reports lost network; 0 to 4 update the
	 * list and panels.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				// Arrives 2 s after an "ns" broadcast; it cancels the tick loop before stopping
				// transmission.
				if (msg.what == 100) {
					try {
						if (handler.hasMessages(addProgressMsg)) {
							handler.removeMessages(addProgressMsg);
						}
						sendEasyLinkCmd(false);
					} catch (Exception e) {
					}
					LogUtil.i("智能配置插座成功");
					handler.removeMessages(addProgressMsg);
					animTimeOut=0;
					actionFlag=2;
				}else if(msg.what ==101){
					if (aboutConfig_tv != null) {
						aboutConfig_tv.setText(R.string.connect_fail);
					}
					try {
						handler.removeMessages(addProgressMsg);
						sendEasyLinkCmd(false);
					} catch (Exception e) {
					}
					ToastUtil.showToast(mContext, R.string.connect_fail);
					LogUtil.e(mContext, R.string.connect_fail);
				}else if(msg.what == 102){
					if (aboutConfig_tv != null) {
						aboutConfig_tv.setText(R.string.connect_timeout);
					}
					try {
						handler.removeMessages(addProgressMsg);
						sendEasyLinkCmd(false);
					} catch (Exception e) {
					}
					ToastUtil.showToast(mContext, R.string.connect_timeout);
				}else if (msg.what == addProgressMsg) {
					// Ticks reschedule while animTimeOut is at most 15000: the tick that sees
					// 15000 still reschedules and sets 16000, and the next tick stops, so
					// transmission ends about 16 s after the first tick.
					if (animTimeOut <= 15 * 1000) {//智能配置插座
						// Removing before re-sending keeps at most one tick pending.
						handler.removeMessages(addProgressMsg);
						handler.sendEmptyMessageDelayed(addProgressMsg, 1000);
						animTimeOut += 1000;
					} else {
						handler.removeMessages(addProgressMsg);
						animTimeOut = 0;
						LogUtil.d(TAG, "配置时间到，停止发送数据并搜索插座");
						try {
							sendEasyLinkCmd(false);
						} catch (Exception e) {
						}
						actionFlag=2;
					}
				}else if(msg.what== NET_NOT_CONNECTED){
					PopupWindowUtil.disPopup(popupWindow);
					disAnim();
					ToastUtil.showToast(mContext, R.string.net_not_connect);
				}else if(msg.what == 0){
					// The list comes from a DF reply; removeOtherSe runs only when the joined
					// network's row was found, and then the spinner is hidden.
					List<String> info = (List<String>)msg.obj;
					adapter.setList(info);
					if (number!=-1) {
						adapter.removeOtherSe(number);
					}
					progress_bar.setVisibility(View.GONE);
				}else if(msg.what == 1){
					setViewVisible(9);
					wifiLayout.setVisibility(View.VISIBLE);
				}else if(msg.what == 2){
					setViewVisible(8);
				}else if(msg.what == 3){
					// The second visibility call wins, so wifiLayout ends INVISIBLE and keeps its
					// space.
					setViewVisible(9);
					isShow.setVisibility(View.GONE);
					wifiLayout.setVisibility(View.GONE);
					wifiLayout.setVisibility(View.INVISIBLE);
				}else if(msg.what == 4){
					// Posted by complete_add_yunduo with the just-cleared list, which empties the
					// rows before a new query.
					List<String> info = (List<String>)msg.obj;
					adapter.setList(info);
				}
			}
		}

	};

	/**
	 * Drops pending handler messages with what values 2, 5 and 11.
	 */
	private void disAnim() {
		handler.removeMessages(2);
		handler.removeMessages(2);
		handler.removeMessages(5);
		handler.removeMessages(11);
	}
	
	/**
	 * Swings the view between -20 and 60 degrees around a pivot at half its width and 90% of its
	 * height, 2 s per sweep, reversing forever at constant speed.
	 */
	public void findAnima(View v) {
		//创建一个AnimationSet对象，参数为Boolean型，
		//true表示使用Animation的interpolator，false则是使用自己的
		AnimationSet animationSet = new AnimationSet(true);
		
		RotateAnimation rotateAnimation = new RotateAnimation(-20f, 60f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 0.9f);
		rotateAnimation.setDuration(2000);
		//执行几次
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.REVERSE);
		//动画的执行节奏
		LinearInterpolator li = new LinearInterpolator();//均匀速1-1
		rotateAnimation.setInterpolator(li);
		//添加一个动画
		animationSet.addAnimation(rotateAnimation);
		//给控件添加动画
		v.startAnimation(animationSet);
	}

	@Override
	public void onPause() {
		// Each pause also unregisters the DF listener and stops transmission, so a list reply that
		// arrives while paused is not handled here.
		super.onPause();
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		try {
			sendEasyLinkCmd(false);
		} catch (Exception e) {
		}
		LogUtil.d(TAG, "onPause()");
	}

	@Override
	public void onStop() {
		super.onStop();
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		LogUtil.d(TAG, "onStop()");
	}
	
	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy()");
		super.onDestroy();
		//插座广播
		if(moreReceiver != null){
			BroadcastUtil.unregisterBroadcast(moreReceiver, mContext);
			moreReceiver = null;
		}
		//网络变化广播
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
		System.gc();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * 删除SSID中含有"<>"的已保存网络
	 */
	private void ClearallZerolinkv14Ssid() {
		List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
		for (WifiConfiguration existingConfig : existingConfigs) {
			if (existingConfig.SSID.indexOf("<>") != -1) {
				mWifiManager.removeNetwork(existingConfig.networkId);
			}
		}
	}

	/**
	 * Dispatches on the "flag" extra; each branch reads only the extras it needs.
	 */
	private class MoreReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			intent.getStringExtra("value");
			// Event 1 shows the failure panel; event 2 shows the naming panel for the reported
			// device and seeds four music-version rows for it.
			if (flag == 257) {//插座
				LogUtil.d(TAG, "onReceive()-来自Search的广播");
				if (event == 1) {//未搜索到插座
					// Whenever this runs, setViewVisible(3) follows at once, so the step that
					// stays recorded is 3.
					if (secondFail) {
						setViewVisible(5);
					}
					setViewVisible(3);
					LogUtil.e(TAG, "onReceive()-搜索不到新插座");
				} else if (event == 2) {//查询到新插座
					setViewVisible(6);
					newDid = intent.getStringExtra("did");//上线的新的设备的ID
					WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, application.getU_id());
					// An empty stored name shows the default newCloud text, so the naming field is
					// never left blank for a new device.
					if ("".equals(wifiDevices.getName())) {
						socket_input_name.setText(R.string.newCloud);
					} else {
						socket_input_name.setText(wifiDevices.getName());
					}
					application.yunMap.put(newDid, 2);
					// One object is reused, so each insert gets the type set just before it: types
					// 1 to 4, each with version -1.
					YunMusicVersion yunMusicVersion = new YunMusicVersion();
					for (int i = 0; i < 4; i++) {
						yunMusicVersion.setType(i+1);
						yunMusicVersion.setVersion(-1);
						yunMusicVersion.setUid(wifiDevices.getUid());
						yunMusicVersion.setUsername(wifiDevices.getUsername());
						yunMusicVersionDao.insYunMusicVersion(yunMusicVersion);
					}
				}
			} else if (flag == 255) {//系统广播
				if (receData != null) {
					// The command code is read from bytes 4 and 5 and compared with two-letter
					// codes. A reply with no receData is ignored.
					String cmd = StringUtil.bytesToString(receData, 2, 4);
					if (cmd.equals("ns")) {
						handler.removeMessages(100);
						// Removing the pending message first means that repeated "ns" replies
						// restart the 2 s wait instead of queueing several successes.
						handler.sendEmptyMessageDelayed(100, 2 * 1000);
					} else if (cmd.equals("md") && receData.length > 22) {
						int netStatus = receData[22] & 0xff;
						if (netStatus == 0) {//上线
							handler.sendEmptyMessageDelayed(1, 1000);
						} else if (netStatus == 1) {//不在线
							handler.sendEmptyMessageDelayed(2, 1000);
						}
					}
				}
			}else if (flag == 260) {	//回传插座添加结果
				// With data, proceeds only when the hex id built from receData matches newDid;
				// without data, it proceeds at once.
				if (receData != null) {
					LogUtil.d("返回表管理结果");
					String newUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
					if(newDid.equals(newUid)){
						PopupWindowUtil.disPopup(popupWindow);
						doNextSearch();
					}
				}else{
					PopupWindowUtil.disPopup(popupWindow);
					doNextSearch();
				}
			}else if(flag == 1012){
				
				if(receData != null){
					String cmd = StringUtil.bytesToString(receData, 2, 4);
					if (cmd.equals("md") && receData.length > 22){
						int netStatus = receData[22] & 0xff;
						if(MDACTION == 1) {
							if (netStatus == 0) {
								// updYunDuoName returning 0 counts as success; any other value
								// shows failSet.
								int info = wifiDevicesDao.updYunDuoName(newDid, socket_input_name.getText().toString().trim());
								if (info == 0) {
									ToastUtil.showToast(context, R.string.successfullySet);
								} else {
									ToastUtil.showToast(context, R.string.failSet);
								}
								searchWifiStatus();
							}else if (netStatus == 1) {
								ToastUtil.showToast(context, R.string.failSet);
								doSearch();
								searchWifiStatus();
							}
							// Reset after any md reply in rename mode, even when the status is
							// neither 0 nor 1.
							MDACTION = 0;
						} else if (MDACTION == 0) {//插座上线
							if (netStatus == 0) {//上线
								handler.sendEmptyMessageDelayed(1, 1000);
							}else if (netStatus == 1) {//不在线
								handler.sendEmptyMessageDelayed(2, 1000);
							}
						}
					}
				}
			}

		}

	}
	
   	/**
   	 * Handles only flag 254: it warns when there is no network and logs the current SSID, without
   	 * changing panels.
   	 */
   	private class NetChangeReceiver extends BroadcastReceiver {

   		@Override
   		public void onReceive(Context context, Intent intent) {
   			LogUtil.d(TAG, "接收到网络变化广播");
   			int flag = intent.getIntExtra("flag", -1);
   			//广播类型为网络变化
   			if(flag == 254){
   				if(WifiUtil.checkNet(context) == -1){
   					LogUtil.e(TAG, "无网络");
   					ToastUtil.showToast(mContext, R.string.noWifi);
   				}
   				LogUtil.d("接收到MINA广播");
   				LogUtil.d("处于配置界面，需要实时显示当前连接的WIFI信息");
   				
   				//获取连接的WiFi名称
   				LogUtil.d("ssid_et不为null");
   				if (getWiFiManagerInstance().getCurrentSSID() !=null && getWiFiManagerInstance().getCurrentSSID().length() > 0) {
   					LogUtil.i("获取到SSID:" + getWiFiManagerInstance().getCurrentSSID());
   				}else{
   					LogUtil.e("获取不到SSID");
   				}
   			}
   		}

   	}
   	
   	/**
   	 * Hides all six panels and resets the four dots, then shows at most one panel and one
   	 * highlighted dot. Indices 1, 4, 5 and 7 only highlight a dot, and any value outside 0 to 9
   	 * leaves everything hidden while still being stored in position.
   	 */
   	private void setViewVisible(int index) {
		position = index;
		initialize_ll.setVisibility(View.GONE);
		setting_ll.setVisibility(View.GONE);
		smartconfig_fail_ll.setVisibility(View.GONE);
		connect_wifi.setVisibility(View.GONE);
		wifi_complete.setVisibility(View.GONE);
		complete_ll.setVisibility(View.GONE);
		initialize_point.setImageResource(R.drawable.yunduo_point_a);
		connect_network_point.setImageResource(R.drawable.yunduo_point_a);
		setting_point.setImageResource(R.drawable.yunduo_point_a);
		complete_point.setImageResource(R.drawable.yunduo_point_a);
		switch (index) {
		case 0://初始插座
			initialize_ll.setVisibility(View.VISIBLE);
			initialize_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 1:
			connect_network_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 2://正在配置插座
			setting_ll.setVisibility(View.VISIBLE);
			connect_network_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 3://配置插座失败
			smartconfig_fail_ll.setVisibility(View.VISIBLE);
			connect_network_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 4:
			setting_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 5:
			connect_network_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 6://插座配置成功
			complete_ll.setVisibility(View.VISIBLE);
			setting_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 7:
			setting_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 8://连接到用户WIFI
			connect_wifi.setVisibility(View.VISIBLE);
			setting_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 9://配置完成
			wifi_complete.setVisibility(View.VISIBLE);
			complete_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		}
		
	}

	
	
	@Override
	protected int getContentViewID() {
		return R.layout.layout_yunduo_config;
	}
	
	
    /**
     * Time of the last back-press warning shown on panel 2.
     */
    private long exitTime = 0;
    private boolean secondFail = false;
    
    @Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {

   		if (keyCode == KeyEvent.KEYCODE_BACK) {
   			if (position == 2) {
   				if ((System.currentTimeMillis() - exitTime) > 1500) {
   					if (style == 2) {
   						ToastUtil.show(mContext, R.string.search_prompt, Toast.LENGTH_LONG);
   					} else {
   						ToastUtil.show(mContext, R.string.config_prompt, Toast.LENGTH_LONG);
   					}
   					exitTime = System.currentTimeMillis();
   				} else {
   					try {
						sendEasyLinkCmd(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
   					return super.onKeyDown(keyCode, event);
   				}
   				return true;
   			}else if(position == 6 || position==8||position==9){
   				if (newDid != null) {
					WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(mContext);
					// Related rows are deleted only when exactly one device row was removed; the
					// broadcast-child rows are removed for the whole user id, not only newDid.
					int k = wifiDevicesDao.delWifiDevice(newDid,application.getU_id());
					DeviceStatusManage.getDeviceStatus().remove(newDid);
					if(k==1){
						YunMusicVersionDao yunMusicVersionDao = new YunMusicVersionDao(mContext);
						yunMusicVersionDao.delAllYunMusicVersionsByUid(newDid, application.getU_id());
						BroadcastChildDao broadcastChildDao = new BroadcastChildDao(mContext);
						broadcastChildDao.delAllByUsername(application.getU_id());
						YunSetDao yunSetDao = new YunSetDao(mContext);
						yunSetDao.delAllYunSetsByUid(newDid, application.getU_id());
						HimalayasAttentionDao himalayasAttentionDao = new HimalayasAttentionDao(mContext);
						himalayasAttentionDao.delAllAttentionsByUid(newDid, application.getU_id());
						HimalayasSubscibeDao himalayasSubscibeDao = new HimalayasSubscibeDao(mContext);
						himalayasSubscibeDao.delAllSubscibeByUid(newDid, application.getU_id());
						CurrentplayDao currentplayDao = new CurrentplayDao(mContext);
						currentplayDao.delAllCurrentplayByUid(newDid, application.getU_id());
						DeviceNewStatusDao newStatusDao = new DeviceNewStatusDao(mContext);
						newStatusDao.delAllDeviceNewStatusByUid(newDid, application.getU_id());
					}
				}
   			}
   		}

   		return super.onKeyDown(keyCode, event);
   	}
	
	/**
	 * Sends a rename only when the trimmed name differs from the stored one, and its reply comes
	 * back as a flag-1012 broadcast; with an unchanged name, only style 1 goes straight to the
	 * joined-network query.
	 */
	private void modifySocket(){
		WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, application.getU_id());
		String outletName = socket_input_name.getText().toString().trim();
		if(!wifiDevices.getName().equals(outletName)){
			wifiDevices.setName(outletName);
			byte[] md;
			try {
				MDACTION = 1;
				// MDACTION is set before the request is built, so it is already 1 if building
				// fails.
				md = MDBase.getEditDeviceInfoControl(wifiDevices.getUid(),0, outletName);
				mdAction.mdControl(md, wifiDevices, Constant.config_action, true);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				progress_bar.setVisibility(View.GONE);
				ToastUtil.showToast(mContext, R.string.failSet);
			}
		}else if(style==1){
			searchWifiStatus();
		}
	}
	/**
	 * Registers the DF listener before sending a type-5 list request; the reply arrives in
	 * onYunduoDfChangeListener. sessionId stays 0 unless SocketModel reports mode 2.
	 */
	private void doSearch(){
		WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, application.getU_id());
		if (wifiDevices != null) {
			int sessionId = 0;
			if(SocketModel.getModel(mContext, wifiDevices.getUid()) == 2){
		    	sessionId = MicroSmartApplication.getInstance().getSessionId();
		    }
			dFListener();
			byte[] df = DFBase.getWIFIList(newDid, sessionId, 5);
			dfAction.dfControl(df, wifiDevices, Constant.config_action, true, 4);
		}
	}
	
	/**
	 * Like doSearch, but it asks for type 6 (the joined network's status) on yunduoWifiSet_action
	 * and addresses the stored uid.
	 */
	private void searchWifiStatus() {
		WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid,
				application.getU_id());
		if (wifiDevices != null) {
			int sessionId = 0;
			if (SocketModel.getModel(mContext, wifiDevices.getUid()) == 2) {
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			dFListener();
			byte[] df = DFBase.getWIFIList(wifiDevices.getUid(), sessionId,
					6);
			dfAction.dfControl(df, wifiDevices, Constant.yunduoWifiSet_action,
					true, 4);
		}
	}
	private LinearLayout config_content_ll;

	/**
	 * Blocks with a toast when checkNet returns -1 or 2; any other value passes on to checkInput.
	 */
	private boolean wifiCheck(){
		boolean isOK = false;
		int netType= WifiUtil.checkNet(mContext);
		if(netType==-1){//无网络提示用户连接wifi
			ToastUtil.showToast(mContext, R.string.net_not_connect);
			LogUtil.e(TAG, mContext.getResources().getString(R.string.net_not_connect));
			return isOK;
		}else if(netType==2){//其他网络提示用户连接wifi
			ToastUtil.showToast(mContext, R.string.not_wifi);
			LogUtil.e(TAG, mContext.getResources().getString(R.string.not_wifi));
			return isOK;
		}
		if(checkInput()){
			isOK = true;
		}
		return isOK;
	}
	
	//第一个点的LL
		private LinearLayout initialize_point_ll;
		//第二个点的LL
		private LinearLayout connect_network_point_ll;
		//第三个点的LL
		private LinearLayout setting_point_ll;
		//连接到wifi网络的文本
		private TextView inputname_hint;
		//wifi的错误提示页面
		private ViewGroup error_wifi_ll;
		//本连接超时界面
		private ViewGroup wifi_timeout_ll;
		//两次配置失败的界面
		private ViewGroup error_twice_ll;
		//配置wifi密码错误后"下一步"按钮
		private Button wifi_pwd_error_next;
		//搜索超时的文本
		private TextView error_explain_tv;
		
	private LinearLayout complete_point_ll;
private WifiAdmin mWifiAdmin;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = list.get(position);
	        	Toast.makeText(mContext, name, Toast.LENGTH_SHORT).show();
	        	wifiname.setText(name);
	        	WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, application.getU_id());
	        	Intent intent = new Intent(mContext,AddWifiActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("type", 1);
				intent.putExtra("wifiDevices", wifiDevices);
				startActivity(intent);
	}
	/**
	 * A separate handler for the 15 s Wi-Fi list timeout (DF_TIMEOUT_WHAT). It is kept apart from
	 * the step handler's message codes.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == What.DF_TIMEOUT_WHAT) {
				ToastUtil.showToast(mContext, R.string.getWifi_outtime);
			}
		};
	};
	@Override
	public void onYunduoDfChangeListener(String uid, byte[] receData, int df_type) {
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		if (receData != null && receData.length > 26){
			byte[] receData2 = receData;
			// Byte 25 of a joined-network reply (type 6) is its status. 3 and 2 show a prompt and
			// start a fresh list query; 1 also takes the previously chosen name from the same reply.
			int wifiStatus = df_type == 6 ? receData2[25] & 0xff : 0;
			// Clamps the length field to the bytes after offset 27: a field of 100 in a 40-byte
			// reply gives min(100, 13) = 13, and a negative field gives 0.
			int backLen2 = Math.max(0, Math.min(StringUtil.byte2Int2(receData2, 25), receData2.length - 27));
			if(wifiStatus == 3){
				ToastUtil.showToast(mContext, R.string.unconfig);
				DFACTION = 3;
				doSearch();
				// The timeout toast fires 15 s later unless a type-5 reply removes it first.
				mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000);
			}else if(wifiStatus == 2){
				ToastUtil.showToast(mContext, R.string.connectFail);
				DFACTION = 2;
				doSearch();
				mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000);
			}else if(wifiStatus == 1){
				DFACTION = 1;
				// Clamps the name length at byte 26 to what remains: a value of 8 in a 30-byte
				// reply copies only 3 bytes.
				int backNum2 = Math.min(receData2[26] & 0xff, receData2.length - 27);
					byte[] byte_t2 = new byte[backNum2];
					for (int i = 0; i < byte_t2.length; i++) {
						byte_t2[i] = receData2[i + 25 + 2];
					}
				name = StringUtil.bytesToUtf8String(byte_t2).trim();
				doSearch();
				mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000);
			}
		
		// The list of a list reply (type 5) is read for the current DFACTION. If byte 25 is none of
		// 1–3, that value is whatever an earlier reply left.
		if(DFACTION == 1 && df_type == 5){
			mHandler.removeMessages(What.DF_TIMEOUT_WHAT);
			// The length comes from the clamped backLen2, so the copy starting at offset 27 stays
			// inside the reply.
			byte[] byte_t2 = new byte[backLen2];
			for (int i = 0; i < byte_t2.length; i++) {
				byte_t2[i] = receData2[i + 25 + 2];
			}
			String name2 = StringUtil.bytesToUtf8String(byte_t2).trim();
			if(!"".equals(name2)){
				// Names arrive quoted and space-separated: "\"Home\" \"Office\"" loses its outer
				// quotes and splits into Home and Office.
				String list2[] =name2.substring(1, name2.length()-1).split("\" \"");
				for (int i = 0; i < list2.length; i++) {
					// Appends only names not already present, so rows from earlier replies are
					// kept.
					if (!list.contains(list2[i])) {
						list.add(list2[i]);
						Log.v("ee", list2[i]);
					}
				}
				// number ends at the last matching row; if nothing matches, it keeps its earlier
				// value.
				for (int i = 0; i < list.size(); i++) {
					if (!"".equals(name) && name != null) {
						if (name.equals(list.get(i))) {
							number = i;
						}
					}
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = list;
				handler.sendMessage(msg);
			}else{
				progress_bar.setVisibility(View.GONE);
			}
		}else if((DFACTION == 2||DFACTION==3) && df_type == 5){
			mHandler.removeMessages(What.DF_TIMEOUT_WHAT);
			byte[] byte_t2 = new byte[backLen2];
			for (int i = 0; i < byte_t2.length; i++) {
				byte_t2[i] = receData2[i + 25 + 2];
			}
			String name2 = StringUtil.bytesToUtf8String(byte_t2).trim();
			// Status 2 or 3 starts a fresh list, dropping rows from earlier replies.
			list = new ArrayList<String>();
			if(!"".equals(name2)){
				String list2[] = name2.substring(1, name2.length()-1).split("\" \"");
				for (int j = 0; j < list2.length; j++) {
					if (!list.contains(list2[j])) {
						list.add(list2[j]);
					}
				}
				Message msg = new Message();
				msg.what = 0;
				msg.obj = list;
				handler.sendMessage(msg);
			}else{
				progress_bar.setVisibility(View.GONE);
			}
		}
		}
	}
	/**
	 * 重新注册监听
	 */
	private void dFListener() {
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
	}

	private ImageView titleMore;

	@Override
	public void onEasyLinkFirstTimeConfigEvent(EasyLinkFirstTimeConfigListener.FtcEasyLinkEvent paramFtcEvent, Exception paramException) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.indicate_light_hint:					//查看指示灯规则
			startActivity(new Intent(mContext, SocketIndicateActivity.class));
			break;
		case R.id.smart_search_iv:						//智能搜索插座
			int netType = WifiUtil.checkNet(mContext);
			if (netType != 1) {//无网络或不是WIFI连接，提示用户打开WiFi
				ToastUtil.showToast(mContext, R.string.connect_wifi);
				return;
			}
			setViewVisible(2);
			startYunSearch();
			break;
		// Stops transmission, then handler message 3 shows panel 9 with the list area hidden 1 s
		// later.
		case R.id.cross:
			try {
				sendEasyLinkCmd(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessageDelayed(3, 1000);
			break;
		case R.id.title_back://返回上一步
			try {
				sendEasyLinkCmd(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Same cleanup as the back key on panels 6, 8 and 9, but this path always finishes the
			// screen.
			if(position == 6 || position==8||position==9){
				if(newDid != null){
					WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(mContext);
					int k = wifiDevicesDao.delWifiDevice(newDid,application.getU_id());
					DeviceStatusManage.getDeviceStatus().remove(newDid);
					if(k==1){
						YunMusicVersionDao yunMusicVersionDao = new YunMusicVersionDao(mContext);
						yunMusicVersionDao.delAllYunMusicVersionsByUid(newDid, application.getU_id());
						BroadcastChildDao broadcastChildDao = new BroadcastChildDao(mContext);
						broadcastChildDao.delAllByUsername(application.getU_id());
						YunSetDao yunSetDao = new YunSetDao(mContext);
						yunSetDao.delAllYunSetsByUid(newDid, application.getU_id());
						HimalayasAttentionDao himalayasAttentionDao = new HimalayasAttentionDao(mContext);
						himalayasAttentionDao.delAllAttentionsByUid(newDid, application.getU_id());
						HimalayasSubscibeDao himalayasSubscibeDao = new HimalayasSubscibeDao(mContext);
						himalayasSubscibeDao.delAllSubscibeByUid(newDid, application.getU_id());
						CurrentplayDao currentplayDao = new CurrentplayDao(mContext);
						currentplayDao.delAllCurrentplayByUid(newDid, application.getU_id());
						DeviceNewStatusDao newStatusDao = new DeviceNewStatusDao(mContext);
						newStatusDao.delAllDeviceNewStatusByUid(newDid, application.getU_id());
					}
				}
			}
			finish();
			break;
		case R.id.initialize_point_ll:
			// The dots only move backwards and never from panel 6: at position 3, the first dot
			// goes to 0, the second to 1 and the third to 2.
			if(position > 0 && position != 6){
				setViewVisible(0);
			}
			break;
		case R.id.connect_network_point_ll:
			if(position > 1 && position != 6){
				setViewVisible(1);
			}
			break;
		case R.id.setting_point_ll:
			if(position > 2 && position != 6){
				setViewVisible(2);
			}
			break;
		case R.id.complete:
			// Opens the main screen and calls its static showContent before finishing.
			Intent intent = new Intent(mContext, WioiBasedFragmentActivity.class);
			startActivity(intent);
			WioiBasedFragmentActivity.showContent();
			finish();
			break;
		case R.id.addDevice:
			finish();
			break;
		case R.id.complete_add_yunduo:
			// Style 1 empties the list through message 4, sends the rename or status query and
			// shows panel 8 with the spinner; style 2 renames and returns to the main screen;
			// other styles do nothing.
			if(style == 1){
				list.clear();
				Message msg = new Message();
				msg.what = 4;
				msg.obj = list;
				handler.sendMessage(msg);
				modifySocket();
				setViewVisible(8);
				progress_bar.setVisibility(View.VISIBLE);
			}else if(style == 2){
				modifySocket();
				Intent intent11 = new Intent(mContext, WioiBasedFragmentActivity.class);
				startActivity(intent11);
				WioiBasedFragmentActivity.showContent();
				finish();
			}
			break;
		case R.id.searchagain:
			// Same Wi-Fi check and restart as smart_search_iv.
			int netType1 = WifiUtil.checkNet(mContext);
			if (netType1 != 1) {//无网络或不是WIFI连接，提示用户打开WiFi
				ToastUtil.showToast(mContext, R.string.connect_wifi);
				return;
			}
			setViewVisible(2);
			startYunSearch();
			break;
		}
	}
	
}
