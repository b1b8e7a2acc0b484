/*
 * Lets the user pick the repeat period for a timing setting and reports it back as one week
 * integer. The incoming "week" extra is decoded into selectedWeek_map, whose keys are list row
 * positions. YunWeekAdapter reads that same map, and the click listener edits it and redraws. Rows
 * 0 and 8 are exclusive choices sent back as 0 and 255, while rows 1 to 7 are single days. When
 * the screen is destroyed, however it closes, the map is encoded again and broadcast with event
 * 100.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.yun.activity.adapter.YunWeekAdapter;

import java.util.HashMap;
import java.util.Map;

public class yunduoPeriodSelectActivity extends BaseFragmentActivity implements View.OnClickListener{
	private TextView ivTitleName;
	private ImageButton ivTitleBtnLeft;
	private ListView period_choose_lv;
	private Context context ;
	private YunWeekAdapter adapter ;
	private Map<Integer ,Integer> selectedWeek_map ;
	private int week ;
	
	@Override
	protected int getContentViewID() {
		return R.layout.yunduo_period_select;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this ;
		AppManager.getAppManager().addActivity(this);
		// A value of -1 means no extra was passed; the map is then created empty below.
		week = getIntent().getIntExtra("week", -1) ;
		if(week!=-1){
			if(selectedWeek_map==null)
				selectedWeek_map = new HashMap<Integer, Integer>() ;
			else
				selectedWeek_map.clear();
			if(week==0){
				selectedWeek_map.put(0, 0) ;
			}else if(week==255){
				selectedWeek_map.put(8, 0) ;
			}else{
				weekIntToMap(week);
			}
		}
		if(selectedWeek_map==null){
			selectedWeek_map = new HashMap<Integer, Integer>() ;
			selectedWeek_map.clear();
		}
		initView() ;
	}
	private void initView() {
		period_choose_lv = (ListView) findViewById(R.id.period_choose_lv) ;
		adapter = new YunWeekAdapter(context, selectedWeek_map);
		period_choose_lv.setAdapter(adapter);
		period_choose_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// Rows 0 and 8 act alone: tapping one clears every other choice and marks only
				// that row, and tapping it again clears everything.
				if(index==0){
					if(selectedWeek_map.containsKey(index)){
						selectedWeek_map.clear();
					}else{
						selectedWeek_map.clear();
						selectedWeek_map.put(index,index);
					}
				}else if(index==8){
					if(selectedWeek_map.containsKey(index)){
						selectedWeek_map.clear();
					}else{
						selectedWeek_map.clear();
						selectedWeek_map.put(index,index);
					}
				}else{
					// Picking a day row drops rows 0 and 8 first, then toggles the day, storing
					// its day value from getWeekByPosition as the map value.
					if(selectedWeek_map.containsKey(0))
						selectedWeek_map.remove(0);
					if(selectedWeek_map.containsKey(8))
						selectedWeek_map.remove(8) ;
					if(selectedWeek_map.containsKey(index)){
						selectedWeek_map.remove(index);
					}else{
						selectedWeek_map.put(index, getWeekByPosition(index));
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.period);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivTitleBtnLeft:
			finish() ;
				break;
			default:
				break;
		}
	}
	/**
	 * Row 1 maps to 7 and rows 2 to 7 map to 1 to 6, so getWeekByPosition(4) gives 3.
	 */
	private int getWeekByPosition(int index){
		int week = 0 ;
		if(index==1){
			week = 7 ;
		}else{
			week = index-1 ;
		}
		return week ;
	}
	@Override
	protected void onDestroy() {
		// Only the keys decide the result here, so the value 0 stored for row 8 when decoding 255
		// does not matter.
		if(selectedWeek_map.containsKey(0)){
			week = 0 ;
		}else if(selectedWeek_map.containsKey(8)){
			week = 255 ;
		}else{
			week = getWeekInt() ;
		}
		Intent intent = new Intent(Constant.yunduoTimmingSet_action) ;
		intent.putExtra("week", week) ;
		intent.putExtra("event", 100) ;
		BroadcastUtil.sendBroadcast(context, intent);
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}
	private int getWeekInt(){
		int ret = 0 ;
		if(!selectedWeek_map.containsKey(0)){
			// Index 0 always stays "1", and day value v sets index 8-v, so value 7 sets index 1
			// and value 1 sets index 7. For example, only value 1 selected gives "10000001", which
			// binaryToDecimal then converts.
			String[] tempArr = {"1","0","0","0","0","0","0","0"} ;
			for(int i =1 ;i<8 ; i++){
				if(selectedWeek_map.containsValue(i)){
					tempArr[8-i] = "1" ;
				}
			}
			StringBuffer weekStr = new StringBuffer() ;
			for(int i=0 ; i<tempArr.length ; i++){
				weekStr.append(tempArr[i]) ;
			}
			ret = StringUtil.binaryToDecimal(weekStr.toString()) ;
			return ret ;
		}
		return ret ;
	}
	private void weekIntToMap(int week){
		if(week==0||week==255){	
				return ;
			}
		String weekStr = StringUtil.byte2BinaryString((byte)week);
		byte[] weekByts = weekStr.getBytes();
		int len = weekStr.length() ;
		// Index 0 is skipped. A '1' at index 1 becomes row 1 with value 7, and a '1' at index i
		// from 2 to 7 becomes row 9-i with value 8-i; for example, index 7 gives row 2 with value
		// 1. This is the same index-to-day layout that getWeekInt writes.
		for(int i =1 ;i<len;i++){
				if((char)weekByts[i]=='1')
					if(i==1){
						selectedWeek_map.put(1,7);
					}else{
						selectedWeek_map.put(8-i+1,8-i);
					}
		}
	}

}
