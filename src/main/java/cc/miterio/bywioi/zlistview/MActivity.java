/*
 * Shows the audio files stored on a device in four categories (music, song, story, sleep), and
 * lets the user play, delete or add them. Each category's file names are cached one per line in a
 * per-device .lst file on external storage. On start it asks the device for category version
 * numbers. onYunduoDfChangeListener stores those in lst, then sends a gateway query; the reply
 * (onQueryDevice, message 40) sets sign to 1, and a 2.5-second timeout (message 4) sets it to 2.
 * With sign 1, a category whose device version is 0 or differs from the one saved in
 * YunMusicVersionDao is re-listed over FTP on a worker thread, written to its .lst file and the
 * version saved; otherwise the cached file is shown. handler2 applies list and deletion results on
 * the main thread, and MyReceiver re-lists a folder over FTP when a matching broadcast arrives.
 */
package cc.miterio.bywioi.zlistview;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.adapter.TvShortCutAdapter;
import cc.miterio.bywioi.addmusic.AddMusicActivity;
import cc.miterio.bywioi.addmusic.FTP;
import cc.miterio.bywioi.addmusic.FTPUtils;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DFAction;
import cc.miterio.bywioi.core.DFBase;
import cc.miterio.bywioi.core.DMBase;
import cc.miterio.bywioi.core.DmAction;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.QueryDeviceAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.view.slidemenulistview.SwipeMenu;
import cc.miterio.bywioi.view.slidemenulistview.SwipeMenuCreator;
import cc.miterio.bywioi.view.slidemenulistview.SwipeMenuItem;
import cc.miterio.bywioi.view.slidemenulistview.SwipeMenuListView;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.bo.MusicList;
import cc.miterio.bywioi.yun.dao.YunMusicVersionDao;
import cc.miterio.bywioi.yun.util.MusicListHelp;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云朵下载音乐列表页面
 */
public class MActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener, ICmdListener.QGListener, ICmdListener.YunduoDfChangeListener {
	// 上下文
	private Context context;
	// 左边按钮
	private ImageButton ivTitleBtnLeft;
	// 右边按钮
	private ImageButton ivTitleBtnRight;
	// 分类选择
	private Spinner spinner;
	// 标题
	private TextView textView;
	// 添加
	private TextView right;
	/**
	 * Spinner labels; the selected index becomes numeral, and index 0, 1, 2 and 3 map to the FTP
	 * folders /music, /song, /story and /sleep throughout this class.
	 */
	private static String[] cityInfo = {"云朵音乐","儿歌","故事汇","睡眠音乐"};
	private ListViewAdapter adapter;
	private SwipeMenuListView music_lv;// 列表
	protected static final String TAG = "MActivity";
	private WifiDevices wifiDevice;// 设备
	private boolean sdCardExist;
	private SlideListener slideListener;
	/**
	 * Names shown in the list view, in row order; delete and play use the row position as an index
	 * here, and FTP results replace the whole list object rather than its contents.
	 */
	private List<String> list = new ArrayList<String>();
	private ViewAdapter viewAdapter;
	// FTP连接辅助类
	private FTPUtils ftpUtils = null;
	private SwipeMenuCreator creator2 = null;
	private int phonewith;
	// 网关指令
	private DMBase base = new DMBase();
	private LinearLayout yuancheng;
	private DmAction dmAction;
	private DFAction dfAction;
	private MyReceiver receiver;
	private QueryDeviceAction queryDeviceAction;
	private SwipeMenuCreator creator;
	private TvShortCutAdapter tvShortCutAdapter;
	private YunMusicVersionDao yunMusicVersionDao;//数据库操作类
	private int[] typeName = new int[4];//存放音乐版本列表
	/**
	 * Filled by onYunduoDfChangeListener; every entry is the same map object, so lst.get(k).get(k)
	 * reads the version stored under key k and is only valid once the reply has arrived.
	 */
	private List<Map<Integer,Integer>> lst = new ArrayList<Map<Integer,Integer>>();
	private Map<Integer,Integer> map = new HashMap<Integer,Integer>();
	private List<MusicList> listValue=new ArrayList<MusicList>();
	/**
	 * Selected spinner position, 0 to 3; anything other than 0, 1 or 2 is treated as the sleep
	 * folder.
	 */
	private int numeral;
	public static final String FTP_DOWN_LOADING = "ftp文件正在下载";
	public static final String FTP_DOWN_SUCCESS = "ftp文件下载成功";
	public static final String FTP_DOWN_FAIL = "ftp文件下载失败";
	private int refresh=0;//列表是否正在从FTP刷新
	private int number;
	private MenuItemClickListener menuItemClickListener;
	/**
	 * Folder and cache-file base name chosen by the delete menu; handler2 reuses lstName to
	 * rewrite the cache after a successful delete.
	 */
	private String path;
	private String lstName;
	/**
	 * Cache-file base name chosen by MyReceiver from the broadcast folder and used by refresh when
	 * rewriting the cache.
	 */
	private String lst_Name;
	/**
	 * 0 until the gateway query settles, 1 when the gateway answered, 2 when the 2.5-second
	 * timeout fired; FTP listing and deletion run only with 1.
	 */
	private int sign=0;//标志
	@Override
	protected int getContentViewID() {
		return R.layout.zlistview;
	}

