/*
 * Shows the music-source screen for one cloud speaker device, chosen by the "uid" argument: it
 * lists the device's song lists, opens a sub-screen for each source, and drives a play button and
 * a bottom popup that lists the current playlist. Playback follows one of two paths, picked by the
 * application-wide yunMap entry for this uid. In mode 2 it builds byte commands with JNBase and
 * sends them through JNAction to the device; in mode 1 it drives the local XmPlayerManager. Device
 * replies come back as broadcasts to MyReceiver, which parses the JSON, fills the shared lists and
 * posts to one of four handlers that refresh the adapters. Status pushes from CmdListenerManage
 * all lead to refresh(), which rereads the stored device status and resets url, name, Album,
 * CYCLEMODEL and musicStatus, the fields the click handlers read later.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.BamHimalayasFragment;
import cc.miterio.bywioi.bamboo.BamSongsFragment;
import cc.miterio.bywioi.bamboo.BambooListingFragment;
import cc.miterio.bywioi.bamboo.ClassifyLabelFragment;
import cc.miterio.bywioi.bamboo.MusicListingFragment;
import cc.miterio.bywioi.bamboo.PhoneMusicFragment;
import cc.miterio.bywioi.bamboo.SortListFragment;
import cc.miterio.bywioi.bamboo.SpecialsFragment;
import cc.miterio.bywioi.bamboo.adapter.BambooSourceAdapter;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.adapter.MusicBottomAdapter;
import cc.miterio.bywioi.yun.bo.BroadcastModel;
import cc.miterio.bywioi.yun.bo.DeviceNewStatus;
import cc.miterio.bywioi.yun.bo.ManageListData;
import cc.miterio.bywioi.yun.bo.MySongList;
import cc.miterio.bywioi.yun.dao.BroadcastDao;
import cc.miterio.bywioi.yun.dao.DeviceNewStatusDao;
import cc.miterio.bywioi.yun.himalayas.bo.Currentplay;
import cc.miterio.bywioi.yun.himalayas.bo.RadioList;
import cc.miterio.bywioi.yun.himalayas.dao.CurrentplayDao;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音乐源
 */
