package cc.miterio.bywioi.update;

/**
 * What the last app version check read from the update server's version file.
 */
public class Global {
	/** Version file of the app on the update server: one line of JSON, {"versionCode":n,"versionName":"x","apkUrl":"..."}. */
	public static final String VERSION_URL = "http://api.example:8888/update/bywioi_version.html";
	/** versionCode of the newest package on the server (0 until a check succeeds). */
	public static int serverVersion = 0;
	public static String serverVersionName = "";
	/** Where the newest package is downloaded from. */
	public static String apkUrl = "";
}
