/*
 * Lets the user reorder the stored channels of an IR remote by dragging, toggle each channel on or
 * off, and tap a channel to send its digits as IR codes. initView reads the intent and stored
 * channels through initData, binds them to a draggable list, and, when a TV provider is stored,
 * fetches more channels over HTTP and appends them to the same list. A drop gives the moved row a
 * new seq_no between its new neighbours and saves it. A broadcast receiver, registered in initView
 * and unregistered in onDestroy, reports the outcome of each IR send.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.IrAction;
import cc.miterio.bywioi.ir.adapter.ControlChannelListAdapter;
import cc.miterio.bywioi.ir.bo.ControlChannelSort;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBTvProvider;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.bo.ProviderChannelJson;
import cc.miterio.bywioi.ir.bo.ProviderChannelJsonItem;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.ir.widget.DragListView;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/***************************************************************
 * 功能简述:按照红外码编辑频道位置
 ***************************************************************/
public class ControlChannelListActivity extends BaseFragmentActivity implements DragListView.DropViewListener,View.OnClickListener{
    private Context                                 context;
    private MicroSmartApplication                   application;
    private ImageView                               titleBack, titleMore;
    private ProgressDialog                          proDialog;
    private TextView                                titleContent;
    private DragListView                            listview;
    private UserDatabase                            userDb;
    private ControlChannelListAdapter               adapter;
    // 遥控器的id
    private String                                  irDeviceID;
    /**
     * Read from the intent in initData and relied on by the receiver and the send listener to
     * match and address the device.
     */
    private DBUserRemoteControl                     irDevice;
    /**
     * Shared row list: database rows first, then rows appended from the network; drops and toggles
     * change its entries in place.
     */
    private List<DBIrChannelNo>                      channelNos;
    private List<ProviderChannelJsonItem>           providerChannels;
    private DBTvProvider                            tvProvider;
    private IrCtrlControlTextReceiver               irCtrlControlTextReceiver;
    private IrAction                                irAction;
    /* uid */
    private String                                  uid;
    /* 发送红外的命令 */
    private byte[]                                  currentIrAirCtrlCmd;
    private String                                  irkeyValue;
    private WifiDevices                             wifiDevices;
    private WifiDevicesDao                          devicesDao;
    /**
     * The network callback adds rows and then posts here, so the adapter refresh runs on the
     * thread that created this handler; any message triggers it.
     */
    private Handler handler=new Handler(){

    	@Override
    	public void handleMessage(Message msg) {
    		adapter.notifyDataSetChanged();
    	}
    	
    };
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        application = MicroSmartApplication.getInstance();
        context = this;
        userDb = new UserDatabase(context);
        devicesDao=new WifiDevicesDao(context);
        findView();
        // initData must run before the block below, because it is what sets irDevice from the
        // intent.
        initData();
        /* 接收红外状态返回的广播 */
        if (irCtrlControlTextReceiver != null) {
            BroadcastUtil.unregisterBroadcast(irCtrlControlTextReceiver, context);
            irCtrlControlTextReceiver = null;
        }
        irCtrlControlTextReceiver = new IrCtrlControlTextReceiver();
        BroadcastUtil.recBroadcast(irCtrlControlTextReceiver, context, Constant.irCtrlAction);
         /* 红外操作类 */
        irAction = new IrAction(context, 1);
        if (irDevice != null) {
            // uid and wifiDevices are only set when the remote has a non-empty e_id; sending is
            // refused otherwise.
            if (irDevice.e_id!=null&&irDevice.e_id.length()>0) {
				uid = irDevice.e_id;
				wifiDevices = devicesDao.queryOutletByUid(uid, MicroSmartApplication.getInstance().getU_id());
			}
            // irkeyValue stays null for any type other than "01" or "03".
            if (irDevice.type.equals("01")) {// TV
                irkeyValue = "31010";
            } else if (irDevice.type.equals("03")) {// set-top box
                irkeyValue = "31020";
            }
        }
    }

    private void findView() {
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setOnClickListener(this);
        titleContent = (TextView) findViewById(R.id.title_content);
        titleContent.setText(R.string.Channel_Editor);
        titleMore=(ImageView) findViewById(R.id.title_more);
        titleMore.setVisibility(View.INVISIBLE);
        listview = (DragListView) findViewById(R.id.controlchannel_lv);
    }

    private void initData() {
        Intent intent = getIntent();
        irDeviceID = intent.getStringExtra("controlID");
        irDevice = (DBUserRemoteControl) intent.getSerializableExtra("irDevice");
        channelNos = userDb.queryDBIrChannelNo(application.getU_id(), irDeviceID);
        /**sort**/
        if (channelNos != null && channelNos.size() > 0) {
            // Every row loaded from the database is flagged isSelected, which drop() requires
            // before it moves a row.
            for (int i = 0; i < channelNos.size(); i++) {
                channelNos.get(i).isSelected = true;
            }
            Collections.sort(channelNos, new ControlChannelSort());
        }
        adapter = new ControlChannelListAdapter(this, channelNos, true, new ControlCtrlTextListener(),new SelectOnclickListener());
        listview.setAdapter(adapter);
        listview.setDropViewListener(this);
        // Without a stored provider no request is made and only the stored channels are shown.
        tvProvider = userDb.queryTvProvider(irDeviceID, application.getU_id());
        /**没有对应的电视运营商，则不获取频道**/
        if (tvProvider != null) {
            /** 从网络实时获取全部频道 **/
            getNetWorkData(tvProvider.sup_id);
        }
    }
    /**
     * 从网络获取频道数据
     * 
     * @param providerId
     */
    private void getNetWorkData(String providerId) {
        // The dialog is created once and reused across requests; both callbacks dismiss it.
        if (proDialog == null) {
            proDialog = new ProgressDialog(this);
        }
        proDialog.setMessage(getString(R.string.inProcessOfGetData));
        proDialog.show();
        RequestParams params = new RequestParams("UTF-8");
        params.addQueryStringParameter("supId", providerId);
        // Sends the provider id together with a value derived from the channels already stored.
        params.addQueryStringParameter("controlChannels", Helper.getLikeChannel(channelNos));
        HttpRequest.getInstance().sendRequest(callBack, "http://api.example:8888/sup/getOtherTvChannelBySupId", params);
    }
    BaseRequestCallBack<ProviderChannelJson> callBack = new BaseRequestCallBack<ProviderChannelJson>(
            ProviderChannelJson.class) {

        @Override
        public void successCallBack(ProviderChannelJson result) {
            proDialog.dismiss();
            // An empty or null result adds nothing, but the handler message is still sent, so the
            // list refreshes either way.
            if (result != null && result.channel.size() > 0) {
                providerChannels = result.channel;
                for (int i = 0; i < providerChannels.size(); i++) {
                    // Network channels are built with fixed values plus the current user id and
                    // are appended after the stored ones.
                    DBIrChannelNo channelNo = new DBIrChannelNo(irDeviceID, providerChannels.get(i).channelId,
                            providerChannels.get(i).channelNo, providerChannels.get(i).channelName,
                            providerChannels.get(i).channelLogo, 10000, "0",
                            "0", 0, MicroSmartApplication
                                    .getInstance().getU_id());
                    channelNos.add(channelNo);
                }
            }
            handler.sendEmptyMessage(0);
        }

        @Override
        public void failureCallBack(String result) {
            proDialog.dismiss();
            ToastUtil.showToast(ControlChannelListActivity.this, getString(R.string.loadingDataFail));
        }

    };
    /**
     * 拖动到新的位置
     */
    @Override
    public void drop(int from, int to) {
        // Only rows with isSelected may be moved; a drop on any other row is ignored.
        if (channelNos.get(from).isSelected) {
            updateChannelLocation(from, to);
            // The list is sorted again after the moved row gets its new seq_no, so the row shows
            // up at its new place.
            Collections.sort(channelNos, new ControlChannelSort());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 调用更新频道位置方法，更新位置成功，并且更新当前频道的所在位置（item）
     * @param from
     * @param to
     */
    private void updateChannelLocation(int from, int to) {
        // Picks a seq_no for the dragged row that orders it just before the row now at index to,
        // then saves it.
        float orderNumber;
        if (to == 0) { // 拖到第一个
            // Both operands are ints, so the division truncates before the float is assigned. With
            // neighbours 10 and 20 the new value is 15; with 7 and 8 the rows from the drop position
            // on are moved up first, so it becomes 8. Dropping on top of a row with seq_no 5 gives 2.
            orderNumber = Math.min(channelNos.get(to).seq_no / 2, channelNos.get(to).seq_no - 1);
        } else {
            // seq_no belongs to the row at the target index, and seq_no2 to the row just above it.
            int seq_no = channelNos.get(to).seq_no;
            int seq_no2 = channelNos.get(to - 1).seq_no;
            // A gap below 2 leaves no whole number between the two values. All rows from the
            // target index down are raised so the gap becomes exactly 2. For example, with 10 and
            // 10 the amount is 2, seq_no becomes 12 and the midpoint is 11.
            if (seq_no - seq_no2 < 2) {
                shiftChannelsFrom(to, from, seq_no2 + 2 - seq_no);
                seq_no = seq_no2 + 2;
            }
            // Integer division rounds the midpoint down: 10 and 13 give 11.
            orderNumber = (seq_no + seq_no2) / 2;
        }
        DBIrChannelNo channel = channelNos.get(from);
        //把频道顺序seq_no存为int类型
        channel.seq_no=(int) orderNumber;
        // Only the moved row is written here; rows raised by shiftChannelsFrom were already saved
        // there.
        userDb.updateChannelNumberSort(orderNumber,channel.channel_id,channel.ir_device_id,application.getU_id());
    }

    /**
     * Adds amount to seq_no of every row from start to the end, except the row at index skip (the
     * dragged row), and saves each one.
     */
    private void shiftChannelsFrom(int start, int skip, int amount) {
        for (int i = start; i < channelNos.size(); i++) {
            if (i == skip) {
                continue;
            }
            DBIrChannelNo item = channelNos.get(i);
            item.seq_no += amount;
            userDb.updateChannelNumberSort(item.seq_no, item.channel_id, item.ir_device_id, application.getU_id());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_back:
            finish();
            break;
        default:
            break;
        }
    }
     /**
      * 发送控制频道信号
      */
    private class ControlCtrlTextListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Sending needs a bound device (non-empty e_id); otherwise only the no_binding toast
            // is shown.
            if (irDevice.e_id!=null&&irDevice.e_id.length()>0) {
                DBIrChannelNo dbIrChannelNo = (DBIrChannelNo) v.getTag();
                String channelNo = dbIrChannelNo.channel_no;
                ToastUtil.show(context, channelNo, 0);
                List<DBIrCode> dbIrCodes = new ArrayList<DBIrCode>();
                List<String> noIrCodes=new ArrayList<String>();
                dbIrCodes.clear();
                noIrCodes.clear();
                // 在红外码表中查询那几个数字否存在
                for (int i = 0; i < channelNo.length(); i++) {
                    // 键值前缀+频道数字，查询该遥控器下对应的红外码
                    String combinedCode = irkeyValue + channelNo.charAt(i);
                    DBIrCode dbIrCode = userDb.queryInfraRed(irDevice.id + "",combinedCode ,MicroSmartApplication.getInstance().getU_id());
                    if (dbIrCode == null) {
                       noIrCodes.add(String.valueOf(channelNo.charAt(i)));
                    }
                    // A null lookup is still added, but any missing digit stops all sending in the
                    // branch below.
                    dbIrCodes.add(dbIrCode);
                }
                /**判断可用的红外码和不可用的红外码*/
                if (noIrCodes!=null&&noIrCodes.size()>0) {
                    String btnName="按键";
                    for (int i = 0; i <noIrCodes.size() ; i++) {
                        btnName = btnName + noIrCodes.get(i) + "、";
                    }
                    btnName = btnName.substring(0, btnName.lastIndexOf("、"));   
                    ToastUtil.show(context, btnName + "未匹配红外码,请转到遥控界面,长按按钮进行学习", 1);
                    
                }else{
                    // An empty channel number yields no codes, so nothing is sent.
                    if (dbIrCodes.size() > 0) {
                        // The digits are sent in order, one command each, built from the session
                        // id, the device uid and that digit's stored IR value.
                        for (int i = 0; i < dbIrCodes.size(); i++) {
                            // 拼成命令
                            currentIrAirCtrlCmd = CmdUtil.getIrControlCmd(MicroSmartApplication.getInstance().getSessionId(), uid , dbIrCodes.get(i).ir_value);
                            // 发送红外命令
                            irAction.irControl(currentIrAirCtrlCmd, wifiDevices, Constant.irCtrlAction, true, 4);
                            /** 每发送一条红外命令后稍等片刻再发送下一条 **/
                            try {
                                // Pauses the calling thread 50 ms between sends so the commands go
                                // out one by one.
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                     
                    }
                    
                }
            } else {
                ToastUtil.show(context, getString(R.string.no_binding), 0);
            }
          
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The IR helper is dropped and the receiver unregistered, so no result broadcast reaches a
        // finished screen.
        if(irAction != null){
	        irAction = null;	        
        }
        if (irCtrlControlTextReceiver != null) {
            BroadcastUtil.unregisterBroadcast(irCtrlControlTextReceiver, context);
            irCtrlControlTextReceiver = null;
        }
    }
    /**
     * -- 接收红外回调
     */
    private class IrCtrlControlTextReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any flag other than 1005, or missing data, is reported as a connection timeout.
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            if (flag == 1005 && receData != null) {
            	// Bytes are masked to 0–255 before being compared with the characters 'i' and 'c',
            	// which mark a reply to an IR send.
            	int cmdFlag0 = receData[4] & 0x000000FF;
                int cmdFlag1 = receData[5] & 0x000000FF;
            	if (cmdFlag0 == 'i' && cmdFlag1 == 'c') {
                    // Byte 22 holds the result code. The uid is a trimmed hex string taken from
                    // the reply bytes starting at offset 6. Replies for another device are
                    // ignored.
                    int respCode = receData[22] & 0x000000FF;
                    String uid = StringUtil.bytesToHexString(receData, 6, 12).trim();
                    if (uid != null && !"".equals(uid) && uid.equals(irDevice.e_id)) {
                        // Code 0 means success and stays silent; 1 and 8 each get a toast; any
                        // other code is ignored.
                        if (respCode==0) {
                          //发送成功
                            return;
                        }else if (respCode==1) {
                            //发送失败
                            ToastUtil.showToast(context, R.string.irCodeSendFail);
                        }else if (respCode==8) {
                            ToastUtil.showToast(context, R.string.ir_not_line);
                        }
                    }	                        	
            	}
            } else {
            	ToastUtil.showToast(context, R.string.connect_timeout);
            }
        }
    }
    /**
     * 功能：设置频道可用或不可用
     */
    private class SelectOnclickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			 DBIrChannelNo channel= (DBIrChannelNo) v.getTag();
	            // Any value other than 1 becomes 1, so repeated taps alternate between 1 and 0;
	            // each change is saved and shown at once.
	            if (channel.pitch_on == 1) {
	                channel.pitch_on = 0;
	            } else {
	                channel.pitch_on = 1;
	            }
	            userDb.saveOrUpdateDBIrChannelNo(channel);
	            adapter.notifyDataSetChanged();
		}
    }
    @Override
	protected int getContentViewID() {
		
		// Layout resource id that the base activity uses for this screen.
		return R.layout.control_channel_list;
	}
}
