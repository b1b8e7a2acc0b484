/*
 * Keeps at most one floating button over other apps. onStartCommand calls show only for operation
 * 100, show builds the button and its window parameters, and hide, run from onDestroy, removes it.
 * topView is the shared state that marks whether the window is on screen.
 */
package cc.miterio.bywioi.bamboo.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import cc.miterio.bywioi.R;

/**
 * 悬浮窗服务. Started at auto-login; a device reply of 200 starts it with operation 100, which
 * shows the floating warning window (a small button over other apps that can be dragged, as
 * core.JNAction's createFloatView builds it). The window goes when the service is destroyed.
 */
public class TopWindowService extends Service {
	public static final int OPERATION_SHOW = 100;
	private View topView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a system restart of the service, does nothing; so does any other
		// operation.
		if (intent != null && intent.getIntExtra("operation", 0) == OPERATION_SHOW) {
			show();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/** The floating warning button, once; dragging it moves it. */
	private void show() {
		// Repeated starts with operation 100 never add a second window.
		if (topView != null) {
			return;
		}
		final Button btn_floatView = new Button(getApplicationContext());
		btn_floatView.setText(R.string.topwindow_warning);
		btn_floatView.setBackgroundResource(R.drawable.logo);
		final WindowManager wm = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.gravity = Gravity.TOP;
		params.x = 100;
		params.y = 100;
		// This overlay type needs the draw-over-other-apps permission; without it, addView throws.
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		params.format = PixelFormat.RGBA_8888;
		// Not focusable, so key events still go to the app below; not touch-modal, so touches
		// outside the 80-pixel square pass through.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.width = 80;
		params.height = 80;
		btn_floatView.setOnTouchListener(new View.OnTouchListener() {
			int paramX, paramY, x, y;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = (int) event.getRawX();
					y = (int) event.getRawY();
					paramX = params.x;
					paramY = params.y;
					break;
				case MotionEvent.ACTION_MOVE:
					// The new position is the start position plus the finger's movement. For
					// example, with the window at (100, 100) and the finger down at (300, 400)
					// then moved to (320, 450), the window goes to (120, 150).
					params.x = paramX + (int) event.getRawX() - x;
					params.y = paramY + (int) event.getRawY() - y;
					wm.updateViewLayout(btn_floatView, params);
					break;
				}
				// Consuming every event keeps the drag working, but the button gets no click from
				// these touches.
				return true;
			}
		});
		wm.addView(btn_floatView, params);
		topView = btn_floatView;
	}

	private void hide() {
		if (topView != null) {
			((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).removeView(topView);
			topView = null;
		}
	}

	@Override
	public void onDestroy() {
		hide();
		super.onDestroy();
	}
}
