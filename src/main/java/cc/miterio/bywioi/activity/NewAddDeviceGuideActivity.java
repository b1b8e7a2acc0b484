/*
 * Shows the add-device screen: an expandable list built from two string-array resources, where
 * tapping a group or a child opens the setup activity for that kind of device. initView loads the
 * screen metrics, the list view, the two arrays and the DAO, then inittitle wires the title bar
 * and findView attaches the adapter and both click listeners, so the arrays and the DAO must be
 * set before findView runs. Group taps are routed by group position. Child taps store a camera
 * kind in the static whatcamera before the camera activity starts. The activity registers itself
 * with AppManager on creation and hands itself back to it on destroy.
 */
package cc.miterio.bywioi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.adapter.GuidadddeviceAdapter;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.activity.BambooGuideActivity;
import cc.miterio.bywioi.custom.CircleLayout;
import cc.miterio.bywioi.tutk.KaUrlEditActivity;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.YunDuoGuideActivity;

import java.util.List;

public class NewAddDeviceGuideActivity extends BaseFragmentActivity implements
		View.OnClickListener, CircleLayout.OnItemSelectedListener, CircleLayout.OnItemClickListener {

	private Context context;
	private ImageView title_back;
	private TextView title_content;
	private ImageView title_more;
	private ScreenInfo screenInfo;
	private FragmentManager fragmentManager;
	private int phonewidth;
	private MicroSmartApplication application;
	private ExpandableListView mainaddlv;//主体列表(expandablelistview)
	private GuidadddeviceAdapter guidadddeviceAdapter;
	private String[] childname;
	private String[] groupname;
	/**
	 * Static, so one value is shared by the whole process and outlives this activity; it stays -1
	 * until a child row sets it to 41 or 4.
	 */
	public static int whatcamera = -1;
	private WifiDevicesDao wifiDevicesDao;
	/**
	 * Filled only when group 1 is tapped, and read straight after in the same click.
	 */
	private List<WifiDevices> irDevices;
	private int phonehight;
	
	@Override
	protected int getContentViewID() {
		return R.layout.newactivity_adddeviceguide;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// The base class runs first, so the layout from getContentViewID is in place before
		// findViewById is called below.
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;
		screenInfo = new ScreenInfo(this);
		fragmentManager = getSupportFragmentManager();
		phonewidth=screenInfo.getWidth();
		mainaddlv=(ExpandableListView) findViewById(R.id.mainaddlv);
		application = MicroSmartApplication.getInstance();
		groupname=getResources().getStringArray(R.array.adddevice_group);
		childname=getResources().getStringArray(R.array.adddevice_child);
		wifiDevicesDao=new WifiDevicesDao(context);
		inittitle();
		findView();
	}

	private void inittitle() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_content = (TextView) findViewById(R.id.title_content);
		title_content.setText(R.string.add_device);
		title_more = (ImageView) findViewById(R.id.title_more);
		title_more.setVisibility(View.GONE);
	}

	private void findView() {
		// The adapter gets the group and child arrays as loaded from resources, so their order
		// fixes which position each switch case below handles.
		guidadddeviceAdapter=new GuidadddeviceAdapter(groupname, childname, context);
		mainaddlv.setAdapter(guidadddeviceAdapter);
		mainaddlv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition,
					long id) {
				// Returning true consumes the tap, so the list does not expand or collapse that
				// group. Group 3 and any unknown position return false, which lets the list toggle
				// the group and show the children handled by onChildClick.
				boolean flag=true;
				switch (groupPosition) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(context, SmartConfigActivity.class);
					// SmartConfigActivity gets type 1 from here and type 2 from group 1 when no
					// stored device is found.
					intent.putExtra("type", 1);
					context.startActivity(intent);
					break;
					
				// Group 1 looks up the current user's stored devices of type "2". If there are
				// none, it starts the setup flow; otherwise it opens the selection list.
				case 1:
					//查询是否有红外栏设备
					irDevices = wifiDevicesDao.queryAllOutletsByType(
							application.getU_id(),
							"2");

					if (irDevices.size() == 0) {// 没有红外栏添加设备，跳转到连接界面
						Intent smartintent = new Intent();
						smartintent.setClass(context, SmartConfigActivity.class);
						smartintent.putExtra("type", 2);
						startActivity(smartintent);
					} else {
						context.startActivity(new Intent(context,
								SelectIrDeviceActivity.class));
					}
					break;
				case 2://进入云平台方式界面
					Intent yunIntent = new Intent(context,
							YunDuoGuideActivity.class);
					context.startActivity(yunIntent);
					break;
					
				case 3:
					flag=false;
					break;

				case 4://进入竹程方式界面
					Intent bamIntent = new Intent(context,
							BambooGuideActivity.class);
					context.startActivity(bamIntent);
					break;
					
				default:
					flag=false;
					break;
				}
				return flag;
			}
		});
		
		
		mainaddlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View view,
					int groupPosition, int childPosition, long id) {
				// Only childPosition is checked and groupPosition is ignored, so any expanded
				// group routes its children by index. Position 0 sets 41, position 1 sets 4, and
				// any other position starts nothing but still returns true.
				switch (childPosition) {
					case 0:
						whatcamera=41;
						context.startActivity(new Intent(context,KaUrlEditActivity.class));
						break;
					case 1:
						whatcamera=4;
						context.startActivity(new Intent(context,
								AddNewtutkActivity.class));
						break;
				}
				
				// Always consumes the child tap, including for positions that start no activity.
				return true;
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Required by CircleLayout.OnItemSelectedListener; it does nothing here.
	 */
	@Override
	public void onItemSelected(View view, int position, long id,
			String name) {
		
	}

	/**
	 * Required by CircleLayout.OnItemClickListener; it does nothing here.
	 */
	@Override
	public void onItemClick(View view, int position, long id,
			String name) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in initView.
		AppManager.getAppManager().finishActivity(this);
	}

}
