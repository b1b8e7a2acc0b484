/*
 * A fragment screen that sets a new password on one Wi-Fi device, picked by the "uid" argument.
 * onCreateView loads that device's record for the current user and registers a receiver under the
 * tag "YunEditWifiPassFragment". It then builds the title bar and the two password fields. The
 * save button checks the input, packs the password into a control frame and sends it through
 * MDAction with the same tag. The receiver reads the reply to update the status banner or leave
 * the screen, and onDestroy unregisters it.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.core.MDBase;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.InputUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.io.UnsupportedEncodingException;

public class YunEditWifiPassFragment extends Fragment implements View.OnClickListener{
	
	private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiDevice;
	private Context context;
	private View view;
	private EditText password,passwordagain;
	private String uid;
	private MDAction mdAction;
	private MyReceiver receiver;
	private MicroSmartApplication wa;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private TextView ivTitleName;
	private TextView right,error_tips;
	/**
	 * Status banner: shown with error_tips text on failure or offline replies, hidden on success
	 * or event 1000.
	 */
	private LinearLayout outline;	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		wa = MicroSmartApplication.getInstance();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.editwifi_pass, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
		}
		wifiDevicesDao=new WifiDevicesDao(context);
		// If no arguments were passed, uid stays null and goes to the query as is.
		wifiDevice=wifiDevicesDao.queryOutletByUid(uid,wa.getU_id());
		
		// A receiver left from an earlier view is unregistered first, so recreating the view never
		// leaves two receivers handling the same broadcasts.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context,"YunEditWifiPassFragment");	
		mdAction=new MDAction(context, 2);
		initLayout();
		
		return view;
	}
	
	private void initLayout() {
		error_tips=(TextView) view.findViewById(R.id.error_tips);
		outline=(LinearLayout) view.findViewById(R.id.outline);
		
		ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.edit_pass);
		right = (TextView) view.findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.save);
		right.setOnClickListener(this);
		ivTitleBtnRight.setOnClickListener(this);
		password = (EditText) view.findViewById(R.id.password);
		passwordagain = (EditText) view.findViewById(R.id.passwordagain);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			String pass=password.getText().toString().trim();
			String passagain=passwordagain.getText().toString().trim();
			// Checks run in order and only the first failure shows a toast; nothing is sent then.
			// Example: "abc12345" and "abc1234" pass both empty checks, fail the second length
			// check (7 < 8), and the mismatch check is never reached.
			if("".equals(pass)){
				ToastUtil.showToast(context, R.string.pwd_null);
			}else if("".equals(passagain)){
				ToastUtil.showToast(context, R.string.surepass_null);
			}else if(pass.length()<8){
				ToastUtil.showToast(context, R.string.passlength_long);
			}else if(passagain.length()<8){
				ToastUtil.showToast(context, R.string.passlength_long);
			}else if(!pass.equals(passagain)) {
				ToastUtil.showToast(context, R.string.pass_alike);
			}else{
				// The session id stays 0 for any model other than 2.
				int sessionId=0;
				// model 2: remote connection, needs the session id
				if(SocketModel.getModel(context, wifiDevice.getUid())==2){
					sessionId=MicroSmartApplication.getInstance().getSessionId();
				}
				try {
					// Both fields are equal at this point, so sending passagain sends the typed
					// password; an encoding failure is only printed and the user sees nothing.
					byte[] data=MDBase.getwififunctionControl(wifiDevice.getUid(), sessionId, passagain);
					mdAction.mdControl(data, wifiDevice, "YunEditWifiPassFragment",true);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.ivTitleBtnLeft:
			// Leaves the screen first, then hides the soft keyboard.
			getFragmentManager().popBackStack();
			InputUtil.hideInput(getActivity());
			break;
		default:
			break;
		}
	}
	
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to -1, which matches none of the codes checked below.
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			// 处理返回的修改用户的wifi密码码数据
			if (flag == 1012) {
				if (receData != null) {
					// The result code is the byte at offset 22, read as unsigned 0–255, so the
					// reply must hold at least 23 bytes.
					int nOpcode = receData[22] & 0xFF;
					// Code 0 hides the banner, 8 and 1 show it with their message, and any other
					// code shows nothing. In every case the fields are cleared and the screen is
					// popped.
					if (nOpcode == 0) {
						outline.setVisibility(View.GONE);
						ToastUtil.showToast(context, R.string.successful);
					}else if (nOpcode == 8) {
						error_tips.setText(R.string.outline);
						ToastUtil.showToast(context, R.string.outline);
						outline.setVisibility(View.VISIBLE);
					}else if (nOpcode == 1) {
						error_tips.setText(R.string.irCodeSendFail);
						ToastUtil.showToast(context, R.string.irCodeSendFail);
						outline.setVisibility(View.VISIBLE);
					}
					password.setText("");
					passwordagain.setText("");
					getFragmentManager().popBackStack();
				} else {
					// Without a payload only the banner changes: 1001 shows check_wifi, 1002 shows
					// outline, 1000 hides it.
					if (event == 1001) {
						error_tips.setText(R.string.check_wifi);
						outline.setVisibility(View.VISIBLE);
					}
					if (event == 1000) {
						outline.setVisibility(View.GONE);
					}
					if (event == 1002) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulling the field after unregistering keeps the receiver from being unregistered twice.
		if (receiver != null) {
			// 注销广播
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		System.gc();
	}
}
