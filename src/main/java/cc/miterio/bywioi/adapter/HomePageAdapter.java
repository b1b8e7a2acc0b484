/*
 * Drives the home screen's device list: six fixed group labels come from string resources, and the
 * children are DeviceItem lists indexed by group position and replaced through setData. A child
 * row shows an icon, a name with a type-based fallback, and a status string. Its control frame
 * forwards clicks to the shared listener, carrying the DeviceItem as the tag. A group header shows
 * online/total: group 1 checks HomePageFragment.CameraList, group 2 looks up DeviceStatusManage by
 * irId, and the other groups look it up by device id. childList must hold a non-null list for each
 * of the six group positions, since counts and headers index it directly.
 */
package cc.miterio.bywioi.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.bo.DeviceItem;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.fragment.HomePageFragment;
import cc.miterio.bywioi.util.DeviceIconAndStatusUtil;
import cc.miterio.bywioi.util.ScreenInfo;

import java.util.List;

/**
 * 首页ExpandableListView的适配器。
 * 
 */
public class HomePageAdapter extends BaseExpandableListAdapter {
	/**
	 * The outer index must line up with the label order in obtainData, because group positions 1
	 * and 2 get special online counting.
	 */
	private List<List<DeviceItem>> childList;		//子项数据
	private String[] groupList;						//父项数据
	private Resources resources;
	private LayoutInflater layoutInflater;
	private View.OnClickListener clickListener;
	private ScreenInfo screenInfo;

