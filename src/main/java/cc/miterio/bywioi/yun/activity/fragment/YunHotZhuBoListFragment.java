/*
 * Shows one announcer's profile, passed in as `zhuboes`, above a paged list of that announcer's
 * albums fetched through the audio SDK's `CommonRequest`. `onCreateView` reads the arguments,
 * loads the device record and its saved follows, builds the views, then requests page 1. The SDK
 * callback appends albums to the shared `list` and posts a message whose handler refreshes the
 * adapter. Pull-to-load-more raises `page2` and repeats the request until `count2` reaches
 * `total_count2`. Taps open an album's track list, toggle a stored follow, start audition
 * playback, or add a track to a timing list.
 */
package cc.miterio.bywioi.yun.activity.fragment;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.BamMusicPlayerFragment;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.himalayas.adapter.ZhuBoSpecialAdapter;
import cc.miterio.bywioi.yun.himalayas.adapter.ZhuBoVoiceAdapter;
import cc.miterio.bywioi.yun.himalayas.bo.Attention;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;
import cc.miterio.bywioi.yun.himalayas.bo.TimingList;
import cc.miterio.bywioi.yun.himalayas.bo.Zhuboes;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasAttentionDao;
import cc.miterio.bywioi.yun.himalayas.dao.TimingListDao;
import cc.miterio.bywioi.zlistview.ZListView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.FinalBitmap;

public class YunHotZhuBoListFragment extends Fragment implements View.OnClickListener{
	private View view;
	private Context context;
	/**
	 * Screen size in pixels from `PhoneTool`; sizes below are scaled as fractions of the height
	 * against a reference of 1136 or 1138.
	 */
	private int phonewidth,phoneheight;
	private ImageView audition,cover_url_small,title_back,title_more;
	private TextView nickname,tracks_count,person_describe,title_content,specialsize;
	private ZListView specialView;
	private ZhuBoSpecialAdapter adapter;
	private TimingListDao timingListDao;
	private LinearLayout musictop;
	private ImageView attentionbutton;
	private List<Attention> attentionlist = new ArrayList<Attention>();
	private HimalayasAttentionDao himalayasAttentionDao;
	/**
	 * `total_count2` is the server's album total for this announcer and `count2` the number loaded
	 * so far; paging stops once they meet.
	 */
	private int total_count2,count2;
	private Zhuboes zhuboes;
	/**
	 * The one list shown by `adapter`: the request callback appends to it, and the adapter reads
	 * the same instance.
	 */
	private List<SpecialCount> list = new ArrayList<SpecialCount>();
	private LinearLayout zhubo_title;
	private String uid;
	private int type = 0;
	private WifiDevicesDao wifiDevicesDao;
	private WifiDevices wifiDevice;
	private String tmDevice, tmSerial, androidId;
	private String uniqueId;
	private FinalBitmap _FinalBitmap;
	private String tmPhone;

