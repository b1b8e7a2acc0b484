/*
 * Shows the first-time setup guide for a bamboo device: the base class inflates the layout named
 * by getContentViewID, and onCreate then wires the title bar and the next-step row. A click on the
 * next-step row opens YunconfigActivity with an int extra, and the back arrow closes the screen. A
 * full-screen popup built from config_window is also prepared during onCreate.
 */
package cc.miterio.bywioi.bamboo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.yun.activity.YunconfigActivity;

/**
 * 初次配置竹子设备向导
 */
public class BamConfigGuidActivity extends BaseFragmentActivity implements OnClickListener {

	private Context context;
	/**
	 * ui
	 */
	private TextView title_content;
	private ImageView title_back;
	private ImageView title_more;
	private LinearLayout nexttype;

	private PopupWindow popupwindow;
	private View customView;

	@Override
	protected int getContentViewID() {
		return R.layout.bamconfigguid;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before the popup is inflated and reused by onClick to build the Intent.
		context = this;
		initLayout();
		customView = LayoutInflater.from(context).inflate(R.layout.config_window, null);
		// Both dimensions use FILL_PARENT, so the popup covers the whole window; that constant is
		// deprecated, hence the suppression on onCreate.
		popupwindow = new PopupWindow(customView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	/**
	 * 初始化组件
	 */
	private void initLayout() {
		title_more = (ImageView) findViewById(R.id.title_more);
		// INVISIBLE rather than GONE keeps the icon's space in the title bar.
		title_more.setVisibility(View.INVISIBLE);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_content = (TextView) findViewById(R.id.title_content);
		title_content.setText(R.string.bamConfig);
		nexttype = (LinearLayout) findViewById(R.id.nexttype);
		nexttype.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent;
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.nexttype:
			intent = new Intent(context, YunconfigActivity.class);
			// The key "type" is case-sensitive and differs from the "TYPE" key that
			// BambooGuideActivity sends.
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

}
