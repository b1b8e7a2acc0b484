/*
 * Shows each entry of the week string array as a row with a label and an icon, using the caller's
 * map to decide which rows look selected. Selected rows get the select_week_p icon and a colored
 * label, others the select_week_n icon and a gray label. The map is held by reference, so edits by
 * the caller show on the next redraw.
 */
package cc.miterio.bywioi.wifioutlet.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;

import java.util.Map;

public class TimingCycleAdapter extends BaseAdapter{

	private Context context;
	private String[] weeksArr;
	/**
	 * Only the keys are read, each a row index into weeksArr; the values are never consulted.
	 */
	private Map<Integer, Integer> selectedWeek_map;//设置的定时的周几执行
	private LayoutInflater inflater;
	
	public TimingCycleAdapter(Context context,Map<Integer, Integer> selectedWeek_map) {
		this.context = context;
		this.selectedWeek_map=selectedWeek_map;
		weeksArr = context.getResources().getStringArray(R.array.week);
		inflater=LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return weeksArr.length;
	}

	@Override
	public Object getItem(int position) {
		return weeksArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=inflater.inflate(R.layout.week_item, null);
		if (Build.VERSION.SDK_INT <11) {
			
		}
		TextView week_tv=(TextView) view.findViewById(R.id.week_tv);
		week_tv.setText(weeksArr[position]);
		ImageView selectWeek_iv=(ImageView) view.findViewById(R.id.selectWeek_iv);
		if(selectedWeek_map.containsKey(position)){//数据内容已选 	
			// Row 0 is red when selected and any other row blue; for example, keys {0,3} give a
			// red row 0 and a blue row 3.
			if(position==0){
			week_tv.setTextColor(context.getResources().getColor(R.color.red));
			}else {
				week_tv.setTextColor(context.getResources().getColor(R.color.blue));
			}
			selectWeek_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.select_week_p));
		}else {
			selectWeek_iv.setImageDrawable(context.getResources().getDrawable(R.drawable.select_week_n));
			week_tv.setTextColor(context.getResources().getColor(R.color.gray));
			
		}
		return view;
	}
	
	
	
	
}
