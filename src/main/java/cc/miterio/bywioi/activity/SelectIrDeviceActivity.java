/*
 * Lists the current user's devices stored with type "2", loaded by an AsyncTask on every onResume,
 * and lets the user pick one. A tap marks that row as the only selected one, replaces the
 * application-wide remoteControl with a new record bound to the device uid, and opens
 * ControlAddActivity. The title's add button opens SmartConfigActivity with type 2. The irDevices
 * list is shared by the loader and the click handler, and the selection lives in each device's
 * isSelected flag, which the adapter reads.
 */
package cc.miterio.bywioi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.adapter.SelectIrAdapter;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.util.List;
import java.util.UUID;

public class SelectIrDeviceActivity extends  BaseFragmentActivity{
	private ImageView titleBack;
	private TextView  titleContent;
	private ImageView titleMore;
	private Context   context;
	private ListView  selectIrLv;
	private SelectIrAdapter selectIrAdapter;
	private WifiDevicesDao   wifiDevicesDao;
	/**
	 * Assigned only in onPostExecute; the item click indexes into it by list position, which lines
	 * up because the adapter is built from this same list.
	 */
	private List<WifiDevices> irDevices;
	private MicroSmartApplication application;
	@Override
	protected int getContentViewID() {
		return R.layout.select_irdevice;
	}
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context=this;
		wifiDevicesDao =new WifiDevicesDao(context);
		application=MicroSmartApplication.getInstance();
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.chooseIRHint);
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setImageResource(R.drawable.irdevice_add);
		titleMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(context, SmartConfigActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});
		selectIrLv = (ListView) getView(R.id.select_ir_lv);
		selectIrLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The flags are changed before notifyDataSetChanged so that the redraw shows the
				// new selection.
				setSelectedIr(arg2);
				selectIrAdapter.notifyDataSetChanged();
				initRemoteControl(arg2);
			}
		});
	}
	
	private void initRemoteControl(int position){
		// Every tap starts a fresh record with a new random uuid, so picking a device twice yields
		// two different uuids; only username, isVibrator and e_id are filled here.
		application.remoteControl=null;//置空前次的遥控器信息
		application.remoteControl=new DBUserRemoteControl();
		application.remoteControl.uuid=UUID.randomUUID().toString();
		application.remoteControl.username=application.getU_id();
		application.remoteControl.isVibrator="0";
		application.remoteControl.e_id=irDevices.get(position).getUid();
		startActivity(new Intent(context,ControlAddActivity.class));
	}
	/**
	 * 取消所有设备的选中状态，只选中该位置的设备
	 * 
	 * @param positon
	 */
	private void setSelectedIr(int positon){
		for (WifiDevices wifiDevices : irDevices) {
			wifiDevices.isSelected=false;
		}
		irDevices.get(positon).isSelected=true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on each resume lets a device added through SmartConfigActivity appear when the
		// user returns.
		initData();
	}
	private void initData(){
		new AsyncTask<Void, Void, List<WifiDevices>>() {
			@Override
			protected List<WifiDevices> doInBackground(Void... params) {
				List<WifiDevices> devices = wifiDevicesDao.queryAllOutletsByType(application.getU_id(), "2");
				// Runs on the worker thread and re-marks the device whose uid equals the current
				// remoteControl's e_id, so the last chosen device shows as selected after a
				// reload.
				if(application.remoteControl!=null&&application.remoteControl.e_id!=null){
					for (WifiDevices wifiDevices : devices) {
						if(wifiDevices.getUid().equals(application.remoteControl.e_id))wifiDevices.isSelected=true;
					}
				}
				return devices;
			}
			@Override
			protected void onPostExecute(List<WifiDevices> result) {
				// A null result keeps the previous list; the adapter is created once, and later
				// loads only swap its data.
				if(result!=null){
					irDevices = result;
					if (selectIrAdapter!=null) selectIrAdapter.setIrData(result);
					else{
						selectIrAdapter=new SelectIrAdapter(context,irDevices);
						selectIrLv.setAdapter(selectIrAdapter);
					}
	
				}
			}
		}.execute();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}	
}
