/*
 * Shows a pull-to-refresh list of programme reminders and IR timer entries for the remote control
 * currently selected in the application, and lets the user send a channel number or delete an
 * entry. Entries are read from the local user database on a background task and placed in a list
 * that the adapter shares. Channel sends and IR timer deletions go out through device actions.
 * Their results come back as broadcasts on one action, handled by the inner receiver, which also
 * reloads the list after a table read. One handler both ends pull refresh and spaces out IR sends,
 * so onDestroy clears it together with the receiver.
 */
package cc.miterio.bywioi.ir.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.IrAction;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.core.TableManageAction;
import cc.miterio.bywioi.core.TableManager;
import cc.miterio.bywioi.ir.adapter.ProgramTimingAdapter;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.bo.ProgramManagerItem;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.TableUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgramManagerFragment extends Fragment{

	private Context context;
	
	private View mView;
	
	private UserDatabase userDB;
	private WifiDevicesDao wifiDevicesDao;
	
	/**
	 * Taken from the application in onCreateView; when it is null, initData loads nothing and the
	 * list stays empty.
	 */
	private DBUserRemoteControl remoteControl;
	
	private PopupWindow popupWindow;
	private PopupWindow progress_popup;
	
	private XListView xListView;
	private ProgramTimingAdapter adapter;
	/**
	 * Both lists are assigned on the background thread in initData and are only read there to
	 * build the combined list.
	 */
	private List<ProgramManagerItem> programTimings;
	private List<ProgramManagerItem> irTimings;
	
	/**
	 * The same list object is handed to the adapter, so removing an entry here and calling
	 * notifyDataSetChanged updates the screen directly.
	 */
	private List<ProgramManagerItem> managerItems = new ArrayList<ProgramManagerItem>();
	
	/**
	 * The bound device id of the remote control (its e_id), used to look up the Wi-Fi device and
	 * as the target of IR sends and table reads.
	 */
	private String uid;
	private WifiDevices irWifiDevice;
	private IrTVOrTVBoxProgramControlReceiver irTVOrTVBoxProgramControlReceiver;
	private IrAction irAction;
	private byte[] currentIrAirCtrlCmd;
	/**
	 * Prefix of the database key for a digit button: "31010" for a TV remote (type "01") and
	 * "31020" for a TV box (type "03").
	 */
	private String irkeyValue;
	
	private TableManageAction tableAction;
	private ReadTablesAction readTablesAction;
	private static byte[] currentCmd;
	/**
	 * Holds the entry whose deletion is pending, so the flag 260 broadcast can match the device's
	 * reply against it.
	 */
	private ProgramManagerItem item;
	private MicroSmartApplication application;
	
	  /**
	   * 下提刷新查询时间
	   */
	  Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	      // Messages reach here 500 ms after a refresh finishes or fails; the current time is
	      // saved so the next refresh label can show it.
	      xListView.stopRefresh();
	      SharedPreferences sp = context.getSharedPreferences("wiwo", Context.MODE_PRIVATE);
	      SharedPreferences.Editor editor = sp.edit();
	      editor.putString("IrTimingRefreshTime", DateUtil.timeToStr(new Date()));
	      editor.commit();
	      xListView.setRefreshTime(getMyRefreshTime());
	    }
	  }
	;

	public static ProgramManagerFragment newInstance(String s) {
		ProgramManagerFragment newFragment = new ProgramManagerFragment();
	        Bundle bundle = new Bundle();
	        // Stored under the argument key "fragment".
	        bundle.putString("fragment", s);
	        newFragment.setArguments(bundle);
	        return newFragment;
	    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.program_manager, null);
		application =  MicroSmartApplication.getInstance();
		context =  getActivity();
		
		userDB = new UserDatabase(context);
		wifiDevicesDao = new WifiDevicesDao(context);
		
		xListView = (XListView) mView.findViewById(R.id.xListView);
		xListView.setXListViewListener(new CountDownListner());
		xListView.setPullRefreshEnable(true);
		xListView.setRefreshTime(getMyRefreshTime());
		
		// Unregistering any existing receiver first means a recreated view never leaves two
		// receivers listening on the same action.
		if (irTVOrTVBoxProgramControlReceiver != null) {// 注销广播	
			BroadcastUtil.unregisterBroadcast(
					irTVOrTVBoxProgramControlReceiver, context);
			irTVOrTVBoxProgramControlReceiver = null;
		}
		// 载入广播
		irTVOrTVBoxProgramControlReceiver = new IrTVOrTVBoxProgramControlReceiver();
		BroadcastUtil.recBroadcast(irTVOrTVBoxProgramControlReceiver, context,
				Constant.irTvOrTvBoxProgramManagerCtrlAction);
		irAction = new IrAction(context, 1);
		tableAction = new TableManageAction(context);
		readTablesAction = new ReadTablesAction(context);

		remoteControl = application.getNowUsercontrol();
		if (remoteControl != null) {
			uid = remoteControl.e_id;
			irWifiDevice = wifiDevicesDao.queryOutletByUid(uid, MicroSmartApplication.getInstance().getU_id());
			if (remoteControl.type.equals("01")) {// tv
				irkeyValue = "31010";
			} else if (remoteControl.type.equals("03")) {// tvbox
				irkeyValue = "31020";
			}
		}
		
		initData();
		return mView;
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}
	

	/**
	 * Rebuilds the list from the database on every call, including after each table-read broadcast
	 * with event 255.
	 */
	private void initData() {
		if (remoteControl == null) {
			return;
		}

		// The worker thread builds a new list, with programme reminders first and then IR timings.
		// managerItems is replaced on the UI thread, and the adapter is given that same list.
		new AsyncTask<Void, Void, List<ProgramManagerItem>>() {

			@Override
			protected List<ProgramManagerItem> doInBackground(Void... params) {

				programTimings = userDB.queryClockHintsById(remoteControl.id + "");
				irTimings = userDB.queryTvTimmingByUid(uid,0,application.getU_id());
				List<ProgramManagerItem> items = new ArrayList<ProgramManagerItem>();
				items.addAll(programTimings);
				items.addAll(irTimings);

				return items;
			}

			@Override
			protected void onPostExecute(List<ProgramManagerItem> result) {
				// Created only on the first load; later loads pass the new list to setData so the
				// existing adapter and its listeners are reused.
				if (result != null) {
					managerItems = result;
					if (adapter != null) {
						adapter.setData(result);
					} else {
						adapter = new ProgramTimingAdapter(getActivity(),
								managerItems, remoteControl.id+"",new SwitchChannelListener(), new DeleteListener());
						xListView.setAdapter(adapter);
					}

				}
			}

		}.execute();
	}
	
	  /**
	   * 获取刷新时间
	   * @return 刷新时间
	   */
	  private String getMyRefreshTime() {
	    // Returns the stored time string from the "wiwo" preferences, or the firstRefresh resource
	    // text when no refresh has been saved yet.
	    SharedPreferences sp = context.getSharedPreferences("wiwo", Context.MODE_PRIVATE);
	    String time = sp.getString("IrTimingRefreshTime", context.getResources().getString(R.string.firstRefresh));
	    long t = DateUtil.dateStrToMillisecond(time) / 1000;
	    long c = System.currentTimeMillis() / 1000;
	    final long temp = c - t;
	    final Resources res = context.getResources();
	    StringBuilder sb = new StringBuilder();
	    if (temp < 60) {
	      sb.append(res.getString(R.string.secondAgo));
	    } else if (temp < 60 * 60) {
	      sb.append(temp / 60).append(res.getString(R.string.minuteAgo));
	    } else if (temp < 60 * 60 * 24) {
	      sb.append(temp / 3600).append(res.getString(R.string.hourAgo));
	    } else if (temp < 60 * 60 * 24 * 2) {
	      sb.append(temp / 86400).append(res.getString(R.string.dayAgo));
	    }
	    return time;
	  }
	  


	/**
	 * Sends a channel number one digit at a time. For channel "12" on a TV remote, the keys
	 * "310101" and "310102" are looked up for this remote and user.
	 */
	private class SwitchChannelListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if ("1".equals(remoteControl.isVibrator)) {
				VibratorUtil vibrator = new VibratorUtil();
				vibrator.setVirbrator(getActivity());
			}
			
			// Without a bound device there is nowhere to send the codes, so the user is told and
			// nothing is queued.
			if (remoteControl.e_id == null || remoteControl.e_id.length() <= 0) {
				ToastUtil.show(context,getString(R.string.no_binding), 0);
				return;
			}
			DBIrChannelNo channelNo = (DBIrChannelNo) v.getTag();
			if (channelNo !=null) {
				String channel_No=channelNo.channel_no; 
				List<DBIrCode> dbIrCodes = new ArrayList<DBIrCode>();
				List<String> noIrCodes = new ArrayList<String>();
				dbIrCodes.clear();
				noIrCodes.clear();
				for (int i = 0; i < channel_No.length(); i++) {
					//红外要发送的码值  先拼装码值
					String combinedCode =  irkeyValue + channel_No.charAt(i);
					//根据ID 和码值查询数据库
					DBIrCode dbIrCode = userDB
							.queryInfraRed(remoteControl.id + "", combinedCode,MicroSmartApplication.getInstance().getU_id());
					if (dbIrCode == null) {
						noIrCodes.add(channel_No.charAt(i) + "");//存入为匹配的按键
					}
					// A null result is still added so the indexes keep matching the digits, but
					// any null causes the check below to stop the send.
					dbIrCodes.add(dbIrCode);
				}
				//提示没有匹配红外码的按键
				if (noIrCodes != null && noIrCodes.size() > 0) {
					String btnName = "按键";
					for (int i = 0; i < noIrCodes.size(); i++) {
						btnName = btnName + noIrCodes.get(i) + "、";
					}
					btnName = btnName.substring(0,
							btnName.lastIndexOf("、"));
					ToastUtil.show(context, btnName
									+ "未匹配红外码,请转到遥控界面,长按按钮进行学习", 1);
					return;
				}
				// The delay is i * 600 ms, so three digits go out at 0, 600 and 1200 ms. Each run
				// builds its command from the session id, uid and that digit's stored IR value.
				if (dbIrCodes.size() > 0) {
					for (int i = 0; i < dbIrCodes.size(); i++) {
						final DBIrCode dbIrCode = dbIrCodes.get(i);
						// 逐个发送码值，每次间隔600ms; posted to the UI thread's queue rather than
						// slept on it.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								currentIrAirCtrlCmd = CmdUtil.getIrControlCmd(
										 MicroSmartApplication
												.getInstance().getSessionId(), uid,
												dbIrCode.ir_value);
								irAction.irControl(currentIrAirCtrlCmd, irWifiDevice,
										Constant.irTvOrTvBoxProgramManagerCtrlAction, true,4);
							}
						}, i * 600);
					}
				}
				
			}else{
				ToastUtil.show(context, "频道不存在", 0);
				return;
			}

			
	}

	}
	
	  /**
	   * 下提监听
	   */
	  private class CountDownListner implements XListView.IXListViewListener {
	    @Override
	    public void onRefresh() {
	      // With a bound device, table 6 is read from it and the reply arrives as a flag 13
	      // broadcast. Otherwise the refresh is simply ended after 500 ms.
	      if (uid != null && !uid.equals("")) {
	        int tableNos[] = {6};
	        readTablesAction.read(tableNos, uid, Constant.irTvOrTvBoxProgramManagerCtrlAction);
	      } else {
	        handler.sendEmptyMessageDelayed(1, 500);
	      }
	    }

	    @Override
	    public void onLoadMore() {}
	  }
	  
	  private class DeleteListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				ProgramManagerItem contentItem = (ProgramManagerItem) v.getTag();
				showAddLikeDialog(contentItem);
				
			}
			
		}
	  
	  /**
	   * Asks for confirmation before removing an entry. Type "01" is a programme reminder and is
	   * removed from the database at once; any other type is an IR timer, which must be deleted on
	   * the device first.
	   */
	  private void showAddLikeDialog(final ProgramManagerItem contentItem){
		  // Any confirmation popup already showing is dismissed first, so only one is open at a
		  // time.
		  if (popupWindow!=null&&popupWindow.isShowing()) {
			  popupWindow.dismiss();
			  popupWindow = null;
		}
		  View popView = LayoutInflater.from(context).inflate(R.layout.dialog_add_like,null);
		  popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		  PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.color.transparent));
		  TextView txtTitle = (TextView)popView.findViewById(R.id.dialog_title);
		  if (contentItem.getType().equals("01")) {//节目提醒
			  txtTitle.setText(R.string.cancel_reminder);
			}else{//删除遥控红外定时
				txtTitle.setText(R.string.cancel_cut);
			}
		  Button btnOk = (Button)popView.findViewById(R.id.dialog_ok);
		  Button btnCancel = (Button)popView.findViewById(R.id.dialog_cancel);
		  
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					
					if (contentItem.getType().equals("01")) {//取消计划
						userDB.cancelProgramHint(contentItem.getProgramId(), contentItem.getTime(), contentItem.getIr_device_id());
						// The reminder is removed from the same list the adapter shows, so no
						// reload is needed.
						managerItems.remove(contentItem);
						adapter.notifyDataSetChanged();
					}else{//删除遥控红外定时
						deleteTimmer(contentItem);
					}		
				}
			});
			
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		  popupWindow.showAtLocation(popView,  Gravity.CENTER, 0, 0);
	  }
	  
	  
	  
		
		/**
		 * Sends a delete request for one IR timer to the device that owns it and leaves a progress
		 * popup up until the flag 260 broadcast answers.
		 */
		private void deleteTimmer(ProgramManagerItem contentItem) {
			String uid = contentItem.getIr_uid();
			// This uid is the entry's own device id and hides the fragment's field. If no device
			// is found for it, the method returns without any message.
			WifiDevices wifiDevice = new WifiDevicesDao(context).queryOutletByUid(uid,MicroSmartApplication.getInstance().getU_id());
			if(wifiDevice!=null){
				// A status of -1 means no network and 2 means not on Wi-Fi; either one stops the
				// request before anything is sent.
				int netStatus = WifiUtil.checkNet(context);
				if (netStatus == -1) {
					ToastUtil.showToast(context, R.string.net_not_connect);
					LogUtil.e(context, R.string.net_not_connect);
					return;
				} else if (netStatus == 2) {
					ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
					LogUtil.e(context, R.string.not_wifi);
					return;
				} 
			}else{
				return;
			}

			try {
						VibratorUtil vibratorUtil = new VibratorUtil();
						vibratorUtil.setVirbrator(context);
						if (progress_popup != null && progress_popup.isShowing()) {
							PopupWindowUtil.disPopup(progress_popup);
							progress_popup = null;
						}
						View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup,null);
						progress_popup = null;
						progress_popup = new PopupWindow(progress_view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
						PopupWindowUtil.initPopup(progress_popup, context);
						progress_popup.showAtLocation(progress_view,Gravity.CENTER, 0, 0);

						TableManager tableManager = new TableManager();
						// Stored before the request goes out so the receiver can match the reply
						// and remove this same entry.
						item = contentItem;
						// Builds a delete request for this timer number in table 6 of the owning
						// device, then sends it with the same broadcast action the receiver
						// listens on.
						currentCmd = tableManager.getDeleteTableReq(2,contentItem.getTimmerNo(),TableUtil.getTableNameByTableNo(6),wifiDevice.getUid());

						tableAction.tableManage(currentCmd, wifiDevice,	Constant.irTvOrTvBoxProgramManagerCtrlAction,6, true,4);
					} catch (Exception e) {
						// A failure while building or sending the request closes the progress
						// popup and shows a failure message.
						PopupWindowUtil.disPopup(progress_popup);
						ToastUtil.show(context, R.string.operationFailed,	0);
						e.printStackTrace();
					}
		}

		
		private class IrTVOrTVBoxProgramControlReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each broadcast carries a flag that picks the branch, an event, and the raw reply
				// bytes, which may be null.
				int flag = intent.getIntExtra("flag", -1);
				int event = intent.getIntExtra("event", -1);
				byte[] receData = intent.getByteArrayExtra("receData");
				// Table-read replies always end the pull refresh after 500 ms; only event 255 also
				// reloads the list from the database.
				if (flag == 13) {// 读表回执广播
					switch (event) {
					case 11:
						handler.sendEmptyMessageDelayed(1, 500);
						break;
					case 255:// 返回表信息广播
						initData();
						handler.sendEmptyMessageDelayed(1, 500);
						break;
					default:
						handler.sendEmptyMessageDelayed(1, 500);
						break;
					}
				}else if ( flag == 1005) { //返回发送码值结果广播
					if (receData != null) {
						// Bytes 4 and 5 must be 'i' and 'c', and the device id in the reply must
						// match this remote's e_id, before status byte 22 is used. Status 1 means
						// the send failed, 8 means the device is offline, and any other status
						// shows nothing.
						char check1 = (char) (receData[4] & 0xff);
						char check2 = (char) (receData[5] & 0xff);
						if (check1 == 'i' && check2 == 'c') {
							int status = receData[22] & 0xff;
							String uid = StringUtil.bytesToHexString(receData, 6, 12).trim();
							if(uid!=null && !"".equals(uid) &&uid.equals(remoteControl.e_id)){
								switch(status){								
								case 1:	//发送失败	
									ToastUtil.showToast(context, R.string.irCodeSendFail);
									break;
								case 8:
									ToastUtil.showToast(context, R.string.ir_not_line);
									break;
								}
							}
						}
					} else { // 无回执数据，提示超时
						// No reply data counts as a timeout.
						ToastUtil.showToast(context, R.string.connect_timeout);
					}
				}else if(flag == 260){//定时删除返回结果
					if (receData!= null) {
						char  check1= (char) (receData[4]& 0xff);
						char  check2= (char) (receData[5]& 0xff);
						// Bytes 4 and 5 must be 't' and 'm' and the reply's device id must equal
						// the pending item's uid. Status 0 deletes the timer from the local
						// database and from the list; status 8 reports the device offline. Both
						// close the progress popup.
						if (check1=='t'&&check2=='m'){
							String retUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
							int retStatus =  receData[22]& 0xff;
							if(item != null){
								String uid = item.getIr_uid();
								if(retUid.equals(uid)){
									switch (retStatus) {
									case 0://成功
										userDB.delIrTimmings(retUid,item.getTimmerNo(),MicroSmartApplication.getInstance().getU_id());
										managerItems.remove(item);
										adapter.notifyDataSetChanged();
										PopupWindowUtil.disPopup(progress_popup);
										ToastUtil.showToast(context, R.string.deleteTimingSuccess);
										break;
									case 8:
										PopupWindowUtil.disPopup(progress_popup);
										ToastUtil.showToast(context, R.string.ir_not_line);
										break;
									}
								}
							}							
						}
					}else{
						// A reply with no data closes the progress popup and reports failure.
						PopupWindowUtil.disPopup(progress_popup);
						ToastUtil.show(context, R.string.operationFailed,0);
					}
				}
			}
		}
			@Override
			public void onDestroy() {
				super.onDestroy();
				// Removing every callback and message drops IR digit sends still waiting and
				// pending refresh messages, so none runs after the fragment is gone.
				handler.removeCallbacksAndMessages(null);
				if (irAction != null) {
					irAction = null;
				}
				if (irTVOrTVBoxProgramControlReceiver != null) {// 注销广播	
					BroadcastUtil.unregisterBroadcast(irTVOrTVBoxProgramControlReceiver, context);
					irTVOrTVBoxProgramControlReceiver = null;
				}
			}

}
