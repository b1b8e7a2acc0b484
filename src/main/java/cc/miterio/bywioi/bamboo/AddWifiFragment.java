/*
 * Asks for a Wi-Fi password for the network name passed in the arguments and sends it to the
 * device as a password packet. onCreateView reads uid, name and type, looks up the device for that
 * uid and the current user, and builds the title bar. The add button sends the packet only when
 * type is 3, then returns to the "BamSetFragment" back stack entry and hides the keyboard. Cancel
 * pops one entry and hides the input.
 */
package cc.miterio.bywioi.bamboo;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * @description  添加音乐云服务器WiFi 模块账号和密码
 * 
 */
public class AddWifiFragment extends Fragment implements OnClickListener{
	private View view;
	private Context context;
	private TextView ivTitleName;
	private TextView titleleft;
	private TextView right;
	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private String uid;
	private String name;
	/**
	 * Defaults to -1 when the argument is missing, in which case nothing is sent.
	 */
	private int type;
	private WifiDevices wifiDevice;
    private EditText wifipassword;
    private WifiDevicesDao wifiDevicesDao;
    private MDAction mdAction;
    private MicroSmartApplication wa;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		wa=MicroSmartApplication.getInstance();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.addwifi, null);
		Bundle bundle=getArguments();
		if(bundle!=null){
			uid=bundle.getString("uid");
			name=bundle.getString("name");
			type=bundle.getInt("type",-1);
		}
		mdAction=new MDAction(context, 2);
		wifiDevicesDao= new WifiDevicesDao(context);
		// Queried once here; the add button reads its uid.
		wifiDevice=wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		initView();
		return view;
	}
	private void initView() {
		ivTitleBtnLeft=(ImageButton) view.findViewById(R.id.ivTitleBtnLeft);//左边返回键
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight=(ImageButton) view.findViewById(R.id.ivTitleBtnRight);// 右边键
		ivTitleBtnRight.setVisibility(View.GONE);
		titleleft=(TextView) view.findViewById(R.id.titleleft);//左边返回键
		titleleft.setVisibility(View.VISIBLE);
		titleleft.setText(R.string.cancel);
		titleleft.setOnClickListener(this);
		right=(TextView) view.findViewById(R.id.right);//右边添加键
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.txt_add);
		right.setOnClickListener(this);
		ivTitleName=(TextView) view.findViewById(R.id.ivTitleName);//名字
		ivTitleName.setText(getString(R.string.editPass));
		wifipassword=(EditText) view.findViewById(R.id.wifipassword);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleleft:
			getFragmentManager().popBackStack();
			InputUtil.hideInput(getActivity());
			break;
		case R.id.right:
			// Leading and trailing spaces are trimmed from the password, and an empty password is
			// still packed.
			String pass=wifipassword.getText().toString().trim();
			try {
				int model = 0;
				// Model 2 puts the session id into the packet; otherwise 0 is used.
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
					model=MicroSmartApplication.getInstance().getSessionId();
				}
				byte [] submitwifipassControl=MDBase.getsubmitwifipassControl(wifiDevice.getUid(), model, name, pass);
				// Only type 3 sends, with replies tagged "NetworkStatusFragment"; for any other
				// type the packet is built but not sent.
				if(type!=1){
					if(type==3){
						mdAction.mdControl(submitwifipassControl, wifiDevice, "NetworkStatusFragment", true);
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// This runs even when encoding fails; flags 0 pops the entries above "BamSetFragment"
			// but keeps that entry.
			getFragmentManager().popBackStack("BamSetFragment", 0);
			// peekDecorView can return null, so the keyboard is hidden only when there is a view
			// to take a window token from.
			View view = getActivity().getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager manager =  (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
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
