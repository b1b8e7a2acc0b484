/*
 * Lists the Wi-Fi network names a device reports and opens AddWifiFragment for the one the user
 * taps. Each resume sends a request built by DFBase.getWIFIList with 6 and arms a 15 s timeout on
 * mHandler. The answer reaches onYunduoDfChangeListener, which may send a follow-up request built
 * with 5. It then parses quoted names into list and posts them to handler for the adapter.
 * DFACTION carries the last status byte across replies and decides whether names are merged or
 * replaced. A 1012 broadcast posts success or failure, and onDestroy tears down the receiver and
 * both handlers.
 */
package cc.miterio.bywioi.bamboo;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DFAction;
import cc.miterio.bywioi.core.DFBase;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.adapter.NetworkStatusAdapter;

import java.util.ArrayList;
import java.util.List;

public class NetworkStatusFragment extends Fragment  implements View.OnClickListener,ICmdListener.YunduoDfChangeListener {

	private MicroSmartApplication wa;
	private Context context;
	private View view;
	private WifiDevices wifiDevice;
	private String uid;
	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleName;
	private MyReceiver receiver;
	private Dialog progDialog;
	/**
	 * Stays 0 unless SocketModel.getModel reports 2 for the device; then it holds the
	 * application's session id, which goes into every list request.
	 */
	private int sessionId;// SessionID
	private DFAction dfAction;
	private LinearLayout progress_bar;
	private ListView listView;
	private ImageButton ivTitleBtnRight;
	private NetworkStatusAdapter adapter;
	private WifiDevicesDao wifiDevicesDao;
	/**
	 * Shared with the adapter: DFACTION 1 appends names not already present, while DFACTION 2 and
	 * 3 swap in a new list.
	 */
	private List<String>list=new ArrayList<String>();
	private String name=null;
	/**
	 * Index in list to keep marked; -1 means none. A tap sets it, and so does a list reply whose
	 * entry equals name.
	 */
	private int number=-1;
	/**
	 * Stays 0 until a reply of type 6 carries status 1, 2 or 3. While it is 0, list replies are
	 * not parsed.
	 */
	private int DFACTION=0;
	
	private LinearLayout outline;
	private TextView error_tips;
	private int phoneheight;
	private int phonewidth;
	private PopupWindow popupwindow;
	private View customView;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		wa = MicroSmartApplication.getInstance();
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 view = inflater.inflate(R.layout.network_status, null);
		
		Bundle bundle = getArguments();
		if(bundle!=null){
			uid = bundle.getString("uid");
		 }
		
		wifiDevicesDao = new WifiDevicesDao(context);
		 wifiDevice = wifiDevicesDao.queryOutletByUid(uid,wa.getU_id());
		     phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
		     phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
		     customView = LayoutInflater.from(context).inflate(R.layout.outline,null);
				 // Height is 70 units of a 1136-unit reference height, by integer division: 70 px
				 // on a 1136 px screen, 105 px on a 1704 px screen.
				 popupwindow=new PopupWindow(customView, WindowManager.LayoutParams.MATCH_PARENT, phoneheight*70/1136);
		 	// Unregistering first keeps one registration if the view is created again for the same
		 	// fragment instance.
		 	if (receiver != null) {
				BroadcastUtil.unregisterBroadcast(receiver, context);
				receiver = null;
			}
			receiver = new MyReceiver();
			BroadcastUtil.recBroadcast(receiver, context, "NetworkStatusFragment");
		 
		 dfAction = new DFAction(context);
		 initView();
		 sessionId = 0;
			if(SocketModel.getModel(context, wifiDevice.getUid())==2){
				sessionId = MicroSmartApplication.getInstance().getSessionId();
			}
			dFListener();
			
