/*
 * Names the remote control held in application.remoteControl, app-wide state shared with the
 * screens before and after this one. The field starts with the control's b_name. For type "04" the
 * name is set, the brand and model fields are cleared, and the control is saved; it is then given
 * the user's highest stored id, made the current control, and the app moves to
 * WioiBasedFragmentActivity. Other types only set the name in memory and move on to
 * ControlConfigActivity without saving here.
 */
package cc.miterio.bywioi.ir.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.activity.WioiBasedFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.ToastUtil;

/**
 * 编辑控制器名称
 *
 */
public class EditControlNameActivity extends BaseFragmentActivity {
	private Context context;
	private MicroSmartApplication application;
	private UserDatabase database;
	private ViewGroup editControlNameTitle, editControlName_ll;
	private ImageView titleBack, titleMore;
	private TextView titleContent;
	private EditText editControlName;
	private Button editControlName_next;

	@Override
	protected int getContentViewID() {
		return R.layout.edit_control_name;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;
		database = new UserDatabase(context);
		application = MicroSmartApplication.getInstance();
		// title
		editControlNameTitle = (ViewGroup) getView(R.id.editControlNameTitle);
		PhoneUtil.setLinearLayoutTitleHeight(this, editControlNameTitle,
				96, -1);
		// content
		editControlName_ll = (ViewGroup) getView(R.id.editControlName_ll);
		PhoneUtil.setLinearLayoutTitleHeight(this, editControlName_ll, 1040,
				-1);
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.editName);
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);

		// 请输入名称
		editControlName = (EditText) getView(R.id.editControlName);
		// Prefilled from the brand name, b_name, not from the control's own name.
		editControlName.setText(application.remoteControl.b_name);
		editControlName.setSelection(editControlName.getText().length());
		// 下一步/保存按钮
		editControlName_next = (Button) getView(R.id.editControlName_next);
		//如果是自定义控制器类型，修改按钮为保存
		if(application.remoteControl.type.equals("04")){
			editControlName_next.setText(R.string.save);
		}else{
			editControlName_next.setText(R.string.nextStep);
		}
		editControlName_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty field is rejected; the text is not trimmed.
				if (editControlName.getText().toString().length() > 0) {
					application.remoteControl.name = editControlName.getText()
							.toString();
					//自定义控制器
					if(application.remoteControl.type.equals("04")){
						//自定义控制器，品牌信息和遥控器信息置空
						application.remoteControl.b_id="";
						// Clearing the brand and model fields means a custom control is stored
						// with no brand or model data.
						application.remoteControl.b_name="";
						application.remoteControl.t_id="";
						application.remoteControl.t_name="";
						database.saveOrUpdateRemoteControl(application.remoteControl);
						// Takes the highest id stored for this user as the control's id; this
						// matches the row just saved only when that row is the newest one.
						application.remoteControl.id = database.queryRemoteControlMaxId(application.getU_id());
						// 当前控制器赋值
						application.setNowUsercontrol(application.remoteControl);
						//直接跳转导航页面
						Intent intent = new Intent(context, WioiBasedFragmentActivity.class);
						startActivity(intent);
						WioiBasedFragmentActivity.showContent();
					}else{									
						// The edited name lives only in application.remoteControl at this point;
						// the next screen receives no extras and relies on that shared object.
						startActivity(new Intent(context,
								ControlConfigActivity.class));
					}
				} else {
					ToastUtil.show(context, R.string.inputControlName, 0);
				}
			}
		});
	}
}
