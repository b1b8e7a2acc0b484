/*
 * Walks the user through putting a smart socket or infrared device onto the phone's current Wi-Fi
 * network. It reads the connected SSID and its security from WifiManager and collects the
 * password. It then broadcasts these settings through FirstTimeConfig2, searches for the new
 * device with Search, and lets the user name it. Step panels in the content layout are swapped by
 * setViewVisible, and position remembers the one shown. countdownhandler runs a 60-second
 * countdown that falls back to a search when it runs out, handler reacts to configuration results
 * and a lost network, and MoreReceiver turns incoming broadcasts into panel changes and the rename
 * flow.
 */
package cc.miterio.bywioi.activity;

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
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.core.Search;
import cc.miterio.bywioi.core.SyncClockAction;
import cc.miterio.bywioi.core.TableManageAction;
import cc.miterio.bywioi.core.TableManager;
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
import cc.miterio.bywioi.yun.activity.wifi.WifiAdmin;

import java.util.List;

/**
 * 一键配置插座界面
 */
public class SmartConfigActivity extends BaseFragmentActivity implements EasyLinkFirstTimeConfigListener {
    private static final String TAG = SmartConfigActivity.class.getSimpleName();
    /**
     * Static, so the value is shared by every instance. startConfig sets it to 1, and each search
     * path sets it to 2. setViewVisible(3) reads it to choose which LED-status options to offer,
     * and every new Search receives it in its constructor.
     */
    private static int actionFlag = 1;//1是配置，2是搜索

    private EditText wifiPwd_et;
    private ViewGroup initialize_ll, connect_network_ll, setting_ll, complete_ll;
    private LinearLayout initialize_point_ll, connect_network_point_ll, setting_point_ll, complete_point_ll;
    private ImageView initialize_point, connect_network_point, setting_point, complete_point;
    private Button next_operation_btn, smart_config_iv;
    private MoreReceiver moreReceiver;
    private NetChangeReceiver netChangeReceiver;
    private PopupWindow popupWindow;
    private int type;
    private Context mContext;
    private ScreenInfo screenInfo;
    private int SELECTED_WIDTH_L;
    private TextView persent_tv, aboutFind, aboutConfig_tv, error_explain_tv, search_tip,
            inputname_hint, smart_search_iv;
    private boolean isOpening;
    private ReadTablesAction readTablesAction;
    private WifiDevicesDao wifiDevicesDao;
    private ViewGroup smartconfig_fail_ll, error_wifi_ll, wifi_timeout_ll, error_twice_ll, config_title_ll;
    private TextView indicate_light_hint;
    private LinearLayout countdownly, quick_flash_status, slow_flash_status, three_slow_flash_status,
            alternately_status, invariant_status, config_content_ll;
    private ImageView find_iv, three_slow_flash_green,
            quick_flash_green, alternately_flash, slow_flash_green;
    private TextView countdowntext, errorcxpz;
    private ImageView titleBack, titleMore;
    private TextView titleContent;
    private EditText socket_input_name;//插座设备名称
    private Button complete_add_socket, wifi_pwd_error_next, wifidevice_init_complete;//完成按钮
    private TextView ssid_et;
    private LayoutInflater inflater;
    /**
     * handler answers this code by closing the popup, calling disAnim and showing a "not
     * connected" toast.
     */
    private final static int NET_NOT_CONNECTED = 0xfa;// 250
    /**
     * Written into lastTime when configuration succeeds, so that neither countdown branch matches
     * any more. A tick still queued would decrement -2 to -3, which is neither >= 0 nor -1, so the
     * tick does nothing and schedules nothing.
     */
    private final static int lastTimeCycle_ok = -2;
    /**
     * Seconds left in the configuration countdown. startConfig seeds it from time, and each
     * countdownhandler tick decrements it before testing it.
     */
    private static int lastTime = 0;
    private final String Second = " s";
    private TableManageAction tableAction;
    /**
     * handler reschedules this message every second while it is running, adding 1000 to
     * animTimeOut each time; the failure and timeout cases cancel it.
     */
    private final int addProgressMsg = 0xfb;//251
    /**
     * Milliseconds accumulated by addProgressMsg ticks. Each tick that sees 15000 or less
     * reschedules itself and adds 1000, so a tick sees 15000 and raises it to 16000. The next tick
     * sees 16000, stops transmission and starts a search. Success resets it to 0.
     */
    private int animTimeOut = 0;
    /**
     * Index of the panel last passed to setViewVisible, from 0 to 7. onClick lets the step dots
     * jump back only to earlier steps and never away from panel 6. onKeyDown applies the
     * double-press guard only while it is 2.
     */
    private int position = 0;//记住各个流程位置
    private Search search;// 搜索插座对象
    private String ssid, pwd, ip;
    private MicroSmartApplication microSmartApplication;
    /**
     * Set from the "did" extra when Search reports a found device. It is read by the rename flow
     * and compared with the device id in the table-management reply.
     */
    private String newDid;// 找到的新插座
    /**
     * Time of the last back press on panel 2. A second press within 1500 ms of it leaves the
     * screen.
     */
    private long exitTime = 0;
    /**
     * Stays false until the first failed search. That failure shows panel 3 and sets the flag, so
     * every later failure shows panel 5 instead. Nothing in this class sets it back to false.
     */
    private boolean secondFail = false;// 第二次搜索失败?
    private WifiManager mWifiManager;
    private int errorType = -1;// 1 常亮, 2 慢闪
    /**
     * Codes for the access point's security type. onCreate chooses one by matching scan
     * capabilities and stores it in mAuthMode.
     */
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
    private String mAuthString;
    private String mConnectedSsid;
    private byte mAuthMode;
    private WifiConfiguration mOldWifiCfg;
    private WifiAdmin mWifiAdmin;
    private String strZeroLinkV14Cmd;