	private MicroSmartApplication wa;;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		wa = MicroSmartApplication.getInstance();
	}
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.hotzhubolistfragment, null);
		Bundle bundle = getArguments();
		// Callers must supply `uid`, `type` and `zhuboes`, because the steps below read the device
		// found by `uid` and the announcer object.
		if(bundle != null){
			uid = bundle.getString("uid");
			type = bundle.getInt("type");
			zhuboes = (Zhuboes) bundle.getSerializable("zhuboes");
		}
		himalayasAttentionDao = new HimalayasAttentionDao(context);
		timingListDao = new TimingListDao(context);
		wifiDevicesDao = new WifiDevicesDao(context);
		// The device is matched by both its uid and the logged-in user's id; its username and uid
		// then scope the follows, timing entries and inserted attention rows.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		// Must be loaded before `initLayout`, which checks it to set the follow button's initial
		// state.
		attentionlist = himalayasAttentionDao.queryAllAttention(wifiDevice.getUsername(), wifiDevice.getUid());
		_FinalBitmap = FinalBitmap.create(context);
		// Index 0 of the returned array is the width and index 1 the height; both must be set
		// before `initLayout` uses them.
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
		initLayout();
		TelephonyManager tm = (TelephonyManager) getActivity().getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ Settings.Secure.getString(getActivity()
						.getContentResolver(),
						Settings.Secure.ANDROID_ID);
		// The high 64 bits come from the Android id's hash; the low 64 come from the device id's
		// hash shifted into the upper 32 bits, ORed with the SIM serial's hash.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		uniqueId = deviceUuid.toString();
		// Runs after `initLayout`, so `adapter` exists by the time the callback's message is
		// handled.
		getAlbumsByAnnouncer();
		musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);
		return view;
	}
	
	/**
	 * The request callback posts here so that `notifyDataSetChanged` runs on the handler's looper;
	 * `arg1 == 0` is the only case acted on.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.arg1 == 0){
				adapter.notifyDataSetChanged();
			}
		}
	};
	private int page = 1,page2 = 1;
	private Zhuboes zoes = null;
	private ZhuBoVoiceAdapter adapter2;
	private ArrayList<Zhuboes> zhuboVoice = new ArrayList<Zhuboes>();
	private void getAlbumsByAnnouncer(){
		Map<String,String> map = new HashMap<>();
		// The SDK is asked for one announcer id (`aid`) and a 1-based page number.
		map.put("aid", zhuboes.getUid());
		map.put("page", page2 + "");
		// With 10 albums per page and, say, a total of 23, pages 1 to 3 leave `count2` at 10, 20
		// and then 23.
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getAlbumsByAnnouncer(map, new IDataCallBack<AlbumList>() {
			@Override
			public void onSuccess(AlbumList object) {
				if (getActivity() == null) return;// an answer that arrives after the screen was closed
				if(object != null){
					// Stored again on every page, so the load-more check always uses the latest
					// total.
					total_count2 = object.getTotalCount();
					List<Album> albums = object.getAlbums();
					if(albums != null && albums.size() > 0){
						for (Album album : albums) {
							SpecialCount specialCount = new SpecialCount();
							specialCount.setId(album.getId() + "");
							specialCount.setTitle(album.getAlbumTitle());
							specialCount.setCoverurlLarge(album.getCoverUrlLarge());
							specialCount.setTracks_count(album.getIncludeTrackCount() + "");
							specialCount.setLast_uptrack_at(DateUtil.millisecondToDateStr1(album.getUpdatedAt()));
							specialCount.setPlays_count(album.getPlayCount() + "");
							list.add(specialCount);
						}
						// Counted from the accumulated list, not the page. For example, after page
						// 2 of 23 albums it is 20, so one more page is allowed.
						count2 = list.size();
						Message message = new Message();
						message.arg1 = 0;
						handler.sendMessage(message);
					}
				}
			}
			@Override
			public void onError(int code, String message) {
				// Undoes the increment made in `onLoadMore`, so the next pull asks for the same
				// page again; page 1 is never lowered.
				if (page2 > 1) page2--;
			}
		});
	}
	private void initLayout(){
		audition = (ImageView) view.findViewById(R.id.audition);
		audition.setOnClickListener(this);
		attentionbutton = (ImageView) view.findViewById(R.id.attentionbutton);
		attentionbutton.setOnClickListener(this);
		// `value` is 1 while the announcer is followed and 0 otherwise. It is reset here, then set
		// if any stored follow has this announcer's uid.
		zhuboes.setValue(0);
		for (int j = 0; j < attentionlist.size(); j++) {
			if(attentionlist.get(j).getId().equals(zhuboes.getUid())){
				attentionbutton.setImageResource(R.drawable.attention_select);
				zhuboes.setValue(1);
			}
		}
		title_more = (ImageView) view.findViewById(R.id.title_more);
		title_more.setVisibility(View.INVISIBLE);
		title_back = (ImageView) view.findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_content = (TextView) view.findViewById(R.id.title_content);
		// A generic title string is used when the announcer has no nickname.
		if (zhuboes.getNickname()!=null) {
			title_content.setText(zhuboes.getNickname());
		}else{
			title_content.setText(getString(R.string.hotZhubo));
		}
		specialsize = (TextView) view.findViewById(R.id.specialsize);
		LinearLayout.LayoutParams testtv = new LinearLayout.LayoutParams(phonewidth, phoneheight*70/1138);
		zhubo_title = (LinearLayout) view.findViewById(R.id.zhubo_title);
		LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(phonewidth, phoneheight*150/1138);
		testtvlp.gravity = Gravity.CENTER;
		cover_url_small = (ImageView) view.findViewById(R.id.cover_url_small);
		nickname = (TextView) view.findViewById(R.id.nickname);
		person_describe = (TextView) view.findViewById(R.id.person_describe);
		tracks_count = (TextView) view.findViewById(R.id.tracks_count);
		if(zhuboes!=null){
			// The avatar is requested at 200/1136 by 100/1136 of the screen height, e.g. 200 by
			// 100 px on a 1136-px-high screen.
			_FinalBitmap.display(cover_url_small, zhuboes.getAvatar_url_middle(), phoneheight*200/1136, phoneheight*100/1136);
			nickname.setText(zhuboes.getNickname());
			person_describe.setText(zhuboes.getPerson_describe());
			tracks_count.setText( getString(R.string.voice) + zhuboes.getTracks_count());
		}
		specialView = (ZListView) view.findViewById(R.id.zhubospecial);
		LinearLayout.LayoutParams special2 = new LinearLayout.LayoutParams(phonewidth, phoneheight*800/1138);
		special2.gravity = Gravity.CENTER; 
 		// Because the adapter holds `list` itself, appending and notifying is enough to show new
 		// albums.
 		adapter = new ZhuBoSpecialAdapter(context, list);
		specialView.setPullLoadEnable(true);
		specialView.setAdapter(adapter);
		specialView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Taps at positions at or past the end of `list` are ignored.
				if(position < list.size()){
					SpecialCount specialCount = list.get(position);
					YunSpecialListFragment second = new YunSpecialListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("uid", wifiDevice.getUid());
					bundle.putSerializable("specialCount", specialCount);
					bundle.putInt("type", type);
					second.setArguments(bundle);
					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					// `add` rather than `replace` keeps this fragment under the new one, so
					// popping the back stack returns here with the list intact.
					ft.add(R.id.set_content, second);
					ft.addToBackStack("YunSpecialListFragment");
					ft.commit();
				}
			}
		});
		specialView.setXListViewListener(new ZListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
				// After a one-second delay, either reports that there are no more albums or
				// fetches the next page. `stopLoadMore` runs in both branches so the footer does
				// not stay in its loading state.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// For example, with `count2` at 20 and `total_count2` at 23, `page2`
						// becomes 3 and one more request is sent.
						if (count2 >= total_count2) {
							ToastUtil.showToast(context, R.string.noMoreDate);
						} else {
							page2++;
							getAlbumsByAnnouncer();
						}
						specialView.stopLoadMore();
					}

				}, 1000);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_back:
			getFragmentManager().popBackStack();
			break;
		case R.id.attentionbutton:
			// Follow path: an `Attention` row is built from the announcer and the current device.
			// The button and `value` change only when the insert returns 0.
			if (zhuboes.getValue()==0) {
				Attention attention = new Attention();
				attention.setId(zhuboes.getUid());
				attention.setAvatar_url_middle(zhuboes.getAvatar_url_middle());
				attention.setNickname(zhuboes.getNickname());
				attention.setPerson_describe(zhuboes.getPerson_describe());
				attention.setTracks_count(zhuboes.getTracks_count());
				attention.setUid(wifiDevice.getUid());
				attention.setUsername(wifiDevice.getUsername());
				int callvalue = himalayasAttentionDao.insAttention(attention);
				if (callvalue == 0) {
					zhuboes.setValue(1);
					attentionbutton.setImageResource(R.drawable.attention_select);
				}
			}else{
				// Unfollowing first asks for confirmation. The delete is scoped by device uid,
				// username and announcer uid, and the popup closes only when it returns 0.
				PromptPopUtil.getInstance().showPromptPop(context, getString(R.string.isCancelAttention), getString(R.string.confirm), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int delvalue = himalayasAttentionDao.delAllAttentionsById(wifiDevice.getUid(),wifiDevice.getUsername(), zhuboes.getUid());
						if (delvalue == 0) {
								zhuboes.setValue(0);
								attentionbutton.setImageResource(R.drawable.concern_default);
								PromptPopUtil.getInstance().dismissPop();
						}
					}
				});
			}
			break;
		case R.id.audition:
			// Only the first entry of `zhuboVoice` is played; the player receives the device uid,
			// the announcer's nickname, a track URL built from the announcer's uid, and the
			// duration.
			if (zhuboVoice.size()>0) {
				Zhuboes zhuboes =zhuboVoice.get(0);
				BamMusicPlayerFragment musicPlayerFragment = new BamMusicPlayerFragment();
				Bundle musicBundle = new Bundle();
				musicBundle.putString("uid", wifiDevice.getUid());
				musicBundle.putString("name", zhuboes.getNickname());
				musicBundle.putString("url", "http://3rd.ximalaya.com/zhubo/" + zhuboes.getUid() + "/tracks");
				musicBundle.putInt("arg2", 0);
				musicBundle.putString("AlbumTrackId",  zhuboes.getUid());
				musicBundle.putInt("duration", zhuboes.getDuration());
				musicBundle.putInt("Album", 2);
				musicPlayerFragment.setArguments(musicBundle);
				FragmentManager musicfragmentManager = getActivity().getSupportFragmentManager();
				FragmentTransaction musicTransaction = musicfragmentManager.beginTransaction();	
				// The enter animation applies when the player is added, and the pop-exit animation
				// when it is popped.
				musicTransaction.setCustomAnimations(R.anim.fragment_in, 0, 0, R.anim.fragment_out);
				musicTransaction.add(R.id.set_content, musicPlayerFragment);
				musicTransaction.addToBackStack("BamMusicPlayerFragment");
				musicTransaction.commit();
			}
			break;
		}
	}

	/**
	 * Click handler for rows of `adapter2`; each clicked view's tag must hold its row position as
	 * an `Integer`.
	 */
	public class AddModeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			if (position < zhuboVoice.size()) {
				zoes =new Zhuboes();
				zoes = zhuboVoice.get(position);
				// type 7: picking a track for timed music playback
				if (type == 7) {
					// Saves the chosen track's 64 play URL and name as a `TimingList` row for this
					// device, then marks the row as selected.
					TimingList timingList = new TimingList();
					timingList.setPlay_url_64(zoes.getPlay_url_64());
					timingList.setTitle(zoes.getNickname());
					timingList.setModel("");
					timingList.setUid(wifiDevice.getUid());
					timingList.setUsername(wifiDevice.getUsername());
					timingListDao.insTimingList(timingList);
					adapter2.addSelected(position);
					adapter2.notifyDataSetChanged();
					
					// Tells the timing screen through a broadcast that a track was picked, sending
					// radio type 6 and the track duration as the total progress.
					Intent intent4 = new Intent("TimingMusicFragment");
					intent4.putExtra("value", 1);
					intent4.putExtra("radioType", 6);
					intent4.putExtra("totalProgress", zoes.getDuration());
					BroadcastUtil.sendBroadcast(context, intent4);
					// Flag 0 pops every entry above the one named `TimingMusicFragment`, leaving
					// that entry on top.
					getFragmentManager().popBackStack("TimingMusicFragment",0);
				}
			}
		}
	}

	/** Hides the music bar of the host activity when the view goes away. **/
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// `musictop` was looked up from the activity's view in `onCreateView`, so it belongs to
		// the host activity, not to this fragment's layout.
		musictop.setVisibility(View.GONE);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears pending messages and runnables, including a delayed load-more step, before
		// dropping the reference.
		if(handler != null){
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		 System.gc();
	}
	
	
}
