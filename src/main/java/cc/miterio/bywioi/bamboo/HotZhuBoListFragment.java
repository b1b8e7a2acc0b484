/*
 * Shows one announcer's profile and a paged list of their albums, fetched through the Ximalaya
 * open SDK, and lets the user follow or unfollow the announcer, open an album or start a preview.
 * onCreateView reads the arguments bundle, loads the device record and its follow list, then
 * builds the views in initLayout, which depends on both. getAlbumsByAnnouncer appends each
 * returned page to list and posts a message so the handler refreshes the album adapter. Pulling up
 * to load more increments page2 and fetches again until the count loaded (count2) reaches the
 * server total (total_count2).
 */
package cc.miterio.bywioi.bamboo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cc.miterio.bywioi.bamboo.bo.BambooList;
import cc.miterio.bywioi.bamboo.dao.BambooListDao;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.fragment.RbgAndMusicFragment;
import cc.miterio.bywioi.yun.himalayas.adapter.ZhuBoSpecialAdapter;
import cc.miterio.bywioi.yun.himalayas.adapter.ZhuBoVoiceAdapter;
import cc.miterio.bywioi.yun.himalayas.bo.Attention;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;
import cc.miterio.bywioi.yun.himalayas.bo.Zhuboes;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasAttentionDao;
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

