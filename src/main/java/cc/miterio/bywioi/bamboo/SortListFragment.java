/*
 * Shows the broadcast stations stored in the database as a list sorted by the pinyin initial of
 * each name, with a letter side bar for jumping and a text box for filtering. onCreate caches the
 * context and application, onCreateView reads the arguments, looks up the device and loads the
 * stations, and initLayout then builds the sorted copy and the adapter that filterData and the
 * side bar later use. Tapping a station either stores it as a timed music entry and returns, when
 * the caller is TimingMusicFragment, or opens a player fragment chosen by deviceType.
 */
package cc.miterio.bywioi.bamboo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.sortlist.CharacterParser;
import cc.miterio.bywioi.sortlist.ClearEditText;
import cc.miterio.bywioi.sortlist.PinyinComparator;
import cc.miterio.bywioi.sortlist.SideBar;
import cc.miterio.bywioi.sortlist.SideBar.OnTouchingLetterChangedListener;
import cc.miterio.bywioi.sortlist.SortAdapter;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.fragment.RbgAndMusicFragment;
import cc.miterio.bywioi.yun.bo.BroadcastModel;
import cc.miterio.bywioi.yun.dao.BroadcastChildDao;
import cc.miterio.bywioi.yun.dao.BroadcastDao;
import cc.miterio.bywioi.yun.himalayas.bo.TimingList;
import cc.miterio.bywioi.yun.himalayas.dao.TimingListDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 在线广播列表界面
 * 
 */
public class SortListFragment extends Fragment implements OnClickListener {

	private ClearEditText mClearEditText;
	/**
	 * Read from the arguments and only passed on to RbgAndMusicFragment.
	 */
	private String FLAG;
	/**
	 * 汉字转换成拼音的类
	 */
	private CharacterParser characterParser;
	/**
	 * Holds the raw database rows at first; initLayout replaces it with sorted copies that carry
	 * sort letters, and filterData always filters this full list.
	 */
	private List<BroadcastModel> list = null;

