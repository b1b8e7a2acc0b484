/*
 * Sets a new password using a user id and an SMS id passed in by an earlier step through the
 * Intent extras "u_id" and "smsId". onclickNext checks that both fields are filled and match. It
 * then posts the decrypted u_id, the smsId and the encrypted new password. infoCallBack reports
 * the result, and on code 0 it opens MainActivity. The progress dialog is created on the first
 * submit and reused.
 */
package cc.miterio.bywioi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import cc.miterio.bywioi.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ResetpwdActivity extends Activity{

	@ViewInject(R.id.confirm_safety) private Button confirm_safety;
	@ViewInject(R.id.input_new_pwd) private EditText input_new_pwd;
	@ViewInject(R.id.input_check_pwd) private EditText input_check_pwd;
	/**
	 * The server base joined to the password-change path.
	 */
	private static final String alter_password = Constant.WEB+Constant.ALTER_PASSWORD;
	
	/**
	 * Saved in onCreate and read only when the form is submitted.
	 */
	private Intent intent;
	private Context context;
	private ProgressDialog proDialog;
	/**标题栏相关*/
	@ViewInject(R.id.resetPwdtitle) private ViewGroup resetPwdtitle;
	@ViewInject(R.id.ivTitleBtnLeft) private ImageButton ivTitleBtnLeft; 
	@ViewInject(R.id.ivTitleName)private TextView ivTitleName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwd);
		AppManager.getAppManager().addActivity(this);
		context = this;
		// Must run before the title setup below, which uses the injected title views and binds
		// onclickNext.
		ViewUtils.inject(this);
		
		PhoneUtil.setLinearLayoutTitleHeight(this, resetPwdtitle, 96, -1);
		intent = this.getIntent();
		
		ivTitleBtnLeft.setImageResource(R.drawable.title_btn_back);
		ivTitleBtnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ivTitleName.setText(R.string.reset_pwd);
	}
	
	@OnClick({R.id.confirm_safety})
	public void onclickNext(View v){
		String pwd = input_new_pwd.getText().toString().trim();
		String pwdBrk = input_check_pwd.getText().toString().trim();
		// The checks run in order and stop at the first failure: first field empty, second field
		// empty, then mismatch. Length and character checks are not made here.
		if(TextUtils.isEmpty(pwd))
			ToastUtil.showToast(context, R.string.firstPwdNull);
		else if(TextUtils.isEmpty(pwdBrk))
			ToastUtil.showToast(context, R.string.secondPwdNull);
		else if(!pwd.equals(pwdBrk))
			ToastUtil.showToast(context, R.string.secondPwdWrong);
		else{

			if(proDialog == null)
				proDialog = new ProgressDialog(this);
			proDialog.setCancelable(true);
			proDialog.show();
			RequestParams params = new RequestParams("UTF-8");
			// The u_id extra arrives encrypted and is decrypted with AESutil.Decode2str before
			// sending, while the new password is encrypted with Encode2str. A missing extra is
			// passed to Decode2str as null.
			params.addQueryStringParameter("u_id", AESutil.Decode2str(intent
					.getStringExtra("u_id"), ""));
			params.addQueryStringParameter("smsId", intent.getStringExtra("smsId"));
			params.addQueryStringParameter("newPassword", AESutil.Encode2str(pwd, ""));
			
			HttpRequest.getInstance().sendPostRequest(infoCallBack,
					alter_password, params);
		}
	}
	
	/**
	 * Dismisses the dialog first in every case. Codes other than 0, 1 and -1 give the user no
	 * feedback.
	 */
	BaseRequestCallBack<JSONObject> infoCallBack = new BaseRequestCallBack<JSONObject>(
			JSONObject.class) {

		@Override
		public void successCallBack(JSONObject json) {
			proDialog.dismiss();
			// fastjson's getIntValue yields 0 when "code" is absent, so such a reply takes the
			// success path.
			int code = json.getIntValue("code");
			switch (code) {
			case 0:// 修改成功
				ToastUtil.show(context, R.string.success_pwd_revise,
						Toast.LENGTH_LONG);
				Intent skipIntent = new Intent();
				skipIntent.setClass(context, MainActivity.class);
				// MainActivity is started without finishing this screen, so the reset form stays
				// in the back stack.
				startActivity(skipIntent);
				break;
			case 1:
				ToastUtil.show(context, R.string.fail_pwd,
						Toast.LENGTH_LONG);
				break;
			case -1:
				ToastUtil.show(context,R.string.serverBusy_lateronGetInfo,Toast.LENGTH_LONG);
				break;
			default:
				break;
			}
		}

		@Override
		public void failureCallBack(String result) {
			ToastUtil.show(context,R.string.serverBusy_lateronGetInfo,Toast.LENGTH_LONG);
			proDialog.dismiss();
		}
	};
	
	
	@Override
	protected void onDestroy() {
		// Pairs with the addActivity call in onCreate.
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
