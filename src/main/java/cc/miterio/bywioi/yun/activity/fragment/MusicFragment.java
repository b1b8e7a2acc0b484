/*
 * Drives the music screen for one networked speaker. Playback runs either on the device, through
 * command bytes that JNBase builds and JNAction sends, or on the phone, through the Ximalaya
 * XmPlayerManager; application.yunMap holds the choice per uid, with 2 for the device and 1 for
 * the phone. onCreateView reads its arguments, builds the views and starts playback according to
 * the "model" argument and Album. Device replies arrive as broadcasts at MyReceiver, and listener
 * callbacks post to statusListenHandler, whose refresh() rereads the stored DeviceNewStatus and
 * redraws. Fields such as deviceStatus, name, url, Album, arg2, musicStatus and CYCLEMODEL are
 * shared by every path, and onDestroy clears and nulls four of the Handlers.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.DealCmdUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.Simple;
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives device events through the ICmdListener interfaces, which onResume registers with
 * CmdListenerManage and onDestroy removes, and lock-user results through DealCmdUtil. Every device
 * callback first compares the uid with wifiDevice and then posts to statusListenHandler, so views
 * are only touched from that handler. The two clear callbacks do nothing.
 */
public class MusicFragment extends Fragment implements View.OnClickListener, ICmdListener.CLListener, ICmdListener.DataUpdateListener, ICmdListener.NetChangeListener, ICmdListener.YunduoStatusChangeListener, ICmdListener.DNListener, DealCmdUtil.OnQueryLockUserCompletedListener, RbgAndMusicFragment.OnClearReceiver, SetRandMFragment.OnClearMyReceiver {
	private Context context;
	/**
	 * Builds each command payload as a byte array; every builder call takes the device uid and the
	 * session id worked out just before it.
	 */
	private JNBase base = new JNBase();
	private JNAction jnAction;
	private View view;;
	private DeviceNewStatus deviceStatus;
	private ImageView icon, musicplay, musicModel, music_volumn_mute,music_volumn_max,musicModel2;
	private TextView now_music_name_tv,time1,time2,right,musicSource,error_tips;
	private ImageView last_music;
	private ImageView next_music;
	private WifiDevices wifiDevice;
	/**
	 * Four play-mode entries, which initLayout adds in the order random, sequence, single cycle
	 * and single play.
	 */
	List<Simple> model = new ArrayList<Simple>();
	/**
	 * Cycle mode as last read from the device in refresh: 1 SingleCycle, 2 SequenceCycle, 3
	 * RandomCycle, 4 SinglePlay. The mode buttons send a new mode but leave this field alone, so
	 * it changes only when a later refresh reads the device's state. It is also passed into every
	 * local play command.
	 */
	private int CYCLEMODEL = 3;// 默认是随机播放
	private LinearLayout progress_bar,muischost,outline;
	private int wifiDeviceStatus;
	/**
	 * uid comes from the arguments and keys application.yunMap. PlayResource holds the device's
	 * current resource name, copied from DeviceNewStatus by refresh and musicControl or taken from
	 * a local-music request, and is sent with local play and list commands.
	 */
	private String uid, PlayResource;
	private boolean isFirst = true;
	private WifiDevicesDao wifiDevicesDao;
	private MyReceiver receiver;
	/**
	 * music_seekbar shows volume on a 0–100 scale in both modes. seekBar shows device progress in
	 * whole seconds once its max is set to the track length. ximaSeekBar shows phone progress in
	 * percent.
	 */
	private SeekBar  music_seekbar,seekBar,ximaSeekBar;;// 设置音量控制音量seekbar
	private ZListView_UpAndDown musiclist;
	/**
	 * Rows of the device's local list, filled page by page from Query replies in MyReceiver,
	 * deduplicated by path in handler and shown in the popup.
	 */
	private List<ManageListData> datalist = new ArrayList<ManageListData>();
	/**
	 * Track titles of the loaded Ximalaya album pages in page order. The list is index-aligned
	 * with radioLists, so a popup row maps to the track id and url at the same index.
	 */
	private List<ManageListData> listDatas = new ArrayList<ManageListData>(); 
	/**
	 * Buffer for the page fetched by a pull-down; handled copies it to the front of listDatas and
	 * then clears it. radioListsSec plays the same role for radioLists.
	 */
	private List<ManageListData> listDatasSec = new ArrayList<ManageListData>(); 
	/**
	 * Stored broadcast stations turned into popup rows, each with the station name and url.
	 */
	private List<ManageListData> listDatasRadio = new ArrayList<ManageListData>(); 
	/**
	 * Scratch list for Like add and delete commands: each use puts one entry in, builds the
	 * command from it and clears it, so nothing carries over to the next command.
	 */
	private List<ManageListData> datas = new ArrayList<ManageListData>();
    /**
     * songLists receives the Like count entry from a Query reply when Query is 2. songdates
     * gathers the other named lists from a QueryList reply, and handler later puts songLists in
     * front of it.
     */
    private List<MySongList> songLists = new ArrayList<MySongList>();
    private List<MySongList> songdates = new ArrayList<MySongList>();
  	private String currentName = null,currentPlayMusicName = "";
	/**
	 * page is the device list page used by loadMoreData. Album tells what the current Ximalaya
	 * item is: 0 HimalayaSingle, 1 HimalayaAlbum, 2 HimalayaAnchor, as refresh sets it. pages and
	 * page2 are the first and last album page loaded into the popup. curr and total are device
	 * progress in seconds.
	 */
	private int currentVolume = -1,page = 1,Album = 0,maxVolume = 0,curVolume=0,phonewidth,phoneheight,pages,total,curr;
	/**
	 * popwindow asks onCreateView to show the upgrade prompt once the view exists. isLike mirrors
	 * the last Like reply and decides between add and delete when the like button is pressed.
	 */
	private boolean popwindow = false,isLike = false;
	/**
	 * name and url describe the item playing now or about to play; they are set from the
	 * arguments, from refresh or from a popup click. AlbumTrackId is the same track id as
	 * albumTrackId, kept as text. listType and playResource are the fixed values sent with
	 * single-track commands.
	 */
	private String currentPlayRadiaName,currentPlayRadiaUrl,listType = "Single",playResource = "HimalayaSingle",name,url,AlbumTrackId,
				tmDevice, androidId, tmPhone, tmSerial,uniqueId,album_id;
	/**
	 * signNumber decides what getLastPlayTracks and hand do with a fetched page: 1 plays the
	 * device's track on the phone, 2 goes to the previous track, 3 to the next, and 4 plays a
	 * track chosen here. urlnumber does the same job for getBatchTracks. arg2 is a track number
	 * within an album. Query decides how a Query reply is parsed: 1 as a list page, 2 as the Like
	 * count.
	 */
	private int signNumber = 0,urlnumber = 0,total_count = -1,totalCount,TotalCount,page2, arg2,arg3,TYPE,
				currentTime,duration,total_page,playIndex,albumTrackId,albumTrackNo,TotalPage,Query;
	/**
	 * current is the stored Currentplay row, read before a previous, next or album play.
	 * currentplay_sec holds the track picked from the last fetched page until hand writes it to
	 * the database.
	 */
	private Currentplay current, currentplay_sec = new Currentplay();
	/**
	 * Stored station whose url matches the device's radio url, found by refresh; the radio
	 * previous, next and play buttons start from it.
	 */
	private BroadcastModel currentBroadcastModel;
	private ImageView likemusic,picture;
	private LinearLayout playModel,progress_view;
	private PopupWindow popupwindow;
	private MusicBottomAdapter bottomAdapter;
	private View customView,outlineView;
	private TextView music_type_name,music_type_number;
	private FrameLayout bamsourceButton;
	private CurrentplayDao currentplayDao;
	private MicroSmartApplication microApp;
	/**
	 * Track entries of the loaded album pages, index-aligned with listDatas.
	 */
	private List<RadioList> radioLists = new ArrayList<RadioList>();
	private List<RadioList> radioListsSec = new ArrayList<RadioList>();

	private DeviceNewStatusDao deviceNewStatusDao;
	private BroadcastDao broadcastDao;
	/**
	 * Every stored broadcast station, loaded once in onCreateView; radio previous and next step
	 * through the stations in this order.
	 */
	private List<BroadcastModel> list = new ArrayList<BroadcastModel>();
	private MicroSmartApplication application;
	private String FLAG = null;
	private int count;
	private Toast toast;
	private XmPlayerManager mPlayerManager;
	AudioManager audioManager;
	ActivityManager myManager;
	List<ActivityManager.RunningServiceInfo> runningService;
	/**
	 * Tracks of the last fetched page or batch; hand passes this list to playList together with an
	 * index into it.
	 */
	private List<Track> trackList = new ArrayList<>();
	/**
	 * False while the user drags a progress bar, so onPlayProgress does not move ximaSeekBar under
	 * the finger.
	 */
	private boolean mUpdateProgress = true;

