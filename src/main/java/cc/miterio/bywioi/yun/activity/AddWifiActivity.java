/*
 * Takes a Wi-Fi password for the network named in the "name" extra and sends it to the device in
 * the "wifiDevices" extra. initView reads the extras and builds one MDAction, then wires the title
 * bar: the right text view submits and the left one cancels. On submit,
 * MDBase.getsubmitwifipassControl packs the device uid, a session id, the network name and the
 * password into a byte command. MDAction.mdControl sends it with an action chosen by the "type"
 * extra, and then the screen closes.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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

/**
 * 输入WIFI密码界面
 */
public class AddWifiActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Context context;
	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private TextView ivTitleName;
	private WifiDevices wifiDevices;
	private String name;
	private MyReceiver receiver;
	private TextView titleleft;
	private TextView right;
	private EditText wifipassword;
	/**
	 * Comes from the "type" extra and is -1 when absent; 1 sends with Constant.config_action, 3
	 * with Constant.yunduoWifiSet_action, and any other value sends nothing.
	 */
	private int type;
	private MDAction mdAction;

	@Override
	protected int getContentViewID() {
		return R.layout.addwifi;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		name = getIntent().getStringExtra("name");
		wifiDevices = (WifiDevices) getIntent().getSerializableExtra("wifiDevices");
		type = getIntent().getIntExtra("type", -1);
		// Built once per screen and reused by each submit in onClick.
		mdAction=new MDAction(context, 2);
		receiver = new MyReceiver();
		initView();
	}

	private void initView() {
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		// The image buttons are hidden because the text views titleleft and right act as cancel
		// and add instead.
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);
		titleleft = (TextView) findViewById(R.id.titleleft);
		titleleft.setVisibility(View.VISIBLE);
		titleleft.setText(R.string.cancel);
		titleleft.setOnClickListener(this);
		right = (TextView) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.txt_add);
		right.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(getString(R.string.editPass));
		wifipassword=(EditText) findViewById(R.id.wifipassword);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleleft:
			finish();
			break;
		case R.id.right:
			// Trimming means a password of only spaces counts as empty, so it only shows the
			// input_pwd toast and leaves the screen open.
			String pass=wifipassword.getText().toString().trim();
			if(pass==null || "".equals(pass)){
				ToastUtil.showToast(context, R.string.input_pwd);
			}else{
				try {
					// The session id stays 0 unless SocketModel reports mode 2 for this device
					// uid; then the application's current session id goes into the command.
					int sessionid = 0;
					int DevMode = SocketModel.getModel(context, wifiDevices.getUid());
					if (DevMode == 2) {
						sessionid = MicroSmartApplication.getInstance()
								.getSessionId();
					}
					byte[] md = MDBase.getsubmitwifipassControl(wifiDevices.getUid(),sessionid,name, pass);
					if(type==1){
					   mdAction.mdControl(md, wifiDevices, Constant.config_action, true);
					}else{
						if(type==3){
							mdAction.mdControl(md, wifiDevices, Constant.yunduoWifiSet_action, true);
						}
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Runs after a send, after an encoding failure and after an unmatched type alike,
				// so the screen closes in every non-empty case.
				finish();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from AppManager's list, pairing with addActivity in initView.
		AppManager.getAppManager().finishActivity(this);
		BroadcastUtil.unregisterBroadcast(receiver, context);
	}

	private final class MyReceiver extends BroadcastReceiver {
 
		@Override
		public void onReceive(Context context, Intent intent) {
	    
		}
	} 
}
