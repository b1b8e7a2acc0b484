/*
 * Drives a home screen that shows the user's devices in two views: a flat list of every typed
 * device except type "2", and a grouped list with six fixed groups, both rebuilt by initHot_Device
 * from OperationDao rows. onResume registers a broadcast receiver and the command listeners, then
 * either marks every outlet offline or queues unconnected outlets and starts camera connections on
 * a worker thread. Camera library callbacks are packed into Messages for handler, which updates
 * the shared static CameraList and DeviceList and throttles redraws through Handlers. Taps go
 * through skipToCtrl to per-type screens, and one path runs a firmware check whose outcome returns
 * on updateDeviceHandler and UpdateDeviceReceiver.
 */
package cc.miterio.bywioi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.AirShortcutActivity;
import cc.miterio.bywioi.activity.CustomControlActivity;
import cc.miterio.bywioi.activity.ModifySocketActivity;
import cc.miterio.bywioi.activity.SocketCtrlActivity;
import cc.miterio.bywioi.activity.TVShortcutActivity;
import cc.miterio.bywioi.activity.WioiBasedFragmentActivity;
import cc.miterio.bywioi.adapter.HomePageAdapter;
import cc.miterio.bywioi.adapter.HomePageAddPopAdapter;
import cc.miterio.bywioi.adapter.HomePageOperationAdapter;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.BambooSourceActivity;
import cc.miterio.bywioi.bamboo.activity.ModifyBambooActivity;
import cc.miterio.bywioi.bo.DeviceItem;
import cc.miterio.bywioi.bo.Operation;
import cc.miterio.bywioi.camera.dao.NewCameraDao;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusKeep;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.DeviceUpdateAction;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.StartWifidevice;
import cc.miterio.bywioi.dao.OperationDao;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.activity.ControlModifyActivity;
import cc.miterio.bywioi.ir.activity.InfraRedEditActivity;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.tutk.CDeviceInfo;
import cc.miterio.bywioi.tutk.CameraModifyActivity;
import cc.miterio.bywioi.tutk.EventListActivity;
import cc.miterio.bywioi.tutk.MyCamera;
import cc.miterio.bywioi.tutk.NewLiveViewActivity;
import cc.miterio.bywioi.update.HardWareVersion;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.DeviceIconAndStatusUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.view.PopupCommon;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.core.YunDuoVersionCheck;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.ModifyYunDuoActivity;
import cc.miterio.bywioi.yun.activity.fragment.RbgAndMusicActivity;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class HomePageFragment extends Fragment implements IRegisterIOTCListener, ICmdListener.CLListener,
        ICmdListener.DataUpdateListener, ICmdListener.NetChangeListener,
        ICmdListener.SocketStatusChangeListener, ICmdListener.YunduoStatusChangeListener, ICmdListener.DNListener,
        OnClickListener, WioiBasedFragmentActivity.OnNeewUpdate {

    /**
     * Request codes for camera screens. ADD is 0 and the rest count up from
     * Activity.RESULT_FIRST_USER (1), so EDIT is 2 and HISTORY is 3. REQUEST_CODE_CAMERA_VIEW has
     * the same value, 1, as REQUEST_CODE_CAMERA_EDIT_DELETE_OK, so a result handler cannot tell
     * those two apart by code alone.
     */
    public static final int REQUEST_CODE_CAMERA_ADD = 0;
    public static final int REQUEST_CODE_CAMERA_EDIT_DELETE_OK = Activity.RESULT_FIRST_USER;
    public static final int REQUEST_CODE_CAMERA_EDIT = Activity.RESULT_FIRST_USER + 1;
    public static final int REQUEST_CODE_CAMERA_HISTORY = Activity.RESULT_FIRST_USER + 2;
    public static final int REQUEST_CODE_CAMERA_SELECT_MONITOR = Activity.RESULT_FIRST_USER + 3;
    public static final int REQUEST_CODE_CAMERA_EDIT_DATA_OK = Activity.RESULT_FIRST_USER + 4;
    public static final int REQUEST_CODE_CAMERA_VIEW = Activity.RESULT_FIRST_USER;
    /**
     * 更改dropbox 云盘的选项
     */
    private static final int REQUEST_CODE_Dropbox_SETTING = Activity.RESULT_FIRST_USER + 5;

    public static final int REQUEST_CODE_LOGIN = Activity.RESULT_FIRST_USER + 6;
    public static final int REQUEST_CODE_LOGIN_QUIT = Activity.RESULT_FIRST_USER + 7;
    public static final int REQUEST_CODE_SWITCH_CODEC = Activity.RESULT_FIRST_USER + 8;
    private static final int idCmd_AddCamera = 7000;
    private static final int idCmd_LiveView = 7001;
    private static final String STR_MSG_PARAM = "msgparam";
    private static final String STR_DID = "did";
    public static final boolean SupportMultiPage = false;
    private String FILE_NAME= Constant.FILE_NAME;
    /**
     * Message code for Handlers that pushes the rebuilt lists into both adapters.
     */
    private static final int statusChangeRefreshWhat = 1;
    public static final boolean SupportEasyWiFiSetting = true;
    public static final boolean SupportOnDropbox = true;
    public static int nShowMessageCount = 0;
    private static final String TAG = "HomePageFragment";

    /**
     * Static, so every instance of this fragment and any other class that reads
     * HomePageFragment.CameraList share one set of camera sessions. onDestroy sets both lists to
     * null and initcamera can replace them with new objects, so readers must fetch the reference
     * again rather than keep it.
     */
    public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
    /**
     * Wrapped with Collections.synchronizedList, which guards single calls such as add or get;
     * CameraList above is a plain ArrayList with no such wrapper.
     */
    public static List<CDeviceInfo> DeviceList = Collections
            .synchronizedList(new ArrayList<CDeviceInfo>());
    private StartWifidevice startWifidevice;
    private DeviceStatusKeep deviceStatusKeep;
    private DeviceUpdateAction deviceUpdateAction;
    public static boolean noResetWiFi = true;
    private RadioGroup main_title;
    private ListView messge_lv;
    private HomePageAdapter homepageadapter;
    private ExpandableListView home_page_elv;
    /**
     * The device last opened through skipToCtrl cases 0, 4 or 5. UpdateDeviceReceiver and
     * gradeDevice act on this one, so opening another device in between changes which UID a
     * firmware reply must match.
     */
    private WifiDevices wifiSocket;
    private WifiDevicesDao wifiDevicesDao;
    private UserDatabase database;
    private DBUserRemoteControl remoteControl;
    private Operation operation;
    private OperationDao operationDao;
    /**
     * Holds the six category lists by reference in a fixed order: sockets, cameras, controls, type
     * "2", type "3", type "4". The group position clicked in home_page_elv is passed straight to
     * skipToCtrl as the device kind, so this order and skipToCtrl's cases must stay aligned.
     */
    private List<List<DeviceItem>> lists = new ArrayList<List<DeviceItem>>();
    private List<DeviceItem> d_sokects = new ArrayList<DeviceItem>();
    private List<DeviceItem> d_controls = new ArrayList<DeviceItem>();
    private List<DeviceItem> d_cameras = new ArrayList<DeviceItem>();
    private List<DeviceItem> d_irs = new ArrayList<DeviceItem>();
    private List<DeviceItem> d_yunduo = new ArrayList<DeviceItem>();
    private List<DeviceItem> d_bamboo = new ArrayList<DeviceItem>();
    private List<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
    /**
     * Backs messge_lv. operationAdapter is built on this same object, so initHot_Device clears and
     * refills it in place rather than replacing it.
     */
    private List<DeviceItem> operation_deviceItems = new ArrayList<DeviceItem>();

    private HomePageOperationAdapter operationAdapter;

    private PopupWindow popupWindow;
    private Modifpwd modifpwdpop;
    private MicroSmartApplication application;
    private Context context;
    // 获取屏幕高度
    int screenHeight;
    // 获取屏幕宽度
    int screenWidth;

    private ViewGroup mBasedTitle;
    private ImageButton ivTitleBtnLeft;

    private TextView ivTitleName;
    /**
     * Stores the caller's string in the arguments Bundle under the key "fragment". Fragment
     * arguments are kept when the system recreates the fragment.
     */
    public static HomePageFragment  newInstance(String s) {
        HomePageFragment newFragment = new HomePageFragment();

        Bundle bundle = new Bundle();
        bundle.putString("fragment", s);
        newFragment.setArguments(bundle);

        return newFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the application, context and DAOs before onCreateView runs, because findView
        // builds adapters and click handlers that use them.
        application = MicroSmartApplication.getInstance();
        context = getActivity();
        database = new UserDatabase(context);// 用户遥控器数据库
        operationDao = new OperationDao(context);
        wifiDevicesDao = new WifiDevicesDao(context);// 用户插座数据库

        // The same flag value is set again in onResume, so the application flag is restored each
        // time this fragment returns to the front.
        application.setCurrentActivityFlag(24);
        modifpwdpop = new Modifpwd(getActivity());
        startWifidevice = StartWifidevice.getInstance();
        deviceStatusKeep = DeviceStatusKeep.getInstance();
        deviceUpdateAction = new DeviceUpdateAction(context);
        // Full display size in pixels, later passed to homePageAddPop when the first-run guide
        // popup is shown.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        // Initialises the camera library before initcamera creates any MyCamera. onDestroy, and
        // initcamera's reset branch, call MyCamera.uninit to pair with it.
        MyCamera.init();
        // Second element of PhoneTool.getViewWandH. findView scales the title tab group from it.
        phoneheigt = PhoneTool.getViewWandH(getActivity())[1];
    }
    private int phoneheigt;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.home_page, container, false);
        findView();
        return mView;
    }
    private View mView;
    @Override
    public void onResume() {
        super.onResume();
        // Any receiver left from an earlier resume is unregistered first, so only one
        // UpdateDeviceReceiver listens on deviceManagerFragmentAction. gradeDevice hands that same
        // action to deviceUpdateAction, so firmware replies arrive at this receiver.
        if(receiver!=null){
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        receiver = new UpdateDeviceReceiver();
        BroadcastUtil.recBroadcast(receiver, context, Constant.deviceManagerFragmentAction);

        application.setCurrentActivityFlag(24);
        // Each listener is removed before it is added, so an earlier registration of this fragment
        // is dropped instead of stacking on repeated resumes.
        CmdListenerManage.getInstance().removeClListener(this);
        CmdListenerManage.getInstance().removeNetChangeListener(this);
        CmdListenerManage.getInstance().removeSocketChangeListener(this);
        CmdListenerManage.getInstance().removeDataUpdateListener(this);
        CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
        CmdListenerManage.getInstance().removeDnListener(this);
        WioiBasedFragmentActivity.removeUpdateListener(this);

        CmdListenerManage.getInstance().addClListener(this);
        CmdListenerManage.getInstance().addNetChangeListener(this);
        CmdListenerManage.getInstance().addSocketChangeListener(this);
        CmdListenerManage.getInstance().addDataUpdateListener(this);
        CmdListenerManage.getInstance().addYunduoStatusChangeListener(this);
        CmdListenerManage.getInstance().addDnListener(this);
        WioiBasedFragmentActivity.addUpdateListener(this);

        // Reloads the user's outlets on every resume. Both startWifiDevice and the offline branch
        // below work from this list.
        outlets = new WifiDevicesDao(context).queryAllOutlets(MicroSmartApplication.getInstance().getU_id());
        int net = WifiUtil.checkNet(context);
        this.net = net;
        // A checkNet result at or below 0 counts as no network. In that case every outlet is set
        // to status 4 in the shared status map and the lists are rebuilt with mode 2, which skips
        // camera connection. Otherwise mode 1 rebuilds and also starts StartPPPPThread, and
        // startWifiDevice queues the outlets that are not connected.
        if(net<=0){
            for(WifiDevices device:outlets){
                DeviceStatusManage.getDeviceStatus().put(device.getUid(), 4);
            }
            initHot_Device(2);
        }else{
            initHot_Device(1);
            // view中所有设备开始连接服务器
            startWifiDevice();

        }
    }


    private int net = -1;
    private UpdateDeviceReceiver receiver;

    private void findView() {
        updateImage = (ImageView) mView.findViewById(R.id.updateImage);
        main_title = (RadioGroup) mView.findViewById(R.id.main_title);
        main_title.setVisibility(View.VISIBLE);
        // Sizes the tab group against a 1136-pixel reference height, with integer division that
        // truncates. Example: a height of 1920 gives 1920*250/1136 = 422 wide and 1920*65/1136 =
        // 109 high.
        LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams((HomePageFragment.this.phoneheigt * 250 / 1136), (HomePageFragment.this.phoneheigt * 65 / 1136));
        testtvlp.gravity = Gravity.CENTER;
        main_title.setLayoutParams(testtvlp);
        main_title.setBackgroundResource(R.drawable.maintitlenews);
        // Switching tabs swaps the title background and shows exactly one of the two lists:
        // yun_message shows messge_lv and yun_device shows home_page_elv. View.setBackground needs
        // API 16, which the NewApi lint suppression covers.
        main_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == R.id.yun_message) {
                    main_title.setBackground(context.getResources().getDrawable(R.drawable.maintitlenews));
                    messge_lv.setVisibility(View.VISIBLE);
                    home_page_elv.setVisibility(View.GONE);

                } else if (checkedId == R.id.yun_device) {
                    main_title.setBackground(context.getResources().getDrawable(R.drawable.maintitledev));
                    messge_lv.setVisibility(View.GONE);
                    home_page_elv.setVisibility(View.VISIBLE);
                }
            }
        });
        mBasedTitle = (ViewGroup) mView.findViewById(R.id.mBasedTitle);
        PhoneUtil.setLinearLayoutTitleHeight(getActivity(), mBasedTitle, 96, -1);

        ivTitleBtnLeft = (ImageButton) mView
                .findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setOnClickListener(this);
        ivTitleName = (TextView) mView.findViewById(R.id.ivTitleName);
        ivTitleName.setVisibility(View.GONE);


        messge_lv = (ListView) mView.findViewById(R.id.messge_lv);
        operationAdapter = new HomePageOperationAdapter(context, operation_deviceItems);
        messge_lv.setAdapter(operationAdapter);
        messge_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Maps the item's type string to a skipToCtrl kind: "1" to 0, "3" to 4, "4" to 5,
                // "002" to 1, and any other value to 2. The type is never null here, because
                // initHot_Device leaves out rows with a null or empty type. Every tap in this list
                // first raises the item's use count through updataOperation.
                DeviceItem item = operation_deviceItems.get(arg2);
                String type = item.getDevice_type();
                updataOperation(item.getDevice_id());
                if (type.equals("1")) {// 插座
                    skipToCtrl(0, item);
                } else if (type.equals("3")) {// 云多
                    skipToCtrl(4, item);
                } else if (type.equals("4")) {
                    skipToCtrl(5, item); // bamboo
                } else if (type.equals("002")) {// 摄像头
                    skipToCtrl(1, item);
                } else {// 控制类
                    skipToCtrl(2, item);
                }
            }
        });
        home_page_elv = (ExpandableListView) mView.findViewById(R.id.home_page_elv);
        // initList runs before the adapter is built, so the adapter starts with all six groups in
        // place.
        initList();
        homepageadapter = new HomePageAdapter(getActivity(), lists, new SocketCtrlListener());
        home_page_elv.setAdapter(homepageadapter);
        home_page_elv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group position doubles as the skipToCtrl kind; for example, a child in group
                // 1 (cameras) calls skipToCtrl(1, item). Only groups 0 to 2 update the use count,
                // so taps here on type "2", "3" and "4" devices leave their count unchanged. The
                // same type "3" and "4" devices tapped in messge_lv do raise it. Returning false
                // leaves the click unconsumed.
                DeviceItem item = lists.get(groupPosition).get(childPosition);
                switch (groupPosition) {
                    case 0:
                    case 1:
                    case 2:
                        updataOperation(item.getDevice_id());
                        skipToCtrl(groupPosition, item);
                        break;
                    case 3:
                        skipToCtrl(3, item);
                        break;
                    case 4:
                        skipToCtrl(4, item);
                        break;
                    case 5:
                        skipToCtrl(5, item); // bamboo
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 更新操作记录
     *
     * @param did
     */
    private void updataOperation(String did) {
        // Looks up the usage row for this device and user. An existing row has its count raised by
        // one, for example 4 becomes 5. A missing row is inserted with count 1. The row is kept in
        // the operation field, overwriting whatever the previous call left there.
        operation = operationDao.queryOperation(did, application.getU_id());
        if (operation != null) {
            operation.setNumber(operation.getNumber() + 1); // 重新设置次数
            operationDao.UpdateOperation(operation);
        } else {
            operation = new Operation(did, 1, application.getU_id());
            operationDao.insOperation(operation);
        }
    }

    /**
     * 设备点击事件
     *
     * @param type 设备类型
     * @param item 设备项
     */
    private void skipToCtrl(int type, DeviceItem item) {
        // Kind numbers follow the group order in lists. Case 0 passes the outlet to
        // SocketCtrlActivity only through application.setWifiDevices; the Intent carries no
        // extras.
        switch (type) {
            case 0: {
                // 插座
                Intent socketintent = new Intent(context, SocketCtrlActivity.class);
                wifiSocket = wifiDevicesDao.queryOutletByUid(item.getDevice_id(), application.getU_id());
                application.setWifiDevices(wifiSocket);
                startActivity(socketintent);
            }
            break;
            case 1: {
                // 摄像头
                CDeviceInfo cdeviceinfo = null;
                // Both lookups match by UID and take the first hit. If either static list lacks
                // the device, the tap does nothing.
                for (int aa = 0; aa < DeviceList.size(); aa++) {
                    if (DeviceList.get(aa).UID.equals(item.getDevice_id())) {
                        cdeviceinfo = DeviceList.get(aa);
                        break;
                    }
                }
                MyCamera mycamera = null;
                for (int bb = 0; bb < CameraList.size(); bb++) {
                    if (CameraList.get(bb).getUID().equals(item.getDevice_id())) {
                        mycamera = CameraList.get(bb);
                        break;
                    }
                }
                if (cdeviceinfo != null && mycamera != null) {
                    // Live view opens only when the session status is 2 (connected in handler's
                    // status table) and the device record is online or carries the connected
                    // status text. Any other state, such as 5 for a wrong password, opens
                    // CameraModifyActivity for this UID instead.
                    if (mycamera.getStatus() == 2 && (cdeviceinfo.Online || cdeviceinfo.Status.equals(getText(R.string.connstus_connected).toString()))) {
                        Bundle extras = new Bundle();
                        extras.putString("dev_uid", cdeviceinfo.UID);
                        extras.putString("dev_uuid", cdeviceinfo.UUID);
                        extras.putString("dev_nickname", cdeviceinfo.NickName);
                        extras.putString("conn_status", cdeviceinfo.Status);
                        extras.putString("view_acc", cdeviceinfo.View_Account);
                        extras.putString("view_pwd", cdeviceinfo.View_Password);
                        extras.putInt("camera_channel", 0);
                        extras.putInt("MonitorIndex", 0);
                        extras.putString("OriginallyUID", cdeviceinfo.UID);
                        extras.putInt("OriginallyChannelIndex", 0);
                        Intent cintent = new Intent();
                        cintent.putExtras(extras);
                        cintent.setClass(getActivity(), NewLiveViewActivity.class);
                        startActivity(cintent);
                    } else {
                        Intent cameraintent = new Intent(getActivity(), CameraModifyActivity.class);
                        cameraintent.putExtra("device_ID", cdeviceinfo.UID);
                        startActivity(cameraintent);
                    }
                }

            }
            break;
            case 2: {
                // 控制类
                remoteControl = database.queryDBUserRemoteControlByUUID(item.getDevice_id(), application.getU_id());
                if (!(remoteControl.e_id != null && !remoteControl.e_id.equals(""))) {
                    application.isBindingIr = true;
                    if (item.getDevice_type().equals("01") || item.getDevice_type().equals("03")) {
                        // 电视或机顶盒
                        Intent intent = new Intent(context, ControlModifyActivity.class);
                        Bundle bundel = new Bundle();
                        bundel.putSerializable("control", remoteControl);
                        intent.putExtras(bundel);
                        startActivity(intent);
                    } else if (item.getDevice_type().equals("02")) {
                        // 空调
                        Intent intent = new Intent(context, ControlModifyActivity.class);
                        Bundle bundel = new Bundle();
                        bundel.putSerializable("control", remoteControl);
                        intent.putExtras(bundel);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ControlModifyActivity.class);
                        Bundle bundel = new Bundle();
                        bundel.putSerializable("control", remoteControl);
                        intent.putExtras(bundel);
                        startActivity(intent);
                    }
                } else {// 已绑定
                    Intent intent;
                    if (item.getDevice_type().equals("01")) {// 电视
                        intent = new Intent(context, TVShortcutActivity.class);
                    } else if (item.getDevice_type().equals("02")) {// 空调
                        intent = new Intent(context, AirShortcutActivity.class);
                    } else if (item.getDevice_type().equals("03")) {// 机顶盒
                        intent = new Intent(context, TVShortcutActivity.class);
                    } else {// 自定义遥控器
                        intent = new Intent(context, CustomControlActivity.class);
                    }
                    application.setNowUsercontrol(remoteControl);
                    application.remoteControl = remoteControl;
                    startActivity(intent);
                }
            }
            break;
            case 3: {
                // 红外转发器
                Intent infraRedintent = new Intent(context, InfraRedEditActivity.class);
                infraRedintent.putExtra("device_ID", item.getDevice_id());
                startActivity(infraRedintent);
            }
            break;
            case 4: {
                // 云多
                wifiSocket = wifiDevicesDao.queryOutletByUid(item.getDevice_id(), application.getU_id());
                String ss = wifiSocket.getHardwVersion().replace(".", "").trim();
                int localHardVersion = Integer.valueOf(ss);
                if(wifiSocket.getModel().trim().equals("RGB001")&&localHardVersion<2000){
                    // Confirming the prompt does not open the device screen. It starts the version
                    // check on UpdateHardwareThread, and an empty model string skips the check
                    // entirely.
                    PromptPopUtil.getInstance().showPromptPop(context, getString(R.string.version_overdue), getString(R.string.str_ok), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String deviceModel = wifiSocket.getModel().trim().toLowerCase();
                            if (deviceModel != null && !"".equals(deviceModel)) {
                                yunDuoVersionCheck = new YunDuoVersionCheck(deviceModel);
                                new UpdateHardwareThread().start();
                            }
                        }
                    });
                }else {
                    // Other devices open RbgAndMusicActivity, with the outlet passed both as the
                    // "wifiDevice" extra and through the application.
                    Intent yunduointent = new Intent(context,RbgAndMusicActivity.class);
                    yunduointent.putExtra("wifiDevice", wifiSocket);
                    application.setWifiDevices(wifiSocket);
                    startActivity(yunduointent);
                }
            }
            break;
            case 5: { // 竹子
                // Same hand-off as the else branch of case 4, but to BambooSourceActivity and with
                // no version check.
                wifiSocket = wifiDevicesDao.queryOutletByUid(item.getDevice_id(), application.getU_id());
                Intent intent = new Intent(context, BambooSourceActivity.class);
                intent.putExtra("wifiDevice", wifiSocket);
                application.setWifiDevices(wifiSocket);
                startActivity(intent);
            }
            break;
        }

    }

    /**
     * Handles replies to the firmware command sent by gradeDevice, which arrive as broadcasts on
     * deviceManagerFragmentAction. Only flag 261 is acted on. With a payload, the UID is read from
     * receData through StringUtil.bytesToHexString with arguments 6 and 12 and compared with
     * wifiSocket's UID, so replies for other devices are ignored.
     */
    private final class UpdateDeviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("接收到广播");
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            int event = intent.getIntExtra("event", -1);
            if (flag == 261) {
                if (receData != null) {
                    String tempUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
                    if (wifiSocket.getUid().equals(tempUid)) {// uid匹配
                        // Byte 22 is the upgrade state, read unsigned. 0 posts UK_SUCCESS_WHAT, 2
                        // shows the keep-powered confirmation, and other values are ignored.
                        // receData must be at least 23 bytes long.
                        int status = receData[22] & 0xff;
                        if (status == 0) {// 升级成功
                            updateDeviceHandler.sendEmptyMessage(UK_SUCCESS_WHAT);
                        } else if (status == 2) {
                            confirmGradeDevice();
                        }
                    }
                } else {
                    // 首先判断是否为网络请求超时事件，
                    if (event == 1016) {
                        updateDeviceHandler.sendEmptyMessage(32);
                    }
                }
            }
        }

    }

    /**
     * Runs YunDuoVersionCheck.compareVersion off the main thread and reports through
     * updateDeviceHandler. A true result posts needUpdatemsg; false, or any exception, posts
     * notNeedUpdatemsg. Each post first removes a pending message of the same kind, so at most one
     * of each stays queued.
     */
    private final class UpdateHardwareThread extends Thread {

        public UpdateHardwareThread() {
        }

        @Override
        public void run() {
            try {
                Log.d("DEBUG", "检查更新的线程");
                // If no check object was set, no message is posted at all and the prompt stays on
                // screen.
                if (yunDuoVersionCheck != null) {

                    if (yunDuoVersionCheck.compareVersion()) {
                        updateDeviceHandler.removeMessages(needUpdatemsg);
                        updateDeviceHandler.sendEmptyMessage(needUpdatemsg);
                    } else {
                        updateDeviceHandler.removeMessages(notNeedUpdatemsg);
                        updateDeviceHandler.sendEmptyMessage(notNeedUpdatemsg);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                updateDeviceHandler.removeMessages(notNeedUpdatemsg);
                updateDeviceHandler.sendEmptyMessage(notNeedUpdatemsg);
            }

        }
    }

    private YunDuoVersionCheck yunDuoVersionCheck;
    /**
     * These codes belong to updateDeviceHandler alone, so needUpdatemsg's value 1 does not clash
     * with statusChangeRefreshWhat, which goes to the separate Handlers queue.
     */
    private final int needUpdatemsg = 0x1;
    private final int notNeedUpdatemsg = 0x2;

    /**
     * 提示确定升级
     ***********/
    public void confirmGradeDevice() {
        // Closes whatever prompt is showing and shows the upgrade notice, which tells the user not
        // to cut power and that a beep marks completion. UpdateDeviceReceiver calls this when the
        // device reports state 2.
        PromptPopUtil.getInstance().dismissPop();
        PromptPopUtil.getInstance().showPromptYunduoGradePop(context,
                "升级过程中请勿断电,当您听到‘嘟’的提示音表示升级完成", "确定");
    }
    /**
     *  设备升级执行的函数
     */
    public void gradeDevice() {
        // Only updateType 0 builds a firmware command. Any other type, or a null command, shows
        // the failure toast and closes the prompt. The session id stays 0 unless SocketModel
        // reports model 2 for this outlet, in which case the application's session id is used. The
        // other arguments come from HardWareVersion's static fields as they stand at the time of
        // the call.
        if (HardWareVersion.updateType == 0) {// 固件升级
            int sessionId = 0;
            if (SocketModel.getModel(context, wifiSocket.getUid()) == 2) {// 服务器型号
                sessionId = MicroSmartApplication.getInstance().getSessionId();
            }
            byte[] UpdateSocketCmd = CmdUtil.getHardwareUpdateCmd(wifiSocket.getUid(), sessionId,
                    HardWareVersion.hardTimeout, HardWareVersion.hardwareVersion, HardWareVersion.hardIp,
                    HardWareVersion.hardPort, HardWareVersion.hardType, HardWareVersion.hardPath);
            if (UpdateSocketCmd != null) {
                // The reply is routed by broadcast on Constant.deviceManagerFragmentAction, the
                // action UpdateDeviceReceiver is registered for in onResume.
                deviceUpdateAction.deviceUpdateAction(UpdateSocketCmd, wifiSocket,
                        Constant.deviceManagerFragmentAction, true, 3);
            } else {
                ToastUtil.showToast(context, R.string.yunduoUpdateFail);
                PromptPopUtil.getInstance().dismissPop();
            }
        } else {
            ToastUtil.showToast(context, R.string.yunduoUpdateFail);
            PromptPopUtil.getInstance().dismissPop();
        }
    }


    private final int UK_SUCCESS_WHAT = 54;

    /**
     * Handles every upgrade outcome on the thread that built the fragment. needUpdatemsg sends the
     * command, notNeedUpdatemsg shows the failure toast, 54 shows success and 32 shows a timeout
     * toast. The last three also close the prompt, and any other what is dropped.
     */
    private Handler updateDeviceHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            int msgWhat = msg.what;
            if (null != updateDeviceHandler) {
                if (msgWhat == needUpdatemsg) {
                    updateDeviceHandler.removeMessages(needUpdatemsg);
                    gradeDevice();
                } else if (msgWhat == notNeedUpdatemsg) {
                    updateDeviceHandler.removeMessages(notNeedUpdatemsg);
                    LogUtil.e("handleMessage()-表操作超时，重连...");
                    ToastUtil.showToast(context, R.string.yunduoUpdateFail);
                    PromptPopUtil.getInstance().dismissPop();
                } else if (msgWhat == UK_SUCCESS_WHAT) {// 升级成功
                    ToastUtil.showToast(context, R.string.yunduoUpdateSuccess);
                    PromptPopUtil.getInstance().dismissPop();
                } else if (msgWhat == 32) {// 操作超时
                    LogUtil.e("handleMessage()-表操作超时，重连...");
                    ToastUtil.showToast(context, R.string.yunduoUpdateTimeout);
                    PromptPopUtil.getInstance().dismissPop();
                }
            }
        }
    };

    private void StartCameraPPPP() {
        initcamera();
    }

    /**
     * 初始化hot_device
     * 更新显示数据
     */
    private void initHot_Device(int needConnCamera) {
        // Reloads every device row for the current user and sorts each into one category by its
        // type string: "1" to sockets, "2", "3" and "4" to their own lists, "002" to cameras, and
        // any other non-empty value to controls. Rows with a null or empty type go nowhere. Every
        // category except "2" is also copied into operation_deviceItems, in the DAO's order.
        deviceItems = operationDao.getDeviceItems(application.getU_id());
        // The category lists are cleared and refilled rather than replaced, because lists and both
        // adapters hold these same objects.
        d_sokects.clear();
        d_cameras.clear();

        d_controls.clear();
        d_irs.clear();
        d_yunduo.clear();
        d_bamboo.clear();
        operation_deviceItems.clear();
        Log.e("kacamera.size", "d_cameras.sizeclear" + String.valueOf(d_cameras.size()));
        for (int i = 0; i < deviceItems.size(); i++) {
            if (deviceItems.get(i).getDevice_type() == null || "".equals(deviceItems.get(i).getDevice_type())) {

            } else {
                if (deviceItems.get(i).getDevice_type().equals("1")) {

                    d_sokects.add(deviceItems.get(i));
                    operation_deviceItems.add(deviceItems.get(i));
                } else {
                    if (deviceItems.get(i).getDevice_type().equals("2")) {

                        d_irs.add(deviceItems.get(i));
                    } else {
                        if (deviceItems.get(i).getDevice_type().equals("3")) {

                            d_yunduo.add(deviceItems.get(i));
                            operation_deviceItems.add(deviceItems.get(i));
                        } else {
                            if (deviceItems.get(i).getDevice_type().equals("4")) {

                                d_bamboo.add(deviceItems.get(i));
                                operation_deviceItems.add(deviceItems.get(i));
                            } else {
                                if (deviceItems.get(i).getDevice_type().equals("002")) {
                                    operation_deviceItems.add(deviceItems.get(i));
                                    Log.e("kacamera.size", "d_cameras.size" + String.valueOf(d_cameras.size()));
                                    Log.e("kacamera.size", "d_cameras.uid" + deviceItems.get(i).getDevice_id());
                                    d_cameras.add(deviceItems.get(i));
                                    Log.e("kacamera.size", "d_cameras.sizeadd" + String.valueOf(d_cameras.size()));
                                } else {

                                    operation_deviceItems.add(deviceItems.get(i));
                                    d_controls.add(deviceItems.get(i));
                                }
                            }
                        }
                    }

                }
            }
        }
        // needConnCamera 1 starts camera connection on a new thread. 2, used for offline and
        // data-change rebuilds, only redraws. The redraw is posted rather than run directly, so it
        // happens on Handlers' thread even when this method is reached from a listener callback.
        initList();
        if (needConnCamera == 1) {
            new Thread(new StartPPPPThread()).start();
        }
        Handlers.sendEmptyMessage(statusChangeRefreshWhat);
    }

    /**
     * Runs initcamera after a 100 ms pause, off the calling thread, so the connect and start calls
     * for each camera do not block onResume. Exceptions, including an interrupted sleep, are only
     * printed.
     */
    class StartPPPPThread implements Runnable {

        @Override
        public void run() {
            try {
                Thread.sleep(100);
                StartCameraPPPP();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }

    }

    /**
     * Finds the first camera with this UID and restarts its session. It disconnects, registers
     * this fragment again, connects, starts with the stored account and password, then sends the
     * same four IO control requests as initcamera. The scan stops at a null entry or at the first
     * match.
     */
    private void reconnectcamera(String uid) {
        for (int m = 0; m < CameraList.size(); m++) {
            MyCamera mycamera = CameraList.get(m);
            if (mycamera == null)
                break;
            if (mycamera.getUID().equals(uid)) {
                mycamera.disconnect();
                mycamera.registerIOTCListener(this);
                mycamera.connect(mycamera.getUID());
                mycamera.start(0, mycamera.getmAcc(), mycamera.getPassword());
                mycamera.sendIOCtrl(0, 808,
                        AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                mycamera.sendIOCtrl(0, 816,
                        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                mycamera.sendIOCtrl(0, 810,
                        AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                mycamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
                        AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                break;
            }
        }
    }

    /**
     * Restarts only cameras in status 8, 3 or 5, which are connection failed, disconnected and
     * wrong password in handler's status table. Cameras that are connecting, connected or timed
     * out (6) are left alone. A wrong-password camera is retried with the same stored password.
     */
    private void reconnectcameraall() {
        if (CameraList == null) {
            return;
        }
        for (int m = 0; m < CameraList.size(); m++) {
            MyCamera mycamera = CameraList.get(m);
            if (mycamera.getStatus() == 8 || mycamera.getStatus() == 3 || mycamera.getStatus() == 5) {
                mycamera.disconnect();
                mycamera.registerIOTCListener(this);
                mycamera.connect(mycamera.getUID());
                mycamera.start(0, mycamera.getmAcc(), mycamera.getPassword());
                mycamera.sendIOCtrl(0, 808,
                        AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                mycamera.sendIOCtrl(0, 816,
                        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                mycamera.sendIOCtrl(0, 810,
                        AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                mycamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
                        AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
            }
        }
    }

    /**
     * Has two paths. When both static lists already hold entries, each camera not in status 2 is
     * torn down and reconnected; unregistering first drops any earlier registration of this
     * fragment. When either list is null or empty, the library is reset and one MyCamera and one
     * CDeviceInfo are built for each row in d_cameras. That path therefore depends on
     * initHot_Device having filled d_cameras first.
     */
    private void initcamera() {
        if (CameraList != null && CameraList.size() > 0 && DeviceList != null && DeviceList.size() > 0) {
            for (int m = 0; m < CameraList.size(); m++) {
                MyCamera mycamera = CameraList.get(m);
                if (mycamera.getStatus() != 2) {
                    Log.e("kacamera", String.valueOf("list不为空，重新连接camera摄像头"));
                    mycamera.disconnect();
                    mycamera.unregisterIOTCListener(this);
                    mycamera.registerIOTCListener(this);
                    mycamera.connect(mycamera.getUID());
                    mycamera.start(0, mycamera.getmAcc(), mycamera.getPassword());
                    mycamera.sendIOCtrl(0, 808,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                    mycamera.sendIOCtrl(0, 816,
                            AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                    mycamera.sendIOCtrl(0, 810,
                            AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                    mycamera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
                            AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());

                }
            }
        } else {
            // The library is reset and both lists are replaced with new objects, never null, since
            // the UI thread reads them meanwhile. Anything still holding the old list references
            // keeps the old lists.
            MyCamera.uninit();
            MyCamera.init();
            CameraList = new ArrayList<MyCamera>();
            DeviceList = Collections.synchronizedList(new ArrayList<CDeviceInfo>());
            CameraList.clear();
            DeviceList.clear();
            Log.e("kacamera", String.valueOf("list为空，重新连接camera摄像头"));
            Log.e("kacamera", new StringBuilder(String.valueOf("CameraList初始化成功")).append(CameraList.size()).toString());
            Log.e("kacamera", new StringBuilder(String.valueOf("DeviceList初始化成功")).append(DeviceList.size()).toString());
            // Each camera uses the fixed view account "admin" and the row's stored password, and
            // the row's icon number is passed to CDeviceInfo as its device number. Status is set
            // to -1, outside handler's 1 to 8 table, so the camera counts as not connected until
            // its first session callback arrives.
            for (int i = 0; i < d_cameras.size(); i++) {
                DeviceItem deviceitem = d_cameras.get(i);
                long ask_format_sdcard = 1;
                long deviceno = 0;
                deviceno = deviceitem.getDevice_icon();
                String dev_nickname = deviceitem.getDevice_name();
                String dev_uid = deviceitem.getDevice_id();
                String view_acc = "admin";
                String view_pwd = deviceitem.getDevice_pwd();
                String roomname = "";
                int event_notification = -1;
                int channel = 0;
                byte[] bytsSnapshot = null;
                ask_format_sdcard = 1;
                Bitmap snapshot = null;
                MyCamera camera = new MyCamera(dev_nickname, dev_uid, view_acc, view_pwd);
                CDeviceInfo dev = new CDeviceInfo(deviceno, camera.getUUID(), dev_nickname,
                        dev_uid, view_acc, view_pwd, "", event_notification, channel, snapshot);
                dev.ShowTipsForFormatSDCard = (ask_format_sdcard == 1);
                DeviceList.add(dev);
                camera.registerIOTCListener(this);
                camera.connect(dev_uid);
                camera.start(0, view_acc, view_pwd);
                camera.sendIOCtrl(0, 808,
                        AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                camera.sendIOCtrl(0, 816,
                        AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                camera.sendIOCtrl(0, 810,
                        AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
                        AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                camera.sendIOCtrl(0, 1280,
                        "0".getBytes());

                camera.LastAudioMode = 1;
                camera.setRoomname(roomname);
                camera.setBytsSnapshot(bytsSnapshot);
                camera.setStatus(-1);
                CameraList.add(camera);
            }
        }

    }

    private void initList() {
        // Clearing first keeps exactly six groups however often this runs. The six list objects
        // are re-added in the order that skipToCtrl and the group click handler rely on.
        lists.clear();
        lists.add(d_sokects);
        lists.add(d_cameras);
        lists.add(d_controls);
        lists.add(d_irs);
        lists.add(d_yunduo);
        lists.add(d_bamboo);

    }

    /**
     * Filled in onResume; before the first resume it is empty, so startWifiDevice queues nothing.
     */
    private List<WifiDevices> outlets = new ArrayList<WifiDevices>();

    /**
     * 筛选出未连接的插座，交给StartWifidevice开始连接
     */
    @SuppressWarnings("unchecked")
    private void startWifiDevice() {
        // An outlet is queued when the shared status map has no entry for its UID, or an entry
        // other than 0 or 1. For example, with A=0, B=4 and C missing, B and C are queued.
        // contains keeps an outlet that is equal by WifiDevices.equals from being listed twice.
        // addFirstDevice is called even when the list is empty.
        Map<String, Integer> map = DeviceStatusManage.getDeviceStatus();
        List<WifiDevices> needConnDevices = new ArrayList<WifiDevices>();
        if (null != outlets && outlets.size() > 0) {
            for (WifiDevices device : outlets) {
                Integer status = map.get(device.getUid());
                if (null == status) {
                    if (!needConnDevices.contains(device)) {
                        needConnDevices.add(device);
                    }
                } else {
                    if (status != 0 && status != 1) {
                        if (!needConnDevices.contains(device)) {
                            needConnDevices.add(device);
                        }
                    }
                }
            }
        }
        if (null != startWifidevice) {
            startWifidevice.addFirstDevice(needConnDevices);
        }

    }

    @SuppressWarnings({"unused", "deprecation"})
    @Override
    public void onPause() {
        // Unregisters the receiver, so a firmware reply broadcast while paused is not seen, and
        // drops the socket, type "3" status and DN listeners. The command, network and data-update
        // listeners stay registered until onDestroy, so onNetChange and onDataUpdate can still
        // rebuild the lists while the fragment is paused.
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        CmdListenerManage.getInstance().removeSocketChangeListener(this);
        CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
        CmdListenerManage.getInstance().removeDnListener(this);
        super.onPause();
    }


    @Override
    public void onDestroy() {
        // Every camera session is disconnected and this fragment unregistered before the library
        // is released. The static lists are then cleared, which also empties them for any code
        // still holding the old references, and set to null. handler and reconnectcameraall check
        // for null, and initcamera treats null like empty and rebuilds.
        super.onDestroy();
        CmdListenerManage.getInstance().removeClListener(this);
        CmdListenerManage.getInstance().removeNetChangeListener(this);
        CmdListenerManage.getInstance().removeDataUpdateListener(this);
        WioiBasedFragmentActivity.removeUpdateListener(this);
        if (CameraList != null) {
            for (MyCamera camera : CameraList) {
                camera.disconnect();
                camera.unregisterIOTCListener(this);
            }
        }
        MyCamera.uninit();

        if (CameraList != null)// 这个只是解绑设备
        {
            CameraList.clear();
        }
        CameraList = null;
        if (DeviceList != null)// 这个只是解绑设备
        {
            DeviceList.clear();
        }
        DeviceList = null;
    }
    /**
     * 状态监听事件
     *
     ******/
    private Handler Handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case statusChangeRefreshWhat:
                    homepageadapter.setData(lists);
                    operationAdapter.setData(operation_deviceItems);
                    break;
                case 1212:
                    homepageadapter.setData(lists);
                    operationAdapter.setData(operation_deviceItems);
                    refreshcamerastatue = 1212;
                    break;
            }
        }
    };
    /**
     * Throttle flag for camera status redraws: 1212 means none is pending, 1211 means one is
     * queued. Example: statuses arriving at 0 ms, 200 ms and 500 ms produce one redraw at 1000 ms,
     * because only the first sees 1212.
     */
    private int refreshcamerastatue = 1212;

    @Override
    public void onLoginDevice(String uid, int status) {
        // Only status 0 triggers a redraw; other login results leave the lists as they are.
        if (status == 0) {
            Handlers.sendEmptyMessage(statusChangeRefreshWhat);
        }
    }

    /**
     * Receives the messages built by the camera library callbacks, on the thread that built the
     * fragment. what is either a session result code or an IO control type, so one switch serves
     * both. Codes 1 to 6 and 8 update the matching camera's status (UID compared ignoring case)
     * and the matching device record (UUID compared with requestDevice). IO control types feed the
     * methods below. Nothing happens once onDestroy has nulled the lists.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String requestDevice = bundle.getString("requestDevice");
            String uid = bundle.getString("uid");
            int sessionChannel = 0;
            byte[] data;
            CDeviceInfo device = null;
            MyCamera camera = null;
            if (CameraList == null || DeviceList == null) {
                return;
            }
            int status = msg.what;
            // 连接状态：1连接中 2已连接 3断开 4未知设备 5密码错误 6超时 8连接失败
            if (status == 1 || status == 2 || status == 3
                    || status == 6 || status == 5
                    || status == 4 || status == 8) {

                for (int a = 0; a < CameraList.size(); a++) {
                    if (CameraList.get(a).getUID().equalsIgnoreCase(uid)) {
                        CameraList.get(a).setStatus(status);
                        Log.e(TAG, "Name" + CameraList.get(a).getName());
                        // Only the first status change in a quiet period schedules the 1212 redraw
                        // for one second later; later changes just update the status and are
                        // picked up by that redraw.
                        if (refreshcamerastatue == 1212) {
                            Handlers.sendEmptyMessageDelayed(refreshcamerastatue, 1000);
                            refreshcamerastatue = 1211;
                        }
                        break;
                    }
                }
            }
            for (int aa = 0; aa < DeviceList.size(); aa++) {
                if (DeviceList.get(aa).UUID.equalsIgnoreCase(requestDevice)) {
                    device = DeviceList.get(aa);
                    break;
                }
            }

            Log.e("securityfragment--->msg.what", String.valueOf(msg.what));
            switch (msg.what) {
                // Each status case sets the record's status text from a string resource and sets
                // Online to false. Case 2 instead marks the record online and resets connect_count
                // to 0. skipToCtrl checks these fields before opening live view.
                case 1:
                    if (device != null) {
                        device.Status = getText(R.string.connstus_connecting).toString();
                        device.Online = false;
                    }
                    CONNECTION_STATE_CONNECTING(true);
                    break;
                case 2:
                    if (device != null) {
                        device.Status = getText(R.string.connstus_connected).toString();
                        device.Online = true;
                        device.connect_count = 0;
                    }
                    if (device != null)
                        CONNECTION_STATE_CONNECTED(true, device.UID);
                    break;
                case 3:
                    if (device != null) {
                        device.Status = getText(R.string.connstus_disconnect).toString();
                        device.Online = false;
                    }
                    CONNECTION_STATE_DISCONNECTED(true);
                    break;
                case 4:
                    if (device != null) {
                        device.Status = getText(R.string.connstus_unknown_device).toString();
                        device.Online = false;
                    }
                    CONNECTION_STATE_UNKNOWN_DEVICE(true);
                    break;
                case 6:
                    if (device != null) {
                        device.Status = getText(R.string.connstus_disconnect).toString();
                        device.Online = false;
                    }
                    CONNECTION_STATE_TIMEOUT(true);
                    break;
                case 5:
                    if (device != null) {
                        device.Status = getText(R.string.connstus_wrong_password).toString();
                        device.Online = false;
                    }
                    CONNECTION_STATE_WRONG_PASSWORD(true);
                    break;
                case 8:
                    if (device != null) {
                        device.Status = getText(R.string.connstus_connection_failed).toString();
                        device.Online = false;
                    }
                    CONNECTION_STATE_CONNECT_FAILED(true);
                    break;
                // These IO control replies carry their payload in the "data" entry. The event
                // report is turned into a notification; the device-info reply and 897 go to
                // methods with empty bodies.
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
                    data = bundle.getByteArray("data");
                    IOTYPE_USER_IPCAM_DEVINFO_RESP(camera, device, data);
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT:
                    data = bundle.getByteArray("data");
                    IOTYPE_USER_IPCAM_EVENT_REPORT(device, data);
                    break;
                case 897:
                    data = bundle.getByteArray("data");
                    IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(data);
                    break;
            }
            if (device != null && sessionChannel != 0) {
                device.Mode = camera.getSessionMode();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Static helper that shows a one-button alert with the system alert icon. The button's
     * listener is empty, so pressing it only dismisses the dialog.
     */
    public static void showAlert(Context context, CharSequence title, CharSequence message, CharSequence btnTitle) {
        AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(context);
        dlgBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dlgBuilder.setTitle(title);
        dlgBuilder.setMessage(message);
        dlgBuilder.setPositiveButton(
                btnTitle,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }


    /**
     * Protected with an empty body, so handler's call has no effect in this class unless a
     * subclass overrides it.
     */
    protected void IOTYPE_USER_IPCAM_DEVINFO_RESP(MyCamera camera, CDeviceInfo device, byte[] data) {

    }

    protected void IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(byte[] data) {

    }

    /**
     * Reads the event from the raw payload. Bytes 0 to 7 are the event time as STimeDay, the
     * little-endian int at offset 12 is the channel and the one at offset 16 is the event type, so
     * data must hold at least 20 bytes. Types 4 and 6 are dropped; any other type shows a
     * notification. If no device record matched, the null record fails inside showNotification's
     * try block, so nothing is shown.
     */
    protected void IOTYPE_USER_IPCAM_EVENT_REPORT(CDeviceInfo CDeviceInfo, byte[] data) {

        byte[] t = new byte[8];
        System.arraycopy(data, 0, t, 0, 8);
        AVIOCTRLDEFs.STimeDay evtTime = new AVIOCTRLDEFs.STimeDay(t);
        int camChannel = Packet.byteArrayToInt_Little(data, 12);
        int evtType = Packet.byteArrayToInt_Little(data, 16);
        if ((evtType == 4) || (evtType == 6)) {
            return;
        }
        showNotification(CDeviceInfo, camChannel, evtType, evtTime.getTimeInMillis());
    }

    /**
     * Connection-state methods, one for each status code in handler's switch. All have empty
     * bodies here, like the IO control methods above.
     */
    protected void CONNECTION_STATE_CONNECTING(boolean Status) {

    }

    protected void CONNECTION_STATE_CONNECTED(boolean Status, String UID) {

    }

    protected void CONNECTION_STATE_UNKNOWN_DEVICE(boolean Status) {

    }

    protected void CONNECTION_STATE_DISCONNECTED(boolean Status) {

    }

    protected void CONNECTION_STATE_TIMEOUT(boolean Status) {

    }

    protected void CONNECTION_STATE_WRONG_PASSWORD(boolean Status) {

    }

    protected void CONNECTION_STATE_CONNECT_FAILED(boolean Status) {

    }

    protected void INIT_CAMERA_LIST_OK() {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putString("uid", ((MyCamera) camera).getUID());
        bundle.putInt("sessionChannel", sessionChannel);
        bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int fps, int frameCount, int incompleteFrameCount, int onlineNum) {

    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera arg0, int arg1, byte[] arg2, int arg3, int arg4, byte[] arg5, boolean arg6, int arg7) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {


        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putString("uid", ((MyCamera) camera).getUID());
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {

        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        bundle.putString("uid", ((MyCamera) camera).getUID());
        bundle.putInt("sessionChannel", sessionChannel);
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {

    }

    @Override
    public void onNetChange() {
        Map<String, Integer> map = DeviceStatusManage.getDeviceStatus();
        int net = WifiUtil.checkNet(context);
        if(net==-1){
            for(String key:map.keySet()){
                map.put(key, 4);
            }
        }else{
            for(String key:map.keySet()){
                map.put(key, 3);
            }
        }
        Handlers.sendEmptyMessage(statusChangeRefreshWhat);
        startWifiDevice();
        reconnectcameraall();

    }

    private void showNotification(CDeviceInfo dev, int camChannel, int evtType, long evtTime) {
        // Builds a notification that opens EventListActivity for this camera and channel. The
        // PendingIntent request code (0) and the notification id (1) are fixed, and
        // FLAG_UPDATE_CURRENT overwrites the extras, so a new event replaces the previous
        // notification and its target. AUTO_CANCEL removes it when tapped, and NO_CLEAR keeps
        // clear-all from removing it. Any exception, such as a null getActivity() after detaching,
        // is caught and printed.
        try {
            NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            Bundle extras = new Bundle();
            extras.putString("dev_uuid", dev.UUID);
            extras.putString("dev_uid", dev.UID);
            extras.putString("dev_nickname", dev.NickName);
            extras.putInt("camera_channel", camChannel);
            extras.putString("view_acc", dev.View_Account);
            extras.putString("view_pwd", dev.View_Password);
            Intent it = new Intent(getActivity(), EventListActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtras(extras);
            PendingIntent pi = PendingIntent.getActivity(getActivity(), 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
            Calendar t = Calendar.getInstance();
            t.setTimeZone(TimeZone.getDefault());
            t.setTimeInMillis(evtTime);
            t.add(Calendar.MONTH, 0);
            Notification n = new Notification(R.drawable.logo, String.format(getText(R.string.ntfIncomingEvent).toString(), dev.NickName), t.getTimeInMillis());
            n.flags |= Notification.FLAG_AUTO_CANCEL;
            n.flags |= Notification.FLAG_NO_CLEAR;
            n.defaults = Notification.DEFAULT_ALL;
            n.setLatestEventInfo(getActivity(), String.format(getText(R.string.ntfIncomingEvent).toString(),
                    dev.NickName), String.format(getText(R.string.ntfLastEventIs).toString(),
                    getText(R.string.alerm_motion_alarm).toString()), pi);

            nm.notify(1, n);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSocketStatusChange(String uid, int status, int lightStatus) {
        Handlers.sendEmptyMessage(statusChangeRefreshWhat);

    }


    /**
     * Click listener handed to HomePageAdapter. It expects the clicked view's tag to be its
     * DeviceItem and picks an edit screen by the type string. Socket, type "3" and type "4" edits
     * also get a "state" extra: getDeviceTopIcon's value turned into a string. A control whose row
     * is missing from UserDatabase opens nothing.
     */
    public class SocketCtrlListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            DeviceItem deviceItem = (DeviceItem) v.getTag();
            if (deviceItem.getDevice_type().equals("1")) {// 插座
                Intent socketintent = new Intent(context, ModifySocketActivity.class);
                socketintent.putExtra("device_ID", deviceItem.getDevice_id());
                socketintent.putExtra("state", DeviceIconAndStatusUtil.getDeviceTopIcon(deviceItem.getDevice_type(), deviceItem.getDevice_icon(), deviceItem.getDevice_status()) + "");
                startActivity(socketintent);
            } else if (deviceItem.getDevice_type().equals("002")) {// 摄像头
                Intent cameraintent = new Intent(context, CameraModifyActivity.class);
                cameraintent.putExtra("device_ID", deviceItem.getDevice_id());
                startActivity(cameraintent);
            } else if (deviceItem.getDevice_type().equals("2")) {// 红外转发器
                Intent infraRedintent = new Intent(context, InfraRedEditActivity.class);
                infraRedintent.putExtra("device_ID", deviceItem.getDevice_id());
                startActivity(infraRedintent);
            } else if (deviceItem.getDevice_type().equals("3")) {// 云多
                Intent yunintent = new Intent(context, ModifyYunDuoActivity.class);
                yunintent.putExtra("device_ID", deviceItem.getDevice_id());
                yunintent.putExtra("state", DeviceIconAndStatusUtil.getDeviceTopIcon(deviceItem.getDevice_type(), deviceItem.getDevice_icon(), deviceItem.getDevice_status()) + "");
                startActivity(yunintent);
            } else if (deviceItem.getDevice_type().equals("4")) {// 竹子
                Intent bamintent = new Intent(context, ModifyBambooActivity.class);
                bamintent.putExtra("device_ID", deviceItem.getDevice_id());
                bamintent.putExtra("state", DeviceIconAndStatusUtil.getDeviceTopIcon(deviceItem.getDevice_type(), deviceItem.getDevice_icon(), deviceItem.getDevice_status()) + "");
                startActivity(bamintent);
            } else {// 控制类
                UserDatabase userDatabase = new UserDatabase(context);
                DBUserRemoteControl Control = userDatabase.queryDBUserRemoteControlByUUID(deviceItem.getDevice_id(), MicroSmartApplication.getInstance().getU_id());
                if (Control != null) {
                    Intent controlintent = new Intent(context, ControlModifyActivity.class);
                    controlintent.putExtra("control", Control);
                    startActivity(controlintent);
                }
            }
        }

    }

    @Override
    public void onDataUpdate(String uid, int result) {
        initHot_Device(2);
    }

    @Override
    public void onDeviceNetStatus(String uid, int netStatus) {
        Handlers.sendEmptyMessage(statusChangeRefreshWhat);

    }

    @Override
    public void onYunduoStatusChange(String uid, String msg) {
        initHot_Device(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:// 菜单功能跳转
                if (getActivity() != null) {
                    WioiBasedFragmentActivity activity = (WioiBasedFragmentActivity) getActivity();
                    activity.leftshowMenu();
                }
                SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
                boolean isShowGuide = sp.getBoolean("isFirst", true);
                if (isShowGuide) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isFirst", false);
                    editor.commit();
                    PromptPopUtil.getInstance().homePageAddPop(context, v, screenWidth, screenHeight);
                }
                break;
            case R.id.ivTitleBtnRight:
                PromptPopUtil.getInstance().homePageAddDevicePop(context, new HomePageAddPopAdapter(context), v);
                break;
        }
    }

    // 修改摄像头密码的弹窗
    private class Modifpwd extends PopupCommon {

        public Modifpwd(Activity context) {
            super(context);
        }


        @Override
        public void cancle() {
            modifpwdpop.dismiss();
        }

        @Override
        public void confirm(String newpwd, String thisuid) {
            for (int m = 0; m < CameraList.size(); m++) {
                if (!thisuid.equals(CameraList.get(m).getUID())) {
                    for (int mm = 0; mm < DeviceList.size(); mm++) {
                        if (thisuid.equals(DeviceList.get(mm).UID)) {
                            DeviceList.get(mm).View_Password = newpwd;
                            break;
                        }
                    }
                    continue;
                }
                MyCamera mycamera = CameraList.get(m);
                if (mycamera == null) {
                    modifpwdpop.dismiss();
                    return;
                }
                mycamera.setPassword(newpwd);
                for (int mm = 0; mm < DeviceList.size(); mm++) {
                    if (thisuid.equals(DeviceList.get(mm).UID)) {
                        DeviceList.get(mm).View_Password = newpwd;
                        break;
                    }
                }
                new NewCameraDao(getActivity()).updCamera(thisuid, mycamera.getName(),
                        "admin", newpwd, MicroSmartApplication.getInstance().getU_id());
                mycamera.disconnect();
                mycamera.registerIOTCListener(HomePageFragment.this);
                mycamera.connect(mycamera.getUID());
                mycamera.start(0, mycamera.getmAcc(), mycamera.getPassword());
                mycamera.sendIOCtrl(0, 808, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
                mycamera.sendIOCtrl(0, 816, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
                mycamera.sendIOCtrl(0, 810, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
                mycamera.sendIOCtrl(0, 928, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
                modifpwdpop.dismiss();
                return;
            }
        }
    }

    @Override
    public void update(int unreadmessagedount) {
        updateImage.setVisibility(View.VISIBLE);
    }
    private ImageView updateImage;


}
