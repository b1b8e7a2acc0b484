/*
 * Lets the user rename a device. The device record is loaded by the "uid" argument and the current
 * user id, and its stored name pre-fills an edit field. Tapping Done builds an edit command
 * through MDBase and sends it through MDAction. MyReceiver then handles the broadcast reply and
 * writes the name to the local database only when the reply's status byte is 0. The outletName
 * field links the two steps: onClick sets it before sending and the receiver reads it when the
 * reply arrives. A popup warning is shown on open when DeviceStatusManage holds a status other
 * than 0 or 1 for the device.
 */
package cc.miterio.bywioi.bamboo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.core.MDBase;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.io.UnsupportedEncodingException;

/*
 * 编辑插座名称
 */
public class EditNameFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root view inflated in onCreateView; initLayout looks up every widget inside it, so it must
	 * be set before initLayout runs.
	 */
	private View view;
	private MyReceiver receiver;
	private Context context;
	private MicroSmartApplication app;
	private TextView right, titleleft, ivTitleName,textLength;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiDevice;
	/**
	 * outletName holds the exact text that was sent, so the receiver saves that text even if the
	 * field is edited while waiting for the reply.
	 */
	private String uid, outletName;
	private EditText titlename;

	private ImageView clearButton;

	// 状态提示
	private PopupWindow popupwindow;
	/**
	 * Popup height and offset are phoneheight scaled by 70/1136 and 120/1136 with integer
	 * division; e.g. phoneheight 1920 gives height 118 and offset 202.
	 */
	private int phonewidth, phoneheight;
	private View customView;
	// 控制发送广播
	private MDAction mdAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is kept as the context for the DAO, MDAction and the receiver
		// registration, so onCreate must run before onCreateView.
		context = getActivity();
		app = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.editname, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
		}
		// 控制发送广播
		mdAction = new MDAction(context, 1);
		// Unregisters any receiver left from an earlier view creation, so at most one receiver is
		// registered under this tag.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver,context);
			receiver = null;
		}
		receiver = new MyReceiver();
		// The tag registered here is the same string that onClick passes to mdControl.
		BroadcastUtil.recBroadcast(receiver,context,"EditNameFragment");

		phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
		// 网络连接状态提示
		customView = LayoutInflater.from(context).inflate(R.layout.outline,null);
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, phoneheight * 70 / 1136);
		wifiDevicesDao = new WifiDevicesDao(context);
		// Precondition: a record must exist for this uid, because initLayout and the status lookup
		// below call methods on it without a null check.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, app.getU_id());
		initLayout();
		// 状态提示
		Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
		if (status != null && status != 0 && status != 1) {
			popupwindow.setFocusable(true);
			popupwindow.showAtLocation(customView, Gravity.TOP, 0, phoneheight * 120 / 1136);
			// Touching the popup dismisses it. The listener returns false, so the touch is not
			// consumed and the cancel icon still gets its click.
			customView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
					}
					return false;
				}
			});
			ImageView cancel = (ImageView) customView.findViewById(R.id.cancelout);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
					}

				}
			});
		}
		return view;
	}

	private void initLayout() {
		clearButton = (ImageView) view.findViewById(R.id.clearButton);
		clearButton.setOnClickListener(this);

		titlename = (EditText) view.findViewById(R.id.titlename);
		titlename.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean b = false;
				// Only the IME "next" action is consumed: it hides the keyboard and returns true.
				// Every other action returns false and keeps its default handling.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
					}
					b = true;
				}
				return b;
			}
		});
		// A null or empty stored name falls back to the default name resource.
		if (wifiDevice.getName() != null && !wifiDevice.getName().equals("")) {
			titlename.setText(wifiDevice.getName());
		} else {
			titlename.setText(R.string.bamboo);
		}
		
		// The shared title bar is set to show the text buttons (done and cancel) and to hide both
		// image buttons.
		right = (TextView) view.findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.done);
		right.setOnClickListener(this);
		titleleft = (TextView) view.findViewById(R.id.titleleft);
		titleleft.setVisibility(View.VISIBLE);
		titleleft.setText(R.string.cancel);
		titleleft.setOnClickListener(this);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.edit_name);
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			outletName = titlename.getText().toString();
			// The session id stays 0 unless SocketModel reports mode 2 for this device, in which
			// case the application's session id is put into the command.
			int sessionId=0;
				try {
					if(SocketModel.getModel(context, wifiDevice.getUid())==2){
						sessionId = MicroSmartApplication.getInstance().getSessionId();
					}
					byte[] buf1 = MDBase.getEditDeviceInfoControl(wifiDevice.getUid(),sessionId,outletName);
				 //发送广播
					mdAction.mdControl(buf1, wifiDevice,"EditNameFragment",true);
				} catch (UnsupportedEncodingException e) {
					// If encoding fails, the exception is only printed and nothing is sent.
					e.printStackTrace();
				}
			
			break;
		case R.id.titleleft:
			// Cancel pops the fragment and then hides the keyboard; peekDecorView can return null,
			// so the window token is read only when a decor view exists.
			getFragmentManager().popBackStack();
			View view = getActivity().getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			break;
		case R.id.clearButton:
			// Clearing only empties the field; nothing is sent until Done is tapped.
			titlename.setText("");
			break;
		}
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
	 * Reacts only to intents whose flag is 1012; any other flag is ignored.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			final int event = intent.getIntExtra("event", -1);
			if (flag == 1012) {
				if (receData != null) {
					// The 0xff mask reads byte 22 as unsigned 0–255; e.g. a byte of -1 becomes
					// 255, which falls to the default case and does nothing.
					int status = 0xff & receData[22];
					switch (status) {
					case 0:
						// Success needs both status 0 from the device and a return of 0 from the
						// database update; any other return shows the failure toast and the
						// fragment stays open.
						int info = wifiDevicesDao.updYunDuoName(wifiDevice.getUid(), outletName);
						if (info == 0) {
							ToastUtil.showToast(context, R.string.successfullySet);
							getFragmentManager().popBackStack();
							View view = getActivity().getWindow().peekDecorView();
							if (view != null) {
								InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
							}
						} else {
							ToastUtil.showToast(context, R.string.failSet);
						}
						break;
					case 1:
						ToastUtil.showToast(context, R.string.failSet);
						break;
					default:
						break;
					}
				} else {
					// Without a payload, only event 1015 shows a failure toast; other events are
					// ignored.
					if (event == 1015) {
						ToastUtil.showToast(context, R.string.failSet);
					}
				}
			}
		}
	}

}
