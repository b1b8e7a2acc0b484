/*
 * Shows the songs of one named list on a device, page by page, and lets the user play them, delete
 * one, add one to another list, or pick a source to add music from. onCreateView reads the
 * arguments, registers MyReceiver, builds both popups and looks up the device record that every
 * later request and navigation reads its uid from. onResume clears the list and requests page 1,
 * and pulling past the bottom requests the next page. Requests go out through jnAction, and
 * replies come back as broadcasts to MyReceiver. MyReceiver appends parsed rows to datas and posts
 * to handler, which refreshes BamSongsAdapter or reloads after a delete. datas, page and TotalPage
 * are shared state across all these steps.
 */
package cc.miterio.bywioi.bamboo;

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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.fragment.RbgAndMusicFragment;
import cc.miterio.bywioi.yun.bo.DeviceNewStatus;
import cc.miterio.bywioi.yun.bo.ManageListData;
import cc.miterio.bywioi.yun.dao.DeviceNewStatusDao;
import cc.miterio.bywioi.zlistview.ZListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BamSongsFragment extends Fragment implements View.OnClickListener {
	private View view;
	private LinearLayout playAll, choose, music_add, content, content2;
	/**
	 * Filled from the fragment arguments in onCreateView. title names the list being shown and is
	 * sent as the list name in every request. frag decides where Back returns, From picks the
	 * chooser layout, and FLAG is only passed on to RbgAndMusicFragment.
	 */
	private String uid,frag,title,From,FLAG;
	private Context context;
	private MicroSmartApplication app;
	private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiDevice;
	private JNAction jnAction;
	private JNBase jnBase = new JNBase();
	private MyReceiver receiver;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private TextView right, NetMusic, localMusic, childMusic, sleepMusic;
	private ImageButton ivTitleBtnRight;
	private ZListView music_lv;
	private BamSongsAdapter adapter;
	/**
	 * One list shared by the adapter, the receiver that appends each page to it, and the handler.
	 * Clearing it empties the list view because the adapter holds the same reference.
	 */
	private List<ManageListData> datas=new ArrayList<>();
	/**
	 * Page count from the last successful Query reply. It stays 0 until one arrives, so a
	 * load-more before then finds page 1 >= 0 and only shows the no-more-data toast.
	 */
	private int TotalPage;
	/**
	 * The 1-based page the next request asks for; it is reset to 1 whenever the list is reloaded.
	 */
	private int page = 1;
	/**
	 * popupwindow is the delete confirmation and popupwindow2 the source chooser; both are
	 * full-screen and built once per view.
	 */
	private PopupWindow popupwindow,popupwindow2;
	private View customView, customView2;
	/**
	 * Temporary list used only to carry the one song of a delete request; it is cleared right
	 * after that request is sent.
	 */
	private List<ManageListData> listDatas = new ArrayList<>();
	private String deviceType;
	private DeviceNewStatusDao deviceNewStatusDao;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		app=MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.bamsongs,null);
		Bundle bundle=getArguments();
		if(bundle!=null){
			uid=bundle.getString("uid");
			title=bundle.getString("title");
			frag=bundle.getString("frag");
			deviceType=bundle.getString("deviceType");
			From=bundle.getString("From");
			FLAG=bundle.getString("FLAG");
		}
		// Unregisters a receiver left from an earlier view of this fragment instance before
		// registering a new one, so a reply is not handled by two receivers.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver= new MyReceiver();
		// Registers under the same name, "BamSongsFragment", that loadMoreData and the delete
		// request pass to jnControl.
		BroadcastUtil.recBroadcast(receiver, context, "BamSongsFragment");
		jnAction=new JNAction(context);
		customView = LayoutInflater.from(context).inflate(R.layout.cancel_dialog, null);
		popupwindow = new PopupWindow(customView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		if (From != null) {
			customView2 = LayoutInflater.from(context).inflate(R.layout.choose_music_type, null);
		} else {
			customView2 = LayoutInflater.from(context).inflate(R.layout.choose_music_type_yun, null);
		}
		popupwindow2 = new PopupWindow(customView2, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		wifiDevicesDao=new WifiDevicesDao(context);
		// Looks up the device by uid and the current user's id. Every later request, player launch
		// and child fragment reads its uid from this record.
		wifiDevice=wifiDevicesDao.queryOutletByUid(uid,app.getU_id());
		deviceNewStatusDao=new DeviceNewStatusDao(context);
		initLayout();
		return view;
	}
	private void initLayout() {
		playAll = (LinearLayout) view.findViewById(R.id.playAll);
		playAll.setOnClickListener(this);
		choose = (LinearLayout) view.findViewById(R.id.choose);
		choose.setOnClickListener(this);
		music_add = (LinearLayout) view.findViewById(R.id.music_add);
		music_add.setOnClickListener(this);
		content = (LinearLayout) view.findViewById(R.id.content);
		content2 = (LinearLayout) view.findViewById(R.id.content2);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		// The list called "Like" shows a localized title; any other list shows its own name.
		if (title != null && title.equals("Like")) {
			ivTitleName.setText(getString(R.string.bamlike));
		} else {
			ivTitleName.setText(title);
		}
		ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
		right = (TextView) view.findViewById(R.id.right);
		right.setText(R.string.add);
		right.setOnClickListener(this);
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		music_lv = (ZListView) view.findViewById(R.id.songlist);
		adapter=new BamSongsAdapter(context,datas);
		// Pull-to-load is on from the start. Whether another page exists is only decided when
		// loading, by comparing page with TotalPage.
		music_lv.setPullLoadEnable(true);
		music_lv.setAdapter(adapter);
		music_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// "yunduo" devices open RbgAndMusicFragment and "bamboo" devices open
				// BamMusicPlayerFragment. Both are added over this fragment rather than replacing
				// it, so going back keeps this list. Other device types open nothing but still
				// record the play type below.
				if(deviceType.equals("yunduo")){
					RbgAndMusicFragment musicPlayerFragment = new RbgAndMusicFragment();
					Bundle musicBundle = new Bundle();
					musicBundle.putString("uid", wifiDevice.getUid());
					// arg2 is used directly as the index into datas.
					musicBundle.putString("path", datas.get(arg2).getPath());
					musicBundle.putString("name", datas.get(arg2).getName());
					musicBundle.putString("musicType", title);
					musicBundle.putInt("model", 3);
					musicBundle.putString("FLAG",FLAG);
					musicBundle.putInt("TYPE", 2);
					musicPlayerFragment.setArguments(musicBundle);
					FragmentManager musicfragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction musicTransaction = musicfragmentManager.beginTransaction();
					musicTransaction.setCustomAnimations(R.anim.fragment_in, 0, 0, R.anim.fragment_out);
					musicTransaction.add(R.id.id_content, musicPlayerFragment);
					musicTransaction.addToBackStack("RbgAndMusicFragment");
					musicTransaction.commit();
				}else if(deviceType.equals("bamboo")){
					BamMusicPlayerFragment musicPlayerFragment = new BamMusicPlayerFragment();
					Bundle musicBundle = new Bundle();
					musicBundle.putString("uid", wifiDevice.getUid());
					musicBundle.putString("path", datas.get(arg2).getPath());
					musicBundle.putString("name", datas.get(arg2).getName());
					musicBundle.putString("musicType", title);
					musicPlayerFragment.setArguments(musicBundle);
					FragmentManager musicfragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction musicTransaction = musicfragmentManager.beginTransaction();
					musicTransaction.setCustomAnimations(R.anim.fragment_in, 0, 0, R.anim.fragment_out);
					musicTransaction.add(R.id.id_content, musicPlayerFragment);
					musicTransaction.addToBackStack("BamMusicPlayerFragment");
					musicTransaction.commit();
				}
				// Stores this list's title as the device's music play type for the current user. A
				// new record is inserted when none exists (action "0"); otherwise the existing one
				// is updated (action "1").
				DeviceNewStatus deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
				String action = "1";
				if (deviceStatus == null) {
					deviceStatus = new DeviceNewStatus();
					deviceStatus.setUid(wifiDevice.getUid());
					deviceStatus.setUsername(MicroSmartApplication.getInstance().getU_id());
					action = "0";
				}
				deviceStatus.setMusicPlayType(title);
				if ("0".equals(action)) {
					deviceNewStatusDao.insDeviceStatus(deviceStatus);
				} else if ("1".equals(action)) {
					deviceNewStatusDao.updDeviceStatus(deviceStatus);
				}
			}
		});
		music_lv.setXListViewListener(new ZListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				// The one-second delay comes before the result. stopLoadMore runs in both
				// branches, so the footer stops loading whether or not a request went out.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// With TotalPage 3, loads go from page 1 to 2, then from 2 to 3. At page 3
						// the user gets the no-more-data toast and no request is sent.
						if (page >= TotalPage) {
							ToastUtil.showToast(context, R.string.noMoreDate);
						} else {
							page++;
							loadMoreData();
						}
						music_lv.stopLoadMore();
					}
				}, 1000);
			}
		});
	}
	/**
	 * Requests the current page of the list named title, and sends nothing when there is no title.
	 * The reply arrives later in MyReceiver, which appends to datas rather than replacing it.
	 */
	private void loadMoreData() {
		if (title != null) {
			int sessionId = 0;
			// A session id is sent only when SocketModel reports link type 2; otherwise 0 goes
			// into the request.
			int linkType = SocketModel.getModel(context, wifiDevice.getUid());
			if (linkType == 2) {
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			// Uses operation 4 with an empty mode string and the current page, where the
			// single-song delete uses operation 3 with "Single"; datas is passed in as well.
			byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 4, title, "", page, 6, datas);
			jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice,  "BamSongsFragment", true, 4);
		}
	}
	@Override
	public void onClick(View v) {
		FragmentManager manager;
		FragmentTransaction transaction;
		Bundle bundle;
		switch (v.getId()) {
			// The title-bar text and the add row both open the source chooser. Its four entries
			// are looked up and given this fragment as their click listener every time it opens.
			case R.id.right:
			case R.id.music_add:
			popupwindow2.setFocusable(true);
			popupwindow2.showAtLocation(customView2, Gravity.CENTER_VERTICAL, 0, 0);
			// Any touch that reaches the chooser's backdrop closes it; returning false leaves the
			// event unconsumed.
			customView2.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (popupwindow2 != null && popupwindow2.isShowing()) {
						popupwindow2.dismiss();
					}
					return false;
				}
			});
			NetMusic = (TextView) customView2.findViewById(R.id.NetMusic);
			NetMusic.setOnClickListener(this);
			localMusic = (TextView) customView2.findViewById(R.id.localMusic);
			localMusic.setOnClickListener(this);
			childMusic = (TextView) customView2.findViewById(R.id.childMusic);
			childMusic.setOnClickListener(this);
			sleepMusic = (TextView) customView2.findViewById(R.id.sleepMusic);
			sleepMusic.setOnClickListener(this);
			break;
			case R.id.ivTitleBtnLeft:
			// Back from the add-song-list flow pops the activity's stack to the entry named "tag",
			// keeping that entry. From the listing it pops one entry. From anywhere else it first
			// broadcasts flag 0 to "BambooSourceActivity" and then pops one entry.
			if (frag.equals("BamAddSongListFragment")) {
			manager=getActivity().getSupportFragmentManager();
			manager.popBackStack("tag", 0);
			}else if(frag.equals("BambooListingFragment")){
			manager=getFragmentManager();
			manager.popBackStack();
			}else{
			Intent intent=new Intent("BambooSourceActivity");
			intent.putExtra("flag", 0);
			BroadcastUtil.sendBroadcast(context, intent);
			manager=getFragmentManager();
			manager.popBackStack();
			}
			break;
			// Each source choice replaces this fragment in id_content, records the step on the
			// back stack, then closes the chooser. Coming back recreates the view, and onResume
			// reloads the list.
			case R.id.childMusic:
			ClassifyLabelFragment labelFragment = new ClassifyLabelFragment();
			bundle = new Bundle();
			bundle.putString("uid", wifiDevice.getUid());
			bundle.putString("id", "6");
			bundle.putString("titleName", title);
			bundle.putInt("type", 4);
			bundle.putString("deviceType", deviceType);
			labelFragment.setArguments(bundle);
			FragmentManager fragmentManager4 = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction4 = fragmentManager4.beginTransaction();
			transaction4.replace(R.id.id_content, labelFragment);
			transaction4.addToBackStack("ClassifyLabelFragment");
			transaction4.commit();
			if (popupwindow2 != null && popupwindow2.isShowing()) {
			popupwindow2.dismiss();
			}
			break;
			case R.id.sleepMusic:
			SpecialsFragment five = new SpecialsFragment();
			bundle = new Bundle();
			bundle.putString("uid", wifiDevice.getUid());
			bundle.putString("titlename", title);
			bundle.putInt("type", 3);
			bundle.putString("deviceType", deviceType);
			five.setArguments(bundle);
			FragmentManager fragmentManager3 = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction3 = fragmentManager3.beginTransaction();
			transaction3.replace(R.id.id_content, five);
			transaction3.addToBackStack("SpecialsFragment");
			transaction3.commit();
			if (popupwindow2 != null && popupwindow2.isShowing()) {
			popupwindow2.dismiss();
			}
			break;
			// Play all starts the player on the first song and records the play type the same way
			// an item click does. It always uses BamMusicPlayerFragment, whatever the device type,
			// and does nothing on an empty list.
			case R.id.playAll:
				if(datas.size()>0){
					BamMusicPlayerFragment musicPlayerFragment = new BamMusicPlayerFragment();
					Bundle musicBundle = new Bundle();
					musicBundle.putString("uid", wifiDevice.getUid());
					musicBundle.putString("path", datas.get(0).getPath());
					musicBundle.putString("name", datas.get(0).getName());
					musicBundle.putString("musicType", title);
					musicPlayerFragment.setArguments(musicBundle);
					FragmentManager musicfragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction musicTransaction = musicfragmentManager.beginTransaction();
					musicTransaction.setCustomAnimations(R.anim.fragment_in, 0, 0, R.anim.fragment_out);
					musicTransaction.add(R.id.id_content, musicPlayerFragment);
					musicTransaction.addToBackStack("BamMusicPlayerFragment");
					musicTransaction.commit();
					DeviceNewStatus deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
					String action = "1";
					if (deviceStatus == null) {
						deviceStatus = new DeviceNewStatus();
						deviceStatus.setUid(wifiDevice.getUid());
						deviceStatus.setUsername(MicroSmartApplication.getInstance().getU_id());
						action = "0";
					}
					deviceStatus.setMusicPlayType(title);
					if ("0".equals(action)) {
						deviceNewStatusDao.insDeviceStatus(deviceStatus);
					} else if ("1".equals(action)) {
						deviceNewStatusDao.updDeviceStatus(deviceStatus);
					}
				}
			break;
			// Batch editing replaces this fragment through getFragmentManager, while the chooser
			// entries use the activity's support manager.
			case R.id.choose:
			BatchOperationFragment first = new BatchOperationFragment();
			bundle = new Bundle();
			bundle.putString("uid", wifiDevice.getUid());
			bundle.putString("title",title);
			first.setArguments(bundle);
			manager = getFragmentManager();
			transaction = manager.beginTransaction();
			transaction.replace(R.id.id_content, first);
			transaction.addToBackStack("BatchOperationFragment");
			transaction.commit();
			break;
			// Local music passes the list title as listtype, this fragment's name as activity, and
			// From unchanged.
			case R.id.localMusic:
			YunDuoMusicFragment three = new YunDuoMusicFragment();
			bundle = new Bundle();
			bundle.putString("uid", wifiDevice.getUid());
			bundle.putString("listtype", title);
			bundle.putString("activity","BamSongsFragment");
			bundle.putString("From", From);
			three.setArguments(bundle);
			FragmentTransaction transaction2 = getActivity().getSupportFragmentManager().beginTransaction();
			transaction2.replace(R.id.id_content, three);
			transaction2.addToBackStack("YunDuoMusicFragment");
			transaction2.commit();
			if (popupwindow2 != null && popupwindow2.isShowing()) {
			popupwindow2.dismiss();
			}
			break;
			case R.id.NetMusic:
			BamHimalayasFragment second = new BamHimalayasFragment();
			bundle = new Bundle();
			bundle.putString("uid", wifiDevice.getUid());
			bundle.putString("listtype",title);
			bundle.putString("frag",frag);
			bundle.putInt("type", 7);
			bundle.putString("deviceType", deviceType);
			second.setArguments(bundle);
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.id_content, second);
			ft.addToBackStack("BamHimalayasFragment");
			ft.commit();
			if (popupwindow2 != null && popupwindow2.isShowing()) {
			popupwindow2.dismiss();
			}
			break;
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts over: the shared list is emptied and shown empty at once, then page
		// 1 is requested. This way returning from another screen does not append onto the rows
		// already held.
		datas.clear();
		adapter.notifyDataSetChanged();
		page=1;
		loadMoreData();
		// The root view must be focusable and hold focus to receive the Back key in the listener
		// below.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts only on key release, so each press is handled once; returning false leaves
				// the event unconsumed.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					// This path pops one entry, unlike the title button, which pops to "tag". The
					// BambooSourceActivity path only sends the broadcast and pops nothing here.
					if(frag.equals("BamAddSongListFragment")){
						FragmentManager manager=getActivity().getSupportFragmentManager();
						manager.popBackStack();
					}else if(frag.equals("BambooSourceActivity")){
						Intent intent=new Intent("BambooSourceActivity");
						intent.putExtra("flag", 0);
						BroadcastUtil.sendBroadcast(context, intent);
					}
				}
				return false;
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A reply the local broadcast manager queued before the receiver is unregistered is still
		// delivered; MyReceiver drops it once the handler is nulled.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		// removeCallbacksAndMessages(null) clears everything still queued on the handler,
		// including a pending delayed load-more runnable.
		if(handler!=null){
			handler.removeMessages(0);
			handler.removeMessages(2);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		System.gc();
	}
	/**
	 * Acts only while the handler is set. Flag 1016 carries a raw reply whose byte 22 is a status,
	 * and flag 1 with no data asks for a reload.
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			intent.getIntExtra("value", -1);
			Message message;
			if ((flag == 1016 || flag == 1) && handler != null) {
				if (flag == 1016 && receData != null) {
					// Parsing goes on only when the byte at index 22 is 0; & 0xFF reads it
					// unsigned, so 0x80 gives 128 rather than -128.
					int status = receData[22] & 0xFF;
					if (status == 0) {
						try {
							// For a 100-byte reply, a length of 78 and an offset of 22 are passed
							// to bytesToStringSec to get the JSON text.
							int playloadLength = receData.length - 22;
							String ss = StringUtil.bytesToStringSec(receData, playloadLength, 22);
							new JSONObject();
							new JSONObject();
							JSONObject object = new JSONObject(ss);
							// The command head decides which reply this is; only RESMANAGELIST
							// replies are acted on.
							String re = StringUtil.getJSONHead(receData);
							if (re.equals(JsCmdHead.RESMANAGELIST)) {
								JSONObject jsonObject = object.getJSONObject("ResManageList");
								if (jsonObject.getString("Status").equals("Success")) {
									// A successful Query reply sets TotalPage and appends the
									// page's rows. A successful Delete reply triggers a full
									// reload through the handler.
									if (jsonObject.getString("OperateType").equals("Query")) {
										TotalPage = jsonObject.getInt("TotalPage");
										// In org.json, JSONObject.NULL equals null, so an explicit
										// JSON null PageData takes the else branch. That branch,
										// like an empty array, shows the empty-state layout and
										// swaps the add text for the right title button.
										if (!jsonObject.get("PageData").equals(null)) {
											JSONArray array = (JSONArray) jsonObject.get("PageData");
											if (array.length() > 0) {
												// With rows present, the list layout and the add
												// text are shown. The views are changed directly
												// here, while the adapter refresh goes through the
												// handler.
												content.setVisibility(View.VISIBLE);
												right.setVisibility(View.VISIBLE);
												ivTitleBtnRight.setVisibility(View.GONE);
												content2.setVisibility(View.GONE);
												for (int i = 0; i < array.length(); i++) {
													JSONObject oo = array.getJSONObject(i);
													ManageListData manageListData = new ManageListData();
													// 节目类型
													if (oo.getString("R") != null) {
														manageListData.setResourceType(oo.getString("R"));
													}
													// 节目路径
													if (oo.getString("P") != null) {
														manageListData.setPath(oo.getString("P"));
													}
													// 节目名称
													if (oo.getString("N") != null) {
														// For a name containing ".mp3", every such
														// occurrence is removed but the name is not trimmed;
														// other names are trimmed. So "Rain.mp3" becomes
														// "Rain", and "  Rain " also becomes "Rain".
														if (oo.getString("N").contains(".mp3")) {
															String name = oo.getString("N").replace(".mp3", "");
															manageListData.setName(name);
														} else {
															manageListData.setName(oo.getString("N").trim());
														}
													}
													// Rows are appended, so datas holds every page
													// loaded since the last clear.
													datas.add(manageListData);
												}
												// arg1, not what, carries the message kind: 0
												// refreshes the adapter and 2 reloads.
												message = new Message();
												message.arg1 = 0;
												handler.sendMessage(message);
											} else {
												content2.setVisibility(View.VISIBLE);
												ivTitleBtnRight.setVisibility(View.VISIBLE);
												right.setVisibility(View.GONE);
												content.setVisibility(View.GONE);
											}
										} else {
											content2.setVisibility(View.VISIBLE);
											ivTitleBtnRight.setVisibility(View.VISIBLE);
											right.setVisibility(View.GONE);
											content.setVisibility(View.GONE);
										}
									}else if(jsonObject.getString("OperateType").equals("Delete")){
										message = new Message();
										message.arg1 = 2;
										handler.sendMessage(message);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// A flag 1 broadcast without data reloads from page 1 straight away, the same
					// as a resume.
					if (flag == 1 && receData == null) {
						datas.clear();
						adapter.notifyDataSetChanged();
						page=1;
						loadMoreData();
					}
				}
			}
		}
	}
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int msgWhat=msg.arg1;
			if (msgWhat==0) {
				// setList receives the same datas list the adapter already holds, so the effect is
				// to collapse any open row and redraw.
				adapter.setList(datas);
			}else if(msgWhat==2){
				// After a delete, the whole list is rebuilt from page 1 instead of dropping the
				// one row locally.
				datas.clear();
				adapter.notifyDataSetChanged();
				page=1;
				loadMoreData();
			}
		}
	};
	/**
	 * Draws each song as a row with a collapsible bottom bar holding add-to-list and delete. At
	 * most one row is open at a time, tracked by expandPosition, which is -1 when none is open.
	 */
	public class BamSongsAdapter extends BaseAdapter {
		private int expandPosition = -1;
		LayoutInflater inflater;
		private Context context;
		private List<ManageListData> list;

		public BamSongsAdapter(Context context, List<ManageListData> list) {
			this.context = context;
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Also resets expandPosition, since a position may point at a different song in the new
		 * list.
		 */
		public void setList(List<ManageListData> list) {
			this.expandPosition = -1;
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Counts whatever list it was last given, which is the fragment's datas unless setList
			// was passed another.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHold viewHold;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.bamsongs_list, null);
				viewHold = new ViewHold();
				// The top and bottom bars both get a height of 78/1136 of the height ScreenInfo
				// reports. For a height of 1920, integer division gives 1920 * 78 / 1136 = 131
				// pixels. The cast requires the context to be an Activity.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, new ScreenInfo((Activity) context).getHeight() * 78 / 1136);
				viewHold.llItem = (ImageView) convertView.findViewById(R.id.llItem);
				viewHold.ItemTop = (LinearLayout) convertView.findViewById(R.id.ItemTop);
				viewHold.ItemTop.setLayoutParams(layoutParams);
				viewHold.llItemBottom = (LinearLayout) convertView.findViewById(R.id.ItemBottom);
				viewHold.llItemBottom.setLayoutParams(layoutParams);
				viewHold.musicName = (TextView) convertView.findViewById(R.id.musicName);
				viewHold.listTitleNumber = (TextView) convertView.findViewById(R.id.listTitleNumber);
				viewHold.addList = (LinearLayout) convertView.findViewById(R.id.addList);
				viewHold.delete = (LinearLayout) convertView.findViewById(R.id.delete);
				convertView.setTag(viewHold);
			} else {
				viewHold = (ViewHold) convertView.getTag();
			}
			// Listeners and tags are set on every bind, not only on inflate, because a recycled
			// row shows a different song each time.
			viewHold.musicName.setText(list.get(position).getName());
			viewHold.llItem.setOnClickListener(new OnLvItemClickListener(position));
			viewHold.addList.setOnClickListener(new OnBtnClickListener());
			viewHold.addList.setTag(list.get(position));
			viewHold.delete.setOnClickListener(new OnBtnClickListener());
			viewHold.delete.setTag(list.get(position));
			// Only the row at expandPosition shows its bottom bar and the up arrow; every other
			// row is collapsed with the down arrow.
			if (expandPosition == position) {
				viewHold.llItemBottom.setVisibility(View.VISIBLE);
				viewHold.llItem.setImageResource(R.drawable.up);
			} else {
				viewHold.llItemBottom.setVisibility(View.GONE);
				viewHold.llItem.setImageResource(R.drawable.down);
			}
			return convertView;
		}

		/**
		 * Tapping the open row closes it, and tapping any other row opens that one. For example,
		 * tapping row 4 while row 2 is open leaves only row 4 open, since a single index is
		 * stored.
		 */
		class OnLvItemClickListener implements View.OnClickListener {
			private int position;
			public OnLvItemClickListener(int position) {
				this.position = position;
			}
			@Override
			public void onClick(View v) {
				if (expandPosition == this.position) {
					expandPosition = -1;
				} else {
					expandPosition = this.position;
				}
				notifyDataSetChanged();
			}
		}

		public class ViewHold {
			LinearLayout ItemTop;
			ImageView llItem;
			LinearLayout llItemBottom;
			TextView musicName;
			TextView listTitleNumber;
			LinearLayout addList;
			LinearLayout delete;
		}

		class OnBtnClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// The clicked view's tag is the ManageListData of its row, set in getView.
				switch (v.getId()) {
					case R.id.addList:
					ManageListData songList = (ManageListData) v.getTag();
					// Passes the song object itself, as a Serializable, along with this list's
					// title to AddMusicToListFragment.
					AddMusicToListFragment second = new AddMusicToListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("uid", wifiDevice.getUid());
					bundle.putString("frag", "BamSongsFragment");
					bundle.putSerializable("data", songList);
					bundle.putString("title", title);
					second.setArguments(bundle);
					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.id_content, second);
					ft.addToBackStack("AddMusicToListFragment");
					ft.commit();
					break;
					case R.id.delete:
					// The one confirmation popup is reused for every row. Its prompt is filled
					// with this song's name, and its OK and Cancel listeners are replaced on each
					// open so they act on this song.
					final ManageListData manageListData = (ManageListData) v.getTag();
					TextView deleteTitle = (TextView) customView.findViewById(R.id.deleteTitle);
					deleteTitle.setText("确定要将" + manageListData.getName() + "歌曲删除么？");
					TextView ok = (TextView) customView.findViewById(R.id.ok);
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Builds a single-song delete from a one-item list using operation 3,
							// "Single" and page values 0. The rows refresh only when the Delete
							// reply reaches MyReceiver and the handler reloads.
							listDatas.add(manageListData);
							int sessionId = 0;
							int linkType = SocketModel.getModel(context, wifiDevice.getUid());
							if (linkType == 2) {
								sessionId = MicroSmartApplication.getInstance().getSessionId();
							}
							byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 3, title, "Single", 0, 0, listDatas);
							jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "BamSongsFragment", true, 4);
							popupwindow.dismiss();
							listDatas.clear();
						}
					});
					TextView cancel = (TextView) customView.findViewById(R.id.cancel);
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (popupwindow != null && popupwindow.isShowing()) {
								popupwindow.dismiss();
							}
						}
					});
					popupwindow.setFocusable(true);
					// Shows the popup only when it is not already showing, so a repeated tap does
					// not open it twice.
					if (popupwindow != null && !popupwindow.isShowing()) {
						popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
					}
					break;
				}
			}
		}
	}
}
