/*
 * Lists service providers for the area stored in myApp.tvProvider.area_id. When "next" is pressed
 * with one chosen, it saves the provider locally and opens ChannelListActivity. The callback fills
 * providers, whose order matches the rows, so a row index from Helper.getSelectPosition also
 * indexes providers. nextStep writes sup_id and sup_name into the shared tvProvider, replaces any
 * stored provider record for this device and user in UserDatabase, and resets that device's
 * channel numbers to an initial set. It then forwards the "value" extra.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.adapter.RadioAdapter;
import cc.miterio.bywioi.ir.bo.DBTvProvider;
import cc.miterio.bywioi.ir.bo.ProviderJson;
import cc.miterio.bywioi.ir.bo.ProviderJsonItem;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.ir.util.FileHelper;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.ToastUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.List;

public class SelectProviderActivity extends BaseFragmentActivity {
	@ViewInject(R.id.title_more)
	private ImageView titleMore;
	@ViewInject(R.id.title_content)
	private TextView txtTitle;
	@ViewInject(R.id.addprovider_listview)
	private ListView listview;
	
	private List<SelectInfo> selects;
	private RadioAdapter adapter;
	private MicroSmartApplication myApp;
	private UserDatabase userDb;
	private ProgressDialog proDialog;
	private List<ProviderJsonItem> providers;
	private int value=0;
	/**
	 * Both a null reply and a reply whose sup list is null count as a load failure. The early
	 * return keeps the current rows.
	 */
	BaseRequestCallBack<ProviderJson> callBack=new BaseRequestCallBack<ProviderJson>(ProviderJson.class) {
		
		@Override
		public void successCallBack(ProviderJson result) {
			if(result==null||result.sup==null)
			{
				proDialog.dismiss();
				ToastUtil.showToast(SelectProviderActivity.this, getString(R.string.loadingDataFail));
				return;
			}
			providers=result.sup;
			clearUpData();
			proDialog.dismiss();
		}
		
		@Override
		public void failureCallBack(String msg) {
			proDialog.dismiss();
			ToastUtil.showToast(SelectProviderActivity.this, getString(R.string.loadingDataFail));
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
		myApp=MicroSmartApplication.getInstance();
		value=getIntent().getIntExtra("value", 0);
		txtTitle.setText(R.string.chooseServerProvider);
		titleMore.setVisibility(View.INVISIBLE);
		userDb=new UserDatabase(this);
		selects=new ArrayList<SelectInfo>();
		adapter=new RadioAdapter(this, selects);
		listview.setAdapter(adapter);
		getIntentData();
	}
	
	private void getIntentData() {
		// With no tvProvider left by an earlier screen, no request is sent and the list stays
		// empty, so "next" can only show the unchosen toast.
		if(myApp.tvProvider!=null)
		{
			getNetWorkData(myApp.tvProvider.area_id);
		}
	}
	
	CompoundButton.OnCheckedChangeListener radioCheck=new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked)
			{
				Helper.changeAll(selects, false);
			}
		}
	};
	
	private void getNetWorkData(String cityId)
	{
		if(proDialog==null)
		{
			proDialog=new ProgressDialog(this);
		}
		proDialog.setMessage(getString(R.string.inProcessOfGetData));
		proDialog.show();
		
		RequestParams params=new RequestParams("UTF-8");
		params.addQueryStringParameter("cityId", cityId);
		HttpRequest.getInstance().sendRequest(callBack, "http://api.example:8888/sup/getComSupByCityId", params);
	}
	
	private void clearUpData() {
		selects.clear();
		int size=providers.size();
		for (int i = 0; i < size; i++) {
			selects.add(new SelectInfo(providers.get(i).supName, false));
		}
		adapter.notifyDataSetChanged();
	}
	@OnClick(R.id.title_back)
	public void backClick(View v)
	{
		finish();
	}
	
	@OnItemClick(R.id.addprovider_listview)
	public void itemClick(AdapterView<?> av,View v,int position,long id)
	{
		Helper.changeAll(selects, false);
		selects.get(position).select=true;
		adapter.notifyDataSetChanged();
	}
	@OnClick(R.id.addprovider_nextbtn)
	public void nextClick(View v) {
		nextStep();
	}

	private void nextStep() {
		int position=Helper.getSelectPosition(selects);
		if(position==-1)
		{
			ToastUtil.showToast(this, getString(R.string.unchoose));
		}else{
			
			if(myApp.tvProvider==null)
			{
				myApp.tvProvider=new DBTvProvider();
			}
			
			myApp.tvProvider.sup_id=providers.get(position).supId;
			myApp.tvProvider.sup_name=providers.get(position).supName;
			
			// Any record already saved for this device id and user is deleted first, and then the
			// current tvProvider is saved.
			DBTvProvider p = userDb.queryTvProvider(myApp.tvProvider.ir_device_id, myApp.getU_id());
			
			if(p != null) {
				userDb.deleteTvProvider(myApp.tvProvider.ir_device_id, myApp.getU_id());
			}
			userDb.saveTvProvider(myApp.tvProvider);
			// The channel numbers for this device are deleted before the initial set from
			// FileHelper is inserted. Reversing these two steps would remove the freshly inserted
			// channels.
			userDb.deleteChannelNo(myApp.tvProvider.ir_device_id, myApp.getU_id());
			userDb.inDBIrChannelNo(FileHelper.getInitChannel(this, myApp.remoteControl.id+"", myApp.getU_id()));
			goNext();
		}
	}
	
	private void goNext() {
		Intent intent=new Intent(this,ChannelListActivity.class);
		intent.putExtra("value", value);
		startActivity(intent);
	}
}
