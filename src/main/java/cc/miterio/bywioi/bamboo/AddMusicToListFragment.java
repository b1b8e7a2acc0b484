/*
 * Lets the user pick one of the device's song lists as the destination for songs chosen on an
 * earlier screen, then sends the add request. onCreateView reads the songs from the arguments,
 * registers MyReceiver under the tag "AddMusicToListFragment", looks up the device and requests
 * the first page of lists. Replies arrive as broadcasts that MyReceiver parses into datalist,
 * after which the handler refreshes the adapter and the count. Tapping a list opens a confirm
 * popup whose OK button sends the songs in datas to that list, and the Add reply closes the
 * screen. Pull-to-load requests further pages until TotalPage is reached.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.adapter.AddMusicToListAdapter;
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
import cc.miterio.bywioi.yun.bo.MySongList;
import cc.miterio.bywioi.zlistview.ZListView;
import cc.miterio.bywioi.zlistview.ZListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMusicToListFragment extends Fragment implements OnClickListener{
	private View view;
	private LinearLayout progress_bar;
	private Context mcontext;
	private View customView;
	private TextView ok;
	private TextView cancel;
	private TextView ivTitleName;
	private TextView titleleft;
	private ImageButton ivTitleBtnLeft;
	private TextView listSize;// 歌曲列表数
	/**
	 * Total from the last QueryList reply, minus one when the list named by title is removed; the
	 * handler shows it in brackets.
	 */
	private int ToTalCount;// 列表总数
	/**
	 * Page count from the last reply; it stays 0 until the first reply arrives, so a load-more
	 * before then only shows the no-more-data toast.
	 */
	private int TotalPage;// 总页数
	private ZListView music_lv;
	private AddMusicToListAdapter adapter;
	private MySongList mylist;
	private ManageListData data;
	/**
	 * Song lists shown in the list view; each QueryList reply appends its page, so pages
	 * accumulate rather than replace each other.
	 */
	private List<MySongList> datalist=new ArrayList<>();
	/**
	 * Songs to be added; filled from the arguments, or for BamSongsFragment from the single data
	 * item when OK is pressed.
	 */
	private List<ManageListData> datas=new ArrayList<>();
	private String uid;
	private String frag;
	private String title;
	private JNAction jnAction;
	private JNBase jnBase=new JNBase();
	/**
	 * Page number sent with each query together with size; it only grows in onLoadMore.
	 */
	private int page=1;
	private int size = 4;
	private PopupWindow popupwindow;
	private MyReceiver receiver;
	private TextView souce_number;
	private MicroSmartApplication wa;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mcontext=getActivity();
		wa=MicroSmartApplication.getInstance();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.bamaddmusic_list, null);
		Bundle bundle=getArguments();
		if(bundle!=null){
			uid=bundle.getString("uid");
			frag=bundle.getString("frag");
			// A batch caller passes its song list as the first element of the parcelable list
			// "data"; any other caller passes one serializable song.
			if(frag.equals("BatchOperationFragment")){
				datas= (List) bundle.getParcelableArrayList("data").get(0);
				title=bundle.getString("title");
			}else{
				data=(ManageListData) bundle.getSerializable("data");
				title=bundle.getString("title");
			}
			
		}
		// The receiver is registered before the first request is sent, so that request's reply can
		// be caught.
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, mcontext,"AddMusicToListFragment");
		jnAction= new JNAction(mcontext);
		customView = LayoutInflater.from(mcontext).inflate(R.layout.cancel_dialog, null);
		popupwindow = new PopupWindow(customView,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
		wifiDevicesDao= new WifiDevicesDao(mcontext);
		// The device is looked up before initLayout and loadMoreData because both read its uid.
		wifiDevice=wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		initLayout();
		loadMoreData();
		return view;
	}
	private void initLayout() {
		progress_bar = (LinearLayout) view.findViewById(R.id.progress_bar);
		souce_number=(TextView) view.findViewById(R.id.souce_number);
		titleleft=(TextView) view.findViewById(R.id.titleleft);
		titleleft.setVisibility(View.VISIBLE);
		titleleft.setText(R.string.cancel);
		titleleft.setOnClickListener(this);
		ivTitleName=(TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.addToList);
		ivTitleBtnLeft=(ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setVisibility(View.GONE);
		adapter=new AddMusicToListAdapter(mcontext, datalist);
		music_lv=(ZListView) view.findViewById(R.id.bammySong);
		music_lv.setPullLoadEnable(true);
		music_lv.setAdapter(adapter);
		music_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 indexes datalist directly, so the tapped position is the chosen destination
				// list.
				mylist=datalist.get(arg2);
				TextView add = (TextView) customView.findViewById(R.id.deleteTitle);
				String sureadd=getActivity().getResources().getString(R.string.sureadd);
				String s = null;
				// The list named "Like" is shown with its localized label in the confirm text.
				if(mylist.getSongname().equals("Like")){
					s=String.format(sureadd, getString(R.string.bamlike));
				}else{
					s=String.format(sureadd,mylist.getSongname());
				}
				add.setText(s);
				 ok = (TextView) customView.findViewById(R.id.ok);
				ok.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A single song is added to datas once; the contains check keeps repeated
						// OK taps from adding the same song again.
						if(data!=null){
							if(frag.equals("BamSongsFragment") && !datas.contains(data)){
								datas.add(data);
							}
						}
						int model = 0;
						// Model 2 puts the app session id in the packet; any other model sends 0.
						if (SocketModel.getModel(mcontext, wifiDevice.getUid()) == 2) {
							model=MicroSmartApplication.getInstance().getSessionId();
						}
						
						// The 1 and the destination name ask for datas to be added to that list;
						// the progress bar stays visible until the Add reply hides it.
						byte[] jnManage = jnBase.getManageList(wifiDevice.getUid(), model, 1, mylist.getSongname(), "", 0, 0, datas);
						jnAction.jnControl(JsCmdHead.RESMANAGELIST, jnManage, wifiDevice, "AddMusicToListFragment",true,4);
						popupwindow.dismiss();
						progress_bar.setVisibility(View.VISIBLE);
					}
				});
				 cancel = (TextView) customView.findViewById(R.id.cancel);
				cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (popupwindow != null && popupwindow.isShowing()) {
							popupwindow.dismiss();
						}
					}
				});
				// Focusable lets the popup take touches and the back key; the isShowing check
				// keeps it from being shown twice.
				popupwindow.setFocusable(true);
				if (popupwindow != null && !popupwindow.isShowing()) {
					popupwindow.showAtLocation(customView, Gravity.CENTER,0, 0);
				}
			}
		});
		music_lv.setXListViewListener(new IXListViewListener() {
			@Override
			public void onLoadMore() {
				// After a 1000 ms delay the next page is requested only while page is below
				// TotalPage. With TotalPage 3, pulls load pages 2 and 3, and the next pull shows
				// the toast. stopLoadMore runs in both cases.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (page >= TotalPage) {
							ToastUtil.showToast(mcontext, R.string.noMoreDate);
						} else {
							page += 1;
							loadMoreData();
						}
						music_lv.stopLoadMore();
					}
				}, 1000);
				}
		});
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// MyReceiver sends a Message whose what is left at 0, which selects case 0.
			int flag = msg.what;
			switch (flag) {
			case 0:
				adapter.notifyDataSetChanged();
				souce_number.setText("("+ToTalCount+")");
				break;
			default:
				break;
			}
		}
	};
	private void loadMoreData() {
		int model = 0;
		// Queries one page of the device's lists with operation 4 and the name "MusicList"; the
		// result comes back through MyReceiver, not as a return value.
		if(SocketModel.getModel
				(mcontext, wifiDevice.getUid())==2){
					model=MicroSmartApplication.getInstance().getSessionId();
				}
		byte[] jnbase = jnBase.getManageListes(wifiDevice.getUid(), model, 4,"MusicList", "", page, size, datalist,"","");
		jnAction.jnControl(JsCmdHead.RESMANAGELIST, jnbase, wifiDevice, "AddMusicToListFragment",true,4);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titleleft:
			getActivity().getSupportFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}
	


	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			intent.getIntExtra("value", -1);
			switch (flag) {
			case 1016:
				if(receData!=null){
				// Byte 22 holds the result flag, and only 0 lets the JSON reply be parsed.
				int resultFlag=((receData[22])&0xff);
				if(resultFlag==0){
					try {
						String s = StringUtil.bytesToStringSec(receData, receData.length-22, 22);
						JSONObject re=new JSONObject();
						JSONObject res=new JSONObject();
						re=new JSONObject(s);
						String result = StringUtil.getJSONHead(receData);
						// The reply is handled only when its header names RESMANAGELIST and its
						// Status is Success.
						if(result.equals(JsCmdHead.RESMANAGELIST)){
							res=re.getJSONObject("ResManageList");
							if(res.getString("Status").equals("Success")){
								if(res.getString("OperateType").equals("QueryList")){
								TotalPage=res.getInt("TotalPage");
								ToTalCount=res.getInt("TotalCount");
								// A JSON null ListData fails this check and an empty array is
								// skipped, so neither refreshes the view.
								if(!res.get("ListData").equals(null)){
									JSONArray JSListData=(JSONArray) res.get("ListData");
									if(JSListData.length()>0){
										for (int i = 0; i < JSListData.length(); i++) {
											JSONObject oo=JSListData.getJSONObject(i);
											MySongList mylist=new MySongList();
											if(oo.getString("L")!=null){
											mylist.setSongname(oo.getString("L"));	
											}
											if(oo.getString("T")!=null){
											mylist.setCount(oo.getString("T"));
											}
											datalist.add(mylist);
										}
										// The list named title is removed at most once per reply,
										// so songs cannot be added to the list they came from.
										if(title!=null){
										for(int i=0;i<datalist.size();i++){
											MySongList myList = datalist.get(i);
											if(myList.getSongname().equals(title)){
												datalist.remove(i);//歌曲移动到那个列表,歌曲列表剪掉那个列表
												ToTalCount=ToTalCount-1;
												break;
						                   }
										   }
										}
										Message message=new Message();
										message.arg1=0;
										handler.sendMessage(message);
									   }
								    }
								}else if(res.getString("OperateType").equals("Add")){//移动到列表
									// isAdded guards getString and getActivity, which need the
									// fragment to be attached.
									if(isAdded()){
										ToastUtil.showToast(context,getString(R.string.irCodeSendSucceed));
										getActivity().getSupportFragmentManager().popBackStack();
										progress_bar.setVisibility(View.GONE);
									}
								}
							}	
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				}else{
					// When the broadcast carries no payload, the progress bar is hidden so the
					// screen is not left waiting.
					progress_bar.setVisibility(View.GONE);
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering the receiver and clearing the handler keep late replies and a pending
		// load-more Runnable from touching views after destroy.
		if(receiver!=null){
			BroadcastUtil.unregisterBroadcast(receiver, null);
			receiver=null;
		}
		if (handler!=null) {
			handler.removeMessages(0);
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
		System.gc();
	}
}
