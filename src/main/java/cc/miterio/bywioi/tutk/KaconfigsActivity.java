/*
 * Shows a setup step with a title bar. Its next button opens AddKaWifiActivity and its back button
 * finishes the screen; it keeps no state beyond its views.
 */
package cc.miterio.bywioi.tutk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;

public class KaconfigsActivity extends Activity implements View.OnClickListener {
	private ImageView title_more, title_back;
	private TextView title_content;
	private LinearLayout nexttype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kaconfigss);
		initLayout();
	}

	private void initLayout() {
		title_more = (ImageView) findViewById(R.id.title_more);
		// INVISIBLE rather than GONE, so the icon still takes up its space in the title bar.
		title_more.setVisibility(View.INVISIBLE);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_content = (TextView) findViewById(R.id.title_content);
		title_content.setText(R.string.New_Camera);
		nexttype = (LinearLayout) findViewById(R.id.nexttype);
		nexttype.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.nexttype :
			Intent intent = new Intent(KaconfigsActivity.this,
					AddKaWifiActivity.class);
			// This screen is not finished here, so going back from AddKaWifiActivity returns to
			// it.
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
