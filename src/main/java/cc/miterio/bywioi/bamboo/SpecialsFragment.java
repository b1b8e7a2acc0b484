/*
 * Shows a pageable list of albums fetched through the Ximalaya open SDK for one device, marks the
 * ones already stored as subscriptions, and lets the user subscribe or unsubscribe row by row.
 * onCreateView reads the arguments, loads the device and its stored subscriptions, registers a
 * broadcast receiver and issues the first request. The SDK callbacks append rows to the list
 * shared with the adapter and post a message to the main-thread handler, which refreshes the
 * adapter. Pulling up for more raises the page, a broadcast with flag 0 restarts from page 1, and
 * the subscribe listener writes to the local DAO before posting a refresh.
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
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.bo.BambooList;
import cc.miterio.bywioi.bamboo.dao.BambooListDao;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.himalayas.adapter.SpecialesAdapter;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;
import cc.miterio.bywioi.yun.himalayas.bo.Subscibe;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasSubscibeDao;
import cc.miterio.bywioi.zlistview.ZListView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 专辑列表界面
 */
public class SpecialsFragment extends Fragment implements  View.OnClickListener,AdapterView.OnItemClickListener {
	private Context context;
	private ImageView title_back;
	private ImageView title_more;
	private TextView title_content;
	private MicroSmartApplication wa;
	private String uid;
	private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiDevice;
	private String titlename;
	private String deviceType;
	private String FLAG;
	/**
	 * Total reported by the latest successful response; it is compared with count to decide
	 * whether another page exists.
	 */
	private int total_count;
	/**
	 * Rows shared with the adapter, the request callbacks, the receiver and the subscribe
	 * listener; pages are appended, and only a flag-0 broadcast clears it.
	 */
	private List<SpecialCount> list=new ArrayList<SpecialCount>();
	/**
	 * Page number sent with each request, starting at 1; it is raised before a load-more request
	 * and lowered again in onError, so a failed page is asked for again on the next pull.
	 */
	private int page=1;
	private View view;
	/**
	 * Number of rows held after the last non-empty page.
	 */
	private int count;
	private ZListView listView;
	private SpecialesAdapter adapter;
	/**
	 * Runs on the main thread, so adapter updates made from SDK callbacks and popup clicks happen
	 * there; arg1 picks the action: 0 only notifies, 1 hands the list to the adapter again, and 2
	 * does the same and also closes the confirmation popup opened by the unsubscribe path.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				adapter.notifyDataSetChanged();
			}else if(msg.arg1==1){
				adapter.refresh(list);
			}else if(msg.arg1==2){
				adapter.refresh(list);
				PromptPopUtil.getInstance().dismissPop();
			}
		}
	};
	private HimalayasSubscibeDao himalayasSubscibeDao;
	
	/**
	 * Stored subscriptions for the device, used only to set the starting value of each fetched
	 * row; it is read again when a flag-0 broadcast arrives.
	 */
	private List<Subscibe> subscibelist=new ArrayList<Subscibe>();
	private  TelephonyManager tm;  
	private String tmDevice, androidId,tmSerial;  
	private String  uniqueId;
	private SpecialCount specialCount;
	/**
	 * Position of the row whose subscribe control was tapped last; the confirmation callback runs
	 * later and reads it then.
	 */
	private int subscibepos;
	private MyReceiver receiver;
	/**
	 * Chooses the request: 1, 4 and 7 ask by category and tag, 2 asks all categories, 3 and 6 run
	 * the fixed search, and any other value loads nothing; 3 also enables the handoff in
	 * onDestroyView.
	 */
	private int type=0;
	private int category_id=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		wa = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.specialsfragment, null);
		Bundle bundle=this.getArguments();
		if(bundle!=null){
			uid=bundle.getString("uid");
			titlename=bundle.getString("titlename");
			// getInt yields 0 for a missing key, so without arguments no request is sent.
			category_id=bundle.getInt("category_id");
			type=bundle.getInt("type");
			deviceType=bundle.getString("deviceType");
			FLAG=bundle.getString("FLAG");
		}
		bambooListDao=new BambooListDao(context);
		wifiDevicesDao=new WifiDevicesDao(context);
		// wifiDevice is dereferenced without checks from here on, so the uid argument must match a
		// stored device of the current user.
		wifiDevice=wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		himalayasSubscibeDao=new HimalayasSubscibeDao(context);
		subscibelist=himalayasSubscibeDao.queryAllSubscibe(wifiDevice.getUsername(), wifiDevice.getUid());
		// Registration happens on every view creation, so a receiver left from an earlier view of
		// this instance is unregistered first and only one stays registered.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver,context);
			receiver = null;
		}
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver,context, "SpecialsFragment");
		initLayout();
		 tm = (TelephonyManager) getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);  
	      
   	 // Prefixing with "" turns a null result into the text "null", so the hashCode calls below
   	 // never see null.
   	 tmDevice = "" + tm.getDeviceId();  
        tmSerial = "" + tm.getSimSerialNumber();  
          
        androidId = "" + android.provider.Settings.Secure.getString(getActivity().getContentResolver(),  android.provider.Settings.Secure.ANDROID_ID);  
        // The hash of the Android id fills the high 64 bits; the low 64 bits hold the device-id
        // hash shifted up 32 bits, ORed with the SIM-serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());  
        uniqueId = deviceUuid.toString();
		loadMoreData();
		return view;
	}
	
	private void initLayout(){
		title_content = (TextView) view.findViewById(R.id.title_content);
		if(titlename!=null){
			title_content.setText(titlename);
		}else{
			title_content.setText(R.string.recommendSpecial);
		}
		title_back = (ImageView) view.findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_more = (ImageView) view.findViewById(R.id.title_more);
		// INVISIBLE hides the button but keeps its space, so the title stays where it is.
		title_more.setVisibility(View.INVISIBLE);
		listView = (ZListView) view.findViewById(R.id.specialscontent);
		adapter = new SpecialesAdapter(context, list, new SubscibeCtrlListener());
		// Enables the pull-up footer that triggers onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(new ZListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
				// Decides after a 1000 ms delay; stopLoadMore runs in both branches, so the footer
				// is always hidden again.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// With pages of 10 and a total of 25, the third page brings count to 25,
						// so the next pull shows the no-more toast instead of asking for page 4.
						if(count>=total_count){
							ToastUtil.showToast(context, R.string.noMoreDate);
						}else{
							page++;
							loadMoreData();
						}
						listView.stopLoadMore();
					}
				}, 1000);
			}
		});
	}
	/**
	 *加载更多专辑
	 */
	private void loadMoreData(){
		if(type==1||type==4||type==7||type==2){
			getAlbums();
		}else if(type==6||type==3){
			getSearchedAlbums();
		}
	}
	
	/**
	 *分类获取专辑列表
	 */
	private void getAlbums(){
		Map<String ,String> map = new HashMap<String ,String>();
		if(type==1||type==4||type==7){
			// Numbers are sent as decimal strings; titlename doubles as the tag name.
			map.put("category_id", new StringBuilder().append(category_id).toString());
			map.put("tag_name", titlename);
			map.put("page", new StringBuilder().append(page).toString());
		}else if(type==2){
			// Type 2 asks category 0 with no tag.
			map.put("category_id", "0");
			map.put("page", new StringBuilder().append(page).toString());
		}

		// The page size of 10 is set on the shared CommonRequest instance before each request.
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getAlbums(map,new IDataCallBack<AlbumList>() {
			@Override
			public void onSuccess(AlbumList object) {
				if (getActivity() == null) return;// an answer that arrives after the screen was closed
				if(object != null){
					List<Album> albumList = object.getAlbums();
					// total_count is updated even for an empty page, but rows are added and the
					// message sent only when the page holds albums.
					total_count=object.getTotalCount();
					if(albumList != null&&albumList.size()>0){
						for(Album album:albumList){
							SpecialCount specialCount=new SpecialCount();
							String id=new StringBuilder().append(album.getId()).toString();
							specialCount.setId(id);
							specialCount.setCoverurlLarge(album.getCoverUrlLarge());
							specialCount.setTitle(album.getAlbumTitle());
							specialCount.setPlays_count(new StringBuilder().append(album.getPlayCount()).toString());
							specialCount.setLast_uptrack_at(DateUtil.millisecondToDateStr1(album.getUpdatedAt()));
							specialCount.setValue(0);
							// A row is marked subscribed (1) when any stored subscription has the
							// same id; otherwise it keeps 0.
							for(int j=0;j<subscibelist.size();j++){
								if(subscibelist.get(j).getId().equals(id)){
								 specialCount.setValue(1);
								}
							}
							list.add(specialCount);
						}
						count=list.size();
						Message msg = new Message();
						msg.arg1=0;
						handler.sendMessage(msg);		
					}	
				}
			}	
			@Override
			public void onError(int code, String message) {
				if (getActivity() == null) return;
				// Undoes the page++ from onLoadMore so a failed page is retried rather than
				// skipped; page never drops below 1.
				if (page > 1) page--;
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}		
		});
	}
	
	
	/**
	 * 搜索专辑列表
	 */
	private void getSearchedAlbums() {
		// Fixed query text, sent with category 0, so types 3 and 6 both page through the same
		// search.
		String q="睡眠";
		Map<String, String> map = new HashMap<String, String>();
		map.put("q", q);
		map.put("category_id", "0");
		map.put("page", new StringBuilder().append(page).toString());
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getSearchedAlbums(map, new IDataCallBack<SearchAlbumList>() {

			@Override
			public void onSuccess(SearchAlbumList object) {
				if (getActivity() == null) return;// an answer that arrives after the screen was closed
				if(object != null){
					List<Album> albums = object.getAlbums();
					total_count=object.getTotalCount();
					if(albums != null&&albums.size()>0){
						for(Album album:albums){
							SpecialCount specialCount=new SpecialCount();
							String id=new StringBuilder().append(album.getId()).toString();
							specialCount.setId(id);
							specialCount.setCoverurlLarge(album.getCoverUrlLarge());
							specialCount.setTitle(album.getAlbumTitle());
							specialCount.setPlays_count(new StringBuilder().append(album.getPlayCount()).toString());
							// Here the creation time is multiplied by 1000 before formatting, so
							// this path reads it as seconds, while getAlbums passes getUpdatedAt
							// on unchanged.
							specialCount.setLast_uptrack_at(DateUtil.millisecondToDateStr1(album.getCreatedAt()*1000L));
							specialCount.setValue(0);
							for(int j=0;j<subscibelist.size();j++){
								if(subscibelist.get(j).getId().equals(id)){
								 specialCount.setValue(1);
								}
							}
							list.add(specialCount);
						}
						count=list.size();
						Message msg = new Message();
						msg.arg1=0;
						handler.sendMessage(msg);		
					}	
				}
			}
			
			@Override
			public void onError(int code, String message) {
				if (getActivity() == null) return;
				if (page > 1) page--;
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			 SpecialCount specialCount=list.get(position);
			 SpecialListFragment second = new SpecialListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putSerializable("specialCount", specialCount);
				bundle.putInt("type", type);
				bundle.putString("deviceType", deviceType);
				bundle.putString("FLAG", FLAG);
				second.setArguments(bundle);
				FragmentManager  fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft =fm.beginTransaction();
				// Added on top instead of replacing, and pushed on the back stack, so going back
				// shows this list with its loaded pages intact.
				ft.add(R.id.id_content, second);
				ft.addToBackStack("SpecialListFragment");
				ft.commit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Back pops the top back-stack entry.
			getFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(adapter!=null){
		  adapter.destory();
		}
		// For type 3, leaving this view opens ModelMusicListFragment in its place, but only when
		// the device has at least one stored bamboo list, and only when the screen is taken off
		// the stack: a view torn down with its activity (after the state was saved) opens nothing.
		if(type==3){
			List<BambooList> bambooLists=bambooListDao.queryAllBambooList(wifiDevice.getUsername(), wifiDevice.getUid());
			if(bambooLists.size()>0&&getActivity()!=null&&isRemoving()){
				ModelMusicListFragment second = new ModelMusicListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putString("listtype", titlename);
				bundle.putString("frag", "SpecialsFragment");
				second.setArguments(bundle);
				FragmentManager  fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft =fm.beginTransaction();
				ft.replace(R.id.id_content, second);
				ft.addToBackStack("ModelMusicListFragment");
				ft.commitAllowingStateLoss();
			}
			}
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		if(receiver!=null){
			BroadcastUtil.unregisterBroadcast(receiver,context);
			receiver=null;
		}
		if (handler != null) {
			// removeCallbacksAndMessages(null) also drops a pending delayed load-more runnable, so
			// nothing runs on this handler after destroy; the field is then set to null.
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
		System.gc();
	}
	private BambooListDao bambooListDao;
	 private class MyReceiver extends BroadcastReceiver{
     	 	@Override
     		public void onReceive(Context context, Intent intent) {
     	 		// A missing extra yields -1 and is ignored; only flag 0 acts.
     	 		int flag = intent.getIntExtra("flag", -1);
				if (flag == 0) {
					// Reset order: rewind paging, empty the shared list and tell the adapter, read
					// the subscriptions again so new rows get fresh marks, then load the first
					// page.
					page=1;
					list.clear();
					adapter.notifyDataSetChanged();
					subscibelist=himalayasSubscibeDao.queryAllSubscibe(wifiDevice.getUsername(), wifiDevice.getUid());
					loadMoreData();
				} 
     		}
     }

	public class SubscibeCtrlListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// The view tag carries the row position used to index list.
			subscibepos=(Integer) v.getTag();
			specialCount=list.get(subscibepos);
			// Value 0 means not subscribed: insert a record; otherwise ask for confirmation before
			// deleting.
			if(specialCount.getValue()==0){
		
			Subscibe subscibe=new Subscibe();
			subscibe.setId(specialCount.getId());
			subscibe.setCoverurlLarge(specialCount.getCoverurlLarge());
			subscibe.setLast_uptrack_at(specialCount.getLast_uptrack_at());
			subscibe.setPlays_count(specialCount.getPlays_count());
			subscibe.setTitle(specialCount.getTitle());
			subscibe.setUid(wifiDevice.getUid());
			subscibe.setUsername(wifiDevice.getUsername());
			
			// A DAO result of 0 counts as success; only then is the row marked and the list
			// refreshed.
			int callvalue=himalayasSubscibeDao.insSubscibe(subscibe);
			if(callvalue==0) {
				list.get(subscibepos).setValue(1);
				Message msg = new Message();
				msg.arg1=1;
				handler.sendMessage(msg);
			}
			}else{
				// The popup stays open until the delete succeeds, when message 2 closes it; on
				// failure it stays open.
				PromptPopUtil.getInstance().showPromptPop(context,getString(R.string.isCancelSubscibe),getString(R.string.confirm),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the specialCount field, which points at the row tapped last.
						int delvalue = himalayasSubscibeDao.delAllSubscibesById(wifiDevice.getUid(),wifiDevice.getUsername(),specialCount.getId());
						if(delvalue==0){
							 list.get(subscibepos).setValue(0);
							Message msg = new Message();
							msg.arg1=2;
							handler.sendMessage(msg);
						}
					}
				});
				
			}
		}
	}
}
