/*
 * Runs one typed query against three sources and shows the results in four switchable lists, with
 * a per-device search history kept through SearchHistoryDao. Tracks and albums come through the
 * SDK's CommonRequest, and persons come through HttpRequest with personcallBack. Each text change
 * goes to filterData, which clears every result list, resets the summary flags and page numbers,
 * records the query and sends all three requests. Each answer appends rows to its own list and may
 * add one two-item summary row to searchAlllist. It then posts a Message whose arg1 tells handled
 * which adapters to refresh. The tab1..tab4 flags let showCurrentTab reveal the right list when
 * results arrive, and item clicks add a detail or player fragment on the back stack.
 */
package cc.miterio.bywioi.bamboo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.sortlist.ClearEditText;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.InputUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.fragment.RbgAndMusicFragment;
import cc.miterio.bywioi.yun.himalayas.adapter.PersonAdapter;
import cc.miterio.bywioi.yun.himalayas.adapter.SearchAllAdapter;
import cc.miterio.bywioi.yun.himalayas.adapter.SearchHistoryAdapter;
import cc.miterio.bywioi.yun.himalayas.adapter.SpecialSearchAdapter;
import cc.miterio.bywioi.yun.himalayas.adapter.VoiceAdapter;
import cc.miterio.bywioi.yun.himalayas.bo.SearchAll;
import cc.miterio.bywioi.yun.himalayas.bo.SearchHistory;
import cc.miterio.bywioi.yun.himalayas.bo.SpecialCount;
import cc.miterio.bywioi.yun.himalayas.bo.Zhuboes;
import cc.miterio.bywioi.yun.himalayas.dao.SearchHistoryDao;
import cc.miterio.bywioi.zlistview.ZListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.track.SearchTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 
 * @Description 搜索界面
 */
