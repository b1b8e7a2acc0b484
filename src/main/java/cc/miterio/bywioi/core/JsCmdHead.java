/*
 * String constants for the heads of the JSON command frames. Each value is the single top-level
 * key of a request the app builds or a reply it recognises. Only the values travel in frames, so
 * each must equal, in spelling and case, the key the device uses.
 */
package cc.miterio.bywioi.core;

/**
 * Heads of the JSON commands ("jn" frames): a request is {"ReqX":{...}}, the device answers
 * {"ResX":{...}}. JNAction matches a reply by its head.
 */
public class JsCmdHead {

	/**
	 * Request heads, sent as the outer key of a frame such as {"ReqStatus":{...}}.
	 */
	public static final String REQCLOUDSTATUS = "ReqCloudStatus";
	public static final String REQCLOUNDDISKSTATUS = "ReqCloudDiskStatus";
	public static final String REQFORMATDISK = "ReqFormatDisk";
	public static final String REQSTATUS = "ReqStatus";

	/**
	 * Reply heads, compared with the outer key of an incoming frame such as {"ResStatus":{...}}.
	 */
	public static final String RESCLOUDSTATTS = "ResCloudStatus";
	public static final String RESCLOUNDDISKSTATUS = "ResCloudDiskStatus";
	public static final String RESFORMATDISK = "ResFormatDisk";
	public static final String RESSTATUS = "ResStatus";
	public static final String RESSETTING = "ResSetting";
	public static final String RESSETDAY = "ResSetDay";
	public static final String RESSETNIGHT = "ResSetNight";
	public static final String RESFTPSUCCESS = "ResFtpSuccess";
	public static final String RESMANAGELIST = "ResManageList";
	public static final String RESMODECONTROL = "ResModeControl";
	public static final String RESMOVEHUE = "ResMoveHue";
	public static final String RESMOVESHL = "ResMoveSHL";
	public static final String RESMOVETILEVEL = "ResMoveToLevel";
	public static final String RESSHLMODE = "ResSHLMode";
	public static final String RESAMBIENT = "ResAmbient";
	public static final String RESMUSICCYCLEMODE = "ResMusicCycleMode";
	public static final String RESMUSICPLAYCONTROL = "ResMusicPlayControl";
	public static final String RESMUSICPLAYRESOURCE = "ResMusicPlayResource";
	public static final String RESMUSICVOLUMEVALUE = "ResMusicVolumeValue";
	public static final String RESPROGRESSCONTROL = "ResProgressControl";
	public static final String RESPROGRESSSTATUS = "ResProgressStatus";
}
