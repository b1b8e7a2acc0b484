/*
 * Shows the air-conditioner timings stored locally for one device uid in a pull-to-refresh grid
 * and lets the user delete them on the device. Each resume reloads the list from UserDatabase in
 * an AsyncTask. Pulling to refresh asks ReadTablesAction to read table 6 from the device, and
 * deleting sends a delete-table request through TableManageAction. Both use the programSetAction
 * broadcast action, so every reply arrives in AirTimerManagerReceiver. The dbIrTiming field
 * carries the pending delete from the click listener to the receiver, which matches the reply's
 * uid against it and clears it when the request ends.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.core.TableManageAction;
import cc.miterio.bywioi.core.TableManager;
import cc.miterio.bywioi.ir.adapter.AirTimingAdapter;
import cc.miterio.bywioi.ir.bo.DBIrTiming;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.util.BroadcastUtil;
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
import cc.miterio.bywioi.wifioutlet.view.XGridView;
import cc.miterio.bywioi.wifioutlet.view.XListViewHeader;

import java.util.Date;
import java.util.List;

public class AirTimerManagerAcitivity extends BaseFragmentActivity{
	
	private XGridView airTimer_GV ;
	private XListViewHeader headerView;
	private Context context;
	private UserDatabase database;
	private List<DBIrTiming> timmings_list;
	private TableManageAction tableAction;
	private AirTimingAdapter airTimingAdapter;
	private PopupWindow progress_popup;
	/**
	 * Holds the bytes of the most recent delete request built by DeleteAirTimerListener; being
	 * static, it is shared by every instance of this activity.
	 */
	private static byte[] currentCmd;
	private ReadTablesAction readTablesAction;
	/**
	 * The timing whose delete is pending. A new delete tap overwrites it, and it is cleared on a
	 * status 0 or 8 reply, on a flag 260 broadcast without data, or when sending throws.
	 */
	private DBIrTiming dbIrTiming;
	private AirTimerManagerReceiver airTimerManagerReceiver;
	private MicroSmartApplication application;
	private String uid;
	
	private ImageView titleBack,titleMore;
	private TextView titleContent;
	
	@Override
	protected int getContentViewID() {
		return R.layout.air_timer_manager;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		this.context=this;
		AppManager.getAppManager().addActivity(this);
		database=new UserDatabase(context);
		airTimer_GV=(XGridView) getView(R.id.airTimer_GV);
		tableAction=new TableManageAction(context);
		readTablesAction=new ReadTablesAction(context);
		application=MicroSmartApplication.getInstance();
		// May be null or empty; the "more" button then does nothing, and the database query runs
		// with that value.
		uid=getIntent().getStringExtra("uid");
		
		titleBack=(ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AirTimerManagerAcitivity.this.finish();
			}
		});
		titleContent=(TextView) findViewById(R.id.title_content);
		titleContent.setText(R.string.condition_timing);
		titleMore=(ImageView) findViewById(R.id.title_more);
		titleMore.setImageResource(R.drawable.airtimermanage_icon);
		titleMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The draft timing carries timing number -1, the given uid, the current user and
				// utype 1, and is handed to AirTimerActivity with the current user-control id as a
				// string.
				if (uid!=null&&!uid.equals("")) {
					Intent intent=new Intent(context, AirTimerActivity.class);
					DBIrTiming dbIrTiming=new DBIrTiming();
					dbIrTiming.setTimmingNo(-1);
					dbIrTiming.setUid(uid);
					dbIrTiming.setUsername(application.getU_id());
					dbIrTiming.setUtype(1);  //设置utype的值是1，代表空调设置定时
					intent.putExtra("AirTiming", dbIrTiming);
					intent.putExtra("air_control_id", application.getNowUsercontrol().id+"");
					startActivity(intent);
				}
			}
		});
		
		airTimer_GV.setXListViewListener(new CountDownListner());
		airTimer_GV.setPullRefreshEnable(true);
		airTimer_GV.setRefreshTime(getMyRefreshTime());
		
		// Every item is first deselected, so at most one item is marked selected after a long
		// press.
		airTimer_GV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (int i = 0; i < timmings_list.size(); i++) {
					timmings_list.get(i).isSelected=false;
				}
				timmings_list.get(position).isSelected=true;
				airTimingAdapter.notifyDataSetChanged();
				return true;
			}
		});
		// A plain tap can only clear a selection and never sets one.
		airTimer_GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (timmings_list.get(position).isSelected) {
					timmings_list.get(position).isSelected=false;
				}
				airTimingAdapter.notifyDataSetChanged();
			}
		});
		headerView=(XListViewHeader) findViewById(R.id.xGridViewHead);
		headerView.addView(airTimer_GV.getView());
		
		// The receiver is non-null here only if initView runs again on the same instance;
		// unregistering first prevents a second registration.
		if (airTimerManagerReceiver!=null) {
			BroadcastUtil.unregisterBroadcast(airTimerManagerReceiver, context);
			airTimerManagerReceiver=null;
		}
		airTimerManagerReceiver = new AirTimerManagerReceiver();
		// Uses the same action string that is passed to readTablesAction.read and
		// tableAction.tableManage, so their replies reach this receiver.
		BroadcastUtil.recBroadcast(airTimerManagerReceiver, context, Constant.programSetAction);
	}
	@Override
	protected void onDestroy() {
		if (airTimerManagerReceiver!=null) {
			BroadcastUtil.unregisterBroadcast(airTimerManagerReceiver, context);
			airTimerManagerReceiver=null;
		}
		super.onDestroy();
	}
	/**
	 * 获取刷新的时间
	 * @return 返回刷新的时间
	 */
	private String getMyRefreshTime() {
		// Reads the time the handler last saved under AirTimingRefreshTime in the "wiwo"
		// preferences. Before the first save, the firstRefresh string resource is used; the method
		// returns this stored string.
		SharedPreferences sp=context.getSharedPreferences("wiwo", MODE_PRIVATE);
		String time=sp.getString("AirTimingRefreshTime",context.getResources().getString(R.string.firstRefresh));
		long t=DateUtil.dateStrToMillisecond(time)/1000;
		long c=System.currentTimeMillis()/1000;
		long temp = c - t;
		Resources res=context.getResources();
		String retTime = "";
		if (temp < 60) {
			retTime = res.getString(R.string.secondAgo);
		}else if (temp < 3600) {
			retTime = temp/60+res.getString(R.string.minuteAgo);
		}else if (temp < 24 * 3600) {
			retTime = temp/3600+res.getString(R.string.hourAgo);
		}else if (temp < 48*3600) {
			retTime = temp/(3600*24)+res.getString(R.string.dayAgo);
		}
		retTime = time;
		return retTime;
	} 
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes a timing added in AirTimerActivity appear when the user
		// returns.
		initData();	
	}
	private void initData() {
		// The query runs off the main thread and onPostExecute runs on it. A null result leaves
		// the current list and adapter unchanged.
		AsyncTask<Void, Void, List<DBIrTiming>> task =new AsyncTask<Void, Void, List<DBIrTiming>>() {
			@Override
			protected List<DBIrTiming> doInBackground(Void... params) {
			  
				//这里的utype等于1之后，就可以查询出空调的设置定时
				return database.queryAirTimmingsByType(uid, 1, MicroSmartApplication.getInstance().getU_id());
			}
			@Override
			protected void onPostExecute(List<DBIrTiming> result) {
				if (result!=null) {
					timmings_list=result;
					// The first non-null result creates the adapter and binds
					// DeleteAirTimerListener to it. Later results only replace the adapter's data.
					if (airTimingAdapter!=null) {
						airTimingAdapter.setData(result);
					}else{
						airTimingAdapter=new AirTimingAdapter(context, timmings_list, new DeleteAirTimerListener());
						airTimer_GV.setAdapter(airTimingAdapter);
					}		
				}
			}
		};
		task.execute();
	}
	/**
	 * 红外线接收到的广播
	 *
	 */
	private class AirTimerManagerReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both values default to -1 when the extra is absent, so such broadcasts match no
			// branch.
			int flag=intent.getIntExtra("flag", -1);
			int event=intent.getIntExtra("event", -1);
			byte[] receData=intent.getByteArrayExtra("receData");
			// For flag 13, every event ends the refresh through handler message 1 after 500 ms.
			// Event 255 also reloads the list from the database first.
			if (flag==13) {
				switch (event) {
				case 11:
					handler.sendEmptyMessageDelayed(1, 500);
					break;
				case 255:
					initData();
					handler.sendEmptyMessageDelayed(1, 500);
					break;
				default:
					handler.sendEmptyMessageDelayed(1, 500);
					break;
				}
			}else if (flag==260) {
				if(receData!=null){
					// Bytes 4 and 5 must read 't' and 'm'. The uid is then hex-encoded with
					// bytesToHexString(receData, 6, 12), and the status is byte 22, read unsigned
					// through & 0xFF.
					char first=(char) (receData[4] & 0xFF);
					char second = (char) (receData[5] & 0xFF);
					if (first=='t'&&second=='m') {
						String retUid=StringUtil.bytesToHexString(receData,6, 12).trim();
						int retStatus=receData[22] & 0xFF;
						// Only a reply whose uid equals the pending timing's uid is handled.
						// Statuses other than 0 and 8 leave the popup showing and the pending
						// timing set.
						if (dbIrTiming!=null) {
							String uid=dbIrTiming.getUid();
							if (retUid.equals(uid)) {
								if(retStatus==0){
									// The local row is deleted by uid, timing number and user
									// before the list is reloaded, so the reload no longer
									// contains it.
									database.delIrTimmings(retUid, dbIrTiming.getTimmingNo(), MicroSmartApplication.getInstance().getU_id());
									PopupWindowUtil.disPopup(progress_popup);
									ToastUtil.showToast(context,R.string.deleteTimingSuccess);
									initData();
									dbIrTiming=null;
								}else if(retStatus==8){
									PopupWindowUtil.disPopup(progress_popup);
									ToastUtil.showToast(context,R.string.ir_not_line);
									dbIrTiming=null;
								}
							}
						}
					}
				}else{
					// A flag 260 broadcast without data cancels the pending delete and closes the
					// progress popup.
					dbIrTiming=null;
					PopupWindowUtil.disPopup(progress_popup);
					ToastUtil.show(context, R.string.operationFailed,Toast.LENGTH_SHORT);
				}
			}
		}
	}
	/**
	 * 用来接收刷新的消息
	 */
	
	Handler handler = new Handler() {

		// Any message stops the refresh animation. The current time is then saved with a
		// synchronous commit before getMyRefreshTime reads it, so the header shows the new value.
		@Override
		public void handleMessage(Message msg) {
			airTimer_GV.stopRefresh();
			SharedPreferences sp=context.getSharedPreferences("wiwo", MODE_PRIVATE);
			SharedPreferences.Editor editor=sp.edit();
			editor.putString("AirTimingRefreshTime", DateUtil.timeToStr(new Date()));
			editor.commit();
			airTimer_GV.setRefreshTime(getMyRefreshTime());
		}
	};	
	private class CountDownListner implements XGridView.IXListViewListener{

		/**
		 * Only sends the read request. The refresh indicator stops only when a flag 13 broadcast
		 * reaches the receiver.
		 */
		@Override
		public void onRefresh() {
			    //表格6代表空调定时表
				int[] tableNos={6};
				 readTablesAction.read(tableNos, uid, Constant.programSetAction);
		}

		/**
		 * Left empty because only pull-to-refresh is handled.
		 */
		@Override
		public void onLoadMore() {
		}
	}
	/**
	 * 
	 * 删除空调定时
	 *
	 */
	class DeleteAirTimerListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The adapter supplies the timing as the clicked view's tag. It is stored in the field
			// so the receiver can match the device's reply.
			dbIrTiming=(DBIrTiming)v.getTag();
			String uid=dbIrTiming.getUid();
			// If no device matches the uid for the current user, the click does nothing further
			// and the timing stays stored as pending.
			WifiDevices wifiDevice=new WifiDevicesDao(context).queryOutletByUid(uid, MicroSmartApplication.getInstance().getU_id());
			if(wifiDevice!=null){
				int netStatus = WifiUtil.checkNet(context);
				// Both the -1 and 2 results stop before any popup appears; the 2 result gets the
				// modifyCountdownNotWifi message.
				if (netStatus==-1) {
					ToastUtil.showToast(context, R.string.net_not_connect);
					LogUtil.e(context, R.string.net_not_connect);
					return;
				}else if (netStatus==2) {
					ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
					LogUtil.e(context, R.string.not_wifi);
					return;
				}
				try {
					VibratorUtil vibratorUtil =new VibratorUtil();
					vibratorUtil.setVirbrator(context);
					View progress_view = LayoutInflater.from(AirTimerManagerAcitivity.this).inflate(R.layout.progress_popup, null);
					// A popup that is still showing is dismissed before being replaced, so only
					// one progress overlay is visible at a time.
					if (progress_popup != null && progress_popup.isShowing()) {
						PopupWindowUtil.disPopup(progress_popup);
						progress_popup = null;
					}
					// Passing -1 for both dimensions equals MATCH_PARENT, so the overlay covers
					// the window.
					progress_popup = new PopupWindow(progress_view, -1, -1);
					PopupWindowUtil.initPopup(progress_popup, AirTimerManagerAcitivity.this);
					progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
					TableManager tableManager =new TableManager();
					// The request is built from the pending timing's number, the table name for
					// table 6 and the device uid. Its reply comes back as a flag 260 broadcast.
					currentCmd=tableManager.getDeleteTableReq(2, dbIrTiming.getTimmingNo(), TableUtil.getTableNameByTableNo(6), uid);
					tableAction.tableManage(currentCmd, wifiDevice, Constant.programSetAction, 6, true, 4);
				} catch (Exception e) {
					// If building or sending fails, the popup closes and the pending timing is
					// cleared, so a later reply is not matched to it.
					if (progress_popup != null && progress_popup.isShowing()) {
						PopupWindowUtil.disPopup(progress_popup);
						progress_popup = null;
					}
					dbIrTiming=null;
					ToastUtil.showToast(context, R.string.operationFailed);
					e.printStackTrace();
				}
			}
		}
		
	}

}
