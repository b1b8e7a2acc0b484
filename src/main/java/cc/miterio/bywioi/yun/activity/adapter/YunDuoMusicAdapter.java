/*
 * Lists ManageListData names in yunduo_music_item rows. A row's image shows only when its position
 * is in seleteds, which callers change through the add, remove and single-choice methods before
 * redrawing. Row height is fixed from the screen height when a row is first inflated, so the
 * context must be an Activity.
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
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.yun.bo.ManageListData;

import java.util.ArrayList;
import java.util.List;

public class YunDuoMusicAdapter extends BaseAdapter {
    private Context context;
    private List<ManageListData>list;
    private LayoutInflater inflater;
    private int phonewidth;
	public YunDuoMusicAdapter(Context context, List<ManageListData> list) {
		super();
		this.context = context;
		this.list=list;
		inflater=LayoutInflater.from(context);
	 	phonewidth=PhoneTool.obtainResolution(context)[0];
	 	seleteds=new ArrayList<Integer>();
		
	}
    public void setList(List<ManageListData>ls){
    	list=ls;
    	notifyDataSetChanged();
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
	//编辑模式用到的属性和方法
	private List<Integer>seleteds;
	//创建编辑模式钩选项
	public void addSelected(int i){
		seleteds.add(i);
	}
	//编辑模式下删除指定钩选项
	public void removeSelected(Integer i){
		// The Integer parameter makes List.remove delete the value i, not the element at index i.
		if(seleteds.contains(i))
			seleteds.remove(i);
	}
	
	//选中编辑模式下的一个item钩选项
	public void removeOtherSe(int i){
		// Clearing before adding leaves row i as the only marked row.
		seleteds.clear();
		seleteds.add(i);
	}
	public void removeselected(){
		seleteds.clear();
	}
	public boolean isItemSelected(int i){
		return seleteds.contains(i);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewhold viewhold;
		if(convertView==null){
			viewhold=new Viewhold();
	    	convertView=inflater.inflate(R.layout.yunduo_music_item, null);
	    	// Scaled against an 1136 reference: 108 pixels on an 1136-pixel-high screen, 182 on a
	    	// 1920 one. The params are set only at inflation, and recycled rows keep them.
	    	AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, new ScreenInfo((Activity) context).getHeight()*108/1136);
	    	convertView.setLayoutParams(layoutParams);
	    	viewhold.imageView=(ImageView)convertView.findViewById(R.id.imageView1);
	    	viewhold.name=(TextView)convertView.findViewById(R.id.textView1);
	    	convertView.setTag(viewhold);
		}else{
			viewhold=(Viewhold) convertView.getTag();
		}
		// Hide first, so a recycled row does not keep the mark of the position it showed before.
		viewhold.imageView.setVisibility(View.INVISIBLE);
		if(seleteds.contains(position)){
			viewhold.imageView.setVisibility(View.VISIBLE);
		}
		// Guards against an empty list; getCount would be 0 then, so the adapter would normally
		// not ask for a row.
		if(list.size()!=0){
			viewhold.name.setText(list.get(position).getName());
		}
		return convertView;
	}
	private class Viewhold{
	    private TextView name;
	    private ImageView imageView;
	}
	
}
