/*
 * Shows a circular menu of ways to add a device and opens the setup screen for whichever entry the
 * user turns to the top. initView sizes the CircleLayout and an indicator image from the screen
 * width, then findView registers listeners. The selected item's name becomes the title, the
 * indicator hides while an item moves up, and the v_id of the item that reaches the top picks the
 * screen to start. For the IR entry, the user's stored devices of type "2" decide between
 * SmartConfigActivity and SelectIrDeviceActivity.
 */
package cc.miterio.bywioi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.custom.CircleLayout;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.YunconfigActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;

public class AddDeviceGuideActivity extends BaseFragmentActivity implements View.OnClickListener,CircleLayout.OnItemSelectedListener,CircleLayout.OnItemClickListener {
	private CircleLayout main_circle_layout;
	private SlidingMenu mSlidingMenu;
	private ImageView title_back;
	private ImageView title_more;
	private TextView title_content;
	private FragmentManager fragmentManager;
	private ImageView upaddimageview;
	/**
	 * Screen width in pixels from ScreenInfo; every size in findView scales from it, so it must be
	 * set before findView runs.
	 */
	private int phonewidth;
	private ScreenInfo screenInfo;
	private MicroSmartApplication application;
	private Context context;
	private WifiDevicesDao wifiDevicesDao;
	private List<WifiDevices> irDevices;
    @Override
	protected int getContentViewID() {
		return R.layout.activity_adddeviceguide;
	}
    @Override
	protected void initView(Bundle savedInstanceState){
    	super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);	
		context=this;
    	screenInfo = new ScreenInfo(this);
    	fragmentManager=getSupportFragmentManager();
    	phonewidth=screenInfo.getWidth();
    	upaddimageview = (ImageView) findViewById(R.id.upaddimageview);
    	application=MicroSmartApplication.getInstance();
    	wifiDevicesDao=new WifiDevicesDao(context);
		// inittitle runs before findView because the selection listener set there writes into
		// title_content.
		inittitle();
    	findView();
	};
	private void inittitle() {
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_content = (TextView) findViewById(R.id.title_content);
		title_more = (ImageView) findViewById(R.id.title_more);
		title_more.setVisibility(View.GONE);
		title_content.setText(R.string.add_socket);
	}
	private void findView() {
		main_circle_layout =(CircleLayout) findViewById(R.id.main_circle_layout);
		
		// The circle is square at 1040/1080 of the screen width, e.g. a 1080 px screen gives 1040
		// and a 720 px screen gives 693 after integer division.
		int main_circle_layoutwith=phonewidth * 1040 / 1080;
		FrameLayout.LayoutParams main_circle_layoutlp = new FrameLayout.LayoutParams(
				main_circle_layoutwith, main_circle_layoutwith);
		main_circle_layoutlp.gravity = Gravity.CENTER;
		main_circle_layout.setLayoutParams(main_circle_layoutlp);
		
		upaddimageview = (ImageView) findViewById(R.id.upaddimageview);
		// The indicator is 1/14 of the circle side wide and 1/4 tall; for a side of 1040 that is
		// 74 x 260, with a top margin of 1040*7/12 = 606, below the centre.
		FrameLayout.LayoutParams upaddimageviewlp = new FrameLayout.LayoutParams(
				main_circle_layoutwith/14, main_circle_layoutwith/4);
		upaddimageviewlp.gravity = Gravity.CENTER_HORIZONTAL;
		upaddimageviewlp.setMargins(0, main_circle_layoutwith*7/12, 0, 0);
		upaddimageview.setLayoutParams(upaddimageviewlp);
		
		
		
		main_circle_layout.setSelected(true);
		main_circle_layout.setSelectedToUp(true);
		main_circle_layout.setOnItemSelectedListener(this);
		main_circle_layout.setOnItemClickListener(this);
		
		main_circle_layout
				.setOnStartToUpListener(new CircleLayout.OnStartToUpListener() {

					@Override
					public void onSelectedUpListener(boolean uptrue) {
						// The indicator is hidden while an item is moving up and shown again when
						// that stops or when an item arrives at the top.
						if (uptrue) {

							upaddimageview.setVisibility(View.INVISIBLE);
						} else {

							upaddimageview.setVisibility(View.VISIBLE);
						}
					}
				});
		main_circle_layout.setOnItemSelectedListener(new CircleLayout.OnItemSelectedListener() {
			@Override
			public void onItemSelected(View view, int v_id, long id, String name) {
				title_content.setText(name);
			}
		});// 设置选中时回调的该view为标题
		
		main_circle_layout.setOnSelectedUpListener(new CircleLayout.OnSelectedUpListener() {
			@Override
			public void onSelectedUpListener(View view, int v_id, long id,
					String name) {
				// The indicator is shown again before a screen is started, so it is visible when
				// the user comes back.
				upaddimageview.setVisibility(View.VISIBLE);
				// v_id 0 to 3 each start a screen; any other value only shows the indicator.
				switch (v_id) {
				case 0:
					Intent intent = new Intent(context, SmartConfigActivity.class);// 进入Smartconfig页面
					// The "type" extra is 1 on this path and 2 on the IR path, so
					// SmartConfigActivity can tell which entry opened it.
					intent.putExtra("type", 1);
					context.startActivity(intent);
					break;
				case 1:
					Intent yunIntent=new Intent(context,YunconfigActivity.class);
					yunIntent.putExtra("type", 1);
					context.startActivity(yunIntent);
					break;
				case 2:
					// Looks up the current user's stored devices of type "2"; with none,
					// SmartConfigActivity opens to set one up first, otherwise
					// SelectIrDeviceActivity opens to choose among them.
					irDevices = wifiDevicesDao.queryAllOutletsByType(application.getU_id(),"2");
					if (irDevices.size()==0) {
						Intent smartintent = new Intent();
						smartintent.setClass(context, SmartConfigActivity.class);// 进入Smartconfig页面
						smartintent.putExtra("type",2);
						startActivity(smartintent);
					}else{
						context.startActivity(new Intent(context,SelectIrDeviceActivity.class));
					}
					break;
				case 3:
					context.startActivity(
							new Intent(context, CameraAddActivity.class));
					break;
				}
			}
			
		});
		
	
	}
	
	
	@Override
	public void onClick(View v) {
		// Only title_back is registered with this listener, so the back case is the only one
		// handled.
		switch (v.getId()) {
		
		case R.id.title_back:// 返回按钮
			finish();
			break;
		}
	}
	/**
	 * Required by CircleLayout.OnItemClickListener; it takes no action.
	 */
	@Override
	public void onItemClick(View view, int v_id, long id, String name) {		
	}
	@Override
	public void onItemSelected(View view, int v_id, long id, String name) {	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this screen from AppManager, matching addActivity in initView.
		AppManager.getAppManager().finishActivity(this);
	}
}
