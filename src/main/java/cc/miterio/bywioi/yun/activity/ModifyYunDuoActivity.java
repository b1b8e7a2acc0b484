/*
 * Settings screen for one cloud device: it loads the device record by the "device_ID" extra and
 * the current user id, shows its name, id and versions, and lets the user rename, change password,
 * upgrade or delete it. Commands go out through MDAction, ReadTablesAction and DeviceUpdateAction,
 * each passed Constant.modifyyunduo_action, the action ModifyReceiver is registered for, and the
 * receiver dispatches the broadcasts it gets on their "flag" extra. A table read started in
 * onCreate leads through the receiver to initModifyDeviceView, which refreshes the views and,
 * after a successful sync, starts UpdateHardwareThread to check versions away from the main
 * thread. Version results and upgrade progress reach the main thread as messages on
 * updateDeviceHandler, which drives the new-version badge and the two full-screen popups.
 */
package cc.miterio.bywioi.yun.activity;

import android.app.Activity;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.DeviceUpdateAction;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.core.MDBase;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.data.SocketModel;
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
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.core.YunDuoVersionCheck;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.dao.BroadcastChildDao;
import cc.miterio.bywioi.yun.dao.YunMusicVersionDao;
import cc.miterio.bywioi.yun.dao.YunSetDao;
import cc.miterio.bywioi.yun.himalayas.dao.CurrentplayDao;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasAttentionDao;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasSubscibeDao;

import java.io.UnsupportedEncodingException;

/**
 * 设备设置界面
 */
