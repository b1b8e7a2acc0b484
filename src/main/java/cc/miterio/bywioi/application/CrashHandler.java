/*
 * Handles exceptions that no thread caught. setCustomCrashHanler installs the single instance as
 * the default handler and remembers the handler it replaced. uncaughtException first writes the
 * report file, then passes the same exception on to that earlier handler.
 */
package cc.miterio.bywioi.application;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler: writes the crash to /sdcard/bywioi/error/*.cr (uploaded later by
 * SendErrorLog), then hands the exception on to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static final String CRASH_REPORTER_EXTENSION = ".cr";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void setCustomCrashHanler(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when this handler is already installed stops a second call from storing itself
		// as defaultHandler, which would make uncaughtException call itself forever.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(ex);
		// With no earlier handler, the exception ends here once the file is written.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	/** Returns the file written, or null. */
	File saveCrashInfo(Throwable ex) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("model=" + Build.MODEL + " sdk=" + Build.VERSION.SDK_INT);
			ex.printStackTrace(pw);
			pw.close();
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/bywioi" + "/error");
			dir.mkdirs();
			// The timestamp has 17 digits down to the millisecond, so two crashes in the same
			// second still get different file names.
			String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
			File file = new File(dir, "crash-" + time + CRASH_REPORTER_EXTENSION);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(sw.toString().getBytes("UTF-8"));
			fos.close();
			return file;
		} catch (Exception e) {
			Log.e(TAG, "crash log not written", e);
			return null;
		}
	}
}
