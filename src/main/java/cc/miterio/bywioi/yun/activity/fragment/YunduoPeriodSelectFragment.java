/*
 * Lets the user pick repeat days for a timer and reports the choice as one int when the view is
 * torn down. The "week" argument is decoded into selectedWeek_map, which is keyed by list
 * position. Positions 0 and 8 are exclusive choices encoded as 0 and 255, and positions 1–7 are
 * days whose values run 7, 1, 2 … 6. YunWeekAdapter draws from the same map, so each tap edits the
 * map and refreshes the list. onDestroyView encodes the map back and broadcasts it to
 * "YunduoTimmingSetFragment" with event 100.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.yun.activity.adapter.YunWeekAdapter;

import java.util.HashMap;
import java.util.Map;

public class YunduoPeriodSelectFragment extends Fragment{
	private View view;
	private Context context;
	private Map<Integer, Integer> selectedWeek_map;
	private ListView period_choose_lv;
	private YunWeekAdapter adapter;
	private MicroSmartApplication wa;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private LinearLayout musictop;
	private int week;
	private MicroSmartApplication application;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
		wa=MicroSmartApplication.getInstance();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.yunduo_period_select, null);
		Bundle bundle=getArguments();
		if(bundle!=null){
			// Without arguments week keeps its field default of 0, so position 0 is preselected;
			// -1 comes only from arguments lacking the key and leaves an empty map.
			week=bundle.getInt("week", -1);
		}
		if(week!=-1){
			if(selectedWeek_map==null){
				selectedWeek_map=new HashMap<Integer,Integer>();
			}else {
				selectedWeek_map.clear();
			}
			if(week==0){
				selectedWeek_map.put(0, 0);
			}else if(week==255){
				selectedWeek_map.put(8, 0);
			}else{
				weekIntToMap(week);
			}
		}
		
		if (selectedWeek_map == null) {
			selectedWeek_map = new HashMap<Integer, Integer>();
			selectedWeek_map.clear();
		}
		initView();
		musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);
		return view;
	}
	private void initView() {
		period_choose_lv=(ListView) view.findViewById(R.id.period_choose_lv);
		adapter=new YunWeekAdapter(context, selectedWeek_map);
		period_choose_lv.setAdapter(adapter);
		period_choose_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 8 stand alone: tapping one clears every other choice, and
				// tapping it again leaves nothing selected.
				if (position == 0) {
					if (selectedWeek_map.containsKey(position)) {
						selectedWeek_map.clear();
					} else {
						selectedWeek_map.clear();
						selectedWeek_map.put(position, position);
					}
				}else if(position==8){
					if (selectedWeek_map.containsKey(position)) {
						selectedWeek_map.clear();
					} else {
						selectedWeek_map.clear();
						selectedWeek_map.put(position, position);
					}
				}else {
					// A day tap first drops either exclusive choice and then toggles that day.
					if (selectedWeek_map.containsKey(0)) {
						selectedWeek_map.remove(0);
					}
					if (selectedWeek_map.containsKey(8)) {
						selectedWeek_map.remove(8);
					}
					if (selectedWeek_map.containsKey(position)) {
						selectedWeek_map.remove(position);
					} else {
						selectedWeek_map.put(position, getWeekByPosition(position));
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		ivTitleBtnLeft=(ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		ivTitleName=(TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.period);
	}
	/**
	 * Position 1 gives day value 7, and positions 2–7 give 1–6.
	 */
	private int getWeekByPosition(int position) {
		int week;
		if (position == 1) {
			week = 7;
		} else {
			week = position - 1;
		}

		return week;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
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
		// An empty map falls through to getWeekInt, which then yields only the leading flag bit,
		// "10000000".
		if (selectedWeek_map.containsKey(0)) {
			week=0;
		}else if (selectedWeek_map.containsKey(8)) {
			week=255;
		} else {
			week=getWeekInt();
		}
		Intent intent=new Intent("YunduoTimmingSetFragment");
		intent.putExtra("week", week);
		intent.putExtra("event", 100);
		BroadcastUtil.sendBroadcast(context, intent);
		musictop.setVisibility(View.GONE);
	}
	private int getWeekInt() {
		int ret = 0;
		if (!selectedWeek_map.containsKey(0)) {
			// Index 0 is a leading flag that is always 1. Day value i sets index 8-i, so value 1
			// is the last character and value 7 is index 1. For example, values 1 and 7 give
			// "11000001", which is passed to binaryToDecimal.
			String[] tempArr = { "1", "0", "0", "0", "0", "0", "0", "0" };
			for (int i = 1; i < 8; i++) {
				if (selectedWeek_map.containsValue(i)) {
					tempArr[7-i+1] = "1";
				}
			}
			StringBuffer weekStr = new StringBuffer();
			for (int i = 0; i < tempArr.length; i++) {
				weekStr.append(tempArr[i]);
			}
			ret = StringUtil.binaryToDecimal(weekStr.toString());
		}
		return ret;
	}
	private void weekIntToMap(int week) {
		if (week == 0 || week == 255) {

		} else {
			// Reverses getWeekInt. Character 0, the flag bit, is skipped. A '1' at index i maps to
			// position 9-i with value 8-i, except index 1, which maps to position 1 with value 7.
			String weekStr = StringUtil.byte2BinaryString((byte) week);
			byte[] weekByts = weekStr.getBytes();
			int len = weekStr.length();
			for (int i = 1; i < len; i++) {
				if (((char) weekByts[i] == '1')) {
					if (i == 1) {
						selectedWeek_map.put(1, 7);
					} else {
						selectedWeek_map.put(8-i+1, 8-i);
					}
				}
			}
		}
	}
}
