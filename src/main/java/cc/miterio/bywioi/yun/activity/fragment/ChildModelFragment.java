/*
 * Runs the screen that shows, edits, saves and switches on or off the "Child" mode of one device,
 * named by the "uid" argument. On creation it loads the device and its stored YunModel of type
 * 101, asks the device for table 9, and sets the switch from the stored device status. In edit
 * mode, three sub-screens for time, music and light are opened. MyReceiver picks up their results
 * as broadcasts with events 107, 110 and 104 and stores them in the song* fields. save checks
 * those fields and sends one table command inside a transaction. MyReceiver then handles the
 * replies: it updates the database, sends a Child/Open mode control, or retries once through
 * saveRGBAgain, guided by the shared isEdit, actionType and isFirstRt flags.
 */
package cc.miterio.bywioi.yun.activity.fragment;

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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.core.TableOperationCmd;
import cc.miterio.bywioi.core.TransactionOperationAction;
import cc.miterio.bywioi.core.TransactionOperationBo;
import cc.miterio.bywioi.core.TransactionOperationCmd;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.bo.DeviceNewStatus;
import cc.miterio.bywioi.yun.bo.YunModel;
import cc.miterio.bywioi.yun.dao.DeviceNewStatusDao;
import cc.miterio.bywioi.yun.dao.YunModelDao;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChildModelFragment extends Fragment implements View.OnClickListener,ICmdListener.YunduoStatusChangeListener{
	/**
	 * Log tag; used when a device reply with the "jn" marker arrives in MyReceiver.
	 */
	private static final String TAG = "ChildModelActivity";
	/**
	 * Builds the Child Open/Close mode-control commands sent by controlModel and by the receiver
	 * after a successful save.
	 */
	private JNBase base = new JNBase();
	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private JNAction jnAction;
	private TextView ivTitleName;
	private TextView right;
	// 是否处于编辑状态(副本)
	private int isEdit = 1;
	private WifiDevices wifiDevice;
	private ImageView listen_control;
	private PopupWindow popupWindow;
	private LinearLayout child_time_set;
	private LinearLayout child_choose_music;
	private LinearLayout song_rgb_chose;
	private TransactionOperationAction transactionOperationAction;
	private String songTime;
	/**
	 * -1 means no time chosen yet; save refuses to go on while it is -1.
	 */
	private int songSecond = -1;
	/**
	 * -1 means no light command chosen; the light settings are copied into the model only when
	 * this is not -1.
	 */
	private int songCommandIdentifierField = -1;
	private String songCluSters = "";
	/**
	 * -1 or 0 means no play mode chosen; save rejects both, while 1 to 4 pick one of the four
	 * play-mode labels.
	 */
	private int songCycleMode = -1;
	private byte[] yunModelCmd;
	private String songPlayload;
	private TextView titleleft;
	private TextView childmusic;
	private TextView childtime;
	private TextView child_light;
	private byte[] toCmd;
	/**
	 * Model type passed to every YunModelDao query here and set on the model before it is sent.
	 */
	private static final int modelType = 101;
	/**
	 * Reused for every save; toList is cleared before each use, so each transaction carries
	 * exactly this one operation.
	 */
	private TransactionOperationBo modelBo = new TransactionOperationBo();
	private List<TransactionOperationBo> toList = new ArrayList<TransactionOperationBo>();
	private Context context;
	/**
	 * True while the first save attempt is running, which allows one retry; being static, its
	 * value is shared by all instances of this fragment.
	 */
	private static boolean isFirstRt = true;
	private LinearLayout child_music;
	/**
	 * Time labels, indexed by the values held in secondMap.
	 */
	private String[] timesArr;
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	private YunModel yunModel;
	private YunModelDao yunModelDao;
	/**
	 * 0 when the mode is off, so a switch tap in view mode sends Open; 1 when it is on, so the tap
	 * sends Close. Set by initChildMode.
	 */
	private int songOrder = 0;
	private DeviceNewStatus deviceStatus;
	private String playResource;
	private String ModeOrder;
	private DeviceNewStatusDao deviceStatusDao;
	// 保存特效秒数的Map
	private Map<Integer, Integer> secondMap = new HashMap<Integer, Integer>();
	// 是否隐藏音乐
	private int isHiddenChildSong = 0;
	// 广播接收器
	private MyReceiver receiver;
    //获取设备工作状态（设备是否在线）
  	private int wifiDeviceStatus;
	// 判断设备是否切换中的handler what值
	private static final int statusChangeRefreshWhat = 1;

	private static final int statusRefreshWhat = 2;
	//设备uid
	private String uid;
	private MicroSmartApplication application;
	//当前页面view
	private View view;
	// radio 三色单选组
	private int radioStatus = 3;
	/**
	 * 1 while loading and reading table 9, 2 once save has started; the receiver's failure
	 * branches choose their reaction by it.
	 */
	private int actionType = 1;
	//读表类
	private ReadTablesAction readTablesAction;
	private View buttomview;
    //设备状态提示弹窗
	private PopupWindow popupwindow;
	private View customView;
	private LinearLayout musictop;
	private int phonewidth;
	private int phoneheight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		application=MicroSmartApplication.getInstance();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates without a parent, so the layout's own root layout parameters are not applied
		// against the container.
		view = inflater.inflate(R.layout.child_mode, null);
		Bundle bundle = getArguments();
		if(bundle!=null){
			// Without arguments uid stays null and the device lookup below runs with a null uid.
			uid=bundle.getString("uid");
		}
		WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);
		// Looks up the device record for this uid under the current application user.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid,application.getU_id());
		jnAction = new JNAction(context);
		transactionOperationAction = new TransactionOperationAction(context);
		deviceStatusDao = new DeviceNewStatusDao(context);
		readTablesAction = new ReadTablesAction(context);
		yunModelDao = new YunModelDao(context);
		timesArr = context.getResources().getStringArray(R.array.time);
		// Index 0 of getViewWandH is taken as the width and index 1 as the height.
		phonewidth=PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight=PhoneUtil.getViewWandH(getActivity())[1];
		LayoutInflater layoutInflater=LayoutInflater.from(context);
		customView=layoutInflater.inflate(R.layout.outline, null);
		// Banner height scales 70 pixels from a 1136-pixel-high reference, e.g. a 1920-pixel
		// screen gives 70*1920/1136 = 118.
		popupwindow=new PopupWindow(customView,LayoutParams.MATCH_PARENT,70*phoneheight/1136);
		initView();
		initSeconds();

		// Drops a receiver left from an earlier view creation of this same instance, so only one
		// is registered at a time.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver,context);
		}
		// 注册广播接收器
		receiver = new MyReceiver();
		// Registers under the same name, "ChildModelFragment", that the read, control and table
		// commands of this class pass along.
		BroadcastUtil.recBroadcast(receiver,context,"ChildModelFragment");
		// Loading phase: a failure with event 255 makes the receiver redraw from the database
		// instead of reporting a failed save.
		actionType = 1;
		if (wifiDevice != null) {
			// Only table 9 is requested from the device.
			int[] tableNos = {9};
			readTablesAction.read(tableNos,wifiDevice.getUid(),"ChildModelFragment");
		}
		// Fills the screen from local data straight away, before any reply to the table read
		// arrives.
		initChildMode();
		// musictop belongs to the host activity, not to this view; onDestroy hides it again.
		musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);
		Integer deviceStatus=DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
		if(deviceStatus!=null) {
			// Any known status other than 0 or 1 shows the status banner 120 scaled pixels below
			// the top, e.g. 203 pixels on a 1920-pixel-high screen.
			if (deviceStatus != 0 && deviceStatus != 1) {
				popupwindow.setFocusable(true);
				popupwindow.showAtLocation(customView, Gravity.TOP, 0, phoneheight*120/1136);
				customView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();// 关闭
						}

						// Returning false lets the touch go on to other handlers after the banner
						// is closed.
						return false;
					}
				});
				ImageView cancel = (ImageView) customView.findViewById(R.id.cancelout);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();// 关闭
						}

					}
				});
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		//Fragment获取焦点
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		// Removing before adding keeps a single registration when onResume runs more than once.
		CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
		CmdListenerManage.getInstance().addYunduoStatusChangeListener(this);

	}


	/**
	 * Must run after onCreateView has inflated view, because every lookup here goes through it.
	 */
	private void initView() {
		image1 = (ImageView) view.findViewById(R.id.image1);
		image2 = (ImageView) view.findViewById(R.id.image2);
		image3 = (ImageView) view.findViewById(R.id.image3);
		child_light = (TextView) view.findViewById(R.id.child_light);
		childmusic = (TextView) view.findViewById(R.id.childmusic);
		childtime = (TextView) view.findViewById(R.id.childtime);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		right = (TextView) view.findViewById(R.id.right);
		right.setOnClickListener(this);
		titleleft = (TextView) view.findViewById(R.id.titleleft);
		titleleft.setOnClickListener(this);
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
		listen_control = (ImageView) view.findViewById(R.id.listen_control);
		listen_control.setOnClickListener(this);
		child_music = (LinearLayout) view.findViewById(R.id.child_music);
		child_time_set = (LinearLayout) view.findViewById(R.id.child_time_set);
		child_time_set.setOnClickListener(this);
		child_choose_music = (LinearLayout) view.findViewById(R.id.child_choose_music);
		child_choose_music.setOnClickListener(this);
		song_rgb_chose = (LinearLayout) view.findViewById(R.id.song_rgb_chose);
		song_rgb_chose.setOnClickListener(this);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnRight.setVisibility(View.GONE);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.main_edit);
		ivTitleName.setText(R.string.child_model);
		buttomview = view.findViewById(R.id.buttomview);
	}

	/**
	 * 初始化时间选择的秒数
	 */
	private void initSeconds() {
		// Each index points into timesArr. A stored 0 maps to index 0, the same label as 300
		// seconds.
		secondMap.clear();
		secondMap.put(300, 0);
		secondMap.put(600, 1);
		secondMap.put(900, 2);
		secondMap.put(1200, 3);
		secondMap.put(1800, 4);
		secondMap.put(2400, 5);
		secondMap.put(3600, 6);
		secondMap.put(7200, 7);
		secondMap.put(10800, 8);
		secondMap.put(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// In view mode this enters edit mode, showing the music section, the on-switch and the
		// edit markers; in edit mode the same button saves.
		case R.id.right:

			if (isEdit == 1) {
				deviceStatus = deviceStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(),wifiDevice.getUid());
					buttomview.setVisibility(View.GONE);
					child_music.setVisibility(View.VISIBLE);
					listen_control.setImageResource(R.drawable.kaiguan2);
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
				// Matches the music section just shown, so the next switch tap in edit mode hides
				// it.
				isHiddenChildSong = 1;
				right.setText(R.string.save);
				ivTitleBtnLeft.setVisibility(View.GONE);
				titleleft.setVisibility(View.VISIBLE);
				titleleft.setText(R.string.cancle);
				isEdit = 0;
			} else {
				save();
			}
			break;
		case R.id.ivTitleBtnLeft:
			getFragmentManager().popBackStack();
			break;

		// Cancel returns to view mode and rebuilds the switch from the stored device status. The
		// song* values picked while editing are kept; only the view is reset.
		case R.id.titleleft:
			right.setText(R.string.main_edit);
			titleleft.setVisibility(View.GONE);
			ivTitleBtnLeft.setVisibility(View.VISIBLE);
			ivTitleBtnLeft.setImageResource(R.drawable.back_head);
			image1.setVisibility(View.INVISIBLE);
			image2.setVisibility(View.INVISIBLE);
			image3.setVisibility(View.INVISIBLE);
			deviceStatus = deviceStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(),wifiDevice.getUid());
			// Without a stored status, the visibility set during editing stays as it is.
			if (deviceStatus != null) {
				playResource = deviceStatus.getPlayResource() == null ? "": deviceStatus.getPlayResource();
				ModeOrder = deviceStatus.getModeOrder() == null ? "": deviceStatus.getModeOrder();
				// 子东模式开启时
				if ("Child".equals(playResource) && "Open".equals(ModeOrder)) {
					child_music.setVisibility(View.VISIBLE);
					listen_control.setImageResource(R.drawable.kaiguan2);
					buttomview.setVisibility(View.GONE);
				} else {
					child_music.setVisibility(View.INVISIBLE);
					listen_control.setImageResource(R.drawable.kaiguan1);
				}
			}
			isEdit = 1;
			break;

		case R.id.listen_control:
			// In edit mode the switch only shows or hides the music section locally; only in view
			// mode does it send a command to the device.
			if (isEdit == 0) {
				if (isHiddenChildSong == 0) {
					isHiddenChildSong = 1;
					listen_control.setImageResource(R.drawable.kaiguan2);
					child_music.setVisibility(View.VISIBLE);
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
				} else if (isHiddenChildSong == 1) {
					listen_control.setImageResource(R.drawable.kaiguan1);
					child_music.setVisibility(View.INVISIBLE);
					isHiddenChildSong = 0;
				}
			} else if (isEdit == 1) {
				controlModel();
			}
			break;

		case R.id.child_time_set:
			if (isEdit == 0) {
				// The sub-screen is added over this one in set_content and can be left with back.
				// MyReceiver reads "time" and "second" from broadcasts that carry event 107.
				TimeSetFragment timeSetFragment=new TimeSetFragment();
				Bundle bundle=new Bundle();
				bundle.putString("uid",wifiDevice.getUid());
				bundle.putInt("event",107);
				// Passes the current choice, or -1 when nothing is chosen yet.
				bundle.putInt("second",songSecond);
				timeSetFragment.setArguments(bundle);
				FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
				FragmentTransaction transaction=fragmentManager.beginTransaction();
				transaction.add(R.id.set_content,timeSetFragment);
				transaction.addToBackStack("timeSetFragment");
				transaction.commit();

			}
			break;

		case R.id.child_choose_music:
			if (isEdit == 0) {
				ChildMusicFragment childMusicFragment =new ChildMusicFragment();
				Bundle bundle=new Bundle();
				bundle.putString("uid",wifiDevice.getUid());
				// MyReceiver reads "cycleMode" from broadcasts that carry event 110.
				bundle.putInt("event",110);
				bundle.putInt("cycleMode",songCycleMode);
				childMusicFragment.setArguments(bundle);

				FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
				FragmentTransaction transaction=fragmentManager.beginTransaction();
				transaction.add(R.id.set_content,childMusicFragment);
				transaction.addToBackStack("ChildMusicFragment");
				transaction.commit();
			}
			break;

		case R.id.song_rgb_chose:
			if (isEdit == 0) {
				ModelRGBSelectFragment modelRGBSelectFragment=new ModelRGBSelectFragment();
				Bundle bundle=new Bundle();
				bundle.putString("uid",wifiDevice.getUid());
				bundle.putString("destination", "ChildModelFragment");

				bundle.putInt("event",104);

				// Passes the current light settings; MyReceiver reads them back from broadcasts
				// with event 104.
				bundle.putString("cluSters", songCluSters);

				bundle.putString("playload", songPlayload);

				bundle.putInt("commandIdentifierField", songCommandIdentifierField);
				modelRGBSelectFragment.setArguments(bundle);

				FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
				FragmentTransaction transaction=fragmentManager.beginTransaction();
				transaction.add(R.id.set_content,modelRGBSelectFragment);
				transaction.addToBackStack("ModelRGBSelectFragment");
				transaction.commit();

			}
			break;


		default:
			break;
		}

	}

	/**
	 * 音乐功能控制
	 */
	private void controlModel() {
		byte[] jn = null;
		int sessionId = 0;
		// A session id is sent only when SocketModel reports mode 2; otherwise 0 is used.
		if (SocketModel.getModel(context,wifiDevice.getUid())==2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		// songOrder 0 sends Open and 1 sends Close; any other value leaves jn null, and nothing is
		// shown or sent.
		if (songOrder == 0) {
			jn = base.getModeControl(wifiDevice.getUid(), sessionId, "Child","Open");

		} else if (songOrder == 1) {
			jn = base.getModeControl(wifiDevice.getUid(), sessionId, "Child","Close");

		}
		if (jn != null) {
			// Full-screen progress popup; it stays until MyReceiver dismisses it on a reply or on
			// a device-status broadcast for this device.
			View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
			popupWindow = new PopupWindow(progress_view,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(popupWindow,context);
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			jnAction.jnControl(JsCmdHead.RESMODECONTROL, jn, wifiDevice,"ChildModelFragment",true,4);
		}
	}


	/**
	 * 保存子东模式
	 */
	private void save() {
		// Steps run in order: network check, field checks, model build, send, then the progress
		// popup. Any exception closes the popup and shows a failure toast.
		try {
			int netWork = WifiUtil.checkNet(context);
			// checkNet -1 stops with net_not_connect and 2 stops with settingNotWifi; any other
			// value goes on.
			if (netWork == -1) {
				ToastUtil.showToast(context, R.string.net_not_connect);
				LogUtil.e(context, R.string.net_not_connect);
				return;
			} else if (netWork == 2) {
				ToastUtil.showToast(context, R.string.settingNotWifi);
				LogUtil.e(context, R.string.settingNotWifi);
				return;
			}
			if(songSecond==-1){
				ToastUtil.showToast(context, R.string.yunduo_model_time_null);
				return;
			}
			if(songCycleMode == -1||songCycleMode == 0){
				ToastUtil.showToast(context, R.string.yunduo_model_content_null);
				return;
			}
			// Light counts as unset when clusters are null, "" or "0000", or the payload is null,
			// "" or "0,0,0,0,0,0".
			if(songCluSters==null||"".equals(songCluSters)||"0000".equals(songCluSters)||songPlayload==null||"".equals(songPlayload)||"0,0,0,0,0,0".equals(songPlayload)){
				ToastUtil.showToast(context,R.string.yunduo_model_light_null);
				return;
			}
			// The yunModel field is set only here, since showChildMode fills a local variable of
			// the same name; so the first save creates a new model for this device and user.
			if(yunModel==null){
				yunModel=new YunModel();
				yunModel.setUid(wifiDevice.getUid());
				yunModel.setUsername(application.getU_id());
			}
			actionType=2;
			int modelAction=0;
			int modelNo;
			// With no stored row of type 101, the action is 0 with a free number from
			// getAvailableIndex over the stored numbers. Otherwise the action is 1 and the first
			// row's number is reused.
			List<YunModel> yunModelList=new YunModelDao(context).queryAllYunModel(application.getU_id(), wifiDevice.getUid(), modelType);
			if(yunModelList==null||yunModelList.size()<=0){
					modelAction=0;
					modelNo= StringUtil.getAvailableIndex(new YunModelDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(),application.getU_id()));
			}else{
				modelAction=1;
				modelNo=yunModelList.get(0).getModelNo();
			}
			yunModel.setModelNo(modelNo);
			yunModel.setModelType(modelType);
			if(songCycleMode!=-1){
				yunModel.setCycleMode(songCycleMode);
			}
			if(songSecond!=-1){
				yunModel.setSecond(songSecond);
			}
			if(!"".equals(songCluSters)&&!"".equals(songPlayload)&&songCommandIdentifierField!=-1){
				yunModel.setCluSters(songCluSters);
				yunModel.setCommandIdentifierField(songCommandIdentifierField);
				yunModel.setPlayload(songPlayload);
			}
			// Builds the command for the "yunModel" table with action 0 or 1 chosen above.
			yunModelCmd = new TableOperationCmd().getModifyTableCmd(modelAction, yunModel, "yunModel");
			modelBo.setCmd(yunModelCmd);
			modelBo.setTableObject(yunModel);
			modelBo.setDataLen(yunModelCmd.length);
			toList.clear();
			toList.add(modelBo);
			// Enables the single retry that MyReceiver may start through saveRGBAgain.
			isFirstRt = true;
			int sessionId = 0;
			// Same session rule as controlModel.
			if (SocketModel.getModel(context,wifiDevice.getUid())==2) {
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			toCmd = new TransactionOperationCmd().getTransactionOperationCmd(wifiDevice.getUid(),sessionId, toList);
			transactionOperationAction.tableManage(toCmd, wifiDevice,"ChildModelFragment",false,4);
			View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
			popupWindow = new PopupWindow(progress_view,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(popupWindow,context);
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			PopupWindowUtil.disPopup(popupWindow);
			ToastUtil.showToast(context, R.string.oper_fail);
			e.printStackTrace();
		}
	}

	/**
	 * 初始化子东模式
	 */
	private void initChildMode() {
		// 显示特效状态
		showChildMode();
		deviceStatus = deviceStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(),wifiDevice.getUid());
		// With no status, or a play resource other than Child, the switch, music section and
		// songOrder keep their current state.
		if (deviceStatus != null
				&& "Child".equalsIgnoreCase(deviceStatus.getPlayResource())) {
			// 子东模式开启时
			if ("Open".equalsIgnoreCase(deviceStatus.getModeOrder())) {
				listen_control.setImageResource(R.drawable.kaiguan2);
				child_music.setVisibility(View.VISIBLE);
				// Edit markers follow isEdit, so a refresh during editing keeps them visible.
				if (isEdit == 0) {
					image1.setVisibility(View.VISIBLE);
					image2.setVisibility(View.VISIBLE);
					image3.setVisibility(View.VISIBLE);
				} else {
					image1.setVisibility(View.INVISIBLE);
					image2.setVisibility(View.INVISIBLE);
					image3.setVisibility(View.INVISIBLE);
				}
				buttomview.setVisibility(View.GONE);
				// Mode is on, so the next switch tap in view mode sends Close.
				songOrder = 1;
				//子东模式关闭时
			} else {
				listen_control.setImageResource(R.drawable.kaiguan1);
				child_music.setVisibility(View.INVISIBLE);
				buttomview.setVisibility(View.GONE);
				songOrder = 0;
			}
		}
	}

	/**
	 * 显示子东模式
	 */
	private void showChildMode() {
		// This local model shadows the yunModel field; its values reach the song* fields only.
		YunModel yunModel = yunModelDao.queryAllYunNoByUidAndNameAndType(
				wifiDevice.getUid(), wifiDevice.getUsername(), modelType);
		if (yunModel != null) {
			songCluSters = yunModel.getCluSters();
			songCommandIdentifierField = yunModel
					.getCommandIdentifierField();
			songPlayload = yunModel.getPlayload();
			songSecond = yunModel.getSecond();
			// Turns the stored seconds into a label index, e.g. 3600 becomes 6 and shows
			// timesArr[6].
			int number = secondMap.get(songSecond);
			childtime.setText(timesArr[number]);
			String cluSters = yunModel.getCluSters();
			// "0003" shows the color label and "0800" the white label; any other value leaves the
			// label unchanged.
			if (cluSters.equals("0003")) {
				child_light.setText(R.string.color);
			} else if (cluSters.equals("0800")) {
				child_light.setText(R.string.white);
			}
			songCycleMode = yunModel.getCycleMode();
			if (songCycleMode == 1) {
				childmusic.setText(R.string.singlecycle);
			} else if (songCycleMode == 2) {
				childmusic.setText(R.string.orderplay);
			} else if (songCycleMode == 3) {
				childmusic.setText(R.string.randomplay);
			} else if (songCycleMode == 4) {
				childmusic.setText(R.string.singleplay);
			}
		}
	}

	/* 有模型信息需要操作数据库 */
	private void doDatabaseOper() {
		// Writes the model built by save or saveRGBAgain; the receiver calls this only after a
		// reply with code 0.
		if (yunModel != null) {
			YunModelDao yunModelDao = new YunModelDao(context);
			yunModelDao.updYunModel(yunModel);
		}
	}

	/**
	 * 再次保存RGB
	 */
	private void saveRGBAgain() {
		// Repeats the model build and send from save without the checks or a new popup, and clears
		// isFirstRt so that a second failure ends the save.
		int modelNo;
		int modelAction;
		try {
			int modelActionTemp = 0;
			List<YunModel> yunModelList = new YunModelDao(context).queryAllYunModel(application.getU_id(), wifiDevice.getUid(), modelType);
			// As in save, a free model number is chosen when nothing is stored.
			if (yunModelList == null || yunModelList.size() <= 0) {
				modelAction = modelActionTemp;
				modelNo = StringUtil.getAvailableIndex(new YunModelDao(context).queryAllTimmingNoByUid(wifiDevice.getUid(), application.getU_id()));
			} else {
				modelAction = 1;
				modelNo = yunModelList.get(0).getModelNo();
			}
			yunModel.setModelNo(modelNo);
			yunModel.setModelType(modelType);
			if (songCycleMode != -1) {
				yunModel.setCycleMode(songCycleMode);
			}
			if (songSecond != -1) {
				yunModel.setSecond(songSecond);
			}
			if (!"".equals(songCluSters) && !"".equals(songPlayload) && songCommandIdentifierField != -1) {
				yunModel.setCluSters(songCluSters);
				yunModel.setCommandIdentifierField(songCommandIdentifierField);
				yunModel.setPlayload(songPlayload);
			}
			yunModelCmd = new TableOperationCmd().
					getModifyTableCmd(modelAction, yunModel,"yunModel");
			modelBo.setCmd(yunModelCmd);
			modelBo.setTableObject(yunModel);
			modelBo.setDataLen(yunModelCmd.length);
			toList.clear();
			toList.add(modelBo);
			// Session id is chosen inline with the same mode-2 rule.
			toCmd = new TransactionOperationCmd().getTransactionOperationCmd(wifiDevice.getUid(), SocketModel.getModel(context, wifiDevice.getUid()) == 2 ? MicroSmartApplication.getInstance().getSessionId() : 0, toList);
			// Cleared before sending, so a later event-255 failure shows the failure toast instead
			// of retrying again.
			isFirstRt = false;
			transactionOperationAction.tableManage(toCmd, wifiDevice,"ChildModelFragment",false,4);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 动作结果信息的接收
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Extras default to -1 or null. Events 110, 107 and 104 are checked first, so a
			// broadcast with one of them never reaches the flag branches.
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int deviceStatus = intent.getIntExtra("deviceStatus", -1);
			String deviceId = intent.getStringExtra("uid");
			if (event == 110) {
				// 请求修改的数据
				songCycleMode = intent.getIntExtra("cycleMode", -1);
				if (songCycleMode == 1) {
					childmusic.setText(R.string.singlecycle);
				} else if (songCycleMode == 2) {
					childmusic.setText(R.string.orderplay);
				} else if (songCycleMode == 3) {
					childmusic.setText(R.string.randomplay);
				} else if (songCycleMode == 4) {
					childmusic.setText(R.string.singleplay);
				}
			} else if (event == 107) {
				// The time text is shown exactly as received; only the seconds are kept for
				// saving.
				songTime = intent.getStringExtra("time");
				songSecond = intent.getIntExtra("second", -1);
				childtime.setText(songTime);

			} else if (event == 104) {
				songPlayload = intent.getStringExtra("playload");
				songCommandIdentifierField = intent.getIntExtra("commandIdentifierField", -1);
				// A missing "cluSters" extra leaves null, which save rejects.
				songCluSters = intent.getStringExtra("cluSters");
				if ("0003".equals(songCluSters)) {
					child_light.setText(R.string.color);
				} else if ("0800".equals(songCluSters)) {
					child_light.setText(R.string.white);
				}
			} else if (flag == 13) {// 长链接操作失败
				// During loading, event 255 redraws from the database. During a save it retries
				// once while isFirstRt holds, and otherwise fails, closes the popup and leaves the
				// screen.
				switch (event) {
				case 255:
					if (actionType == 1) {
						initChildMode();
					}
					if (actionType == 2) { // 修改
						if (isFirstRt) {
							saveRGBAgain();
						} else {
							isFirstRt = false;
							PopupWindowUtil.disPopup(popupWindow);
							ToastUtil.showToast(context, R.string.oper_fail);
							getFragmentManager().popBackStack();
						}
					}
					break;

				default:
					// Any other event during a save ends it with a failure toast, leaving the
					// screen only while the fragment is still added.
					if (actionType == 2) { // 修改失败
						isFirstRt = false;
						PopupWindowUtil.disPopup(popupWindow);
						ToastUtil.showToast(context, R.string.oper_fail);
						if(isAdded()) {
							getFragmentManager().popBackStack();
						}
					}
					break;
				}
			}else if (flag == 263) {
				if (receData != null) {
					// Reads the result code from byte 22 as an unsigned value.
					int resCmd = receData[22] & 0xFF;
					if (resCmd == 0) {// 删除、添加模型
						// On success the model is stored, the mode is switched on, and the screen
						// returns to view mode; the popup stays open for the control reply.
						doDatabaseOper();
						int sessionId = 0;
						if (SocketModel.getModel(context,wifiDevice.getUid())==2) {
							sessionId = MicroSmartApplication.getInstance().getSessionId();
						}
						byte[] jn = base.getModeControl(wifiDevice.getUid(), sessionId,"Child", "Open");// 子东模式生效
						jnAction.jnControl(JsCmdHead.RESMODECONTROL, jn, wifiDevice,"ChildModelFragment",true,4);
						isEdit=1;
						right.setText(R.string.main_edit);
						titleleft.setVisibility(View.GONE);// 取消
						ivTitleBtnLeft.setVisibility(View.VISIBLE);
						ivTitleBtnLeft.setImageResource(R.drawable.back_head);
					} else if (resCmd == 1) {// 操作失败
						PopupWindowUtil.disPopup(popupWindow);
						ToastUtil.showToast(context, R.string.oper_fail);
					} else if (resCmd == 251) {// 表已更新，添加、删除失败（列表已更新）
						// Rereads table 9 only on the first attempt; return skips any further
						// handling of this broadcast.
						if(isFirstRt){
							int[] tableNos = { 9 };
							readTablesAction.read(tableNos,wifiDevice.getUid(),"ChildModelFragment");
						}
						return;
					} else if (resCmd == 250) {// 操作失败，流水号错误（事务操作）
						PopupWindowUtil.disPopup(popupWindow);
						ToastUtil.showToast(context, R.string.oper_fail);
					}
				}
			} else if (flag == 1016) {
				if (receData != null) {
					// Bytes 4 and 5 must read "j" and "n" before the rest of the reply is parsed.
					char content1 = (char) (receData[4] & 0xff);
					char content2 = (char) (receData[5] & 0xff);
					if (content1 == 'j' && content2 == 'n') {
						LogUtil.d(TAG,"返回dm结果");
						// Builds a hex string from receData with the arguments 6 and 12 and
						// compares it with this device's uid.
						String recUid = StringUtil.bytesToHexString(receData, 6,12).trim();
						int status = receData[22] & 0xFF;
						if (recUid.equals(wifiDevice.getUid())) {
							PopupWindowUtil.disPopup(popupWindow);
							// For this device the popup always closes; status 0 sets view mode and
							// status 1 shows a failure toast.
							if (status == 0) {
								isEdit=1;
							}
							if(status==1){
								ToastUtil.showToast(context, R.string.oper_fail);
							}
						}
					}
				}else{
					ToastUtil.showToast(context, R.string.oper_fail);
					PopupWindowUtil.disPopup(popupWindow);
				}

			} else if (flag == 255) {// 设备列表的在线离线状态的广播
				// Only broadcasts for this device are handled; each one closes a progress popup
				// that is still showing.
				if (deviceId != null && deviceId.equals(wifiDevice.getUid())) {
					if (popupWindow != null && popupWindow.isShowing()) {
						PopupWindowUtil.disPopup(popupWindow);
					}
					if (event == 267) {
						// Event 267 with status 2 redraws only in view mode, so an edit in
						// progress is not overwritten.
						if (deviceStatus == 2&& isEdit == 1) {
							initChildMode();
						}
					}
				}
			}
		}
	}
	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread that builds
	 * the fragment; status callbacks post here so that initChildMode updates the views on that
	 * thread.
	 */
	private Handler statusListenHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case statusChangeRefreshWhat:
					initChildMode();

					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onYunduoStatusChange(String uid, String value) {
		// The value is not read; any status change for this uid triggers a refresh.
		if (uid!=null&&uid.equals(wifiDevice.getUid())) {
			Handler handler = statusListenHandler;
			// The handler is null after onDestroy, so late callbacks are dropped.
			if (handler != null) {
				handler.sendEmptyMessage(statusChangeRefreshWhat);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver,context);
			receiver = null;
		}
		// Hides the activity's musictop, which this fragment looked up in onCreateView.
		musictop.setVisibility(View.GONE);
		CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
		if (statusListenHandler != null) {
			statusListenHandler.removeMessages(statusChangeRefreshWhat);
			// Passing null removes every pending callback and message, not only the refresh
			// message.
			statusListenHandler.removeCallbacksAndMessages(null);
			statusListenHandler = null;
		}
		System.gc();
		super.onDestroy();
	}

}
