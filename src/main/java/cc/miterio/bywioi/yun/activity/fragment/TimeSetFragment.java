/*
 * Lets the user pick a duration from a list and hands the choice back by broadcast when the view
 * is torn down. onCreateView reads uid, a starting second count and an event code from the
 * arguments, then fills the index-to-seconds table. initView then builds the reverse
 * seconds-to-index table and preselects the row that matches the incoming seconds. Row clicks
 * update the shared time and second fields, and onDestroyView sends both under an action chosen by
 * the event code.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.adapter.TimeSetAdapter;

import java.util.HashMap;
import java.util.Map;

public class TimeSetFragment extends Fragment implements View.OnClickListener {
	private Context context;
	private View view;
	private ListView listView;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private String[] timesArr;// 时间数组
	/**
	 * List row index to duration in seconds; filled by initSeconds and set to null in
	 * onDestroyView.
	 */
	private Map<Integer, Integer> secondMap = new HashMap<Integer, Integer>();
	private int second;// 睡眠时间
	private int event;// 事件值（判断时睡眠模式进入还是儿童模式进入）
	private String uid;
	/**
	 * Reverse of secondMap, mapping seconds to row index, plus an extra 0 entry so an unset
	 * duration selects row 0.
	 */
	private Map<Integer, Integer> timeMap = new HashMap<Integer, Integer>();
	private int position = 0;
	private MicroSmartApplication application;
	/**
	 * Label of the chosen row from the time string array; stays null if the incoming seconds match
	 * no row and no row is clicked.
	 */
	private String time;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	private TimeSetAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = getActivity();
		application=MicroSmartApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.timeset, null);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			uid = bundle.getString("uid");
			// Missing keys default to 0, which timeMap maps to the first row.
			second = bundle.getInt("second", 0);
			event = bundle.getInt("event", 0);
		}
		wifiDevicesDao = new WifiDevicesDao(context);
		wifiDevice = wifiDevicesDao.queryOutletByUid(uid,application.getU_id());
		timesArr = context.getResources().getStringArray(R.array.time);
		// secondMap is filled before initView, which reads it to set the seconds of the selected row.
		initSeconds();
		initView();
		return view;
	}

	private void initView() {
		initTime();
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.timeset);
		listView = (ListView) view.findViewById(R.id.choose_time);
		adapter = new TimeSetAdapter(context);
		// Example: second 600 gives position 1, time timesArr[1] and second 600; second 0 gives
		// position 0 and second becomes 300; a value absent from timeMap, such as 1000, selects
		// nothing and leaves second at 1000.
		if (timeMap.get(second) != null) {// 显示当前的时间
			position = timeMap.get(second);
			time = timesArr[position];
			// Re-reading through secondMap turns the 0 default into the first row's real seconds.
			second = secondMap.get(position);
			adapter.addSelected(position);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The listener's position parameter shadows the field, so the field keeps the
				// initial selection while time and second follow the click.
				time = timesArr[position];
				second = secondMap.get(position);
				adapter.removeOtherSe(position);
				adapter.notifyDataSetChanged();
	
			}
		});
	}

	/**
	 * 初始化时间（要转化为秒）
	 */
	private void initSeconds() {
		// Indices 0 to 8 must follow the order of the time string array, because the same index
		// picks both the label and the seconds.
		secondMap.clear();
		secondMap.put(0, 5 * 60);
		secondMap.put(1, 10 * 60);
		secondMap.put(2, 15 * 60);
		secondMap.put(3, 20 * 60);
		secondMap.put(4, 30 * 60);
		secondMap.put(5, 40 * 60);
		secondMap.put(6, 60 * 60);
		secondMap.put(7, 7200);
		secondMap.put(8, 10800);
	}

	/**
	 * 初始化时间
	 */
	private void initTime() {
		// Keys must stay equal to the values in secondMap, or a stored duration will not find its
		// row.
		timeMap.clear();
		timeMap.put(5 * 60, 0);// 5分钟
		timeMap.put(10 * 60, 1);// 10分钟
		timeMap.put(15 * 60, 2);// 15分钟
		timeMap.put(20 * 60, 3);// 20分钟
		timeMap.put(30 * 60, 4);// 30分钟
		timeMap.put(40 * 60, 5);// 40分钟
		timeMap.put(60 * 60, 6);// 60分钟
		timeMap.put(7200, 7);// 2小时
		timeMap.put(10800, 8);// 3小时
		timeMap.put(0, 0);// 未设置时默认选中第一项
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			this.getFragmentManager().popBackStack();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only event 106 or 107 produces a broadcast; any other code, including the default 0,
		// sends nothing.
		if (event == 106) {// 从睡眠模式进入
			Intent intent = new Intent("SleepModelFragment");
			intent.putExtra("time", time);
			intent.putExtra("second", second);
			intent.putExtra("event", 106);
			BroadcastUtil.sendBroadcast(context, intent);
		} else if (event == 107) {// 从儿童模式进入
			Intent intent = new Intent("ChildModelFragment");
			intent.putExtra("time", time);
			intent.putExtra("event", event);
			intent.putExtra("second", second);
			BroadcastUtil.sendBroadcast(context, intent);
		}
		// Runs after the broadcasts, which use only the values already copied into time and
		// second.
		secondMap.clear();
		secondMap = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
