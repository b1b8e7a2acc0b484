/*
 * A form for naming a new play list on a device; it sends a ResManageList request and, when the
 * device answers Success for AddList, opens that list's song screen. onCreateView reads uid and
 * From, registers MyReceiver under the string "BamAddSongListFragment", looks up the device and
 * builds the form. The done button checks that the name has 1 to 15 characters, builds the request
 * with JNBase and sends it through JNAction, tagged with that same string. MyReceiver parses the
 * JSON carried in the reply bytes and, on success, replaces this screen with BamSongsFragment.
 * onDestroy unregisters the receiver.
 */
package cc.miterio.bywioi.bamboo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.InputUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.bo.MySongList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建播放列表页面（竹子机器人）
 */
public class BamAddSongListFragment extends Fragment implements View.OnClickListener{
	
	private View view;
	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private TextView ivTitleName;
	private TextView right;
	private TextView titleleft;
	private EditText titlename;
	private Context context;
	private MicroSmartApplication wa;
	private JNAction jnAction;
	private MyReceiver receiver;
	private JNBase jnBase=new JNBase();
	/**
	 * Nothing in this class adds to it, so the request always carries an empty song list.
	 */
	private List<MySongList> datalist=new ArrayList<MySongList>();
	private String uid;
	private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiDevice;
	private TextView textLength;

	/**
	 * Taken from the arguments and forwarded to BamSongsFragment, where its being null or not also
	 * picks deviceType.
	 */
	private String From;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		wa=MicroSmartApplication.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.addsonglist, null);
		Bundle bundle=getArguments();
		if (bundle!=null) {
			uid=bundle.getString("uid");
			From=bundle.getString("From");
		}
		jnAction=new JNAction(context);
		// If the view is built again for the same instance, the earlier registration is dropped
		// first, so only one receiver listens.
		if (receiver!=null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver=null;
		}
		receiver=new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, "BamAddSongListFragment");
		wifiDevicesDao=new WifiDevicesDao(context);
		wifiDevice=wifiDevicesDao.queryOutletByUid(uid,wa.getU_id());
		initLayout();
		return view;
	}

	private void initLayout() {
		textLength=(TextView) view.findViewById(R.id.textLength);
		titlename=(EditText) view.findViewById(R.id.titlename);
		//计算输入框内的字数
		titlename.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows the current length over 15, e.g. "7/15", and keeps counting
				// past the limit, e.g. "18/15".
				int leng=s.length();
				textLength.setText(leng+"/"+"15");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				int leng=s.length();
				// Over 15 or emptied input only raises a toast; the limit is enforced by the done
				// button, not here.
				if (leng>15) {
					ToastUtil.showToast(context, getString(R.string.overstep));
				}else if (leng==0) {
					ToastUtil.showToast(context, getString(R.string.inputName));
				}else {
					textLength.setText(leng+"/"+"15");
				}
				
			}
		});
		right=(TextView) view.findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.done);
		right.setOnClickListener(this);
		titleleft=(TextView) view.findViewById(R.id.titleleft);
		titleleft.setVisibility(View.VISIBLE);
		titleleft.setText(R.string.cancel);
		titleleft.setOnClickListener(this);
		
		ivTitleName=(TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.newSong);
		ivTitleBtnLeft=(ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight=(ImageButton) view.findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			String ListIndexNew = titlename.getText().toString();
			// Empty or over-long names stop here with a toast and nothing is sent, e.g. a
			// 16-character name.
			if (ListIndexNew.length()==0) {
				ToastUtil.showToast(context, getString(R.string.inputName));
				return;
			}
			if (ListIndexNew.length()>15) {
				ToastUtil.showToast(context, getString(R.string.overstep));
				return;
			}
			int sessionId = 0;
			// sessionId stays 0 unless SocketModel reports mode 2 for this device, in which case
			// the application's session id is used.
			if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			// The request names the "MusicList" resource and the new list name; the remaining
			// fixed arguments are passed as they stand.
			byte[] jn = jnBase.getManageListes(wifiDevice.getUid(), sessionId, 1, "MusicList", ListIndexNew, 1,4, datalist, "", "");
			// The tag matches the receiver registration string used in onCreateView.
			jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice,"BamAddSongListFragment", true,4);
			break;
		case R.id.titleleft:
			getFragmentManager().popBackStack();
			// Cancel pops this form and hides the keyboard.
			InputUtil.hideInput(getActivity()); 
			break;
		default:
			break;
		}
	}	
	
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing flag reads as -1; only flag 1016 is handled, and every other broadcast is
			// ignored.
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData=intent.getByteArrayExtra("receData");
			intent.getIntExtra("value", -1);
			if (flag==1016) {
				if (receData!=null) {
					// The byte at offset 22 is read unsigned (0 to 255), and only 0 goes on to
					// parse the reply.
					int status=receData[22]&0xff;
					if (status==0) {
						try {
							// Counts the bytes from offset 22 to the end, e.g. 78 for a 100-byte
							// packet.
							int playloadLength=receData.length-22;
							String ss=StringUtil.bytesToStringSec(receData,playloadLength,22);
							JSONObject object = new JSONObject();
							JSONObject 	jsonObject = new JSONObject();
							// Malformed text throws JSONException, which the catch below only
							// logs.
							object =new JSONObject(ss);
							String re = StringUtil.getJSONHead(receData);
							// Only replies whose head matches RESMANAGELIST are handled; any other
							// reply reaching this receiver is dropped.
							if (re.equals(JsCmdHead.RESMANAGELIST)) {
									 jsonObject = object.getJSONObject("ResManageList");
									 String Status=jsonObject.getString("Status");
									 // Any Status other than "Success" shows a failure toast; a
									 // Success with another OperateType does nothing.
									 if (Status.equals("Success")) {
										 String OperateType=jsonObject.getString("OperateType");
										 if (OperateType.equals("AddList")) {
											/* 初始化一个Fragment  */
												BamSongsFragment second = new BamSongsFragment();
												Bundle bundle=new Bundle();
												bundle.putString("uid", wifiDevice.getUid());
												// The new list's title is re-read from the edit
												// text, trimmed.
												bundle.putString("title", titlename.getText().toString().trim());
												bundle.putString("frag", "BamAddSongListFragment");
												bundle.putString("From", From);
												// a list opened from the Bamboo source screen carries From; the YunDuo one does not
												bundle.putString("deviceType", From != null ? "bamboo" : "yunduo");
												second.setArguments(bundle);
												/** 
												 * 获取Support包的管理器  
												 */  
												FragmentManager fm = getActivity().getSupportFragmentManager(); 
												/** 
												 * 获取一个Fragment的具体操作 
												 */  
												FragmentTransaction ft = fm.beginTransaction();  
												/** 
												 * 把原来显示的Fragment替换为后面这个 
												 */  
												ft.replace(R.id.id_content, second);  
												// Replace removes this form from the container, and
												// the back stack entry lets back bring it back.
												ft.addToBackStack("BamSongsFragment");
												ft.commit();
												// Hides the keyboard using the decor view's window
												// token, only when the window already has a decor
												// view.
												View view =getActivity().getWindow().peekDecorView();
										        if(view!=null){
										        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
										        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
										        }
										 }
									 }else {
										 ToastUtil.showToast(context, getString(R.string.irCodeSendFail));
									}
							} 
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} 
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver!=null) {
			// The registration lasts from onCreateView until here, so replies can arrive as long
			// as the fragment exists.
			BroadcastUtil.unregisterBroadcast(receiver,context);
			receiver=null;
		}
		System.gc();
	}
}
