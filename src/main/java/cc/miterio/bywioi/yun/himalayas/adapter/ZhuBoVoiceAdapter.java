/*
 * Binds Zhuboes items to rows showing a nickname, the first ten characters of the creation field,
 * a play count and an add button. The adapter keeps a list of selected row positions, which the
 * caller edits through the selection methods. getView draws the selected icon only for positions
 * in that list, so the caller must call notifyDataSetChanged after a change for it to show. The
 * type chosen at construction picks one of two row layouts for every row. Every add button shares
 * the caller's listener and carries its position as its tag.
 */
package cc.miterio.bywioi.yun.himalayas.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.yun.himalayas.bo.Zhuboes;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ZhuBoVoiceAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;
	private List<Zhuboes> list;
	private int phonewidth;
	private int phoneheight;
	private View.OnClickListener clickListener;
	private int type;
	/**
	 * Holds row positions, not items. addSelected does not check for duplicates, so a position can
	 * appear more than once.
	 */
	private List<Integer> seleteds;
	public ZhuBoVoiceAdapter(Context context, List<Zhuboes> list, View.OnClickListener clickListener, int type) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		resources = context.getResources();
		phonewidth = PhoneTool.getViewWandH((Activity) context)[0];
		phoneheight = PhoneTool.getViewWandH((Activity) context)[1];
        this.clickListener = clickListener;
        seleteds = new ArrayList<Integer>();
        this.type = type;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Turns the selection into exactly one position by clearing everything else first.
	 */
	public void removeOtherSe(int number){
		seleteds.clear();
		seleteds.add(number);
	}
	
	public void addSelected(int position){
		seleteds.add(position);
	}
	/**
	 * The parameter is an Integer, so remove resolves to remove(Object) and deletes the first
	 * matching value rather than the element at that index.
	 */
	public void removeSelected(Integer position){
		if(seleteds.contains(position)){
			seleteds.remove(position);
		}
	}
	public void removeselected(){
		seleteds.clear();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if(convertView==null){
			holder=new Holder();
			
			// A value of 7 chooses the speciallistchild layout, and any other value chooses the
			// second layout. Both layouts must contain all four view ids looked up below.
			if(type == 7 ){
				convertView=inflater.inflate(R.layout.speciallistchild, null);
			}else{
				convertView=inflater.inflate(R.layout.speciallist_child_sec, null);
			}
			
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.created_at=(TextView) convertView.findViewById(R.id.created_at);
			holder.plays_count=(TextView) convertView.findViewById(R.id.plays_count);
			holder.addModel = (ImageView) convertView.findViewById(R.id.addModel);
			convertView.setTag(holder);
		}else{
			holder=(Holder) convertView.getTag();
		}
		
		holder.title.setText(list.get(position).getNickname());
		String time = list.get(position).getCreated_at().substring(0, 10);
		holder.created_at.setText(time);
		// Counts above 9999 are shown in units of ten thousand
		int playcount = Integer.valueOf(list.get(position).getPlays_count());
		if(playcount > 9999){
			double m = (double) playcount / 10000.0;
			DecimalFormat df = new DecimalFormat("#.0");
			String mm = df.format(m);
			holder.plays_count.setText(mm + context.getString(R.string.ten_thousand));
		}else{
			holder.plays_count.setText(playcount+"");
		}
		
		holder.addModel.setOnClickListener(clickListener);
		holder.addModel.setTag(position);
		// The default icon is set first because a recycled row may still show the selected icon
		// left over from its earlier position.
		holder.addModel.setImageResource(R.drawable.himalayaconcern_select);
		if(seleteds.contains(position)){
			holder.addModel.setImageResource(R.drawable.choose_model);
		}
		// Set on every bind, this fixes each row at the full screen width and 100/1138 of the
		// height. A height of 1138 gives 100 px.
		AbsListView.LayoutParams testtvlp = new AbsListView.LayoutParams(phonewidth, phoneheight*100/1138);
		convertView.setLayoutParams(testtvlp);
		return convertView;
	}

	private class Holder{
		ImageView addModel;
		TextView title,created_at,plays_count;
	}
}
