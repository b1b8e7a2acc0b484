/*
 * Runs a music player screen for the device held in wifiDevice, in one of two modes stored per
 * device uid in application.bamMap: value 2 sends play, pause, seek, volume and cycle-mode packets
 * to the device through JNAction, and value 1 plays the same tracks on the phone through
 * XmPlayerManager. onCreateView reads the launch arguments, builds the views, and then either
 * shows the current state, starts an online radio, or starts a single, album or anchor track.
 * Device replies arrive through MyReceiver and the CmdListenerManage callbacks, which mostly end
 * in refresh() via statusListenHandler. Track pages come from CommonRequest in pages of ten and
 * return to the views through the hand and handled handlers, while mHandler advances the elapsed
 * time once a second. Shared fields such as deviceStatus, name, url, Album, arg2 and musicStatus
 * carry the current track between these paths, and onDestroy unregisters the receiver and
 * listeners and nulls each of the five handler fields.
 */
package cc.miterio.bywioi.bamboo;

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
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each ICmdListener callback below that matches this device's uid posts a message to
 * statusListenHandler instead of touching views itself, so all status-driven view updates go
 * through one handler and run in message order.
 */
public class BamMusicPlayerFragment extends Fragment implements View.OnClickListener, ICmdListener.CLListener, ICmdListener.DataUpdateListener, ICmdListener.NetChangeListener, ICmdListener.YunduoStatusChangeListener, ICmdListener.DNListener, DealCmdUtil.OnQueryLockUserCompletedListener {

    /**
     * Message code for statusListenHandler that runs refresh(); codes 2 and 3 on the same handler
     * run the like check and the progress query.
     */
    private static final int statusChangeRefreshWhat = 1;
    private MicroSmartApplication application;
    private ImageButton ivTitleBtnLeft;
    private TextView ivTitleName;
    private ImageButton ivTitleBtnRight;
    private LinearLayout muischost;
    private ImageView musicModel;
    private ImageView musicModel2;
    private ImageView picture;
    private ImageView last_music;
    private ImageView next_music;
    private ImageView musicplay;
    private ImageView music_volumn_max;
    private ImageView music_volumn_mute;
    private TextView time1;
    private TextView time2;
    private TextView music_type_number;
    private TextView now_music_name_tv;
    private TextView music_type_name;
    private TextView error_tips;
    /**
     * Read in onCreateView from WifiDevicesDao by uid and user id, with the application's device
     * as fallback; refresh() swaps in the stored copy whenever one exists. Its uid goes into every
     * packet this screen sends.
     */
    private WifiDevices wifiDevice;
    private LinearLayout playModel;
    /**
     * 喜马拉雅的进度条
     */
    private SeekBar ximaSeekBar;
    /**
     * Builds each packet this screen sends; jnAction then delivers it with the reply head constant
     * and the "BamMusicPlayerActivity" tag.
     */
    private JNBase base = new JNBase();
    private ZListView_UpAndDown musiclist;
    private View customView;
    private PopupWindow popupwindow;
    private LinearLayout outline;
    private View outlineView;
    private LinearLayout progress_bar;
    private View progress_view;
    private SeekBar music_seekbar;
    /**
     * Filled in initLayout with four Simple entries in the order random, order, single cycle,
     * single play.
     */
    List<Simple> model = new ArrayList<Simple>();
    // 1:单曲循环, 2:顺序循环, 3:随机播放, 4:单曲播放
    private int CYCLEMODEL = 3;
    private FrameLayout bamsourceButton;
    /**
     * Device play state as refresh() reads it from deviceStatus: "Playing" gives 1, "Pause" 2,
     * "Stop" 3, "Loading" 4. It starts at 3, and the musicplay click handler moves it between 1, 2
     * and 3 ahead of the device's confirmation.
     */
    private int musicStatus = 3;
    /**
     * Guards the rotation animation on icon so it starts once per playing stretch: every place
     * that starts it sets this to false, and every place that clears the animation sets it back to
     * true.
     */
    private boolean isFirst = true;
    /**
     * Last device status from DeviceStatusManage. When no status is recorded the previous value
     * stays, and the initial 0 counts as online in refresh().
     */
    private int wifiDeviceStatus;
    /**
     * Rows of the popup list for device-side music; the adapter is created on it, the Query 1
     * reply appends to it, and handler case 1 removes duplicate paths before showing it.
     */
    private List<ManageListData> datalist = new ArrayList<ManageListData>();
    private MusicBottomAdapter bottomAdapter;
    /**
     * Callback for the home list; onClick calls updateHomeListView(0) after each like or unlike
     * packet is sent.
     */
    public static interface OnLikeChange{
    	void updateHomeListView(int index);
    }
    /**
     * Static, so one listener set through setOnLikeChange serves every instance; it must be set
     * before the like button is used, since onClick calls it without a null check.
     */
    private static OnLikeChange likeChange;
    /**
     * Device-mode progress bar measured in the device's progress units: refresh() and the progress
     * replies set its max to total and its progress to curr.
     */
    private SeekBar seekBar;
    private TextView musicSource;

    /**
     * Screen size from PhoneUtil, index 0 for width and 1 for height; the height scales toast
     * sizes against a 1136 reference.
     */
    private int phonewidth;
    private int phoneheight;
    /**
     * One Toast built with the custom layout in onCreateView and reused for each cycle-mode notice
     * by changing modelText.
     */
    private Toast toast;

    private TextView modelText;
    /**
     * 位置
     */
    private int arg2;
    private int arg3;
    /**
     * Snapshot of up to 100 running services taken once in onCreateView.
     */
    List<ActivityManager.RunningServiceInfo> runningService;
    private boolean isService;
    private Context context;
    /**
     * Stores the phone-mode current track (Currentplay) per device uid and username; searchCurrent
     * reads it back when switching modes or stepping through an album.
     */
    private CurrentplayDao currentplayDao;
    /**
     * Saved online broadcasts, loaded once in onCreateView; the last and next buttons cycle
     * through them and the popup lists them.
     */
    private List<BroadcastModel> list = new ArrayList<BroadcastModel>();
    /**
     * Phone music stream limits read from AudioManager; maxVolume caps what DimingSeekbarListener
     * and the max button set.
     */
    private int maxVolume = 0;
    private int curVolume = 0;
    /**
     * Device volume on a 0 to 255 scale; -1 means nothing reported yet, and refresh() keeps the
     * old value when the device reports -1.
     */
    private int currentVolume = -1;

    /**
     * Replaces the single static listener; a later call overrides the earlier one for every
     * instance.
     */
    public static void setOnLikeChange(OnLikeChange likeChange) {
		BamMusicPlayerFragment.likeChange = likeChange;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        application = MicroSmartApplication.getInstance();
        mPlayerManager = XmPlayerManager.getInstance(context);
 		mPlayerManager.addPlayerStatusListener(mPlayerStatusListener);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.bammusicplayer, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");
            trackList = (List<Track>) bundle.getSerializable("albumList");
            playIndex = bundle.getInt("playIndex");
            album_id = bundle.getString("album_id");
        }
        wifiDevicesDao = new WifiDevicesDao(context);

        // Looks the device up by uid and the logged-in user id; when no row matches, the
        // application's current device is used so later calls have a uid.
        wifiDevice = wifiDevicesDao.queryOutletByUid(uid, application.getU_id());
        if (wifiDevice == null) {
            wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
        }
        phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
        phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningServices returns at most the 100 entries requested.
        runningService = myManager.getRunningServices(100);
        jnAction = new JNAction(context);
        broadcastDao = new BroadcastDao(context);
        deviceNewStatusDao = new DeviceNewStatusDao(context);
        currentplayDao = new CurrentplayDao(context);
        application = MicroSmartApplication.getInstance();
        
