/*
 * Offers to set up a gesture password or to skip it. Starting setup clears any existing lock
 * pattern, passes the caller's "activity" name on to CreateGesturePasswordActivity and closes this
 * screen. Cancel closes it as well, first opening WioiBasedFragmentActivity only when the caller
 * was "MainActivity".
 */
package cc.miterio.bywioi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;

public class GuideGesturePasswordActivity extends BaseFragmentActivity implements View.OnClickListener {

	private Button gesturepwd_guide_btn, gesturepwd_cancel_btn;
	private String activityName;

	
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		// This may be null when no extra is sent, as when GesturesLockActivity opens this screen.
		// Cancel then just finishes.
		activityName = getIntent().getStringExtra("activity");
		gesturepwd_guide_btn = (Button) findViewById(R.id.gesturepwd_guide_btn);
		gesturepwd_cancel_btn = (Button) findViewById(R.id.gesturepwd_cancel_btn);
		gesturepwd_guide_btn.setOnClickListener(this);
		gesturepwd_cancel_btn.setOnClickListener(this);

	}

	
	protected int getContentViewID() {
		return R.layout.gesturepassword_guide;
	}

	
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.gesturepwd_guide_btn:
			MicroSmartApplication.getInstance().getLockPatternUtils().clearLock();
			intent = new Intent(this, CreateGesturePasswordActivity.class);
			intent.putExtra("activity", activityName);
			startActivity(intent);
			finish();
			break;
		case R.id.gesturepwd_cancel_btn:
			if ("MainActivity".equals(activityName)) {
				startActivity(new Intent(this, WioiBasedFragmentActivity.class));
			}
			finish();
			break;
		default:
			break;
		}

	}
}
