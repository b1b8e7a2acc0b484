/*
 * Shows one of four fragments in a single frame of the control screen, picked by the title-bar
 * radio buttons, and sends the user back to a screen chosen by the 'value' extra. initView reads
 * that extra, binds the views, takes the current remote control from the application and shows the
 * content fragment first. Tapping the button of the fragment already shown calls that fragment's
 * setScrollviewVisibility instead of replacing it. This relies on getFragmentType reading the tag
 * each fragment got in newInstance. The back arrow and the back key use the same 'value' routing
 * before finishing.
 */
package cc.miterio.bywioi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.activity.ChannelFragment;
import cc.miterio.bywioi.ir.activity.ContentFragment;
import cc.miterio.bywioi.ir.activity.LikeFragment;
import cc.miterio.bywioi.ir.activity.ProgramManagerFragment;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;

public class ControlBasedActivity extends BaseFragmentActivity implements
		View.OnClickListener,RadioGroup.OnCheckedChangeListener {
	/**
	 * Fragment now in control_type_frame; kept so a repeated tap can reach it and so
	 * getFragmentType can read its arguments.
	 */
	private Fragment mContent;
	private RadioButton channelChannel;
	private RadioButton channelContent;
	private ImageView titleMore;
	/**
	 * Current remote control from the application; its uuid is passed as 'device_ID' when
	 * returning to the TV or TV box screen.
	 */
	private DBUserRemoteControl control;
	private TextView titleContent;
	private ImageView titleBack;
	private MicroSmartApplication application;
	private RadioGroup channel_type_rg;
	/**
	 * Return target from the launching intent, 0 when absent: 1 goes to TV control, 2 to TV box
	 * control, 3 to WioiBasedFragmentActivity, and any other value just finishes.
	 */
	private int value = 0;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		application = MicroSmartApplication.getInstance();
		AppManager.getAppManager().addActivity(this);
		value = getIntent().getIntExtra("value", 0);
		findView();
		control = application.getNowUsercontrol();
		titleContent.setText(getString(R.string.programmer_name));
		// onCheckedChanged has no case for this button, so checking it replaces no fragment; the
		// content fragment is shown by the next lines instead.
		channelContent.setChecked(true);
		mContent = ContentFragment
				.newInstance("channel_content");
		switchContent(mContent);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void findView() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) findViewById(R.id.title_content);
		titleMore = (ImageView) findViewById(R.id.title_more);
		titleMore.setVisibility(View.GONE);
		channel_type_rg = (RadioGroup) findViewById(R.id.channel_type_rg);
		channel_type_rg.setOnCheckedChangeListener(this);
		channelContent = (RadioButton) findViewById(R.id.channel_content);
		channelContent.setOnClickListener(this);
		channelChannel = (RadioButton) findViewById(R.id.channel_channel);
		channelChannel.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.channel_content:// 屏幕遥控
			// A repeated tap on the tab already shown keeps the same fragment and only calls its
			// setScrollviewVisibility; the cast holds because the tag matched.
			if(getFragmentType().equals("channel_content")){
				ContentFragment contentFragment = (ContentFragment) mContent;
				contentFragment.setScrollviewVisibility();
			}else{
				mContent = ContentFragment.newInstance("channel_content");
				switchContent(mContent);
			}
			
			break;
		case R.id.channel_channel:// 频道推荐
			if(getFragmentType().equals("channel_channel")){
				ChannelFragment channelFragment = (ChannelFragment) mContent;
				channelFragment.setScrollviewVisibility();
			}else{
				mContent = ChannelFragment.newInstance("channel_channel");
				switchContent(mContent);
			}
			
			break;
        case R.id.title_back:
            if (value == 1) {
                Intent it = new Intent(ControlBasedActivity.this, TVControlActivity.class);
                it.putExtra("device_ID", control.uuid);
                startActivity(it);
            } else if(value == 2){
                Intent it = new Intent(ControlBasedActivity.this, TVBoxControlActivity.class);
                it.putExtra("device_ID", control.uuid);
                startActivity(it);
            }else if(value == 3){
                Intent it = new Intent(this,WioiBasedFragmentActivity.class);
                startActivity(it);
            }
            // Runs for every value, so with 0 the arrow only closes this screen.
            finish();
			break;
		}
	}

	/**
	 * Reads the 'fragment' argument of the shown fragment, which onClick compares with the tag
	 * that was passed to newInstance.
	 */
	private String getFragmentType() {
		Bundle args = mContent.getArguments();
		return args.getString("fragment");
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the favorites and program-manager buttons are handled here; content and channel go
		// through onClick, which also sees taps on a button that is already checked.
		switch (checkedId) {
		case R.id.channel_like:// 我的收藏
			mContent = LikeFragment.newInstance("channle_like");
			switchContent(mContent);
			break;
		case R.id.channel_manager:// 编程管理
			mContent = ProgramManagerFragment
					.newInstance("channel_manager");
			switchContent(mContent);
			break;
		}
	}
	
	//显示指定fragment
	public void switchContent(Fragment fragment) {
		// replace removes whatever fragment is in control_type_frame, so only one is shown at a
		// time.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.control_type_frame, fragment).commit();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.control_based;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same routing as the title back arrow; super still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (value == 1) {
                Intent it = new Intent(ControlBasedActivity.this, TVControlActivity.class);
                it.putExtra("device_ID", control.uuid);
                startActivity(it);
            } else if(value == 2){
                Intent it = new Intent(ControlBasedActivity.this, TVBoxControlActivity.class);
                it.putExtra("device_ID", control.uuid);
                startActivity(it);
            }else if(value == 3){
                Intent it = new Intent(this,WioiBasedFragmentActivity.class);
                startActivity(it);
            }
            finish();
		}

		return super.onKeyDown(keyCode, event);
	}
}
