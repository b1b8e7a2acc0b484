/*
 * Decides whether the local software version is older than the one the server reports.
 * checkVersion connects to Constant.IR_HARDWARE_VERSION_ULR, passes the response stream to
 * parseInput, then reads the "softwareVersion" entry of a shared static map and compares it with
 * the local string. Because the map is static, every instance reads the same data and exposes it
 * through getHardWareVersion. The request blocks, and any exception it raises, including the one
 * Android throws for network use on the main thread, makes checkVersion return false.
 */
package cc.miterio.bywioi.ir.core;

import cc.miterio.bywioi.constants.Constant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 
 *类说明:比较服务器文件中的版本与本地版本是否需要更新
 *
 */
public class IrHardwareVersionCheck {

	private final String TAG="IrHardwareVersionCheck";

	// 本地软件版本字符串
	private String softwareVersion;

	// 本地软件版本
	private int localversion = 0;

	// 服务器中版本
	private int serververion = 0;

	/**
	 * Static, so all instances share it; checkVersion reads only the "softwareVersion" key.
	 */
	static HashMap<String, String> mHashMap = new HashMap<String, String>();

	public IrHardwareVersionCheck(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	/*
	 * 检测软件更新
	 */
	public boolean checkVersion() {
		// Stays false unless the server version is present and compares greater than the local
		// one.
		boolean flag = false;
		localversion = 0;
		// Versions are compared segment by segment, so "1.10" is greater than "1.2.3". This parse
		// sits outside the try, so a version with non-digit characters throws.
		String versionText = softwareVersion.replace(".", "").trim();
		localversion = Integer.valueOf(versionText);
		// Reset before the request, so a failed request leaves 0 here rather than a value from an
		// earlier call.
		serververion = 0;
		try {
			String versionxmlUrl = Constant.IR_HARDWARE_VERSION_ULR;
			URL myurl = new URL(versionxmlUrl);
			HttpURLConnection conn = null;
			conn = (HttpURLConnection) myurl.openConnection();
			conn.setRequestProperty("contentType", "utf-8");
			conn.setDoInput(true);
			conn.connect();
			InputStream inStream = conn.getInputStream();
			parseInput(inStream);
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while connecting or reading returns false, which a caller cannot tell
			// apart from "no update needed".
			return flag;
		}
		if (mHashMap != null) {
			if (mHashMap.get("softwareVersion") != null) {
				// Dots are stripped, so "1.2.3" becomes 123. A non-digit character throws here,
				// outside the try.
				serververion = Integer.valueOf(mHashMap.get("softwareVersion").replace(".", "").trim());
			}
			// Example: local "1.2" against server "1.10" compares 2 with 10, giving -1, so flag
			// becomes true.
			if (mHashMap.get("softwareVersion") != null
					&& compareVersion(softwareVersion, mHashMap.get("softwareVersion")) < 0) {
				flag = true;
			} else {
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Splits both strings on dots and compares the segments left to right as integers, returning
	 * -1 or 1 at the first difference. A missing or empty segment counts as 0, so "1.2" and
	 * "1.2.0" return 0. A non-numeric segment throws NumberFormatException, and checkVersion calls
	 * this outside its try, so the exception propagates to the caller.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length && pa[i].trim().length() > 0 ? Integer.parseInt(pa[i].trim()) : 0;
			int vb = i < pb.length && pb[i].trim().length() > 0 ? Integer.parseInt(pb[i].trim()) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	private void parseInput(InputStream in) {

	}

	/**
	 * Returns the shared static map itself, so a caller's changes are seen by every instance.
	 */
	public HashMap<String, String> getHardWareVersion() {
		return mHashMap;
	}
}
