/*
 * Lets the user pick songs from a locally cached bamboo list and send them to a WiFi device as a
 * resource-management list. onCreateView loads the cached entries for the device, shows their
 * titles with every row preselected, and registers a receiver for device replies. Pressing add
 * collects the selected entries and sends at most ten per command, keeping the rest in datas. Each
 * Success reply sends the next batch, and once datas is empty the cache is cleared and the screen
 * pops back. A progress popup covers the screen while batches are in flight.
 */
package cc.miterio.bywioi.bamboo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.bo.BambooList;
import cc.miterio.bywioi.bamboo.dao.BambooListDao;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.adapter.RingingAdapter;
import cc.miterio.bywioi.yun.bo.ManageListData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ModelMusicListFragment extends Fragment implements
		View.OnClickListener {

	private View view;
	private RingingAdapter adapter;
	/**
	 * Titles shown in the list, in the same order as bambooLists, so a row index selects the same
	 * entry in both.
	 */
	private List<String> list = new ArrayList<String>();
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName, add;
	/**
	 * frag names the screen that opened this one and decides which back-stack entry to return to;
	 * listtype goes into every command.
	 */
	private String uid, frag, listtype;
	private ListView model_music;
	private Context context;
	private MicroSmartApplication wa;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;// WiFi设备信息表
	private PopupWindow popupWindow;
	private List<BambooList> bambooLists = new ArrayList<BambooList>();
	private BambooListDao bambooListDao;
	private MyReceiver receiver;
	private View progress_view;
	private JNAction jnAction;
	/**
	 * Selected entries still waiting to be sent to the device.
	 */
	private List<ManageListData> datas = new ArrayList<ManageListData>();
	/**
	 * The batch of up to ten entries being sent now; it is emptied after each send.
	 */
	private List<ManageListData> dataSec = new ArrayList<ManageListData>();
	private JNBase jnBase = new JNBase();
	/**
	 * Set to 1 while a send is pending and back to 0 on success or when leaving.
	 */
	private int sign = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		wa = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.model_musiclist, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
			listtype = bundle.getString("listtype");
			frag = bundle.getString("frag");
		}
		// A receiver left from an earlier view creation is unregistered first, so only one is
		// registered at a time.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		// Listens for broadcasts under the same "ModelMusicListFragment" string that jnControl is
		// given when commands are sent.
		BroadcastUtil.recBroadcast(receiver, context, "ModelMusicListFragment");
		progress_view = LayoutInflater.from(context).inflate(
				R.layout.progress_popup, null);
		// Full-screen popup used as the progress overlay while batches are sent.
		popupWindow = new PopupWindow(progress_view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		wifiDevicesDao = new WifiDevicesDao(context);
		// The device record must exist, because its username and uid are read right away without a
		// null check.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		bambooListDao = new BambooListDao(context);
		jnAction = new JNAction(context);
		bambooLists = bambooListDao.queryAllBambooList(
				wifiDevice.getUsername(), wifiDevice.getUid());
		for (int i = 0; i < bambooLists.size(); i++) {
			list.add(bambooLists.get(i).getTitle());
		}
		initLayout();
		return view;
	}

	private void initLayout() {
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.choose_music);
		add = (TextView) view.findViewById(R.id.add);
		add.setOnClickListener(this);
		model_music = (ListView) view.findViewById(R.id.model_music);
		adapter = new RingingAdapter(context, list);
		model_music.setAdapter(adapter);
		model_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (adapter.isItemSelected(position)) {
					adapter.removeSelected(position);
				} else {
					adapter.addSelected(position);
				}
				adapter.notifyDataSetChanged();
			}
		});
		// Clears any earlier selection and then selects every row, so all songs start out
		// selected.
		adapter.removeselected();
		for (int i = 0; i < list.size(); i++) {
			adapter.addSelected(i);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			// Leaving deletes the cached list for this device and user before popping back.
			bambooListDao.delAllbamboolistByUid(wifiDevice.getUid(),
					wifiDevice.getUsername());
			sign = 0;
			// Opened from BamAddSongListFragment, it pops to the entry named "tag"; otherwise it
			// pops to BamSongsFragment. Flag 0 keeps the named entry on the stack.
			if ("BamAddSongListFragment".equals(frag)) {
				getActivity().getSupportFragmentManager().popBackStack("tag", 0);
			} else {
				getActivity().getSupportFragmentManager().popBackStack(
						"BamSongsFragment", 0);
			}
			break;
		case R.id.add:
			// Selection indices match bambooLists positions, because list was filled from it in
			// the same order.
			for (int i = 0; i < bambooLists.size(); i++) {
				if (adapter.isItemSelected(i)) {
					ManageListData m = new ManageListData();
					m.setResourceType("HimalayaSingle");// HimalayaSingle
					m.setName(bambooLists.get(i).getTitle().trim());// 资源名字
					m.setPath(bambooLists.get(i).getPlay_url_64());// 数据
					m.setDuration(bambooLists.get(i).getDuration());
					datas.add(m);
				}
			}
			int u_id = 0;
			// When SocketModel returns 2 for this device, the session id goes into the command;
			// otherwise 0 is sent.
			if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
				u_id = MicroSmartApplication.getInstance().getSessionId();
			}
			// For example, with 23 entries selected, the first 10 go now and 13 stay in datas.
			// Replies then send 10 and then 3, and the reply after that finds datas empty and
			// finishes.
			if (datas.size() > 10) {
				for (int i = 0; i < 10; i++) {
					dataSec.add(datas.get(i));
				}
				byte[] buf = jnBase.getManageList(wifiDevice.getUid(), u_id, 1,
						listtype, "", 0, 0, dataSec);
				jnAction.jnControl(JsCmdHead.RESMANAGELIST, buf, wifiDevice,
						"ModelMusicListFragment", true, 4);
				// Removing the sent entries leaves only unsent ones for the receiver to continue
				// with.
				for (int i = 0; i < dataSec.size(); i++) {
					datas.remove(dataSec.get(i));
				}
				dataSec.clear();
			} else {
				byte[] buf = jnBase.getManageList(wifiDevice.getUid(), u_id, 1,
						listtype, "", 0, 0, datas);
				jnAction.jnControl(JsCmdHead.RESMANAGELIST, buf, wifiDevice,
						"ModelMusicListFragment", true, 4);
				// Ten or fewer entries go in one command, which leaves datas empty, so the first
				// Success reply finishes.
				datas.clear();
			}
			sign = 1;
			// 显示等待进度条
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 把ROOT容器变为焦点
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		// The back key is consumed here; other keys return false and still reach other handlers.
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-up is handled, so one back press acts once instead of on both down and
				// up.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					// 物理键返回键监听
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// The screen pops to the BamAddSongListFragment entry when opened from
						// there, otherwise to the top entry, and then the cached list is cleared.
						if ("BamAddSongListFragment".equals(frag)) {
							getActivity().getSupportFragmentManager()
									.popBackStack("BamAddSongListFragment", 0);
						} else {
							getActivity().getSupportFragmentManager()
									.popBackStack();
						}
						bambooListDao.delAllbamboolistByUid(
								wifiDevice.getUid(), wifiDevice.getUsername());
						return true;
					}
				}
				return false;
			}
		});
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			if (receData != null) {
				// The byte at index 22 is read as an unsigned status: 0 leads to parsing the
				// payload, 8 shows the out_line toast, and any other value is ignored.
				int status = receData[22] & 0xFF;
				if (status == 0) {
					try {
						// The payload starts at index 22 and runs to the end of the array, length
						// minus 22 bytes.
						int playloadLength = receData.length - 22;
						String ss = StringUtil.bytesToStringSec(receData,
								playloadLength, 22);
						String re = StringUtil.getJSONHead(receData);
						// Only replies whose JSON head equals RESMANAGELIST go on to the status
						// check.
						if (re.equals(JsCmdHead.RESMANAGELIST)) {
							JSONObject object = new JSONObject(ss);
							JSONObject object2 = object
									.getJSONObject("ResManageList");
							String status2 = object2.getString("Status");
							if (status2.equals("Success")) {
								sign = 0;
								// An empty datas means the last batch was acknowledged, so the
								// cache is cleared and the screen returns to BamSongsFragment.
								if (datas.size() == 0) {
									bambooListDao.delAllbamboolistByUid(
											wifiDevice.getUid(),
											wifiDevice.getUsername());
									getActivity()
											.getSupportFragmentManager()
											.popBackStack("BamSongsFragment", 0);
									PopupWindowUtil.disPopup(popupWindow);
								} else {
									// The next batch takes at most the first ten remaining
									// entries, the same cap used when add is pressed.
									if (datas.size() > 10) {
										for (int i = 0; i < 10; i++) {
											dataSec.add(datas.get(i));
										}
									} else {
										for (int i = 0; i < datas.size(); i++) {
											dataSec.add(datas.get(i));
										}
									}
									int u_id = 0;
									if (SocketModel.getModel(context,
											wifiDevice.getUid()) == 2) {
										u_id = MicroSmartApplication
												.getInstance().getSessionId();
									}
									byte[] buf = jnBase.getManageList(
											wifiDevice.getUid(), u_id, 1,
											listtype, "", 0, 0, dataSec);
									jnAction.jnControl(JsCmdHead.RESMANAGELIST,
											buf, wifiDevice,
											"ModelMusicListFragment", true, 4);
									for (int i = 0; i < dataSec.size(); i++) {
										datas.remove(dataSec.get(i));
									}
									dataSec.clear();
								}
							} else {
								// A non-Success status only shows a toast, and no further batch is
								// sent for this reply.
								ToastUtil.showToast(context, R.string.add_fail);
							}
						}
					} catch (Exception e) {
						// JSON errors, such as a missing ResManageList or Status key, are printed
						// and the reply is dropped.
						e.printStackTrace();
					}

				} else if (status == 8) {
					ToastUtil.showToast(context, R.string.out_line);
				}
			} else {
				// A broadcast without receData only closes the progress popup.
				PopupWindowUtil.disPopup(popupWindow);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			// Unregistering here matches the registration made in onCreateView.
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		System.gc();
	}

}
