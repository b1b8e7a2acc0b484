/*
 * Shows the first step of adding a device, with title and picture picked by the static
 * NewAddDeviceGuideActivity.whatcamera. A value of 1 selects the smart socket pair, 2 selects the
 * cloud remote pair, and any other value leaves the layout's own title and picture. The completion
 * button opens NewSmartConfigActivity, and the back arrow closes this screen. The activity is
 * registered with AppManager when its views are set up and passed to finishActivity when it is
 * destroyed.
 */
package cc.miterio.bywioi.adddevice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.activity.NewAddDeviceGuideActivity;
import cc.miterio.bywioi.activity.NewSmartConfigActivity;
import cc.miterio.bywioi.application.AppManager;

//智能设备添加
public class SmartaddconfigoneActivity extends BaseFragmentActivity implements View.OnClickListener {
   
	/**
	 * 标题
	 */
	private TextView title_content;
	/**
	 * 设备初始化完成
	 */
	private TextView wifidevice_init_complete;
    /**
     * 智能添加图片
     */
	private ImageView smartaddconfigoneimage;
	private ImageView title_back;
	private ImageView title_more;
	/**
	 * 上下文
	 */
	private Context context;
	
	@Override
	protected int getContentViewID() {
		return R.layout.smartaddconfigone;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Kept so that onClick can build its Intent.
		this.context = SmartaddconfigoneActivity.this;
		AppManager.getAppManager().addActivity(this);
		initLayout();
	
	}
	
	/**
	 * 进行布局填充
	 */
	private void initLayout() {
		title_content = (TextView) findViewById(R.id.title_content);
		smartaddconfigoneimage = (ImageView) findViewById(R.id.smartaddconfigoneimage);
		wifidevice_init_complete = (TextView) findViewById(R.id.wifidevice_init_complete);
		wifidevice_init_complete.setOnClickListener(this);
		// whatcamera is read only here, so a later change to it does not update a screen that is
		// already open.
		if (NewAddDeviceGuideActivity.whatcamera == 1) {
			title_content.setText(R.string.Smart_Socket);
			smartaddconfigoneimage.setImageResource(R.drawable.wifioutaddguideone);
		} else if (NewAddDeviceGuideActivity.whatcamera == 2) {
			title_content.setText(R.string.CloudRemote);
			smartaddconfigoneimage.setImageResource(R.drawable.iraddguideone);
		}
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_more = (ImageView) findViewById(R.id.title_more);
		// INVISIBLE, unlike GONE, keeps the more button's space in the title bar.
		title_more.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.wifidevice_init_complete:
			// This screen does not finish, so it stays beneath the config screen and back returns
			// to it.
			Intent intent = new Intent(context, NewSmartConfigActivity.class);
			startActivity(intent);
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
