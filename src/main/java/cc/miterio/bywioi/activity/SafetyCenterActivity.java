/*
 * Recovers an account by phone in two requests. onclickCaptcha validates the number and posts it
 * to the captcha endpoint; on reply code 0, capthchaCallBack starts a 30-second MyCount that
 * disables the captcha button and shows the seconds left. onclickNext posts the number and the
 * typed captcha to the recover endpoint, and registerCallBack opens ResetpwdActivity with the u_id
 * and smsId from the reply. Both requests share one lazily created progress dialog that each
 * callback dismisses. The view fields and click methods only work once ViewUtils.inject has run in
 * onCreate.
 */
package cc.miterio.bywioi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 安全中心
 * 
 * 输入注册的手机号，点击获取验证码，输入验证码，点击【下一步】，进入重置密码界面。
 */
public class SafetyCenterActivity extends Activity {
	/**
	 * Each request URL is Constant.WEB joined with an endpoint path; the first serves the captcha
	 * request and the second the captcha check.
	 */
	private static final String get_captcha = Constant.WEB+ Constant.RECOVER_PHONE_CAPTCHA;
	private static final String server_recover = Constant.WEB+Constant.RECOVER_PHONE;
	
	@ViewInject(R.id.moblie_safety)
	private EditText moblie_safety;
	@ViewInject(R.id.captchaBut_safety)
	private TextView captchaBut;
	@ViewInject(R.id.next_safety)
	private Button next_safety;
	@ViewInject(R.id.captcha_safety_input)
	private EditText captcha_safety_input;
	/**
	 * Built on the first successful captcha send and reused after that; onDestroy cancels it so no
	 * tick touches views after the activity is gone.
	 */
	private MyCount mc;
	@ViewInject(R.id.safetyCentertitle)
	private ViewGroup safetyCentertitle;
	@ViewInject(R.id.ivTitleBtnLeft)
	private ImageButton ivTitleBtnLeft;
	@ViewInject(R.id.ivTitleName)
	private TextView ivTitleName;
	
