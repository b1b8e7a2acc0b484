/*
 * Feeds a list of SleepList titles into childlist_item rows and keeps three separate lists of row
 * positions that decide how each row is drawn. Callers mark positions with the add, remove and
 * choose methods, then the list redraws and getView reads all three lists. editSeleteds makes the
 * edit icon visible, seleteds swaps that icon's drawable to the selected one, and imageSeleteds
 * shows the play icon. The lists hold positions, not items, so setList leaves them as they are.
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
import cc.miterio.bywioi.yun.himalayas.bo.SleepList;

import java.util.ArrayList;
import java.util.List;

public class SleepMusicAdapter extends BaseAdapter{
    /**
     * Positions marked at the first level; this list only chooses which drawable the edit icon
     * uses, not whether the icon is visible.
     */
    private List<Integer>seleteds;
	private Context context;
	private List<SleepList> sleepLists;
	LayoutInflater inflater;
	public SleepMusicAdapter(Context context,List<SleepList> sleepLists) {
		super();
		this.context = context;
		this.sleepLists=sleepLists;
		inflater = LayoutInflater.from(context);
		seleteds=new ArrayList<Integer>();
		editSeleteds=new ArrayList<Integer>();
		imageSeleteds=new ArrayList<Integer>();
	}
	
	

	public void setList(List<SleepList> sleepLists){
		this.sleepLists=sleepLists;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return sleepLists.size();
	}

	@Override
	public Object getItem(int position) {
		return sleepLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	//编辑模式用到的属性和方法
	private List<Integer>editSeleteds;//编辑模式浏览钩选集合
	
	//创建编辑模式钩选项
	public void addEditSeleted(int i){
		// Duplicates are not filtered: adding 3 twice and removing 3 once leaves row 3 still
		// marked.
		editSeleteds.add(i);
	}
	//编辑模式下删除指定钩选项
	public void removeEditSelected(Integer i){
		// Because the parameter is an Integer, remove resolves to List.remove(Object), so it
		// deletes the value i rather than the element at index i.
		if(editSeleteds.contains(i))
			editSeleteds.remove(i);
	}
	//清空编辑模式所有钩选项
	public void removeEditSelected(){
		editSeleteds.clear();
	}
	//选中编辑模式下的一个item钩选项
	public void chooseOneEdit(int i){
		// Clearing first makes this a single choice: afterwards only row i shows the edit icon.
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
	//清空睡眠模式或定时模式一级目录集合
	public void removeselected(){
		seleteds.clear();
	}
	//选中睡眠模式或定时模式的一个item钩选项
	public void chooseOne(int i){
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
			// Inflate only when no recycled row is passed in; on reuse, the holder cached in the
			// tag saves the findViewById lookups.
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
		// The drawable is reset too, so a row that leaves seleteds goes back to the default image
		// even while its edit icon stays visible.
		viewHold.editImage.setImageResource(R.drawable.deletemode_default);
		
		// A row that is in seleteds but not in editSeleteds gets the selected drawable on an icon
		// that is still invisible, so nothing shows.
		if(seleteds.contains(position)){
			viewHold.editImage.setImageResource(R.drawable.deletemode_select);
		}
		if(editSeleteds.contains(position)){
			viewHold.editImage.setVisibility(View.VISIBLE);
		}
		if(imageSeleteds.contains(position)){
			viewHold.imageView.setVisibility(View.VISIBLE);
		}
		// position indexes sleepLists directly, so it must stay below getCount for the current
		// list.
		viewHold.name.setText(sleepLists.get(position).getTitle());
		return convertView;
	}
	public class ViewHold {
		ImageView editImage;
		TextView name;
		ImageView imageView;
	}
}
