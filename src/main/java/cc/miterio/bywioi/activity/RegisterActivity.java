/*
 * Registers a new account by phone number in two server round-trips. onclickCaptcha checks the
 * number and asks the server to send an SMS captcha. onclickRegister then checks the whole form
 * and posts the number, the encrypted password and the captcha. Both requests share one
 * ProgressDialog, created lazily, which each callback dismisses. On code 0, capthchaCallBack
 * starts the 30-second MyCount countdown, which locks the captcha button. On code 0,
 * registerCallBack posts message 1 to registerHandler, which opens MainActivity and finishes this
 * screen. The @ViewInject fields stay null until ViewUtils.inject runs in onCreate.
 */
package cc.miterio.bywioi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.util.AESutil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.UnsupportedEncodingException;

public class RegisterActivity extends Activity {

	/**
	 * Both endpoint URLs are the shared server base joined to a path constant.
	 */
	private static final String get_captcha = Constant.WEB + Constant.REGISTER_PHONE_CAPTCHA;
	private static final String server_register = Constant.WEB + Constant.REGISTER_PHONE;
	/**
	 * Created on the first successful captcha request and then reused, so countStop does nothing
	 * if no captcha was ever requested.
	 */
	private MyCount mc;
	
	@ViewInject(R.id.phone_number_input_box) private EditText uPhoneNum;
	@ViewInject(R.id.password_input_box) private EditText uPwd;
	@ViewInject(R.id.password_check_input_box) private EditText ruPwd;
	@ViewInject(R.id.captcha_input_box) private EditText captcha;
	@ViewInject(R.id.confirm) private Button confirmBut;
	@ViewInject(R.id.captchaBut) private TextView captchaBut;
	private ProgressDialog proDialog;
	private Context context;
	
	/**标题栏相关*/
	@ViewInject(R.id.registerTitle) private ViewGroup registerTitle;
	@ViewInject(R.id.ivTitleBtnLeft) private ImageButton ivTitleBtnLeft; 
	@ViewInject(R.id.ivTitleName)private TextView ivTitleName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		AppManager.getAppManager().addActivity(this);
		// Injection must come before initTitle, because initTitle uses the injected title views;
		// the @OnClick methods below are also bound by this call.
		ViewUtils.inject(this);
		this.context = this;
		initTitle();
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitle(){
		PhoneUtil.setLinearLayoutTitleHeight(this, registerTitle, 96, -1);
		ivTitleBtnLeft.setImageResource(R.drawable.title_btn_back);
		ivTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTitleName.setText(R.string.register);
	}
	
	@OnClick({R.id.captchaBut})
	public void onclickCaptcha(View v){
		// The number is trimmed before it is checked and sent, so surrounding spaces never reach
		// the server.
		String phoneNum = uPhoneNum.getText().toString().trim();
		if(TextUtils.isEmpty(phoneNum)){
			ToastUtil.showToast(this, R.string.blank_phoneNum);
		}else{
			Boolean checkPhoneNum = StringUtil.checkPhoneOK(phoneNum);
			if(!checkPhoneNum)
				ToastUtil.showToast(context, R.string.error_phoneNum);
			else{
				// One dialog serves both requests. Because it is cancelable, the user can close it
				// with back while a request is still running; the callback then calls dismiss on
				// an already hidden dialog.
				if(proDialog == null)
					proDialog = new ProgressDialog(this);
				proDialog.setCancelable(true);
				proDialog.show();
				// The parameters go into the query string even though the request is a POST.
				RequestParams params = new RequestParams("UTF-8");
				params.addQueryStringParameter("phoneNumber", phoneNum);
				HttpRequest.getInstance().sendPostRequest(capthchaCallBack,
						get_captcha, params);
			}
		}
	}
	
	@OnClick({R.id.confirm})
	public void onclickRegister(View v){
		String phoneNum = uPhoneNum.getText().toString().trim();
		String password = uPwd.getText().toString().trim();
		String rpassword = ruPwd.getText().toString().trim();
		String captchaStr = captcha.getText().toString().trim();
		if(TextUtils.isEmpty(phoneNum)){
			ToastUtil.showToast(this, R.string.blank_phoneNum);
		}else{
			Boolean checkPhoneNum = StringUtil.checkPhoneOK(phoneNum);
			if(!checkPhoneNum)
				ToastUtil.showToast(context, R.string.error_phoneNum);
			else if(TextUtils.isEmpty(password)|| TextUtils.isEmpty(rpassword)){
				ToastUtil.showToast(context, R.string.null_pwd);
			}else if(StringUtil.containsChinese(password)|| StringUtil.containsChinese(rpassword)){
				ToastUtil.showToast(context, R.string.error_pwd);
			}else{
				try {
					// Length is counted in GBK bytes, not characters. For example, a 21-character
					// ASCII password is 21 bytes, over the limit of 20, so it is rejected here.
					int pwdLen = password.getBytes("GBK").length;
					int rpwdLen = rpassword.getBytes("GBK").length;
					if(pwdLen > 20 || rpwdLen > 20){
						ToastUtil.showToast(context, R.string.pwd_long);
						// Returning here leaves the dialog unshown and sends nothing.
						return;
					}
				} catch (UnsupportedEncodingException e) {
				}
				
				// The match check runs after the length check, so an over-long pair shows pwd_long
				// even when the two entries differ.
				if(!password.equals(rpassword))
					ToastUtil.showToast(context, R.string.errRuPwd);
				else if(TextUtils.isEmpty(captchaStr))
					ToastUtil.showToast(this, R.string.null_captcha);
				else{
					if(proDialog == null)
						proDialog = new ProgressDialog(this);
					proDialog.setCancelable(true);
					proDialog.show();
					RequestParams params = new RequestParams("UTF-8");
					params.addQueryStringParameter("phoneNumber", phoneNum);
					// Only the output of AESutil.Encode2str is sent for the password; the
					// confirmation copy is not sent.
					params.addQueryStringParameter("password", AESutil.Encode2str(password, ""));
					params.addQueryStringParameter("captcha", captchaStr);
					HttpRequest.getInstance().sendPostRequest(registerCallBack,
							server_register, params);
				}
			}
		}
	}
	
