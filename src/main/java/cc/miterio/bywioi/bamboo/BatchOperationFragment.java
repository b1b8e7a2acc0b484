/*
 * Shows a paged, multi-select list of resource entries for one device and title, fetched with a
 * socket command. Selected rows can be handed to AddMusicToListFragment or sent back in a delete
 * command. Queries go out through JNAction tagged "BatchOperationFragment". Replies arrive as
 * broadcasts to MyReceiver, which parses the JSON payload, appends rows to datas and posts to
 * handler to refresh the adapter. The flags isCheckAll and checkAll are set as opposites at every
 * assignment; together they drive the right title button's text and whether a delete is sent as
 * "All" or "Single". The receiver is registered in onCreateView, before onResume sends the first
 * query.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.adapter.BatchOperationAdapter;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.bo.ManageListData;
import cc.miterio.bywioi.zlistview.ZListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量操作页
 *
 */
public class BatchOperationFragment extends Fragment implements View.OnClickListener{
	
	/**上下文**/
	private Context context;
	/**根view*/
	private View view;
	private View customView;
	private PopupWindow popupwindow;
	/**
	 * Pull-to-load list; its load-more listener advances page and asks for the next batch.
	 */
	private ZListView music_lv;
	private BatchOperationAdapter adapter;
	/**应用全局变量**/
	private MicroSmartApplication wa;
	private WifiDevicesDao wifiDevicesDao;
	/**
	 * Looked up by uid and the current user id. Every query, delete and add-to-list bundle reads
	 * its uid.
	 */
	private WifiDevices wifiDevice;
	/**socket数据操作**/
	private JNBase jnBase=new JNBase();
	private JNAction jnAction;
	/**
	 * Registered in onCreateView and unregistered in onDestroy.
	 */
	private MyReceiver receiver;
	/**总页数**/
	private int TotalPage;
	/**搜索页数**/
	private int page = 1;
	/**
	 * Rows on screen, handed to the adapter. Replies append to it in place, then the adapter is
	 * refreshed with notifyDataSetChanged.
	 */
	private List<ManageListData> datas=new ArrayList<ManageListData>();
	/**
	 * Rebuilt from the selected rows on each add-to-list or delete press.
	 */
	private List<ManageListData> listDatas=new ArrayList<ManageListData>();
	private String uid;
	private String title;
	