	public HomePageAdapter(Activity activity, List<List<DeviceItem>> childList,
			View.OnClickListener clickListener) {
		this.childList = childList;
		this.clickListener = clickListener;
		resources = activity.getResources();
		groupList = obtainData(resources);
		layoutInflater = LayoutInflater.from(activity);
		screenInfo = new ScreenInfo(activity);
		
	}
	/**
	 * 设置适配器的数据
	 * 
	 * @param childLists
	 *            子项数据
	 */
	public void setData(List<List<DeviceItem>> childLists) {
		this.childList = childLists;
		notifyDataSetChanged();
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, and hasStableIds returns true.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder childHolder;
		if (convertView == null) {
			childHolder = new ChildHolder();
			convertView = layoutInflater.inflate(
					R.layout.device_list_childitem, null);
			// The row is full screen width, and its height scales a 1136-pixel reference: at
			// height 1920, 89*1920/1136 = 150.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(screenInfo.getWidth(),89*screenInfo.getHeight()/1136);
			convertView.setLayoutParams(param);
			childHolder.iconIv = (ImageView) convertView
					.findViewById(R.id.icon_iv);
			childHolder.nameTv = (TextView) convertView
					.findViewById(R.id.name_txt);
			childHolder.statusTv = (TextView) convertView
					.findViewById(R.id.status_txt);
			childHolder.ctrl_fl	= (FrameLayout) convertView.findViewById(R.id.ctrl_fl);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Binding happens only when the position exists in a non-empty group list. Otherwise a
		// recycled row keeps whatever it showed before.
		if (childList.get(groupPosition)!=null&&childList.get(groupPosition).size() > 0&&childPosition<childList.get(groupPosition).size()) {
			DeviceItem deviceItem = childList.get(groupPosition).get(childPosition);
			int picId = DeviceIconAndStatusUtil.getDeviceIcon(deviceItem);
			// An icon id of -1 means no icon, so the image is hidden rather than given an invalid
			// resource.
			if (picId == -1) {
				childHolder.iconIv.setVisibility(View.INVISIBLE);
			} else {
				childHolder.iconIv.setVisibility(View.VISIBLE);
				childHolder.iconIv.setImageResource(picId);
			}
			String name=deviceItem.getDevice_name();
			// An empty or missing name falls back to a label chosen by the exact device_type
			// string. "2" and "002" are distinct types, and any unknown type becomes the generic
			// remote label.
			if (name==null||name.length()==0) {
				if (deviceItem.getDevice_type().equals("1")) {
					name=resources.getString(R.string.newSocket);
				}else if (deviceItem.getDevice_type().equals("2")) {
					name=resources.getString(R.string.cloud_remote);
				}else if (deviceItem.getDevice_type().equals("002")) {
					name=resources.getString(R.string.newCamera);
				}else if (deviceItem.getDevice_type().equals("3")) {
					name=resources.getString(R.string.newCloud);
				}else if (deviceItem.getDevice_type().equals("4")) {
					name=resources.getString(R.string.bamboo);
				}else {
					name=resources.getString(R.string.new_remote);
				}
			}
			childHolder.nameTv.setText(name);
			childHolder.statusTv.setText(DeviceIconAndStatusUtil
					.getDeviceStatusString(deviceItem));
			// The listener and tag are set on every bind because rows are recycled. The listener
			// reads the tag to know which DeviceItem's control was tapped.
			childHolder.ctrl_fl.setOnClickListener(clickListener);
			childHolder.ctrl_fl.setTag(deviceItem);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groupList.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = layoutInflater.inflate(
					R.layout.all_device_list_groupitem, null);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(screenInfo.getWidth(),89*screenInfo.getHeight()/1136);
			convertView.setLayoutParams(param);
			groupHolder.groupIndicator_iv	= (ImageView) convertView.findViewById(R.id.groupIndicator_iv);
			groupHolder.deviceTypeName 		= (TextView) convertView.findViewById(R.id.device_typename_tv);
			groupHolder.show_number 		= (TextView) convertView.findViewById(R.id.show_number);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.groupIndicator_iv.setImageResource(setIcon(groupPosition));
		groupHolder.deviceTypeName.setText(groupList[groupPosition]);
		// The count is rebuilt on every header bind from current status data, so headers reflect
		// status only as of the last redraw.
		int onlineCount=0;
		//设置在线设备的数量
		if(childList.get(groupPosition).size()>0){
			for (int i = 0; i < childList.get(groupPosition).size(); i++) {
				if(childList.get(groupPosition).get(i) !=null){
					
				
			    String deviceId=childList.get(groupPosition).get(i).getDevice_id();
			    //摄像头
			    if (groupPosition==1) {
					Log.e("kacamera", "size"+HomePageFragment.CameraList.size());
					Log.e("kacamera", "online"+String.valueOf(onlineCount));
					for (int aa = 0; aa < HomePageFragment.CameraList.size(); aa++) {
						if (HomePageFragment.CameraList.get(aa).getUID().equals(deviceId)&&HomePageFragment.CameraList.get(aa).getStatus()==2) {
							onlineCount++;
							Log.e("kacamera", "online"+String.valueOf(onlineCount));
						}
					}
				}else if (groupPosition==2) {//虚拟设备
					String irId = childList.get(groupPosition).get(i).getIrId();
					Integer deviceStatus = DeviceStatusManage.getDeviceStatus().get(irId);
					// Status 0 or 1 counts as online. A missing map entry (null) counts as
					// offline.
					if(deviceStatus!= null&&(deviceStatus ==0||deviceStatus ==1)){
						onlineCount++;
					}
				}else {
					Integer deviceStatus = DeviceStatusManage.getDeviceStatus().get(deviceId);
					if(deviceStatus!= null&&(deviceStatus ==0||deviceStatus ==1)){
						onlineCount++;
					}
					
				}
				}
				
			}
		}
		// Shown as online/total, for example 2 online of 5 devices gives "2/5". Null children are
		// skipped in the online count but still included in the total.
		groupHolder.show_number.setText(onlineCount+"/"+childList.get(groupPosition).size());
		return convertView;
	}

	/**
	 * 初始化父项数据
	 * 
	 * @param res
	 * @return
	 */
	private String[] obtainData(Resources res) {
		// The array order fixes the group positions 0 to 5 that setIcon and the per-group counting
		// in getGroupView depend on.
		String[] data = { res.getString(R.string.smartSocket),
				res.getString(R.string.camera), res.getString(R.string.vidicon),
				res.getString(R.string.irDevice),res.getString(R.string.cloud), res.getString(R.string.bamboo) };
		return data;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 根据父项位置设置图标
	 * 
	 * @param position
	 *            父项位置
	 * @return 图标id
	 */
	private int setIcon(int position) {
		// Positions 0 to 5 map to icons, and any other position keeps 0.
		int iconId = 0;
		switch (position) {
		case 0:
			iconId = R.drawable.socketmain;
			break;
		case 1:
			iconId = R.drawable.cameraicon;
			break;
		case 2:
			iconId = R.drawable.remotemain;
			break;
		case 3:
			iconId = R.drawable.remotemain;
			break;
		case 4:
			iconId = R.drawable.cloudmain;
			break;
		case 5:
			iconId = R.drawable.bammain;
			break;
		}
		return iconId;
	}
	
	/**
	 * Caches the row's child views so a recycled row skips findViewById.
	 */
	private class ChildHolder {
		private ImageView iconIv;
		private TextView nameTv;
		private TextView statusTv;
		private FrameLayout ctrl_fl;
	}

	private class GroupHolder {
		private ImageView groupIndicator_iv;//父列表图标
		private TextView deviceTypeName;  	//设备类型
		private TextView show_number;		//设备数量
	}
	
}
