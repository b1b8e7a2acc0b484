/*
 * Shows the configuration step for a device. Its title is picked by whatcamera: 1 for the socket,
 * 2 for the cloud remote, and any other value keeps the layout's default. The screen has a
 * username label, a password field and a checkbox that shows or hides the password. The config
 * button opens YunconfigActivity with the extra type set to 1, and back closes the screen. The
 * activity is added to AppManager on view setup and removed on destroy.
 */
package cc.miterio.bywioi.adddevice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.activity.NewAddDeviceGuideActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.yun.activity.YunconfigActivity;

//智能设备配置
public class SmartaddconfigtwoActivity extends BaseFragmentActivity implements View.OnClickListener {
   /**
    * 标题
    */
	private TextView title_content;
	private TextView con_username;
	private EditText con_password;
	private CheckBox show_password;
	private Button smart_config_iv;
	private ImageView title_back;
	private ImageView title_more;
	/**
	 * 上下文
	 */
	private Context context;
	
	@Override
	protected int getContentViewID() {
		return R.layout.smartaddconfigtwo;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		this.context = SmartaddconfigtwoActivity.this;
		AppManager.getAppManager().addActivity(this);
		initLayout();
	
	}
	
	/**
	 * 进行布局填充
	 */
	private void initLayout() {
		title_content = (TextView) findViewById(R.id.title_content);
		con_username = (TextView) findViewById(R.id.con_username);
      con_password = (EditText) findViewById(R.id.con_password);
      smart_config_iv = (Button) findViewById(R.id.smart_config_iv);
      smart_config_iv.setOnClickListener(this);
      show_password = (CheckBox) findViewById(R.id.show_password);
      // Switching between the visible-password and password variants shows or hides the characters
      // without changing the text.
      show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if (isChecked) con_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
              else con_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
              // Changing the input type can move the cursor, so it is placed again at the length
              // of the trimmed text. That is the end of the text unless the text ends in
              // whitespace.
              con_password.setSelection(con_password.getText().toString().trim().length());
          }
      });
      
		// These titles are literal strings, not resources, picked by the same static flag the
		// other add-device screens read.
		if (NewAddDeviceGuideActivity.whatcamera == 1) {
			title_content.setText("智能插座配置");
		} else if (NewAddDeviceGuideActivity.whatcamera == 2) {
			title_content.setText("云遥控配置");
		}
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_more = (ImageView) findViewById(R.id.title_more);
		title_more.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.smart_config_iv:
			Intent intent = new Intent(context, YunconfigActivity.class);
			// The intent carries only this one extra; the typed username and password are not put
			// on it.
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
		
}