    /**
     * Stays null until the first startConfig. The stop path checks for null, so pausing or
     * pressing back before any configuration only logs.
     */
    private FirstTimeConfig2 firstConfig2 = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        mContext = this;
        screenInfo = new ScreenInfo(this);
        // A fixed fraction, 128 of 640, of the screen width; for example, a 1080-pixel-wide screen
        // gives 216.
        SELECTED_WIDTH_L = screenInfo.getWidth() * 128 / 640;
        wifiDevicesDao = new WifiDevicesDao(mContext);
        readTablesAction = new ReadTablesAction(mContext);
        microSmartApplication = MicroSmartApplication.getInstance();
        // Registers this screen with the application under flag 7; onResume writes it again
        // whenever the screen comes back to the foreground.
        microSmartApplication.setCurrentActivityFlag(7);// 7是SmartConfig配置插座画面
        tableAction = new TableManageAction(mContext);
        // The caller's "type" extra, -1 when absent. It is handed unchanged to every Search
        // created here.
        type = getIntent().getIntExtra("type", -1);
        // 注册广播接收
        if (moreReceiver != null) {
            BroadcastUtil.unregisterBroadcast(moreReceiver, mContext);
            moreReceiver = null;
        }
        moreReceiver = new MoreReceiver();
        BroadcastUtil.recBroadcast(moreReceiver, mContext, Constant.config_action);
        // 网络变化广播
        if (netChangeReceiver != null) {
            BroadcastUtil.unregisterBroadcast(netChangeReceiver, mContext);
            netChangeReceiver = null;
        }
        netChangeReceiver = new NetChangeReceiver();
        BroadcastUtil.recBroadcast(netChangeReceiver, mContext, Constant.netChangeAction);
        inflater = LayoutInflater.from(mContext);
        ssid_et = (TextView) getView(R.id.con_username);
        wifiPwd_et = (EditText) getView(R.id.con_password);