        // A device seen for the first time defaults to mode 2 (play on the device); the map keeps
        // that choice across screens.
        if (application.bamMap.get(wifiDevice.getUid())==null) {
			application.bamMap.put(wifiDevice.getUid(), 2);
		}
        // Loaded once here, so broadcasts saved while this screen is open do not show in last,
        // next or the popup until it is rebuilt.
        list = broadcastDao.selectAllBroadcastModelList();
        /**
         * 返回系统最大音量
         */
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //获取当前音量
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        customView = LayoutInflater.from(context).inflate(R.layout.music_bottom, null);//取得自定义PopupWindow界面的对象
        // 创建PopupWindow对象
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Custom toast view: the text row is 90/1136 of the screen height, so 1920 px gives 1920 *
        // 90 / 1136 = 152 px.
        View layout = getActivity().getLayoutInflater().inflate(R.layout.custom, (ViewGroup) view.findViewById(R.id.llToast));
        LinearLayout textheight = (LinearLayout) layout.findViewById(R.id.textheight);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, phoneheight * 90 / 1136);
        textheight.setLayoutParams(params);
        modelText = (TextView) layout.findViewById(R.id.modelText);
        toast = new Toast(context);
        // Toast drops 110/1136 of the screen height from the top: 1920 px gives 185 px.
        toast.setGravity(Gravity.TOP, 0, phoneheight * 110 / 1136);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        wifiDevicesDao = new WifiDevicesDao(context);

        // Unregisters any receiver left from an earlier view of this fragment so repeated
        // onCreateView calls keep a single registration.
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }

        receiver = new MyReceiver();
        BroadcastUtil.recBroadcast(receiver, context, "BamMusicPlayerActivity");
        // Must run before any of the steps below, since they read the views initLayout finds.
        initLayout();
        String names = bundle.getString("name");
        String path = bundle.getString("path");
        PlayResource = bundle.getString("musicType");
        // With both name and path, the screen was opened to play a device music file: it hides the
        // mode switch, shows loading, resets the clock and sends the play-resource packet with the
        // current cycle mode.
        if (names != null && path != null) {
            playModel.setVisibility(View.INVISIBLE);
            progress_bar.setVisibility(View.VISIBLE);
            // Stops the one-second clock until fresh progress arrives, so time1 does not keep
            // counting from the old track.
            mHandler.removeMessages(30);
            time1.setText("00:00");
            byte[] jn = null;
            int sessionId = 0;
            // The session id is sent only when SocketModel reports 2 for this uid; otherwise 0 is
            // sent. The same check precedes every packet in this class.
            if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                sessionId = MicroSmartApplication.getInstance().getSessionId();
            }
            jn = base.getMusicControlZCL(wifiDevice.getUid(), sessionId, 2, 1, path, CYCLEMODEL, names, PlayResource);
            jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
        }
        TelephonyManager tm = (TelephonyManager) getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        // Builds a UUID from string hashes: androidId's hash is the high 64 bits, and the low 64
        // bits are tmDevice's hash shifted up 32 bits ORed with tmSerial's hash. The "" + prefixes
        // above turn a null into the text "null" before hashing.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        uniqueId = deviceUuid.toString();
        // Mode 1 shows the phone picture; the playModel click switches the picture with the mode.
        if (application.bamMap.get(uid) == 1) {
            picture.setImageResource(R.drawable.yunmusic);
        }
        int model = bundle.getInt("model", -1);
        // Reopened player: mode 2 asks the device for progress and fills the views from stored
        // status, mode 1 fills them from the phone player and the saved Currentplay.
        if (model == 1) {
            playModel.setVisibility(View.VISIBLE);
            if (application.bamMap.get(uid) == 2) {
                seekBar.setVisibility(View.VISIBLE);
                ximaSeekBar.setVisibility(View.GONE);
                searchCurrentProgress();
                // refresh() loads deviceStatus and musicStatus, which the name block below reads;
                // swapping the two would read a stale or null deviceStatus.
                refresh();
                if (PlayResource != null) {
                    if ("HimalayaSingle".equalsIgnoreCase(PlayResource) || "HimalayaAlbum".equalsIgnoreCase(PlayResource) || "HimalayaAnchor".equalsIgnoreCase(PlayResource)) {
                        if (musicStatus == 3) {
                            if (deviceStatus.getHimalayaName() != null && deviceStatus.getHimalayaPath() != null) {
                                // The three play types pick the name source: 1001 uses the
                                // Himalaya name, while 1002 and 1003 use the album track name.
                                if (deviceStatus.getHimalayaPlayType() == 1001) {
                                    now_music_name_tv.setText(deviceStatus.getHimalayaName());
                                } else if (deviceStatus.getHimalayaPlayType() == 1002) {
                                    now_music_name_tv.setText(deviceStatus.getAlbumTrackName());
                                } else if (deviceStatus.getHimalayaPlayType() == 1003) {
                                    now_music_name_tv.setText(deviceStatus.getAlbumTrackName());
                                }
                            }
                        }

                    }
                }
            } else if (application.bamMap.get(uid) == 1) {
                seekBar.setVisibility(View.GONE);
                ximaSeekBar.setVisibility(View.VISIBLE);

                //获取当前音量
                curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Restores name, url and arg2 from the saved phone-mode track so the mode switch
                // and the last and next buttons have a track to work from.
                Currentplay currentplay = currentplayDao.searchCurrent(wifiDevice.getUid(), wifiDevice.getUsername());
                if (currentplay != null) {
                    name = currentplay.getTitle();
                    url = currentplay.getPlay_url_64();
                    arg2 = currentplay.getArg2();
                }
                // A playing phone player gets the play icon and the rotating animation; otherwise
                // the title is taken from the current sound and the paused icons are shown.
                if (mPlayerManager.isPlaying()) {
                    musicplay.setImageResource(R.drawable.cloud_play);
                    if (isFirst) {
                        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
                        LinearInterpolator lin = new LinearInterpolator();
                        operatingAnim.setInterpolator(lin);
                        icon.startAnimation(operatingAnim);
                        isFirst = false;
                    }
                    icon.setImageResource(R.drawable.music_animation);
                    // The phone volume is shown as steps * 6, so 9 steps give 54.
                    // DimingSeekbarListener reads it back as progress / 6, so 54 sets 9 steps again.
                    music_seekbar.setProgress(curVolume * 6);
                } else {
                    String title = "";
                    // getCurrSound can be a Track, a radio Schedule or a Radio, each with its own
                    // title getter; any other type leaves the title empty.
                    PlayableModel info = mPlayerManager.getCurrSound();
                    if (info != null) {
                        if (info instanceof Track) {
                            Track pinfo = (Track) info;
                            title = pinfo.getTrackTitle();
                        } else if (info instanceof Schedule) {
                            Schedule program = (Schedule) info;
                            title = program.getRelatedProgram().getProgramName();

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
                    music_seekbar.setProgress(curVolume * 6);
                }

            }

        } else if (model == 2) {
            seekBar.setVisibility(View.VISIBLE);
            ximaSeekBar.setVisibility(View.GONE);
            String radioName = bundle.getString("radioName");
            String radioUrl = bundle.getString("radioUrl");
            String listType = "Single";
            String playResource = "OnlineRadio";
            byte[] dm;
            int sessionId = 0;
            if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                sessionId = MicroSmartApplication.getInstance().getSessionId();
            }
            dm = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 2, 1, radioUrl, radioName, listType, playResource, 0, 0, "", 0, 0);
            jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice, "BamMusicPlayerActivity", true, 4);
        } else {
            // Album is 0 for a single track, 1 for an album and 2 for an anchor, as refresh() sets
            // it from the play resource; -1 from a missing key matches none of the branches that
            // test it.
            Album = bundle.getInt("Album", -1);
            arg2 = bundle.getInt("arg2", -1);
            // arg2 is kept one above the argument, so a passed 14 is stored as 15; the phone-mode
            // record below subtracts the one again.
            arg2 = arg2 + 1;
            name = bundle.getString("name");
            url = bundle.getString("url");
            AlbumTrackId = bundle.getString("AlbumTrackId");
            duration = bundle.getInt("duration", -1);
            if (AlbumTrackId != null) {
                // parseInt throws on a non-numeric id; a null id leaves albumTrackId unchanged.
                albumTrackId = Integer.parseInt(AlbumTrackId);
            }
            if (application.bamMap.get(uid) == 2) {
                seekBar.setVisibility(View.VISIBLE);
                ximaSeekBar.setVisibility(View.GONE);
                playYunDuoRadio();
            } else if (application.bamMap.get(uid) == 1) {
                progress_bar.setVisibility(View.VISIBLE);
                playModel.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
                ximaSeekBar.setVisibility(View.VISIBLE);
                if (Album == 1 || Album == 2) {
                    Currentplay currentplay = new Currentplay();
                    currentplay.setAlbumTrackId(albumTrackId);
                    currentplay.setAlbumTrackUrl(url);
                    // The play resource is chosen from the url text: a url containing "zhubo" is
                    // "HimalayaAnchor", one containing "albums" is "HimalayaAlbum", and any other
                    // url leaves it unset.
                    if (url.contains("zhubo")) {
                        currentplay.setPlayResource("HimalayaAnchor");
                    } else if (url.contains("albums")) {
                        currentplay.setPlayResource("HimalayaAlbum");
                    }
                    currentplay.setAlbumTrackName(name);
                    // Stores the argument's original position: arg2 15 is saved as 14.
                    currentplay.setArg2(arg2 - 1);
                    currentplay.setDuration(duration);
                    currentplay.setUid(wifiDevice.getUid());
                    currentplay.setUsername(wifiDevice.getUsername());
                    currentplayDao.insCurrentplay(currentplay);
                    playMobilRadio();

                } else if (Album == 0) {
                    Currentplay currentplay = new Currentplay();
                    currentplay.setArg2(arg2);
                    currentplay.setPlay_url_64(url);
                    currentplay.setTitle(name);
                    currentplay.setPlayResource("HimalayaSingle");
                    currentplay.setDuration(duration);
                    currentplay.setUid(wifiDevice.getUid());
                    currentplay.setUsername(wifiDevice.getUsername());
                    currentplayDao.insCurrentplay(currentplay);
                    playMobilRadio();
                }
            }
        }
        // After 800 ms, message 2 asks the device whether the current track is in the Like list;
        // the QueryPath reply sets the like icon.
        statusListenHandler.sendEmptyMessageDelayed(2, 800);
        // The activity's source button stays hidden while this fragment is shown; the back and
        // source clicks and onDestroyView show it again.
        bamsourceButton = (FrameLayout) getActivity().findViewById(R.id.bamsourceButton);
        bamsourceButton.setVisibility(View.GONE);
        return view;
    }

    /**
     * Sends the current Himalaya track to the device: albums and anchors go with the track number
     * arg2 and albumTrackId, singles with the duration, and singles are also saved as the
     * phone-mode current track so a later mode switch can resume them.
     */
    private void playYunDuoRadio() {
        int sessionId = 0;
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }
        Currentplay currentplay = new Currentplay();
        // Without both url and name nothing is sent.
        if (url != null && name != null) {
            byte[] jn = null;
            if (Album == 1) {
                jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 4, 1, url, name, "Album", "HimalayaAlbum", arg2, albumTrackId, "", 0, 0);
            } else if (Album == 2) {
                jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 4, 1, url, name, "Album", "HimalayaAnchor", arg2, albumTrackId, "", 0, 0);
            } else if (Album == 0) {
                jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 2, 1, url, name, listType, playResource, 0, 0, "", 0, duration);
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
            jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);

        }


    }

    /**
     * Starts the current Himalaya track on the phone. Albums and anchors fetch the page of ten
     * around AlbumTrackId (sign 4), singles fetch the one track by id (url number 4); in both
     * cases hand later calls playList, so playback starts only after the request returns.
     */
    private void playMobilRadio() {
        if (!"".equals(url) && !"".equals(name)) {

            if (Album == 1 || Album == 2) {
                current = currentplayDao.searchCurrent(wifiDevice.getUid(), wifiDevice.getUsername());
                // A passed album_id wins; otherwise the album id is parsed out of the device's
                // Himalaya path, which needs deviceStatus to be loaded.
                if (album_id != null) {
                    getLastPlayTracks(album_id, AlbumTrackId, 4);
                } else {
                    getLastPlayTracks(DateUtil.getAlbumId(deviceStatus.getHimalayaPath()), AlbumTrackId, 4);
                }
            } else if (Album == 0) {
                getBatchTracks(albumTrackId, 4);
            }
        }


        if (isFirst) {
            Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            icon.startAnimation(operatingAnim);
            isFirst = false;
        }
        icon.setImageResource(R.drawable.music_animation);
        // Resyncs the volume bar with the phone stream at 6 progress units per step.
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        music_seekbar.setProgress(curVolume * 6);
    }

    /**
     * Tracks from the last CommonRequest callback, or the "albumList" argument; hand passes this
     * list to playList, so it must hold the page the index was computed against.
     */
    private List<Track> trackList = new ArrayList<Track>();

    /**
     * Fetches one track by id and acts by urlNumber: 1 asks the device whether its play url is
     * liked, 2 sends it with operation 1 to the "Like" list, 3 sends it with operation 3 and
     * "Single", and 4 makes hand play it on the phone. urlNumber is kept in a field, so the
     * callback uses whatever value the latest call set.
     */
    private void getBatchTracks(int track_ids, final int urlNumber) {
        this.urlnumber = urlNumber;
        Map<String, String> map = new HashMap<String, String>();
        map.put("ids", track_ids + "");
        CommonRequest.getBatchTracks(map, new IDataCallBack<BatchTrackList>() {
            @Override
            public void onSuccess(final BatchTrackList batchTrackList) {
                trackList = batchTrackList.getTracks();
                // An empty or null result does nothing, and urlnumber is then left set.
                if (trackList != null && trackList.size() > 0) {
                    int sessionId = 0;
                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    }
                    if (urlnumber == 1) {
                        byte[] jn = base.getQueryPath(wifiDevice.getUid(), sessionId, "Like", trackList.get(0).getPlayUrl64());
                        jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                    } else if (urlnumber == 2) {

                        // The like entry takes its name and resource from deviceStatus but the
                        // path from the fetched track's 64 kbps url.
                        ManageListData dataListData = new ManageListData();
                        dataListData.setDuration(0);
                        dataListData.setName(deviceStatus.getAlbumTrackName());
                        dataListData.setPath(trackList.get(0).getPlayUrl64());
                        dataListData.setResourceType(deviceStatus.getPlayResource());
                        // DecimalFormat "0" rounds half to even before parseInt, so 213.6 gives
                        // 214 and 184.5 gives 184.
                        DecimalFormat decimalFormat = new DecimalFormat("0");
                        String p = decimalFormat.format(deviceStatus.getTotalProgress());//返回String类型
                        dataListData.setDuration(Integer.parseInt(p));
                        // datas is a shared scratch list: one entry is added, the packet is built
                        // from it, and it is cleared right after sending so the next packet does
                        // not carry this entry.
                        datas.add(dataListData);
                        byte[] jn = base.getManageList(wifiDevice.getUid(), sessionId, 1, "Like", "", 0, 0, datas);
                        jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                        datas.clear();

                    } else if (urlnumber == 3) {
                        ManageListData dataListData = new ManageListData();
                        dataListData.setDuration(0);
                        dataListData.setName(deviceStatus.getAlbumTrackName());
                        dataListData.setPath(trackList.get(0).getPlayUrl64());
                        dataListData.setResourceType(deviceStatus.getPlayResource());
                        datas.add(dataListData);
                        byte[] jn = base.getManageList(wifiDevice.getUid(), sessionId, 3, "Like", "Single", 0, 0, datas);
                        jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                        datas.clear();

                    } else if (urlnumber == 4) {
                        // arg1 2 makes hand start the fetched list at index 0 on the phone.
                        Message message = new Message();
                        message.arg1 = 2;
                        if (hand != null) {
                            hand.sendMessage(message);
                        }
                    }
                    // Reset so a later callback without a new request matches no branch.
                    urlnumber = 0;
                }
            }

            @Override
            public void onError(int code, String message) {
                // Any request failure hides the loading bar and shows the check-Wi-Fi toast.
                showRequestError();
            }
        });
    }

    /**
     * Track picked from the last getLastPlayTracks page; hand copies its id, title, url and
     * duration into the saved record.
     */
    private Currentplay currentplay_sec = new Currentplay();
    /**
     * Total tracks reported by the last getLastPlayTracks call, -1 before the first; 0 makes hand
     * show the last-one toast.
     */
    private int total_count = -1;
	private Currentplay current;

    /**
     * Fetches the page of ten tracks that holds track_id, picks one track by sign, and passes it
     * to hand: arg1 0 when the album has tracks, arg1 1 when the total is 0. Sign 1 follows the
     * device's track, 2 steps back, 3 steps forward, 4 starts arg2.
     */
    private void getLastPlayTracks(String album_id, String track_id, final int sign) {
        this.signNumber = sign;
        Map<String, String> map = new HashMap<String, String>();
        map.put("album_id", album_id);
        map.put("track_id", track_id);
        // Page size 10 is what the position wrapping below depends on: each index is reduced by
        // tens into the returned page.
        CommonRequest.getInstanse().setDefaultPagesize(10);
        CommonRequest.getLastPlayTracks(map, new IDataCallBack<LastPlayTrackList>() {
            @Override
            public void onSuccess(final LastPlayTrackList lastPlayTrackList) {
                if (lastPlayTrackList != null) {
                    total_count = lastPlayTrackList.getTotalCount();
                    trackList = lastPlayTrackList.getTracks();
                    Track track = null;
                    if (signNumber == 1) {
                        // The device's 1-based track number becomes a page index: track 23 gives
                        // 22, then 12, then 2.
                        int position = deviceStatus.getAlbumTrackNo() - 1;
                        while (position > 9) {
                            position = position - 10;
                        }
                        track = trackList.get(position);
                    } else if (signNumber == 2) {
                        // With the saved arg2 as the current 1-based number, arg2 - 2 is the
                        // previous track's index: arg2 12 gives 10, wrapped to 0. arg2 1 gives -1,
                        // which the wrap leaves as -1.
                        int position = current.getArg2() - 2;
                        while (position > 9) {
                            position = position - 10;
                        }
                        track = trackList.get(position);
                    } else if (signNumber == 3) {
                        // arg2 itself is the next track's 0-based index: arg2 12 gives index 2 of
                        // its page.
                        int position = current.getArg2();
                        while (position > 9) {
                            position = position - 10;
                        }
                         track = trackList.get(position);
                    } else if (signNumber == 4) {
                        // Changes the field itself, which hand later passes to playList: arg2 15
                        // becomes 14, then 4.
                        arg2 = arg2 - 1;
                        while (arg2 > 9) {
                            arg2 = arg2 - 10;
                        }
                        track = trackList.get(arg2);
                    }
                    // The chosen track is only copied when the album reports tracks; a zero total
                    // goes to the last-one branch instead.
                    if (total_count > 0) {
                        currentplay_sec = new Currentplay();
                        currentplay_sec.setTitle(track.getTrackTitle());
                        currentplay_sec.setPlay_url_64(track.getPlayUrl64());
                        currentplay_sec.setAlbumTrackId((int) track.getDataId());
                        currentplay_sec.setDuration(track.getDuration());
                        Message message = new Message();
                        message.arg1 = 0;
                        if (hand != null) {
                            hand.sendMessage(message);
                        }
                    } else {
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
                showRequestError();
            }
        });
    }

    /**
     * Goes through hand so the view work runs on hand's thread; after onDestroy nulls hand, a
     * failing request posts nothing.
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
     * Runs the phone-side result of the track requests. arg1 0 saves the picked track and moves
     * the phone player as signNumber says, arg1 1 shows the last-one notice when the album is
     * empty, and arg1 2 starts trackList from the top.
     */
    private Handler hand = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 0) {
                // Taking over from the device: the device's album track becomes the saved record
                // and the phone starts the page at the device's position, so track 23 starts at
                // index 2.
                if (signNumber == 1) {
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
                    if (currentplay_sec.getPlay_url_64() != null) {
                    	int position = deviceStatus.getAlbumTrackNo() - 1;
                        while (position > 9) {
                            position = position - 10;
                        }
                        mPlayerManager.playList(trackList, position);
                    }
                    // Cleared after use, so the next reader has to query the device status again.
                    deviceStatus = null;
                }
                if (signNumber == 2) {
                    // Saves arg2 - 1 with the previous track's details before playPre moves the
                    // player one track back.
                    currentplayDao.updCurrentplayNo(wifiDevice.getUsername(), wifiDevice.getUid(), current.getArg2() - 1, currentplay_sec.getAlbumTrackId(), currentplay_sec.getTitle(), currentplay_sec.getPlay_url_64(), currentplay_sec.getDuration());
                    mPlayerManager.playPre();
                }
                if (signNumber == 3) {
                    if (total_count > 0) {
                        // Saves arg2 + 1 with the next track's details when the album has tracks;
                        // playNext runs either way.
                        currentplayDao.updCurrentplayNo(wifiDevice.getUsername(), wifiDevice.getUid(), current.getArg2() + 1, currentplay_sec.getAlbumTrackId(), currentplay_sec.getTitle(), currentplay_sec.getPlay_url_64(), currentplay_sec.getDuration());
                    }
                    mPlayerManager.playNext();
                }
                if (signNumber == 4) {
                    // Stores the record's arg2 plus one, then starts the page at the wrapped arg2
                    // index computed in the callback.
                    currentplayDao.updCurrentplayNo(wifiDevice.getUsername(), wifiDevice.getUid(), current.getArg2() + 1, currentplay_sec.getAlbumTrackId(), currentplay_sec.getTitle(), currentplay_sec.getPlay_url_64(), currentplay_sec.getDuration());
                    if (currentplay_sec.getPlay_url_64() != null) {
                        mPlayerManager.playList(trackList, arg2);
                    }
                }
                // Every successful pick hides loading and starts the rotating animation, even
                // before the player reports that it started.
                progress_bar.setVisibility(View.INVISIBLE);
                if (isFirst) {
                    Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    icon.startAnimation(operatingAnim);
                    isFirst = false;
                }
                icon.setImageResource(R.drawable.music_animation);
            } else if (msg.arg1 == 1) {
                if (total_count == 0) {
                    progress_bar.setVisibility(View.INVISIBLE);
                    // Shown only when the total is exactly 0; a negative total passes silently.
                    Toast.makeText(context, getString(R.string.lastOne), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.arg1 == 2) {
                mPlayerManager.playList(trackList, 0);
            }
        }
    };

    /**
     * Finds every view in the inflated layout and hooks the clicks to onClick; it must run before
     * any code that touches these fields, and its four model entries are added again on each call.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void initLayout() {
        likemusic = (ImageView) view.findViewById(R.id.likemusic);
        likemusic.setOnClickListener(this);
        musicModel = (ImageView) view.findViewById(R.id.musicModel);
        musicModel.setOnClickListener(this);
        musicSource = (TextView) view.findViewById(R.id.musicSource);
        musicSource.setOnClickListener(this);
        progress_view = (LinearLayout) view.findViewById(R.id.progress_view);
        time1 = (TextView) view.findViewById(R.id.time1);
        time2 = (TextView) view.findViewById(R.id.time2);
        seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        ximaSeekBar = (SeekBar) view.findViewById(R.id.ximaSeekBar);
        // Device seek: the bar's value goes to the device only when the finger is lifted, as a
        // getProgressControl packet; the reply handled in MyReceiver resets the clock.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            	// Cleared while dragging; onPlayProgress checks it before moving ximaSeekBar.
            	mUpdateProgress=false;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mUpdateProgress = true;
                // The bar's max is the device's total, so the value is already in the device's
                // progress units.
                double assignProgress = seekBar.getProgress();
                byte jn[] = null;
                int sessionId = 0;
                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                }
                jn = base.getProgressControl(wifiDevice.getUid(), sessionId, assignProgress);
                jnAction.jnControl(JsCmdHead.RESPROGRESSCONTROL, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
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
        // Volume bar: DimingSeekbarListener maps the value to the device's 0 to 255 scale or to
        // the phone stream, depending on the mode.
        music_seekbar.setOnSeekBarChangeListener(new DimingSeekbarListener());
        ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
        ivTitleName.setText(R.string.music_play);
        ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setImageResource(R.drawable.down);
        ivTitleBtnLeft.setOnClickListener(this);
        ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
        ivTitleBtnRight.setVisibility(View.GONE);
        right = (TextView) view.findViewById(R.id.right);
        right.setVisibility(View.GONE);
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
        // The order matches CYCLEMODEL 3, 2, 1, 4 in the comment above that field.
        model.add(new Simple(R.string.randomplay, R.drawable.random_play));
        model.add(new Simple(R.string.orderplay, R.drawable.repeat));
        model.add(new Simple(R.string.singlecycle, R.drawable.one_repeat));
        model.add(new Simple(R.string.singleplay, R.drawable.signalplay));
    }
    /**
     * Latest status row for this device from DeviceNewStatusDao; most handlers re-query it before
     * use, and hand clears it after a takeover.
     */
    private DeviceNewStatus deviceStatus;
    /**
     * Resource reported by the device (such as "HimalayaSingle", "OnlineRadio", "Like" or
     * "LocalMusic"); it is sent with music packets and picks the popup list kind.
     */
    private String PlayResource;
    private ImageView likemusic;
    private String name;
    private String url;
    /**
     * 0 single, 1 album, 2 anchor, set by refresh() from the play resource and by the launch
     * arguments or popup clicks.
     */
    private int Album = 0;
    /**
     * Text and int forms of the current album track id; the text is parsed into the int whenever
     * it is set and not null.
     */
    private String AlbumTrackId;
    private int albumTrackId;
    private int duration;
    private String album_id;


    /**
     * Central click handler for the title bar, transport, volume, mode and popup controls; most
     * branches first pick the mode from bamMap and, in device mode, re-read deviceStatus so the
     * action matches what the device last reported.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                // Leaves this screen by popping one back-stack entry and shows the activity's
                // source button again.
                getFragmentManager().popBackStack();
                bamsourceButton.setVisibility(View.VISIBLE);
                break;
            case R.id.likemusic:
                // Toggles the like state of whatever the device reports as playing. isLike comes
                // from the last QueryPath, Add or Delete reply; liked tracks are sent with
                // operation 3 and "Single", unliked ones with operation 1, and the reply updates
                // the icon and isLike.
                deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
                // An empty title means nothing is playing, so the button does nothing.
                if (!now_music_name_tv.getText().equals("")) {
                    if (isLike) {
                        if (deviceStatus != null) {
                            // Album and anchor tracks first fetch the track by id, since the like
                            // entry needs the track's own play url rather than the album path.
                            if ("HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                                if (deviceStatus.getHimalayaPath() != null && deviceStatus.getAlbumTrackName() != null) {
                                    getBatchTracks(deviceStatus.getAlbumTrackId(), 3);
                                }
                            } else if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                                if (deviceStatus.getHimalayaPath() != null && deviceStatus.getHimalayaName() != null) {
                                    ManageListData dataListData = new ManageListData();
                                    dataListData.setDuration(0);
                                    dataListData.setName(deviceStatus.getHimalayaName());
                                    dataListData.setPath(deviceStatus.getHimalayaPath());
                                    dataListData.setResourceType(deviceStatus.getPlayResource());
                                    datas.add(dataListData);
                                    int sessionId = 0;
                                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                                    }
                                    byte[] jn = base.getManageList(wifiDevice.getUid(), sessionId, 3, "Like", "Single", 0, 0, datas);
                                    jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                                    datas.clear();
                                }
                            } else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {

                            } else {
                                if (deviceStatus.getMusicPath() != null) {
                                    ManageListData dataListData = new ManageListData();
                                    dataListData.setDuration(0);
                                    dataListData.setName(deviceStatus.getMusicName());
                                    dataListData.setPath(deviceStatus.getMusicPath());
                                    dataListData.setResourceType(deviceStatus.getPlayResource());
                                    datas.add(dataListData);
                                    int sessionId = 0;
                                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                                    }
                                    byte[] jn = base.getManageList(wifiDevice.getUid(), sessionId, 3, "Like", "Single", 0, 0, datas);
                                    jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                                    datas.clear();
                                }
                            }
                            // Called as soon as the packet is sent, before the device confirms the
                            // change.
                            likeChange.updateHomeListView(0);
                        }
                    } else {
                        if (deviceStatus != null) {
                            if ("HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                                if (deviceStatus.getHimalayaPath() != null && deviceStatus.getAlbumTrackName() != null) {
                                    getBatchTracks(deviceStatus.getAlbumTrackId(), 2);
                                }
                            } else if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                                if (deviceStatus.getHimalayaPath() != null && deviceStatus.getHimalayaName() != null) {
                                    ManageListData dataListData = new ManageListData();
                                    dataListData.setDuration(0);
                                    dataListData.setName(deviceStatus.getHimalayaName());
                                    dataListData.setPath(deviceStatus.getHimalayaPath());
                                    dataListData.setResourceType(deviceStatus.getPlayResource());
                                    datas.add(dataListData);
                                    int sessionId = 0;
                                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                                    }
                                    byte[] jn = base.getManageList(wifiDevice.getUid(), sessionId, 1, "Like", "", 0, 0, datas);
                                    jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                                    datas.clear();
                                }
                            } else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {

                            } else {
                                if (deviceStatus.getMusicPath() != null) {
                                    ManageListData dataListData = new ManageListData();
                                    dataListData.setDuration(0);
                                    dataListData.setName(deviceStatus.getMusicName());
                                    dataListData.setPath(deviceStatus.getMusicPath());
                                    dataListData.setResourceType(deviceStatus.getPlayResource());
                                    datas.add(dataListData);
                                    int sessionId = 0;
                                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                                    }
                                    byte[] jn = base.getManageList(wifiDevice.getUid(), sessionId, 1, "Like", "", 0, 0, datas);
                                    jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                                    datas.clear();
                                }
                            }
                            likeChange.updateHomeListView(0);
                        }
                    }
                }

                break;
            // Cycles the device mode 1, 2, 3 and back to 1 (single cycle, order, random) and shows
            // a notice; mode 4 matches no branch, so nothing is sent. CYCLEMODEL itself changes
            // when refresh() reads the device's reply.
            case R.id.musicModel:
                if (CYCLEMODEL == 1) {
                    musicControl(4, -1, 2, "", "");
                    musicModel.setImageResource(R.drawable.repeat);
                    modelText.setText("已切换到按序播放模式");
                    toast.show();
                } else if (CYCLEMODEL == 2) {
                    musicControl(4, -1, 3, "", "");
                    musicModel.setImageResource(R.drawable.random_play);
                    modelText.setText("已切换到随机播放模式");
                    toast.show();
                } else if (CYCLEMODEL == 3) {
                    musicControl(4, -1, 1, "", "");
                    musicModel.setImageResource(R.drawable.one_repeat);
                    modelText.setText("已切换到单曲循环模式");
                    toast.show();
                }
                break;
            case R.id.musicSource:
                // Pops the whole back stack, returning to the source list.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                bamsourceButton.setVisibility(View.VISIBLE);
                break;
            // Switches the mode for this uid: 2 to 1 moves playback to the phone, 1 to 2 hands it
            // back to the device. The map is updated first because both helpers check it.
            case R.id.playModel:
                if (application.bamMap.get(uid) == 2) {
                    application.bamMap.put(uid, 1);
                    outline.setVisibility(View.GONE);
                    picture.setImageResource(R.drawable.yunmusic);
                    changeModelplayMobilRadio();
                } else if (application.bamMap.get(uid) == 1) {
                    application.bamMap.put(uid, 2);
                    picture.setImageResource(R.drawable.phonemusic);
                    changeModelPlayYunDuoRadio();
                }
                break;
            case R.id.music_volumn_mute:
                // Mute sends volume 0 to the device or sets the phone stream to 0; the bar is set
                // to 0 either way.
                if (application.bamMap.get(uid) == 2) {
                    musicControl(3, 0, 1, "", "");
                    music_seekbar.setProgress(0 * 6);
                } else if (application.bamMap.get(uid) == 1) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                }
                music_seekbar.setProgress(0 * 6);
                break;
            case R.id.music_volumn_max:
                // Max sends 255 to the device or maxVolume to the phone, and the bar shows 100.
                if (application.bamMap.get(uid) == 2) {
                    musicControl(3, 255, 1, "", "");
                } else if (application.bamMap.get(uid) == 1) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
                }
                music_seekbar.setProgress(100);
                break;
            case R.id.last_music:
                // Previous in device mode depends on the resource: Himalaya tracks step back
                // through the album, online radio steps to the previous saved broadcast, and any
                // other resource sends play-control value 2.
                if (application.bamMap.get(uid) == 2) {
                    deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
                    if (deviceStatus != null) {
                        if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                            playLastYunRadio();
                        } else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                            // Steps back through the saved broadcasts and wraps from the first to
                            // the last. With 3 entries, index 0 goes to index 2. An unknown
                            // current broadcast starts at index 0; an empty list keeps the
                            // current one.
                            int a = 0;
                            for (int i = 0; i < list.size(); i++) {
                                if (currentBroadcastModel != null && currentBroadcastModel.getBroadcast().equals(list.get(i).getBroadcast())) {
                                    a = 1;
                                    if (i == 0) {
                                        currentBroadcastModel = list.get(list.size() - 1);
                                    } else {
                                        currentBroadcastModel = list.get(i - 1);
                                    }
                                    break;
                                }
                            }
                            if (a == 0 && list.size() > 0) {
                                currentBroadcastModel = list.get(0);
                            }
                            if (currentBroadcastModel != null) {
                                progress_bar.setVisibility(View.VISIBLE);
                                int sessionId = 0;
                                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                                }
                                byte[] dm = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel.getBroadcast(), "Single", "OnlineRadio", 0, 0, "", 0, 0);
                                jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice, "BamMusicPlayerActivity", true, 4);
                            }
                        } else {
                            musicControl(1, 2, 1, "", "");
                        }
                    }
                } else if (application.bamMap.get(uid) == 1) {
                    // Phone mode steps back through the album using the saved Currentplay.
                    playLastMobileRadio();
                }
                break;
            case R.id.next_music:
                // Next mirrors the previous button: with 3 saved broadcasts, index 2 wraps to 0,
                // and an unknown broadcast restarts at index 0.
                if (application.bamMap.get(uid) == 2) {
                    deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
                    if (deviceStatus != null) {
                        if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                            playNextRadio();
                        } else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                            int a = 0;
                            for (int i = 0; i < list.size(); i++) {
                                if (currentBroadcastModel != null && currentBroadcastModel.getBroadcast().equals(list.get(i).getBroadcast())) {
                                    a = 1;
                                    if (i == list.size() - 1) {
                                        currentBroadcastModel = list.get(0);
                                    } else {
                                        currentBroadcastModel = list.get(i + 1);
                                    }
                                    break;
                                }
                            }
                            if (a == 0 && list.size() > 0) {
                                currentBroadcastModel = list.get(0);
                            }
                            if (currentBroadcastModel != null) {
                                progress_bar.setVisibility(View.VISIBLE);
                                int sessionId = 0;
                                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                                }
                                byte[] dm = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel.getBroadcast(), "Single", "OnlineRadio", 0, 0, "", 0, 0);
                                jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice, "BamMusicPlayerActivity", true, 4);
                            }
                        } else {
                            // Other resources send play-control value 3.
                            musicControl(1, 3, 1, "", "");
                        }
                    }
                } else if (application.bamMap.get(uid) == 1) {
                    playNextMobileRadio();
                }
                break;
            case R.id.musicplay:
                // Device play button, driven by musicStatus. From 1 it pauses (or stops a radio,
                // moving to 3), from 2 it resumes, and from 3 it resends the last resource from
                // the stored status; musicStatus is set ahead of the device reply. While loading
                // (4) nothing happens.
                if (application.bamMap.get(uid) == 2) {
                    if (musicStatus == 1) {
                    	deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
                        if (deviceStatus != null) {
                            if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                                // Himalaya pause needs a known name and url; without them the tap
                                // is ignored and musicStatus stays 1.
                                if (name != null && url != null) {
                                    progress_bar.setVisibility(View.VISIBLE);
                                    outline.setVisibility(View.GONE);
                                    byte[] jn = null;
                                    int sessionId = 0;
                                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                                    }
                                    if (Album == 1 || Album == 2 || Album == 0) {
                                        jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 1, -1, "", "", "", "", 0, 0, "Pause", 0, 0);
                                    }
                                    jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                                    musicStatus = 2;
                                }
                            } else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                                // A radio is stopped rather than paused, so the next tap takes the
                                // musicStatus 3 path and replays the broadcast.
                                musicStatus = 3;
                                progress_bar.setVisibility(View.VISIBLE);
                                if (currentBroadcastModel != null) {
                                    int sessionId = 0;
                                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                                    }
                                    byte[] dm = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 1, -1, "", "", "", "", 0, 0, "Stop", 0, 0);
                                    jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, dm, wifiDevice, "BamMusicPlayerActivity", true, 4);
                                }
                            } else {
                                // Device music is paused with value 6 and resumed with value 5
                                // below, sending the stored path and name.
                                if (deviceStatus.getMusicName() != null && !"".equals(deviceStatus.getMusicName())) {
                                    String musicPath = deviceStatus.getMusicPath();
                                    String musicName = deviceStatus.getMusicName();
                                    musicplay.setImageResource(R.drawable.cloud_pause);
                                    musicControl(1, 6, CYCLEMODEL, musicPath, musicName);
                                    musicStatus = 2;
                                }
                            }
                        }
                    } else if (musicStatus == 2) {
                    	deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
                        if (deviceStatus != null) {
                            if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                                if (name != null && url != null) {
                                    progress_bar.setVisibility(View.VISIBLE);
                                    int sessionId = 0;
                                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                                    }
                                    if (Album == 1 || Album == 2 || Album == 0) {
                                        // Resume sends "Continue" instead of the track, so the
                                        // device carries on from where it paused.
                                        byte[] jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 1, -1, "", "", "", "", 0, 0, "Continue", 0, 0);
                                        jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                                        musicStatus = 1;
                                    }
                                }
                            } else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                                musicStatus = 1;
                                progress_bar.setVisibility(View.VISIBLE);
                                if (currentBroadcastModel != null) {
                                    int sessionId = 0;
                                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                                    }
                                    // A paused radio is restarted by sending the broadcast again.
                                    byte[] dm = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel.getBroadcast(), "Single", "OnlineRadio", 0, 0, "", 0, 0);
                                    jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice, "BamMusicPlayerActivity", true, 4);
                                }
                            } else {
                                if (deviceStatus.getMusicName() != null && !"".equals(deviceStatus.getMusicName())) {
                                    String musicPath = deviceStatus.getMusicPath();
                                    String musicName = deviceStatus.getMusicName();
                                    musicplay.setImageResource(R.drawable.cloud_pause);
                                    musicControl(1, 5, CYCLEMODEL, musicPath, musicName);
                                    musicStatus = 1;
                                }
                            }
                        }
                    } else if (musicStatus == 3) {
                    	deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
                        if (deviceStatus != null) {
                            if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                            	// Both name and path are needed to rebuild the request; when
                            	// either is missing the tap is ignored.
                            	if(deviceStatus.getHimalayaName() !=null &&  deviceStatus.getHimalayaPath() !=null){
                            	progress_bar.setVisibility(View.VISIBLE);
                                byte[] jn = null;
                                int sessionId = 0;
                                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                                }
                                // Play type 1001 replays a single with its total as duration, 1002
                                // replays an anchor track and 1003 an album track, each with the
                                // stored track number and id.
                                if (deviceStatus.getHimalayaPlayType() == 1001) {
                                    jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 2, 1, deviceStatus.getHimalayaPath(), deviceStatus.getHimalayaName(), listType, playResource, 0, 0, "", 0, (int) (deviceStatus.getTotalProgress()));
                                } else if (deviceStatus.getHimalayaPlayType() == 1002) {
                                    jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 4, 1, deviceStatus.getHimalayaPath(), deviceStatus.getAlbumTrackName(), "Album", "HimalayaAnchor", deviceStatus.getAlbumTrackNo(), deviceStatus.getAlbumTrackId(), "", 0, 0);
                                } else if (deviceStatus.getHimalayaPlayType() == 1003) {
                                	jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 4, 1, deviceStatus.getHimalayaPath(), deviceStatus.getAlbumTrackName(), "Album", "HimalayaAlbum", deviceStatus.getAlbumTrackNo(), deviceStatus.getAlbumTrackId(), "", 0, 0);
                                }
                                jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                                musicStatus = 1;
                            	}  
                            } else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                                musicStatus = 1;
                                progress_bar.setVisibility(View.VISIBLE);
                                if (currentBroadcastModel != null) {
                                    int sessionId = 0;
                                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                                    }
                                    byte[] dm = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 2, 1, currentBroadcastModel.getUrl(), currentBroadcastModel.getBroadcast(), "Single", "OnlineRadio", 0, 0, "", 0, 0);
                                    jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice, "BamMusicPlayerActivity", true, 4);
                                }
                            } else {
                                if (deviceStatus.getMusicName() != null && !"".equals(deviceStatus.getMusicName())) {
                                    String musicPath = deviceStatus.getMusicPath();
                                    String musicName = deviceStatus.getMusicName();
                                    musicplay.setImageResource(R.drawable.cloud_pause);
                                    // From stop, device music is sent as a new resource (type 2)
                                    // rather than a play-control command.
                                    musicControl(2, 1, CYCLEMODEL, musicPath, musicName);
                                    musicStatus = 1;
                                }
                            }
                        }
                    }
                } else if (application.bamMap.get(uid) == 1) {
                    // Phone mode toggles the local player directly and updates the icons without
                    // waiting for the player callbacks.
                    if (mPlayerManager.isPlaying()) {
                        mPlayerManager.pause();
                        isFirst = true;
                        icon.clearAnimation();
                        icon.setImageResource(R.drawable.music_animation2);
                        musicplay.setImageResource(R.drawable.cloud_pause);
                    } else {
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
            case R.id.musicModel2:
                isFirst = false;
                if (CYCLEMODEL == 1) {
                    musicControl(4, -1, 2, "", "");
                    musicModel2.setImageResource(R.drawable.repeat);
                    ToastUtil.showToast(context, getString(R.string.changerepeat));
                } else if (CYCLEMODEL == 2) {
                    musicControl(4, -1, 3, "", "");
                    musicModel2.setImageResource(R.drawable.random_play);
                    ToastUtil.showToast(context, getString(R.string.changerandom));
                } else if (CYCLEMODEL == 3) {
                    musicControl(4, -1, 1, "", "");
                    musicModel2.setImageResource(R.drawable.one_repeat);
                    ToastUtil.showToast(context, getString(R.string.changesignal));
                }
                break;
            case R.id.muischost:
                // Opening the popup restarts device-music paging at page 1.
                page = 1;
                // 使其聚集
                popupwindow.setFocusable(true);
                popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
                // Any touch on the popup's root closes it and empties every list it filled, so the
                // next opening rebuilds them from scratch; returning false leaves the touch to
                // other handlers.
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
                musicModel2 = (ImageView) customView.findViewById(R.id.musicModel2);
                musicModel2.setOnClickListener(this);

                // The popup icon shows the current mode without changing it.
                if (CYCLEMODEL == 1) {
                    musicModel2.setImageResource(R.drawable.one_repeat);
                } else if (CYCLEMODEL == 2) {
                    musicModel2.setImageResource(R.drawable.repeat);
                } else if (CYCLEMODEL == 3) {
                    musicModel2.setImageResource(R.drawable.random_play);
                }
                music_type_name = (TextView) customView.findViewById(R.id.music_type_name);
                music_type_number = (TextView) customView.findViewById(R.id.music_type_number);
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
                musiclist.setPullLoadEnable(true);
                bottomAdapter = new MusicBottomAdapter(context, datalist);
                musiclist.setAdapter(bottomAdapter);
                // List positions are one above the data index: position 1 reads index 0. The
                // tapped row is marked through handled, the clock is reset, and the choice is sent
                // for the current resource.
                musiclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                        Message message = new Message();
                        message.what = position - 1;
                        message.arg1 = 4;
                        handled.sendMessage(message);

                        mHandler.removeMessages(30);
                        time1.setText("00:00");
                        byte[] jn = null;
                        int sessionId = 0;
                        if (deviceStatus != null) {
                            if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                                if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {

                                } else {
                                    int AlbumTrackNo = 0;
                                    // The track number is counted from the first loaded page: with
                                    // pages 3, position 4 gives (3 - 1) * 10 + 4 = 24. After a
                                    // pull-down loads page 2 in front, pages is 2 and the same row
                                    // is (2 - 1) * 10 + 4 = 14.
                                    if (pages == 1) {
                                        AlbumTrackNo = position;
                                    } else {
                                        AlbumTrackNo = (pages-1) * 10 + position;
                                    }

                                    if (radioLists.size() > 0) {
                                    	// position is at least 1, so this check keeps position - 1
                                    	// inside radioLists.
                                    	if(radioLists.size() >= position){
                                    		RadioList radioList = radioLists.get(position - 1);
                                    		if (deviceStatus.getHimalayaPath().contains("zhubo")) {
                                    			name = deviceStatus.getHimalayaName();
                                			 	url = deviceStatus.getHimalayaPath();
                                			 	arg2 = AlbumTrackNo;
                                			 	AlbumTrackId = radioList.getId();
                                			 	if (AlbumTrackId != null) {
                                                    albumTrackId = Integer.parseInt(AlbumTrackId);
                                                }
                                			 	Album=2;
                             	           } else if (deviceStatus.getHimalayaPath().contains("albums")) {
                             	        	   name = deviceStatus.getHimalayaName();
     				 						   url = deviceStatus.getHimalayaPath();
     				 						   arg2 = AlbumTrackNo;
     				 						   AlbumTrackId = radioList.getId();
                                               if (AlbumTrackId != null) {
                                               	albumTrackId = Integer.parseInt(AlbumTrackId);
                                               }
                                               Album=1;
                             	   		  }
                                		      // Device mode sends the album track through
                                		      // playYunDuoRadio; phone mode saves it as the
                                		      // current track and plays it locally with the clock
                                		      // reset.
                                		      if (application.bamMap.get(uid) == 2) {
                                              progress_bar.setVisibility(View.VISIBLE);
                                              playYunDuoRadio();
                                              } else if (application.bamMap.get(uid) == 1) {
                                            	  progress_bar.setVisibility(View.VISIBLE);
                                            	  Currentplay currentplay=new Currentplay();
                                            	  currentplay.setAlbumTrackId(albumTrackId);
                                              	  currentplay.setAlbumTrackUrl(url);
                                              	  if(url.contains("zhubo")){
                                              		  currentplay.setPlayResource("HimalayaAnchor");
                                              	  }else if(url.contains("albums")){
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
                               
                            } else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                                int sessionId1 = 0;
                                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                    sessionId1 = MicroSmartApplication.getInstance().getSessionId();
                                }
                                // Radio rows come from listDatasRadio, which the popup filled from
                                // the saved broadcasts.
                                byte[] dm = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId1, 2, 1, listDatasRadio.get(position - 1).getPath(), listDatasRadio.get(position - 1).getName(), "Single", "OnlineRadio", 0, 0, "", 0, 0);
                                jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, dm, wifiDevice, "BamMusicPlayerActivity", true, 4);
                            } else {
                                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                                }
                                // Device music rows are sent with their path and name, the current
                                // cycle mode and the resource.
                                jn = base.getMusicControlZCL(wifiDevice.getUid(), sessionId, 2, 1, datalist.get(position - 1).getPath(), CYCLEMODEL, datalist.get(position - 1).getName(), PlayResource);
                                jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                            }
                        }

                    }
                });
                // Fresh status decides which list the popup shows: Himalaya pages, saved
                // broadcasts, or device music pages.
                deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
                if (deviceStatus != null) {
                    PlayResource = deviceStatus.getPlayResource();
                    // With nothing playing the list stays empty and pull gestures just stop.
                    if (now_music_name_tv.getText().equals("")) {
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
                        if ("HimalayaSingle".equalsIgnoreCase(PlayResource) || "HimalayaAlbum".equalsIgnoreCase(PlayResource) || "HimalayaAnchor".equalsIgnoreCase(PlayResource)) {
                            musicModel2.setVisibility(View.VISIBLE);
                            if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                                currentName = deviceStatus.getHimalayaName();
                            } else {
                                currentName = deviceStatus.getAlbumTrackName();
                            }
                            music_type_name.setText(R.string.himalayaes);
                            // The first page to load is the one holding the current track: track 7
                            // gives page 1, 20 gives 2, and 25 gives 25 / 10 + 1 = 3.
                            albumTrackNo = deviceStatus.getAlbumTrackNo();
                                if (albumTrackNo <= 10) pages = 1;
                                else if (albumTrackNo % 10 == 0) pages = albumTrackNo / 10;
                                else pages = albumTrackNo / 10 + 1;
                                // pages tracks the first loaded page (pull down goes to pages - 1)
                                // and page2 the last (pull up goes to page2 + 1); both start on
                                // the current track's page.
                                page2 = pages;
                            // A single shows just its own name, highlighted by handled's arg1 3.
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
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Page 1 has nothing before it, so a pull-down there
                                            // only shows the no-more notice.
                                            if (pages == 1) {
                                                ToastUtil.showToast(context, R.string.noMoreDate);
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
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // total_page comes from the last track response;
                                            // loading stops once page2 reaches it.
                                            if (page2 >= total_page) {
                                                ToastUtil.showToast(context, R.string.noMoreDate);
                                            } else {
                                                page2 = page2 + 1;
                                                getMoreTracks(page2);
                                            }
                                            musiclist.stopLoadMore();
                                        }
                                    }, 1000);
                                }
                            });
                        } else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                            // The cycle-mode control is hidden for online radio.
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
                            for (int i = 0; i < list.size(); i++) {
                            	ManageListData data = new ManageListData();
                            	data.setName(list.get(i).getBroadcast());
                            	data.setPath(list.get(i).getUrl());
                            	listDatasRadio.add(data);
                            }
                            // The broadcast whose name matches the device's radio name is passed
                            // to the adapter's removeOtherSe.
                            if(currentName !=null){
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
                            // "LocalMusic" shows the TF label; any other resource name is shown as
                            // it is.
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
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // TotalPage comes from the Query 1 reply, so a pull-up
                                            // past the last page only shows the notice.
                                            if (page < TotalPage) {
                                                page = page + 1;
                                                loadMoreData();
                                            } else {
                                                ToastUtil.showToast(context, R.string.noMore_Music);
                                            }
                                            musiclist.stopLoadMore();
                                        }
                                    }, 1000);
                                }
                            });
                            // A new list is made on each opening; the Query 1 reply fills this
                            // list and handler case 1 hands it to the adapter.
                            datalist = new ArrayList<ManageListData>();
                            loadMoreData();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bamsourceButton.setVisibility(View.VISIBLE);
    }
    private List<ManageListData> datalistSec = new ArrayList<ManageListData>();
    /**
     * First and last album page currently loaded in the popup.
     */
    private int page2 = 0;
    private	int pages = 0;
    /**
     * Loads album page PAGE (10 per page, ascending) and appends it to radioLists and listDatas;
     * handled arg1 0 then shows the list and the total.
     */
    private void getMoreTracks(int PAGE) { 
        Map<String, String> map = new HashMap<String, String>();
        map.put("album_id", DateUtil.getAlbumId(deviceStatus.getHimalayaPath()));
        map.put("page", PAGE + "");
        map.put("sort", "asc");
        CommonRequest.getInstanse().setDefaultPagesize(10);
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(final TrackList trackListResult) {
                // Pages from the total: 25 gives 3, 30 gives 3, and 10 or fewer (0 included) gives
                // 1.
                totalCount = trackListResult.getTotalCount();
            	if(totalCount<=10)total_page = 1;
                else if(totalCount%10==0)total_page = totalCount/10;
                else total_page = totalCount/10+1;
                List<Track> tracks = trackListResult.getTracks();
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
                    // Marks the current track within everything loaded so far, matching on the
                    // exact title; the first match wins.
                    if(currentName !=null){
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
                    	if (handled != null) {
                    		handled.sendMessage(message);
                    	}
                }
            }

            // Failures are dropped: the list keeps what it had and pull loading just stops.
            @Override
            public void onError(int code, String message) {
            }
        });
    }
    
    private int totalCount;    
    private int total_page;
    private int count = 0;
    private String currentName;
    private List<RadioList> radioListsSec = new ArrayList<RadioList>();
    /**
     * Loads album page PAGE into the holding lists radioListsSec and listDatasSec; handled arg1 1
     * puts them in front of the loaded pages, so the popup grows upward.
     */
    private void getTracks(int PAGE) { 
        Map<String, String> map = new HashMap<String, String>();
        map.put("album_id", DateUtil.getAlbumId(deviceStatus.getHimalayaPath()));
        map.put("page", PAGE + "");
        map.put("sort", "asc");
        CommonRequest.getInstanse().setDefaultPagesize(10);
        CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
            @Override
            public void onSuccess(final TrackList trackListResult) {
                totalCount = trackListResult.getTotalCount();
                if(totalCount<=10)total_page = 1;
                else if(totalCount%10==0)total_page = totalCount/10;
                else total_page = totalCount/10+1;
                List<Track> tracks = trackListResult.getTracks();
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
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * radioLists holds the album rows with their ids for item clicks, and listDatas their titles
     * for the adapter; both keep the same order, so one index serves both.
     */
    private List<RadioList> radioLists=new ArrayList<RadioList>();
    private List<ManageListData> listDatas = new ArrayList<ManageListData>();
    private List<ManageListData> listDatasSec = new ArrayList<ManageListData>();
    private List<ManageListData> listDatasRadio = new ArrayList<ManageListData>();
    /**
     * Applies popup list changes. arg1 0 shows the album pages and total, 1 puts the earlier page
     * in front and scrolls to the top, 2 shows the saved broadcasts, 3 shows a single track
     * highlighted, and 4 highlights the tapped row given in what.
     */
    private Handler handled = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (msg.arg1 == 0) {
                bottomAdapter.setList(listDatas);
                music_type_number.setText("(" + totalCount + ")");
            }  else if (msg.arg1 == 1) {
                // Putting the earlier page at index 0 of both lists keeps radioLists and listDatas
                // in step.
                radioLists.addAll(0, radioListsSec);
                listDatas.addAll(0, listDatasSec);
                if(currentName !=null){
                	for (int j = 0; j < listDatas.size(); j++) {
                		if (currentName.equals(listDatas.get(j).getName())) {
                			bottomAdapter.removeOtherSe(j);
                			break;
                		}
                	}
                }
                bottomAdapter.setList(listDatas);
                musiclist.setSelection(0);
                // The holding lists are emptied so the next earlier page does not repeat these
                // rows.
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
     * Moves playback from the device to the phone. A playing Himalaya track on the device is
     * paused first; then the phone fetches the same track, a single by id or an album page
     * following the device's track number (sign 1), and shows loading until hand starts the
     * player.
     */
    private void changeModelplayMobilRadio() {

        if ("".equals(url) || url == null) {
            // The firmware version is compared part by part with "1.0.11", so "1.1.0" is newer
            // and "1.0.9" is older.
            if (!StringUtil.isOldVersion(wifiDevice.getFirmwareVersion(), "1.0.11")) {
                outline.setVisibility(View.VISIBLE);
                error_tips.setText(R.string.hardwareversions_low);
            }
        } else {
        	// Re-reads the status so the pause and the album position below use what the device
        	// last reported.
        	deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
            if (deviceStatus != null&& !"".equals(url)) {
                byte[] jn = null;
                int sessionId = 0;
                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                }
                if (!"".equals(url) && !"".equals(name)) {
                    // Only a device reported as playing is paused.
                    if (name != null&& musicStatus==1) {
                        if (Album == 1 || Album == 2 || Album == 0) {
                            jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 1, -1, "", "", "", "", 0, 0, "Pause", 0, 0);
                        }
                        jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                    }
                }
            }
        }
        if (!"".equals(url) && !"".equals(name)) {
            if (name != null) {
                progress_bar.setVisibility(View.VISIBLE);
                mHandler.removeMessages(30);
                progress_view.setVisibility(View.VISIBLE);
                progress_view.setVisibility(View.VISIBLE);
                seekBar.setVisibility(View.GONE);
                time1.setText(R.string.init);
                // A single resumes from the saved Currentplay when there is one; otherwise it uses
                // the device's track id and saves a new record with the device's total, so 213.6
                // is stored as 214.
                if (Album == 0) {
                    Currentplay currentplay = currentplayDao.searchCurrent(wifiDevice.getUid(), wifiDevice.getUsername());
                    if (currentplay != null) {
                        getBatchTracks(currentplay.getAlbumTrackId(), 4);
                    } else {
                        if (deviceStatus != null && deviceStatus.getAlbumTrackId() != 0) {
                            getBatchTracks(deviceStatus.getAlbumTrackId(), 4);
                            Currentplay currentplay1 = new Currentplay();
                            currentplay1.setArg2(arg2);
                            currentplay1.setPlay_url_64(url);
                            currentplay1.setTitle(name);
                            currentplay1.setPlayResource("HimalayaSingle");
                            DecimalFormat decimalFormat = new DecimalFormat("0");
                            String p = decimalFormat.format(deviceStatus.getTotalProgress());//返回String类型
                            currentplay1.setDuration(Integer.parseInt(p));
                            currentplay1.setAlbumTrackId(deviceStatus.getAlbumTrackId());
                            currentplay1.setUid(wifiDevice.getUid());
                            currentplay1.setUsername(wifiDevice.getUsername());
                            currentplayDao.insCurrentplay(currentplay1);
                        }
                    }
                } else if (Album == 1 || Album == 2) {
                    // Albums and anchors fetch the page around the device's track; hand then saves
                    // it and starts the phone player there.
                    getLastPlayTracks(DateUtil.getAlbumId(deviceStatus.getHimalayaPath()), deviceStatus.getAlbumTrackId() + "", 1);
                }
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
        // The volume bar switches to the phone stream's scale.
        curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        music_seekbar.setProgress(curVolume * 6);
    }

    /**
     * Moves playback from the phone back to the device: the phone player is paused, and the saved
     * Currentplay is sent with the phone's position, currentTime / 1000, so 95,400 ms resumes at
     * 95.
     */
    private void changeModelPlayYunDuoRadio() {
        progress_bar.setVisibility(View.VISIBLE);
        if (mPlayerManager.isPlaying()) {
            mPlayerManager.pause();
        }
        if (!"".equals(url) && !"".equals(name)) {
            if (name != null) {
                seekBar.setVisibility(View.VISIBLE);
                ximaSeekBar.setVisibility(View.GONE);
                Currentplay currentplay = currentplayDao.searchCurrent(wifiDevice.getUid(), wifiDevice.getUsername());
                byte[] jn = null;
                int sessionId = 0;
                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                }
                if (currentplay != null) {
                    if (currentplay.getPlayResource().equals("HimalayaAlbum") || currentplay.getPlayResource().equals("HimalayaAnchor")) {
                        // Albums and anchors send the saved album url, track number and id;
                        // singles send the saved 64 kbps url and title.
                        jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 4, 1, currentplay.getAlbumTrackUrl(), currentplay.getAlbumTrackName(), "Album", currentplay.getPlayResource(), currentplay.getArg2(), currentplay.getAlbumTrackId(), "", currentTime / 1000, currentplay.getDuration());
                    } else if (currentplay.getPlayResource().equals("HimalayaSingle")) {
                        jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 2, 1, currentplay.getPlay_url_64(), currentplay.getTitle(), listType, playResource, 0, 0, "", currentTime / 1000, currentplay.getDuration());
                    }
                }
                jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
            }
        }
    }

    /**
     * Device previous for Himalaya: albums and anchors send "Previous" and move arg2 back one to
     * match; singles have no neighbour and only show a notice.
     */
    private void playLastYunRadio() {
        if (Album == 1 || Album == 2) {
            progress_bar.setVisibility(View.VISIBLE);
            int sessionId = 0;
            if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                sessionId = MicroSmartApplication.getInstance().getSessionId();
            }
            byte[] jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 1, -1, "", "", "", "", 0, 0, "Previous", 0, 0);
            jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
            arg2 = arg2 - 1;
        } else if (Album == 0) {
            ToastUtil.showToast(context, R.string.noMoreMusic);
        }
    }

    /**
     * Phone previous: a saved single has no neighbour; otherwise, when the player has an earlier
     * sound, the page around the saved track is fetched with sign 2 so the record is updated
     * before playPre.
     */
    private void playLastMobileRadio() {
    	current = currentplayDao.searchCurrent(wifiDevice.getUid(), wifiDevice.getUsername());
        if (current.getPlayResource().equals("HimalayaSingle")) {
            ToastUtil.showToast(context, R.string.noMoreMusic);
        } else {
            if (mPlayerManager.hasPreSound()) {
                getLastPlayTracks(DateUtil.getAlbumId(current.getAlbumTrackUrl()), current.getAlbumTrackId() + "", 2);
            } else {
                ToastUtil.showToast(context, R.string.firstOne);
            }

        }
    }

    /**
     * Device next for Himalaya, mirroring playLastYunRadio with "Next" and arg2 + 1.
     */
    private void playNextRadio() {
        if (Album == 1 || Album == 2) {
            progress_bar.setVisibility(View.VISIBLE);
            int sessionId = 0;
            if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                sessionId = MicroSmartApplication.getInstance().getSessionId();
            }
            byte[] jn = base.getOnLineRadioControlZCL(wifiDevice.getUid(), sessionId, 1, -1, "", "", "", "", 0, 0, "Next", 0, 0);
            jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
            arg2 = arg2 + 1;
        } else if (Album == 0) {
            ToastUtil.showToast(context, R.string.noMoreMusic);
        }
    }

    /**
     * Phone next: as with previous, a saved single only shows a notice, and otherwise the player
     * must have a next sound before the page is fetched with sign 3.
     */
    private void playNextMobileRadio() {
        current = currentplayDao.searchCurrent(wifiDevice.getUid(), wifiDevice.getUsername());
        if (current.getPlayResource().equals("HimalayaSingle")) {
            ToastUtil.showToast(context, R.string.noMoreMusic);
        } else {
            if (mPlayerManager.hasNextSound()) {
                getLastPlayTracks(DateUtil.getAlbumId(current.getAlbumTrackUrl()), current.getAlbumTrackId() + "", 3);
            } else {
                ToastUtil.showToast(context, R.string.noMoreMusic);
            }
        }
    }

    /**
     * Asks the device for page `page` of the current resource; Query 1 makes MyReceiver treat the
     * reply as popup rows.
     */
    private void loadMoreData() {
        Query = 1;
        int sessionId = 0;
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }
        byte[] jn = base.getManageList(wifiDevice.getUid(), sessionId, 4, PlayResource, "", page, 4, datalist);
        jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
    }

    /**
     * Sends one device music command. The action type picks the reply head: 1 play control, 2 play
     * resource, 3 volume, 4 cycle mode; other values build a packet but send nothing. Volume and
     * cycle changes leave the play icons and loading bar alone, while the others reset them until
     * the device answers.
     */
    private void musicControl(int actionType, int value, int cycleModel, String path, String musicName) {
        if (actionType != 3 && actionType != 4) {
            isFirst = true;
            icon.clearAnimation();
            icon.setImageResource(R.drawable.music_animation2);
            progress_bar.setVisibility(View.VISIBLE);
        }
        // A fresh local status read; only PlayResource is updated from it, and the deviceStatus
        // field is left as it was.
        DeviceNewStatus deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
        if (deviceStatus != null) {
            PlayResource = deviceStatus.getPlayResource();
        }
        int sessionId = 0;
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }
        byte[] jn = base.getMusicControlZCL(wifiDevice.getUid(), sessionId, actionType, value, path, cycleModel, musicName, PlayResource);
        if (actionType == 4) {
            jnAction.jnControl(JsCmdHead.RESMUSICCYCLEMODE, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
        } else if (actionType == 1) {
            jnAction.jnControl(JsCmdHead.RESMUSICPLAYCONTROL, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
        } else if (actionType == 2) {
            jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
        } else if (actionType == 3) {
            jnAction.jnControl(JsCmdHead.RESMUSICVOLUMEVALUE, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
        }
    }

    /**
     * Asks the device for the current progress; MyReceiver's progress-status branch applies the
     * reply to the bar and the clock.
     */
    private void searchCurrentProgress() {
        byte[] jn = null;
        int sessionId = 0;
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }
        jn = base.getProgressStatus(wifiDevice.getUid(), sessionId);
        jnAction.jnControl(JsCmdHead.RESPROGRESSSTATUS, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
    }

    /**
     * Only the finger release is handled, so dragging sends one volume change rather than one per
     * step.
     */
    public class DimingSeekbarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if (application.bamMap.get(uid) == 2) {
                // Progress 0 to 100 is scaled to the device's 0 to 255: 40 gives 40 * 255 / 100 =
                // 102.
                musicControl(3, progress * 255 / 100, 1, "", "");
            } else if (application.bamMap.get(uid) == 1) {
                // Maps progress to the phone's music stream as progress / 6, rounded and capped at
                // maxVolume, so 60 gives 10.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.min(maxVolume, Math.round(progress / 6f)), 0);
            }
        }
    }

    protected void refresh() {// 刷新的方法
        // Rebuilds the screen from stored state: reloads the device row and status, maps the play
        // state, updates the device-mode clock, reads name, url, Album and cycle mode per
        // resource, then shows online or offline views and, in device mode, the name and volume.
        // Most device replies end here through statusListenHandler.
        WifiDevices storedDevice = wifiDevicesDao.queryOutletByUid(wifiDevice.getUid(), application.getU_id());
        if (storedDevice != null) {
            wifiDevice = storedDevice;
        }
        if (wifiDevice != null && !"".equals(wifiDevice)) {
            deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
        }
        if (deviceStatus != null) {
            // Online radio has no cycle mode, mode switch or progress, so those controls are
            // hidden.
            if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                musicModel.setVisibility(View.INVISIBLE);
                playModel.setVisibility(View.INVISIBLE);
                progress_view.setVisibility(View.INVISIBLE);
            }
            PlayResource = deviceStatus.getPlayResource();
            // A play state other than these four keeps the previous musicStatus.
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

            // Device mode only: the stored progress is cut to whole units, and playing starts the
            // clock after 500 ms while the other states stop it. Playing does not set the bar's
            // progress here; the clock does that on its first tick.
            if (application.bamMap.get(uid) == 2) {
                double currentProgress = deviceStatus.getCurrentProgress();
                curr = (int) currentProgress;
                double totalProgress = deviceStatus.getTotalProgress();
                total = (int) totalProgress;
                if (musicStatus == 1) {
                    progress_bar.setVisibility(View.GONE);
                    time1.setText(DateUtil.getTime(curr));
                    mHandler.sendEmptyMessageDelayed(30, 500);
                    seekBar.setMax(total);
                    time2.setText(DateUtil.getTime(total));
                } else if (musicStatus == 2) {
                    progress_bar.setVisibility(View.GONE);
                    mHandler.removeMessages(30);
                    seekBar.setProgress(curr);
                    time1.setText(DateUtil.getTime(curr));
                    seekBar.setMax(total);
                    time2.setText(DateUtil.getTime(total));
                } else if (musicStatus == 3) {
                    progress_bar.setVisibility(View.GONE);
                    mHandler.removeMessages(30);
                    seekBar.setProgress(curr);
                    time1.setText(DateUtil.getTime(curr));
                    seekBar.setMax(total);
                    time2.setText(DateUtil.getTime(total));
                } else if (musicStatus == 4) {
                    progress_bar.setVisibility(View.VISIBLE);
                    mHandler.removeMessages(30);
                    seekBar.setProgress(0);
                    time1.setText("00:00");
                    seekBar.setMax(total);
                    time2.setText(DateUtil.getTime(total));
                }
            }

            if (deviceStatus.getVolumeValue() != -1) {
                currentVolume = deviceStatus.getVolumeValue();
            }
            if ("HimalayaSingle".equalsIgnoreCase(PlayResource) || "HimalayaAlbum".equalsIgnoreCase(PlayResource) || "HimalayaAnchor".equalsIgnoreCase(PlayResource)) {
            	// A single without an album track id cannot be fetched by id on the phone, so the
            	// mode switch is hidden for it.
            	if("HimalayaSingle".equalsIgnoreCase(PlayResource) && deviceStatus.getAlbumTrackId()==0){
                	playModel.setVisibility(View.INVISIBLE);
                }else{
                	playModel.setVisibility(View.VISIBLE);
                }
            	likemusic.setVisibility(View.VISIBLE);
                if (deviceStatus.getHimalayaPath() != null && !"".equals(deviceStatus.getHimalayaPath())) {
                    url = deviceStatus.getHimalayaPath();
                }
                if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                	Album = 0;
                    // An empty single name keeps the last known name instead of blanking the
                    // title.
                    if (deviceStatus.getHimalayaName() != null && !"".equals(deviceStatus.getHimalayaName())) {
                        currentPlayMusicName = deviceStatus.getHimalayaName();
                    }
                    name = currentPlayMusicName;
                } else if ("HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                	Album = 1;
                    name = deviceStatus.getAlbumTrackName();

                } else if ("HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                	Album = 2;
                	name = deviceStatus.getAlbumTrackName();
                }
                // Cycle mode text maps to CYCLEMODEL 1 to 4 and the icon; any other text keeps the
                // current value.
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
            } else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                likemusic.setVisibility(View.INVISIBLE);
                currentPlayRadiaName = deviceStatus.getRadioName();
                name = currentPlayRadiaName;
                currentPlayRadiaUrl = deviceStatus.getRadioPath();
                // Finds the saved broadcast with the reported url so last and next can step from
                // it; an unknown url keeps the previous broadcast.
                if (broadcastDao.searchBroadcastModelByUrl(currentPlayRadiaUrl) != null) {
                    currentBroadcastModel = broadcastDao.searchBroadcastModelByUrl(currentPlayRadiaUrl);
                }
            } else {
                // The like button is hidden while the Like list itself is playing.
                if ("Like".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                    likemusic.setVisibility(View.INVISIBLE);
                } else {
                    likemusic.setVisibility(View.VISIBLE);
                }
                playModel.setVisibility(View.INVISIBLE);
                if (deviceStatus.getMusicName() != null) {
                    if (!"".equals(deviceStatus.getMusicName())) {
                        name = deviceStatus.getMusicName();
                    }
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
        // Status 0 or 1 counts as online; any other value shows the outline panel with a reason.
        Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
        if (status != null) {
            wifiDeviceStatus = status;
        }
        if ((status != null && (wifiDeviceStatus == 0 || wifiDeviceStatus == 1))) {
            wifiDeviceStatus = status;
        }
        if (wifiDeviceStatus == 0 || wifiDeviceStatus == 1) {
            outline.setVisibility(View.GONE);
            outlineView.setVisibility(View.VISIBLE);
            if (application.bamMap.get(uid) == 2) {
                // A playing device gets the play icon and animation unless the device row's own
                // status is 2.
                if (wifiDevice.getStatus() != 2 && musicStatus == 1) {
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
                } else if (musicStatus == 2 || musicStatus == 3) {
                    progress_bar.setVisibility(View.INVISIBLE);
                    isFirst = true;
                    icon.clearAnimation();
                    icon.setImageResource(R.drawable.music_animation2);
                    musicplay.setImageResource(R.drawable.cloud_pause);
                } else if (musicStatus == 4) {
                    progress_bar.setVisibility(View.VISIBLE);
                    isFirst = true;
                    icon.clearAnimation();
                    icon.setImageResource(R.drawable.music_animation2);
                    musicplay.setImageResource(R.drawable.cloud_pause);
                }
            } else if (application.bamMap.get(uid) == 1) {
                progress_bar.setVisibility(View.INVISIBLE);
                if (mPlayerManager.isPlaying()) {
                    musicplay.setImageResource(R.drawable.cloud_play);
                    if (isFirst) {
                        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
                        LinearInterpolator lin = new LinearInterpolator();
                        operatingAnim.setInterpolator(lin);
                        icon.startAnimation(operatingAnim);
                        isFirst = false;
                    }
                    icon.setImageResource(R.drawable.music_animation);
                } else {
                    isFirst = true;
                    icon.clearAnimation();
                    icon.setImageResource(R.drawable.music_animation2);
                    musicplay.setImageResource(R.drawable.cloud_pause);
                }
            }
        } else {
            isFirst = true;
            outline.setVisibility(View.VISIBLE);
            outlineView.setVisibility(View.GONE);
            if (application.bamMap.get(uid) == 2) {
                icon.clearAnimation();
                icon.setImageResource(R.drawable.music_animation2);
                musicplay.setImageResource(R.drawable.cloud_pause);
                mHandler.removeMessages(30);
                // Offline reasons: 2 is shown as offline, 4 as a connection time-out, anything
                // else as still connecting.
                if (wifiDeviceStatus == 2) {
                    error_tips.setText(R.string.outline);
                } else if (wifiDeviceStatus == 4) {
                    error_tips.setText(R.string.connect_outtime);
                } else {
                    error_tips.setText(R.string.connectioning);
                }
            } else if (application.bamMap.get(uid) == 1) {
                // The phone player keeps playing while the device is offline, so phone mode still
                // shows its own state.
                if (mPlayerManager.isPlaying()) {
                    musicplay.setImageResource(R.drawable.cloud_play);
                    if (isFirst) {
                        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.tip);
                        LinearInterpolator lin = new LinearInterpolator();
                        operatingAnim.setInterpolator(lin);
                        icon.startAnimation(operatingAnim);
                        isFirst = false;
                    }
                    icon.setImageResource(R.drawable.music_animation);
                } else {
                    isFirst = true;
                    icon.clearAnimation();
                    icon.setImageResource(R.drawable.music_animation2);
                    musicplay.setImageResource(R.drawable.cloud_pause);
                }
            }
        }
        // In device mode the title and volume follow the device status.
        if (application.bamMap.get(uid) == 2) {
            now_music_name_tv.setText(name);
            if (currentVolume != -1) {
                // Device volume 0 to 255 to bar percent, plus one: 102 gives 40, shown as 41.
                int volumePercent = (int) ((currentVolume) * 100 / 255.0);
                music_seekbar.setProgress(volumePercent + 1);
            }
        }
    }

    /**
     * Linear search by exact class name; returns on the first match and false for an empty list.
     */
    public static boolean isWorked(List<ActivityManager.RunningServiceInfo> serviceList, String className) {
        for (int i = 0; i < serviceList.size(); i++) {
            if (className.equals(serviceList.get(i).service.getClassName() /* 服务的名字 */)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the Like list's first page; Query 2 makes the reply update the Like count sent to
     * the source screen.
     */
    private void searchLiked() {
        Query = 2;
        byte[] jn = null;
        int sessionId = 0;
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }
        jn = base.getManageList(wifiDevice.getUid(), sessionId, 4, "Like", "", 1, 4, datas);
        jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
    }
    private static String GetFormatTime(int time) {
        // The int is formatted as milliseconds since the epoch in UTC, so 75,000
        // gives "01:15". Minutes wrap every hour.
        SimpleDateFormat sim = new SimpleDateFormat("mm:ss");
        sim.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sim.format(time);
    }

    /**
     * Name and url of the online radio last reported by the device.
     */
    private String currentPlayRadiaName;
    private String currentPlayRadiaUrl;
    /**
     * Saved broadcast being played; last and next step from it, and play and pause resend it.
     */
    private BroadcastModel currentBroadcastModel;

    /**
     * Phone position in milliseconds from onPlayProgress or the flag 1000 broadcast; the switch to
     * the device sends it in seconds.
     */
    private int currentTime;
    /**
     * Last non-empty single name, so an empty name from the device keeps showing the previous one.
     */
    private String currentPlayMusicName = "";

    /**
     * Handles broadcasts sent to "BamMusicPlayerActivity": flag 255 device events, flag 1016
     * device replies or connection events, flag 1000 progress, flags 2 and 4 pause and play, and
     * event 100 play requests. Each branch updates the views directly.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int event = intent.getIntExtra("event", -1);
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            if (flag == 255) {
                if (event == 267) {// 设备在线状态发生改变
                    int deviceStatus = intent.getIntExtra("deviceStatus", -1);
                    String deviceId = intent.getStringExtra("uid");
                    // Only a status-2 change for this device triggers a full refresh.
                    if (deviceId != null && deviceId.equals(wifiDevice.getUid()) && deviceStatus == 2) {
                        progress_bar.setVisibility(View.INVISIBLE);
                        refresh();
                    }
                }
            } else if (flag == 1016) {

                if (receData != null) {
                    // Byte 22 of the reply decides the branch: 0 parses the JSON after it, 8 shows
                    // the offline tip, 1 hides the panels. A reply shorter than 23 bytes throws
                    // here.
                    int status = receData[22] & 0xff;
                    if (status == 0) {
                        outline.setVisibility(View.GONE);
                        outlineView.setVisibility(View.VISIBLE);
                        progress_bar.setVisibility(View.INVISIBLE);
                        try {
                            // The JSON payload is read from offset 22 to the end; the reply head
                            // picks which parser runs.
                            int playloadLength = receData.length - 22;
                            String ss = StringUtil.bytesToStringSec(receData, playloadLength, 22);
                            String re = StringUtil.getJSONHead(receData);
                            if (re.equals(JsCmdHead.RESMANAGELIST)) {
                                JSONObject object = new JSONObject(ss);
                                JSONObject jsonObject = object.getJSONObject("ResManageList");
                                String status1 = jsonObject.getString("Status");
                                if (status1.equals("Success")) {
                                    // QueryList: every list except "Like" becomes a song-list
                                    // entry; the collected lists go to the source screen with flag
                                    // 1. Entries are appended to songdates, which is not cleared
                                    // here.
                                    if (jsonObject.getString("OperateType").equals("QueryList")) {
                                        if (!jsonObject.get("ListData").equals(null)) {
                                            JSONArray array = (JSONArray) jsonObject.get("ListData");
                                            if (array.length() > 0) {
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject oo = array.getJSONObject(i);
                                                    MySongList mySongList = new MySongList();
                                                    if (!oo.getString("L").equals("Like")) {
                                                        if (oo.getString("L") != null) {
                                                            mySongList.setSongname(oo.getString("L"));
                                                        }
                                                        if (oo.getString("T") != null) {
                                                            mySongList.setCount(oo.getString("T"));
                                                        }
                                                        songdates.add(mySongList);
                                                    }
                                                }
                                                Intent intent3 = new Intent("BambooSourceActivity");
                                                intent3.putExtra("flag", 1);
                                                intent3.putExtra("songdates", (Serializable) songdates);
                                                BroadcastUtil.sendBroadcast(context, intent3);
                                            }
                                        }
                                    } else if (jsonObject.getString("OperateType").equals("Query")) {
                                        // Query 1 is a page of device music for the popup. It
                                        // saves TotalPage and TotalCount, appends each row, marks
                                        // the playing row, and lets handler case 1 remove
                                        // duplicates and show the list.
                                        if (Query == 1) {
                                            TotalPage = jsonObject.getInt("TotalPage");
                                            TotalCount = jsonObject.getInt("TotalCount");
                                            if (!jsonObject.get("PageData").equals(null)) {
                                                JSONArray array = (JSONArray) jsonObject.get("PageData");
                                                // 遍历json的array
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
                                                        // ".mp3" is removed from names that contain it, so
                                                        // "song.mp3" shows as "song"; other names are only
                                                        // trimmed.
                                                        if (oo.getString("N").contains(".mp3")) {
                                                            String name = oo.getString("N").replace(".mp3", "");
                                                            manageListData.setName(name);
                                                        } else {
                                                            manageListData.setName(oo.getString("N").trim());
                                                        }
                                                    }
                                                    datalist.add(manageListData);
                                                }
                                                
                                                
                                                // Matches when the playing name contains the row's
                                                // name, so a short row name such as "A" can match a
                                                // longer track; the first match is marked.
                                                if(currentName !=null){
                                                	String playname = currentName;
                                                	if (playname.contains(".mp3")) {
                                                        playname = playname.replace(".mp3", "");
                                                    }
                                                	for (int j = 0; j < datalist.size(); j++) {
                                                		if (playname.contains(datalist.get(j).getName())) {
                                                			bottomAdapter.removeOtherSe(j);
                                                			break;
                                                		}
                                                	}
                                                }
                                                
                                                Message message = new Message();
                                                message.what = 1;
                                                handler.sendMessage(message);

                                            }
                                        } else if (Query == 2) {
                                            songdates.removeAll(songLists);
                                            songLists.clear();
                                            MySongList mySongList = new MySongList();
                                            mySongList.setCount(jsonObject.getInt("TotalCount")+"");
                                            mySongList.setSongname("Like");
                                            songLists.add(mySongList);
                                            Message message = new Message();
                                            message.what = 2;
                                            handler.sendMessage(message);
                                            
                                        }
                                    } else if (jsonObject.getString("OperateType").equals("QueryPath")) {
                                        // An empty page "[]" means the path is not in the Like
                                        // list.
                                        if (!jsonObject.getString("PageData").equals("[]")) {
                                            likemusic.setImageResource(R.drawable.likemusic2);
                                            isLike = true;
                                        } else {
                                            likemusic.setImageResource(R.drawable.likemusic);
                                            isLike = false;
                                        }
                                    } else if (jsonObject.getString("OperateType").equals("Add")) {
                                        // After a confirmed add or delete, the icon and isLike
                                        // follow the reply, and searchLiked refreshes the Like
                                        // count.
                                        likemusic.setImageResource(R.drawable.likemusic2);
                                        isLike = true;
                                        searchLiked();
                                    } else if (jsonObject.getString("OperateType").equals("Delete")) {
                                        likemusic.setImageResource(R.drawable.likemusic);
                                        isLike = false;
                                        searchLiked();
                                    }
                                }
                            } else if (re.equals(JsCmdHead.RESMUSICPLAYRESOURCE) || re.equals(JsCmdHead.RESMUSICCYCLEMODE) || re.equals(JsCmdHead.RESMUSICPLAYCONTROL) || re.equals(JsCmdHead.RESMUSICVOLUMEVALUE)) {

                            } else if (re.equals(JsCmdHead.RESPROGRESSSTATUS)) {
                                // Progress reply: the bar and elapsed time are set from it, and
                                // the clock runs only while musicStatus is 1; a stopped device
                                // shows 00:00 as total.
                                JSONObject object = new JSONObject(ss);
                                JSONObject jsonObject = object.getJSONObject("ResProgressStatus");

                                double currentProgress = jsonObject.getDouble("CurrentProgress");
                                curr = (int) currentProgress;
                                double totalProgress = jsonObject.getDouble("TotalProgress");
                                total = (int) totalProgress;
                                seekBar.setMax(total);
                                seekBar.setProgress(curr);
                                time1.setText(DateUtil.getTime(curr));
                                if (musicStatus == 1) {
                                    mHandler.sendEmptyMessage(30);
                                    time2.setText(DateUtil.getTime(total));
                                }
                                if (musicStatus == 2) {
                                    mHandler.removeMessages(30);
                                    time2.setText(DateUtil.getTime(total));
                                }
                                if (musicStatus == 3) {
                                    mHandler.removeMessages(30);
                                    time2.setText("00:00");
                                }
                            } else if (re.equals(JsCmdHead.RESPROGRESSCONTROL)) {
                                // A successful seek reply resets the clock to the device's
                                // position and restarts the one-second tick.
                                JSONObject object = new JSONObject(ss);
                                JSONObject jsonObject = object.getJSONObject("ResProgressControl");
                                re = jsonObject.getString("Status");
                                if (re != null && re.equals("Success")) {
                                    double currentProgress = jsonObject.getDouble("CurrentProgress");
                                    curr = (int) currentProgress;
                                    time1.setText(DateUtil.getTime(curr));
                                    mHandler.sendEmptyMessage(30);
                                    double totalProgress = jsonObject.getDouble("TotalProgress");
                                    total = (int) totalProgress;
                                    seekBar.setMax(total);
                                    time2.setText(DateUtil.getTime(total));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (status == 8) {
                        error_tips.setText(R.string.outline);
                        outline.setVisibility(View.VISIBLE);
                        progress_bar.setVisibility(View.INVISIBLE);
                    } else if (status == 1) {
                        outline.setVisibility(View.GONE);
                        progress_bar.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Without reply data, events 1001 and 1002 show the offline panel with their
                    // tip, and 1000 hides it.
                    if (event == 1001) {
                        error_tips.setText(R.string.check_wifi);
                        outline.setVisibility(View.VISIBLE);
                        outlineView.setVisibility(View.GONE);
                        progress_bar.setVisibility(View.INVISIBLE);
                    }
                    if (event == 1000) {
                        outline.setVisibility(View.GONE);
                        outlineView.setVisibility(View.VISIBLE);
                        progress_bar.setVisibility(View.INVISIBLE);
                    }
                    if (event == 1002) {
                        error_tips.setText(R.string.outline);
                        outline.setVisibility(View.VISIBLE);
                        outlineView.setVisibility(View.GONE);
                        progress_bar.setVisibility(View.INVISIBLE);
                    }
                }
            } else if (flag == 1000) {// 播放进度
                // Progress in milliseconds, formatted as mm:ss; the bar uses the same millisecond
                // scale.
                currentTime = intent.getIntExtra("current", 0);
                int dur = intent.getIntExtra("duration", 0);
                time1.setText(GetFormatTime(currentTime).toString());
                time2.setText(GetFormatTime(dur).toString());
                seekBar.setMax(dur);
                seekBar.setProgress(currentTime);
            } else if (flag == 2) {
                isFirst = true;
                icon.clearAnimation();
                icon.setImageResource(R.drawable.music_animation2);
                musicplay.setImageResource(R.drawable.cloud_pause);
            } else if (flag == 4) {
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
            // Event 100 is checked for every flag: it plays the given path and name on the device
            // with the current cycle mode, as onCreateView does for launch arguments.
            if (event == 100) {
                String name = intent.getStringExtra("name");
                String path = intent.getStringExtra("path");
                PlayResource = intent.getStringExtra("musicType");
                progress_bar.setVisibility(View.VISIBLE);
                mHandler.removeMessages(30);
                time1.setText("00:00");
                byte[] jn = null;
                int sessionId = 0;
                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                }
                jn = base.getMusicControlZCL(wifiDevice.getUid(), sessionId, 2, 1, path, CYCLEMODEL, name, PlayResource);
                jnAction.jnControl(JsCmdHead.RESMUSICPLAYRESOURCE, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
            }
        }
    }

    private int albumTrackNo = 0;
    /**
     * Elapsed-time clock for device mode: message 30 shows curr, then adds one and schedules
     * itself a second later, stopping when curr equals total. Starting at 58 with total 60, the
     * ticks show 58, 59 and 60, then stop.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // After onDestroy nulls mHandler, a message still in flight does nothing.
            if (mHandler != null) {
                if (msg.what == 30) {
                    if (time1 != null) {
                        seekBar.setProgress(curr);
                        time1.setText(DateUtil.getTime(curr));
                        if (curr == total) {
                            mHandler.removeMessages(30);
                        } else {
                            curr++;
                            // Clearing pending ticks first keeps one chain running even when
                            // several starts arrive.
                            mHandler.removeMessages(30);
                            mHandler.sendEmptyMessageDelayed(30, 1000);
                        }
                    }
                }
            }
        }
    };

    private DeviceNewStatusDao deviceNewStatusDao;
    private BroadcastDao broadcastDao;

    private int total;
    /**
     * Kept in fields, so each request's callback and hand read the value set by the latest call.
     */
    private int urlnumber = 0;
    private int signNumber = 0;
    
    @Override
    public void queryLockUser(int count) {
        statusListenHandler.sendEmptyMessage(2);
    }

    @Override
    public void onYunduoStatusChange(String uid, String type) {
        // Only play-status, progress and cloud-status changes for this device trigger a refresh.
        if (uid != null && uid.equals(wifiDevice.getUid()) && (type.equals("ResCloudPlayStatus") || type.equals("ResProgressStatus") || type.equals("ResCloudStatus"))) {
            statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
        }
    }

    @Override
    public void onDataUpdate(String uid, int result) {
        if (uid != null && uid.equals(wifiDevice.getUid())) {
            statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
        }
    }

    @Override
    public void onNetChange() {

    }

    @Override
    public void onLoginDevice(String uid, int status) {
        if (uid != null && uid.equals(wifiDevice.getUid())) {
            statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
        }
    }

    @Override
    public void onDeviceNetStatus(final String uid, final int status) {
        if (uid != null && uid.equals(wifiDevice.getUid())) {
            // A network status change refreshes the view and then asks for fresh progress.
            statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
            statusListenHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Serialises status-driven work on one handler: message 1 refreshes, 2 checks whether the
     * current track is liked, and 3 queries progress.
     */
    private Handler statusListenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case statusChangeRefreshWhat:
                    refresh();
                    break;

                case 2:
                    deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
                    if (deviceStatus != null) {
                        if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAlbum".equalsIgnoreCase(deviceStatus.getPlayResource()) || "HimalayaAnchor".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                            // Himalaya singles are checked by their path; album and anchor tracks
                            // first fetch the track by id (url number 1) so the check uses its
                            // play url.
                            if (deviceStatus.getHimalayaPath() != null) {
                                if ("HimalayaSingle".equalsIgnoreCase(deviceStatus.getPlayResource())) {
                                    int sessionId = 0;
                                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                                    }
                                    byte[] jn = base.getQueryPath(wifiDevice.getUid(), sessionId, "Like", deviceStatus.getHimalayaPath());
                                    jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                                } else {
                                	getBatchTracks(deviceStatus.getAlbumTrackId(), 1);
                                }
                            }
                        } else if ("OnlineRadio".equalsIgnoreCase(deviceStatus.getPlayResource())) {

                        } else {
                            if (deviceStatus.getMusicPath() != null) {
                                int sessionId = 0;
                                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                                }
                                byte jn[] = base.getQueryPath(wifiDevice.getUid(), sessionId, "Like", deviceStatus.getMusicPath());
                                jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                            }
                        }
                    }

                    break;


                case 3:
                    searchCurrentProgress();
                    break;
            }
        }
    };

    private View view;

    /**
     * Holds the single "Like" entry with its count; handler case 2 puts it in front of songdates.
     */
    private List<MySongList> songLists=new ArrayList<MySongList>();
  
    /**
     * Scratch list for one-entry like packets; each user adds, sends and clears it.
     */
    private List<ManageListData> datas=new ArrayList<ManageListData>();
    /**
     * Song lists sent to the source screen, filled by the QueryList reply and topped with the Like
     * entry.
     */
    private List<MySongList> songdates = new ArrayList<MySongList>();
	
    @Override
    public void onResume() {
        // Removing each listener before adding it keeps one registration per listener across
        // repeated resumes.
        super.onResume();
        application.setCurrentActivityFlag(269);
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
        DealCmdUtil.setQueryLockUserCompletedListener(this);
    }

    @Override
    public void onDestroy() {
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
        
        if (handler != null) {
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
        if (statusListenHandler != null) {
            statusListenHandler.removeMessages(statusChangeRefreshWhat);
            statusListenHandler.removeMessages(2);
            statusListenHandler.removeMessages(3);
            statusListenHandler.removeCallbacksAndMessages(null);
            statusListenHandler = null;
        }
        System.gc();
        mPlayerManager.removePlayerStatusListener(mPlayerStatusListener);
        CmdListenerManage.getInstance().removeClListener(this);
        CmdListenerManage.getInstance().removeDataUpdateListener(this);
        CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
        CmdListenerManage.getInstance().removeNetChangeListener(this);
        CmdListenerManage.getInstance().removeDnListener(this);
    }

    @SuppressLint("HandlerLeak") 
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 去除重复的数据
                    for (int i = 0; i < datalist.size() - 1; i++) {
                        for (int j = datalist.size() - 1; j > i; j--) {
                            if (datalist.get(j).getPath().equals((datalist.get(i).getPath()))) {
                                datalist.remove(j);
                            }
                        }
                    }
                    if (bottomAdapter != null) {
                        bottomAdapter.setList(datalist);
                        music_type_number.setText("(" + TotalCount + ")");
                    }
                    break;

                case 2:
                	byte[] jn = null;
                	int sessionId = 0;
                	if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                		sessionId = MicroSmartApplication.getInstance().getSessionId();
                	}
                    jn = base.getManageListes(wifiDevice.getUid(), sessionId, 4, "MusicList", "", 1, 3,songdates,"","");
                    jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BamMusicPlayerActivity", true, 4);
                    // The packet is built from songdates before the Like entry is put in front.
                    songdates.addAll(0, songLists);
                    break;
            }
        }
    };

    private int TotalCount;
    /**
     * Popup page of device music, reset to 1 on each opening and raised by pull-up until
     * TotalPage.
     */
    private int page = 1;
    /**
     * Tells the Query reply apart: 1 for popup pages from loadMoreData, 2 for the Like count from
     * searchLiked.
     */
    private int Query = 0;
    
    private boolean popwindow = false;
    private WifiDevicesDao wifiDevicesDao;
    private int TotalPage;
    private MyReceiver receiver;
    private String tmDevice, tmSerial, androidId;
    private String uniqueId;
    AudioManager audioManager;
    private int curr;
    private XmPlayerManager mPlayerManager;
    /**
     * False while the device seek bar is dragged; onPlayProgress only moves ximaSeekBar while it
     * is true.
     */
    private boolean mUpdateProgress = true;
    /**
     * Phone player callbacks; they stay registered from onCreate to onDestroy, so each one touches
     * the views only while this uid is in mode 1, so phone playback does not overwrite device-mode
     * views.
     */
    private IXmPlayerStatusListener mPlayerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onSoundSwitch(PlayableModel oldSound, PlayableModel newSound) {
            // The title is taken from the player's current sound according to its type; other
            // types leave it null.
            PlayableModel model = mPlayerManager.getCurrSound();
            if (model != null) {
                String title = null;
                if (model instanceof Track) {
                    Track info = (Track)model;
                    title = info.getTrackTitle();
                }
                else if (model instanceof Schedule) {
                    Schedule program = (Schedule)model;
                    title = program.getRelatedProgram().getProgramName();

                }
                else if (model instanceof Radio) {
                    Radio radio = (Radio)model;
                    title = radio.getRadioName();
                }
                if (application.bamMap.get(uid) == 1) {
                    now_music_name_tv.setText(title);
                }
            }

        }

        @Override
        public void onSoundPrepared() {
            if (application.bamMap.get(uid) == 1) {
                ximaSeekBar.setEnabled(true);
                progress_bar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onSoundPlayComplete() {
            if (application.bamMap.get(uid) == 1) {
                progress_bar.setVisibility(View.GONE);
                isFirst = true;
                icon.clearAnimation();
                icon.setImageResource(R.drawable.music_animation2);
                musicplay.setImageResource(R.drawable.cloud_pause);
            }
        }

        @Override
        public void onPlayStop() {
            if (application.bamMap.get(uid) == 1) {
                progress_bar.setVisibility(View.GONE);
                isFirst = true;
                icon.clearAnimation();
                icon.setImageResource(R.drawable.music_animation2);
                musicplay.setImageResource(R.drawable.cloud_pause);
            }
        }

        @Override
        public void onPlayStart() {
            if (application.bamMap.get(uid) == 1) {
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
        public void onPlayProgress(int currPos, int duration) {
            String title = "";
            PlayableModel info = mPlayerManager.getCurrSound();
            if (info != null) {
                if (info instanceof Track) {
                    Track pinfo = (Track) info;
                    title = pinfo.getTrackTitle();
                } else if (info instanceof Schedule) {
                    Schedule program = (Schedule) info;
                    title = program.getRelatedProgram().getProgramName();

                } else if (info instanceof Radio) {
                    Radio radio = (Radio) info;
                    title = radio.getRadioName();
                }
            }
            if (application.bamMap.get(uid) == 1) {
                now_music_name_tv.setText(title);
                time1.setText(DateUtil.formatTime(currPos));
                time2.setText(DateUtil.formatTime(duration));
                currentTime = currPos;
                if (mUpdateProgress && duration != 0) {
                    // Position as a percentage of the duration: 30,000 ms of 120,000 ms gives 25.
                    // A zero duration skips the update.
                    ximaSeekBar.setProgress((int) ((float) (currPos * 100) / duration));
                }
            }
        }

        @Override
        public void onPlayPause() {
            if (application.bamMap.get(uid) == 1) {
                progress_bar.setVisibility(View.GONE);
                isFirst = true;
                icon.clearAnimation();
                icon.setImageResource(R.drawable.music_animation2);
                musicplay.setImageResource(R.drawable.cloud_pause);
            }
        }

        @Override
        public boolean onError(XmPlayerException exception) {
            // Returning false leaves error handling to the player.
            return false;
        }

        @Override
        public void onBufferingStop() {
        }

        @Override
        public void onBufferingStart() {
        }

        @Override
        public void onBufferProgress(int position) {

        }
    };
    private ImageView icon;
    private TextView right;
    ActivityManager myManager;
    private JNAction jnAction;
    /**
     * Device uid from the "uid" argument; it is the key for every bamMap mode check.
     */
    private String uid;
    private int playIndex;
    /**
     * Whether the playing track is in the Like list, as last reported by a QueryPath, Add or
     * Delete reply; it picks the operation the like button sends.
     */
    private boolean isLike = false;
    /**
     * Default list type and resource sent for Himalaya singles, apart from the device-reported
     * PlayResource field.
     */
    private String listType = "Single";
    private String playResource = "HimalayaSingle";
}
