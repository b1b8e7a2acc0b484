/*
 * Runs the music-source screen for the one device passed in the intent extra "wifiDevice". The
 * screen opens source fragments into id_content, shows the device's current title and a play/pause
 * button, and has a bottom popup playlist. Commands are byte payloads built by JNBase and handed
 * to JNAction; replies arrive as broadcasts at MyReceiver, which parses the JSON and passes
 * results to Handlers that update adapters on the main thread. At start-up, the cloud-disk status
 * reply starts the "Like" query, and its reply starts the song-list page query, so the list fills
 * in that order. Playback goes either to the device or to the local XmPlayerManager, chosen by the
 * application's bamMap value for the uid, and every device-status callback ends in refresh().
 */
package cc.miterio.bywioi.bamboo;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.adapter.BambooSourceAdapter;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BadgeView;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.core.YunDuoVersionCheck;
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
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with CmdListenerManage in onResume and removed in onDestroy. Each callback reacts
 * only to events whose id equals the uid of wifiDevice, and all of them post
 * statusChangeRefreshWhat to statusListenHandler, so refresh() always runs on the main thread.
 * onResume also makes this activity BamMusicPlayerFragment's OnLikeChange target.
 */
public class BambooSourceActivity extends BaseFragmentActivity implements View.OnClickListener, ICmdListener.CLListener, ICmdListener.DataUpdateListener, ICmdListener.NetChangeListener, ICmdListener.YunduoStatusChangeListener, ICmdListener.DNListener, BamMusicPlayerFragment.OnLikeChange{

	private Context context;
	/**
	 * The message what that makes statusListenHandler call refresh(). onDestroy removes pending
	 * messages by this value.
	 */
	private static final int statusChangeRefreshWhat = 1;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private TextView ivTitleName, right, bamsource_Button , souce_total;
	private LinearLayout phone, childMusic, himalayas, radio, sleepMusic, Tf;
	private View customView,customView2;
	private JNAction jnAction;
	private JNBase jnBase = new JNBase();
	/**
	 * One-based page index for the manage-list requests. The song list and the bottom popup share
	 * it, so opening the popup sets it back to 1 before its first request.
	 */
	private int page = 1;
	/**
	 * The device this screen controls. Nearly every method reads its uid, so initView needs the
	 * extra to be present. refresh() and initModifyDeviceView() replace it with the stored row for
	 * the same uid.
	 */
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	/**
	 * Rows of the song-list ListView. The adapter gets setList after every change, and the flag 1
	 * broadcast replaces this reference with a list sent in the intent.
	 */
	private List<MySongList> dates = new ArrayList<MySongList>(); 
	/**
	 * Staging list for the single "Like" row. When the handler gets arg1 1, it puts this row at
	 * the front of dates and then clears it.
	 */
	private List<MySongList> songLists = new ArrayList<MySongList>();
	/**
	 * Rows of the bottom popup for non-Himalaya, non-radio sources. They are filled from Query
	 * replies while TYPE is 2, and handles removes duplicate paths from them.
	 */
	private List<ManageListData> datalist = new ArrayList<ManageListData>();
	/**
	 * Titles of the Himalaya tracks shown in the popup. They are kept index-for-index with
	 * radioLists, which holds the ids and URLs behind each title.
	 */
	private List<ManageListData> listDatas = new ArrayList<ManageListData>();
	private LinearLayout mySongList;
	private MicroSmartApplication application;
	private ReadTablesAction readTablesAction;
	private BadgeView badge;
	private BambooSourceAdapter adapter ; 
	private ListView mySong ;
	private PopupWindow popupwindow ;
	private PopupWindow popupwindow2 ;
	ActivityManager myManager;
	private ZListView_UpAndDown musiclist;
	private MusicBottomAdapter bottomAdapter;
	private TextView music_type_name,music_type_number;
	/**
	 * Copied from the IsEnable field of the cloud-disk status reply. The Tf tile opens
	 * MusicListingFragment only while it is true, and shows the unUse toast otherwise.
	 */
	private boolean isUse ;
	private ImageView musicModel2,musicplay,muischost2,tfview;
	private ProgressBar  progressBar;
	private DeviceNewStatus deviceStatus;
	private DeviceNewStatusDao deviceNewStatusDao;
	List<ActivityManager.RunningServiceInfo> runningService ;
	/**
	 * Last connection status that refresh() read from DeviceStatusManage for this uid. Values 0
	 * and 1 take the reachable branch and anything else marks the device off line. It keeps its
	 * previous value, starting at 0, when the manager has no entry.
	 */
	private int wifiDeviceStatus;
	/**
	 * Path and display name of what is playing or was last tapped. refresh() sets them from the
	 * stored status and the popup item click overwrites them. The Himalaya pause and continue
	 * commands are sent only when both are non-null.
	 */
	private String url,name;
	AudioManager audioManager;
	/**
	 * Album is 0 for HimalayaSingle, 1 for HimalayaAlbum and 2 for HimalayaAnchor, as refresh()
	 * sets it. A popup tap sets 2 when the path contains "zhubo" and 1 when it contains "albums".
	 * albumTrackId is the tapped track's id parsed from its string form.
	 */
	private int Album ,albumTrackId;
	private int duration ;
	private YunDuoVersionCheck yunDuoVersionCheck;
	private String tmDevice, tmSerial, tmPhone, androidId,uniqueId;
	private BroadcastDao broadcastDao ;
	private String currentName; 
	private int phoneheight,phonewidth;
	private MyReceiver receiver;
	private String AlbumTrackId ; 
	/**
	 * Three separate counters despite their similar names. ToTalCount is the song-list total shown
	 * in souce_total. TotalPage and TotalCount come from the popup's Query reply; TotalPage bounds
	 * the popup's load-more, and TotalCount appears as the popup count.
	 */
	private int ToTalCount ;
	private int TotalPage ;
	private int TotalCount ;
	private BroadcastModel currentBroadcastModel;
	private CurrentplayDao currentplayDao;
	private Currentplay current;
	/**
	 * arg2 holds the one-based album track number of the last tapped popup item. getLastPlayTracks
	 * later turns it into an index within a 10-track page.
	 */
	private int count,curr,arg2;
	/**
	 * Tracks from the latest SDK reply, handed to mPlayerManager.playList by the hand handler.
	 */
	private List<Track> trackList = new ArrayList<Track>();
    /**
     * 单曲循环--1
     * 顺序播放--2
     * 随机播放--3
     * 
     * 单曲播放--4
     */
	private int CYCLEMODEL=3;
	/**
	 * 播放--1
	 * 暂停--2
	 * 停止--3
	 * 加载中--4
	 */
	private int musicStatus = 3;
	/**
	 * Set by refresh() when the device is not reachable. onWindowFocusChanged then shows the
	 * off-line banner once and clears the flag.
	 */
	private boolean isOutLine = false;

	/**
	 * Local player used while bamMap holds 1 for this uid. initView adds its status listener and
	 * onDestroy removes it.
	 */
	private XmPlayerManager mPlayerManager;

	@Override
	protected int getContentViewID() {
		return R.layout.bamboosource;
	}

