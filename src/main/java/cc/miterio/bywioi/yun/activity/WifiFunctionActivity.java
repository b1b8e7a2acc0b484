/*
 * Shows the settings screen for one device passed in the intent extra "wifiDevice", where the user
 * can open password editing or toggle a switch. initView sets the switch from the stored YunSet ap
 * value. A tap sends a control frame through mdAction, tagged with Constant.WifiFunctionActivity,
 * and shows a progress popup. MyReceiver listens on that same tag, so it gets the reply: it
 * dismisses the popup and, on success, flips the switch and writes the new ap back through
 * yunSetDao. Failures and network events show a message in the outline panel instead.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.core.MDBase;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.bo.YunSet;
import cc.miterio.bywioi.yun.dao.YunSetDao;

/**
 * 云多功能设置
 */
public class WifiFunctionActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private Context context;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private LinearLayout editpass;
	private WifiDevices wifiDevice;
	private PopupWindow popupWindow;
	private MDAction mdAction;
	private YunSetDao yunSetDao;
	private TextView error_tips;
	private LinearLayout outline;
	private ImageView wifi_control;
	private MyReceiver myReceiver;
	/**
	 * statues mirrors the switch image: 1 goes with kaiguan1 and 0 with kaiguan2. onClick picks
	 * the command from it, and the receiver flips it.
	 */
	private int statues = 0;
	/**
	 * The value written back to YunSet after a confirmed toggle: 1 when statues becomes 1, and 2
	 * when it becomes 0.
	 */
	private int ap = 0;

	@Override
	protected int getContentViewID() {
		return R.layout.wififunction;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		AppManager.getAppManager().addActivity(this);
		initlayout();
		mdAction = new MDAction(context,2 );
		yunSetDao = new YunSetDao(context);
		wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
		// The old receiver is unregistered before a new one is made, so that only one receiver
		// listens for this tag if initView runs again.
		if (myReceiver != null) {
			BroadcastUtil.unregisterBroadcast(myReceiver, context);
			myReceiver = null;
		}
		myReceiver = new MyReceiver();
		// The tag matches the one passed to mdControl in onClick, which is how replies to commands
		// sent from here reach MyReceiver.
		BroadcastUtil.recBroadcast(myReceiver, context, Constant.WifiFunctionActivity);
		if (wifiDevice != null) {
			YunSet yunSet = yunSetDao.queryYunSetByUidAndName(
					wifiDevice.getUid(), wifiDevice.getUsername());
			// With no stored YunSet row this defaults to ap 1, so the screen starts with statues 1
			// and kaiguan1.
			int ap = 1;
			if (yunSet != null) {
				ap = yunSet.getAp();
			}
			if (ap == 1) {
				wifi_control.setImageResource(R.drawable.kaiguan1);
				statues = 1;
			} else {
				wifi_control.setImageResource(R.drawable.kaiguan2);
				statues = 0;
			}
		}
	}

	/**
	 * 加载页面控件
	 */
	private void initlayout() {
		error_tips = (TextView) findViewById(R.id.error_tips);
		outline = (LinearLayout) findViewById(R.id.outline);
		editpass = (LinearLayout) findViewById(R.id.editpass);
		editpass.setOnClickListener(this);
		wifi_control = (ImageView) findViewById(R.id.wifi_control);
		wifi_control.setOnClickListener(this);
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleName = (TextView) findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.wifi_repeat);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:// 返回
			finish();
			break;
		case R.id.editpass:// 修改 wifi 密码
			Intent intent = new Intent(context, EditWifiPassActivity.class);
			intent.putExtra("wifiDevice", wifiDevice);
			startActivity(intent);
			break;
		case R.id.wifi_control:// Wi-Fi repeat control
			// sessionId stays 0 unless SocketModel reports mode 2 for this device's uid, in which
			// case the application's session id is used.
			int sessionId = 0;
			if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			// The last argument picks the requested state. For example, stored ap 2 gives statues
			// 0, so a tap sends 1; a status-0 reply then sets statues 1 and saves ap 1.
			if (statues == 0) {
				byte[] md =MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId,3,1);
				mdAction.mdControl(md, wifiDevice, Constant.WifiFunctionActivity,true);
			} else {
				byte[] md =MDBase.getsetyunduoControl(wifiDevice.getUid(), sessionId,3,2);
				mdAction.mdControl(md, wifiDevice, Constant.WifiFunctionActivity,true);
			}
			// The full-screen progress popup stays up until MyReceiver gets a flag 1012 broadcast,
			// with or without data.
			View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
			popupWindow = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(popupWindow, context);
			popupWindow.showAtLocation(progress_view, Gravity.CENTER,0, 0);
			break;
		default:
			break;
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		/* 销毁广播接收器 */
		BroadcastUtil.unregisterBroadcast(myReceiver, context);
		AppManager.getAppManager().finishActivity(this);
	}
	
	
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to -1, which matches none of the branches below.
			int event = intent.getIntExtra("event", -1);
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			// Broadcasts with any other flag are ignored, and the popup stays shown.
			if (flag == 1012) {// 广播发送标识
				if (receData != null) {
					PopupWindowUtil.disPopup(popupWindow);
					// The status is the unsigned byte at offset 22 of the reply. Status 0 flips
					// the switch and saves ap, 8 and 1 show an error text, and any other value
					// only dismisses the popup.
					int status = (receData[22]&0xff);
					if(status == 0){
						outline.setVisibility(View.GONE);
						if (statues == 1) {
							wifi_control.setImageResource(R.drawable.kaiguan2);
							statues = 0;
							ap = 2;
						} else {
							wifi_control.setImageResource(R.drawable.kaiguan1);
							statues = 1;
							ap = 1;
						}
						// The new ap is saved under this device's username and uid, and the
						// returned count decides which toast appears.
						int number = yunSetDao.updYunSetAp(
								wifiDevice.getUsername(), wifiDevice.getUid(),
								ap);
						if (number == 0) {
							ToastUtil.showToast(context, R.string.successful);
						} else {
							ToastUtil.showToast(context, R.string.fail);
						}
					
					}else if(status == 8){
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
					}else if(status == 1){
						error_tips.setText(R.string.irCodeSendFail);
						outline.setVisibility(View.VISIBLE);
					}
					
					
				}else{
					// With no reply data, the event code decides the outcome: 1001 and 1002 show a
					// message in the outline panel, 1000 hides it, and 1015 shows a toast. The
					// switch and statues are left as they were.
					PopupWindowUtil.disPopup(popupWindow);
					if (event == 1001) {// 网络异常
						error_tips.setText(R.string.check_wifi);
						outline.setVisibility(View.VISIBLE);
					}
					if(event == 1000){
						outline.setVisibility(View.GONE);
					}
					if (event == 1002) {
						error_tips.setText(R.string.outline);
						outline.setVisibility(View.VISIBLE);
					}
					if (event == 1015) {//指令失败
						ToastUtil.showToast(context, R.string.failSet);
					}
				}

			}
		}
	}
}
