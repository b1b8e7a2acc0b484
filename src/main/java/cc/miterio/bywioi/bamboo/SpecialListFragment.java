/*
 * Shows one audio album: a header with cover, title, play count and last update, a subscribe
 * toggle, and a pull-to-load list of its tracks fetched ten per page through the Ximalaya open
 * SDK. onCreateView reads the arguments, loads the device and its saved subscriptions, builds the
 * views in initLayout and then requests page one. Each successful response appends rows to list
 * and tracks to trackList2, and a Handler message refreshes the adapter. Tapping a row opens a
 * player fragment chosen by deviceType, and each row's button adds or removes that track in the
 * device's saved playlist table.
 */
package cc.miterio.bywioi.bamboo;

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
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.fragment.RbgAndMusicFragment;
import cc.miterio.bywioi.yun.himalayas.adapter.SpecialListAdapter;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialList;
import cc.miterio.bywioi.yun.himalayas.bo.Subscibe;
import cc.miterio.bywioi.yun.himalayas.dao.HimalayasSubscibeDao;
import cc.miterio.bywioi.zlistview.ZListView;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.tsz.afinal.FinalBitmap;

public class SpecialListFragment extends Fragment implements View.OnClickListener {
	private WifiDevicesDao wifiDevicesDao;
	private BambooListDao bambooListDao;
	private HimalayasSubscibeDao himalayasSubscibeDao;
	private WifiDevices wifiDevice;
	private String uid;
	private Context context;
	private MicroSmartApplication wa;
	private FinalBitmap _FinalBitmap;
	private int phonewidth;
	private int phoneheight;
	/**
	 * Passed straight to the adapter; it stays 0 when no arguments bundle is given, and getInt
	 * also gives 0 when the key is absent.
	 */
	private int type = 0;
	private SpecialCount specialCount;
	private View view;
	/**
	 * Saved subscriptions for this device and user, read once in onCreateView and used only to set
	 * the initial subscribe state.
	 */
	private List<Subscibe> subscibelist = new ArrayList<Subscibe>();
	/**
	 * Rows shown by the adapter; it only grows, one row per fetched track, so a row's index equals
	 * its track's index in trackList2.
	 */
	private List<SpecialList> list = new ArrayList<SpecialList>();
	/**
	 * One-based number of the last page requested; raised before a fetch and lowered again in
	 * onError.
	 */
	private int page = 1;
	private SpecialList sList = null;
	/**
	 * trackList holds only the latest page, while trackList2 accumulates every page and is handed
	 * to the player.
	 */
	private List<Track> trackList = new ArrayList<Track>();
	private List<Track> trackList2 = new ArrayList<Track>();
	private TextView title;
	private TextView plays_count;
	private TextView last_uptrack_at;
	private ImageView cover_url_small;
	private ZListView listView;
	private SpecialListAdapter adapter;
	private LinearLayout special_title;
	private ImageView subscibebutton;

	private String deviceType;
	private TextView title_content;
	private ImageView title_back;
	private ImageView title_more;
	/**
	 * Set by any press of the subscribe button, even when the unsubscribe prompt is not confirmed,
	 * and read in onDestroyView.
	 */
	private boolean isChange;
	private String FLAG;

