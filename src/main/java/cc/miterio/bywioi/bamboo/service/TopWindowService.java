package cc.miterio.bywioi.bamboo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

/**
 * 悬浮窗服务. Started at auto-login; a device reply of 200 starts it with operation 100, which
 * hides the floating window.
 */
public class TopWindowService extends Service {
	public static final int OPERATION_HIDE = 100;
	private View topView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getIntExtra("operation", 0) == OPERATION_HIDE) {
			hide();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void hide() {
		if (topView != null) {
			((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(topView);
			topView = null;
		}
	}

	@Override
	public void onDestroy() {
		hide();
		super.onDestroy();
	}
}
