/*
 * Collects a Wi-Fi password for the calling screen and hands it back as an activity result.
 * initView hides the title image buttons and turns the two title text labels into a cancel action
 * and a submit action, which onClick handles. A non-empty trimmed password is returned under the
 * extra "pass" with result code 1213, which KaSetWifiActivity's onActivityResult requires before
 * it sends anything to the camera.
 */
package cc.miterio.bywioi.tutk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

public class KaPassEditActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private TextView right, titleleft,ivTitleName;
	private EditText wifipassword;
	private WifiDevices wifiDevices;
	private String name;
	private Context context;
	private int type;
	private MDAction mdAction;
	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;

	@Override
	protected int getContentViewID() {
		return R.layout.addwifi;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context=this;
		AppManager.getAppManager().addActivity(this);
		initView();
	}

	private void initView() {
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setVisibility(View.GONE);
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setVisibility(View.GONE);
		titleleft = (TextView) findViewById(R.id.titleleft);
		titleleft.setVisibility(View.VISIBLE);
		titleleft.setText("取消");
		titleleft.setOnClickListener(this);
		right = (TextView) findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setText("设置");
		right.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText("输入密码");
		wifipassword = (EditText) findViewById(R.id.wifipassword);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titleleft:
				// Finishing without setResult leaves the default result code, so the caller's
				// check for 1213 fails and nothing is sent.
				finish();
				break;
			case R.id.right:
				// Because of the trim, a password of only spaces counts as empty and gets the
				// toast, and leading or trailing spaces are never returned.
				String pass=wifipassword.getText().toString().trim();
				if(null==pass||"".equals(pass)){
					Toast.makeText(context, "请输入密码！", Toast.LENGTH_SHORT).show();
				}else{
					Intent intent = new Intent();
					intent.putExtra("pass", pass);
					setResult(1213, intent);
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the AppManager.addActivity call made in initView(Bundle).
		AppManager.getAppManager().finishActivity(this);
	}

}