	/**
	 * Held in a static field, so the last listener set here is shared by every instance of this
	 * fragment.
	 */
	private static OnMusicLikeChange likeChange;
	public static void setOnLikeChange(OnMusicLikeChange likeChange) {
		MusicFragment.likeChange = likeChange;
	}
	/**
	 * Registers the player listener as soon as the fragment is created, before any view exists,
	 * and onDestroy removes it. Its callbacks use views, so they rely on onCreateView having run.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		microApp = MicroSmartApplication.getInstance();
		mPlayerManager = XmPlayerManager.getInstance(context);
		mPlayerManager.addPlayerStatusListener(mPlayerStatusListener);
	}

	/**
	 * Builds the screen and then takes one of four paths chosen by the "model" argument. 1 redraws
	 * what is playing now, 2 starts an online station on the device, and 3 starts a local track on
	 * the device. Any other value, including a missing one, plays the Ximalaya item passed in by
	 * Album, on the device or on the phone. The like-state query follows 800 ms later.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.musicfragment, null);
		// Reads the caller's arguments. album_id, when present, lets playMobilRadio skip parsing
		// the album id out of the device path.
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
			TYPE = bundle.getInt("TYPE");
			FLAG = bundle.getString("FLAG");
			trackList = (List<Track>) bundle.getSerializable("albumList");
			playIndex= bundle.getInt("playIndex");
			album_id= bundle.getString("album_id");
		}

		wifiDevicesDao = new WifiDevicesDao(context);
		// Looks the device up by uid and the logged-in user id; when that finds nothing, the
		// application's current device is used instead.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, microApp.getU_id());
		phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);   /***查询出当前正在运行的服务信息***/   
		// Snapshot of up to 100 running services, taken once; it is the kind of list that isWorked
		// scans.
		runningService = myManager.getRunningServices(100);
		jnAction = new JNAction(context);
		broadcastDao = new BroadcastDao(context);
		deviceNewStatusDao = new DeviceNewStatusDao(context);
		currentplayDao = new CurrentplayDao(context);
		application =MicroSmartApplication.getInstance();
		// A uid seen for the first time defaults to 2, so playback starts on the device rather
		// than on the phone.
		if(application.yunMap.get(uid)==null){
			application.yunMap.put(uid, 2);
		}
		list = broadcastDao.selectAllBroadcastModelList();
		// Phone stream volume range and current level, read once. The max-volume button and the
		// phone branch of DimingSeekbarListener both cap the volume at maxVolume.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (wifiDevice == null) {
			wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
		}
		// The popup list view is built once per view and shown again on each press of the list
		// button.
		customView = LayoutInflater.from(context).inflate(R.layout.music_bottom, null);
		popupwindow = new PopupWindow(customView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		popupwindow.setAnimationStyle(R.style.mypopwindow_anim);
		View layout = getActivity().getLayoutInflater().inflate(R.layout.custom, (ViewGroup) view.findViewById(R.id.llToast));
		LinearLayout textheight = (LinearLayout) layout.findViewById(R.id.textheight);
		// Sizes the mode toast from a 1136-pixel design height. On a 1920-pixel screen the bar is
		// 1920 × 90 / 1136 = 152 pixels high, and the toast sits 1920 × 100 / 1136 = 169 pixels
		// from the top.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,phoneheight*90/1136);
		textheight.setLayoutParams(params);
		modelText = (TextView) layout.findViewById(R.id.modelText);
		toast = new Toast(context);
		toast.setGravity(Gravity.TOP, 0, phoneheight*100/1136);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		wifiDevicesDao = new WifiDevicesDao(context);
		// Drops a receiver left over from an earlier view before registering a new one, so this
		// fragment keeps at most one receiver registered.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, "MusicFragment");
		// initLayout binds every view that the paths below use, so it has to run before them.
		initLayout();
		TelephonyManager tm = (TelephonyManager) getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with an empty string turns a null id into the text "null", so the hashCode
		// calls below cannot fail on null. The UUID takes the android id hash as its high 64 bits.
		// Its low bits are the device id hash shifted up 32 bits and ORed with the serial hash.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(),((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		uniqueId = deviceUuid.toString();
		if(application.yunMap.get(uid)==1){
			picture.setImageResource(R.drawable.yunmusic);
		}
		int model = bundle.getInt("model",-1);
		if(model==1){
			playModel.setVisibility(View.VISIBLE);
			if(application.yunMap.get(uid)==2){
				seekBar.setVisibility(View.VISIBLE);
				ximaSeekBar.setVisibility(View.GONE);
				// Asks the device for its progress and then redraws from the stored status.
				// refresh sets deviceStatus and musicStatus, which the check below reads.
				searchCurrentProgress();
				refresh();
				// When the device holds a stopped Ximalaya item, the stored name is shown.
				// HimalayaPlayType 1001 shows HimalayaName; 1002 and 1003 show AlbumTrackName.
				// These match the single, anchor and album restarts in onClick.
				if(PlayResource!=null&&("HimalayaSingle".equalsIgnoreCase(PlayResource)||"HimalayaAlbum".equalsIgnoreCase(PlayResource)||"HimalayaAnchor".equalsIgnoreCase(PlayResource))){
					if(musicStatus==3){//表示为停止
						if(deviceStatus.getHimalayaName()!=null&&deviceStatus.getHimalayaPath()!=null){
							if(deviceStatus.getHimalayaPlayType()==1001){
								now_music_name_tv.setText(deviceStatus.getHimalayaName());
							}else if(deviceStatus.getHimalayaPlayType()==1002){
								now_music_name_tv.setText(deviceStatus.getAlbumTrackName());
							}else if(deviceStatus.getHimalayaPlayType()==1003){
								now_music_name_tv.setText(deviceStatus.getAlbumTrackName());
							}
						}
					}
				}
			}else if(application.yunMap.get(uid)==1){
				//查询存储的歌曲名称
				seekBar.setVisibility(View.GONE);
				ximaSeekBar.setVisibility(View.VISIBLE);
				curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);//获取手机当前音量
				// Phone mode restores name, url and track number from the row saved for this
				// device and user, so the handover and the previous and next code can use them.
				Currentplay currentplay = currentplayDao.searchCurrent(wifiDevice.getUid(), wifiDevice.getUsername());
				if (currentplay != null) {
					name = currentplay.getTitle();
					url = currentplay.getPlay_url_64();
					arg2 = currentplay.getArg2();
				}
				// The screen mirrors the phone player's state at once. When it is playing, the
				// disc animation starts; otherwise the title of the current sound (track, schedule
				// or radio) is shown with the paused icons.
				if(mPlayerManager.isPlaying()){
					musicplay.setImageResource(R.drawable.cloud_play);
					if (isFirst) {
						Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
						LinearInterpolator lin = new LinearInterpolator();
						operatingAnim.setInterpolator(lin);
						icon.startAnimation(operatingAnim);
						isFirst = false;
					}
					icon.setImageResource(R.drawable.music_animation);
					// Phone volume is shown as volume × 6. Volume 10 shows as 60, and releasing
					// the bar there sets 60 / 6 = 10.
					music_seekbar.setProgress(curVolume*6);
				}else{
					String title = "";
					PlayableModel info = mPlayerManager.getCurrSound();
					if (info != null) {
						if (info instanceof Track) {
							Track track = (Track) info;
							title = track.getTrackTitle();
						} else if (info instanceof Schedule) {
							title = ((Schedule) info).getRelatedProgram().getProgramName();
						} else if (info instanceof Radio) {
							Radio radio = (Radio) info;
							title = radio.getRadioName();
						}
					}
					now_music_name_tv.setText(title);
					isFirst = true;
					icon.clearAnimation();
					icon.setImageResource(R.drawable.music_animation2);
					musicplay.setImageResource(R.drawable.cloud_pause);
					music_seekbar.setProgress(curVolume*6);
				}
			}
		}else if(model == 2){
			//表示点击了在线电台
			seekBar.setVisibility(View.VISIBLE);
			ximaSeekBar.setVisibility(View.GONE);
			// Starts the station named in the arguments on the device; refresh fills in the view
			// once the device reports its new state.
			String radioName = bundle.getString("radioName");
            String radioUrl = bundle.getString("radioUrl");
			// sessionId stays 0 unless SocketModel.getModel reports 2 for this device, in which
			// case the application's session id goes into the command. Every command in this class
			// works the session id out the same way, just before building.
			int sessionId = 0;
			if(SocketModel.getModel(context, wifiDevice.getUid())==2){
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			byte[] dm = base.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 2, 1, radioUrl, radioName, "Single", "OnlineRadio",0, 0, "", 0, 0);
            jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice,"MusicFragment",true,4);
		}else if(model==3){//点击本地音乐
			seekBar.setVisibility(View.VISIBLE);
			ximaSeekBar.setVisibility(View.GONE);
			String names = bundle.getString("name");
			String path = bundle.getString("path");
			PlayResource = bundle.getString("musicType");
			// Nothing is sent unless both name and path came in; otherwise the screen keeps
			// showing the earlier state.
			if(names!=null&&path!=null){
				playModel.setVisibility(View.INVISIBLE);
				progress_bar.setVisibility(View.VISIBLE);
				// Stops the progress tick and shows 00:00 while the new track loads; a later
				// progress report restarts the tick.
				mHandler.removeMessages(30);
				time1.setText("00:00");
				int sessionId = 0;
				if(SocketModel.getModel(context, wifiDevice.getUid())==2){
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				byte[] jn = base.getMusicControlZCL(wifiDevice.getUid(),sessionId, 2, 1, path, CYCLEMODEL, names, PlayResource);
				jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice,"MusicFragment",true,4);
			}
		}else {
			Album = bundle.getInt("Album", -1);
			// List positions arrive 0-based, while arg2 is kept 1-based: position 4 gives arg2 5,
			// and a missing position gives 0.
			arg2 = bundle.getInt("arg2",-1)+1;
			name = bundle.getString("name");
			url = bundle.getString("url");
			AlbumTrackId = bundle.getString("AlbumTrackId");
			duration = bundle.getInt("duration",-1);
			// Integer.parseInt throws NumberFormatException on an id that is not a whole number.
			if(AlbumTrackId!=null){
				albumTrackId = Integer.parseInt(AlbumTrackId);
			}
			// Device mode hands the item to playYunDuoRadio. Phone mode first saves a Currentplay
			// row and then fetches and plays the item with playMobilRadio.
			if(application.yunMap.get(uid) == 2){
				seekBar.setVisibility(View.VISIBLE);
				ximaSeekBar.setVisibility(View.GONE);
				playYunDuoRadio();
			}else if(application.yunMap.get(uid) == 1){
				progress_bar.setVisibility(View.VISIBLE);
				playModel.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.GONE);
				ximaSeekBar.setVisibility(View.VISIBLE);
				// Album items are saved with arg2 - 1, which is the 0-based position again. The
				// resource comes from the url: a url containing "zhubo" becomes HimalayaAnchor,
				// and one containing "albums" becomes HimalayaAlbum.
				if (Album == 1||Album == 2) {//表示可能是专辑的
					Currentplay currentplay = new Currentplay();
					currentplay.setAlbumTrackId(albumTrackId);
					currentplay.setAlbumTrackUrl(url);
					if (url.contains("zhubo")) {
						currentplay.setPlayResource("HimalayaAnchor");
					} else if (url.contains("albums")) {
						currentplay.setPlayResource("HimalayaAlbum");
					}
					currentplay.setAlbumTrackName(name);
					currentplay.setArg2(arg2 - 1);
					currentplay.setDuration(duration);
					currentplay.setUid(wifiDevice.getUid());
					currentplay.setUsername(wifiDevice.getUsername());
					currentplayDao.insCurrentplay(currentplay);
					playMobilRadio();
				} else if (Album == 0) {//表示可能是单曲的
					// Singles are saved with the 1-based arg2 and with their play url in
					// play_url_64.
					Currentplay currentplay = new Currentplay();
					currentplay.setArg2(arg2);
					currentplay.setPlay_url_64(url);
					currentplay.setTitle(name);
					currentplay.setPlayResource("HimalayaSingle");
					currentplay.setDuration(duration);
					currentplay.setAlbumTrackId(albumTrackId);
					currentplay.setUid(wifiDevice.getUid());
					currentplay.setUsername(wifiDevice.getUsername());
					currentplayDao.insCurrentplay(currentplay);
					playMobilRadio();
				}
			}
		}
		// 800 ms after the view is built, message 2 asks whether the current track is in the Like
		// list; the reply sets the like icon.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				statusListenHandler.sendEmptyMessage(2);
			}
		}, 800);
		// playYunDuoRadio sets popwindow when the firmware is too old for album playback. The
		// prompt is shown here once, and the flag is cleared.
		if(popwindow){
			PromptPopUtil.getInstance().showPromptPop(getActivity(),
					getString(R.string.rush_to_upgrade),
					getString(R.string.str_ok),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PromptPopUtil.getInstance().dismissPop();
						}
					});
			popwindow = false;
		}
		return view;
	}


	/**
	 * Sends the current Ximalaya item to the device; nothing is sent while url or name is null.
	 * Albums and anchors go as an "Album" command carrying arg2 and albumTrackId. They need
	 * firmware that passes StringUtil.isOldVersion against 2.0.1; otherwise popwindow is set, the
	 * view is redrawn and nothing is sent. Singles go as a single command with their duration and
	 * are also saved as the current Currentplay row.
	 */
	private void playYunDuoRadio(){
		int sessionId = 0;
		if(SocketModel.getModel(context, wifiDevice.getUid())==2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		Currentplay currentplay = new Currentplay();
		if(url!=null&&name!=null){
			byte[] jn =null;
			if (Album==1){
				String firmwareVersion = wifiDevice.getFirmwareVersion();
				if (!StringUtil.isOldVersion(firmwareVersion,"2.0.1")){
					popwindow=true;
					//版本过低，提示升级
					refresh();
					return;
				}
				jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 4, 1,  url, name, "Album","HimalayaAlbum",arg2, albumTrackId, "", 0, 0);
			}else if(Album==2){
				String firmwareVersion = wifiDevice.getFirmwareVersion();
				if (!StringUtil.isOldVersion(firmwareVersion,"2.0.1")){
					popwindow=true;
					//版本过低，提示升级
					refresh();
					return;
				}
				jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 4, 1,  url, name, "Album","HimalayaAnchor",arg2,albumTrackId, "", 0, 0);
			}else if(Album==0){
				jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 2, 1, url, name, listType, playResource,0,albumTrackId, "", 0, duration);
				currentplay.setArg2(arg2);
				currentplay.setPlay_url_64(url);
				currentplay.setTitle(name);
				currentplay.setPlayResource("HimalayaSingle");
				currentplay.setDuration(duration);
				currentplay.setAlbumTrackId(albumTrackId);
				currentplay.setUid(wifiDevice.getUid());
				currentplay.setUsername(wifiDevice.getUsername());
				currentplayDao.insCurrentplay(currentplay);
			}
			jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice,"MusicFragment",true,4);
		}
	}
	/**
	 * Plays the current Ximalaya item on the phone. Albums and anchors fetch the ten-track page
	 * around AlbumTrackId with sign 4; singles fetch the one track by id with urlNumber 4. The
	 * playList call itself happens in hand when the fetch returns, while the animation and volume
	 * bar are set at once.
	 */
	private void playMobilRadio(){
		// An empty url or name skips the fetch, but the animation and volume steps below still
		// run.
		if("".equals(url)||"".equals(name));
		else if(Album==1||Album==2){
			current = currentplayDao.searchCurrent(wifiDevice.getUid(),wifiDevice.getUsername());
			// The album id comes from the arguments when given. Otherwise it is parsed from the
			// device's HimalayaPath, which needs deviceStatus to be set.
			if(album_id!=null){
				getLastPlayTracks(album_id,AlbumTrackId,4);
			}else{
				getLastPlayTracks(DateUtil.getAlbumId(deviceStatus.getHimalayaPath()),AlbumTrackId,4);
			}
		}else if(Album==0){
			getBatchTracks(albumTrackId, 4);
		}
		// isFirst stops the rotation from being restarted while it already runs. The first playing
		// state starts it and clears isFirst, and pause and stop paths set isFirst back to true.
		// The same pattern recurs throughout this class.
		if(isFirst){
			Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
			LinearInterpolator lin = new LinearInterpolator();
			operatingAnim.setInterpolator(lin);
			icon.startAnimation(operatingAnim);
			isFirst = false;
		}
		icon.setImageResource(R.drawable.music_animation);
		curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		music_seekbar.setProgress(curVolume*6);
	}

	/**
	 * Fetches track details for one id from the Ximalaya service and acts on them by urlNumber. 1
	 * asks the device whether the track's play url is liked, 2 adds the track to the Like list, 3
	 * deletes it, and 4 plays the batch on the phone through hand. Album and anchor tracks take
	 * this route for Like commands because their entry uses the fetched play url.
	 */
	private void getBatchTracks(int track_ids,int urlNumber){
		// The mode is kept in a field because the callback reads it later. A second call made
		// before the first returns replaces it, and the first result is then handled with the
		// second mode.
		urlnumber=urlNumber;
		Map<String, String> map = new HashMap<String, String>();
		map.put("ids", track_ids + "");
		CommonRequest.getBatchTracks(map,new IDataCallBack<BatchTrackList>() {
			@Override
			public void onSuccess(BatchTrackList batchTrackList) {
				trackList = batchTrackList.getTracks();
				if (trackList!=null&&trackList.size()>0){
					int sessionId = 0;
					if(SocketModel.getModel(context, wifiDevice.getUid())==2){
						sessionId = MicroSmartApplication.getInstance().getSessionId();
					}
					if (urlnumber==1){
						byte[] jn = base.getQueryPath(wifiDevice.getUid(),sessionId, "Like", trackList.get(0).getPlayUrl64());
						jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "MusicFragment", true, 4);
					}else if (urlnumber==2){
						ManageListData dataListData = new ManageListData();
						dataListData.setDuration(0);
						dataListData.setName(deviceStatus.getAlbumTrackName());
						dataListData.setPath(trackList.get(0).getPlayUrl64());
						dataListData.setResourceType(deviceStatus.getPlayResource());
						// DecimalFormat("0") rounds TotalProgress half to even: 213.6 becomes 214
						// and 212.5 becomes 212. parseInt then turns that text into the stored
						// duration.
						DecimalFormat format = new DecimalFormat("0");
						int time = Integer.parseInt(format.format(deviceStatus.getTotalProgress()));
						dataListData.setDuration(time);
						datas.add(dataListData);
						byte[] jn = base.getManageList(wifiDevice.getUid(),sessionId, 1, "Like", "", 0, 0, datas);
						jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "MusicFragment", true, 4);
						datas.clear();
					}else if (urlnumber==3){
						ManageListData dataListData = new ManageListData();
						dataListData.setDuration(0);
						dataListData.setName(deviceStatus.getAlbumTrackName());
						dataListData.setPath(trackList.get(0).getPlayUrl64());
						dataListData.setResourceType(deviceStatus.getPlayResource());
						datas.add(dataListData);
						byte[] jn = base.getManageList(wifiDevice.getUid(),sessionId, 3,"Like", "Single", 0, 0, datas);
						jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "MusicFragment", true, 4);
						datas.clear();
					}else if (urlnumber==4){
						Message message = new Message();
						message.arg1 = 2;
						if (hand != null) {
							hand.sendMessage(message);
						}
					}
					// urlnumber is reset only when tracks came back; an empty result leaves it
					// set.
					urlnumber=0;
				}
			}
			@Override
			public void onError(int errorCode, String message) {
				showRequestError();
			}
		});
	}

	/**
	 * Fetches the ten-track album page that contains track_id, picks one track from it by sign and
	 * posts to hand. hand gets arg1 0 when the album has tracks and arg1 1 when its total count is
	 * 0. Each index is brought into the page by taking 10 off until it is 9 or less.
	 */
	private void getLastPlayTracks(String album_id,String track_id,int sign){
		signNumber = sign;
		Map<String, String> map = new HashMap<String, String>();
		map.put("album_id", album_id);
		map.put("track_id", track_id);
		// The page size is set on the shared CommonRequest instance, so it also applies to later
		// requests that do not set their own.
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getLastPlayTracks(map,new IDataCallBack<LastPlayTrackList>() {
			@Override
			public void onSuccess(LastPlayTrackList lastPlayTrackList) {
				// hand is null after onDestroy, so a reply that arrives later is dropped.
				if (hand == null) {
					return;
				}
				if (lastPlayTrackList != null) {
					total_count = lastPlayTrackList.getTotalCount();
					trackList = lastPlayTrackList.getTracks();
					Track track = null;
					// The playing track: albumTrackNo 23 gives j = 22, reduced to 2, the third
					// entry of its page.
					if (signNumber == 1) {//播放中的歌曲
						int j = deviceStatus.getAlbumTrackNo() - 1;
						while (j > 9) {
							j -= 10;
						}
						track = trackList.get(j);
					} else if (signNumber == 2) {//上一首歌曲
						int j = current.getArg2() - 2;
						while (j > 9) {
							j -= 10;
						}
						track = trackList.get(j);
					} else if (signNumber == 3) {//下一首歌曲
						int j = current.getArg2();
						while (j > 9) {
							j -= 10;
						}
						track = trackList.get(j);
					}else if (signNumber == 4) {
						arg2 = arg2-1;
						while (arg2 > 9) {
							arg2 -= 10;
						}
						track = trackList.get(arg2);
					}
					// currentplay_sec is replaced only when the album has tracks. With a total
					// count of 0, arg1 1 makes hand show the last-one message.
					if (total_count > 0) {
						currentplay_sec = new Currentplay();
						currentplay_sec.setTitle(track.getTrackTitle());
						currentplay_sec.setPlay_url_64(track.getPlayUrl64());
						currentplay_sec.setAlbumTrackId((int) track.getDataId());
						currentplay_sec.setDuration(track.getDuration());
						Message message = new Message();
						message.arg1 = 0;
						hand.sendMessage(message);
					} else {
						Message message = new Message();
						message.arg1 = 1;
						hand.sendMessage(message);
					}
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				showRequestError();
			}
		});
	}

	/**
	 * Posts through hand so the spinner and the network toast are handled on the main thread; once
	 * onDestroy nulls hand, errors are dropped.
	 */
	private void showRequestError() {
		if (hand != null) {
			hand.post(new Runnable() {
				@Override
				public void run() {
					progress_bar.setVisibility(View.INVISIBLE);
					ToastUtil.showToast(context, R.string.check_wifi);
				}
			});
		}
	}
	/**
	 * Finishes phone playback after a page fetch. With arg1 0 it acts on signNumber. 1 saves the
	 * device's track as a new Currentplay row and starts the page at its index. 2 and 3 change the
	 * stored track number by -1 or +1 and step the player back or forward. 4 updates the row and
	 * starts the page at arg2. Afterwards the spinner hides and the playing icons show. arg1 1
	 * reports the end of the album, and arg1 2 plays a fetched batch from its first track.
	 */
	private Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				if (msg.arg1 == 0) {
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
						if (currentplay_sec.getPlay_url_64()!=null){
							int j = deviceStatus.getAlbumTrackNo()-1;
							while (j>9){
								j-=10;
							}
							mPlayerManager.playList(trackList,j);
						}
						deviceStatus = null;
					}
					if(signNumber == 2){
						currentplayDao.updCurrentplayNo(wifiDevice.getUsername(),wifiDevice.getUid(),current.getArg2() -1,currentplay_sec.getAlbumTrackId(),
								currentplay_sec.getTitle(),currentplay_sec.getPlay_url_64(),currentplay_sec.getDuration());
						mPlayerManager.playPre();
					}
					// The next track's number is saved only when the album has tracks, but
					// playNext is called either way.
					if(signNumber==3){
						if (total_count>0){
							currentplayDao.updCurrentplayNo(wifiDevice.getUsername(),wifiDevice.getUid(),current.getArg2() +1,currentplay_sec.getAlbumTrackId(),
									currentplay_sec.getTitle(),currentplay_sec.getPlay_url_64(),currentplay_sec.getDuration());
						}
						mPlayerManager.playNext();
					}
					if(signNumber==4){
						 currentplayDao.updCurrentplayNo(wifiDevice.getUsername(),wifiDevice.getUid(),current.getArg2() +1,currentplay_sec.getAlbumTrackId(),
								currentplay_sec.getTitle(),currentplay_sec.getPlay_url_64(),currentplay_sec.getDuration());
						if (currentplay_sec.getPlay_url_64()!=null){
							mPlayerManager.playList(trackList,arg2);
						}
					}
					progress_bar.setVisibility(View.INVISIBLE);
					if (isFirst) {
						Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
						LinearInterpolator lin = new LinearInterpolator();
						operatingAnim.setInterpolator(lin);
						icon.startAnimation(operatingAnim);
						isFirst = false;
					}
					musicplay.setImageResource(R.drawable.cloud_play);
					icon.setImageResource(R.drawable.music_animation);
				}else if(msg.arg1==1){//播放列表为空播放结束了
					// A total count of 0 means the album returned no tracks; any other value that
					// reaches this branch shows nothing.
					if (total_count==0){
						progress_bar.setVisibility(View.INVISIBLE);
						Toast.makeText(context,getString(R.string.lastOne),Toast.LENGTH_SHORT).show();
					}
				}else if(msg.arg1==2){
					// Plays a batch fetched by getBatchTracks with urlNumber 4, from its first
					// track.
					mPlayerManager.playList(trackList,0);
				}
		}
	};
	/**
	 * Updates the popup list on the main thread. arg1 0 shows the loaded album pages with the
	 * album's total count. 1 puts the page fetched by a pull-down in front, marks the playing
	 * title again and scrolls to the top. 2 shows the stored stations with their count. 3 shows
	 * the single row, marked, with no count. 4 passes the clicked row index from what to
	 * removeOtherSe.
	 */
	private Handler handled = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			   int what = msg.what;
				if (msg.arg1 == 0) {//表示电台的节目列表
					bottomAdapter.setList(listDatas);
					music_type_number.setText("("+totalCount+")");
				}else if(msg.arg1 ==1 ){//下拉加载上一页
					// Prepending both lists keeps radioLists and listDatas index-aligned; the
					// buffers are then cleared, so the next pull-down starts empty.
					radioLists.addAll(0,radioListsSec);
					listDatas.addAll(0, listDatasSec);
					if(currentName!=null){
						for(int j = 0;j<listDatas.size();j++){
							if(currentName.equals(listDatas.get(j).getName())){
								bottomAdapter.removeOtherSe(j);
								break;
							}
						}
					}
					bottomAdapter.setList(listDatas);
					musiclist.setSelection(0);
					radioListsSec.clear();//清空之前所有的数据
					listDatasSec.clear();
				}else if (msg.arg1 == 2) {//表示在线电台的列表
					bottomAdapter.setList(listDatasRadio);
					music_type_number.setText("("+listDatasRadio.size()+")");
				}else if(msg.arg1==3){
					bottomAdapter.setList(listDatas);
					bottomAdapter.removeOtherSe(0);
					music_type_number.setText("");
				}else if(msg.arg1==4){
					bottomAdapter.removeOtherSe(what);
					bottomAdapter.notifyDataSetChanged();
				}
		}
	};

	/**
	 * Asks the device for its playback progress. MyReceiver's progress branch then sets curr and
	 * total and starts or stops the tick according to musicStatus.
	 */
	private void searchCurrentProgress(){
		int sessionId = 0;
		if(SocketModel.getModel(context, wifiDevice.getUid())==2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = base.getProgressStatus(wifiDevice.getUid(),sessionId);
		jnAction.jnControl(JsCmdHead.RESPROGRESSSTATUS, jn, wifiDevice, "MusicFragment", true, 4);
	}
	/**
	 * Text view inside the mode toast; the cycle-mode button sets its text before showing the
	 * toast.
	 */
	private TextView modelText;
	/**
	 * Binds the views of the inflated layout, wires the click and seek listeners and fills the
	 * play-mode list. It needs view to be inflated and must run before any code that uses these
	 * widgets.
	 */
	@SuppressLint("NewApi")
	private void initLayout() {
		likemusic = (ImageView) view.findViewById(R.id.likemusic);
		likemusic.setOnClickListener(this);
		musicModel = (ImageView) view.findViewById(R.id.musicModel);
		musicModel.setOnClickListener(this);
		musicSource = (TextView) view.findViewById(R.id.musicSource);
		musicSource.setOnClickListener(this);
		progress_view = (LinearLayout)view.findViewById(R.id.progress_view);
		time1 = (TextView) view.findViewById(R.id.time1);
    	time2 = (TextView) view.findViewById(R.id.time2);
    	seekBar = (SeekBar) view.findViewById(R.id.seekBar);
		ximaSeekBar= (SeekBar)view. findViewById(R.id.ximaSeekBar);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,phoneheight*35/1136);
    	params.gravity = Gravity.LEFT;
    	// Device progress bar. Its progress is in seconds, because refresh and the progress
    	// replies set its max to the track length.
    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mUpdateProgress = false;
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
                    //发送socket
						 double assignProgress = seekBar.getProgress();
							// On release, the new position in seconds is sent to the device, and
							// the progress-control reply restarts the tick from there.
							// mUpdateProgress goes back to true right after sending, without
							// waiting for the reply.
							int sessionId = 0;
							if(SocketModel.getModel(context, wifiDevice.getUid())==2){
								sessionId = MicroSmartApplication.getInstance().getSessionId();
							}
							byte[] jn = base.getProgressControl(wifiDevice.getUid(),sessionId,assignProgress);
							jnAction.jnControl(JsCmdHead.RESPROGRESSCONTROL, jn, wifiDevice, "MusicFragment", true, 4);
							mUpdateProgress = true;
                    
			}
    	});
    	// Phone progress bar in percent: with a max of 100, releasing at 50 seeks the player to
    	// 0.5 of the track.
    	ximaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				mUpdateProgress = false;
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
                	mPlayerManager.seekToByPercent((float)seekBar.getProgress() /seekBar.getMax());
					mUpdateProgress = true;
			}
    	});
		playModel = (LinearLayout) view.findViewById(R.id.playModel);
		playModel.setOnClickListener(this);
		picture = (ImageView) view.findViewById(R.id.picture);
		muischost = (LinearLayout) view.findViewById(R.id.muischost);
		muischost.setOnClickListener(this);
		icon = (ImageView) view.findViewById(R.id.icon);
		progress_bar = (LinearLayout) view.findViewById(R.id.progress_bar);
		music_seekbar = (SeekBar) view.findViewById(R.id.music_seekbar);
		music_seekbar.setOnSeekBarChangeListener(new DimingSeekbarListener());
		now_music_name_tv = (TextView) view.findViewById(R.id.now_music_name_tv);
		last_music = (ImageView) view.findViewById(R.id.last_music);
		last_music.setOnClickListener(this);
		musicplay = (ImageView) view.findViewById(R.id.musicplay);
		musicplay.setOnClickListener(this);
		next_music = (ImageView) view.findViewById(R.id.next_music);
		next_music.setOnClickListener(this);
		music_volumn_mute = (ImageView) view.findViewById(R.id.music_volumn_mute);
		music_volumn_mute.setOnClickListener(this);
		music_volumn_max = (ImageView) view.findViewById(R.id.music_volumn_max);
		music_volumn_max.setOnClickListener(this);
		outline = (LinearLayout) view.findViewById(R.id.outline);
		outlineView = view.findViewById(R.id.outlineView);
		error_tips = (TextView) view.findViewById(R.id.error_tips);
		model.add(new Simple(R.string.randomplay, R.drawable.random_play));
		model.add(new Simple(R.string.orderplay, R.drawable.repeat));
		model.add(new Simple(R.string.singlecycle, R.drawable.one_repeat));
		model.add(new Simple(R.string.singleplay, R.drawable.signalplay));
	}

	/**
	 * Sets Query to 2 before sending, so MyReceiver reads the reply's TotalCount as the Like count
	 * and passes it to handler message 2.
	 */
	private void searchLiked(){
		Query = 2;
		int sessionId = 0;
		if(SocketModel.getModel(context, wifiDevice.getUid())==2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = base.getManageList(wifiDevice.getUid(),sessionId, 4, "Like", "", 1, 4, datas);
		jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "MusicFragment", true, 4);
	}
	/**
	 * Handles every button on the screen and in the popup. Device-mode actions reread deviceStatus
	 * from the database before acting, then split by resource into Ximalaya items, online radio
	 * and local music. Several branches set musicStatus before the device replies; refresh later
	 * replaces it with the state the device reports.
	 */
	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivTitleBtnLeft://返回
				// Goes back one fragment and shows the source button again.
				getFragmentManager().popBackStack();
				bamsourceButton.setVisibility(View.VISIBLE);
				break;
			case R.id.musicplay://播放按钮
				// In device mode, musicStatus picks the action. While playing, it sends Pause for
				// Ximalaya items, Stop for a station and a control with value 6 for local music.
				// While paused, it sends Continue, restarts the station or sends value 5. While
				// stopped, it restarts the stored item from the start.
				if(application.yunMap.get(uid)==2){
					if (musicStatus == 1) {//表示正在播放
						deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
						if(deviceStatus!=null){
							if("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
								if (name != null && url != null) {
									progress_bar.setVisibility(View.VISIBLE);
									outline.setVisibility(View.GONE);
									int sessionId = 0;
									if(SocketModel.getModel(context, wifiDevice.getUid())==2){
										sessionId = MicroSmartApplication.getInstance().getSessionId();
									}
									byte[] jn = null;
									if (Album==1||Album==2||Album==0){
										jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 1, -1, "", "", "", "", 0, 0, "Pause", 0, 0);
									}
									jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "MusicFragment", true, 4);
                                    musicStatus = 2;
								}
							}else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){
								//在线电台的
								musicStatus = 3;
								progress_bar.setVisibility(View.VISIBLE);
								if(currentBroadcastModel!=null){
									int sessionId = 0;
									if(SocketModel.getModel(context, wifiDevice.getUid())==2){
										sessionId = MicroSmartApplication.getInstance().getSessionId();
									}
									byte[] dm = base.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 1,-1, "", "",
											"", "", 0, 0, "Stop", 0, 0);
									jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, dm, wifiDevice,"MusicFragment",true,4);
								}
							}else{
								// Local music: a command is sent only when the device reports a
								// track name, and the play icon changes at once.
								if (deviceStatus.getMusicName() != null && !"".equals(deviceStatus.getMusicName())) {
									String musicPath =deviceStatus.getMusicPath();
									String musicName =deviceStatus.getMusicName();
									musicplay.setImageResource(R.drawable.cloud_pause);
									musicControl(1, 6,CYCLEMODEL, musicPath,musicName);
									musicStatus = 2;
								}
							}
						}
					} else if (musicStatus == 2) {//表示已暂停
						deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
						if(deviceStatus!=null){
							if("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
								if (name != null && url != null) {
									progress_bar.setVisibility(View.VISIBLE);
									int sessionId = 0;
									if(SocketModel.getModel(context, wifiDevice.getUid())==2){
										sessionId = MicroSmartApplication.getInstance().getSessionId();
									}
									if (Album==1||Album==2||Album==0){
										byte[] jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 1, -1, "", "", "", "", 0, 0, "Continue", 0, 0);
										jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "MusicFragment", true, 4);
										musicStatus = 1;
									}
								}
							}else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){
								//在线电台的
								musicStatus = 1;
								// A station is restarted by sending it again as a new resource,
								// using the stored station found by refresh; without one, only the
								// spinner shows.
								progress_bar.setVisibility(View.VISIBLE);
								if(currentBroadcastModel!=null){
									int sessionId = 0;
									if(SocketModel.getModel(context, wifiDevice.getUid())==2){
										sessionId = MicroSmartApplication.getInstance().getSessionId();
									}
									byte[] dm = base.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel.getBroadcast(),
											"Single","OnlineRadio", 0, 0, "", 0, 0);
									jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice,"MusicFragment",true,4);
								}
							}else{
								if (deviceStatus.getMusicName() != null && !"".equals(deviceStatus.getMusicName())) {
									String musicPath =deviceStatus.getMusicPath();
									String musicName =deviceStatus.getMusicName();
									musicplay.setImageResource(R.drawable.cloud_pause);
									musicControl(1, 5,CYCLEMODEL, musicPath,musicName);
									musicStatus = 1;
								}
							}
						}
					}else if(musicStatus==3){
						// Stopped: the Ximalaya item is sent again according to HimalayaPlayType.
						// 1001 goes as a single with its total length, 1002 as an anchor album and
						// 1003 as an album; both album types use the stored track number and id.
						// Album types need firmware that passes the 2.0.1 check; otherwise the
						// upgrade prompt shows and nothing is sent.
						deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
						if(deviceStatus!=null) {
							if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
								if (deviceStatus.getHimalayaName() != null && deviceStatus.getHimalayaPath() != null) {
									progress_bar.setVisibility(View.VISIBLE);
									byte[] jn = null;
									int sessionId = 0;
									if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
										sessionId = MicroSmartApplication.getInstance().getSessionId();
									}
									if (deviceStatus.getHimalayaPlayType() == 1001) {
										jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 2, 1, deviceStatus.getHimalayaPath(), deviceStatus.getHimalayaName(),
												listType, playResource, 0, 0, "", 0, (int)deviceStatus.getTotalProgress());
									} else if (deviceStatus.getHimalayaPlayType() == 1002) {
										String firmwareVersion = wifiDevice.getFirmwareVersion();
										if (!StringUtil.isOldVersion(firmwareVersion,"2.0.1")){
											PromptPopUtil.getInstance().showPromptPop(context,
													getString(R.string.rush_to_upgrade),
													getString(R.string.str_ok),
													new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															PromptPopUtil.getInstance().dismissPop();
														}
													});
											return;
										}
										jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 4, 1, deviceStatus.getHimalayaPath(), deviceStatus.getAlbumTrackName(),
												"Album", "HimalayaAnchor", deviceStatus.getAlbumTrackNo(), deviceStatus.getAlbumTrackId(), "", 0, 0);
									} else if (deviceStatus.getHimalayaPlayType() == 1003) {
										String firmwareVersion = wifiDevice.getFirmwareVersion();
										if (!StringUtil.isOldVersion(firmwareVersion,"2.0.1")){
											PromptPopUtil.getInstance().showPromptPop(context,
													getString(R.string.rush_to_upgrade),
													getString(R.string.str_ok),
													new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															PromptPopUtil.getInstance().dismissPop();
														}
													});
											return;
										}
										jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 4, 1, deviceStatus.getHimalayaPath(), deviceStatus.getAlbumTrackName(),
												"Album", "HimalayaAlbum", deviceStatus.getAlbumTrackNo(), deviceStatus.getAlbumTrackId(), "", 0, 0);
									}
									jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice, "MusicFragment", true, 4);
									musicStatus = 1;
								}
							}else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){
								//在线电台的
								musicStatus = 1;
								progress_bar.setVisibility(View.VISIBLE);
								if(currentBroadcastModel!=null){
									int sessionId = 0;
									if(SocketModel.getModel(context, wifiDevice.getUid())==2){
										sessionId = MicroSmartApplication.getInstance().getSessionId();
									}
									byte[] dm = base.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel.getBroadcast(),
											"Single", "OnlineRadio",0, 0, "", 0, 0);
									jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice,"MusicFragment",true,4);
								}
							}else {
								if (deviceStatus.getMusicName() != null && !"".equals(deviceStatus.getMusicName())) {
									String musicPath = deviceStatus.getMusicPath();
									String musicName = deviceStatus.getMusicName();
									musicplay.setImageResource(R.drawable.cloud_pause);
									// Local music restarts by resending the track as a resource
									// with value 1.
									musicControl(2, 1, CYCLEMODEL, musicPath, musicName);
									musicStatus = 1;
								}
							}
						}
					}
				}else if(application.yunMap.get(uid)==1){
					// Phone mode toggles the Ximalaya player directly. The icons change at once,
					// and the player listener's callbacks set them again when the player reports.
					if(mPlayerManager.isPlaying()){
						mPlayerManager.pause();
						isFirst = true;
						icon.clearAnimation();
						icon.setImageResource(R.drawable.music_animation2);
						musicplay.setImageResource(R.drawable.cloud_pause);
					}else {
						mPlayerManager.play();
						musicplay.setImageResource(R.drawable.cloud_play);
						if (isFirst) {
							Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
							LinearInterpolator lin = new LinearInterpolator();
							operatingAnim.setInterpolator(lin);
							icon.startAnimation(operatingAnim);
							isFirst = false;
						}
						icon.setImageResource(R.drawable.music_animation);
					}
				}
				break;
			case R.id.playModel:
				// Switches the output for this uid and hands the current item over. Going from
				// device to phone uses changeModelplayMobilRadio; going from phone to device uses
				// changeModelPlayYunDuoRadio. The map entry changes first, so both methods and
				// every later check see the new mode.
				if(application.yunMap.get(uid)==2){
					application.yunMap.put(uid, 1);
					outline.setVisibility(View.GONE);
					picture.setImageResource(R.drawable.yunmusic);
					changeModelplayMobilRadio();
				}else if(application.yunMap.get(uid)==1){
					application.yunMap.put(uid, 2);
					picture.setImageResource(R.drawable.phonemusic);
					changeModelPlayYunDuoRadio();
				}
				break;
			case R.id.last_music://上一首点播
				// Previous: on the device, Ximalaya items go to playLastYunRadio, a station steps
				// back through the stored list, and local music sends a control with value 2.
				// Phone mode uses playLastMobileRadio.
				if(application.yunMap.get(uid)==2){
					deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
					if(deviceStatus!=null){
						if("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())){//点击播放上一首按钮时需要判断一下
							playLastYunRadio();
						}else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){//点击播放上一首按钮时需要判断一下
							//在线电台的
							boolean isTrue = false;
							// Steps to the previous stored station, wrapping from the first to the
							// last. A station not in the list restarts from the first; an empty
							// list keeps the current one.
							for(int i = 0;i<list.size();i++){
								if(currentBroadcastModel!=null&&currentBroadcastModel.getBroadcast().equals(list.get(i).getBroadcast())){
									isTrue = true;
									if(i==0){
										currentBroadcastModel = list.get(list.size() - 1);
									}else {
										currentBroadcastModel = list.get(i-1);
									}
									break;
								}
							}
							if(!isTrue&&list.size()>0){
								currentBroadcastModel = list.get(0);
							}
							if(currentBroadcastModel!=null){
								progress_bar.setVisibility(View.VISIBLE);
								int sessionId = 0;
								if(SocketModel.getModel(context, wifiDevice.getUid())==2){
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								byte[] dm = base.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel.getBroadcast(),
										"Single", "OnlineRadio",0, 0, "", 0, 0);
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice,"MusicFragment",true,4);
							}
						}else{
							musicControl(1, 2, 1, "","");
						}
					}
				}else if(application.yunMap.get(uid)==1){
				playLastMobileRadio();
				}
				break;
			case R.id.next_music://下一首点播
				// Next: the mirror of previous, with value 3 for local music. Stations wrap
				// forward: with three stored and the current one last, the first is chosen. A
				// station not in the list restarts from the first.
				if(application.yunMap.get(uid)==2){
					deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
					if(deviceStatus!=null){
						if("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())){//点击播放下一首按钮时需要判断一下
							playNextRadio();
						}else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){//点击播放下一首按钮时需要判断一下
							//在线电台的
							boolean isTrue = false;
							for(int i = 0;i<list.size();i++){
								if(currentBroadcastModel!=null&&currentBroadcastModel.getBroadcast().equals(list.get(i).getBroadcast())){
									isTrue = true;
									if(i==list.size()-1){
										currentBroadcastModel = list.get(0);
									}else {
										currentBroadcastModel = list.get(i+1);
									}
									break;
								}
							}
							if(!isTrue&&list.size()>0){
								currentBroadcastModel = list.get(0);
							}
							if(currentBroadcastModel!=null){
								int sessionId = 0;
								if(SocketModel.getModel(context, wifiDevice.getUid())==2){
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								byte[] dm = base.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel.getBroadcast(),
										"Single", "OnlineRadio",0, 0, "", 0, 0);
								jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice,"MusicFragment",true,4);
							}
						}else{
							musicControl(1, 3, 1, "","");
						}
					}
				}else if(application.yunMap.get(uid)==1){
					playNextMobileRadio();
				}
				break;
			case R.id.likemusic:
				// Like toggle. isLike, set by the last Like reply, picks delete (operation 3) or
				// add (operation 1). Album and anchor tracks first fetch their play url with
				// getBatchTracks in mode 3 or 2, and that method sends the command. Singles use
				// HimalayaPath directly, and local tracks use their music path. Stations are
				// excluded from both branches. The device's reply then sets the icon.
				deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
				if((!now_music_name_tv.getText().equals(""))){
					if(isLike){//如果已经收藏，则对收藏取消
						if (deviceStatus != null) {
							if("HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
								if (deviceStatus.getHimalayaPath() != null && deviceStatus.getAlbumTrackName() != null) {
									getBatchTracks( deviceStatus.getAlbumTrackId(),3);
								}
							}else if("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())){
								if (deviceStatus.getHimalayaPath() != null && deviceStatus.getHimalayaName() != null) {
									ManageListData dataListData = new ManageListData();
									dataListData.setDuration(0);
									dataListData.setName(deviceStatus.getHimalayaName());
									dataListData.setPath(deviceStatus.getHimalayaPath());
									dataListData.setResourceType(deviceStatus.getPlayResource());
									datas.add(dataListData);
									int sessionId = 0;
									if(SocketModel.getModel(context, wifiDevice.getUid())==2){
										sessionId = MicroSmartApplication.getInstance().getSessionId();
									}
									byte[] jn = base.getManageList(wifiDevice.getUid(),sessionId, 3,"Like", "Single", 0, 0, datas);
									jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "MusicFragment", true, 4);
									datas.clear();
								}
							}else if (!"OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
								if (deviceStatus.getMusicPath() != null) {
									ManageListData dataListData = new ManageListData();
									dataListData.setDuration(0);
									dataListData.setName(deviceStatus.getMusicName());
									dataListData.setPath(deviceStatus.getMusicPath());
									dataListData.setResourceType(deviceStatus.getPlayResource());
									datas.add(dataListData);
									int sessionId = 0;
									if(SocketModel.getModel(context, wifiDevice.getUid())==2){
										sessionId = MicroSmartApplication.getInstance().getSessionId();
									}
									byte[] jn = base.getManageList(wifiDevice.getUid(),sessionId,3,"Like", "Single", 0, 0, datas);
									jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "MusicFragment", true, 4);
									datas.clear();
								}
							}
						}
					}else{//否则就收藏
						if (deviceStatus != null) {
							if("HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
								if (deviceStatus.getHimalayaPath() != null && deviceStatus.getAlbumTrackName() != null) {
									getBatchTracks( deviceStatus.getAlbumTrackId(),2);
								}
							}else if("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())){
								if (deviceStatus.getHimalayaPath() != null && deviceStatus.getHimalayaName() != null) {
									ManageListData dataListData = new ManageListData();
									dataListData.setDuration(0);
									dataListData.setName(deviceStatus.getHimalayaName());
									dataListData.setPath(deviceStatus.getHimalayaPath());
									dataListData.setResourceType(deviceStatus.getPlayResource());
									// Add requests carry the track length taken from
									// TotalProgress, rounded as in getBatchTracks; delete requests
									// send a duration of 0.
									DecimalFormat format = new DecimalFormat("0");
									int time = Integer.parseInt(format.format(deviceStatus.getTotalProgress()));
									dataListData.setDuration(time);
									datas.add(dataListData);
									int sessionId = 0;
									if(SocketModel.getModel(context, wifiDevice.getUid())==2){
										sessionId = MicroSmartApplication.getInstance().getSessionId();
									}
									byte[] jn = base.getManageList(wifiDevice.getUid(),sessionId, 1, "Like", "", 0, 0, datas);
									jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "MusicFragment", true, 4);
									datas.clear();
								}
							}else if (!"OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
								if (deviceStatus.getMusicPath() != null) {
									ManageListData dataListData = new ManageListData();
									dataListData.setDuration(0);
									dataListData.setName(deviceStatus.getMusicName());
									dataListData.setPath(deviceStatus.getMusicPath());
									dataListData.setResourceType(deviceStatus.getPlayResource());
									DecimalFormat format = new DecimalFormat("0");
									int time = Integer.parseInt(format.format(deviceStatus.getTotalProgress()));
									dataListData.setDuration(time);
									datas.add(dataListData);
									int sessionId = 0;
									if(SocketModel.getModel(context, wifiDevice.getUid())==2){
										sessionId = MicroSmartApplication.getInstance().getSessionId();
									}
									byte[] jn = base.getManageList(wifiDevice.getUid(),sessionId, 1, "Like", "", 0, 0, datas);
									jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "MusicFragment", true, 4);
									datas.clear();
								}
							}
						}
					}
				}
				break;
			case R.id.music_volumn_mute://音量静音
				// Mute: value 0 goes to the device as a volume command, or the phone stream is set
				// to 0; the bar shows 0 in both modes.
				if(application.yunMap.get(uid)==2){
					musicControl(3, 0,1, "","");
					music_seekbar.setProgress(0);
				}else if(application.yunMap.get(uid)==1){
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,0, AudioManager.FLAG_PLAY_SOUND);
				}
				music_seekbar.setProgress(0);//需要设置一下为0
				break;
			case R.id.music_volumn_max:
				// Full volume: 255 is the value sent to the device, and 100 is what the bar shows
				// in both modes.
				if(application.yunMap.get(uid)==2){
					musicControl(3, 255,1, "","");
				}else if(application.yunMap.get(uid)==1){
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,maxVolume, AudioManager.FLAG_PLAY_SOUND);
				}
				music_seekbar.setProgress(100);//需要设置一下为100
				break;
			case R.id.musicModel://切换循环模式
				// Steps the cycle mode 1 → 2 → 3 → 1, that is single cycle, sequence, random. Mode
				// 4 is not in the cycle, so a press while it is set sends nothing. The icon and
				// toast change at once, but CYCLEMODEL waits for refresh to read the device's new
				// mode.
				if (CYCLEMODEL == 1) {
					musicControl(4, -1, 2, "","");
					musicModel.setImageResource(R.drawable.repeat);
					modelText.setText(R.string.changerepeat);
					toast.show();
				} else if (CYCLEMODEL == 2) {
					musicControl(4, -1, 3, "","");
					musicModel.setImageResource(R.drawable.random_play);
					modelText.setText(R.string.changerandom);
					toast.show();
				} else if (CYCLEMODEL == 3) {
					musicControl(4, -1, 1, "","");
					musicModel.setImageResource(R.drawable.one_repeat);
					modelText.setText(R.string.changesignal);
					toast.show();
				}
				break;
			case R.id.musicSource:
				// TYPE 1 or 3 pushes a new source fragment for this device onto the back stack.
				// TYPE 2 pops back to the one already there; flag 0 keeps that entry.
				if (TYPE == 1||TYPE == 3) {
					YunDuoSourceFragment bambooSourceFragment = new YunDuoSourceFragment();
					Bundle musicBundle = new Bundle();
					musicBundle.putString("uid", wifiDevice.getUid());
					musicBundle.putString("FLAG", FLAG);
					bambooSourceFragment.setArguments(musicBundle);
					FragmentManager musicfragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction musicTransaction = musicfragmentManager.beginTransaction();
					musicTransaction.setCustomAnimations(R.anim.fragment_in, 0, 0, R.anim.fragment_out);
					musicTransaction.add(R.id.fl_content, bambooSourceFragment);
					musicTransaction.addToBackStack("YunDuoSourceFragment");
					musicTransaction.commit();
				}else if (TYPE == 2){
					getFragmentManager().popBackStack("YunDuoSourceFragment",0);
				}
				break;
			case R.id.muischost://下拉列表
				// Opens the list popup, restarting at device list page 1, and builds the list for
				// the current resource. Each opening creates a new adapter and sets the list
				// listeners afresh for that resource.
				page = 1;//每次都重置为第一页
				popupwindow.setFocusable(true);
				popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
				musiclist = (ZListView_UpAndDown) customView.findViewById(R.id.musiclist);
				musicModel2 = (ImageView) customView.findViewById(R.id.musicModel2);
				musicModel2.setOnClickListener(this);
				if (CYCLEMODEL == 1) {
					musicModel2.setImageResource(R.drawable.one_repeat);
				} else if (CYCLEMODEL == 2) {
					musicModel2.setImageResource(R.drawable.repeat);
				} else if (CYCLEMODEL == 3) {
					musicModel2.setImageResource(R.drawable.random_play);
				}
				music_type_name = (TextView) customView.findViewById(R.id.music_type_name);
				music_type_number = (TextView) customView.findViewById(R.id.music_type_number);
				// Closing empties the list data so the next opening loads it again.
				LinearLayout close = (LinearLayout) customView.findViewById(R.id.close);
				close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupwindow != null && popupwindow.isShowing()) {
							datalist.clear();//清空之前的所有数据
							listDatas.clear();
							listDatasRadio.clear();
							radioLists.clear();
							radioListsSec.clear();
							popupwindow.dismiss();
						}
					}
				});
				musiclist.setPullLoadEnable(true);
				bottomAdapter = new MusicBottomAdapter(context, datalist);
				musiclist.setAdapter(bottomAdapter);
				// A row click marks the row through handled, resets the progress display and then
				// plays the item. Positions are one ahead of the list indexes: position 1 reads
				// index 0.
				musiclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
						Message message = new Message();
						message.what= position-1;
						message.arg1 = 4;
						handled.sendMessage(message);
						mHandler.removeMessages(30);
						time1.setText("00:00");
						if(deviceStatus!=null){
							if("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {//如果是喜马拉雅
								if(!"HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())){
									// Album rows: the track number is the position on the first
									// page, and (pages - 1) × 10 + position otherwise; with pages
									// 3 and position 4 that is 24. The path then picks Album 2 for
									// "zhubo" and Album 1 for "albums".
									int j = 0;
									if(pages == 1){
										j = position;
									}else{
										j = (pages-1)*10+position;
									}
									// The size check keeps radioLists.get(position - 1) inside the
									// list.
									if(radioLists.size()>0){
										if(radioLists.size() >= position){
											RadioList radioList = radioLists.get(position - 1);
											if (deviceStatus.getHimalayaPath().contains("zhubo")) {
												name = deviceStatus.getHimalayaName();
												url = deviceStatus.getHimalayaPath();
												arg2 = j;
												AlbumTrackId = radioList.getId();
												if(AlbumTrackId!=null){
													albumTrackId = Integer.parseInt(AlbumTrackId);
												}
												Album = 2;
											}else if (deviceStatus.getHimalayaPath().contains("albums")) {
												name = deviceStatus.getHimalayaName();
												url = deviceStatus.getHimalayaPath();
												arg2 = j;
												AlbumTrackId = radioList.getId();
												if(AlbumTrackId!=null){
													albumTrackId = Integer.parseInt(AlbumTrackId);
												}
												Album = 1;
											}
											// Device mode sends the track through playYunDuoRadio.
											// Phone mode saves the row with the 0-based number,
											// resets curr and plays through playMobilRadio.
											if(application.yunMap.get(uid) == 2){
												progress_bar.setVisibility(View.VISIBLE);
												playYunDuoRadio();
											}else if(application.yunMap.get(uid) == 1){
												progress_bar.setVisibility(View.VISIBLE);
												Currentplay  currentplay = new Currentplay();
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
												curr=0;
												playMobilRadio();
											}
										}
									}
								}
							 }else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){
								 // Station rows play the url and name from listDatasRadio.
								 int sessionId = 0;
								 if(SocketModel.getModel(context, wifiDevice.getUid())==2){
									 sessionId = MicroSmartApplication.getInstance().getSessionId();
								 }
								 byte[] dm = base.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 2, 1,  listDatasRadio.get(position-1).getPath(),
										 listDatasRadio.get(position-1).getName(), "Single", "OnlineRadio",0, 0, "", 0, 0);
								 jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice,"MusicFragment",true,4);
							 }else{
								 // Local rows play the path and name from datalist with the
								 // current cycle mode.
								 int sessionId = 0;
								 if(SocketModel.getModel(context, wifiDevice.getUid())==2){
									 sessionId = MicroSmartApplication.getInstance().getSessionId();
								 }
								 byte[] jn = base.getMusicControlZCL(wifiDevice.getUid(),sessionId, 2, 1,datalist.get(position-1).getPath(), CYCLEMODEL, datalist.get(position-1).getName(), PlayResource);
								 jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice,"MusicFragment",true,4);
							 }
						 }
					}
				});
				// Reread after the listeners are set; the click listener reads this same field
				// when a row is pressed.
				deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
				if (deviceStatus != null) {
					PlayResource = deviceStatus.getPlayResource();
					 // When the title text equals the empty string, the list listeners only stop
					 // their refresh and load indicators.
					 if(now_music_name_tv.getText().equals("")){//当前没有播放
						musiclist.setXListViewListener(new  ZListView_UpAndDown.IXListViewListener() {
							@Override
							public void onRefresh() {
								musiclist.stopRefresh();
							}
							@Override
							public void onLoadMore() {
								musiclist.stopLoadMore();
							}
							
						});
					 }else{
							if ("HimalayaSingle".equalsIgnoreCase(PlayResource) || "HimalayaAlbum".equalsIgnoreCase(PlayResource) || "HimalayaAnchor".equalsIgnoreCase(PlayResource)) {
								musicModel2.setVisibility(View.VISIBLE);
								if("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())){
									currentName = deviceStatus.getHimalayaName();
								}else{
									currentName = deviceStatus.getAlbumTrackName();
								}
								music_type_name.setText(R.string.himalayaes);
								// Pages hold ten tracks: track numbers up to 10 are on page 1;
								// otherwise the page is the track number divided by 10, rounded
								// up, so 23 gives 3 and 30 gives 3. The first load fetches that
								// page, so the playing track is in view.
								albumTrackNo = deviceStatus.getAlbumTrackNo();
								if(albumTrackNo<=10){
									pages = 1;
								}else{
									if(albumTrackNo%10==0){
										pages = (albumTrackNo/10);
									}else{
										pages = (albumTrackNo/10)+1;
									}
								}
								// page2 follows the last page loaded by load-more, and pages the
								// first page loaded by pull-down.
								page2 = pages;
								if("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())){
									currentName = deviceStatus.getHimalayaName();
									ManageListData data = new ManageListData();
									data.setName(currentName);
									listDatas.add(data);
									Message message = new Message();
									message.arg1 = 3;
									handled.sendMessage(message);
								}else{
									getMoreTracks(pages);
								}
								// Pull-down fetches the page before the first loaded one into the
								// buffers, until page 1 is reached. Load-more fetches the page
								// after the last one, until total_page. Both wait 1 s and stop the
								// indicator before the fetch has returned.
								musiclist.setXListViewListener(new  ZListView_UpAndDown.IXListViewListener() {
									@Override
									public void onRefresh() {
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												if(pages==1){
													ToastUtil.showToast(context,R.string.noMoreDate);
												}else{
													pages --;
													getTracks(Integer.parseInt(pages+""));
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
												if(page2>=total_page){
													ToastUtil.showToast(context,R.string.noMoreDate);
												}else{
													page2++;
													getMoreTracks(Integer.parseInt(page2+""));
												}
												musiclist.stopLoadMore();
											}
										}, 1000);
									}
									
								});
							} else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
								// Stations have no cycle mode. The list is the stored stations,
								// with the playing one found by its name.
								musicModel2.setVisibility(View.INVISIBLE);
								currentName = deviceStatus.getRadioName();
								music_type_name.setText(R.string.radio_online);
								musiclist.setXListViewListener(new  ZListView_UpAndDown.IXListViewListener() {
									@Override
									public void onRefresh() {
										musiclist.stopRefresh();
									}
									@Override
									public void onLoadMore() {
										musiclist.stopLoadMore();
									}
								});
								for(int i = 0;i<list.size();i++ ){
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
							}else{
								// Local lists get their heading from the resource: Child, Sleep
								// and LocalMusic map to text, and any other resource name is shown
								// as it is.
								musicModel2.setVisibility(View.VISIBLE);
								currentName = deviceStatus.getMusicName();
								if (deviceStatus.getPlayResource().equals("Child")) {
									music_type_name.setText(R.string.child_model);
								} else if (deviceStatus.getPlayResource().equals("Sleep")) {
									music_type_name.setText(R.string.sleep);
								}else if (deviceStatus.getPlayResource().equals("LocalMusic")) {
									music_type_name.setText(R.string.cloudmusic);
								}else {
									music_type_name.setText(deviceStatus.getPlayResource());
								}
							musiclist.setXListViewListener(new  ZListView_UpAndDown.IXListViewListener() {
								@Override
								public void onRefresh() {
									ToastUtil.showToast(context,R.string.noMore_Music);
									musiclist.stopRefresh();
								}
								@Override
								public void onLoadMore() {
									mHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											// Loads the next device page while page is below the
											// TotalPage from the last reply.
											if(page<TotalPage){
												page++;
												loadMoreData();
											}else{
												ToastUtil.showToast(context,R.string.noMore_Music);
											}
											musiclist.stopLoadMore();
										}
									}, 1000);
								}
							});
							// A fresh datalist is filled from page 1; handler passes it to the
							// adapter once the first page arrives.
							datalist = new ArrayList<ManageListData>();//如果到这里了，datalist里面没有数据，就得重新赋值
							loadMoreData();
						}
					 }
				}
				break;
			case R.id.musicModel2://下拉列表中点击音乐循环模式的点击
				// Same cycle step as the main mode button, confirmed with a plain toast.
				if (CYCLEMODEL == 1) {//当前点击后变为列表循环了
					musicControl(4, -1, 2, "","");
					musicModel2.setImageResource(R.drawable.repeat);
					ToastUtil.showToast(context,getString(R.string.changerepeat));
				} else if (CYCLEMODEL == 2) {
					musicControl(4, -1, 3, "","");
					musicModel2.setImageResource(R.drawable.random_play);
					ToastUtil.showToast(context,getString(R.string.changerandom));
				} else if (CYCLEMODEL == 3) {
					musicControl(4, -1, 1, "","");
					musicModel2.setImageResource(R.drawable.one_repeat);
					ToastUtil.showToast(context,getString(R.string.changesignal));
				}
				break;
		}
	}

	/**
	 * Nothing beyond the superclass happens here; the receiver, handlers and listeners are
	 * released in onDestroy.
	 */
	@Override public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Fetches one ten-track page of the device's album in ascending order and appends it to
	 * radioLists and listDatas. total_page is the total count divided by 10, rounded up and at
	 * least 1: 95 or 100 tracks give 10 pages, 101 give 11. Handled message 0 then shows the list.
	 * Errors are ignored, and an empty page changes only totalCount and total_page.
	 */
	private void getMoreTracks(int PAGE) {
		Map<String, String> map = new HashMap<String, String>();
	    map.put("album_id", DateUtil.getAlbumId(deviceStatus.getHimalayaPath()));
	    map.put("page", PAGE+"");
	    map.put("sort", "asc");
	    CommonRequest.getInstanse().setDefaultPagesize(10);
	    CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
			@Override
			public void onSuccess(TrackList result) {
				totalCount = result.getTotalCount();
				
				if(totalCount<=10){
					total_page = 1;
				}else{
					if(totalCount%10==0){
						total_page = (totalCount/10);
					}else{
						total_page = (totalCount/10)+1;
					}
				}
				List<Track> tracks = result.getTracks();
				if (tracks != null && tracks.size() > 0) {
					for (Track track : tracks) {
						RadioList radioList = new RadioList();
						radioList.setId(track.getDataId()+"");
						radioList.setTitle(track.getTrackTitle());
						radioList.setCreated_at(DateUtil.millisecondToDateStr1(track.getCreatedAt()));
						radioList.setPlays_count(track.getPlayCount() + "");
						radioList.setPlay_url_64(track.getPlayUrl64());
						radioLists.add(radioList);
						ManageListData data = new ManageListData();
						data.setName(track.getTrackTitle());
						listDatas.add(data);
					}
					// Marks the first row whose title equals the playing one.
					if(currentName!=null){
						for(int j = 0;j<listDatas.size();j++){
							if(currentName.equals(listDatas.get(j).getName())){
								bottomAdapter.removeOtherSe(j);
								break;
							}
						}
					}
					// count is the number of tracks loaded so far.
					count = radioLists.size();
					Message message = new Message();
					message.arg1 = 0;
					if (handled != null) {
						handled.sendMessage(message);
					}
				}
			}
			@Override
			public void onError(int errorCode, String message) {
			}
		});
	}
	
	/**
	 * Same fetch as getMoreTracks, but into the Sec buffers, so handled message 1 can put the page
	 * in front of the loaded ones. count is taken here before that merge.
	 */
	private void getTracks(int PAGE) {
		Map<String, String> map = new HashMap<String, String>();
	    map.put("album_id", DateUtil.getAlbumId(deviceStatus.getHimalayaPath()));
	    map.put("page", PAGE+"");
	    map.put("sort", "asc");
		CommonRequest.getInstanse().setDefaultPagesize(10);
	    CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
			@Override
			public void onSuccess(TrackList result) {
				totalCount = result.getTotalCount();
				if(totalCount<=10){
					total_page = 1;
				}else{
					if(totalCount%10==0){
						total_page = (totalCount/10);
					}else{
						total_page = (totalCount/10)+1;
					}
				}
				List<Track> tracks = result.getTracks();
				if (tracks != null && tracks.size() > 0) {
					for (Track track : tracks) {
						RadioList radioList = new RadioList();
						radioList.setId(track.getDataId()+"");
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
					if (handled != null) {
						handled.sendMessage(message);
					}
				}
			}
			@Override
			public void onError(int errorCode, String message) {
			
			}
		});
	}

	/**
	 * Hands playback from the device to the phone. With a url, it pauses the device if it is
	 * playing; without one, it may show the old-firmware warning. Then, when there is a name,
	 * Album 0 replays the single by track id, taken from the stored row or else from the device
	 * status, which is then saved. Album 1 or 2 fetches the album page with sign 1, so hand plays
	 * the device's track on the phone.
	 */
	private void changeModelplayMobilRadio(){
		if(!"".equals(url)&&url!=null){
			deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
			if(deviceStatus!=null){
				int sessionId = 0;
				if(SocketModel.getModel(context, wifiDevice.getUid())==2){
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				// An empty url or name skips the pause.
				if ("".equals(url)||"".equals(name));
				else if(name != null){//歌曲名称不为空
					if (musicStatus == 1) {//表示正在播放
						byte[] jn =null;
							if (Album==1||Album==2||Album==0){
								jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 1, -1, "", "", "", "", 0, 0, "Pause", 0, 0);
							}
						jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "MusicFragment", true, 4);
					}
				}
			}
		}else{
			// Reached when there is no url to hand over. The outline warning shows when the
			// firmware version, compared part by part, is below 1.0.11.
			if (!StringUtil.isOldVersion(wifiDevice.getFirmwareVersion(),"1.0.11")){
				outline.setVisibility(View.VISIBLE);
				error_tips.setText(R.string.hardwareversions_low);
			}
		}
		// The rest runs only with a url that is not empty and a name that is neither null nor
		// empty.
		if("".equals(url)||"".equals(name)||name==null);
		else if(name != null){//歌曲名称不为空
			progress_bar.setVisibility(View.VISIBLE);
			// The device tick stops, and the phone progress bar replaces the device one while the
			// phone loads.
			mHandler.removeMessages(30);
			progress_view.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.GONE);
			ximaSeekBar.setVisibility(View.VISIBLE);
			time1.setText(R.string.init);
			if(Album==0){
				// The stored row takes precedence over the device status; with no row and a status
				// track id of 0, nothing is fetched.
				Currentplay currentplay = currentplayDao.searchCurrent(wifiDevice.getUid(), wifiDevice.getUsername());
				if (currentplay != null) {
					getBatchTracks(currentplay.getAlbumTrackId(),4);
				} else if (deviceStatus.getAlbumTrackId() != 0) {
					getBatchTracks(deviceStatus.getAlbumTrackId(),4);
					currentplay = new Currentplay();
					currentplay.setArg2(arg2);
					currentplay.setPlay_url_64(url);
					currentplay.setTitle(name);
					currentplay.setPlayResource("HimalayaSingle");
					DecimalFormat format = new DecimalFormat("0");
					int time = Integer.parseInt(format.format(deviceStatus.getTotalProgress()));
					currentplay.setDuration(time);
					currentplay.setAlbumTrackId(deviceStatus.getAlbumTrackId());
					currentplay.setUid(wifiDevice.getUid());
					currentplay.setUsername(wifiDevice.getUsername());
					currentplayDao.insCurrentplay(currentplay);
				}
			}else if (Album==1||Album==2){
				getLastPlayTracks(DateUtil.getAlbumId(deviceStatus.getHimalayaPath()),deviceStatus.getAlbumTrackId()+"",1);
			}
		}
		curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		music_seekbar.setProgress(curVolume*6);
	}
	/**
	 * Hands playback from the phone to the device. The phone player is paused first. Then the
	 * stored Currentplay row is sent with the phone's position and the stored duration. The
	 * position is currentTime in milliseconds divided by 1000, so 95 000 becomes 95 s. Albums and
	 * anchors need firmware that passes the 2.0.1 check; otherwise the prompt shows and the
	 * spinner hides.
	 */
	private void changeModelPlayYunDuoRadio(){
		progress_bar.setVisibility(View.VISIBLE);
		if(mPlayerManager.isPlaying()){
			mPlayerManager.pause();
		}
		if(!"".equals(url)&&url!=null){
			if(!"".equals(url)&&!"".equals(name)&&name!=null){
				byte[] jn =null;
				seekBar.setVisibility(View.VISIBLE);
				ximaSeekBar.setVisibility(View.GONE);
	       		Currentplay currentplay = currentplayDao.searchCurrent(wifiDevice.getUid(),wifiDevice.getUsername());
				int sessionId = 0;
				if(SocketModel.getModel(context, wifiDevice.getUid())==2){
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				if(currentplay!=null){
					if(currentplay.getPlayResource().equals("HimalayaAlbum")||currentplay.getPlayResource().equals("HimalayaAnchor")){
						String firmwareVersion = wifiDevice.getFirmwareVersion();
						if (!StringUtil.isOldVersion(firmwareVersion,"2.0.1")){
							PromptPopUtil.getInstance().showPromptPop(context,
									getString(R.string.rush_to_upgrade),
									getString(R.string.str_ok),
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											PromptPopUtil.getInstance().dismissPop();
										}
									});
							progress_bar.setVisibility(View.INVISIBLE);
							return;
						}
						jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 4, 1,  currentplay.getAlbumTrackUrl(), currentplay.getAlbumTrackName(), "Album", currentplay.getPlayResource(), currentplay.getArg2(), currentplay.getAlbumTrackId(), "", currentTime/1000, currentplay.getDuration());
					}else if(currentplay.getPlayResource().equals("HimalayaSingle")){
						jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 2, 1,currentplay.getPlay_url_64(), currentplay.getTitle(), listType, playResource,0,
								0, "", currentTime/1000, currentplay.getDuration());
					}
				}
				jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice, "MusicFragment", true, 4);
			}
		}else{
			if (!StringUtil.isOldVersion(wifiDevice.getFirmwareVersion(),"1.0.11")){
				outline.setVisibility(View.VISIBLE);
				error_tips.setText(R.string.hardwareversions_low);
			}
		}
	}

	/**
	 * Previous on the device: albums and anchors send Previous and lower arg2 to match, while a
	 * single only shows the no-more message. Old firmware gets the upgrade prompt instead.
	 */
	private void playLastYunRadio(){
		if (Album==1||Album==2) {
			String firmwareVersion = wifiDevice.getFirmwareVersion();
			if (!StringUtil.isOldVersion(firmwareVersion,"2.0.1")){
				PromptPopUtil.getInstance().showPromptPop(context,
						getString(R.string.rush_to_upgrade),
						getString(R.string.str_ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PromptPopUtil.getInstance().dismissPop();
							}
						});
				return;
			}
			progress_bar.setVisibility(View.VISIBLE);
			int sessionId = 0;
			if(SocketModel.getModel(context, wifiDevice.getUid())==2){
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			byte[] jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 1, -1, "", "", "", "", 0, 0, "Previous", 0, 0);
			jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "MusicFragment", true, 4);
			arg2--;
			}else if(Album == 0){
			ToastUtil.showToast(context,R.string.noMoreMusic);
		}
	}
	/**
	 * Previous on the phone: singles only show the no-more message. Albums fetch the page of the
	 * stored track with sign 2 when the player has an earlier sound; hand then saves the new
	 * number and calls playPre.
	 */
	private void playLastMobileRadio(){
		current = currentplayDao.searchCurrent(wifiDevice.getUid(),wifiDevice.getUsername());
		if(current.getPlayResource().equals("HimalayaSingle")){
			ToastUtil.showToast(context,R.string.noMoreMusic);
		}else if(mPlayerManager.hasPreSound()){
			getLastPlayTracks(DateUtil.getAlbumId(current.getAlbumTrackUrl()),current.getAlbumTrackId()+"",2);
		}else{
			ToastUtil.showToast(context,R.string.firstOne);
		}
	}
	/**
	 * Next on the device: the mirror of playLastYunRadio, sending Next and raising arg2.
	 */
	private void playNextRadio(){
		if (Album==1||Album==2) {
			String firmwareVersion = wifiDevice.getFirmwareVersion();
			if (!StringUtil.isOldVersion(firmwareVersion,"2.0.1")){
				PromptPopUtil.getInstance().showPromptPop(context,
						getString(R.string.rush_to_upgrade),
						getString(R.string.str_ok),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PromptPopUtil.getInstance().dismissPop();
							}
						});
				return;
			}
			progress_bar.setVisibility(View.VISIBLE);
			int sessionId = 0;
			if(SocketModel.getModel(context, wifiDevice.getUid())==2){
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			byte[] jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(),sessionId, 1, -1, "", "", "", "", 0, 0, "Next", 0, 0);
			jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "MusicFragment", true, 4);
			arg2++;
		}else if(Album == 0){
			ToastUtil.showToast(context,R.string.noMoreMusic);
		}
	}

	/**
	 * Next on the phone: fetches with sign 3 when the player has a later sound; otherwise shows
	 * the no-more message.
	 */
	private void playNextMobileRadio(){
			current = currentplayDao.searchCurrent(wifiDevice.getUid(),wifiDevice.getUsername());
			if(current.getPlayResource().equals("HimalayaSingle")){
				ToastUtil.showToast(context,R.string.noMoreMusic);
			}else if(mPlayerManager.hasNextSound()){
				getLastPlayTracks(DateUtil.getAlbumId(current.getAlbumTrackUrl()),current.getAlbumTrackId()+"",3);
			}else{
				ToastUtil.showToast(context,R.string.noMoreMusic);
			}
	}
	/**
	 * Requests page number page of the device's list for the current resource. Query is set to 1
	 * first, so the reply's rows are appended to datalist and handler message 1 shows them.
	 */
	private void loadMoreData(){
		Query = 1;
		int sessionId = 0;
		if(SocketModel.getModel(context, wifiDevice.getUid())==2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = base.getManageList(wifiDevice.getUid(),sessionId, 4, PlayResource, "", page, 4, datalist);
		jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "MusicFragment", true, 4);
	}

	/**
	 * Sends one local-music command, choosing its command head by actionType: 1 play control, 2
	 * play resource, 3 volume, 4 cycle mode. Any other type builds the bytes but sends nothing.
	 * Types other than 3 and 4 stop the animation before the reply arrives. PlayResource is reread
	 * from the stored status, so the command names the device's current resource.
	 */
	private void musicControl(int actionType, int value, int cycleModel, String path,String musicName) {
		if(actionType != 3&&actionType != 4){
			isFirst = true;
			icon.clearAnimation();
			icon.setImageResource(R.drawable.music_animation2);
		}
		// This local deviceStatus shadows the field, so the field keeps its earlier value.
		DeviceNewStatus deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
		if(deviceStatus!=null){
			PlayResource = deviceStatus.getPlayResource();
		}
		int sessionId = 0;
		if(SocketModel.getModel(context, wifiDevice.getUid())==2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = base.getMusicControlZCL(wifiDevice.getUid(),sessionId, actionType, value, path, cycleModel, musicName, PlayResource);
		if(actionType == 4){
			jnAction.jnControl(JsCmdHead.RESMUSICCYCLEMODE, jn, wifiDevice, "MusicFragment", true, 4);
		}else if(actionType == 1){
			jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "MusicFragment", true, 4);
		}else if(actionType == 2){
			jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice, "MusicFragment", true, 4);
		}else if(actionType == 3){
			jnAction.jnControl(JsCmdHead.RESMUSICVOLUMEVALUE, jn, wifiDevice, "MusicFragment", true, 4);
		}
	}

	/**
	 * 音乐的播放状态：1播放 2暂停 3停止 4加载中
	 */
	private int musicStatus = 3 ;
	/**刷新界面*/
	 protected void refresh(){
		 // wifiDevice is reloaded from the database on each refresh, replacing the instance held
		 // so far when the database has it.
		 WifiDevices storedDevice=wifiDevicesDao.queryOutletByUid(wifiDevice.getUid(),application.getU_id());
		 if(storedDevice!=null){
			 wifiDevice=storedDevice;
		 }
		 if(wifiDevice!=null&&!"".equals(wifiDevice)){
			 deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
		 }
		 // Redraws from the stored DeviceNewStatus. musicStatus comes from PlayControl, and an
		 // unknown value keeps the old one. Then come the progress display in device mode, the
		 // volume, and name, url, Album and CYCLEMODEL by resource. The connection state and play
		 // icons follow.
		 if(deviceStatus != null){
			 // Stations hide the cycle-mode button, the handover button and the progress view.
			 if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){
				musicModel.setVisibility(View.INVISIBLE);
				playModel.setVisibility(View.INVISIBLE);
				progress_view.setVisibility(View.INVISIBLE);
			 }
			 PlayResource = deviceStatus.getPlayResource();
			 String playStatus = deviceStatus.getPlayControl();
			 if("Playing".equalsIgnoreCase(playStatus)){
				 musicStatus = 1;
			 }else if("Pause".equalsIgnoreCase(playStatus)){
				 musicStatus = 2;
			 }else if("Stop".equalsIgnoreCase(playStatus)){
				 musicStatus = 3;
			 }else if("Loading".equalsIgnoreCase(playStatus)){
				 musicStatus = 4;
			 }
			 // Device mode only: firmware below 2.0.1 hides the progress view. Progress is
			 // truncated to whole seconds. Playing starts the one-second tick, paused and stopped
			 // freeze the bar at curr, and loading shows 00:00 with the spinner.
			 if(application.yunMap.get(uid)==2){
				 if (!StringUtil.isOldVersion(wifiDevice.getFirmwareVersion(),"2.0.1")){
					 progress_view.setVisibility(View.INVISIBLE);
				 }
					 double currentProgress = deviceStatus.getCurrentProgress();
					 curr = (int) currentProgress;
					 double totalProgress = deviceStatus.getTotalProgress();
					 total= (int)totalProgress;
					 if (musicStatus == 1) {//表示正在播放
						 progress_bar.setVisibility(View.GONE);
						 time1.setText(DateUtil.getTime(Integer.parseInt(curr+"")));
						 mHandler.sendEmptyMessage(30);
						 seekBar.setMax(total);
						 time2.setText(DateUtil.getTime(Integer.parseInt(total+"")));
					} else if (musicStatus == 2) {//暂停播放
						 progress_bar.setVisibility(View.GONE);
						 mHandler.removeMessages(30);
						 seekBar.setProgress(curr);
						 time1.setText(DateUtil.getTime(Integer.parseInt(curr+"")));
						 seekBar.setMax(total);
						 time2.setText(DateUtil.getTime(Integer.parseInt(total+"")));
					}else if(musicStatus==3){
							 progress_bar.setVisibility(View.GONE);
							 mHandler.removeMessages(30);
							 seekBar.setProgress(curr);
							 time1.setText(DateUtil.getTime(Integer.parseInt(curr+"")));
							 seekBar.setMax(total);
							 time2.setText(DateUtil.getTime(Integer.parseInt(total+"")));
					}else if(musicStatus==4){
						 progress_bar.setVisibility(View.VISIBLE);
						 mHandler.removeMessages(30);
						 seekBar.setProgress(0);
						 time1.setText("00:00");
						 seekBar.setMax(total);
						 time2.setText(DateUtil.getTime(Integer.parseInt(total+"")));
					}
			 }
			 // -1 means the device sent no volume, so the last known value is kept.
			 if(deviceStatus.getVolumeValue()!=-1){
				 currentVolume = deviceStatus.getVolumeValue();
			 }
			 // Ximalaya items: albums and anchors show the handover button here, while a single
			 // shows it only when it has a nonzero AlbumTrackId.
			 if("HimalayaSingle".equalsIgnoreCase(PlayResource)||"HimalayaAlbum".equalsIgnoreCase(PlayResource)||"HimalayaAnchor".equalsIgnoreCase(PlayResource)) {
				 if(!"HimalayaSingle".equalsIgnoreCase(PlayResource)){
					 playModel.setVisibility(View.VISIBLE);
				 }else if(!"HimalayaSingle".equalsIgnoreCase(PlayResource)||deviceStatus.getAlbumTrackId()!=0){
					 playModel.setVisibility(View.VISIBLE);
				 }
				 likemusic.setVisibility(View.VISIBLE);
				 // url keeps its old value when the device reports an empty path.
				 if(deviceStatus.getHimalayaPath()!=null&&!"".equals(deviceStatus.getHimalayaPath())){
					 url =deviceStatus.getHimalayaPath();
				 }
				 if("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())){
					 Album = 0;
					 // currentPlayMusicName keeps the last non-empty single name, so an empty
					 // report does not blank the title.
					 if(deviceStatus.getHimalayaName()!=null&&!"".equals(deviceStatus.getHimalayaName())){
						 currentPlayMusicName = deviceStatus.getHimalayaName();
					 }
					 name = currentPlayMusicName;
					 albumTrackId = deviceStatus.getAlbumTrackId();
				 }else if("HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())){
					 Album = 1;
					 name = deviceStatus.getAlbumTrackName();
				 }else if("HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())){
					 Album = 2; 
					 name = deviceStatus.getAlbumTrackName();
				 }
					 // Cycle mode strings map to CYCLEMODEL 1–4; an unknown string leaves both the
					 // icon and the value as they were.
					 String playModelStr = deviceStatus.getCycleMode();
					 if ("SingleCycle".equalsIgnoreCase(playModelStr)) {
						 musicModel.setImageResource(R.drawable.one_repeat);
						 CYCLEMODEL = 1;
					 } else if ("SequenceCycle".equalsIgnoreCase(playModelStr)) {
						 musicModel.setImageResource(R.drawable.repeat);
						 CYCLEMODEL = 2;
					 } else if ("RandomCycle".equalsIgnoreCase(playModelStr)) {
						 musicModel.setImageResource(R.drawable.random_play);
						 CYCLEMODEL = 3;
					 } else if ("SinglePlay".equalsIgnoreCase(playModelStr)) {
						 musicModel.setImageResource(R.drawable.signalplay);
						 CYCLEMODEL = 4;
					 }
			 }else if("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())){
		 		 likemusic.setVisibility(View.INVISIBLE);
				 currentPlayRadiaName = deviceStatus.getRadioName();
				 name = currentPlayRadiaName;
				 currentPlayRadiaUrl = deviceStatus.getRadioPath();
				 // currentBroadcastModel changes only when the reported url matches a stored
				 // station; otherwise previous and next work from the old one.
				 if(broadcastDao.searchBroadcastModelByUrl(currentPlayRadiaUrl)!=null){
					 currentBroadcastModel = broadcastDao.searchBroadcastModelByUrl(currentPlayRadiaUrl);
				 }
			 }else{
				 // While the Like list itself is playing, the like button is hidden.
				 if("Like".equalsIgnoreCase(deviceStatus.getPlayResource())){
					 likemusic.setVisibility(View.INVISIBLE);
				 } else {
					 likemusic.setVisibility(View.VISIBLE);
				 }
				 playModel.setVisibility(View.INVISIBLE);
				 if(deviceStatus.getMusicName()!=null&&!"".equals(deviceStatus.getMusicName())){
					 name = deviceStatus.getMusicName();
				 }
				 String playModelStr = deviceStatus.getCycleMode();
				 if ("SingleCycle".equalsIgnoreCase(playModelStr)) {
					 musicModel.setImageResource(R.drawable.one_repeat);
					 CYCLEMODEL = 1;
				 } else if ("SequenceCycle".equalsIgnoreCase(playModelStr)) {
					 musicModel.setImageResource(R.drawable.repeat);
					 CYCLEMODEL = 2;
				 } else if ("RandomCycle".equalsIgnoreCase(playModelStr)) {
					 musicModel.setImageResource(R.drawable.random_play);
					 CYCLEMODEL = 3;
				 } else if ("SinglePlay".equalsIgnoreCase(playModelStr)) {
					 musicModel.setImageResource(R.drawable.signalplay);
					 CYCLEMODEL = 4;
				 }
			 }
		 }
		// The live connection state from DeviceStatusManage replaces wifiDeviceStatus when
		// present; without an entry, the previous value stays. States 0 and 1 count as connected.
		Integer  status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
		if(status!=null){
			wifiDeviceStatus = status;
		}
		if(status!=null&&(wifiDeviceStatus==0||wifiDeviceStatus==1)){
			wifiDeviceStatus = status;
		}
		if ((wifiDeviceStatus==0||wifiDeviceStatus==1)) {
			outline.setVisibility(View.GONE);
			outlineView.setVisibility(View.VISIBLE);
			if (application.yunMap.get(uid) == 2) {
				// Connected, device mode: the playing icons need musicStatus 1 and a device status
				// other than 2. Paused and stopped show the paused icons, and loading shows the
				// spinner.
				if (wifiDevice.getStatus()!=2&&musicStatus == 1) {//表示正在播放
					musicplay.setImageResource(R.drawable.cloud_play);
					progress_bar.setVisibility(View.INVISIBLE);
					if (isFirst) {
						Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
						LinearInterpolator lin = new LinearInterpolator();
						operatingAnim.setInterpolator(lin);
						icon.startAnimation(operatingAnim);
						isFirst = false;
					}
					icon.setImageResource(R.drawable.music_animation);
				}else if (musicStatus == 2||musicStatus==3) {
					progress_bar.setVisibility(View.INVISIBLE);
					isFirst = true;
					icon.clearAnimation();
					icon.setImageResource(R.drawable.music_animation2);
					musicplay.setImageResource(R.drawable.cloud_pause);
				} else if(musicStatus == 4){
					progress_bar.setVisibility(View.VISIBLE);
					isFirst = true;
					icon.clearAnimation();
					icon.setImageResource(R.drawable.music_animation2);
					musicplay.setImageResource(R.drawable.cloud_pause);
				}
			}else if(application.yunMap.get(uid) == 1){
				progress_bar.setVisibility(View.INVISIBLE);
				if(mPlayerManager.isPlaying()){
					musicplay.setImageResource(R.drawable.cloud_play);
					if (isFirst) {
						Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
						LinearInterpolator lin = new LinearInterpolator();
						operatingAnim.setInterpolator(lin);
						icon.startAnimation(operatingAnim);
						isFirst = false;
					}
					icon.setImageResource(R.drawable.music_animation);
				}else{
				 isFirst = true;
				 icon.clearAnimation();
				 icon.setImageResource(R.drawable.music_animation2);
			     musicplay.setImageResource(R.drawable.cloud_pause);
				}
			}
		} else {//不为0也不为1，则显示掉线界面
			// Not connected: device mode stops the tick and shows the cause, with 2 shown as
			// outline, 4 as connect_outtime and anything else as connectioning. Phone mode keeps
			// following the phone player.
			isFirst = true;
			outline.setVisibility(View.VISIBLE);
			outlineView.setVisibility(View.GONE);
			if (application.yunMap.get(uid) == 2) {
				icon.clearAnimation();
				icon.setImageResource(R.drawable.music_animation2);
				musicplay.setImageResource(R.drawable.cloud_pause);
				mHandler.removeMessages(30);
				if (wifiDeviceStatus==2){//失去连接就是离线
					error_tips.setText(R.string.outline);
				}else if (wifiDeviceStatus==4){
					error_tips.setText(R.string.connect_outtime);
				}else {
					error_tips.setText(R.string.connectioning);
				}
			}else if(application.yunMap.get(uid) == 1){
				if(mPlayerManager.isPlaying()){
					musicplay.setImageResource(R.drawable.cloud_play);
					if (isFirst) {
						Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
						LinearInterpolator lin = new LinearInterpolator();
						operatingAnim.setInterpolator(lin);
						icon.startAnimation(operatingAnim);
						isFirst = false;
					}
					icon.setImageResource(R.drawable.music_animation);
				}else{
				 isFirst = true;
				 icon.clearAnimation();
				 icon.setImageResource(R.drawable.music_animation2);
			     musicplay.setImageResource(R.drawable.cloud_pause);
				}
			}
		}
		// Device mode shows the name and turns the device volume (0–255) into the bar's scale. 128
		// gives 50.2, truncated to 50 and shown as 51; 0 shows as 1 and 255 as 101.
		if(application.yunMap.get(uid)==2){
			now_music_name_tv.setText(name);
			if(currentVolume!=-1){
				int volumePercent = (int)(currentVolume*100/255.0);
				music_seekbar.setProgress(volumePercent+1);
			}
		}
    }
	/**判断服务是否正在运行**/
	public static boolean isWorked(List<ActivityManager.RunningServiceInfo> serviceList, String className) {
		// Linear scan of the service list by class name; an empty list returns false.
		for (int i = 0; i < serviceList.size(); i++) {
			if (className.equals(serviceList.get(i).service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Volume bar listener: only the release of a drag sends a volume, so dragging does not send a
	 * command at every step.
	 */
	public
	class DimingSeekbarListener implements SeekBar.OnSeekBarChangeListener {

        public DimingSeekbarListener() {
        }
        public void onStopTrackingTouch(SeekBar seekBar) {
        	int progress = seekBar.getProgress();
        	if(application.yunMap.get(uid)==2){
        		// Device volume is progress × 255 / 100, truncated: 50 sends 127, and 100 sends 255.
        		musicControl(3, progress*255/100, 1, "","");
        	}else if(application.yunMap.get(uid)==1){
            	// Phone volume is progress / 6, rounded and capped at maxVolume: 60 gives 10.
            	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,Math.min(maxVolume, Math.round(progress/6f)), 0);
        	}
        }
        public  void onStartTrackingTouch(SeekBar seekBar) {
        }
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    }
	/** 刷新时间 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Tick for device progress, message 30. Each run shows curr, then counts it up and posts
		// itself again a second later, until curr equals total. With curr 58 and total 60 it shows
		// 58, 59 and 60, then stops. Removing pending 30s before posting keeps a single tick
		// queued however many places start it. mHandler is null after onDestroy, so a message
		// still queued then does nothing.
		public void handleMessage(Message msg) {
			if (mHandler == null)
				return;
			switch (msg.what) {
			case 30:
				if (time1 == null) {
					return;
				}
				seekBar.setProgress(curr);
				time1.setText(DateUtil.getTime(Integer.parseInt(curr+"")));
				if (curr == total) {
					mHandler.removeMessages(30);
				} else {
					curr++;
					mHandler.removeMessages(30);
					mHandler.sendEmptyMessageDelayed(30, 1000);
				}
			}
		}
	};

	/**
	 * Formats milliseconds as minutes and seconds in UTC, so the local time zone adds no offset:
	 * 125 000 gives 02:05. Hours are dropped, so 3 725 000 also gives 02:05.
	 */
	private static String GetFormatTime(int time) {
		SimpleDateFormat sim = new SimpleDateFormat("mm:ss");
		sim.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sim.format(time);
	}
	/** 动作监听Handler **/
	private Handler statusListenHandler = new Handler() {
		// Runs device events on the main thread: 1 redraws with refresh, 2 asks the device whether
		// the current track is in the Like list, and 3 asks for progress.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				refresh();
				break;
			case 2:
				deviceStatus=deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
				if(deviceStatus!=null){
					if("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())||"HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
						// Singles are queried by HimalayaPath. Album and anchor tracks first fetch
						// their play url with getBatchTracks in mode 1, which then sends the
						// query. Local tracks use their music path, and stations are not queried.
						if(deviceStatus.getHimalayaPath()!=null){
							if("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())){
								int sessionId = 0;
								if(SocketModel.getModel(context, wifiDevice.getUid())==2){
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								byte[] jn = base.getQueryPath(wifiDevice.getUid(),sessionId, "Like", deviceStatus.getHimalayaPath());
								jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "MusicFragment", true, 4);
							}else{
								//网络访问喜马拉雅
								getBatchTracks( deviceStatus.getAlbumTrackId(),1);
							}
						}
					}else if(!"OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
						if (deviceStatus!=null){
							if(deviceStatus.getMusicPath()!=null){
								int sessionId = 0;
								if(SocketModel.getModel(context, wifiDevice.getUid())==2){
									sessionId = MicroSmartApplication.getInstance().getSessionId();
								}
								byte[] jn = base.getQueryPath(wifiDevice.getUid(),sessionId, "Like", deviceStatus.getMusicPath());
								jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "MusicFragment", true, 4);
							}
						}
					}
				}
				break;
			case 3:
				searchCurrentProgress();
				break;
			}
		};
	};

	/**
	 * A finished lock-user query triggers a fresh like-state query.
	 */
	@Override
	public void queryLockUser(int count) {
		statusListenHandler.sendEmptyMessage(2);
	}
	@Override
	public void onDeviceNetStatus(String uid, int status) {
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			// The redraw runs before the progress query, because one handler processes its
			// messages in the order they were sent.
			statusListenHandler.sendEmptyMessage(1);
			statusListenHandler.sendEmptyMessage(3);
		}
	}

	@Override
	public void onYunduoStatusChange(String uid, String type) {
		if (uid != null&& uid.equals(wifiDevice.getUid())) {
			// Only play-status, progress-status and cloud-status changes for this device trigger a
			// redraw.
			if (type.equals("ResCloudPlayStatus")||type.equals("ResProgressStatus") || type.equals("ResCloudStatus")) {
				statusListenHandler.sendEmptyMessage(1);
			}
		}
	}

	@Override
	public void onNetChange() {

	}

	@Override
	public void onDataUpdate(String uid, int result) {
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onLoginDevice(String uid, int status) {
		if (uid != null && uid.equals(wifiDevice.getUid())) {
			statusListenHandler.sendEmptyMessage(1);
		}
	}
	/**
	 * Re-registers the listeners on each resume; removing them first keeps repeated resumes from
	 * adding this fragment twice. isFirst is reset, so the next playing state starts the rotation
	 * again.
	 */
	@Override
	public void onResume() {
		super.onResume();
		application.setCurrentActivityFlag(269);
		CmdListenerManage.getInstance().removeClListener(this);
		CmdListenerManage.getInstance().removeDataUpdateListener(this);
		CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
		CmdListenerManage.getInstance().removeNetChangeListener(this);
		CmdListenerManage.getInstance().removeDnListener(this);
		isFirst = true;
		CmdListenerManage.getInstance().addClListener(this);
		CmdListenerManage.getInstance().addDataUpdateListener(this);
		CmdListenerManage.getInstance().addYunduoStatusChangeListener(this);
		CmdListenerManage.getInstance().addNetChangeListener(this);
		CmdListenerManage.getInstance().addDnListener(this);
		DealCmdUtil.setQueryLockUserCompletedListener(MusicFragment.this);
	}

	/**
	 * Releases what onCreate and onCreateView set up: the receiver, the queued work of hand,
	 * handled, handler and mHandler, the player listener and the command listeners. The four
	 * handlers are set to null, and the fetch callbacks and mHandler check for that, so late
	 * replies do not reach views that are gone.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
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
		if (handler!= null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (mHandler != null) {
			mHandler.removeMessages(30);
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		mPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
		System.gc();
		CmdListenerManage.getInstance().removeClListener(this);
		CmdListenerManage.getInstance().removeDataUpdateListener(this);
		CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
		CmdListenerManage.getInstance().removeNetChangeListener(this);
		CmdListenerManage.getInstance().removeDnListener(this);
	}

	/**
	 * Handles broadcasts registered under "MusicFragment". flag 255 with event 267 redraws when
	 * this device reports status 2. flag 1016 carries a device reply. flags 1000, 2 and 4 update
	 * the progress text and icons. event 100 starts a local track on the device whatever the flag.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			if (flag == 255) {
				if (event == 267) {
					int deviceStatus = intent.getIntExtra("deviceStatus", -1);
					String deviceId = intent.getStringExtra("uid");
					if (deviceId != null && deviceId.equals(wifiDevice.getUid())) {
						if(deviceStatus==2){
							progress_bar.setVisibility(View.INVISIBLE);
							refresh();
						}
					}
				}
			} else if (flag == 1016) {
				if (receData != null){
				// Reads the status from byte 22 as an unsigned value: 0 means the reply is parsed,
				// 8 shows the outline state, and 1 hides it. With a null payload, the event is
				// read instead: 1001 and 1002 show offline texts, and 1000 hides the outline.
				int status = receData[22]&0xff;
					if (status == 0) {
					outline.setVisibility(View.GONE);
					outlineView.setVisibility(View.VISIBLE);
					progress_bar.setVisibility(View.INVISIBLE);
					try {
						// The JSON text starts at byte 22 and runs to the end; getJSONHead picks
						// the reply type, which chooses the branch below.
						int playloadLength = receData.length - 22;
						String ss = StringUtil.bytesToStringSec(receData, playloadLength, 22);
						String re = StringUtil.getJSONHead(receData);
						if (re.equals(JsCmdHead.RESMANAGELIST)) {
							JSONObject object = new JSONObject(ss);
							JSONObject jsonObject = object.getJSONObject("ResManageList");
							if (jsonObject.getString("Status").equals("Success")) {
								// QueryList collects every named list except Like into songdates.
								if (jsonObject.getString("OperateType").equals("QueryList")) {
									// org.json's JSONObject.NULL equals null, so this check skips
									// a ListData sent as JSON null.
									if(!jsonObject.get("ListData").equals(null)){
										JSONArray array = (JSONArray) jsonObject.get("ListData");
										if (array.length() > 0) {
											for (int i = 0; i < array.length(); i++) {
												JSONObject oo = array.getJSONObject(i);
												MySongList mySongList = new MySongList();
												// getString throws JSONException on a missing key,
												// and the catch below then drops the rest of this
												// reply.
												if(!oo.getString("L").equals("Like")){
													if (oo.getString("L") != null) {
														mySongList.setSongname(oo.getString("L"));
													}
													if (oo.getString("T") != null) {
														mySongList.setCount(oo.getString("T"));
													}
													songdates.add(mySongList);
												}
										}
										}
									}
								} else if (jsonObject.getString("OperateType").equals("Query")) {
									// Query 1 is a list page from loadMoreData. TotalPage and
									// TotalCount are kept for load-more, and the rows are appended
									// to datalist with ".mp3" removed from their names.
									if(Query==1){
										TotalPage = jsonObject.getInt("TotalPage");
										TotalCount = jsonObject.getInt("TotalCount");
										if(!jsonObject.get("PageData").equals(null)){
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
													if(oo.getString("N").contains(".mp3")){
														String name = oo.getString("N").replace(".mp3", "");
														manageListData.setName(name);
													}else{
														manageListData.setName(oo.getString("N").trim());
													}
												}
												datalist.add(manageListData);
											}
											if (currentName != null) {
												String playname = null;
												if(currentName.contains(".mp3")){
													playname = currentName.replace(".mp3","");
												}else{
													playname = currentName;
												}
												for(int j = 0;j<datalist.size();j++){
													// Marks the first row whose name occurs inside the
													// playing name; a row with an empty name matches any
													// playing name.
													if(playname.contains(datalist.get(j).getName())){
														bottomAdapter.removeOtherSe(j);
														break;
													}
												}
											}
											Message message = new Message();
											message.what = 1;
											handler.sendMessage(message);
										}
									}else if(Query==2){
										// Query 2 is the Like count asked for by searchLiked,
										// stored as a "Like" entry for handler message 2.
										MySongList mySongList = new MySongList();
										mySongList.setCount(jsonObject.getInt("TotalCount") + "");
										mySongList.setSongname("Like");	
										songLists.add(mySongList);
										Message message = new Message();
										message.what = 2;
										handler.sendMessage(message);
									}
								} else if(jsonObject.getString("OperateType").equals("QueryPath")){
									// QueryPath answers the like-state query, and an empty
									// PageData array means the track is not liked. Add and Delete
									// confirm a like change, and the icon is set to match.
									if(!jsonObject.getString("PageData").equals("[]")){
										likemusic.setImageResource(R.drawable.likemusic2);
										isLike = true;
									}else{
										likemusic.setImageResource(R.drawable.likemusic);
										isLike = false;
									}
								}else if(jsonObject.getString("OperateType").equals("Add")){
									likemusic.setImageResource(R.drawable.likemusic2);
									isLike = true;
								}else if(jsonObject.getString("OperateType").equals("Delete")){
									likemusic.setImageResource(R.drawable.likemusic);
									isLike = false;
								}
							}
						} else if (re.equals(JsCmdHead.RESMUSICPLAYRESOURCE)) {
						} else if (re.equals(JsCmdHead.RESMUSICCYCLEMODE)) {
						} else if (re.equals(JsCmdHead.RESMUSICPLAYCONTROL)) {
						} else if (re.equals(JsCmdHead.RESMUSICVOLUMEVALUE)) {
						} else if (re.equals(JsCmdHead.RESPROGRESSSTATUS)) {
							// Device progress reply: sets curr and total in whole seconds. The
							// tick then runs only while musicStatus is 1, and a stopped track
							// shows 00:00 as its length.
							JSONObject object = new JSONObject(ss);
							JSONObject jsonObject = object.getJSONObject("ResProgressStatus");
							double currentProgress = jsonObject.getDouble("CurrentProgress");
							curr = (int) currentProgress;
							double totalProgress = jsonObject.getDouble("TotalProgress");
							total = (int)totalProgress;
							seekBar.setMax(total);
							seekBar.setProgress(curr);
							time1.setText(DateUtil.getTime(Integer.parseInt(curr + "")));
							if (musicStatus==1) {
								mHandler.sendEmptyMessage(30);
								time2.setText(DateUtil.getTime(Integer.parseInt(total + "")));
							} else if(musicStatus ==2){
								mHandler.removeMessages(30);
								time2.setText(DateUtil.getTime(Integer.parseInt(total + "")));
							} else if(musicStatus==3){
								mHandler.removeMessages(30);
								time2.setText("00:00");
							}
						}else if (re.equals(JsCmdHead.RESPROGRESSCONTROL)) {
							// A successful seek reply restarts the tick from the device's new
							// position.
							JSONObject object = new JSONObject(ss);
							JSONObject jsonObject = object.getJSONObject("ResProgressControl");
							 re = jsonObject.getString("Status");
							 if(re!=null&&re.equals("Success")){
									double currentProgress = jsonObject.getDouble("CurrentProgress");
									curr = (int) currentProgress;
									time1.setText(DateUtil.getTime(Integer.parseInt(curr + "")));
									mHandler.sendEmptyMessage(30);
									double totalProgress = jsonObject.getDouble("TotalProgress");
									total = (int)totalProgress;
									seekBar.setMax(total);
									time2.setText(DateUtil.getTime(Integer.parseInt(total + "")));
							 }
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(status == 8){
					error_tips.setText(R.string.outline);
					outline.setVisibility(View.VISIBLE);
					progress_bar.setVisibility(View.INVISIBLE);
				}else if (status == 1) {
					outline.setVisibility(View.GONE);
					progress_bar.setVisibility(View.INVISIBLE);
				}
			}else{
				if (event==1001){
					error_tips.setText(R.string.check_wifi);
					outline.setVisibility(View.VISIBLE);
					outlineView.setVisibility(View.GONE);
					progress_bar.setVisibility(View.INVISIBLE);
				}
				if (event==1000){
					outline.setVisibility(View.GONE);
					outlineView.setVisibility(View.VISIBLE);
					progress_bar.setVisibility(View.INVISIBLE);
				}
				if (event==1002){
					error_tips.setText(R.string.outline);
					outline.setVisibility(View.VISIBLE);
					outlineView.setVisibility(View.GONE);
					progress_bar.setVisibility(View.INVISIBLE);
				}
			}

			}
			else if (flag == 1000) {
				// flag 1000 carries a position and a length in milliseconds, shown as mm:ss and
				// set on the device bar.
				currentTime = intent.getIntExtra("current", 0);
				int dur = intent.getIntExtra("duration", 0);
				time1.setText(GetFormatTime(currentTime).toString());
				time2.setText(GetFormatTime(dur).toString());
				seekBar.setMax(dur);
				seekBar.setProgress(currentTime);
			} else if(flag==2){//暂停
				// flag 2 shows the paused icons; flag 4 shows the playing ones.
				isFirst = true;
				icon.clearAnimation();
				icon.setImageResource(R.drawable.music_animation2);
				musicplay.setImageResource(R.drawable.cloud_pause);
			}else if (flag==4){//播放
				progress_bar.setVisibility(View.INVISIBLE);
				musicplay.setImageResource(R.drawable.cloud_play);
				if (isFirst) {
					Animation operatingAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.tip);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					icon.startAnimation(operatingAnim);
					isFirst = false;
				}
				icon.setImageResource(R.drawable.music_animation);
			}
			// event 100 carries a local track to start on the device; the tick stops and the
			// spinner shows until the device reports.
			if(event==100) {
				String name = intent.getStringExtra("name");
				String path = intent.getStringExtra("path");
				PlayResource = intent.getStringExtra("musicType");
				progress_bar.setVisibility(View.VISIBLE);
				mHandler.removeMessages(30);
				time1.setText("00:00");
				int sessionId = 0;
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				byte[] jn = base.getMusicControlZCL(wifiDevice.getUid(), sessionId, 2, 1, path, CYCLEMODEL, name, PlayResource);
				jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice, "MusicFragment", true, 4);
			}
		}
	}

	@Override
	public void clearReceiver(int count) {
		
	}

	@Override
	public void clearMyReceiver(int count) {

	}

	/**
	 * Finishes device list replies on the main thread. Message 1 removes rows whose path repeats
	 * an earlier row, keeping the first, and shows datalist with the total count. Message 2 asks
	 * for the named music lists.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The inner loop runs from the end, so a removal does not shift rows it still has
				// to check: paths A, B, A, C, B become A, B, C.
				for (int i = 0; i < datalist.size() - 1; i++) {
					 for (int j = datalist.size()-1; j >i ; j--) {
						 if (datalist.get(j).getPath().equals(datalist.get(i).getPath())) {
							 datalist.remove(j);
						 }
					 }
				}
				
				if(bottomAdapter!=null){
					bottomAdapter.setList(datalist);
					music_type_number.setText("("+TotalCount+")");
				}
				break;
			case 2:
				int sessionId = 0;
				if(SocketModel.getModel(context, wifiDevice.getUid())==2){
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				// The request bytes are built before the Like entry is put in front of songdates,
				// so that entry is not part of this request.
				byte[] jn = base.getManageListes(wifiDevice.getUid(),sessionId, 4, "MusicList", "", 1, 3, songdates,"", "");
				jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "MusicFragment", true, 4);
				songdates.addAll(0, songLists);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Callback type for setOnLikeChange, with one method that takes an int.
	 */
	public interface OnMusicLikeChange{
		public void updateHomeListView(int arg);
	}


	/**
	 * Phone player events from the Ximalaya SDK. Most callbacks act only in phone mode (yunMap 1),
	 * so device playback keeps its own icons. onSoundSwitch reads the title in any mode but shows
	 * it only in phone mode.
	 */
	private IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener(){
		@Override
		public void onPlayStart() {
			if(application.yunMap.get(uid)==1){
				progress_bar.setVisibility(View.GONE);
				musicplay.setImageResource(R.drawable.cloud_play);
				if (isFirst) {
					Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					icon.startAnimation(operatingAnim);
					isFirst = false;
				}
				icon.setImageResource(R.drawable.music_animation);
			}
		}

		@Override
		public void onPlayPause() {
			if(application.yunMap.get(uid)==1){
				progress_bar.setVisibility(View.GONE);
				isFirst = true;
				icon.clearAnimation();
				icon.setImageResource(R.drawable.music_animation2);
				musicplay.setImageResource(R.drawable.cloud_pause);
			}
		}

		@Override
		public void onPlayStop() {
			if(application.yunMap.get(uid)==1) {
				progress_bar.setVisibility(View.GONE);
				isFirst = true;
				icon.clearAnimation();
				icon.setImageResource(R.drawable.music_animation2);
				musicplay.setImageResource(R.drawable.cloud_pause);
			}
		}

		@Override
		public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
			PlayableModel model = mPlayerManager.getCurrSound();
			if(model!=null){
				String title = null;
				if (model instanceof Track) {
					Track track = (Track) model;
					title = track.getTrackTitle();
				} else if (model instanceof Schedule) {
					title = ((Schedule) model).getRelatedProgram().getProgramName();
				} else if (model instanceof Radio) {
					Radio radio = (Radio) model;
					title = radio.getRadioName();
				}
				if(application.yunMap.get(uid)==1) {
					now_music_name_tv.setText(title);
				}
			}
		}

		@Override
		public void onBufferingStart() {
			}
		@Override
		public void onBufferingStop() {
		}
		@Override
		public void onBufferProgress(int percent) {
		}

		// Reports the position and length in milliseconds. The title, the times and currentTime,
		// which the handover to the device uses, are updated, and the bar gets the percentage: 30
		// 000 of 240 000 gives 12. A zero length or a drag in progress leaves the bar alone.
		@Override
		public void onPlayProgress(int currPos, int duration) {
			String title = "";
			PlayableModel info = mPlayerManager.getCurrSound();
			if (info!= null) {
				if (info instanceof Track) {
					Track track = (Track) info;
					title = track.getTrackTitle();
				} else if (info instanceof Schedule) {
					title = ((Schedule) info).getRelatedProgram().getProgramName();
				} else if (info instanceof Radio) {
					Radio radio = (Radio) info;
					title = radio.getRadioName();
				}
			}
			if(application.yunMap.get(uid)==1) {
				now_music_name_tv.setText(title);
				time1.setText(DateUtil.formatTime(currPos));
				time2.setText(DateUtil.formatTime(duration));
				currentTime = currPos;
				if (mUpdateProgress&& duration != 0) {
					ximaSeekBar.setProgress((int) ((float) (currPos * 100) / duration));
				}
			}
		}

		// The phone progress bar is enabled once a sound is ready, and the spinner hides.
		@Override
		public void onSoundPrepared() {
			if(application.yunMap.get(uid)==1) {
				ximaSeekBar.setEnabled(true);
				progress_bar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onSoundPlayComplete() {
			if(application.yunMap.get(uid)==1){
				progress_bar.setVisibility(View.GONE);
				isFirst = true;
				icon.clearAnimation();
				icon.setImageResource(R.drawable.music_animation2);
				musicplay.setImageResource(R.drawable.cloud_pause);
			}
		}

		@Override
		public boolean onError(XmPlayerException e) {
			return false;
		}
};

}
