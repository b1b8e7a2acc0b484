/*
 * Supplies rows for a list of ManageListData entries, each showing the entry's name and a mode
 * icon. Two independent sets of row positions drive that icon: the edit set decides whether it is
 * visible, and the selected set swaps its image to the selected drawable. Callers change these
 * sets through the add, remove and choose methods. Those methods do not redraw, so callers must
 * call notifyDataSetChanged afterwards; setList is the only method here that redraws by itself.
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
import cc.miterio.bywioi.yun.bo.ManageListData;

import java.util.ArrayList;
import java.util.List;

public class ChildMusicAdapter extends BaseAdapter {
	private List<ManageListData> list ; 
	LayoutInflater inflater ;
	/**
	 * Row positions are stored, not items, so replacing the list through setList keeps the same
	 * indexes marked.
	 */
	private List<Integer> seleteds ;
	private Context context ;
	private List<Integer> editSeleteds ;
	private List<Integer> imageSeleteds ;
	public ChildMusicAdapter(Context context , List<ManageListData> list) {
		this.context = context ;
		this.list = list ;
		inflater = LayoutInflater.from(context) ;
		seleteds = new ArrayList<Integer>() ;
		editSeleteds = new ArrayList<Integer>() ;
		imageSeleteds = new ArrayList<Integer>() ;
	}
	public void setList(List<ManageListData> list){
		this.list = list ;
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
	
	public void addEditSeleted(int position){
		editSeleteds.add(position) ;
	}
	/**
	 * The boxed parameter makes Java pick List.remove(Object), so the stored position equal to the
	 * argument is removed rather than the element at that index.
	 */
	public void removeEditSelected(Integer position){
		if(editSeleteds.contains(position))
			editSeleteds.remove(position) ;
	}
	public void removeEditSelected(){
		editSeleteds.clear();
	}
	/**
	 * Leaves exactly one position in the edit set; for example, chooseOneEdit(3) after marks on 1
	 * and 2 leaves only 3.
	 */
	public void chooseOneEdit(int position){
		editSeleteds.clear();
		editSeleteds.add(position) ;
	}

	public boolean isItemEditSeleted(int position){
		return editSeleteds.contains(position) ;
	}
	public void addSelected(int position){
		seleteds.add(position) ;
	}
	/**
	 * Same Integer overload as removeEditSelected: this removes a matching value, not an index.
	 */
	public void removeSelected(Integer position){
		if(seleteds.contains(position))
			seleteds.remove(position) ;
	}
	public void removeselected(){
		seleteds.clear();
	}
	public void chooseOne(int position){
		seleteds.clear();
		seleteds.add(position) ;
	}
	
	public boolean isItemSelected(int position){
		return seleteds.contains(position) ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold ;
		if(convertView==null){
			viewHold = new ViewHold() ;
			convertView = inflater.inflate(R.layout.childlist_item, null) ;
			viewHold = new ViewHold() ;
			viewHold.name = (TextView) convertView.findViewById(R.id.textView1) ;
			viewHold.editImage = (ImageView) convertView.findViewById(R.id.editImage) ;
			convertView.setTag(viewHold) ;
		}else{
			viewHold = (ViewHold) convertView.getTag() ;
		}
			// A recycled row keeps the previous row's icon state, so visibility and image are
			// reset to their defaults before the two sets are checked.
			viewHold.editImage.setVisibility(View.INVISIBLE);
			viewHold.editImage.setImageResource(R.drawable.deletemode_default);
			if(seleteds.contains(position)){
				viewHold.editImage.setImageResource(R.drawable.deletemode_select);
			}
			if(editSeleteds.contains(position)){
				viewHold.editImage.setVisibility(View.VISIBLE);
			}
			viewHold.name.setText(list.get(position).getName()) ;
		return convertView;
	}
	
	
	public class ViewHold{
		TextView name ;
		ImageView editImage ;
	}

}
