package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.testing.TestSupport.toast;
import static cc.miterio.bywioi.testing.TestSupport.waitFor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.wifioutlet.bo.User;
import cc.miterio.bywioi.wifioutlet.dao.UserDao;

/** Helpers of the account tests: the stand-in's demo user, a local login, typing, drawing a pattern. */
final class AccountsTestSupport {
	/** The stand-in's seeded user (stubs/data/accounts.json). */
	static final String DEMO_ID = "1001", DEMO_NAME = "13800000000", DEMO_PWD = "123456";

	static boolean waitForToast(Context c, int id) {
		String text = c.getString(id);
		return waitFor(() -> text.equals(toast()));
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static String started(Intent intent) {
		return intent == null ? null : intent.getComponent().getClassName();
	}

	/** Logs a user of the stand-in in locally, as a password login leaves it; returns the app's u_id. */
	static String loginLocally(Context c, String plainId, String name, String password) {
		String u_id = AESutil.Encode2str(plainId, "");
		SharedPreferences.Editor e = c.getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE).edit();
		e.putString("u_id", u_id).putString("userName", name).putString("isAutoLogin", "true").commit();
		MicroSmartApplication.getInstance().setU_id(u_id);
		UserDao dao = new UserDao(c);
		if (dao.selectbyu_id(u_id) == null) {
			User user = new User();
			user.setU_id(u_id);
			user.setLoginname(name);
			user.setPassword(AESutil.Encode2str(password, ""));
			user.setPhonenumber(name);
			dao.insert(user);
		}
		return u_id;
	}

	/** Draws a pattern through the cells (row * 3 + column) on a 300 x 300 pattern view. */
	static void draw(View view, int... cells) {
		view.layout(0, 0, 300, 300);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = cells[i] % 3 * 100 + 50, y = cells[i] / 3 * 100 + 50;
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
		}
		int last = cells[cells.length - 1];
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP, last % 3 * 100 + 50, last / 3 * 100 + 50, 0));
	}
}
