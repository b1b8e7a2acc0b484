/*
 * Feeds an expandable list from a list of lists, where each inner list is one group and its
 * elements are that group's children. Group and child rows are plain empty Views sized from the
 * screen's pixel dimensions, and a holder object rides on each row as its tag. When a row is
 * recycled, the holder is read back from that tag instead of being created again. setGroupData
 * swaps the whole backing list and asks the list to redraw.
 */
package cc.miterio.bywioi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.util.PhoneUtil;

import java.util.List;

public class DeviceListAdapter extends BaseExpandableListAdapter {
	/** 告警列表 */
	private List<Object> deviceItem;

	/**
	 * The outer index is the group position and the inner index is the child position.
	 * getGroupCount, getChildrenCount and getChild read these lists directly, so each inner list
	 * must be non-null.
	 */
	private List<List<Object>> devices;
	private int itemW;
	private int itemH;
	private int itemChildH;
	public DeviceListAdapter(Activity context,List<List<Object>> devices) {
		super();
		this.devices = devices;
		// The sizes scale a 640x1136 reference layout, with r[0] used for width and r[1] for
		// height. Multiplying before dividing keeps integer precision: at 1080x1920, itemW =
		// 611*1080/640 = 1031, itemH = 154*1920/1136 = 260 and itemChildH = 100*1920/1136 = 169.
		int[] r = PhoneUtil.getScreenPixels(context);
		itemW = 611 * r[0] / 640;								//列表项宽度
		itemH = 154 * r[1] / 1136;
		itemChildH = 100 *  r[1] / 1136;;
	}

	/**
	 * Only the reference is replaced, so later changes to the caller's list show up here.
	 * notifyDataSetChanged makes the list re-query counts and rebuild its rows.
	 */
	public void setGroupData(List<List<Object>> devices){
		this.devices = devices;
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return devices.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every child id is 0. This is consistent with hasStableIds returning false, so the list
		// does not rely on ids to track rows.
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		int type = getGroupType(groupPosition);
		AlarmChildHolder childHolder;
		// A new row is built only when there is no recycled view. Otherwise the holder stored as
		// the tag is reused, which assumes recycled views came from this method.
		if (convertView == null) {
			childHolder = new AlarmChildHolder();		
			convertView = new View(parent.getContext());
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemW, itemChildH);
			convertView.setLayoutParams(lp);
			convertView.setTag(childHolder);
		} else {
			childHolder = (AlarmChildHolder) convertView.getTag();
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return devices.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return devices.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return devices.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		AlarmHolder alarmHolder;
		if (convertView == null) {
			alarmHolder = new AlarmHolder();	
			convertView = new View(parent.getContext());
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemW, itemH);
			convertView.setLayoutParams(lp);
			convertView.setTag(alarmHolder);
		} else {
			alarmHolder = (AlarmHolder) convertView.getTag();
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	

	private class AlarmHolder {
		private ImageView Alarmdeviceicon;//icon
		private TextView alarmGroupName;//名称
		private TextView alarmGroupRoomName;//所在房间
		private TextView alarmCount;//数量
	}
	private class AlarmChildHolder {
		private TextView alarmChlidName;//名称
		private TextView alarmTime;//时间
	}

	 
}
