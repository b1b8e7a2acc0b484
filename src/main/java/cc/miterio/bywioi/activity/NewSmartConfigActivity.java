/*
 * Runs a Wi-Fi provisioning screen: the user confirms the connected network's SSID and types its
 * password, the activity transmits both through a FirstTimeConfig2 instance, and a one-second
 * countdown handler limits how long the screen waits. A Search is then started to find the newly
 * joined device, and the user can rename it before the name is written back through a
 * table-management command. Replies arrive as broadcasts to MoreReceiver, which chooses the next
 * panel through setViewVisible or posts codes to the inner handler. The shared state is search,
 * firstConfig2, popupWindow, position, lastTime, isOpening, ispeizhi and newDid, and every code
 * path stops and unregisters the old Search before it creates a new one.
 */
package cc.miterio.bywioi.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import cc.miterio.bywioi.util.InputUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.view.LoadingView;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.wifi.WifiAdmin;

import java.util.List;

/**
 * 微智能配置界面
 */
public class NewSmartConfigActivity extends BaseFragmentActivity implements EasyLinkFirstTimeConfigListener {

	/** 日志Log */
	private static final String TAG = NewSmartConfigActivity.class.getSimpleName();
	/**
	 * Message code for the inner handler; it closes the popup, removes pending animation messages
	 * and stops the search.
	 */
	private static final int NET_NOT_CONNECTED = 250;

	/** WIFI名称 */
	private String ssid;
	/** WIFI密码 */
	private String pwd;
	// -----------------------------------------------
	/** 上下文 */
	private Context mContext;
	private TextView titleContent;
	private ImageView titleBack;
	private ImageView titleMore;
	private LayoutInflater inflater;
	/**
	 * 激活设备成功后返回的did
	 */
	private String newDid;
	// --------------------------------
	private WifiAdmin mWifiAdmin;
	private WifiManager mWifiManager;
	private TextView search_tip;
	private Button searchagain;
	/** 显示WIFI名称的TextView */
	private TextView ssid_et;
	private EditText wifiPwd_et;
	private String mConnectedSsid;
	/**
	 * One of the AuthMode* codes, with mAuthString as its label, chosen in onCreate from the scan
	 * entry whose SSID matches the connected one; when no entry matches, both keep their defaults,
	 * byte 0 and null.
	 */
	private byte mAuthMode;
	private String mAuthString;
	/** 微智能配置界面的开始配置按钮 */
	private Button smart_config_iv;
	/** 开始配置按钮的组件LinearLayout */
	private LinearLayout config_content_ll;
	/** 配置失败显示*/
	private ViewGroup smartconfig_fail_ll;
	/** 绑定中的提示 */
	private TextView aboutConfig_tv;
	// ------------------------------
	// 提示了解查找方法的任务
	private ImageView find_iv;
	private TextView aboutFind;

	/**
	 * Set in findview from NewAddDeviceGuideActivity.whatcamera and passed to every Search created
	 * here; it stays 0 when whatcamera matches neither group.
	 */
	private int type;// 激活的设备是插座还是红外 插座:1 红外:2

	private ScreenInfo screenInfo;
	private int SELECTED_WIDTH_L;
	private Button wifi_pwd_error_next;
	private TableManageAction tableAction;
	// --------------------------------
	
	private Button addDevice;
	private Button complete;

	private Search search;
	private WifiDevicesDao wifiDevicesDao;
	private ViewGroup complete_ll;
	private TextView inputname_hint;
	private EditText socket_input_name;
	private Button complete_add_yunduo;
	private MicroSmartApplication microSmartApp;
	private ImageView itemaddsetimage;

	private LinearLayout cameraaddend;
	private LinearLayout savecameraly;
	private TextView saveonetext;
	private TextView savetwotext;

	private ReadTablesAction readTablesAction;
	private NetChangeReceiver netChangeReceiver;
	private MoreReceiver moreReceiver;

	/**
	 * Address built in onCreate from the Wi-Fi IP with its last octet forced to 255.
	 */
	private String ip;
	/** 微智能配置说明 */
	private ViewGroup connect_network_ll;
	/** 微智能配置中 */
	private ViewGroup setting_ll;
	/** 出错说明 */
	private ViewGroup error_wifi_ll;
	/**
	 * Clickable rows on the failure panel; each one fills error_title, question and answer with
	 * its own strings and switches to panel 4.
	 */
	private LinearLayout quick_flash_status, slow_flash_status, three_slow_flash_status, alternately_status, invariant_status;
	/** 快闪 */
	private ImageView quick_flash_green;
	/** 连续闪烁 */
	private ImageView slow_flash_green;
	/** 三快一慢 */
	private ImageView three_slow_flash_green;
	/** 绿灯橘灯快闪*/
	private ImageView alternately_flash;
	private TextView error_explain_tv;
	private TextView persent_tv;
	private TextView question, answer;
	/** 错误页的title */
	private TextView error_title;
	// --------------------------
	/** 出错页面的重新配置按钮 */
	private TextView errorcxpz;
	
	private ViewGroup sosuofail;
	
	private LinearLayout upconnectedly,undownconnect;
	private LoadingView itemsetoneupload,itemsetonedownload;
	
	//--------------------------
	private final int addProgressMsg = 251;
	/**
	 * Replaced by a new instance each time transmission starts; stopping is skipped while it is
	 * still null.
	 */
	private FirstTimeConfig2 firstConfig2 = null;
	/** 配置进度 */
	private int animTimeOut = 0;
	/**
	 * 1 while the password-input panel is shown; setViewVisible sets -1 for every other panel, and
	 * the back key and title back use it to choose between finishing and returning to panel 1.
	 */
	private int position = 1;
	private long exitTime = 0;
	private int errorType = -1;
	
