/*
 * Uploads crash reports, saved as .cr files under bywioi/error on external storage, to a fixed
 * HTTP endpoint, one POST per file, on a background thread that the constructor starts. Each post
 * carries the file text plus the device model, manufacturer, SDK level, app version and type "2".
 * A file is deleted only when HttpUtil returns status 0, so unsent reports remain for the next
 * SendErrorLog.
 */
package cc.miterio.bywioi.application;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import cc.miterio.bywioi.util.HttpUtil;
import cc.miterio.bywioi.util.PhoneUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * 异常日志上传
 */
public class SendErrorLog {
	private String dir;
	private static final String CRASH_REPORTER_EXTENSION = ".cr";
	private String errReportUrl = "http://errorlog.example:8888/appErrorLog/errorUpLoad";
	private Context mContext;

	public SendErrorLog(Context context) {
		mContext = context;
		dir = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/bywioi" + "/error";
		new sendFileToServer().start();

	}

	/**
	 * Worker thread that walks the report files in name order; constructing SendErrorLog is enough
	 * to run it, and nothing waits for it to finish.
	 */
	private class sendFileToServer extends Thread {
		sendFileToServer() {

		}

		@Override
		public void run() {
			try {
				String[] crFiles = getCrashReportFiles();
				if (crFiles != null && crFiles.length > 0) {
					// TreeSet sends the files in lexicographic name order, e.g. "a.cr" before
					// "b.cr".
					TreeSet<String> sortedFiles = new TreeSet<String>();
					sortedFiles.addAll(Arrays.asList(crFiles));
					if (sortedFiles.size() > 0) {
						for (String fileName : sortedFiles) {
							// The try around each file keeps one unreadable file or failed post
							// from stopping the remaining ones.
							try {
							File cr = new File(dir, fileName);
							FileInputStream fis = new FileInputStream(cr);
							String content = "";
							if (fis != null) {
								try {
								InputStreamReader inputreader = new InputStreamReader(
										fis);
								BufferedReader buffreader = new BufferedReader(
										inputreader);
								String line = "";
								while ((line = buffreader.readLine()) != null) {
									// readLine strips line endings, so each line, the last
									// included, gets a "\n" appended; two lines "x" and "y" become
									// "x\ny\n".
									content += line + "\n";
								}
								} finally {
									fis.close();
								}
							}

							Map<String, String> map = new HashMap<String, String>();
							String phoneModel = Build.MODEL + "";
							String phoneCompany = Build.MANUFACTURER + "";
							String SDK = Build.VERSION.SDK_INT + "";
							String appVersion = PhoneUtil
									.getVersionName(mContext);
							map.put("phoneModel", phoneModel);
							map.put("phoneCompany", phoneCompany);
							map.put("sdk", SDK);
							map.put("type", "2");
							map.put("appVersion", appVersion);
							map.put("error", content);
							int status = HttpUtil.HttpClientDoPost(map,
									errReportUrl);
							System.out.println(status);
							// Only status 0 counts as success; with any other status the file
							// stays on disk for a later run.
							if (status == 0) {
								cr.delete();
							}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * File.list returns null when the directory is missing or cannot be read, which run treats as
	 * nothing to send.
	 */
	private String[] getCrashReportFiles() {
		File filesDir = new File(dir);
		FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(CRASH_REPORTER_EXTENSION);
			}
		};
		return filesDir.list(filter);
	}
}
