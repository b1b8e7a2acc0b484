/*
 * Lists nearby access points whose SSID contains "YunDuo" (type 1) or "Bamboo" (type 2) and leads
 * the user to that device's config screen. A scan fills listValue, which YunWifiListAdapter shows,
 * and a background thread makes the main-thread handler clear and rescan that list every 10
 * seconds. Tapping an open network joins it at once. The next button opens the config screen when
 * the selected row is the connected or just-joined network, and otherwise opens
 * ChooseYunWifiActivity for a password. When that screen is destroyed it broadcasts flag 1, and
 * MyReceiver re-runs chooseWifi to mark the now-connected network.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.bamboo.activity.BamConfigActivity;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.yun.activity.adapter.YunWifiListAdapter;
import cc.miterio.bywioi.yun.util.WifiAdmin;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AddYunduoWifiActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Context context;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private WifiAdmin mWifiAdmin;
	/**
	 * list keeps the raw scan result, while listValue keeps only the filtered entries; listValue
	 * is the same list object the adapter was built with.
	 */
	private List<ScanResult> list = new ArrayList<ScanResult>();
	private List<ScanResult> listValue = new ArrayList<ScanResult>();
	private LinearLayout unFindWifi;
	private ListView listView;
	private YunWifiListAdapter adapter;
	private static final int REFRESH_CONN = 100;
	private static final int REFRESH = 101;
	/**
	 * Row indexes, each -1 until set: choose is the last tapped row, chooseCurrent a row
	 * chooseWifi found connected, and position an open network tapped and joined.
	 */
	private int choose = -1;
	private int chooseCurrent = -1;
	private int position=-1;
	private int number = 0;
	private TextView wifitip;
	private LinearLayout nexttype;
	private MyReceiver receiver;
	/**
	 * With a value other than 1 or 2 every scan result is filtered out, so the list stays empty
	 * and unFindWifi shows.
	 */
	private int type = 0;
	/**
	 * Created during construction on the main thread; it holds the activity only through a
	 * WeakReference so queued refresh messages do not hold a strong reference to it.
	 */
	private Handler mHandler = new MyHandler(AddYunduoWifiActivity.this);
	protected boolean isUpdate = true;

	@Override
	protected int getContentViewID() {
		return R.layout.yunwifilist;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		type = getIntent().getIntExtra("type", -1);
		AppManager.getAppManager().addActivity(this);
		receiver = new MyReceiver();
		BroadcastUtil.recBroadcast(receiver, context, "AddYunduoWifiActivity");
		// initData must run first: its scan fills listValue, initView hands that list to the
		// adapter, and chooseWifi needs both.
		initData();
		initView();
		chooseWifi();
		refreshWifiStatusOnTime();
		number = adapter.getSeleSize();
	}

	private void chooseWifi() {
		if (listValue.size() == 0) {
			return;
		}
		// If several entries report connected, the last one wins, because each match overwrites
		// chooseCurrent and removeOtherSe keeps only the newest selection.
		for (int i = 0; i < listValue.size(); i++) {
			ScanResult result = listValue.get(i);
			if (mWifiAdmin.isConnect(result)) {
				chooseCurrent = i;
				adapter.removeOtherSe(i);
			}
		}

	}

	private void initData() {
		unFindWifi = (LinearLayout) findViewById(R.id.unFindWifi);
		mWifiAdmin = new WifiAdmin(this);
		getWifiListInfo();
	}

	private void initView() {
		nexttype = (LinearLayout) findViewById(R.id.nexttype);
		nexttype.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		wifitip = (TextView) findViewById(R.id.wifitip);
		if (type == 2) {
			ivTitleName.setText(R.string.bamConfig);
			wifitip.setText(R.string.unfindbamwifi);
		} else {
			ivTitleName.setText(R.string.yunduoConfig);
			wifitip.setText(R.string.unfindyunwifi);
		}
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.wifies);
		adapter = new YunWifiListAdapter(AddYunduoWifiActivity.this, listValue);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Keeps only the tapped row selected before the security label is derived from
				// capabilities.
				adapter.removeOtherSe(position);
				adapter.notifyDataSetChanged();
				choose = position;
				ScanResult scanResult = listValue.get(choose);
				String desc = "";
				final String descOri = scanResult.capabilities;
				if (descOri.toUpperCase().contains("WPA-PSK")) {
					desc = "WPA";
				}
				// For example "[WPA2-PSK-CCMP][ESS]" gives WPA2 and a string with both markers
				// gives WPA/WPA2; capabilities without either marker, WEP ones included, leave
				// desc empty.
				if (descOri.toUpperCase().contains("WPA2-PSK")) {
					desc = "WPA2";
				}
				if (descOri.toUpperCase().contains("WPA-PSK")
						&& descOri.toUpperCase().contains("WPA2-PSK")) {
					desc = "WPA/WPA2";
				}
				// open networks are connected to directly
				if (desc.equals("")) {
					isConnectSelf(scanResult);
					// Only recorded for networks joined here, so onClick can tell that this row is
					// already connected.
					AddYunduoWifiActivity.this.position=position;
				}
			}
		});
	}

	private void isConnectSelf(ScanResult scanResult) {
		if (mWifiAdmin.isConnect(scanResult)) {
			ToastUtil.showToast(context, R.string.connectWifi);
		} else {
			boolean iswifi = mWifiAdmin.connectSpecificAP(scanResult);
			try {
				// Called from the item click listener, so this sleep blocks the main thread for
				// one second before the result toast.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (iswifi) {
				ToastUtil.showToast(context, R.string.connectSucc);
			} else {
				ToastUtil.showToast(context, R.string.connectFail);
			}
		}
	}

	private void refreshWifiStatusOnTime() {
		new Thread() {
			public void run() {
				// This runs until onDestroy clears isUpdate. Every 10 s REFRESH_CONN empties and
				// refills listValue on the main thread.
				while (isUpdate) {
					try {
						sleep(10 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// isUpdate is checked only before each sleep, so one more refresh message can
					// still be sent after onDestroy clears it.
					mHandler.sendEmptyMessage(REFRESH_CONN);
				}
			}
		}.start();
	}

	private static class MyHandler extends Handler {
		private WeakReference<AddYunduoWifiActivity> reference;

		public MyHandler(AddYunduoWifiActivity activity) {
			reference = new WeakReference<AddYunduoWifiActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			AddYunduoWifiActivity activity = reference.get();
			switch (msg.what) {
			case REFRESH_CONN:
				// Cleared first because getWifiListInfo only appends to listValue.
				activity.listValue.clear();
				activity.getWifiListInfo();
				activity.adapter.setDatas(activity.listValue);
				activity.adapter.notifyDataSetChanged();
				break;
			case REFRESH:
				// Drops the adapter's selection before this screen is left, so the list is
				// unselected on return.
				activity.adapter.removeselected();
				activity.adapter.notifyDataSetChanged();
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Appends matches to listValue without clearing it, so callers clear it first. When
	 * getWifiList returns null, both lists are emptied and unFindWifi keeps its previous
	 * visibility.
	 */
	private void getWifiListInfo() {
		mWifiAdmin.startScan();
		List<ScanResult> tmpList = mWifiAdmin.getWifiList();
		if (tmpList != null) {
			list = tmpList;
			for (int i = 0; i < list.size(); i++) {
				ScanResult scanResult = list.get(i);
				if (type == 1) {
					if (scanResult.SSID.contains("YunDuo")) {
						listValue.add(list.get(i));
					}
				} else {
					if (type == 2) {
						if (scanResult.SSID.contains("Bamboo")) {
							listValue.add(list.get(i));
						}
					}
				}
			}
			if (listValue.size() == 0) {
				unFindWifi.setVisibility(View.VISIBLE);
			} else {
				unFindWifi.setVisibility(View.GONE);
			}
		} else {
			list.clear();
			listValue.clear();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the refresh thread's loop.
		isUpdate=false;
		BroadcastUtil.unregisterBroadcast(receiver, context);
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.nexttype:
			// Re-read here because the user can change the selection after initView stored the
			// first count.
			number = adapter.getSeleSize();
			if (number == 0) {
				ToastUtil.showToast(context, R.string.chooseWifi);
			} else {
				// A selected row that is already connected goes straight to the config screen; any
				// other selected row needs a password first.
				if (adapter.isItemSelected(chooseCurrent)
						|| adapter.isItemSelected(position)) {
					mHandler.sendEmptyMessage(REFRESH);
					if (type == 1) {
						Intent intent = new Intent(context, YunduoConfigActivity.class);
						intent.putExtra("style", 1);
						startActivity(intent);
					} else if (type == 2) {
						Intent intent = new Intent(context, BamConfigActivity.class);
						intent.putExtra("style", 1);
						intent.putExtra("TYPE", 1);
						startActivity(intent);
					}
				} else {
					if (!adapter.isItemSelected(chooseCurrent)
							&& !adapter.isItemSelected(position)) {
						mHandler.sendEmptyMessage(REFRESH);
						// Guards against a periodic rescan leaving fewer rows than the tapped
						// index.
						if (listValue.size() > choose) {
							Intent intent = new Intent(context,ChooseYunWifiActivity.class);
							ScanResult scanResult = listValue.get(choose);
							intent.putExtra("scanResult", scanResult);
							intent.putExtra("type", type);
							startActivity(intent);
						}
					}
				}
			}
			break;
		}
	}

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// ChooseYunWifiActivity sends flag 1 from its onDestroy; other values are ignored.
			int flag = intent.getIntExtra("flag", -1);
			if (flag == 1) {
				chooseWifi();
			}
		}
	}
}
