/*
 * Lets the user set a new Wi-Fi password on a device. Tapping save checks that both fields are
 * filled, each has at least eight characters after trimming, and the two match. It then builds the
 * command with MDBase and sends it through MDAction on Constant.EditWifiPassActivity. The reply
 * comes back as a broadcast on that action to MyReceiver, which shows success or failure and
 * closes the screen, or only updates the error banner for events that carry no reply bytes.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.core.MDBase;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.io.UnsupportedEncodingException;

public class EditWifiPassActivity extends BaseFragmentActivity implements View.OnClickListener{
private ImageButton ivTitleBtnLeft,ivTitleBtnRight;
private TextView ivTitleName,right;
private Context context;
private EditText password,passwordagain;
private MDAction mdAction;
private WifiDevices wifiDevice;
private MyReceiver myReceiver;
private LinearLayout outline;
private TextView error_tips;

	@Override
	protected int getContentViewID() {
		return R.layout.editwifi_pass;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context=EditWifiPassActivity.this;
		AppManager.getAppManager().addActivity(this);
		initLayout();
		mdAction=new MDAction(context,2);
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		// Drops any earlier receiver before registering a new one, so replies are never handled
		// twice.
		if (myReceiver != null) {
			BroadcastUtil.unregisterBroadcast(myReceiver, context);
			myReceiver=null;
		}
		myReceiver = new MyReceiver();
		BroadcastUtil.recBroadcast(myReceiver, context, Constant.EditWifiPassActivity);
	}

	private void initLayout() {
		error_tips=(TextView) findViewById(R.id.error_tips);
		outline=(LinearLayout) findViewById(R.id.outline);
		ivTitleBtnRight=  (ImageButton) findViewById(R.id.ivTitleBtnRight);
		// The right image button is hidden, and the text view right acts as the save button.
		ivTitleBtnRight.setVisibility(View.GONE);
		ivTitleBtnLeft=(ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName=(TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.edit_pass);
		right=(TextView) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.save);
		right.setOnClickListener(this);
		ivTitleBtnRight.setOnClickListener(this);
		password=(EditText) findViewById(R.id.password);
		passwordagain=(EditText) findViewById(R.id.passwordagain);
		
	
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.right://点击保存按钮
			// Trimming means surrounding spaces neither fill a field nor count toward its length,
			// so a field of only spaces counts as empty.
			String pass=password.getText().toString().trim();
			String passagain=passwordagain.getText().toString().trim();
			// The checks run in order, and the first failing one shows its message and stops, so
			// empty fields are reported before length or mismatch.
			if("".equals(pass)){
				ToastUtil.showToast(context, R.string.pwd_null);
				break;
			}
			if("".equals(passagain)){
				ToastUtil.showToast(context, R.string.surepass_null);
				break;
			}
			if(pass.length()<8){
				ToastUtil.showToast(context, R.string.passlength_long);
				break;
			}
			if(passagain.length()<8){
				ToastUtil.showToast(context, R.string.passlength_long);
				break;
			}
			// The trimmed second entry is the one sent, and at this point it equals the first.
			if(pass.equals(passagain)){
				int wifimodel = SocketModel.getModel(context, wifiDevice.getUid());
				int sessionId = 0;
				// A session id is included only for model 2 devices; otherwise 0 is sent.
				if (wifimodel == 2) {
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				try {
					byte[] md=MDBase.getwififunctionControl(wifiDevice.getUid(), sessionId, passagain);
					mdAction.mdControl(md, wifiDevice, Constant.EditWifiPassActivity,true);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else{
				ToastUtil.showToast(context, R.string.pass_alike);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(myReceiver, context);
		AppManager.getAppManager().finishActivity(this);
	}
	
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// event is only consulted when the broadcast carries no reply bytes.
			int event = intent.getIntExtra("event",-1);
			int flag=intent.getIntExtra("flag", -1);
			// Only flag 1012 broadcasts are handled, and all others are ignored.
			if (flag == 1012) {
				byte[] receData = intent.getByteArrayExtra("receData");
				if(receData!=null){
					// Status 0 is success, 8 is device offline, and 1 shows the send-failure text;
					// the failures are also toasted, as the screen closes below. Any other value
					// leaves the banner unchanged.
					int status = receData[22] & 0xff;
					if (status == 0) {
						outline.setVisibility(View.GONE);
						ToastUtil.showToast(context, R.string.successful);//操作成功
					} else if (status ==8) {
						error_tips.setText(R.string.outline);//设备不在线
						ToastUtil.showToast(context, R.string.outline);
						outline.setVisibility(View.VISIBLE);
					}else if(status==1){
						error_tips.setText(R.string.irCodeSendFail);
						ToastUtil.showToast(context, R.string.irCodeSendFail);
						outline.setVisibility(View.VISIBLE);
					}
					// Any reply that carries data, whatever its status, clears both fields and
					// closes the screen.
					password.setText("");
					passwordagain.setText("");
					finish();
				}else{
					// Without reply bytes the screen stays open: 1001 and 1002 show the banner
					// with their text, 1000 hides it, and other events change nothing.
					if(event==1001){
						error_tips.setText(R.string.check_wifi);
						outline.setVisibility(View.VISIBLE);
					}
					if(event==1000){
						outline.setVisibility(View.GONE);
					}
					if(event==1002){
						error_tips.setText(R.string.outline);//设备不在线
						outline.setVisibility(View.VISIBLE);
					}
				}
			}
			
		}
		
	}

}
