/*
 * Process-wide Application subclass that holds UI and device state shared by the app's screens,
 * through plain getters, setters and public fields, and sets up process-level services at startup.
 * onCreate stores the system-created object in the static instance. It then builds the
 * LockPatternUtils, registers an AppForegroundWatcher and installs the crash handler. It starts
 * the crash-log upload when WifiUtil reports a network, and initialises the CommonRequest and
 * XmPlayerManager SDK objects. verify() opens the gesture unlock screen only while this app owns
 * the top task, and onTerminate stops MinaService.
 */
package cc.miterio.bywioi.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cc.miterio.bywioi.activity.UnlockGesturePasswordActivity;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.ir.bo.DBTvProvider;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.bo.ProviderChannelJsonItem;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.LockPatternUtils;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.Table;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicroSmartApplication extends Application {
	private WifiDevices wifiDevices;
	public static boolean isEnter;
	public Map<String, Integer> yunUpdate = new HashMap<String, Integer>();
	public Map<String, Integer> yunMap = new HashMap<String, Integer>();

	public Map<String, Integer> bamUpdate = new HashMap<String, Integer>();
	public Map<String, Integer> bamMap = new HashMap<String, Integer>();

	public int needUpdate = 2;
	private int updateUser = 0;

	private boolean isShare;

	public DBUserRemoteControl nowUsercontrol;

	public boolean isBindingIr = false;

	/**
	 * Set to the system-created Application in onCreate, and getInstance returns it from then on.
	 */
	private static MicroSmartApplication instance;

	public boolean isShare() {
		return isShare;
	}

	public void setShare(boolean isShare) {
		this.isShare = isShare;
	}

	public List<ProviderChannelJsonItem> providerChannels; // 获取该供应商下的频道列表
	/**
	 * Three status slots, indexes 0 to 2; any other index throws ArrayIndexOutOfBoundsException.
	 */
	public int[] groupStatus = new int[3];

	public boolean isShowControlBasedActivity = false;

	public DBTvProvider tvProvider;
	public DBUserRemoteControl remoteControl;

	// 记录摄像头did
	private String cameraDid;

	public String getCameraDid() {
		return cameraDid;
	}

	public void setCameraDid(String cameraDid) {
		this.cameraDid = cameraDid;
	}

	/**
	 * Name of the private preference file that getU_id reads the stored user id from.
	 */
	private String FILE_NAME = Constant.FILE_NAME;
	private SharedPreferences sharedPreferences;
	// 存放用户的u_id
	private String u_id;
	public String uid;
	private LockPatternUtils mLockPatternUtils;

	private int showUpdate = 0;

	/**
	 * Loads the user id lazily from the FILE_NAME preferences under key "u_id", defaulting to "".
	 * Only a non-empty value stays cached, so while nothing is stored every call re-reads the
	 * preferences. A value given to setU_id lives only in this field and is not written to the
	 * preference file, so it is gone in a new process.
	 */
	public String getU_id() {
		if (u_id == null || "".equals(u_id)) {
			sharedPreferences = getSharedPreferences(FILE_NAME,
					Context.MODE_PRIVATE);
			String usernameContent = sharedPreferences.getString("u_id", "");
			this.u_id = usernameContent;
		}
		return u_id;
	}

	public void setU_id(String u_id) {
		this.u_id = u_id;
	}

	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}

	/**
	 * 单例模式中获取唯一的MicroSmartApplication实例
	 */
	public static MicroSmartApplication getInstance() {
		// The null branch runs only if nothing has been stored yet; once onCreate has assigned
		// instance, every call returns that same object.
		if (null == instance) {
			instance = new MicroSmartApplication();
		}
		return instance;
	}

	// 程序是否在前台运行
	public boolean isRunningForeground(Context paramContext) {
		// Takes the single most recent task from ActivityManager and compares its top activity's
		// package with this app's package; a match means one of this app's activities is on top.
		ActivityManager activityManager = (ActivityManager) paramContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName cn = activityManager.getRunningTasks(
				1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(this.getPackageName())) {
			return true;
		}
		return false;
	}

	public void verify() {
		// Nothing happens when another app is on top; the unlock screen is shown only over this
		// app's own activities.
		boolean isTopRunning = isRunningForeground(this.getApplicationContext());
		if (isTopRunning) {
			Intent intent = new Intent(this.getApplicationContext(),
					UnlockGesturePasswordActivity.class);
			// Starting an activity from the Application context rather than from an Activity needs
			// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws an AndroidRuntimeException.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(intent);
		}
	}

	/**
	 * 当前操作 0为自由操作 1为在直接在model上操作
	 */
	private int currentAciton;

	/**
	 * 当前应用的activity 0为当前ActivityGroup 1model选择界面 2table选择界面 3为model控制选择界面
	 */
	private int currentActivityFlag;

	/**
	 * 当前视图灯泡号码
	 */
	private int currentTableNo;

	/**
	 * hasRtSockets 便于获取usernumbers
	 */
	private Map<String, Integer> hasRtSockets_map;

	/**
	 * 0为BYWIOI 1为latch 2为KITE
	 */
	private int inputType;

	/**
	 * 网络状态 1 为连接到本地连接状态 2为连接到服务器状态
	 */
	private int netStatus;

	/**
	 * MinaSocket与服务器连接的session的sessionid
	 */
	private int sessionId;

	/**
	 * 0为不需要同步,1为与服务器端同步
	 */
	private int syncType;

	/**
	 * 应用是否退出
	 */
	private boolean exitApp;
	/**
	 * 获取当前选择的Table
	 */
	private Table currentTable;

	private int lifeType;

	public int getLifeType() {
		return lifeType;
	}

	public void setLifeType(int lifeType) {
		this.lifeType = lifeType;
	}

	/**
	 * app是否在远程Socket下载信息
	 */
	private boolean isLoading;

	public static boolean NATIVECALLERINIT = false;

	/**
	 * Player manager obtained and initialised once in onCreate and held for the life of the
	 * process.
	 */
	private XmPlayerManager mPlayerManager;

	public int getCurrentAciton() {
		return currentAciton;
	}

	public int getCurrentActivityFlag() {
		return currentActivityFlag;
	}

	public int getCurrentTableNo() {
		return currentTableNo;
	}

	public Map<String, Integer> getHasRtSockets_map() {
		return hasRtSockets_map;
	}

	public int getInputType() {
		return inputType;
	}

	public int getNetStatus() {
		return netStatus;
	}

	public int getSessionId() {
		return sessionId;
	}

	public int getSyncType() {
		return syncType;
	}

	public boolean isExitApp() {
		return exitApp;
	}

	public boolean isLoading() {
		return isLoading;
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		// Stops the MinaService when the process is torn down through onTerminate.
		this.stopService(new Intent(MicroSmartApplication.this,
				MinaService.class));

	}

	public void setCurrentAciton(int currentAciton) {
		this.currentAciton = currentAciton;
	}

	public void setCurrentActivityFlag(int currentActivityFlag) {
		this.currentActivityFlag = currentActivityFlag;
	}

	public void setCurrentTableNo(int currentTableNo) {
		this.currentTableNo = currentTableNo;
	}

	public void setExitApp(boolean exitApp) {
		this.exitApp = exitApp;
	}

	public void setHasRtSockets_map(Map<String, Integer> hasRtSockets_map) {
		this.hasRtSockets_map = hasRtSockets_map;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public void setLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}

	public void setNetStatus(int netStatus) {
		this.netStatus = netStatus;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public void setSyncType(int syncType) {
		this.syncType = syncType;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any other setup step, so code reached from those steps can already get
		// this object through getInstance.
		instance = this;

		mLockPatternUtils = new LockPatternUtils(this);
		// From here on, AppForegroundWatcher receives the lifecycle events of every activity in
		// this process.
		registerActivityLifecycleCallbacks(new AppForegroundWatcher(this));

		// 捕获异常
		CrashHandler crashHandler = CrashHandler.getInstance();
		// Crash handling is set up before the log upload and SDK initialisation that follow.
		crashHandler.setCustomCrashHanler(getApplicationContext());

		// A result of -1 from checkNet skips the upload. Any other value constructs SendErrorLog,
		// which starts its own thread, so onCreate does not wait for the network.
		int netType = WifiUtil.checkNet(this);
		// 判断是否有网络

		if (netType != -1) {
			new SendErrorLog(this);

		}

		// Initialises the shared CommonRequest with the app secret from Constant, before the
		// player manager is created.
		CommonRequest.getInstanse().init(this, Constant.mAppSecret);

		mPlayerManager = XmPlayerManager.getInstance(this);
		mPlayerManager.init();

	}

	public Table getCurrentTable() {
		return currentTable;
	}

	public void setCurrentTable(Table currentTable) {
		this.currentTable = currentTable;
	}

	public WifiDevices getWifiDevices() {
		return wifiDevices;
	}

	public void setWifiDevices(WifiDevices wifiDevices) {
		this.wifiDevices = wifiDevices;
	}

	public int getShowUpdate() {
		return showUpdate;
	}

	public void setShowUpdate(int showUpdate) {
		this.showUpdate = showUpdate;
	}

	public DBUserRemoteControl getNowUsercontrol() {
		return nowUsercontrol;
	}

	public void setNowUsercontrol(DBUserRemoteControl nowUsercontrol) {
		this.nowUsercontrol = nowUsercontrol;
	}

	public int getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(int updateUser) {
		this.updateUser = updateUser;
	}

}
