/*
 * Lets the signed-in user change their phone number in two steps: request a captcha for the new
 * number, then submit the number with that captcha. Both click handlers check the trimmed input
 * with TextUtils and StringUtil.checkPhoneOK, show one shared progress dialog, and post through
 * HttpRequest to a callback that dismisses the dialog and switches on the JSON "code" field. A
 * successful captcha request starts a 30-second MyCount countdown that locks the captcha button. A
 * successful update writes the submitted number into the local User row and the "userName"
 * preference, then closes the screen.
 */
package cc.miterio.bywioi.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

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

public class AccountUpdataPhoneActivity extends BaseFragmentActivity {
	/**
	 * Full endpoint URLs, each built by joining the Constant.WEB base with a path constant.
	 */
	private static final String get_updata_captcha=Constant.WEB+Constant.UPDATA_PHONE_CAPTCHA;
	private static final String updata_phone=Constant.WEB+Constant.UPDATA_PHONE;
	@ViewInject(R.id.ivTitleBtnLeft)
	private ImageButton ivTitleBtnLeft;
	@ViewInject(R.id.ivTitleName)
	private TextView ivTitleName;
	/** 手机号码 **/
	@ViewInject(R.id.new_phone_text)
	private EditText new_pthone_text;
	/** 获取手机验证码 **/
	@ViewInject(R.id.get_new_captcha)
	private TextView captchaBut;
	/** 验证码 **/
	@ViewInject(R.id.new_phone_captcha)
	private EditText new_phone_captcha;
	/** 修改手机号按钮 **/
	@ViewInject(R.id.new_button)
	private Button new_button;
	/**
	 * Created by whichever request runs first and reused after that; both callbacks dismiss it,
	 * which relies on a handler having created it before the request was sent.
	 */
	private ProgressDialog proDialog;
	private Context context;
	/**
	 * Created once by counter() and restarted on each successful captcha send; onDestroy cancels
	 * it.
	 */
	private MyCount mc;
	/**
	 * Set in onclickNext just before the update request, so saveCallBack stores the number that
	 * went to the server even if the field is edited while the request is pending.
	 */
	private String sentPhoneNumber;
	private UserDao userDao;
	private SharedPreferences sharedPreferences;
	@Override
	protected void initView(Bundle savedInstanceState){
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// Fills the @ViewInject fields and binds the @OnClick methods, so it must run before the
		// title views below are used.
		ViewUtils.inject(this);
		context=this;
		// context is assigned first because UserDao is built from it.
		userDao=new UserDao(context);
		ivTitleBtnLeft.setImageResource(R.drawable.title_btn_back);
		ivTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTitleName.setText(R.string.account_updata_phone);
		 // This preferences file holds "userName", which saveCallBack rewrites after a successful
		 // change.
		 sharedPreferences=getSharedPreferences(Constant.FILE_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Codes 0, 1, 2, 4 and -1 each show a message; any other code only dismisses the dialog.
	 */
	BaseRequestCallBack<JSONObject> captchaCallBack=new BaseRequestCallBack<JSONObject>(JSONObject.class) {
		@Override
		public void successCallBack(JSONObject jsonObject) {
			proDialog.dismiss();
			int code=jsonObject.getIntValue("code");
			switch (code) {
			case 0:
				ToastUtil.show(context, "验证码发送成功", 1);
				// The countdown starts only on code 0, so the button stays usable when the server
				// refuses and the user can try again.
				counter();
				break;
			case 1:
				ToastUtil.show(context, "认证失败，请重新登录", 1);
				break;
			case 2:
				ToastUtil.show(context, "手机号已经被注册", 1);
				break;
			case 4:
				ToastUtil.show(context, "验证码未过期", 1);
				break;
			case -1:
				ToastUtil.show(context, "服务器忙，请稍后再试", 1);
			default:
				break;
			}
		}
		@Override
		public void failureCallBack(String result) {
			ToastUtil.show(context, "服务器忙，请重新获取", 1);
			proDialog.dismiss();
		}
	};
	/***
	 * 获取验证码
	 * @param v
	 */
	@OnClick(R.id.get_new_captcha)
	public void onclickGetCaptcha(View v){
		String phoneNumber = new_pthone_text.getText().toString().trim();
		// An empty number and a number rejected by checkPhoneOK get different messages; the
		// request is sent only when both checks pass.
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.showToast(context, R.string.blank_phoneNum);
		} else {
			Boolean checkPhoneNum = StringUtil.checkPhoneOK(phoneNumber);
			if (!checkPhoneNum) {
				ToastUtil.showToast(context, R.string.error_phoneNum);
			} else {
				if (proDialog == null)
					proDialog = new ProgressDialog(this);
				// The dialog can be cancelled with Back, but the callback still calls dismiss when
				// the reply arrives.
				proDialog.setCancelable(true);
				proDialog.show();
				RequestParams params = new RequestParams("UTF-8");
				// Only the number is sent here; the server decides whether it is already taken
				// (code 2).
				params.addQueryStringParameter("phoneNumber", phoneNumber);
				HttpRequest.getInstance().sendPostRequest(captchaCallBack,
						get_updata_captcha, params);
			}
		}
	}
	BaseRequestCallBack<JSONObject> saveCallBack=new BaseRequestCallBack<JSONObject>(JSONObject.class) {
		@Override
		public void successCallBack(JSONObject jsonObject) {
			proDialog.dismiss();
			int code=jsonObject.getIntValue("code");
			switch (code) {
			case -1:
				ToastUtil.show(context, "服务器忙，请稍后再试", 1);
				break;
			case 0:
				// This uses the number that was sent with the request.
				String phoneNumber = sentPhoneNumber;
				// Looks up the current user's row by the stored u_id; if there is none, the local
				// data and preferences stay unchanged, but the success toast and finish still run.
				User user=userDao.selectbyu_id(MicroSmartApplication.getInstance().getU_id());
				if (user!=null) {
					// The login name and the phone number are both set to the new number, so the
					// saved login follows the phone.
					user.setLoginname(phoneNumber);
					user.setPhonenumber(phoneNumber);
					userDao.updateByU_id(user);
					SharedPreferences.Editor editor=sharedPreferences.edit();
					editor.putString("userName", phoneNumber);
					// commit writes synchronously, so the new name is saved before finish closes
					// the screen.
					editor.commit();
				}
				ToastUtil.show(context, R.string.improve_success, 1);
				finish();
				break;
			case 1:
				ToastUtil.show(context, "验证码错误", 1);
				break;
			case 2:
				ToastUtil.show(context, "手机号已经被使用", 1);
				break;
			default:
				break;
			}
		}
		@Override
		public void failureCallBack(String result) {
			ToastUtil.show(context, "服务器忙，请稍后再试", 1);
			proDialog.dismiss();
		}
	};
	/**
	 * 修改手机号
	 * @param v
	 */
	@OnClick(R.id.new_button)
	public void onclickNext(View v){
		String phoneNumber = new_pthone_text.getText().toString().trim();
		String captcha=new_phone_captcha.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.showToast(context, R.string.blank_phoneNum);
		} else {
			Boolean checkPhoneNum = StringUtil.checkPhoneOK(phoneNumber);
			if (!checkPhoneNum) {
				ToastUtil.showToast(context, R.string.error_phoneNum);
			} else {
				// The captcha is only checked for emptiness here; the server checks its value and
				// replies with code 1 if it is wrong.
				if (TextUtils.isEmpty(captcha)) {
					ToastUtil.showToast(context,R.string.error);
				}else{
					if (proDialog == null)
						proDialog = new ProgressDialog(this);
					proDialog.setCancelable(true);
					proDialog.show();
					RequestParams params = new RequestParams("UTF-8");
					params.addQueryStringParameter("u_id", AESutil.Decode2str(MicroSmartApplication.getInstance().getU_id(),""));
					params.addQueryStringParameter("phoneNumber", phoneNumber);
					params.addQueryStringParameter("captcha", captcha);
					sentPhoneNumber = phoneNumber;
					HttpRequest.getInstance().sendPostRequest(saveCallBack,
							updata_phone, params);
				}
			}
		}
	}
	 /***
	    * 获取验证码倒计时
	    */
	   private void counter() {
		   if (mc == null) {
			   // Runs 30 000 ms with 1000 ms ticks; the label is whole seconds by integer
			   // division, e.g. 29 500 ms left shows 29.
			   mc = new AccountUpdataPhoneActivity.MyCount(30 * 1000, 1000);
		   }
		   // Calling start on an existing timer restarts it from the full 30 seconds.
		   mc.start();
	   }

