/*
 * Fetches a list of provinces over HTTP, shows them as single-choice radio rows, and on "next"
 * stores the chosen province on the application-wide tvProvider and opens SelectCityActivity.
 * initView replaces tvProvider with a fresh DBTvProvider, binds an empty selects list to the
 * adapter and starts the request. The callback fills citys and rebuilds selects in the same order,
 * so a row position indexes both lists. Taps mark one row, and nextClick reads that position back
 * to get the name and id.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.adapter.RadioAdapter;
import cc.miterio.bywioi.ir.bo.CityJson;
import cc.miterio.bywioi.ir.bo.CityJsonItem;
import cc.miterio.bywioi.ir.bo.DBTvProvider;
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

/**
 * @ClassName:SelectProvinceActivity
 * @Description:查询省份
 */
public class SelectProvinceActivity extends BaseFragmentActivity{
	@ViewInject(R.id.title_content)
	private TextView txtTitle;
	@ViewInject(R.id.addprovider_listview)
	private ListView listview;
	private ProgressDialog proDialog;
	
	private MicroSmartApplication myApp;
	
	/**
	 * Parallel to selects: index i of selects is the row for citys.get(i), which lets nextClick
	 * use a list position to index this list.
	 */
	private List<CityJsonItem> citys;
	private List<SelectInfo> selects;//装配器实体类
	private RadioAdapter adapter;
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		PhoneUtil.setRelativeLayoutTitleHeight(this, (ViewGroup)findViewById(R.id.addprovider_title), 106);
		
		AppManager.getAppManager().addActivity(this);
		
		// Fills the @ViewInject fields and binds the @OnClick/@OnItemClick methods; txtTitle and
		// listview are null until this runs, so the title text and adapter calls must come after
		// it.
		ViewUtils.inject(this);
		myApp = MicroSmartApplication.getInstance();
		
		// A new object each time this screen opens, so any area chosen earlier is discarded;
		// nextClick later writes area_name and area_id into it.
		myApp.tvProvider = new DBTvProvider();
		
		txtTitle.setText("选择电视提供商省份");
		selects = new ArrayList<SelectInfo>();
		adapter = new RadioAdapter(this, selects);
		listview.setAdapter(adapter);
		
		// The only call in this class, so the first load always passes a null cityId.
		getNetWorkData(null);
	}
	
	private void getNetWorkData(String cityId){
		// Created lazily once and reused for later requests.
		if(proDialog == null){
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage("正在获取数据...");
		proDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cityId", cityId);
		HttpRequest.getInstance().sendRequest(callBack,"http://server.example:8888/enterainment/getPostion",params);
	}
	
	BaseRequestCallBack<CityJson> callBack = new BaseRequestCallBack<CityJson>(CityJson.class) {

		@Override
		public void successCallBack(CityJson result) {
			// A null result only shows a toast and leaves the previous rows in place; the dialog
			// is dismissed on either branch.
			if(result != null){
				citys = result.position;
				clearUpData();
			}else{
				ToastUtil.showToast(SelectProvinceActivity.this, "没有获取到数据");
			}
			proDialog.dismiss();
		}

		@Override
		public void failureCallBack(String result) {
			proDialog.dismiss();
			ToastUtil.showToast(SelectProvinceActivity.this, "获取数据失败");
		}
	};
	
	/**
	 * Clears and refills selects in place rather than assigning a new list, keeping the instance
	 * handed to RadioAdapter in initView; every row starts unselected, labelled with positionName.
	 */
	private void clearUpData(){
		selects.clear();
		int size = citys.size();
		for (int i = 0; i < size; i++) {
			selects.add(new SelectInfo(citys.get(i).positionName, false));
		}
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.title_back)
	public void backClick(View v){
		finish();
	}
	
	@OnItemClick(R.id.addprovider_listview)
	public void itemClick(AdapterView<?> av,View v,int position,long id){
		// Single choice: every row is reset to false, then only the tapped row is set.
		Helper.changeAll(selects, false);
		selects.get(position).select = true;
		adapter.notifyDataSetChanged();
	}
	
	@OnClick(R.id.addprovider_nextbtn)
	public void nextClick(View v){
		// A result of -1 is treated as no selection, which shows a toast and stays on this screen.
		int position = Helper.getSelectPosition(selects);
		if(position == -1){
			ToastUtil.showToast(this, "未选择位置！");
		}else{
			myApp.tvProvider.area_name = citys.get(position).positionName;
			myApp.tvProvider.area_id = citys.get(position).positionId;
			// The id is both kept on tvProvider and passed to SelectCityActivity as the "cityId"
			// extra.
			goNext(myApp.tvProvider.area_id);
		}
	}
	
	private void goNext(String cityId){
		Intent intent = new Intent(this,SelectCityActivity.class);
		intent.putExtra("cityId", cityId);
		startActivity(intent);
	}
	
	@Override
	protected int getContentViewID() {
		return R.layout.activity_addprovider;
	}

}
