/*
 * Lists time options from a string-array resource, marking selected positions with a visible image
 * and showing a caller-supplied value as a minute count on the fifth option. Selection is a list
 * of positions that callers change through the add and remove methods. Those methods do not notify
 * the view, so callers must call notifyDataSetChanged themselves, while setValue does notify.
 * removeOtherSe gives single-choice behaviour by clearing the list before adding.
 */
package cc.miterio.bywioi.bamboo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;

import java.util.ArrayList;
import java.util.List;

public class CountTimeAdapter extends BaseAdapter {
	
	LayoutInflater inflater;
	private String[] timesArr;
	private String value;
	/**
	 * Holds selected positions; it can contain duplicates because addSelected does not check
	 * membership first.
	 */
	private List<Integer> seleteds;
	
	 private static class ViewHolder {
	        public ImageView imageView;
	        public TextView textView;
	        public TextView textView2;

	    }
	
	 
	 public void setValue(String value) {
		this.value = value;
		notifyDataSetChanged();
	}
	public CountTimeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		timesArr=context.getResources().getStringArray(R.array.bamtime);
		seleteds=new ArrayList<Integer>();
		
	}

	@Override
	public int getCount() {
		return timesArr.length;
	}

	@Override
	public Object getItem(int position) {
		return timesArr[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	public void addSelected(int position) {
		seleteds.add(position);
	}
	/**
	 * 将某项从选择列表中删除
	 */
	public void removeSelected(Integer position) {
		if (seleteds.contains(position)) {
			// Passing an Integer makes List.remove(Object) drop that value, not the element at
			// that index; only its first occurrence is removed.
			seleteds.remove(position);
		}
	}

	
	
	public void removeOtherSe(int position) {
		seleteds.clear();
		seleteds.add(position);
	}

	/**
	 * 将选择的列表全部删除
	 */
	public void removeselected() {
		seleteds.clear();
	}

	/**
	 * 某一项是否被选择
	 */
	public boolean isItemSelected(int position) {

		return seleteds.contains(position);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final View view;
	
			if (convertView==null) {
				view=inflater.inflate(R.layout.count_time, null);
				new CountTimeAdapter.ViewHolder();
				holder=new ViewHolder();
			holder.imageView=(ImageView)view.findViewById(R.id.imageView1);
			holder.textView=(TextView)view.findViewById(R.id.textView1);
			holder.textView2=(TextView)view.findViewById(R.id.textView2);
			view.setTag(holder);
				
			} else {
				view=convertView;
				holder=(ViewHolder) view.getTag();
			}
           
                // The mark is hidden before the membership test because a recycled row may still
                // show it from another position.
                holder.imageView.setVisibility(View.INVISIBLE);
                if (seleteds.contains(position)) {
					holder.imageView.setVisibility(View.VISIBLE);
				}
				holder.textView.setText(timesArr[position]);
				 // Only position 4, the fifth option, shows the value plus the minute suffix;
				 // every other row, and position 4 while value is null, is cleared for the same
				 // recycling reason.
				 if (value!=null&&position==4) {
					 holder.textView2.setText(value+"分钟后");
				}else {
					holder.textView2.setText("");
				}
			
		
		return view;
	}
	
}
