/*
 * Lets the user pick one of four remote-control types from a single-choice list. The type code for
 * the choice is stored on the application-wide remoteControl object, and then a screen opens. The
 * custom type ("04") gets a default name and opens EditControlNameActivity; every other type opens
 * SelectBrandActivity. The list rows are built in the same order as the controlType codes, so a
 * clicked row's position indexes the code directly.
 */
package cc.miterio.bywioi.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.activity.EditControlNameActivity;
import cc.miterio.bywioi.ir.activity.SelectBrandActivity;
import cc.miterio.bywioi.ir.adapter.CheckBoxAdapter;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.ir.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ControlAddActivity extends BaseFragmentActivity {
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	private ListView addControlLv;
	private List<SelectInfo> list;
	private CheckBoxAdapter adapter;
	private Resources resources;
	/**
	 * These two arrays run in parallel: index i holds the display name and its type code.
	 */
	private String[] controlTypeName = new String[4];
	private String[] controlType =new String[4];
	private Context context;
	private MicroSmartApplication application;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;
		application = MicroSmartApplication.getInstance();
		findview();
		// resources must be set before initControlTypeName reads strings, and the list must be
		// filled before the adapter is made from it.
		resources = getResources();
		initControlTypeName();
		adapter = new CheckBoxAdapter(this, list);
		addControlLv.setAdapter(adapter);
		addControlLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Keeps a single selection: every row is unchecked, the clicked row is checked,
				// and the adapter is refreshed.
				Helper.changeAll(list,false);
				list.get(position).select=true;
				adapter.notifyDataSetChanged();
				initRemoteControl(position);
			}
		});
	}

	private void findview() {
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.chooseControlType);
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
		addControlLv = (ListView) getView(R.id.add_control_lv);
		
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initControlTypeName(){
		controlTypeName[0]=resources.getString(R.string.TV);
		controlTypeName[1]=resources.getString(R.string.airC);
		controlTypeName[2]=resources.getString(R.string.setTopBox);
		controlTypeName[3]=resources.getString(R.string.custom);
		controlType[0]="01";
		controlType[1]="02";
		controlType[2]="03";
		controlType[3]="04";
		// Reusing and clearing an existing list stops a second call from adding four more rows.
		if (list!=null) {
			list.clear();
		}else{
			list = new ArrayList<SelectInfo>();
		}
		for (int i = 0; i < controlTypeName.length; i++) {
			list.add(new SelectInfo(controlTypeName[i], false));
		}
	}

	private void initRemoteControl(int index) {
		
		// For example, position 3 maps to "04". That sets b_name to the custom label and opens the
		// naming screen instead of the brand list.
		application.remoteControl.type=controlType[index];
		if (application.remoteControl.type.equals("04")) {
			application.remoteControl.b_name=getString(R.string.custom);
			startActivity(new Intent(context, EditControlNameActivity.class));
		}else{
			startActivity(new Intent(context, SelectBrandActivity.class));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}

	
	@Override
	protected int getContentViewID() {
		return R.layout.add_control;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the AppManager registration made in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
}