public class ModifyYunDuoActivity extends Activity implements
        OnClickListener {
    private static String TAG = "ModifyYunDuoActivity";
    private MDAction mdAction;   //同步操作类
    private ImageView titleBack;  //标题栏"返回"图标
    private TextView titleContent;  //标题栏"标题"
    private ImageView title_more;  //标题栏"更多"图标,点击提示"删除"
    /**
     * Device record loaded in onCreate and reloaded by initModifyDeviceView; the rename, upgrade,
     * delete and receiver code all read it.
     */
    private WifiDevices socket; 	// 设备
    private EditText outletName_et; // 设备名称
    private TextView hardversionTv;  //硬件版本
    private TextView softversionTv;  //软件版本
    private ImageView showSocketIcon;
    /**
     * Flag-13 sync broadcasts are handled only while this equals 1.
     */
    private int actionType = 1;  //方法动作
    /**
     * Progress popup for the rename request; created in modifyOutlet and dismissed on the rename
     * result, on back, or on an upgrade timeout.
     */
    private PopupWindow popupWindow;  // PopupWindow层
    private MicroSmartApplication application; // 应用
    private WifiDevicesDao wifiDevicesDao;
    private ReadTablesAction readTablesAction;

    private TextView deviceId; //设备id
    private Context context;
    /**
     * Message codes for updateDeviceHandler: 1 and 2 come from UpdateHardwareThread, 54 to 56 from
     * the upgrade branch of ModifyReceiver; 32 is used as a literal for an upgrade timeout.
     */
    private final int needUpdatemsg = 1;
    private final int notNeedUpdatemsg = 2;
    private final int UK_SUCCESS_WHAT=54;
    private final int UK_DownLoading_WHAT=55;
    private final int SHOW_TipDialog=56; //开始升级
    /**
     * Drawable for top_icon; -1 when the status has no matching image, and left unchanged when the
     * status is 3.
     */
    private int picId = -1;    // 设备图标id
    private int icon;
    private ImageView testSocket;
    /**
     * Separate from popupWindow with a capital W: this one is built once in onCreate around
     * customView and shows download progress.
     */
    private PopupWindow popupwindow;  // popupwindow 下载进度条
    private PopupWindow popupwindow2; // popupwindow 开始升级界面
    private ImageView top_icon;

    /**
     * Inflated once in onCreate; the handler looks up the progress bar, labels and OK button
     * inside them on each message.
     */
    private View customView, customView2;

    /**
     * Name shown or submitted; modifyOutlet sets it to the trimmed input, and the rename result
     * branch writes this value to the database.
     */
    private String outletName;

    private DeviceUpdateAction deviceUpdateAction;  //设备更新
    private ImageView newVersion;
    /**
     * The "device_ID" intent extra, used as the database key and to match upgrade replies to this
     * device.
     */
    private String deviceID;
    private YunDuoVersionCheck yunDuoVersionCheck; //版本检查类

    private ModifyReceiver receiver;
    private ViewGroup socket_modify_inc;
    private LinearLayout socket_modify_ll;

    /**
     * Order matters: initTitle needs the content view, the receiver is registered before the table
     * read so its reply can be received, and the device must be found before initWigdet reads its
     * fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // 添加Activity到堆栈
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.yunduo_modify);
        mdAction = new MDAction(context,1);
        initTitle();//初始化标题栏

        this.application = MicroSmartApplication.getInstance();
        // 注册广播
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        receiver = new ModifyReceiver();
        // 注册广播
        BroadcastUtil.recBroadcast(receiver, context, Constant.modifyyunduo_action);
        wifiDevicesDao = new WifiDevicesDao(context);
        readTablesAction = new ReadTablesAction(context);
        deviceUpdateAction = new DeviceUpdateAction(context);
        // Both upgrade popups are built up front so updateDeviceHandler can show and update them
        // without inflating again.
        customView = LayoutInflater.from(context).inflate(R.layout.download_progress_bar, null);
        popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        customView2 = LayoutInflater.from(context).inflate(R.layout.tip_dialog, null);
        popupwindow2 = new PopupWindow(customView2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        deviceID = getIntent().getStringExtra("device_ID");
        // Lookup is per device and logged-in user; when no record exists the activity closes at
        // once, before any view reads from socket.
        socket = wifiDevicesDao.queryOutletByUid(deviceID, application.getU_id());
        if(socket!=null)
            application.setWifiDevices(socket);
        else {
            this.finish();
            return;
        }
        initWigdet();  //初始化控件
        //设备同步
        if (deviceID != null && !"".equals(deviceID)) {
            // 读表
            int[] tableNos={4};
            // Table number 4 is read with the action ModifyReceiver listens on; the receiver's
            // flag-13 branch is what calls initModifyDeviceView.
            readTablesAction.read(tableNos, socket.getUid(), Constant.modifyyunduo_action);
        }
    }

    /**
     * 初始化控件,为控件添加监听事件
     */
    private void initWigdet() {
        top_icon = (ImageView) findViewById(R.id.top_icon);   //设备图标
        top_icon.setImageResource(icon);   //设备图标
        hardversionTv = (TextView) findViewById(R.id.hardversionTv);  //硬件
        hardversionTv.setText(socket.getHardwVersion());
        softversionTv = (TextView) findViewById(R.id.softversionTv);  //软件
        softversionTv.setText(socket.getFirmwareVersion());
        showSocketIcon = (ImageView) findViewById(R.id.selectedPic_iv);   //选择图标
        testSocket = (ImageView) findViewById(R.id.test_socket);
        showSocketIcon.setOnClickListener(this);  //设置点击监听
        testSocket.setOnClickListener(this);
        deviceId = (TextView) findViewById(R.id.deviceId);
        if (socket.getUid() != null) {
            deviceId.setText(socket.getUid());
        }
        outletName_et =  (EditText) findViewById(R.id.deviceName_et);
        // Pressing Done only hides the keyboard; the listener returns true to consume the action,
        // and the name is sent only by modifyOutlet.
        outletName_et.setImeOptions(EditorInfo.IME_ACTION_DONE);
        outletName_et.setSingleLine();
        outletName_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                InputUtil.hideInput(v);
                return true;
            }
        });
        newVersion = (ImageView) findViewById(R.id.newVersion);
        newVersion.setVisibility(View.INVISIBLE);//默认不可见

        // A missing or empty name falls back to the newCloud string, so the field is never blank
        // on first show.
        outletName = socket.getName();  // 设备名称
        if (outletName != null && outletName.length() > 0) {
            outletName_et.setText(outletName);  //设置设备名称
        } else {
            outletName = getString(R.string.newCloud);
        }
        outletName_et.setText(outletName);  //设置设备名称
        outletName_et.setSelection(outletName_et.getText().length()); //设置焦点在字符最后
        hardversionTv.setText(socket.getHardwVersion());
        softversionTv.setText(socket.getFirmwareVersion());
    }

    /**
     * 初始化标题栏
     */
    @SuppressWarnings("deprecation")
	private void initTitle() {
    	titleBack  = (ImageView) findViewById(R.id.title_back);
    	titleBack.setOnClickListener(this);
    	titleContent = (TextView) findViewById(R.id.title_content);
    	titleContent.setText(R.string.deviceSetting);
    	title_more = (ImageView) findViewById(R.id.title_more);
    	title_more.setOnClickListener(this);
    	socket_modify_inc = (ViewGroup) findViewById(R.id.socket_modify_inc);
    	socket_modify_ll = (LinearLayout) findViewById(R.id.socket_modify_ll);
    	PhoneUtil.setLinearLayoutTitleHeight(this, socket_modify_inc, 96, LayoutParams.FILL_PARENT);
    	PhoneUtil.setLinearLayoutTitleHeight(this, socket_modify_ll, 1040, LayoutParams.FILL_PARENT);
    }

    /**
     * 修改设备名称
     *
     * @param v
     */
    public void modifyOutlet(View v) {
        // The View parameter is not read. Checks run in order: network, empty name, byte length,
        // invalid characters, unchanged name; the first failure shows a toast, logs it and stops.
        // Only when all pass is the progress popup shown and the edit command sent.
        InputUtil.hideInput(this);//隐藏输入法
        int wifiFlag = WifiUtil.checkNet(context);
        // A checkNet result of -1 is treated as no network.
        if (wifiFlag == -1) {
            ToastUtil.showToast(context, R.string.net_not_connect);
            LogUtil.e(context, R.string.net_not_connect);
        } else {
            outletName = outletName_et.getText().toString().trim();	//获得设备名称
            int len = 0;
            try {
                // Length is counted in GBK bytes, where a Chinese character takes two: eight
                // Chinese characters give 16 and pass, nine give 18 and are rejected, and 16 ASCII
                // letters also pass. If GBK encoding throws, the platform default encoding is
                // used.
                len = outletName.getBytes("GBK").length;
            } catch (Exception e1) {
                len = outletName.getBytes().length;
            }
            if (outletName == null || outletName.equals("")) {
                ToastUtil.showToast(context, R.string.outletName_notnull);
                LogUtil.e(context, R.string.outletName_notnull);
            } else if (len > 16) {
                ToastUtil.showToast(context, R.string.outletNameLen_tooLong);
                LogUtil.e(context, R.string.outletNameLen_tooLong);
            } else if (StringUtil.checkInvalidChars(outletName) != 0) {
                ToastUtil.showToast(context, R.string.outletNameillegal_error);
                LogUtil.e(context, R.string.outletNameillegal_error);
            } else if (outletName.equals(socket.getName())) {
                ToastUtil.showToast(context, R.string.outletInfoNotChange);
                LogUtil.e(context, R.string.outletInfoNotChange);
            } else {
                /** 修改网络发送 */
                View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
                popupWindow = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                PopupWindowUtil.initPopup(popupWindow, context);// 初始化PopupWindow
                popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);

                int sessionId = 0;
                try {
                    // Session id stays 0 unless SocketModel reports model 2 for this uid, in which
                    // case the application's session id is sent.
                    if(SocketModel.getModel(context,socket.getUid())==2)
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    byte[] md = MDBase.getEditDeviceInfoControl(socket.getUid(),
                            sessionId, outletName);
                    // Rename results are handled in the flag-1012 branch of ModifyReceiver, which
                    // closes popupWindow and stores outletName.
                    mdAction.mdControl(md, socket,Constant.modifyyunduo_action, true);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    PopupWindowUtil.disPopup(popupWindow);
                }
            }
        }
    }


    /** 同步设备信息 */

    private void initModifyDeviceView(int result) {// 同步完修改界面;
        // 根据UID查询设备对象
        socket = wifiDevicesDao.queryOutletByUid(deviceID, application.getU_id());
        // Called from the flag-13 branch with 0 for event 255, 2 for event 260 and 1 otherwise.
        // The device is reloaded from the database, and an empty WifiDevices is used if the record
        // is gone, so the view updates below do not hit null.
        if (socket == null) {
            socket = new WifiDevices();
        }
        outletName = socket.getName();
        if (outletName != null && outletName.length() > 0) {
            outletName_et.setText(outletName);
        } else {
            outletName = getString(R.string.newCloud);
            outletName_et.setText(R.string.newCloud);
        }
        outletName_et.setSelection(outletName_et.getText().length()); //设置焦点在字符最后
        hardversionTv.setText(socket.getHardwVersion());
        softversionTv.setText(socket.getFirmwareVersion());
        // Test icon: status 1 shows cs2, 0 and 2 show cs, and any other value leaves the current
        // image.
        int status_ = socket.getStatus();
        if (status_ == 0) {
            testSocket.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.cs));
        } else if(status_ == 1) {
            testSocket.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.cs2));
        }else if(status_ == 2){
            testSocket.setImageDrawable(context.getResources().getDrawable(
                    R.drawable.cs));
        }
        int status = status_; // 设备状态
        // A live status held by DeviceStatusManage for this uid overrides the stored one; stored 0
        // with live 2, for example, gives offline_all.
        Integer devicesStatus = DeviceStatusManage.getDeviceStatus().get(
                socket.getUid());
        if (devicesStatus != null) {
            status = devicesStatus;
        }
        // For status 3 the switch is skipped and picId keeps its previous value, -1 if it was
        // never set.
        if (status != 3) {
            switch (status) {
                case 0:
                    picId = R.drawable.on_all;
                    break;
                case 1:
                    picId = R.drawable.on_all;
                    break;
                case 2:
                    picId = R.drawable.offline_all;
                    break;
                default:
                    picId = -1;
                    break;
            }
        }
        top_icon.setImageResource(picId);

        // Only a result of 0 (event 255) starts the version check, and only when the device model
        // is non-empty; the model is trimmed and lowercased first. The check runs on a separate
        // thread that posts its outcome to updateDeviceHandler.
        if (result==0) {
            String softwareVersion = socket.getFirmwareVersion();
            String hardwareVersion = socket.getHardwVersion();
            String deviceModel = "";
            if(socket.getModel()!=null&&!"".equals(socket.getModel())) {
                deviceModel = socket.getModel().trim().toLowerCase();
                yunDuoVersionCheck = new YunDuoVersionCheck(softwareVersion, hardwareVersion, deviceModel);
                new UpdateHardwareThread().start();
            }
        }
    }


    /**
     * Returns the same layout that onCreate sets directly.
     */
    protected int getContentViewID() {
        return R.layout.yunduo_modify;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:   //返回
                // The rename progress popup is dismissed before finishing so it is not left
                // showing.
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        PopupWindowUtil.disPopup(popupWindow);
                    }
                }
            	finish();
                break;
            case R.id.title_more:
            	// Deletion happens only after the user confirms in the prompt popup; the confirm
            	// listener closes the prompt first.
            	PromptPopUtil.getInstance()
			    .showPromptPop(
			    		ModifyYunDuoActivity.this,
			    		getString(R.string.isDelete),
			    		getString(R.string.confirm),
			    		 new OnClickListener() {
			                @Override
			                public void onClick(View v) {
			                	PromptPopUtil.getInstance().dismissPop();
			                	deleteYunduo();
			                }
				        });
            	break;	
        }
    }

    /**
     * 修改密码
     *
     * @param v
     */
    public void modify_socketpwd_btn(View v) {
        // The WifiDevices object goes in as the "socket" extra, which putExtra accepts only as
        // Serializable or Parcelable.
        Intent intent = new Intent(this, ModifyYunduoPwdActivity.class);   //修改密码
        intent.putExtra("socket", socket);
        startActivity(intent);
    }

    /**
     * 版本更新
     *
     * @param v
     */
    public void gradeDevice(View v) {
        // After confirmation, HardWareVersion.updateType picks the command: 0 builds it from the
        // hard fields, 1 from the soft fields, and any other value or a null command shows
        // yunduoUpdateFail and closes the prompt. A built command is sent with the action
        // ModifyReceiver listens on, whose flag-261 branch handles upgrade replies.
        PromptPopUtil.getInstance()
                .showPromptPop(ModifyYunDuoActivity.this,
                        getString(R.string.isUpdate),
                        getString(R.string.confirm),
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(HardWareVersion.updateType==0){ //发现硬件更新
                                    int sessionId = 0;
                                    // Same session rule as in modifyOutlet, keyed by deviceID: 0
                                    // unless the model is 2.
                                    if (SocketModel.getModel(context, deviceID) == 2)
                                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                                    byte[] currentUpdateSocketCmd = CmdUtil
                                            .getHardwareUpdateCmd(deviceID, sessionId,
                                                    HardWareVersion.hardTimeout,
                                                    HardWareVersion.hardwareVersion,
                                                    HardWareVersion.hardIp,
                                                    HardWareVersion.hardPort,
                                                    HardWareVersion.hardType,
                                                    HardWareVersion.hardPath);
                                    if (currentUpdateSocketCmd != null) {
                                        deviceUpdateAction.deviceUpdateAction(currentUpdateSocketCmd,
                                                socket, Constant.modifyyunduo_action,true,3);
                                    } else {
                                        ToastUtil.showToast(context, R.string.yunduoUpdateFail);
                                        PromptPopUtil.getInstance().dismissPop();
                                    }
                                }else if(HardWareVersion.updateType==1){    //发现固件更新
                                    int sessionId = 0;
                                    if (SocketModel.getModel(context, deviceID) == 2)
                                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                                    byte[] currentUpdateSocketCmd = CmdUtil
                                            .getHardwareUpdateCmd(deviceID, sessionId,
                                                    HardWareVersion.softTimeout,
                                                    HardWareVersion.softwareVersion,
                                                    HardWareVersion.softIp,
                                                    HardWareVersion.softPort,
                                                    HardWareVersion.softType,
                                                    HardWareVersion.softPath);
                                    if ( currentUpdateSocketCmd!= null) {
                                        deviceUpdateAction.deviceUpdateAction(currentUpdateSocketCmd,
                                                socket, Constant.modifyyunduo_action,true,3);
                                    } else {
                                        ToastUtil.showToast(context, R.string.yunduoUpdateFail);
                                        PromptPopUtil.getInstance().dismissPop();
                                    }
                                }else{
                                    ToastUtil.showToast(context, R.string.yunduoUpdateFail);
                                    PromptPopUtil.getInstance().dismissPop();
                                }


                            }
                        });
    }

    /**
     * 确认升级设备:弹窗提示
     *
     */
    public void confirmGradeDevice() {
        // The open prompt is closed before the upgrade prompt is shown, so only one prompt popup
        // is up.
        PromptPopUtil.getInstance().dismissPop();
        PromptPopUtil.getInstance()
                .showPromptYunduoGradePop(ModifyYunDuoActivity.this,
                        getString(R.string.update_prompt),
                        getString(R.string.confirm));
    }
    
	/**
	 * 删除设备
	 */
	private void deleteYunduo() {
		// Removes the device row for the current user and its DeviceStatusManage entry, then the
		// music version, playlist, set, FM attention, subscription and current-play records for
		// the device's uid and username. finish() does not return from this method, so the later
		// deletes run in both branches.
		LogUtil.d("要删除[" + deviceID + "]插座所有数据");
		WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);

		// A return of 1 counts as success; any other value shows oper_fail. The activity closes
		// either way.
		int k = wifiDevicesDao.delWifiDevice(deviceID, MicroSmartApplication
				.getInstance().getU_id());
		/*--- 移除设备状态 ---*/
        DeviceStatusManage.getDeviceStatus().remove(deviceID);
		/*--------*/
		if (k == 1) {
			ToastUtil.showToast(context, R.string.oper_success);
			finish();
		} else {
			ToastUtil.showToast(context, R.string.oper_fail);
			finish();
		}

		/*---删除音乐版本记录---*/
		YunMusicVersionDao yunMusicVersionDao=new YunMusicVersionDao(context);
		yunMusicVersionDao.delAllYunMusicVersionsByUid(socket.getUid(), socket.getUsername());
		/*---删除音乐播放列表数据---*/
		BroadcastChildDao broadcastChildDao=new BroadcastChildDao(context);
		broadcastChildDao.delAllByUsername(socket.getUsername());//按用户名来区分
		YunSetDao yunSetDao=new YunSetDao(context);
		yunSetDao.delAllYunSetsByUid(socket.getUid(), socket.getUsername());
		/*---删除FM收藏、订阅和当前播放记录---*/
		HimalayasAttentionDao himalayasAttentionDao=new HimalayasAttentionDao(context);
		himalayasAttentionDao.delAllAttentionsByUid(socket.getUid(), socket.getUsername());
		HimalayasSubscibeDao himalayasSubscibeDao=new HimalayasSubscibeDao(context);
		himalayasSubscibeDao.delAllSubscibeByUid(socket.getUid(), socket.getUsername());
		CurrentplayDao currentplayDao=new CurrentplayDao(context);
		currentplayDao.delAllCurrentplayByUid(socket.getUid(), socket.getUsername());
	}


	/**
	 * Stops the update action before dropping it, unregisters the receiver and removes this
	 * activity from AppManager.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        if(deviceUpdateAction!=null)
        deviceUpdateAction.mFinish();
        // 取消广播
		BroadcastUtil.unregisterBroadcast(receiver, context);
        // 资源回收
        deviceUpdateAction = null;
        
        AppManager.getAppManager().finishActivity(this);
		//取消接收广播
		BroadcastUtil.unregisterBroadcast(receiver, context);
		

	}

	/**
	 * Dispatches on the "flag" extra: 1012 for rename results, 13 for sync results, 261 for
	 * upgrade progress. Payload bytes come in "receData"; when they are absent, the "event" extra
	 * reports a failure or timeout.
	 */
	private final class ModifyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("接收到广播");
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
            if (flag == 1012) {   //修改设备名称
                if(receData != null) {
                    PopupWindowUtil.disPopup(popupWindow);
                    // Byte 22 holds the result: 0 saves outletName and, if updYunDuoName returns
                    // 0, closes the screen with a success toast; 1 shows failSet; other values
                    // only close the popup.
                    int Status = receData[22] & 0xff;
                    if (Status == 0) {
                        int info = wifiDevicesDao.updYunDuoName(socket.getUid(), outletName);
                        if (info == 0) {
                            finish();
                            ToastUtil.showToast(context, R.string.successfullySet);
                        }else{
                            ToastUtil.showToast(context, R.string.failSet);
                        }
                    }else if(Status == 1){
                        ToastUtil.showToast(context, R.string.failSet);
                    }
                }else if(event== 1015){
                    ToastUtil.showToast(context, R.string.failSet);
                    PopupWindowUtil.disPopup(popupWindow);
                }
            }else if (flag == 13) { //同步设置
                // Event 255 passes 0, which enables the version check; the other events pass 1 or
                // 2 and only refresh the views.
                if (actionType == 1) {
                    switch (event) {
                        case 255:
                            initModifyDeviceView(0);
                            break;
                        case 11:
                            initModifyDeviceView(1);
                            break;
                        case 259:
                            initModifyDeviceView(1);
                            break;
                        case 260:
                            initModifyDeviceView(2);
                            break;
                        default:
                            initModifyDeviceView(1);
                            break;
                    }
                }
            }else if(flag== 261){   //升级
                if(receData != null){
                    // Replies for other devices are ignored by comparing deviceID with the hex uid
                    // taken from the payload.
                    String tempUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
                    if(deviceID.equals(tempUid)){
                        int status = receData[22] & 0xff;
                        // Status 0 is success; status 2 is downloading, with the percentage in
                        // byte 23, so a byte of 0x32 gives 50%. Other statuses are ignored.
                        if(status==0){
                            updateDeviceHandler.sendEmptyMessage(UK_SUCCESS_WHAT);   //升级成功
                        }else if(status==2){
                            int Process = receData[23] & 0xff;
                            // Each progress reply hides the badge and queues SHOW_TipDialog before
                            // the progress message; the tip popup is shown only if it is not
                            // already showing.
                            newVersion.setVisibility(View.INVISIBLE);
                            updateDeviceHandler.sendEmptyMessage(SHOW_TipDialog);
                            Message message = new Message();
                            message.arg1 = Process;  //下载进度
                            message.what = UK_DownLoading_WHAT ;
                            updateDeviceHandler.sendMessage(message);
                        }
                    }
                }else if(event== 1016){   //升级超时
                    updateDeviceHandler.sendEmptyMessage(32);
                }
            }

		}
	}
	
	// 设备升级状态更新
	private Handler updateDeviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int msgWhat = msg.what;
            int progress = msg.arg1;
            if(updateDeviceHandler!=null) {
                if (msgWhat == needUpdatemsg) { //需要更新
                    // Clearing queued copies leaves no stale message of the same kind behind this
                    // one.
                    updateDeviceHandler.removeMessages(needUpdatemsg);
                    newVersion.setVisibility(View.VISIBLE);
                } else if (msgWhat == notNeedUpdatemsg) { //不需要更新
                    updateDeviceHandler.removeMessages(notNeedUpdatemsg);
                    newVersion.setVisibility(View.INVISIBLE);
                    Log.w(TAG, "不需要升级，消失对话框");
                } else if (msgWhat == 32) {
                    LogUtil.e("handleMessage()-表操作超时，重连...");
                    ToastUtil.showToast(context, R.string.yunduoUpdateTimeout);
                    PopupWindowUtil.disPopup(popupWindow);
                    PromptPopUtil.getInstance().dismissPop();
                } else if (msgWhat == UK_SUCCESS_WHAT) {   //升级成功
                    ToastUtil.showToast(context, R.string.yunduoUpdateSuccess);   //升级成功
                    PromptPopUtil.getInstance().dismissPop();  //消失弹窗
                    newVersion.setVisibility(View.INVISIBLE);
                    if (popupwindow != null) {
                        if (popupwindow.isShowing())
                            popupwindow.dismiss();
                    }
                } else if (msgWhat == UK_DownLoading_WHAT) {   //设备正在升级
                    // The progress popup is shown on the first progress message and reused after;
                    // arg1 is the percentage, written to both the bar and the label, so 50 shows
                    // "50%".
                    popupwindow.setFocusable(true);
                    if (popupwindow != null) {
                        if (!popupwindow.isShowing()) {
                            popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
                        }
                    }
                    TextView view = (TextView) customView.findViewById(R.id.message);
                    ProgressBar progr = (ProgressBar) customView.findViewById(R.id.progress);
                    TextView progressnumber = (TextView) customView.findViewById(R.id.progress_bumber);
                    progr.setProgress(progress);
                    progressnumber.setText(progress+"%");
                } else if (msgWhat == SHOW_TipDialog) {   //升级提示
                    popupwindow2.setFocusable(true);
                    if (popupwindow2 != null) {
                        if (!popupwindow2.isShowing()) {
                            popupwindow2.showAtLocation(customView2, Gravity.CENTER, 0, 0);
                        }
                    }
                    customView2.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (popupwindow2 != null) {
                                if (popupwindow2.isShowing()) {
                                    popupwindow2.dismiss();
                                }
                            }
                            return false;
                        }
                    });
                    TextView ok = (TextView) customView2.findViewById(R.id.ok);
                    ok.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupwindow2 != null) {
                                if (popupwindow2.isShowing()) {
                                    popupwindow2.dismiss();
                                }
                            }
                        }
                    });
                }
            }
        }
    };


	/**
	 * Runs yunDuoVersionCheck.checkVersion off the main thread and posts needUpdatemsg or
	 * notNeedUpdatemsg; removing queued copies first leaves at most one of each pending. An
	 * exception is printed and no message is sent, so the badge keeps its current state.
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

}
