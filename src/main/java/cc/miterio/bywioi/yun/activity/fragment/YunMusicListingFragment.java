/*
 * Shows a device's "LocalMusic" list page by page in a swipe list, lets the user tap an entry to
 * save it as a TimingList and return, or tap a row's inner layout to delete that entry on the
 * device. Requests go out through JNAction as RESMANAGELIST or RESCLOUNDDISKSTATUS commands.
 * Replies arrive as broadcasts on the "YunMusicListingFragment" action, where MyReceiver parses
 * them into datalist and hands UI updates to the handler by message code. A separate device query,
 * answered through the QG listener or timed out by message 4, sets sign, which decides whether the
 * add button opens AddMusicFragment.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.app.Activity;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.AddMusicFragment;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.core.QueryDeviceAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.bo.ManageListData;
import cc.miterio.bywioi.yun.himalayas.bo.TimingList;
import cc.miterio.bywioi.yun.himalayas.dao.TimingListDao;
import cc.miterio.bywioi.zlistview.BaseSwipeAdapter;
import cc.miterio.bywioi.zlistview.DragEdge;
import cc.miterio.bywioi.zlistview.ShowMode;
import cc.miterio.bywioi.zlistview.SimpleSwipeListener;
import cc.miterio.bywioi.zlistview.ZListView;
import cc.miterio.bywioi.zlistview.ZSwipeItem;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YunMusicListingFragment extends Fragment implements View.OnClickListener, ICmdListener.QGListener {
	private View view;
	private ListViewAdapter listViewAdapter;
	private JNBase jnBase = new JNBase();
	private JNAction jnAction;
	private WifiDevices wifiDevice;// 设备类
	private WifiDevicesDao wifiDevicesDao;
	private ZListView music_lv;// 列表
	/**
	 * Current page of the manage list; reset to 1 on create and on a reload broadcast, and only
	 * advanced while below TotalPage.
	 */
	private int page = 1;// 起始页
	private String uid;
	private TimingListDao timingListDao;
	private List<ManageListData> datalist = new ArrayList<ManageListData>();
	/**
	 * Entries whose delete request has been sent; message 1 removes them from datalist and empties
	 * this list.
	 */
	private List<ManageListData> datas = new ArrayList<ManageListData>();
	private QueryDeviceAction queryDeviceAction;
	private LinearLayout progressbar;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private String deviceType;
	private MicroSmartApplication app;
	private Context context;
	private MyReceiver receiver;
	private String isEnable = null;
	private boolean isUse = false;
	private PopupWindow popupwindow;
	private int phonewidth;
	private int phoneheight;
	private View customView;
	/**
	 * 0 until the device query settles: 1 when onQueryDevice answers, 2 when message 4 fires
	 * first; only 1 lets the add button open AddMusicFragment.
	 */
	private int sign =0;
	/**
	 * Makes the "no more music" toast in onLoad show once per fragment instance.
	 */
	private boolean isFirst= false;
	private TextView right;
	private LinearLayout musictop;
	/**
	 * Page count from the last Query reply; stays 0 until one arrives, which onLoad treats as
	 * nothing to load.
	 */
	private int TotalPage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		app = MicroSmartApplication.getInstance();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.music_listing, null);
		Bundle bundle = getArguments();
		if(bundle != null){
			uid = bundle.getString("uid");
		}
		timingListDao = new TimingListDao(context);
		wifiDevicesDao = new WifiDevicesDao(context);
		// wifiDevice is dereferenced below without a null check, so a device row must exist for
		// this uid and the current user.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid,app.getU_id());// 根据uid查看设备
		// Unregisters any receiver left from an earlier onCreateView before registering a new one,
		// so one receiver at most listens on the action.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, "YunMusicListingFragment");
		jnAction = new JNAction(context);
		queryDeviceAction = new QueryDeviceAction(context);
		
		phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
		phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
		
		customView = LayoutInflater.from(context).inflate(R.layout.outline, null);
		// Popup height scales with screen height; e.g. a height of 1920 gives 1920*70/1136 = 118
		// pixels, and the offset below gives 1920*120/1136 = 202.
		popupwindow = new PopupWindow(customView, FrameLayout.LayoutParams.MATCH_PARENT, phoneheight*70/1136);
		
		Integer obj = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
		// The popup is shown only when a status is stored for this uid and it is neither 0 nor 1.
		if(obj ==null || obj ==0 || obj ==1){
			
		}else{
			popupwindow.setFocusable(true);// 取得焦点
			// Posted to the view's queue because showAtLocation needs the anchor view attached to
			// a window, which it is not yet inside onCreateView.
			view.post(new Runnable() {
				@Override
				public void run() {
					popupwindow.showAtLocation(view, Gravity.TOP, 0, phoneheight*120/1136);
				}
			});
			customView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
					}
					return false;
				}
			});
			ImageView cancel = (ImageView) customView.findViewById(R.id.cancelout);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
					}
				}
			});
		}
		initLayout();
		// The cloud disk status request is sent 2 seconds after the view is built; its reply sets
		// isEnable and isUse.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMore();
			}
		}, 2000);
		qgListener();
		byte[] qgCmd = CmdUtil.getQueryAssignOutletCmd(wifiDevice.getUid());
		queryDeviceAction.queryDevice(qgCmd, "YunMusicListingFragment");
		// Message 4 is a deadline of 2.5 seconds for the device query: if onQueryDevice answers
		// first it cancels 4 and sends 40, otherwise 4 sets sign to 2 and drops the listener.
		handler.sendEmptyMessageDelayed(4, 2500);
		page =1;
		// Replaces the list the adapter was given in initLayout; the adapter only sees this new
		// list once message 0 or 1 calls setList.
		datalist = new ArrayList<ManageListData>();
		loadMoreData();
		musictop = (LinearLayout)getActivity().findViewById(R.id.musictop);
		return view;
	}

	/**
	 * Removes any earlier registration before adding, so calling this again does not stack a
	 * second one.
	 */
	private void qgListener() {
		CmdListenerManage.getInstance().removeQgListener(this);
		CmdListenerManage.getInstance().addQgListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Makes the root view focusable in touch mode and takes focus, so it can receive key
		// events.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}
	/**
	 * 加载更多
	 */
	private void loadMoreData() {
		// sessionId stays 0 unless the socket model for this device is 2, in which case the
		// application's session id is sent.
		int sessionId=0;
		if (SocketModel.getModel(context,wifiDevice.getUid())==2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		// Query request (operation 4) for the current page; the Query reply appends its entries to
		// datalist rather than replacing it.
		byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 4,"LocalMusic","",this.page,6,datalist);
		jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice,"YunMusicListingFragment", true,4);
	}
	private void loadMore(){
		int sessionId=0;
		if (SocketModel.getModel(context,wifiDevice.getUid())==2) {
			sessionId = MicroSmartApplication.getInstance().getSessionId();
		}
		byte[] jn = jnBase.getUStatus(wifiDevice.getUid(), sessionId);
		jnAction.jnControl(JsCmdHead.RESCLOUNDDISKSTATUS, jn, wifiDevice,"YunMusicListingFragment", true,4);
	}
	private void initLayout() {
		music_lv = (ZListView) view.findViewById(R.id.musiclist);
		music_lv.setPullLoadEnable(true);// 设置加载更多
		listViewAdapter = new ListViewAdapter(getActivity(), datalist);
		music_lv.setAdapter(listViewAdapter);
		music_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {// 设置单击事件
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The tapped entry's path and name are stored as a TimingList for this
						// device and user, then the "TimingMusicFragment" action is told with
						// value 1 and radioType 1 before this fragment is popped.
						TimingList timingList = new TimingList();
						timingList.setPlay_url_64(datalist.get(position).getPath());
						timingList.setTitle(datalist.get(position).getName());
						timingList.setModel("");
						timingList.setUid(wifiDevice.getUid());
						timingList.setUsername(wifiDevice.getUsername());
						timingListDao.insTimingList(timingList);

						Intent intent = new Intent("TimingMusicFragment");
						intent.putExtra("value", 1);// 标志位
						intent.putExtra("radioType", 1);
						BroadcastUtil.sendBroadcast(context, intent);
						getFragmentManager().popBackStack();
					}
				});
		music_lv.setXListViewListener(new ZListView.IXListViewListener() {
			// 滑动监听
			@Override
			public void onLoadMore() {
				// Marks the adapter so each row's swipe item is closed on the next refill.
				listViewAdapter.setClose(true);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// E.g. with TotalPage 3 and page 1, page becomes 2 and that page is
						// requested; at page 3 only the toast is shown.
						if (page < TotalPage) {
							page = page + 1;
							loadMoreData();
						} else {
							ToastUtil.showToast(context, R.string.noMore_Music);
						}
						music_lv.stopLoadMore();
					}
				}, 1000);
			}
		});
		music_lv.setOnLoadListener(new ZListView.OnLoadingListener() {
			@Override
			public void onLoad() {
				listViewAdapter.setClose(true);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// With TotalPage still 0 there is no page to request, so nothing is
						// requested and the loading state is finished.
						if(TotalPage == 0){
							music_lv.finishLoading();
						}else{
							
							if (page < TotalPage) {
								page = page + 1;
								loadMoreData();
							} else {
								music_lv.finishLoading();
								music_lv.remove();
								
								if(!isFirst){
									ToastUtil.showToast(context, R.string.noMore_Music);
									isFirst = true;
								}
							}
							// Runs on both branches so the loading state always ends after a
							// request or the last page.
							music_lv.finishLoading();
						}
					}
				}, 1000);
			}
		});
		
		progressbar = (LinearLayout)view.findViewById(R.id.progressbar);
		progressbar.setVisibility(View.VISIBLE);
		
		right = (TextView)view.findViewById(R.id.right);
		right.setOnClickListener(this);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.add);
		
		ivTitleName = (TextView)view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.cloudmusic);
		ivTitleBtnLeft = (ImageButton)view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
	}

	/**
	 * 移除QgListener监听
	 */
	private void reMoveQgListener() {
		CmdListenerManage.getInstance().removeQgListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			getFragmentManager().popBackStack();
			break;
		case R.id.right:
			// sign is 1 only after the device answered the query in time; 0 (not settled) and 2
			// (timed out) both show the same-network toast.
			if(sign ==1){
				AddMusicFragment addMusicFragment = new AddMusicFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putString("activity", "YunMusicListingFragment");
				addMusicFragment.setArguments(bundle);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.add(R.id.set_content, addMusicFragment);
				transaction.addToBackStack("AddMusicFragment");
				transaction.commit();
			}else{
				ToastUtil.showToast(context, R.string.samenetwork);
			}
			break;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		// Drops every pending message, including the message 4 deadline, then nulls the handler so
		// no later message is handled.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(4);
			handler.removeMessages(40);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		System.gc();
		CmdListenerManage.getInstance().removeQgListener(this);
		// musictop belongs to the activity, looked up in onCreateView, and is hidden when this
		// fragment goes away.
		musictop.setVisibility(View.GONE);
		
	}
	@Override
	public void onPause() {
		super.onPause();
		// The QG listener is removed here and not added again in onResume, so query replies after
		// a pause do not reach this fragment.
		CmdListenerManage.getInstance().removeQgListener(this);
	}

	@Override
	public void onQueryDevice(String uid, int result) {
		// Removes the listener first and cancels the pending timeout so message 4 cannot override
		// sign after 40 sets it to 1.
		CmdListenerManage.getInstance().removeQgListener(this);
		handler.removeMessages(4);
		handler.sendEmptyMessage(40);
	}

	/**
	 * 自定义适配器
	 */
	public class ListViewAdapter extends BaseSwipeAdapter {
		protected static final String TAG = "ListViewAdapter";

		private List<ManageListData> list;// 列表集合类型数据
		/**
		 * Positions whose check image is shown in fillValues.
		 */
		private List<Integer> seleteds;

		public void setClose(boolean isClose) {
			this.isClose = isClose;
			notifyDataSetChanged();
		}

		private boolean isClose = false;
		private Activity context;

		public ListViewAdapter(Activity context, List<ManageListData> list) {
			this.context = context;
			this.list = list;
			seleteds = new ArrayList<Integer>();
		}

		public void setList(List<ManageListData> ls) {
			this.list = ls;
			notifyDataSetChanged();
		}

		/**
		 * 添加选中项
		 */
		public void addSelected(int position) {
			seleteds.add(position);
		}

		/**
		 * 移除选中项
		 */
		public void removeSelected(Integer position) {
			if (seleteds.contains(position)) {
				seleteds.remove(position);
			}
		}

		/**
		 * 移除其他选中项
		 */
		public void removeOtherSe(int position) {
			seleteds.clear();
			seleteds.add(position);
		}

		/**
		 * 全部移出选中项
		 */
		public void removeselected() {
			seleteds.clear();
		}

		/**
		 * 判断是否是选中项
		 */
		public boolean isItemSelected(int position) {
			return seleteds.contains(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the ManageListData at it.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe_item;
		}

		@Override
		public View generateView(int position, ViewGroup parent) {
			return context.getLayoutInflater().inflate(R.layout.item_listview, parent, false);
		}

		@Override
		public void fillValues(final int position, View convertView) {
			final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe_item);
			LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll);
			final TextView tv = (TextView) convertView.findViewById(R.id.tv);
			tv.setText(list.get(position).getName());

			ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			imageView.setVisibility(View.INVISIBLE);
			// The image is hidden first and shown again only for selected positions, because row
			// views are reused between positions.
			if (seleteds.contains(position)) {
				imageView.setVisibility(View.VISIBLE);
			}
			if (isClose) {
				swipeItem.close();
			}
			// Every position drags from the right edge; odd positions use PullOut and even ones
			// LayDown, e.g. position 5 gives 5 % 4 = 1, PullOut.
			if (position % 4 == 1) {
				swipeItem.setShowMode(ShowMode.PullOut);
				swipeItem.setDragEdge(DragEdge.Right);
			} else if (position % 4 == 2) {
				swipeItem.setShowMode(ShowMode.LayDown);
				swipeItem.setDragEdge(DragEdge.Right);
			} else if (position % 4 == 3) {
				swipeItem.setShowMode(ShowMode.PullOut);
				swipeItem.setDragEdge(DragEdge.Right);
			} else if (position % 4 == 0) {
				swipeItem.setShowMode(ShowMode.LayDown);
				swipeItem.setDragEdge(DragEdge.Right);
			}
			// The listener only writes swipe events to the log.
			swipeItem.addSwipeListener(new SimpleSwipeListener() {
				@Override
				public void onOpen(ZSwipeItem layout) {
					Log.d(TAG, "打开:" + position);
				}

				@Override
				public void onClose(ZSwipeItem layout) {
					Log.d(TAG, "关闭:" + position);
				}

				@Override
				public void onStartOpen(ZSwipeItem layout) {
					Log.d(TAG, "准备打开:" + position);
				}

				@Override
				public void onStartClose(ZSwipeItem layout) {
					Log.d(TAG, "准备关闭:" + position);
				}

				@Override
				public void onHandRelease(ZSwipeItem layout, float xvel, float yvel) {
					Log.d(TAG, "手势释放");
				}

				@Override
				public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset) {
					Log.d(TAG, "位置更新");
				}
			});
			ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// datas collects the item for removal; the delete request carries only this item:
					// type 3, "Single", page and size 0. When a "Delete" reply arrives, message 1
					// removes every collected item from datalist and then clears datas.
					datas.add(datalist.get(position));
					List<ManageListData> single = new ArrayList<ManageListData>();
					single.add(datalist.get(position));
					int sessionId=0;
					if (SocketModel.getModel(context,wifiDevice.getUid())==2) {
						sessionId = MicroSmartApplication.getInstance().getSessionId();					
					}
					byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 3,"LocalMusic","Single",0,0,single);
					jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice,"YunMusicListingFragment", true,4);
					swipeItem.close();
				}
			});
		}
	}
	/**
	 * Message codes: 0 hands datalist to the adapter, 1 drops deleted entries and refreshes, 4
	 * marks the device query as timed out (sign 2), 40 marks it answered (sign 1).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgWhat = msg.what;
			if (msgWhat == 0) {
				listViewAdapter.setList(datalist);
			}
			 if (msgWhat == 4) {
				 sign = 2;
				 reMoveQgListener();
			 }
			 if(msgWhat ==40 ){
				 sign = 1;
			 }
			if (msgWhat == 1) {
				 // Removal uses ManageListData.equals, so entries match only as that class defines
				 // equality.
				 if(datas.size() !=0){
					 datalist.removeAll(datas);
				 }
				 listViewAdapter.setList(datalist);
				listViewAdapter.notifyDataSetChanged();
				datas.clear();
			}
		}
	};
	/**
	 * Handles broadcasts on the "YunMusicListingFragment" action: command replies with flag 1016,
	 * and a reload request with flag 0 and value 1.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {// 如果收到广播通知
			int flag = intent.getIntExtra("flag", -1);// 收到广播后flag的值
			byte[] receData = intent.getByteArrayExtra("receData");
			int value = intent.getIntExtra("value", -1);
			if (flag == 1016) {
				if (receData != null) {
					progressbar.setVisibility(View.GONE);
					// The byte at index 22 is a status; only 0 lets the reply be parsed, any other
					// value ends handling with the progress bar hidden.
					int status = receData[22] & 0xFF;
					if (status == 0) {
						String resultStr = null;
						try {
							try {
								resultStr = new String(receData, "utf-8").trim();
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// Counts the bytes from index 22 to the end; e.g. a 122-byte reply
							// gives 100.
							int playloadLength = receData.length - 22;
							String playload = StringUtil.bytesToStringSec(receData, playloadLength, 22);
							JSONObject obj = new JSONObject();
							JSONObject objectJS = new JSONObject();
							obj = new JSONObject(playload);
							// The command head picks the branch; replies with any other head are
							// parsed and then ignored.
							String head =StringUtil.getJSONHead(receData);
							if(head.equals(JsCmdHead.RESCLOUNDDISKSTATUS)){
								objectJS = obj.getJSONObject("ResCloudDiskStatus");
								isEnable = objectJS.getString("IsEnable");
								if(isEnable.equals("Enable")){
									isUse = true;
								}else if(isEnable.equals("Disable")){
									isUse = false;
								}
							}else if(head.equals(JsCmdHead.RESMANAGELIST)){
								objectJS = obj.getJSONObject("ResManageList");
								// Only a "Success" status is handled; a failed reply leaves
								// datalist and the page count unchanged.
								if(objectJS.getString("Status").equals("Success")){
									if(objectJS.getString("OperateType").equals("Query")){
										TotalPage = objectJS.getInt("TotalPage");
										// With org.json, JSONObject.NULL.equals(null) is true, so
										// a JSON null PageData skips both the parsing and message
										// 0.
										if(!objectJS.get("PageData").equals(null)){
											JSONArray array = (JSONArray)objectJS.get("PageData");
											if(array.length() >0){
												for(int j=0; j<array.length(); j++){
													JSONObject oo = array.getJSONObject(j);
													ManageListData manageListData = new ManageListData();
													// getString throws JSONException for a missing key,
													// which the catch below takes, dropping the rest of
													// this reply, including entries after it and message
													// 0.
													if(oo.getString("R") !=null){
														manageListData.setResourceType(oo.getString("R"));
													}
													if(oo.getString("P") !=null){
														manageListData.setPath(oo.getString("P"));
													}
													if(oo.getString("N") !=null){
														// Every ".mp3" in the name is removed, e.g.
														// "song.mp3" becomes "song"; names without it are
														// trimmed instead.
														if(oo.getString("N").contains(".mp3")){
															String name = oo.getString("N").replace(".mp3", "");
															manageListData.setName(name);
														}else{
															manageListData.setName(oo.getString("N").trim());
														}
													}
													datalist.add(manageListData);
												}
											}
											// what is left at its default 0, so this is handled as
											// message 0; arg1 is not read by the handler.
											Message message = new Message();
											message.arg1 = 0;
											handler.sendMessage(message);
										}
									}else if(objectJS.getString("OperateType").equals("Delete")){
										Message message = new Message();
										message.what = 1;
										handler.sendMessage(message);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}else{
					// A 1016 broadcast without data still ends the list's loading state.
					music_lv.finishLoading();
				}
			} else if (flag == 0 && value == 1) {
				page = 1;
				datalist.clear();
				listViewAdapter.notifyDataSetChanged();
				loadMoreData();
			}
		}

	}
}
