/*
 * Backs the add-device guide's expandable list with a fixed array of group names and one array of
 * child names. Only group position 3 has children, so getChildrenCount, getChild, the expand arrow
 * in getGroupView and the child rows all key on that position. Each group row gets a
 * position-based icon from geticon. Rows are inflated fresh on every call and sized from the
 * Activity's view dimensions.
 */
package cc.miterio.bywioi.adapter;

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

public class GuidadddeviceAdapter extends BaseExpandableListAdapter{
	private String [] groupname;
	private String [] childname;
	private Context context;
	private LayoutInflater layoutinflater;
	  
	private int  phonew;
	private int  phoneh;

	private int itemW;										//列表项的高和宽
	private int itemH;
	private int childitemh;
	public GuidadddeviceAdapter(String[] groupname, String[] childname,Context context) {
		super();
		this.groupname = groupname;
		this.childname = childname;
		this.context = context;
		layoutinflater = LayoutInflater.from(context);
		// The context must be an Activity, or this cast throws ClassCastException. The dimensions
		// are fetched twice, once for width and once for height.
		phonew=PhoneTool.getViewWandH((Activity) context)[0];
		phoneh=PhoneTool.getViewWandH((Activity) context)[1];
		itemW = phonew;												//列表项的高和宽	
		// Heights scale a 1136-pixel reference: at phoneh 1920, itemH = 110*1920/1136 = 185 and
		// childitemh = 100*1920/1136 = 169, with integer truncation.
		itemH = 110 * phoneh / 1136;
		childitemh = 100 * phoneh / 1136;
	}

	@Override
	public int getGroupCount() {
		return groupname.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		//只有4组分组有子项列表
		if (groupPosition==3) {
			// Every child shown under group 3 comes from childname. Other groups report zero
			// children, so the list never expands them.
			return childname.length;
		} 
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupname[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		//只有4组有子项列表
		if (groupPosition==3) {
			return childname[childPosition];
		}
		// Returns null for groups without children, matching the zero count reported for them.
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, and hasStableIds returns true, so the list treats the same
		// position as the same item.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated each time. With a null root, the
		// inflater drops the XML root's layout params, so they are set explicitly right after.
		convertView = layoutinflater.inflate(R.layout.addguidgroup, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemW, itemH);
		convertView.setLayoutParams(lp);
		TextView nametxt=(TextView) convertView.findViewById(R.id.grouptext);
		ImageView iconimage=(ImageView) convertView.findViewById(R.id.groupimageview);
		ImageView imagemore=(ImageView) convertView.findViewById(R.id.moreimage);
		nametxt.setText(groupname[groupPosition]);
		iconimage.setImageResource(geticon(groupPosition));
		//当分组有子项列表时，分组右边有更多图标展示
		if(groupPosition==3){
			imagemore.setVisibility(View.VISIBLE);
			// The arrow points up while group 3 is expanded and down while it is collapsed.
			// INVISIBLE on other groups keeps the row layout the same width.
			if (isExpanded) {
				imagemore.setImageResource(R.drawable.addguid_up);
			}else {
				imagemore.setImageResource(R.drawable.addguid_down);
			}
		}else {
			imagemore.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	/**
	 * 根据分组设置icon
	 * @param groupposition
	 * @return
	 */
	private int  geticon(int groupposition){
		// Positions 0 to 4 map to icons. Any other position returns -1, so groupname entries past
		// the fifth get no valid resource.
		int resources=-1;
		//5大分组
		switch (groupposition) {
		case 0:
			resources=R.drawable.socketicon;
			break;
		case 1:
			resources=R.drawable.airselectinfrar;
			break;
		case 2:
			resources=R.drawable.cloudicon2;
			break;
		case 3:
			resources=R.drawable.cameraicon;
			break;
		case 4:
			resources=R.drawable.bammain; 
			break;
		default:
	     	break;  
		}
		return resources;
	}
	

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView,ViewGroup parent) {
		convertView = layoutinflater.inflate(R.layout.addguidchild, null);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemW, childitemh);
		convertView.setLayoutParams(lp);
		TextView childtext=(TextView) convertView.findViewById(R.id.childtext);
		childtext.setText(childname[childPosition]);
		View childbuttom = convertView.findViewById(R.id.childbuttom);
		//最后一项底下的线隐藏
		if (childPosition==(childname.length-1)) {
			childbuttom.setVisibility(View.INVISIBLE);
		}else {
			childbuttom.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	
	

}
