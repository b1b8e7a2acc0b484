/*
 * Shows the add-remote guide page; its next button opens SelectCityActivity and forwards the
 * 'value' extra this screen was started with, while the back arrow only finishes.
 */
package cc.miterio.bywioi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.ir.activity.SelectCityActivity;

public class ControlEditProviderActivity extends BaseFragmentActivity implements View.OnClickListener{
	private TextView titleContent;
	private ImageView titleBack;
	private ImageView titleMore;
	private Button guideNextBtn;
	/**
	 * Route code from the launching intent, 0 when absent; used here only to pass on to
	 * SelectCityActivity.
	 */
	private int value = 0;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		 value = getIntent().getIntExtra("value", 0);

		// Overload with no arguments that binds the title bar and the next button.
		initView();
	}

	private void initView() {
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) findViewById(R.id.title_content);
		titleContent.setText(R.string.setProvider);
		titleMore = (ImageView) findViewById(R.id.title_more);
		// INVISIBLE rather than GONE keeps the hidden icon's space in the title bar layout.
		titleMore.setVisibility(View.INVISIBLE);
		guideNextBtn = (Button) findViewById(R.id.guide_next_btn);
		guideNextBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.guide_next_btn:
			Intent intent = new Intent(ControlEditProviderActivity.this, SelectCityActivity.class);
			intent.putExtra("value", value);
			startActivity(intent);
			break;
		}
	}
	@Override
	protected int getContentViewID() {
		return R.layout.control_add_guide;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

}