	   /**
	    * 停止定时器
	    */
	   private void countStop() {
	       if(mc != null){
	           mc.cancel();
	           captchaBut.setEnabled(true);
	           captchaBut.setText("重新获取");
	       }
	    }
	   /**
	    * 定时器
	    */
	   class MyCount extends CountDownTimer {
		   public MyCount(long millisInFuture, long countDownInterval) {
		    super(millisInFuture, countDownInterval);
		   }
		    
			/**
			 * 定时完成之后的操作(显示按钮)
			 */
			@Override
			public void onFinish() {
				// Unlocks the button once the 30 seconds are up so a new captcha can be requested.
				captchaBut.setEnabled(true);
				captchaBut.setText("重新获取");
			}
			
			/**
			 * 定时过程中的操作(设置按钮为不可点击)
			 */    
			@Override
			public void onTick(long millisUntilFinished) {
				captchaBut.setEnabled(false);  
				// The background is cleared on every tick and onFinish does not restore it, so the
				// button has no background drawable after its first countdown.
				captchaBut.setBackgroundDrawable(null);
				captchaBut.setText("剩余" + millisUntilFinished / 1000 + "秒");
			}
	 }
	   @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Back finishes the screen explicitly, and the event is still passed to the superclass
			// afterwards.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
               finish();
			}
			return super.onKeyDown(keyCode, event);
		}

	@Override
	protected int getContentViewID() {
		return R.layout.account_phone_updata;
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling keeps onTick and onFinish from writing to captchaBut after the screen is
		// destroyed.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
		// Removes this screen from AppManager, matching the addActivity call in initView.
		AppManager.getAppManager().finishActivity(this);
	}
	

}
