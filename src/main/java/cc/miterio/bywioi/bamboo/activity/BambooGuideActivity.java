/*
 * Entry screen for bamboo devices offering two paths: the first-time setup guide
 * (BamConfigGuidActivity) or device search (BamConfigActivity). Setup runs in initView rather than
 * onCreate. The activity registers itself with AppManager there and hands itself back in
 * onDestroy, so those two calls must stay paired. onClick maps each tapped row to the next screen
 * and passes any extras that screen needs.
 */
package cc.miterio.bywioi.bamboo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;

public class BambooGuideActivity extends BaseFragmentActivity implements OnClickListener{

	private Context context;
	/**
	 * ui
	 */
	private TextView title_content;
	private ImageView title_back;
	private ImageView title_more;
	private LinearLayout initialdevice;
	private LinearLayout searchdevice;
	
	@Override
	protected int getContentViewID() {
		return R.layout.bambooguide;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Set before initLayout so the click handlers have a Context for their Intents.
		context = this;
		// Paired with finishActivity in onDestroy; removing one without the other leaves
		// AppManager's bookkeeping unbalanced.
		AppManager.getAppManager().addActivity(this);
		initLayout();
	}

	private void initLayout() {
		title_content = (TextView) findViewById(R.id.title_content);
		title_content.setText(R.string.bamboo);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_more  = (ImageView) findViewById(R.id.title_more);
		title_more.setVisibility(View.INVISIBLE);
		initialdevice	= (LinearLayout) findViewById(R.id.initialdevice);
		initialdevice.setOnClickListener(this);
		searchdevice  = (LinearLayout) findViewById(R.id.searchdevice);
		searchdevice.setOnClickListener(this);
	}

	/**
	 * Unlike BamConfigGuidActivity, this does not call super.onClick, so no base-class click
	 * handling runs here.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.initialdevice:
			intent = new Intent(context,BamConfigGuidActivity.class);
			startActivity(intent);
			break;
		case R.id.searchdevice:
			intent = new Intent(context,BamConfigActivity.class);
			// Two int extras are sent: "style" set to 2 and "TYPE" set to 1; the keys are
			// case-sensitive.
			intent.putExtra("style", 2);
			intent.putExtra("TYPE", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy and matches the addActivity call made in initView.
		AppManager.getAppManager().finishActivity(this);
	}
}
