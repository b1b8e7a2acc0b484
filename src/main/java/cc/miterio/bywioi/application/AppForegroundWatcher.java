package cc.miterio.bywioi.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cc.miterio.bywioi.activity.LoadActivity;
import cc.miterio.bywioi.activity.UnlockGesturePasswordActivity;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.wifioutlet.bo.User;
import cc.miterio.bywioi.wifioutlet.dao.UserDao;

/**
 * Notices the app being opened (its launcher LoadActivity created) or coming back to the
 * foreground (its first activity started again after all had stopped) and then asks for the
 * gesture password through MicroSmartApplication.verify, when the logged-in user has the gesture
 * lock on.
 */
public class AppForegroundWatcher implements Application.ActivityLifecycleCallbacks {
	private final MicroSmartApplication app;
	private int started;
	private boolean wentBackground;

	public AppForegroundWatcher(MicroSmartApplication app) {
		this.app = app;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (activity instanceof LoadActivity) {
			return;
		}
		if (started++ == 0 && wentBackground && !(activity instanceof UnlockGesturePasswordActivity) && gestureLockOn()) {
			app.verify();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (activity instanceof LoadActivity) {
			return;
		}
		if (--started == 0) {
			wentBackground = true;
		}
	}

	private boolean gestureLockOn() {
		if (!"true".equals(app.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).getString("isAutoLogin", ""))) {
			return false;
		}
		User user = new UserDao(app).selectbyu_id(app.getU_id());
		return user != null && "true".equals(user.getIsgesturespd()) && user.getGesturepassword() != null
				&& user.getGesturepassword().length() > 0;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// LoadActivity's creation counts as the opening. Its splash is not counted as started, so
		// the first activity started after it asks, above that activity.
		if (activity instanceof LoadActivity) {
			wentBackground = true;
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