	/**
	 * Created by whichever request runs first and reused by both; each success and failure
	 * callback dismisses it.
	 */
	private ProgressDialog proDialog;
	private Context context;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_safetycenter);
		
		AppManager.getAppManager().addActivity(this);
		
		this.context=this;
		
		// Fills the @ViewInject fields and wires the @OnClick methods; it must follow
		// setContentView, and the title code below would hit null fields if it ran earlier.
		ViewUtils.inject(this);
		
		PhoneUtil.setLinearLayoutTitleHeight(this, safetyCentertitle, 96, -1);
		
		ivTitleBtnLeft.setImageResource(R.drawable.title_btn_back);
		ivTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTitleName.setText(R.string.safety_center);
	}
	/**
	 * 点击获取验证码
	 */
	@OnClick(R.id.captchaBut_safety)
	public void onclickCaptcha(View v){
		// Trimmed so a number with stray spaces neither passes the empty check nor reaches the
		// server with them.
		String phoneNum = moblie_safety.getText().toString().trim();

		if(TextUtils.isEmpty(phoneNum)){
			ToastUtil.showToast(context, R.string.blank_phoneNum);
		}else {
			Boolean checkPhoneNum = StringUtil.checkPhoneOK(phoneNum);
			if(!checkPhoneNum){
				ToastUtil.showToast(context, R.string.error_phoneNum);
			}else{//发送一条请求，请求手机验证码
				if (proDialog == null) {
					proDialog = new ProgressDialog(this);
				}
				proDialog.setCancelable(true);
				proDialog.show();
				//发送请求
				RequestParams params = new RequestParams("UTF-8");
				// The number travels as a query-string parameter although the request is sent as
				// POST.
				params.addQueryStringParameter("phoneNumber",phoneNum);
				HttpRequest.getInstance().sendPostRequest(capthchaCallBack, get_captcha, params);
			}
		}
	}
	/**
	 * 获取验证码的回调函数
	 */
	BaseRequestCallBack<JSONObject> capthchaCallBack=new BaseRequestCallBack<JSONObject>(JSONObject.class) {
		@Override
		public void successCallBack(JSONObject jsonObject) {
			proDialog.dismiss();
			int code = jsonObject.getIntValue("code");
			// Reply codes: -1 server busy, 0 sent, 3 blank number, 4 a captcha is still valid, 5
			// no user with this number; any other code only closes the dialog.
			switch (code) {
			case -1:
				ToastUtil.show(context,R.string.serverBusy_lateronGetInfo, Toast.LENGTH_LONG);
				break;
			case 0:
				// Only this branch starts the countdown, so after any failure code the button
				// stays enabled for an immediate retry.
				ToastUtil.show(context,R.string.captcha_send_success, Toast.LENGTH_LONG);
				//开始倒计时
				counter();
				break;
			case 3:
				ToastUtil.show(context,R.string.blank_phoneNum, Toast.LENGTH_LONG);
				break;
			case 4:
				ToastUtil.show(context,R.string.captchaEffective, Toast.LENGTH_LONG);
				break;
			case 5:
				ToastUtil.show(context,R.string.noThisPhoneUser, Toast.LENGTH_LONG);
				break;

			default:
				break;
			}
		}

		@Override
		public void failureCallBack(String errCode) {
			// Transport failures ignore errCode and show the same busy message as reply code -1.
			ToastUtil.show(context,R.string.serverBusy_lateronGetInfo, Toast.LENGTH_LONG);
			proDialog.dismiss();
		}

	};
	/**
	 * 点击下一步，进行验证码的检验
	 * 认证成功，跳转到重置密码界面
	 * 
	 */
	@OnClick(R.id.next_safety)
	public void onclickNext(View v){
		String phoneNum = moblie_safety.getText().toString().trim();
		String captchaStr = captcha_safety_input.getText().toString().trim();

		if(TextUtils.isEmpty(phoneNum)){
			ToastUtil.showToast(context, R.string.blank_phoneNum);
		}else {
			Boolean checkPhoneNum = StringUtil.checkPhoneOK(phoneNum);
			if(!checkPhoneNum){
				ToastUtil.showToast(context, R.string.error_phoneNum);
			}else{//发送一条请求，验证手机验证码信息
				
				// The captcha is only checked for emptiness here; whether it is correct is decided
				// by the server's reply.
				if(TextUtils.isEmpty(captchaStr)){
					ToastUtil.showToast(context, R.string.error);
				}else{
					if (proDialog == null) {
						proDialog = new ProgressDialog(this);
					}
					proDialog.setCancelable(true);
					proDialog.show();
					
					//发送请求
					RequestParams params = new RequestParams("UTF-8");
					params.addQueryStringParameter("phoneNumber",phoneNum);
					params.addQueryStringParameter("captcha",captchaStr);
					HttpRequest.getInstance().sendPostRequest(registerCallBack,server_recover, params);
				}

			}
		}
	}
	/**
	 * 重置手机密码，认证成功后的回调函数
	 */
	BaseRequestCallBack<JSONObject> registerCallBack=new BaseRequestCallBack<JSONObject>(JSONObject.class) {
		@Override
		public void successCallBack(JSONObject json) {
			proDialog.dismiss();
			int code = json.getIntValue("code");
			// Code 0 opens the reset screen without finishing this one, so Back returns here; 1
			// means a wrong captcha and 5 no such user, while other codes only close the dialog.
			switch (code) {
			case -1:
				ToastUtil.show(context,R.string.serverBusy_lateronGetInfo, Toast.LENGTH_LONG);
				break;
			case 0:
				Intent intent = new Intent();
				intent.setClass(context , ResetpwdActivity.class);
				intent.putExtra("u_id", json.getString("u_id"));
				intent.putExtra("smsId", json.getString("smsId"));
				startActivity(intent);
				break;
			case 1:
				ToastUtil.show(context,R.string.register_captcha_error, Toast.LENGTH_LONG);
				break;
			case 5:
				ToastUtil.show(context,R.string.noThisPhoneUser, Toast.LENGTH_LONG);
				break;
			}
		}
		
		@Override
		public void failureCallBack(String errCode) {
			ToastUtil.show(context,R.string.serverBusy_lateronGetInfo, Toast.LENGTH_LONG);
			proDialog.dismiss();
		}

	};
	/**
	 * 倒计时
	 */
	private void counter() {
		// One timer is kept, 30000 ms in 1000 ms ticks, and calling start on an existing
		// CountDownTimer restarts it from the full 30 seconds.
		if (mc == null) {
			mc = new MyCount(30000, 1000);
		}
		mc.start();
	}
	private void countStop() {
		if (mc != null) {
			mc.cancel();
			captchaBut.setEnabled(true);
			captchaBut.setText(R.string.againObtain);
		}
	}

	@Override
	protected void onDestroy() {
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Drives the captcha button label; onFinish re-enables the button with the retry text, but the
	 * background cleared in onTick is not restored.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			captchaBut.setEnabled(true);
			captchaBut.setText(R.string.againObtain);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			captchaBut.setEnabled(false);
			captchaBut.setBackgroundDrawable(null);
			// Integer division drops the fraction: with 15400 ms left the label shows 15 after the
			// surplus text, followed by s.
			captchaBut.setText(getString(R.string.surplus)+ millisUntilFinished / 1000 + "s");
		}
	}
}
