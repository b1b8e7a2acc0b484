/*
 * Shows a device's cached child or sleep audio titles as a multi-select list, all preselected, and
 * sends the chosen tracks to the device as a resource-manage-list command. initView reads the
 * type, caller name and device from the intent, loads titles from the matching DAO and registers a
 * receiver before initLayout builds the list. The add button builds ManageListData entries from
 * the selected positions and sends them through JNAction. The receiver parses the reply and, on
 * "Success", clears the cached rows, notifies the caller by broadcast and finishes. The sign field
 * links the send step to onDestroy, which deletes the cache and notifies the caller if no
 * successful reply has done so.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.activity.adapter.RingingAdapter;
import cc.miterio.bywioi.yun.bo.ManageListData;
import cc.miterio.bywioi.yun.himalayas.bo.ChildList;
import cc.miterio.bywioi.yun.himalayas.bo.SleepList;
import cc.miterio.bywioi.yun.himalayas.dao.ChildListDao;
import cc.miterio.bywioi.yun.himalayas.dao.SleepListDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ModelMusicListActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	private ListView model_music;// 音频列表
	private TextView add;// 添加
	private MyReceiver receiver;
	private Context context;
	private RingingAdapter adapter;
	private ImageButton ivTitleBtnLeft;// 左按钮
	private TextView ivTitleName;// Title
	/**
	 * childLists and sleepLists hold the rows whose titles fill list in the same order, so adapter
	 * position i indexes the same track in whichever of these lists matches type.
	 */
	private List<ChildList> childLists = new ArrayList<ChildList>();
	private ChildListDao childListDao;
	private List<SleepList> sleepLists = new ArrayList<SleepList>();
	private SleepListDao sleepListDao;
	private JNAction jnAction;
	private WifiDevices wifiDevices;
	/**
	 * Selected tracks collected for one send; cleared after each tap on add so a second tap does
	 * not resend the earlier entries.
	 */
	private List<ManageListData> datas = new ArrayList<ManageListData>();
	private String type;
	private List<String> list = new ArrayList<String>();
	private JNBase jnBase = new JNBase();
	/**
	 * Set to 1 once a list has been sent and back to 0 when the reply handler has already notified
	 * the caller; onDestroy reads it.
	 */
	private int sign = 0;
	/**
	 * Name of the calling screen from the intent extra; null picks the ChildMusicActivity or
	 * SleepMusicSecActivity broadcast, "MusicListingActivity" picks that action with flag, value
	 * and type extras.
	 */
	private String activity = null;
	
	
	@Override
	protected int getContentViewID() {
		return R.layout.model_musiclist;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		type = getIntent().getStringExtra("type");
		activity = getIntent().getStringExtra("activity");
		wifiDevices = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		childListDao = new ChildListDao(context);
		sleepListDao = new SleepListDao(context);
		jnAction = new JNAction(context);
		// 注册广播
		receiver = new MyReceiver();
		// Registered under the action "ModelMusicListActivity", the same name later passed to
		// jnControl, so replies to this screen's commands can reach MyReceiver.
		BroadcastUtil.recBroadcast(receiver, context, "ModelMusicListActivity");
		// When type is null or neither "child" nor "sleep", list stays empty and the screen shows
		// no rows. For the two known types, wifiDevices must be present, since its username and
		// uid key the query.
		if(type!=null){
			if(type.equals("child")){
				childLists = childListDao.queryAllChildList(wifiDevices.getUsername(),wifiDevices.getUid());
				for(int i=0;i<childLists.size();i++){
					list.add(childLists.get(i).getTitle());
				}
			}else if(type.equals("sleep")){
				sleepLists = sleepListDao.queryAllSleepList(wifiDevices.getUsername(),wifiDevices.getUid());
				for(int i=0;i<sleepLists.size();i++){
					list.add(sleepLists.get(i).getTitle());
				}
			}
		}
		initLayout();
	}
	
	public void initLayout(){
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);

		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.choose_music);
		
		add = (TextView) findViewById(R.id.add);
		add.setOnClickListener(this);
		
		model_music = (ListView) findViewById(R.id.model_music);
		adapter = new RingingAdapter(context, list);
		model_music.setAdapter(adapter);
		model_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Toggles the row: tapping a selected row deselects it, and tapping an
					// unselected row selects it.
					if (adapter.isItemSelected(position)) {
						adapter.removeSelected(position);
						
					} else {
						adapter.addSelected(position);
					}
					adapter.notifyDataSetChanged();
				}
		});
		// Clears any previous selection, then marks every row so all titles start selected; with
		// three titles, positions 0, 1 and 2 are selected.
		adapter.removeselected();
		for (int i = 0; i < list.size(); i++) {  // 默认全部选中
			adapter.addSelected(i);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			// Back discards the cached rows for this device's uid and username before leaving;
			// onDestroy deletes them again.
			if (type.equals("child")) {
				childListDao.delAllChildListByUid(wifiDevices.getUid(),wifiDevices.getUsername());
			}else if (type.equals("sleep")){
				sleepListDao.delAllSleepListByUid(wifiDevices.getUid(),wifiDevices.getUsername());
			}
			finish();
			break;
		case R.id.add:
			if (type.equals("child")) {
				// Walks the track list rather than the adapter, relying on both having the same
				// order and size.
				for (int i = 0; i < childLists.size(); i++) {
					if (adapter.isItemSelected(i)) {
						ManageListData manageListData = new ManageListData();
						manageListData.setResourceType("HimalayaSingle");
						manageListData.setName(childLists.get(i).getTitle().trim());
						manageListData.setPath(childLists.get(i).getPlay_url_64());
						manageListData.setDuration(childLists.get(i).getDuration());
						datas.add(manageListData);
					}
				}
				// The session id comes from the application only when SocketModel reports mode 2
				// for this uid; otherwise 0 is sent.
				int sessionId = 0;
				if(SocketModel.getModel(context, wifiDevices.getUid())==2){
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				// Builds the command bytes for category "Child"; the reply arrives later as a
				// broadcast handled by MyReceiver.
				byte[] jn = jnBase.getManageList(wifiDevices.getUid(), sessionId, 1, "Child", "", 0, 0, datas);
				jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevices, "ModelMusicListActivity", true, 4);
				sign = 1;
			}else if (type.equals("sleep")) {
				for (int i = 0; i < sleepLists.size(); i++) {
					if (adapter.isItemSelected(i)) {
						ManageListData manageListData = new ManageListData();
						manageListData.setResourceType("");
						manageListData.setResourceType("HimalayaSingle");
						manageListData.setName(sleepLists.get(i).getTitle().trim());
						manageListData.setPath(sleepLists.get(i).getPlay_url_64());
						manageListData.setDuration(sleepLists.get(i).getDuration());
						datas.add(manageListData);
					}
				}
				int sessionId = 0;
				if(SocketModel.getModel(context, wifiDevices.getUid())==2){
					sessionId = MicroSmartApplication.getInstance().getSessionId();
				}
				// Same as the child branch, but with category "Sleep".
				byte[] jn = jnBase.getManageList(wifiDevices.getUid(),sessionId,1, "Sleep", "", 0, 0, datas);
				jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevices, "ModelMusicListActivity", true, 4);
				sign = 1;
			}
			datas.clear();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (type.equals("child")) {
			childListDao.delAllChildListByUid(wifiDevices.getUid(), wifiDevices.getUsername());
			// The notification is sent whenever a list was sent and the reply handler has not
			// already sent it. If "activity" is set to anything other than "MusicListingActivity",
			// nothing is sent.
			if (sign == 1) {
				if(activity!=null){
					if(activity.equals("MusicListingActivity")){
						Intent intent2 = new Intent("MusicListingActivity");
						intent2.putExtra("flag", 0);
						intent2.putExtra("value", 1);
						intent2.putExtra("type", "Child");
						BroadcastUtil.sendBroadcast(context, intent2);
					}
				}else{
					Intent intent2 = new Intent("ChildMusicActivity");
					intent2.putExtra("value", 1);
					BroadcastUtil.sendBroadcast(context, intent2);
				}
			}
		}else if (type.equals("sleep")) {
			sleepListDao.delAllSleepListByUid(wifiDevices.getUid(), wifiDevices.getUsername());
			if (sign == 1) {
				if(activity!=null){
					if(activity.equals("MusicListingActivity")){
						Intent intent2 = new Intent("MusicListingActivity");
						intent2.putExtra("flag", 0);
						intent2.putExtra("value", 1);
						intent2.putExtra("type", "Sleep");
						BroadcastUtil.sendBroadcast(context, intent2);
					}
				}else{
					Intent intent2 = new Intent("SleepMusicSecActivity");
					intent2.putExtra("value", 1);
					BroadcastUtil.sendBroadcast(context, intent2);
				}
			}
		}
		// Unregistering here keeps the receiver from firing after the screen is gone.
		BroadcastUtil.unregisterBroadcast(receiver, context);
		AppManager.getAppManager().finishActivity(this);
	}
	
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only replies with flag 1016 and non-null data are handled; the byte at index 22 is
			// the status, and 0 means the JSON body that follows is parsed.
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			if (flag == 1016 && receData != null) {
				int status = (receData[22] & 0xff);
				if (status == 0) {
					try {
						// The body is read from offset 22 to the end, so a 100-byte reply gives 78
						// bytes of JSON text.
						int playloadLength = receData.length - 22;
						String ss = StringUtil.bytesToStringSec(receData, playloadLength, 22);
						String re = StringUtil.getJSONHead(receData);
						// Replies to other commands arriving on the same action are ignored.
						if(re.equals(JsCmdHead.RESMANAGELIST)){
							JSONObject jsonObject =  new JSONObject(ss);
							String result = jsonObject.getJSONObject("ResManageList").getString("Status");
							// Any status other than "Success" shows the add_fail toast and leaves
							// the screen open, so the user can tap add again.
							if(result.equals("Success")){
								if(type.equals("child")){
									childListDao.delAllChildListByUid(wifiDevices.getUid(), wifiDevices.getUsername());
									if(activity!=null){
										if(activity.equals("MusicListingActivity")&&activity!=null){
											Intent intent2 = new Intent("MusicListingActivity");
											intent2.putExtra("flag", 0);
											intent2.putExtra("value", 1);
											intent2.putExtra("type", "Child");
											BroadcastUtil.sendBroadcast(context, intent2);
										}
									}else{
										Intent intent2 = new Intent("ChildMusicActivity");
										intent2.putExtra("value", 1);
										BroadcastUtil.sendBroadcast(context, intent2);
									}
									// finish() leads to onDestroy, which deletes the rows again;
									// sign is reset so it does not send the notification again.
									sign = 0;
									finish();
								}else if(type.equals("sleep")){
									sleepListDao.delAllSleepListByUid(wifiDevices.getUid(), wifiDevices.getUsername());
									if(activity!=null){
										if(activity.equals("MusicListingActivity")){
											Intent intent2 = new Intent("MusicListingActivity");
											intent2.putExtra("flag", 0);
											intent2.putExtra("value", 1);
											intent2.putExtra("type", "Sleep");
											BroadcastUtil.sendBroadcast(context, intent2);
										}
									}else{
										Intent intent2 = new Intent("SleepMusicSecActivity");
										intent2.putExtra("value", 1);
										BroadcastUtil.sendBroadcast(context, intent2);
									}
									sign = 0;
									finish();
								}
							}else{
								ToastUtil.showToast(context, R.string.add_fail);
							}
						}
					} catch (Exception e) {
						// Parse errors, including a missing ResManageList object, are printed and
						// otherwise ignored.
						e.printStackTrace();
					}
				}else if(status==8){
					ToastUtil.showToast(context, R.string.out_line);
				}
			}
		}
	}

}
