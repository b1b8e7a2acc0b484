/*
 * Lets the signed-in user change the account password. initView binds the layout's views and a
 * swipe detector. editPwaSave checks the three fields and posts the old and new passwords to the
 * alter-password URL, and infoCallBack reports the server's answer. The @ViewInject fields and
 * @OnClick methods work only after ViewUtils.inject runs in initView. The progress dialog is
 * created on the first valid submit and shared with both callbacks, which dismiss it, and either a
 * left-to-right fling or the title back button closes the screen.
 */
package cc.miterio.bywioi.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class UserPwdEditActivity extends BaseFragmentActivity {
	/**
	 * Target of the POST sent by editPwaSave, built by joining the base web address with the
	 * password path.
	 */
	private static final String alter_password = Constant.WEB + Constant.ALTER_PASSWORD;
	@ViewInject(R.id.title_content)
	private TextView titleContent; // 标题
	@ViewInject(R.id.title_more)
	private ImageView titleMore;
	@ViewInject(R.id.userPwd_ic)
	private ViewGroup userPwd_ic;

	@ViewInject(R.id.userPwd_LL)
	private LinearLayout userPwd_LL;

	@ViewInject(R.id.oldPassword_et)
	private EditText oldPassword;
	@ViewInject(R.id.newPassword_et)
	private EditText newPassword;
	@ViewInject(R.id.comfirmPwd_et)
	private EditText comfirmPwd;
	@ViewInject(R.id.editPwaSave)
	private Button savePwd;
	@ViewInject(R.id.userPwdEdit_view)
	private ScrollView userPwdEdit_view;
	private ProgressDialog proDialog;
	private Context context;
	private GestureDetector gesture;
	/**
	 * Velocity threshold for the closing swipe; at 0, any fling with nonzero horizontal speed
	 * qualifies once the distance test passes.
	 */
	private final int minSpeed = 0;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Fills the @ViewInject fields and wires the @OnClick methods; every view access below
		// would hit null fields if it ran earlier.
		ViewUtils.inject(this);
		context = this;
		AppManager.getAppManager().addActivity(this);
		titleContent.setText(R.string.password_modify);
		titleMore.setVisibility(View.INVISIBLE);
		PhoneUtil.setLinearLayoutTitleHeight(this, userPwd_ic, 96, -1);
		PhoneUtil.setLinearLayoutTitleHeight(this, userPwd_LL, 1040, -1);

		// gestureListener is an instance field initialized at construction, so it is already set
		// here even though it is declared further down.
		gesture = new GestureDetector(gestureListener);
		userPwdEdit_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every listener method returns false, so the scroll view's own touch handling
				// still runs after the detector sees the event.
				return gesture.onTouchEvent(event);
			}

		});

	}

	/**
	 * Clears all three password fields; called after every server reply, whatever its code.
	 */
	private void setTextNULL() {
		oldPassword.setText("");
		newPassword.setText("");
		comfirmPwd.setText("");

	}

	// 手势监听器
	OnGestureListener gestureListener = new OnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			try {
				// 左向右
				if (e2.getX() - e1.getX() > 200 && Math.abs(velocityX) > minSpeed) {
					finish();

				}

			} catch (Exception e) {
				// A failure in the check is only printed, and the fling is still reported as
				// unconsumed.
				e.printStackTrace();
			}

			return false;

		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}
	};

	@Override
	protected int getContentViewID() {
		return R.layout.userpwdedit;
	}

	@OnClick(R.id.title_back)
	public void back(View v) {
		finish();
	}

	@OnClick(R.id.editPwaSave)
	public void editPwaSave(View v) {
		String oldPwd = oldPassword.getText().toString();
		String newPwd = newPassword.getText().toString();
		String againPws = comfirmPwd.getText().toString();

		// Checks run in order and stop at the first problem, each with its own toast: empty old,
		// empty new, empty confirmation, then new and confirmation differing; only when all pass
		// is a request sent.
		if (TextUtils.isEmpty(oldPwd)) {
			ToastUtil.showToast(context, R.string.input_old_password);
		} else if (TextUtils.isEmpty(newPwd)) {
			ToastUtil.showToast(context, R.string.input_new_pwd);
		} else if (TextUtils.isEmpty(againPws)) {
			ToastUtil.showToast(context, R.string.again_new_password);
		} else if (!newPwd.equals(againPws)) {
			ToastUtil.showToast(context, R.string.errRuPwd);
		} else {
			// The dialog is built once and reused on later submits; because it is cancelable, the
			// user can dismiss it while the request keeps running.
			if (proDialog == null) {
				proDialog = new ProgressDialog(context);
			}
			proDialog.setCancelable(true);
			proDialog.show();

			RequestParams params = new RequestParams("UTF-8");
			// The stored user id goes through AESutil.Decode2str, while both passwords go through
			// AESutil.Encode2str before being added as parameters.
			params.addQueryStringParameter("u_id", AESutil.Decode2str(MicroSmartApplication.getInstance().getU_id(), ""));
			params.addQueryStringParameter("oldPassword", AESutil.Encode2str(oldPwd, ""));
			params.addQueryStringParameter("newPassword", AESutil.Encode2str(newPwd, ""));
			HttpRequest.getInstance().sendPostRequest(infoCallBack, alter_password, params);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from the app-wide AppManager after the framework teardown.
		AppManager.getAppManager().finishActivity(this);
	}

	BaseRequestCallBack<JSONObject> infoCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {
		@Override
		public void successCallBack(JSONObject json) {
			// Fields are cleared and the dialog closed for any reply, before the code is examined.
			setTextNULL();
			proDialog.dismiss();
			int code = json.getIntValue("code");
			// Only -1, 1 and 0 produce a message; any other code ends silently.
			switch (code) {
			case -1:
				ToastUtil.show(context, R.string.serverBusy_lateronGetInfo, Toast.LENGTH_LONG);
				break;
			case 1:
				ToastUtil.show(context, R.string.fail_oldpwd, Toast.LENGTH_LONG);
				break;
			case 0:
				ToastUtil.show(context, R.string.success_pwd_revise, Toast.LENGTH_LONG);
				break;

			}
		}

		@Override
		public void failureCallBack(String result) {
			// Unlike a server reply, a failed request leaves the typed passwords in place.
			ToastUtil.show(context, R.string.serverBusy_lateronGetInfo, Toast.LENGTH_LONG);
			proDialog.dismiss();
		}

	};

}
