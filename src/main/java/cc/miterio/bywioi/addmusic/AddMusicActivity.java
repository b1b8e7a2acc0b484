/*
 * Shows the phone's local songs in a selectable list and uploads the chosen files to the device.
 * On confirm it registers the batch with the device through a RESMANAGELIST command, then uploads
 * every file over FTP on a background thread. Upload callbacks post messages to mHandler, which
 * runs on the main thread. The handler shows a progress popup, sends an RESFTPSUCCESS command for
 * each finished file and resets the batch once every file has reported. Shared state ties these
 * steps together: fileList, list, number and the progress band flags. A counter, number, walks
 * list in step with upload completions. When the screen closes, a broadcast tells the calling
 * screen whether any song was added.
 */
package cc.miterio.bywioi.addmusic;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.addmusic.FTP.UploadProgressListener;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.bo.ManageListData;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMusicActivity extends BaseFragmentActivity implements OnClickListener {
	/**
	 * Only used as the log tag for the upload progress and success lines.
	 */
	private final static String TAG = "MainActivity";
	private ScreenInfo wm;
	Context context;
	ListView listView;
	private TextView view;
	/**
	 * One map per local song, loaded by GetMusicData; rows are read by the keys "URL", "NAME" and
	 * "TITLE".
	 */
	List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
	/**
	 * Song rows picked for the current batch; resetBatch clears it once the batch ends.
	 */
	List<Map<String, Object>> datelist2 = new ArrayList<Map<String, Object>>();
	MyAdapter adapter;
	/**
	 * Files of the current batch, in list order; its size is the count the handler waits for
	 * before resetting.
	 */
	private LinkedList<File> fileList = new LinkedList<File>();
	/**
	 * These strings are matched with equals against the currentStep the FTP upload listener
	 * reports, so they must stay identical to what FTP sends.
	 */
	public static final String FTP_CONNECT_SUCCESSS = "ftp连接成功";
	public static final String FTP_CONNECT_FAIL = "ftp连接失败";
	public static final String FTP_DISCONNECT_SUCCESS = "ftp断开连接";
	public static final String FTP_FILE_NOTEXISTS = "ftp上文件不存在";
	public static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";
	public static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";
	public static final String FTP_DELETEFILE_SUCCESS = "ftp文件删除成功";
	public static final String FTP_DELETEFILE_FAIL = "ftp文件删除失败";
	public static final String FTP_DOWN_LOADING = "ftp文件正在下载";
	public static final String FTP_DOWN_SUCCESS = "ftp文件下载成功";
	public static final String FTP_UPLOAD_LOADING = "ftp文件正在上传";
	public static final String FTP_DOWN_FAIL = "ftp文件下载失败";

	/**
	 * Percentage of the file in flight, written from the upload thread.
	 */
	private int mTotalSize = 0;
	private String mess;
	private FTP ftp;
	private String path;
	private TextView view1;
	private TextView view2;
	private final int PROGRESS_DIALOG = 1;
	private CommonProgressDialog progressDialog = null;
	private String activity = null;// 第一个Activity传过来的值。用于判断从哪个Activity跳转过来的。
	private String type;
	/**
	 * Set to 1 after any file uploads; onClick and onDestroy then broadcast to the calling screen
	 * and clear it.
	 */
	private int value = 0;// 这个Activity添加了歌曲的标志
	/**
	 * Count of files that have reported success or failure in this batch; it is also the index
	 * into list for the RESFTPSUCCESS path.
	 */
	private int number = 0;
	/**
	 * Upload state read by the dialog's cancel listener: 1 while a batch runs, 2 after resetBatch.
	 */
	private int values = 0;// 上传时判断取消时的值。

	private JNAction jnAction;
	private MyReceiver receiver;
	private JNBase jnBase = new JNBase();
	private WifiDevices wifiDevice;
	private List<ManageListData> list = new ArrayList<ManageListData>();
	static TextView message;
	static ProgressBar progr;
	static TextView progressnumber;
	private PopupWindow popupwindow;
	private View customView;
	/**
	 * One-shot flags, one per 10-point progress band, so each band posts at most one message per
	 * file; handler case 2 sets them all back to true.
	 */
	private boolean progressNotifiedBelow10 = true;
	private boolean progressNotified10To20 = true;
	private boolean progressNotified20To30 = true;
	private boolean progressNotified30To40 = true;
	private boolean progressNotified50To60 = true;
	private boolean progressNotified60To70 = true;
	private boolean progressNotified70To80 = true;
	private boolean progressNotified80To90 = true;
	private boolean progressNotified90To100 = true;
	private ImageView ivTitleBtnLeft;

	@Override
	protected int getContentViewID() {
		return R.layout.addmusic;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		wm = new ScreenInfo(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		customView = inflater.inflate(R.layout.progress_bar, null);
		// Full-screen popup built from the progress_bar layout; handler case 1 shows it and fills
		// in message.
		popupwindow = new PopupWindow(customView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		message = (TextView) customView.findViewById(R.id.message);
		activity = getIntent().getStringExtra("activity");
		type = getIntent().getStringExtra("type");
		listView = (ListView) findViewById(R.id.lv);
		view = (TextView) findViewById(R.id.sure);
		view1 = (TextView) findViewById(R.id.ivTitleBtnRight);
		view2 = (TextView) findViewById(R.id.ivTitleBtnRight2);
		ivTitleBtnLeft = (ImageView) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(this);
		datalist = GetMusicData.GetMusicData(this);
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		jnAction = new JNAction(context);
		receiver = new MyReceiver();
		// The receiver is registered under the "AddMusicActivity" tag, the same tag the jnControl
		// calls pass, and onDestroy unregisters it.
		BroadcastUtil.recBroadcast(receiver, context, "AddMusicActivity");
		// The FTP host is the device's UDP IP from the application's current WifiDevices, trimmed;
		// wifiDevice from the intent is used only for uid and control commands.
		ftp = new FTP(MicroSmartApplication.getInstance().getWifiDevices().getUdpIp().trim());
		adapter = new MyAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Tapping a row toggles its selection in the adapter; notifyDataSetChanged redraws
				// the checked state.
				if (adapter.isItemSelected(position)) {
					adapter.removeSelected(position);
				} else {
					adapter.addSelected(position);
				}
				adapter.notifyDataSetChanged();
			}
		});
		view.setOnClickListener(new OnClickListener() {// uploading the files
					@Override
					public void onClick(View v) {
						// A fresh list each time, so only rows selected at this moment are
						// uploaded.
						fileList = new LinkedList<File>();
						for (int i = 0; i < datalist.size(); i++) {// Add the
																	// files to
																	// the
																	// designated
																	// file list
							if (adapter.isItemSelected(i)) {
								// The "URL" value is the local file path; string concatenation
								// turns a missing value into the text "null" rather than throwing.
								path = datalist.get(i).get("URL") + "";
								File file = new File(path);
								fileList.add(file);
								datelist2.add(datalist.get(i));
							}
						}
						// Nothing selected: a toast is shown and no command or upload starts.
						if (fileList.size() == 0) {
							Toast.makeText(context, getString(R.string.Select_song), Toast.LENGTH_SHORT).show();
							return;
						}
						// The confirm button stays disabled until resetBatch runs at the end of
						// the batch.
						view.setClickable(false);
						values = 1;

						for (int i = 0; i < datelist2.size(); i++) {
							ManageListData manageListData = new ManageListData();
							manageListData.setResourceType("LocalMusic");
							manageListData.setName(datelist2.get(i).get("NAME") + "");
							// The device-side path is the fixed music folder plus the song's NAME,
							// e.g. "/mnt/sda1/music/song.mp3".
							manageListData.setPath("/mnt/sda1/music/" + datelist2.get(i).get("NAME"));
							list.add(manageListData);
						}
						int sessionId = 0;
						// A session id is sent only when SocketModel reports mode 2 for this
						// device; otherwise 0 goes out.
						if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
							sessionId = MicroSmartApplication.getInstance().getSessionId();
						}
						// The manage-list payload for all entries in list goes out before the FTP
						// transfer begins.
						byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 1, type, "", 0, 0, list);
						jnAction
								.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "AddMusicActivity", true,
										4);
						if (ftp == null) {
							ftp = new FTP(MicroSmartApplication.getInstance().getWifiDevices().getUdpIp().trim());
						}
						// The FTP transfer runs off the main thread, and every UI change goes
						// through mHandler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									ftp.uploadMultiFile(fileList, Constant.DEFAULT_FTP_URL + "/music",
											new UploadProgressListener() {
												public void onUploadProgress(String currentStep, long uploadSize,
														File file) {
													// what=2 marks one file fully uploaded.
													if (currentStep.equals(FTP_UPLOAD_SUCCESS)) {
														Log.d(TAG, "-----shanchuan--successful");
														Message msg = Message.obtain();
														msg.what = 2;
														mHandler.sendMessage(msg);

													} else if (currentStep.equals(FTP_UPLOAD_LOADING)) {
														// 增加当前文件的上传进度
														long fize = file.length();
														// Percent done for the current file. Example:
														// 2,500,000 of 10,000,000 bytes gives 0.25, then 25,
														// which falls in the 20–30 band.
														float num = (float) uploadSize / (float) fize;
														int result = (int) (num * 100);
														mTotalSize = result;
														Log.d(TAG, "-----shangchuan---" + result + "%");
														// Each band posts only on its first hit. Bands use
														// strict bounds, so a result of exactly 10, 20 and
														// so on matches none.
														if (progressNotifiedBelow10 && result < 10) {
															Message msg = Message.obtain();
															msg.what = 1;
															msg.obj = result;
															Bundle arg = new Bundle();
															// The file's path goes in as "NAME" so the handler
															// can look up the song TITLE by URL.
															arg.putString("NAME", file + "");
															msg.setData(arg);
															mHandler.sendMessage(msg);
															progressNotifiedBelow10 = false;
														}
														if (progressNotified10To20 && (10 < result && result < 20)) {
															Message msg = Message.obtain();
															msg.what = 1;
															msg.obj = result;
															Bundle arg = new Bundle();
															arg.putString("NAME", file + "");
															msg.setData(arg);
															mHandler.sendMessage(msg);
															progressNotified10To20 = false;
														}
														if (progressNotified20To30 && (20 < result && result < 30)) {
															Message msg = Message.obtain();
															msg.what = 1;
															msg.obj = result;
															Bundle arg = new Bundle();
															arg.putString("NAME", file + "");
															msg.setData(arg);
															mHandler.sendMessage(msg);
															progressNotified20To30 = false;
														}
														if (progressNotified30To40 && (30 < result && result < 40)) {
															Message msg = Message.obtain();
															msg.what = 1;
															msg.obj = result;
															Bundle arg = new Bundle();
															arg.putString("NAME", file + "");
															msg.setData(arg);
															mHandler.sendMessage(msg);
															progressNotified30To40 = false;
														}
														if (progressNotified50To60 && (50 < result && result < 60)) {
															Message msg = Message.obtain();
															msg.what = 1;
															msg.obj = result;
															Bundle arg = new Bundle();
															arg.putString("NAME", file + "");
															msg.setData(arg);
															mHandler.sendMessage(msg);
															progressNotified50To60 = false;
														}
														if (progressNotified60To70 && (60 < result && result < 70)) {
															Message msg = Message.obtain();
															msg.what = 1;
															msg.obj = result;
															Bundle arg = new Bundle();
															arg.putString("NAME", file + "");
															msg.setData(arg);
															mHandler.sendMessage(msg);
															progressNotified60To70 = false;
														}
														if (progressNotified70To80 && (70 < result && result < 80)) {
															Message msg = Message.obtain();
															msg.what = 1;
															msg.obj = result;
															Bundle arg = new Bundle();
															arg.putString("NAME", file + "");
															msg.setData(arg);
															mHandler.sendMessage(msg);
															progressNotified70To80 = false;
														}
														if (progressNotified80To90 && (80 < result && result < 90)) {
															Message msg = Message.obtain();
															msg.what = 1;
															msg.obj = result;
															Bundle arg = new Bundle();
															arg.putString("NAME", file + "");
															msg.setData(arg);
															mHandler.sendMessage(msg);
															progressNotified80To90 = false;
														}
														if (progressNotified90To100 && (90 < result && result < 100)) {
															Message msg = Message.obtain();
															msg.what = 1;
															msg.obj = result;
															Bundle arg = new Bundle();
															arg.putString("NAME", file + "");
															msg.setData(arg);
															mHandler.sendMessage(msg);
															progressNotified90To100 = false;
														}
													} else if (currentStep.equals(FTP_UPLOAD_FAIL)) {
														// what=0 marks one file's upload failing; it still
														// counts toward the batch total.
														Message msg = Message.obtain();
														msg.what = 0;
														mHandler.sendMessage(msg);
													}
												}
											});
								} catch (Exception e) {
									e.printStackTrace();
									// what=3 covers an exception from the whole upload call, and
									// the handler drops the batch at once.
									mHandler.sendEmptyMessage(3);
								}
							}
						}).start();

					}
				});

		view1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Select all: the old selection is cleared first, then every row index is added,
				// and the button swaps with the deselect-all button.
				adapter.removeselected();
				for (int i = 0; i < datalist.size(); i++) {
					adapter.addSelected(i);
					adapter.notifyDataSetChanged();
				}
				view2.setVisibility( View.VISIBLE);
				view1.setVisibility( View.GONE);
			}
		});
		view2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Deselect all: clears the selection and swaps back to the select-all button.
				adapter.removeselected();
				adapter.notifyDataSetChanged();
				view1.setVisibility( View.VISIBLE);
				view2.setVisibility( View.GONE);
			}
		});
	}

	@Override
	@Deprecated
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		// Only PROGRESS_DIALOG builds a dialog; for any other id the method returns whatever
		// progressDialog already holds.
		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog = new CommonProgressDialog(this, this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling during an upload shows the dialog again with a toast, so the
					// dialog can't be dismissed mid-batch; after resetBatch, cancel closes the
					// screen.
					if (values == 1) {
						showDialog(PROGRESS_DIALOG);
						Toast.makeText(context, getString(R.string.upload_song), Toast.LENGTH_SHORT).show();
					} else if (values == 2) {
						finish();
					}
				}
			});
			progressDialog.show();
			break;
		}
		return progressDialog;
	}

	// 刷新显示
	Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// obj is an Integer only for what=1; for the other cases it is null and goes unused.
			Integer text = (Integer) msg.obj;
			switch (msg.what) {
			case 0:// 上传失败：
				Toast.makeText(context, getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
				number++;
				// When the last file reports a failure, the batch is reset.
				if (number == fileList.size()) {
					resetBatch();
				}
				break;

			case 3:// 连接或上传出错
				Toast.makeText(context, getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
				resetBatch();
				break;

			case 1:// 上传中：
				String info = msg.getData().getString("NAME");
				for (int i = 0; i < datalist.size(); i++) {
					// The file path sent by the listener is matched against each row's URL to find
					// the title shown in the popup.
					if (info.equals(datalist.get(i).get("URL"))) {
						mess = "" + datalist.get(i).get("TITLE");
					}
				}
				// The popup is shown once per file and its text set only then; later band messages
				// leave it as it is.
				popupwindow.setFocusable(true);
				if (popupwindow != null && !popupwindow.isShowing()) {
					popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
					message.setText(getString(R.string.uploading) + "--" + mess);
				}
				break;
			case 2:// 上传完成
				int sessionId = 0;
				if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				// list.get(number) is the entry for the file just finished, because number counts
				// finished files. Example: the first success uses list.get(0), then number becomes
				// 1.
				byte[] jn = jnBase.getFTPUp(wifiDevice.getUid(), sessionId, list.get(number).getPath());
				jnAction.jnControl(JsCmdHead.RESFTPSUCCESS, jn, wifiDevice, "AddMusicActivity", true,
						4);
				// All band flags are restored so the next file can post its own progress messages.
				progressNotifiedBelow10 = true;
				progressNotified10To20 = true;
				progressNotified20To30 = true;
				progressNotified30To40 = true;
				progressNotified50To60 = true;
				progressNotified60To70 = true;
				progressNotified70To80 = true;
				progressNotified80To90 = true;
				progressNotified90To100 = true;
				number++;
				// With three files, the third success brings number to 3 and resets the batch.
				if (number != 0 && number == fileList.size()) {
					resetBatch();
				}
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
				Toast.makeText(context, getString(R.string.upload_succ), Toast.LENGTH_SHORT).show();
				// Marks that at least one song was added, for the broadcast on leaving.
				value = 1;
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			// On back, the caller is told about added songs: MusicListingActivity gets flag 0 with
			// value and type, TimingMusicActivity gets flag 1.
			if (value == 1 && activity != null) {
				if (activity.equals("MusicListingActivity")) {
					Intent intent = new Intent("MusicListingActivity");
					intent.putExtra("flag", 0);
					intent.putExtra("value", value);// 歌曲是否添加成功
					intent.putExtra("type", type);
					BroadcastUtil.sendBroadcast(context, intent);
				} else if (activity.equals("TimingMusicActivity")) {
					Intent intent = new Intent("TimingMusicActivity");
					intent.putExtra("flag", 1);
					BroadcastUtil.sendBroadcast(context, intent);
				}
				value = 0;
			}
			finish();
			break;
		}
	}

	/**
	 * Ends a batch: clears the selection and batch lists, sets number to 0, moves values to 2,
	 * enables confirm again and hides the popup.
	 */
	private void resetBatch() {
		fileList.clear();
		adapter.removeselected();
		adapter.notifyDataSetChanged();
		number = 0;
		values = 2;
		datelist2.clear();
		list.clear();
		view.setClickable(true);
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The same notification as the back button runs here too; back clears value first, so that
		// path doesn't broadcast twice.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		if (value == 1 && activity != null) {
			if (activity.equals("MusicListingActivity")) {
				Intent intent = new Intent("MusicListingActivity");
				intent.putExtra("flag", 0);
				intent.putExtra("value", value);// 歌曲是否添加成功
				intent.putExtra("type", type);
				BroadcastUtil.sendBroadcast(context, intent);
			} else if (activity.equals("TimingMusicActivity")) {
				Intent intent = new Intent("TimingMusicActivity");
				intent.putExtra("flag", 1);
				BroadcastUtil.sendBroadcast(context, intent);
			}
		}
	}

	// 接收广播
	private class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			// Only replies with flag 1016 are parsed, and byte 22 of the packet must be 0.
			if (flag == 1016 && receData != null) {
				int status = receData[22] & 0xFF;
				if (status == 0) {
					// The JSON text is read from offset 22 to the end of the packet.
					int dataLength = receData.length - 22;
					String result = StringUtil.bytesToString(receData, dataLength, 22);
					JSONObject object = new JSONObject();
					JSONObject jsonData = new JSONObject();
					try {
						object = new JSONObject(result);
						// The command header decides which wrapper object holds the Status field.
						String re = StringUtil.getJSONHead(receData);
						if (re.equals(JsCmdHead.RESMANAGELIST)) {
							jsonData = object.getJSONObject("ResManageList");
							re = jsonData.getString("Status");
							if (re != null) {
								if (re.equals("Success")) {

								}
							}
						} else if (re.equals(JsCmdHead.RESFTPSUCCESS)) {
							jsonData = object.getJSONObject("ResFtpSuccess");
							re = jsonData.getString("Status");
							if (re != null) {
								if (re.equals("Success")) {

								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void writeTxtToFile(String strcontent, String filePath, String fileName) {
		// 生成文件夹之后，再生成文件，不然会出错
		makeFilePath(filePath, fileName);
		// filePath must end with a separator, because the file name is joined to it directly.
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
			// The file opens in "rwd" mode, so content writes are synced to storage.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			// Seeking to the current length makes each write append a new CRLF-ended line.
			raf.seek(file.length());
			raf.write(strContent.getBytes());
			raf.close();
		} catch (Exception e) {
			Log.e("TestFile", "Error on write File:" + e);
		}
	}

	// 生成文件
	private void initData(String musicname) {
		String filePath = "/sdcard/Download/";
		String fileName = "music.lst";
		writeTxtToFile(musicname, filePath, fileName);
	}

	// 生成文件
	public File makeFilePath(String filePath, String fileName) {

		File file = null;
		// The folder is created first, so that createNewFile has a parent to create the file in.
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
	 */
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			file = new File(filePath);
			if (!file.exists()) {
				// mkdir creates only the last folder level, so the parent folders must already
				// exist.
				file.mkdir();
			}
		} catch (Exception e) {
			Log.i("error:", e + "");
		}
	}

}
