package cc.miterio.bywioi.constants;

/**
 * App-wide constants: local broadcast actions, server addresses and their paths, preference and
 * file names. An action that several classes send and receive is one member here.
 */
public class Constant {

	/** LogUtil writes only when this is set. */
	public static boolean isDebug = true;

	/** Prefill the Wi-Fi password on the configuration screens. */
	public static boolean isSaveWifoPwd = false;

	/** SharedPreferences file holding u_id, auto-login and the other account settings. */
	public static final String FILE_NAME = "bywioi";

	/** Time (seconds) of the last countdown refresh of the rule screen. */
	public static long REFRESH_COUNTDOWN_TIME = 0;

	/** Broadcast address of the LAN; the setting bywioi.broadcast points it elsewhere (runs and tests). */
	public static final String BROADCAST_HOST = System.getProperty("bywioi.broadcast", "255.255.255.255");

	/** Himalaya (audio SDK) app secret. */
	public static final String mAppSecret = "bywioi-himalaya-secret";

	/** Folder of the device's disk that its FTP server shares (the device mounts it under /mnt/). */
	public static final String DEFAULT_FTP_URL = "sda1";

	// ---------------- server ----------------
	public static final String WEB = "http://service.example:8888/";
	public static final String LOGIN_URL = "user/login";
	public static final String LOGIN_FRONTIA = "user/loginFrontia";
	public static final String REGISTER_PHONE_CAPTCHA = "user/registerCaptcha";
	public static final String REGISTER_PHONE = "user/register";
	public static final String RECOVER_PHONE_CAPTCHA = "user/recoverCaptcha";
	public static final String RECOVER_PHONE = "user/recover";
	public static final String BIND_PHONE_CAPTCHA = "user/bindPhoneCaptcha";
	public static final String BIND_PHONE = "user/bindPhone";
	public static final String UPDATA_PHONE_CAPTCHA = "user/updataPhoneCaptcha";
	public static final String UPDATA_PHONE = "user/updataPhone";
	public static final String ALTER_PASSWORD = "user/alterPassword";
	public static final String SAVE_USER_INFO = "user/saveUserInfo";
	public static final String GET_USER_INFO = "user/getUserInfo";
	public static final String BACKUPS = "backup/backups";
	public static final String DATA_CREATEDATE = "backup/createDate";
	public static final String REDUCTION = "backup/reduction";
	public static final String SUBMITOPINION = "opinion/submit";
	public static final String SHARE_CONTROL = "share/control";

	/** Firmware version file of a device model: + model + ".html". */
	public static final String DEVICE_VERSION_ULR = "http://service.example:8888/version/";
	public static final String HARDWARE_VERSION_ULR = "http://service.example:8888/version/hardware.xml";
	public static final String IR_HARDWARE_VERSION_ULR = "http://service.example:8888/version/irhardware.xml";

	// ---------------- local broadcast actions ----------------
	public static final String mina_action = "mina_action";
	public static final String search_action = "search_action";
	public static final String config_action = "config_action";
	public static final String login_action = "login_action";
	public static final String readTable = "readTable";
	public static final String cd_action = "cd_action";
	public static final String sync_clock_action = "sync_clock_action";
	public static final String socketCtrlAction = "socketCtrlAction";
	public static final String deviceStatusKeep_action = "deviceStatusKeep_action";
	public static final String reconnect_action = "reconnect_action";
	public static final String updatedevice_action = "updatedevice_action";
	public static final String updateIrdevice_action = "updateIrdevice_action";
	public static final String timmingList = "timmingList";
	public static final String timmingAction = "timmingAction";
	public static final String countdown_action = "countdown_action";
	public static final String netChangeAction = "netChangeAction";
	public static final String guideAction = "guideAction";
	public static final String modifydevice_action = "modifydevice_action";
	public static final String testdevice_action = "testdevice_action";
	public static final String modifySocketPwd_action = "modifySocketPwd_action";
	public static final String deviceManagerFragmentAction = "deviceManagerFragmentAction";
	public static final String electricityStatisticsAction = "electricityStatisticsAction";
	public static final String ir_config_action = "ir_config_action";
	public static final String ir_air_learnning_action = "ir_air_learnning_action";
	public static final String irCtrlAction = "irCtrlAction";
	public static final String irAirCtrlAction = "irAirCtrlAction";
	public static final String irAirShortCut = "irAirShortCut";
	public static final String irTvOrTvBoxChannelCtrlAction = "irTvOrTvBoxChannelCtrlAction";
	public static final String irTvOrTvBoxContentCtrlAction = "irTvOrTvBoxContentCtrlAction";
	public static final String irTvOrTvBoxLikeCtrlAction = "irTvOrTvBoxLikeCtrlAction";
	public static final String irTvOrTvBoxProgramManagerCtrlAction = "irTvOrTvBoxProgramManagerCtrlAction";
	public static final String airTimmingSetAction = "airTimmingSetAction";
	public static final String programSetAction = "programSetAction";
	public static final String programInfoSetAction = "programInfoSetAction";
	public static final String remoteControlModel_match_action = "remoteControlModel_match_action";
	public static final String rgbControl_action = "rgbControl_action";
	public static final String dmCtrlAction = "dmCtrlAction";
	public static final String modifyyunduo_action = "modifyyunduo_action";
	public static final String yunduoSet_action = "yunduoSet_action";
	public static final String yunduoWifiSet_action = "yunduoWifiSet_action";
	public static final String yunduoCountdown_action = "yunduoCountdown_action";
	public static final String yunduoNightModel_action = "yunduoNightModel_action";
	public static final String yunduoSleepSet_action = "yunduoSleepSet_action";
	public static final String yunduoChildSet_action = "yunduoChildSet_action";
	public static final String yunduoTimmingSet_action = "YunduoTimmingSetFragment";
	public static final String yunduoSetRGBActivity = "YunDuoSetRGBActivity";
	public static final String EditWifiPassActivity = "EditWifiPassActivity";
	public static final String WifiFunctionActivity = "WifiFunctionActivity";
	/** Plays a file of the device disk: received by the YunDuo music screen ("MusicFragment", event 100). */
	public static final String musicControl_action = "MusicFragment";

	/**
	 * Action of the screen that set the flag (MicroSmartApplication.setCurrentActivityFlag), for
	 * replies that ReceiveThread routes to the current screen.
	 */
	public static String getCurrentActivityAction(int activityFlag) {
		switch (activityFlag) {
		case 2:
			return socketCtrlAction;
		case 4:
			return timmingList;
		case 7:
		case 28:
			return config_action;
		case 9:
		case 18:
			return modifydevice_action;
		case 11:
			return cd_action;
		case 14:
			return ir_config_action;
		case 21:
			return electricityStatisticsAction;
		case 23:
			return modifySocketPwd_action;
		case 24:
			return deviceManagerFragmentAction;
		case 26:
			return timmingAction;
		case 257:
			return search_action;
		case 268:
			return rgbControl_action;
		case 269:
			return musicControl_action;
		default:
			return "";
		}
	}
}
