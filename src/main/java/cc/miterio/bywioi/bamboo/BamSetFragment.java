/*
 * Drives a device's settings screen: onCreateView loads the device record by the uid argument,
 * registers a broadcast receiver and paints three on/off toggles from the stored settings row, and
 * onResume asks the device for its table data and, after a delay, its battery level. Tapping a
 * toggle sends a control packet and records which toggle is pending in type; the receiver's
 * matching reply then flips that toggle's image and flag and writes the new code to YunSetDao. The
 * prompt, night and playPower flags (1 on, 0 off) are the shared state both paths read. The other
 * rows open sub-fragments in the same container, or confirm a reset or removal of the device.
 */
package cc.miterio.bywioi.bamboo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.core.MDBase;
import cc.miterio.bywioi.core.RSAction;
import cc.miterio.bywioi.core.RSBase;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.bo.YunSet;
import cc.miterio.bywioi.yun.dao.BroadcastChildDao;
import cc.miterio.bywioi.yun.dao.DeviceNewStatusDao;
import cc.miterio.bywioi.yun.dao.YunMusicVersionDao;
import cc.miterio.bywioi.yun.dao.YunSetDao;
import cc.miterio.bywioi.yun.himalayas.dao.CurrentplayDao;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasAttentionDao;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasSubscibeDao;

import org.json.JSONException;
import org.json.JSONObject;

public class BamSetFragment extends Fragment implements OnClickListener{

