/*
 * Shows a paged list of albums fetched through the ximalaya open SDK's CommonRequest and lets the
 * user subscribe to or unsubscribe from each one for the current device through a local DAO.
 * onCreateView reads the arguments, loads the device and its saved subscriptions, then calls
 * loadMoreData, which picks a plain or a search request by type. Each SDK answer is turned into
 * SpecialCount rows, marked subscribed by id, and passed through the handler, which appends them
 * to the list shared with the adapter. Pulling the list requests the next page until the loaded
 * count reaches the server's total, and tapping a row pushes a detail fragment.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.himalayas.adapter.SpecialesAdapter;
import cc.miterio.bywioi.yun.himalayas.bo.SleepList;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;
import cc.miterio.bywioi.yun.himalayas.bo.Subscibe;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasSubscibeDao;
import cc.miterio.bywioi.yun.himalayas.dao.SleepListDao;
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
 * 专辑列表，支持订阅
 */
public class YunSpecialsFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	private View view;
	private Context context;
	private TextView title_content;
	private ImageView title_back,title_more;
	private ZListView listView;
	private SpecialesAdapter adapter;
	/**
	 * Backing list owned here and handed to the adapter; only the handler appends to it, and the
	 * subscribe listener flips a row's value in place.
	 */
	private List<SpecialCount> list=new ArrayList<>();
	private String uid;//设备序列号
	private WifiDevices wifiDevice;
	private String titlename;
	/**
	 * One-based page number sent with each request; it is raised before a load-more request and
	 * lowered again if that request fails.
	 */
	private int page=1;
	/**
	 * count is the list size after the last append and total_count comes from the last answer; a
	 * pull stops once count >= total_count, so with 25 albums and 10 per page, the fourth pull
	 * only shows a toast.
	 */
	private int count;
	private int total_count;
	private MicroSmartApplication wa;
	private WifiDevicesDao wifiDevicesDao;
	private HimalayasSubscibeDao himalayasSubscibeDao;
	private List<Subscibe> subscibelist = new ArrayList<>();
	/**
	 * Row index and row last tapped in the subscribe listener; the confirm popup's click reads
	 * these fields when it runs, not when the popup opened.
	 */
	private int subscibepos;
	private SpecialCount specialCount;
	private String tmDevice, tmSerial, androidId;
    private String uniqueId;
    private LinearLayout musictop;
    private SleepListDao sleepListDao;
	/**
	 * Chooses the request: 1, 2, 4 and 7 list albums, 3 and 6 search, any other value loads
	 * nothing; 3 also opens the music list when the screen is removed.
	 */
	private int type=0;
	private int category_id=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context=getActivity();
		wa=MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.specialsfragment, null);
		Bundle bundle=this.getArguments();
		if (bundle!=null) {
			this.uid=bundle.getString("uid");
			titlename=bundle.getString("titlename");
			category_id=bundle.getInt("category_id");
			type=bundle.getInt("type");
		}
		sleepListDao = new SleepListDao(context);
		wifiDevicesDao = new WifiDevicesDao(context);
		// Subscriptions below are scoped to this device's username and uid, so the device must be
		// found for the later steps to work.
		wifiDevice = wifiDevicesDao.queryOutletByUid(this.uid,wa.getU_id());
		himalayasSubscibeDao = new HimalayasSubscibeDao(context);
		subscibelist = himalayasSubscibeDao.queryAllSubscibe(wifiDevice.getUsername(), wifiDevice.getUid());
		initLayout();
		final TelephonyManager tm = (TelephonyManager) getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Prefixing with "" turns a null id into the text "null", so the hashCode calls below
		// always have a string.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""	+ android.provider.Settings.Secure.getString(getActivity().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		// The UUID's high 64 bits are the Android id's hash; the low bits combine the device id
		// hash shifted left 32 with the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(),((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		uniqueId = deviceUuid.toString();
		loadMoreData();
		// The music bar lives in the activity's layout, not this fragment's, and is hidden again
		// in onDestroyView.
		musictop=(LinearLayout) getActivity().findViewById(R.id.musictop);
		
		return view;
	}
	/**
	 * 进入事件
	 */
	@Override
	public void onResume() {
		super.onResume();
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}
	/**初始化UI**/
	private void initLayout(){
		title_content=(TextView) view.findViewById(R.id.title_content);
		if (titlename!=null) {
			// The "Sleep" title is replaced by its localized string resource; any other name is
			// shown as given, and no name means the recommended title.
			if ("Sleep".equals(titlename)) {
				title_content.setText(R.string.Sleep);
			}else {
				title_content.setText(titlename);
			}
		}else {
			title_content.setText(R.string.recommendSpecial);
		}
		title_back=(ImageView) view.findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_more=(ImageView) view.findViewById(R.id.title_more);
		title_more.setVisibility(View.INVISIBLE);
		listView=(ZListView) view.findViewById(R.id.specialscontent);
		adapter = new SpecialesAdapter(context,list,new SubscibeCtrlListener());
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(new ZListView.IXListViewListener() {
			
			@Override
			public void onLoadMore() {
				// The check runs one second after the pull; stopLoadMore is called in both
				// branches so the footer always resets. Before the first answer both counters are
				// 0, so an early pull only shows the toast.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (count>=total_count) {
							ToastUtil.showToast(context, R.string.noMoreDate);
						}else {
							page++;
							loadMoreData();
						}
						listView.stopLoadMore();
					}
				}, 1000);
				
			}
		});
	}
	/**加载更多**/
	private void loadMoreData(){
		// Types 1, 2, 4 and 7 all share getAlbums, which builds its own parameters from type; 3
		// and 6 use the fixed search.
		if (type==1||type==4||type==7) {
			getAlbums();
		}else if (type==2) {
			getAlbums();
		}else if(type==6||type==3){//搜索资源
			getSearchedAlbums();
		}
	}
	private void getAlbums() {
		Map<String, String> map = new HashMap<String, String>();
		// With a title the request filters by category and tag; without one, and for type 2, it
		// asks category 0 with no tag.
		if (type==1||type==4||type==7) {
			if (titlename!=null) {
				map.put("category_id", category_id+"");
				map.put("tag_name", titlename);
				map.put("page", page+"");	
			}else {
				map.put("category_id", "0");
				map.put("page", page+"");	
			}
		}else if (type==2) {
			map.put("category_id", "0");
			map.put("page", page+"");
		}
		// The page size is set on the shared SDK instance before every request, so it must match
		// the 10-per-page paging assumed here.
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getAlbums(map, new IDataCallBack<AlbumList>() {
			
			@Override
			public void onError(int code, String message) {
				if (page>1) page--;// the same page is requested again on the next pull
				
			}
			
			@Override
			public void onSuccess(AlbumList result) {
				if (getActivity() == null) return;// an answer that arrives after the screen was closed
				if (result != null) {
					List<Album> albums=result.getAlbums();
					total_count=result.getTotalCount();
					if (albums!=null&&albums.size()>0) {
						List<SpecialCount> pageItems=new ArrayList<>();
						for (Album album : albums) {
							SpecialCount specialCount = new SpecialCount();
							String id=album.getId()+"";
							specialCount.setId(id);
							specialCount.setCoverurlLarge(album.getCoverUrlLarge());
							specialCount.setTitle(album.getAlbumTitle());
							specialCount.setPlays_count(album.getPlayCount()+"");
							specialCount.setLast_uptrack_at(DateUtil.millisecondToDateStr1(album.getUpdatedAt()));
							specialCount.setValue(0);
							// An album is marked subscribed when its id matches any subscription
							// loaded in onCreateView; that list is not reloaded after taps here.
							for (int j = 0; j < subscibelist.size(); j++) {
								if (subscibelist.get(j).getId().equals(id)) {
									specialCount.setValue(1);
								}
							}
							
							pageItems.add(specialCount);
						}
						// The SDK calls back off the UI path, so the rows are appended and the adapter
						// refreshed through the handler on the thread that created this fragment.
						Message message=new Message();
						// arg1 tells the handler the message kind: 0 appends a page, 1 follows a
						// subscribe, 2 follows an unsubscribe.
						message.arg1=0;
						message.obj=pageItems;
						handler.sendMessage(message);
					}
				}
			}
		});
	}

	private void getSearchedAlbums() {
		// The search always uses this fixed query term and category 0, ignoring titlename.
		String string = "睡眠";
		Map<String, String> map = new HashMap<String, String>();
		map.put("q", string);
		map.put("category_id", "0");
		map.put("page", page+"");
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getSearchedAlbums(map, new IDataCallBack<SearchAlbumList>() {

			@Override
			public void onError(int code, String message) {
				if (page>1) page--;// the same page is requested again on the next pull
				
			}

			@Override
			public void onSuccess(SearchAlbumList result) {
				if (getActivity() == null) return;// an answer that arrives after the screen was closed
				if (result!=null) {
					List<Album> albums = result.getAlbums();
					total_count=result.getTotalCount();
					if (albums!=null&&albums.size()>0) {
						List<SpecialCount> pageItems=new ArrayList<>();
						for (Album album : albums) {
							SpecialCount specialCount = new SpecialCount();
							String id=album.getId()+"";
							specialCount.setId(id);
							specialCount.setCoverurlLarge(album.getCoverUrlLarge());
							specialCount.setTitle(album.getAlbumTitle());
							specialCount.setPlays_count(album.getPlayCount()+"");
							// The creation time is multiplied by 1000L, so it is taken as seconds,
							// while getAlbums passes getUpdatedAt unchanged.
							specialCount.setLast_uptrack_at(DateUtil.millisecondToDateStr1(album.getCreatedAt()*1000L));
							specialCount.setValue(0);
							for (int j = 0; j < subscibelist.size(); j++) {
								if (subscibelist.get(j).getId().equals(id)) {
									specialCount.setValue(1);
								}
							}
							pageItems.add(specialCount);
						}
						Message message=new Message();
						message.arg1=0;
						message.obj=pageItems;
						handler.sendMessage(message);
					}
				}
			}
		});
	}

	/**list条目点击事件**/
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The clicked position is used directly as the index into list.
		SpecialCount specialCount=list.get(arg2);
		YunSpecialListFragment second = new YunSpecialListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("uid",wifiDevice.getUid());
		bundle.putSerializable("specialCount", specialCount);
		bundle.putInt("type", type);
		second.setArguments(bundle);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();		
		// add, not replace, keeps this fragment beneath the new one so popping the back stack
		// returns to the loaded list and page.
		ft.add(R.id.set_content, second);
		ft.addToBackStack("YunSpecialListFragment");
		ft.commit();
	}
	/**点击事件**/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			getFragmentManager().popBackStack();
			break;

		default:
			break;
		}
	}
	/** 当布局被销毁时调用 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs on every view teardown, including one caused by an activity restart.
		musictop.setVisibility(View.GONE);
		// Leaving a type 3 screen opens the music list fragment, but only if this device already
		// has sleep list entries, and only when the screen is taken off the stack: a view torn
		// down with its activity (a turn of the phone, after the state was saved) opens nothing.
		if (type==3) {
			// Entries are read for the same username and uid used for subscriptions.
			List<SleepList> sleepLists = sleepListDao.queryAllSleepList(wifiDevice.getUsername(),wifiDevice.getUid());
			if (sleepLists.size()>0&&isRemoving()) {
				YunModelMusicListFragment second = new YunModelMusicListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid",wifiDevice.getUid());
				bundle.putString("listtype",titlename);
				second.setArguments(bundle);
				FragmentManager fm = getActivity().getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();		
				ft.add(R.id.set_content, second);
				ft.addToBackStack("YunModelMusicListFragment");
				ft.commit();
			}
		}
	}
	/** 当Fragment被销毁时调用 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// removeCallbacksAndMessages(null) also drops a pending load-more runnable; the handler is
		// then nulled, so nothing posted later can reach it.
		if (handler!=null) {
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
		System.gc();//调用java中的垃圾回收  
	}
	 /**  是否订阅监听事件*/
    public class SubscibeCtrlListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
        	// The view's tag is read as the row's index into list, and that row decides between
        	// subscribing at once and asking for confirmation.
        	subscibepos=(Integer) v.getTag(); 
    		specialCount=list.get(subscibepos);
        	if (specialCount.getValue()==0) {//未订阅
        		int callvalue = 0;
        		Subscibe subscibe=new Subscibe();
        		subscibe.setId(specialCount.getId());
        		subscibe.setCoverurlLarge(specialCount.getCoverurlLarge());
        		subscibe.setLast_uptrack_at(specialCount.getLast_uptrack_at());
        		subscibe.setPlays_count(specialCount.getPlays_count());
        		subscibe.setTitle(specialCount.getTitle());
        		subscibe.setUid(wifiDevice.getUid());
            	subscibe.setUsername(wifiDevice.getUsername());
            	// The row is flipped to subscribed and the adapter refreshed only when the insert
            	// returns 0.
            	callvalue= himalayasSubscibeDao.insSubscibe(subscibe);
                if (callvalue == 0) {// 0 表示成功
                	list.get(subscibepos).setValue(1);
                	Message message=new Message();
                	message.arg1=1;
                	handler.sendMessage(message);
                }
			}else {//已订阅				
				// Unsubscribing asks first; the delete removes every subscription with this album
				// id for the device and user.
				PromptPopUtil.getInstance().showPromptPop(context, getString(R.string.isCancelSubscibe) ,getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int delvalue = 0;
				    	delvalue = himalayasSubscibeDao.delAllSubscibesById(
				    			wifiDevice.getUid(),wifiDevice.getUsername(),specialCount.getId());
						if (delvalue == 0) {// 0 表示成功
							list.get(subscibepos).setValue(0);
							Message message=new Message();
		                	message.arg1=2;
		                	handler.sendMessage(message);
						}
					}
				});
				
			}
        }
    }
	
	/**
	 * Created without a Looper argument, so it runs on the thread that built the fragment; the SDK
	 * callbacks reach the list only through it.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.arg1==0) {
				// Appending in place lets the adapter, which holds the same list, see the new
				// rows; count is then compared with total_count on the next pull.
				list.addAll((List<SpecialCount>) msg.obj);
				count = list.size();
				adapter.notifyDataSetChanged();
			}else if (msg.arg1==1) {
				adapter.refresh(list);
			}else if (msg.arg1==2) {
				adapter.refresh(list);
				// After an unsubscribe the confirmation popup opened by the listener is closed as
				// well.
				PromptPopUtil.getInstance().dismissPop();;
			}
		};
	};
}
