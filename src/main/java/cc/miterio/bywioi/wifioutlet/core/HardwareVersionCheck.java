/*
 * Decides whether a newer software version is available by fetching from a fixed URL and comparing
 * the fetched softwareVersion entry with the version passed to the constructor. Results go into a
 * static map shared by every instance, which getHardWareVersion returns. checkVersion returns
 * false on any connection or read error, when the map has no softwareVersion, or when the fetched
 * version is not newer.
 */
package cc.miterio.bywioi.wifioutlet.core;

import cc.miterio.bywioi.constants.Constant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class HardwareVersionCheck {
	private final String TAG="HardwareVersionCheck";
	static HashMap<String, String> mHashMap = new HashMap<String, String>();
	//当前已安装站点的应用版本号
	private String softwareVersion;
	private int localversion=0,serververion=0;
	
	public HardwareVersionCheck(String softwareVersion) {
		this.softwareVersion=softwareVersion;
	}
	
	public boolean checkVersion() {
		localversion = 0;
		// Dots are dropped for localversion, so "1.2.3" becomes 123. A string that is not all
		// digits after that makes valueOf throw here, outside the try.
		String s=softwareVersion.replace(".", "").trim();
		localversion=Integer.valueOf(s);
		serververion=0;
		
		try {
			String versionxmlUrl=Constant.HARDWARE_VERSION_ULR;
			URL myurl = new URL(versionxmlUrl);
			HttpURLConnection conn = (HttpURLConnection) myurl.openConnection();
			conn.setRequestProperty("contentType", "utf-8");
			conn.setDoInput(true);
			conn.connect();
			InputStream inStream = conn.getInputStream();
			parseInput(inStream);
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		if (mHashMap != null) {
			if(mHashMap.get("softwareVersion")!=null){
				serververion = Integer.valueOf(mHashMap.get("softwareVersion").replace(".", "").trim());
			}
			// If the map has no softwareVersion, this returns false.
			if (mHashMap.get("softwareVersion") != null
					&& compareVersion(softwareVersion, mHashMap.get("softwareVersion")) < 0) {
				return true;
			} else {
				return false;
			}
		}else {
			return false;
		}
	
	}
	private void parseInput(InputStream in) {
	}
	/**
	 * Splits both strings on dots and compares the parts numerically, left to right, with a
	 * missing or blank part counted as 0. For example, "1.2" against "1.2.1" gives 0 < 1, so -1,
	 * and "1.10" against "1.9" gives 10 > 9, so 1.
	 */
	private int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\."), pb = b.trim().split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int x = i < pa.length && !pa[i].trim().isEmpty() ? Integer.parseInt(pa[i].trim()) : 0;
			int y = i < pb.length && !pb[i].trim().isEmpty() ? Integer.parseInt(pb[i].trim()) : 0;
			if (x != y) return x < y ? -1 : 1;
		}
		return 0;
	}
	public HashMap<String,String> getHardWareVersion(){
		return mHashMap;
	}
}
