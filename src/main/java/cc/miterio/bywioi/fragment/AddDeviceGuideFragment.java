/*
 * Shows an expandable list of ways to add a device, built from two string-array resources, and
 * sends each tap to the matching setup screen. onCreate keeps the hosting activity as context and
 * opens the device DAO. onCreateView inflates the layout and loads both arrays before findView
 * runs, because findView hands the arrays to the adapter and attaches the listeners. Group taps
 * start setup activities directly, using the DAO to choose the infrared route, while child taps
 * pick a camera screen by child position alone.
 */
package cc.miterio.bywioi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.AddNewtutkActivity;
import cc.miterio.bywioi.activity.CameraAddActivity;
import cc.miterio.bywioi.activity.SelectIrDeviceActivity;
import cc.miterio.bywioi.activity.SmartConfigActivity;
import cc.miterio.bywioi.adapter.GuidadddeviceAdapter;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.custom.CircleLayout;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.YunDuoGuideActivity;

import java.util.List;

/**
 * 添加设备分页
 * 
 */

public class AddDeviceGuideFragment extends Fragment implements android.view.View.OnClickListener, CircleLayout.OnItemSelectedListener, CircleLayout.OnItemClickListener{
	private View mView;
	private MicroSmartApplication application;
	private ExpandableListView mainaddlv;
	private String[] groupname;
	private String[] childname;
	private GuidadddeviceAdapter guidadddeviceAdapter;
	private Context context;
	private List<WifiDevices> irDevices;
	private WifiDevicesDao wifiDevicesDao;


	public AddDeviceGuideFragment() {

	}

	/**
	 * Stores the given name under the "fragment" argument key; this class never reads it back.
	 */
	public static AddDeviceGuideFragment newInstance(String fragmentName) {
		AddDeviceGuideFragment newFragment = new AddDeviceGuideFragment();
		Bundle bundle = new Bundle();
		bundle.putString("fragment", fragmentName);
		newFragment.setArguments(bundle);
		return newFragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = MicroSmartApplication.getInstance();
		// Captured here so that context is set before onCreateView calls findView; the click
		// listeners reuse it and the DAO on every tap.
		context = getActivity();
		wifiDevicesDao = new WifiDevicesDao(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.newactivity_adddeviceguide, container,
				false);
		// Group positions handled in onGroupClick are indexes into this array's order, as the
		// adapter shows it.
		groupname = getResources().getStringArray(R.array.adddevice_group);
		childname = getResources().getStringArray(R.array.adddevice_child);
		findView();
		return mView;
	}

	private void init1title() {

	}

	private void findView() {
		mainaddlv=(ExpandableListView)mView.findViewById(R.id.mainaddlv);
		guidadddeviceAdapter=new GuidadddeviceAdapter(groupname, childname, context);
		mainaddlv.setAdapter(guidadddeviceAdapter);
		mainaddlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true marks the click as handled, so the list does not expand or
				// collapse that group; any position other than 0, 1 or 2 returns false and gets
				// the list's normal expand and collapse behaviour.
				switch (groupPosition) {
				// WIFI一键配置
				case 0:
					// 添加设备 初步获取智能设备类型
					Intent intent=new Intent(context, SmartConfigActivity.class);
					//1 -WIFI
					intent.putExtra("type",1);
					context.startActivity(intent);
					break;
				// 红外设备
				case 1:
					// 根据用户查询所有的红外列表
					irDevices = wifiDevicesDao.queryAllOutletsByType(application.getU_id(), "2");
					// 如果没有红外设备进行一键配置
					if (irDevices.size()==0) {
						// The query runs again on every tap, so once a type "2" device exists for
						// this user, the next tap opens the selection screen instead; this branch
						// sends type 2 to the same configuration screen that group 0 opens with
						// type 1.
						Intent smartintent=new Intent();
						smartintent.setClass(context, SmartConfigActivity.class);
						smartintent.putExtra("type", 2);
						startActivity(smartintent);
					} else {
						// 红外设备选择页面
						context.startActivity(new Intent(context, SelectIrDeviceActivity.class));
					}
				
				break;
				case 2:
					// 云多
					Intent yunIntent = new Intent(context,
							YunDuoGuideActivity.class);
					context.startActivity(yunIntent);
					break;
				default:
					return false;
				}
				return true;
			}
		});
		mainaddlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Only childPosition is checked, so child 0 or 1 of any group opens the same
				// screen; every child click returns true, even for positions with no case.
				switch (childPosition) {
				case 0:
					//摄像头
					context.startActivity(new Intent(context, CameraAddActivity.class));
					break;
				case 1:
					context.startActivity(new Intent(context, AddNewtutkActivity.class));
					break;
				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemSelected(View view, int position, long id, String name) {
	}

	@Override
	public void onItemClick(View view, int position, long id, String name) {
	}

}