	private SortAdapter adapter;
	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	private Context context;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private String uid;
	/**
	 * When null, a tap opens a player; when set, only the value "TimingMusicFragment" makes a tap
	 * do anything.
	 */
	private String activity = null;
	private MicroSmartApplication wa;
	private WifiDevicesDao wifiDevicesDao;
	/**
	 * The device found by uid; a tap copies its uid and, for timed music, its username.
	 */
	private WifiDevices wifiDevice;
	private View view;
	/**
	 * "yunduo" selects RbgAndMusicFragment and any other value selects BamMusicPlayerFragment;
	 * equals is called on it, so it must be set when activity is null.
	 */
	private String deviceType;
	private TimingListDao timingListDao;
	private BroadcastDao broadcastDao;
	private BroadcastChildDao broadcastChildDao;
	/**
	 * 控制字母快速搜索条的对象
	 */
	private SideBar sideBar;
	/**
	 * 显示汉字对应拼音首字母的控件对象
	 */
	private TextView dialog;
	/**
	 * 数据展示的控件对象
	 */
	private ListView sortListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because onCreateView passes it to the DAO constructors and the adapter.
		context = getActivity();
		wa = MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// Inflated without a parent, so the layout_* attributes of the layout's root are not
		// applied.
		view = inflater.inflate(R.layout.sortlistview, null);
		Bundle bundle = getArguments();
		// Without arguments, uid, activity, deviceType and FLAG all stay null, and activity being
		// null selects the player branch on tap.
		if (bundle != null) {
			uid = bundle.getString("uid");
			activity = bundle.getString("activity");
			deviceType = bundle.getString("deviceType");
			FLAG = bundle.getString("FLAG");
		}
		/**
		 * 通过uid得到wifi转换
		 */
		wifiDevicesDao = new WifiDevicesDao(context);
		// The device is matched on both the uid argument and the signed-in user id from the
		// application.
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());

		broadcastDao = new BroadcastDao(context);
		broadcastChildDao = new BroadcastChildDao(context);
		timingListDao = new TimingListDao(context);
		list = broadcastDao.selectAllBroadcastModelList();

		initLayout();

		return view;
	}

	private void initLayout() {
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) view.findViewById(R.id.sidrbar);
		dialog = (TextView) view.findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}

			}
		});

		sortListView = (ListView) view.findViewById(R.id.country_lvcountry);
		sortListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {

				// The item comes from the adapter, whose list may be filtered, so the position
				// matches the row the user sees rather than an index into list.
				String name = ((BroadcastModel) adapter.getItem(position))
						.getBroadcast();
				String url = ((BroadcastModel) adapter.getItem(position))
						.getUrl();
				if (activity != null) {
					if (activity.equals("TimingMusicFragment")) {
						TimingList timingList = new TimingList();
						timingList.setPlay_url_64(url);
						timingList.setTitle(name);
						// Radio entries get an empty model string.
						timingList.setModel("");
						timingList.setUid(wifiDevice.getUid());
						timingList.setUsername(wifiDevice.getUsername());
						// 添加定时音乐到数据库
						timingListDao.insTimingList(timingList);

						// 发送广播
						Intent intent2 = new Intent("TimingMusicFragment");
						// Receivers of the "TimingMusicFragment" action get value 1 and radioType
						// 2.
						intent2.putExtra("value", 1);
						intent2.putExtra("radioType", 2);
						BroadcastUtil.sendBroadcast(context, intent2);

						// The entry is saved before the pop, so the previous screen can read it
						// once it reappears.
						getFragmentManager().popBackStack();
					}
				} else {
					if (deviceType.equals("yunduo")) {
						RbgAndMusicFragment musicPlayerFragment = new RbgAndMusicFragment();
						Bundle musicBundle = new Bundle();
						musicBundle.putString("uid", wifiDevice.getUid());
						musicBundle.putString("radioName", name);
						musicBundle.putString("radioUrl", url);
						// Both players get model 2; the yunduo player also gets TYPE 2 and the
						// caller's FLAG.
						musicBundle.putInt("model", 2);
						musicBundle.putString("FLAG", FLAG);
						musicBundle.putInt("TYPE", 2);
						musicPlayerFragment.setArguments(musicBundle);
						FragmentManager musicfragmentManager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction musicTransaction = musicfragmentManager
								.beginTransaction();
						musicTransaction.setCustomAnimations(
								R.anim.fragment_in, 0, 0, R.anim.fragment_out);
						// Added rather than replaced, so this list stays underneath, and the back
						// stack entry brings it back on Back.
						musicTransaction
								.add(R.id.id_content, musicPlayerFragment);
						musicTransaction.addToBackStack("RbgAndMusicFragment");
						musicTransaction.commit();
					} else {
						BamMusicPlayerFragment musicPlayerFragment = new BamMusicPlayerFragment();
						Bundle musicBundle = new Bundle();
						musicBundle.putString("uid", wifiDevice.getUid());
						musicBundle.putString("radioName", name);
						musicBundle.putString("radioUrl", url);
						musicBundle.putInt("model", 2);
						musicPlayerFragment.setArguments(musicBundle);
						FragmentManager musicfragmentManager = getActivity()
								.getSupportFragmentManager();
						FragmentTransaction musicTransaction = musicfragmentManager
								.beginTransaction();
						musicTransaction.setCustomAnimations(
								R.anim.fragment_in, 0, 0, R.anim.fragment_out);
						musicTransaction
								.add(R.id.id_content, musicPlayerFragment);
						musicTransaction
								.addToBackStack("BamMusicPlayerFragment");
						musicTransaction.commit();
					}
					// This local view shadows the field; the keyboard is hidden so it does not
					// stay open over the player.
					View view = getActivity().getWindow().peekDecorView();
					if (view != null) {
						InputMethodManager inputmanger = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(
								view.getWindowToken(), 0);
					}

				}
			}
		});

		// From here on, list refers to the copies with sort letters, which the adapter, the side
		// bar and filterData all use.
		list = filledData(list);// 填充数据

		// 根据a-z进行排序源数据
		Collections.sort(list, pinyinComparator);
		// The adapter receives the sorted list object itself, so getPositionForSection sees the
		// same order.
		adapter = new SortAdapter(context, list);
		sortListView.setAdapter(adapter);

		mClearEditText = (ClearEditText) view.findViewById(R.id.filter_edit);

		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			// Every edit rebuilds the shown list from the full list; an empty text restores all
			// rows.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mClearEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean isConsumed = false;   
		          // Only the Next action hides the keyboard and returns true so focus does not
		          // move on; other actions return false and keep their default handling.
		          if (actionId  == EditorInfo.IME_ACTION_NEXT) {   
		            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);    
		            if (imm.isActive()) {   
		              imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);    
		            }   
		            isConsumed = true;   
		          }   
		          return isConsumed;   
			}
		});

		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		// The back arrow is handled in onClick, which pops this fragment.
		ivTitleBtnLeft.setOnClickListener(this);

		// 显示标题
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.radio_online);
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param lists
	 * @return 带排序首字母的新列表
	 */
	private List<BroadcastModel> filledData(List<BroadcastModel> lists) {
		// Only name, url and id are copied into the new models; any other field keeps its default.
		List<BroadcastModel> mSortList = new ArrayList<BroadcastModel>();

		for (int i = 0; i < lists.size(); i++) {
			BroadcastModel broadcast = new BroadcastModel();
			broadcast.setBroadcast(lists.get(i).getBroadcast());
			broadcast.setUrl(lists.get(i).getUrl());
			broadcast.setId(lists.get(i).getId());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(lists.get(i)
					.getBroadcast());
			// Only the first pinyin letter is used, uppercased; for example, a name whose pinyin
			// begins "beijing" gets "B", and one beginning with a digit fails the test below and
			// gets "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				broadcast.setSortLetters(sortString.toUpperCase());
			} else {
				broadcast.setSortLetters("#");
			}

			mSortList.add(broadcast);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// An empty filter reuses the full list object itself, so the sort below reorders list in
		// place, which leaves it unchanged because it is already sorted.
		List<BroadcastModel> filterDateList = new ArrayList<BroadcastModel>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = list;
		} else {
			filterDateList.clear();
			for (BroadcastModel broadcast : list) {
				String name = broadcast.getBroadcast();
				// A row matches when its name contains the text or its pinyin begins with it; for
				// example, "bei" matches a name whose pinyin is "beijing…" even though the name
				// holds no Latin letters.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(broadcast);
				}
			}
		}

		// 根据a-z进行排序
		Collections.sort(filterDateList, pinyinComparator);
		// Only the adapter's list is replaced, so list stays complete for the next filter.
		adapter.updateListView(filterDateList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			getFragmentManager().popBackStack();
			break;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the keyboard when the list view is torn down, for example after Back from the
		// filter box.
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Asks for a garbage collection after the fragment is destroyed.
		System.gc();
	}

}
