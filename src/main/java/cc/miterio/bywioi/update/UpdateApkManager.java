package cc.miterio.bywioi.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the app's version file on the update server and offers the newer package.
 */
public class UpdateApkManager {
	private Context mContext;

	public UpdateApkManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Reads the version file into Global; true when the server's versionCode is above the installed
	 * one. Runs on a worker thread (network).
	 */
	public boolean checkVersion() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Global.VERSION_URL).openConnection();
			String line;
			try {
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				try {
					line = reader.readLine();
				} finally {
					reader.close();
				}
			} finally {
				conn.disconnect();
			}
			if (TextUtils.isEmpty(line)) {
				return false;
			}
			JSONObject json = JSONObject.parseObject(line);
			Global.serverVersion = json.getIntValue("versionCode");
			Global.serverVersionName = json.getString("versionName");
			Global.apkUrl = json.getString("apkUrl");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return getVersionCode() < Global.serverVersion;
	}

	/** Opens the newer package's download address. */
	public void update() {
		if (TextUtils.isEmpty(Global.apkUrl)) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Global.apkUrl));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
