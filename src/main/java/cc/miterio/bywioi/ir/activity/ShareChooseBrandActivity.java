/*
 * Loads the brands for the device type passed in as the "brandType" extra, shows them as
 * single-choice radio rows, and returns the chosen brand to the caller. initView wires the views
 * and the row tap listener, then getIntentData calls getNetWorkData with equNo set to brandType
 * and name null. The callback keeps the response in brands and builds one row per entry of
 * brands.e, labelled with e1. Both the title back button and the hardware back key go through
 * backResulet, which maps the selected row back into brands.e to read e2 as the brand id.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import cc.miterio.bywioi.ir.bo.BrandJson;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.ToastUtil;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择品牌
 * 
 */
public class ShareChooseBrandActivity extends BaseFragmentActivity {

	private ProgressDialog proDialog;
	private TextView txtTitle;// 标题
	private ListView shareSelectLv;
	/**
	 * Holds the last non-empty response; brands.e lines up index for index with selects.
	 */
	private BrandJson brands;
	private List<SelectInfo> selects;
	private RadioAdapter adapter;
	private Context context;
	private String brandType;// 设备类型
	private ImageView titleMore;
	private ImageView titleBack;
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		titleBack = (ImageView) getView(R.id.title_back);
		// Clicks go to this activity's onClick override, which sends title_back to backResulet.
		titleBack.setOnClickListener(this);
		txtTitle = (TextView) getView(R.id.title_content);
		txtTitle.setText(getString(R.string.choose) + " " + getString(R.string.brand));
		titleMore = (ImageView)getView(R.id.title_more);
		// INVISIBLE rather than GONE, so the icon still takes its space in the title bar.
		titleMore.setVisibility(View.INVISIBLE);

		shareSelectLv = (ListView) getView(R.id.shareSelectLv);
		selects = new ArrayList<SelectInfo>();
		adapter = new RadioAdapter(this, selects);
		shareSelectLv.setAdapter(adapter);
		shareSelectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Single choice: all rows are reset to false, then only the tapped row is set.
				Helper.changeAll(selects, false);
				selects.get(position).select = true;
				adapter.notifyDataSetChanged();
			}
		});
		// Read before getIntentData because the request sends it as equNo; null if the extra is
		// absent.
		brandType = getIntent().getStringExtra("brandType");

		getIntentData();
	}

	/**
	 * 值传递
	 */
	private void getIntentData() {
		getNetWorkData(brandType, null);
	}

	/**
	 * 获取网络数据
	 */
	private void getNetWorkData(String deviceId, String deviceName) {
		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage(getString(R.string.inProcessOfGetData));
		proDialog.show();
		// Query parameters are encoded as UTF-8.
		RequestParams params = new RequestParams("UTF-8");

		params.addQueryStringParameter("equNo",
				deviceId);
		params.addQueryStringParameter("name", deviceName);

		HttpRequest.getInstance().sendRequest(callBack, "http://server.example:8888/enterainment/getEqu",
				params);
	}

	BaseRequestCallBack<BrandJson> callBack = new BaseRequestCallBack<BrandJson>(
			BrandJson.class) {

		@Override
		public void successCallBack(BrandJson result) {
			proDialog.dismiss();
			// A null response or an empty e list shows a toast and keeps the earlier rows; the
			// dialog is dismissed first in both branches.
			if (result == null || result.e.size() <= 0) {
				// 无数据
				ToastUtil.showToast(ShareChooseBrandActivity.this,
						R.string.noGetData);
			} else {
				brands = result;
				// 绘制数据
				clearUpData();
			}

		}

		@Override
		public void failureCallBack(String result) {
			ToastUtil.showToast(ShareChooseBrandActivity.this,
					R.string.dataGetFail);
			proDialog.dismiss();
		}
	};

	/**
	 * 清洗数据并绘制
	 */
	private void clearUpData() {
		selects.clear();
		int size = brands.e.size();
		for (int i = 0; i < size; i++) {
			// Each row is labelled with e1 and starts unselected; selects is refilled in place so
			// the instance given to the adapter stays the same.
			selects.add(new SelectInfo(brands.e.get(i).e1, false));
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.activity_select_model;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			backResulet();
			break;

		default:
			break;
		}

	}

	/**
	 * 返回请求结果
	 */
	private void backResulet() {
		Intent intent = new Intent();
		int position = Helper.getSelectPosition(selects);
		// A result of -1 means no row is selected: both extras are empty strings and a toast is
		// shown, but the result is still set and the screen still closes.
		if(position == -1){
			intent.putExtra("brandName", "");
			intent.putExtra("brandId", "");
			ToastUtil.show(context, R.string.noChooseBrand, 0);
		}else{
			// brandName comes from Helper.getSelect(selects) and brandId from e2 at the same
			// position in brands.e.
			intent.putExtra("brandName", Helper.getSelect(selects));
			intent.putExtra("brandId", brands.e.get(position).e2);
		}
		// Result code 101 is set on both branches, so the caller tells "nothing chosen" apart by
		// the empty brandId.
		setResult(101, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key by returning true, so the screen closes through backResulet and a
		// result is set instead of the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backResulet();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
