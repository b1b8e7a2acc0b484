/*
 * Builds one row for each entry of the week string array. Each position that appears as a key in
 * the caller's selectedWeek_map gets the select_week_p image and a coloured title. The constructor
 * stores the map reference itself, so the caller can change the map and redraw to update the
 * marks.
 */
package cc.miterio.bywioi.yun.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.util.ScreenInfo;

import java.util.Map;

public class YunduoWeekAdapter extends BaseAdapter {
    private Context context;
    private String[] weeksArr;
    private LayoutInflater inflater;
    private ScreenInfo info;
    /**
     * Keys are row positions starting at 0, and the values are never read here; a null map shows
     * every row unselected.
     */
    private Map<Integer, Integer> selectedWeek_map;
	public YunduoWeekAdapter(Context context,
			Map<Integer, Integer> selectedWeek_map) {
		super();
		this.context = context;
		this.selectedWeek_map=selectedWeek_map;
		 weeksArr=context.getResources().getStringArray(R.array.week);
		inflater=LayoutInflater.from(context);
		info=new ScreenInfo((Activity) context);
		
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
		ViewHolder vh;
		if(convertView==null){
			
			vh=new ViewHolder();
			convertView=inflater.inflate(R.layout.yunduo_week_item, null);
	    	// Scaled against an 1136 reference: a 1920-pixel-high screen gives 1920*88/1136 = 148
	    	// pixels, set only at inflation.
	    	AbsListView.LayoutParams lp=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, info.getHeight()*88/1136);
		    convertView.setLayoutParams(lp);
		    vh.txtTitle=(TextView) convertView.findViewById(R.id.yunduo_week_tv);
			vh.cb=(ImageView) convertView.findViewById(R.id.yunduo_selectWeek_iv);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		vh.txtTitle.setText(weeksArr[position]);
		// A selected row at position 0 gets red text and any other selected row blue. Unselected
		// rows are set back to white, which a recycled row needs.
		if(selectedWeek_map!=null&&selectedWeek_map.containsKey(position)){
			if(position==0){
				vh.txtTitle.setTextColor(context.getResources().getColor(R.color.red));
			}else{
				vh.txtTitle.setTextColor(context.getResources().getColor(R.color.blue));
			}
			vh.cb.setImageDrawable(context.getResources().getDrawable(R.drawable.select_week_p));
		}else{
			vh.cb.setImageDrawable(context.getResources().getDrawable(R.drawable.select_week_n));
			vh.txtTitle.setTextColor(context.getResources().getColor(R.color.white));
		} 
		return convertView;
	}
	
	private class ViewHolder{
		TextView txtTitle;
		ImageView cb;
	}

	
}