			// A status that is neither null, 0 nor 1 shows the outline popup 120/1136 of the
			// screen height below the top. Touching it or tapping its cancel image dismisses it.
			Integer outLine=DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
			if(outLine !=null && outLine.intValue()!=0 && outLine.intValue()!=1){
				  
				  popupwindow.setFocusable(true);
					popupwindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, phoneheight*120/1136);
					customView.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (popupwindow != null) {
								if (popupwindow.isShowing()) {
									popupwindow.dismiss();
								}
							}
							// Returning false leaves the touch unconsumed, so it still reaches the
							// views inside customView.
							return false;
						}
					});
					
					ImageView cancel = (ImageView) customView.findViewById(R.id.cancelout);
					cancel.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							 if(popupwindow!=null){
									if(popupwindow.isShowing()){
										popupwindow.dismiss();
							   }
							 }
						}
					});
			     }
			
		return view;
	}
	
	 @Override
	    public void onResume() {
		 super.onResume();
		 // The list is emptied so the next DFACTION 1 reply rebuilds it, since duplicates are
		 // skipped by list.contains; the list view is told so.
		 list.clear();
		 adapter.notifyDataSetChanged();
		 dFListener();
		 byte[] df = DFBase.getWIFIList(wifiDevice.getUid(),sessionId,6);
			
		 dfAction.dfControl(df,wifiDevice,"NetworkStatusFragment",true,4);
		 
	         // This is a 15 s timeout. A parsed reply removes DF_TIMEOUT_WHAT first. Otherwise the
	         // timeout toast fires and the refresh button appears.
	         mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000);
	         progress_bar.setVisibility(View.VISIBLE);
	    }

	 
	/**
	 * The refresh button starts invisible and is shown only when the timeout fires, so the user
	 * can retry.
	 */
	private void initView() {
		error_tips = (TextView) view.findViewById(R.id.error_tips);
		  outline= (LinearLayout) view.findViewById(R.id.outline);
		progress_bar = (LinearLayout) view.findViewById(R.id.progress_bar);
		// 初始化头部视图
		ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setImageResource(R.drawable.back_head);
		ivTitleBtnLeft.setOnClickListener(this);
		ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
		ivTitleBtnRight.setImageResource(R.drawable.refresh);
		ivTitleBtnRight.setVisibility(View.INVISIBLE);
		ivTitleBtnRight.setOnClickListener(this);
		ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
		ivTitleName.setText(R.string.wifi_status);
		
		listView = (ListView) view.findViewById(R.id.wifi_list);
		adapter = new NetworkStatusAdapter(context, list);
		listView.setAdapter(adapter);
		
		// Records the tapped position in number and stacks AddWifiFragment over id_content with
		// the device uid, type 3 and the tapped name; back returns here.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				 final String winame = list.get(position); 
					    number = position;
					    
					    AddWifiFragment addWifiFragment=new AddWifiFragment();
						 Bundle bundle=new Bundle();
						 bundle.putString("uid",wifiDevice.getUid());
						 bundle.putInt("type", 3);
						 bundle.putString("name", winame);
						 
						 addWifiFragment.setArguments(bundle);
						 FragmentManager manager = getActivity().getSupportFragmentManager();
					     FragmentTransaction transaction = manager.beginTransaction();
					     transaction.add(R.id.id_content, addWifiFragment);
					     transaction.addToBackStack("AddWifiFragment");
					     transaction.commit();
			}
		});
	}
	/**
	 * Removing before adding keeps this fragment registered once, however often it is called.
	 */
	private void dFListener() {
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			getFragmentManager().popBackStack();
			break;
		// Refresh registers again, sends the request built with 5 and arms the same 15 s timeout
		// as onResume.
		case R.id.ivTitleBtnRight:
		     
			CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
		    byte[] df = DFBase.getWIFIList(wifiDevice.getUid(),sessionId,5);
				
		    dfAction.dfControl(df,wifiDevice,"NetworkStatusFragment",true,4);
				 
			mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000);
			progress_bar.setVisibility(View.VISIBLE);
			
			break;

		}
	}
	/**
	 * Handles only the request timeout. A reply that is parsed removes the message before it
	 * fires.
	 */
	private Handler mHandler =new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 if(msg.what==What.DF_TIMEOUT_WHAT){
					 ToastUtil.showToast(context, R.string.getWifi_outtime);
					 ivTitleBtnRight.setVisibility(View.VISIBLE);
					 progress_bar.setVisibility(View.GONE);
			 }
		}
	};
/**
 * what 0 and 3 carry a list; 0 also re-marks number. what 1 and 2 come from MyReceiver after a 1 s
 * delay. The null check skips work once onDestroy has nulled the field.
 */
