/*
 * First screen of the setup flow: it reads the "type" extra (default -1), uses type 2 to switch
 * the image and title to the alternate variant, and any other value keeps the default yunduoConfig
 * title. The next row forwards the same type to YunconfigsActivity, so the choice carries through
 * the following steps.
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

/**
 * 云朵wifi连接第一步
 */
public class YunconfigActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageView title_back;
	private TextView title_content;
	private ImageView title_more;

	private ImageView image;
	private LinearLayout nexttype;
	private Context context;
	private int type = 0;

	@Override
	protected int getContentViewID() {
		return R.layout.yunconfigs;
	}

	@Override
	protected void initView(Bundle paramBundle) {
		super.initView(paramBundle);
		context = this;
		// A missing extra gives -1, which takes the default branches below.
		type = getIntent().getIntExtra("type", -1);
		initLayout();
	}

	private void initLayout() {
		image = (ImageView) findViewById(R.id.image);
		if (type == 2) {
			image.setImageResource(R.drawable.img_);
		}
		title_more = (ImageView) findViewById(R.id.title_more);
		title_more.setVisibility(View.INVISIBLE);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_content = (TextView) findViewById(R.id.title_content);
		if (type == 2) {
			title_content.setText(R.string.bamConfig);
		} else {
			title_content.setText(R.string.yunduoConfig);
		}
		nexttype = (LinearLayout) findViewById(R.id.nexttype);
		nexttype.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nexttype:
			Intent intent = new Intent(context, YunconfigsActivity.class);
			// The type is passed on unchanged; the next screen branches on it the same way.
			intent.putExtra("type", type);
			startActivity(intent);
			break;
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

}
