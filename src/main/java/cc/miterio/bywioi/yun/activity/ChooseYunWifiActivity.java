/*
 * Asks for the password of the access point in the "scanResult" extra, joins it, and opens the
 * device config screen. The "type" extra picks the wording: 2 gives Bamboo text, anything else
 * gives YunDuo text. Pressing sure shows a full-screen progress popup and calls isConnect.
 * isConnect moves on at once if that network is already connected; otherwise it connects with a
 * cipher taken from the capabilities and checks the network 8 seconds later. onDestroy cancels
 * that pending check and broadcasts flag 1 to "AddYunduoWifiActivity" so the list screen re-marks
 * the connected network.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.bamboo.activity.BamConfigActivity;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.yun.util.WifiAdmin;
import cc.miterio.bywioi.yun.util.WifiConnect;

public class ChooseYunWifiActivity extends BaseFragmentActivity implements View.OnClickListener {
	private Context context;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private ScanResult scanResult;
	private TextView textView;
	private EditText password;
	private TextView sure;
	private TextView cancel;
	private WifiAdmin mWifiAdmin;
	private PopupWindow popupWindow;
	/**
	 * Comes from the "type" extra and is -1 when absent; 2 selects Bamboo text and
	 * BamConfigActivity, 1 selects YunduoConfigActivity after a fresh join.
	 */
	private int Type=0;
	private TextView wifi_abstruct;
	/**
	 * Created on the main thread and holds the delayed network check, so onDestroy can cancel it.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected int getContentViewID() {
		return R.layout.chooseyunwifi;
	}

	@ Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		// initLayout reads its SSID, so the calling screen must always supply this extra.
		scanResult = getIntent().getParcelableExtra("scanResult");
		Type=getIntent().getIntExtra("type", -1);
		mWifiAdmin = new WifiAdmin(this);
		initLayout();
	}

	public void initLayout() {
		wifi_abstruct=(TextView) findViewById(R.id.wifi_abstruct);
		if(Type==2){
			wifi_abstruct.setText(R.string.bam_abstruct);
		}else{
			wifi_abstruct.setText(R.string.wifi_abstruct);
		}
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		if(Type==2){
			ivTitleName.setText(R.string.bamConfig);
		}else{
			ivTitleName.setText(R.string.yunduoConfig);
		}
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.wifiname);
		textView.setText(scanResult.SSID);
		password = (EditText) findViewById(R.id.password);
		sure = (TextView) findViewById(R.id.sure);
		sure.setOnClickListener(this);
		cancel = (TextView) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure:
			View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
			// Covers the whole screen while connecting; every path through isConnect dismisses it.
			popupWindow = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(popupWindow, context);
			popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
			final String descOri = scanResult.capabilities;
			if (descOri.toUpperCase().contains("WPA-PSK")) {
			}
			if (descOri.toUpperCase().contains("WPA2-PSK")) {
			}
			if (descOri.toUpperCase().contains("WPA-PSK")
					&& descOri.toUpperCase().contains("WPA2-PSK")) {
			}
			isConnect(scanResult);
			break;
		case R.id.ivTitleBtnLeft:
			finish();
			break;
		case R.id.cancel:
			finish();
			break;
		}
	}

	private void isConnect(ScanResult result) {
		if (mWifiAdmin.isConnect(scanResult)) {
			ToastUtil.showToast(context, R.string.connectWifi);
			PopupWindowUtil.disPopup(popupWindow);
			// When already connected, Type 2 opens BamConfigActivity and any other Type opens
			// YunduoConfigActivity, with both extras passed either way.
			Intent intent = new Intent(context, Type == 2 ? BamConfigActivity.class : YunduoConfigActivity.class);
			intent.putExtra("style", 1);
			intent.putExtra("TYPE", 1);
			startActivity(intent);
			finish();
		} else {
			WifiConnect.WifiCipherType type;
			// Checked in this order, so anything containing "WPA", WPA2 included, is treated as
			// WPA. For example "[WPA2-PSK-CCMP][ESS]" gives WIFICIPHER_WPA, "[WEP][ESS]" gives WEP
			// and "[ESS]" gives no password.
			if (scanResult.capabilities.toUpperCase().contains("WPA")) {
				type = WifiConnect.WifiCipherType.WIFICIPHER_WPA;
			} else if (scanResult.capabilities.toUpperCase().contains("WEP")) {
				type = WifiConnect.WifiCipherType.WIFICIPHER_WEP;
			} else {
				type = WifiConnect.WifiCipherType.WIFICIPHER_NOPASS;
			}
			// A new WifiAdmin makes the connect call; the field instance is only used for the
			// isConnect check above.
			WifiAdmin mWifiAdmin = new WifiAdmin(context);
			boolean bRet = mWifiAdmin.connect(scanResult.SSID, password
					.getText().toString().trim(), type);
			if (bRet) {
				// give the connection time to come up before checking it
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						PopupWindowUtil.disPopup(popupWindow);
						// Any result other than 1 from WifiUtil.checkNet ends the screen with the
						// wifi_unconnect toast.
						if (WifiUtil.checkNet(context) != 1) {
							ToastUtil.showToast(context, R.string.wifi_unconnect);
							finish();
						} else {
							// If Type is neither 1 nor 2, the popup is dismissed and the screen
							// stays open.
							if(Type==1){
								Intent intent = new Intent(context,YunduoConfigActivity.class);
								intent.putExtra("style", 1);
								startActivity(intent);
								finish();
							}else{
								if(Type==2){
									Intent intent = new Intent(context,BamConfigActivity.class);
									intent.putExtra("style", 1);
									intent.putExtra("TYPE", 1);
									startActivity(intent);
									finish();
								}
							}
						}
					}
				}, 8000);
			} else {
				// When connect returns false, the popup is dismissed and the screen closes with no
				// toast.
				PopupWindowUtil.disPopup(popupWindow);
				finish();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending 8-second check so it cannot start an activity after this one is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		// Received by AddYunduoWifiActivity's MyReceiver, which re-runs chooseWifi on flag 1.
		Intent intent = new Intent("AddYunduoWifiActivity");
		intent.putExtra("flag", 1);
		BroadcastUtil.sendBroadcast(context, intent);
		AppManager.getAppManager().finishActivity(this);
	}
}
