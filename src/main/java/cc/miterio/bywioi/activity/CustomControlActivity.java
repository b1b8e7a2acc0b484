/*
 * Shows the custom infrared buttons of the current remote in a grid and sends the tapped button's
 * stored code through IrAction. On each resume the buttons are reloaded from the user database,
 * with a "new button" entry added at the end. A tap on that last cell opens the add screen. A tap
 * on any other cell builds a command from the session id, the remote's e_id and the button code,
 * sends it, and shows a full-screen progress popup. A receiver on Constant.irCtrlAction takes the
 * reply, schedules the popup's dismissal through the handler and toasts some failure statuses.
 * When the remote has no e_id, taps and long presses ask the user to bind it instead.
 */
package cc.miterio.bywioi.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.IrAction;
import cc.miterio.bywioi.ir.activity.ControlModifyActivity;
import cc.miterio.bywioi.ir.activity.CustomControlAddItemActivity;
import cc.miterio.bywioi.ir.adapter.CustomControlFragmentAdapter;
import cc.miterio.bywioi.ir.bo.DBCustomContrl;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 红外自定义控制
 * 
 */
public class CustomControlActivity extends BaseFragmentActivity {
	private ImageView titleBack;// 标题栏的控件
	private UserDatabase database;
	private TextView titleContent;
	private Context context;
	private GridView customControl_btn_gv;
	/**
	 * Buttons shown in the grid; once loaded, its last element is always the add entry appended in
	 * initData.
	 */
	private List<DBCustomContrl> customContrl = null;
	/**
	 * Holds the add entry, which is the last element of the loaded list.
	 */
	private DBCustomContrl dbCustomContrl;
	private ImageView titleMore;
	private ScreenInfo screenInfo;// 获得屏幕的高度和宽度
	private DBUserRemoteControl remoteControl;
	private WifiDevicesDao devicesDao;
	/**
	 * Set only when a background load finishes, so it is null for taps made before the first load
	 * completes.
	 */
	private WifiDevices wifiDevices;
	private IrCtrlDefinedControlReceiver irCtrlDefinedControlReceiver;
	private IrAction irAction;
	private byte[] currentIrAirCtrlCmd;
	private PopupWindow progress_popup;
	/**
	 * Used as the Message.what value that tells the handler to dismiss the progress popup.
	 */
	private static int dimissPopview = 5;
	/**
	 * Delay in milliseconds between a reply arriving and the popup being dismissed.
	 */
	private static int dimissPopviewTime = 500;
	private MicroSmartApplication application;
	private CustomControlFragmentAdapter customControlAddItemAdapter;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		context = this;
		AppManager.getAppManager().addActivity(this);
		screenInfo = new ScreenInfo((Activity) context);
		database = new UserDatabase(context);
		devicesDao = new WifiDevicesDao(context);
		application = MicroSmartApplication.getInstance();
		// Title, e_id, id and vibration setting are all read from this object, so the application
		// must hold a current control before this screen opens.
		remoteControl = application.getNowUsercontrol();
		irAction = new IrAction(context, 1);
		titleBack = (ImageView) this.getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) this.getView(R.id.title_content);
		titleContent.setText(remoteControl.name); // 设置标题栏的名字
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setImageResource(R.drawable.zz);
		titleMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserDatabase db = new UserDatabase(context);
				// Re-reads the control by uuid so the edit screen gets the stored record rather
				// than the in-memory one.
				DBUserRemoteControl dbUserRemoteControl = db.queryDBUserRemoteControlByUUID(remoteControl.uuid, MicroSmartApplication.getInstance().getU_id());
				// 修改红外控制，关联插座
				Intent socketintent = new Intent(context, ControlModifyActivity.class);
				socketintent.putExtra("control", dbUserRemoteControl);
				startActivity(socketintent);
			}
		});

		customControl_btn_gv = (GridView) this.getView(R.id.customControl_btn_gv);
		// Spacing scales with screen width using integer division, for example 1080 / 32 = 33 px.
		customControl_btn_gv.setHorizontalSpacing(screenInfo.getWidth()/32);
		customControl_btn_gv.setVerticalSpacing(screenInfo.getWidth()/32);
		customControl_btn_gv.setPadding(0, screenInfo.getWidth()/32, 0, 0);
		customContrl = new ArrayList<DBCustomContrl>();
		customControl_btn_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Vibrates only when the remote's setting is the string "1".
				if ("1".equals(remoteControl.isVibrator)) {
					VibratorUtil vibratorUtil = new VibratorUtil();
					vibratorUtil.setVirbrator(context);
				}
				// Without a bound device nothing is sent; the user is prompted to bind one first.
				if (remoteControl.e_id == null || remoteControl.e_id.equals("")) {
					bindingIr();
				} else {
					// 添加按钮
					if (position == customContrl.size()-1) {
						// Reached when the tap is on the last cell, the add entry; with 3 saved
						// buttons the list size is 4, so position 3 opens the add screen.
						Intent intent = new Intent(context, CustomControlAddItemActivity.class);
						intent.putExtra("irdefined", (Serializable) customContrl.get(position));
						startActivity(intent);
					} else {
						// A button with a null or empty code only shows a toast and sends nothing.
						if (customContrl.get(position).getRemote()==null||customContrl.get(position).getRemote().length()<=0) {
							ToastUtil.show(context, getString(R.string.no_infrared),0);
						}else{
							currentIrAirCtrlCmd = CmdUtil.getIrControlCmd(MicroSmartApplication.getInstance().getSessionId(), remoteControl.e_id, customContrl.get(position).getRemote());
						irAction.irControl(currentIrAirCtrlCmd, wifiDevices,Constant.irCtrlAction, true, 4);
						// A new popup is created only when none is showing, so repeated taps do
						// not stack popups.
						if (progress_popup == null || !progress_popup.isShowing()) {
							progress_popup = null;
							View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
							progress_popup = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
							PopupWindowUtil.initPopup(progress_popup, context);
							progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
						}
						}
					}
				}
			}
		});
		//长按修改添加的按钮
		customControl_btn_gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (remoteControl.e_id == null || remoteControl.e_id.equals("")) {
					bindingIr();
				} else {
					// 添加按钮
					if (position != customContrl.size()-1) {
						// Reached for every cell except the last, which opens the existing button
						// for editing; the add entry does not react to a long press.
						Intent intent = new Intent(context, CustomControlAddItemActivity.class);
						intent.putExtra("irdefined", (Serializable) customContrl.get(position));
						startActivity(intent);
					}
				}
				// Returning true consumes the long press so the normal click handler does not also
				// run.
				return true;
			}
		});
		
		// Drops any receiver left from an earlier call so only one is registered.
		if (irCtrlDefinedControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irCtrlDefinedControlReceiver, context);
			irCtrlDefinedControlReceiver = null;
		}
		irCtrlDefinedControlReceiver = new IrCtrlDefinedControlReceiver();
		BroadcastUtil.recBroadcast(irCtrlDefinedControlReceiver, context, Constant.irCtrlAction);
	}

	/**
	 * 绑定红外地控制
	 */
	private void bindingIr() {
		PromptPopUtil.getInstance().showPromptPop(context, getString(R.string.controlnoIrDevice_isBinding), getString(R.string.confirm), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the application as binding before the control editor opens, so that screen
				// can tell it was reached from here.
				PromptPopUtil.getInstance().dismissPop();
				// 去关联插座
				application.isBindingIr = true;
				Intent intent = new Intent(context, ControlModifyActivity.class);
				Bundle bundel = new Bundle();
				bundel.putSerializable("control", remoteControl);
				intent.putExtras(bundel);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here refreshes the grid after returning from the add or edit screens.
		initData(); //查询数据
	}

	/**
	 * 查询数据
	 */
	private void initData() {
		new AsyncTask<Void, Void, List<DBCustomContrl>>() {
			// Carries the device from the background thread to onPostExecute, where it is copied
			// to the activity field on the UI thread.
			private WifiDevices loadedDevices;

			@Override
			protected List<DBCustomContrl> doInBackground(Void... params) {
				loadedDevices = devicesDao.queryOutletByUid(remoteControl.e_id, application.getU_id());
				List<DBCustomContrl> loaded = database.queryAllIrDefinedByControl(String.valueOf(remoteControl.id), application.getU_id());
				// The add entry has id -1, the "new button" label and an empty code, and it is
				// always placed last.
				DBCustomContrl addItem = new DBCustomContrl(remoteControl.id + "", getString(R.string.new_button), "", application.getU_id());
				addItem.setId(-1);
				loaded.add(addItem);
				return loaded;
			}

			@Override
			protected void onPostExecute(List<DBCustomContrl> result) {
				wifiDevices = loadedDevices;
				if (result != null) {
					customContrl = result;
					dbCustomContrl = result.get(result.size() - 1);
					// The existing adapter is reused on later resumes, so the grid's adapter is
					// only set once.
					if (customControlAddItemAdapter != null) {
						customControlAddItemAdapter.setData(result);
					} else {
						customControlAddItemAdapter = new CustomControlFragmentAdapter(context, result);
						customControl_btn_gv.setAdapter(customControlAddItemAdapter);
					}
				}
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	private class IrCtrlDefinedControlReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras fall back to -1, which matches none of the checked values.
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			if (flag == 1005) {
				// Dismissal is scheduled for every 1005 reply, whether or not it carries data.
				handler.sendEmptyMessageDelayed(dimissPopview, dimissPopviewTime);
				if (receData != null) {
					// Only replies whose bytes 4 and 5 read 'i' and 'c' are parsed further.
					char char1 = (char) (receData[4] & 0xff);
					char char2 = (char) (receData[5] & 0xff);
					if (char1 == 'i' && char2 == 'c') {
						int status = receData[22] & 0xff;
						// Replies whose device id differs from this remote's e_id are ignored.
						String uid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						if (uid != null && !"".equals(uid) && uid.equals(remoteControl.e_id)) {
							// Status 0 shows nothing; 1 shows irCodeSendFail and 8 shows
							// ir_not_line; any other status is silent.
							if (status != 0) {
								if (status == 1) {
									ToastUtil.showToast(context, R.string.irCodeSendFail);
								} else if (status == 8) {
									ToastUtil.showToast(context, R.string.ir_not_line);
								}
							}
						}
					}
				} else {
					// With no reply data, event 1006 shows the connect_timeout toast.
					if (event == 1006) {
						ToastUtil.showToast(context, R.string.connect_timeout);
					}
					if (event == 1001 && progress_popup != null) {
						if (progress_popup.isShowing()) {

						}
					}
					if (event == 1000) {
						if (progress_popup != null) {
							if (progress_popup.isShowing()) {

							}
						}
					}
				}
			}
		}
	}

	/**
	 * 延时
	 */
	private Handler handler = new Handler() {
		// Closes the progress popup when the delayed dismiss message arrives, if the popup is
		// still showing.
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (msgWhat == dimissPopview) {
				if (progress_popup != null && progress_popup.isShowing()) {
					PopupWindowUtil.disPopup(progress_popup);
				}
			}
		};
	};

	@Override
	public void onDestroy() {
		// Unregisters the receiver and clears pending messages so a delayed dismiss cannot run
		// after the activity is gone.
		if (irCtrlDefinedControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irCtrlDefinedControlReceiver, context);
			irCtrlDefinedControlReceiver = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	@Override
	protected int getContentViewID() {
		return R.layout.customcontrol_additem;
	}

}
