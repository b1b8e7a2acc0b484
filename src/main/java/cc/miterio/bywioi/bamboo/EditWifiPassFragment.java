/*
 * Lets the user change a device's Wi-Fi password. The two entries are checked locally, then
 * MDBase.getwififunctionControl builds a command from the confirmed text and MDAction sends it.
 * MyReceiver handles the replies. Any reply that carries a status byte clears both fields and
 * closes the fragment. Connection events that arrive without data only show or hide an inline
 * status bar. Nothing is written to the local database here.
 */
package cc.miterio.bywioi.bamboo;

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

/*
 * WIFI密码修改
 */
public class EditWifiPassFragment extends Fragment implements View.OnClickListener {

	private View view;
	private MyReceiver receiver;
	private Context context;
	/**
	 * Inline status bar, with error_tips as its message; the receiver shows or hides it depending
	 * on replies and connection events.
	 */
	private LinearLayout outline;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private TextView right, ivTitleName,error_tips;
	private EditText password, passwordagain;
	private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiDevice;
	private MicroSmartApplication app;
	private String uid;
	// 控制发送广播
	private MDAction mdAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.editwifi_pass, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		// Precondition: a record must exist for this uid, because onClick reads its uid without a
		// null check.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, app.getU_id());
		// Replaces any receiver left from an earlier view creation, so only one receiver is
		// registered under this tag.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver,context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver,context,"EditWifiPassFragment");
		// 控制发送广播
		mdAction = new MDAction(context, 2);
		initLayout();
		return view;
	}

	private void initLayout() {
		error_tips = (TextView) view.findViewById(R.id.error_tips);
		outline = (LinearLayout) view.findViewById(R.id.outline);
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
		case R.id.ivTitleBtnLeft:
			getFragmentManager().popBackStack();
			InputUtil.hideInput(getActivity());
			break;
		case R.id.right:
			// The keyboard is hidden on every save tap, whether or not validation passes.
			InputUtil.hideInput(getActivity());
			// Both entries are trimmed, so an entry of only spaces counts as empty and outer
			// spaces are never sent.
			String pass = password.getText().toString().trim();
			String passagain = passwordagain.getText().toString().trim();
			// Checks run in order and the first failure toasts and stops. E.g. "abc12345" and
			// "abc12346" are both 8 characters, so they pass both length checks but fail the
			// equality check.
			if ("".equals(pass)) {
				ToastUtil.showToast(context, R.string.pwd_null);
			} else if ("".equals(passagain)) {
				ToastUtil.showToast(context, R.string.surepass_null);
			} else if (pass.length() < 8) {
				ToastUtil.showToast(context, R.string.passlength_long);
			} else if (passagain.length() < 8) {
				ToastUtil.showToast(context, R.string.passlength_long);
			} else if (!pass.equals(passagain)) {
				ToastUtil.showToast(context, R.string.pass_alike);
			} else {
				// The session id stays 0 unless SocketModel reports mode 2 for the device, in
				// which case the application's session id is used.
				int sessionId=0;
				
					if(SocketModel.getModel(context, wifiDevice.getUid())==2){
						sessionId = MicroSmartApplication.getInstance().getSessionId();
					}
					try {
						// passagain is sent; at this point it equals pass.
						byte[] bufx = MDBase.getwififunctionControl(wifiDevice.getUid(),sessionId,passagain);
						//发送广播
						mdAction.mdControl(bufx, wifiDevice,"EditWifiPassFragment",true);
					} catch (UnsupportedEncodingException e) {
						// If encoding fails, the exception is only printed and nothing is sent.
						e.printStackTrace();
					}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the root view takes focus each time the fragment returns to the
		// front.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView, so no broadcasts reach this fragment after
		// it is destroyed.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver,context);
			receiver = null;
		}
		System.gc();
	}

	/**
	 * Reacts only to intents whose flag is 1012.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			final int event = intent.getIntExtra("event", -1);
			final int flag = intent.getIntExtra("flag", -1);
			final byte[] receData = intent.getByteArrayExtra("receData");

			if (flag == 1012) {
				if (receData != null) {
					// The 0xff mask reads byte 22 as unsigned 0–255.
					int status = 0xff & receData[22];
					switch (status) {
					// Every status branch clears both fields and pops the fragment. Status 0 hides
					// the bar; statuses 1 and 8 first show it with a message and a toast; other
					// values only clear the fields and leave.
					case 0:
						outline.setVisibility(View.GONE);
						ToastUtil.showToast(context, R.string.successful);
						password.setText("");
						passwordagain.setText("");
						getFragmentManager().popBackStack();
						break;
					case 1:
						error_tips.setText(R.string.irCodeSendFail);
						ToastUtil.showToast(context, R.string.irCodeSendFail);
						outline.setVisibility(View.VISIBLE);
						password.setText("");
						passwordagain.setText("");
						getFragmentManager().popBackStack();
						break;
					case 8:
						error_tips.setText(R.string.outline);
						ToastUtil.showToast(context, R.string.outline);
						outline.setVisibility(View.VISIBLE);
						password.setText("");
						passwordagain.setText("");
						getFragmentManager().popBackStack();
						break;
					default:
						password.setText("");
						passwordagain.setText("");
						getFragmentManager().popBackStack();
						break;
					}
				} else {
					// Without a payload, the fragment stays open: event 1001 or 1002 shows the bar
					// with a message and event 1000 hides it. Since event holds one value, at most
					// one of these checks applies.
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

}
