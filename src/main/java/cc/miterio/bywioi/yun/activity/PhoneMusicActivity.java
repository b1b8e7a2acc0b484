/*
 * Shows a DLNA explanation and two buttons that launch installed music apps by package name.
 * Leaving the screen, by the back button or by destruction, broadcasts event 101 on
 * musicControl_action.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.ToastUtil;

/**
 * 手机音乐播放
 * 类名称：PhoneMusicActivity</br>
 */
public class PhoneMusicActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Context context; //上下文
	private ImageButton ivTitleBtnLeft; //标题栏左按钮
	private TextView ivTitleName; // 标题栏名称
	
	
	private Button kugou;
	private Button qqmusic;
	private PackageManager manager;
	/**
	 * Package names passed to PackageManager to find each app's launch intent.
	 */
	private String kugouPackageName="com.kugou.android";
	private String qqMusicPackageName="com.tencent.qqmusic";
	private TextView dlan_dest;
	
	@Override
	protected int getContentViewID() {
		return R.layout.phonemusic;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		manager = getPackageManager();
		initView();
	}
	
	// 初始化控件
	private void initView() {
		dlan_dest=(TextView)findViewById(R.id.dlan_dest);
		// The three strings are joined with <br/> in HTML so that Html.fromHtml renders them on
		// separate lines in one TextView.
		String str="<html><body>"+getString(R.string.dlna_technology)+"<br/>"+getString(R.string.dlna_technology2)+"<br/>"+getString(R.string.dlna_technology3)+"</body></html>";
		 Spanned stringBuffer=Html.fromHtml(str);
		 dlan_dest.setText(stringBuffer);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.phoneMusic);
		kugou=(Button)findViewById(R.id.kugou);
		kugou.setOnClickListener(this);
		qqmusic=(Button)findViewById(R.id.qqmusic);
		qqmusic.setOnClickListener(this);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			Intent intent2 = new Intent(Constant.musicControl_action);
			// Event 101 goes out on musicControl_action so music-control listeners learn this
			// screen is closing; onDestroy sends it again.
			intent2.putExtra("event", 101);
			BroadcastUtil.sendBroadcast(context, intent2);
			finish();
			break;
		case R.id.kugou:
			Intent intent3=new Intent();
			// getLaunchIntentForPackage returns null when the package is not installed or has no
			// launcher activity, so the new Intent created above is always replaced.
			intent3=manager.getLaunchIntentForPackage(kugouPackageName);
			// On null the user is asked to install the app and nothing is launched.
			if(intent3==null){
				ToastUtil.showToast(context, R.string.setUpKugou);
				return;
			}
			startActivity(intent3);
			break;
		case R.id.qqmusic:
			Intent intent4=new Intent();
			intent4=manager.getLaunchIntentForPackage(qqMusicPackageName);
			if(intent4==null){
				ToastUtil.showToast(context, R.string.setUpQQ);
				return;
			}
			startActivity(intent4);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
			// Sent on every destruction, so listeners are notified even when the screen closes
			// without the back button.
			Intent intent2 = new Intent(Constant.musicControl_action);
			intent2.putExtra("event", 101);
			BroadcastUtil.sendBroadcast(context, intent2);
		AppManager.getAppManager().finishActivity(this);
	}

	
}