public class HimalayasSearchFragment extends Fragment implements
		View.OnClickListener {

	/**
	 * Activity context taken in onCreate; adapters, DAOs and toasts all use it, so it must be set
	 * before onCreateView runs.
	 */
	private Context context;
	private MicroSmartApplication wa;
	private View view;
	private String uid;
	/**
	 * Read from the arguments and only handed on to the person and album detail fragments.
	 */
	private int type;
	private WifiDevicesDao wifiDevicesDao;
	/**
	 * Looked up in onCreateView from uid and the app's user id. Its uid and username key every
	 * history query and go into every bundle built here, so the row must exist for that uid.
	 */
	private WifiDevices wifiDevice;
	private ImageView title_back;
	private TextView searchtitle;
	/**
	 * Tab buttons, mapped by onClick: danqu shows the combined list, danquloop the albums,
	 * orderplay the persons and randomplay the tracks.
	 */
	private TextView danqu, orderplay, randomplay, danquloop;// 操作状态
	/**
	 * Compared with "yunduo" and "bamboo" when a track is opened, to choose the player fragment;
	 * any other value makes a track click do nothing.
	 */
	private String deviceType;// 区分竹子还是云朵
	/**
	 * Per-category result lists with pull-to-load-more; each keeps its own page and count fields
	 * below.
	 */
	private ZListView voiceView, persionView, specialView; // 搜索listview
	private SpecialSearchAdapter specialSearchAdapter;
	private VoiceAdapter voiceAdapter;
	private PersonAdapter personAdapter;
	/**
	 * page is for tracks, page2 for persons and page3 for albums. page2 starts at 0, but
	 * filterData sets all three to 1 before the first request of a query.
	 */
	private int page = 1, page2, page3 = 1; // 获取数据加载页数
	/**
	 * Each count is the number of rows loaded so far and each total_count is the server's total.
	 * Load-more asks for the next page only while count < total_count.
	 */
	private int count, total_count, count2, total_count2, count3, total_count3;
	private List<SpecialCount> voicelist = new ArrayList<SpecialCount>();
	private List<Zhuboes> personlist = new ArrayList<Zhuboes>();
	private List<SpecialCount> speciallist = new ArrayList<SpecialCount>();
	/**
	 * Summary rows for the combined list, at most one per category per query; type 1 is album, 2
	 * person and 3 track.
	 */
	private List<SearchAll> searchAlllist = new ArrayList<SearchAll>();
	private ClearEditText mClearEditText; // 搜索框
	/**
	 * Current text of the search box. The track and album callbacks compare their own query
	 * against it to drop answers for older text.
	 */
	private String voiceValue; // 输入值
	private ListView specialAllView, search_history; // 搜索信息展示，搜索历史
	private SearchAllAdapter searchAllAdapter;
	/**
	 * Return value of the last delete-all of the history; 0 hides the history list in handled's
	 * reset branch, and filterData sets it back to 1 on any non-empty query.
	 */
	private int clearSign = 1; // 清空结果标识
	/**
	 * Each flag stays true until its category has filled both slots of a summary row, which
	 * happens only when a page holds at least two items.
	 */
	private boolean voiceFirst = true, personFirst = true,
			specialFirst = true; // 分别标识语音，人，专辑是否需要放到全部展示

	/**
	 * uniqueId is a UUID built from hashes of the three device strings and is sent as the "uni"
	 * parameter of the person search.
	 */
	private String uniqueId, tmDevice, tmSerial, androidId; // 手机唯一标示
	private SearchHistoryDao searchHistoryDao;
	/**
	 * History names for this device and user, reloaded from the DAO after each reset, track result
	 * and delete.
	 */
	private List<String> searchNmaes = new ArrayList<String>();
	private SearchHistoryAdapter searchHistoryAdapter;
	private LinearLayout searchbottom;
	/**
	 * Exactly one of the four is 1 at a time; tab1 starts as 1, matching the highlighted danqu
	 * button.
	 */
	private int tab1 = 1, tab2 = 0, tab3 = 0, tab4 = 0;
	/**
	 * Passed through unchanged to every child fragment bundle; yunduo player bundles carry it too.
	 */
	private String FLAG;

	/**
	 * Stores the context and the application singleton early, because onCreateView needs both to
	 * build the DAOs and look up the device.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		wa = MicroSmartApplication.getInstance();
	}

	/**
	 * Reads the arguments, loads the device row, builds the unique id and loads the history, then
	 * wires the views. initLayoutSearch relies on wifiDevice and searchNmaes already being set.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated without a parent, so root layout parameters from the XML are not applied
		// against the container.
		view = inflater.inflate(R.layout.himalayassearch, null);
		Bundle bundle = getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
			type = bundle.getInt("type");
			deviceType = bundle.getString("deviceType");
			FLAG = bundle.getString("FLAG");
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
		// 搜索历史数据表
		searchHistoryDao = new SearchHistoryDao(context);
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getBaseContext().getSystemService(
						Context.TELEPHONY_SERVICE);
		// 当前唯一用户标示符
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = ""
				+ android.provider.Settings.Secure.getString(getActivity()
						.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
		// The most significant 64 bits come from the android id hash. The least significant bits
		// come from the device id hash shifted into the upper 32 bits, OR'ed with the SIM serial
		// hash.
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		uniqueId = deviceUuid.toString();
		// 从本地获取搜索历史
		searchNmaes = searchHistoryDao.queryAllSearchHistory(
				wifiDevice.getUsername(), wifiDevice.getUid());
		initLayoutSearch();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Wires the title bar, the four tab buttons, the four result lists with their click and
	 * load-more listeners, the history list and the search box. Views start hidden except history
	 * or the combined list.
	 */
	private void initLayoutSearch() {
		// 标题栏
		title_back = (ImageView) view.findViewById(R.id.title_back);
		title_back.setImageResource(R.drawable.back_head);
		title_back.setVisibility(View.VISIBLE);
		title_back.setOnClickListener(this);
		searchtitle = (TextView) view.findViewById(R.id.searchtitle);
		searchtitle.setText(R.string.search);
		// 搜索tab
		danqu = (TextView) view.findViewById(R.id.danqu);
		// The combined tab starts highlighted to match tab1 = 1.
		danqu.setBackgroundColor(Color.parseColor("#02C291"));
		danqu.setOnClickListener(this);
		danquloop = (TextView) view.findViewById(R.id.danquloop);
		danquloop.setOnClickListener(this);
		orderplay = (TextView) view.findViewById(R.id.orderplay);
		orderplay.setOnClickListener(this);
		randomplay = (TextView) view.findViewById(R.id.randomplay);
		randomplay.setOnClickListener(this);
		// 分类展示
		voiceView = (ZListView) view.findViewById(R.id.voice);
		voiceAdapter = new VoiceAdapter(context, voicelist);
		voiceView.setPullLoadEnable(true);
		voiceView.setAdapter(voiceAdapter);
		voiceView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions at or past the list size are ignored, so only real track rows open a
				// player.
				if (arg2 < voicelist.size()) {
					SpecialCount specialCount = voicelist.get(arg2);
					// yunduo opens RbgAndMusicFragment with FLAG and TYPE 2; bamboo opens
					// BamMusicPlayerFragment with the same track fields but without those two.
					if (deviceType.equals("yunduo")) {
						RbgAndMusicFragment rbgAndMusicFragment = new RbgAndMusicFragment();
						Bundle musicBundle = new Bundle();
						musicBundle.putString("uid", wifiDevice.getUid());
						musicBundle.putString("name", specialCount.getTitle());
						musicBundle.putString("url",
								specialCount.getPlay_url_64());
						// The clicked position is handed on as arg2, with Album 0, alongside the
						// 64 play url, duration and track id.
						musicBundle.putInt("arg2", arg2);
						musicBundle.putInt("Album", 0);
						musicBundle.putInt("duration",
								specialCount.getDuration());
						musicBundle.putString("FLAG", FLAG);
						musicBundle.putInt("TYPE", 2);
						musicBundle.putString("AlbumTrackId",
								specialCount.getId());
						rbgAndMusicFragment.setArguments(musicBundle);
						FragmentManager musicfragmentManager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction musicTransaction = musicfragmentManager
								.beginTransaction();
						// The player slides in with fragment_in and leaves with fragment_out when
						// the back stack is popped.
						musicTransaction.setCustomAnimations(
								R.anim.fragment_in, 0, 0, R.anim.fragment_out);
						// add rather than replace keeps this search fragment and its results in
						// place beneath the player, so going back returns to them.
						musicTransaction.add(R.id.id_content,
								rbgAndMusicFragment);
						musicTransaction
								.addToBackStack("rbgAndMusicFragment");
						musicTransaction.commit();

						// Hides the soft keyboard, which may still be open from the search box,
						// once the new fragment is on top.
						InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (inputMethodManager.isActive()) {
							inputMethodManager.hideSoftInputFromWindow(
									view.getWindowToken(), 0);
						}
					} else if (deviceType.equals("bamboo")) {
						BamMusicPlayerFragment musicPlayerFragment = new BamMusicPlayerFragment();
						Bundle musicBundle = new Bundle();
						musicBundle.putString("uid", wifiDevice.getUid());
						musicBundle.putString("name", specialCount.getTitle());
						musicBundle.putString("url",
								specialCount.getPlay_url_64());
						musicBundle.putInt("arg2", arg2);
						musicBundle.putInt("Album", 0);
						musicBundle.putInt("duration",
								specialCount.getDuration());
						musicBundle.putString("AlbumTrackId",
								specialCount.getId());
						musicPlayerFragment.setArguments(musicBundle);
						FragmentManager musicfragmentManager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction musicTransaction = musicfragmentManager
								.beginTransaction();
						musicTransaction.setCustomAnimations(
								R.anim.fragment_in, 0, 0, R.anim.fragment_out);
						musicTransaction.add(R.id.id_content,
								musicPlayerFragment);
						musicTransaction
								.addToBackStack("BamMusicPlayerFragment");
						musicTransaction.commit();

						InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (inputMethodManager.isActive()) {
							inputMethodManager.hideSoftInputFromWindow(
									view.getWindowToken(), 0);
						}
					}
				}
			}
		});
		voiceView.setXListViewListener(new ZListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				// Waits 1000 ms and then checks the counters. With 10 rows per page and
				// total_count 25, pages 2 and 3 load and a fourth pull shows noMoreDate.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (count >= total_count) {
							ToastUtil.showToast(context, R.string.noMoreDate);
						} else {
							page++;
							getSearchedTracks(voiceValue);
						}
						// Called in both branches so the footer always leaves its loading state.
						voiceView.stopLoadMore();
					}
				}, 1000);
			}
		});
		persionView = (ZListView) view.findViewById(R.id.persion);
		personAdapter = new PersonAdapter(context, personlist);
		persionView.setPullLoadEnable(true);
		persionView.setAdapter(personAdapter);
		persionView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A person row opens HotZhuBoListFragment with the Zhuboes object passed as
				// Serializable, plus type, deviceType and FLAG.
				if (arg2 < personlist.size()) {
					Zhuboes zhuboes = personlist.get(arg2);
					HotZhuBoListFragment second = new HotZhuBoListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("uid", wifiDevice.getUid());
					bundle.putSerializable("zhuboes", zhuboes);
					bundle.putInt("type", type);
					bundle.putString("deviceType", deviceType);
					bundle.putString("FLAG", FLAG);
					second.setArguments(bundle);
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.add(R.id.id_content, second);
					ft.addToBackStack("HotZhuBoListFragment");
					ft.commit();
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}
				}
			}
		});
		persionView.setXListViewListener(new ZListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (count2 >= total_count2) {
							ToastUtil.showToast(context, R.string.noMoreDate);
						} else {
							page2++;
							// page2 is raised first, since personLoadMoreData reads it when
							// building the query.
							personLoadMoreData(voiceValue);
						}
						persionView.stopLoadMore();
					}
				}, 1000);
			}
		});
		specialView = (ZListView) view.findViewById(R.id.searchspecial);
		specialSearchAdapter = new SpecialSearchAdapter(context, speciallist);
		specialView.setPullLoadEnable(true);
		specialView.setAdapter(specialSearchAdapter);
		specialView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// An album row opens SpecialListFragment with its SpecialCount passed as
				// Serializable.
				if (arg2 < speciallist.size()) {
					SpecialCount specialCount = speciallist.get(arg2);
					SpecialListFragment second = new SpecialListFragment();
					Bundle bundle = new Bundle();
					bundle.putString("uid", wifiDevice.getUid());
					bundle.putSerializable("specialCount", specialCount);
					bundle.putInt("type", type);
					bundle.putString("deviceType", deviceType);
					bundle.putString("FLAG", FLAG);
					second.setArguments(bundle);
					FragmentManager fm = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.add(R.id.id_content, second);
					ft.addToBackStack("SpecialListFragment");
					ft.commit();

					InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}
				}
			}
		});
		specialView.setXListViewListener(new ZListView.IXListViewListener() {
			@Override
			public void onLoadMore() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (count3 >= total_count3) {
							ToastUtil.showToast(context, R.string.noMoreDate);
						} else {
							page3++;
							// page3 is raised first, since getSearchedAlbums reads it into the
							// request map.
							getSearchedAlbums(voiceValue);
						}
						specialView.stopLoadMore();
					}
				}, 1000);
			}
		});
		specialAllView = (ListView) view.findViewById(R.id.specialAll);
		// The three listeners receive a view whose tag is the SearchAll row, and use its type to
		// decide which list and fragment to use.
		searchAllAdapter = new SearchAllAdapter(context, searchAlllist,
				new MoreCtrlListener(), new ContentOneCtrlListener(),
				new ContentTwoCtrlListener());
		specialAllView.setAdapter(searchAllAdapter);
		// 搜索历史视图
		search_history = (ListView) view.findViewById(R.id.search_history);
		// Inflated against search_history with attachToRoot false, so the footer gets list layout
		// parameters without being attached twice.
		View moreView = getActivity().getLayoutInflater().inflate(
				R.layout.search_bottom, search_history, false);
		searchbottom = (LinearLayout) moreView.findViewById(R.id.searchbottom);
		searchbottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 清空历史搜索
				clearSign = searchHistoryDao.delAllSearchHistoryByUid(
						wifiDevice.getUid(), wifiDevice.getUsername());
				if (clearSign == 0) {
					search_history.setVisibility(View.GONE);
				}
				searchNmaes = searchHistoryDao.queryAllSearchHistory(
						wifiDevice.getUsername(), wifiDevice.getUid());
			}
		});
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to show.
		search_history.addFooterView(moreView);
		searchHistoryAdapter = new SearchHistoryAdapter(context, searchNmaes);
		search_history.setAdapter(searchHistoryAdapter);
		search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 点击历史搜索中数据后，搜索历史所有结果并展示
				if (searchNmaes.size() > arg2) {
					voiceValue = searchNmaes.get(arg2);
					mClearEditText.setText(voiceValue);
				}
			}
		});
		// With saved history the history list shows first; otherwise the empty combined list is
		// shown.
		if (searchNmaes.size() != 0) {
			search_history.setVisibility(View.VISIBLE);
			specialAllView.setVisibility(View.GONE);
		} else {
			specialAllView.setVisibility(View.VISIBLE);
			search_history.setVisibility(View.GONE);
		}
		voiceView.setVisibility(View.GONE);
		persionView.setVisibility(View.GONE);
		specialView.setVisibility(View.GONE);
		// Found last, but the history click listener above only uses it on a later tap, by which
		// time it is set.
		mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke starts a full search. voiceValue is set right after the requests
				// are sent, and the callbacks compare their query against it.
				filterData(s.toString());
				voiceValue = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mClearEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The IME action only hides the keyboard and consumes the event, since the search
				// has already run on the text change.
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
					}
					return true;
				}
				return false;
			}
		});
		
	}

	/**
	 * 搜索数据
	 */
	private void filterData(String value) {
		// Both branches clear all results, reset the summary flags and post a reset (arg1 3)
		// before anything else. Only the non-empty branch records history and sends requests.
		if (TextUtils.isEmpty(value)) {
			voicelist.clear();
			personlist.clear();
			speciallist.clear();
			searchAlllist.clear();
			voiceFirst = true;
			personFirst = true;
			specialFirst = true;
			Message message = new Message();
			message.arg1 = 3;
			handled.sendMessage(message);
		} else {
			// A new non-empty query undoes an earlier history clear, so the reset branch may show
			// history again.
			clearSign = 1;
			voicelist.clear();
			personlist.clear();
			speciallist.clear();
			searchAlllist.clear();
			voiceFirst = true;
			personFirst = true;
			specialFirst = true;
			Message message = new Message();
			message.arg1 = 3;
			handled.sendMessage(message);
			// The query is stored only if no row with the same name exists for this device and
			// user, so history holds no duplicates.
			int num = searchHistoryDao.querySearchHistoryNum(wifiDevice.getUid(),
					wifiDevice.getUsername(), value);
			if (num == 0) {
				// 搜索记录入库
				SearchHistory searchHistory = new SearchHistory();
				searchHistory.setSearchname(value);
				searchHistory.setUid(wifiDevice.getUid());
				searchHistory.setUsername(wifiDevice.getUsername());
				searchHistoryDao.insSearchHistory(searchHistory);
			}
			
			// A new query starts each list at its first page; persons come over HTTP.
			page = page2 = page3 = 1;
			getSearchedTracks(value);
			getSearchedAlbums(value);
			personLoadMoreData(value);
		}
	}

	/**
	 * 搜索语音
	 * 
	 * @param value
	 *            查询关键词
	 */
	private void getSearchedTracks(final String value) {
		// The query term, category_id 0 and the current page are passed; paging uses the field
		// page, not a parameter.
		Map<String, String> map = new HashMap<String, String>();
		map.put("q", value);
		map.put("category_id", "0");
		map.put("page", page + "");
		// The page size is set on the shared CommonRequest instance before each call, giving 10
		// rows per page to match the person request.
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getSearchedTracks(map,
				new IDataCallBack<SearchTrackList>() {
					@Override
					public void onSuccess(SearchTrackList arg0) {
						if (getActivity() == null) return;// an answer that arrives after the screen was closed
						if (!value.equals(voiceValue)) return;// an answer for an earlier query
						if (arg0 != null) {
							// Stored before the empty check, so load-more can compare against it
							// even when this page is empty.
							total_count = arg0.getTotalCount();
							List<Track> tracks = arg0.getTracks();
							SearchAll searchAll = new SearchAll();
							if (tracks != null && tracks.size() > 0) {
								for (int i = 0; i < tracks.size(); i++) {
									SpecialCount specialCount = new SpecialCount();
									// Each track is copied into a SpecialCount; the creation time
									// goes through millisecondToDateStr1 unscaled.
									specialCount.setId(tracks.get(i)
											.getDataId() + "");
									specialCount
											.setTitle(tracks.get(i)
													.getTrackTitle());
									specialCount
											.setCreated_at(DateUtil
													.millisecondToDateStr1(tracks
															.get(i)
															.getCreatedAt()));
									specialCount
											.setCoverurlLarge(tracks.get(i)
													.getCoverUrlLarge());
									specialCount
											.setPlay_url_64(tracks.get(i)
													.getPlayUrl64());
									specialCount
											.setDuration(tracks.get(i)
													.getDuration());
									voicelist.add(specialCount);
									// On the first page item 0 fills the main slot and item 1 the
									// second slot of the summary row. With three tracks, indexes 0
									// and 1 fill it and voiceFirst turns false.
									if (voiceFirst) {
										if (i == 0) {
											searchAll.setType(3);
											searchAll
													.setStyle(context
															.getString(R.string.voice));
											searchAll.setImg(tracks.get(i)
													.getCoverUrlLarge());
											searchAll.setTitlename(tracks
													.get(i).getTrackTitle());
											searchAll
													.setTime(getString(R.string.updateTime)
															+ DateUtil
																	.millisecondToDateStr1(tracks
																			.get(i)
																			.getCreatedAt()));
										}
										if (i == 1) {
											searchAll
													.setImg_second(tracks.get(i)
															.getCoverUrlLarge());
											searchAll.setTitlename_second(tracks
													.get(i).getTrackTitle());
											searchAll
													.setTime_second(getString(R.string.updateTime)
															+ DateUtil
																	.millisecondToDateStr1(tracks
																			.get(i)
																			.getCreatedAt()));
											voiceFirst = false;
										}
									}
								}
								// The row is added only if item 0 set an image in this call, so a
								// page handled after voiceFirst turned false adds no summary.
								if (searchAll.getImg() != null) {
									searchAlllist.add(searchAll);
								}
								// Posted only when the page had tracks; an empty answer leaves the
								// lists as the reset left them.
								count = voicelist.size();
								Message message = new Message();
								message.arg1 = 0;
								handled.sendMessage(message);
							}
						}
					}

					@Override
					public void onError(int arg0, String arg1) {
						// Only a toast; the lists and counts keep whatever they held.
						ToastUtil.show(context, R.string.getInfoFail, Toast.LENGTH_SHORT);

					}
				});
	}

	/**
	 * 搜索人
	 */
	BaseRequestCallBack<JSONObject> personcallBack = new BaseRequestCallBack<JSONObject>(
			JSONObject.class) {

		@Override
		public void successCallBack(JSONObject json) {
			// The handler is set to null in onDestroy, so a late answer returns here instead of
			// posting to it.
			if (getActivity() == null || handled == null) return;// an answer that arrives after the screen was closed
			// ret 0 marks success; total_count2 is read before that check, so it is updated even
			// for a failed answer.
			int code = json.getIntValue("ret");
			total_count2 = json.getIntValue("total_count");
			SearchAll searchAll = new SearchAll();
			if (code == 0) {
				JSONArray jsonArray = json.getJSONArray("zhubos");
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					Zhuboes zhuboes = new Zhuboes();
					zhuboes.setNickname(object.getString("nickname"));
					zhuboes.setTracks_count(object.getString("tracks_count"));
					zhuboes.setAvatar_url_middle(object
							.getString("avatar_url_middle"));
					zhuboes.setPerson_describe(object
							.getString("person_describe"));
					zhuboes.setUid(object.getString("uid"));
					personlist.add(zhuboes);
					// Builds the type 2 summary from the first two persons, using avatar, nickname
					// and programNumber plus tracks_count, the same way as tracks.
					if (personFirst) {
						if (i == 0) {
							searchAll.setType(2);
							searchAll.setStyle(context
									.getString(R.string.user));
							searchAll.setImg(object
									.getString("avatar_url_middle"));
							searchAll.setTitlename(object
									.getString("nickname"));
							searchAll
									.setTime(getString(R.string.programNumber)
											+ object.getString("tracks_count"));
						}
						if (i == 1) {
							searchAll.setImg_second(object
									.getString("avatar_url_middle"));
							searchAll.setTitlename_second(object
									.getString("nickname"));
							searchAll
									.setTime_second(getString(R.string.programNumber)
											+ object.getString("tracks_count"));
							personFirst = false;
						}
					}
				}
				if (searchAll.getImg() != null) {
					searchAlllist.add(searchAll);
				}
				// arg1 1 tells handled to refresh the person and combined adapters.
				count2 = personlist.size();
				Message message = new Message();
				message.arg1 = 1;
				handled.sendMessage(message);
			}
		}

		@Override
		public void failureCallBack(String result) {
			ToastUtil.show(context, R.string.getInfoFail, Toast.LENGTH_SHORT);
		}
	};

	/**
	 * 获取人更多数据
	 * 
	 * @param value
	 */
	private void personLoadMoreData(String value) {
		// Query parameters for the person search: app id, unique id, page2, 10 per page and the
		// term; the answer goes to personcallBack.
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("i_am", "YOUR_APP_ID");
		params.addQueryStringParameter("uni", uniqueId);
		params.addQueryStringParameter("page", "" + page2);
		params.addQueryStringParameter("per_page", "10");
		params.addQueryStringParameter("q", value);
		HttpRequest.getInstance()
				.sendRequest(
						personcallBack,
						"http://3rd.ximalaya.com/search/zhubos",
						params);
	}

	/**
	 * 专辑搜索
	 * 
	 * @param value
	 *            查询关键词
	 */
	private void getSearchedAlbums(final String value) {
		// Same request shape as tracks, but paged by page3.
		Map<String, String> map = new HashMap<String, String>();
		map.put("q", value);
		map.put("category_id", "0");
		map.put("page", page3 + "");
		CommonRequest.getInstanse().setDefaultPagesize(10);
		CommonRequest.getSearchedAlbums(map,
				new IDataCallBack<SearchAlbumList>() {

					@Override
					public void onSuccess(SearchAlbumList arg0) {
						if (getActivity() == null) return;// an answer that arrives after the screen was closed
						if (!value.equals(voiceValue)) return;// an answer for an earlier query
						if (arg0 != null) {
							List<Album> albums = arg0.getAlbums();
							// total_count3 is set before the album list is checked, so load-more
							// stops correctly on empty pages.
							total_count3 = arg0.getTotalCount();
							SearchAll searchAll = new SearchAll();
							if (albums != null && albums.size() > 0) {
								for (int i = 0; i < albums.size(); i++) {
									SpecialCount specialCount = new SpecialCount();
									Album album = albums.get(i);
									specialCount.setId(album.getId() + "");
									specialCount.setTitle(album.getAlbumTitle());
									specialCount
											.setTracks_count(album
													.getIncludeTrackCount()
													+ "");
									specialCount
											.setCoverurlLarge(album
													.getCoverUrlLarge());
									specialCount.setPlays_count(album
											.getPlayCount() + "");
									// getUpdatedAt is multiplied by 1000 before going to the
									// millisecond formatter, so it is handled here as seconds,
									// unlike the track creation time.
									specialCount
											.setLast_uptrack_at(DateUtil
													.millisecondToDateStr1(album
															.getUpdatedAt() * 1000));
									speciallist.add(specialCount);
									// Album summary of type 1; its second line shows programNumber
									// followed by the included track count.
									if (specialFirst) {
										if (i == 0) {
											searchAll.setType(1);
											searchAll
													.setStyle(context
															.getString(R.string.special));
											searchAll.setImg(album
													.getCoverUrlLarge());
											searchAll.setTitlename(album
													.getAlbumTitle());
											searchAll
													.setTime(getString(R.string.programNumber)
															+ album.getIncludeTrackCount());
										}
										if (i == 1) {
											searchAll.setImg_second(album
													.getCoverUrlLarge());
											searchAll.setTitlename_second(album
													.getAlbumTitle());
											searchAll
													.setTime_second(getString(R.string.programNumber)
															+ album.getIncludeTrackCount());
											specialFirst = false;
										}
									}
								}
								if (searchAll.getImg() != null) {
									searchAlllist.add(searchAll);
								}
								// arg1 2 tells handled to refresh the album and combined adapters.
								count3 = speciallist.size();
								Message message = new Message();
								message.arg1 = 2;
								handled.sendMessage(message);
							}
						}
					}

					@Override
					public void onError(int arg0, String arg1) {
						ToastUtil.show(context, R.string.getInfoFail, Toast.LENGTH_SHORT);

					}
				});
	}

	/**
	 * Reveals the list for whichever tab flag is 1 and hides history; the other lists are left as
	 * the last tab click or reset set them.
	 */
	private void showCurrentTab() {
		if (tab1 == 1) {
			specialAllView.setVisibility(View.VISIBLE);
			search_history.setVisibility(View.GONE);
		} else if (tab2 == 1) {
			specialView.setVisibility(View.VISIBLE);
			search_history.setVisibility(View.GONE);
		} else if (tab3 == 1) {
			persionView.setVisibility(View.VISIBLE);
			search_history.setVisibility(View.GONE);
		} else if (tab4 == 1) {
			voiceView.setVisibility(View.VISIBLE);
			search_history.setVisibility(View.GONE);
		}
	}

	/**
	 * Messages are told apart only by arg1: 0 tracks, 1 persons, 2 albums, 3 reset. All are posted
	 * from filterData or the request callbacks.
	 */
	private Handler handled = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Track, person and album results each show the list of the current tab and
			// refresh their adapters.
			if (msg.arg1 == 0) {
				showCurrentTab();
				// The track branch also reloads history, so a query that filterData just stored
				// appears in the history list.
				searchNmaes = searchHistoryDao.queryAllSearchHistory(
						wifiDevice.getUsername(), wifiDevice.getUid());
				searchHistoryAdapter.refresh(searchNmaes);
				voiceAdapter.notifyDataSetChanged();
				searchAllAdapter.notifyDataSetChanged();
			} else if (msg.arg1 == 1) {
				showCurrentTab();
				personAdapter.notifyDataSetChanged();
				searchAllAdapter.notifyDataSetChanged();
			} else if (msg.arg1 == 2) {
				showCurrentTab();
				specialSearchAdapter.notifyDataSetChanged();
				searchAllAdapter.notifyDataSetChanged();
			} else if (msg.arg1 == 3) {
				// Reset hides all four result lists. History then shows only when names exist and
				// the last delete did not return 0.
				specialView.setVisibility(View.GONE);
				voiceView.setVisibility(View.GONE);
				persionView.setVisibility(View.GONE);
				specialAllView.setVisibility(View.GONE);
				searchNmaes = searchHistoryDao.queryAllSearchHistory(
						wifiDevice.getUsername(), wifiDevice.getUid());
				searchHistoryAdapter.refresh(searchNmaes);
				if (searchNmaes.size() != 0) {
					if (clearSign == 0) {
						search_history.setVisibility(View.GONE);
					} else {
						search_history.setVisibility(View.VISIBLE);
					}
				} else {
					search_history.setVisibility(View.GONE);
				}
				voiceAdapter.notifyDataSetChanged();
				personAdapter.notifyDataSetChanged();
				specialSearchAdapter.notifyDataSetChanged();
				searchAllAdapter.notifyDataSetChanged();
			}
		};
	};

	/**
	 * 查看更多模式监听
	 */
	public class MoreCtrlListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SearchAll searchAll = (SearchAll) v.getTag();
			if (searchAll.getType() == 1) {
				danqu.setBackgroundResource(0);
				danquloop.setBackgroundColor(Color.parseColor("#02C291"));
				orderplay.setBackgroundResource(0);
				randomplay.setBackgroundResource(0);
				specialView.setVisibility(View.VISIBLE);
				specialAllView.setVisibility(View.GONE);
				voiceView.setVisibility(View.GONE);
				persionView.setVisibility(View.GONE);
			} else if (searchAll.getType() == 2) {
				danqu.setBackgroundResource(0);
				danquloop.setBackgroundResource(0);
				orderplay.setBackgroundColor(Color.parseColor("#02C291"));
				randomplay.setBackgroundResource(0);
				persionView.setVisibility(View.VISIBLE);
				specialAllView.setVisibility(View.GONE);
				voiceView.setVisibility(View.GONE);
				specialView.setVisibility(View.GONE);
			} else if (searchAll.getType() == 3) {
				danqu.setBackgroundResource(0);
				danquloop.setBackgroundResource(0);
				orderplay.setBackgroundResource(0);
				randomplay.setBackgroundColor(Color.parseColor("#02C291"));
				voiceView.setVisibility(View.VISIBLE);
				specialAllView.setVisibility(View.GONE);
				persionView.setVisibility(View.GONE);
				specialView.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * 第一item监听
	 */
	public class ContentOneCtrlListener implements View.OnClickListener {

		/**
		 * Opens the first item of the category named by the summary's type. It uses index 0 of the
		 * matching list, which filled the summary's first slot.
		 */
		@Override
		public void onClick(View v) {
			SearchAll searchAll = (SearchAll) v.getTag();
			if (searchAll.getType() == 1) {
				SpecialCount specialCount = speciallist.get(0);
				SpecialListFragment second = new SpecialListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putSerializable("specialCount", specialCount);
				bundle.putInt("type", type);
				bundle.putString("deviceType", deviceType);
				bundle.putString("FLAG", FLAG);
				second.setArguments(bundle);
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.id_content, second);
				ft.addToBackStack("SpecialListFragment");
				ft.commit();

				InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}

			} else if (searchAll.getType() == 2) {
				Zhuboes zhuboes = personlist.get(0);
				HotZhuBoListFragment second = new HotZhuBoListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putSerializable("zhuboes", zhuboes);
				bundle.putInt("type", type);
				bundle.putString("deviceType", deviceType);
				bundle.putString("FLAG", FLAG);
				second.setArguments(bundle);
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.id_content, second);
				ft.addToBackStack("HotZhuBoListFragment");
				ft.commit();
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
			} else if (searchAll.getType() == 3) {
				SpecialCount specialCount = voicelist.get(0);
				if (deviceType.equals("yunduo")) {
					RbgAndMusicFragment rbgAndMusicFragment = new RbgAndMusicFragment();
					Bundle musicBundle = new Bundle();
					musicBundle.putString("uid", wifiDevice.getUid());
					musicBundle.putString("name", specialCount.getTitle());
					musicBundle.putString("url", specialCount.getPlay_url_64());
					// arg2 is fixed at 0 because the first slot always holds voicelist item 0.
					musicBundle.putInt("arg2", 0);
					musicBundle.putInt("Album", 0);
					musicBundle.putInt("duration", specialCount.getDuration());
					musicBundle.putString("FLAG", FLAG);
					musicBundle.putInt("TYPE", 2);
					musicBundle.putString("AlbumTrackId", specialCount.getId());
					rbgAndMusicFragment.setArguments(musicBundle);
					FragmentManager musicfragmentManager = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction musicTransaction = musicfragmentManager
							.beginTransaction();
					musicTransaction.setCustomAnimations(R.anim.fragment_in, 0,
							0, R.anim.fragment_out);
					musicTransaction.add(R.id.id_content, rbgAndMusicFragment);
					musicTransaction.addToBackStack("rbgAndMusicFragment");
					musicTransaction.commit();
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}
				}else if (deviceType.equals("bamboo")) {
					BamMusicPlayerFragment musicPlayerFragment = new BamMusicPlayerFragment();
					Bundle musicBundle = new Bundle();
					musicBundle.putString("uid", wifiDevice.getUid());
					musicBundle.putString("name", specialCount.getTitle());
					musicBundle.putString("url",
							specialCount.getPlay_url_64());
					musicBundle.putInt("arg2", 0);
					musicBundle.putInt("Album", 0);
					musicBundle.putInt("duration",
							specialCount.getDuration());
					musicBundle.putString("AlbumTrackId", specialCount.getId());
					musicPlayerFragment.setArguments(musicBundle);
					FragmentManager musicfragmentManager = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction musicTransaction = musicfragmentManager
							.beginTransaction();
					musicTransaction.setCustomAnimations(R.anim.fragment_in, 0,
							0, R.anim.fragment_out);
					musicTransaction.add(R.id.id_content, musicPlayerFragment);
					musicTransaction.addToBackStack("BamMusicPlayerFragment");
					musicTransaction.commit();

					InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}
				}
			}
		}

	}

	/**
	 * 第二item监听
	 */
	public class ContentTwoCtrlListener implements View.OnClickListener {

		/**
		 * Opens the second item shown in a summary row. That slot is filled only when the list has
		 * an index 1.
		 */
		@Override
		public void onClick(View v) {
			SearchAll searchAll = (SearchAll) v.getTag();
			if (searchAll.getType() == 1) {
				SpecialCount specialCount = speciallist.get(1);
				SpecialListFragment second = new SpecialListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putSerializable("specialCount", specialCount);
				bundle.putInt("type", type);
				bundle.putString("deviceType", deviceType);
				bundle.putString("FLAG", FLAG);
				second.setArguments(bundle);
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.id_content, second);
				ft.addToBackStack("SpecialListFragment");
				ft.commit();

				InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
			} else if (searchAll.getType() == 2) {
				Zhuboes zhuboes = personlist.get(1);
				HotZhuBoListFragment second = new HotZhuBoListFragment();
				Bundle bundle = new Bundle();
				bundle.putString("uid", wifiDevice.getUid());
				bundle.putSerializable("zhuboes", zhuboes);
				bundle.putInt("type", type);
				bundle.putString("deviceType", deviceType);
				bundle.putString("FLAG", FLAG);
				second.setArguments(bundle);
				FragmentManager fm = getActivity()
						.getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(R.id.id_content, second);
				ft.addToBackStack("HotZhuBoListFragment");
				ft.commit();
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(
							view.getWindowToken(), 0);
				}
			} else if (searchAll.getType() == 3) {
				SpecialCount specialCount = voicelist.get(1);
				if (deviceType.equals("yunduo")) {
					RbgAndMusicFragment rbgAndMusicFragment = new RbgAndMusicFragment();
					Bundle musicBundle = new Bundle();
					musicBundle.putString("uid", wifiDevice.getUid());
					musicBundle.putString("name", specialCount.getTitle());
					musicBundle.putString("url", specialCount.getPlay_url_64());
					// arg2 is 1 to match voicelist.get(1) above.
					musicBundle.putInt("arg2", 1);
					musicBundle.putInt("Album", 0);
					musicBundle.putInt("duration", specialCount.getDuration());
					musicBundle.putString("FLAG", FLAG);
					musicBundle.putInt("TYPE", 2);
					musicBundle.putString("AlbumTrackId", specialCount.getId());
					rbgAndMusicFragment.setArguments(musicBundle);
					FragmentManager musicfragmentManager = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction musicTransaction = musicfragmentManager
							.beginTransaction();
					musicTransaction.setCustomAnimations(R.anim.fragment_in, 0,
							0, R.anim.fragment_out);
					musicTransaction.add(R.id.id_content, rbgAndMusicFragment);
					musicTransaction.addToBackStack("rbgAndMusicFragment");
					musicTransaction.commit();
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}
				}else if (deviceType.equals("bamboo")) {
					BamMusicPlayerFragment musicPlayerFragment = new BamMusicPlayerFragment();
					Bundle musicBundle = new Bundle();
					musicBundle.putString("uid", wifiDevice.getUid());
					musicBundle.putString("name", specialCount.getTitle());
					musicBundle.putString("url",
							specialCount.getPlay_url_64());
					musicBundle.putInt("arg2", 1);
					musicBundle.putInt("Album", 0);
					musicBundle.putInt("duration",
							specialCount.getDuration());
					musicBundle.putString("AlbumTrackId", specialCount.getId());
					musicPlayerFragment.setArguments(musicBundle);
					FragmentManager musicfragmentManager = getActivity()
							.getSupportFragmentManager();
					FragmentTransaction musicTransaction = musicfragmentManager
							.beginTransaction();
					musicTransaction.setCustomAnimations(R.anim.fragment_in, 0,
							0, R.anim.fragment_out);
					musicTransaction.add(R.id.id_content, musicPlayerFragment);
					musicTransaction.addToBackStack("BamMusicPlayerFragment");
					musicTransaction.commit();

					InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMethodManager.isActive()) {
						inputMethodManager.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}
				}
			}
		}

	}

	/**
	 * Tab buttons set their flag to 1 and the others to 0, highlight themselves and hide the other
	 * lists. With empty search text they show history when names exist; otherwise they show their
	 * own results.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.danqu:
			if (!TextUtils.isEmpty(voiceValue)) {
				search_history.setVisibility(View.GONE);
				specialAllView.setVisibility(View.VISIBLE);
			} else {
				if (searchNmaes.size() == 0) {
					search_history.setVisibility(View.GONE);
				} else {
					search_history.setVisibility(View.VISIBLE);
				}
				specialAllView.setVisibility(View.GONE);
			}
			tab1 = 1;
			tab2 = 0;
			tab3 = 0;
			tab4 = 0;
			danqu.setBackgroundColor(Color.parseColor("#02C291"));
			danquloop.setBackgroundResource(0);
			orderplay.setBackgroundResource(0);
			randomplay.setBackgroundResource(0);
			voiceView.setVisibility(View.GONE);
			persionView.setVisibility(View.GONE);
			specialView.setVisibility(View.GONE);
			break;
		case R.id.danquloop:
			if (!TextUtils.isEmpty(voiceValue)) {
				search_history.setVisibility(View.GONE);
				specialView.setVisibility(View.VISIBLE);
			} else {
				if (searchNmaes.size() == 0) {
					search_history.setVisibility(View.GONE);
				} else {
					search_history.setVisibility(View.VISIBLE);
				}
				specialView.setVisibility(View.GONE);
			}
			tab1 = 0;
			tab2 = 1;
			tab3 = 0;
			tab4 = 0;
			danqu.setBackgroundResource(0);
			danquloop.setBackgroundColor(Color.parseColor("#02C291"));
			orderplay.setBackgroundResource(0);
			randomplay.setBackgroundResource(0);
			specialAllView.setVisibility(View.GONE);
			voiceView.setVisibility(View.GONE);
			persionView.setVisibility(View.GONE);
			break;
		case R.id.orderplay:
			if (!TextUtils.isEmpty(voiceValue)) {
				search_history.setVisibility(View.GONE);
				persionView.setVisibility(View.VISIBLE);
			} else {
				if (searchNmaes.size() == 0) {
					search_history.setVisibility(View.GONE);
				} else {
					search_history.setVisibility(View.VISIBLE);
				}
				persionView.setVisibility(View.GONE);
			}
			tab1 = 0;
			tab2 = 0;
			tab3 = 1;
			tab4 = 0;
			danqu.setBackgroundResource(0);
			danquloop.setBackgroundResource(0);
			orderplay.setBackgroundColor(Color.parseColor("#02C291"));
			randomplay.setBackgroundResource(0);
			specialAllView.setVisibility(View.GONE);
			voiceView.setVisibility(View.GONE);
			specialView.setVisibility(View.GONE);
			break;
		case R.id.randomplay:
			if (!TextUtils.isEmpty(voiceValue)) {
				search_history.setVisibility(View.GONE);
				voiceView.setVisibility(View.VISIBLE);
			} else {
				if (searchNmaes.size() == 0) {
					search_history.setVisibility(View.GONE);
				} else {
					search_history.setVisibility(View.VISIBLE);
				}
				voiceView.setVisibility(View.GONE);
			}
			tab1 = 0;
			tab2 = 0;
			tab3 = 0;
			tab4 = 1;
			danqu.setBackgroundResource(0);
			danquloop.setBackgroundResource(0);
			orderplay.setBackgroundResource(0);
			randomplay.setBackgroundColor(Color.parseColor("#02C291"));
			specialAllView.setVisibility(View.GONE);
			persionView.setVisibility(View.GONE);
			specialView.setVisibility(View.GONE);
			break;
		// Pops this fragment off the back stack and hides the keyboard.
		case R.id.title_back:
			getFragmentManager().popBackStack();
			InputUtil.hideInput(getActivity());
			break;
		default:
			break;
		}
	}

	/**
	 * Clears pending messages and sets handled to null, so the person callback returns early if an
	 * answer arrives after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handled != null) {
			handled.removeMessages(0);
			handled.removeMessages(1);
			handled.removeMessages(2);
			handled.removeMessages(3);
			handled.removeCallbacksAndMessages(null);
			handled = null;
		}
		System.gc();
	}
}
