package cc.miterio.bywioi.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.User;
import cc.miterio.bywioi.wifioutlet.dao.UserDao;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Binds a phone number to the current account in two steps: request a captcha for the number, then
 * submit the number, captcha and password.
 */
public class AccountBindPhoneActivity extends BaseFragmentActivity {
	@ViewInject(R.id.ivTitleBtnLeft)
	private ImageButton ivTitleBtnLeft;
	@ViewInject(R.id.ivTitleName)
	private TextView ivTitleName;
	@ViewInject(R.id.bind_phone_text)
	private EditText bind_pthone_text;
	@ViewInject(R.id.get_bind_captcha)
	private TextView captchaBut;
	@ViewInject(R.id.bind_phone_captcha)
	private EditText bind_phone_captcha;
	@ViewInject(R.id.bind_phone_password)
	private EditText bind_phone_password;
	@ViewInject(R.id.bind_button)
	private Button bind_button;
	private static final String get_captcha = Constant.WEB + Constant.BIND_PHONE_CAPTCHA;
	private static final String save_bind = Constant.WEB + Constant.BIND_PHONE;
	private Context context;
	private UserDao userDao;
	private ProgressDialog proDialog;
	private MyCount mc;
	private String bindPhoneNumber;
	private String bindPassword;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// This must run before any injected field is used. It fills the @ViewInject fields and
		// wires the @OnClick methods.
		ViewUtils.inject(this);
		context = this;
		userDao = new UserDao(context);
		ivTitleBtnLeft.setImageResource(R.drawable.title_btn_back);
		ivTitleBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTitleName.setText(R.string.account_bind_phone);
	}

	/**
	 * 获取验证码
	 * 
	 * @param v
	 */
	@OnClick(R.id.get_bind_captcha)
	public void onclickGetCaptcha(View v) {
		String phoneNumber = bind_pthone_text.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.showToast(context, R.string.blank_phoneNum);
		} else {
			Boolean checkPhoneNum = StringUtil.checkPhoneOK(phoneNumber);
			if (!checkPhoneNum) {
				ToastUtil.showToast(context, R.string.error_phoneNum);
			} else {
				if (proDialog == null) {
					proDialog = new ProgressDialog(this);
				}
				// One dialog is shared by both requests. It is cancelable, so a callback may
				// dismiss a dialog the user already closed.
				proDialog.setCancelable(true);
				proDialog.show();
				RequestParams params = new RequestParams("UTF-8");
				params.addQueryStringParameter("phoneNumber", phoneNumber);
				HttpRequest.getInstance().sendPostRequest(captchaCallBack, get_captcha, params);
			}
		}

	}

	/**
	 * 确认绑定
	 * 
	 * @param v
	 */
	@OnClick(R.id.bind_button)
	public void onclickBindPhone(View v) {
		String phoneNumber = bind_pthone_text.getText().toString().trim();
		String captcha = bind_phone_captcha.getText().toString().trim();
		String password = bind_phone_password.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.showToast(context, R.string.blank_phoneNum);
		} else {
			Boolean checkPhoneNum = StringUtil.checkPhoneOK(phoneNumber);
			if (!checkPhoneNum) {
				ToastUtil.showToast(context, R.string.error_phoneNum);
			} else if (TextUtils.isEmpty(captcha)) {
				ToastUtil.showToast(context, R.string.null_captcha);
			} else if (TextUtils.isEmpty(password)) {
				ToastUtil.showToast(context, R.string.null_pwd);
			} else {
				if (proDialog == null) {
					proDialog = new ProgressDialog(this);
				}
				proDialog.setCancelable(true);
				proDialog.show();
				RequestParams params = new RequestParams("UTF-8");
				// The server gets the decoded u_id and the encoded password.
				params.addQueryStringParameter("u_id", AESutil.Decode2str(MicroSmartApplication.getInstance()
						.getU_id(), ""));
				params.addQueryStringParameter("phoneNumber", phoneNumber);
				params.addQueryStringParameter("captcha", captcha);
				if (!TextUtils.isEmpty(password)) {
					// 密码加密
					params.addQueryStringParameter("password", AESutil.Encode2str(password, ""));
				}
				bindPhoneNumber = phoneNumber;
				bindPassword = password;
				HttpRequest.getInstance().sendPostRequest(saveCallBack, save_bind, params);
			}
		}
	}

	/**
	 * 获取验证码接口callBack
	 */
	BaseRequestCallBack<JSONObject> captchaCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {

		@Override
		public void successCallBack(JSONObject jsonObject) {
			proDialog.dismiss();
			// fastjson getIntValue returns 0 when "code" is missing, so such a reply counts as
			// success. Codes not listed only close the dialog.
			int code = jsonObject.getIntValue("code");
			switch (code) {
			case 2:
				ToastUtil.show(context, "手机号已经被注册", Toast.LENGTH_LONG);
				break;
			case -1:
				ToastUtil.show(context, "服务器忙，请稍后再试", Toast.LENGTH_LONG);
				break;
			case 0:
				ToastUtil.show(context, "验证码发送成功", Toast.LENGTH_LONG);
				counter();
				break;
			case 4:
				ToastUtil.show(context, "验证码未过期", Toast.LENGTH_LONG);
				break;
			}
		}

		@Override
		public void failureCallBack(String result) {
			ToastUtil.show(context, "服务器忙，请重新获取", Toast.LENGTH_LONG);
			proDialog.dismiss();
		}
	};
	/**
	 * 绑定接口callBack
	 */
	BaseRequestCallBack<JSONObject> saveCallBack = new BaseRequestCallBack<JSONObject>(JSONObject.class) {

		@Override
		public void successCallBack(JSONObject jsonObject) {
			proDialog.dismiss();
			// 0 saves locally and closes, 1 means wrong captcha, 2 means the number is taken, 3
			// means fields are missing, 6 means the account already has a phone, and -1 means the
			// server is busy.
			int code = jsonObject.getIntValue("code");
			switch (code) {
			case 2:
				ToastUtil.show(context, "手机号已经被注册", Toast.LENGTH_LONG);
				break;
			case -1:
				ToastUtil.show(context, "服务器忙，请稍后再试", Toast.LENGTH_LONG);
				break;
			case 0:
				// The values sent with the request are stored locally, so edits made while
				// waiting are ignored.
				String phoneNumber = bindPhoneNumber;
				String password = bindPassword;
				// The lookup uses u_id as held by the application, not the decoded value sent to
				// the server.
				User user = userDao.selectbyu_id(MicroSmartApplication.getInstance().getU_id());
				if (user != null) {
					user.setPhonenumber(phoneNumber);
					user.setPassword(AESutil.Encode2str(password, ""));
					userDao.updateByU_id(user);
				}
				ToastUtil.show(context, R.string.improve_success, Toast.LENGTH_LONG);
				finish();
				break;
			case 1:
				ToastUtil.show(context, "验证码错误", Toast.LENGTH_LONG);
				break;
			case 6:
				ToastUtil.show(context, "该帐号已绑定手机", Toast.LENGTH_LONG);
				break;
			case 3:
				ToastUtil.show(context, "请输入手机号、验证码、密码", Toast.LENGTH_LONG);
				break;
			}
		}

		@Override
		public void failureCallBack(String result) {
			ToastUtil.show(context, "服务器忙，请稍后再试", Toast.LENGTH_LONG);
			proDialog.dismiss();
		}
	};

	/**
	 * 计时
	 */
	private void counter() {
		// One 30 s timer with 1 s ticks is reused. start() restarts the countdown from 30 s.
		if (mc == null) {
			mc = new MyCount(30000, 1000);
		}
		mc.start();
	}

	private void countStop() {
		if (mc != null) {
			mc.cancel();
			captchaBut.setEnabled(true);
			captchaBut.setText("重新获取");
		}
	}

	/**
	 * 按返回键直接销毁
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.account_phone_bind;
	}

	@Override
	protected void onDestroy() {
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Keeps the captcha button disabled during the countdown and re-enables it in onFinish.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			captchaBut.setEnabled(true);
			captchaBut.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			captchaBut.setEnabled(false);
			// The background is cleared on every tick. onFinish only re-enables the button and
			// changes the label.
			captchaBut.setBackgroundDrawable(null);
			// Integer division truncates the remaining time. For example, 12400 ms left shows 12
			// seconds.
			captchaBut.setText("剩余" + millisUntilFinished / 1000 + "秒");
		}
	}
}