	private TextView ivTitleName;//标题名称
	private ImageButton ivTitleBtnLeft;//标题左侧按钮
	private TextView titleleft;//标题左侧按钮
	private ImageButton ivTitleBtnRight;//标题右侧按钮
	private TextView right;//标题右侧按钮
	private LinearLayout addToList, bottomdelete;
	/**
	 * isCheckAll true means the next press of the right button selects every row. checkAll true
	 * means every row is selected.
	 */
	private boolean isCheckAll = true, checkAll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		wa=MicroSmartApplication.getInstance();
	}
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.batchoperation,null);
		Bundle bundle=getArguments();
		if(bundle!=null){
			uid=bundle.getString("uid");
			title=bundle.getString("title");
		}
		// Drops any receiver left from an earlier view before registering a fresh one under the
		// same tag string that jnControl is given below.
		if(receiver!=null){
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, "BatchOperationFragment");
		jnAction=new JNAction(context);
		customView = LayoutInflater.from(context).inflate(R.layout.cancel_dialog, null);
		// 创建PopupWindow对象
		popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		wifiDevicesDao=new WifiDevicesDao(context);
		wifiDevice=wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		initLayout();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A page is requested on resume only while no rows are loaded. Rows come back through MyReceiver.
		if (datas.isEmpty()) {
			loadMoreData();
		}
	}

	/**
	 * 初始化布局
	 */
	private void initLayout(){
		addToList = (LinearLayout) view.findViewById(R.id.addToList);
		addToList.setOnClickListener(this);
		bottomdelete = (LinearLayout) view.findViewById(R.id.bottomdelete);
		bottomdelete.setOnClickListener(this);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.batchoperation);
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setVisibility(View.GONE);
		titleleft = (TextView) view.findViewById(R.id.titleleft);
		titleleft.setVisibility(View.VISIBLE);
		titleleft.setText(R.string.cancel);
		titleleft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);
		right = (TextView) view.findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.check_all);
		right.setOnClickListener(this);
		music_lv = (ZListView) view.findViewById(R.id.bammySong);
		adapter = new BatchOperationAdapter(context, datas);
		music_lv.setPullLoadEnable(true);
		music_lv.setAdapter(adapter);
		music_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
            	// Tapping toggles a row. Removing one row ends the all-selected state. Adding the
            	// last unselected row makes the count equal datas.size(): with 6 rows and 5
            	// selected, tapping the sixth gives 6 == 6, and the button switches to cancel-all.
            	if (adapter.isItemSelected(position)) {
					adapter.removeSelected(position);
					if (checkAll) {
						checkAll = false;
						isCheckAll = true;
						right.setText(R.string.check_all);
					}
				} else {
					adapter.addSelected(position);
					if(adapter.getSeleteds() == datas.size()){
						checkAll = true;
						isCheckAll = false;
						right.setText(R.string.cannelAllChoose);
					}
				}
            	adapter.notifyDataSetChanged();
            }
        });
		// Clears any selection the adapter holds before rows load.
		adapter.removeselected();
		music_lv.setXListViewListener(new ZListView.IXListViewListener() {

            @Override
            public void onLoadMore() {
            	// Waits one second before deciding. Both branches end with stopLoadMore, so the
            	// list footer is always reset.
            	handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
						// With TotalPage 3: on page 3 only the toast shows; on page 2 page becomes
						// 3 and a request goes out. New rows arrive unselected, so the
						// all-selected state is reset.
						if (page >= TotalPage) {
							ToastUtil.showToast(context, R.string.noMoreDate);
						} else {
							page++;
							loadMoreData();
							checkAll = false;
							isCheckAll = true;
							right.setText(R.string.check_all);
						}
                        music_lv.stopLoadMore();
                    }
                },1000);
            }
        });
         
	}
	
	/**
     * 下拉加载
     */
    private void loadMoreData(){
    	// No query is sent without a title. The reply comes later through MyReceiver, not as a
    	// return value.
    	if (title != null) {
			// Uses the application session id only when SocketModel reports mode 2 for this
			// device, otherwise 0.
			int sessionId = 0;
			if(SocketModel.getModel(context, wifiDevice.getUid()) == 2){
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			byte[] jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 4, title, "", page, 6, datas);
			jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice,"BatchOperationFragment", true, 4);
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right:
			// Select-all clears the selection and then adds every index, so the selection ends up
			// exactly 0..datas.size()-1.
			if(isCheckAll){
				adapter.removeselected();
				for (int i = 0; i < datas.size(); i++) {
					adapter.addSelected(i);
					adapter.notifyDataSetChanged();
				}
				isCheckAll = false;
				checkAll = true;
				right.setText(R.string.cannelAllChoose);
			}else{
				adapter.removeselected();
				adapter.notifyDataSetChanged();
				isCheckAll = true;
				checkAll = false;
				right.setText(R.string.check_all);
			}
			break;
		case R.id.titleleft:
			getFragmentManager().popBackStack();
			break;
		case R.id.addToList:
			// Copies the type, name, path and duration of each selected row into new objects.
			listDatas = new ArrayList<ManageListData>();
			for (int i = 0; i < datas.size(); i++) {
				if (adapter.isItemSelected(i)) {
					ManageListData data = new ManageListData();
					data.setResourceType(datas.get(i).getResourceType());
					data.setName(datas.get(i).getName());
					data.setPath(datas.get(i).getPath());
					data.setDuration(datas.get(i).getDuration());
					listDatas.add(data);
				}
			}
			// With nothing selected, only a toast is shown and no page opens.
			if (listDatas.size() == 0) {
				ToastUtil.showToast(context,
						getString(R.string.chooseMusic));
				break;
			}
			AddMusicToListFragment second = new AddMusicToListFragment();
			Bundle bundle = new Bundle();
			bundle.putString("uid", wifiDevice.getUid());
			bundle.putString("frag", "BatchOperationFragment");
			bundle.putString("title", title);
			// The bundle holds a one-element list whose only element is listDatas.
			ArrayList list = new ArrayList();
			list.add(listDatas);
			bundle.putParcelableArrayList("data", list);
			second.setArguments(bundle);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// add (not replace) keeps this page underneath, so going back returns to it.
			ft.add(R.id.id_content, second);
			ft.addToBackStack("AddMusicToListFragment");
			ft.commit();
			break;
		case R.id.bottomdelete:
			// For delete, each copied row's resource type is set to the fixed string
			// "HimalayaSingle" rather than to the row's own value.
			listDatas = new ArrayList<ManageListData>();
			for (int i = 0; i < datas.size(); i++) {
				if (adapter.isItemSelected(i)) {
					ManageListData manageListData = new ManageListData();
					manageListData.setResourceType("HimalayaSingle");
					manageListData.setName(datas.get(i).getName());
					manageListData.setPath(datas.get(i).getPath());
					manageListData.setDuration(datas.get(i).getDuration());
					listDatas.add(manageListData);
				}
			}
			if(listDatas.size() == 0){
				ToastUtil.showToast(context, getString(R.string.chooseMusic));
				break;
			}
			int sessionId = 0;
			if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			byte[] jn;
			// checkAll selects the "All" mode string, otherwise "Single"; the page arguments are
			// 0.
			if (checkAll) {
				jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 3, title, "All", 0, 0, listDatas);
			}else {
				jn = jnBase.getManageList(wifiDevice.getUid(), sessionId, 3, title, "Single", 0, 0, listDatas);
			}
			// When the reply reports OperateType "Delete" with Status "Success", MyReceiver pops
			// this page.
			jnAction.jnControl(JsCmdHead.RESMANAGELIST, jn, wifiDevice,
					"BatchOperationFragment", true, 4);
			popupwindow.dismiss();
			listDatas.clear();
			break;
		}
	}
	
	/**
	 * Handles only flag 1016 with a non-null packet whose byte at offset 22, read as unsigned, is
	 * 0. It parses the JSON after that offset and acts on Success replies to RESMANAGELIST: Query
	 * appends rows, Delete leaves the page.
	 */
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context c, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			intent.getIntExtra("value", -1);

			if (flag == 1016) {
				if (receData !=null) {
					int status = (((int) receData[22]) & 0x000000FF);
					if (status == 0) {
						try {
							JSONObject jsonObject = null;
							// The payload is read from offset 22 to the end: a 100-byte packet
							// gives 78 bytes.
							int playloadLength = receData.length - 22;
							String ss = StringUtil.bytesToStringSec(receData,
									playloadLength, 22);
							jsonObject = new JSONObject();
							jsonObject = new JSONObject(ss);
							// The command name comes from the packet header and must equal
							// RESMANAGELIST.
							String re = StringUtil.getJSONHead(receData);
							if (re.equals(JsCmdHead.RESMANAGELIST)) {
								jsonObject = jsonObject
										.getJSONObject("ResManageList");
								if (jsonObject.getString("Status").equals(
										"Success")) {
									if (jsonObject.getString("OperateType")
											.equals("Query")) {
										TotalPage = jsonObject
												.getInt("TotalPage");
										// In org.json, JSONObject.NULL.equals(null) is true, so a
										// JSON null PageData skips the loop.
										if (!jsonObject.get("PageData").equals(
												null)) {
											JSONArray order = (JSONArray) jsonObject
													.get("PageData");
											if (order != null
													&& order.length() > 0) {
												for (int i = 0; i < order
														.length(); i++) {
													// getString throws JSONException for a missing R, P,
													// T or N key, and the catch below ends parsing at
													// that row.
													JSONObject oo = order
															.getJSONObject(i);
													ManageListData manageListData = new ManageListData();
													if (oo.getString("R") != null) {
														manageListData
																.setResourceType(oo
																		.getString("R"));
													}
													if (oo.getString("P") != null) {
														manageListData
																.setPath(oo.getString("P"));
													}
													if (oo.getString("T") != null) {
														// T must be a decimal integer string: "215" gives a
														// duration of 215.
														manageListData
																.setDuration(Integer
																		.parseInt(String
																				.valueOf(oo.getString("T"))));
													}
													if (oo.getString("N") != null) {
														// Every ".mp3" is removed from the name ("song.mp3"
														// becomes "song"). Other names are only trimmed.
														if (oo.getString("N")
																.contains(
																		".mp3")) {
															String name = oo
																	.getString(
																			"N")
																	.replace(
																			".mp3",
																			"");
															manageListData
																	.setName(name);
														} else {
															manageListData.setName(oo.getString("N").trim());
														}
													}
													datas.add(manageListData);
												}
												// arg1 0 asks the handler to refresh the list.
												Message message = new Message();
												message.arg1 = 0;
												handler.sendMessage(message);
												return;
											}
										}
									}else if (jsonObject.getString("OperateType")
											.equals("Delete")) {
										getFragmentManager().popBackStack();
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
	
	/**
	 * Acts on arg1: 0 refreshes the list; 1 removes the first entry of listDatas from datas by
	 * equals; 2 empties datas, resets page to 1 and queries again.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1 == 0)
				adapter.notifyDataSetChanged();
			else if(msg.arg1 == 1){
				if(listDatas.size() != 0){
					datas.remove(listDatas.get(0));
					adapter.notifyDataSetChanged();
					listDatas.clear();
				}
			}else if(msg.arg1 == 2){
				datas.removeAll(datas);
				page = 1;
				loadMoreData();
			}
		}
	};
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered before the handler is nulled, so no new broadcast can post
		// to it.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			// Also drops any pending one-second load-more runnable posted by the list listener.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		System.gc();
	}
	
}
