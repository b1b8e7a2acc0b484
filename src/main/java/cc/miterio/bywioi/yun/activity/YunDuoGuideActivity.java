/*
 * Guide screen with two entry paths and a back button. initialdevice opens YunconfigActivity,
 * searchdevice opens YunduoConfigActivity, and title_back finishes the screen. The activity adds
 * itself to AppManager in initView and is passed to finishActivity in onDestroy.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;

/**
 * 云多引导页
 */
public class YunDuoGuideActivity extends BaseFragmentActivity implements View.OnClickListener{
	private TextView title_content;
	private ImageView title_back;
	private ImageView title_more;
	private LinearLayout initialdevice;
	private LinearLayout searchdevice;
	private Context context;

	@Override
	protected int getContentViewID() {
		return R.layout.yunduoguide;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		initLayout();
	}

	/**
	 * 初始化云多页面
	 * 
	 */
	private void initLayout() {
		title_content = (TextView) findViewById(R.id.title_content);
		title_content.setText(R.string.yunMusic);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_more = (ImageView) findViewById(R.id.title_more);
		// INVISIBLE rather than GONE hides the icon but keeps its space in the title bar layout.
		title_more.setVisibility(View.INVISIBLE);
		initialdevice = (LinearLayout) findViewById(R.id.initialdevice);
		initialdevice.setOnClickListener(this);
		searchdevice = (LinearLayout) findViewById(R.id.searchdevice);
		searchdevice.setOnClickListener(this);

	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		case R.id.initialdevice:
			// The two branches put their value under different keys: this one uses "type" with 1,
			// while the search branch uses "style" with 2.
			intent = new Intent(context,YunconfigActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.searchdevice:
			intent = new Intent(context,YunduoConfigActivity.class);
			intent.putExtra("style", 2);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with addActivity in initView.
		AppManager.getAppManager().finishActivity(this);
	}
}