	//------------------------------------
	private byte AuthModeOpen = 0;
	private byte AuthModeWEPOPEN = 1;
	private byte AuthModeWEPSHARE = 2;
	private byte AuthModeWPAEAP = 3;
	private byte AuthModeWPA2EAP = 4;
	private byte AuthModeWPA1EAPWPA2EAP = 5;
	private byte AuthModeWPAPSKAES = 6;
	private byte AuthModeWPAPSKTKIP = 7;
	private byte AuthModeWPAPSKTKIPAES = 8;
	private byte AuthModeWPA2PSKAES = 9;
	private byte AuthModeWPA2PSKTKIP = 10;
	private byte AuthModeWPA2PSKTKIPAES = 11;
	private byte AuthModeWPA1PSKWPA2PSKAES = 12;
	private byte AuthModeWPA1PSKWPA2PSKTKIP = 13;
	private byte AuthModeWPA1PSKWPA2PSKTKIPAES = 14;

	
	public void onCreate( Bundle paramBundle )
	{
		super.onCreate( paramBundle );
		// Registers this activity with AppManager; onDestroy calls finishActivity for it.
		AppManager.getAppManager().addActivity( this );
		mContext = this;
		screenInfo = new ScreenInfo( this );
		// 128/640 of the screen width, so a 720-pixel-wide screen gives 144.
		SELECTED_WIDTH_L = (screenInfo.getWidth() * 128) / 640;
		wifiDevicesDao = new WifiDevicesDao( mContext );
		readTablesAction = new ReadTablesAction( mContext );
		microSmartApp = MicroSmartApplication.getInstance();
		microSmartApp.setCurrentActivityFlag( 7 );
		tableAction = new TableManageAction(mContext);// 表管理实例化
		upconnectedly = (LinearLayout) findViewById( R.id.upconnectedly );
		itemsetoneupload = (LoadingView) findViewById( R.id.itemsetoneupload );
		undownconnect = (LinearLayout) findViewById( R.id.undownconnect );
		itemsetonedownload = (LoadingView) findViewById( R.id.itemsetonedownload);
		complete_add_yunduo = (Button) getView( R.id.complete_add_yunduo );
		complete_add_yunduo.setOnClickListener( this );
		itemaddsetimage = (ImageView) findViewById( R.id.itemaddsetimage );
		errorcxpz = (TextView) getView( R.id.errorcxpz );
		searchagain = (Button) getView(R.id.searchagain);
		searchagain.setOnClickListener(this);
		sosuofail = (ViewGroup) getView(R.id.sosuofail);
		errorcxpz.setOnClickListener( this );
		smart_config_iv = (Button) findViewById(R.id.smart_config_iv);
		smart_config_iv.setOnClickListener(this);
		question = (TextView) getView(R.id.question);
		answer = (TextView) getView(R.id.answer);
		// Unregisters any receiver already held in the field before replacing it, so each field
		// keeps at most one registration; onDestroy performs the matching unregister.
		if( moreReceiver != null ){
			BroadcastUtil.unregisterBroadcast( moreReceiver , mContext );
			moreReceiver = null;
		}
		moreReceiver = new MoreReceiver();
		BroadcastUtil.recBroadcast( moreReceiver , mContext , Constant.config_action );
		if( netChangeReceiver != null ){
			BroadcastUtil.unregisterBroadcast( netChangeReceiver , mContext );
			netChangeReceiver = null;
		}
		netChangeReceiver = new NetChangeReceiver();
		BroadcastUtil.recBroadcast( netChangeReceiver , mContext , Constant.netChangeAction );
		inflater = LayoutInflater.from( mContext );
		ssid_et = (TextView) getView( R.id.con_username );
		wifiPwd_et = (EditText) getView( R.id.con_password );
		mWifiAdmin = new WifiAdmin( this );
		mWifiManager = (WifiManager) getSystemService( WIFI_SERVICE );
		error_title = (TextView) getView( R.id.error_title );
		saveonetext = (TextView) findViewById( R.id.saveonetext );
		savetwotext = (TextView) findViewById( R.id.savetwotext );
		cameraaddend = (LinearLayout) findViewById( R.id.cameraaddend );
		savecameraly = (LinearLayout) findViewById( R.id.savecameraly );
		// 获取当前wifi, postdata中的ssid不一定是真正处于已连接状态
		if ( mWifiManager.isWifiEnabled() ) {
			WifiInfo WifiInfo1 = mWifiManager.getConnectionInfo();
			int ipAddress = WifiInfo1.getIpAddress();
			ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + 255;
			mConnectedSsid = WifiInfo1.getSSID();
			int iLen = mConnectedSsid.length();
			// Android returns UTF-8 SSIDs wrapped in double quotes, while ScanResult.SSID has
			// none, so the quotes are stripped to let the comparison below match.
			if ( mConnectedSsid.startsWith( "\"" ) && mConnectedSsid.endsWith( "\"" ) ) {
				mConnectedSsid = mConnectedSsid.substring( 1 , iLen - 1 );
			}
			// Scans every visible access point; a classified match breaks out of the loop, but the
			// OPEN fallback does not, so a later entry with the same SSID can still overwrite it.
			List<ScanResult> ScanResultlist = mWifiManager.getScanResults();
			int len = ScanResultlist.size();
			for ( int i = 0; i < len; i++ ) {
				ScanResult AccessPoint = ScanResultlist.get( i );
				if ( AccessPoint.SSID.equals( mConnectedSsid ) ){
					boolean WpaPsk = AccessPoint.capabilities.contains( "WPA-PSK" );
					boolean Wpa2Psk = AccessPoint.capabilities.contains( "WPA2-PSK" );
					boolean Wpa = AccessPoint.capabilities.contains( "WPA-EAP" );
					boolean Wpa2 = AccessPoint.capabilities.contains( "WPA2-EAP" );
					boolean Tkip = AccessPoint.capabilities.contains( "TKIP" );
					boolean AES = AccessPoint.capabilities.contains( "CCMP" );
					// Checks run from most to least specific: WEP first, then mixed WPA/WPA2
					// before WPA2-only before WPA-only, and both ciphers before one. For example,
					// "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" sets WpaPsk, Wpa2Psk and AES without
					// TKIP, so it reaches the third check and gets code 12.
					if ( AccessPoint.capabilities.contains( "WEP" ) ){
						mAuthString = "OPEN-WEP";
						mAuthMode = AuthModeWEPOPEN;
						break;
					}
					if ( WpaPsk && Wpa2Psk && AES && Tkip ){
						mAuthString = "WPA-PSK WPA2-PSK TKIP AES";
						mAuthMode = AuthModeWPA1PSKWPA2PSKTKIPAES;
						break;
					}
					if ( WpaPsk && Wpa2Psk && Tkip ){
						mAuthString = "WPA-PSK WPA2-PSK TKIP";
						mAuthMode = AuthModeWPA1PSKWPA2PSKTKIP;
						break;
					}
					if ( WpaPsk && Wpa2Psk && AES ){
						mAuthString = "WPA-PSK WPA2-PSK AES";
						mAuthMode = AuthModeWPA1PSKWPA2PSKAES;
						break;
					}
					if ( Wpa2Psk && AES && Tkip ){
						mAuthString = "WPA2-PSK TKIP";
						mAuthMode = AuthModeWPA2PSKTKIPAES;
						break;
					}
					if ( Wpa2Psk && Tkip ){
						mAuthString = "WPA2-PSK TKIP";
						mAuthMode = AuthModeWPA2PSKTKIP;
						break;
					}
					if ( Wpa2Psk && AES ){
						mAuthString = "WPA2-PSK AES";
						mAuthMode = AuthModeWPA2PSKAES;
						break;
					}
					if ( WpaPsk && AES && Tkip ){
						mAuthString = "WPA-PSK TKIP";
						mAuthMode = AuthModeWPAPSKTKIPAES;
						break;
					}
					if ( WpaPsk && Tkip ){
						mAuthString = "WPA-PSK TKIP";
						mAuthMode = AuthModeWPAPSKTKIP;
						break;
					}
					if ( WpaPsk && AES ){
						mAuthString = "WPA-PSK AES";
						mAuthMode = AuthModeWPAPSKAES;
						break;
					}
					if ( Wpa && Wpa2 ){
						mAuthString = "WPA-EAP WPA2-EAP";
						mAuthMode = AuthModeWPA1EAPWPA2EAP;
						break;
					}
					if ( Wpa2 ){
						mAuthString = "WPA2-EAP";
						mAuthMode = AuthModeWPA2EAP;
						break;
					}
					if ( Wpa ){
						mAuthString = "WPA-EAP";
						mAuthMode = AuthModeWPAEAP;
						break;
					}
					// Reached when the matching entry advertises none of the tested schemes.
					mAuthString = "OPEN";
					mAuthMode = AuthModeOpen;
				}
			}
		}
		// initInput must run after ssid_et and wifiPwd_et are bound above; findview binds the
		// panels that setViewVisible relies on.
		initInput();
		findview();
	}

