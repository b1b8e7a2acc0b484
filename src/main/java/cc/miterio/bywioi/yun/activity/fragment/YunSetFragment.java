/*
 * Shows a settings screen for the one device picked by the "uid" argument, plus a small player
 * bar. Depending on application.yunMap for that uid, the bar either drives playback on the device
 * through byte commands or drives the Ximalaya player on the phone. onCreateView loads the device
 * record, registers MyReceiver, builds the popups, runs init, initLayout and initLayoutView in
 * that order, then calls refresh and bottomrefresh. Replies come in through MyReceiver and the
 * listener callbacks, which post to several Handlers that redraw the switches, the playlist popup
 * or the player bar. The popup, the Ximalaya callbacks and those handlers all read and write a
 * shared set of playlist lists and page counters.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.SoftUpdateFragment;
import cc.miterio.bywioi.bamboo.UStatusFragment;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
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
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.adapter.ModelAdapter;
import cc.miterio.bywioi.yun.activity.adapter.MusicBottomAdapter;
import cc.miterio.bywioi.yun.bo.BroadcastModel;
import cc.miterio.bywioi.yun.bo.DeviceNewStatus;
import cc.miterio.bywioi.yun.bo.ManageListData;
import cc.miterio.bywioi.yun.bo.YunSet;
import cc.miterio.bywioi.yun.dao.BroadcastChildDao;
import cc.miterio.bywioi.yun.dao.BroadcastDao;
import cc.miterio.bywioi.yun.dao.DeviceNewStatusDao;
import cc.miterio.bywioi.yun.dao.YunMusicVersionDao;
import cc.miterio.bywioi.yun.dao.YunSetDao;
import cc.miterio.bywioi.yun.himalayas.bo.Currentplay;
import cc.miterio.bywioi.yun.himalayas.bo.RadioList;
import cc.miterio.bywioi.yun.himalayas.dao.CurrentplayDao;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasAttentionDao;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasSubscibeDao;
import cc.miterio.bywioi.zlistview.ZListView_UpAndDown;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.schedule.Schedule;
import com.ximalaya.ting.android.opensdk.model.track.BatchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.LastPlayTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The listener interfaces are registered with CmdListenerManage in onResume and removed in
 * onDestroy, so callbacks can arrive while the fragment is paused or stopped.
 */
public class YunSetFragment extends Fragment implements View.OnClickListener,ICmdListener.CLListener, ICmdListener.DataUpdateListener, ICmdListener.NetChangeListener, ICmdListener.YunduoStatusChangeListener,ICmdListener.DNListener{
	private Context context;
	private View view,customView,customView2;
	private TextView ivTitleName,error_tips;
	private ImageButton ivTitleBtnLeft;
	private ImageView newVersion,prompt_control,dlna_control,isPlayWhenPower_control,musicplay,muischost2,musicModel2;
	/**
	 * uid comes from the arguments and is the key into yunMap and yunUpdate; currentName is the
	 * name of the item now playing and is matched against list rows to highlight one.
	 */
	private String uid,currentName;
	/**
	 * Set from the "FLAG" argument; "homepage" hides the host's musictop while this screen is up,
	 * and "music" picks TYPE 2 for the source picker instead of 3.
	 */
	private String FLAG;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	private LinearLayout softupdate,editName,outline,recover,deleteDevice,wire_night_mode,wire_status,
	timeSet,timeTitle,powerTitle,wifi_function,networkstatus,autoplayTitle,
	u_status,baseTitle,dlnaTitle,closePower,modelSet,progress_bar,modelType,musictop;
	private ModelAdapter adapter;
	private View progress_view;
	private PopupWindow popupWindow,popupwindow,popupwindow2;
	/**
	 * type records which toggle was sent last (1 prompt, 3 dlna, 4 play-on-power) so MyReceiver
	 * knows which switch the reply belongs to. prompt, night and playPower hold switch states as 0
	 * or 1. startaudio, dlna and isPlayWhenPower hold the stored values that are written back (1
	 * or 2, and 1 or 3 for dlna).
	 */
	private int phonewidth,phoneheight,type=0,prompt=0,statues=0,night=0,playPower=0,startaudio=0,ap=0,dlna=0,isPlayWhenPower=0;
	private RSAction rsAction;
	/**
	 * Builds the factory-recover command sent after the recover prompt is confirmed.
	 */
	private RSBase base=new RSBase();
	private TextView bamsource_Button,deviceName;
	private FrameLayout yunsetButton;
	private ProgressBar progressBar;
	private ReadTablesAction readTablesAction;
	private YunSetDao yunSetDao;
	private MyReceiver receiver;
	private MDAction mdAction;
	private DeviceNewStatusDao deviceNewStatusDao;
	private CurrentplayDao currentplayDao;
	private Currentplay current;
	private DeviceNewStatus deviceStatus;
	/**
	 * Only uniqueId is derived from the phone identifiers. url and name hold the path and title of
	 * the current source as set by bottomrefresh or a list click, and the play commands check them
	 * for null before sending.
	 */
	private String uniqueId,tmSerial,androidId,tmDevice,tmPhone,url,name;
	private JNAction jnAction; 
	private JNBase jnBase=new JNBase();
	/**
	 * Album is 0 for a single track, 1 for an album and 2 for an anchor source. signNumber is the
	 * sign last passed to getLastPlayTracks and is read back in hand. arg2 is a one-based album
	 * track number that getLastPlayTracks turns into an index within a page of ten.
	 */
	private int Album=0,signNumber=0,total_count=-1,arg2,total,page=1,totalCount;
	/**
	 * total_page is the Ximalaya page count derived from totalCount at ten tracks per page.
	 * albumTrackId is the parsed id of the track chosen in the popup.
	 */
	private int total_page,curr,albumTrackId,arg3;
	private int duration;
	private Currentplay currentplay_sec = new Currentplay();
	/**
	 * Cycle mode code: 1 SingleCycle, 2 SequenceCycle, 3 RandomCycle, 4 SinglePlay, as mapped from
	 * the stored status string in bottomrefresh.
	 */
	private int CYCLEMODEL = 3; 
	/**
	 * bottomrefresh also sets 4 when the stored play control is "Loading".
	 */
	private int musicStatus =3;// 1播放 2暂停 3停止
	private String SERVICENAME="cc.miterio.bywioi.yun.himalayas.service.MusicService"; 
	List<ActivityManager.RunningServiceInfo> runningService;
	private TextView timming,countdown;
	ActivityManager myManager;
	AudioManager audioManager;
	private boolean isRun;
	private boolean isOutLine;
	private int wifiDeviceStatus;
	private GridView gridView;
	private boolean isService;
	private int sessionId;
	private MicroSmartApplication application;
	private BroadcastDao broadcastDao;
	private List<BroadcastModel> list=new ArrayList<BroadcastModel>();
	private MusicBottomAdapter bottomAdapter;
	private List<ManageListData> datalist=new ArrayList<ManageListData>();
	private List<ManageListData> listDatas =new ArrayList<ManageListData>();
	private ZListView_UpAndDown musiclist;
	private TextView music_type_name,music_type_number;
	private List<RadioList> radioLists=new ArrayList<RadioList>();
	private List<ManageListData> listDatasRadio=new ArrayList<ManageListData>();
	private BroadcastModel currentBroadcastModel;
	/**
	 * TotalPage and TotalCount come from the device's ResManageList reply. page2 is the highest
	 * Ximalaya page loaded into the popup so far, and pages is the lowest.
	 */
	private int TotalPage,TotalCount,page2 = 0;	
	private int pages = 0;
	private String AlbumTrackId;
	/**
	 * Track number of the stored album position, used to choose which page the popup opens on.
	 */
	private int albumTrackNo = 0;
	private List<RadioList> radioListsSec=new ArrayList<RadioList>();
	private List<ManageListData> listDatasSec=new ArrayList<ManageListData>();
	private int count;
	private List<Track> trackList=new ArrayList<Track>();
	private XmPlayerManager mPlayerManager;
	
	/**
	 * Registered in onCreate and removed in onDestroy. Every callback that touches the UI first
	 * checks that yunMap holds 1 for this uid, so the phone player's events never overwrite a bar
	 * that is showing device playback.
	 */
	private IXmPlayerStatusListener mPlayerStatusListener=new IXmPlayerStatusListener() {
		
		@Override
		public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
			// title stays null when the current sound is not a Track, Schedule or Radio, and the
			// button text is then set to null.
			String title;
			PlayableModel model=mPlayerManager.getCurrSound();
			if(null!=model){
				title=null;
				if(model instanceof Track){
					Track info=(Track)model;
					title = info.getTrackTitle();
				}else if(model instanceof Schedule){
					Schedule program =(Schedule) model;
					title = program.getRelatedProgram()
							.getProgramName();
				}else if(model instanceof Radio){
					Radio radio = (Radio) model;
					title = radio.getRadioName();
							}
				// yunMap must hold an entry for uid, because the Integer is unboxed for this
				// comparison.
				if(application.yunMap.get(uid) == 1){
					bamsource_Button.setText(title);
				}
			}
		}
		
		@Override
		public void onSoundPrepared() {
			
		}
		
		@Override
		public void onSoundPlayComplete() {
			if(application.yunMap.get(uid) == 1){
				// The icon follows the player state: cloud_play while sound runs, cloud_pause once
				// it stops, pauses or completes.
				musicplay.setImageResource(R.drawable.cloud_pause);
			}
		}
		
		@Override
		public void onPlayStop() {
			if(application.yunMap.get(uid) == 1){
				musicplay.setImageResource(R.drawable.cloud_pause);
			}
		}
		
		@Override
		public void onPlayStart() {
			if(application.yunMap.get(uid) == 1){
				musicplay.setImageResource(R.drawable.cloud_play);
			}
		}
		
		@Override
		public void onPlayProgress(int currPos, int duration) {
			// Runs on every progress tick, so the bar keeps following the current sound's title;
			// it falls back to an empty string when nothing is loaded.
			String title="";
			PlayableModel info = mPlayerManager.getCurrSound();
			if(null != info){
				if(info instanceof Track)
				{
					title = ((Track)info).getTrackTitle();
				}else if(info instanceof Schedule)
				{
					title =((Schedule) info).getRelatedProgram()
							.getProgramName();
				}else if(info instanceof Radio){
					title = ((Radio) info).getRadioName();
				}
			}
			if(application.yunMap.get(uid) == 1){
				bamsource_Button.setText(title);
			}
		}
		
		@Override
		public void onPlayPause() {
			if(application.yunMap.get(uid) == 1){
				musicplay.setImageResource(R.drawable.cloud_pause);
			}
		}
		
		@Override
		public boolean onError(XmPlayerException arg0) {
			// Returning false leaves the error unhandled here.
			return false;
		}
		
