/*
 * Fetches areas under the cityId taken from the intent and shows them as a one-choice list. When
 * "next" is pressed with a row chosen, it fills the area fields of the shared myApp.tvProvider and
 * opens SelectProviderActivity. The callback fills citys and rebuilds the rows in the same order
 * as citys.position, so a row index from Helper.getSelectPosition can index citys.position
 * directly. The integer "value" extra is carried through unchanged to the next screen.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.adapter.RadioAdapter;
import cc.miterio.bywioi.ir.bo.CityJson;
import cc.miterio.bywioi.ir.bo.DBTvProvider;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends BaseFragmentActivity {
	@ViewInject(R.id.title_more)
	private ImageView titleMore;
	@ViewInject(R.id.title_content)
	private TextView txtTitle;
	@ViewInject(R.id.addprovider_listview)
	private ListView listview;

	private List<SelectInfo> selects;
	private RadioAdapter adapter;
	private MicroSmartApplication myApp;
	private ProgressDialog proDialog;
	private CityJson citys;
	private String cityId;
	/**
	 * This value comes from the "value" intent extra and defaults to 0 when the extra is absent.
	 * It is only forwarded in goNext.
	 */
	private int value = 0;

	BaseRequestCallBack<CityJson> callBack = new BaseRequestCallBack<CityJson>(
			CityJson.class) {

		@Override
		public void successCallBack(CityJson result) {
			// Only a null reply counts as failure here. An empty position list is accepted and
			// leaves the screen with no rows.
			if (result != null) {
				citys = result;
				clearUpData();
			} else {
				ToastUtil.showToast(SelectCityActivity.this,
						getString(R.string.noGetData));
			}
			// The dialog is dismissed after the rows are rebuilt, on both the success and the
			// empty-reply paths.
			proDialog.dismiss();
		}

		@Override
		public void failureCallBack(String msg) {
			proDialog.dismiss();
			ToastUtil.showToast(SelectCityActivity.this,
					getString(R.string.loadingDataFail));
		}
	};

	@Override
	protected int getContentViewID() {
		return R.layout.activity_addprovider;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		ViewUtils.inject(this);
		myApp = MicroSmartApplication.getInstance();
		value = getIntent().getIntExtra("value",
				0);
		txtTitle.setText(R.string.chooseProviderCity);
		titleMore.setVisibility(View.INVISIBLE);
		selects = new ArrayList<SelectInfo>();
		adapter = new RadioAdapter(this, selects);
		listview.setAdapter(adapter);

		getNetWorkData(getIntent().getStringExtra("cityId"));
	}

	private void getNetWorkData(String cityId) {
		// The dialog is created only once and then reused across requests.
		if (proDialog == null) {
			proDialog = new ProgressDialog(this);
		}
		proDialog.setMessage(getString(R.string.inProcessOfGetData));
		proDialog.show();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cityId", cityId);
		HttpRequest.getInstance().sendRequest(callBack, "http://api.example:8888/position/getSupPosition", params);
	}

	private void clearUpData() {
		selects.clear();
		int size = citys.position.size();
		for (int i = 0; i < size; i++) {
			selects.add(new SelectInfo(citys.position.get(i).positionName, false));
		}
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.title_back)
	public void backClick(View v) {
		finish();
	}

	@OnItemClick(R.id.addprovider_listview)
	public void itemClick(AdapterView<?> av, View v, int position, long id) {
		Helper.changeAll(selects, false);
		selects.get(position).select = true;
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.addprovider_nextbtn)
	public void nextClick(View v) {
		int position = Helper.getSelectPosition(selects);
		// A result of -1 means no row is marked, so the user gets a toast and stays on this
		// screen.
		if (position == -1) {
			ToastUtil.showToast(this, getString(R.string.no_location));
		} else {
			cityId = citys.position.get(position).positionId;
			// myApp.tvProvider is shared across screens. It is created here only if no earlier
			// screen left one, so any fields already set on it are kept.
			if (myApp.tvProvider == null) {
				myApp.tvProvider = new DBTvProvider();
			}
			// The numeric remote control id is turned into a string, which SelectProviderActivity
			// later uses as the device key for its database calls.
			myApp.tvProvider.ir_device_id = myApp.remoteControl.id + "";
			myApp.tvProvider.area_name = citys.position.get(position).positionName;
			myApp.tvProvider.area_id = cityId;
			myApp.tvProvider.username = myApp.getU_id();
			goNext(cityId);
		}
	}

	/**
	 * SelectProviderActivity reads the area from myApp.tvProvider.area_id, so only "value" has to
	 * travel in the intent.
	 */
	private void goNext(String cityId) {
		Intent intent = new Intent(this, SelectProviderActivity.class);
		intent.putExtra("value", value);
		startActivity(intent);
	}

}