	/**
	 * Dismisses the dialog first so it closes whatever the code is. Codes other than 0, 2, 4 and
	 * -1 give the user no feedback.
	 */
	BaseRequestCallBack<JSONObject> capthchaCallBack = new BaseRequestCallBack<JSONObject>(
			JSONObject.class) {

		@Override
		public void successCallBack(JSONObject t) {
			proDialog.dismiss();
			// fastjson's getIntValue returns 0 when "code" is absent, so such a reply is handled
			// as success and starts the countdown.
			int code = t.getIntValue("code");
			switch (code) {
			case 0:// 获取到了验证码
				counter();
				break;
			case 2:// 手机号已经被注册
				ToastUtil.show(context, R.string.register_phone_repeat,
						Toast.LENGTH_LONG);
				break;
			case 4://验证码还在有效期内
				ToastUtil.show(context, R.string.captchaEffective,
						Toast.LENGTH_LONG);
				break;
			case -1:
				ToastUtil.show(context,
						R.string.serverBusy_lateronGetInfo,
						Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}

		@Override
		public void failureCallBack(String result) {
			ToastUtil.show(context,
					R.string.serverBusy_lateronGetInfo,
					Toast.LENGTH_LONG);
			proDialog.dismiss();
		}
	};
	
	/**
	 * Code 1 means the captcha was rejected and code 2 means the number is taken. As above, a
	 * reply with no "code" reads as 0 and counts as success.
	 */
	BaseRequestCallBack<JSONObject> registerCallBack = new BaseRequestCallBack<JSONObject>(
			JSONObject.class) {

		@Override
		public void successCallBack(JSONObject t) {
			proDialog.dismiss();
			int code = t.getIntValue("code");
			switch (code) {
			case 0:// 注册成功
				// Success is not handled here; it goes through registerHandler as message 1.
				registerHandler.sendEmptyMessage(1);
				break;
			case 1:
				ToastUtil.show(context,
						R.string.register_captcha_error,
						Toast.LENGTH_LONG);
				break;
			case 2:
				ToastUtil.show(context,
						R.string.register_phone_repeat,
						Toast.LENGTH_LONG);
				break;
			case -1:
				ToastUtil.show(context,
						R.string.serverBusy_lateronGetInfo,
						Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}

		@Override
		public void failureCallBack(String result) {
			ToastUtil.show(context,
					R.string.serverBusy_lateronGetInfo,
					Toast.LENGTH_LONG);
			proDialog.dismiss();
		}
	};
	
	/**
	 * Built as a field during activity construction with no Looper given, so it is bound to the
	 * thread that creates the activity, normally the main thread, and its UI calls run there.
	 */
	Handler registerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(registerHandler == null)
				return;
			if(msg.what == 1){
				ToastUtil.showToast(context, R.string.register_success);
				startActivity(new Intent(RegisterActivity.this,MainActivity.class));
				finish();
			}
			// Clears any other queued what=1 messages, so a repeated success does not start
			// MainActivity a second time.
			removeAllRegisterMsg();
		}
	};
	
	private void removeAllRegisterMsg(){
		registerHandler.removeMessages(1);
	}
	
	/**
	 * While running, it disables the captcha button and shows the remaining seconds. On finish it
	 * re-enables the button and restores its background and empty text.
	 */
	class MyCount extends CountDownTimer{
		
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			captchaBut.setEnabled(true);
			captchaBut.setBackgroundResource(R.drawable.recaptcha_btn_selector);
			captchaBut.setText("");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			captchaBut.setEnabled(false);
			captchaBut.setBackgroundDrawable(null);
			// Integer division truncates; for example, 29500 ms left shows as 29s.
			captchaBut.setText(getString(R.string.surplus)+millisUntilFinished/1000+"s");
		}
	}
	/**
	 * Ticks every second for 30 seconds. The same timer object is reused for every later
	 * successful captcha request.
	 */
	private void counter(){
		if(mc==null)
			mc = new MyCount(30000, 1000);
		mc.start();
	}
	private void countStop(){
		// Resets the button the same way onFinish does, because a cancelled CountDownTimer does
		// not call onFinish.
		if(mc!=null){//取消倒计时
			mc.cancel();
			captchaBut.setEnabled(true);
			captchaBut.setBackgroundResource(R.drawable.recaptcha_btn_selector);
			captchaBut.setText("");
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the timer before teardown so it does not keep ticking against this activity's
		// views after destroy.
		countStop();
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