	/**
	 * total_count is the album's track total from the last response and count is the number of
	 * rows loaded; both stay 0 until a page arrives.
	 */
	private int total_count;
	private int count;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity serves as the Context here and is later cast to Activity to read the screen
		// size.
		this.context = getActivity();
		wa = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.speciallistfragment, null);
		_FinalBitmap = FinalBitmap.create(context);
		// Index 0 of the returned pair is used as width and index 1 as height.
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
		Bundle bundle = getArguments();
		// Without a bundle, uid, specialCount and deviceType stay null, and later code
		// dereferences them, so callers must supply these arguments.
		if (bundle != null) {
			uid = bundle.getString("uid");
			specialCount = (SpecialCount) bundle.getSerializable("specialCount");
			type = bundle.getInt("type");
			deviceType = bundle.getString("deviceType");
			FLAG=bundle.getString("FLAG");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		// The device must exist for this uid and user, because its username and uid key every
		// later query.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());

		himalayasSubscibeDao = new HimalayasSubscibeDao(context);
		bambooListDao = new BambooListDao(context);
		subscibelist = himalayasSubscibeDao.queryAllSubscibe(wifiDevice.getUsername(), wifiDevice.getUid());

		// initLayout must run before getMoreTracks because the response callback uses the adapter
		// it creates.
		initLayout();

		TelephonyManager tm = (TelephonyManager) getActivity().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);

		// Prefixing with "" turns a null from the telephony manager into the text "null", so
		// hashCode never fails.
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();

		androidId = "" + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

		// Device id built from the android id, the device id and the SIM serial
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

		// The UUID's most significant half is the android id hash; its least significant half puts
		// the device id hash in the upper 32 bits and ORs in the SIM serial hash.
		uniqueId = deviceUuid.toString();
		getMoreTracks();
		return view;
	}

	/**
	 * Requests page number page of the album in ascending order with a page size of 10, and does
	 * nothing when specialCount is null. The callback never clears earlier rows, so fetching the
	 * same page twice would add its rows twice.
	 */
	private void getMoreTracks() {
		if (specialCount != null) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("album_id", specialCount.getId() + "");
			map.put("page", page + "");

			map.put("sort", "asc");

			CommonRequest.getInstanse().setDefaultPagesize(10);
			CommonRequest.getTracks(map, new IDataCallBack<TrackList>() {
				@Override
				public void onSuccess(TrackList object) {
					if (getActivity() == null) return;// an answer that arrives after the screen was closed

					// The total is stored before the empty check, so the load-more test always
					// sees the latest value.
					total_count = object.getTotalCount();

					trackList = object.getTracks();

					trackList2.addAll(trackList);

					// An empty or null page adds no rows and sends no refresh message.
					if (null != trackList && trackList.size() > 0) {
						for (int i = 0; i < trackList.size(); i++) {
							SpecialList specialList = new SpecialList();
							Track track = trackList.get(i);
							specialList.setId(track.getDataId() + "");
							specialList.setTitle(track.getTrackTitle());
							specialList.setCreated_at(DateUtil.millisecondToDateStr1(track.getCreatedAt()));
							specialList.setPlays_count(track.getPlayCount() + "");
							specialList.setPlay_url_64(track.getPlayUrl64());

							specialList.setDuration(track.getDuration());

							list.add(specialList);

							// A result of 1 means this track's URL is already in the saved
							// playlist for the device and user, so the new row, at index
							// list.size() - 1, is marked selected.
							int bamNum = bambooListDao.queryBamNum(wifiDevice.getUid(), wifiDevice.getUsername(), track.getPlayUrl64());
							if (bamNum == 1) {
								adapter.addSelected(list.size() - 1);
								adapter.notifyDataSetChanged();
							}

						}

						// With a total of 25, pages of 10, 10 and 5 bring count to 25, after which
						// load-more shows the no-more toast instead of fetching.
						count = list.size();

						// The refresh goes through handler with arg1 0, so notifyDataSetChanged
						// runs on the handler's thread whatever thread delivered the callback.
						Message msg = new Message();

						msg.arg1 = 0;

						handler.sendMessage(msg);

					}

				}

				@Override
				public void onError(int code, String message) {
					// Lowering page means the next load-more asks for the same page again; page 1
					// is never lowered.
					if (page > 1) {
						page--;
					}

					System.out.print(message);
				}
			});
		}
	}

	/**
	 * Bound to the thread that creates the fragment; only messages with arg1 0 trigger a redraw.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	private void initLayout() {
		subscibebutton = (ImageView) view.findViewById(R.id.subscibebutton);
		subscibebutton.setOnClickListener(this);
		// value is the subscribe flag, 0 for not subscribed and 1 for subscribed; it starts at 0
		// and becomes 1 when any saved subscription id equals the album id.
		specialCount.setValue(0);

		for (int j = 0; j < subscibelist.size(); j++) {
			if (subscibelist.get(j).getId().equals(specialCount.getId())) {
				subscibebutton.setImageResource(R.drawable.subscribes_select);
				specialCount.setValue(1);

			}
		}

		title_content = (TextView) view.findViewById(R.id.title_content);
		if (specialCount.getTitle() != null) {
			title_content.setText(specialCount.getTitle());
		} else {
			title_content.setText(R.string.recommendSpecial);
		}
		title_back = (ImageView) view.findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_more = (ImageView) view.findViewById(R.id.title_more);
		title_more.setVisibility(View.INVISIBLE);
		special_title = (LinearLayout) view.findViewById(R.id.special_title);

		// Header height scales with screen height: on a 1136-pixel-high screen, 1136 * 150 / 1138
		// gives 149 pixels with integer division.
		LinearLayout.LayoutParams testtvlp = new LinearLayout.LayoutParams(phonewidth, phoneheight * 150 / 1138);

		testtvlp.gravity = Gravity.CENTER;
		special_title.setLayoutParams(testtvlp);

		cover_url_small = (ImageView) view.findViewById(R.id.cover_url_small);
		title = (TextView) view.findViewById(R.id.title);
		plays_count = (TextView) view.findViewById(R.id.plays_count);
		last_uptrack_at = (TextView) view.findViewById(R.id.last_uptrack_at);
		if (specialCount != null) {

			_FinalBitmap.display(cover_url_small, specialCount.getCoverurlLarge(), phoneheight * 200 / 1136, phoneheight * 100 / 1136);

			title.setText(specialCount.getTitle());
			plays_count.setText(specialCount.getPlays_count());
			// plays_count must be an integer string or valueOf throws. Above 9999 it is shown in
			// units of ten thousand with one decimal, so 123456 becomes 12.3456, formatted as
			// "12.3" and followed by the myriadPlay text; 9999 is shown as is with the secondPlay
			// text.
			int number = Integer.valueOf(specialCount.getPlays_count());
			if (number > 9999) {
				double a = number / 10000.0;
				DecimalFormat format = new DecimalFormat("#.0");
				String b = format.format(a);
				plays_count.setText(b + getString(R.string.myriadPlay));
			} else {
				plays_count.setText(number + getString(R.string.secondPlay));
			}
			// Only the first ten characters of the last update text are shown, so that value must
			// be at least ten characters long.
			String timaValue = specialCount.getLast_uptrack_at().substring(0, 10);
			last_uptrack_at.setText(getString(R.string.lastUpdate) + timaValue);
		}

		listView = (ZListView) view.findViewById(R.id.slist);
		adapter = new SpecialListAdapter(context, list, new AddModeClickListener(), type);

		listView.setPullLoadEnable(true);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions at or past the data size are ignored.
				if (arg2 < list.size()) {

					SpecialList specialList = list.get(arg2);

					// "yunduo" opens RbgAndMusicFragment and "bamboo" opens
					// BamMusicPlayerFragment, while any other value does nothing; both players get
					// the full trackList2 with playIndex equal to the tapped row.
					if (deviceType.equals("yunduo")) {

						RbgAndMusicFragment rbgAndMusicFragment = new RbgAndMusicFragment();
						Bundle musicBundle = new Bundle();
						musicBundle.putString("uid", wifiDevice.getUid());
						musicBundle.putString("name", specialCount.getTitle());
						musicBundle.putString("url", "http://3rd.ximalaya.com/albums/" + specialCount.getId() + "/tracks");
						musicBundle.putInt("arg2", arg2);
						musicBundle.putString("AlbumTrackId", specialList.getId());
						musicBundle.putInt("Album", 1);

						musicBundle.putInt("duration", specialList.getDuration());

						// Only the yunduo player also gets FLAG and a TYPE of 2.
						musicBundle.putString("FLAG", FLAG);
						musicBundle.putInt("TYPE", 2);
						musicBundle.putSerializable("albumList", (Serializable) trackList2);
						musicBundle.putInt("playIndex", arg2);
						musicBundle.putString("album_id", specialCount.getId());
						rbgAndMusicFragment.setArguments(musicBundle);

						FragmentManager musicfragmentManager = getActivity().getSupportFragmentManager();
						FragmentTransaction musicTransaction = musicfragmentManager.beginTransaction();
						musicTransaction.setCustomAnimations(R.anim.fragment_in, 0, 0, R.anim.fragment_out);
						// add keeps this fragment under the player, and the back stack entry lets
						// back return to the list.
						musicTransaction.add(R.id.id_content, rbgAndMusicFragment);
						musicTransaction.addToBackStack("rbgAndMusicFragment");
						musicTransaction.commit();
					} else if (deviceType.equals("bamboo")) {

						BamMusicPlayerFragment musicPlayerFragment = new BamMusicPlayerFragment();
						Bundle musicBundle = new Bundle();
						musicBundle.putString("uid", wifiDevice.getUid());
						musicBundle.putString("name", specialCount.getTitle());
						musicBundle.putString("url", "http://3rd.ximalaya.com/albums/" + specialCount.getId() + "/tracks");
						musicBundle.putInt("arg2", arg2);
						musicBundle.putString("AlbumTrackId", specialList.getId());
						musicBundle.putInt("Album", 1);
						musicBundle.putInt("duration", specialList.getDuration());
						musicBundle.putSerializable("albumList", (Serializable) trackList2);
						musicBundle.putInt("playIndex", arg2);

						musicBundle.putString("album_id", specialCount.getId());
						musicPlayerFragment.setArguments(musicBundle);

						FragmentManager musicfragmentManager = getActivity().getSupportFragmentManager();
						FragmentTransaction musicTransaction = musicfragmentManager.beginTransaction();
						musicTransaction.setCustomAnimations(R.anim.fragment_in, 0, 0, R.anim.fragment_out);

						musicTransaction.add(R.id.id_content, musicPlayerFragment);

						musicTransaction.addToBackStack("BamMusicPlayerFragment");

						musicTransaction.commit();
					}

				}
			}
		});

		listView.setXListViewListener(new ZListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
				// The check runs one second after the pull, and stopLoadMore is called in both
				// branches so the loading footer always ends.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (count >= total_count) {
							ToastUtil.showToast(context, R.string.noMoreDate);
						} else {
							page++;
							getMoreTracks();
						}
						listView.stopLoadMore();
					}
				}, 1000);

			}
		});

	}

	/**
	 * Toggles one track in the device's saved playlist, using the button's tag as an Integer row
	 * index. A URL match count of 1 deletes the entry; any other count inserts a new entry with an
	 * empty model and marks the row selected.
	 */
	public class AddModeClickListener implements View.OnClickListener {

		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			sList = new SpecialList();
			sList = list.get(position);

			int bamNumber = bambooListDao.queryBamNum(wifiDevice.getUid(), wifiDevice.getUsername(), sList.getPlay_url_64());

			if (bamNumber == 1) {

				// Removal matches on title while the check matched on URL, so every saved entry
				// with this title for the device and user is deleted.
				bambooListDao.delAllbamboolistByTitle(wifiDevice.getUid(), wifiDevice.getUsername(), sList.getTitle());

				adapter.removeSelected(position);
				adapter.notifyDataSetChanged();
			} else {
				BambooList bambooList = new BambooList();

				bambooList.setPlay_url_64(sList.getPlay_url_64());
				bambooList.setTitle(sList.getTitle());
				bambooList.setModel("");

				bambooList.setDuration(sList.getDuration());

				bambooList.setUid(wifiDevice.getUid());
				bambooList.setUsername(wifiDevice.getUsername());

				bambooListDao.insBambooList(bambooList);

				adapter.addSelected(position);
				adapter.notifyDataSetChanged();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			getFragmentManager().popBackStack();
			break;
		// Subscribing inserts a record and flips the flag and icon only when the DAO returns 0.
		// Unsubscribing first shows a confirmation prompt, and the flag, icon and prompt change
		// only when the deletion returns 0.
		case R.id.subscibebutton:
			isChange = true;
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
					subscibebutton.setImageResource(R.drawable.subscribes_select);
				}

			} else {

				PromptPopUtil.getInstance().showPromptPop(context, getString(R.string.isCancelSubscibe), getString(R.string.confirm), new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						int delvalue = himalayasSubscibeDao.delAllSubscibesById(wifiDevice.getUid(), wifiDevice.getUsername(), specialCount.getId());
						if (delvalue == 0) {
							specialCount.setValue(0);
							subscibebutton.setImageResource(R.drawable.subscribes_default);
							PromptPopUtil.getInstance().dismissPop();
						}
					}
				});

			}
		default:
			break;
		}
	}

	/**
	 * Device identifiers filled in onCreateView; uniqueId holds the UUID string built from them.
	 */
	private String tmDevice, tmSerial, androidId;
	private String uniqueId;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Listeners for the "SpecialsFragment" action receive flag 0 so they can refresh
		// subscriptions; nothing is sent if the subscribe button was never pressed.
		if (isChange) {
			Intent intent = new Intent("SpecialsFragment");
			intent.putExtra("flag", 0);
			BroadcastUtil.sendBroadcast(context, intent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping all callbacks and messages stops pending refreshes and delayed load-more checks
		// from running after the fragment is gone; the messages sent here never set what, so
		// removeMessages(0) also matches them.
		if (handler != null) {
			handler.removeMessages(0);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

}
