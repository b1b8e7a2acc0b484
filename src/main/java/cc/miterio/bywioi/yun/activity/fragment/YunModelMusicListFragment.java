/*
 * Lets the user pick entries from a locally saved Child or Sleep list and send them to the device
 * as a managed resource list. onCreateView reads listtype and uid, loads the device and the
 * matching saved entries, and shows their titles with every row preselected. Tapping add builds
 * one ManageListData per selected row, sends it through jnAction under RESMANAGELIST and shows a
 * full-screen progress popup. MyReceiver handles the device's reply: on Success it clears the
 * local bamboo list and the saved entries, notifies the music screen and leaves. When the view is
 * destroyed the saved entries of that type are cleared as well.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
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
import cc.miterio.bywioi.yun.himalayas.bo.ChildList;
import cc.miterio.bywioi.yun.himalayas.bo.SleepList;
import cc.miterio.bywioi.yun.himalayas.dao.ChildListDao;
import cc.miterio.bywioi.yun.himalayas.dao.SleepListDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class YunModelMusicListFragment extends Fragment implements View.OnClickListener {
	private Context context;
	private ImageButton ivTitleBtnLeft;// 返回按钮
	private TextView ivTitleName;
	private View view, progress_view;
	private PopupWindow popupWindow;
	private ListView model_music;
	private RingingAdapter adapter;
	private String uid,listtype;
	private List<BambooList> bambooLists = new ArrayList<BambooList>();
	private List<ManageListData> datas = new ArrayList<ManageListData>();
	private JNAction jnAction;
	private MicroSmartApplication application;
	private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiDevice;
	private TextView add;
	private JNBase jnBase=new JNBase();
	private BambooListDao bambooListDao;
	/**
	 * Titles shown by the adapter, built in the same order as childLists or sleepLists, so row i
	 * maps to index i of that list.
	 */
	private List<String> list=new ArrayList<String>();
	/**
	 * Set to 1 once a list has been sent; onDestroyView uses it to decide whether to broadcast a
	 * reload to the activity screen.
	 */
	private int sign=0;
	private ChildListDao childListDao;
	private List<ChildList> childLists=new ArrayList<ChildList>();
	private SleepListDao sleepListDao;
	private List<SleepList> sleepLists=new ArrayList<SleepList>();
	private MyReceiver receiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		application=MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.model_musiclist, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
			listtype= bundle.getString("listtype");

		}
		// A receiver left from an earlier view of this fragment is unregistered first, so only one
		// stays registered.
		if(receiver!=null){
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver=null;
		}
		receiver =new MyReceiver();
		// Registered under the same text that onClick passes to jnControl.
		BroadcastUtil.recBroadcast(receiver, context,"YunModelMusicListFragment");
		progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
		// Full-screen popup shown while a send waits for its reply; MyReceiver dismisses it.
		popupWindow = new PopupWindow(progress_view);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		wifiDevicesDao = new WifiDevicesDao(context);
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, application.getU_id());
		childListDao=new ChildListDao(context);
		sleepListDao=new SleepListDao(context);
		bambooListDao=new BambooListDao(context);
		jnAction=new JNAction(context);
		// Any other listtype, or none, leaves list empty.
		if (listtype!=null) {
			if (listtype.equals("Child")) {
				childLists=childListDao.queryAllChildList(wifiDevice.getUsername(), wifiDevice.getUid());
				for (int i = 0; i < childLists.size(); i++) {
					list.add(childLists.get(i).getTitle());
				}
			}else if (listtype.equals("Sleep")) {
				sleepLists=sleepListDao.queryAllSleepList(wifiDevice.getUsername(), wifiDevice.getUid());
				for (int i = 0; i < sleepLists.size(); i++) {
					list.add(sleepLists.get(i).getTitle());
				}
			}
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
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// A tap toggles the row's selection.
				if (adapter.isItemSelected(position)) {
					adapter.removeSelected(position);
				} else {
					adapter.addSelected(position);
				}
				adapter.notifyDataSetChanged();
			}
		});
		// Selections are cleared and then every row is selected, so the screen opens fully
		// checked; three saved titles give selections 0, 1 and 2.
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
			getFragmentManager().popBackStack();
			break;
		case R.id.add:
			// Index i of childLists matches adapter row i because list was built from childLists
			// in order.
			if (listtype.equals("Child")) {
				for (int i = 0; i < childLists.size(); i++) {
					if (adapter.isItemSelected(i)) {
						ManageListData manageListData=new ManageListData();
						manageListData.setResourceType("HimalayaSingle");
						manageListData.setName(childLists.get(i).getTitle().trim());
						manageListData.setPath(childLists.get(i).getPlay_url_64());
						manageListData.setDuration(childLists.get(i).getDuration());
						datas.add(manageListData);
					}	
				}
				// sessionId stays 0 unless SocketModel reports 2 for this device; in that case the
				// application's session id is used.
				int sessionId=0;
				if (SocketModel.getModel(context, wifiDevice.getUid())==2) {
					sessionId=MicroSmartApplication.getInstance().getSessionId();
				}
				byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 1, "Child", "",0,0, datas);
				jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "YunModelMusicListFragment",true,4);
				// sign is set right after the send, so leaving the screen later broadcasts a
				// reload even if no reply arrived.
				sign=1;
			}else if (listtype.equals("Sleep")) {
				for (int i = 0; i < sleepLists.size(); i++) {
					if (adapter.isItemSelected(i)) {
						ManageListData manageListData=new ManageListData();
						manageListData.setResourceType("");
						manageListData.setResourceType("HimalayaSingle");
						manageListData.setName(sleepLists.get(i).getTitle().trim());
						manageListData.setPath(sleepLists.get(i).getPlay_url_64());
						manageListData.setDuration(sleepLists.get(i).getDuration());
						datas.add(manageListData);
					}	
				}
				int sessionId=0;
				if (SocketModel.getModel(context, wifiDevice.getUid())==2) {
					sessionId=MicroSmartApplication.getInstance().getSessionId();
				}
				byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 1, "Sleep", "",0,0, datas);
				jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice, "YunModelMusicListFragment",true,4);
				sign=1;
			}
			// datas is cleared after the command is built, so a second tap starts empty and
			// resends the current selection.
			datas.clear();
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Saved entries of this type are deleted whenever the view is destroyed, whether or not
		// anything was sent; the activity reload broadcast goes out only when sign is 1.
		if (listtype.equals("Child")) {
			childListDao.delAllChildListByUid(wifiDevice.getUid(), wifiDevice.getUsername());
			if (sign==1) {
				Intent intent2=new Intent("ChildMusicActivity");
				intent2.putExtra("value", 1);
				BroadcastUtil.sendBroadcast(context, intent2);
			}
		}else if (listtype.equals("Sleep")) {
			sleepListDao.delAllSleepListByUid(wifiDevice.getUid(), wifiDevice.getUsername());
			if (sign==1) {
				Intent intent2=new Intent("SleepMusicSecActivity");
				intent2.putExtra("value", 1);
				BroadcastUtil.sendBroadcast(context, intent2);
			}
		}

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver=null;
		}
		System.gc();
	}
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			// A broadcast without receData only dismisses the popup.
			if (receData != null) {
				PopupWindowUtil.disPopup(popupWindow);
				// The status sits in byte 22: 0 parses the reply, 8 shows the offline toast, and
				// any other value only closes the popup.
				int status = receData[22]&0xff;
				if (status==0) {
					try {
						// playloadLength counts the bytes from index 22 to the end; a 122-byte
						// reply gives 100, which is passed with offset 22.
						int playloadLength=receData.length-22;
						String ss = StringUtil.bytesToStringSec(receData, playloadLength, 22);
						String re=StringUtil.getJSONHead(receData);
						// Only a RESMANAGELIST reply is handled; other heads are ignored.
						if (re.equals(JsCmdHead.RESMANAGELIST)) {
							JSONObject object=new JSONObject(ss);
							JSONObject jsonObject=object.getJSONObject("ResManageList");
							if (jsonObject.getString("Status").equals("Success")) {
								// On Success the local bamboo list is cleared along with the saved
								// entries of this type, and the matching music fragment is told to
								// reload.
								bambooListDao.delAllbamboolistByUid(wifiDevice.getUid(), wifiDevice.getUsername());
								if (listtype.equals("Child")) {
									childListDao.delAllChildListByUid(wifiDevice.getUid(), wifiDevice.getUsername());
									Intent intent2=new Intent("ChildMusicFragment");
									intent2.putExtra("value", 1);
									BroadcastUtil.sendBroadcast(context, intent2);
								}else if (listtype.equals("Sleep")) {
									sleepListDao.delAllSleepListByUid(wifiDevice.getUid(), wifiDevice.getUsername());
									Intent intent2=new Intent("SleepMusicFragment");
									intent2.putExtra("value", 1);
									BroadcastUtil.sendBroadcast(context, intent2);
								}
								// Leaving this screen runs onDestroyView, which with sign 1 also
								// sends the activity broadcast.
								getActivity().getSupportFragmentManager().popBackStack();
							}else{
								ToastUtil.showToast(context, R.string.add_fail);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if (status==8) {
					ToastUtil.showToast(context, R.string.out_line);
				}
			}else{
				PopupWindowUtil.disPopup(popupWindow);
			}
		}

	}
}