		@Override
		public void onBufferingStop() {
			
		}
		
		@Override
		public void onBufferingStart() {
			
		}
		
		@Override
		public void onBufferProgress(int percent) {
			
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity serves as the context for every DAO, action and system service in this
		// fragment.
		this.context = getActivity();
		application = MicroSmartApplication.getInstance();
		mPlayerManager = XmPlayerManager.getInstance(context);
		// Added here and not in onCreateView, so the listener lives as long as the fragment
		// instance, not only as long as its view.
		mPlayerManager.addPlayerStatusListener(mPlayerStatusListener);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The layout is inflated without a parent, so its root layout parameters come from the
		// layout itself, not from the container.
		view = inflater.inflate(R.layout.yunset, null);
		Bundle bundle = getArguments();
		if(bundle!=null){
			uid = bundle.getString("uid");
			FLAG = bundle.getString("FLAG");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		// The record is looked up by device uid together with the signed-in user's id. Most later
		// code dereferences wifiDevice without a check, so the record must exist.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid,application.getU_id());
		// If the view is rebuilt while the fragment instance survives, the old receiver is removed
		// first so two receivers never handle the same broadcast.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		// The tag "YunSetFragment" is the same string passed to the command senders below.
		BroadcastUtil.recBroadcast(receiver, context, "YunSetFragment");
		jnAction = new JNAction(context);
		mdAction = new MDAction(context, 2);
		readTablesAction= new ReadTablesAction(context);
		yunSetDao = new YunSetDao(context);
		rsAction = new RSAction(context);
		deviceNewStatusDao = new DeviceNewStatusDao(context);
		progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
		// Full-screen progress overlay shown while a toggle command waits for its reply;
		// MyReceiver dismisses it when flag 1012 arrives.
		popupWindow = new PopupWindow(progress_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context);
		// Popup and row sizes below are scaled from a 1136-pixel reference height. For a
		// 1920-pixel screen, the banner popup is 1920 * 70 / 1136 = 118 pixels tall after integer
		// division.
		phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight =PhoneUtil.getViewWandH(getActivity())[1];
		customView2 = LayoutInflater.from(context).inflate(R.layout.outline,
				null);
		popupwindow2 = new PopupWindow(customView2, ViewGroup.LayoutParams.MATCH_PARENT,
				phoneheight * 70 / 1136);
		customView = LayoutInflater.from(context).inflate(R.layout.music_bottom,
				null);
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupwindow.setAnimationStyle(R.style.mypopwindow_anim);
		// 获取系统音频管理器
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		myManager = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		// One snapshot of at most 100 running services, taken when the view is created.
		runningService = new ArrayList<ActivityManager.RunningServiceInfo>(myManager.getRunningServices(100));
		final TelephonyManager tm = (TelephonyManager) getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Prefixing "" turns a null identifier into the text "null", so hashCode below always has
		// a string to work on.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// The most significant half is the Android id's hash, widened to long. The least
		// significant half puts the device id hash in the upper 32 bits and ORs in the SIM serial
		// hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		uniqueId = deviceUuid.toString();
		broadcastDao = new BroadcastDao(context);
		currentplayDao = new CurrentplayDao(context);
		// Loaded once per view and later turned into the online-radio rows of the playlist popup.
		list=broadcastDao.selectAllBroadcastModelList();
		// init must run before bottomrefresh (which uses musicplay and progressBar). initLayout
		// must run before initLayoutView, refresh and bottomrefresh, because it finds editName,
		// deviceName, bamsource_Button and the toggle images they use.
		init();
		Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
		// The banner shows only when the device has a known status other than 0 or 1. It is placed
		// 120/1136 of the screen height below the top.
		if (status != null && status != 0&&status!=1) {
			popupwindow2.setFocusable(true);
			popupwindow2.showAtLocation(customView2, Gravity.TOP ,0,phoneheight * 120 / 1136);
			customView2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupwindow2 != null && popupwindow2.isShowing()) {
						popupwindow2.dismiss();
					}
					return false;
				}
			});
			ImageView cancel = (ImageView) customView2.findViewById(R.id.cancelout);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupwindow2 != null && popupwindow2.isShowing()) {
						popupwindow2.dismiss();
					}
				}
			});
		}
		// The same rule appears before every command: session id 0 unless SocketModel reports
		// model 2 for this device, in which case the application's session id is used. The toggle
		// commands in onClick use this field.
		sessionId = 0;
		if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		initLayout();
		initLayoutView();
		refresh();
		bottomrefresh();
		// musictop belongs to the host activity, not to this view. It is hidden for "homepage" and
		// shown again in onDestroyView, on the back button, and hidden again by a flag 0
		// broadcast.
		musictop=(LinearLayout) getActivity().findViewById(R.id.musictop);
		if(FLAG.equals("homepage")){
			musictop.setVisibility(View.GONE);
		}
		// num[2] stays 0. The same read request is repeated when MyReceiver gets flag 0.
		int[]num = new int[3];
		num[0] = 11;
		num[1] = 4;
		readTablesAction.read(num, wifiDevice.getUid(), "YunSetFragment");
		return view;
	}
	
	/**
	 * 布局内容初始化
	 */
	private void initLayoutView() {
		modelSet = (LinearLayout) view.findViewById(R.id.modelSet);
		modelType = (LinearLayout) view.findViewById(R.id.modelType);
		timeTitle = (LinearLayout) view.findViewById(R.id.timeTitle);
		timeSet = (LinearLayout) view.findViewById(R.id.timeSet);
		baseTitle = (LinearLayout) view.findViewById(R.id.baseTitle);
		powerTitle = (LinearLayout) view.findViewById(R.id.powerTitle);
		dlnaTitle = (LinearLayout) view.findViewById(R.id.dlnaTitle);
		autoplayTitle = (LinearLayout) view.findViewById(R.id.autoplayTitle);
		
		// Every settings row gets the full width and 80/1136 of the screen height; on a 1920-pixel
		// screen that is 153600 / 1136 = 135 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(phonewidth, phoneheight * 80 / 1136);
		modelSet.setLayoutParams(params);
		timeTitle.setLayoutParams(params);
		baseTitle.setLayoutParams(params);
		editName.setLayoutParams(params);
		softupdate.setLayoutParams(params);
		powerTitle.setLayoutParams(params);
		dlnaTitle.setLayoutParams(params);
		autoplayTitle.setLayoutParams(params);
		closePower.setLayoutParams(params);
		wifi_function.setLayoutParams(params);
		networkstatus.setLayoutParams(params);
		wire_status.setLayoutParams(params);
		wire_night_mode.setLayoutParams(params);
		u_status.setLayoutParams(params);
		recover.setLayoutParams(params);
		deleteDevice.setLayoutParams(params);
		timeSet.setLayoutParams(params);
		
		
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(phonewidth, phoneheight * 180 / 1136);
		// The mode row is taller, at 180/1136 of the screen height.
		modelType.setLayoutParams(params2);
		
		
		
	}

	
	private void init(){
		gridView = (GridView) view.findViewById(R.id.model);
		// The mode grid takes 150/1136 of the screen height and is centered.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(phonewidth, phoneheight * 150 / 1136);
		params.gravity=Gravity.CENTER;
		gridView.setLayoutParams(params);
	    adapter = new ModelAdapter(context);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Position 0 opens the child mode screen and position 1 the sleep mode screen; any
				// other position is ignored.
				if(position == 0){
					ChildModelFragment childModelFragment = new ChildModelFragment();
					Bundle childbundle = new Bundle();
					childbundle.putString("uid", wifiDevice.getUid());
					childModelFragment.setArguments(childbundle);
					FragmentManager childmanager = getActivity().getSupportFragmentManager();
					FragmentTransaction childtransaction = childmanager.beginTransaction();
					childtransaction.replace(R.id.set_content, childModelFragment);
					childtransaction.addToBackStack("ChildModelFragment");
					childtransaction.commit();
				}else if(position == 1){
					SleepModelFragment sleepModelFragment = new SleepModelFragment();
					Bundle sleepbundle = new Bundle();
					sleepbundle.putString("uid", wifiDevice.getUid());
					sleepModelFragment.setArguments(sleepbundle);
					FragmentManager sleepmanager = getActivity().getSupportFragmentManager();
					FragmentTransaction sleeptransaction = sleepmanager.beginTransaction();
					sleeptransaction.replace(R.id.set_content, sleepModelFragment);
					sleeptransaction.addToBackStack("ChildModelFragment");
					sleeptransaction.commit();
				}
			}
		});
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		musicplay=(ImageView) view.findViewById(R.id.musicplay);
		musicplay.setOnClickListener(this);
		muischost2=(ImageView) view.findViewById(R.id.muischost2);
		muischost2.setOnClickListener(this);
	}

	
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Gives back the host's musictop bar that onCreateView hid, whenever this view goes away
		// for any reason.
		if(FLAG.equals("homepage")){
			musictop.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		//注册监听器
		//先移除监听器在添加，防止重复添加
		CmdListenerManage.getInstance().removeClListener(this);
		CmdListenerManage.getInstance().removeDataUpdateListener(this);
		CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
		CmdListenerManage.getInstance().removeNetChangeListener(this);
		CmdListenerManage.getInstance().removeDnListener(this);
		CmdListenerManage.getInstance().addClListener(this);
		CmdListenerManage.getInstance().addDataUpdateListener(this);
		CmdListenerManage.getInstance().addYunduoStatusChangeListener(this);
		CmdListenerManage.getInstance().addNetChangeListener(this);
		CmdListenerManage.getInstance().addDnListener(this);
	}
	
	/**
	 * 更新界面显示
	 */
	private void refresh() {
		// Reloads the device row so a name edited on another screen shows here. With no stored
		// YunSet the defaults are startaudio 1, ap 2, dlna 2 and Power 1.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid,application.getU_id());
		if (wifiDevice != null) {
			if (wifiDevice.getName() != null&&!wifiDevice.getName().equals("")) {
				deviceName.setText(wifiDevice.getName());
			} else {
				deviceName.setText(R.string.newCloud);
			}
			YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(), wifiDevice.getUsername());
			// These locals shadow the fields of the same names, so refresh never changes the
			// startaudio, ap or dlna fields.
			int startaudio = 1;
			int ap =2;
			int dlna = 2;
			int Power = 1;
			if (yunSet != null) {
				startaudio = yunSet.getStartaudio();
				ap = yunSet.getAp();
				dlna = yunSet.getDlna();
				Power = yunSet.getIsPlayWhenPower();
			} 
			// 1 draws the switch on (kaiguan1) and 2 draws it off; any other stored value leaves
			// both the image and prompt as they were.
			if (startaudio == 1) {
				prompt_control.setImageResource(R.drawable.kaiguan1);
				prompt = 1;
			} else if (startaudio == 2) {
				prompt_control.setImageResource(R.drawable.kaiguan2);
				prompt = 0;
			} 
			
			if (Power == 1) {
				isPlayWhenPower_control.setImageResource(R.drawable.kaiguan1);
				playPower = 1;
			} else if (Power == 2) {
				isPlayWhenPower_control.setImageResource(R.drawable.kaiguan2);
				playPower = 0;
			}
			
			// The dlna switch's state is kept in night. Stored values 1 and 2 both draw it off, 3
			// draws it on, and other values change nothing.
			if (dlna == 1 || dlna == 2) {
				dlna_control.setImageResource(R.drawable.kaiguan2);
				night = 0;
			} else if (dlna == 3) {
				dlna_control.setImageResource(R.drawable.kaiguan1);
				night = 1;
			}
		}
	}
	
	private void initLayout() {
		timming=(TextView) view.findViewById(R.id.timming);
		timming.setOnClickListener(this);
		countdown=(TextView) view.findViewById(R.id.countdown);
		countdown.setOnClickListener(this);
		yunsetButton=(FrameLayout) view.findViewById(R.id.yunsetButton);
		bamsource_Button=(TextView) view.findViewById(R.id.bamsource_Button);
		bamsource_Button.setOnClickListener(this);
		closePower=(LinearLayout) view.findViewById(R.id.closePower);
		closePower.setOnClickListener(this);
		progress_bar = (LinearLayout) view.findViewById(R.id.progress_bar);
		error_tips = (TextView) view.findViewById(R.id.error_tips);
		outline = (LinearLayout) view.findViewById(R.id.outline);
		wire_night_mode = (LinearLayout) view.findViewById(R.id.wire_night_mode);
		wire_night_mode.setOnClickListener(this);
		wire_status = (LinearLayout) view.findViewById(R.id.wire_status);
		wire_status.setOnClickListener(this);
		deleteDevice = (LinearLayout) view.findViewById(R.id.deleteDevice);
		deleteDevice.setOnClickListener(this);
		recover = (LinearLayout) view.findViewById(R.id.recover);
		recover.setOnClickListener(this);
		u_status = (LinearLayout) view.findViewById(R.id.u_status);
		u_status.setOnClickListener(this);
		networkstatus = (LinearLayout) view.findViewById(R.id.networkstatus);
		networkstatus.setOnClickListener(this);
		wifi_function = (LinearLayout) view.findViewById(R.id.wifi_function);
		wifi_function.setOnClickListener(this);
		softupdate = (LinearLayout) view.findViewById(R.id.softupdate);
		softupdate.setOnClickListener(this);
		editName = (LinearLayout) view.findViewById(R.id.editName);
		editName.setOnClickListener(this);
		deviceName = (TextView) view.findViewById(R.id.deviceName);
		// A null name leaves the layout's text here; refresh, which runs right after, puts the
		// newCloud string in for a null or empty name.
		if (wifiDevice.getName() != null) {
			deviceName.setText(wifiDevice.getName());
		}
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.set);
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		newVersion = (ImageView) view.findViewById(R.id.newVersion);
		// Integer.valueOf(1).equals tolerates a missing map entry, which counts as no update.
		if(Integer.valueOf(1).equals(application.yunUpdate.get(uid))){
			newVersion.setVisibility(View.VISIBLE);
		}else{
			newVersion.setVisibility(View.INVISIBLE);
		}
		prompt_control = (ImageView) view.findViewById(R.id.prompt_control);
		prompt_control.setOnClickListener(this);
		dlna_control = (ImageView) view.findViewById(R.id.dlna_control);
		dlna_control.setOnClickListener(this);
		isPlayWhenPower_control = (ImageView) view.findViewById(R.id.isPlayWhenPower_control);
		isPlayWhenPower_control.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			// Pops this screen and restores musictop itself, since onDestroyView only runs once
			// the pop is carried out.
			getFragmentManager().popBackStack();
			if(FLAG.equals("homepage")){
				musictop.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.bamsource_Button:
			// The source picker is added on top rather than replacing this fragment, so this view
			// stays underneath; the settings button is hidden while it shows.
			SetRandMFragment rbgAndMusicFragment=new SetRandMFragment();
			Bundle musicBundle =new Bundle();
			musicBundle.putString("uid",wifiDevice.getUid());
			musicBundle.putInt("model",1);
			musicBundle.putString("FLAG", FLAG);
			if(FLAG.equals("music")){
				musicBundle.putInt("TYPE",2); 
			}else{
				musicBundle.putInt("TYPE",3); 
			}
			rbgAndMusicFragment.setArguments(musicBundle);
			FragmentManager musicfragmentManager=getActivity().getSupportFragmentManager();
			FragmentTransaction musicTransaction=musicfragmentManager.beginTransaction();
			musicTransaction.setCustomAnimations(R.anim.fragment_in, 0,0,R.anim.fragment_out);
			musicTransaction.add(R.id.set_content,rbgAndMusicFragment,"set");
			musicTransaction.addToBackStack("RbgAndMusicFragment");
			musicTransaction.commit();
			yunsetButton.setVisibility(View.GONE);
			break;
		// With yunMap 2, the click sends a device command chosen from musicStatus and the stored
		// play source. With yunMap 1, it toggles the phone player.
		case R.id.musicplay:
			if(application.yunMap.get(uid) == 2){
				// musicStatus is changed right away, before any reply. bottomrefresh overwrites it
				// from the stored device status when a status callback arrives.
				if (musicStatus == 1) {//播放
					deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
					if (deviceStatus != null) {
						// The three Himalaya sources are handled alike: for them, only a "Pause"
						// control with empty fields is sent.
						if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							if (name != null && url != null) {
								byte[] jn = null;
								int sessionId = 0;
								if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								// bottomrefresh only ever sets Album to 0, 1 or 2, so this check
								// admits every value it produces.
								if (Album==1||Album==2||Album==0) {
									jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId,1, -1,"", "","","", 0, 0,"Pause",0,0);
								}
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn,wifiDevice, "BamMusicPlayerActivity", true, 4);
								musicStatus = 2;
							}
						}else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){
							// Online radio has no pause: the button sends "Stop" and marks the
							// state stopped, so the next click replays the station.
							musicStatus =3;
							if (currentBroadcastModel!=null) {
								byte[] dm = null;
								int sessionId = 0;
								if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId,1, -1,"", "","","", 0, 0,"Stop",0,0);
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, dm,wifiDevice, "BamMusicPlayerActivity", true, 4);
							}
						}else if(deviceStatus.getMusicName()!= null && !"".equals(deviceStatus.getMusicName())){
							String status_path = deviceStatus.getMusicPath();
							String status_name = deviceStatus.getMusicName();
							musicplay.setImageResource(R.drawable.cloud_pause);
							// Local music pauses through musicControl with action 1 and value 6;
							// the pause branch resumes with value 5.
							musicControl(1,6,CYCLEMODEL, status_path, status_name);
							musicStatus = 2;
						}
					}
				}else if (musicStatus == 2) {//暂停
					deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
					if (deviceStatus!=null) {
						if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							if (name != null && url != null) {
								byte[] dm = null;
								int sessionId = 0;
								if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								if (Album==1||Album==2||Album==0) {
									// "Continue" resumes the Himalaya source without sending its
									// path again.
									dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId,1, -1,"", "","","", 0, 0,"Continue",0,0);
									jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, dm,wifiDevice, "BamMusicPlayerActivity", true, 4);
									musicStatus = 1;
								}
							}
						}else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){
							musicStatus =1;
							if (currentBroadcastModel!=null) {
								byte[] dm = null;
								int sessionId = 0;
								if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								// Resuming a stopped online radio means sending the station's URL
								// and name again as a new play resource.
								dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId,2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel.getBroadcast(), "Single", "OnlineRadio", 0, 0,"",0,0);
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm,wifiDevice, "BamMusicPlayerActivity", true, 4);
							}
						}else if(deviceStatus.getMusicName()!= null && !"".equals(deviceStatus.getMusicName())){
							String status_path = deviceStatus.getMusicPath();
							String status_name = deviceStatus.getMusicName();
							musicplay.setImageResource(R.drawable.cloud_pause);
							musicControl(1,5,CYCLEMODEL, status_path, status_name);
							musicStatus = 1;
						}
					}
				}else if (musicStatus == 3) {
					// From a stopped state, the full source is sent again from the stored status.
					// Play type 1001 sends a single HimalayaSingle track with its total progress.
					// 1002 and 1003 send an album position as HimalayaAnchor or HimalayaAlbum with
					// track number and id.
					deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
					if (deviceStatus != null) {
						if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							if (deviceStatus.getHimalayaName()!= null&& deviceStatus.getHimalayaPath()!=null) {
								byte[] dm = null;
								int sessionId = 0;
								if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								if (deviceStatus.getHimalayaPlayType() == 1001) {
									dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId,2, 1, deviceStatus.getHimalayaPath(), deviceStatus.getHimalayaName(), "Single", "HimalayaSingle", 0, 0,"",0,(int)deviceStatus.getTotalProgress());
								}else if (deviceStatus.getHimalayaPlayType() == 1002) {
									dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId,4, 1, deviceStatus.getHimalayaPath(), deviceStatus.getAlbumTrackName(), "Album", "HimalayaAnchor",deviceStatus.getAlbumTrackNo(), deviceStatus.getAlbumTrackId(),"",0,0);
								}else if (deviceStatus.getHimalayaPlayType() == 1003) {
									dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId,4, 1, deviceStatus.getHimalayaPath(), deviceStatus.getAlbumTrackName(), "Album", "HimalayaAlbum", deviceStatus.getAlbumTrackNo(), deviceStatus.getAlbumTrackId(),"",0,0);
								}
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm,wifiDevice, "BamMusicPlayerActivity", true, 4);
								musicStatus = 1;
							}
						}else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){
							musicStatus =1;
							if (currentBroadcastModel!=null) {
								byte[] dm = null;
								int sessionId = 0;
								if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId,2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel.getBroadcast(), "Single", "OnlineRadio", 0, 0,"",0,0);
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm,wifiDevice, "BamMusicPlayerActivity", true, 4);
							}
						}else if(deviceStatus.getMusicName()!= null && !"".equals(deviceStatus.getMusicName())){
							String status_path = deviceStatus.getMusicPath();
							String status_name = deviceStatus.getMusicName();
							musicplay.setImageResource(R.drawable.cloud_pause);
							// Local music restarts through musicControl action 2, the
							// play-resource command, with value 1 and the stored path and name.
							musicControl(2,1,CYCLEMODEL, status_path, status_name);
							musicStatus = 1;
						}
					}
				}
			}else if(application.yunMap.get(uid) == 1){
				// The icon changes right away here; the player status listener sets it again when
				// the player reports the change.
				if(mPlayerManager.isPlaying()){
					mPlayerManager.pause();
					musicplay.setImageResource(R.drawable.cloud_pause);
				}else{
					mPlayerManager.play();
					musicplay.setImageResource(R.drawable.cloud_play);
				}
			}
			break;
		case R.id.muischost2:
			// Opens the playlist popup and always starts local-music paging at page 1.
			page = 1;
			popupwindow.setFocusable(true);
			popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
			// Tapping the backdrop and pressing close both empty every shared list before
			// dismissing. The loaders only append, so without this a reopened popup would show old
			// rows.
			customView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupwindow != null&&popupwindow.isShowing()) {
						datalist.clear();
						listDatas.clear();
						listDatasRadio.clear();
						radioLists.clear();
						radioListsSec.clear();
						popupwindow.dismiss();
					}
					return false;
				}
			});
			// The popup's views are looked up and their listeners set again on every opening.
			musiclist = (ZListView_UpAndDown) customView.findViewById(R.id.musiclist);
			music_type_name = (TextView) customView.findViewById(R.id.music_type_name);
			music_type_number = (TextView) customView.findViewById(R.id.music_type_number);
			musicModel2 = (ImageView) customView.findViewById(R.id.musicModel2);
			musicModel2.setOnClickListener(this);
			// CYCLEMODEL 4 shows signalplay; other values leave the icon as it was.
			if (CYCLEMODEL == 1) {
				musicModel2.setImageResource(R.drawable.one_repeat);
			}else if (CYCLEMODEL == 2) {
				musicModel2.setImageResource(R.drawable.repeat);
			}else if (CYCLEMODEL == 3) {
				musicModel2.setImageResource(R.drawable.random_play);
			}else if (CYCLEMODEL == 4) {
				musicModel2.setImageResource(R.drawable.signalplay);
			}
			LinearLayout close = (LinearLayout) customView.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (popupwindow != null&&popupwindow.isShowing()) {
						datalist.clear();
						listDatas.clear();
						listDatasRadio.clear();
						radioLists.clear();
						radioListsSec.clear();
						popupwindow.dismiss();
					}
				}
			});
			// Status is read again so the list and the item clicks below follow the latest stored
			// source.
			deviceStatus =deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
			musiclist.setPullLoadEnable(true);
			bottomAdapter = new MusicBottomAdapter(context,datalist);
			musiclist.setAdapter(bottomAdapter);
			
			musiclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int positi,
						long arg3) {
					Message message= new Message();
					// List positions here are one-based: rows are read with positi - 1, and that
					// index is what the highlight message carries.
					message.what = positi-1;
					message.arg1 = 4;
					handled.sendMessage(message);
					byte[] jn = null;
					if (deviceStatus != null) {
						if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							if (!"HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
								// Track number in the whole album counts from the first page
								// loaded into the popup. With pages 3 and positi 4, it is (3 - 1)
								// * 10 + 4 = 24.
								int AlbumTrackNo = 0;
								if (pages == 1) {
									AlbumTrackNo = positi;
								}else {
									AlbumTrackNo = (pages -1)*10+positi;
								}
								// Clicks beyond the loaded Ximalaya rows are ignored.
								if (radioLists.size() >0 && radioLists.size() >= positi) {
									RadioList radioList = radioLists.get(positi - 1);
									// A path containing "zhubo" makes the source an anchor (Album
									// 2) and "albums" an album (Album 1). If it has neither, Album
									// keeps its previous value.
									if (deviceStatus.getHimalayaPath().contains("zhubo")) {
										name = deviceStatus.getHimalayaName();
										url = deviceStatus.getHimalayaPath();
										arg2 = AlbumTrackNo;
										AlbumTrackId = radioList.getId();
										if (AlbumTrackId!=null) {
											albumTrackId = Integer.parseInt(AlbumTrackId);
										}
										Album=2; 
									} else if (deviceStatus.getHimalayaPath().contains("albums")) {
										name = deviceStatus.getHimalayaName();
										url = deviceStatus.getHimalayaPath();
										arg2 = AlbumTrackNo;
										AlbumTrackId = radioList.getId();
										if (AlbumTrackId!=null) {
											albumTrackId = Integer.parseInt(AlbumTrackId);
										}
										Album=1;
									}
									// yunMap 2 sends the chosen track to the device. yunMap 1
									// stores the position as the current play record and plays it
									// on the phone.
									if (application.yunMap.get(uid) == 2) {
										playYunDuoRadio();
									} else if (application.yunMap.get(uid) == 1) {
										Currentplay currentplay = new Currentplay();
										currentplay.setAlbumTrackId(albumTrackId);
										currentplay.setAlbumTrackUrl(url);
										if (url.contains("zhubo")) {
											currentplay.setPlayResource("HimalayaAnchor");
										} else if (url.contains("albums")) {
											currentplay.setPlayResource("HimalayaAlbum");
										}
										currentplay.setAlbumTrackName(name);
										currentplay.setArg2(arg2 - 1);// 当前专辑里面的节目的序号从1开始查询出来
										currentplay.setDuration(duration);
										currentplay.setUid(wifiDevice.getUid());
										currentplay.setUsername(wifiDevice.getUsername());
										currentplayDao.insCurrentplay(currentplay);
										// This entry path always asks getLastPlayTracks for sign
										// 4.
										curr = 0;
										playMobilRadio();// 播放当前的移动资料电台
									}
								}
							}
						}else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){
							byte[] dm = null;
							int sessionId = 0;
							if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
								sessionId = MicroSmartApplication.getInstance().getSessionId();
							}
							// The station comes from listDatasRadio, so this relies on the radio
							// rows built when the popup opened.
							dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 2, 1, listDatasRadio.get(positi - 1).getPath(),listDatasRadio.get(positi - 1).getName(), "Single", "OnlineRadio", 0, 0,"",0,0);
							jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice,"YunSetFragment", true, 4);
						}else{
							// Local music keeps the device's stored cycle mode. The chosen row is
							// sent as a play resource with the stored play source.
							String playModelStr = deviceStatus.getCycleMode();
							if ("SingleCycle".equalsIgnoreCase(playModelStr)) {
								CYCLEMODEL = 1;
							} else if ("SequenceCycle".equalsIgnoreCase(playModelStr)) {
								CYCLEMODEL = 2;
							} else if ("RandomCycle".equalsIgnoreCase(playModelStr)) {
								CYCLEMODEL = 3;
							} else if ("SinglePlay".equalsIgnoreCase(playModelStr)) {
								CYCLEMODEL = 4;
							}
							int sessionId = 0;
							if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
								sessionId = MicroSmartApplication.getInstance().getSessionId();
							}
							jn = jnBase.getMusicControlZCL(wifiDevice.getUid(),sessionId, 2, 1, datalist.get(positi - 1).getPath(),CYCLEMODEL, datalist.get(positi - 1).getName(),deviceStatus.getPlayResource());
							jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice,"YunSetFragment", true, 4);
						}
					}
				}
			});
			if (deviceStatus!= null) {
				// With no current name known, the list stays empty and pulling just ends the
				// refresh or load.
				if (name == null) {
					musiclist.setXListViewListener(new ZListView_UpAndDown.IXListViewListener() {
						@Override
						public void onRefresh() {
							musiclist.stopRefresh();
						}
						
						@Override
						public void onLoadMore() {
							musiclist.stopLoadMore();
						}
					});
				}else if (!"HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())&&!"HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())&&!"HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())) {
					if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
						musicModel2.setVisibility(View.INVISIBLE);
						currentName = deviceStatus.getRadioName();
						music_type_name.setText(R.string.radio_online);
						// Online radio stations come from the local list and are not paged, so the
						// pull handlers only stop their animation.
						musiclist.setXListViewListener(new ZListView_UpAndDown.IXListViewListener() {
							@Override
							public void onRefresh() {
								musiclist.stopRefresh();
							}
							
							@Override
							public void onLoadMore() {
								musiclist.stopLoadMore();
							}
						});
						
						for (int i = 0; i < list.size(); i++) {
							ManageListData bean = new ManageListData();
							bean.setName(list.get(i).getBroadcast());
							bean.setPath(list.get(i).getUrl());
							listDatasRadio.add(bean);
						}
						// Highlights the first row whose name equals the station now playing; with
						// no exact match, no row is highlighted.
						if (currentName != null) {
							for (int i = 0; i < listDatasRadio.size(); i++) {
								if (currentName.equals(listDatasRadio.get(i).getName())) {
									bottomAdapter.removeOtherSe(i);
									break;
								}
							}
						}
						// The rows are shown through handled (arg1 2), which also sets the count
						// to the number of stations.
						Message msg = new Message();
						msg.arg1 = 2;
						handled.sendMessage(msg);
					}else {
						musicModel2.setVisibility(View.VISIBLE);
						currentName = deviceStatus.getMusicName();
						// Child, Sleep and LocalMusic have their own titles; any other source
						// shows its raw name.
						if (deviceStatus.getPlayResource().equals("Child")) {
							music_type_name.setText(R.string.child_model);
						} else if (deviceStatus.getPlayResource().equals("Sleep")) {
							music_type_name.setText(R.string.sleep);
						} else if (deviceStatus.getPlayResource().equals("LocalMusic")) {
							music_type_name.setText(R.string.cloudmusic);
						} else {
							music_type_name.setText(deviceStatus.getPlayResource());
						}
						musiclist.setXListViewListener(new ZListView_UpAndDown.IXListViewListener() {
							@Override
							public void onRefresh() {
								ToastUtil.showToast(context, R.string.noMore_Music);
								musiclist.stopRefresh();
							}
							
							@Override
							public void onLoadMore() {
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										// Loads one more device page after a one-second delay
										// while page < TotalPage. With TotalPage 3, pulls load
										// pages 2 and 3 and the next pull shows the no-more toast.
										if (page < TotalPage) {
											page++;
											loadMoreDataed();
										}else {
											ToastUtil.showToast(context,R.string.noMore_Music);
										}
										musiclist.stopLoadMore();
									}
								}, 1000);
							}
						});
						// A fresh list replaces datalist. The adapter still holds the list passed
						// at creation until handles passes the new one through setList.
						datalist = new ArrayList<ManageListData>();
						loadMoreDataed();
					}
				}else {
					musicModel2.setVisibility(View.VISIBLE);
					if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
						currentName = deviceStatus.getHimalayaName();
					}else {
						currentName = deviceStatus.getAlbumTrackName();
					}
					music_type_name.setText(R.string.himalayaes);
					albumTrackNo = deviceStatus.getAlbumTrackNo();
					// Opens the popup on the page holding the stored track, ten tracks per page:
					// track 25 gives page 3, track 20 gives page 2, and any track up to 10
					// (including 0) gives page 1.
					int pageSize = 10;
					if (albumTrackNo <= 10) {
						pages = 1;
					}else if(albumTrackNo % pageSize == 0){
						pages = albumTrackNo / pageSize;
					}else{
						pages = albumTrackNo / pageSize + 1;
					}
					// pages and page2 both start at that page. Pulling down moves pages back and
					// prepends earlier tracks; pulling up moves page2 forward and appends later
					// ones.
					page2 = pages;
					// A single track has no album to page through, so the list holds just that one
					// row (handled arg1 3).
					if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
						currentName = deviceStatus.getHimalayaName();
						ManageListData bean = new ManageListData();
						bean.setName(currentName);
						listDatas.add(bean);
						Message msg = new Message();
						msg.arg1 = 3;
						handled.sendMessage(msg);
					}else {
						getMoreTracks(pages);
					}
					musiclist.setXListViewListener(new ZListView_UpAndDown.IXListViewListener() {
						@Override
						public void onRefresh() {
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									// Nothing is loaded above page 1; each earlier page comes from
									// getTracks and is put at the top.
									if (pages == 1) {
										ToastUtil.showToast(context, R.string.noMoreDate);
									}else {
										pages--;
										getTracks(pages);
									}
									musiclist.stopRefresh();
								}
							}, 1000);
						}
						
						@Override
						public void onLoadMore() {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// total_page is only known after getMoreTracks has answered
									// once; until then it is 0 and no further page is requested.
									if (page2 >= total_page) {
										ToastUtil.showToast(context, R.string.noMoreDate);
									}else {
										page2++;
										getMoreTracks(page2);
									}
									musiclist.stopLoadMore();
								}
							}, 1000);
						}
					});
				}
			}
			break;
		case R.id.editName:
			YunEditNameFragment first=new YunEditNameFragment();
			Bundle id =new Bundle();
			id.putString("uid",wifiDevice.getUid());
			id.putString("name",wifiDevice.getName());
			first.setArguments(id);
			FragmentManager fragmentManager=getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.set_content, first);
			fragmentTransaction.addToBackStack("YunEditNameFragment");
			fragmentTransaction.commit();
			break;
		case R.id.softupdate:
			SoftUpdateFragment second = new SoftUpdateFragment();
			Bundle bundle = new Bundle();
			bundle.putString("uid", wifiDevice.getUid());
			bundle.putString("DeviceType", "yunduo");
			second.setArguments(bundle);
			FragmentManager manager = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.set_content, second);
			transaction.addToBackStack("SoftUpdateFragment");
			transaction.commit();
			break;
		case R.id.prompt_control:
			type = 1;
			if (prompt == 0) {
				// Sends setting 1 with value 1 to turn the prompt on, or 2 to turn it off, the
				// same values refresh reads back. The overlay stays up until the flag 1012 reply
				// arrives.
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 1, 1);
				mdAction.mdControl(md, wifiDevice, "YunSetFragment", true);
			}else {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 1, 2);
				mdAction.mdControl(md, wifiDevice, "YunSetFragment", true);
			}
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			break;
		case R.id.dlna_control:
			type = 3;
			if (night == 0) {
				// The dlna setting is item 2: value 3 turns it on and 1 turns it off, matching
				// what refresh maps to the switch.
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 2, 3);
				mdAction.mdControl(md, wifiDevice, "YunSetFragment", true);
			}else {
				byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 2, 1);
				mdAction.mdControl(md, wifiDevice, "YunSetFragment", true);
			}
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			break;
		case R.id.isPlayWhenPower_control:
			String firmwareVersion = wifiDevice.getFirmwareVersion();
			// The toggle is only sent when StringUtil.isOldVersion returns true for the firmware
			// version against "2.0.0"; otherwise the user is told to upgrade.
			if (!StringUtil.isOldVersion(firmwareVersion,"2.0.0")) {
				ToastUtil.showToast(context,"亲,云朵升级后才能使用该功能哦~赶紧去升级吧");
			}else{
				type = 4;
				if (playPower == 0) {
					// Item 4 carries play-on-power: 1 for on, 2 for off.
					byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 4, 1);
					mdAction.mdControl(md, wifiDevice, "YunSetFragment", true);
				} else {
					byte[] md = MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId, 4, 2);
					mdAction.mdControl(md, wifiDevice, "YunSetFragment", true);
				}
				popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.wifi_function:
			YunWifiFunctionFragment four = new YunWifiFunctionFragment();
			Bundle bundle3 = new Bundle();
			bundle3.putString("uid", wifiDevice.getUid());
			four.setArguments(bundle3);
			FragmentManager manager2 = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction transaction2 = manager2.beginTransaction();
			transaction2.replace(R.id.set_content, four);
			transaction2.addToBackStack("YunWifiFunctionFragment");
			transaction2.commit();
			break;
		case R.id.networkstatus:
			YunNetworkStatusFragment five = new YunNetworkStatusFragment();
			Bundle bundle4 = new Bundle();
			bundle4.putString("uid", wifiDevice.getUid());
			five.setArguments(bundle4);
			FragmentManager manager3 = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction transaction3 = manager3.beginTransaction();
			transaction3.replace(R.id.set_content, five);
			transaction3.addToBackStack("YunNetworkStatusFragment");
			transaction3.commit();
			break;
		case R.id.u_status:
			UStatusFragment six = new UStatusFragment();
			Bundle bundle5 = new Bundle();
			bundle5.putString("uid", wifiDevice.getUid());
			bundle5.putString("device", "yunduo");
			six.setArguments(bundle5);
			FragmentManager manager4 = getActivity()
					.getSupportFragmentManager();
			FragmentTransaction transaction4 = manager4.beginTransaction();
			transaction4.replace(R.id.set_content, six);
			transaction4.addToBackStack("UStatusFragment");
			transaction4.commit();
			break;
		case R.id.recover:
			PromptPopUtil.getInstance().showPromptPop(context, getString(R.string.recover), getString(R.string.ok), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The session id is worked out when the user confirms, not when the
							// prompt opens.
							int sessionId=0;
							if(SocketModel.getModel(context, wifiDevice.getUid()) == 2){
								sessionId=MicroSmartApplication.getInstance().getSessionId();
							}
							byte[] rs=base.getRecover(wifiDevice.getUid(), sessionId);
							rsAction.rsControl(rs, wifiDevice, "YunSetFragment", false, 4);
							PromptPopUtil.getInstance().dismissPop();
						}
			});
			break;
		case R.id.deleteDevice:
			PromptPopUtil.getInstance().showPromptPop(context, getString(R.string.isDelete), getString(R.string.confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PromptPopUtil.getInstance().dismissPop();
					deleteYunduo();
				}
			});
			break;
		case R.id.countdown:
			CountDownFragment downFragment = new CountDownFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putString("uid", wifiDevice.getUid());
			downFragment.setArguments(bundle2);
			FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction5 = fragmentManager2.beginTransaction();
			transaction5.replace(R.id.set_content, downFragment);
			transaction5.addToBackStack("CountDownFragment");
			transaction5.commit();
			break;
		case R.id.musicModel2:
			// Cycles 1 to 2 to 3 and back to 1; mode 4 has no next step. CYCLEMODEL is not changed
			// here; bottomrefresh or a list click sets it again from the stored status.
			if (CYCLEMODEL == 1) {
				musicControl(4,-1, 2,"","");
				musicModel2.setImageResource(R.drawable.repeat);
				ToastUtil.showToast(context, getString(R.string.changerepeat));
			}else if(CYCLEMODEL == 2){
				musicControl(4,-1, 3,"","");
				musicModel2.setImageResource(R.drawable.random_play);
				ToastUtil.showToast(context, getString(R.string.changerandom));
			}else if(CYCLEMODEL == 3){
				musicControl(4,-1, 1,"","");
				musicModel2.setImageResource(R.drawable.one_repeat);
				ToastUtil.showToast(context, getString(R.string.changesignal));
			}
			break;
		case R.id.wire_status:
			YunDuoSetRGBFragment duoSetRGBFragment = new YunDuoSetRGBFragment();
			Bundle bundle6 = new Bundle();
			// The RGB screen opens on view 1 when the first comma-separated day mode entry is not
			// 0, and on view 2 otherwise or when no settings row exists. For example, "0,1,1"
			// gives 2. daymode must be non-null and start with an integer.
			YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(), wifiDevice.getUsername());
			if (yunSet != null) {
				String daymode = yunSet.getDaymode();
				String weekday[] = daymode.split(",");
				int i1 = Integer.parseInt(weekday[0]);
				if(i1!=0){
				bundle6.putInt("defaultShow", 1);
				}else{
				bundle6.putInt("defaultShow", 2);
				}
			} else {
				bundle6.putInt("defaultShow", 2);
			}
			bundle6.putInt("mode", 1);
			bundle6.putString("uid", wifiDevice.getUid());
			duoSetRGBFragment.setArguments(bundle6);
			FragmentManager manager5 = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction6 = manager5.beginTransaction();
			transaction6.replace(R.id.set_content, duoSetRGBFragment);
			transaction6.addToBackStack("duoSetRGBFragment");
			transaction6.commit();
			break;
		case R.id.wire_night_mode:
			NightModelFragment nightModelFragment=new NightModelFragment();
			Bundle bundle7 =new Bundle();
			bundle7.putString("uid", wifiDevice.getUid());
			nightModelFragment.setArguments(bundle7);
			FragmentManager fragmentManager3 = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction2 = fragmentManager3.beginTransaction();
			fragmentTransaction2.replace(R.id.set_content, nightModelFragment);
			fragmentTransaction2.addToBackStack("NightModelFragment");
			fragmentTransaction2.commit();
			break;
		case R.id.timming:
			YunduoTimmingListFragment timmingListFragment = new YunduoTimmingListFragment();
			Bundle timmingbundle = new Bundle();
			timmingbundle.putString("uid", wifiDevice.getUid());
			timmingListFragment.setArguments(timmingbundle);
			FragmentManager timemanager = getActivity().getSupportFragmentManager();
			FragmentTransaction timetransaction = timemanager.beginTransaction();
			timetransaction.replace(R.id.set_content, timmingListFragment);
			timetransaction.addToBackStack("YunduoTimmingListFragment");
			timetransaction.commit();
			break;
		}
	}
	
	/**
	 * Asks the device for page `page` of the list for the current play source. The reply comes
	 * back as flag 1016 and is appended to datalist in MyReceiver. deviceStatus must be non-null.
	 */
	private void loadMoreDataed() { 
		int sessionId = 0;
		if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
			sessionId=MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 4,deviceStatus.getPlayResource(), "", page, 4,datalist);
		jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "YunSetFragment", true, 4);
	}
	
	/**
	 * Requests one page of ten tracks for the album id taken from the stored Himalaya path, in
	 * ascending order. Results are appended to radioLists and listDatas and shown through handled
	 * arg1 0. Errors are ignored, so the list simply stays as it was.
	 */
	private void getMoreTracks(int PAGE){
		Map<String, String> map = new HashMap<String, String>();
		map.put("album_id", DateUtil.getAlbumId(deviceStatus.getHimalayaPath()));
		map.put("page", PAGE +"");
		map.put("sort", "asc");
		// Page size 10 is set before every request so the paging math here, and the modulo in
		// getLastPlayTracks, line up with what comes back.
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {

			public void onSuccess(TrackList arg0) {
				totalCount = arg0.getTotalCount();
				// Page count from the total: 25 tracks gives 3, 30 gives 3, and 10 or fewer
				// (including 0) gives 1.
				if(totalCount<=10){
					total_page = 1;
				}else if(totalCount%10==0){
					total_page=totalCount/10;
				}else{
					total_page=totalCount/10+1;
				}
				// An empty or null page adds nothing and posts no message.
				List<Track> tracks = arg0.getTracks();
				if (tracks != null && tracks.size() > 0) {
					for (int i = 0; i < tracks.size(); i++) {
						Track bean = tracks.get(i);
						RadioList radioList = new RadioList();
						radioList.setId(bean.getDataId() + "");
						radioList.setTitle(bean.getTrackTitle());
						radioList.setCreated_at(DateUtil.millisecondToDateStr1(bean.getCreatedAt()));
						radioList.setPlays_count(bean.getPlayCount()+"");
						radioList.setPlay_url_64(bean.getPlayUrl64());
						radioLists.add(radioList);
						ManageListData manageListData = new ManageListData();
						manageListData.setName(bean.getTrackTitle());
						listDatas.add(manageListData);
					}
					// Highlighting uses the full accumulated list, so the row index matches what
					// the adapter shows after setList.
					if (currentName != null) {
						for (int i = 0; i < listDatas.size(); i++) {
							if (currentName.equals(listDatas.get(i).getName())) {
								bottomAdapter.removeOtherSe(i);
								break;
							}
						}
					}
					count = radioLists.size();
					Message msg = new Message();
					msg.arg1 = 0;
					handled.sendMessage(msg);
				}
			}

			@Override
			public void onError(int arg0, String arg1) {

			}
		});
	}
	/**
	 * Same request as getMoreTracks, but the tracks go into the "Sec" lists. handled arg1 1 then
	 * prepends them and clears those lists.
	 */
	private void getTracks(int PAGE){
		Map<String, String> map = new HashMap<String, String>();
		map.put("album_id", DateUtil.getAlbumId(deviceStatus.getHimalayaPath()));
		map.put("page", PAGE +"");
		map.put("sort", "asc");
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {

			public void onSuccess(TrackList arg0) {
				totalCount = arg0.getTotalCount();
				if(totalCount<=10){
					total_page = 1;
				}else if(totalCount%10==0){
					total_page=totalCount/10;
				}else{
					total_page=totalCount/10+1;
				}
				List<Track> tracks = arg0.getTracks();
				if (tracks != null && tracks.size() > 0) {
					for (int i = 0; i < tracks.size(); i++) {
						Track bean = tracks.get(i);
						RadioList radioList = new RadioList();
						radioList.setId(bean.getDataId() + "");
						radioList.setTitle(bean.getTrackTitle());
						radioList.setCreated_at(DateUtil.millisecondToDateStr1(bean.getCreatedAt()));
						radioList.setPlays_count(bean.getPlayCount()+"");
						radioList.setPlay_url_64(bean.getPlayUrl64());
						radioListsSec.add(radioList);
						ManageListData manageListData = new ManageListData();
						manageListData.setName(bean.getTrackTitle());
						listDatasSec.add(manageListData);
					}
					count = radioLists.size();
					Message msg = new Message();
					msg.arg1 = 1;
					handled.sendMessage(msg);
				}
			}
			@Override
			public void onError(int arg0, String arg1) {

			}
		});
	}
	/**
	 * Sends the current Himalaya source to the device according to Album: albums and anchors as
	 * "Album" with track number arg2 and track id, and single tracks with duration. Nothing is
	 * sent if url or name is null.
	 */
	private void playYunDuoRadio() {
		int sessionId = 0;
		if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = null;
		if (url != null && name != null) {
			if (Album == 1) {
				jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId,4, 1, url, name, "Album", "HimalayaAlbum", arg2, albumTrackId,"",0,0);
			} else if (Album == 2) {
				jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId,4, 1, url, name, "Album", "HimalayaAnchor", arg2,albumTrackId,"",0,0);
			} else if (Album == 0) {
				jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId,2, 1, url, name, "Single", "HimalayaSingle", 0, 0,"",0,duration);
			}
			jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn,wifiDevice, "YunSetFragment", true, 4);
		}
	}
	/**
	 * Album or anchor sources load the saved play record into current, because hand uses its arg2
	 * later. They then ask for the tracks around the chosen id. A single track is fetched by its
	 * id.
	 */
	private void playMobilRadio() {
		if (!"".equals(url) && !"".equals(name)) {
			if (Album == 1 || Album == 2) {
				current = currentplayDao.searchCurrent(wifiDevice.getUid(),
						wifiDevice.getUsername());
				getLastPlayTracks(DateUtil.getAlbumId(deviceStatus
						.getHimalayaPath()), AlbumTrackId, 4);
			} else if (Album == 0) {
				getBatchTracks(albumTrackId);
			}
		}
	}
	/**
	 * 获取上一条，下一条，当前正在播放的列表
	 * @param album_id
	 * @param track_id
	 * @param sign
	 */
	private void getLastPlayTracks(String album_id, String track_id, int sign) {
		// The sign is kept in a field because the callback runs later and hand reads it to decide
		// what to record. In this file it is always called with 4.
		signNumber = sign;
		Map<String, String> map = new HashMap<String, String>();
		map.put("album_id", album_id);
		map.put("track_id", track_id);
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getLastPlayTracks(map, new IDataCallBack<LastPlayTrackList>() {
			@Override
			public void onSuccess(LastPlayTrackList arg0) {
				if (arg0 != null) {
					total_count = arg0.getTotalCount();
					trackList = arg0.getTracks();
					Track response = null;
					if (signNumber == 4) {
						// Turns the one-based album track number into an index within the returned
						// page of ten. arg2 24 becomes 23, then 13, then 3, so track four of the
						// page is used. hand later plays from this same reduced arg2.
						arg2 = arg2 - 1;
						while (arg2 > 9) {
							arg2 = arg2 - 10;
						}
						response = trackList.get(arg2);
					}
					// response is only set for sign 4, so this reads from it only on that path.
					// With no tracks, hand shows the last-one toast.
					if (total_count > 0) {
						currentplay_sec = new Currentplay();
						currentplay_sec.setTitle(response.getTrackTitle());
						currentplay_sec.setPlay_url_64(response.getPlayUrl64());
						currentplay_sec
								.setAlbumTrackId((int) response.getDataId());
						currentplay_sec
								.setDuration(response.getDuration());
						Message msg = new Message();
						msg.arg1 = 0;
						hand.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = 1;
						hand.sendMessage(msg);
					}
				}
			}

			@Override
			public void onError(int arg0, String arg1) {
			}
		});
	}

	/**
	 * 根据id获取声音
	 * @param track_ids
	 */
	private void getBatchTracks(int track_ids) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ids", track_ids + "");
		CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {
			@Override
			public void onError(int arg0, String arg1) {
				
			}
			@Override
			public void onSuccess(BatchTrackList arg0) {
				trackList = arg0.getTracks();
				if (trackList != null && trackList.size() > 0) {
					Message msg = new Message();
					msg.arg1 = 2;
					hand.sendMessage(msg);
				}
			}
		});
	}
	
	/**
	 * Builds a music control command from the latest stored status's play type. It then picks the
	 * command head by actionType: 4 for cycle mode, 1 for play control, 2 for play resource. Other
	 * action types build the bytes but send nothing.
	 */
	private void musicControl(int actionType,int value,int cycleModel,String path,String musicName){
		// The stored status must exist, since its play type is read without a check.
		final DeviceNewStatus deviceStatus =deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
		int sessionId = 0;
		if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = jnBase.getMusicControlZCL(wifiDevice.getUid(),sessionId, actionType, value, path,cycleModel,musicName,deviceStatus.getMusicPlayType());
		if (actionType ==4) {
			jnAction.jnControl(JsCmdHead.RESMUSICCYCLEMODE, jn, wifiDevice,"BamMusicPlayerActivity", true, 4);
		}else if(actionType == 1){
			jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice,"BamMusicPlayerActivity", true, 4);
		}else if(actionType == 2){
			jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice,"BamMusicPlayerActivity", true, 4);
		}
	}
	
	/**
	 * Dispatches on the "flag" extra: 1012 toggle replies, 13 a request to redraw the settings,
	 * 1019 a plain success toast, 1016 device list data, and 0 a repeat of the table read.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			final byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			if (flag == 1012) {
				if (receData != null) {
					PopupWindowUtil.disPopup(popupWindow);
					// The byte at offset 22 is the reply status, read unsigned. 0 applies the
					// toggle named by type; 8 and 1 show the outline and send-failure texts in the
					// banner.
					int status = receData[22] & 0xFF;
					if (status == 0) {
						outline.setVisibility(View.GONE);
						if (type == 1) {
							if (prompt == 1) {
								prompt_control.setImageResource(R.drawable.kaiguan2);
								prompt = 0;
								startaudio = 2;
							} else {
								prompt_control.setImageResource(R.drawable.kaiguan1);
								prompt = 1;
								startaudio = 1;
							}
							// The DAO's return count decides the toast: 0 shows successful and any
							// other count shows fail.
							int number = yunSetDao.updYunSetStartaudio(wifiDevice.getUsername(), wifiDevice.getUid(), startaudio);
							if (number == 0) {
								ToastUtil.showToast(context, R.string.successful);
							}else {
								ToastUtil.showToast(context, R.string.fail);
							}
						} else if (type == 3) {
							if (night == 1) {
								dlna_control.setImageResource(R.drawable.kaiguan2);
								night = 0;
								dlna = 1;
							} else {
								dlna_control.setImageResource(R.drawable.kaiguan1);
								night = 1;
								dlna = 3;
							}
							int number = yunSetDao.updYunSetDlna(wifiDevice.getUsername(),wifiDevice.getUid(), dlna);
							if (number == 0) {
								ToastUtil.showToast(context, R.string.successful);
							}else {
								ToastUtil.showToast(context, R.string.fail);
							}
						} else if (type == 4) {
							if (playPower == 1) {
								isPlayWhenPower_control.setImageResource(R.drawable.kaiguan2);
								playPower = 0;
								isPlayWhenPower = 2;
							} else {
								isPlayWhenPower_control.setImageResource(R.drawable.kaiguan1);
								playPower = 1;
								isPlayWhenPower = 1;
							}
							int number = yunSetDao.updYunSetIsPlayWhenPower(wifiDevice.getUsername(),wifiDevice.getUid(), isPlayWhenPower);
							if (number == 0) {
								ToastUtil.showToast(context, R.string.successful);
							}else {
								ToastUtil.showToast(context, R.string.fail);
							}
						}
					} else if (status == 8) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
					}else if (status == 1) {
						error_tips.setText(R.string.irCodeSendFail);
						outline.setVisibility(View.VISIBLE);
					}
				} else {
					PopupWindowUtil.disPopup(popupWindow);
					if (event == 1001) {
						error_tips.setText(R.string.check_wifi);
						outline.setVisibility(View.VISIBLE);
						progress_bar.setVisibility(View.INVISIBLE);
					}
					if(event == 1000){
						outline.setVisibility(View.GONE);
						progress_bar.setVisibility(View.INVISIBLE);
					}
					if (event == 1002) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
						progress_bar.setVisibility(View.INVISIBLE);
					}
					if (event == 1015) {
						ToastUtil.showToast(context, R.string.failSet);
					}
				}
			}else if (flag == 13) {
				switch (event) {
				case 255:
					Message message = new Message();
					message.what = 0;
					// The redraw is posted to handler so refresh runs on the handler's thread, not
					// directly inside onReceive.
					handler.sendMessage(message);
					break;
				}
			} else if (flag == 1019) {
				if (receData != null) {
					int Status = receData[22] & 0xFF;
					if (Status == 0) {
						ToastUtil.show(context, R.string.successful, 0);
					}
				}
			}else if(flag == 1016){
				if (receData != null) {
					int Status = receData[22] & 0xFF;
					if (Status == 0) {
						// The text after the first 22 bytes is decoded as JSON, and the command
						// head tells which reply it is. Only a successful "Query" reply to the
						// manage-list request is used.
						int playloadLength = receData.length - 22;
						String result = StringUtil.bytesToStringSec(receData,playloadLength, 22);
						JSONObject jsonObject = new JSONObject();
						JSONObject jsonObject2 = new JSONObject();
						try {
							jsonObject = new JSONObject(result);
							String re =StringUtil.getJSONHead(receData);
							if(re.equals(JsCmdHead.RESMANAGELIST)){
								jsonObject2 = jsonObject.getJSONObject("ResManageList");
								if (jsonObject2.getString("Status").equals("Success")&& jsonObject2.getString("OperateType").equals("Query")) {
									TotalPage = jsonObject2.getInt("TotalPage");
									TotalCount = jsonObject2.getInt("TotalCount");
									// org.json's NULL object equals null, so a JSON null PageData
									// is skipped here.
									if (!jsonObject2.get("PageData").equals(null)) {
										JSONArray jsonArray = (JSONArray) jsonObject2.get("PageData");
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject oo = jsonArray.getJSONObject(i);
											ManageListData manageListData = new ManageListData();
											// getString throws when a key is absent, so a row
											// missing R, P or N ends parsing at the catch below.
											// Rows added before it stay in datalist, but handles
											// is not told to show them.
											if (oo.getString("R")!= null) {
												manageListData.setResourceType(oo.getString("R"));
											}
											if (oo.getString("P")!= null) {
												manageListData.setPath(oo.getString("P"));
											}
											if (oo.getString("N")!= null) {
												// Names lose their ".mp3" suffix so they can be
												// compared with the name of what is playing.
												if (oo.getString("N").contains(".mp3")) {
													String name = oo.getString("N").replace(".mp3", "");
													manageListData.setName(name);
												}else {
													manageListData.setName(oo.getString("N").trim());
												}
											}
											datalist.add(manageListData);
										}
										if (currentName!= null) {
											String playname = "";
											if (currentName.contains(".mp3")) {
												playname = currentName.replace(".mp3", "");
											}else {
												playname = currentName;
											}
											for (int i = 0; i < datalist.size(); i++) {
												// Match by containment: the first row whose name
												// occurs inside the current name is highlighted. A
												// row with an empty name would match any current
												// name.
												if (playname.contains(datalist.get(i).getName())) {
													bottomAdapter.removeOtherSe(i);
													break;
												}
												
												}
										}
										Message msg = new Message();
										msg.what = 1;
										handles.sendMessage(msg);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}else if (flag == 0) {
				int[]num = new int[3];
				num[0] = 11;
				num[1] = 4;
				readTablesAction.read(num, wifiDevice.getUid(),"YunSetFragment");
				if(FLAG.equals("homepage")){
					musictop.setVisibility(View.GONE);
				}
			}
		}
	}
	/**
	 * Rebuilds the player bar from stored data. It sets url, name and Album for Himalaya sources,
	 * the current station for online radio, the cycle mode for everything except radio, and
	 * musicStatus from the stored play control. Then it draws the icon according to whether the
	 * device counts as online.
	 */
	protected void bottomrefresh(){
		wifiDevice = wifiDevicesDao.queryOutletByUid(wifiDevice.getUid(),MicroSmartApplication.getInstance().getU_id());
		if(wifiDevice != null && !"".equals(wifiDevice)){
			deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
		}
		if (deviceStatus != null) {
			if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
				if (deviceStatus.getHimalayaPath() != null && !"".equals(deviceStatus.getHimalayaPath())) {
					url = deviceStatus.getHimalayaPath();
				}
				if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
					Album = 0;
					if (deviceStatus.getHimalayaName() != null && !"".equals(deviceStatus.getHimalayaName())) {
						name = deviceStatus.getHimalayaName();
					}
				}else if ("HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())) {
					Album = 1;
					name = deviceStatus.getAlbumTrackName();
				}else if ("HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
					Album = 2;
					name = deviceStatus.getAlbumTrackName();
				}
				String playModelStr = deviceStatus.getCycleMode();
				if ("SingleCycle".equalsIgnoreCase(playModelStr)) {
					CYCLEMODEL = 1;
				} else if ("SequenceCycle".equalsIgnoreCase(playModelStr)) {
					CYCLEMODEL = 2;
				} else if ("RandomCycle".equalsIgnoreCase(playModelStr)) {
					CYCLEMODEL = 3;
				} else if ("SinglePlay".equalsIgnoreCase(playModelStr)) {
					CYCLEMODEL = 4;
				}
			}else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){
				name = deviceStatus.getRadioName();
				// If the URL matches no saved station, currentBroadcastModel keeps its previous
				// value.
				if (broadcastDao.searchBroadcastModelByUrl(deviceStatus.getRadioPath())!=null) {
					currentBroadcastModel = broadcastDao.searchBroadcastModelByUrl(deviceStatus.getRadioPath());
				}
			}else {
				if (deviceStatus.getMusicName() != null&& !"".equals(deviceStatus.getMusicName())) {
					name = deviceStatus.getMusicName();
				}
				String playModelStr = deviceStatus.getCycleMode();
				if ("SingleCycle".equalsIgnoreCase(playModelStr)) {
					CYCLEMODEL = 1;
				} else if ("SequenceCycle".equalsIgnoreCase(playModelStr)) {
					CYCLEMODEL = 2;
				} else if ("RandomCycle".equalsIgnoreCase(playModelStr)) {
					CYCLEMODEL = 3;
				} else if ("SinglePlay".equalsIgnoreCase(playModelStr)) {
					CYCLEMODEL = 4;
				}
			}
			String playStatus = deviceStatus.getPlayControl();
			if ("Playing".equalsIgnoreCase(playStatus)) {
				musicStatus = 1;
			} else if ("Pause".equalsIgnoreCase(playStatus)) {
				musicStatus = 2;
			} else if ("Stop".equalsIgnoreCase(playStatus)) {
				musicStatus = 3;
			} else if ("Loading".equalsIgnoreCase(playStatus)) {
				musicStatus = 4; 
			}
			// When DeviceStatusManage has no entry, wifiDeviceStatus keeps its last value, which
			// starts at 0, so an unknown device is drawn as online.
			Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
			if (status != null) {
				wifiDeviceStatus = status;
			}
			if (status != null && (wifiDeviceStatus == 0 || wifiDeviceStatus == 1)) {
				wifiDeviceStatus = status;
			}
			if (wifiDeviceStatus == 0|| wifiDeviceStatus == 1) {
				if (application.yunMap.get(uid)==2) {
					// The playing icon needs both musicStatus 1 and a device status other than 2.
					// Otherwise a playing state falls through the checks below and leaves the icon
					// unchanged.
					if (wifiDevice.getStatus() != 2 && musicStatus == 1) {
						musicplay.setImageResource(R.drawable.cloud_play);
						progressBar.setVisibility(View.INVISIBLE);
					}else if (musicStatus == 2||musicStatus == 3) {
						musicplay.setImageResource(R.drawable.cloud_pause);
						progressBar.setVisibility(View.INVISIBLE);
					}else if (musicStatus == 4) {
						musicplay.setImageResource(R.drawable.cloud_pause);
						// While the device is loading, the spinner shows over a paused icon.
						progressBar.setVisibility(View.VISIBLE);
					}
				}else if (application.yunMap.get(uid)==1) {
					if(mPlayerManager.isPlaying()){
						musicplay.setImageResource(R.drawable.cloud_play);
					}else{
						musicplay.setImageResource(R.drawable.cloud_pause);
					}
				}
			}else {
				isOutLine = true;
				// An offline device always shows paused for device playback, while phone playback
				// still follows the local player.
				if (application.yunMap.get(uid)==2) {
					musicplay.setImageResource(R.drawable.cloud_pause);
				}else if (application.yunMap.get(uid)==1) {
					if(mPlayerManager.isPlaying()){
						musicplay.setImageResource(R.drawable.cloud_play);
					}else{
						musicplay.setImageResource(R.drawable.cloud_pause);
					}
				}
			}
			if (application.yunMap.get(uid)==2) {
				// Only device playback writes its name here; phone playback's title comes from the
				// player status listener.
				bamsource_Button.setText(name);
			}
		}
	}
	
	/**
	 * 判断服务是否开启
	 * @return
	 */
	public static boolean isWorked(List<ActivityManager.RunningServiceInfo> serviceList,String className) { 
	    // Linear scan comparing each running service's class name with className; an empty list
	    // gives false.
	    for (int i = 0; i < serviceList.size(); i++) { 
	        if (className.equals(serviceList.get(i).service.getClassName()) == true) { 
	            return true; 
	        } 
	    } 
	    return false; 
	} 
	
	 private void deleteYunduo() {
		 WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);
		 // Deletes the device row for this uid and user. The in-memory status entry is removed
		 // whatever the outcome.
		 int k = wifiDevicesDao.delWifiDevice(uid, MicroSmartApplication.getInstance().getU_id());
		 DeviceStatusManage.getDeviceStatus().remove(uid);
		 if (k == 1) {
			 ToastUtil.showToast(context, R.string.oper_success);
			 // finish only schedules the activity to close, so the clean-up below still runs. It
			 // uses the wifiDevice field loaded earlier, which still holds the uid and username
			 // after the row is gone.
			 getActivity().finish();
			 YunMusicVersionDao yunMusicVersionDao = new YunMusicVersionDao(context);
			 yunMusicVersionDao.delAllYunMusicVersionsByUid(wifiDevice.getUid(),wifiDevice.getUsername());
			 BroadcastChildDao broadcastChildDao = new BroadcastChildDao(context);
			 // Broadcast child rows are removed by username only, not by device.
			 broadcastChildDao.delAllByUsername(wifiDevice.getUsername());
			 YunSetDao yunSetDao = new YunSetDao(context);
			 yunSetDao.delAllYunSetsByUid(wifiDevice.getUid(),wifiDevice.getUsername());
			 HimalayasAttentionDao himalayasAttentionDao = new HimalayasAttentionDao(context);
			 himalayasAttentionDao.delAllAttentionsByUid(wifiDevice.getUid(),wifiDevice.getUsername());
			 HimalayasSubscibeDao himalayasSubscibeDao = new HimalayasSubscibeDao(context);
			 himalayasSubscibeDao.delAllSubscibeByUid(wifiDevice.getUid(),wifiDevice.getUsername());
			 CurrentplayDao  currentplayDao = new CurrentplayDao (context);
			 currentplayDao.delAllCurrentplayByUid(wifiDevice.getUid(),wifiDevice.getUsername());
			 deviceNewStatusDao.delAllDeviceNewStatusByUid(wifiDevice.getUid(),wifiDevice.getUsername());
		 }else{
			 ToastUtil.showToast(context, R.string.oper_fail);
			 getActivity().finish();
		 }
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered here and not in onDestroyView; onCreateView removes any
		// leftover one before registering again.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		// Each handler's queue is cleared and the field set to null, so messages that are still
		// waiting are not delivered after destruction. statusListenHandler is left as it is.
		if(handles!=null){
			handles.removeMessages(0);
			handles.removeMessages(1);
			handles.removeCallbacksAndMessages(null);
			handles = null;
		}
		if(handler!=null){
			handler.removeMessages(0);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (handled != null) {
			handled.removeMessages(0);
			handled.removeMessages(1);
			handled.removeMessages(2);
			handled.removeMessages(3);
			handled.removeMessages(4);
			handled.removeCallbacksAndMessages(null);
			handled= null;
		}
		if(hand!=null){
			hand.removeMessages(0);
			hand.removeMessages(1);
			hand.removeCallbacksAndMessages(null);
			hand=null;
		}
		System.gc();
		CmdListenerManage.getInstance().removeClListener(this);
		CmdListenerManage.getInstance().removeDataUpdateListener(this);
		CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
		CmdListenerManage.getInstance().removeNetChangeListener(this);
		CmdListenerManage.getInstance().removeDnListener(this);
		// Matches the addPlayerStatusListener call in onCreate.
		mPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
	}


	/**
	 * what 1 comes after a manage-list page has been appended. The nested loops delete later rows
	 * whose path equals an earlier row's, keeping the first one: paths A, B, A become A, B. Every
	 * row must have a non-null path.
	 */
	private Handler handles = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				for (int i = 0; i < datalist.size() - 1; i++) {
					for (int j = datalist.size() - 1; j > i; j--) {
						if (datalist.get(j).getPath().equals(datalist.get(i).getPath())) {
							datalist.remove(j);
						}
					}
				}
				bottomAdapter.setList(datalist);
				music_type_number.setText("("+ TotalCount+ ")");
				break;
			}
		}
	};


	/**
	 * what 0 redraws the three switches and the device name from stored settings.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				refresh();
				break;
			}
		}
	};
	
	/**
	 * arg1 codes: 0 shows an appended album page with its total; 1 prepends an earlier page,
	 * highlights the current item again and scrolls to the top; 2 shows the radio stations; 3
	 * shows one single track, highlighted, with no count; 4 highlights the row that was clicked.
	 */
	private Handler handled = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int what=msg.what;
			if (msg.arg1 == 0) {
				bottomAdapter.setList(listDatas);
				music_type_number.setText("("+ totalCount + ")");
			}else if (msg.arg1 == 1) {
				// Putting the earlier page at index 0 keeps radioLists and listDatas in step with
				// each other, so a click position still maps to the right track.
				radioLists.addAll(0, radioListsSec);
				listDatas.addAll(0, listDatasSec);
				if (currentName != null) {
					for (int i = 0; i < listDatas.size(); i++) {
						
						if (currentName.equals(listDatas.get(i).getName())) {
							bottomAdapter.removeOtherSe(i);
							break;
						}
					}
				}
				bottomAdapter.setList(listDatas);
	            musiclist.setSelection(0);
				radioListsSec.clear();
				listDatasSec.clear();
			} else if (msg.arg1 == 2) {
				bottomAdapter.setList(listDatasRadio);
				music_type_number.setText("(" + listDatasRadio.size() + ")");
			} else if (msg.arg1 == 3) {
				bottomAdapter.setList(listDatas);
				bottomAdapter.removeOtherSe(0);
				music_type_number.setText("");
			} else if (msg.arg1 == 4) {
				bottomAdapter.removeOtherSe(what);
				bottomAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * arg1 0 follows getLastPlayTracks and acts on signNumber; arg1 1 shows the last-one toast
	 * when no tracks came back; arg1 2 plays a batch result from its first track.
	 */
	private Handler hand=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 0:	
				if (signNumber == 1) {
					Currentplay currentplay = new Currentplay();
					// Sign 1 stores a new play record from the stored status and then clears
					// deviceStatus.
					currentplay.setAlbumTrackName(deviceStatus.getHimalayaName()); 
					currentplay.setAlbumTrackId(currentplay_sec.getAlbumTrackId());   
					currentplay.setAlbumTrackUrl(deviceStatus.getHimalayaPath()); 	
					if (deviceStatus.getHimalayaPath().contains("zhubo")) {
						currentplay.setPlayResource("HimalayaAnchor");
					}else if (deviceStatus.getHimalayaPath().contains("albums")) {
						currentplay.setPlayResource("HimalayaAlbum");
					}
					currentplay.setPlay_url_64(currentplay_sec.getPlay_url_64());
					currentplay.setTitle(currentplay_sec.getTitle());
					currentplay.setArg2(deviceStatus.getAlbumTrackNo()); 
					currentplay.setDuration(currentplay_sec.getDuration());
					currentplay.setUid(wifiDevice.getUid());
					currentplay.setUsername(wifiDevice.getUsername());
					currentplayDao.insCurrentplay(currentplay);
					deviceStatus = null;
				}
				if (signNumber == 2) {
					// Signs 2 and 3 move the saved track number back or forward by one using the
					// record loaded into current.
					currentplayDao.updCurrentplayNo(wifiDevice.getUsername(),wifiDevice.getUid(),current.getArg2() - 1,currentplay_sec.getAlbumTrackId(), currentplay_sec.getTitle(),currentplay_sec.getPlay_url_64(),currentplay_sec.getDuration());
				}
				if (signNumber == 3) {
					if (total_count > 0) {
						currentplayDao.updCurrentplayNo(wifiDevice.getUsername(),wifiDevice.getUid(),current.getArg2() + 1,currentplay_sec.getAlbumTrackId(), currentplay_sec.getTitle(),currentplay_sec.getPlay_url_64(),currentplay_sec.getDuration());
					}
				}
				if (signNumber == 4) {
					// Sign 4, the path the popup uses, increments the saved track number. It then
					// starts phone playback of the fetched page at the reduced index arg2, if the
					// track has a 64-kbps URL.
					currentplayDao.updCurrentplayNo(wifiDevice.getUsername(),wifiDevice.getUid(),current.getArg2() + 1,currentplay_sec.getAlbumTrackId(), currentplay_sec.getTitle(),currentplay_sec.getPlay_url_64(),currentplay_sec.getDuration());
					if (null != currentplay_sec.getPlay_url_64()) {
						mPlayerManager.playList(trackList, arg2);
						
					}
				}
				break;
			case 1:
				if (total_count == 0) {
					Toast.makeText(context, getString(R.string.lastOne), Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// A batch fetch by id returns just the requested track, so playback starts at
				// index 0.
				mPlayerManager.playList(trackList, 0);
				break;

			}
		};
	};


	@Override
	public void onDeviceNetStatus(String uid,int status) {
		// Each device callback only redraws when its uid matches this screen's device. It posts to
		// statusListenHandler so bottomrefresh runs on that handler's thread.
		if(uid!=null){
			if(uid.equals(wifiDevice.getUid())){

				statusListenHandler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onYunduoStatusChange(String uid, String type) { 
		if(uid!=null){
			if(uid.equals(wifiDevice.getUid())){ 
				// Only play, progress and cloud status changes redraw the bar; other status types
				// are ignored.
				if (type.equals("ResCloudPlayStatus") || type.equals("ResProgressStatus") || type.equals("ResCloudStatus")) {	
					statusListenHandler.sendEmptyMessage(1);
				}
			}
		}
	}

	/**
	 * Network changes need no action here.
	 */
	@Override
	public void onNetChange() {
	}

	@Override
	public void onDataUpdate(String uid,int result) {
		if(uid!=null){ 
			if(uid.equals(wifiDevice.getUid())){
				statusListenHandler.sendEmptyMessage(1);
			} 
		} 
	}

	@Override
	public void onLoginDevice(String uid,int status) {
		if(uid!=null){
			if(uid.equals(wifiDevice.getUid())){
				statusListenHandler.sendEmptyMessage(1);
			}
		}
	}
	
	/**
	 * Created as a field, so it runs on the thread that built the fragment; what 1 is the only
	 * message that does anything.
	 */
	private Handler statusListenHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				bottomrefresh();
			break;
			default:
				break;
			}
		}
	};
}
