/*
 * Searches the local network for cameras and hands the chosen camera's UID back to the caller.
 * When WiFi is up, onCreate and the two search buttons call startKaSearch. It clears
 * newCameralist, starts a thread that fills the list from Camera.SearchLAN, and schedules
 * updateThread; ten seconds later updateListHandler shows the UIDs in a KaListAdapter or shows the
 * failure panel. Tapping kachoose returns checkuid through setResult unless cameradao already
 * holds it for the current user. The screen also carries smart-configuration steps driven by
 * handler message codes, and a device rename followed by a WiFi-list request whose reply arrives
 * in onYunduoDfChangeListener; setViewVisible records the visible step in position, which the
 * step-dot clicks and the back key read.
 */
package cc.miterio.bywioi.tutk;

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
import cc.miterio.bywioi.camera.dao.NewCameraDao;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DFAction;
import cc.miterio.bywioi.core.DFBase;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.core.MDBase;
import cc.miterio.bywioi.core.Search;
import cc.miterio.bywioi.core.TableManageAction;
import cc.miterio.bywioi.data.SocketModel;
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
import cc.miterio.bywioi.yun.activity.AddWifiActivity;
import cc.miterio.bywioi.yun.activity.wifi.WifiAdmin;
import cc.miterio.bywioi.yun.dao.YunMusicVersionDao;

