package cc.miterio.bywioi.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the screens: sets the layout from getContentViewID, then calls initView.
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewID());
		initView(savedInstanceState);
	}

	/** Layout resource of the screen. */
	protected abstract int getContentViewID();

	/** Subclasses that override this call super.initView first. */
	protected void initView(Bundle savedInstanceState) {
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T getView(int id) {
		return (T) findViewById(id);
	}

	@Override
	public void onClick(View v) {
	}
}