public class YunDuoSourceFragment extends Fragment implements View.OnClickListener,ICmdListener.CLListener,
ICmdListener.DataUpdateListener,ICmdListener.NetChangeListener, ICmdListener.YunduoStatusChangeListener,
ICmdListener.DNListener,MusicFragment.OnMusicLikeChange{

	/**
	 * Last network status copied from DeviceStatusManage in refresh(); 0 and 1 take the online
	 * branch there, and any other value sets isOutLine.
	 */
	private int wifiDeviceStatus;
	//标题
	private TextView ivTitleName;
	//歌单分类
	private TextView bamsource_Button;
	/**
	 * Device record for the current uid, reloaded by every refresh(); each command, request and
	 * navigation bundle takes its uid from here.
	 */
	private WifiDevices wifiDevice;
	/**
	 * Marks which request the next "Query" reply of the manage-list command answers: 1 from
	 * searchLike, 2 from loadMoreDataed, 3 from searchLiked. MyReceiver branches on it because all
	 * three replies carry the same command head.
	 */
	private int TYPE = 0;
	/**
	 * Read from the fragment arguments and used as the key into application.yunMap, where 1
	 * selects the mode the code calls phone mode and 2 selects device commands.
	 */
	private String uid;
	//标题的左上角按钮
	private ImageButton ivTitleBtnLeft;
	private LinearLayout musictop;
	private WifiDevicesDao wifiDevicesDao;
	private BambooSourceAdapter adapter;
	//UI进度条
	private ProgressBar progressBar;
	
	/**
	 * Builds the byte payloads for every device command; jnAction below sends them under the
	 * "BambooSourceActivity" tag, the same tag MyReceiver is registered with.
	 */
	private JNBase jnBase = new JNBase();
	private JNAction jnAction;
	
	//云朵图片背景按钮
	private ImageView musicplay;
	//播放时间
	private int duration;
	//是否离线
	private boolean isOutLine;
	private MicroSmartApplication application;
	/**
	 * Set from the cloud-disk status reply; while false, tapping the device-music entry shows a
	 * toast instead of opening MusicListingFragment.
	 */
	private boolean isUse;
	private ImageView cloudview,muischost2;	
	
	private LinearLayout himalayas, radio, childMusic, sleepMusic,phone,
	yunduo;
	//我的歌单数量
	private TextView souce_total;
	//分页
	private int page = 1;
	//我的歌单
	private ListView mySong;
	//歌单列表
	private List<MySongList> dates = new ArrayList<MySongList>();
	/**
	 * Staging list for the "Like" song-list entry; handler message arg1 1 prepends its contents to
	 * dates and then clears it, so each reply adds its entry only once.
	 */
	private List<MySongList> songLists = new ArrayList<MySongList>();
	//下面的一排按钮
	private PopupWindow popupwindow;
	private PopupWindow popupwindow2;
	private MusicBottomAdapter bottomAdapter;
	/**
	 * Pull-to-refresh list inside the bottom popup; it is looked up each time the popup opens.
	 */
	private ZListView_UpAndDown musiclist;
	//数据
	private List<ManageListData> datalist = new ArrayList<ManageListData>();
	/**
	 * Track titles shown in the popup for an album or anchor source; kept index-aligned with
	 * radioLists so a clicked row maps to the track id at the same index.
	 */
	private List<ManageListData> listDatas = new ArrayList<ManageListData>();
	//给datas附空值初始化！！！！
	private List<ManageListData> datas = new ArrayList<ManageListData>();
	/**
	 * Lowest page of album tracks loaded into the popup; pulling down decrements it and loads the
	 * page before it. It also turns a clicked row into a track number.
	 */
	private int pages = 0;
	/**
	 * Highest page of album tracks loaded so far; loading more increments it until it reaches
	 * total_page.
	 */
	private int page2 = 0;
	/**
	 * Current track number within the album, copied from the stored device status when the popup
	 * opens and used to pick the first page to load.
	 */
	private int albumTrackNo = 0;
	//喜玛拉雅数据
	private List<RadioList> radioListsSec = new ArrayList<RadioList>();
	/**
	 * Total item count from the last TYPE 2 reply, shown in brackets beside the popup title.
	 */
	private int TotalCount;
	/**
	 * Page count from the last TYPE 2 reply; loading more in the local-music popup stops once page
	 * reaches it.
	 */
	private int TotalPage;
	/**
	 * Staging list for titles of an earlier page; handled message arg1 1 inserts it at the front
	 * of listDatas and then clears it.
	 */
	private List<ManageListData> listDatasSec = new ArrayList<ManageListData>();
	//电台数据
	private List<ManageListData> listDatasRadio = new ArrayList<ManageListData>();
	/**
	 * Track entries with ids and play URLs, parallel to listDatas; a popup click reads index
	 * position-1 from here to get the track id.
	 */
	private List<RadioList> radioLists = new ArrayList<RadioList>();
	private LinearLayout mySongList;
	/**
	 * Page count for the album, derived from totalCount in ten-item pages by getMoreTracks and
	 * getTracks.
	 */
	private int total_page;
	private int totalCount;
	private int count;
	/**
	 * Saved online-radio stations loaded from BroadcastDao in onCreateView, listed in the popup
	 * when the device is playing online radio.
	 */
	private List<BroadcastModel> list = new ArrayList<BroadcastModel>();
	private BroadcastDao broadcastDao;
	
	private MyReceiver receiver;
	private Context context;
	private int curr;
	private int phonewidth,phoneheight;
	private int type;
	/**
	 * arg2 holds the 1-based track number within the album when set by a popup click;
	 * getLastPlayTracks turns it into an index within one ten-item page.
	 */
	private int arg2,arg3;
	private TextView music_type_name,music_type_number;
	//电台相关参数
	private Currentplay currentplay_sec = new Currentplay();
	private String AlbumTrackId;
	/**
	 * Numeric form of AlbumTrackId, parsed only when that string is non-null, so it keeps its
	 * previous value otherwise.
	 */
	private int albumTrackId;
	/**
	 * Selects the Ximalaya payload shape: 0 single track, 1 album, 2 anchor. refresh() sets it
	 * from the play resource and popup clicks set it from the path.
	 */
	private int Album = 0;
	private int ToTalCount;
	/**
	 * Copy of the sign passed to getLastPlayTracks, read later by the async callback and by hand
	 * to choose what to update; only 4 is passed here.
	 */
	private int signNumber = 0;
	/**
	 * Total track count from the last last-play reply; it stays -1 until the first reply, and 0
	 * makes hand show the last-one toast.
	 */
	private int total_count = -1;
	
	private Currentplay current;
	private CurrentplayDao currentplayDao;
	//循环模式变量
	private int CYCLEMODEL = 3;
	private ImageView musicModel2;
	//音频管理
	AudioManager audioManager;
	ActivityManager myManager;
	List<ActivityManager.RunningServiceInfo> runningService;
	//播放状态变量
	private int musicStatus = 3;
	//保存的音频信息类
	private DeviceNewStatusDao deviceNewStatusDao;
	//设备最新状态信息类
	private DeviceNewStatus deviceStatus;
	/**
	 * Station matching the radio path in the stored status; it is set only when BroadcastDao finds
	 * that URL, and the online-radio branches of the play button need it non-null.
	 */
	private BroadcastModel currentBroadcastModel;
	private String currentName;
	private String url;
	private String name;
	//是否是from主页
	private String FLAG = null;
	/**
	 * Tracks from the latest SDK reply; playList starts playback from it, so it must be filled
	 * before hand receives message arg1 0 (with sign 4) or arg1 2.
	 */
	private List<Track> trackList = new ArrayList<Track>();
	private MicroSmartApplication microApp;
	private XmPlayerManager mPlayerManager;
	private View view;
	private View customView;
	private View customView2;
	
	/**
	 * Registers the player listener as soon as the fragment exists, so mode-1 events update the
	 * button; onDestroy removes the same listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		microApp = MicroSmartApplication.getInstance();
		mPlayerManager = XmPlayerManager.getInstance(context);
		//增加播放器状态监听
		mPlayerManager.addPlayerStatusListener(mPlayerStatusListener);	
	}
	
	/**
	 * 播放器状态监听
	 *
	 */
	private IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener() {
		// On a switch to a new sound, reads the current sound and takes its title from whichever
		// of the three model types it is; the title is shown only in mode 1, where the local
		// player owns playback.
		@Override
		public void onSoundSwitch(PlayableModel oldSound,
				PlayableModel newSound) {
			// 切换到新的声音时，更新界面显示
			PlayableModel model = mPlayerManager.getCurrSound();
			if (model != null) {
				String title = null;
				// 当前声音类型为Track
				if (model instanceof Track) {
					Track info = (Track) model;
					title = info.getTrackTitle();
				}
				// 当前声音类型为节目
				else if (model instanceof Schedule) {
					Schedule program = (Schedule) model;
					title = program.getRelatedProgram().getProgramName();
				} else if (model instanceof Radio) {
					Radio radio = (Radio) model;
					title = radio.getRadioName();
				}
				//判断是否是手机模式
				if (application.yunMap.get(uid) == 1) {
					bamsource_Button.setText(title);
				}
			}
		}
		
		@Override
		public void onSoundPrepared() {
			
		}
		
		// Completion, stop and pause all show the paused cloud icon, and only in mode 1, since in
		// mode 2 refresh() picks the icon from the device status.
		@Override
		public void onSoundPlayComplete() {
			if (application.yunMap.get(uid) == 1) {
				musicplay.setImageResource(R.drawable.cloud_pause);
			}
		}
		
		@Override
		public void onPlayStop() {
			if (application.yunMap.get(uid) == 1) {
				musicplay.setImageResource(R.drawable.cloud_pause);
			}
		}
		
		@Override
		public void onPlayStart() {
			if (application.yunMap.get(uid) == 1) {
				musicplay.setImageResource(R.drawable.cloud_play);
			}
		}
		
		// Sets the title on every progress tick, so the button text follows the current sound even
		// without a switch event; if there is no current sound the text becomes empty.
		@Override
		public void onPlayProgress(int currPos, int duration) {
			// 参数分别代表当前的播放位置和整首声音的总时长
			String title = "";
			// 当前声音信息
			PlayableModel info = mPlayerManager.getCurrSound();
			
			if (info != null) {
				if (info instanceof Track) {
					title = ((Track) info).getTrackTitle();
				} else if (info instanceof Schedule) {
					title = ((Schedule) info).getRelatedProgram().getProgramName();
				} else if (info instanceof Radio) {
					title = ((Radio) info).getRadioName();
				}
			}
			//判断是否是手机模式
			if (application.yunMap.get(uid) == 1) {
				bamsource_Button.setText(title);
			}
		}
		
		@Override
		public void onPlayPause() {
			if (application.yunMap.get(uid) == 1) {
				musicplay.setImageResource(R.drawable.cloud_pause);			
			}
		}
		
		// Errors are not handled here; the method just returns false.
		@Override
		public boolean onError(XmPlayerException exception) {
			return false;
		}
		
		@Override
		public void onBufferingStop() {
			
		}
		
		@Override
		public void onBufferingStart() {
			
		}
		
		@Override
		public void onBufferProgress(int progress) {
			
		}
	};
	
	/**
	 * Setup order matters: the arguments give uid, uid gives wifiDevice, and the views bound in
	 * init() and the DAOs must exist before queryTFstatus and refresh touch them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.yunduosource, null);
		Bundle b = getArguments();
		if (b != null) {
			uid = b.getString("uid");
			type = b.getInt("TYPE");
			FLAG = b.getString("FLAG");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, microApp.getU_id());
		jnAction = new JNAction(context);
		receiver = new MyReceiver();
		// The receiver is registered under the same "BambooSourceActivity" tag that the list and
		// disk requests pass to jnControl, and onDestroy unregisters it.
		BroadcastUtil.recBroadcast(receiver, context, "BambooSourceActivity");
		application = MicroSmartApplication.getInstance();
		// An unknown uid defaults to mode 2, so every later yunMap.get(uid) comparison has a value
		// to unbox.
		if (application.yunMap.get(uid) == null) {
			application.yunMap.put(uid,2);
		} 
		// Screen width and height; the height sizes the second popup. For example, a 1920-pixel
		// height gives 1920*70/1136 = 118 pixels after integer division.
		phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
		//第一个popupwindow
		customView  = LayoutInflater.from(context).inflate(R.layout.music_bottom, null);
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupwindow.setAnimationStyle(R.style.mypopwindow_anim);
		//第二个popupwindow
		customView2  = LayoutInflater.from(context).inflate(R.layout.outline, null);
		popupwindow2 = new PopupWindow(customView2, ViewGroup.LayoutParams.MATCH_PARENT, phoneheight*70/1136);
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		myManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Snapshot of up to 100 running services, copied into a list that isWorked can scan.
		runningService = new ArrayList<ActivityManager.RunningServiceInfo>(myManager.getRunningServices(100));
		broadcastDao = new BroadcastDao(context);
		currentplayDao = new CurrentplayDao(context);
		list = broadcastDao.selectAllBroadcastModelList();
		// init() binds the views that refresh() sets icons and text on, so it must run before
		// refresh().
		init();
		//查询tf卡状态
		queryTFstatus();
		wifiDevicesDao = new WifiDevicesDao(context);
		deviceNewStatusDao = new DeviceNewStatusDao(context);
		refresh();
		// Hides the host activity's top bar while this screen shows; the back button and
		// onDestroyView show it again.
		musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);
		musictop.setVisibility(View.GONE);
		return view;
	}
	
	/**
	 * 查询tf卡
	 */
	private void queryTFstatus() {
		int sessionId = 0;
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = jnBase.getUStatus(wifiDevice.getUid(), sessionId);
		jnAction.jnControl(JsCmdHead.RESCLOUNDDISKSTATUS, jn, wifiDevice, "BambooSourceActivity", true, 4);
	}
	
	/**
	 * 查询喜欢列表(TYPE=1)
	 */
	private void searchLike() {
		TYPE = 1;
		int sessionId = 0;
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 4, "Like", "", page, 4, datas);
		jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BambooSourceActivity", true, 4);
	}
	
	/**
	 * 查询喜欢列表(TYPE=3)
	 */
	private void searchLiked() {
		TYPE = 3;
		int sessionId = 0;
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 4, "Like", "", page, 4, datas);
		jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BambooSourceActivity", true, 4);
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		cloudview = (ImageView) view.findViewById(R.id.cloudview);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		musicplay = (ImageView) view.findViewById(R.id.musicplay);
		musicplay.setOnClickListener(this);
		muischost2 = (ImageView) view.findViewById(R.id.muischost2);
		muischost2.setOnClickListener(this);
		yunduo = (LinearLayout) view.findViewById(R.id.yunduo);
		yunduo.setOnClickListener(this);
		phone = (LinearLayout)view.findViewById(R.id.phone);
		phone.setOnClickListener(this);
		childMusic = (LinearLayout) view.findViewById(R.id.childMusic);
		childMusic.setOnClickListener(this);
		sleepMusic = (LinearLayout) view.findViewById(R.id.sleepMusic);
		sleepMusic.setOnClickListener(this);
		radio = (LinearLayout) view.findViewById(R.id.radio);
		radio.setOnClickListener(this);
		himalayas = (LinearLayout) view.findViewById(R.id.himalayas);
		himalayas.setOnClickListener(this);
		souce_total = (TextView) view.findViewById(R.id.souce_total);
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.music_source);
		bamsource_Button = (TextView) view.findViewById(R.id.bamsource_Button);
		bamsource_Button.setOnClickListener(this);
		mySongList = (LinearLayout)view.findViewById(R.id.bamSongList);
		mySongList.setOnClickListener(this);
		mySong = (ListView) view.findViewById(R.id.bammySong);
		adapter = new BambooSourceAdapter(context, dates);
		mySong.setAdapter(adapter);
		// Opens BamSongsFragment for the tapped song list, passing that list's name as the title;
		// it replaces the content and goes on the back stack so back returns here.
		mySong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					BamSongsFragment second  = new BamSongsFragment();
					Bundle bundle = new Bundle();
					bundle.putString("uid", wifiDevice.getUid());
					bundle.putString("title", dates.get(position).getSongname());
					bundle.putString("frag", "BambooSourceActivity");
					bundle.putString("deviceType", "yunduo");
					bundle.putString("FLAG", FLAG);
					second.setArguments(bundle);
					FragmentManager fm = getActivity().getSupportFragmentManager(); 
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.id_content, second);  //替换
					ft.addToBackStack("BamSongsFragment");
					ft.commit();
			}
		});
	}
	
	/** 
	* 获取歌单列表
	*/
	private void loadMoreData() {
		int sessionId = 0;
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte [] jn = jnBase.getManageListes(wifiDevice.getUid(), sessionId, 4, "MusicList", "", page, 3, dates, "", "");
		jnAction.jnControl(JsCmdHead.RESMANAGELIST , jn , wifiDevice , "BambooSourceActivity", true, 4);
	}
	
	/**
	 * 在云朵设备上播放喜马拉雅
	 */
	private void playYunDuoRadio() {
		int sessionId = 0;
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		if (url != null && name!= null) {
			byte [] jn = null;
			if (Album == 1) {
				jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 4, 1, url, name, "Album", "HimalayaAlbum", arg2, albumTrackId,"",0,0 );
			} else if (Album == 2) {
				jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 4, 1, url, name, "Album", "HimalayaAnchor", arg2, albumTrackId,"",0,0 );
			}else if (Album == 0) {
				jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 2, 1, url, name, "Single", "HimalayaSingle", 0, 0,"",0,duration);
			}
			jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE , jn , wifiDevice ,"BambooSourceActivity",true, 4);
		}
	}
	
	/**
	 * 在手机上播放喜马拉雅
	 */
	private void playMobilRadio() {
		if ("".equals(url) || "".equals(name)) {
		
		} else {
			if (Album == 1 || Album == 2) {
				current = currentplayDao.searchCurrent(wifiDevice.getUid(),wifiDevice.getUsername());
				getLastPlayTracks(DateUtil.getAlbumId(deviceStatus.getHimalayaPath()),AlbumTrackId ,4);
			}else if (Album == 0) {
				getBatchTracks(albumTrackId);
			}
		}
	}
	
	/**
	 * 喜马拉雅接口获取最新播放数据
	 * @param album_id 专辑ID
	 * @param track_id 单曲ID
	 * @param sign 进入方式
	 */
	private void getLastPlayTracks(String album_id,String track_id,final int sign) {
		signNumber = sign;
		Map<String, String>  map = new HashMap<String, String>();
		map.put("album_id",album_id);
		map.put("track_id",track_id);
		// The page size of 10 is what the arg2 reduction below and the pages arithmetic elsewhere
		// rely on.
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getLastPlayTracks(map, new IDataCallBack<LastPlayTrackList>() {
			
			@Override
			public void onSuccess(LastPlayTrackList object) {
				if (object != null) {
					total_count = object.getTotalCount();
					trackList = object.getTracks();
					Track track = null;
					if (signNumber == 4) {
						// Turns the 1-based track number into an index within its ten-track page:
						// for example arg2 23 becomes 22, then 12, then 2, the third track of the
						// page. arg2 keeps this index for the playList call in hand.
						arg2 = arg2 -1;
						while (arg2 > 9) {
							arg2 = arg2 - 10;
						}
						track = trackList.get(arg2);
					} 
					if (total_count > 0) {
						currentplay_sec = new Currentplay();
						currentplay_sec.setTitle(track.getTrackTitle());
						currentplay_sec.setPlay_url_64(track.getPlayUrl64());
						currentplay_sec.setAlbumTrackId((int) track.getDataId());
						currentplay_sec.setDuration(track.getDuration());
						Message message = new Message();
						message.arg1 = 0;
						if (hand != null) hand.sendMessage(message);
					}else {
						Message message = new Message();
						message.arg1 = 1;
						if (hand != null) hand.sendMessage(message);
					}
				} 
			}
			
			@Override
			public void onError(int code, String message) {
				
			}
		});
		
	}
	
	/**
	 * 喜马拉雅接口获取单曲信息
	 * @param track_ids 单曲ID
	 */
	private void getBatchTracks(int track_ids) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ids", track_ids + "");
		CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {
			
			@Override
			public void onSuccess(BatchTrackList batchTrackList) {
				trackList = batchTrackList.getTracks();
				if (trackList != null && trackList.size() >0) {
					Message msg = new Message();
					msg.arg1 = 2;
					if (hand != null) hand.sendMessage(msg);
				}
			}
			
			@Override
			public void onError(int arg0, String arg1) {
				
			}
		});
	}
	/**
	 * Finishes the async SDK replies. It is bound to the thread that constructs the fragment, so
	 * it can touch the player and the UI; the callbacks post to it only while it is non-null, and
	 * onDestroy sets it to null.
	 */
	private Handler hand = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				//从手机端进入
				if (signNumber == 1) {
					Currentplay currentplay = new Currentplay();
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
				//上一曲进入
				if (signNumber == 2) {
					currentplayDao.updCurrentplayNo(wifiDevice.getUsername(), wifiDevice.getUid(), current.getArg2()-1,
							currentplay_sec.getAlbumTrackId(), currentplay_sec.getTitle(), currentplay_sec.getPlay_url_64(), currentplay_sec.getDuration());

				}
				//下一曲进入
				if (signNumber == 3) {
					if (total_count > 0) {
					currentplayDao.updCurrentplayNo(wifiDevice.getUsername(), wifiDevice.getUid(), 
							current.getArg2()+1,currentplay_sec.getAlbumTrackId(), currentplay_sec.getTitle(), currentplay_sec.getPlay_url_64(), currentplay_sec.getDuration());

					}
				}
				// Sign 4 advances the stored number and, when the fetched track has a 64 URL,
				// plays trackList from index arg2, which getLastPlayTracks already reduced to a
				// page index.
				if (signNumber == 4) {
					currentplayDao.updCurrentplayNo(wifiDevice.getUsername(), wifiDevice.getUid(), 
							current.getArg2()+1,currentplay_sec.getAlbumTrackId(), currentplay_sec.getTitle(), currentplay_sec.getPlay_url_64(), currentplay_sec.getDuration());
					//歌单进入
					if (currentplay_sec.getPlay_url_64() != null)
					mPlayerManager.playList(trackList, arg2);
				}
				} else if (msg.arg1 == 1) {
						if (total_count == 0) {
							Toast.makeText(context, getString(R.string.lastOne), Toast.LENGTH_SHORT).show();
						}
					} else if (msg.arg1 == 2) {
						mPlayerManager.playList(trackList, 0);
					}
		}
	};
		/**
		 * Updates the popup on the main thread by arg1: 0 shows listDatas with totalCount, 1
		 * prepends an earlier page, 2 shows radio stations, 3 shows a single track highlighted, 4
		 * highlights row what.
		 */
		private Handler handled = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				bottomAdapter.setList(listDatas);
				music_type_number.setText("(" + totalCount + ")");
			} else if (msg.arg1 == 1) {
						// Both staging lists are inserted at index 0 together so radioLists and
						// listDatas stay index-aligned, then the current track is highlighted and
						// the list scrolls to the top.
						radioLists.addAll(0, radioListsSec);
						listDatas.addAll(0, listDatasSec);
						//查找当前播放状态
									if (currentName != null) {
										for (int j = 0; j < listDatas.size(); j++) {
											if (currentName.equals(listDatas.get(j).getName())) {
												bottomAdapter.removeOtherSe(j);
												break;
											}
									}
								}
							bottomAdapter.setList(listDatas);
							//将listview的坐标恢复到刚进来的坐标上
							musiclist.setSelection(0);
							//当加载新的数据成功时，清除旧数据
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
				bottomAdapter.removeOtherSe(msg.what);
				bottomAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Shows the local-music page reply on the main thread after MyReceiver has appended it to
	 * datalist.
	 */
	private Handler handles = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			final int what = msg.what;
			switch (what) {
			case 1:
				//去重操作
					for (int i = 0; i < datalist.size() - 1; i++) {
						for (int j = datalist.size() - 1; j > i; j--) {
							if (datalist.get(j).getPath().equals(datalist.get(i).getPath())) {
								datalist.remove(j);
							}
						}
					}
				bottomAdapter.setList(datalist);
				music_type_number.setText("(" + TotalCount + ")");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles song-list replies: arg1 0 dedupes dates by name and shows ToTalCount; arg1 1 reloads
	 * the lists from page 1 and prepends the staged Like entry.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int msgWhat = msg.arg1;
			if (msgWhat ==0) {
				//去重操作
					for (int i = 0; i < dates.size() - 1; i++) {
						for (int j = dates.size() - 1; j > i; j--) {
							if (dates.get(j).getSongname().equals(dates.get(i).getSongname())) {
								dates.remove(j);
							}
						}
					}
				adapter.setList(dates);
				souce_total.setText("(" + ToTalCount + ")");
			}else if (msgWhat == 1) {
					// Requests page 1 again, then prepends the Like entry right away, before that
					// request's reply is appended.
					page = 1;
					// 加载歌单数据
					loadMoreData();
						dates.addAll(0, songLists);
						adapter.setList(dates);
						songLists.clear();
			}
		}
	};
	
	/**
	 * Routes every click. Source buttons replace the content with a sub-screen and push it on the
	 * back stack, carrying uid, "yunduo" and FLAG where the target takes them.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back pops this screen and shows the host top bar again, which onCreateView hid.
		case R.id.ivTitleBtnLeft:
			getFragmentManager().popBackStack();
			musictop.setVisibility(View.VISIBLE);
			break;
			// 歌单
		case R.id.bamSongList:
			BambooListingFragment second  = new BambooListingFragment();
			Bundle bundle = new Bundle();
			bundle.putString("uid", wifiDevice.getUid());
			bundle.putInt("type", 1);
			second.setArguments(bundle);
			FragmentManager fm = getActivity().getSupportFragmentManager(); 
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.id_content, second);  //替换
			ft.addToBackStack("tag");
			ft.commit();
			break;
		//手机音乐界面
		case R.id.phone:
			PhoneMusicFragment musicFragment  = new PhoneMusicFragment();
			Bundle bundl = new Bundle();
			bundl.putString("uid", wifiDevice.getUid());
			musicFragment.setArguments(bundl);
			FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager(); 
			FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
			fragmentTransaction2.replace(R.id.id_content, musicFragment);  //替换
			fragmentTransaction2.addToBackStack("PhoneMusicFragment");
			fragmentTransaction2.commit();
			break;
		//喜马拉雅
		case R.id.himalayas:
			BamHimalayasFragment three  = new BamHimalayasFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putString("uid", wifiDevice.getUid());
			bundle2.putInt("type", 1);
			bundle2.putString("deviceType", "yunduo");
			bundle2.putString("FLAG", FLAG);
			three.setArguments(bundle2);
			FragmentManager manager = getActivity().getSupportFragmentManager(); 
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.replace(R.id.id_content, three,"Himalayas");
			transaction.addToBackStack("BamHimalayasFragment"); //加入到返回列表
			transaction.commit();
			break;
		//电台
		case R.id.radio:
			SortListFragment four  = new SortListFragment();
			Bundle bundle3 = new Bundle();
			bundle3.putString("uid", wifiDevice.getUid());
			bundle3.putString("deviceType", "yunduo");
			bundle3.putString("FLAG", FLAG);
			four.setArguments(bundle3);
			FragmentManager manager2 = getActivity().getSupportFragmentManager(); 
			FragmentTransaction transaction2 = manager2.beginTransaction();
			transaction2.replace(R.id.id_content,four);
			transaction2.addToBackStack("SortListFragment");
			transaction2.commit();
			break;
		//儿歌
		case R.id.childMusic:
			ClassifyLabelFragment labelFragment  = new ClassifyLabelFragment();
			Bundle bundle5= new Bundle();
			bundle5.putString("uid", wifiDevice.getUid());
			bundle5.putString("deviceType", "yunduo");
			bundle5.putString("id", "6");
			bundle5.putString("titleName", getString(R.string.childMusic));
			bundle5.putInt("type", 1);
			bundle5.putString("FLAG", FLAG);
			labelFragment.setArguments(bundle5);
			FragmentManager manager4 = getActivity().getSupportFragmentManager(); 
			FragmentTransaction transaction4 = manager4.beginTransaction();
			transaction4.replace(R.id.id_content,labelFragment);
			transaction4.addToBackStack("ClassifyLabelFragment");
			transaction4.commit();
			break;
		//安睡
		case R.id.sleepMusic:
			SpecialsFragment five = new SpecialsFragment();
			Bundle bundle4 = new Bundle();
			bundle4.putString("uid", wifiDevice.getUid());
			bundle4.putString("titlename",  getString(R.string.sleepMusic));
			bundle4.putString("deviceType", "yunduo");
			bundle4.putInt("type", 6);
			bundle4.putString("FLAG", FLAG);
			five.setArguments(bundle4);
			FragmentManager manager3 = getActivity().getSupportFragmentManager(); 
			FragmentTransaction transaction3 = manager3.beginTransaction();
			transaction3.replace(R.id.id_content,five);
			transaction3.addToBackStack("SpecialsFragment");
			transaction3.commit();
			break;
			// 播放界面
		case R.id.bamsource_Button:
			// Opened from "homepage", the player already sits on the back stack, so this pops back
			// to it; otherwise a new player is added on top, with TYPE 3 passed through and any
			// other type sent as 2.
			if (FLAG.equals("homepage")) {
				getFragmentManager().popBackStack("RbgAndMusicFragment", 0);
			} else {
				RbgAndMusicFragment rbgAndMusicFragment = new RbgAndMusicFragment();
				Bundle musicBundle = new Bundle();
				musicBundle.putString("uid", wifiDevice.getUid());
				musicBundle.putInt("model", 1);
				musicBundle.putString("FLAG", FLAG);
				if (type == 3) {
					musicBundle.putInt("TYPE", type);
				} else {
					musicBundle.putInt("TYPE", 2);
				}
				rbgAndMusicFragment.setArguments(musicBundle);
				FragmentManager musicfragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction musicTransaction = musicfragmentManager.beginTransaction();
				musicTransaction.setCustomAnimations(R.anim.fragment_in, 0, 0, R.anim.fragment_out);
				musicTransaction.add(R.id.id_content, rbgAndMusicFragment);
				musicTransaction.addToBackStack("RbgAndMusicFragment");  //加入到返回列表
				musicTransaction.commit();
			}
			break;
		// In mode 2 it sends a device command picked by musicStatus and the stored play resource;
		// in mode 1 it toggles the local player. With Loading (4) nothing is sent.
		case R.id.musicplay:
			// 暂停
			if (application.yunMap.get(uid) == 2) {
				// Playing: Ximalaya sources send "Pause", online radio sends "Stop" and sets
				// status 3, and local music sends control operation 6; all except radio then
				// expect state 2.
				if (musicStatus == 1) {
					// 查询数据库最新数据
					deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
					if(deviceStatus != null) {
						if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							if (name != null && url != null) {		
								int sessionId = 0;
								if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								byte [] jn = null;
								// The pause payload is the same for every Album value; the branch
								// only has to leave jn non-null.
								if (Album == 1) {
									 jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 1,-1, "", "", "", "", 0, 0, "Pause", 0, 0);
								}else if (Album == 2) {
									jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 1,-1, "", "", "", "", 0, 0, "Pause", 0, 0);
								}else if (Album == 0) {
									jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 1,-1, "", "", "", "", 0, 0, "Pause", 0, 0);
								}
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL,jn , wifiDevice ,"BamMusicPlayerActivity",true, 4);
								musicStatus = 2;
							}
						} else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							musicStatus = 3;
							if (currentBroadcastModel != null) {
								int sessionId = 0;
								if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								byte [] dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 1, -1,"", "",  "", "", 0, 0 , "Stop", 0, 0);
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL,dm , wifiDevice ,"BamMusicPlayerActivity",true, 4);
							}
						} else {
							if(deviceStatus.getMusicName() != null && !"".equals(deviceStatus.getMusicName())) {
								//暂停操作后按钮变成播放
								String musicPath = deviceStatus.getMusicPath();
								String musicName = deviceStatus.getMusicName();
								musicplay.setImageResource(R.drawable.cloud_pause);
								musicControl(1, 6,CYCLEMODEL,musicPath,musicName);
								musicStatus = 2;
							} 
						}
					}
					// 播放
				} else if (musicStatus == 2) {
					deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
					if(deviceStatus != null){
						if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							if (name != null && url != null) {		
								int sessionId = 0;
								if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								byte [] jn = null;
								if (Album == 1) {
									 jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 1,-1, "", "", "", "", 0, 0, "Continue", 0, 0);
								}else if (Album == 2) {
									jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 1,-1, "", "", "", "", 0, 0, "Continue", 0, 0);
								}else if (Album == 0) {
									jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 1,-1, "", "", "", "", 0, 0, "Continue", 0, 0);
								} else {
									break;
								}
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL,jn , wifiDevice ,"BamMusicPlayerActivity",true, 4);
								musicStatus = 1;
							}
						}else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							musicStatus = 1;
							if (currentBroadcastModel != null) {
								int sessionId = 0;
								if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								byte [] dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel.getBroadcast(), "Single", "OnlineRadio", 0, 0 , "", 0, 0);
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE,dm , wifiDevice ,"BamMusicPlayerActivity",true, 4);
							}
						} else {
							if(deviceStatus.getMusicName() != null && !"".equals(deviceStatus.getMusicName())) {
								//播放操作后按钮变成暂停
								String musicPath = deviceStatus.getMusicPath();
								String musicName = deviceStatus.getMusicName();
								musicplay.setImageResource(R.drawable.cloud_pause);
								musicControl(1, 5,CYCLEMODEL,musicPath,musicName);
								musicStatus = 1;
							} 
						}
					}
					// 停止
				} else if (musicStatus == 3) {
					deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
					if (deviceStatus != null) {
						if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							if (deviceStatus.getHimalayaName() != null && deviceStatus.getHimalayaPath() != null) {		
								int sessionId = 0;
								byte [] jn = null;
								if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								// Play type 1001 resends a single track with its total progress;
								// 1002 and 1003 resend the album track by number and id, as an
								// anchor or an album source.
								if (deviceStatus.getHimalayaPlayType() == 1001) {
									jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 2, 1,deviceStatus.getHimalayaPath() ,deviceStatus.getHimalayaName(), "Single", "HimalayaSingle", 0, 0,"",0,(int)deviceStatus.getTotalProgress());
								}else if (deviceStatus.getHimalayaPlayType() == 1002) {
									jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 4, 1, deviceStatus.getHimalayaPath(), deviceStatus.getAlbumTrackName(), "Album", "HimalayaAnchor", deviceStatus.getAlbumTrackNo(), deviceStatus.getAlbumTrackId(),"",0,0);
								}else if (deviceStatus.getHimalayaPlayType() == 1003) {
									jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 4, 1, deviceStatus.getHimalayaPath(), deviceStatus.getAlbumTrackName(), "Album", "HimalayaAlbum",deviceStatus.getAlbumTrackNo(), deviceStatus.getAlbumTrackId(),"",0,0);
								}
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE,jn , wifiDevice ,"BamMusicPlayerActivity",true, 4);
								musicStatus = 1;
							}
						} else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							musicStatus = 1;
							if (currentBroadcastModel != null) {
								int sessionId = 0;
								if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								byte [] dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel.getBroadcast(), "Single", "OnlineRadio", 0, 0 , "", 0, 0);
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE,dm , wifiDevice ,"BamMusicPlayerActivity",true, 4);
							}
						} else {
							if(deviceStatus.getMusicName() != null && !"".equals(deviceStatus.getMusicName())) {
								String musicPath = deviceStatus.getMusicPath();
								String musicName = deviceStatus.getMusicName();
								musicplay.setImageResource(R.drawable.cloud_pause);
								musicControl(2, 1,CYCLEMODEL,musicPath,musicName);
								musicStatus = 1;
							} 
						}
					}
				}
			//手机模式
			} else if (application.yunMap.get(uid) == 1) {
				if (mPlayerManager.isPlaying()) {
					mPlayerManager.pause();
					musicplay.setImageResource(R.drawable.cloud_pause);
				} else {
					mPlayerManager.play();
					musicplay.setImageResource(R.drawable.cloud_play);
				}
			}
			break;
		// Opens the playlist popup and fills it for the current play resource; page resets to 1 so
		// local music loads from its first page.
		case R.id.muischost2:
			page = 1;
			popupwindow.setFocusable(true);
			popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
			// Any touch on the popup's root clears every list it shows and closes it, so the next
			// opening starts empty; returning false lets the touch continue.
			customView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupwindow != null && popupwindow.isShowing()) {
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
			musiclist = (ZListView_UpAndDown) customView.findViewById(R.id.musiclist);
			music_type_name = (TextView) customView.findViewById(R.id.music_type_name);
			music_type_number = (TextView) customView.findViewById(R.id.music_type_number);
			musicModel2 = (ImageView) customView.findViewById(R.id.musicModel2);
			musicModel2.setOnClickListener(this);
			// Shows the cycle-mode icon for CYCLEMODEL 1 to 4 as last read by refresh().
			if (CYCLEMODEL == 1) {
				musicModel2.setImageResource(R.drawable.one_repeat);
			}
			else if (CYCLEMODEL == 2) {
				musicModel2.setImageResource(R.drawable.repeat);
			}
			else if (CYCLEMODEL == 3) {
				musicModel2.setImageResource(R.drawable.random_play);
			}
			else if (CYCLEMODEL == 4) {
				musicModel2.setImageResource(R.drawable.signalplay);
			}
			LinearLayout close = (LinearLayout) customView.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (popupwindow != null && popupwindow.isShowing()) {
						datalist.clear();
						listDatas.clear();
						listDatasRadio.clear();
						radioLists.clear();
						radioListsSec.clear();
						popupwindow.dismiss();
					}
				}
			});
			// Rereads the stored status so the list shown and the click handling below match the
			// device's current source.
			deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
			// 设置监听器
			musiclist.setPullLoadEnable(true);
			bottomAdapter = new MusicBottomAdapter(context, datalist);
			musiclist.setAdapter(bottomAdapter);
			// Rows are treated as 1-based: position-1 indexes the data lists, and the same value
			// goes to handled as the row to highlight.
			musiclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,final View view, final int positi, long id) {
							Message message = new Message();
							message.what = positi -1;
							message.arg1 = 4;
							handled.sendMessage(message);
							if (deviceStatus != null) {
								if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
									if (!"HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
										int AlbumTrackNo;
										// Turns the row into a track number using the lowest
										// loaded page: for example pages 3 and row 4 give
										// (3-1)*10+4 = 24. Page 1 uses the row as it is.
										if (pages == 1) {
											AlbumTrackNo = positi;
										}else {
											AlbumTrackNo = (pages - 1) * 10 + positi;
										}
										if (radioLists.size() >0 && radioLists.size() >= positi) {
											RadioList radioList = radioLists.get(positi -1);
											//喜马拉雅播放状态
											if (deviceStatus.getHimalayaPath().contains("zhubo")) {
												name = deviceStatus.getHimalayaName();
												url = deviceStatus.getHimalayaPath();
												arg2 = AlbumTrackNo;
												AlbumTrackId = radioList.getId();
												if (AlbumTrackId != null) {
													albumTrackId = Integer.parseInt(AlbumTrackId);
												}
												Album = 2;
											}else if (deviceStatus.getHimalayaPath().contains("albums")) {
												name = deviceStatus.getHimalayaName();
												url = deviceStatus.getHimalayaPath();
												arg2 = AlbumTrackNo;
												AlbumTrackId = radioList.getId();
												if (AlbumTrackId != null) {
													albumTrackId = Integer.parseInt(AlbumTrackId);
												}
												Album = 1;
											}	
											//判断模式
											if (application.yunMap.get(uid) == 2) {
												//播放云朵
												playYunDuoRadio();
											} else if (application.yunMap.get(uid) == 1) {
												//手机播放
												Currentplay currentplay = new Currentplay();
												currentplay.setAlbumTrackId(albumTrackId);
												currentplay.setAlbumTrackUrl(url);
												if (url.contains("zhubo")) {
													currentplay.setPlayResource("HimalayaAnchor");
												}else if (url.contains("albums")) {
													currentplay.setPlayResource("HimalayaAlbum");
												}
												currentplay.setAlbumTrackName(name);
												currentplay.setArg2(arg2 -1);
												currentplay.setDuration(duration);
												currentplay.setUid(wifiDevice.getUid());
												currentplay.setUsername(wifiDevice.getUsername());
												currentplayDao.insCurrentplay(currentplay);
												curr = 0;
												playMobilRadio();
											}
										}
									}
								} else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
									int sessionId = 0;
									if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
										sessionId = MicroSmartApplication.getInstance().getSessionId();
									}
									byte [] dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid() , sessionId, 2, 1, listDatasRadio.get(positi-1).getPath(), listDatasRadio.get(positi-1).getName(), "Single", "OnlineRadio", 0, 0 , "", 0, 0);
									jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE,dm , wifiDevice ,"BambooSourceActivity",true, 4);
								}else{
									//取回数据库保存的音乐播放模式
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
									byte [] jn = jnBase.getMusicControlZCL(wifiDevice.getUid() ,sessionId,2, 1, datalist.get(positi -1).getPath(), CYCLEMODEL,datalist.get(positi -1).getName(),deviceStatus.getPlayResource());
									jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE,jn , wifiDevice ,"BambooSourceActivity",true, 4);
								}
							}
						}
			});
			if (deviceStatus != null) {
				// With no name known from refresh(), nothing is loaded, and pulls just stop their
				// spinners.
				if(name == null) {
					// 设置监听器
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
				} else {
					if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
						musicModel2.setVisibility(View.VISIBLE);
						if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							currentName = deviceStatus.getHimalayaName();
						}else {
							currentName = deviceStatus.getAlbumTrackName();
						}
						music_type_name.setText(R.string.himalayaes);
						 albumTrackNo = deviceStatus.getAlbumTrackNo();
						// Picks the ten-track page holding the current track: 7 gives page 1, 30
						// gives 3 and 25 gives 3; page2 starts at the same page.
						if (albumTrackNo <= 10) {
							pages = 1;
						}else if (albumTrackNo % 10 == 0) {
							pages = albumTrackNo/10;
						}else {
							pages = albumTrackNo/10 +1;
						}
						page2 = pages;
						// A single Ximalaya track has no album to page through, so the list shows
						// just its name, highlighted, via message arg1 3.
						if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							currentName = deviceStatus.getHimalayaName();
							ManageListData data = new ManageListData();
							data.setName(currentName);
							listDatas.add(data);
							Message message = new Message();
							message.arg1 = 3;
							handled.sendMessage(message);
						} else {
							getMoreTracks(pages);
						}
						musiclist.setXListViewListener(new ZListView_UpAndDown.IXListViewListener() {
							
							@Override
							public void onRefresh() {
								// Pulling down waits a second, then loads the page before the
								// lowest one, or shows a toast once page 1 is reached.
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										if (pages == 1) {
											ToastUtil.showToast(context, R.string.noMoreDate);
										} else {
											pages --;
											getTracks(pages);
										}
										musiclist.stopRefresh();
									}
								}, 1000);
							}
						
							@Override
							public void onLoadMore() {
								// Loading more waits a second, then fetches the page after the
								// highest loaded one, until page2 reaches total_page.
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										if (page2  >= total_page) {
											ToastUtil.showToast(context, R.string.noMoreDate);
										}else {
											page2 ++;
											getMoreTracks(page2);
										}
										musiclist.stopLoadMore();
									}
								}, 1000);
							}
						});
					}else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
						musicModel2.setVisibility(View.INVISIBLE);
						currentName = deviceStatus.getRadioName();
						music_type_name.setText(R.string.radio_online);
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
						// Stations come from the saved broadcast list; the current station is
						// highlighted by an exact name match before the list is shown.
						for (int i = 0; i < list.size(); i++) {
							ManageListData data = new ManageListData();
							data.setName(list.get(i).getBroadcast());
							data.setPath(list.get(i).getUrl());
							listDatasRadio.add(data);
						}
						if (currentName != null) {
							for (int j = 0; j < listDatasRadio.size(); j++) {
								if (currentName.equals(listDatasRadio.get(j).getName())) {
									bottomAdapter.removeOtherSe(j);
									break;
								}
							}
						}
						Message message = new Message();
						message.arg1 = 2;
						handled.sendMessage(message);
					} else {
						musicModel2.setVisibility(View.VISIBLE);
						currentName = deviceStatus.getMusicName();
						// Local sources get a named title for Child, Sleep and LocalMusic; any
						// other resource name is shown as it is.
						if (deviceStatus.getPlayResource().equals("Child")) {
							music_type_name.setText(R.string.child_model);
						}else if (deviceStatus.getPlayResource().equals("Sleep")) {
							music_type_name.setText(R.string.sleep);
						}else if (deviceStatus.getPlayResource().equals("LocalMusic")) {
							music_type_name.setText(R.string.cloudmusic);
						}else {
							music_type_name.setText(deviceStatus.getPlayResource());
						}
						// 设置监听器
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
														if (page < TotalPage) {
															page++;
															// 加载下一页数据
															loadMoreDataed();
														} else {
															ToastUtil.showToast(context,R.string.noMore_Music);
														}
														musiclist.stopLoadMore();
													}
												}, 1000);

									}
						});
						// Starts from a new empty list so the TYPE 2 replies accumulate from page
						// 1; handles passes this list to the adapter.
						datalist = new ArrayList<ManageListData>();
						loadMoreDataed();
					}
				}
			}
			break;
		// Steps the cycle mode 1 to 2 to 3 and back to 1 with a cycle-mode command; CYCLEMODEL
		// itself changes only when refresh() reads the new stored status, and mode 4 sends
		// nothing.
		case R.id.musicModel2:
			if (CYCLEMODEL == 1) {
				musicControl(4, -1,2,"","");
				musicModel2.setImageResource(R.drawable.repeat);
				ToastUtil.showToast(context, getString(R.string.changerepeat));
			}
			else if (CYCLEMODEL == 2) {
				musicControl(4, -1,3,"","");
				musicModel2.setImageResource(R.drawable.random_play);
				ToastUtil.showToast(context, getString(R.string.changerandom));
			}
			else if (CYCLEMODEL == 3) {
				musicControl(4, -1,1,"","");
				musicModel2.setImageResource(R.drawable.one_repeat);
				ToastUtil.showToast(context, getString(R.string.changesignal));
			}
			break;
		case R.id.yunduo:
			// Opens the device's music listing only after the disk-status reply reported Enable.
			if (isUse) {
				MusicListingFragment musicListingFragment  = new MusicListingFragment();
				Bundle bund = new Bundle();
				bund.putString("uid", wifiDevice.getUid());
				bund.putString("deviceType", "yunduo");
				bund.putString("FLAG", FLAG);
				musicListingFragment.setArguments(bund);
				FragmentManager fragmentManager3 = getActivity().getSupportFragmentManager(); 
				FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction();
				fragmentTransaction3.replace(R.id.id_content, musicListingFragment);  //替换
				fragmentTransaction3.addToBackStack("MusicListingFragment");
				fragmentTransaction3.commit();
			}else {
				ToastUtil.showToast(context, R.string.un_Use);
			}
			break;
		default:
			break;
		}
	}
	
	/** 
	* 分页获取当前播放资源的列表
	*/
	private void loadMoreDataed() {
		TYPE = 2;
		int sessionId = 0;
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte [] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 4, deviceStatus.getPlayResource(), "", page, 4, datalist);
		jnAction.jnControl(JsCmdHead.RESMANAGELIST , jn , wifiDevice , "BambooSourceActivity", true, 4);
	}	
	
	/**
	 * 获取更多喜马拉雅数据
	 * @param PAGE 页数
	 */
	private void getMoreTracks(final int PAGE) {
		Map<String , String> map = new HashMap<String, String>();
		map.put("album_id", DateUtil.getAlbumId(deviceStatus.getHimalayaPath()));
		map.put("page", PAGE + "");
		map.put("sort", "asc");
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {

			@Override
			public void onSuccess(TrackList object) {
				totalCount = object.getTotalCount();
				if (totalCount <= 10) {
					total_page = 1;
				}else if (totalCount % 10 == 0) {
					total_page = totalCount / 10;
				}else {
					total_page = totalCount / 10 +1;
				}
				List<Track> tracks = object.getTracks();
				if (tracks != null && tracks.size() > 0) {
					for (Track track : tracks) {
						RadioList radioList = new RadioList();
						radioList.setId(track.getDataId() + "");
						radioList.setTitle(track.getTrackTitle());
						radioList.setCreated_at(DateUtil.millisecondToDateStr1(track.getCreatedAt()));
						radioList.setPlays_count(track.getPlayCount() + "");
						radioList.setPlay_url_64(track.getPlayUrl64());
						radioLists.add(radioList);
						ManageListData data = new ManageListData();
						data.setName(track.getTrackTitle());
						listDatas.add(data);
					}
					// Highlights the first title equal to the current track name before the list
					// is shown.
					if (currentName != null) {
						for (int j = 0; j < listDatas.size(); j++) {
							if (currentName.equals(listDatas.get(j).getName())) {
								bottomAdapter.removeOtherSe(j);
								break;
							}
						}
					}
					count = radioLists.size();
					Message message = new Message();
					message.arg1 = 0;
					handled.sendMessage(message);
				}
			}
			@Override
			public void onError(int arg0, String arg1) {}
		});
	}
	
	/**
	 * 获取喜马拉雅数据
	 * @param PAGE 页数
	 */
	private void getTracks(final int PAGE) {
		Map<String , String> map = new HashMap<String, String>();
		map.put("album_id", DateUtil.getAlbumId(deviceStatus.getHimalayaPath()));
		map.put("page", PAGE + "");
		map.put("sort", "asc");
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {

			@Override
			public void onSuccess(TrackList object) {
				totalCount = object.getTotalCount();
				if (totalCount <= 10) {
					total_page = 1;
				}else if (totalCount % 10 == 0) {
					total_page = totalCount / 10;
				}else {
					total_page = totalCount / 10 +1;
				}
				List<Track> tracks = object.getTracks();
				if (tracks != null && tracks.size() > 0) {
					for (Track track : tracks) {
						RadioList radioList = new RadioList();
						radioList.setId(track.getDataId() + "");
						radioList.setTitle(track.getTrackTitle());
						radioList.setCreated_at(DateUtil.millisecondToDateStr1(track.getCreatedAt()));
						radioList.setPlays_count(track.getPlayCount() + "");
						radioList.setPlay_url_64(track.getPlayUrl64());
						radioListsSec.add(radioList);
						ManageListData data = new ManageListData();
						data.setName(track.getTrackTitle());
						listDatasSec.add(data);
					}
					count = radioLists.size();
					Message message = new Message();
					message.arg1 = 1;
					handled.sendMessage(message);
				}
			}
			@Override
			public void onError(int arg0, String arg1) {}
		});
	}
	
	/**
	 * Removes and then adds each listener, so repeated resumes don't register this fragment twice
	 * with CmdListenerManage.
	 */
	@Override
	public void onResume() {
		super.onResume();
		view.setFocusableInTouchMode(true);
		view.requestFocus();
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
		MusicFragment.setOnLikeChange(this);
	}
	
	@Override
	public void onDestroyView() {
	super.onDestroyView();
	// Returning to the home screen shows the host top bar again; any other origin keeps it hidden.
	if(FLAG.equals("home")){
			musictop.setVisibility(View.VISIBLE);
		} else {
			musictop.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * Detaches everything registered earlier. Each handler is emptied and set to null, so
	 * callbacks that check hand for null stop posting to this fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		if (hand != null) {
			hand.removeMessages(0);
			hand.removeMessages(1);
			hand.removeCallbacksAndMessages(null);
			hand = null;
		}

		if (handled != null) {
			handled.removeMessages(0);
			handled.removeMessages(1);
			handled.removeMessages(2);
			handled.removeMessages(3);
			handled.removeMessages(4);
			handled.removeCallbacksAndMessages(null);
			handled = null;
		}
		if (handles != null) {
			handles.removeMessages(0);
			handles.removeMessages(1);
			handles.removeCallbacksAndMessages(null);
			handles = null;
		}
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (statusListenHandler != null) {
			statusListenHandler.removeMessages(statusChangeRefreshWhat);
			statusListenHandler.removeCallbacksAndMessages(null);
			statusListenHandler = null;
		}
		System.gc();
		CmdListenerManage.getInstance().removeClListener(this);
		CmdListenerManage.getInstance().removeDataUpdateListener(
				this);
		CmdListenerManage.getInstance().removeYunduoStatusChangeListener(
				this);
		CmdListenerManage.getInstance().removeNetChangeListener(this);
		CmdListenerManage.getInstance().removeDnListener(this);
	}

	/**
	 * Status pushes for other devices are ignored; a match for this device posts a refresh to the
	 * main-thread handler.
	 */
	@Override
	public void onDeviceNetStatus(String uid, int status) {
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
	}

	@Override
	public void onYunduoStatusChange(String uid, String type) {
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			if (type.equals("ResCloudPlayStatus")
					|| type.equals("ResProgressStatus") ||type.equals("ResCloudStatus")) {
				statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
			}
		}
	}

	@Override
	public void onNetChange() {
	}

	/**
	 * Runs refresh() on the thread that created the fragment for every status-change message,
	 * since the listener callbacks may come from other threads.
	 */
	private Handler statusListenHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case statusChangeRefreshWhat:
				refresh();
				break;
			default:
				break;
			}
			return false;
		}
	});

	private static final int statusChangeRefreshWhat = 1;


	@Override
	public void onDataUpdate(String uid, int result) {
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
	}

	@Override
	public void onLoginDevice(String uid, int status) {
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
	}

	/**
	 * Reloads the device and its stored status, then resets url, name, Album, CYCLEMODEL and
	 * musicStatus and updates the play button; the click handlers read those fields afterwards.
	 */
	protected void refresh() {
		wifiDevice = wifiDevicesDao.queryOutletByUid(wifiDevice.getUid(), application.getU_id());
		if (wifiDevice != null && !"".equals(wifiDevice))	deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
		if (deviceStatus != null) {
			//播放模式
			if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
			//喜马拉雅播放状态
				if (deviceStatus.getHimalayaPath() != null && !"".equals(deviceStatus.getHimalayaPath())) {
					url = deviceStatus.getHimalayaPath();
				}
				//播放喜马拉雅单曲
				if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
					Album = 0;
					if (deviceStatus.getHimalayaName() != null && !"".equals(deviceStatus.getHimalayaName())) {
						name = deviceStatus.getHimalayaName();
					}
					//播放专辑
				}  else if ("HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())) {
					Album = 1;
					name = deviceStatus.getAlbumTrackName();
					//播放主播					
				} else if ("HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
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
				//在线电台
			} else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
				name = deviceStatus.getRadioName();
				// The station is looked up by its URL; if none is saved, the previous
				// currentBroadcastModel stays.
				if (broadcastDao.searchBroadcastModelByUrl(deviceStatus.getRadioPath()) != null) {
					currentBroadcastModel = broadcastDao.searchBroadcastModelByUrl(deviceStatus.getRadioPath());
				}
			} else {
			//音箱播放
				if(deviceStatus.getMusicName() != null && !"".equals(deviceStatus.getMusicName())) {
					name = deviceStatus.getMusicName();
				} 
				//取回数据库保存的音乐播放模式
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
			//取回数据库保存的音乐播放状态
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
			// Copies the device's network status when DeviceStatusManage knows it; otherwise the
			// previous wifiDeviceStatus is kept.
			Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
			if(status != null) {
				wifiDeviceStatus = status;
			}
			if (status != null && (wifiDeviceStatus == 0 || wifiDeviceStatus == 1)) {
				wifiDeviceStatus = status;
			}
			// Statuses 0 and 1 count as online. In mode 2 the icon follows musicStatus and the
			// progress bar shows only while Loading; in mode 1 it follows the local player.
			if (wifiDeviceStatus == 0 || wifiDeviceStatus == 1) {
				if (application.yunMap.get(uid) == 2) {
					if (wifiDevice.getStatus() != 2 && musicStatus == 1) {
						//设置背景按钮
						musicplay.setImageResource(R.drawable.cloud_play);
						progressBar.setVisibility(View.INVISIBLE);
					}else  if (musicStatus == 2 || musicStatus == 3) {
						musicplay.setImageResource(R.drawable.cloud_pause);
						progressBar.setVisibility(View.INVISIBLE);
					}else  if (musicStatus == 4) {
						musicplay.setImageResource(R.drawable.cloud_pause);
						progressBar.setVisibility(View.VISIBLE);
					}
				//手机模式
				}else if(application.yunMap.get(uid) == 1){
					if (mPlayerManager.isPlaying()) {
						musicplay.setImageResource(R.drawable.cloud_play);
					} else {
						musicplay.setImageResource(R.drawable.cloud_pause);
					}
				}
			} else {
				isOutLine = true;
				if (application.yunMap.get(uid) == 2) {
				musicplay.setImageResource(R.drawable.cloud_pause);
				//手机模式
				}else if(application.yunMap.get(uid) == 1){
					if (mPlayerManager.isPlaying()) {
						musicplay.setImageResource(R.drawable.cloud_play);
					} else {
						musicplay.setImageResource(R.drawable.cloud_pause);
					}
				}
			}
			// In mode 2 the button shows the name from the stored status; mode 1 gets its text
			// from the player listener.
			if (application.yunMap.get(uid) == 2) {
			bamsource_Button.setText(name);
			}
		}
	}

	/**
	 * Returns true at the first running service whose class name equals className; an empty list
	 * gives false.
	 */
	public static boolean isWorked(List<ActivityManager.RunningServiceInfo> serviceList,String className) {
		boolean isWorked = false;
		for (int i = 0; i < serviceList.size(); i++) {
			if (className.equals(serviceList.get(i).service.getClassName()) == true) {
				isWorked = true;
				return isWorked;
			}
		}
		return isWorked;
	}

	/**
	 * Parses device replies and list-change broadcasts, fills the shared lists, and posts to the
	 * handlers so adapters change on the main thread.
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context,final Intent intent) {

			int flag = intent.getIntExtra("flag", -1);
			final byte[] receData = intent.getByteArrayExtra("receData");
			int value = intent.getIntExtra("value", -1);
			int event = intent.getIntExtra("event", -1);
			if (flag == 1016) {
				if (receData != null) {
					// Byte 22 of the reply must be 0; the JSON payload is then read from offset 22
					// to the end.
					int status = receData[22] & 0xff;
					if (status == 0) {
						try {
							int playloadLength = receData.length - 22;
							String ss = StringUtil.bytesToStringSec(receData, playloadLength, 22);
							JSONObject jsonObject = new JSONObject();
							JSONObject object2 = new JSONObject();
							JSONObject object = new JSONObject(ss);
							String re = StringUtil.getJSONHead(receData);
							//判断是否是管理列表命令
							if (re.equals(JsCmdHead.RESMANAGELIST)) {
								jsonObject = object.getJSONObject("ResManageList");
								//判断是否执行成功
								if (jsonObject.getString("Status").equals("Success")) {
									//判断是否是查找命令
									if (jsonObject.getString("OperateType").equals("QueryList")) {
										ToTalCount = jsonObject.getInt("TotalCount");
										// With org.json, a JSON null value equals null, so this
										// skips a reply whose ListData is null before the cast.
										if (!jsonObject.get("ListData").equals(null)) {
											JSONArray array = (JSONArray) jsonObject.get("ListData");
											if (array.length() > 0) {
												for (int i = 0; i < array.length(); i++) {
													JSONObject oo = array.getJSONObject(i);
													MySongList mySongList = new MySongList();
													//判断是否是Like表
													if (!oo.getString("L").equals("Like")) {
														if (oo.getString("L") != null) {
															mySongList.setSongname(oo.getString("L"));
														}
														if (oo.getString("T") != null) {
															mySongList.setCount(oo.getString("T"));
														}
														dates.add(mySongList);
													}
												}
												Message message = new Message();
												message.arg1 = 0;
												handler.sendMessage(message);
											}
										}
									} else if (jsonObject.getString("OperateType").equals("Query")) {
										if (TYPE == 1) {
											// A TotalCount of -1 means no Like list yet, so an
											// AddList request for it is sent; a success reply adds
											// an entry with count 0.
											if (jsonObject.getInt("TotalCount") == -1) {
												int sessionId = 0;
												if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
													sessionId = MicroSmartApplication.getInstance().getSessionId();
												}
												byte [] jn = jnBase.getManageListes(wifiDevice.getUid(), sessionId, 1, "MusicList", "Like", 1, 4, dates, "", "");
												jnAction.jnControl(JsCmdHead.RESMANAGELIST , jn , wifiDevice , "BambooSourceActivity", true, 4);
											} else {
												MySongList mySongList = new MySongList();
												mySongList.setCount(jsonObject.getInt("TotalCount") + "");
												mySongList.setSongname("Like");
												songLists.add(mySongList);
												Message message = new Message();
												message.arg1 = 1;
												handler.sendMessage(message);
											}
										} else if (TYPE == 2) {
											TotalPage = jsonObject.getInt("TotalPage");
											TotalCount = jsonObject.getInt("TotalCount");
											if (!jsonObject.get("PageData").equals(null)) {
												JSONArray array = (JSONArray) jsonObject.get("PageData");
												for (int i = 0; i < array.length(); i++) {
													JSONObject oo = array.getJSONObject(i);
													ManageListData manageListData = new ManageListData();
													if (oo.getString("R") != null) {
														manageListData.setResourceType(oo.getString("R"));
													}
													if (oo.getString("P") != null) {
														manageListData.setPath(oo.getString("P"));
													}
													if (oo.getString("N") != null) {
														// Drops ".mp3" from names. The current track is then
														// highlighted at the first entry whose name is
														// contained in the playing name, so "Song A.mp3"
														// matches an entry named "Song A".
														if (oo.getString("N").contains(".mp3")) {
															String name = oo.getString("N").replace(".mp3", "");
															manageListData.setName(name);
														} else {
															manageListData.setName(oo.getString("N").trim());
														}
													}
													datalist.add(manageListData);
												}
												if (currentName != null) {
													String playname;
													if (currentName.contains(".mp3")) {
														playname = currentName.replace(".mp3", "");
													} else {
														playname = currentName;                                           
													}
													for (int j = 0; j < datalist.size(); j++) {
														if(	playname.contains(datalist.get(j).getName())){
															bottomAdapter.removeOtherSe(j);
															break;
														}
													}
												}
												Message message = new Message();
												message.what = 1;
												handles.sendMessage(message);
											}
										} else if (TYPE == 3) {
											MySongList mySongList = new MySongList();
											mySongList.setCount(jsonObject.getInt("TotalCount") + "");
											mySongList.setSongname("Like");
											songLists.add(mySongList);
											Message message = new Message();
											message.arg1 = 1;
											handler.sendMessage(message);
										}
									} else if (jsonObject.getString("OperateType").equals("AddList")) {
										MySongList mySongList = new MySongList();
										mySongList.setCount("0");
										mySongList.setSongname("Like");
										songLists.add(mySongList);
										Message message = new Message();
										message.arg1 = 1;
										handler.sendMessage(message);
									}
								} else {
									// A failed AddList still leads to a TYPE 3 query, which adds
									// the Like entry with whatever count the device reports.
									if (jsonObject.getString("OperateType").equals("AddList")) {
										searchLiked();
									}
								}
							} else if (re.equals(JsCmdHead.RESCLOUNDDISKSTATUS)) {
								// The disk-status reply also starts the Like query, which is how
								// the song lists first load after onCreateView.
								searchLike();
								jsonObject = object.getJSONObject("ResCloudDiskStatus");
								String IsEnable = jsonObject.getString("IsEnable");
								if (IsEnable.equals("Enable")) {
									isUse = true;
								} else if (IsEnable.equals("Disable")) {
									isUse = false;
									cloudview.setImageResource(R.drawable.uncloud_icon);
								}
							}
						}catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (flag == 0) {
				// Flag 0 clears the lists and reloads them through the Like query; flag 1 replaces
				// them with the list carried in the intent.
				dates.removeAll(dates);
				page = 1;
				searchLiked();
			}else if (flag == 1) {
				dates.clear();
				dates = (List<MySongList>) intent.getSerializableExtra("songdates");
				adapter.setList(dates);
			}
		}
	}

	/**
	 * 播放控制、切换播放资源和循环模式等操作
	 */
	private void musicControl(int cmdId, int operate, int cycleModel, String path, String name) {
		DeviceNewStatus deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(),wifiDevice.getUid());   
		int sessionId = 0;
		if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = jnBase.getMusicControlZCL(wifiDevice.getUid(), sessionId, cmdId, operate, path, cycleModel, name,deviceStatus.getMusicPlayType());
		if (cmdId == 4) {
			jnAction.jnControl(JsCmdHead.RESMUSICCYCLEMODE, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
		}else if (cmdId == 1) {
			jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
		}else if (cmdId == 2) {
			jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
		}
	}

	/**
	 * Callback from MusicFragment, registered in onResume; it does nothing here.
	 */
	@Override
	public void updateHomeListView(int count) {}
}