import com.linkcard.zerolink.IoTManagerNative;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KacamerasosuoActivity extends BaseFragmentActivity implements
		EasyLinkFirstTimeConfigListener, AdapterView.OnItemClickListener, ICmdListener.YunduoDfChangeListener {

	/**
	 * Built anew on each sendEasyLinkCmd(true) and kept so that a later sendEasyLinkCmd(false) can
	 * stop it; while it is still null, a stop request does nothing.
	 */
	private FirstTimeConfig2 firstConfig2 = null;
	/**
	 * Delay in milliseconds between starting the LAN search thread and reading its results, here
	 * 10 s; the list is read at that moment whether or not the search thread has returned.
	 */
	private static final int SEARCH_TIME = 10000;
	private static final String TAG = KacamerasosuoActivity.class.getSimpleName();

	private LinearLayout progress_bar, wifiLayout;
	private Context mContext;
	private ProgressDialog proDialog;
	private ImageView quick_flash_green, slow_flash_green,
			three_slow_flash_green;
	private TextView persent_tv;
	private EditText wifiPwd_et;
	private ImageView find_iv;
	private TextView aboutFind;
	private TextView aboutConfig_tv;
	private TextView error_explain_tv;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;

	private WifiConfiguration mOldWifiCfg;
	private String ip;
	private byte mAuthMode;
	private TextView ssid_et;
	private WifiManager mWifiManager;
	private String mConnectedSsid;

	private WifiAdmin mWifiAdmin;
	private List<String> newCameralist;
	/**
	 * 128/640 of the screen width, e.g. 144 px on a 720 px wide screen.
	 */
	private int SELECTED_WIDTH_L;
	private NewCameraDao cameradao;
	private KaListAdapter kalistadapter;
	/**
	 * Message code for the once-a-second progress tick in handler; it differs from every other
	 * code that handler switches on (0–4, 100–102, 250).
	 */
	private final int addProgressMsg = 251;
	private ViewGroup smartconfig_fail_ll, initialize_ll, setting_ll,
			connect_wifi,wifi_complete,complete_ll,error_wifi_ll,
			error_twice_ll,wifi_timeout_ll;
	private LinearLayout quick_flash_status, slow_flash_status,
			three_slow_flash_status,invariant_status,alternately_status;
	private ImageView alternately_flash,initialize_point,connect_network_point,
			setting_point,complete_point; 
	private TextView stop_anim;
	private LinearLayout cross;	
	private TextView smart_search_iv,indicate_light_hint;
	private ViewGroup connect_network_ll;
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	private LinearLayout initialize_point_ll,connect_network_point_ll,
			setting_point_ll,complete_point_ll;

	private Button next_operation_btn,wifi_pwd_error_next,wifidevice_init_complete,
			complete_add_yunduo;
	private LinearLayout config_content_ll;
	private ListView wifilist;
	private LinearLayout kachoose;
	private ListView listView;
	/**
	 * Milliseconds counted by the addProgressMsg tick loop; reset to 0 when configuration succeeds
	 * or the loop runs out.
	 */
	private int animTimeOut = 0;
	/**
	 * Last step number passed to setViewVisible; the step-dot clicks and onKeyDown decide what to
	 * do from it.
	 */
	private int position = 0;
	/**
	 * Time of the last back press on step 2, used for the 1.5 s double-press rule in onKeyDown.
	 */
	private long exitTime = 0; 
	private boolean secondFail = false;
	private int errorType = -1;
	private Button smart_config_iv;
	
	private String ssid, pwd, mAuthString;
	private ViewGroup config_title_ll;
	private ScreenInfo screenInfo;
	
	private EditText socket_input_name;
	private TextView inputname_hint;
	private String newDid;
	private WifiDevicesDao wifiDevicesDao;
	private MicroSmartApplication wa;
 	private Button addDevice;
 	private Button complete;
 	private IoTManagerNative IoTManager;
	private ViewGroup kalist;
	private Button searchagain;
	/**
	 * WiFi names shown by adapter and read by onItemClick; onYunduoDfChangeListener replaces it
	 * with a new list and passes that list to the adapter through handler message 0.
	 */
	private List<String> list=new ArrayList<String>();
	private cc.miterio.bywioi.yun.activity.adapter.WifiAdapter adapter;
	private YunMusicVersionDao yunMusicVersionDao;
	private Search yunSearch;
	/**
	 * Static, so the value outlives one instance of this activity and is seen by the next one.
	 */
	private static int actionFlag=1;
	private int MDACTION=0;
	private TextView wifiname;
	private TableManageAction tableAction;
	private Button complete_add_socket; 
    private String strZeroLinkV14Cmd;
	private MDAction mdAction;
	private final static int NET_NOT_CONNECTED = 250;
	private DFAction dfAction;
	/**
	 * UID currently selected in the found-camera list; an empty or null value makes kachoose show
	 * the choose-camera toast instead of returning.
	 */
	private String checkuid = "";

	@Override
	protected int getContentViewID() {
		return R.layout.layout_ka_config;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    AppManager.getAppManager().addActivity(this);
		mContext = this;
		dfAction =  new DFAction(this);
		mdAction=new MDAction(mContext, 1);
		screenInfo = new ScreenInfo(this);
		SELECTED_WIDTH_L = (screenInfo.getWidth() * 128) / 640;
		wifiDevicesDao=new WifiDevicesDao(mContext);
		yunMusicVersionDao=new YunMusicVersionDao(mContext);
		wa=MicroSmartApplication.getInstance();
		// Flag 7 is set again in onResume, so coming back to this screen restores it after another
		// screen changed it.
		wa.setCurrentActivityFlag(7);
		tableAction = new TableManageAction(mContext);
		// Synchronized because the search thread adds entries while the UI thread clears the list
		// in startKaSearch and copies it in updateListHandler.
		newCameralist=Collections.synchronizedList(new ArrayList<String>());
		inflater = LayoutInflater.from(mContext);
		cameradao = new NewCameraDao(mContext);
		ssid_et = (TextView) getView(R.id.con_username);
		mWifiAdmin = new WifiAdmin(this);
		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		IoTManager =new IoTManagerNative();
		// findview must run before setViewVisible below, which dereferences the panel and step-dot
		// views that it assigns.
		findview();
       
        // WifiUtil.checkNet returns 1 for a WiFi connection (wifiCheck treats -1 as no network and
        // 2 as not WiFi); only then is step 2 shown and the search started, otherwise just a toast
        // appears.
        if(WifiUtil.checkNet(mContext)!=1){
        	ToastUtil.show(mContext, getString(R.string.connect_wifi), Toast.LENGTH_LONG);
        } else {
        	setViewVisible(2);
        	startKaSearch();
        }
		
	}
	
 
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume()");
		wa.setCurrentActivityFlag(7);
	}

	public void startConfig() {

		String SSID = ssid_et.getText().toString();
		String Password = wifiPwd_et.getText().toString();
		// Passes the SSID and password exactly as shown in the fields, untrimmed, together with
		// mAuthMode as it is held at call time.
		IoTManager.StartSmartConnection(SSID,Password,mAuthMode);
	}

	Handler updateListHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Message 1 comes from updateThread after SEARCH_TIME. The synchronized list is copied
			// first, so entries that a still-running search thread adds later cannot shift the
			// positions used by the adapter and the click listener.
			if(msg.what==1){
				final List<String> shown = newCameralist != null
						? new ArrayList<String>(newCameralist) : new ArrayList<String>();
				if (shown.size() > 0) {
					kalistadapter = new KaListAdapter(mContext, shown);
					// The first UID is preselected and stored in checkuid, so pressing kachoose
					// without tapping a row returns the first camera found.
					kalistadapter.removeOtherSe(0);
					String uid = shown.get(0);
					checkuid = uid;
					wifilist = (ListView) findViewById(R.id.wifilist);
					wifilist.setAdapter(kalistadapter);
					setViewVisible(10);
					wifilist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Indexes the same snapshot the adapter was built from, so the tapped
							// row and the stored UID always match.
							String uid = shown.get(position);
							checkuid = uid;
							kalistadapter.removeOtherSe(position);
							kalistadapter.notifyDataSetChanged();
							
						}
						
						
					});
				} else { 
					// No UID was found within the search time, so the failure panel (step 3) is
					// shown.
					setViewVisible(3);
				}
				// Drops any message 1 still queued, so one search result is not applied a second
				// time from the queue.
				updateListHandler.removeMessages(1);
			}
		}
	};
 
	/** 根据局域网查询 Runnable线程 对查询局域网内的UID做处理 */
	class StartPPPPThread implements Runnable {

		/**
		 * Waits 100 ms, then calls the blocking Camera.SearchLAN and adds each response's UID
		 * bytes, turned into a trimmed string, to newCameralist. Duplicates are not filtered, and
		 * any exception is swallowed, which simply leaves the list empty so the failure panel
		 * shows when the timer fires.
		 */
		public void run() {
			try {
				Thread.sleep(100);
				st_LanSearchInfo[] arrResp = Camera.SearchLAN();
				Log.e("eeeeee", String.valueOf(arrResp.length));
				if (arrResp != null && arrResp.length > 0) {
					Log.e(TAG, String.valueOf(arrResp.length));
					for (st_LanSearchInfo resp : arrResp) {
						String uidstring = new String(resp.UID).trim();
						newCameralist.add(uidstring);
					}
				}
			} catch (Exception e) {
			}

		}
	}

    /**
     * Clearing before the new thread starts keeps results of an earlier search out of this one;
     * results are read only when updateThread fires SEARCH_TIME later.
     */
    public void startKaSearch() {
        if (WifiUtil.checkNet(mContext)!=1) {
            LogUtil.e(TAG, "无网络或不是WIFI连接");
            ToastUtil.showToast(mContext, R.string.not_wifi);
        } else {
            newCameralist.clear();
            new Thread(new StartPPPPThread()).start();
            updateListHandler.postDelayed(updateThread, SEARCH_TIME);
        }
    }

    /**
     * Posted with a delay on updateListHandler; it only turns that delay into a message 1, so the
     * list is read on the handler's thread rather than on the search thread.
     */
    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            Message msg = updateListHandler.obtainMessage();
            msg.what = 1;
            updateListHandler.sendMessage(msg);
        }
    };

	/**
	 * 再次查找时播放摇动动画，否则关闭弹窗
	 * @param v
	 */
	public void findConfirm(View v) {
		// Acts only when aboutFind shows the find-again string. With WiFi up, the phone vibrates,
		// find_iv's old animation is cleared and the swing restarts; any other text, or a null
		// aboutFind, just closes the popup.
		if (aboutFind != null
				&& aboutFind.getText().toString().trim()
						.equals(mContext.getResources().getString(R.string.findAgain))) {
			if (WifiUtil.checkNet(mContext)!=1) {
				LogUtil.e(TAG, "findConfirm()-无网络或不是WIFI连接");
				ToastUtil.showToast(mContext, R.string.not_wifi);
			} else {
				LogUtil.d("再次发送查询所有插座指令");
				new VibratorUtil().setVirbrator(mContext);/* 震动 */
				find_iv.setAnimation(null);
				findAnima(find_iv);/* 摇动动画 */
				actionFlag = 2;
			}
		} else {
			LogUtil.d("aboutFind=" + aboutFind + ",text="
					+ (aboutFind != null ? aboutFind.getText().toString() : null));
			PopupWindowUtil.disPopup(popupWindow);
		}
	}

 

	/**
	 * Type 0 shows the configuration help and any other value shows the search help. Each close
	 * button dismisses whatever popupWindow holds at click time, and -1, -1 (MATCH_PARENT) makes
	 * the popup fill the screen.
	 */
	public void showGuide(int type) {
		View view = null;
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
		popupWindow = null;
		popupWindow = new PopupWindow(view, -1, -1);
		PopupWindowUtil.initPopup(popupWindow,
				mContext.getResources().getDrawable(R.color.transparent));
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

 

	/**
	 * Saves the typed name through updInfraRed, clears the field, then asks whether to add another
	 * device: continue returns to step 0 and cancel finishes. Both branches build the same prompt,
	 * so the type "2" check does not change what the user sees.
	 */
	private void doNextSearch() {
		WifiDevicesDao outletDao =new WifiDevicesDao(mContext);
		String socketName = socket_input_name.getText().toString();
		outletDao.updInfraRed(newDid, socketName, wa.getU_id());
		socket_input_name.setText("");
		WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, wa.getU_id());
		if (wifiDevices != null && wifiDevices.getType().equals("2")) {
			PromptPopUtil.getInstance()
			.showPromptPopupWindow(mContext, getString(R.string.presentation), getString(R.string.configComplemt),
					getString(R.string.continueAdd),getString(R.string.cancel), 
					new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					setViewVisible(0);
				}
			}, 
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					finish();
				}
			});
			
		} else {	
			PromptPopUtil.getInstance()
			.showPromptPopupWindow(mContext, getString(R.string.presentation), getString(R.string.configComplemt),
					getString(R.string.continueAdd),getString(R.string.cancel), 
					new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					setViewVisible(0);
				}
			}, 
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					finish();
				}
			});
			
		}

	}

	/**
	 * Every clickable view found here uses this activity as its listener, so onClick dispatches on
	 * the view id; kachoose is looked up inside kalist rather than the whole layout.
	 */
	private void findview() {
		wifiLayout = (LinearLayout) findViewById(R.id.wifiLayout);
		cross=(LinearLayout) findViewById(R.id.cross);
		cross.setOnClickListener(this);
		progress_bar = (LinearLayout) findViewById(R.id.progress_bar);
		complete = (Button) findViewById(R.id.complete);
		complete.setOnClickListener(this);
		addDevice=(Button) findViewById(R.id.addDevice);
		addDevice.setOnClickListener(this);
		wifiname=(TextView) findViewById(R.id.wifiname);
		listView = (ListView) findViewById(R.id.wifi_list);
		listView.setOnItemClickListener(this);
		adapter = new cc.miterio.bywioi.yun.activity.adapter.WifiAdapter(this, list);
		listView.setAdapter(adapter);
		searchagain=(Button) findViewById(R.id.searchagain);
		searchagain.setOnClickListener(this);
		config_title_ll = (ViewGroup) getView(R.id.config_title_ll);
		PhoneUtil.setLinearLayoutTitleHeight((Activity) mContext,
				config_title_ll, 96, -1);
		config_content_ll = (LinearLayout) getView(R.id.config_content_ll);
		PhoneUtil.setLinearLayoutTitleHeight((Activity) mContext,
				config_content_ll, 1040, -1);
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.search_camera);
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);

		// 设置步骤部分
		initialize_point_ll = (LinearLayout) getView(R.id.initialize_point_ll);
		initialize_point_ll.setOnClickListener(this);
		initialize_point = (ImageView) getView(R.id.initialize_point);
		connect_network_point_ll = (LinearLayout) getView(R.id.connect_network_point_ll);
		connect_network_point_ll.setOnClickListener(this);
		connect_network_point = (ImageView) getView(R.id.connect_network_point);
		setting_point_ll=(LinearLayout)getView(R.id. setting_point_ll);
		setting_point_ll.setOnClickListener(this);
		setting_point = (ImageView) getView(R.id.setting_point);
		complete_point_ll=(LinearLayout)getView(R.id. complete_point_ll);
		complete_point_ll.setOnClickListener(this);
		complete_point = (ImageView) getView(R.id.complete_point);
		indicate_light_hint = (TextView) getView(R.id.indicate_light_hint);
		indicate_light_hint.setOnClickListener(this);
		smart_search_iv= (TextView) getView(R.id.smart_search_iv);
		smart_search_iv.setOnClickListener(this);
		initialize_ll = (ViewGroup) getView(R.id.initialize_ll);
		setting_ll = (ViewGroup) getView(R.id.setting_ll);
		smartconfig_fail_ll = (ViewGroup) getView(R.id.smartconfig_fail_ll);
		kalist=(ViewGroup) getView(R.id.kalist);
		wifilist  = (ListView) getView(R.id.wifilist);
		connect_wifi = (ViewGroup) getView(R.id.connect_wifi);
		wifi_complete=(ViewGroup) getView(R.id.wifi_complete); 
		kachoose=(LinearLayout) kalist.findViewById(R.id.kachoose);
		kachoose.setOnClickListener(this);
		complete_ll = (ViewGroup) getView(R.id.complete_ll);
		
		//完成设置
		inputname_hint = (TextView) getView(R.id.inputname_hint);
		socket_input_name = (EditText) getView(R.id.socket_input_name);
		complete_add_yunduo=(Button)getView(R.id.complete_add_yunduo);
		complete_add_yunduo.setOnClickListener(this);

	}

	/**
	 * The editor action always hides the keyboard and consumes the event. A known current SSID is
	 * filled in and the field locked, a saved password is restored only when
	 * Constant.isSaveWifoPwd is set, and the checkbox switches between visible and masked password
	 * input.
	 */
	private void initInput() {
		wifiPwd_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				InputUtil.hideInput(KacamerasosuoActivity.this);
				return true;
			}
		});
		if (getWiFiManagerInstance().getCurrentSSID() != null
				&& getWiFiManagerInstance().getCurrentSSID().length() > 0) {
			ssid_et.setText(getWiFiManagerInstance().getCurrentSSID());
			ssid_et.setEnabled(false);
			ssid_et.setFocusable(false);
			ssid_et.setFocusableInTouchMode(false);
		}
 		if (Constant.isSaveWifoPwd) {
			String pwd=WifiUtil.getWiFiPassword(mContext);
			if (pwd != null && pwd.length() > 0) {
				wifiPwd_et.setText(pwd);
				wifiPwd_et.setSelection(pwd.length());
			}
		}
		CheckBox showPwd_cb = (CheckBox) getView(R.id.show_password);
		showPwd_cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {// 如果选中，显示密码
							wifiPwd_et
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {// 否则隐藏密码
							wifiPwd_et
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
						// The cursor goes to the trimmed length, so for "abc  " it lands at 3,
						// before the trailing spaces.
						wifiPwd_et.setSelection(wifiPwd_et.getText().toString()
								.trim().length());
					}
				});
	}

	/**
	 * Returns a fresh WifiUtil on every call; initInput and NetChangeReceiver call it up to three
	 * times in one condition.
	 */
	private WifiUtil getWiFiManagerInstance() {
		return new WifiUtil(mContext);
	}

	/**
	 * Stores the trimmed SSID in the ssid field as a side effect; an empty SSID shows a toast and
	 * returns false.
	 */
	private boolean checkInput() {
		boolean result = false;
		ssid = ssid_et.getText().toString().trim();
		if (ssid != null && !ssid.equals("")) {
			result = true;
		} else {
			ToastUtil.showToast(mContext, R.string.ssid_null);
			LogUtil.e(TAG, mContext.getResources().getString(R.string.ssid_null));
		}
		return result;
	}

	/**
	 * 是否开启EasyLink配置：true 开始配置 false 停止配置
	 */
	private void sendEasyLinkCmd(boolean isStartEasyLink) throws Exception {
		// Starting always builds a new FirstTimeConfig2 from the current fields before
		// transmitting; stopping touches only an instance that already exists. Callers wrap every
		// call in try/catch because the method declares Exception.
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
	 * 获取FirstTimeConfig2实例对象
	 */
	private FirstTimeConfig2 getFirstTimeConfigInstance2(
			EasyLinkFirstTimeConfigListener apiListener) throws Exception {
		// The SSID is trimmed; the password is sent as typed, spaces included.
		String ssidFieldTxt = ssid_et.getText().toString().trim();
		// bssid stays null and the gateway address comes from WifiUtil; both go to
		// FirstTimeConfig2 together with the fixed deviceInput string.
		String passwdText = wifiPwd_et.getText().toString();
		String deviceInput = "EMW3161";
 
		byte[] bssid = null;

		// 获取网关IP
		String gatewayIP = getWiFiManagerInstance().getGatewayIpAddress();

		return new FirstTimeConfig2(apiListener, passwdText, bssid,gatewayIP, 
				ssidFieldTxt, deviceInput);
	}

	/**
	 * Swings the view through an 80 degree arc (-20 to 60) around a pivot at half its width and
	 * 90% of its height, 2 s each way at constant speed. It repeats until the view's animation is
	 * cleared, as findConfirm does before restarting it.
	 */
	public void findAnima(View v) {
		AnimationSet animationSet = new AnimationSet(true);// 设置共享插补器
		RotateAnimation rotateAnimation = new RotateAnimation(-20f, 60f, // 开始角度和结束角度
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, // 设置中心X
				RotateAnimation.RELATIVE_TO_SELF, 0.9f); // 设置中心Y

		rotateAnimation.setDuration(2000);// 设置持续时间
		rotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
		rotateAnimation.setRepeatMode(Animation.REVERSE);// 重复模式

		LinearInterpolator li = new LinearInterpolator();
		rotateAnimation.setInterpolator(li);

		animationSet.addAnimation(rotateAnimation);// 把动画添加进动画集
		v.startAnimation(animationSet);// 开始播放
	}

	/**
	 * Unregistering here stops WiFi-list replies from reaching a paused screen; transmission is
	 * also stopped, and any failure to stop is ignored.
	 */
	@Override
	public void onPause() {
		super.onPause();
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		try {
			sendEasyLinkCmd(false);
		} catch (Exception e) {
		}
		LogUtil.d(TAG, "onPause()");
	}

	/**
	 * Repeats the unregister from onPause; removing a listener that is already gone is expected
	 * here.
	 */
	@Override
	public void onStop() {
		super.onStop();
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		LogUtil.d(TAG, "onStop()");
	}

	/**
	 * Clears references to views, stops and unregisters yunSearch if one exists, and ends the
	 * smart connection that startConfig opened through IoTManager.
	 */
	@Override
	public void onDestroy() {
		LogUtil.d(TAG, "onDestroy()");
		super.onDestroy();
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
		IoTManager.StopSmartConnection();
	}

	/**
	 * Removes every saved network whose SSID contains "<>", using each one's networkId.
	 */
	private void ClearallZerolinkv14Ssid(){
		List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
    	
    	for( WifiConfiguration existingConfig : existingConfigs ){
    		if(existingConfig.SSID.indexOf("<>")!=-1){
    			mWifiManager.removeNetwork(existingConfig.networkId);
    		}
		}
	}
	
	/**
	 * The body is empty, so configuration events reported through this listener change nothing on
	 * this screen.
	 */
	@Override
	public void onEasyLinkFirstTimeConfigEvent(
			FtcEasyLinkEvent paramFtcEvent, Exception paramException) {
	}
	
	/**
	 * Cancels pending messages 2, 5 and 11; the progress tick (addProgressMsg) is not cancelled
	 * here.
	 */
	private void disAnim() {
		handler.removeMessages(2);
	    handler.removeMessages(2);
		handler.removeMessages(5);
		handler.removeMessages(11);
	}
	
    /**
     * Runs on the main thread, so background callbacks route UI updates through it. Codes 100–102
     * end configuration (success, failure, timeout), 0 and 4 load WiFi names into adapter, 1–3
     * switch panels, and addProgressMsg drives the timed tick.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler != null) {
                switch (msg.what) {
                    case NET_NOT_CONNECTED:
                       PopupWindowUtil.disPopup(popupWindow);
                        // Without a network the popup and the pending animation messages are
                        // cleared together.
                        disAnim();
                        ToastUtil.showToast(mContext, R.string.net_not_connect);
                        break;
						case 100:
							try {
								if(handler.hasMessages(addProgressMsg)){
									handler.removeMessages(addProgressMsg);
								}
								sendEasyLinkCmd(false);
							} catch (Exception e) {
							}
							
							LogUtil.i("智能配置插座成功");
							
							handler.removeMessages(addProgressMsg);
							// Resetting the counter lets a later tick loop run its full length
							// again.
							animTimeOut=0;
							
							actionFlag=2;

							break;
						case 101:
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
		
							break;
						case 102:
							if (aboutConfig_tv != null) {
								aboutConfig_tv.setText(R.string.connect_timeout);
							}
							try {
								handler.removeMessages(addProgressMsg);
								sendEasyLinkCmd(false);
							} catch (Exception e) {
							}
							ToastUtil
									.showToast(mContext, R.string.connect_timeout);

							
							break;
					// Carries the deduplicated WiFi names built in onYunduoDfChangeListener;
					// hiding the progress bar here ends the spinner shown by complete_add_yunduo.
					case 0:
						@SuppressWarnings("unchecked")
						List<String> msgwifi = (List<String>) msg.obj;
						adapter.setList(msgwifi);
						progress_bar.setVisibility(View.GONE);
						break;

					case 1:
						setViewVisible(9);
						wifiLayout.setVisibility(View.VISIBLE);
						break;

					case 2:
						setViewVisible(8);
						break;
					case 3:
						setViewVisible(9);
						wifiLayout.setVisibility(View.INVISIBLE);
						break;
					// Sent by complete_add_yunduo with the just-cleared list, so the old names
					// disappear before the new request goes out.
					case 4:
						@SuppressWarnings("unchecked")
						List<String> msg1 = (List<String>) msg.obj;
						adapter.setList(msg1);
						break;
                    case addProgressMsg:
 
						// Removing before re-sending keeps only one tick queued. Counting from 0
						// the counter reaches 16000 after sixteen ticks, so the seventeenth tick,
						// about 16 s after the first, takes the else branch and stops
						// transmitting.
						if (animTimeOut <= 15000) {
							handler.removeMessages(addProgressMsg);
							int time = 1000;
							handler.sendEmptyMessageDelayed(addProgressMsg, time);
							animTimeOut += time;
						} else {
							handler.removeMessages(addProgressMsg);
							animTimeOut=0;
							LogUtil.d(TAG, "配置时间到，停止发送数据并搜索插座");
							try {
								sendEasyLinkCmd(false);
							} catch (Exception e) {
							}
						actionFlag=2;
						}
						break;
                }

            }
        }
    };
	/**
	 * Step dots can only move back to an earlier step and never leave the completion step 6; e.g.
	 * at step 2 the first dot goes to step 0, while at step 0 it does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.indicate_light_hint:
			startActivity(new Intent(mContext, SocketIndicateActivity.class));
			break;
		case R.id.smart_search_iv:
	        if(WifiUtil.checkNet(mContext)!=1){
	        	ToastUtil.show(mContext, getString(R.string.connect_wifi), Toast.LENGTH_LONG);
	        } else {
	    		
	        	setViewVisible(2);
	        	startKaSearch();
	        }
			
			break;
		// Stops transmitting at once, then message 3 one second later shows panel 9 with
		// wifiLayout hidden.
		case R.id.cross: 
			try {
				sendEasyLinkCmd(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessageDelayed(3, 1000);
            break;
        case R.id.searchagain: 
            
	        
	        if(WifiUtil.checkNet(mContext)!=1){
	        	ToastUtil.show(mContext, getString(R.string.connect_wifi), Toast.LENGTH_LONG);
	        } else {
	        	setViewVisible(2);
	        	startKaSearch();
	        }
            break;
		case R.id.title_back:
			try {
				sendEasyLinkCmd(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();

			break;

		// The camera is returned only if no record exists for this UID under the current user id:
		// result code 1 with the UID under the "return" extra, then the activity finishes.
		case R.id.kachoose:
			if (checkuid == null || checkuid.equals("")) {
				ToastUtil.show(mContext, getString(R.string.choose_camera), Toast.LENGTH_SHORT);
				
			} else {
				OCamera ocamera = cameradao.queryAllCameraByDid(
						MicroSmartApplication.getInstance().getU_id(), checkuid);
				if (ocamera != null) {
					ToastUtil.show(mContext, getString(R.string.camera_added), Toast.LENGTH_SHORT);

				} else {
					Intent resultintent = new Intent();
					resultintent.putExtra("return", checkuid);
					setResult(1, resultintent);
					finish();
				}

			}

			break;
		case R.id.initialize_point_ll:	
			if(position>0&&position!=6){
				setViewVisible(0);
			}
			break;
		case R.id.connect_network_point_ll:		
			if(position>1&&position!=6){
				setViewVisible(1);
			}
			break;
		case R.id.setting_point_ll:
			if(position>2&&position!=6){
				setViewVisible(2);	
			}
			break;
		// WioiBasedFragmentActivity.showContent is a static call made right after startActivity,
		// before the new activity has been created.
		case  R.id.complete:
			Intent intent = new Intent(mContext,WioiBasedFragmentActivity.class);  
	        startActivity(intent); 
	        WioiBasedFragmentActivity.showContent();
			finish();
			break;
		case  R.id.addDevice:  
			setViewVisible(0);
			break;
		// Clears the shown names through message 4, sends the rename or the WiFi-list request
		// through modifySocket, then shows panel 8 with the spinner that message 0 later hides.
		case  R.id.complete_add_yunduo: 
			list.clear();
			Message message=new Message();
			message.what=4;
			message.obj=list;
			handler.sendMessage(message);
			modifySocket();
			
			setViewVisible(8);
			progress_bar.setVisibility(View.VISIBLE);
			break; 
		default:
			break;
			}
		}
	/**
	 * A changed name is sent as an edit command through mdAction, and this path does not call
	 * doSearch; an encoding failure hides the spinner and shows a toast. An unchanged name goes
	 * straight to doSearch.
	 */
	private void modifySocket() {
		WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, wa.getU_id());
		String outletName = socket_input_name.getText().toString().trim();
		if (!wifiDevices.getName().equals(outletName)) {
			wifiDevices.setName(outletName);
			try {
				 MDACTION=1;
				byte[] md = MDBase.getEditDeviceInfoControl(wifiDevices.getUid(), 0, outletName);
				mdAction.mdControl(md, wifiDevices, Constant.config_action, true);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				progress_bar.setVisibility(View.GONE);
				ToastUtil.showToast(mContext, R.string.failSet);
			}
		}else {
			doSearch();
		}
	}
	/**
	 * The session id stays 0 unless SocketModel reports model 2 for this device, in which case the
	 * application's session id is used. The listener is registered before the request is sent, so
	 * a quick reply is not missed; nothing is sent if no device is stored for newDid.
	 */
	private void doSearch() {
		WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, wa.getU_id());
		if (wifiDevices != null) {
			int sessionId = 0;
			if (SocketModel.getModel(mContext, wifiDevices.getUid()) == 2) {
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			dFListener();
			byte[] df = DFBase.getWIFIList(newDid, sessionId,5);
			dfAction.dfControl(df, wifiDevices, Constant.config_action, true, 4);
		}
	}
	/**
	 * Removing before adding keeps this activity registered once, however many times doSearch
	 * runs.
	 */
	private void dFListener() {
		CmdListenerManage.getInstance().removeYunduoDfChangeListener( this);
		CmdListenerManage.getInstance().addYunduoDfChangeListener(this); 
	}
	/**
	 * -1 (no network) and 2 (not WiFi) fail with a toast; any other value falls through to
	 * checkInput, whose result is returned.
	 */
	private boolean wifiCheck() {
		boolean result = false;
		int netFlag = WifiUtil.checkNet(mContext);
		if (netFlag == -1) {
			ToastUtil.showToast(mContext, R.string.net_not_connect);
			LogUtil.e(TAG, mContext.getResources().getString(R.string.net_not_connect));
		} else if (netFlag == 2) {
			ToastUtil.showToast(mContext, R.string.not_wifi);
			LogUtil.e(TAG, mContext.getResources().getString(R.string.not_wifi));
		} else {
			if (checkInput()) {
				result = true;
			}
		}
		return result;
	}

	 

	/**
	 * Every panel is hidden and all four dots reset first, then at most one panel is shown and one
	 * dot highlighted. Steps 1, 4, 5 and 7 leave no panel visible, 10 shows kalist with no dot
	 * highlighted, and an unknown number leaves everything hidden.
	 */
	private void setViewVisible(int num){
		position=num;
		initialize_ll.setVisibility(View.GONE);
		setting_ll.setVisibility(View.GONE);
		smartconfig_fail_ll.setVisibility(View.GONE);
		connect_wifi.setVisibility(View.GONE);
		wifi_complete.setVisibility(View.GONE);
		complete_ll.setVisibility(View.GONE);
		kalist.setVisibility(View.GONE);
		initialize_point.setImageResource(R.drawable.yunduo_point_a);
		connect_network_point.setImageResource(R.drawable.yunduo_point_a);
		setting_point.setImageResource(R.drawable.yunduo_point_a);
		complete_point.setImageResource(R.drawable.yunduo_point_a);
		
		switch(num){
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
			kalist.setVisibility(View.VISIBLE);
			break;
	}
	}
	/**
	 * On step 2, back needs two presses within 1.5 s: e.g. a press at t=0 shows the prompt, a
	 * second at t=1.0 s stops transmitting and goes back, a second at t=2.0 s only shows the
	 * prompt again. Because exitTime starts at 0, the first press always prompts; every other key
	 * or step goes straight to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			if(position==2){
			if ((System.currentTimeMillis() - exitTime) > 1500) {
				ToastUtil.show(mContext, getString(R.string.config_prompt), Toast.LENGTH_LONG);
				exitTime = System.currentTimeMillis();
			} else {
				try {
					sendEasyLinkCmd(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				result = super.onKeyDown(keyCode, event);
			}
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		
		return result;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position parameter hides the field of the same name, so this indexes the tapped row
		// of list and leaves the step number untouched.
		String name = list.get(position);
		Toast.makeText(mContext, name, Toast.LENGTH_SHORT).show();
		wifiname.setText(name);
		// The device found for newDid is passed along as is, including null when none is stored.
		WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, wa.getU_id());
		Intent intent =new Intent(mContext,AddWifiActivity.class);
		intent.putExtra("name", name);
		intent.putExtra("type", 1);
		intent.putExtra("wifiDevices", wifiDevices);  
		startActivity(intent); 
	}

	 
 

	/**
	 * The listener removes itself first, so each request gets one reply handled; a null buffer
	 * changes nothing and leaves the progress bar as it was.
	 */
	@Override
	public void onYunduoDfChangeListener(String uid, byte[] buf, int flag) {
		CmdListenerManage.getInstance().removeYunduoDfChangeListener( this);
		if (buf != null) {
			if (buf.length < 27) {
				progress_bar.setVisibility(View.GONE);
				return;
			}
			// The name block's length is the value StringUtil.byte2Int2 reads at offset 25, and
			// the block starts at offset 27. It must fit the buffer: for a 40-byte buffer, 13 is
			// accepted and 14 rejected.
			int wifiLen = StringUtil.byte2Int2(buf, 25);
			if (wifiLen < 0 || wifiLen > buf.length - 27) {
				progress_bar.setVisibility(View.GONE);
				return;
			}
			byte[] wifiNameBuf = new byte[wifiLen];
			for (int i = 0; i < wifiNameBuf.length; i++) {
				wifiNameBuf[i] = buf[i + 27];
			}
			String wifiNames = StringUtil.bytesToUtf8String(wifiNameBuf).trim();
			list = new ArrayList<String>();
			if (!"".equals(wifiNames)) {
				// Names arrive quoted and separated by a quote-space-quote, so the outer quotes
				// are cut and the rest split: "Home" "Office" "Home" becomes Home, Office, Home,
				// and the duplicate check keeps [Home, Office].
				String values[] = wifiNames
						.substring(1, wifiNames.length() - 1).split("\" \"");
				for (int i = 0; i < values.length; i++) {
					if (!list.contains(values[i])) {
						list.add(values[i]);
					}
				}
				// The list is handed to the main thread through message 0, which sets it on the
				// adapter and hides the spinner.
				Message message = new Message();
				message.what = 0;
				message.obj = list;
				handler.sendMessage(message);

			}else {
				progress_bar.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * Handles only broadcasts whose "flag" extra is 254: it shows a toast when there is no network
	 * and logs whether a current SSID can be read.
	 */
	private class NetChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG, "接收到网络变化广播");
			int flag = intent.getIntExtra("flag", -1);
			if (flag == 254) {
 				if (WifiUtil.checkNet(context) == -1) {
					LogUtil.e(TAG, "无网络");
					ToastUtil.show(mContext, "无网络连接。。。", Toast.LENGTH_LONG);
				}
 				LogUtil.d("接收到MINA广播");
				LogUtil.d("处于配置界面，需要实时显示当前连接的WIFI信息");
				LogUtil.d("ssid_et不为null");
				if(getWiFiManagerInstance().getCurrentSSID()!=null&&getWiFiManagerInstance().getCurrentSSID().length()>0){
					LogUtil.i("获取到SSID:"+getWiFiManagerInstance().getCurrentSSID());
				}else {
					LogUtil.e("获取不到SSID");
				}
			}

		}
	}
}