	/**
	 * The steps run in dependency order: wifiDevice must come from the intent before any getUid
	 * call, init() must bind the views before a reply can touch tfview or musicplay, and refresh()
	 * goes last because it needs wifiDevicesDao and deviceNewStatusDao, which are created just
	 * before it.
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = BambooSourceActivity.this;
		// Added to AppManager here; onDestroy finishes it there again.
		AppManager.getAppManager().addActivity(this);
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		jnAction = new JNAction(context);
		receiver = new MyReceiver();
		// MyReceiver is registered under the name "BambooSourceActivity", the same string given as
		// the tag of the list and disk-status commands. onDestroy unregisters it and sets the
		// field to null.
		BroadcastUtil.recBroadcast(receiver, context, "BambooSourceActivity");
		application = MicroSmartApplication.getInstance();		
		// A uid with no bamMap entry defaults to 2, so the play button sends commands to the
		// device until something else stores 1.
		if (application.bamMap.get(wifiDevice.getUid())==null) {
			application.bamMap.put(wifiDevice.getUid(), 2);
		}
		mPlayerManager = XmPlayerManager.getInstance(context);
		mPlayerManager.addPlayerStatusListener(mPlayerStatusListener);
		// getViewWandH returns width at index 0 and height at index 1. The height scales the popup
		// sizes against a 1136-pixel reference.
		phonewidth = PhoneUtil.getViewWandH(BambooSourceActivity.this)[0];
		phoneheight = PhoneUtil.getViewWandH(BambooSourceActivity.this)[1];
		customView = LayoutInflater.from(context).inflate(R.layout.music_bottom, null);
		popupwindow = new PopupWindow(customView, -1, -1);
		customView2= LayoutInflater.from(context).inflate(R.layout.outline, null);
		// The banner is full width and its height is scaled from 70 out of 1136. For a screen 1920
		// tall, 1920*70/1136 = 134400/1136 = 118 pixels after integer division.
		popupwindow2 = new PopupWindow(customView2, -1,  phoneheight * 70 / 1136);
		audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		myManager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Keeps a snapshot of up to 100 running services, in the shape that isWorked() takes.
		runningService=myManager.getRunningServices(100);
		TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null result into the text "null", so the hashCode calls
		// below never see null.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);
		// The UUID takes the android id hash as its high 64 bits. The low bits are the device id
		// hash shifted into the upper half, ORed with the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		uniqueId = deviceUuid.toString();
		broadcastDao = new BroadcastDao(context);
		currentplayDao  = new CurrentplayDao(context);
		// Stored broadcast stations. The popup fills listDatasRadio from them when the device
		// plays OnlineRadio.
		list = broadcastDao.selectAllBroadcastModelList();
		init();
		queryTFstatus();
		wifiDevicesDao = new WifiDevicesDao(context);
		readTablesAction = new ReadTablesAction(context);
		deviceNewStatusDao = new DeviceNewStatusDao(context);
		int[] tableNos = new int[] { 4 };
		readTablesAction.read(tableNos, wifiDevice.getUid(), "BambooSourceActivity");	
		// Reads the stored status right away, so the button, title and cycle mode show before any
		// device callback arrives.
		refresh();
	}
	
	/**
	 * Asks the device for its cloud-disk status. MyReceiver's RESCLOUNDDISKSTATUS branch handles
	 * the reply: it sets isUse and calls searchLike(), which starts the song-list loading chain.
	 */
	private void queryTFstatus() {
		int sessionId = 0;
		// Same pattern throughout the class: the application session id is attached only when
		// SocketModel reports mode 2 for this uid, and 0 is sent otherwise.
		if(SocketModel.getModel(context, wifiDevice.getUid())==2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = jnBase.getUStatus(wifiDevice.getUid(), sessionId);
		jnAction.jnControl(JsCmdHead.RESCLOUNDDISKSTATUS, jn, wifiDevice, "BambooSourceActivity", true, 4);
	}
	
	/**
	 * Shows the off-line banner only when the window gains focus after refresh() has set
	 * isOutLine. Showing it needs the window attached, and the flag is cleared at the end so the
	 * banner appears once per off-line detection.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isOutLine) {
			popupwindow2.setFocusable(true);
			popupwindow2.showAtLocation(customView2, Gravity.TOP, 0, phoneheight * 120 / 1136);
			// Touching anywhere on the banner, or tapping its cancel image, dismisses it. The
			// touch listener returns false, so the touch still reaches other handlers.
			customView2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupwindow2 != null && popupwindow2.isShowing()) {
						popupwindow2.dismiss();
					}
					return false;
				}
			});
			ImageView cancel =(ImageView) customView2.findViewById(R.id.cancelout);
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (popupwindow2 != null && popupwindow2.isShowing()) {
						popupwindow2.dismiss();
					}
				}
			});
			isOutLine = false;
		}
	}

	/**
	 * Same request as searchLiked(), with TYPE set to 1. When the Query reply arrives, TYPE 1
	 * creates the "Like" list if TotalCount is -1. The reply handler reads TYPE when the reply
	 * comes in, so the last of these calls made before a reply decides how it is parsed.
	 */
	private void searchLike() {
		TYPE = 1;
		int sessionId = 0;
		if(SocketModel.getModel(context, wifiDevice.getUid())==2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 4, "Like", "", page, 4, datas);
		jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BambooSourceActivity", true, 4);
	}
	
	/**
	 * TYPE 3 makes the Query reply simply add a "Like" row with the returned TotalCount, without
	 * the create step of searchLike(). statusListenHandler case 2 and the flag 0 and
	 * AddList-failure broadcasts use this after clearing dates.
	 */
	private void searchLiked() {
		TYPE = 3;
		int sessionId = 0;
		if(SocketModel.getModel(context, wifiDevice.getUid())==2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 4, "Like", "", page, 4, datas);
		jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BambooSourceActivity", true, 4);
	}
	
	
	/**
	 * Binds the title bar, the source tiles and the song list, and routes their clicks to onClick.
	 * The song-list adapter starts out over the empty dates list.
	 */
	private void init() {
		
		tfview = (ImageView)findViewById(R.id.tfview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		musicplay = (ImageView)findViewById(R.id.musicplay);
		musicplay.setOnClickListener(this);
		muischost2 = (ImageView) findViewById(R.id.muischost2);
		muischost2.setOnClickListener(this);
		Tf = (LinearLayout) findViewById(R.id.Tf);
		Tf.setOnClickListener(this);
		phone = (LinearLayout) findViewById(R.id.phone);
		phone.setOnClickListener(this);
		childMusic = (LinearLayout) findViewById(R.id.childMusic);
		childMusic.setOnClickListener(this);
		sleepMusic = (LinearLayout) findViewById(R.id.sleepMusic);
		sleepMusic.setOnClickListener(this);
		radio = (LinearLayout) findViewById(R.id.radio);
		radio.setOnClickListener(this);
		himalayas = (LinearLayout) findViewById(R.id.himalayas);
		himalayas.setOnClickListener(this);
		souce_total = (TextView) findViewById(R.id.souce_total);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		right = (TextView) findViewById(R.id.right);
		right.setText(R.string.setting);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);							
		// The badge is anchored to the settings text. updateDeviceHandler sets it to "1" when a
		// firmware check finds an update.
		badge = new BadgeView(this, right);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.music_source);
		bamsource_Button = (TextView) findViewById(R.id.bamsource_Button);
		bamsource_Button.setOnClickListener(this);
		mySongList = (LinearLayout) findViewById(R.id.bamSongList);
		mySongList.setOnClickListener(this);
		mySong = (ListView) findViewById(R.id.bammySong);
		adapter = new BambooSourceAdapter(context, dates);
		mySong.setAdapter(adapter);
		// The tapped row's position indexes dates directly, and its song name becomes the title of
		// the BamSongsFragment that replaces id_content.
		mySong.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				BamSongsFragment second = new BamSongsFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putString("title", dates.get(arg2).getSongname());
				bundle.putString("frag", "BambooSourceActivity");
				bundle.putString("From", "BambooSource");
				bundle.putString("deviceType", "bamboo");
				second.setArguments(bundle);
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.replace(R.id.id_content, second);
				ft.addToBackStack("BamSongsFragment");
				ft.commit();
			}
		});
	}

	/**
	 * Most cases put a fragment into id_content with replace, give it the uid and a "deviceType"
	 * or "From" marker, and add it to the back stack so Back returns here. The case blocks declare
	 * their own local names because they share one switch scope.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.right:
			BamSetFragment first = new BamSetFragment();
			Bundle id = new Bundle(); 
			id.putString("uid", wifiDevice.getUid());
			first.setArguments(id);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.id_content, first);
			fragmentTransaction.addToBackStack("BamSetFragment");
			fragmentTransaction.commit();
			break;

		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.bamSongList:
			BambooListingFragment second = new BambooListingFragment();
			Bundle bundle = new Bundle(); 
			bundle.putString("uid", wifiDevice.getUid());
			bundle.putInt("type", 1);
			bundle.putString("From", "BambooSource");
			second.setArguments(bundle);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.id_content, second);
			ft.addToBackStack("tag");
			ft.commit();
			break;
		case R.id.phone:
			PhoneMusicFragment musicFragment = new PhoneMusicFragment();
			Bundle bundl = new Bundle();
			bundl.putString("uid", wifiDevice.getUid());
			musicFragment.setArguments(bundl);
			FragmentManager fragmentManager2 = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction2 = fragmentManager2.beginTransaction();
			fragmentTransaction2.replace(R.id.id_content, musicFragment);
			fragmentTransaction2.addToBackStack("PhoneMusicFragment");
			fragmentTransaction2.commit();
			break;
		// The TF list opens only after the cloud-disk reply has set isUse. Before that reply, the
		// tap shows the unUse toast.
		case R.id.Tf:
			if (isUse) {
				MusicListingFragment musicListingFragment = new MusicListingFragment();
				Bundle bund =new Bundle();
				bund.putString("uid", wifiDevice.getUid());
				bund.putString("deviceType", "bamboo");
				musicListingFragment.setArguments(bund);
				FragmentManager fragmentManager3 = getSupportFragmentManager();
				FragmentTransaction fragmentTransaction3 = fragmentManager3.beginTransaction();
				fragmentTransaction3.replace(R.id.id_content, musicListingFragment);
				fragmentTransaction3.addToBackStack("MusicListingFragment");
				fragmentTransaction3.commit();
			}else{
				ToastUtil.showToast(context, R.string.unUse);
			}
			break;
		case R.id.himalayas:
			BamHimalayasFragment three = new BamHimalayasFragment();
			Bundle bundle2 = new Bundle();
			bundle2.putString("uid",wifiDevice.getUid());
			bundle2.putInt("type", 1);
			bundle2.putString("deviceType", "bamboo");
			three.setArguments(bundle2);
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			// Adds the fragment under the tag "Himalayas" so it can be found by tag later.
			transaction.replace(R.id.id_content, three,"Himalayas");
			transaction.addToBackStack("BamHimalayasFragment");
			transaction.commit();
			break;
		case R.id.radio:
			SortListFragment four = new SortListFragment();
			Bundle bundle3 = new Bundle();
			bundle3.putString("uid",wifiDevice.getUid());
			bundle3.putString("deviceType", "bamboo");
			four.setArguments(bundle3);
			FragmentManager manager2 = getSupportFragmentManager();
			FragmentTransaction transaction2 = manager2.beginTransaction();
			transaction2.replace(R.id.id_content, four);
			transaction2.addToBackStack("SortListFragment");
			transaction2.commit();
			break;
		case R.id.childMusic:
			ClassifyLabelFragment labelFragment = new ClassifyLabelFragment();
			Bundle bundle5 = new Bundle();
			bundle5.putString("uid", wifiDevice.getUid());
			bundle5.putString("id", "6");
			bundle5.putString("deviceType", "bamboo");
			bundle5.putString("titleName", getString(R.string.childMusic));
			bundle5.putInt("type", 1);
			labelFragment.setArguments(bundle5);
			FragmentManager manager4 = getSupportFragmentManager();
			FragmentTransaction transaction4 = manager4.beginTransaction();
			transaction4.replace(R.id.id_content, labelFragment);
			transaction4.addToBackStack("ClassifyLabelFragment");
			transaction4.commit();
			break;
		case R.id.sleepMusic:
			SpecialsFragment five = new SpecialsFragment();
			Bundle bundle4 = new Bundle();
			bundle4.putString("uid", wifiDevice.getUid());
			bundle4.putString("titlename", getString(R.string.sleepMusic));
			bundle4.putInt("type", 6);
			bundle4.putString("deviceType", "bamboo");
			five.setArguments(bundle4);
			FragmentManager manager3 = getSupportFragmentManager();
			FragmentTransaction transaction3 = manager3.beginTransaction();
			transaction3.replace(R.id.id_content, five);
			transaction3.addToBackStack("SpecialsFragment");
			transaction3.commit();
			break;
		// Unlike the other cases, the player fragment is added over the current content with slide
		// animations instead of replacing it, so this screen's views stay underneath.
		case R.id.bamsource_Button:
			BamMusicPlayerFragment musicPlayerFragment = new BamMusicPlayerFragment();
			Bundle musicBundle = new Bundle();
			musicBundle.putString("uid", wifiDevice.getUid());
			musicBundle.putInt("model", 1);
			musicPlayerFragment.setArguments(musicBundle);
			FragmentManager musicfragmentManager = getSupportFragmentManager();
			FragmentTransaction musicTransaction = musicfragmentManager.beginTransaction();
			musicTransaction.setCustomAnimations(R.anim.fragment_in, 0,0, R.anim.fragment_out);
			musicTransaction.add(R.id.id_content, musicPlayerFragment);
			musicTransaction.addToBackStack("BamMusicPlayerFragment");
			musicTransaction.commit();
			break;
			
		// Play button. The bamMap value for the uid picks the route: with 2, musicStatus and the
		// stored PlayResource decide which device command is sent; with 1, the local
		// XmPlayerManager toggles directly. musicStatus is advanced here before the device
		// confirms, and refresh() overwrites it when the device reports.
		case  R.id.musicplay :
			if (application.bamMap.get(wifiDevice.getUid())==2) {
				// Playing (1): Himalaya sources get "Pause", OnlineRadio gets "Stop", and other
				// sources get musicControl(1, 6, …) with the stored path and name. Each branch
				// sets the next local state to paused or stopped.
				if (musicStatus==1) {
					deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
					if (deviceStatus != null) {
						if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())|| "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							if (name != null && url != null) {
								int sessionId = 0;
								if(SocketModel.getModel(context, wifiDevice.getUid())==2){
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								byte[] jn = null;
								// The pause payload is built only for Album 0, 1 or 2, the three
								// values refresh() and the popup assign.
								if(Album == 1 || Album == 2 || Album == 0){
									jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 1, -1, "", "","", "", 0, 0, "Pause", 0, 0);
								}
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "BamMusicPlayerActivity", true,4);
								musicStatus = 2;
							}
						} else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							musicStatus = 3;
							if (currentBroadcastModel != null) {
								int sessionId = 0;
								if(SocketModel.getModel(context, wifiDevice.getUid())==2){
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								byte[] dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 1, -1, "", "","", "", 0, 0, "Stop", 0, 0);
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, dm, wifiDevice, "BamMusicPlayerActivity", true,4);
							}
						}else {
							if (deviceStatus.getMusicName()!=null && !"".equals(deviceStatus.getMusicName())) {
								String musicPath = deviceStatus.getMusicPath();
								String musicName = deviceStatus.getMusicName();
								musicplay.setImageResource(R.drawable.cloud_pause);
								musicControl(1, 6, CYCLEMODEL, musicPath, musicName);
								musicStatus = 2;
							}
						}
					}
				}else if (musicStatus==2) {
					deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
					if (deviceStatus != null) {
						if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())|| "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							if (name != null && url != null) {
								int sessionId = 0;
								if(SocketModel.getModel(context, wifiDevice.getUid())==2){
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								if(Album == 1 || Album == 2 || Album == 0){
									byte[] jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 1, -1, "", "","", "", 0, 0, "Continue", 0, 0);
									jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "BamMusicPlayerActivity", true,4);
									musicStatus = 1;
								}
							}
						} else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							musicStatus = 1;
							if (currentBroadcastModel != null) {
								int sessionId = 0;
								if(SocketModel.getModel(context, wifiDevice.getUid())==2){
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								byte[] dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId,  2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel.getBroadcast(),"Single", "OnlineRadio", 0,0,"", 0, 0);
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice, "BamMusicPlayerActivity", true,4);
							}
						}else {
							if (deviceStatus.getMusicName()!=null && !"".equals(deviceStatus.getMusicName())) {
								String musicPath = deviceStatus.getMusicPath();
								String musicName = deviceStatus.getMusicName();
								musicplay.setImageResource(R.drawable.cloud_play);
								musicControl(1, 5, CYCLEMODEL, musicPath, musicName);
								musicStatus = 1;
							}
						}
					}
				}else if (musicStatus==3) {
					deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
					if (deviceStatus != null) {
						if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							if (deviceStatus.getHimalayaName() != null && deviceStatus.getHimalayaPath() != null) {
								int sessionId = 0;
								byte[] jn = null;
								if(SocketModel.getModel(context, wifiDevice.getUid())==2){
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								//单曲 直播
								if (deviceStatus.getHimalayaPlayType() == 1001) {
									jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 2, 1,deviceStatus.getHimalayaPath(), deviceStatus.getHimalayaName(), "Single","HimalayaSingle",0, 0 ,"", 0, (int)deviceStatus.getTotalProgress());
								//主播
								} else if (deviceStatus.getHimalayaPlayType() == 1002) {
									jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId,4, 1, deviceStatus.getHimalayaPath(),deviceStatus.getAlbumTrackName(), "Album", "HimalayaAnchor", deviceStatus.getAlbumTrackNo(),deviceStatus.getAlbumTrackId(), "", 0, 0);
								// 专辑   
								} else if (deviceStatus.getHimalayaPlayType() == 1003) {
									jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 4, 1,deviceStatus.getHimalayaPath(),deviceStatus.getAlbumTrackName(), "Album", "HimalayaAlbum", deviceStatus.getAlbumTrackNo(),deviceStatus.getAlbumTrackId(), "", 0, 0);
								}
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice,	"BamMusicPlayerActivity", true,4);
								musicStatus = 1;
							}
						} else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							musicStatus = 1;
							if (currentBroadcastModel != null) {
								int sessionId = 0;
								if(SocketModel.getModel(context, wifiDevice.getUid())==2){
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								byte[] dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId,  2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel.getBroadcast(),"Single", "OnlineRadio", 0,0,"", 0, 0);
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice, "BamMusicPlayerActivity", true,4);
							}
						}else {
							if (deviceStatus.getMusicName()!=null && !"".equals(deviceStatus.getMusicName())) {
								String musicPath = deviceStatus.getMusicPath();
								String musicName = deviceStatus.getMusicName();
								musicplay.setImageResource(R.drawable.cloud_play);
								musicControl(2, 1, CYCLEMODEL, musicPath, musicName);
								musicStatus = 1;
							}
						}
					}
				}
				
			}else if (application.bamMap.get(wifiDevice.getUid())==1) {
				if (mPlayerManager.isPlaying()) {
					mPlayerManager.pause();
					musicplay.setImageResource(R.drawable.cloud_pause);
				}else {
					mPlayerManager.play();
					musicplay.setImageResource(R.drawable.cloud_play);
				}
			}
			break;
		
		// Opens the bottom playlist popup and, depending on the stored PlayResource, fills it from
		// the SDK album pages, the stored radio stations, or device manage-list pages.
		case R.id.muischost2:
			page = 1;
			popupwindow.setFocusable(true);
			popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
			// Touching outside the popup's content, or the close row, empties every popup list
			// before dismissing it. The next opening therefore does not append onto old rows.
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
			// The cycle-mode icon follows CYCLEMODEL, which refresh() set from the device's
			// CycleMode. Values outside 1–4 leave the previous image.
			if (CYCLEMODEL==1) {
				musicModel2.setImageResource(R.drawable.one_repeat);
			} else if(CYCLEMODEL==2){
				musicModel2.setImageResource(R.drawable.repeat);
			}else if (CYCLEMODEL==3) {
				musicModel2.setImageResource(R.drawable.random_play);
			}else if (CYCLEMODEL==4) {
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
			// The status is read once when the popup opens. The item-click listener below uses
			// this same snapshot for every tap.
			deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
			musiclist.setPullLoadEnable(true);
			bottomAdapter = new MusicBottomAdapter(context, datalist);
			musiclist.setAdapter(bottomAdapter);
			// The code takes position-1 as the data index in every list here. The first message
			// asks handled (arg1 4) to mark the tapped row before the play command goes out.
			musiclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Message message = new Message();
					message.what = position-1;
					message.arg1 = 4;
					handled.sendMessage(message);
					
					
					if (deviceStatus != null) {
						if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())|| "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							// Only album and anchor sources start playback from a tap. A tapped
							// HimalayaSingle row sends nothing.
							if (!"HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
								int AlbumTrackNo ;
								// Converts the row to an absolute one-based track number. With
								// pages 3 and position 4: (3-1)*10+4 = 24. After one pull-down,
								// pages is 2 and the same track sits at position 14, and 10+14
								// still gives 24, because getTracks prepends the earlier page.
								if(pages == 1){
									AlbumTrackNo = position;
								}else{
									AlbumTrackNo = (pages-1)*10 +position;
								}
								if(radioLists.size() > 0){
									// Guards radioLists.get(position-1). Because radioLists is
									// parallel to listDatas, a tap on a row without track data
									// does nothing.
									if(radioLists.size() >= position){
										RadioList radioList = radioLists.get(position-1);
										if (deviceStatus.getHimalayaPath().contains("zhubo")) {
											name = deviceStatus.getHimalayaName();
											url = deviceStatus.getHimalayaPath();
											arg2 = AlbumTrackNo;
											AlbumTrackId = radioList.getId();
											if(AlbumTrackId != null){
												albumTrackId = Integer.parseInt(AlbumTrackId);
											}
											Album = 2;
										} else if (deviceStatus.getHimalayaPath().contains("albums")) {
											name = deviceStatus.getHimalayaName();
											url = deviceStatus.getHimalayaPath();
											arg2 = AlbumTrackNo;
											AlbumTrackId = radioList.getId();
											if(AlbumTrackId != null){
												albumTrackId = Integer.parseInt(AlbumTrackId);
											}
											Album = 1;
										}
										// Device route: playYunDuoRadio() builds the album or
										// anchor payload from url, name, arg2 and albumTrackId.
										// Local route: a Currentplay row storing arg2-1 is written
										// first, and then playMobilRadio() fetches the page around
										// the track.
										if (application.bamMap.get(wifiDevice.getUid())==2) {
											playYunDuoRadio();
										}else if (application.bamMap.get(wifiDevice.getUid())==1) {
											Currentplay currentplay = new Currentplay();
											currentplay.setAlbumTrackId(albumTrackId);
											currentplay.setAlbumTrackUrl(url);
											if (url.contains("zhubo")) {
												currentplay.setPlayResource("HimalayaAnchor");
											} else if (url.contains("albums")) {
												currentplay.setPlayResource("HimalayaAlbum");
											}
											currentplay.setAlbumTrackName(name);
											currentplay.setArg2(arg2-1);
											currentplay.setDuration(duration);
											currentplay.setUid(wifiDevice.getUid());
											currentplay.setUsername(wifiDevice.getUsername());
											currentplayDao.insCurrentplay(currentplay);
											curr = 0;
											playMobilRadio();
										}
									}
								}
								
							}
						} else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
							int sessionId = 0;
							if(SocketModel.getModel(context, wifiDevice.getUid())==2){
								sessionId = MicroSmartApplication.getInstance().getSessionId();
							}
							// OnlineRadio rows come from listDatasRadio, so position-1 indexes
							// that list rather than datalist.
							byte[] dm = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId,  2, 1, listDatasRadio.get(position-1).getPath(), listDatasRadio.get(position - 1).getName(),"Single", "OnlineRadio", 0,0,"", 0, 0);
							jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice, "BambooSourceActivity", true,4);
						} else {
							// Copies the device's cycle mode into CYCLEMODEL first, so the
							// play-resource command carries the mode the device already uses.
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
							if(SocketModel.getModel(context, wifiDevice.getUid())==2){
								sessionId = MicroSmartApplication.getInstance().getSessionId();
							}
							byte[] jn = jnBase.getMusicControlZCL(wifiDevice.getUid(),sessionId, 2, 1,datalist.get(position-1).getPath(), CYCLEMODEL,datalist.get(position-1).getName(), deviceStatus.getPlayResource());
							jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn,wifiDevice, "BambooSourceActivity", true, 4);
						}
					}
				}
			});
			
			// A null status leaves the list empty with no pull listeners. A null name installs
			// listeners that only stop the refresh and load-more indicators.
			if (deviceStatus==null) {
				
			} else if(name==null){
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
				
			}
			else{
				if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())|| "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
					
					musicModel2.setVisibility(View.VISIBLE);
					if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
						currentName = deviceStatus.getHimalayaName();
					}else {
						currentName = deviceStatus.getAlbumTrackName();
					}
					music_type_name.setText(R.string.himalayaes);
					// Finds the 10-track page holding the current track. albumTrackNo 25 gives
					// 25/10+1 = 3, 20 gives 2, and anything up to 10 gives 1. page2 starts at the
					// same page: pull-down walks backward through pages and pull-up walks forward
					// through page2.
					albumTrackNo = deviceStatus.getAlbumTrackNo();
					if(albumTrackNo <=10){
						pages = 1;
					}else {
						if(albumTrackNo%10==0){
							pages = albumTrackNo/10;
						}else{
							pages = albumTrackNo/10 +1;
						}
					}
					page2 =pages;
					// A single has no page list, so the popup shows just its name (handled arg1 3,
					// which also clears the count text). Albums and anchors load the page found
					// above.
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
							// Pull-down after 1 second: page 1 shows noMoreDate, otherwise the
							// previous page is fetched and prepended by getTracks.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (pages == 1) {
										ToastUtil.showToast(context,
												R.string.noMoreDate);
									} else {
										pages = pages - 1;
										getTracks(pages);
									}
									musiclist.stopRefresh();
								}
							}, 1000);
						}
						@Override
						public void onLoadMore() {
							// Pull-up after 1 second: load the next page until page2 reaches
							// total_page. total_page is 0 until the first getMoreTracks reply
							// arrives, so an earlier pull-up only shows the toast.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (page2 >= total_page) {
										ToastUtil.showToast(context,
												R.string.noMoreDate);
									} else {
										page2 = page2 + 1;
										getMoreTracks(page2);
									}
									musiclist.stopLoadMore();
								}
							}, 1000);
						}
						
					});
				} else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){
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
					// Radio rows are built from every stored station. A station whose name equals
					// currentName is passed to removeOtherSe, and handled arg1 2 shows the list
					// with its size.
					for (int i = 0; i < list.size(); i++) {
						ManageListData data = new ManageListData();
						data.setName(list.get(i).getBroadcast());
						data.setPath(list.get(i).getUrl());
						listDatasRadio.add(data);
					}
					if (currentName != null) {
						for (int i = 0; i < listDatasRadio.size(); i++) {
							if (currentName.equals(listDatasRadio.get(i).getName())) {
								bottomAdapter.removeOtherSe(i);
								break;
							}
						}
					}
					Message message = new Message();
					message.arg1 = 2;
					handled.sendMessage(message);
				}else {
					musicModel2.setVisibility(View.VISIBLE);
					currentName = deviceStatus.getMusicName();
					// "LocalMusic" is labelled with the TF string; any other source shows its raw
					// PlayResource text as the label.
					if (deviceStatus.getPlayResource().equals("LocalMusic")) {
						music_type_name.setText(R.string.TF);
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
							// Loads the next device page after 1 second while page is below
							// TotalPage, which comes from the last Query reply.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (page < TotalPage) {
										page = page + 1;
										loadMoreDataed();
									} else {
										ToastUtil.showToast(context,R.string.noMore_Music);
									}
									musiclist.stopLoadMore();
								}
							}, 1000);
						}
						
					});
					// A fresh list is created here, so this list is no longer the one
					// bottomAdapter was built over. Rows reach the adapter when handles calls
					// setList(datalist) after the Query reply.
					datalist = new ArrayList<ManageListData>();
					loadMoreDataed();
				}
			}
			break;
		// Rotates the device cycle mode 1→2→3→1 with a type 4 musicControl, and shows the matching
		// icon and toast. CYCLEMODEL itself is not changed here; it changes when refresh() reads
		// the device's reported mode. With mode 4 the tap does nothing.
		case R.id.musicModel2:
			if (CYCLEMODEL==1) {
				
				musicControl(4, -1, 2, "", "");
				musicModel2.setImageResource(R.drawable.repeat);
				ToastUtil.showToast(context,getString(R.string.changerepeat));
				
			}else if (CYCLEMODEL==2) {
				
				musicControl(4, -1, 3, "", "");
				musicModel2.setImageResource(R.drawable.random_play);
				ToastUtil.showToast(context,getString(R.string.changerandom));
				
			}else if (CYCLEMODEL==3) {
				
				musicControl(4, -1, 1, "", "");
				musicModel2.setImageResource(R.drawable.one_repeat);
				ToastUtil.showToast(context,getString(R.string.changesignal));
				
			}
			break;
		}
	}
	
	 /**
	  * Main-thread updates for the bottom popup, chosen by arg1. 0 shows listDatas with the SDK
	  * total. 1 merges a prepended page. 2 shows radio stations. 3 shows a single entry. 4 passes
	  * the tapped row index, carried in what, to removeOtherSe.
	  */
	 private Handler handled = new Handler() {
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 int what  =msg.what;
			 if (msg.arg1==0) {
				 bottomAdapter.setList(listDatas);
				 music_type_number.setText("("+totalCount + ")");
			 } else if(msg.arg1 == 1){
				 // The earlier page goes in front of both parallel lists together, so the row
				 // indexes of radioLists and listDatas stay aligned. The match search then runs
				 // over the merged list, the view scrolls to the top, and the staging lists are
				 // cleared for the next pull-down.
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
			 } else if(msg.arg1 == 2){
				 bottomAdapter.setList(listDatasRadio);
				 music_type_number.setText("("+listDatasRadio.size()+")");
			 }else if(msg.arg1 == 3){
				 bottomAdapter.setList(listDatas);
				 bottomAdapter.removeOtherSe(0);
				 music_type_number.setText("");
			 }else if(msg.arg1 == 4){
				 bottomAdapter.removeOtherSe(what);
				 bottomAdapter.notifyDataSetChanged();
			 }
		 }
	};
	
	 /**
	  * what 1 arrives after a Query reply with TYPE 2 has appended to datalist. It removes later
	  * rows that repeat an earlier row's path, then shows the list and TotalCount.
	  */
	 private Handler handles = new Handler() {
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 switch (msg.what) {
			 case 1:
				 // For each i, j walks down from the end and removes matches, so removing an
				 // element never shifts an index still to be checked. Paths [a,b,a,c,b] become
				 // [a,b,c,b] for i=0 and then [a,b,c] for i=1.
				 for (int i = 0; i < datalist.size() - 1; i++) {
					 for (int j = datalist.size() - 1; j > i; j--) {
						 if (datalist.get(j).getPath().equals(datalist.get(i).getPath())) {
							 datalist.remove(j);
						 }
					 }
				 }
				 bottomAdapter.setList(datalist);
				 music_type_number.setText("("+TotalCount + ")");
				 break;
			 default:
				 break;
			 }
		 }
	 };
	 
	/**
	 * Runs YunDuoVersionCheck.checkVersion() off the main thread and reports the result to
	 * updateDeviceHandler. Removing pending messages before sending keeps at most one of each kind
	 * queued. A null checker or any exception sends nothing.
	 */
	private final class UpdateHardwareThread extends Thread {

		public void run() {
			try {
				Log.d("DEBUG", "检查更新的线程");
				if (yunDuoVersionCheck != null) {
					if (yunDuoVersionCheck.checkVersion()) {
						updateDeviceHandler.removeMessages(needUpdatemsg);
						updateDeviceHandler.sendEmptyMessage(needUpdatemsg);

					} else {
						updateDeviceHandler.removeMessages(notNeedUpdatemsg);
						updateDeviceHandler.sendEmptyMessage(notNeedUpdatemsg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	 
	/**
	 * The two what values for the version-check result. onDestroy removes both by value.
	 */
	private final int needUpdatemsg = 1;
	private final int notNeedUpdatemsg = 2;
	
	private Handler updateDeviceHandler = new Handler() { // 查询最新版本状态
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (updateDeviceHandler != null) {
				if (msgWhat == needUpdatemsg) {
					updateDeviceHandler.removeMessages(needUpdatemsg);
					// An update sets the badge to "1" and records 1 in application.bamUpdate for
					// the uid. No update records 2 and leaves the badge as it is.
					badge.setText("1");
					badge.show();
					application.bamUpdate.put(wifiDevice.getUid(),1);
				} else if (msgWhat == notNeedUpdatemsg) {
					updateDeviceHandler.removeMessages(notNeedUpdatemsg);
					application.bamUpdate.put(wifiDevice.getUid(), 2);
				}
			}
		};
	};
	private static final int RefreshHomeList = 2;
	private List<ManageListData> datas = new ArrayList<ManageListData>();
	
	/**
	 * Main-thread updates for the song list. arg1 0 follows a QueryList reply, and arg1 1 follows
	 * the arrival of the "Like" row.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int msgWhat = msg.arg1;
			if (msgWhat == 0) {
				// Removes later rows whose song name repeats an earlier row, walking backward like
				// handles does, before showing the list and ToTalCount.
				for (int i = 0; i < dates.size() - 1; i++) {
					for (int j = dates.size() - 1; j > i; j--) {
						if (dates.get(j).getSongname().equals(dates.get(i).getSongname())) {
							dates.remove(j);
						}
					}
				}
				adapter.setList(dates);
				souce_total.setText("(" + ToTalCount + ")");
			} else if (msgWhat == 1) {
				page = 1;
				loadMoreData();
				dates.addAll(0, songLists);
				adapter.setList(dates);
				songLists.clear();
			}
		};
	};
	/**
	 * pages is the earliest album page loaded in the popup and page2 the latest. albumTrackNo is
	 * the one-based number of the track the device reports. total_page comes from the SDK total,
	 * at 10 tracks per page.
	 */
	private int pages = 0;
	private int page2 = 0;
	private int albumTrackNo = 0;
	private int total_page;
	/**
	 * Staging lists for a prepended page. getTracks fills them and handled arg1 1 merges them into
	 * radioLists and listDatas.
	 */
	private List<RadioList> radioListsSec = new ArrayList<RadioList>();
	private List<ManageListData> listDatasSec = new ArrayList<ManageListData>();
	private List<ManageListData> listDatasRadio = new ArrayList<ManageListData>();
	/**
	 * Parallel to listDatas: radioLists holds ids and play URLs, listDatas holds the titles shown.
	 */
	private List<RadioList> radioLists = new ArrayList<RadioList>();
	private List<BroadcastModel> list = new ArrayList<BroadcastModel>();
	/**
	 * Selects how MyReceiver parses a manage-list Query reply: 1 = like check with create, 2 =
	 * popup page, 3 = like count. Any other value ignores the reply.
	 */
	private int TYPE=0 ;

	/**
	 * Requests a page of the "MusicList" list for the song list. The reply comes back as
	 * OperateType QueryList and fills dates.
	 */
	private void loadMoreData() {
		int sessionId = 0;
		if(SocketModel.getModel(context, wifiDevice.getUid())==2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = jnBase.getManageListes(wifiDevice.getUid(), sessionId, 4, "MusicList", "", page, 3, dates, "", "");
		jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BambooSourceActivity", true, 4);
	}

	/**
	 * Requests page `page` of the device's current PlayResource for the popup. It reads
	 * deviceStatus, so the popup must have loaded a non-null status first; the muischost2 path
	 * reaches this call only when it has.
	 */
	private void loadMoreDataed() {
		TYPE = 2;
		int sessionId = 0;
		if(SocketModel.getModel(context, wifiDevice.getUid())==2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 4, deviceStatus.getPlayResource(), "", page, 4, datalist);
		jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BambooSourceActivity", true, 4);
	}

	/**
	 * Rereads the stored row and status for this uid. It then derives url, name, Album and
	 * CYCLEMODEL from the PlayResource, maps PlayControl to musicStatus and redraws the button,
	 * progress bar and title. Every device callback lands here.
	 */
	protected void refresh() {
		wifiDevice = wifiDevicesDao.queryOutletByUid(wifiDevice.getUid(), application.getU_id());
		if (wifiDevice!=null && !"".equals(wifiDevice)) {
			deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
		}
		if (deviceStatus != null) {
			// Himalaya sources: the name comes from HimalayaName for singles and from
			// AlbumTrackName for albums and anchors. Empty path or name values keep the previous
			// url and name.
			if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())|| "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
				if (deviceStatus.getHimalayaPath() != null && !"".equals(deviceStatus.getHimalayaPath())) {
					url = deviceStatus.getHimalayaPath();
				}
				if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
					Album = 0;
					if (deviceStatus.getHimalayaName() != null && !"".equals(deviceStatus.getHimalayaName())) {
						name = deviceStatus.getHimalayaName();
					}
				} else if ("HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())) {
					Album = 1;
					name = deviceStatus.getAlbumTrackName();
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
			} else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){
				name = deviceStatus.getRadioName();
				// A stored station whose URL matches RadioPath becomes currentBroadcastModel,
				// which the play button uses to restart the radio. When there is no match, the
				// previous value is kept.
				if (broadcastDao.searchBroadcastModelByUrl(deviceStatus.getRadioPath())!=null) {
					currentBroadcastModel = broadcastDao.searchBroadcastModelByUrl(deviceStatus.getRadioPath());
				}
			}
			else {
				if (deviceStatus.getMusicName() !=null && !"".equals(deviceStatus.getMusicName())) {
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
			
			// "Playing", "Pause", "Stop" and "Loading" map to 1–4. Any other string keeps the
			// locally advanced musicStatus.
			String playStatus = deviceStatus.getPlayControl();
			if ("Playing".equalsIgnoreCase(playStatus)) {
				musicStatus = 1;
			} else if ("Pause".equalsIgnoreCase(playStatus)) {
				musicStatus = 2;
			} else if("Stop".equalsIgnoreCase(playStatus)){
				musicStatus = 3;
			}else if("Loading".equalsIgnoreCase(playStatus)){
				musicStatus = 4;
			}
			Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
			if(status!=null){
				wifiDeviceStatus = status;
			}
			if (null != status && (wifiDeviceStatus == 0 || wifiDeviceStatus == 1)) {
				wifiDeviceStatus = status;
			}
			// Reachable device: for the device route, the icon follows musicStatus, and the
			// progress bar is shown only while loading. When wifiDevice.getStatus() is 2, a
			// playing state leaves the icon as it was.
			if (wifiDeviceStatus == 0 || wifiDeviceStatus == 1) {
				if (application.bamMap.get(wifiDevice.getUid())==2) {
					if(wifiDevice.getStatus()!=2){
						if (musicStatus==1) {
							musicplay.setImageResource(R.drawable.cloud_play);
							progressBar.setVisibility(View.INVISIBLE);
						} else if(musicStatus==2 || musicStatus==3){
							musicplay.setImageResource(R.drawable.cloud_pause);
							progressBar.setVisibility(View.INVISIBLE);
						}else if(musicStatus==4){
							musicplay.setImageResource(R.drawable.cloud_pause);
							progressBar.setVisibility(View.VISIBLE);
						}
					}else {
						if(musicStatus==2 || musicStatus==3){
							musicplay.setImageResource(R.drawable.cloud_pause);
							progressBar.setVisibility(View.INVISIBLE);
						}else if(musicStatus==4){
							musicplay.setImageResource(R.drawable.cloud_pause);
							progressBar.setVisibility(View.VISIBLE);
						}
					}
				}else if (application.bamMap.get(wifiDevice.getUid())==1) {
					if (mPlayerManager.isPlaying()) {
						musicplay.setImageResource(R.drawable.cloud_play);
					}else {
						musicplay.setImageResource(R.drawable.cloud_pause);
					}
				}
			} else {
				isOutLine = true ;
				if (application.bamMap.get(wifiDevice.getUid())==2) {
					musicplay.setImageResource(R.drawable.cloud_pause);
				}else if (application.bamMap.get(wifiDevice.getUid())==1) {
					if (mPlayerManager.isPlaying()) {
						musicplay.setImageResource(R.drawable.cloud_play);
					}else {
						musicplay.setImageResource(R.drawable.cloud_pause);
					}
				}
			}
			// The title comes from the device status only for the device route. For local
			// playback, the player listener sets it.
			if (application.bamMap.get(wifiDevice.getUid())==2) {
				bamsource_Button.setText(name);
			}
		}
	}
	
	/**
	 * Returns true when any entry's service class name equals the given name. An empty list
	 * returns false.
	 */
	public static boolean isWorked(
			List<ActivityManager.RunningServiceInfo> runningService, String string) {

		for (int i = 0; i < runningService.size(); i++) {
			if (string.equals(runningService.get(i).service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reloads the stored row, with an empty WifiDevices when none exists. Only result 0 starts a
	 * version check, and only when a model string is stored; other results just reload the row.
	 */
	private void initModifyDeviceView(int result) {
		wifiDevice = wifiDevicesDao.queryOutletByUid(wifiDevice.getUid(), application.getU_id());
		if (wifiDevice == null) {
			wifiDevice = new WifiDevices();
		}
		if (result == 0) {
			String softwareVersion = wifiDevice.getFirmwareVersion();
			String hardwareVersion = wifiDevice.getHardwVersion();
			if(wifiDevice.getModel()!=null && !"".equals(wifiDevice.getModel())){
				String deviceModel = wifiDevice.getModel().trim().toLowerCase();
				yunDuoVersionCheck = new YunDuoVersionCheck(softwareVersion,
						hardwareVersion, deviceModel);
				UpdateHardwareThread updateHardwareThread = new UpdateHardwareThread();
				updateHardwareThread.start();
			}
		}			
	}
	
	/**
	 * Removing each listener before adding it again keeps repeated resumes from stacking a second
	 * registration of this activity on top of an earlier one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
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
		BamMusicPlayerFragment.setOnLikeChange(this);
	}
	
	/**
	 * Clears and nulls every Handler so queued messages are dropped. The SDK callbacks check hand
	 * and handled for null before posting, so replies that arrive later are ignored. Listeners and
	 * the receiver are removed here too.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPlayerManager != null) {
			mPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
		}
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
		if (updateDeviceHandler != null) {
			updateDeviceHandler.removeMessages(needUpdatemsg);
			updateDeviceHandler.removeMessages(notNeedUpdatemsg);
			updateDeviceHandler.removeCallbacksAndMessages(null);
			updateDeviceHandler = null;
		}
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (statusListenHandler != null) {
			statusListenHandler.removeMessages(statusChangeRefreshWhat);
			statusListenHandler.removeMessages(2);
			statusListenHandler.removeCallbacksAndMessages(null);
			statusListenHandler = null;
		}
		System.gc();
		CmdListenerManage.getInstance().removeClListener(this);
		CmdListenerManage.getInstance().removeDataUpdateListener(this);
		CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
		CmdListenerManage.getInstance().removeNetChangeListener(this);
		CmdListenerManage.getInstance().removeDnListener(this);
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onDeviceNetStatus(String deviceId, int status) {
		if(deviceId!=null && deviceId.equals(wifiDevice.getUid())){
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
		}

	/**
	 * Only the play-status, progress-status and cloud-status notifications trigger a refresh;
	 * other type strings are ignored.
	 */
	@Override
	public void onYunduoStatusChange(String deviceId, String type) {
		if(deviceId!=null && deviceId.equals(wifiDevice.getUid()) && (type.equals("ResCloudPlayStatus") || type.equals("ResProgressStatus") || type.equals("ResCloudStatus"))){
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
	}

	@Override
	public void onNetChange() {
		
	}

	@Override
	public void onDataUpdate(String deviceId, int executeWhat) {
		if(deviceId!=null && deviceId.equals(wifiDevice.getUid())){
			statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
		}
	}
	
	@Override
	public void onLoginDevice(String uid, int result) {
		if(uid !=null && uid.equals(wifiDevice.getUid())){
				statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
			}
		}

	private int total;
	/**
	 * Case 2 clears the song list and reloads the "Like" count through searchLiked(). Nothing
	 * shown here sends case 2, but onDestroy removes it.
	 */
	private Handler statusListenHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case statusChangeRefreshWhat:
				refresh();
				break;
			case 2:
				dates.clear();
				//查询我喜欢的音乐
				searchLiked();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Handles the broadcasts of device replies and screen events. flag 1016 carries a reply frame
	 * in receData. flag 0 reloads the Like count, flag 1 replaces the song list with one passed in
	 * the intent, and flag 13 passes the event value to initModifyDeviceView.
	 */
	private class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int value = intent.getIntExtra("value", -1);
			int event = intent.getIntExtra("event", -1);
			if (flag == 1016) {
				if (receData != null) {
					JSONObject object = null;
					JSONObject jsonObject = null;
					// The masked byte at index 22 of the frame is read as an unsigned status. Only
					// 0 goes on to parse, and the payload text is taken from offset 22 with length
					// receData.length-22.
					int status = 0xff & receData[22];
					if (status == 0) {
						try {
							int playloadLength = receData.length - 22;
							String ss = StringUtil.bytesToStringSec(receData, playloadLength, 22);
							object = new JSONObject();
							jsonObject = new JSONObject();
							object = new JSONObject(ss);
							// getJSONHead picks the reply head. Manage-list replies are then split
							// by OperateType, and cloud-disk replies set isUse.
							String re = StringUtil.getJSONHead(receData);
							if (re.equals(JsCmdHead.RESMANAGELIST)) {
								jsonObject = object.getJSONObject("ResManageList");
								if(jsonObject.getString("Status").equals("Success")){
									if (jsonObject.getString("OperateType").equals("QueryList")) {
										ToTalCount = jsonObject.getInt("TotalCount");
										// org.json's JSONObject.NULL equals null, so a JSON null
										// ListData is skipped while a real array is read.
										if (!jsonObject.get("ListData").equals(null)) {
											JSONArray array = (JSONArray) jsonObject.get("ListData");
											if (array.length() > 0) {
												for (int i = 0; i < array.length(); i++) {
													JSONObject oo = array.getJSONObject(i);
													MySongList mySongList = new MySongList();
													// Rows named "Like" are left out because that row is
													// added separately through songLists. The remaining
													// rows are appended to dates, and handler arg1 0
													// removes duplicates and shows them.
													if(!oo.getString("L").equals("Like")){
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
										if (TYPE==1) {
											// A TotalCount of -1 makes this branch send a
											// getManageListes request with operation 1 for a
											// "MusicList" named "Like". Its AddList success adds a
											// Like row with count 0. Any other count adds the Like
											// row with that count.
											if (jsonObject.getInt("TotalCount")==-1) {
												int sessionId = 0;
												if(SocketModel.getModel(context, wifiDevice.getUid())==2){
													sessionId = MicroSmartApplication.getInstance().getSessionId();
												}
												byte[] jn = jnBase.getManageListes(wifiDevice.getUid(), sessionId, 1, "MusicList", "Like", 1, 4, dates, "", "");
												jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BambooSourceActivity", true, 4);
											} else{
												MySongList mySongList = new MySongList();
												mySongList.setCount(String.valueOf(jsonObject.getInt("TotalCount")));
												mySongList.setSongname("Like");
												songLists.add(mySongList);
												Message message = new Message();
												message.arg1 = 1;
												handler.sendMessage(message);		
											}
										} else if (TYPE==2) {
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
														manageListData.setName(oo.getString("N").trim());
													}
													datalist.add(manageListData);
												}
												
												// Marks the playing row: a ".mp3" suffix is dropped
												// from currentName and the first row whose name is
												// contained in it is passed to removeOtherSe. For
												// "song.mp3", the row "song" matches.
												if (currentName != null) {
													if (currentName.contains(".mp3")) {
														String playname = currentName.replace(".mp3","");
														for (int i = 0; i < datalist.size(); i++) {
															if (playname.contains(datalist.get(i).getName())) {
																bottomAdapter.removeOtherSe(i);
																break;
															}
														}
													} else {
														for (int i = 0; i < datalist.size(); i++) {
															if (currentName.contains(datalist.get(i).getName())) {
																bottomAdapter.removeOtherSe(i);
																break;
															}
														}
													}
												}
												Message message = new Message();
												message.what = 1;
												handles.sendMessage(message);
											}
										} else if (TYPE==3) {
											MySongList mySongList= new MySongList();
											mySongList.setCount(String.valueOf(jsonObject.getInt("TotalCount")));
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
								}else {
									if (jsonObject.getString("OperateType").equals("AddList")) {
										searchLiked();
									}
								}
							} else if(re.equals(JsCmdHead.RESCLOUNDDISKSTATUS)){
								// The Like query starts before the status is parsed, so the song
								// list loads even if reading IsEnable throws. Only "Disable"
								// changes tfview; any value other than "Enable" or "Disable"
								// leaves isUse unchanged.
								searchLike();
								jsonObject = object.getJSONObject("ResCloudDiskStatus");
								String isEnable = jsonObject.getString("IsEnable");
								if (isEnable.equals("Enable")) {
									isUse = true;
								} else if(isEnable.equals("Disable")){
									isUse = false;
									tfview.setImageResource(R.drawable.untf_icon);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} else if (flag == 0) {
				dates.removeAll(dates);
				searchLiked();
				
			} else if (flag == 1) {
				dates.clear();
				dates = (List<MySongList>) intent.getSerializableExtra("songdates");
				adapter.setList(dates);
			} else if (flag == 13) {
				switch (event) {
				case 11:
					initModifyDeviceView(1);
					break;
				case 0xff:
					initModifyDeviceView(0);
					break;
				case 0x103:
					initModifyDeviceView(1);
					break;
				case 0x104:
					initModifyDeviceView(2);
					break;
				default:
					initModifyDeviceView(1);
					break;
				}
			}
		}
	}

	@Override
	public void updateHomeListView(int what) {
	}
	
	/**
	 * Returns the fragment in id_content only while it is visible. An empty container or a hidden
	 * fragment gives null.
	 */
	public Fragment getVisibleFragment() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		// support-v4 r7 has no getFragments(): every fragment of this screen goes into id_content.
		List<Fragment> fragments = java.util.Collections.singletonList(fragmentManager.findFragmentById(R.id.id_content));
		if (fragments != null && fragments.size() != 0) {
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment.isVisible())
					return fragment;
			}
		}
		return null;
	}
	
	/**
	 * Keeps the play button and title in step with the local player. Start shows cloud_play;
	 * pause, stop and completion show cloud_pause, the same pairing refresh() uses.
	 */
	private IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener() {
		/**
		 * 播放开始的回调
		 */
		@Override
		public void onPlayStart() {
			musicplay.setImageResource(R.drawable.cloud_play);
		}
		
		/**
		 * 播放暂停的回调
		 */
		@Override
		public void onPlayPause() {
			musicplay.setImageResource(R.drawable.cloud_pause);
		}
		
		/**
		 * 播放停止的回调
		 */
		@Override
		public void onPlayStop() {
			musicplay.setImageResource(R.drawable.cloud_pause);
		}
		
		/**
		 * 播放结束的回调
		 */
		@Override
		public void onSoundPlayComplete() {
			musicplay.setImageResource(R.drawable.cloud_pause);
		}
		
		/**
		 * 播放准备工作完成的回调 -- 可以播放了
		 */
		@Override
		public void onSoundPrepared() {
			
		}
		
		/**
		 * 切换音频时显示当前标题
		 */
		@Override
		public void onSoundSwitch(PlayableModel oldModel, PlayableModel newModel) {
			// The title comes from the player's current sound rather than newModel: a Track's
			// title, a Schedule's program name or a Radio's name. Other model types set a null
			// title.
			PlayableModel model = mPlayerManager.getCurrSound();
			if (model != null) {
				String title = null;
				if (model instanceof Track) {
					Track info = (Track) model;
					//歌名
					title = info.getTrackTitle();
					
				}  else if (model instanceof Schedule) {
					Schedule program = (Schedule) model;
					//节目名称
					title = program.getRelatedProgram().getProgramName();
					
				}  else if (model instanceof Radio) {
					Radio radio = (Radio) model;
					//电台名称
					title = radio.getRadioName();
				}
				bamsource_Button.setText(title);
			}
		}
		
		/**
		 * 播放缓冲开始的回调
		 */
		@Override
		public void onBufferingStart() {
			
		}
		
		/**
		 * 缓存进度的回调
		 * @param percent
		 */
		@Override
		public void onBufferProgress(int percent) {
			
		}
		
		/** 
		 * 缓冲结束的回调 -- 缓存好了
		 */
		@Override
		public void onBufferingStop() {
			
		}
		
		/**
		 * 播放进度的回调
		 * @param currPos
		 * @param duration
		 */
		@Override
		public void onPlayProgress(int currPos, int duration) {
			
			// Runs on every progress tick and rewrites the title. With no current sound, the title
			// becomes empty.
			String title = "";
			PlayableModel info = mPlayerManager.getCurrSound();
			if (info != null) {
				if (info instanceof Track) {
					//歌名
					title = ((Track) info).getTrackTitle();
					
				}  else if (info instanceof Schedule) {
					//节目名称
					title = ((Schedule) info).getRelatedProgram().getProgramName();
					
				}  else if (info instanceof Radio) {
					//电台名称
					title = ((Radio) info).getRadioName();
				}
				
			}
			bamsource_Button.setText(title);
		}
		
		/**
		 * 播放发生错误的回调
		 * @param exception
		 */
		@Override
		public boolean onError(XmPlayerException exception) {
			return false;
		}
	};

	/**
	 * Sends the play-resource command for the current url and name. Album 1 and 2 send the album
	 * form with arg2 and albumTrackId, and Album 0 sends the single form with duration. Nothing is
	 * sent while either value is null.
	 */
	private void playYunDuoRadio(){
		int sessionId = 0;
		if(SocketModel.getModel(context, wifiDevice.getUid())==2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		if (url != null && name != null) {
			byte[] jn = null;
			if (Album == 1) {
				jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 4, 1, url, name, "Album", "HimalayaAlbum", arg2, albumTrackId, "", 0, 0);
			} else if (Album == 2) {
				jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 4, 1, url, name, "Album", "HimalayaAnchor", arg2, albumTrackId, "", 0, 0);
			} else if (Album == 0) {
				jn = jnBase.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 2, 1, url, name, "Single", "HimalayaSingle", 0, 0, "", 0, duration);
			}
			jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice, "BambooSourceActivity", true, 4);
		}
	}
	
	private void playMobilRadio(){
		// Album and anchor playback first loads the stored Currentplay into current, which hand
		// reads when the reply arrives. It then asks the SDK for the 10-track page around
		// AlbumTrackId with sign 4. A single is fetched by its id.
		if (!"".equals(url) && !"".equals(name)) {
			if (Album == 1 || Album == 2) {
				current = currentplayDao.searchCurrent(wifiDevice.getUid(), wifiDevice.getUsername());
				getLastPlayTracks(DateUtil.getAlbumId(deviceStatus.getHimalayaPath()),AlbumTrackId,4);
			} else if (Album == 0) {
				getBatchTracks(albumTrackId);
			}
		}
	}
	
	/**
	 * The type picks the reply head: 4 sends the cycle-mode command, 1 the play-control command
	 * and 2 the play-resource command. The parameter CYCLEMODEL shadows the field. Without a
	 * stored status the method returns before building anything.
	 */
	private void musicControl(int type,int value,int CYCLEMODEL,String MUSICPATH,String MUSICNAME) {
		DeviceNewStatus deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
		if (deviceStatus == null) {
			return;
		}
		int sessionId = 0;
		if(SocketModel.getModel(context, wifiDevice.getUid())==2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = jnBase.getMusicControlZCL(wifiDevice.getUid(),sessionId, type, value, MUSICPATH, CYCLEMODEL, MUSICNAME, deviceStatus.getMusicPlayType());
		if (type == 4) {
			jnAction.jnControl(JsCmdHead.RESMUSICCYCLEMODE, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
		}else if (type == 1) {
			jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
		}else if (type == 2) {
			jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
		}
	}
	
	/**
	 * 获取批量获取track
	 */
	private void getBatchTracks(int track_ids){
		// Fetches the track by id. A non-empty result posts hand arg1 2, which plays the list from
		// index 0. Errors are ignored.
		Map<String, String> map = new HashMap<String, String>();
		map.put("ids", track_ids+"");
		CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {

			@Override
			public void onSuccess(BatchTrackList arg0) {
				trackList = arg0.getTracks();
				if (trackList != null && trackList.size() > 0) {
					Message message = new Message();
					message.arg1 = 2;
					if (hand != null) {
						hand.sendMessage(message);
					}
				}
			}

			@Override
			public void onError(int arg0, String arg1) {

			}
		});
	}
	
	private int signNumber ;
	/**
	 * Total from the last last-play reply. -1 means no reply yet, and 0 makes hand show the
	 * lastOne toast.
	 */
	private int total_count = -1 ;
	private Currentplay currentplay_sec = new Currentplay();
	/**
	 * 获取上一声订阅专辑节目
	 */
	private void getLastPlayTracks(String album_id,String track_id , final int sign) {
		
		// signNumber is a field, so the callback reads the value of the most recent call. The page
		// size is set to 10 before the request, which the index arithmetic below depends on.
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
					Track track = null;
					// With sign 4, the one-based arg2 becomes an index within the 10-track page:
					// track 24 becomes 23, and subtracting 10 twice gives 3, so trackList.get(3)
					// is chosen. arg2 keeps this index for playList.
					if (signNumber == 4) {
						arg2 = arg2 - 1;
						while(arg2 > 9){
							arg2 = arg2 - 10;
						}
						track = trackList.get(arg2);
					}
					// A positive total copies the chosen track into currentplay_sec and posts hand
					// arg1 0. Otherwise arg1 1 is posted, which shows the last-one toast when the
					// total is 0.
					if(total_count > 0){
						currentplay_sec = new Currentplay();
						currentplay_sec.setTitle(track.getTrackTitle());
						currentplay_sec.setPlay_url_64(track.getPlayUrl64());
						currentplay_sec.setAlbumTrackId((int)track.getDataId());
						currentplay_sec.setDuration(track.getDuration());
						Message message = new Message();
						message.arg1 = 0;
						if (hand != null) {
							hand.sendMessage(message);
						}
					}else{
						Message message = new Message();
						message.arg1 = 1;
						if (hand != null) {
							hand.sendMessage(message);
						}
					}
				}
			}

			@Override
			public void onError(int code, String message) {

			}

		});
	}
	
	/**
	 * Main-thread side of the SDK replies. arg1 0 stores or updates the Currentplay row according
	 * to signNumber, arg1 1 reports the end of the list, and arg1 2 starts a batch-fetched track.
	 */
	private Handler hand = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.arg1 == 0){
				if(signNumber == 1){
					Currentplay currentplay = new Currentplay();
					currentplay.setAlbumTrackName(deviceStatus.getHimalayaName());
					currentplay.setAlbumTrackId(currentplay_sec.getAlbumTrackId());
					currentplay.setAlbumTrackUrl(deviceStatus.getHimalayaPath());
					if (deviceStatus.getHimalayaPath().contains("zhubo")) {
						currentplay.setPlayResource("HimalayaAnchor");
					} else if (deviceStatus.getHimalayaPath().contains("albums")) {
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
					currentplayDao.updCurrentplayNo(wifiDevice.getUsername(), wifiDevice.getUid(), current.getArg2()-1,currentplay_sec.getAlbumTrackId(), currentplay_sec.getTitle(), currentplay_sec.getPlay_url_64(), currentplay_sec.getDuration());
				}
				
				if(signNumber == 3 && total_count > 0){
					currentplayDao.updCurrentplayNo(wifiDevice.getUsername(), wifiDevice.getUid(), current.getArg2()+1,currentplay_sec.getAlbumTrackId(), currentplay_sec.getTitle(), currentplay_sec.getPlay_url_64(), currentplay_sec.getDuration());
				}
				// Sign 4 stores the new track in the Currentplay row using current from
				// playMobilRadio. It then plays the fetched page from the in-page index arg2, but
				// only when the track has a 64 play URL.
				if(signNumber == 4){
					currentplayDao.updCurrentplayNo(wifiDevice.getUsername(), wifiDevice.getUid(), current.getArg2()+1,currentplay_sec.getAlbumTrackId(), currentplay_sec.getTitle(), currentplay_sec.getPlay_url_64(), currentplay_sec.getDuration());
					if(currentplay_sec.getPlay_url_64() != null){
						mPlayerManager.playList(trackList, arg2);
					}
				}
			}else if(msg.arg1 == 1){
				if(total_count == 0){
					Toast.makeText(context, getString(R.string.lastOne), Toast.LENGTH_SHORT).show();
				}
			}else if(msg.arg1 == 2){
				mPlayerManager.playList(trackList, 0);
			}
		}
	};
	
	
	private int totalCount ;
	
	/**
	 * Fetches page PAGE of the album in ascending order, 10 tracks per page, and appends the
	 * results to radioLists and listDatas. total_page is derived from the total: 37 gives 3+1 = 4,
	 * 30 gives 3, and 8 gives 1. handled arg1 0 then shows the rows.
	 */
	private void getMoreTracks(int PAGE) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("album_id", DateUtil.getAlbumId(deviceStatus.getHimalayaPath()));
		map.put("page", PAGE + "");
		map.put("sort", "asc");
		CommonRequest.getInstanse().setDefaultPagesize(10);
			CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {

				@Override
				public void onSuccess(TrackList arg0) {
					totalCount = arg0.getTotalCount();
					if(totalCount <=10){
						total_page = 1;
					}else {
						if(totalCount%10==0){
							total_page = totalCount/10;
						}else{
							total_page = totalCount/10+1;
						}
					}
					List<Track> tracks = arg0.getTracks();
					if (tracks != null && tracks.size() > 0) {
						for (Track track : tracks) {
							RadioList radioList = new RadioList();
							radioList.setId(track.getDataId()+"");
							radioList.setTitle(track.getTrackTitle());
							radioList.setCreated_at(DateUtil.millisecondToDateStr1(track.getCreatedAt()));
							radioList.setPlays_count(track.getPlayCount()+"");
							radioList.setPlay_url_64(track.getPlayUrl64());
							radioLists.add(radioList);
							
							ManageListData data = new ManageListData();
							data.setName(track.getTrackTitle());
							listDatas.add(data);
						}
						// Marks the row whose title equals the current track's name by passing its
						// index to removeOtherSe.
						if (currentName != null) {
							for (int i = 0; i < listDatas.size(); i++) {
								if (currentName.equals(listDatas.get(i).getName())) {
									bottomAdapter.removeOtherSe(i);
									break;
								}
							}
						}
						count = radioLists.size();
						Message message = new Message();
						message.arg1 = 0;
						if (handled != null) {
							handled.sendMessage(message);
						}
						
					}
				}

				@Override
				public void onError(int arg0, String arg1) {

				}

			});
	}
	
	/**
	 * Same request as getMoreTracks, but the results go into the Sec staging lists. handled arg1 1
	 * prepends them, which keeps the earlier page in front.
	 */
	private void getTracks(int PAGE) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("album_id", DateUtil.getAlbumId(deviceStatus.getHimalayaPath()));
		map.put("page", PAGE + "");
		map.put("sort", "asc");
		CommonRequest.getInstanse().setDefaultPagesize(10);
			CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {

				@Override
				public void onSuccess(TrackList arg0) {
					totalCount = arg0.getTotalCount();
					if(totalCount <=10){
						total_page = 1;
					}else {
						if(totalCount%10==0){
							total_page = totalCount/10;
						}else{
							total_page = totalCount/10+1;
						}
					}
					List<Track> tracks = arg0.getTracks();
					if (tracks != null && tracks.size() > 0) {
						for (Track track : tracks) {
							RadioList radioList = new RadioList();
							radioList.setId(track.getDataId()+"");
							radioList.setTitle(track.getTrackTitle());
							radioList.setCreated_at(DateUtil.millisecondToDateStr1(track.getCreatedAt()));
							radioList.setPlays_count(track.getPlayCount()+"");
							radioList.setPlay_url_64(track.getPlayUrl64());
							radioListsSec.add(radioList);
							
							ManageListData data = new ManageListData();
							data.setName(track.getTrackTitle());
							listDatasSec.add(data);
						}
						count = radioLists.size();
						Message message = new Message();
						message.arg1 = 1;
						if (handled != null) {
							handled.sendMessage(message);
						}
					}
				}

				@Override
				public void onError(int arg0, String arg1) {

				}

			});
	}
}
