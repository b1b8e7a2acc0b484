package cc.miterio.bywioi.update;

/**
 * The device firmware (hard) and software (soft) update that the last device version check found;
 * filled by the version checks, read when the upgrade command is built.
 */
public class HardWareVersion {
	/** 0: firmware update found, 1: software update found. */
	public static int updateType = -1;

	public static String hardwareVersion = "";
	public static String hardIp = "";
	public static int hardPort;
	public static int hardType;
	public static String hardPath = "";
	public static int hardTimeout;

	public static String softwareVersion = "";
	public static String softIp = "";
	public static int softPort;
	public static int softType;
	public static String softPath = "";
	public static int softTimeout;
}
