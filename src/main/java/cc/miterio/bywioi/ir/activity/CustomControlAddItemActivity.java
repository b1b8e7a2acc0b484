/*
 * Adds or edits one custom infrared button, a DBCustomContrl passed as the intent extra
 * "irdefined". An id of -1 marks a new record: the title reads "add" and the delete icon is
 * hidden; otherwise the title-more icon deletes the record and closes the screen. Save writes the
 * typed name through saveOrUpdateIrDefined. Study opens InfraredActivity under request code 100,
 * and a learned code is stored on the in-memory record, so it reaches the database only if save is
 * tapped afterwards.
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
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.bo.DBCustomContrl;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.ToastUtil;

/**
 * 编辑或添加自定义按钮信息
 *
 */
public class CustomControlAddItemActivity extends BaseFragmentActivity {

	private Context context;
	private MicroSmartApplication application;
	private ViewGroup customControlInputNameTitle, customControlInputName_ll;
	private ImageView titleBack, titleMore;
	private TextView titleContent;
	private EditText customControlInputName_et;
	private Button customControlInputName_save, customControlInputName_study;
	private UserDatabase database;
	private DBCustomContrl dbCustomContrl;

	@Override
	protected int getContentViewID() {
		return R.layout.customcontrol_inputname;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		database = new UserDatabase(context);
		AppManager.getAppManager().addActivity(this);

		application = MicroSmartApplication.getInstance();

		// title
		customControlInputNameTitle = (ViewGroup) getView(R.id.customControlInputNameTitle);
		PhoneUtil.setLinearLayoutTitleHeight(this, customControlInputNameTitle, 96, -1);
		// content
		customControlInputName_ll = (ViewGroup) getView(R.id.customControlInputName_ll);
		PhoneUtil.setLinearLayoutTitleHeight(this, customControlInputName_ll, 1040, -1);
		// backlistener
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleContent = (TextView) getView(R.id.title_content);
		titleMore = (ImageView) getView(R.id.title_more);
		getIntentData();
		// getIntentData must run first; without the "irdefined" extra, dbCustomContrl is null and
		// this check throws.
		if (dbCustomContrl.getId() == -1) {
			titleContent.setText(R.string.add);
			titleMore.setVisibility(View.INVISIBLE);
		} else {
			titleContent.setText(R.string.edit);
			titleMore.setVisibility(View.VISIBLE);
			titleMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes at once with no confirmation, then closes the screen.
					database.delIrDefined(dbCustomContrl);
					finish();
				}
			});
		}

		// 请输入名称
		customControlInputName_et = (EditText) getView(R.id.customControlInputName_et);
		customControlInputName_et.setText(dbCustomContrl.getName());
		// Puts the cursor at the end of the prefilled name.
		customControlInputName_et.setSelection(customControlInputName_et.getText().length());
		// 保存并退出按钮
		customControlInputName_save = (Button) getView(R.id.customControlInputName_save);
		customControlInputName_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is not trimmed, so a name made only of spaces is accepted.
				if (customControlInputName_et.getText().toString().length() > 0) {
					dbCustomContrl.setName(customControlInputName_et.getText().toString());
					//保存或更新自定义按钮
					database.saveOrUpdateIrDefined(dbCustomContrl);
					finish();
				} else {
					ToastUtil.show(context, R.string.inputControlName, 0);
				}
			}
		});
		// 学习遥控器按钮
		customControlInputName_study = (Button) getView(R.id.customControlInputName_study);
		customControlInputName_study.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (customControlInputName_et.getText().toString().length() > 0) {
					// A static field set before the launch, so InfraredActivity can read the study
					// mode 2 when it starts.
					InfraredActivity.studyType = 2;
					Intent intent = new Intent(context, InfraredActivity.class);
					intent.putExtra("content", customControlInputName_et.getText().toString());
					startActivityForResult(intent, 100);
				} else {
					ToastUtil.show(context, R.string.inputControlName, 0);
				}
			}
		});

	}

	private void getIntentData() {
		// 获取数据信息
		dbCustomContrl = (DBCustomContrl) getIntent().getSerializableExtra("irdefined");
	}

	/**
	 * Holds the last code returned by the study screen.
	 */
	private String irCode;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100) {// 学习遥控器返回
			// No reply intent or no extras gives null. Null or empty codes are ignored and the
			// result code is not checked, so any reply with a non-empty "irCode" replaces the
			// button's remote data.
			irCode = (data != null && data.getExtras() != null) ? data.getExtras().getString("irCode") : null;
			if (null != irCode && !"".equals(irCode)) {
				dbCustomContrl.setRemote(irCode);//保存学习到的按钮
			}
		}
	}
}
