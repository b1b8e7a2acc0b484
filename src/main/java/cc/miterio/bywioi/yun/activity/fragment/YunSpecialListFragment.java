/*
 * Shows one audio album's tracks, fetched from the Ximalaya open SDK, as a pull-to-load list, and
 * lets the user subscribe to the album and add tracks to a device's mode lists. onCreateView reads
 * the device uid, the album and a mode type from the arguments, loads the device and its
 * subscriptions, builds the views and adapter, then requests page one. Each successful page is
 * appended to list and the adapter is refreshed through the handler; each pull-up asks for the
 * next page until count reaches total_count. The subscribe button keeps specialCount's value (0 or
 * 1) in step with the subscription table. Row buttons, handled by AddModeClickListener, write the
 * child, sleep or timing list chosen by type, and tapping a row opens SetRandMFragment.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.dao.BambooListDao;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.himalayas.adapter.SpecialListAdapter;
import cc.miterio.bywioi.yun.himalayas.bo.ChildList;
import cc.miterio.bywioi.yun.himalayas.bo.SleepList;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialList;
import cc.miterio.bywioi.yun.himalayas.bo.Subscibe;
import cc.miterio.bywioi.yun.himalayas.bo.TimingList;
import cc.miterio.bywioi.yun.himalayas.dao.ChildListDao;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasSubscibeDao;
import cc.miterio.bywioi.yun.himalayas.dao.SleepListDao;
import cc.miterio.bywioi.yun.himalayas.dao.TimingListDao;
import cc.miterio.bywioi.zlistview.ZListView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.FinalBitmap;

public class YunSpecialListFragment extends Fragment implements
		OnClickListener {
	/**
	 * Raw phone identifiers that onCreateView hashes into uniqueId.
	 */
	private String tmDevice,tmSerial,androidId;
	private String uniqueId;
	private Context context;
	private  FinalBitmap _FinalBitmap;
	private View view;
	private int phonewidth,phoneheight;
	private MicroSmartApplication wa;
	private TextView title_content,title,plays_count,last_uptrack_at;
	private ZListView listView;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	private BambooListDao bambooListDao;// 竹子模式列表
	private TimingListDao timingListDao;// 定时列表
	private HimalayasSubscibeDao himalayasSubscibeDao;
	private ChildListDao childListDao;// 哄娃模式列表
	private SleepListDao sleepListDao;// 助眠模式列表
	private LinearLayout special_title;
	private ImageView title_back, title_more,cover_url_small;
	private SpecialListAdapter adapter;
	private String uid;
	private ImageView subscibebutton;
	/**
	 * Subscriptions stored for this device, read once in onCreateView; initLayout scans them to
	 * set the subscribe button's first state.
	 */
	private List<Subscibe> subscibelist = new ArrayList<Subscibe>();
	/**
	 * Every track row loaded so far, in page order across all pages; adapter positions and the
	 * row-button tags index into this list.
	 */
	private List<SpecialList> list = new ArrayList<SpecialList>();
	private SpecialCount specialCount;
	/**
	 * page is the 1-based page last requested; count is the size of list after the last successful
	 * page and is compared with total_count before another page is requested.
	 */
	private int page = 1, count;
	private SpecialList sList = null;
	private LinearLayout musictop;
	
	private List<Track> trackList = new ArrayList<Track>();
	private int total_count;
	/**
	 * Refreshes the adapter on the main thread when arg1 is 0 and ignores other values; onDestroy
	 * sets it to null, which the track callback checks before posting.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Selects the target list: 4 child, 3 sleep, 7 timing. With any other value a row tap does
	 * nothing, and pre-selection reads the bamboo list.
	 */
	private int type = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		wa = MicroSmartApplication.getInstance();
		
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.speciallistfragment, null);
		_FinalBitmap = FinalBitmap.create(context);  
		phonewidth=PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight=PhoneTool.getViewWandH((Activity) context)[1];
		Bundle bundle = getArguments();// 从活动传过来的Bundle
		if (bundle != null) {
			uid = bundle.getString("uid");
			specialCount = (SpecialCount) bundle.getSerializable("specialCount");
			type = bundle.getInt("type");
		}
		// The device must be found for this uid and user, because the subscription query,
		// pre-selection and every tap read its uid and username.
		wifiDevicesDao = new WifiDevicesDao(context);
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		childListDao = new ChildListDao(context);
		sleepListDao = new SleepListDao(context);
		timingListDao = new TimingListDao(context);
		himalayasSubscibeDao = new HimalayasSubscibeDao(context);
		bambooListDao = new BambooListDao(context);
		subscibelist = himalayasSubscibeDao.queryAllSubscibe(wifiDevice.getUsername(), wifiDevice.getUid());
		// initLayout has to run before getMoreTracks: it sets specialCount's subscription flag and
		// creates the adapter that the track callback writes into.
		initLayout();
		
		TelephonyManager tm = (TelephonyManager) getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);
		// The "" + prefixes turn a null lookup into the text "null", so hashCode never meets null;
		// ANDROID_ID's hash fills the high 64 bits, and the device-id hash shifted left 32 bits,
		// OR'd with the SIM-serial hash, fills the low 64.
		UUID deviceUuid = new UUID(androidId.hashCode(),((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		uniqueId = deviceUuid.toString();
		getMoreTracks();
		// musictop belongs to the host activity, not to this view; onDestroyView hides it, so it
		// must be found here first.
		musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);
		return view;
	}
	/**
	 * 分页查询更多专辑的声音
	 */
	private void getMoreTracks() {
		// Without an album nothing is requested and the list stays empty.
		if (specialCount != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("album_id", specialCount.getId() + "");
			map.put("page", page + "");
			map.put("sort", "asc");
			// Pages of ten, as in the Bamboo twin; the size is shared, so it is set before each call.
			CommonRequest.getInstanse().setDefaultPagesize(10);
			CommonRequest.getTracks(
					map, new IDataCallBack<TrackList>() {

						@Override
						public void onSuccess(TrackList result) {
							if (getActivity() == null) return;// an answer that arrives after the screen was closed
							// total_count is the album's full track count, used by onLoadMore;
							// trackList holds only this page.
							total_count = result.getTotalCount();
							trackList = result.getTracks();
								if (trackList != null
										&& trackList.size() > 0) {
									for (int j = 0; j < trackList.size(); j++) {
										SpecialList specialList=new SpecialList();
										Track track = trackList.get(j);
										specialList.setId(track.getDataId() + "");
										specialList.setTitle(track.getTrackTitle());
										specialList.setCreated_at(DateUtil.millisecondToDateStr1(track
														.getCreatedAt()));
										specialList.setPlays_count(track.getPlayCount() + "");
										specialList.setPlay_url_64(track.getPlayUrl64());
										specialList.setDuration(track.getDuration());
										list.add(specialList);
										// A row is pre-selected when its 64 play url is already in
										// the list its taps write (child, sleep, else the bamboo list).
										int num = type == 4 ? childListDao.queryChildNum(wifiDevice.getUid(), wifiDevice.getUsername(), track.getPlayUrl64())
												: type == 3 ? sleepListDao.querySleepNum(wifiDevice.getUid(), wifiDevice.getUsername(), track.getPlayUrl64())
												: bambooListDao.queryBamNum(wifiDevice.getUid(), wifiDevice.getUsername(), track.getPlayUrl64());
										if (num == 1) {
											// The row was just appended, so its adapter position
											// is the last index; the first row of page two, for
											// example, is index 10.
											adapter.addSelected(list.size() - 1);
											adapter.notifyDataSetChanged();
										}
									}
									// With 25 tracks in pages of ten, count becomes 10, 20, then
									// 25, after which the next pull only shows the no-more toast.
									count= list.size();
									// 界面已销毁时不再刷新
									if (handler != null) {
										Message message = new Message();
										message.arg1 = 0;
										handler.sendMessage(message);
									}
								}
						}

						@Override
						public void onError(int code, String message) {
							if (page > 1) page--;// the failed page is requested again on the next pull
						}
					});

			
		}
	}

	/**
	 * 加载界面
	 */
	private void initLayout() {
		subscibebutton = (ImageView) view.findViewById(R.id.subscibebutton);
		subscibebutton.setOnClickListener(this);
		// value works as the subscribed flag (1 subscribed, 0 not); it is reset here and set again
		// if any stored subscription has the same album id.
		specialCount.setValue(0);
		for (int i = 0; i < subscibelist.size(); i++) {
			if (subscibelist.get(i).getId().equals(specialCount.getId())) {
				subscibebutton.setImageResource(R.drawable.subscribes_select);
				specialCount.setValue(1);
			}
		}
		title_content = (TextView) view.findViewById(R.id.title_content);
		if(specialCount.getTitle()!=null){
		title_content.setText(specialCount.getTitle());
		}else{
			title_content.setText(R.string.recommendSpecial);
					}
		title_back = (ImageView) view.findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_more = (ImageView) view.findViewById(R.id.title_more);
		title_more.setVisibility(View.INVISIBLE);
		special_title = (LinearLayout) view.findViewById(R.id.special_title);
		LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(
				phonewidth, phoneheight*150/1138);
		testtvlp.gravity = Gravity.CENTER;
		special_title.setLayoutParams(testtvlp);
		cover_url_small = (ImageView) view.findViewById(R.id.cover_url_small);
		
		title =(TextView) view.findViewById(R.id.title);
		plays_count =(TextView) view.findViewById(R.id.plays_count);
		last_uptrack_at =(TextView) view.findViewById(R.id.last_uptrack_at);
		//显示数据
		if(specialCount!=null){
			// Both image sizes scale a 1136-pixel design height; on a 1920-pixel screen they come
			// to 338 and 169.
			_FinalBitmap.display(cover_url_small, specialCount.getCoverurlLarge(), phoneheight*200/1136, phoneheight*100/1136);  
			title.setText(specialCount.getTitle());
			plays_count.setText(specialCount.getPlays_count());
			// The plays count must be an integer string, or Integer.valueOf throws; above 9999 it
			// is shown in units of ten thousand with one decimal, so 123456 becomes "12.3"
			// followed by the myriadPlay text.
			int number=Integer.valueOf(specialCount.getPlays_count());
			if(number>9999){
				//计算并格式化输出
				double myriad=(double)number/10000;
				DecimalFormat df = new DecimalFormat("#.0"); 
				String show=df.format(myriad); 
				//输出显示
				plays_count.setText(show+getString(R.string.myriadPlay));
			}else{
				plays_count.setText(number+getString(R.string.secondPlay));
			}
			// Keeps the first ten characters of the update time, so the stored value must be at
			// least that long.
			String timaValue=specialCount.getLast_uptrack_at().substring(0, 10);
			last_uptrack_at.setText(getString(R.string.lastUpdate)+timaValue);
		}
		listView = (ZListView) view.findViewById(R.id.slist);
		// The adapter receives type and the shared tap listener, and it keeps the set of selected
		// positions that the callbacks and taps change.
		adapter = new SpecialListAdapter(context, list,
				new AddModeClickListener(), type);
		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions past the loaded tracks are ignored.
				if(arg2<list.size()){
					SpecialList specialList=list.get(arg2);
					SetRandMFragment rbgAndMusicFragment = new SetRandMFragment();			
					Bundle bundle = new Bundle();//把数据提交给下个电台播放歌曲界面
					bundle.putString("uid",wifiDevice.getUid());
					bundle.putString("name", specialCount.getTitle());
					// The playback screen receives the album's track endpoint plus this row's
					// position, track id and duration; Album 1 marks the request as coming from an
					// album.
					bundle.putString("url","http://3rd.ximalaya.com/albums/"+specialCount.getId()+"/tracks");
					bundle.putInt("arg2", arg2);
					bundle.putString("AlbumTrackId", specialList.getId());
					bundle.putInt("Album", 1);//1是点击专辑的声音
					bundle.putInt("duration", specialList.getDuration());//歌曲播放时长
					rbgAndMusicFragment.setArguments(bundle);
					FragmentManager musicfragmentManager = getActivity().getSupportFragmentManager();	
					FragmentTransaction musicTransaction = musicfragmentManager
							.beginTransaction();
					musicTransaction.setCustomAnimations(R.anim.fragment_in, 0, 0, R.anim.fragment_out);
					musicTransaction.add(R.id.set_content, rbgAndMusicFragment);
					// The playback screen is added on top with a back-stack entry, so back returns
					// to this list with its loaded pages intact.
					musicTransaction.addToBackStack("SetRandMFragment");
					musicTransaction.commit();	
				}
			}
		});
		listView.setXListViewListener(new ZListView.IXListViewListener(){
			@Override
			public void onLoadMore() {
				// Runs after a one-second delay; stopLoadMore is called in both branches, so the
				// footer always leaves its loading state, even when no request is sent.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (count >= total_count) {
							ToastUtil.showToast(context,R.string.noMoreDate);
						} else {
							page++;
							getMoreTracks();
						}
						listView.stopLoadMore();
					}
				}, 1000);			}});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Takes focus back for the root view each time the fragment returns to the front.
		view.setFocusableInTouchMode(true);  
		view.requestFocus();  
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:// 返回上一界面
			getFragmentManager().popBackStack();
			break;
		case R.id.subscibebutton:// 订阅或取消订阅
		// With value 0 the album is inserted as a subscription for this device. The button and
		// flag change only when the insert returns 0; otherwise a confirmation popup is shown
		// first.
		if (specialCount.getValue() == 0) {
				Subscibe subscibe = new Subscibe();
				subscibe.setId(specialCount.getId());
				subscibe.setLast_uptrack_at(specialCount.getLast_uptrack_at());
				subscibe.setPlays_count(specialCount.getPlays_count());
				subscibe.setTitle(specialCount.getTitle());
				subscibe.setCoverurlLarge(specialCount.getCoverurlLarge());				
				subscibe.setUid(wifiDevice.getUid());
				subscibe.setUsername(wifiDevice.getUsername());
				int callback = himalayasSubscibeDao.insSubscibe(subscibe);
				if (callback == 0) {
					specialCount.setValue(1);
					subscibebutton
							.setImageResource(R.drawable.subscribes_select);
				}
			} else {
				PromptPopUtil.getInstance().showPromptPop(context,
						getString(R.string.isCancelSubscibe),
						getString(R.string.confirm), new OnClickListener() {
							@Override
							public void onClick(View v) {
								int delvalue = himalayasSubscibeDao
										.delAllSubscibesById(
												wifiDevice.getUid(),
												wifiDevice.getUsername(),
												specialCount.getId());
								// Only a return of 0 clears the flag, resets the icon and closes
								// the popup; on any other result the popup stays open.
								if (delvalue == 0) {
									specialCount.setValue(0);
									subscibebutton
											.setImageResource(R.drawable.subscribes_default);
									PromptPopUtil.getInstance().dismissPop();
								}
							}
						});
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		musictop.setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending refresh messages and delayed load-more runnables; setting handler to null
		// makes any later track callback skip its refresh.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeCallbacksAndMessages(null);
			handler = null;

		}
		System.gc();
	}

	/**
	 * Handles the add button in each row; the adapter tags each button with its row position as an
	 * Integer.
	 */
	public class AddModeClickListener implements OnClickListener {
		@Override
		@SuppressLint("ResourceAsColor")
		public void onClick(View v) {
			final int pos = (Integer) v.getTag();
			sList=new SpecialList();
			sList = list.get(pos);
		
			if (type == 4) {//哄娃入睡
				int value = childListDao.queryChildNum(wifiDevice.getUid(), wifiDevice
						.getUsername(), sList.getPlay_url_64());
				// A count of 1 means the track's play url is already in the list, so the tap
				// removes it by title and deselects the row; any other count adds it and selects
				// it, making each tap a toggle.
				if (value == 1) {
					childListDao.delAllChildListByTitle(wifiDevice.getUid(),
							wifiDevice.getUsername(), sList.getTitle());

					adapter.removeSelected(pos);
					adapter.notifyDataSetChanged();
				} else {
					ChildList childList = new ChildList();
					childList.setPlay_url_64(sList.getPlay_url_64());
					childList.setTitle(sList.getTitle());
					childList.setModel("");
					childList.setDuration(sList.getDuration());
					childList.setUid(wifiDevice.getUid());
					childList.setUsername(wifiDevice.getUsername());
					childListDao.insChildList(childList);
					adapter.addSelected(pos);
					adapter.notifyDataSetChanged();
				}

			} else if(type == 3){//助我入睡
				int value = sleepListDao.querySleepNum(wifiDevice.getUid(), wifiDevice.getUsername(), sList.getPlay_url_64());
				if (value == 1) {
					sleepListDao.delAllSleepListByTitle(wifiDevice.getUid(), wifiDevice.getUsername(), sList.getTitle());
					adapter.removeSelected(pos);
					adapter.notifyDataSetChanged();
				} else {

					SleepList sleepList = new SleepList();
					sleepList.setPlay_url_64(sList.getPlay_url_64());
					sleepList.setTitle(sList.getTitle());
					sleepList.setModel("");
					sleepList.setDuration(sList.getDuration());
					sleepList.setUid(wifiDevice.getUid());
					sleepList.setUsername(wifiDevice.getUsername());
					sleepListDao.insSleepList(sleepList);
					adapter.addSelected(pos);
					adapter.notifyDataSetChanged();

				}
			}else if (type == 7) {//定时音乐
				// Timing taps only add, never toggle. After the insert, a broadcast with the
				// action "TimingMusicFragment" carries the value 1, a radio type of 6 and the
				// track duration.
				TimingList timingList = new TimingList();
				timingList.setPlay_url_64(sList.getPlay_url_64());
				timingList.setTitle(sList.getTitle());
				timingList.setModel("");
				timingList.setUid(wifiDevice.getUid());
				timingList.setUsername(wifiDevice.getUsername());
				timingListDao.insTimingList(timingList);
				adapter.addSelected(pos);
				adapter.notifyDataSetChanged();
				Intent intent = new Intent("TimingMusicFragment");			
				intent.putExtra("value", 1);
				intent.putExtra("radioType", 6);
				intent.putExtra("totalProgress", sList.getDuration());//资源的时长
				BroadcastUtil.sendBroadcast(context, intent);				
				// Flags 0 pops every entry above the back-stack entry named "TimingMusicFragment"
				// and keeps that entry, which returns the user to the timing screen.
				getFragmentManager().popBackStack("TimingMusicFragment", 0);
			}
		}
	}

}