        // access WIFI network information
        mWifiAdmin = new WifiAdmin(this);
        // Connection details are read only while Wi-Fi is enabled. Otherwise ip, mConnectedSsid
        // and mAuthString stay null and mAuthMode stays 0.
        mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo WifiInfo1 = mWifiManager.getConnectionInfo();
            int ipAddress = WifiInfo1.getIpAddress();
            ip = new StringBuilder().append((ipAddress & 0xff)).append(".").append((ipAddress >> 8 & 0xff)).append(".")
                    .append((ipAddress >> 16 & 0xff)).append(".").append(255).toString();
            mConnectedSsid = WifiInfo1.getSSID();
            int iLen = mConnectedSsid.length();
            // getSSID wraps a UTF-8 network name in double quotes, while ScanResult.SSID has none.
            // Stripping them, for example turning "\"Home\"" into Home, lets the scan-list
            // comparison match.
            if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")) {
                mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
            }
            List<ScanResult> ScanResultlist = mWifiManager.getScanResults();
            int len = ScanResultlist.size();
            // Checks capability strings for the access point with the connected SSID, testing WEP
            // first and then going from the most specific combination to the least. For example,
            // "[WPA2-PSK-CCMP][ESS]" sets only Wpa2Psk and AES and gives "WPA2-PSK AES" with mode
            // 9. A secured match stops the loop; the open case does not, so a later entry with the
            // same name is still examined.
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
        // initInput only needs ssid_et and wifiPwd_et, which were fetched above. findview then
        // fetches every other view used by clicks, handlers and receivers.
        initInput();
        findview();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume()");
        microSmartApplication.setCurrentActivityFlag(7);
    }

    /**
     * 开始配置插座
     */
    public void startConfig() {
        // Marks the run as configuration both here and in the application, so later panel choices
        // and broadcasts follow the configuration path. If transmission cannot start, the
        // exception skips the countdown and only a toast appears, leaving panel 2 on screen.
        actionFlag = 1;
        microSmartApplication.setCurrentAciton(1);
        try {
            sendEasyLinkCmd(true);
            countdownly.setVisibility(View.VISIBLE);
            search_tip.setText(R.string.Configurating);
            // Seeds the counter with 60. The immediate first tick decrements it before showing it,
            // so the display starts at 59.
            lastTime = time;
            isOpening = true;
            // Clearing a queued tick before sending a new one keeps a single tick chain. Two
            // chains would each decrement lastTime, halving the countdown's length.
            if (countdownhandler.hasMessages(1)) {
                countdownhandler.removeMessages(1);
            }
            countdownhandler.sendEmptyMessage(1);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, R.string.connect_fail);
        }
    }

    /**
     * 开始搜索插座
     */
    public void startSearch() {
        // Searching needs checkNet to return 1, which the log line treats as a Wi-Fi connection;
        // any other result only shows a toast.
        if (WifiUtil.checkNet(mContext) != 1) {
            LogUtil.e(TAG, "无网络或不是WIFI连接");
            ToastUtil.showToast(mContext, R.string.not_wifi);
        } else {
            actionFlag = 2;
            microSmartApplication.setCurrentAciton(2);
            // Any previous Search is stopped and its receiver unregistered before it is replaced,
            // so two searches never report at once. Every search start in this class follows the
            // same pattern.
            if (search != null) {
                search.stop();
                search.unReceiver();
                search = null;
            }
            search = new Search(mContext, popupWindow, actionFlag, type);
            search.start();
        }
    }

    /**
     * 第一次搜索失败对话框确定事件,继续搜索
     *
     * @param v
     */
    public void findConfirm(View v) {
        // The retry runs only when aboutFind exists and its trimmed text equals the findAgain
        // string. In every other case the popup is simply closed.
        if (aboutFind == null
                || !aboutFind.getText().toString().trim().equals(mContext.getResources().getString(R.string.findAgain))) {
            LogUtil.d("aboutFind=" + aboutFind + ",text=" + (aboutFind != null ? aboutFind.getText().toString() : null));
            PopupWindowUtil.disPopup(popupWindow);
            return;
        }
        if (WifiUtil.checkNet(mContext) != 1) {
            LogUtil.e(TAG, "findConfirm()-无网络或不是WIFI连接");
            ToastUtil.showToast(mContext, R.string.not_wifi);
            return;
        }
        LogUtil.d("再次发送查询所有插座指令");
        // Vibrates, clears the current animation on find_iv and restarts the rotation, then starts
        // a fresh Search in search mode.
        new VibratorUtil().setVirbrator(mContext);
        find_iv.setAnimation(null);
        findAnima(find_iv);
        actionFlag = 2;
        if (search != null) {
            search.stop();
            search.unReceiver();
            search = null;
        }
        search = new Search(mContext, popupWindow, actionFlag, type);
        search.start();
    }

    /**
     * 显示操作提示对话框
     *
     * @param flag 0智能配置操作提示,1搜索插座帮助操作提示
     */
    public void showGuide(int flag) {
        View view;
        // A flag of 0 selects the configuration help layout; any other value selects the search
        // help layout. Each close button dismisses whatever popupWindow holds at click time.
        if (flag == 0) {
            view = inflater.inflate(R.layout.config_help_dialog, null);
            ImageButton close_confighelp = (ImageButton) view.findViewById(R.id.close_config_help_dialog);
            close_confighelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupWindowUtil.disPopup(popupWindow);
                }
            });
        } else {
            view = inflater.inflate(R.layout.search_help_dialog, null);
            ImageButton close_searchhelp = (ImageButton) view.findViewById(R.id.close_search_help_dialog);
            close_searchhelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupWindowUtil.disPopup(popupWindow);
                }
            });
        }
        // Each call stores a new full-screen popup in popupWindow. That field is what close
        // buttons, findConfirm, the receivers and new Search objects later use.
        popupWindow = null;
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        PopupWindowUtil.initPopup(popupWindow, mContext.getResources().getDrawable(R.color.transparent));
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /****************************
     * SmartConfig相关方法
     *****************************/

    /**
     * 完成添加插座操作
     */
    private void doNextSearch() {
        // Saves the typed name for newDid under the current user id through updInfraRed. A return
        // of 0 is treated as success; anything else shows the "modify failed" toast.
        WifiDevicesDao outletDao = new WifiDevicesDao(mContext);
        String socketName = socket_input_name.getText().toString();
        int ret = outletDao.updInfraRed(newDid, socketName, microSmartApplication.getU_id());
        if (ret == 0) {
            socket_input_name.setText("");
            WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, microSmartApplication.getU_id());
            // The infrared and socket branches show the same prompt. "Continue adding" returns to
            // panel 0, while "cancel" opens WioiBasedFragmentActivity, calls its static
            // showContent and finishes this screen.
            if (wifiDevices != null && wifiDevices.getType().equals("2")) {//红外
                PromptPopUtil.getInstance().showPromptPopupWindow(mContext, getString(R.string.presentation),
                        getString(R.string.configComplemt), getString(R.string.continueAdd), getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PromptPopUtil.getInstance().dismissPop();
                                //"继续添加"
                                setViewVisible(0);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, WioiBasedFragmentActivity.class);
                                startActivity(intent);
                                WioiBasedFragmentActivity.showContent();
                                PromptPopUtil.getInstance().dismissPop();
                                finish();
                            }
                        });
            } else {
                PromptPopUtil.getInstance().showPromptPopupWindow(mContext, getString(R.string.presentation),
                        getString(R.string.configComplemt), getString(R.string.continueAdd), getString(R.string.cancel),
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
                                Intent intent = new Intent(mContext, WioiBasedFragmentActivity.class);
                                startActivity(intent);
                                WioiBasedFragmentActivity.showContent();
                                PromptPopUtil.getInstance().dismissPop();
                                finish();
                            }
                        });
            }
        } else {
            ToastUtil.showToast(mContext, R.string.modifyDevice_fail);
        }

    }

    /**
     * 初始化控件
     */
    private void findview() {
        errorcxpz = (TextView) getView(R.id.errorcxpz);
        // Registers this activity as the click listener for each tappable view, so every tap is
        // dispatched by view id in onClick.
        errorcxpz.setOnClickListener(this);
        config_title_ll = (ViewGroup) getView(R.id.config_title_ll);
        // PhoneUtil resizes the title bar and the content area from design sizes of 96 and 1040.
        PhoneUtil.setLinearLayoutTitleHeight(SmartConfigActivity.this, config_title_ll, 96, -1);
        config_content_ll = (LinearLayout) getView(R.id.config_content_ll);
        PhoneUtil.setLinearLayoutTitleHeight(SmartConfigActivity.this, config_content_ll, 1040, -1);
        titleBack = (ImageView) getView(R.id.title_back);
        titleBack.setOnClickListener(this);
        titleContent = (TextView) getView(R.id.title_content);
        titleContent.setText(R.string.wifi_config_search);
        titleMore = (ImageView) getView(R.id.title_more);
        titleMore.setVisibility(View.INVISIBLE);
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
        countdownly = (LinearLayout) getView(R.id.countdownly);
        countdowntext = (TextView) getView(R.id.countdowntext);
        search_tip = (TextView) getView(R.id.search_tip_tv);
        int phonewidth = PhoneUtil.getViewWandH(this)[0];
        int i = PhoneUtil.getViewWandH(this)[1];
        // Makes the countdown circle square, with each side 140/640 of the width; for example, 720
        // pixels give 100800 / 640 = 157 after integer division.
        LinearLayout.LayoutParams countdownlylp = new LinearLayout.LayoutParams(phonewidth * 140 / 640, phonewidth * 140 / 640);
        countdownly.setLayoutParams(countdownlylp);
        // init complete
        wifidevice_init_complete = (Button) getView(R.id.wifidevice_init_complete);
        wifidevice_init_complete.setOnClickListener(this);
        // error next operation
        wifi_pwd_error_next = (Button) getView(R.id.wifi_pwd_error_next);
        wifi_pwd_error_next.setOnClickListener(this);
        smart_config_iv = (Button) getView(R.id.smart_config_iv);
        smart_search_iv = (TextView) getView(R.id.smart_search_iv);
        smart_config_iv.setOnClickListener(this);
        smart_search_iv.setOnClickListener(this);
        initialize_ll = (ViewGroup) getView(R.id.initialize_ll);
        connect_network_ll = (ViewGroup) getView(R.id.connect_network_ll);
        setting_ll = (ViewGroup) getView(R.id.setting_ll);
        smartconfig_fail_ll = (ViewGroup) getView(R.id.smartconfig_fail_ll);
        quick_flash_status = (LinearLayout) getView(R.id.quick_flash_status);
        slow_flash_status = (LinearLayout) getView(R.id.slow_flash_status);
        three_slow_flash_status = (LinearLayout) getView(R.id.three_slow_flash_status);
        alternately_status = (LinearLayout) getView(R.id.alternately_status);
        invariant_status = (LinearLayout) getView(R.id.invariant_status);
        quick_flash_status.setOnClickListener(this);
        slow_flash_status.setOnClickListener(this);
        three_slow_flash_status.setOnClickListener(this);
        alternately_status.setOnClickListener(this);
        invariant_status.setOnClickListener(this);
        quick_flash_green = (ImageView) getView(R.id.quick_flash_green);
        slow_flash_green = (ImageView) getView(R.id.slow_flash_green);
        three_slow_flash_green = (ImageView) getView(R.id.three_slow_flash_green);
        alternately_flash = (ImageView) getView(R.id.alternately_flash);
        error_wifi_ll = (ViewGroup) getView(R.id.error_wifi_ll);
        wifi_timeout_ll = (ViewGroup) getView(R.id.wifi_timeout_ll);
        next_operation_btn = (Button) getView(R.id.next_operation_btn);
        next_operation_btn.setOnClickListener(this);
        error_explain_tv = (TextView) getView(R.id.error_explain_tv);
        error_twice_ll = (ViewGroup) getView(R.id.error_twice_ll);
        complete_ll = (ViewGroup) getView(R.id.complete_ll);
        inputname_hint = (TextView) getView(R.id.inputname_hint);
        socket_input_name = (EditText) getView(R.id.socket_input_name);
        complete_add_socket = (Button) getView(R.id.complete_add_socket);
        complete_add_socket.setOnClickListener(this);
    }

    /**
     * 监听按键事件，收起输入法，获取当前网络名和密码
     */
    private void initInput() {
        // Any editor action, such as pressing Done, hides the keyboard, and returning true
        // consumes the event.
        wifiPwd_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputUtil.hideInput(SmartConfigActivity.this);
                return true;
            }
        });
        // When a current SSID is known, the field is filled and locked so the name cannot be
        // typed. With no SSID it stays editable, and checkInput later rejects an empty value.
        if (getWiFiManagerInstance().getCurrentSSID() != null && getWiFiManagerInstance().getCurrentSSID().length() > 0) {
            ssid_et.setText(getWiFiManagerInstance().getCurrentSSID());
            ssid_et.setEnabled(false);
            ssid_et.setFocusable(false);
            ssid_et.setFocusableInTouchMode(false);
        }
        // 保存密码
        if (Constant.isSaveWifoPwd) {
            String pwd = WifiUtil.getWiFiPassword(mContext);
            if (pwd != null && pwd.length() > 0) {
                wifiPwd_et.setText(pwd);
                wifiPwd_et.setSelection(pwd.length());
            }
        }
        CheckBox showPwd_cb = (CheckBox) getView(R.id.show_password);
        showPwd_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Toggling between visible and hidden password input. Afterwards the cursor
                    // goes to the trimmed length, so for "ab  " it sits after "ab", before the
                    // trailing spaces.
                    wifiPwd_et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                } else {
                    wifiPwd_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                            | InputType.TYPE_CLASS_TEXT);
                }
                wifiPwd_et.setSelection(wifiPwd_et.getText().toString().trim().length());
            }
        });
    }

    /**
     * 获取WifiUtil
     *
     * @return wifiUtil
     */
    private WifiUtil getWiFiManagerInstance() {
        // Builds a new WifiUtil on every call; nothing is cached, so each SSID check above creates
        // its own instance.
        return new WifiUtil(mContext);
    }

    /**
     * 检查wifi名称
     *
     * @return
     */
    private boolean checkInput() {
        // Stores the trimmed SSID in the ssid field. A blank value shows a toast, logs the message
        // and returns false, which blocks startConfig in the callers that use wifiCheck.
        boolean flag = true;
        ssid = ssid_et.getText().toString().trim();
        if (ssid == null || ssid.equals("")) {
            ToastUtil.showToast(mContext, R.string.ssid_null);
            LogUtil.e(TAG, mContext.getResources().getString(R.string.ssid_null));
            flag = false;
        }
        return flag;
    }

    /**
     * 发送easylink命令
     *
     * @param paramIsStart
     * @throws Exception
     */
    private void sendEasyLinkCmd(boolean paramIsStart) throws Exception {
        // true builds a FirstTimeConfig2 from the current SSID and password fields and starts
        // transmitting, rethrowing any failure so that startConfig shows a toast. false stops the
        // current instance if there is one, and repeated stop calls reach the same instance.
        if (paramIsStart) {
            LogUtil.d(TAG, "sendEasyLinkCmd()-开始配置");
            try {
                // Each start replaces firstConfig2 with a fresh instance that reads the fields as
                // they are at that moment.
                this.firstConfig2 = getFirstTimeConfigInstance2(this);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            this.firstConfig2.transmitSettings();
        } else {
            LogUtil.d(TAG, "停止发送指令");
            if (this.firstConfig2 != null)
                this.firstConfig2.stopTransmitting();
        }
    }

    // 构造FirstTimeConfig2()
    private FirstTimeConfig2 getFirstTimeConfigInstance2(
            EasyLinkFirstTimeConfigListener apiListener) throws Exception {
        // The SSID is trimmed; the password is sent as typed, spaces included.
        String ssidFieldTxt = this.ssid_et.getText().toString().trim();
        String passwdText = this.wifiPwd_et.getText().toString();
        // A fixed device model string and a null extra-data array are passed unchanged, together
        // with the gateway address from WifiUtil and this activity as listener.
        String deviceInput = "EMW3161";
        byte[] totalBytes = null;
        return new FirstTimeConfig2(apiListener, passwdText, totalBytes,
                getWiFiManagerInstance().getGatewayIpAddress(), ssidFieldTxt,
                deviceInput);
    }

    /**
     * 寻找插座旋转动画
     * 按指定角度以及指定圆心往复旋转
     */
    public void findAnima(View v) {
        // Swings the view between -20 and 60 degrees around a point at half its width and 90% of
        // its height. Each sweep takes 2 seconds, reverses, repeats forever and moves at constant
        // speed.
        AnimationSet animationSet = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(-20, 60,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.9f);
        rotateAnimation.setDuration(2000);// 动画持续时间
        rotateAnimation.setRepeatCount(Animation.INFINITE);// Animation 重复数量
        rotateAnimation.setRepeatMode(Animation.REVERSE);
        LinearInterpolator li = new LinearInterpolator();
        rotateAnimation.setInterpolator(li);// 插值器, 加速器, 减速器等
        animationSet.addAnimation(rotateAnimation);
        v.startAnimation(animationSet);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Transmission stops on every pause, and any exception is ignored. The countdown is
            // left running, so its timeout can still switch to a search.
            sendEasyLinkCmd(false);
        } catch (Exception e) {

        }
        LogUtil.d(TAG, "onPause()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop()");
    }

    @Override
    public void onDestroy() {
        // Teardown unregisters both receivers, drops the cached text and image views, clears
        // isOpening, and cancels countdown ticks and all handler messages. It also stops the
        // running Search, so no queued message or search result reaches this destroyed screen.
        LogUtil.d(TAG, "onDestroy()");
        super.onDestroy();
        AppManager.getAppManager().finishActivity(SmartConfigActivity.this);
        if (moreReceiver != null) {
            BroadcastUtil.unregisterBroadcast(moreReceiver, mContext);
            moreReceiver = null;
        }
        // 注销广播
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
        isOpening = false;
        countdownhandler.removeMessages(1);
        // A null token removes every queued message and callback of handler, including the delayed
        // success message and progress ticks.
        handler.removeCallbacksAndMessages(null);
        if (search != null) {
            search.stop();
            search.unReceiver();
        }
        System.gc();
    }

    /**
     * Remove configured networks whose SSID contains "<>"
     */
    private void ClearallZerolinkv14Ssid() {
        // Removes each saved network whose SSID contains "<>", using the network ids from
        // getConfiguredNetworks.
        List<WifiConfiguration> existingConfigs = mWifiManager.getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.indexOf("<>") != -1) {
                mWifiManager.removeNetwork(existingConfig.networkId);
            }
        }
    }

    // EasyLinkFirstTimeConfigListener implement
    @Override
    public void onEasyLinkFirstTimeConfigEvent(FtcEasyLinkEvent paramFtcEvent, Exception paramException) {
    }

    /**
     * 禁用一系列动画
     */
    private void disAnim() {
        // Cancels queued handler messages with codes 2, 5, 6 and 11 and stops the running Search,
        // leaving its receiver registered. The NET_NOT_CONNECTED case calls it.
        handler.removeMessages(2);
        handler.removeMessages(2);
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(11);
        if (search != null) {
            search.stop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.indicate_light_hint:
                startActivity(new Intent(mContext, SocketIndicateActivity.class));
                break;
            case R.id.smart_search_iv://开始搜索
                int flag = 0;
                flag = WifiUtil.checkNet(mContext);
                // Searching from this button needs checkNet to return 1. Only then does panel 2
                // appear and the search start.
                if (WifiUtil.checkNet(mContext) != 1) {
                    ToastUtil.show(mContext, getString(R.string.connect_wifi), Toast.LENGTH_LONG);
                    return;
                }
                setViewVisible(2);
                startSearch();
                break;
            case R.id.title_back:
                // Stops transmission and the search, unregistering its receiver, before finishing,
                // so neither outlives the screen.
                try {
                    sendEasyLinkCmd(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (search != null) {
                    search.stop();// 停止自动搜索
                    search.unReceiver();// 取消注册接收
                    search = null;
                }
                finish();
                break;
            case R.id.smart_config_iv://开始配置
                // wifiCheck checks both the connection type and a non-empty SSID before the
                // countdown panel appears and configuration starts.
                if (wifiCheck()) {
                    setViewVisible(2);
                    startConfig();
                }
                break;
            case R.id.wifidevice_init_complete://"初始化完成"
                setViewVisible(1);
                break;
            // The slow-flash and steady-light choices record errorType, set the matching
            // explanation and show panel 7, whose button runs a new search.
            case R.id.slow_flash_status:
                errorType = 2;
                error_explain_tv.setText(R.string.Problem_description_);
                next_operation_btn.setText(R.string.searchAgain);
                setViewVisible(7);
                break;
            case R.id.invariant_status:
                errorType = 1;
                error_explain_tv.setText(R.string.Problem_description);
                next_operation_btn.setText(R.string.searchAgain);
                setViewVisible(7);
                break;
            case R.id.three_slow_flash_status:
                // Retrying configuration from the three-slow-flash choice needs only a Wi-Fi
                // connection; unlike the start button it skips the SSID check.
                if (WifiUtil.checkNet(mContext) != 1) {
                    ToastUtil.show(mContext, getString(R.string.connect_wifi), Toast.LENGTH_LONG);
                    return;
                }
                setViewVisible(2);
                startConfig();
                break;
            case R.id.alternately_status:
                setViewVisible(4);
                break;
            case R.id.quick_flash_status:
                if (wifiCheck()) {
                    setViewVisible(2);
                    startConfig();
                }
                break;
            case R.id.errorcxpz://重新搜索
            // Both retry controls require checkNet to return 1, then show panel 2 and start a
            // search without configuring.
            case R.id.next_operation_btn:
                if (WifiUtil.checkNet(mContext) != 1) {
                    ToastUtil.show(mContext, getString(R.string.connect_wifi), Toast.LENGTH_LONG);
                    return;
                }
                setViewVisible(2);
                startSearch();
                break;
            case R.id.complete_add_socket://完成
                editInfo();
                break;
            case R.id.initialize_point_ll:
                // The step dots only move backwards. For example, on failure panel 3 the
                // initialize, connect and setting dots lead to 0, 1 and 2. On panel 6 no dot
                // responds, and on panel 0 none of the three conditions holds.
                if (position > 0 && position != 6) {
                    setViewVisible(0);
                }
                break;
            case R.id.connect_network_point_ll:
                if (position > 1 && position != 6) {
                    setViewVisible(1);
                }
                break;
            case R.id.setting_point_ll:
                if (position > 2 && position != 6) {
                    setViewVisible(2);
                }
                break;
            case R.id.wifi_pwd_error_next:
                setViewVisible(1);
                break;
            default:
                break;
        }

    }

    private void editInfo() {
        modifySocket();
    }

    /**
     * 修改插座名称
     */
    private void modifySocket() {
        // Validates the typed name in this order: empty, longer than 16 GBK bytes, invalid
        // characters, then no stored device. For example, 8 Chinese characters take 16 bytes and
        // pass, 9 take 18 and fail, and 17 ASCII letters fail. If GBK encoding throws, the
        // platform default charset gives the length.
        PopupWindowUtil.disPopup(popupWindow);
        WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, microSmartApplication.getU_id());
        String outletName = socket_input_name.getText().toString().trim();
        int len;
        try {
            len = outletName.getBytes("GBK").length;
        } catch (Exception e) {
            len = outletName.getBytes().length;
        }

        if (outletName == null || outletName.equals("")) {
            ToastUtil.show(mContext, R.string.deviceNameNull, Toast.LENGTH_SHORT);
            return;
        } else if (len > 16) {// 设备名长度大于16个字节
            ToastUtil.show(mContext, R.string.nameTooLong, Toast.LENGTH_SHORT);
        } else if (StringUtil.checkInvalidChars(outletName) != 0) {
            ToastUtil.show(mContext, R.string.outletNameillegal_error, Toast.LENGTH_SHORT);
        } else if (wifiDevices == null) {
            ToastUtil.show(mContext, R.string.modifyDevice_fail, Toast.LENGTH_SHORT);
        } else {
            // A changed name is sent to the device as a table-modify command, and the reply
            // arrives as a MoreReceiver broadcast with flag 260 or 13. An unchanged name goes
            // straight to doNextSearch.
            if (!outletName.equals(wifiDevices.getName())) {
                wifiDevices.setName(outletName);
                // 修改表
                try {
                    byte[] buf = new TableManager().getModifyTableCmd(1, wifiDevices, "outlet");
                    tableAction.tableManage(buf, wifiDevices, Constant.config_action, 4, true, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                    PopupWindowUtil.disPopup(popupWindow);
                    ToastUtil.showToast(mContext, R.string.failSet);
                }
            } else {
                doNextSearch();
            }
        }
    }

    /**
     * 验证WIFI连接和填写界面
     * @return
     */
    private boolean wifiCheck() {
        // A checkNet result of -1 means no network, and 2 or 3 count as not Wi-Fi. Any other
        // value, including 1, passes on to the SSID check, whose result becomes the return value.
        boolean check = false;
        int netFlag = WifiUtil.checkNet(mContext);
        if (netFlag == -1) {
            ToastUtil.showToast(mContext, R.string.net_not_connect);
            LogUtil.e(TAG, mContext.getResources().getString(R.string.net_not_connect));
        } else if (netFlag != 2 && netFlag != 3) {
            if (checkInput()) {
                check = true;// 填写正确
            }
        } else {
            ToastUtil.showToast(mContext, getString(R.string.connect_wifi));
            LogUtil.e(TAG, mContext.getResources().getString(R.string.not_wifi));
        }
        return check;
    }

    private void setViewVisible(int flag) {
        // Hides all eight panels and resets the four step dots, then shows the requested panel and
        // highlights its dot. Panels 3, 4, 5 and 7 are failure views under the setting dot, and 6
        // is completion. An unknown flag leaves everything hidden but is still stored in position.
        position = flag;
        initialize_ll.setVisibility(View.GONE);
        connect_network_ll.setVisibility(View.GONE);
        setting_ll.setVisibility(View.GONE);
        smartconfig_fail_ll.setVisibility(View.GONE);
        error_wifi_ll.setVisibility(View.GONE);
        wifi_timeout_ll.setVisibility(View.GONE);
        error_twice_ll.setVisibility(View.GONE);
        complete_ll.setVisibility(View.GONE);
        initialize_point.setImageResource(R.drawable.yunduo_point_a);
        connect_network_point.setImageResource(R.drawable.yunduo_point_a);
        setting_point.setImageResource(R.drawable.yunduo_point_a);
        complete_point.setImageResource(R.drawable.yunduo_point_a);
        switch (flag) {
            case 0:
                initialize_ll.setVisibility(View.VISIBLE);
                initialize_point.setImageResource(R.drawable.yunduo_point_b);
                break;
            case 1:
                connect_network_ll.setVisibility(View.VISIBLE);
                connect_network_point.setImageResource(R.drawable.yunduo_point_b);
                break;
            case 2:
                setting_ll.setVisibility(View.VISIBLE);
                setting_point.setImageResource(R.drawable.yunduo_point_b);
                // The countdown starts hidden, so a search-only run shows no timer; startConfig
                // makes it visible when configuration begins.
                countdownly.setVisibility(View.INVISIBLE);
                break;
            case 3:
                smartconfig_fail_ll.setVisibility(View.VISIBLE);
                setting_point.setImageResource(R.drawable.yunduo_point_b);
                // After configuration, the fast-flash, three-slow-flash and alternating choices
                // are shown and animated. After a plain search they are hidden. The slow-flash
                // animation always starts, and each of these views' drawables must be an
                // AnimationDrawable.
                if (actionFlag == 1) {//配置
                    three_slow_flash_status.setVisibility(View.VISIBLE);
                    alternately_status.setVisibility(View.VISIBLE);
                    quick_flash_status.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) quick_flash_green.getDrawable()).start();
                    ((AnimationDrawable) three_slow_flash_green.getDrawable()).start();
                    ((AnimationDrawable) alternately_flash.getDrawable()).start();
                } else {//搜索查询
                    three_slow_flash_status.setVisibility(View.INVISIBLE);
                    alternately_status.setVisibility(View.INVISIBLE);
                    quick_flash_status.setVisibility(View.INVISIBLE);
                }
                ((AnimationDrawable) slow_flash_green.getDrawable()).start();
                break;
            case 4:
                error_wifi_ll.setVisibility(View.VISIBLE);
                setting_point.setImageResource(R.drawable.yunduo_point_b);
                break;
            case 5:
                error_twice_ll.setVisibility(View.VISIBLE);
                setting_point.setImageResource(R.drawable.yunduo_point_b);
                break;
            case 6:
                complete_ll.setVisibility(View.VISIBLE);
                complete_point.setImageResource(R.drawable.yunduo_point_b);
                break;
            case 7:
                wifi_timeout_ll.setVisibility(View.VISIBLE);
                setting_point.setImageResource(R.drawable.yunduo_point_b);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getContentViewID() {
        return R.layout.layout_smart_config;
    }

    /**
     * 重写back键操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only panel 2 guards back. The first press, or any press more than 1500 ms after the last
        // prompt, shows a toast and is consumed. A press within 1500 ms stops transmission and the
        // search, then falls through to default handling. For example, presses at 0 s and 1.2 s
        // leave; presses at 0 s and 2 s prompt twice.
        if (keyCode == KeyEvent.KEYCODE_BACK && position == 2) {
            if (System.currentTimeMillis() - exitTime > 1500) {
                ToastUtil.show(mContext, getString(R.string.config_prompt), Toast.LENGTH_LONG);
                exitTime = System.currentTimeMillis();
                return true;
            }
            try {
                sendEasyLinkCmd(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (search != null) {
                search.stop();// 停止自动搜索
                search.unReceiver();// 取消注册接收
                search = null;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Length of the configuration countdown in seconds; startConfig copies it into lastTime.
     */
    private int time = 60;// 倒计时开始时间
    /**
     * Message 1 is one countdown tick per second. Starting from 60, ticks show 59 down to 0; the
     * next tick makes -1 and times out about 60 seconds after startConfig. A tick with lastTime
     * still >= 0 but isOpening false ends the chain without timing out.
     */
    private Handler countdownhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    lastTime--;
                    if (lastTime >= 0 && isOpening) {
                        countdowntext.setText(lastTime + Second);
                        countdownhandler.sendEmptyMessageDelayed(1, 1000);
                    } else if (lastTime == -1) {//如果倒计时完成显示配置不成功
                        // On timeout, transmission stops, the timer hides and the tip changes. The
                        // run then switches to search mode, so a device that joined the network
                        // can still be found.
                        countdownhandler.removeMessages(1);
                        isOpening = false;
                        countdownly.setVisibility(View.INVISIBLE);
                        try {
                            sendEasyLinkCmd(false);
                        } catch (Exception e) {
                        }
                        search_tip.setText(R.string.Configure_time);
                        actionFlag = 2;
                        if (search != null) {
                            search.stop();// 停止自动搜索
                            search.unReceiver();// 取消注册接收
                            search = null;
                        }
                        search = new Search(mContext, popupWindow, actionFlag, type);
                        search.start();
                    }
                    break;
            }
        }
    };
    /**
     * 智能配置结果、配置计时与网络断开的消息处理,配置结束后开始搜索插座
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler == null)
                return;
            switch (msg.what) {
                // Arrives one second after a matching configuration reply. It stops transmission,
                // sets lastTime to -2 to neutralise queued ticks, hides the timer and searches for
                // the new device.
                case 100:// 配置成功
                    try {
                        sendEasyLinkCmd(false);
                    } catch (Exception e) {
                    }
                    LogUtil.i("智能配置插座成功");
                    animTimeOut = 0;
                    actionFlag = 2;
                    search_tip.setText(R.string.Configuration_successful);
                    lastTime = lastTimeCycle_ok;
                    isOpening = false;
                    countdownhandler.removeMessages(1);
                    countdownly.setVisibility(View.INVISIBLE);
                    if (search != null) {
                        search.stop();// 停止自动搜索
                        search.unReceiver();// 取消注册接收
                        search = null;
                    }
                    search = new Search(mContext, popupWindow, actionFlag, type);
                    search.start();
                    break;
                case 101:// 配置失败
                    // Failure and timeout only update aboutConfig_tv when it exists, cancel
                    // progress ticks, stop transmitting and show a toast; the displayed panel
                    // stays the same.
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
                case 102:// 配置超时
                    if (aboutConfig_tv != null) {
                        aboutConfig_tv.setText(R.string.connect_timeout);
                    }
                    try {
                        handler.removeMessages(addProgressMsg);
                        sendEasyLinkCmd(false);
                    } catch (Exception e) {
                    }
                    ToastUtil.showToast(mContext, R.string.connect_timeout);
                    break;
                case addProgressMsg:
                    // Keeps the progress chain going in one-second steps while no more than 15000
                    // ms have accumulated, clearing any duplicate first. Past that limit it stops
                    // transmission and hands over to a search, as the countdown timeout does.
                    if (animTimeOut <= 15000) {
                        handler.removeMessages(addProgressMsg);
                        handler.sendEmptyMessageDelayed(addProgressMsg, 1000);
                        animTimeOut += 1000;
                    } else {
                        // 停止发送数据,搜索设备
                        handler.removeMessages(addProgressMsg);
                        animTimeOut = 0;
                        LogUtil.d(TAG, "配置时间到，停止发送数据并搜索插座");
                        try {
                            sendEasyLinkCmd(false);
                        } catch (Exception e) {
                        }
                        actionFlag = 2;
                        if (search != null) {
                            search.stop();// 停止自动搜索
                            search.unReceiver();// 取消注册接收
                            search = null;
                        }
                        search = new Search(mContext, popupWindow, actionFlag, type);
                        search.start();
                    }
                    break;
                case NET_NOT_CONNECTED:// 250
                    PopupWindowUtil.disPopup(popupWindow);
                    disAnim();
                    ToastUtil.showToast(mContext, R.string.net_not_connect);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 广播接收
     */
    private class MoreReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 处理广播信息
            LogUtil.d(TAG, "接收到广播");
            // Every broadcast on Constant.config_action carries an int "flag" that selects the
            // branch. "event" and "receData" carry details, and for Search successes "did" carries
            // the device id.
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            int event = intent.getIntExtra("event", -1);
            String value = intent.getStringExtra("value");
            if (flag == 257) {// 来自search的广播
                LogUtil.d(TAG, "onReceive()-来自Search的广播");
                // Event 1 is a failed search: the first shows panel 3 with LED-status choices, and
                // every later one shows panel 5. Event 2 is a found device.
                if (event == 1) {// 搜索失败
                    if (secondFail) {
                        setViewVisible(5);
                    } else {
                        secondFail = true;
                        setViewVisible(3);
                    }
                    LogUtil.e(TAG, "onReceive()-搜索不到新插座");
                } else if (event == 2) {// 成功的搜索
                    // 切换界面
                    setViewVisible(6);
                    newDid = intent.getStringExtra("did");
                    WifiDevices wifiDevices = wifiDevicesDao.queryOutletByUid(newDid, microSmartApplication.getU_id());
                    if (wifiDevices != null && wifiDevices.getType().equals("2")) {// 红外
                        inputname_hint.setText(R.string.search_IrDevice);
                        if (wifiDevices.getName() != null && !"".equals(wifiDevices.getName())) {
                            socket_input_name.setText(wifiDevices.getName());
                        } else {
                            socket_input_name.setText(R.string.newIR);
                        }
                    } else {
                        inputname_hint.setText(R.string.search_Sockets);
                        if (wifiDevices == null || wifiDevices.getName() == null || "".equals(wifiDevices.getName())) {
                            socket_input_name.setText(R.string.newSocket);
                        } else {
                            socket_input_name.setText(wifiDevices.getName());
                        }
                    }
                    // 搜索完插座,检查时钟同步
                    LogUtil.i(TAG, "onReceive()-搜索插座完成，检查时钟同步");
                    // A SyncClockAction is created for newDid with flag 7 and config_action, and
                    // no reference to it is kept.
                    new SyncClockAction(mContext, 7, Constant.config_action, newDid);
                }
            } else if (flag == 255) {// SmartConfig智能配置返回
                // Checks receData with StringUtil.bytesToString over bounds 2 and 4. Removing any
                // queued success message before posting a new one means several matching replies
                // within a second lead to a single success run.
                if (receData != null && StringUtil.bytesToString(receData, 2, 4).equals("ns")) {
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
            } else if (flag == 260) {// 返回操作表管理指令的广播
                if (receData != null) {
                    LogUtil.d("返回表管理结果");
                    // StringUtil.bytesToHexString over bounds 6 and 12 gives a trimmed hex id.
                    // Only a reply whose id equals newDid closes the popup and continues to
                    // doNextSearch, which saves the name locally. A null payload shows the failure
                    // toast.
                    String newUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
                    if (newDid.equals(newUid)) {
                        PopupWindowUtil.disPopup(popupWindow);
                        doNextSearch();
                    }
                } else {
                    ToastUtil.showToast(mContext, R.string.modifyDevice_fail);
                    PopupWindowUtil.disPopup(popupWindow);
                }
            } else if (flag == 13) {
                // For flag 13, event 11 reports failure. Event 255 runs modifySocket again, which
                // re-reads the record and repeats validation and sending. Any other event shows
                // the system-error toast and closes the popup.
                switch (event) {
                    case 11:
                        ToastUtil.showToast(context, R.string.modifyDevice_fail);
                        PopupWindowUtil.disPopup(popupWindow);
                        break;
                    case 255:
                        modifySocket();
                        break;
                    default:
                        ToastUtil.showToast(context, R.string.sysCrash);
                        PopupWindowUtil.disPopup(popupWindow);
                        break;
                }
            }
        }
    }

    // 网络变化广播接收
    private class NetChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 处理广播信息
            LogUtil.d(TAG, "接收到网络变化广播");
            int flag = intent.getIntExtra("flag", -1);
            // Only flag 0xfe is handled. When checkNet reports no network a toast shows, and in
            // every case the SSID field is refreshed from the current connection and blanked when
            // none is known. The field's locked state from initInput is not changed.
            if (flag == 0xfe) {
                if (WifiUtil.checkNet(context) == -1) {
                    LogUtil.e(TAG, "无网络");
                    ToastUtil.show(mContext, getString(R.string.noWifi), Toast.LENGTH_LONG);
                }
                LogUtil.d("接收到MINA广播");
                LogUtil.d("处于配置界面，需要实时显示当前连接的WIFI信息");
                LogUtil.d("ssid_et不为null");
                if (getWiFiManagerInstance().getCurrentSSID() != null && getWiFiManagerInstance().getCurrentSSID().length() > 0) {
                    LogUtil.i("获取到SSID:" + getWiFiManagerInstance().getCurrentSSID());
                    ssid_et.setText(getWiFiManagerInstance().getCurrentSSID());
                } else {
                    ssid_et.setText("");
                    LogUtil.e("获取不到SSID");
                }
            }
        }
    }
}