	public void onResume(){
		super.onResume();
		LogUtil.d( TAG , "onResume()" );
		// Sets the app-wide current-activity flag back to 7 each time the screen returns to the
		// foreground.
		microSmartApp.setCurrentActivityFlag( 7 );
	}
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity. It maps message codes to steps: 100 is config success, 101 and 102 are
	 * failures, addProgressMsg is a self-repeating tick, and NET_NOT_CONNECTED is loss of network.
	 */
	private final Handler handler = new Handler(){

		public void handleMessage( android.os.Message msg ){
			if ( handler != null ){
				int msgWhat = msg.what;
				switch ( msgWhat )
				{
				case 100:
					try
					{
						// Stopping is best effort; an exception here is swallowed so the success
						// path still resets the UI and starts a search.
						sendEasyLinkCmd( false );
					}
					catch ( Exception e )
					{
					}
					LogUtil.i( "智能配置插座成功" );
					animTimeOut = 0;
					//配置成功找设备
					search_tip.setText( "配置成功,开始搜索" );
					itemsetoneupload.setVisibility( View.GONE );
					upconnectedly.setVisibility( View.VISIBLE );
					undownconnect.setVisibility( View.GONE );
					itemsetonedownload.setVisibility( View.VISIBLE );
					// Setting -2 and clearing isOpening, together with removing the pending tick,
					// keeps the countdown from reaching -1, which would otherwise show a failure
					// panel after success. A stray tick moves it to -3 and does nothing.
					lastTime = -2;
					isOpening = false;
					countdownhandler.removeMessages( 1 );
					if ( search != null ){
						search.stop();
						search.unReceiver();
						search = null;
					}
					// Each Search gets the current popupWindow, a 1 and the device type chosen in
					// findview.
					search = new Search( mContext , popupWindow , 1 , type );
					search.start();
					break;
				// Failure path: the progress tick is cancelled before transmission stops, so no
				// later tick can start a search.
				case 101:
					if ( aboutConfig_tv != null ){
						aboutConfig_tv.setText( R.string.connect_fail );
					}
					try
					{
						handler.removeMessages( addProgressMsg );
						sendEasyLinkCmd( false );
					}
					catch ( Exception e )
					{
					}
					ToastUtil.showToast( mContext , R.string.connect_fail );
					LogUtil.e( mContext , R.string.connect_fail );
					break;
				case 102:
					if ( aboutConfig_tv != null ){
						aboutConfig_tv.setText( R.string.connect_timeout );
					}
					try
					{
						handler.removeMessages( addProgressMsg );
						sendEasyLinkCmd( false );
					}
					catch ( Exception e )
					{
					}
					ToastUtil.showToast( mContext , R.string.connect_timeout );
					break;
				// Reschedules itself every second and adds 1000 while animTimeOut is at most
				// 15000. Starting from 0, the tick that first sees 16000 ends the loop, about 16 s
				// after the first message; it then resets the counter, stops transmitting and
				// starts a fresh search.
				case addProgressMsg:
					// 超时后停止配置并搜索插座
					if ( animTimeOut <= 15 * 1000 ){
						handler.removeMessages( addProgressMsg );
						handler.sendEmptyMessageDelayed( addProgressMsg , 1 * 1000 );
						animTimeOut += 1 * 1000;
					}else{
						handler.removeMessages( addProgressMsg );
						animTimeOut = 0;
						LogUtil.d( TAG , "配置时间到，停止发送数据并搜索插座" );
						try
						{
							sendEasyLinkCmd( false );
						}catch ( Exception e ){
						}
						if ( search != null ){
							search.stop();
							search.unReceiver();
							search = null;
						}
						search = new Search( mContext , popupWindow , 1 , type );
						search.start();
					}
					break;
				// disAnim stops the search but leaves it registered and referenced.
				case NET_NOT_CONNECTED:
					PopupWindowUtil.disPopup( popupWindow );
					disAnim();
					ToastUtil.showToast( mContext , R.string.net_not_connect );
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * 开始配置
	 */
	public void startConfig(){
		// 设置当前操作为配置操作
		microSmartApp.setCurrentAciton( 1 );
		try{
			//发送配置数据
			sendEasyLinkCmd( true );
			search_tip.setText(R.string.Configurating);
			// Arms the countdown with time (20). The first tick runs at once and takes it to 19,
			// and each later tick comes one second after the previous one. The tick that reaches
			// -1 arrives about 20 s after start and shows the failure panel.
			lastTime = time;
			isOpening = true;
			// Removing any pending tick first keeps a single countdown chain running.
			if ( countdownhandler.hasMessages( 1 ) ){
				countdownhandler.removeMessages( 1 );
			}
			countdownhandler.sendEmptyMessage( 1 );
		}catch ( Exception e ){
			e.printStackTrace();
			ToastUtil.showToast( mContext , R.string.connect_fail );
		}
	}
	
	/**
	 * 开始搜索
	 */
	public void startSearch(){
		int netStatus = WifiUtil.checkNet( mContext );
		// Only a checkNet result of 1 is treated as a usable Wi-Fi connection; every other value
		// refuses to search.
		if( netStatus != 1 ){
			// 网络不可用
			LogUtil.e( TAG , "无网络或不是WIFI连接" );
			ToastUtil.showToast( mContext , R.string.not_wifi );
		}else{
			//WIFI连接正常
			// 设置当前操作为搜索操作
			microSmartApp.setCurrentAciton( 2 );
			if ( search != null ){
				search.stop();
				search.unReceiver();
				search = null;
			}
			search = new Search( mContext , popupWindow , 1 , type );
			search.start();
		}
	}

	/**
	 * 面向范围为NewSmartConfigLayout布局的方法,点击查看说明界面中的确定
	 */
	public void findConfirm(View v){
		// The button's label decides the action: when it reads findAgain the search is restarted,
		// and any other label, or a null aboutFind, is handled as a back press that closes the
		// popup.
		if( aboutFind != null && aboutFind.getText().toString().trim().equals(mContext.getResources().getString(R.string.findAgain)) ){
			int netStatus = WifiUtil.checkNet( mContext );
			if( netStatus != 1 ){
				// 网络不可用
				LogUtil.e( TAG , "findConfirm()-无网络或不是WIFI连接" );
				ToastUtil.showToast( mContext , R.string.not_wifi );
			}else{
				LogUtil.d("再次发送查询所有插座指令");
				new VibratorUtil().setVirbrator( mContext );
				// Clears the old animation before findAnima starts a new one on the same view.
				find_iv.setAnimation( null );
				findAnima( find_iv );// 查看搜索动画
				if ( search != null ){
					search.stop();
					search.unReceiver();
					search = null;
				}
				search = new Search( mContext , popupWindow , 1 , type );// 再次发送查询指令
				search.start();
			}
		}else{
			LogUtil.d( "aboutFind=" + aboutFind + ",text=" + ( aboutFind != null ? aboutFind.getText().toString() : null ) );
			// 点击了返回
			PopupWindowUtil.disPopup( popupWindow );
		}
	}

	protected int getContentViewID(){
		return R.layout.newlayout_smart_config;
	}

	/**
	 * Static, so the countdown value is shared by every instance of this activity rather than kept
	 * per screen.
	 */
	private static int lastTime;
	/** 配置超时时间 */
	private int time = 20;
	/** 秒 */
	private final String Second = " s";
	/**
	 * Set true by MoreReceiver when the device acknowledges; at countdown expiry it selects panel
	 * 7 (search failed) over panel 3 (configuration failed). The config button resets it to false.
	 */
	private boolean ispeizhi = false;
	/**
	 * The countdown keeps ticking only while this is true; the success paths clear it.
	 */
	private boolean isOpening ;

	private Handler countdownhandler = new Handler(){
		public void handleMessage( android.os.Message msg ){
			switch ( msg.what )
			{
			case 1:
				lastTime = lastTime - 1;
				// Keeps ticking while the count is at least 0; once it stops, only the value -1
				// changes panels, so the -2 set on success is ignored.
				if ( lastTime >= 0 && isOpening ){
					countdownhandler.sendEmptyMessageDelayed( 1, 1000 );
				}else{
					if( lastTime == -1 ){
						if ( ispeizhi ){
							setViewVisible( 7 );
						}else{
							setViewVisible( 3 );
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * A type of 0 shows the configuration help; any other value shows the search help. The close
	 * button on either one dismisses whatever popupWindow refers to at click time.
	 */
	public void showGuide( final int type ){
		View view;
		if ( type == 0 ){
			view = inflater.inflate( R.layout.config_help_dialog , null );
			ImageButton close_confighelp = (ImageButton) view.findViewById( R.id.close_config_help_dialog );
			close_confighelp.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v ){
					PopupWindowUtil.disPopup( popupWindow );
				}
			});
		}else{
			view = inflater.inflate( R.layout.search_help_dialog , null );
			ImageButton close_searchhelp = (ImageButton) view.findViewById( R.id.close_search_help_dialog );
			close_searchhelp.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v ){
					PopupWindowUtil.disPopup( popupWindow );
				}
			});
		}
		popupWindow = null;
		// The new full-screen popup becomes the window that later Search instances and dismiss
		// calls act on.
		popupWindow = new PopupWindow( view , ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT );
		PopupWindowUtil.initPopup( popupWindow , mContext.getResources().getDrawable( R.color.transparent ) );
		popupWindow.showAtLocation( view , Gravity.CENTER , 0 , 0 );
	}

	private PopupWindow popupWindow;

	/** 改名之后继续插座搜索 */
	private void doNextSearch(){
		// Saves the typed name locally for newDid and the current user; only a return of 0 counts
		// as success and swaps the save panel for the finish panel.
		WifiDevicesDao outletDao = new WifiDevicesDao( mContext );
		String socketName = socket_input_name.getText().toString();
		int ret = outletDao.updInfraRed( newDid , socketName , microSmartApp.getU_id() );
		if( ret == 0 ){
			cameraaddend.setVisibility( View.VISIBLE );
			savecameraly.setVisibility( View.GONE );
		}else{
			ToastUtil.showToast( mContext , R.string.modifyOutlet_fail );
		}
	}
	
	private ViewGroup config_title_ll;
	private void findview(){
		config_title_ll = (ViewGroup) getView( R.id.config_title_ll );
		// Sizes the title bar and content area through PhoneUtil with the values 96 and 1040.
		PhoneUtil.setLinearLayoutTitleHeight( (Activity) mContext , config_title_ll , 96 , -1 );
		config_content_ll = (LinearLayout) getView( R.id.config_content_ll );
		PhoneUtil.setLinearLayoutTitleHeight( (Activity) mContext , config_content_ll , 1040 , -1 );
		titleBack = (ImageView) getView( R.id.title_back );
		titleBack.setOnClickListener( this );
		titleContent = (TextView) getView( R.id.title_content );
		titleContent.setText( R.string.wifi_config_search );
		// whatcamera values 1, 11 and 12 select the socket variant (type 1), and 2, 21 and 22
		// select the remote variant (type 2); any other value leaves type 0 and the layout's
		// default texts and image.
		if ( NewAddDeviceGuideActivity.whatcamera == 1 || NewAddDeviceGuideActivity.whatcamera == 11 || NewAddDeviceGuideActivity.whatcamera == 12 ) {
			type = 1;
			itemaddsetimage.setImageResource( R.drawable.dtyij );
			titleContent.setText( R.string.Smart_Socket );
			saveonetext.setText( R.string.Smart_Socket_add );
			savetwotext.setText( R.string.continue_addSmart );
		}else if ( NewAddDeviceGuideActivity.whatcamera == 2 || NewAddDeviceGuideActivity.whatcamera == 21 || NewAddDeviceGuideActivity.whatcamera == 22 ) {
			type = 2;
			itemaddsetimage.setImageResource( R.drawable.chk );
			titleContent.setText( R.string.CloudRemote );
			saveonetext.setText( R.string.addCloud );
			savetwotext.setText( R.string.continue_addCloud );
		}
		titleMore = (ImageView) getView( R.id.title_more );
		titleMore.setVisibility( View.INVISIBLE );
		complete = (Button) getView( R.id.complete );
		complete.setOnClickListener( this );
		addDevice = (Button) getView( R.id.addDevice );
		addDevice.setOnClickListener( this );
		// -----------------------
		//搜索到插座相关
		search_tip = (TextView) getView( R.id.search_tip_tv );
		int phonewidth = PhoneUtil.getViewWandH( this )[0];
		int i = PhoneUtil.getViewWandH( this )[1];
		LinearLayout.LayoutParams search_iv_params = new LinearLayout.LayoutParams( phonewidth * 140 / 640, phonewidth * 140 / 640 );
		// ----------------------------
		wifi_pwd_error_next = (Button) getView( R.id.wifi_pwd_error_next );
		wifi_pwd_error_next.setOnClickListener( this );
		connect_network_ll = (ViewGroup) getView( R.id.connect_network_ll );
		setting_ll = (ViewGroup) getView( R.id.setting_ll );
		smartconfig_fail_ll = (ViewGroup) getView( R.id.smartconfig_fail_ll );
		quick_flash_status = (LinearLayout) getView( R.id.quick_flash_status );
		slow_flash_status = (LinearLayout) getView( R.id.slow_flash_status );
		three_slow_flash_status = (LinearLayout) getView( R.id.three_slow_flash_status );
		alternately_status = (LinearLayout) getView( R.id.alternately_status );
		invariant_status = (LinearLayout) getView( R.id.invariant_status );
		quick_flash_status.setOnClickListener( this );
		slow_flash_status.setOnClickListener( this );
		three_slow_flash_status.setOnClickListener( this );
		alternately_status.setOnClickListener( this );
		invariant_status.setOnClickListener( this );
		quick_flash_green = (ImageView) getView( R.id.quick_flash_green );
		slow_flash_green = (ImageView) getView( R.id.slow_flash_green );
		three_slow_flash_green = (ImageView) getView( R.id.three_slow_flash_green );
		alternately_flash = (ImageView) getView( R.id.alternately_flash );
		error_wifi_ll = (ViewGroup) getView( R.id.error_wifi_ll );
		error_explain_tv = (TextView) getView( R.id.error_explain_tv );
		complete_ll = (ViewGroup) getView( R.id.complete_ll );
		inputname_hint = (TextView) getView( R.id.inputname_hint );
		socket_input_name = (EditText) getView( R.id.socket_input_name );
	}
	
	private void initInput(){
		// Any editor action hides the keyboard and is consumed by returning true.
		wifiPwd_et.setOnEditorActionListener( new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction( TextView v , int actionId , KeyEvent event ){
				InputUtil.hideInput( NewSmartConfigActivity.this );
				return true;
			}
		});
		// When WifiUtil reports a non-empty SSID, the field is filled and locked; otherwise it
		// stays editable so a name can be typed.
		if ( getWiFiManagerInstance().getCurrentSSID() != null && getWiFiManagerInstance().getCurrentSSID().length() > 0 ){
			ssid_et.setText( getWiFiManagerInstance().getCurrentSSID() );
			ssid_et.setEnabled( false );
			ssid_et.setFocusable( false );
			ssid_et.setFocusableInTouchMode( false );
		}
		// The saved password is pre-filled only when Constant.isSaveWifoPwd is set, with the caret
		// placed at its end.
		if ( Constant.isSaveWifoPwd ){
			final String pwd = WifiUtil.getWiFiPassword( mContext );
			if ( pwd != null && pwd.length() > 0 ){
				wifiPwd_et.setText( pwd );
				wifiPwd_et.setSelection( pwd.length() );
			}
		}
		CheckBox showPwd_cb = (CheckBox) getView( R.id.show_password );
		showPwd_cb.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged( CompoundButton buttonView , boolean isChecked ){
				if ( isChecked ){
					// 显示密码
					wifiPwd_et.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
				}else{
					// 隐藏密码
					wifiPwd_et.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
				}
				// Moves the caret after the input-type change, using the trimmed length; for text
				// with trailing spaces such as "ab  ", the caret stops at 2 instead of the end.
				wifiPwd_et.setSelection( wifiPwd_et.getText().toString().trim().length() );
			}
		});
	}

	private WifiUtil getWiFiManagerInstance(){
		// Returns a new WifiUtil on every call, so each check above queries the current state
		// afresh.
		return new WifiUtil( NewSmartConfigActivity.this );
	}

	/**
	 * Stores the trimmed SSID in ssid as a side effect. The text from toString is never null, so
	 * only an empty SSID fails.
	 */
	private boolean checkInput(){
		boolean inputIsOk = true;
		ssid = ssid_et.getText().toString().trim();
		if ( ssid == null || ssid.equals( "" ) ){
			inputIsOk = false;
			ToastUtil.showToast( mContext , R.string.ssid_null );
			LogUtil.e( TAG , mContext.getResources().getString( R.string.ssid_null ) );
		}
		return inputIsOk;
	}

	/**
	 * Reads both fields at call time, so edits made after transmission starts do not affect what
	 * is sent; the SSID comes from the text field, not from mConnectedSsid.
	 */
	private FirstTimeConfig2 getFirstTimeConfigInstance2( EasyLinkFirstTimeConfigListener apiListener ) throws Exception{
		String ssidFieldTxt = ssid_et.getText().toString().trim();
		String passwdText = wifiPwd_et.getText().toString();
		String deviceInput = "EMW3161";
		byte[] totalBytes = null;
		// The SSID is trimmed before transmission, the password is sent as typed, no extra payload bytes are sent,
		// and the gateway address comes from a fresh WifiUtil.
		return new FirstTimeConfig2( apiListener , passwdText , totalBytes , getWiFiManagerInstance().getGatewayIpAddress() , ssidFieldTxt , deviceInput );
	}

	/**
	 * With true, builds a fresh config object and starts transmitting; with false, stops the last
	 * object built, if any. The reference is kept after stopping, so repeated stops act on the
	 * same instance.
	 */
	private void sendEasyLinkCmd( boolean isStartEasyLink ) throws Exception{
		if( isStartEasyLink ){
			LogUtil.d( TAG , "sendEasyLinkCmd()-开始配置" );
			try
			{
				// If building the config instance throws, the exception is printed and passed on
				// to the caller, so nothing is transmitted.
				firstConfig2 = getFirstTimeConfigInstance2( this );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				throw e;
			}
			firstConfig2.transmitSettings();
		}else{
			LogUtil.d( TAG , "停止发送指令" );
			if ( firstConfig2 != null ){
				firstConfig2.stopTransmitting();
			}
		}
	}

	/**
	 * Events from the config object are ignored; this screen advances on the broadcasts handled by
	 * MoreReceiver.
	 */
	@Override
	public void onEasyLinkFirstTimeConfigEvent( FtcEasyLinkEvent paramFtcEvent , Exception paramException ){
	}

	/*************** Animation *****************************/
	public void findAnima( View v ){
		// Swings the view from -20 to 60 degrees about a pivot at 50% of its width and 90% of its
		// height, taking 2 s each way and reversing forever at constant speed, until its animation
		// is cleared.
		AnimationSet animationSet = new AnimationSet( true );
		RotateAnimation rotateAnimation = new RotateAnimation( -20f, 60f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.9f );
		rotateAnimation.setDuration( 2000 );
		rotateAnimation.setRepeatCount( Animation.INFINITE );
		rotateAnimation.setRepeatMode( Animation.REVERSE );
		LinearInterpolator li = new LinearInterpolator();
		rotateAnimation.setInterpolator( li );
		animationSet.addAnimation( rotateAnimation );
		v.startAnimation( animationSet );
	}
	/*************** Activity Life cycle ********************/
	public void onPause(){
		// Transmission stops whenever the screen leaves the foreground; exceptions are swallowed
		// so the lifecycle call completes.
		super.onPause();
		try
		{
			sendEasyLinkCmd( false );
		}
		catch ( Exception e )
		{
		}
		LogUtil.d( TAG , "onPause()" );
	}

	public void onStop(){
		super.onStop();
		LogUtil.d( TAG , "onStop()" );
	}

	public void onDestroy(){
		LogUtil.d( TAG , "onDestroy()" );
		super.onDestroy();
		AppManager.getAppManager().finishActivity( this );
		if( moreReceiver != null ){
			BroadcastUtil.unregisterBroadcast( moreReceiver , mContext );
			moreReceiver = null;
		}

		if ( netChangeReceiver != null ){
			BroadcastUtil.unregisterBroadcast( netChangeReceiver , mContext );
			netChangeReceiver = null;
		}
		if ( persent_tv != null ){
			persent_tv.destroyDrawingCache();
			persent_tv = null;
		}
		if ( aboutConfig_tv != null ){
			aboutConfig_tv.destroyDrawingCache();
			aboutConfig_tv = null;
		}
		if ( aboutFind != null ){
			aboutFind.destroyDrawingCache();
			aboutFind = null;
		}
		if ( find_iv != null ){
			find_iv.destroyDrawingCache();
			find_iv = null;
		}
		// The search is stopped and unregistered, but the reference is not cleared here.
		if ( search != null ){
			search.stop();
			search.unReceiver();
		}
		// Drops every pending message on the inner handler, including the progress tick and a
		// delayed success message.
		handler.removeCallbacksAndMessages( null );
		System.gc();
	}

	private void ClearallZerolinkv14Ssid(){
		// Removes every saved network whose SSID contains "<>".
		List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
		for ( WifiConfiguration existingConfig : existingConfigs ){
			if ( existingConfig.SSID.indexOf( "<>" ) != -1 ){
				mWifiManager.removeNetwork( existingConfig.networkId );
			}
		}
	}

	private void disAnim(){
		// Removes pending messages with codes 2, 5, 6 and 11 from the inner handler, then stops
		// the search without unregistering or clearing it.
		handler.removeMessages( 2 );
		handler.removeMessages( 2 ); // 停止动画
		handler.removeMessages( 5 ); // 停止动画
		handler.removeMessages( 6 ); // 停止动画
		handler.removeMessages( 11 ); // 停止动画
		if( search != null ){
			search.stop();
		}
	}
	
	public void onClick( View v ){
		switch ( v.getId() )
		{
		case R.id.smart_search_iv:
			// Only the second checkNet result is used; the first call's return value is discarded.
			WifiUtil.checkNet( mContext );
			if( WifiUtil.checkNet( mContext ) != 1 ){
				ToastUtil.show( mContext , getString( R.string.connect_wifi ) , 1 );
			}else{
				setViewVisible( 2 ); // 微智能搜索中
				startSearch();
			}
			break;
		case R.id.title_back:
			// Back from the title bar stops transmission and the search first, then finishes on
			// panel 1 or otherwise returns to panel 1.
			try
			{
				sendEasyLinkCmd( false );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			if ( search != null ){
				search.stop();
				search.unReceiver();
				search = null;
			}
			if( position == 1 ){
				finish();
			}else{
				setViewVisible( 1 );
			}
			break;
		case R.id.smart_config_iv:
			// The password must be non-empty as typed (not trimmed) before the network and SSID
			// checks run.
			String value = wifiPwd_et.getText().toString();
			if( value != null && !value.equals("") ){
				if ( wifiCheck() ){
					setViewVisible( 2 ); // 微智能搜索中
					// Cleared so that a countdown expiry without a device acknowledgement shows
					// the configuration-failure panel.
					ispeizhi = false;
					startConfig();  // 开始微智能配置
				}
			}else{
				ToastUtil.show( this , getString( R.string.nullRPwd ) , 0 );
			}
			break;
		case R.id.wifidevice_init_complete:
			setViewVisible( 1 ); // 配置完成 重新配置WiFi密码
			break;
		case R.id.invariant_status: // 灯恒常亮了
			error_title.setText( R.string.light_on );
			question.setText( R.string.Problem_description2 );
			answer.setText( R.string.Problem_description3 );
			setViewVisible( 4 );
			break;
		case R.id.slow_flash_status: // 间歇闪烁
			error_title.setText( R.string.light_flash );
			question.setText( R.string.Problem_description5 );
			answer.setText( R.string.Problem_description6 );
			setViewVisible( 4 );
			break;
		case R.id.three_slow_flash_status: // 三快一慢闪烁
			error_title.setText( R.string.light_change );
			question.setText( R.string.breathing_pattern );
			answer.setText( R.string.Hold_button );
			setViewVisible( 4 );
			break;
		case R.id.alternately_status: // 绿灯橙灯快闪
			error_title.setText( R.string.light_green );
			question.setText( R.string.Problem_description4 );
			answer.setText( R.string.Hold_button );
			setViewVisible( 4 );
			break;
		case R.id.quick_flash_status: // 指示灯快速闪烁
			error_title.setText( R.string.turns_flash );
			question.setText( R.string.configuration_mode );
			answer.setText( R.string.Hold_button );
			setViewVisible( 4 );
			break;
		case R.id.errorcxpz: // 出错页面的重新配置按钮
			//重新配置
			setViewVisible( 1 ); // 配置完成 重新配置WiFi密码
			break;
		case R.id.wifi_pwd_error_next:
			setViewVisible( 1 ); // 配置完成 重新配置WiFi密码
			break;
		case R.id.complete: // 配置完成
			// Opens the main screen, calls its static showContent, then closes this one.
			Intent addDeviceintent = new Intent( this, WioiBasedFragmentActivity.class );
			startActivity( addDeviceintent );
			WioiBasedFragmentActivity.showContent();
			finish();
			break;
		case R.id.addDevice:
			Intent completeintent = new Intent( this, SmartaddguideActivity.class );
			startActivity( completeintent );
			finish();
			break;
		case R.id.complete_add_yunduo:
			modifySocket();
			break;
		case R.id.next_operation_btn:
			if( WifiUtil.checkNet( mContext ) != 1 ){
				ToastUtil.show( mContext , getString( R.string.connect_wifi ) , 1 );
			}else{
				setViewVisible( 2 ); // 微智能搜索中
				startSearch();
			}
			break;
		case R.id.searchagain:
			//开始搜索
			search_tip.setText( R.string.Configuration_successful );
			itemsetoneupload.setVisibility( View.GONE );
			upconnectedly.setVisibility( View.VISIBLE );
			undownconnect.setVisibility( View.GONE );
			itemsetonedownload.setVisibility( View.VISIBLE );
			lastTime = -2;
			isOpening = false;
			countdownhandler.removeMessages( 1 );
			if ( search != null ){
				search.stop();
				search.unReceiver();
				search = null;
			}
			search = new Search( mContext , popupWindow , 1 , type ); //配置成功以后在配置界面发送查询插座
			search.start();
			setViewVisible( 2 );
			break;
		default:
			break;
		}
	}
	
	private void editInfo(){
			// Delegates directly to modifySocket.
			modifySocket();
	}

	private class MoreReceiver extends BroadcastReceiver{
		@Override
		public void onReceive( Context context , Intent intent ){
			// 接收来自微智能插座设备的广播
			LogUtil.d( TAG , "接收到广播" );
			// Every broadcast carries an int flag that selects the branch; receData and event are
			// read up front, and a missing value defaults to null or -1.
			int flag = intent.getIntExtra( "flag" , -1 );
			byte[] receData = intent.getByteArrayExtra( "receData" );
			int event = intent.getIntExtra( "event" , -1 );
			intent.getStringExtra( "value" );
			if ( flag == 257 ){
				LogUtil.d( TAG , "onReceive()-来自Search的广播" );
				// A flag of 257 comes from a Search: event 1 means no new device was found (panel
				// 7), and event 2 carries the found device's did and opens the rename panel 6.
				if ( event == 1 ){
					// 查询插座后的错误页面的说明
					setViewVisible( 7 );
					LogUtil.e( TAG , "onReceive()-搜索不到新插座" );
				}else if ( event == 2 ){
					setViewVisible( 6 ); // 整个页面都没了 只有一个插座重新命名
					newDid = intent.getStringExtra( "did" );
					WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid( newDid, microSmartApp.getU_id() );
					// A stored type of "2" selects the IR wording and default name; any other
					// type, or no stored record, selects the socket wording, keeping an existing
					// non-empty name.
					if( wifiDevices != null && wifiDevices.getType().equals( "2" ) ){
						inputname_hint.setText( R.string.search_IrDevice );
						if ( wifiDevices.getName() != null && !"".equals( wifiDevices.getName() ) ){
							socket_input_name.setText( wifiDevices.getName() );
						}else{
							socket_input_name.setText( R.string.newIR );
						}
					}else{
						inputname_hint.setText( R.string.search_Sockets );
						if ( wifiDevices == null || wifiDevices.getName() == null || "".equals( wifiDevices.getName() ) ){
							socket_input_name.setText( R.string.newSocket );
						}else{
							socket_input_name.setText( wifiDevices.getName() );
						}
					}
				}
			}else if ( flag == 255 ){ //微智能配置返回操作
				// Acknowledgement check: the slice StringUtil.bytesToString takes with arguments 2
				// and 4 must equal "ns". The success message is posted one second later, and any
				// earlier pending one is removed, so repeated acknowledgements produce a single
				// success.
				if ( receData != null && StringUtil.bytesToString( receData , 2 , 4 ).equals( "ns" ) ){
					ispeizhi = true;
					handler.removeMessages( 100 );
					handler.sendEmptyMessageDelayed( 100, 1 * 1000 );
				}
			}else if ( flag == 260 ){ //表管理返回操作
				if ( receData != null ){
					LogUtil.d( "返回表管理结果" );
					// 修改插座时 完成按钮时，发出的广播
					String newUid = StringUtil.bytesToHexString( receData , 6 , 12 ).trim();
					if ( newDid.equals( newUid ) ){
						//关闭wifi设备名重命名的窗口
						PopupWindowUtil.disPopup( popupWindow );
						//成功后，继续插座搜索
						doNextSearch();
					}
				}else{
					//弹出失败提示 + 窗口关闭
					ToastUtil.showToast( mContext , R.string.modifyOutlet_fail );
					PopupWindowUtil.disPopup( popupWindow );
				}
			}else if( flag == 13 ){
				// A flag of 13 with event 255 retries the rename; event 11 and every other event
				// show an error and close the popup.
				switch ( event )
				{
				case 11:
					//修改wifi设备名失败
					ToastUtil.showToast( context , R.string.modifyOutlet_fail );
					PopupWindowUtil.disPopup( popupWindow );
					break;
				case 255:
					//修改wifi设备名
					modifySocket();
					break;
				default:
					ToastUtil.showToast( context , R.string.sysCrash );
					PopupWindowUtil.disPopup( popupWindow );
					break;
				}
			}
		}
	}
	
	/** 表管理码修改绑定的设备名 */
	private void modifySocket(){
		// Looks up the device saved for newDid and the current user; without a record, nothing is
		// sent.
		PopupWindowUtil.disPopup( popupWindow );
		WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid( newDid , microSmartApp.getU_id() );
		if ( wifiDevices == null ){
			ToastUtil.showToast( mContext , R.string.failSet );
			return;
		}
		String outletName = socket_input_name.getText().toString().trim();
		// A table-modify command is sent only when the trimmed name differs from the stored one.
		// Its reply action is Constant.config_action, the same action MoreReceiver listens on, so
		// the outcome is handled in its flag 260 and 13 branches.
		if ( !outletName.equals( wifiDevices.getName() ) ){
			wifiDevices.setName( outletName );
			try
			{
				byte[] buf = new TableManager().getModifyTableCmd( 1 , wifiDevices , "outlet" );
				tableAction.tableManage( buf , wifiDevices , Constant.config_action , 4 , true , 3 );
			}
			catch ( Exception e )
			{
				// When building or sending the command fails, the popup is closed and a failure
				// toast is shown; no local save happens.
				e.printStackTrace();
				PopupWindowUtil.disPopup( popupWindow );
				ToastUtil.showToast( mContext , R.string.failSet );
			}
		}else{ //不想改设备名，直接下一步
			doNextSearch();
		}
	}
	
	private class NetChangeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive( Context context , Intent intent ){
			LogUtil.d( TAG , "接收到网络变化广播" );
			int flag = intent.getIntExtra( "flag" , -1 );
			// Only a flag of 254 is handled. A checkNet result of -1 shows a toast, and the SSID
			// field is then refreshed from the current connection or cleared, while its enabled
			// state stays as initInput left it.
			if ( flag == 254 ){
				if ( WifiUtil.checkNet( context ) == -1 ){
					LogUtil.e( TAG , "无网络" );
					ToastUtil.show( mContext , getString( R.string.noWifi ) , 1 );
				}
				LogUtil.d( "接收到MINA广播" );
				LogUtil.d( "处于配置界面，需要实时显示当前连接的WIFI信息" );
				LogUtil.d( "ssid_et不为null" );
				if ( getWiFiManagerInstance().getCurrentSSID() != null && getWiFiManagerInstance().getCurrentSSID().length() > 0 ){
					LogUtil.i( "获取到SSID:" + getWiFiManagerInstance().getCurrentSSID() );
					ssid_et.setText( getWiFiManagerInstance().getCurrentSSID() );
				}else{
					ssid_et.setText( "" );
					LogUtil.e( "获取不到SSID" );
				}
			}
		}
	}
 
	private boolean wifiCheck(){
		boolean canNext = false;
		// -1 means no network, and 2 or 3 means a non-Wi-Fi connection; every other value, not
		// just 1, goes on to the SSID check.
		int netFlag = WifiUtil.checkNet( mContext );
		if( netFlag == -1 ){
			//无网络
			ToastUtil.showToast( mContext , R.string.net_not_connect );
			LogUtil.e( TAG , mContext.getResources().getString( R.string.net_not_connect ) );
		}else if( netFlag == 2 || netFlag == 3 ){
			ToastUtil.showToast( mContext , getString( R.string.connect_wifi ) );
			LogUtil.e( TAG , mContext.getResources().getString( R.string.not_wifi ) );
		}else{
			if( checkInput() ){
				canNext = true;
			}
		}
		return canNext;
	}
	
	/**
	 * <ul>
	 * <li>1、输入ssid界面</li>
	 * <li>2、配置微智能界面</li>
	 * <li>3、配置微智能失败界面</li>
	 * <li>4、出错说明界面</li>
	 * <li>6、修改插座名</li>
	 * <li>7、搜索失败界面</li>
	 * </ul>
	 * @param index 结合上面的注释填写对应界面的索引号
	 */
	private void setViewVisible(int index){
		// Every panel is hidden and position reset before one is shown, so exactly one panel is
		// visible for indices 1, 2, 3, 4, 6 and 7, and none for any other index.
		connect_network_ll.setVisibility( View.GONE );
		setting_ll.setVisibility( View.GONE );
		smartconfig_fail_ll.setVisibility( View.GONE );
		error_wifi_ll.setVisibility( View.GONE );
		complete_ll.setVisibility( View.GONE );
		sosuofail.setVisibility(View.GONE);
		position = -1;
		switch ( index ){
		case 1:
			position = 1;
			// Returning to the input panel clears the typed password.
			wifiPwd_et.setText( "" );
			connect_network_ll.setVisibility( View.VISIBLE );
			break;
		case 2:
			setting_ll.setVisibility( View.VISIBLE );
			break;
		case 3:
			// Starts the four indicator animations; these casts require the images to hold
			// AnimationDrawable resources.
			smartconfig_fail_ll.setVisibility( View.VISIBLE );
			((AnimationDrawable) slow_flash_green.getDrawable() ).start();
			((AnimationDrawable) quick_flash_green.getDrawable() ).start();
			((AnimationDrawable) three_slow_flash_green.getDrawable() ).start();
			((AnimationDrawable) alternately_flash.getDrawable() ).start();
			break;
		case 4:
			error_wifi_ll.setVisibility( View.VISIBLE );
			break;
		case 6:
			complete_ll.setVisibility( View.VISIBLE );
			break;
		case 7:
			sosuofail.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public boolean onKeyDown( int keyCode , KeyEvent event ){
		// Starts true, so every key other than back is reported as consumed without reaching the
		// superclass.
		boolean flag = true;
		if( keyCode == KeyEvent.KEYCODE_BACK){
			try
			{
				// Back always stops transmission and the search first. On panel 1 the key goes to
				// the superclass's default handling; on any other panel the screen returns to
				// panel 1 and the key is consumed.
				sendEasyLinkCmd( false );
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
			if ( search != null ){
				search.stop();
				search.unReceiver();
				search = null;
			}
			if ( position == 1 ){
				flag = super.onKeyDown( keyCode, event );
			}else{
				setViewVisible( 1 );
			}
		}
		return flag;
	}
}
