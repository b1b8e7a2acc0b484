/*
 * Shows the indicator-light layout under a title bar whose only active control is the back button;
 * initView registers the activity with AppManager and onDestroy removes it.
 */
package cc.miterio.bywioi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;

/**
 * 文件作用:指示灯控制界面
 *
 */
public class SocketIndicateActivity extends BaseFragmentActivity{
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	@Override
	protected int getContentViewID() {
		return R.layout.layout_socket_indicate;
	}
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		titleBack=(ImageView) getView(R.id.title_back);
		// The activity itself is the listener, so the back tap reaches the onClick override below.
		titleBack.setOnClickListener(this);
		titleContent=(TextView) getView(R.id.title_content);
		titleContent.setText(R.string.flash);
		titleMore=(ImageView) getView(R.id.title_more);
		// INVISIBLE keeps the button's layout space, so the title text keeps its place.
		titleMore.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
