/*
 * Lets the user pick a model for the brandId passed in the intent, then hands the choice back to
 * the calling screen. The model list comes from a server request whose callback stores models and
 * rebuilds the rows from models.ev. Views are looked up by hand with getView rather than injected.
 * The screen has no confirm button: both the title back icon and the hardware back key call
 * backResulet. That method returns the picked name, or an empty string when nothing is picked,
 * under result code 102.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.ir.adapter.RadioAdapter;
import cc.miterio.bywioi.ir.bo.ModelJson;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.ToastUtil;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class SelectModelActivity extends BaseFragmentActivity {
	private TextView txtTitle;
	private ListView shareSelectLv;
	private List<SelectInfo> selects;
	private RadioAdapter adapter;
	private ImageView titleBack;
	private ImageView titleMore;

	private String brandId;
	private ProgressDialog proDialog;
	private ModelJson models;

	/**
	 * An empty or null model list only shows a toast, and models keeps its earlier value.
	 */
	BaseRequestCallBack<ModelJson> callBack=new BaseRequestCallBack<ModelJson>(ModelJson.class) {
		
		@Override
		public void successCallBack(ModelJson result) {
			proDialog.dismiss();
			if(result!=null&&result.ev.size()>0)
			{
				models=result;
				clearUpData();
			}else{
				ToastUtil.showToast(SelectModelActivity.this, "没有获取到数据");
			}
		}
		
		@Override
		public void failureCallBack(String msg) {
			proDialog.dismiss();
			ToastUtil.showToast(SelectModelActivity.this, "数据获取失败");
		}
	};
	
	@Override
	protected int getContentViewID() {
		return R.layout.activity_select_model;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		titleBack = (ImageView) getView(R.id.title_back);
		// The activity itself is the click listener. titleBack is the only view this file
		// registers with it.
		titleBack.setOnClickListener(this);
		txtTitle = (TextView) getView(R.id.title_content);
		txtTitle.setText("选择型号");
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
		selects = new ArrayList<SelectInfo>();
		adapter = new RadioAdapter(this, selects);
		shareSelectLv = (ListView) getView(R.id.shareSelectLv);
		shareSelectLv.setAdapter(adapter);
		// A tap only marks one row. Nothing is returned until the user leaves the screen through
		// backResulet.
		shareSelectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Helper.changeAll(selects, false);
				selects.get(position).select = true;
				adapter.notifyDataSetChanged();
			}
		});
		getIntentData();
	}

	private void getIntentData() {
		brandId=getIntent().getStringExtra("brandId");
		getNetWorkData(brandId,null);
	}
	
	private void getNetWorkData(String brandId,String modelName)
	{
		if(proDialog==null)
		{
			proDialog=new ProgressDialog(this);
		}
		proDialog.setMessage("正在获取数据...");
		proDialog.show();
		RequestParams params=new RequestParams();
		params.addQueryStringParameter("equId", brandId);
		// modelName is null on the first load, so no name filter is applied.
		params.addQueryStringParameter("name", modelName);
		HttpRequest.getInstance().sendRequest(callBack, "http://api.example:8888/enterainment/getEquVer", params);
	}
	
	private void clearUpData() {
		selects.clear();
		int size=models.ev.size();
		for (int i = 0; i < size; i++) {
			selects.add(new SelectInfo(models.ev.get(i).ev1, false));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		backResulet();
	}

	/**
	 * Every exit goes through here, so the caller always gets result code 102 with a "modelName"
	 * extra. When no row is selected that extra is an empty string and a toast is shown.
	 */
	private void backResulet() {
		Intent intent = new Intent();
		if (Helper.getSelectPosition(selects) == -1) {
			intent.putExtra("modelName", "");
			ToastUtil.show(this, "未选择型号", 0);
		} else {
			intent.putExtra("modelName", Helper.getSelect(selects));
		}

		setResult(102, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so only backResulet's own finish runs and the
		// result it set is kept.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backResulet();
			return true;
		} else {
			/**
			 * やり過ごす
			 */
			return super.onKeyDown(keyCode, event);
		}
	}

}
