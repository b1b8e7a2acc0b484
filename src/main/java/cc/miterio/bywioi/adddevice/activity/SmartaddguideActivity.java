/*
 * Entry screen for adding a device. Its title and icon come from whatcamera: 1 uses smartSocket
 * with wifioutleticon, 2 uses vidicon with iricon, and any other value keeps the layout's
 * defaults. Initialising a device opens SmartaddconfigoneActivity. Searching first requires
 * WifiUtil.checkNet to return 1; otherwise it shows the connect_wifi toast and stays on this
 * screen, and on success it opens NewSmartSearchConfigActivity. Back closes the screen, and the
 * activity is registered with AppManager on setup and finished through it on destroy.
 */
package cc.miterio.bywioi.adddevice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.activity.NewAddDeviceGuideActivity;
import cc.miterio.bywioi.activity.NewSmartSearchConfigActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.WifiUtil;

//智能设备添加
public class SmartaddguideActivity extends BaseFragmentActivity implements View.OnClickListener {
   
	/**
	 * 标题
	 */
	private TextView title_content;
	private ImageView guidimageview;
	private ImageView title_back;
	private ImageView title_more;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 初始化
	 */
	private LinearLayout initialdevice;
	/**
	 * 搜索设备
	 */
	private LinearLayout searchdevice;
	@Override
	protected int getContentViewID() {
		// One layout serves both device kinds; only the title and the image change.
		return R.layout.yunduoguide;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		this.context = SmartaddguideActivity.this;
		AppManager.getAppManager().addActivity(this);
		initLayout();
	
	}
	
	/**
	 * 进行布局填充
	 */
	private void initLayout() {
		title_content = (TextView) findViewById(R.id.title_content);
		guidimageview = (ImageView) findViewById(R.id.guidimageview);
		if (NewAddDeviceGuideActivity.whatcamera == 1) {
			title_content.setText(R.string.smartSocket);
			guidimageview.setImageResource(R.drawable.wifioutleticon);
		} else if (NewAddDeviceGuideActivity.whatcamera == 2) {
			title_content.setText(R.string.vidicon);
			guidimageview.setImageResource(R.drawable.iricon);
		}
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_more = (ImageView) findViewById(R.id.title_more);
		title_more.setVisibility(View.INVISIBLE);
		initialdevice = (LinearLayout) findViewById(R.id.initialdevice);
		initialdevice.setOnClickListener(this);
		searchdevice = (LinearLayout) findViewById(R.id.searchdevice);
		searchdevice.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.initialdevice:
			Intent intent = new Intent(context, SmartaddconfigoneActivity.class);
			startActivity(intent);
			break;
		case R.id.searchdevice:
				 // Any result other than 1 counts as no usable Wi-Fi, and the return ends onClick
				 // before the search screen can start.
				 int flag = WifiUtil.checkNet(this);
				 if (flag != 1) {
					 ToastUtil.show(this, this.getString(R.string.connect_wifi), Toast.LENGTH_LONG);
					 return;
				 }
			// Reached only after the network check passes, so the search screen always opens with
			// checkNet having returned 1.
			Intent intent1 = new Intent(context, NewSmartSearchConfigActivity.class);
			startActivity(intent1);
			break;	
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
		
}
