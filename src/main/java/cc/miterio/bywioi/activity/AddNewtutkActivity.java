/*
 * Offers two ways to add a camera: one entry opens KaconfigsActivity and the other
 * KaUrlEditActivity. Before each launch, the static field NewAddDeviceGuideActivity.whatcamera is
 * set (42 or 43) to record which entry was chosen; the back icon closes the screen.
 */
package cc.miterio.bywioi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.tutk.KaconfigsActivity;
import cc.miterio.bywioi.tutk.KaUrlEditActivity;

public class AddNewtutkActivity extends Activity implements View.OnClickListener {
	private ImageView title_back;
	private ImageView title_more;
	private TextView title_content;
	private LinearLayout initialdevice,searchdevice;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initLayout, because findViewById only finds views in the
		// inflated layout.
		setContentView(R.layout.cameraguide);
		context = this;
		initLayout();
	}

	private void initLayout() {
		title_content = (TextView) findViewById(R.id.title_content);
		title_content.setText(R.string.New_Camera);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_more = (ImageView) findViewById(R.id.title_more);
		// INVISIBLE, unlike GONE, keeps the icon's space, so the rest of the title bar stays where
		// it is.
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
		case R.id.initialdevice:// 配置设备
			intent = new Intent(context,KaconfigsActivity.class);
			// The static marker is written before startActivity, so it holds this entry's value
			// (42, or 43 for the search entry) when the next screen starts.
			NewAddDeviceGuideActivity.whatcamera=42;
			startActivity(intent);
			break;
		case R.id.searchdevice:// 搜索设备
			intent = new Intent(context,KaUrlEditActivity.class);
			NewAddDeviceGuideActivity.whatcamera=43;
			startActivity(intent);
			break;
		case R.id.title_back:
			finish();
			break;
		}
	}

}
