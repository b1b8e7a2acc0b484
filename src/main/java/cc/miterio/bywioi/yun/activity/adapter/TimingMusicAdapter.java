/*
 * Feeds a list of TimingList titles into childlist_item rows and keeps three separate lists of row
 * positions that decide each row's icons. Callers mark positions with the add, remove and choose
 * methods, then the list redraws. getView makes the edit icon visible for positions in
 * editSeleteds and gives it the selected drawable for positions in seleteds. It shows the play
 * icon for positions in imageSeleteds. setList swaps the data but keeps the marked positions
 * unchanged.
 */
package cc.miterio.bywioi.yun.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.yun.himalayas.bo.TimingList;

import java.util.ArrayList;
import java.util.List;

public class TimingMusicAdapter extends BaseAdapter{
    /**
     * Positions marked at the first level; this list only changes the edit icon's drawable and
     * never its visibility.
     */
    private List<Integer>seleteds;
	private Context context;
	private List<TimingList> timingLists;
	LayoutInflater inflater;
	public TimingMusicAdapter(Context context,List<TimingList> timingLists) {
		super();
		this.context = context;
		this.timingLists=timingLists;
		inflater = LayoutInflater.from(context);
		seleteds=new ArrayList<Integer>();
		editSeleteds=new ArrayList<Integer>();
		imageSeleteds=new ArrayList<Integer>();
	}
	public void setList(List<TimingList> timingLists){
		this.timingLists=timingLists;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return timingLists.size();
	}
	@Override
	public Object getItem(int position) {
		return timingLists.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	//编辑模式用到的属性和方法
	private List<Integer>editSeleteds;//编辑模式浏览钩选集合
	
	//创建编辑模式钩选项
	public void addEditSeleted(int i){
		// No duplicate check: the same position can be stored twice, and one removal then leaves
		// it still marked.
		editSeleteds.add(i);
	}
	//编辑模式下删除指定钩选项
	public void removeEditSelected(Integer i){
		// The Integer parameter makes List.remove remove by value, not by index.
		if(editSeleteds.contains(i))
			editSeleteds.remove(i);
	}
	//清空编辑模式所有钩选项
	public void removeEditSelected(){
		editSeleteds.clear();
	}
	//选中编辑模式下的一个item钩选项
	public void chooseOneEdit(int i){
		editSeleteds.clear();
		editSeleteds.add(i);
	}
	//判断指定item是否开启了编辑模式钩选项
	public boolean isItemEditSeleted(int i){
		return editSeleteds.contains(i);
	}
	//睡眠模式用到的属性和方法
	//睡眠一级目录钩选相关属性和方法
	public void addSelected(int i){
		seleteds.add(i);
	}
	public void removeSelected(Integer i){
		if(seleteds.contains(i))
			seleteds.remove(i);
	}
	public void removeselected(){
		seleteds.clear();
	}
	public void chooseOne(int i){
		// Clear then add, so row i ends up as the only marked row.
		seleteds.clear();
		seleteds.add(i);
	}
	public boolean isItemSelected(int i){
		return seleteds.contains(i);
	}
	
	//睡眠模式二级目录播放音乐钩选相关方法
	private List<Integer>imageSeleteds;
	public void addMusic(int i){
		imageSeleteds.add(i);
	}
	public void removeMusic(Integer i){
		if(imageSeleteds.contains(i))
			imageSeleteds.remove(i);
	}
	public void removeAllMusic(){
		imageSeleteds.clear();
	}
	public void chooseMusicOne(int i){
		imageSeleteds.clear();
		imageSeleteds.add(i);
	}
	public boolean isItemMusicSelected(int i){
		return imageSeleteds.contains(i);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if(convertView==null){
			// Inflation happens only without a recycled view; the ViewHold stored as the tag is
			// reused afterwards.
			convertView=inflater.inflate(R.layout.childlist_item, null);
			new ViewHold();
			viewHold=new ViewHold();
			viewHold.name=(TextView)convertView.findViewById(R.id.textView1);
			viewHold.imageView=(ImageView)convertView.findViewById(R.id.imageView1);
			viewHold.editImage=(ImageView)convertView.findViewById(R.id.editImage);
			convertView.setTag(viewHold);
		}else{
			viewHold=(ViewHold) convertView.getTag();
		}
		//保证循环setVisibily时可以让不该显示的item关闭显示
		viewHold.imageView.setVisibility(View.INVISIBLE);
		viewHold.editImage.setVisibility(View.INVISIBLE);
		// Visibility and drawable are reset before the lists are checked, because a recycled row
		// still carries the state of the position it showed last.
		viewHold.editImage.setImageResource(R.drawable.deletemode_default);
		
		// In seleteds alone, without editSeleteds, the drawable changes on an icon that stays
		// invisible.
		if(seleteds.contains(position)){
			viewHold.editImage.setImageResource(R.drawable.deletemode_select);
		}
		if(editSeleteds.contains(position)){
			viewHold.editImage.setVisibility(View.VISIBLE);
		}
		if(imageSeleteds.contains(position)){
			viewHold.imageView.setVisibility(View.VISIBLE);
		}
		// position indexes timingLists directly, so it must stay below getCount for the current
		// list.
		viewHold.name.setText(timingLists.get(position).getTitle());
		return convertView;
	}
	public class ViewHold {
		ImageView editImage;
		TextView name;
		ImageView imageView;
	}
}
