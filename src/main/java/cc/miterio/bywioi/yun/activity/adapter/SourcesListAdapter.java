/*
 * Backs a two-level expandable list from one string array. Every entry becomes a musicgroup
 * header, and only the group at index 1 expands, listing the same strings again as childgroup
 * rows. The constructor reads the screen size once through PhoneTool, which needs the context to
 * be an Activity. Both view methods size every row to that width and to a height scaled from the
 * screen height.
 */
package cc.miterio.bywioi.yun.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.util.PhoneTool;

public class SourcesListAdapter extends BaseExpandableListAdapter {
     private Context context;
     private String[] groupname;
     /**
      * Same array reference as groupname, so the children of group 1 repeat the group titles.
      */
     private String[] childname;
     private LayoutInflater layoutinflater;
     private int phonew;
     private int phoneh;
     private int itemW;
     private int itemH;
     private int childitemh;
     public SourcesListAdapter(Context context,String[] itemsgroup){
    	 this.groupname=itemsgroup;
    	 this.childname=itemsgroup;
    	 this.context=context;
    	 layoutinflater=LayoutInflater.from(context);
     	 phonew=PhoneTool.getViewWandH((Activity)context)[0];
     	 phoneh=PhoneTool.getViewWandH((Activity)context)[1];
    	 itemW=phonew;
     	// Scaled against a 1136-pixel reference: a 1920-pixel-high screen gives 1920*90/1136 = 152
     	// pixels.
     	itemH=phoneh*90/1136;
     	childitemh=phoneh*80/1136;
     }
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Only group 1 has children; any other group returns null, matching the 0 that
		// getChildrenCount returns for it.
		if(groupPosition==1){
			return childname[childPosition];
		}
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View v, ViewGroup parent) {
		ChildHolder childholder;
		if(v==null){
			v=layoutinflater.inflate(R.layout.childgroup, null);
			childholder=new ChildHolder();
			childholder.childname= (TextView) v.findViewById(R.id.childname);
			childholder.intension=(ImageView)v.findViewById(R.id.intension);
			v.setTag(childholder);
		}else{
			childholder=(ChildHolder) v.getTag();
		}
		// Layout params are set on every call, recycled views included, so child rows get the same
		// itemW by itemH size as group rows.
		AbsListView.LayoutParams lp=new AbsListView.LayoutParams(itemW,itemH);
		v.setLayoutParams(lp);
		childholder.childname.setText(childname[childPosition]);
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if(groupPosition==1){
			return childname.length;
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return groupname[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groupname.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v,
			ViewGroup parent) {
		GroupHolder groupholder;
		if(v==null){
			groupholder=new GroupHolder();
			v=layoutinflater.inflate(R.layout.musicgroup,null);
			groupholder.groupname=(TextView) v.findViewById(R.id.groupname);
			v.setTag(groupholder);
		}else{
			groupholder=(GroupHolder) v.getTag();
		}
		AbsListView.LayoutParams lp=new AbsListView.LayoutParams(itemW,itemH);
		v.setLayoutParams(lp);
		groupholder.groupname.setText(groupname[groupPosition]);
		return v;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions; the arrays are never reassigned after construction, so a
		// position keeps pointing at the same entry.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	public class GroupHolder{
	public TextView groupname;
	}
	public class  ChildHolder{
		public TextView childname;
		public ImageView intension;
	}
}
