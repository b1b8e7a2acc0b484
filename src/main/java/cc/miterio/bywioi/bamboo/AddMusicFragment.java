/*
 * Lists the phone's local songs from GetMusicData, lets the user pick some, sends the device a
 * resource list for them and uploads the files over FTP on background threads. Each FTP progress
 * callback is turned into a handler message (0 failure, 2 one file done, 3 show progress popup, 4
 * reset), so UI and shared state change only on the main thread. After each uploaded file the
 * handler tells the device with RESFTPSUCCESS. Replies come back through MyReceiver. More than ten
 * songs go in batches of ten: a batch starts when the device confirms the last file of the
 * previous one. The counters number and numberSec, the flag More and the lists fileListSec,
 * listSec and daListSec carry that progress between the handler and the receiver.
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.addmusic.FTP;
import cc.miterio.bywioi.addmusic.GetMusicData;
import cc.miterio.bywioi.addmusic.MyAdapter;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.bo.ManageListData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMusicFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AddMusicFragment";
    // FTP 上传状态
    public static final String FTP_UPLOAD_SUCCESS = "ftp文件上传成功";  
    public static final String FTP_DISCONNECT_SUCCESS = "ftp断开连接";  
    public static final String FTP_UPLOAD_FAIL = "ftp文件上传失败";  
    public static final String FTP_CONNECT_FAIL = "ftp连接失败";  
    public static final String FTP_FILE_NOTEXISTS = "ftp上文件不存在";  
	public static final String FTP_CONNECT_SUCCESSS = "ftp连接成功"; 
	public static final String FTP_UPLOAD_LOADING = "ftp文件正在上传"; 
	
	private View view;
	private ListView listView;
	private Context context;
	private TextView sure,view1,view2;
	private TextView ivTitleName;
	private ImageView ivTitleBtnLeft;
	private TextView right;
	private View customView;
	private TextView message;
	private PopupWindow popupwindow;
    private MyAdapter adapter;
    private String path;
    private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiDevice;
	/**
	 * Builds the byte payloads for the resource list and FTP-success commands; jnAction sends them
	 * to wifiDevice.
	 */
	private JNBase jnBase = new JNBase();
    private int page = 1;
	private String uid;
	private JNAction jnAction;
	/**
	 * Every local song as a map; the code reads its URL, NAME, TITLE and TIME keys. Row positions
	 * in the adapter index this list.
	 */
	List<Map<String, Object>> datalist = new ArrayList<Map<String, Object>>();
	/**
	 * Selected songs not yet handed to a batch. Each batch removes its songs, so index 0 is always
	 * the next song to send.
	 */
	List<Map<String, Object>> datelist2 = new ArrayList<Map<String, Object>>();
	/**
	 * Song maps of the batch of ten now uploading, in the same order as fileListSec and listSec.
	 */
	List<Map<String, Object>> daListSec = new ArrayList<Map<String, Object>>();
    private FTP ftp;
    private String activity;
    /**
     * Every file chosen by the last press. Its size is the total used to detect that the whole
     * selection has finished.
     */
    private LinkedList<File> fileList =  new LinkedList<File>();
    private LinkedList<File> fileListSec =  new LinkedList<File>();
    /**
     * Files not yet handed to a batch; once ten or fewer remain, it is uploaded whole as the final
     * pass.
     */
    private LinkedList<File> fileListThr =  new LinkedList<File>();
    /**
     * Resource entries for the songs still to be sent. In the final pass the handler indexes it by
     * numberSec to name each confirmed file.
     */
    private List<ManageListData> list = new ArrayList<ManageListData>();
    private List<ManageListData> listSec = new ArrayList<ManageListData>();
    private MicroSmartApplication wa;
    /**
     * Set to 1 after any single file upload succeeds; onDestroyView passes it to the listing
     * fragment.
     */
    private int value = 0;
    /**
     * Files uploaded across the whole selection; reaching fileList.size() triggers the full reset.
     */
    private int number = 0;
    /**
     * Files uploaded within the current batch; reset to 0 each time a batch starts.
     */
    private int numberSec = 0;
    /**
     * 1 while an upload runs, which blocks the sure button; every reset sets it to 2, so the
     * button works again.
     */
    private int values =0;
    private boolean uploadReadyA = true;
    private boolean uploadReadyB = true;
    private boolean uploadReadyC = true;
    private boolean uploadReadyD = true;
    private boolean uploadReadyE = true;
    private boolean uploadReadyF = true;
    private boolean uploadReadyG = true;
    private boolean uploadReadyH = true;
    private boolean uploadReadyI = true;
    private String mess;
    /**
     * 0 for a single upload of ten or fewer, 1 while a batch of ten runs, 2 during the final pass
     * over the remainder.
     */
    private int More = 0;
	
	
	/**
	 * Caches the host activity as context and the application singleton; onCreateView needs both.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		this.wa = MicroSmartApplication.getInstance();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied.
		view = inflater.inflate(R.layout.addmusic, null);
		// 获取传入的参数
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
			activity = bundle.getString("activity");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		// The device for the uid argument and the current user; every command below is addressed
		// to it.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid,wa.getU_id());
		// A receiver left from an earlier onCreateView is unregistered first, so only one receives
		// replies.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context,TAG);
		initLayout();
	    jnAction = new JNAction(context);
	    datalist=GetMusicData.GetMusicData(context);
		// Full-screen popup with a message line and a cancel button; the handler shows and
		// dismisses it around each file.
		customView = LayoutInflater.from(context).inflate(
				R.layout.progress_bar, null);
		popupwindow = new PopupWindow(customView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		message = (TextView) customView.findViewById(R.id.message);
		// The FTP target is the UDP address of the application's current device, trimmed of
		// whitespace, which is not always the device looked up by uid.
		ftp = new FTP(MicroSmartApplication.getInstance().getWifiDevices().getUdpIp().trim());
		adapter=new MyAdapter(context, datalist);
        listView.setAdapter(adapter);
        // A tap toggles the row's selection; the sure button reads selections back by position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				 if (adapter.isItemSelected(position)) {  
			            adapter.removeSelected(position);  
			        } else {  
			            adapter.addSelected(position);  
			        }  
			        adapter.notifyDataSetChanged();
			}
		});
        // Collects the selected songs, sends the device the resource list for them and starts the
        // FTP upload: the whole selection when it is ten or fewer, otherwise the first ten.
        sure.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				// values is 1 while an upload runs; a second press is ignored until it ends.
				if (values == 1) {
					return;
				}
				// Only fileList is rebuilt here. The other lists are emptied by the handler's
				// reset paths, so each press starts from what the last reset left.
				fileList = new LinkedList<File>();
				for (int i = 0; i < datalist.size(); i++) {
		            if (adapter.isItemSelected(i)) {
		            	path = datalist.get(i).get("URL") +"";
				         File file=new File(path);
				         fileList.add(file);
				         fileListThr.add(file);
				         datelist2.add(datalist.get(i));
		            }
		       }
				// Nothing selected: show a hint and leave values unchanged, so the button stays
				// usable.
				if(fileList.size()==0){
					Toast.makeText(context, getString(R.string.Select_song), Toast.LENGTH_SHORT).show();
					return;
				}
				// Blocks clicks on the root view, and values = 1 blocks this button, until a
				// reset.
				view.setClickable(false);
				values = 1;
				int num;
				
		      // One resource entry per selected song, named by NAME and given the device path
		      // under /mnt/sda1/music/.
		      for(int i=0;i<datelist2.size();i++){
		    	    ManageListData manageListData=new ManageListData();
		    	    manageListData.setResourceType("LocalMusic");
		    	    manageListData.setName(datelist2.get(i).get("NAME")+"");
		    	    manageListData.setPath("/mnt/sda1/music/"+datelist2.get(i).get("NAME"));
		    	    // 时长由毫秒转为秒
		    	    num=Integer.parseInt(String.valueOf(datelist2.get(i).get("TIME")))/1000;
		    	    // TIME must be a numeric string of milliseconds; 215999 gives 215 seconds, as
		    	    // integer division truncates.
		    	    manageListData.setDuration(num);
		    	    list.add(manageListData);
		      }
				
		// ftp is set in onCreateView, so it is normally present here; it is only rebuilt if still
		// null.
		if (ftp == null) {
				ftp = new FTP(MicroSmartApplication.getInstance().getWifiDevices().getUdpIp().trim());
			}
		// 超过10首时分批上传，每批10首
		if (list.size()>10) {
			   More = 1;
               for (int i = 0; i < 10; i++) {
            	   listSec.add(list.get(i));
            	   path=datelist2.get(i).get("URL")+"";
            	   File file=new File(path) ;
   		         fileListSec.add(file);
   		         daListSec.add(datelist2.get(i));
			  }
	// The application's session id is sent only when SocketModel reports mode 2 for this device;
	// otherwise 0 goes out.
	int sessionId = 0;
	if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
	sessionId = MicroSmartApplication.getInstance().getSessionId();
	}
               // The device gets the list of just this batch before its files are uploaded.
               byte[] data = jnBase.getManageList(wifiDevice.getUid(), sessionId,1, "LocalMusic", "", 0, 0, listSec);
               jnAction.jnControl(JsCmdHead.RESMANAGELIST, data, wifiDevice,TAG,true, 4);
               // uploadMultiFile runs off the main thread; its listener only posts messages, so
               // the handler does all UI and state work.
               new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							ftp.uploadMultiFile(fileListSec, Constant.DEFAULT_FTP_URL+"/music",
									new FTP.UploadProgressListener() {

										public void onUploadProgress(
												String controlTips,
												long currentSize, File file) {
											
											// controlTips is matched by equals against the status
											// strings above; any other value is ignored.
											if (controlTips
													.equals(FTP_UPLOAD_SUCCESS)) {
												Log.d(TAG, "-----shanchuan--successful");
												Message msg = Message.obtain();
												msg.what = 2;
												mHandler.sendMessage(msg);
											}else if (controlTips
													.equals(FTP_UPLOAD_LOADING)) {
												// Progress is only logged: 512 KB sent of a 2048 KB
												// file gives 25.
												long fize = file.length();
												float num = (float) currentSize/ (float) fize;
												int result = (int) (num * 100);
												Log.d(TAG, "-----shangchuan---"+result+"%");
											} else if (controlTips
													.equals(FTP_UPLOAD_FAIL)) {
												Message msg = Message.obtain();
												msg.what = 0;
												mHandler.sendMessage(msg);
											}else if (controlTips
													.equals(FTP_CONNECT_SUCCESSS)) {
												// On connect, the popup opens with the batch's first
												// title.
												Message msg = Message.obtain();
												msg.what = 3;
												Bundle bundle = new Bundle();
												bundle.putString("NAME",
														daListSec.get(0).get("TITLE")
																+ "");
												msg.setData(bundle);
												mHandler.sendMessage(msg);
											}else if (controlTips
													.equals(FTP_DISCONNECT_SUCCESS)) {
												Message msg = Message.obtain();
												msg.what = 4;
											}
										}
									});
						} catch (Exception e) {
							// An exception from the upload resets the state like a reported
							// failure, through postUploadFail.
							e.printStackTrace();
							postUploadFail();
						}
					}
				}).start();
        	   // Runs right after the thread starts; the thread uploads fileListSec, a separate
        	   // list, so removing the batch from list, fileListThr and datelist2 leaves them
        	   // holding only songs still to send.
        	   for(int i=0;i<listSec.size();i++){
      			list.remove(listSec.get(i));
      			fileListThr.remove(fileListSec.get(i));
      			datelist2.remove(daListSec.get(i));
      		}
        	   // Stops here so the single-upload path below does not also run.
        	   return;
		}
               // Ten or fewer songs: one list and one upload of fileList; More stays 0.
               int sessionId = 0;
       		if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
       		sessionId = MicroSmartApplication.getInstance().getSessionId();
       		}
                       byte[] data = jnBase.getManageList(wifiDevice.getUid(), sessionId, 1, "LocalMusic", "", 0, 0, list);
                       jnAction.jnControl(JsCmdHead.RESMANAGELIST, data, wifiDevice,TAG, true, 4);
                       
                       new Thread(new Runnable() {
       					
       					@Override
       					public void run() {
       						try {
       							ftp.uploadMultiFile(fileList, Constant.DEFAULT_FTP_URL+"/music",
       									new FTP.UploadProgressListener() {

       										public void onUploadProgress(
       												String controlTips,
       												long currentSize, File file) {
       											
       											if (controlTips
       													.equals(FTP_UPLOAD_SUCCESS)) {
       												Log.d(TAG, "-----shanchuan--successful");
       												Message msg = Message.obtain();
       												msg.what = 2;
       												mHandler.sendMessage(msg);
       											}else if (controlTips
       													.equals(FTP_UPLOAD_LOADING)) {
       												long fize = file.length();
       												float num = (float) currentSize/ (float) fize;
       												int result = (int) (num * 100);
       												Log.d(TAG, "-----shangchuan---"+result+"%");
       											} else if (controlTips
       													.equals(FTP_UPLOAD_FAIL)) {
       												Message msg = Message.obtain();
       												msg.what = 0;
       												mHandler.sendMessage(msg);
       											}else if (controlTips
       													.equals(FTP_CONNECT_SUCCESSS)) {
       												// Opens the popup with the first selected title; for
       												// this path datelist2 still holds every selected
       												// song.
       												Message msg = Message.obtain();
       												msg.what = 3;
       												Bundle bundle = new Bundle();
       												bundle.putString("NAME",
       														datelist2.get(0).get("TITLE")
       																+ "");
       												msg.setData(bundle);
       												mHandler.sendMessage(msg);
       											}else if (controlTips
       													.equals(FTP_DISCONNECT_SUCCESS)) {
       												Message msg = Message.obtain();
       												msg.what = 4;
       											}
       										}
       									});
       						} catch (Exception e) {
       							e.printStackTrace();
       							postUploadFail();
       						}
       					}
       				}).start();
       		}
       });
       // 全选
       view1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears, then selects every row; the buttons swap so the deselect-all button
				// shows.
				adapter.removeselected();
				for (int i = 0; i < datalist.size(); i++) {
					adapter.addSelected(i);
					adapter.notifyDataSetChanged();
				}
				view2.setVisibility(View.VISIBLE);
				view1.setVisibility(View.GONE);
			}
		});
       // 取消全选
       view2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears every selection and shows the select-all button again.
				adapter.removeselected();
				adapter.notifyDataSetChanged();
				view1.setVisibility(View.VISIBLE);
				view2.setVisibility(View.GONE);
			}
		});
		return view;
	}

	/**
	 * Looks up the list, confirm and title buttons in the inflated view; only the back button is
	 * wired here.
	 */
	private void initLayout() {
		this.listView = (ListView) this.view.findViewById(R.id.lv);
		this.sure = (TextView) this.view.findViewById(R.id.sure);
		this.view1 = (TextView) this.view.findViewById(R.id.ivTitleBtnRight);
		this.view2 = (TextView) this.view.findViewById(R.id.ivTitleBtnRight2);
		this.ivTitleBtnLeft = (ImageView) this.view
				.findViewById(R.id.ivTitleBtnLeft);
		this.ivTitleBtnLeft.setOnClickListener(this);
	}
	
	/**
	 * An upload thread that ends in an exception while the upload still counts as running resets
	 * like a failed upload (message 0), so the button is not left blocked.
	 */
	private void postUploadFail() {
		// The field is read once into a local, because onDestroy sets it to null; then nothing is
		// sent.
		Handler h = mHandler;
		if (h != null && values == 1) {
			h.sendEmptyMessage(0);
		}
	}

	/**
	 * Closes the FTP connection on a separate thread through a final local copy. It then
	 * unregisters the receiver and drops all pending handler messages, so delayed progress
	 * messages never reach a destroyed fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ftp != null) {
			final FTP closing = ftp;
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						closing.closeConnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
		 if (receiver != null) {
	            BroadcastUtil.unregisterBroadcast(this.receiver, this.context);
	            this.receiver = null;
	        }
	        if (this.mHandler != null) {
	            this.mHandler.removeMessages(0);
	            this.mHandler.removeMessages(1);
	            this.mHandler.removeMessages(2);
	            this.mHandler.removeMessages(3);
	            this.mHandler.removeMessages(4);
	            this.mHandler.removeCallbacksAndMessages(null);
	            this.mHandler = null;
	        }
	        System.gc();
	}
    /**
     * Runs on the main thread and owns all upload state changes; the FTP listeners and the cancel
     * button feed it.
     */
    Handler mHandler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			Integer file = (Integer) msg.obj;
			switch (msg.what) {
			// Failure: hides the popup, clears every selection list and counter, and sets values
			// to 2 so a new upload can start.
			case 0:// 上传失败
				Toast.makeText(context, getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				}
				fileList.clear();
				fileListThr.clear();
				adapter.removeselected();
      		  adapter.notifyDataSetChanged();
      		  number = 0;
      		  numberSec = 0;
      		  More = 0;
      		  values = 2;
      		  datelist2.clear();
      		  list.clear();
      		  daListSec.clear();
      		  fileListSec.clear();
      		  listSec.clear();
      		  view.setClickable(true);
				break;
			case 1:// 显示上传进度
				// NAME holds a file URL here; it is mapped back to the song's title for the popup.
				String name = msg.getData().getString("NAME");
				for (int i = 0; i < datalist.size(); i++) {
					if (name.equals(datalist.get(i).get("URL"))) {
						 mess=datalist.get(i).get("TITLE")+"";
					}
				}
				popupwindow.setFocusable(true);
				// 显示上传进度
				if (popupwindow != null && !popupwindow.isShowing()) {
					popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
					message.setText(getString(R.string.uploading)+"--"+mess);
				}
				break;

			case 2:// 上传成功
				// Tells the device which file just arrived, using the counts from before the
				// increment below. More 1 takes the path from the current batch at numberSec; More
				// 2 takes it from the remaining list at numberSec; a single upload takes it from
				// list at number.
				if (fileList.size()>10) {
					if (More==1) {
						int sessionId = 0;
						if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
							sessionId = MicroSmartApplication.getInstance().getSessionId();
						}
						byte[] data = jnBase.getFTPUp(wifiDevice.getUid(),sessionId,listSec.get(numberSec).getPath());
						jnAction.jnControl(JsCmdHead.RESFTPSUCCESS, data, wifiDevice,TAG, true, 4);
					}else if (More==2) {
						int sessionId = 0;
						if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
							sessionId = MicroSmartApplication.getInstance().getSessionId();
						}
						byte[] data = jnBase.getFTPUp(wifiDevice.getUid(),sessionId,list.get(numberSec).getPath());
						jnAction.jnControl(JsCmdHead.RESFTPSUCCESS, data, wifiDevice,TAG, true, 4);
					}
				}else if (fileList.size()>0){
					int sessionId = 0;
					if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
						sessionId = MicroSmartApplication.getInstance().getSessionId();
					}
					byte[] data = jnBase.getFTPUp(wifiDevice.getUid(), sessionId, list.get(number).getPath());
					jnAction.jnControl(JsCmdHead.RESFTPSUCCESS, data, wifiDevice,TAG, true, 4);
				}
				uploadReadyA = true;
				uploadReadyB = true;
				uploadReadyC = true;
        		uploadReadyD = true;
        		uploadReadyE = true;
        		uploadReadyF = true;
        		uploadReadyG = true;
        		uploadReadyH = true;
        		uploadReadyI = true;
        		// number counts across all batches and numberSec within the current one; the
        		// receiver compares both when the device confirms the file.
        		number= number+1;
        		numberSec = numberSec+1;
        		// With 7 songs selected, the seventh success makes number 7, equal to
        		// fileList.size(), so everything resets and values becomes 2.
        		if (number!=0&& number == fileList.size()) {
	      		  fileList.clear();
	      		  fileListThr.clear();
	      		  adapter.removeselected();
	      		  adapter.notifyDataSetChanged();
	      		  number = 0;
	      		  numberSec = 0;
	      		  More = 0;
	      		  values = 2;
	      		  datelist2.clear();
	      		  list.clear();
	      		  daListSec.clear();
	              fileListSec.clear();
	              listSec.clear();
	      		  view.setClickable(true);
			}else if (fileList.size()>10) {
				if (More==1) {
					if (listSec.size()>numberSec) {
						Message message = Message.obtain();
			    		message.what = 3;
			    		Bundle bundles = new Bundle();
				 		bundles.putString("NAME", daListSec.get(numberSec).get("TITLE")+ "");
				 		message.setData(bundles);
			    		mHandler.sendMessageDelayed(message,800);
					}
				}else if (More==2) {
					if (list.size()>numberSec) {
						Message message = Message.obtain();
			    		message.what = 3;
			    		Bundle bundles = new Bundle();
				 		bundles.putString("NAME", datelist2.get(numberSec).get("TITLE")+ "");
				 		message.setData(bundles);
			    		mHandler.sendMessageDelayed(message,800);
					}
				}
			}
        		else if (fileList.size()>0&&datelist2.size()>number) {
			  Message message = Message.obtain();
			  message.what = 3;
    		  Bundle bundles = new Bundle();
		 	  bundles.putString("NAME", datelist2.get(number).get("TITLE")+ "");
		 	  message.setData(bundles);
    		  mHandler.sendMessageDelayed(message,800);
			}
               // The popup closes after each file; the delayed message 3 above reopens it for the
               // next one.
               if (popupwindow != null && popupwindow.isShowing()) {
               popupwindow.dismiss();
                 }
				Toast.makeText(context, getString(R.string.upload_succ), Toast.LENGTH_SHORT).show();
				 value = 1;
				break;
                   
			// Shows the popup with the title in NAME and wires its cancel button each time it is
			// shown.
			case 3:
	    		String names = msg.getData().getString("NAME");
				popupwindow.setFocusable(true);
				// 显示上传进度
				if (popupwindow != null && !popupwindow.isShowing()) {
					popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
					message.setText(getString(R.string.uploading)+"--"+names);
				}
				// Cancel closes the FTP connection off the main thread and runs the same reset as
				// failure, so the button works again at once.
				TextView cancelUpload = (TextView) customView.findViewById(R.id.cancelUpload);
                cancelUpload.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					    new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									ftp.closeConnect();
								} catch (IOException e) {
									e.printStackTrace();
								}
								
							}
						}).start();
					    if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
						}
						fileList.clear();
						fileListThr.clear();
						adapter.removeselected();
			      		  adapter.notifyDataSetChanged();
			      		  number = 0;
			      		  numberSec = 0;
			      		  More = 0;
			      		  values = 2;
			      		  datelist2.clear();
			      		daListSec.clear();
		                  fileListSec.clear();
		                  listSec.clear();
			      		  list.clear();
			      		  view.setClickable(true);
					}
				});
				break;
					// Same reset as failure, without the toast.
					case 4:
	            		if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
						}
						fileList.clear();
						fileListThr.clear();
						adapter.removeselected();
			      		  adapter.notifyDataSetChanged();
			      		  number = 0;
			      		  numberSec = 0;
			      		  More = 0;
			      		  values = 2;
			      		  datelist2.clear();
			      		daListSec.clear();
		                  fileListSec.clear();
		                  listSec.clear();
			      		  list.clear();
			      		view.setClickable(true);
						break;
			}
		}
	};
	
	/**
	 * The left title button pops this fragment off the back stack.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * When opened from YunMusicListingFragment, a broadcast of that name carries value (1 if any
	 * file uploaded) and flag 0.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (activity!= null &&activity.equals("YunMusicListingFragment")) {
			Intent intent = new Intent("YunMusicListingFragment");
			intent.putExtra("value", value);
			intent.putExtra("flag", 0);
			BroadcastUtil.sendBroadcast(context, intent);
		}
	}
	
	private MyReceiver receiver;

	/**
	 * Handles device replies for this fragment. On a RESFTPSUCCESS success that closes a batch, it
	 * starts the next batch of ten or, when ten or fewer remain, the final upload.
	 */
	private class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent
					.getByteArrayExtra("receData");
			// Only broadcasts with flag 1016 and a payload are device replies; any other flag is
			// ignored.
			if (flag == 1016) {
				if (receData != null) {
					// Byte 22 is a status; only 0 leads to parsing the JSON reply. A malformed
					// reply throws JSONException, which is logged.
					int status = receData[22] & 0xff;
					if (status == 0) {
						int len = receData.length - 22;
						String jsonStr = StringUtil.bytesToString(receData,
								len, 22);
						JSONObject jsonObj = new JSONObject();
						JSONObject jsonObjSub = new JSONObject();
						try {
							jsonObj = new JSONObject(jsonStr);
							String head;
								// The command head read from the raw bytes tells a resource-list
								// reply from an FTP-success reply.
								head = StringUtil.getJSONHead(receData);
							if (head.equals(JsCmdHead.RESMANAGELIST)) {
								jsonObjSub = jsonObj.getJSONObject("ResManageList");
								String Reconnection=jsonObjSub.getString("Status");
					      		 if(Reconnection!=null){
					      			if(Reconnection.equals("Success")){	
					      			} 
					      		 }
							} else if (head
									.equals(JsCmdHead.RESFTPSUCCESS)) {
								// Each confirmed file gets one reply. Only the reply for the last
								// file of a batch, when numberSec equals listSec.size(), starts
								// more uploading.
								jsonObjSub = jsonObj.getJSONObject("ResFtpSuccess");
								String FtpSuccess=jsonObjSub.getString("Status");
								 if (FtpSuccess!=null) {
									if (FtpSuccess.equals("Success")) {
										 // This reacts only while the overall count is short of
										 // the full selection. After the reset at completion
										 // number is 0, and the late reply for the last file
										 // must not start an empty batch.
										 if(number != 0 && number != fileList.size()){
									      // 当前批次已全部上传，继续上传下一批
									      if (listSec.size()==numberSec) {
									    	 // More than ten left: the next ten become the batch,
									    	 // with their own device list and FTP thread, and are
									    	 // then removed from the remaining lists as on the
									    	 // first press.
									    	 if (list.size()>10) {
									    		 More = 1;
									                	listSec.clear();
									                	fileListSec.clear();
									                	daListSec.clear();
									                	numberSec = 0;
									 			        for(int i=0;i<10;i++){
									          			 listSec.add(list.get(i));
									          			 path=datelist2.get(i).get("URL")+"";
									               	     File file=new File(path) ;
									     		         fileListSec.add(file);
									     		         daListSec.add(datelist2.get(i));
									     			  }
									               	int sessionId = 0;
									            	if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
									            		sessionId = MicroSmartApplication.getInstance().getSessionId();
									            	}
									            	byte[] data = jnBase.getManageList(wifiDevice.getUid(), sessionId,1, "LocalMusic", "", 0, 0, listSec);
									            	jnAction.jnControl(JsCmdHead.RESMANAGELIST, data, wifiDevice,TAG,true, 4);
									                new Thread(new Runnable() {
														
														@Override
														public void run() {
															try {
																ftp.uploadMultiFile(fileListSec, Constant.DEFAULT_FTP_URL+"/music",
																		new FTP.UploadProgressListener() {

																			public void onUploadProgress(
																					String controlTips,
																					long currentSize, File file) {
																				
																				if (controlTips
																						.equals(FTP_UPLOAD_SUCCESS)) {
																					Log.d(TAG, "-----shanchuan--successful");
																					Message msg = Message.obtain();
																					msg.what = 2;
																					mHandler.sendMessage(msg);
																				}else if (controlTips
																						.equals(FTP_UPLOAD_LOADING)) {
																					long fize = file.length();
																					float num = (float) currentSize/ (float) fize;
																					int result = (int) (num * 100);
																					Log.d(TAG, "-----shangchuan---"+result+"%");
																				} else if (controlTips
																						.equals(FTP_UPLOAD_FAIL)) {
																					Message msg = Message.obtain();
																					msg.what = 0;
																					mHandler.sendMessage(msg);
																				}else if (controlTips
																						.equals(FTP_CONNECT_SUCCESSS)) {
																					Message msg = Message.obtain();
																					msg.what = 3;
																					Bundle bundle = new Bundle();
																					bundle.putString("NAME",
																							daListSec.get(0).get("TITLE")
																									+ "");
																					msg.setData(bundle);
																					mHandler.sendMessage(msg);
																				}else if (controlTips
																						.equals(FTP_DISCONNECT_SUCCESS)) {
																					Message msg = Message.obtain();
																					msg.what = 4;
																				}
																			}
																		});
															} catch (Exception e) {
																e.printStackTrace();
																postUploadFail();
															}
														}
													}).start();
									                for(int i=0;i<listSec.size();i++){
									                	list.remove(listSec.get(i));
									                	fileListThr.remove(fileListSec.get(i));
									                	datelist2.remove(daListSec.get(i));
									                }
											}else {
									    		 // Ten or fewer left: More 2 makes the handler index
									    		 // list by numberSec; the device gets the whole
									    		 // remaining list and fileListThr is uploaded in one
									    		 // call.
									    		 More = 2;
									                	numberSec = 0;
									                	int sessionId = 0;
									                	if (SocketModel.getModel(context,wifiDevice.getUid()) == 2) {
									                		sessionId = MicroSmartApplication.getInstance().getSessionId();
									                	}
									                	byte[] data = jnBase.getManageList(wifiDevice.getUid(), sessionId,1, "LocalMusic", "", 0, 0, list);
									            	    jnAction.jnControl(JsCmdHead.RESMANAGELIST, data, wifiDevice,TAG,true, 4);
									            	    new Thread(new Runnable() {
															
															@Override
															public void run() {
																try {
																	// fileListThr holds only the remainder here, since
																	// each earlier batch was removed from it.
																	ftp.uploadMultiFile(fileListThr, Constant.DEFAULT_FTP_URL+"/music",
																			new FTP.UploadProgressListener() {

																				public void onUploadProgress(
																						String controlTips,
																						long currentSize, File file) {
																					
																					if (controlTips
																							.equals(FTP_UPLOAD_SUCCESS)) {
																						Log.d(TAG, "-----shanchuan--successful");
																						Message msg = Message.obtain();
																						msg.what = 2;
																						mHandler.sendMessage(msg);
																					}else if (controlTips
																							.equals(FTP_UPLOAD_LOADING)) {
																						long fize = file.length();
																						float num = (float) currentSize/ (float) fize;
																						int result = (int) (num * 100);
																						Log.d(TAG, "-----shangchuan---"+result+"%");
																					} else if (controlTips
																							.equals(FTP_UPLOAD_FAIL)) {
																						Message msg = Message.obtain();
																						msg.what = 0;
																						mHandler.sendMessage(msg);
																					}else if (controlTips
																							.equals(FTP_CONNECT_SUCCESSS)) {
																						Message msg = Message.obtain();
																						msg.what = 3;
																						Bundle bundle = new Bundle();
																						// datelist2 also holds only the remainder, so index
																						// 0 is the first song of this final pass.
																						bundle.putString("NAME",
																								datelist2.get(0).get("TITLE")
																										+ "");
																						msg.setData(bundle);
																						mHandler.sendMessage(msg);
																					}else if (controlTips
																							.equals(FTP_DISCONNECT_SUCCESS)) {
																						Message msg = Message.obtain();
																						msg.what = 4;
																					}
																				}
																			});
																} catch (Exception e) {
																	e.printStackTrace();
																	postUploadFail();
																}
															}
														}).start();
											}
			              	        }
									  }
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
	}
}