public class HotZhuBoListFragment extends Fragment implements View.OnClickListener{
	private View view;
	private Context context;
	private int phonewidth, phoneheight;
	private LinearLayout zhubo_title;
	private ImageView title_back,cover_url_small,title_more,audition,attentionbutton;
	private TextView title_content,specialsize,voicesize,nickname,person_describe,tracks_count;
	private String uid ;
	private ZListView specialView;
	private int type=0;
	private WifiDevicesDao wifiDevicesDao;
	private BambooListDao bambooListDao;
	private HimalayasAttentionDao himalayasAttentionDao;
	private List<Attention> attentionlist = new ArrayList<Attention>();
	private WifiDevices wifiDevice;
	private FinalBitmap _FinalBitmap;
	private MicroSmartApplication wa;
	private String tmDevice, tmSerial, androidId,uniqueId,deviceType;
	private String tmPhone;
	private List<SpecialCount> list = new ArrayList<SpecialCount>();
	private List<Zhuboes> zhuboVoice = new ArrayList<Zhuboes>();
	private int page=1;
	private int page2=1;
	private int lastItem2,count2,total_count2;
	private ZhuBoSpecialAdapter adapter;
	private ZhuBoVoiceAdapter adapter2;
	private Zhuboes zhuboes;
	private Zhuboes zoes = null;
	private String FLAG;
	/**
	 * Created on the main thread, so handleMessage runs there; arg1 0 refreshes the album adapter
	 * after a page is added to list, and any other value does nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			case 1:
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity is cached as context and later cast to Activity for screen-size
		// lookup, so this fragment must be attached to an Activity.
		context=this.getActivity();
		wa = MicroSmartApplication.getInstance();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied from a
		// container.
		view=inflater.inflate(R.layout.hotzhubolistfragment, null);
		Bundle bundle = getArguments();
		// Without arguments, uid, zhuboes, deviceType and FLAG stay null and type stays 0.
		if(bundle!=null){
			uid = bundle.getString("uid");
			type = bundle.getInt("type");
			zhuboes = (Zhuboes) bundle.getSerializable("zhuboes");
			deviceType=bundle.getString("deviceType");
			FLAG=bundle.getString("FLAG");
		}
		himalayasAttentionDao = new HimalayasAttentionDao(context);
		bambooListDao=new BambooListDao(context);
		wifiDevicesDao = new WifiDevicesDao(context);
		// The device is looked up by the passed uid and the logged-in user's id; its username and
		// uid then scope the follow list that initLayout checks.
		wifiDevice=wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		attentionlist = himalayasAttentionDao.queryAllAttention(wifiDevice.getUsername(), wifiDevice.getUid());
		_FinalBitmap = FinalBitmap.create(context);
		// Screen width and height are kept for the proportional sizes computed in initLayout.
		phonewidth=PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight=PhoneTool.getViewWandH((Activity) context)[1];
		// Must run after attentionlist, _FinalBitmap and the screen size are set, because
		// initLayout reads all three.
		initLayout();
		TelephonyManager tm = (TelephonyManager) this.getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// String concatenation turns a null id into the text "null" instead of failing, so the
		// hash calls below always have a string.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(this.getActivity().getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		// The ANDROID_ID hash fills the high 64 bits; the device id hash shifted left 32 bits,
		// ORed with the SIM serial hash, fills the low 64 bits.
		UUID deviceUuid = new UUID(androidId.hashCode(),((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		uniqueId = deviceUuid.toString();
		// Requests the first album page; page2 starts at 1.
		getAlbumsByAnnouncer();
		return view;
	}
	/**
	 * 主播专辑列表
	 */
	private void getAlbumsByAnnouncer(){
		// "aid" carries the announcer's uid and "page" the 1-based page number held in page2.
		Map<String, String> map = new HashMap<String, String>();
		map.put("aid",zhuboes.getUid());
		map.put("page",page2+"");
		// The page size is set on the shared CommonRequest instance, so ten albums per page also
		// applies to later requests from other screens.
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getAlbumsByAnnouncer(map, new IDataCallBack<AlbumList>() {
			@Override
			public void onError(int i, String s) {
				// Undoes the increment made by onLoadMore so the next pull retries the same page;
				// if the first request fails, page2 drops from 1 to 0, and the next pull skips the
				// end check and loads page 1 again.
				page2=page2-1;
			}
			@Override
			public void onSuccess(AlbumList albumList) {
				// Once the fragment is detached, getActivity() returns null and the result is
				// dropped.
				if (getActivity() == null) return;// an answer that arrives after the screen was closed

				if (albumList != null) {
					// The server's total album count is kept for the end-of-list check in
					// onLoadMore.
					total_count2=albumList.getTotalCount();
					List<Album> albumL = albumList.getAlbums();
					if(albumL!=null && albumL.size()>0){
						for (Album album : albumL) {
							// Each album becomes a SpecialCount with its numeric fields stored as
							// strings and is appended, so pages accumulate in request order.
							SpecialCount specialCount=new SpecialCount();
							specialCount.setId(album.getId()+"");
							specialCount.setTitle(album.getAlbumTitle());
							specialCount.setCoverurlLarge(album.getCoverUrlLarge());
							specialCount.setTracks_count(album.getIncludeTrackCount()+"");
							// The update time arrives in milliseconds and is stored as formatted
							// date text.
							specialCount.setLast_uptrack_at(DateUtil.millisecondToDateStr1(album.getUpdatedAt()));
							specialCount.setPlays_count(album.getPlayCount()+"");
							list.add(specialCount);
						}
						// count2 is the number of albums loaded so far across all pages; an empty
						// page leaves it unchanged and posts no refresh.
						count2=list.size();
						Message msg = new Message();
						msg.arg1 = 0;
						handler.sendMessage(msg);
					}
				}
			}
		});
	}
	private void initLayout() {
		audition=(ImageView) view.findViewById(R.id.audition);
		audition.setOnClickListener(this);
		attentionbutton=(ImageView) view.findViewById(R.id.attentionbutton);
		attentionbutton.setOnClickListener(this);
		// Follow state is kept on zhuboes.value: 0 means not followed and 1 means followed; it
		// becomes 1 if any stored attention id equals the announcer's uid.
		zhuboes.setValue(0);
		for(int j=0 ; j<attentionlist.size();j++){
			if(attentionlist.get(j).getId().equals(zhuboes.getUid())){
				attentionbutton.setImageResource(R.drawable.attention_select);
				zhuboes.setValue(1);
			}
		}

		title_more=(ImageView) view.findViewById(R.id.title_more);
		title_more.setVisibility(View.INVISIBLE);
		title_back=(ImageView) view.findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_content=(TextView) view.findViewById(R.id.title_content);
		if(zhuboes.getNickname()!=null){
			title_content.setText(zhuboes.getNickname());
		}else{
			title_content.setText(getString(R.string.hotZhubo));
		}
		specialsize=(TextView) view.findViewById(R.id.specialsize);
		// Heights are scaled against a reference screen height of 1138; for example, a
		// 1920-pixel-tall screen gives 70*1920/1138 = 118 with integer division.
		LinearLayout.LayoutParams zhubo_title_Params=new LinearLayout.LayoutParams(phonewidth, phoneheight*70/1138);
		zhubo_title = (LinearLayout) view.findViewById(R.id.zhubo_title);
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(phonewidth, phoneheight*150/1138);
		param.gravity=Gravity.CENTER;
		cover_url_small = (ImageView) view.findViewById(R.id.cover_url_small);
		nickname = (TextView) view.findViewById(R.id.nickname);
		person_describe = (TextView) view.findViewById(R.id.person_describe);
		tracks_count = (TextView) view.findViewById(R.id.tracks_count);
		if(zhuboes!=null){
			// The avatar is requested at 200/1136 and 100/1136 of the screen height, which is 200
			// by 100 on a 1136-pixel-tall screen.
			_FinalBitmap.display(cover_url_small, zhuboes.getAvatar_url_middle(),
					phoneheight*200/1136, phoneheight*100/1136);
			nickname.setText(zhuboes.getNickname());
			person_describe.setText(zhuboes.getPerson_describe());
			tracks_count.setText(getString(R.string.voice)+zhuboes.getTracks_count());
		}
		specialView = (ZListView) view.findViewById(R.id.zhubospecial);
		adapter = new ZhuBoSpecialAdapter(context, list);
		// Enables the pull-up footer that triggers onLoadMore below.
		specialView.setPullLoadEnable(true);
		specialView.setAdapter(adapter);
		specialView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Positions at or beyond the number of loaded albums are ignored.
				if(i<list.size()){
					SpecialCount specialCount=list.get(i);
					// Opens the album's track list above this screen and adds it to the back
					// stack, so Back returns here; it forwards the same type, deviceType and FLAG.
					SpecialListFragment fragment=new SpecialListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("uid",wifiDevice.getUid());
					bundle.putSerializable("specialCount",specialCount);
					bundle.putInt("type",type);
					bundle.putString("deviceType",deviceType);
					bundle.putString("FLAG", FLAG);
					fragment.setArguments(bundle);
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.add(R.id.id_content,fragment);
					transaction.addToBackStack("SpecialListFragment");
					transaction.commit();
				}
			}
		});
		specialView.setXListViewListener(new ZListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				// Waits one second, then either shows the no-more-data toast or requests the next
				// page; stopLoadMore ends the footer's loading state in both cases.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// With total 25 and ten per page, after two pages count2 is 20, so page 3
						// is requested; after page 3 count2 is 25 and the toast appears instead.
						if(page2>0 && count2>=total_count2){
							ToastUtil.showToast(context, R.string.noMoreDate);
						}else{
							page2=page2+1;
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
		switch (v.getId()) {
			case R.id.title_back:
				// Pops the top back-stack entry, which removes this fragment when it was the last
				// one added.
				getFragmentManager().popBackStack();
				break;
			case R.id.attentionbutton:
				// Not followed yet: a follow record tied to this device and user is stored, and
				// the button and state change only when the insert returns 0.
				if(zhuboes.getValue()==0){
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
					// Already followed: asks for confirmation, then deletes every follow record
					// for this device, user and announcer; unless the delete returns 0, the prompt
					// stays open and the state is unchanged.
					PromptPopUtil.getInstance().showPromptPop(context, getString(R.string.isCancelAttention),getString(R.string.confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int delvalue=himalayasAttentionDao.delAllAttentionsById(wifiDevice.getUid(), wifiDevice.getUsername(),zhuboes.getUid());
							if (delvalue==0) {
								zhuboes.setValue(0);
								attentionbutton.setImageResource(R.drawable.concern_default);
								PromptPopUtil.getInstance().dismissPop();
							}
						}
					});
				}
				break;
			case R.id.audition:

				// Plays the first entry of zhuboVoice; while that list is empty the tap does
				// nothing.
				if(zhuboVoice.size()>0) {
					Zhuboes zhu=zhuboVoice.get(0);
					//跳转到播放页面
					if(deviceType.equals("yunduo")){
						RbgAndMusicFragment rbgAndMusicFragment = new RbgAndMusicFragment();
						Bundle musicBundle = new Bundle();
						musicBundle.putString("uid", wifiDevice.getUid());
						musicBundle.putString("name", zhuboes.getNickname());
						musicBundle.putString("url", "http://3rd.ximalaya.com/zhubo/" + zhuboes.getUid() + "/tracks");
						musicBundle.putInt("arg2", 0);
						musicBundle.putString("AlbumTrackId", zhu.getUid());
						musicBundle.putInt("duration", zhu.getDuration());
						musicBundle.putInt("Album", 2);
						musicBundle.putString("FLAG", FLAG);
						musicBundle.putInt("TYPE", 2);
						rbgAndMusicFragment.setArguments(musicBundle);
						FragmentManager musicfragmentManager = getActivity().getSupportFragmentManager();
						FragmentTransaction musicTransaction = musicfragmentManager.beginTransaction();
						// Sets enter and pop-exit animations for the player screen, with none for
						// the other two transitions.
						musicTransaction.setCustomAnimations(R.anim.fragment_in,0,0
								,R.anim.fragment_out);
						musicTransaction.add(R.id.id_content, rbgAndMusicFragment);
						musicTransaction.addToBackStack("rbgAndMusicFragment");
						musicTransaction.commit();
					}else if(deviceType.equals("bamboo")){
						BamMusicPlayerFragment musicPlayerFragment= new BamMusicPlayerFragment();
						Bundle musicBundle = new Bundle();
						musicBundle.putString("uid", wifiDevice.getUid());
						musicBundle.putString("name", zhuboes.getNickname());
						musicBundle.putString("url", "http://3rd.ximalaya.com/zhubo/" + zhuboes.getUid() + "/tracks");
						musicBundle.putInt("arg2", 0);
						musicBundle.putString("AlbumTrackId", zhu.getUid());
						musicBundle.putInt("duration",zhu.getDuration());
						musicBundle.putInt("Album",2);
						musicPlayerFragment.setArguments(musicBundle);
						FragmentManager musicfragmentManager = getActivity().getSupportFragmentManager();
						FragmentTransaction musicTransaction = musicfragmentManager.beginTransaction();
						musicTransaction.setCustomAnimations(R.anim.fragment_in,0,0
								,R.anim.fragment_out);
						musicTransaction.add(R.id.id_content,musicPlayerFragment);
						musicTransaction.addToBackStack("BamMusicPlayerFragment");
						musicTransaction.commit();
					}
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Toggles one track of zhuboVoice in the device's local playlist: a track whose URL is already
	 * stored is deleted by its title, otherwise it is inserted, and adapter2's selection marks
	 * follow the same change.
	 */
	public class AddModeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The clicked row's tag must hold its Integer position, which is unboxed here.
			int position = (int) v.getTag();
			if (position<zhuboVoice.size()) {
				zoes=new Zhuboes();
				zoes = zhuboVoice.get(position);
				int queryvalue = bambooListDao.queryBamNum(wifiDevice.getUid(), wifiDevice.getUsername(), zoes.getPlay_url_64());
				if(queryvalue==1){
					// Deletion matches on the nickname, because insertion below stores the
					// nickname as the playlist title.
					bambooListDao.delAllbamboolistByTitle(wifiDevice.getUid(), wifiDevice.getUsername(), zoes.getNickname());
					adapter2.removeSelected(position);
					adapter2.notifyDataSetChanged();
				}else{
					BambooList bambooList =new BambooList();
					bambooList.setPlay_url_64(zoes.getPlay_url_64());
					bambooList.setTitle(zoes.getNickname());
					bambooList.setModel("");
					bambooList.setDuration(zoes.getDuration());
					bambooList.setUid(wifiDevice.getUid());
					bambooList.setUsername(wifiDevice.getUsername());
					bambooListDao.insBambooList(bambooList);
					adapter2.addSelected(position);
					adapter2.notifyDataSetChanged();
				}
			}
		}
	}
}
