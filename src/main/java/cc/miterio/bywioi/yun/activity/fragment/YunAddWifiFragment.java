/*
 * Asks for the Wi-Fi password of a network whose name is passed in the arguments, then submits it
 * to the device. onCreateView reads uid, name and type, looks up the device and sets up the title
 * bar, where the left text cancels and the right text submits. Submitting builds a password
 * control frame with MDBase and sends it through MDAction only when type is 3. It then pops back
 * to the YunSetFragment entry and hides the keyboard.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.core.MDBase;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.InputUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.io.UnsupportedEncodingException;

public class YunAddWifiFragment extends Fragment implements View.OnClickListener {
	private Context context;
	private View view;
	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private TextView titleleft;
	private TextView ivTitleName;
	private TextView right;
	private EditText wifipassword;
	private String name;
	private int type;
	private String uid;
	private WifiDevicesDao wifiDevicesDao;
	private MicroSmartApplication microSmartApplication;
	private WifiDevices wifiDevice;
	private MDAction mdAction;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		this.microSmartApplication = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.addwifi, null);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
			name = bundle.getString("name");
			// A missing type becomes -1, which sends nothing on submit.
			type = bundle.getInt("type", -1);
		}
		mdAction = new MDAction(context, 2);
		wifiDevicesDao = new WifiDevicesDao(context);
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, microSmartApplication.getU_id());
		initView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	private void initView() {
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);
		titleleft = (TextView) view.findViewById(R.id.titleleft);
		titleleft.setVisibility(View.VISIBLE);
		titleleft.setText(R.string.cancel);
		titleleft.setOnClickListener(this);
		right = (TextView) view.findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.txt_add);
		right.setOnClickListener(this);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(getString(R.string.editPass));
		wifipassword = (EditText) view.findViewById(R.id.wifipassword);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			int pas = 0;
			// The password is trimmed, so leading or trailing spaces are dropped; an empty field
			// still submits.
			String pass=wifipassword.getText().toString().trim();
			try {
				// Session id is 0 unless SocketModel reports mode 2 for this device.
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
					pas = MicroSmartApplication.getInstance().getSessionId();
				}
				byte[] md = MDBase.getsubmitwifipassControl(
						wifiDevice.getUid(), pas, name, pass);
				if (type == 3) {
					// Only type 3 sends, and the reply is addressed to the
					// YunNetworkStatusFragment action rather than to this fragment.
					mdAction.mdControl(md, wifiDevice, "YunNetworkStatusFragment",true);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Flag 0 pops every entry above YunSetFragment but keeps that entry, and this runs
			// whether or not anything was sent.
			getFragmentManager().popBackStack("YunSetFragment",0);
			// The local view shadows the field; the decor view supplies the window token needed to
			// close the keyboard.
			View view = getActivity().getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getActivity().
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;
		case R.id.titleleft:
			// Cancel pops only this fragment's back stack entry and sends nothing.
			this.getFragmentManager().popBackStack();
			InputUtil.hideInput(getActivity());
			break;

		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