	@SuppressLint("NewApi")
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		phonewith = PhoneTool.obtainResolution(context)[0];
		ftpUtils= FTPUtils.getInstance();
		sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		dmAction=new DmAction(context);
		dfAction=new DFAction(context);
		queryDeviceAction=new QueryDeviceAction(context);
		yunMusicVersionDao=new YunMusicVersionDao(context);
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		initView();
		this.receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(this.receiver, this.context, "PATH");
		int sessionId = 0;
		// The session id stays 0 unless SocketModel reports mode 2 for this device, in which case
		// the application's current session id goes into the request.
		if(SocketModel.getModel(context,wifiDevice.getUid())==2){
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		// The listener is registered before the request is sent so the version reply cannot arrive
		// unheard.
		dFListener();
		// Requests versions for category types 1 to 4; the reply is handled in
		// onYunduoDfChangeListener.
		int[] music={1,2,3,4};
		byte[] df=DFBase.getMusicVersion(wifiDevice.getUid(), sessionId,music.length,music);
		dfAction.dfControl(df, wifiDevice, "PATH", true, 4);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnRight.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
		ivTitleBtnLeft.setOnClickListener(this);
		right.setOnClickListener(this);
		initListViewMenu();// 初始化滑动菜单
		// The creator must be built before it is attached, which is why initListViewMenu runs just
		// above.
		music_lv.setMenuCreator(creator);
		menuItemClickListener = new MenuItemClickListener();
		music_lv.setOnMenuItemClickListener(menuItemClickListener);
		music_lv.setOnSwipeListener(slideListener);
		viewAdapter = new ViewAdapter(context, list);
		music_lv.setAdapter(viewAdapter);
		music_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				playMusicOnLine(position);
			}
		});
	}
	/**
	 * 注册云朵df
	 */
	private void dFListener(){
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
		
	}
	/**
	 * 播放单个音乐
	 * @param position
	 */
	private void playMusicOnLine(int position) {
		String secondPath = null;
		// Builds the device-side path from the category and row name, e.g. numeral 2 and "a.mp3"
		// give "/mnt/" + DEFAULT_FTP_URL + "/story/a.mp3".
		if (this.numeral == 0) {
			secondPath = "/music/";
		} else if (this.numeral == 1) {
			secondPath = "/song/";
		} else if (this.numeral == 2) {
			secondPath = "/story/";
		} else {
			secondPath = "/sleep/";
		}
		String path = "/mnt/"+Constant.DEFAULT_FTP_URL + secondPath + this.list.get(position);
		String name = this.list.get(position);
		Intent intent = new Intent(Constant.musicControl_action);//广播
		intent.putExtra("path", path);// 播放的文件路径
		intent.putExtra("name", name);// 播放的文件名
		intent.putExtra("event", 100);
		BroadcastUtil.sendBroadcast(this.context, intent);
		// Playback is requested by broadcast, and this page closes right after sending it.
		finish();
	}
	/**
	 * 创建列表左滑按钮的样式
	 */
	private void initListViewMenu() {
		if (this.creator != null) {
			this.creator = null;
		}
		// Each row gets one swipe button, so menu index 0 in MenuItemClickListener is the delete
		// action; its width scales with screen width, e.g. 1080 px gives 1080 * 90 / 640 = 151 px
		// and 720 px gives 101 px after integer division.
		this.creator = new SwipeMenuCreator() {
			public void create(SwipeMenu menu) {
				//创建删除按钮
				SwipeMenuItem deleteItem = new SwipeMenuItem(MActivity.this.context);
				//设置颜色
				deleteItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
				//设置宽度
				deleteItem.setWidth(MActivity.this.phonewith * 90 / 640);
				//设置图片
				deleteItem.setIcon(R.drawable.health_record_del_selector);
				menu.addMenuItem(deleteItem);
			}
		};
	}
	// 初始化view控件
	@SuppressLint("NewApi")
	private void initView() {
		yuancheng=(LinearLayout)findViewById(R.id.yuancheng);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
	    spinner = (Spinner) findViewById(R.id.spinner);
		textView=(TextView)findViewById(R.id.ivTitleName);
		right=(TextView)findViewById(R.id.right);
		music_lv = (SwipeMenuListView) findViewById(R.id.music_lv);
		// Setting the listener lets the spinner report its initial selection, so category 0 is
		// normally loaded from its cache file at startup, before sign is known.
		MusicListAdapter adap = new MusicListAdapter(context, cityInfo);
		spinner.setVisibility(View.VISIBLE);
		spinner.setPopupBackgroundResource(R.drawable.bj);
		spinner.setAdapter(adap);
		spinner.setOnItemSelectedListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the add page on the FTP folder of the current category, e.g. numeral 1 passes
		// DEFAULT_FTP_URL + "/song", along with the device.
		case R.id.right:
			Intent intent = new Intent();
			intent.setClass(this.context, AddMusicActivity.class);
			Bundle bundle = new Bundle();
			if (this.numeral == 0) {
				bundle.putString("path", new StringBuilder(String.valueOf(Constant.DEFAULT_FTP_URL)).append("/music").toString());
			} else if (this.numeral == 1) {
				bundle.putString("path", new StringBuilder(String.valueOf(Constant.DEFAULT_FTP_URL)).append("/song").toString());
			} else if (this.numeral == 2) {
				bundle.putString("path", new StringBuilder(String.valueOf(Constant.DEFAULT_FTP_URL)).append("/story").toString());
			}else{
				bundle.putString("path", new StringBuilder(String.valueOf(Constant.DEFAULT_FTP_URL)).append("/sleep").toString());
			}
			bundle.putString("activity", "MActivity");
			intent.putExtra("wifiDevice",wifiDevice);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.ivTitleBtnLeft:
			// The receiver is unregistered here and again in onDestroy.
			BroadcastUtil.unregisterBroadcast(this.receiver, this.context);
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
			// numeral is set first because play, add and delete all read it to pick the folder.
			numeral=position;
		if (position == 0) {
			// Category 0 is skipped entirely while the music FTP refresh started by handler
			// message 40 is running, so the cache file read here cannot overwrite the listing
			// being fetched.
			if(this.refresh==0){
			this.list.clear();
			this.listValue.clear();
		 if(sdCardExist){
			 listValue=MusicListHelp.getInitChannel(this.context,"/sdcard/Download/music.lst"+wifiDevice.getUid());
		 }else{
			 listValue=MusicListHelp.getInitChannel(this.context,"/storage/sdcard1/Download/music.lst"+wifiDevice.getUid());
		 }
		 for (int i=0 ;i<listValue.size();i++) {
			 String name= listValue.get(i).getName();
			 this.list.add(name);
		}
		 Message message=new Message();
			message.what=0;
			message.obj=this.list;
			handler2.sendMessage(message);
					}
		} else if (position == 1) {
			// With sign 1, an outdated song category is fetched over FTP instead of read from
			// cache; the DAO type for songs is 4 and its device version is under key 3.
			if(sign==1){
			int songVersion= yunMusicVersionDao.queryVersionByUid(this.wifiDevice.getUid(), this.wifiDevice.getUsername(), 4);
			final int serviceSong=this.lst.get(3).get(3);
			if(serviceSong==0||serviceSong!=songVersion){
				new Thread(new Runnable() {
					
					public void run() {
						// Connects anonymously on port 21 to the device's IP; if that fails
						// nothing is posted and the list keeps its earlier contents.
						boolean flag=MActivity.this.ftpUtils.initFTPSetting(MActivity.this.wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
						if (flag) {
						    final List<String> names=MActivity.this.ftpUtils.searchFilename(new StringBuilder(String.valueOf(Constant.DEFAULT_FTP_URL)).append("/song").toString());
						    // The result is posted to handler2 so the list swap, cache rewrite and
						    // version save happen on the main thread.
						    handler2.post(new Runnable() {
						        public void run() {
						    MActivity.this.list.clear();
						    MActivity.this.list=names;
						    setFile(new StringBuilder("song.lst").append(MActivity.this.wifiDevice.getUid()).toString());
						    Message message=new Message();
						    message.what=0;
						    message.obj=MActivity.this.list;
						    handler2.sendMessage(message);
						    yunMusicVersionDao.updYunSetStartaudio(MActivity.this.wifiDevice.getUsername(), MActivity.this.wifiDevice.getUid(), 4, serviceSong);
						        }
						    });
						   }
					}
				}).start();
				// Returning here skips the local cache read, so the old list stays visible until
				// the FTP result is posted.
				yuancheng.setVisibility(View.GONE);
				return;
			}
			
			}else if(sign==2){
    		// With sign 2 nothing is fetched; yuancheng is only shown when the versions differ,
    		// and the cached list is still loaded below.
    		int songVersion= yunMusicVersionDao.queryVersionByUid(this.wifiDevice.getUid(), this.wifiDevice.getUsername(), 4);
			int serviceSong=this.lst.get(3).get(3);
			if(serviceSong==0||serviceSong!=songVersion){
				yuancheng.setVisibility(View.VISIBLE);
			}
			}
			// Reached when sign is 0, when sign is 2, or when the stored version already matches;
			// the list is rebuilt from the category's cache file.
			this.list.clear();
			this.listValue.clear();
			if(sdCardExist){
			listValue=MusicListHelp.getInitChannel(this.context,"/sdcard/Download/song.lst"+wifiDevice.getUid());
			}else{
			 listValue=MusicListHelp.getInitChannel(this.context,"/storage/sdcard1/Download/song.lst"+wifiDevice.getUid());
		 }
	for (int i=0 ;i<listValue.size();i++) {
			 String name= listValue.get(i).getName();
			 this.list.add(name);
		}
	Message message=new Message();
	message.what=0;
	message.obj=this.list;
	// The adapter is updated through handler2 message 0, just like the FTP path.
	handler2.sendMessage(message);
		} else if (position == 2) {
    		if(sign==1){
			// Story category: DAO type 2, device version under key 1.
			int storyVersion= yunMusicVersionDao.queryVersionByUid(this.wifiDevice.getUid(), this.wifiDevice.getUsername(), 2);
			final int serviceStory=this.lst.get(1).get(1);
			if(serviceStory==0||serviceStory!=storyVersion){
				new Thread(new Runnable() {
					
					public void run() {
						boolean flag=MActivity.this.ftpUtils.initFTPSetting(MActivity.this.wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
						if (flag) {
						    final List<String> names=MActivity.this.ftpUtils.searchFilename(new StringBuilder(String.valueOf(Constant.DEFAULT_FTP_URL)).append("/story").toString());
						    handler2.post(new Runnable() {
						        public void run() {
						    MActivity.this.list.clear();
						    MActivity.this.list=names;
						    setFile(new StringBuilder("story.lst").append(MActivity.this.wifiDevice.getUid()).toString());
						    Message message=new Message();
						    message.what=0;
						    message.obj=MActivity.this.list;
						    handler2.sendMessage(message);
						    yunMusicVersionDao.updYunSetStartaudio(MActivity.this.wifiDevice.getUsername(), MActivity.this.wifiDevice.getUid(), 2, serviceStory);
						        }
						    });
						   }
					}
				}).start();
				yuancheng.setVisibility(View.GONE);
				return;
			}
			}else if(sign==2){
				int storyVersion= yunMusicVersionDao.queryVersionByUid(this.wifiDevice.getUid(), this.wifiDevice.getUsername(), 2);
				int serviceStory=this.lst.get(1).get(1);
				if(serviceStory==0||serviceStory!=storyVersion){
					yuancheng.setVisibility(View.VISIBLE);
				}
			}
			this.list.clear();
			this.listValue.clear();
			if(sdCardExist){
				listValue=MusicListHelp.getInitChannel(this.context,"/sdcard/Download/story.lst"+wifiDevice.getUid());
				}else {
				 listValue=MusicListHelp.getInitChannel(this.context,"/storage/sdcard1/Download/story.lst"+wifiDevice.getUid());
				}
			 for (int i=0 ;i<listValue.size();i++) {
					 String name= listValue.get(i).getName();
					 this.list.add(name);
				}
			 Message message=new Message();
			 message.what=0;
			 message.obj=this.list;
			 handler2.sendMessage(message);
		} else if(position == 3){
			if(sign==1){
			// Sleep category: DAO type 3, device version under key 2.
			int sleepVersion= yunMusicVersionDao.queryVersionByUid(this.wifiDevice.getUid(), this.wifiDevice.getUsername(), 3);
			final int serviceSleep=this.lst.get(2).get(2);
			if(serviceSleep==0||serviceSleep!=sleepVersion){
				new Thread(new Runnable() {
					
					public void run() {
						boolean flag=MActivity.this.ftpUtils.initFTPSetting(MActivity.this.wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
						if (flag) {
						    final List<String> names=MActivity.this.ftpUtils.searchFilename(new StringBuilder(String.valueOf(Constant.DEFAULT_FTP_URL)).append("/sleep").toString());
						    handler2.post(new Runnable() {
						        public void run() {
						    MActivity.this.list.clear();
						    MActivity.this.list=names;
						    setFile(new StringBuilder("sleep.lst").append(MActivity.this.wifiDevice.getUid()).toString());
						    Message message=new Message();
						    message.what=0;
						    message.obj=MActivity.this.list;
						    handler2.sendMessage(message);
						    yunMusicVersionDao.updYunSetStartaudio(MActivity.this.wifiDevice.getUsername(), MActivity.this.wifiDevice.getUid(), 3, serviceSleep);
						        }
						    });
						   }
					}
				}).start();
				yuancheng.setVisibility(View.GONE);
				return;
			}
			}else if(sign==2){
    		int sleepVersion= yunMusicVersionDao.queryVersionByUid(this.wifiDevice.getUid(), this.wifiDevice.getUsername(), 3);
			int serviceSleep=this.lst.get(2).get(2);
			if(serviceSleep==0||serviceSleep!=sleepVersion){
				yuancheng.setVisibility(View.VISIBLE);
			}
			}
			this.list.clear();
			this.listValue.clear();
			if(sdCardExist){
			 listValue=MusicListHelp.getInitChannel(this.context,"/sdcard/Download/sleep.lst"+wifiDevice.getUid());
		 }else {
			 listValue=MusicListHelp.getInitChannel(this.context,"/storage/sdcard1/Download/sleep.lst"+wifiDevice.getUid());
	         }
		 for (int i=0 ;i<listValue.size();i++) {
			 String name= listValue.get(i).getName();
			 this.list.add(name);
		}
		 Message message=new Message();
		 message.what=0;
		 message.obj=this.list;
		 handler2.sendMessage(message);
		}
		
	}

	/**
	 * 滑动监听
	 * 
	 */
	private class SlideListener implements SwipeMenuListView.OnSwipeListener {

		@Override
		public void onSwipeStart(int position) {

		}

		@Override
		public void onSwipeEnd(int position) {

		}

	}

	/**
	 * 刷新listview列表的数据显示
	 */
	Handler handler2 = new Handler() {
		// Message 0 replaces the adapter's data with msg.obj; message 1 carries a deleted row's
		// position in its Bundle.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int info = msg.what;
			@SuppressWarnings("unchecked")
			List<String> list = (List<String>) msg.obj;
			int position = msg.getData().getInt("position");
			switch (info) {
			case 0:
				viewAdapter.setList(list);
				break;
			case 1:
				Toast.makeText(context, "文件删除成功！", Toast.LENGTH_SHORT).show();
				// Removes by the position captured when the swipe happened, then rewrites the
				// cache file named by lstName so it matches the list.
				MActivity.this.list.remove(position);
				viewAdapter.notifyDataSetChanged();
				setFile(new StringBuilder(String.valueOf(MActivity.this.lstName)).append(MActivity.this.wifiDevice.getUid()).toString());
				break;
			default:
				break;
			}

		}
	};
	/**
	 * 点击删除按钮的监听事件
	 * 
	 */
	private class MenuItemClickListener implements
			SwipeMenuListView.OnMenuItemClickListener {
		@Override
		public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
			switch (index) {
			case 0:
				if (MActivity.this.numeral == 0) {
					MActivity.this.path = "/music";
			        MActivity.this.lstName="music.lst";
				} else if (MActivity.this.numeral == 1) {
					MActivity.this.path = "/song";
			        MActivity.this.lstName="song.lst";
				} else if (MActivity.this.numeral == 2) {
					MActivity.this.path = "/story";
			        MActivity.this.lstName="story.lst";
				} else {
					MActivity.this.path = "/sleep";
			        MActivity.this.lstName="sleep.lst";
			    }
				// With sign 2 a toast is shown, with sign 1 the file is deleted over FTP, and
				// while sign is still 0 nothing happens.
				if (MActivity.this.sign == 2) {
						ToastUtil.showToast(MActivity.this.context,R.string.settingNotWifi);
				}else{
				if(MActivity.this.sign==1){
				new Thread(new Runnable() {

					public void run() {
						try {
							// Deletes DEFAULT_FTP_URL + path + "/" + row name, e.g. numeral 3 and
							// "b.mp3" give DEFAULT_FTP_URL + "/sleep/b.mp3".
							new FTP(MActivity.this.wifiDevice.getUdpIp().trim())
									.deleteSingleFile(new StringBuilder(String.valueOf(Constant.DEFAULT_FTP_URL))
													    .append(MActivity.this.path)
													    .append("/")
													    .append(MActivity.this.list.get(position)).toString(),
											new FTP.DeleteFileProgressListener() {
										public void onDeleteProgress(String currentStep) {
											// Only the success step triggers the list update;
											// other progress steps are ignored, and exceptions are
											// only printed.
											if (currentStep.equals("ftp文件删除成功")) {
												Message message = new Message();
												Bundle b = new Bundle();
												b.putInt("position",position);
												message.what = 1;
												message.setData(b);
												handler2.sendMessage(message);
												}
											}
										});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}).start();
				}
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 网关返回数据的回调
	 */
	public void onQueryDevice(String uid, int result) {
		// The gateway answered: the listener is dropped and the pending timeout message 4 removed
		// before message 40 is queued, so only one of the two branches runs per query.
		CmdListenerManage.getInstance().removeQgListener(this);
		this.handler.removeMessages(4);
		this.handler.sendEmptyMessage(40);
	}

	/**
	 * Handles the outcome of the gateway query sent in onYunduoDfChangeListener: 4 is the timeout,
	 * 40 the reply.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int msgWhat = msg.what;
			if (MActivity.this.handler != null) {
				if (msgWhat == 4) {
				    // Timeout: the add button is hidden and sign becomes 2, which blocks FTP
				    // listing and deletion.
				    MActivity.this.reMoveQgListener();
				    MActivity.this.right.setVisibility(View.INVISIBLE);
					ToastUtil.showToast(MActivity.this.context,R.string.settingNotWifi);
					MActivity.this.sign=2;
					int musicVersion=MActivity.this.yunMusicVersionDao.queryVersionByUid(MActivity.this.wifiDevice.getUid(),MActivity.this.wifiDevice.getUsername(),1);
					// Only compares versions if the device's version reply filled lst; a differing
					// music version shows yuancheng.
					if(!MActivity.this.lst.isEmpty()){
					int serviceMusic=MActivity.this.lst.get(0).get(0);
					if(serviceMusic==0||serviceMusic!=musicVersion){
					MActivity.this.yuancheng.setVisibility(View.VISIBLE);
				    }
					}
				} else if (msgWhat == 40) {
					// Reply received: sign becomes 1 and the music category is checked against the
					// stored DAO type 1 version.
					MActivity.this.sign=1;
					int musicVersion=MActivity.this.yunMusicVersionDao.queryVersionByUid(MActivity.this.wifiDevice.getUid(),MActivity.this.wifiDevice.getUsername(),1);
					// Reads key 0 of lst, which holds the music version from the device reply.
					final int serviceMusic=MActivity.this.lst.get(0).get(0);
					if(serviceMusic==0||serviceMusic!=musicVersion){
					// While refresh is 1, selecting category 0 skips the local file, so it does
					// not overwrite the list the FTP thread is fetching. It is reset once the FTP
					// attempt ends.
					MActivity.this.refresh=1;
					new Thread(new Runnable() {
						
						public void run() {
							boolean flag=MActivity.this.ftpUtils.initFTPSetting(MActivity.this.wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
							if (flag) {
							    final List<String> names=MActivity.this.ftpUtils.searchFilename(new StringBuilder(String.valueOf(Constant.DEFAULT_FTP_URL)).append("/music").toString());
							    handler2.post(new Runnable() {
							        public void run() {
							    MActivity.this.list.clear();
							    MActivity.this.list=names;
							    setFile(new StringBuilder("music.lst").append(MActivity.this.wifiDevice.getUid()).toString());
							    Message message=new Message();
							    message.what=0;
							    message.obj=MActivity.this.list;
							    handler2.sendMessage(message);
							    // The new version is stored only once the listing has been
							    // fetched and written.
							    yunMusicVersionDao.updYunSetStartaudio(MActivity.this.wifiDevice.getUsername(), MActivity.this.wifiDevice.getUid(), 1, serviceMusic);
							    MActivity.this.refresh=0;
							        }
							    });
							   } else {
							    // A failed FTP connection clears refresh, so category 0 can load
							    // from cache again.
							    MActivity.this.refresh=0;
							   }
						}
					}).start();
					MActivity.this.yuancheng.setVisibility(View.GONE);
				    }
					// The add button is shown whenever the gateway answered, whether or not a
					// refresh started.
					MActivity.this.right.setVisibility(View.VISIBLE);
					MActivity.this.right.setText("添加");
				}  
				
			}
		};
	};

	/**
	 * 接收广播的类
	 * 
	 */
	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String event = intent.getStringExtra("path");
			int flag = intent.getIntExtra("flag", -1);
			intent.getByteArrayExtra("receData");
			int value = intent.getIntExtra("value", -1);
			if (flag == 0) {
				if (event.equals(new StringBuilder(String.valueOf(Constant.DEFAULT_FTP_URL)).append("/music").toString())) {
					MActivity.this.lst_Name="music.lst";
				} else if (event.equals(new StringBuilder(String.valueOf(Constant.DEFAULT_FTP_URL)).append("/song").toString())) {
					MActivity.this.lst_Name="song.lst";
				} else if (event.equals(new StringBuilder(String.valueOf(Constant.DEFAULT_FTP_URL)).append("/story").toString())) {
					MActivity.this.lst_Name="story.lst";
				} else{
					MActivity.this.lst_Name="sleep.lst";
				}
				if (value == 1) {
					MActivity.this.refresh(event);

				}
			}

		}

	}

	/**
	 * 刷新数据
	 * 
	 * @param event
	 */
	private void refresh(final String event) {
		// Lists the given folder on a background thread, rewrites the cache file named by
		// lst_Name, then shows the result on the main thread.
		new AsyncTask<Void, Void, List<String>>() {
			protected List<String> doInBackground(Void... params) {
				MActivity.this.list = null;
				// The list starts empty, so if the FTP setup fails setFile deletes the cache file
				// and writes nothing, and the page shows an empty list.
				MActivity.this.list = new ArrayList<String>();
				boolean flag=MActivity.this.ftpUtils.initFTPSetting(MActivity.this.wifiDevice.getUdpIp().trim(), 21, "anonymous", "");
				if (flag) {
				MActivity.this.list = ftpUtils.searchFilename(event);
	            }
				setFile(new StringBuilder(String.valueOf(MActivity.this.lst_Name)).append(MActivity.this.wifiDevice.getUid()).toString());
				return MActivity.this.list;
			};

			protected void onPostExecute(List<String> result) {
				viewAdapter.setList(result);
			}
		}.execute();
	}
	 /**
     * 注册网关监听
     */
    private void qgListener(){
    	CmdListenerManage.getInstance().removeQgListener(this);
	    CmdListenerManage.getInstance().addQgListener(this);
    }
    /**
	 * 生成音乐列表
	 */
	public void setFile(String musicName) {
		if(sdCardExist){
			File file = new File("/sdcard/Download/" + musicName);
			if (file.exists()) {
				file.delete();
			}
			for (int i = 0; i < this.list.size(); i++) {
				String musicname = this.list.get(i);
				writeTxtToFile(musicname, "/sdcard/Download/", musicName);
			}
		}else{
			File file = new File("/storage/sdcard1/Download/" + musicName);
			if (file.exists()) {
				file.delete();
			}
			for (int i = 0; i < this.list.size(); i++) {
				String musicname = this.list.get(i);
				writeTxtToFile(musicname, "/storage/sdcard1/Download/", musicName);
			}
		}
	}
	/**
	 * 将字符串写到文件中
	 * @param strcontent
	 * @param filePath
	 * @param fileName
	 */
	public void writeTxtToFile(String strcontent, String filePath,String fileName) {
		// 生成文件夹之后，再生成文件，不然会出错
		makeFilePath(filePath, fileName);
		// Appends one name plus "\r\n" to the file, creating the directory and file first through
		// makeFilePath.
		String strFilePath = filePath + fileName;
		// 每次写入时，都换行写
		String strContent = strcontent + "\r\n";
		try {
			File file = new File(strFilePath);
			if (!file.exists()) {
				Log.d("TestFile", "Create the file:" + strFilePath);
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// Mode "rwd" with a seek to the current length makes every call append, e.g. writing
			// "a" then "b" leaves "a\r\nb\r\n"; errors are only logged.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			raf.seek(file.length());
			raf.write(strContent.getBytes());
			raf.close();
		} catch (Exception e) {
			Log.e("TestFile", "Error on write File:" + e);
		}
	}
	/**
	 * 生成文件
	 * @param filePath
	 * @param fileName
	 * @return
	 */
	public File makeFilePath(String filePath, String fileName) {
		// Creates the directory, then an empty file if none exists; returns the File even when
		// creation failed.
		File file = null;
		makeRootDirectory(filePath);
		try {
			file = new File(filePath + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	/**
	 * 生成文件夹
	 * @param filePath
	 */
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				// mkdir creates only the last path element, so the parent of filePath must already
				// exist.
				file.mkdir();
			}
		} catch (Exception e) {
			Log.i("error:", e+"");
		}
	}
	
	/**
	 * 停止更新网关状态
	 */
	private void reMoveQgListener(){
		CmdListenerManage.getInstance().removeQgListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(this.receiver, this.context);
		CmdListenerManage.getInstance().removeQgListener(this);
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both device listeners are dropped when the page leaves the foreground, and onResume does
		// not add them back.
		CmdListenerManage.getInstance().removeQgListener(this);
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
	}
	/**
	 * 查询云朵返回数据的回调
	 */
	public void onYunduoDfChangeListener(String uid, byte[] buf ,int dfType) {
		// The listener is removed at once, so only the first version reply is handled.
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		if(buf!=null){
		// The byte at offset 25 gives the number of version entries; entry i is read from offset
		// 25 + (i + 1) * 3 - 1, e.g. offsets 27, 30, 33 and 36 for i = 0 to 3.
		int count= buf[25]&0xff;
		try {
			for(int i=0;i<count;i++){
					// typeName has four slots, so an entry beyond that or beyond the buffer
					// throws, and the catch ends the loop with earlier entries kept.
					typeName[i] = buf[(i + 1) * 3 - 1+25] & 0xff;
					 map.put(i, typeName[i]);
					 this.lst.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only after the versions are stored is the gateway queried; message 4 after 2500 ms acts
		// as the timeout unless onQueryDevice removes it first.
		qgListener();
		byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(this.wifiDevice.getUid());
		this.queryDeviceAction.queryDevice(qgCmd, "PATH");
		this.handler.sendEmptyMessageDelayed(4, 2500);
		}
		
	}
}
