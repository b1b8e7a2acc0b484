/*
 * Second screen of the setup flow: it takes the "type" extra from the previous step, and type 2
 * swaps the two instruction texts (config3, config4), the image and the title to the alternate
 * variant. The next row starts AddYunduoWifiActivity with the same type, while back simply
 * finishes, returning to the first step.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;

/**
 * 云朵wifi连接第二步
 */
public class YunconfigsActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageView title_back;
	private TextView title_content;
	private ImageView title_more;

	private ImageView image;
	private LinearLayout nexttype;
	private int type = 0;
	private TextView config3;
	private TextView config4;

	@Override
	protected int getContentViewID() {
		return R.layout.yunconfigss;
	}

	@Override
	protected void initView(Bundle paramBundle) {
		super.initView(paramBundle);

		// Defaults to -1 when the extra is absent, which keeps every default text and image.
		type = getIntent().getIntExtra("type", -1);
		initLayout();
	}

	private void initLayout() {
		config3 = (TextView) findViewById(R.id.config3);
		config4 = (TextView) findViewById(R.id.config4);
		// type 2 replaces both instruction lines with config5 and config6; other values keep the
		// layout's own texts.
		if (type == 2) {
			config3.setText(R.string.config5);
			config4.setText(R.string.config6);
		}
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
			Intent intent = new Intent(this, AddYunduoWifiActivity.class);
			// Forwards type so the last step can tell the variants apart.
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
