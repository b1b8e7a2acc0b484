/*
 * Shows a share page with a title and a back button that closes it. The activity registers itself
 * with AppManager when its views are set up and unregisters in onDestroy.
 */
package cc.miterio.bywioi.yun.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;

/**
 * 分享界面
 */
public class ShareWioiActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		initLayout();
	}
	/**
	 * 初始化控件
	 */
	private void initLayout() {
		ivTitleName=(TextView)findViewById(R.id.ivTitleName);
		// The title comes from a string resource, so renaming the page needs no code change.
		ivTitleName.setText(R.string.shareWioi);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
	}
	@Override
	protected int getContentViewID() {
		
		return R.layout.share_wioi;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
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
