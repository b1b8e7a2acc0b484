/*
 * Lists the scanned Wi-Fi networks whose SSID contains "IPCAMAP", preselects the one the phone is
 * connected to and lets the user go on to KaUrlEditActivity. onCreate fills listValue through
 * WifiAdmin, builds the adapter on it, marks the connected entry and starts a thread that posts
 * REFRESH_CONN every ten seconds. MyHandler answers that message by rescanning and resetting the
 * adapter data. Tapping a network without WPA/WPA2 PSK tries to connect to it, and MyReceiver
 * reruns the preselection when it gets flag 1.
 */
package cc.miterio.bywioi.tutk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.yun.activity.adapter.YunWifiListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddKaWifiActivity extends Activity implements OnClickListener{
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private LinearLayout nexttype;
	private ListView listView;
	private cc.miterio.bywioi.yun.util.WifiAdmin mWifiAdmin;
	private List<ScanResult> list=new ArrayList<ScanResult>();
	private List<ScanResult> listValue=new ArrayList<ScanResult>();
	private YunWifiListAdapter adapter ;
	private Context context;
	private int choose=-1;
	private int chooseCurrent=-1;
	private LinearLayout unFindWifi;
	private int position=-1;
	private LinearLayout progressbar;
	private MyReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kawifilist);
		context=this;
		receiver=new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, "AddKaWifiActivity");
		progressbar=(LinearLayout)findViewById(R.id.progressbar);
		// initData must run before initView because the adapter is built on the already filled
		// listValue, and chooseWifi needs the adapter.
		initData();
		initView();
		chooseWifi();
		refreshWifiStatusOnTime();
		number=adapter.getSeleSize();
	}
	//已连接的默认选中
	private void chooseWifi(){
		// Each connected entry replaces the selection, so if several matched, the last one stays
		// selected and in chooseCurrent.
		if(listValue.size()!=0){
			for (int i = 0; i < listValue.size(); i++) {
				ScanResult wifi=listValue.get(i);
				if(mWifiAdmin.isConnect(wifi)){
					chooseCurrent=i;
					adapter.removeOtherSe(i);
				}
			}
		}
	}
	
	private void initData(){
		unFindWifi=(LinearLayout)findViewById(R.id.unFindWifi);
		mWifiAdmin=new cc.miterio.bywioi.yun.util.WifiAdmin(this);
		getWifiListInfo();
	}
	@SuppressWarnings("deprecation")
	private void initView(){
		nexttype=(LinearLayout)findViewById(R.id.nexttype);
		nexttype.setOnClickListener(AddKaWifiActivity.this);
		ivTitleName=(TextView)findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.New_Camera);
		ivTitleBtnLeft=(ImageButton)findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(AddKaWifiActivity.this);
		listView=(ListView)findViewById(R.id.wifies);
		adapter = new YunWifiListAdapter(AddKaWifiActivity.this, listValue);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				adapter.removeOtherSe(pos);
				adapter.notifyDataSetChanged();
				choose=pos;
				ScanResult scanResult = listValue.get(choose);
				String description = "";
				String descOri = scanResult.capabilities;
				// Capabilities are matched by substring, e.g. "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]"
				// ends as "WPA/WPA2" and "[WPA2-PSK-CCMP][ESS]" as "WPA2".
				if (descOri.toUpperCase().contains("WPA-PSK")) {
					description = "WPA";
				}
				if (descOri.toUpperCase().contains("WPA2-PSK")) {
					description = "WPA2";
				}
				if (descOri.toUpperCase().contains("WPA-PSK")
						&& descOri.toUpperCase().contains("WPA2-PSK")) {
					description = "WPA/WPA2";
				}
				// Only networks with no WPA/WPA2 PSK are connected here and remembered in
				// position; secured ones are just marked selected.
				if(description.equals("")){
					isConnectSelf(scanResult);
					position=pos;
				}
			}
		});
	}
	private void isConnectSelf(ScanResult scanResult){
		if(mWifiAdmin.isConnect(scanResult)){
			progressbar.setVisibility(View.GONE);
			Toast.makeText(context, R.string.connectWifi, Toast.LENGTH_SHORT).show();
		}else{
			// The connect result is taken at once; the progress bar then stays for eight seconds
			// before the outcome is shown.
			final boolean iswifi=mWifiAdmin.connectSpecificAP(scanResult);
			progressbar.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable(){
			    @Override
			    public void run() {
			    	progressbar.setVisibility(View.GONE);
			    	if(iswifi){
			    		Toast.makeText(AddKaWifiActivity.this, R.string.connectSucc, Toast.LENGTH_SHORT).show();
			    	}else{
			    		Toast.makeText(AddKaWifiActivity.this, R.string.connectFail, Toast.LENGTH_SHORT).show();
			    	}
			    }
			 }, 8000);
		}
		
	}
	private int number=0;
	private Handler mHandler = new MyHandler(this);
	private static  final int REFRESH_CONN = 100;  //刷新WiFi列表消息
	/**
	 * Holds the activity through a WeakReference so queued refresh messages do not keep a strong
	 * reference to it.
	 */
	private static class MyHandler  extends Handler {  
        private WeakReference<AddKaWifiActivity> reference;  
  
        public MyHandler(AddKaWifiActivity activity) {  
            reference = new WeakReference<AddKaWifiActivity>(activity);  
        }  
  
        @Override  
        public void handleMessage(Message msg) {  
        	AddKaWifiActivity activity = reference.get();  
            switch (msg.what) {  
            	case REFRESH_CONN:
            		// Cleared first because getWifiListInfo appends to listValue without clearing
            		// it.
            		activity.listValue.clear();
            		activity.getWifiListInfo();
            		
            		activity.adapter.setDatas(activity.listValue);
					activity.adapter.notifyDataSetChanged();
            		break;
            }  
            super.handleMessage(msg);  
        }
    }
	
	protected boolean isUpdate=true;
	/**
	 * 定时刷新WiFi列表
	 */
	private void refreshWifiStatusOnTime(){
		new Thread(){
        	 @Override
        	 public void run() {
        		// Checked only between ten-second sleeps, so after onDestroy the thread can still
        		// post one more refresh.
        		while(isUpdate){
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mHandler.sendEmptyMessage(REFRESH_CONN);
        		}
			}
        }.start();
	}
	
	/**
	 * 获取手机扫描到的摄像头WIFI
	 */
	private void getWifiListInfo() {
		mWifiAdmin.startScan();
		List<ScanResult> tmpList = mWifiAdmin.getWifiList();
		if(tmpList!=null){
			list=tmpList;
			for (int i = 0; i < list.size(); i++) {
				ScanResult s=list.get(i);
				// Only camera access points go to listValue; list keeps the full scan result.
				if(s.SSID.contains("IPCAMAP")){
					listValue.add(list.get(i));
				}
			}
			if(listValue.size()==0){
				unFindWifi.setVisibility(View.VISIBLE);
			}else{
				unFindWifi.setVisibility(View.GONE);
			}
		}else{
			// With no scan results both lists are emptied and unFindWifi keeps its previous
			// visibility.
			list.clear();
			listValue.clear();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the refresh loop after its current sleep.
		isUpdate=false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivTitleBtnLeft:
				finish();
				break;
			case R.id.nexttype:
				number=adapter.getSeleSize();
				if(number==0){
					Toast.makeText(context, R.string.chooseWifi, Toast.LENGTH_SHORT).show();
				}else{
					// The next screen opens when the selected item is the connected entry or the
					// last open network tapped; any other selection does nothing.
					if(adapter.isItemSelected(chooseCurrent)){
						Intent intent=new Intent(context, KaUrlEditActivity.class);
						startActivity(intent);
					}else if(adapter.isItemSelected(position)){
						Intent intent=new Intent(context, KaUrlEditActivity.class);
						startActivity(intent);
					}
				}
				break;
		}
	}
	
	/**
	 * 重新选中已连接WiFi的广播
	 *
	 */
	private class MyReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any flag other than 1, including a missing extra (-1), is ignored.
			int flag = intent.getIntExtra("flag", -1);
			if(flag==1){
				chooseWifi();
			}
		}
		
	}
}