	/**
	 * Row containers found in initLayout; outline is the error banner whose text is error_tips,
	 * and progress_bar is the row shown while the battery level loads.
	 */
	private LinearLayout deleteDevice,editName,outline,networkstatus,u_status,wifi_function,softupdate,progress_bar,recover,closePower;
	private View view; // 应用页面
	private TextView  deviceName,ivTitleName,error_tips,electric;
	private String uid;
	private ImageButton ivTitleBtnLeft;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	private ImageView newVersion,prompt_control,dlna_control,isPlayWhenPower_control;
	private Context context;
	private ProgressBar progressbar;
	private JNAction jnAction;
	private MDAction mdAction;
	private ReadTablesAction readTablesAction;
	private YunSetDao yunSetDao;
	private RSAction rsAction;
	private MyReceiver receiver;
	/**
	 * Pending toggle for the next 1012 reply: 1 prompt sound, 3 the dlna row, 4 play on power-up.
	 * prompt, night and playPower mirror the three switches as 1 on or 0 off, while startaudio,
	 * dlna and isPlayWhenPower hold the device code last written for each.
	 */
	private Toast toast;
	private MicroSmartApplication wa;
	private int type = 0,prompt=0,statues=0,night=0,playPower=0,startaudio=0,ap=0,dlna=0,isPlayWhenPower=0;
	private RSBase base = new RSBase();
	/**
	 * Full-screen progress overlay shown while a toggle command is in flight; the receiver
	 * dismisses it on any 1012 reply.
	 */
	private PopupWindow popupWindow;
	private View progress_view;
	/**
	 * Zero unless the socket model for this device is 2, in which case the application's session
	 * id goes into every control packet.
	 */
	private int sessionId;
	private JNBase jnBase =new JNBase();
	private DeviceNewStatusDao deviceNewStatusDao;
	/**
	 * Separate from popupWindow: a top banner built from R.layout.outline, shown by the receiver
	 * on event 0x0104.
	 */
	private PopupWindow popupwindow;
	private View customView;
	private int phonewidth,phoneheight;
	/**
	 * Ensures the 0x0104 banner is shown at most once per fragment instance.
	 */
	private boolean isFirst=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		wa = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,@Nullable ViewGroup container, @Nullable
	Bundle savedInstanceState) {
		// The uid must arrive in the arguments before the device lookup below, since it is the key
		// used with the signed-in user id.
		view = inflater.inflate(R.layout.bamset, null);
		Bundle bundle = getArguments(); // 获取父类活动中传进来的值
		if(bundle != null){
			uid = bundle.getString("uid");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid,wa.getU_id());
		//注册广播
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver,context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context,"BamSetFragment");
		jnAction = new JNAction(context);
		mdAction = new MDAction(context,2);
		readTablesAction = new ReadTablesAction(context);
		yunSetDao = new YunSetDao(context);
		rsAction = new RSAction(context);
		deviceNewStatusDao = new DeviceNewStatusDao(context);
		progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
		popupWindow=new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context);
		phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
		customView = LayoutInflater.from(context).inflate(R.layout.outline, null);
		// Banner height scales 70 units of a 1136-unit screen to the real height, so a 2272-pixel
		// screen gives a 140-pixel banner.
		popupwindow = new PopupWindow(customView, LayoutParams.MATCH_PARENT, phoneheight*70/1136);
		sessionId=0;
		if(SocketModel.getModel(context, wifiDevice.getUid())==2){
			sessionId=MicroSmartApplication.getInstance().getSessionId();
		}
		// initLayout must run before refresh, because refresh writes into the views that
		// initLayout binds.
		initLayout();
		refresh();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Asks for tables 11, 4 and 0 under the "BamSetFragment" tag, so any replies arrive
		// through this fragment's receiver.
		int[] tablesNos = {11,4,0};
		readTablesAction.read(tablesNos, wifiDevice.getUid(), "BamSetFragment");
		// The battery request waits 1500 ms after the table read; its reply comes back as flag
		// 1016 and fills the electric text.
		new Handler().postDelayed(new Runnable() {
			// This runnable keeps its own session id and recomputes it when it runs, so a change
			// of socket model during the delay is picked up.
			int sessionId=0;
			@Override
			public void run() {
				if(SocketModel.getModel(context, wifiDevice.getUid())==2){
					sessionId=MicroSmartApplication.getInstance().getSessionId();
				}
				byte[] controlMsg = jnBase.getStatus(wifiDevice.getUid(),sessionId,"ElectricQuantity");
				jnAction.jnControl(JsCmdHead.RESSTATUS,controlMsg, wifiDevice, "BamSetFragment",true,4);
			}
		}, 1500);

	}

	/**
	 * Re-reads the device and its settings row and repaints the three switches; called at creation
	 * and, through handler message 0, when the receiver sees flag 13 event 0x00ff.
	 */
	private void refresh() {
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid,wa.getU_id());
		if(wifiDevice!=null){
			if(wifiDevice.getName()!=null&&!wifiDevice.getName().equals("")){
				deviceName.setText(wifiDevice.getName());
			}else{
				deviceName.setText(R.string.bamboo);
			}
			YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(), wifiDevice.getUsername());
			// Defaults used when no settings row exists: prompt sound on, dlna code 2 (switch off)
			// and play on power-up on. These locals shadow the fields of the same names.
			int startaudio = 1, ap = 2, dlna = 2, isPlayWhenPower = 1;
			if (yunSet != null) {
				startaudio = yunSet.getStartaudio();
				ap = yunSet.getAp();
				dlna = yunSet.getDlna();
				isPlayWhenPower = yunSet.getIsPlayWhenPower();
			}
			// Code 1 means on and 2 off; any other code leaves both the image and the prompt flag
			// as they were.
			if (startaudio == 1) {
				prompt_control.setImageResource(R.drawable.kaiguan1);
				prompt = 1;
			} else if (startaudio == 2) {
				prompt_control.setImageResource(R.drawable.kaiguan2);
				prompt = 0;
			}
			if(isPlayWhenPower==1){
				isPlayWhenPower_control.setImageResource(R.drawable.kaiguan1);
				playPower = 1;
			}else if(isPlayWhenPower == 2){
				isPlayWhenPower_control.setImageResource(R.drawable.kaiguan2);
				playPower = 0;
			}
			// The dlna row is on only for code 3; codes 1 and 2 both show off, so a stored 2
			// repaints as off just like 1.
			if (dlna == 1 || dlna == 2) {
				dlna_control.setImageResource(R.drawable.kaiguan2);
				night = 0;
			} else if (dlna == 3) {
				dlna_control.setImageResource(R.drawable.kaiguan1);
				night = 1;
			}


		}
	}

	/**
	 * Binds every view and makes this fragment the click listener for each tappable row, so all
	 * taps route through onClick by view id.
	 */
	private void initLayout() {
		progressbar = (ProgressBar)view.findViewById(R.id.progressbar);
		closePower=(LinearLayout)view.findViewById(R.id.closePower);
		closePower.setOnClickListener(this);
		progress_bar = (LinearLayout)view.findViewById(R.id.progress_bar);
		error_tips = (TextView) view.findViewById(R.id.error_tips);
		outline=(LinearLayout)view.findViewById(R.id.outline);
		deleteDevice = (LinearLayout)view.findViewById(R.id.deleteDevice);
		deleteDevice.setOnClickListener(this);
		electric = (TextView)view.findViewById(R.id.electric);
		recover = (LinearLayout)view.findViewById(R.id.recover);
		recover.setOnClickListener(this);
		u_status = (LinearLayout)view.findViewById(R.id.u_status);
		u_status.setOnClickListener(this);
		networkstatus = (LinearLayout)view.findViewById(R.id.networkstatus);
		networkstatus.setOnClickListener(this);
		wifi_function = (LinearLayout)view.findViewById(R.id.wifi_function);
		wifi_function.setOnClickListener(this);
		softupdate = (LinearLayout)view.findViewById(R.id.softupdate);
		softupdate.setOnClickListener(this);
		editName = (LinearLayout)view.findViewById(R.id.editName);
		editName.setOnClickListener(this);
		deviceName = (TextView)view.findViewById(R.id.deviceName);
		if(wifiDevice.getName()!=null){
			deviceName.setText(wifiDevice.getName());
		}
		ivTitleName = (TextView)view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.set);
		ivTitleBtnLeft = (ImageButton)view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		newVersion = (ImageView)view.findViewById(R.id.newVersion);
		// Invisible keeps the badge's space in the layout.
		if(Integer.valueOf(1).equals(wa.bamUpdate.get(uid))){
			newVersion.setVisibility(View.VISIBLE);
		}else{
			newVersion.setVisibility(View.INVISIBLE);
		}
		prompt_control=(ImageView)view.findViewById(R.id.prompt_control);
		prompt_control.setOnClickListener(this);
		dlna_control=(ImageView)view.findViewById(R.id.dlna_control);
		dlna_control.setOnClickListener(this);
		isPlayWhenPower_control=(ImageView)view.findViewById(R.id.isPlayWhenPower_control);
		isPlayWhenPower_control.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivTitleBtnLeft:
				getFragmentManager().popBackStack();
				break;
			case R.id.editName:
				EditNameFragment first = new EditNameFragment();
				Bundle id = new Bundle();
				id.putString("uid", wifiDevice.getUid());
				id.putString("name", wifiDevice.getName());
				first.setArguments(id);
				FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.id_content, first);
				fragmentTransaction.addToBackStack("EditNameFragment");
				fragmentTransaction.commit();
				break;
			case R.id.softupdate:
				SoftUpdateFragment second = new SoftUpdateFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putString("DeviceType", "bamboo");
				second.setArguments(bundle);
				FragmentManager fragmentManager1 = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmenttransaction = fragmentManager1.beginTransaction();
				fragmenttransaction.replace(R.id.id_content, second);
				fragmenttransaction.addToBackStack("SoftUpdateFragment");
				fragmenttransaction.commit();
				break;
			case R.id.prompt_control:
				// type is set before sending so the receiver knows which switch the next 1012
				// reply confirms.
				type=1;
				// Sends the opposite state: off sends value 1 for item 1 and on sends 2, the same
				// codes refresh reads back from startaudio.
				if(prompt==0){
					//控制开关开
					byte[] controlMsg = MDBase.getsetyunduoControl(wifiDevice.getUid(),sessionId,1,1);
					mdAction.mdControl(controlMsg, wifiDevice, "BamSetFragment",true);
				}else{
					//控制开关关
					byte[] controlMsg = MDBase.getsetyunduoControl(wifiDevice.getUid(),sessionId,1,2);
					mdAction.mdControl(controlMsg, wifiDevice, "BamSetFragment",true);
				}
				// The image is not flipped here; it changes only when a successful 1012 reply
				// arrives, and the overlay covers the screen until then.
				popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
				break;
			case R.id.dlna_control:
				type=3;
				// Item 2 uses code 3 for on and 1 for off, so an off switch sends 3 and an on one
				// sends 1.
				if(night==0){
					byte[] controlMsg = MDBase.getsetyunduoControl(wifiDevice.getUid(),sessionId,2,3);
					mdAction.mdControl(controlMsg, wifiDevice, "BamSetFragment",true);
				}else{
					byte[] controlMsg = MDBase.getsetyunduoControl(wifiDevice.getUid(),sessionId,2,1);
					mdAction.mdControl(controlMsg, wifiDevice, "BamSetFragment",true);
				}
				popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
				break;
			case R.id.isPlayWhenPower_control:
				type=4;
				// Item 4 uses 1 for on and 2 for off, the codes stored in isPlayWhenPower.
				if(playPower==0){
					byte[] controlMsg = MDBase.getsetyunduoControl(wifiDevice.getUid(),sessionId,4,1);
					mdAction.mdControl(controlMsg, wifiDevice, "BamSetFragment",true);
				}else{
					byte[] controlMsg = MDBase.getsetyunduoControl(wifiDevice.getUid(),sessionId,4,2);
					mdAction.mdControl(controlMsg, wifiDevice, "BamSetFragment",true);
				}
				popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
				break;
			case R.id.closePower:
				PowerCountDownFragment powerCountDownFragment = new PowerCountDownFragment();
				Bundle bundle2 = new Bundle();
				bundle2.putString("uid",wifiDevice.getUid());
				powerCountDownFragment.setArguments(bundle2);
				FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmenttransaction2 = fragmentManager2.beginTransaction();
				// Each sub-screen replaces the shared id_content container and is added to the
				// back stack, so Back returns here and the view is rebuilt through onCreateView.
				fragmenttransaction2.replace(R.id.id_content, powerCountDownFragment);
				fragmenttransaction2.addToBackStack("PowerCountDownFragment");
				fragmenttransaction2.commit();
				break;
			case R.id.wifi_function:
				WifiFunctionFragment four = new WifiFunctionFragment();
				Bundle bundle3 = new Bundle();
				bundle3.putString("uid", wifiDevice.getUid());
				four.setArguments(bundle3);
				FragmentManager fragmentManager5 = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmenttransaction3 = fragmentManager5.beginTransaction();
				fragmenttransaction3.replace(R.id.id_content, four);
				fragmenttransaction3.addToBackStack("WifiFunctionFragment");
				fragmenttransaction3.commit();
				break;
			case R.id.networkstatus:
				NetworkStatusFragment five = new NetworkStatusFragment();
				Bundle bundle4 = new Bundle();
				bundle4.putString("uid", wifiDevice.getUid());
				five.setArguments(bundle4);
				FragmentManager fragmentManager3 = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmenttransaction4 = fragmentManager3.beginTransaction();
				fragmenttransaction4.replace(R.id.id_content, five);
				fragmenttransaction4.addToBackStack("NetworkStatusFragment");
				fragmenttransaction4.commit();
				break;
			case R.id.u_status:
				UStatusFragment six = new UStatusFragment();
				Bundle bundle5 = new Bundle();
				bundle5.putString("uid", wifiDevice.getUid());
				bundle5.putString("device", "bamboo");
				six.setArguments(bundle5);
				FragmentManager fragmentManager4 = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmenttransaction5 = fragmentManager4.beginTransaction();
				fragmenttransaction5.replace(R.id.id_content, six);
				fragmenttransaction5.addToBackStack("UStatusFragment");
				fragmenttransaction5.commit();
				break;
			case R.id.recover:
				// The reset packet is sent only after the prompt's confirm button; the session id
				// is recomputed at that moment rather than taken from the field.
				PromptPopUtil.getInstance().showPromptPop(context,getString(R.string.recoverBam),getString(R.string.ok),new OnClickListener() {
					@Override
					public void onClick(View v) {
						int sessionId = 0;
						if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
							sessionId = MicroSmartApplication.getInstance().getSessionId();
						}
						byte[] controlMsg = base.getRecover(wifiDevice.getUid(), sessionId);
						rsAction.rsControl(controlMsg, wifiDevice, "BamSetFragment", false, 4);
						PromptPopUtil.getInstance().dismissPop();
					}
				});
				break;
			case R.id.deleteDevice:
				// The prompt is dismissed before deleteYunduo, which closes the activity.
				PromptPopUtil.getInstance().showPromptPop(context,getString(R.string.isDelete),getString(R.string.confirm),new OnClickListener() {
					@Override
					public void onClick(View v) {
						PromptPopUtil.getInstance().dismissPop();
						deleteYunduo();
					}
				});
				break;
			default:
				break;
		}
	}

	/**
	 * Deletes the device row for this uid and user, and drops the in-memory status entry whatever
	 * the outcome. A count of exactly 1 is success; any other count shows the failure toast and
	 * just closes the activity.
	 */
	private void deleteYunduo() {
		WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);
		int k = wifiDevicesDao.delWifiDevice(uid, MicroSmartApplication.getInstance().getU_id());
		DeviceStatusManage.getDeviceStatus().remove(uid);
		if(k == 1){
			ToastUtil.showToast(context, R.string.oper_success);
			// 删除数据库里所有相关的该用户的信息(移动端)
			getActivity().finish();
			YunMusicVersionDao musicVersionDao = new YunMusicVersionDao(context);
			musicVersionDao.delAllYunMusicVersionsByUid(wifiDevice.getUid(), wifiDevice.getUsername());
			BroadcastChildDao broadcastChildDao = new BroadcastChildDao(context);
			broadcastChildDao.delAllByUsername(wifiDevice.getUsername());
			YunSetDao yunSetDao = new YunSetDao(context);
			yunSetDao.delAllYunSetsByUid(wifiDevice.getUid(), wifiDevice.getUsername());
			HimalayasAttentionDao himalayasAttentionDao = new HimalayasAttentionDao(context);
			himalayasAttentionDao.delAllAttentionsByUid(wifiDevice.getUid(), wifiDevice.getUsername());
			HimalayasSubscibeDao himalayasSubscibeDao = new HimalayasSubscibeDao(context);
			himalayasSubscibeDao.delAllSubscibeByUid(wifiDevice.getUid(), wifiDevice.getUsername());
			CurrentplayDao currentplayDao = new CurrentplayDao(context);
			currentplayDao.delAllCurrentplayByUid(wifiDevice.getUid(), wifiDevice.getUsername());
			deviceNewStatusDao.delAllDeviceNewStatusByUid(wifiDevice.getUid(), wifiDevice.getUsername());
		}else{
			ToastUtil.showToast(context, R.string.oper_fail);
			getActivity().finish();
		}

	}

	/**
	 * Moves refresh onto the main thread's queue; message 0 is the only code handled, and the
	 * receiver sends it on flag 13 event 0x00ff.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					refresh();
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver,context);
			receiver = null;
		}
		// Queued refresh messages are cleared so none runs against this fragment after it is
		// destroyed.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		System.gc();
	}

	/**
	 * Routes device replies by the flag extra: 1012 for toggle commands, 13 for status events,
	 * 1019 for a status-only acknowledgement and 1016 for the battery reply. A missing flag gives
	 * -1 and matches no branch.
	 */
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			//处理控制
			if(flag==1012){
				if(receData!=null){
					PopupWindowUtil.disPopup(popupWindow);
					// Byte 22 holds the result code: 0 success, 8 shows the offline banner, 1 the
					// send-failure banner; other codes change nothing but the overlay.
					if ((receData[22] & 0xff) == 0) {
						outline.setVisibility(View.GONE);
						// Flips whichever switch type names; since flags only change here, a tap
						// whose reply never arrives leaves the switch unchanged.
						if(type==1){
							if(prompt==1){
								prompt_control.setImageResource(R.drawable.kaiguan2);
								prompt=0;
								startaudio=2;
							}else{
								prompt_control.setImageResource(R.drawable.kaiguan1);
								prompt=1;
								startaudio=1;
							}
							// Per the checks here, an update count of 0 shows the success toast
							// and any other count the failure toast.
							int number=yunSetDao.updYunSetStartaudio(wifiDevice.getUsername(), wifiDevice.getUid(), startaudio);
							if(number==0){
								ToastUtil.showToast(context, R.string.successful);
							}else{
								ToastUtil.showToast(context, R.string.fail);
							}
						}else if(type==3){
							// Going off stores dlna code 1, not 2; refresh shows both as off.
							if(night==1){
								dlna_control.setImageResource(R.drawable.kaiguan2);
								night=0;
								dlna=1;
							}else{
								dlna_control.setImageResource(R.drawable.kaiguan1);
								night=1;
								dlna=3;
							}
							int number=yunSetDao.updYunSetDlna(wifiDevice.getUsername(), wifiDevice.getUid(), dlna);
							if(number==0){
								ToastUtil.showToast(context, R.string.successful);
							}else{
								ToastUtil.showToast(context, R.string.fail);
							}
						}else if (type==4){
							if(playPower==1){
								isPlayWhenPower_control.setImageResource(R.drawable.kaiguan2);
								playPower=0;
								isPlayWhenPower=2;
							}else{
								isPlayWhenPower_control.setImageResource(R.drawable.kaiguan1);
								playPower=1;
								isPlayWhenPower=1;
							}
							int number=yunSetDao.updYunSetIsPlayWhenPower(wifiDevice.getUsername(), wifiDevice.getUid(), isPlayWhenPower);
							if(number==0){
								ToastUtil.showToast(context, R.string.successful);
							}else{
								ToastUtil.showToast(context, R.string.fail);
							}
						}
					} else if((receData[22] & 0xff) == 8){
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
					}else if ((receData[22] & 0xff)==1){
						error_tips.setText(R.string.irCodeSendFail);
						outline.setVisibility(View.VISIBLE);
					}

				}else{
					PopupWindowUtil.disPopup(popupWindow);
					if(event==1001){
						error_tips.setText(R.string.check_wifi);
						outline.setVisibility(View.VISIBLE);
						progress_bar.setVisibility(View.INVISIBLE);
					}
					if(event==1000){
						outline.setVisibility(View.GONE);
						progress_bar.setVisibility(View.INVISIBLE);
					}
					if(event==1002){
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
						progress_bar.setVisibility(View.INVISIBLE);
					}
					if(event==1015){
						ToastUtil.showToast(context, R.string.failSet);
					}
				}
			} else if (flag == 13) {
				switch (event) {
					// Event 0x00ff triggers a repaint through the handler rather than calling
					// refresh on the spot.
					case 0x00ff:
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
						break;
					case 0x0104:
						if(isFirst){
							popupwindow.setFocusable(true);
							// 显示PopupWindow
							popupwindow.showAtLocation(customView, Gravity.TOP,0,phoneheight*120/1136);
							customView.setOnTouchListener(new OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									if ((popupwindow != null) && popupwindow.isShowing()) {
										popupwindow.dismiss();// 关闭
									}
									return false;
								}
							});
							ImageView cancel = (ImageView)customView.findViewById(R.id.cancelout);
							cancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if ((popupwindow != null) && popupwindow.isShowing()) {
										popupwindow.dismiss();// 关闭
									}
								}
							});
							isFirst=false;
						}
						break;
					default:
						break;
				}
			} else if(flag == 1019){
				// Only a zero result code gives feedback; other codes and missing data are silent.
				if(receData != null){
					int status = receData[22] & 0xff;
					if(status == 0){
						ToastUtil.show(context, R.string.successful, Toast.LENGTH_SHORT);
					}
				}
			} else if(flag == 1016){
				if(receData != null){
					int status = receData[22] & 0xff;
					if(status == 0){
						progressbar.setVisibility(View.GONE);
						electric.setVisibility(View.VISIBLE);
						// The JSON text starts at byte 22, so a 100-byte reply passes a payload
						// length of 78 and an offset of 22.
						int playloadLength=receData.length-22;
						String result=StringUtil.bytesToStringSec(receData, playloadLength, 22);
						JSONObject jsonObject=new JSONObject();
						JSONObject json=new JSONObject();
						try {
							json= new JSONObject(result);
							String re=StringUtil.getJSONHead(receData);
							// The ResStatus object is read only when the packet's head equals
							// RESSTATUS; with any other head the spinner is already gone but the
							// text keeps its old value.
							if(re.equals(JsCmdHead.RESSTATUS)){
								jsonObject=json.getJSONObject("ResStatus");
								String ElectricQuantity=jsonObject.getString("ElectricQuantity");
								if(ElectricQuantity!=null){
									electric.setText(ElectricQuantity);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else{
					// With no data the spinner is hidden and the battery text is not changed.
					progressbar.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

}
