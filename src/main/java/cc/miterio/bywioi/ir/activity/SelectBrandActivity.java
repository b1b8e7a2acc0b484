/*
 * Lists brands for the current remote control's device type and opens EditControlNameActivity once
 * one is tapped. initView starts a server request keyed by myApp.remoteControl.type. The callback
 * keeps the reply in brands, and clearUpData turns it into the selects rows that RadioAdapter
 * shows, with one extra "other" row at the end. The search bar sends the same request again with a
 * name filter. itemClick maps the tapped row back to brands.e and writes the brand id and name
 * into the shared myApp.remoteControl before moving on.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.adapter.RadioAdapter;
import cc.miterio.bywioi.ir.bo.BrandJson;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class SelectBrandActivity extends BaseFragmentActivity {
	@ViewInject(R.id.title_more)
	private ImageView titleMore;
	@ViewInject(R.id.title_content)
	private TextView txtTitle;
	@ViewInject(R.id.select_brand_listview)
	private ListView listview;
	@ViewInject(R.id.brand_searchBar)
	private ViewGroup searchBar;
	@ViewInject(R.id.searchbar_autotxt)
	private AutoCompleteTextView autoTxt;
	
	private List<SelectInfo> selects;
	private RadioAdapter adapter;
	private MicroSmartApplication myApp;
	private BrandJson brands;
	private ProgressDialog proDialog;
	
	private String deviceId;
	private String devicetype;
	
	/**
	 * The same callback serves the first load and every search. An empty or null reply only shows
	 * a toast, so the previous list and brands stay as they were. The dialog is dismissed on every
	 * path.
	 */
	BaseRequestCallBack<BrandJson> callBack=new BaseRequestCallBack<BrandJson>(BrandJson.class) {
		
		@Override
		public void successCallBack(BrandJson result) {
			proDialog.dismiss();
			if(result!=null&&result.e.size()>0)
			{
				brands=result;
				clearUpData();
			}else{
				ToastUtil.showToast(SelectBrandActivity.this, R.string.noGetData);
			}
		}
		
		@Override
		public void failureCallBack(String msg) {
			ToastUtil.showToast(SelectBrandActivity.this, R.string.dataGetFail);
			proDialog.dismiss();
		}
	};
	
	@Override
	protected int getContentViewID() {
		return R.layout.activity_select_brand;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		PhoneUtil.setLinearLayoutTitleHeight(this, (ViewGroup) findViewById(R.id.selectbrand_title), 106, -1);
		PhoneUtil.setLinearLayoutTitleHeight(this, (ViewGroup) findViewById(R.id.search_brand_ll), 100, -1);
		// Injection fills the @ViewInject fields and binds the @OnClick and @OnItemClick handlers.
		// It must run before titleMore and listview are used below.
		ViewUtils.inject(this);
		myApp=MicroSmartApplication.getInstance();
		titleMore.setImageResource(R.drawable.btn_search_select);
		// RadioAdapter is given this list itself, so clearUpData and itemClick change the rows in
		// place and then call notifyDataSetChanged.
		selects=new ArrayList<SelectInfo>();
		adapter=new RadioAdapter(this, selects);
		listview.setAdapter(adapter);
		getIntentData();
	}

	private void getIntentData() {
		if(myApp.remoteControl.type.equals("01")) {
			devicetype = getString(R.string.TV);
		} else if(myApp.remoteControl.type.equals("02")) {
			devicetype = getString(R.string.airC);
		} else {
			devicetype = getString(R.string.setTopBox);
		}
		txtTitle.setText(getString(R.string.choose)+" "+devicetype+" "+getString(R.string.brand));
		txtTitle.setText(getString(R.string.Select_brand));
		deviceId=myApp.remoteControl.type;//01为电视 02为空调 其他为机顶盒
		// The first request passes a null name, which is the same request a blank search sends.
		getNetWorkData(deviceId,null);
	}
	
	private void getNetWorkData(String deviceId,String deviceName)
	{
		// One dialog is created lazily and reused by every later search instead of building a new
		// one each time.
		if(proDialog==null)
		{
			proDialog=new ProgressDialog(this);
		}
		proDialog.setMessage(getString(R.string.inProcessOfGetData));
		proDialog.show();

		RequestParams params=new RequestParams("UTF-8");
		params.addQueryStringParameter("equNo", deviceId);
		params.addQueryStringParameter("name", deviceName);
		HttpRequest.getInstance().sendRequest(callBack, "http://api.example:8888/enterainment/getEqu", params);
	}

	/**
	 * Rebuilds selects so that row i matches brands.e index i, then adds "other" as the final row.
	 * For example, 3 brands give 4 rows, and row 3 is "other". itemClick relies on this layout.
	 */
	private void clearUpData() {
		selects.clear();
		int size=brands.e.size();
		for (int i = 0; i < size; i++) {
			selects.add(new SelectInfo(brands.e.get(i).e1, false));
		}
		selects.add(new SelectInfo(getString(R.string.other), false));
		adapter.notifyDataSetChanged();
	}
	@OnClick(R.id.title_back)
	public void backClick(View v)
	{
		finish();
	}
	@OnClick(R.id.title_more)
	public void searchClick(View v)
	{
		searchBar.setVisibility(View.VISIBLE);
	}
	@OnClick(R.id.brand_srarch_btn)
	public void searchBarSrarchClick(View v)
	{
		String name=autoTxt.getText().toString();
		// Text that is empty or only whitespace counts as no filter, so the full brand list is
		// requested again.
		if(name.trim().length()>0){
			getNetWorkData(deviceId,name);
		}else{
			getNetWorkData(deviceId, null);
		}
	}
	
	@OnItemClick(R.id.select_brand_listview)
	public void itemClick(AdapterView<?> av,View v,int position,long id)
	{
		if(searchBar.getVisibility()==View.VISIBLE)
		{
			searchBar.setVisibility(View.GONE);
		}
		// All rows are cleared before the tapped row is marked, which keeps exactly one row
		// selected.
		Helper.changeAll(selects, false);
		selects.get(position).select=true;
		adapter.notifyDataSetChanged();
		// The last row has no matching entry in brands.e, so it is handled separately with an
		// empty b_id. Every other position indexes brands.e directly.
		if(position==selects.size()-1//点击了“其他”
				)
		{
			myApp.remoteControl.b_id="";
		}else{
			myApp.remoteControl.b_id=brands.e.get(position).e2;
		}
		// The name is read back from the row just marked, so choosing "other" stores the localized
		// "other" label.
		myApp.remoteControl.b_name=Helper.getSelect(selects);
		startActivity(new Intent(this,EditControlNameActivity.class));
	}
	
}