private Handler handler=new Handler() {
	public void handleMessage(Message msg) {
		if(handler!=null){
		switch (msg.what) {
		case 0:
			List<String> info = (List<String>) msg.obj;
			adapter.setList(info);
			if(number!=-1){
				adapter.removeOtherSe(number);
			}
			progress_bar.setVisibility(View.GONE);
			
			break;
		case 1:
			ToastUtil.showToast(context, R.string.successful);
			adapter.removeselected();
			adapter.removeOtherSe(number);
			adapter.notifyDataSetChanged();
			break;
		case 2:
			ToastUtil.showToast(context, R.string.fail);
			adapter.removeselected();
			adapter.notifyDataSetChanged();
			break;
		case 3:
			List<String> info3 = (List<String>) msg.obj;
			adapter.setList(info3);
			progress_bar.setVisibility(View.GONE);
			
			break;

		default:
			break;
		}
	}
	};
};
	/**
	 * 广播接收器
	 * 
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			intent.getIntExtra("event", -1);
		
			// The length check makes byte 22 readable. Only flag 1012 with "md" read from offset 2
			// is handled. Status 0 posts success and status 1 posts failure, each after 1 s. Other
			// values are ignored, and so is a reply that reaches the screen after it has closed.
			if (flag == 1012 && receData != null && receData.length > 22 && handler != null) {
				if (StringUtil.bytesToString(receData, 2, 4).equals("md")) {
					int netStatus = receData[22] & 0xFF;
					if (netStatus == 0) {
						handler.sendEmptyMessageDelayed(1, 1000);
					} else if (netStatus == 1) {
						handler.sendEmptyMessageDelayed(2, 1000);
					}
				}
			}
		}
	}


	/**
	 * Handles one reply per registration: it unregisters itself, and only the branches that send a
	 * follow-up request register again. A null buf carries link state in type: 1001 and 1002 show
	 * the outline panel with a tip, and 1000 hides it.
	 */
	@Override
	public void onYunduoDfChangeListener(final String uid, final byte[] buf,final int type) {
		// The device's answer comes on the link's receiving thread; the views belong to the main thread.
		if (Looper.myLooper() != Looper.getMainLooper() && getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					onYunduoDfChangeListener(uid, buf, type);
				}
			});
			return;
		}
		  CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
		
          if(buf!=null){
          // Names start at offset 27, so shorter replies are dropped.
          if(buf.length < 27){
        	  return;
          }
          String  wifiNames="";
		    // Byte 25 of a joined-network reply (type 6) selects the branch. namesLength is
		    // clamped to 0..buf.length-27 so the copy from offset 27 stays inside buf. For example,
		    // a 100-byte buffer allows at most 73.
		    int    wifiStatus=type == 6 ? buf[25] & 0xFF : 0;
		    int namesLength = StringUtil.byte2Int2(buf, 25);
		    if(namesLength < 0 || namesLength > buf.length - 27){
		    	namesLength = 0;
		    }
			// Status 2 and 3 show a toast, set DFACTION and request the list again with 5, so the
			// next parsed list replaces the old one.
			if(wifiStatus==2){
				ToastUtil.showToast(context,R.string.connectFail);
				DFACTION = 2;
				 CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
			     byte[] df = DFBase.getWIFIList(wifiDevice.getUid(),sessionId,5);
					
			     dfAction.dfControl(df,wifiDevice,"NetworkStatusFragment",true,4);
					 
				 mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000);
			}else if(wifiStatus==3){
				ToastUtil.showToast(context,R.string.unconfig);
				DFACTION = 3;
				 CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
			     byte[] df = DFBase.getWIFIList(wifiDevice.getUid(),sessionId,5);
					
			     dfAction.dfControl(df,wifiDevice,"NetworkStatusFragment",true,4);
					 
				 mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000);
			}else if(wifiStatus==1){
				   // Byte 26 gives the length of the name kept in name, read from offset 27 and
				   // clamped to the buffer. With buf[26]=5 in a 30-byte buffer, min(5,3) gives 3
				   // bytes.
				   int lenw=Math.min(buf[26] & 0xFF, buf.length - 27);
				   byte[] bs1=new byte[lenw];
				   for (int i = 0; i < bs1.length; i++) {
				    	bs1[i]=buf[27+i];
				    }
				   name = StringUtil.bytesToUtf8String(bs1).trim();
				 DFACTION = 1;
				  CmdListenerManage.getInstance().addYunduoDfChangeListener(this);
			     byte[] df = DFBase.getWIFIList(wifiDevice.getUid(),sessionId,5);
					
			     dfAction.dfControl(df,wifiDevice,"NetworkStatusFragment",true,4);
					 
				 mHandler.sendEmptyMessageDelayed(What.DF_TIMEOUT_WHAT, 15000);
			}
			// The reply that just set DFACTION is parsed here as well, so this branch runs for it
			// and for every later reply until DFACTION changes.
			try {
				if(DFACTION == 1){
				mHandler.removeMessages(What.DF_TIMEOUT_WHAT);
				    ivTitleBtnRight.setVisibility(View.INVISIBLE);
					byte[] bs;
					bs = new byte[namesLength];

					for (int i = 0; i < bs.length; i++) {
						bs[i] = buf[27 + i];
					}
					
					wifiNames = StringUtil.bytesToUtf8String(bs).trim();
					
					// Names come quoted and space-separated: "A" "B" loses its outer quotes to A"
					// "B, and splitting on the quote-space-quote gives A and B.
					if(!"".equals(wifiNames)){
						String temp = wifiNames.substring(1, wifiNames.length()-1);
						String[] values = temp.split("\" \"");
						for (int i = 0; i < values.length; i++) {
							 
							
							if(!list.contains(values[i])){
								list.add(values[i]);
								Log.v("ee", values[i]);
							}
						}
						// number ends at the last index whose entry equals name. If nothing
						// matches, it keeps its earlier value.
						for (int i = 0; i < list.size(); i++) {			
							if(!"".equals(name)&&name!=null){
								if(name.equals(list.get(i))){
									number=i;
								}
							}
						}
						Message message=new Message();
						message.what=0;
						message.obj=list;
						handler.sendMessage(message);
					
					}else{
						progress_bar.setVisibility(View.GONE);
						
					
					}
				
				}else if(DFACTION == 2||DFACTION == 3){
					mHandler.removeMessages(What.DF_TIMEOUT_WHAT);
					    ivTitleBtnRight.setVisibility(View.INVISIBLE);
						byte[] bs;
						bs = new byte[namesLength];

						for (int i = 0; i < bs.length; i++) {
							bs[i] = buf[27 + i];
						}
						
						wifiNames = StringUtil.bytesToUtf8String(bs).trim();
						// A new list object drops names from earlier replies. Message 3 hands it
						// to the adapter, so it no longer shares the old list.
						list=new ArrayList<String>();
						if(!"".equals(wifiNames)){
							String temp = wifiNames.substring(1, wifiNames.length()-1);
							String[] values = temp.split("\" \"");
							for (int i = 0; i < values.length; i++) {
								 
								
								if(!list.contains(values[i])){
									list.add(values[i]);
									Log.v("ee", values[i]);
								}
							}
						
							Message message=new Message();
							message.what=3;
							message.obj=list;
							handler.sendMessage(message);
						
						}else{
							progress_bar.setVisibility(View.GONE);
							
						
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
          }else{
			if(type == 1001){
				error_tips.setText(R.string.check_wifi);
				  outline.setVisibility(View.VISIBLE);
				  progress_bar.setVisibility(View.GONE);
			 }
			if(type == 1000){
				outline.setVisibility(View.GONE);
				progress_bar.setVisibility(View.GONE);
				
			}
			if(type == 1002){
				error_tips.setText(R.string.outline);
				outline.setVisibility(View.VISIBLE);
				progress_bar.setVisibility(View.GONE);
			}
          }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered before handler is nulled; a reply already queued for it
		// may still arrive and is then dropped.
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		if(handler!=null){
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(3);
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
		if(mHandler!=null){
			mHandler.removeMessages(What.DF_TIMEOUT_WHAT);
			mHandler.removeCallbacksAndMessages(null);
			mHandler=null;
		}
		System.gc();
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
	}

	/**
	 * Replies that arrive while paused are not delivered. onResume registers again and resends the
	 * request.
	 */
	@Override
	public void onPause() {
		super.onPause();
		CmdListenerManage.getInstance().removeYunduoDfChangeListener(this);
	}

	
}
