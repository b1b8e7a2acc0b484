/*
 * Shows one help page. It reads a title resource ID and a URL from the launching intent, sets the
 * title bar text and loads the URL into a WebView. The back icon and the Back key both close the
 * screen.
 */
package cc.miterio.bywioi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.util.PhoneUtil;

public class HelpContentActivity extends BaseFragmentActivity{
	
	private WebView webView;
	private ViewGroup helpContentTitle;
	private int title;
	private String url;
	private ImageView back_iv;
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Must run first, because the title and url fields it fills are used just below.
		initData();
		helpContentTitle = (ViewGroup) getView(R.id.helpContentTitle);
		PhoneUtil.setLinearLayoutTitleHeight(this, helpContentTitle, 99, -1);
		
		TextView title_tv = (TextView) getView(R.id.title_tv);
		title_tv.setText(title);
		
		webView = (WebView) getView(R.id.webview_lifefunction);
		webView.loadUrl(url);
		
		back_iv = (ImageView) getView(R.id.back_iv);
		back_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	private void initData() {
		Intent intent = getIntent();
		// With no "title" extra, the generic help title is shown.
		title = intent.getIntExtra("title", R.string.help);
		url = intent.getStringExtra("url");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the whole page at once instead of stepping back through WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected int getContentViewID() {
		return R.layout.help_content;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

}
