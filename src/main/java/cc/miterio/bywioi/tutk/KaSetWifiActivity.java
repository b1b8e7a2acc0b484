/*
 * Lists the Wi-Fi networks a TUTK camera can see and sends the camera the chosen network's
 * credentials. initView takes the camera from KaUrlEditActivity.mycamera, registers this activity
 * as its IOTC listener and sends a list request. The receive callbacks turn each camera reply into
 * a Message for handler, whose switch fills the list from the reply bytes. Tapping a network
 * stores it in wifiap and opens KaPassEditActivity; onActivityResult then sends the set-Wi-Fi
 * request, runs a dot animation driven by timer and timehandler, and schedules message 11, which
 * opens KaSaveActivity after 30 seconds. Message -1 marks a list request that got no reply within
 * 15 seconds.
 */
package cc.miterio.bywioi.tutk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ToastUtil;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class KaSetWifiActivity extends BaseFragmentActivity implements IRegisterIOTCListener {
	
	private final String TAG="KaSetWifiActivity";
	private String newpwd=null;
	/**
	 * Holds the parsed access points in reply order, so a list row's position indexes into it
	 * directly.
	 */
	private List<AVIOCTRLDEFs.SWifiAp> m_wifiList = new ArrayList<AVIOCTRLDEFs.SWifiAp>();
	/**
	 * The network picked in the list. It is null when the tap fell outside m_wifiList, and in that
	 * case onActivityResult sends nothing.
	 */
	private AVIOCTRLDEFs.SWifiAp wifiap=null;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private ImageView imageView4;
	private ImageView imageView5;
	private ListView wifisetlist; // 摄像头需要连接到的局域网列表
	private Timer timer;
	/**
	 * Step counter for the dot animation. The timer posts the current value and then increments
	 * it, so timehandler sees 0, 1, 2, 3 and 4 at 200 ms intervals.
	 */
	private int number;
	private int timeout=1000*15;//15s后认为超时
	/**
	 * The what code for the search-timeout message. Handler's switch uses it as a case label, so
	 * it has to be a compile-time constant.
	 */
	private final int timeouttg=-1;
	private LinearLayout kawifilistlayout;
	private PopupWindow popupWindow;
	private MyCamera mycamera;
	private LinearLayout progress_bar;
	private LinearLayout cross;
	
	private TextView title_content;
	private ImageView title_back;
	private ImageView title_more;
	private TextView commit;
	
	
	@Override
	protected int getContentViewID() {
		return R.layout.ka_wifilist;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		commit = (TextView) findViewById(R.id.commit);
		title_more = (ImageView) findViewById(R.id.title_more);
		title_content = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		cross = (LinearLayout) findViewById(R.id.cross);
		cross.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(KaSetWifiActivity.this,KaSaveActivity.class);
				startActivity(intent);
			}
		});
		title_more.setVisibility(View.GONE);
		kawifilistlayout = (LinearLayout) findViewById(R.id.kawifilistlayout);
        commit.setVisibility(View.VISIBLE);  
        //设置按钮的显示内容和风格  
        commit.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams commitlp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        commitlp.gravity=Gravity.CENTER;
        commit.setText("刷新");
        commit.setLayoutParams(commitlp);
        progress_bar= (LinearLayout) findViewById(R.id.progress_bar);
        commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Drops the pending timeout before sending the list request again, so only the
				// newly scheduled 15-second timeout can fire.
				handler.removeMessages(timeouttg);
				if (mycamera!=null) {
					mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
				}
				// The list stays hidden and the progress bar stays visible until either the list
				// reply or the timeout arrives.
				wifisetlist.setVisibility(View.INVISIBLE);
				progress_bar.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(timeouttg, timeout);
			}
		});
		wifisetlist=(ListView) findViewById(R.id.wifi_list);
		mycamera=KaUrlEditActivity.mycamera;
		mycamera.registerIOTCListener(this);
		//获取wifi列表
		if (mycamera!=null) {
			mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
		}
		title_content.setText("网络设置");
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_more.setVisibility(View.INVISIBLE);
		wifisetlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				wifiap=null;
				// Positions beyond the parsed list leave wifiap null.
				if (position < m_wifiList.size())
					wifiap = m_wifiList.get(position); 
				Intent intent=new Intent(KaSetWifiActivity.this,KaPassEditActivity.class);
				// Request code 1212 pairs with result code 1213 from KaPassEditActivity, and
				// onActivityResult acts only when both match.
				startActivityForResult(intent, 1212);
			}
		});
		handler.sendEmptyMessageDelayed(timeouttg, timeout);
	}
	
	
	
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {   
		super.onActivityResult(requestCode, resultCode, data);	
		if(resultCode==1213&&requestCode==1212){
			Bundle bundle = data.getExtras();
			String pass = bundle.getString("pass");
			if (pass!=null&&!pass.equals("")) {
                newpwd=pass;
				if(null!=newpwd&&!newpwd.equals("")){
						if (mycamera == null || wifiap == null) {
							return;
						}
						// The request carries the chosen SSID, mode and encryption type from the
						// parsed reply. The password is passed as bytes in the platform default
						// charset.
						mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq.parseContent(wifiap.ssid, newpwd.getBytes(),wifiap.mode,wifiap.enctype));
						View view = LayoutInflater.from(this).inflate(
								R.layout.point_anim, null);
						// The popup and its dot views are built only on the first send and reused
						// afterwards. Each time, the dots after the first are hidden again so the
						// animation restarts from a single dot.
						if (popupWindow==null) {
							popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

								@Override
								public void onDismiss() {
								}
							});
							PopupWindowUtil.initPopup(popupWindow,getResources().getDrawable(R.drawable.black_bg));
							imageView1 = (ImageView) view
									.findViewById(R.id.point_1);
							imageView2 = (ImageView) view
									.findViewById(R.id.point_2);
							imageView3 = (ImageView) view
									.findViewById(R.id.point_3);
							imageView4 = (ImageView) view
									.findViewById(R.id.point_4);
							imageView5 = (ImageView) view
									.findViewById(R.id.point_5);
							((TextView) view.findViewById(R.id.loading_tv))
									.setText("");
						}
						imageView2.setVisibility(View.INVISIBLE);
						imageView3.setVisibility(View.INVISIBLE);
						imageView4.setVisibility(View.INVISIBLE);
						imageView5.setVisibility(View.INVISIBLE);
						number = 0;
						timer = new Timer();
						// The task runs at once and then every 200 ms on the timer thread.
						// initImageAnima cancels it at step 4, so the five dots appear over about
						// 800 ms.
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								timehandler.sendEmptyMessage(number);
								number++;
							}
						}, 0, 200);
						popupWindow.showAtLocation(wifisetlist, Gravity.CENTER, 0, 0);
						handler.sendEmptyMessageDelayed(22, 3000);
						// Removing any pending message 11 first keeps a single 30-second
						// navigation pending, even when a password is sent twice.
						handler.removeMessages(11);
						handler.sendEmptyMessageDelayed(11, 30000);
				}else{
					ToastUtil.show(this, "请输入密码", Toast.LENGTH_SHORT);
				}
			} else {
				ToastUtil.show(this, "请输入密码", Toast.LENGTH_SHORT);
			}
		}
	}


	
	private Handler timehandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			initImageAnima(msg.what);
		}
	};
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			// Session-info messages carry no "data" key, so data is null for them; the list case
			// checks for null before reading it.
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
				case timeouttg:	//超时处理
					progress_bar.setVisibility(View.GONE);
					ToastUtil.show(KaSetWifiActivity.this, "搜索超时", Toast.LENGTH_SHORT);
					break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP: {// 接收摄像机所能看到的路由器列表
					handler.removeMessages(timeouttg);
					wifisetlist.setVisibility(View.VISIBLE);
					progress_bar.setVisibility(View.GONE);
					// Reply layout: a 4-byte little-endian count at offset 0, then one record
					// every getTotalSize() bytes starting at offset 4. Each record holds a 32-byte
					// SSID followed by the mode, enctype, signal and status bytes at record
					// offsets 32 to 35.
					int cnt = (data != null && data.length >= 4) ? Packet.byteArrayToInt_Little(data, 0) : 0;
					int size = AVIOCTRLDEFs.SWifiAp.getTotalSize();
					m_wifiList.clear();
					// The 40-byte minimum is the 4-byte count plus the 36 bytes read per record.
					// Shorter replies leave the list empty and set no adapter.
					if (cnt > 0 && data.length >= 40) {
						int pos = 4;
						// The loop stops at cnt or at the first record whose 36 bytes would run
						// past the end of the array. For a 40-byte reply only record 0 is read,
						// because 0 + 4 + 36 = 40.
						for (int i = 0; i < cnt && i * size + pos + 36 <= data.length; i++) {
							byte[] ssid = new byte[32];
							System.arraycopy(data, i * size + pos, ssid, 0, 32);
							byte mode= data[i*size+pos+32];
							byte enctype= data[i*size+pos+33];
							byte signal = data[i * size + pos + 34];
							byte status = data[i * size + pos + 35];

							AVIOCTRLDEFs.SWifiAp ap = new AVIOCTRLDEFs.SWifiAp(ssid, mode,enctype,signal, status);
							m_wifiList.add(ap);
							// A status of 1 on any record closes the waiting popup, while a status
							// of 2 is only logged.
							if (status != 0) {
								if (status == 1) {
									//切换网络成功
									if (popupWindow!=null) {
										popupWindow.dismiss();
									}
									Log.e(TAG,"IOTYPE_USER_IPCAM_LISTWIFIAP_RESP切换网络成功");
								} else if (status == 2) {
									// 切换网络失败
									Log.e(TAG,"IOTYPE_USER_IPCAM_LISTWIFIAP_RESP切换网络失败");
								}
							}
						}
						// 将wifi的名字装入adapter
						String[] arySSID = new String[m_wifiList.size()];
						for (int mm = 0; mm < m_wifiList.size(); mm++) {
							arySSID[mm] = getString(m_wifiList.get(mm).ssid);
						}
						if (arySSID.length > 0) {
							WifiAdapter adapter = new WifiAdapter(arySSID, KaSetWifiActivity.this);// WiFi适配器
							wifisetlist.setAdapter(adapter); // 为listview设置适配器
							progress_bar.setVisibility(View.GONE);
						} else {
							ToastUtil.show(KaSetWifiActivity.this, "搜索失败", Toast.LENGTH_SHORT);
							progress_bar.setVisibility(View.GONE);
						}
					}
				}
				break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP: {
					Log.e( TAG,"获得结果，搜索wifi");
				}
				break;
				// Message 11 arrives 30 seconds after a password was sent. It closes the popup and
				// moves on to KaSaveActivity, whether or not the camera reported success.
				case 11:
				    popupWindow.dismiss();
				    Intent nextintent = new Intent(KaSetWifiActivity.this,KaSaveActivity.class);
					startActivity(nextintent);
					break;
				default:
					break;
			}

		}

	};
	//动画效果由小变大
	private void alpha_vtog(View v) {
		// Scales the view from nothing to 1.2 times its size around its centre over 800 ms, then
		// reverses, repeating forever, so each revealed dot keeps pulsing.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.2f, 0.0f,
				1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(800);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setRepeatCount(Animation.INFINITE);

		v.setAnimation(scaleAnimation);
		v.startAnimation(scaleAnimation);
	}

	
	/**
	 * Stops at the first zero byte and decodes the bytes before it as UTF-8.
	 */
	private static String getString(byte[] data) {
		int len = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != 0)
				len++;
			else
				break;
		}
		return new String(data, 0, len, Charset.forName("UTF-8"));
	}

	private void initImageAnima(int number){
		switch (number) {
		case 0:
			alpha_vtog(imageView1);
			break;
		case 1:
			imageView2.setVisibility(View.VISIBLE);
			alpha_vtog(imageView2);
			break;
		case 2:
			imageView3.setVisibility(View.VISIBLE);
			alpha_vtog(imageView3);
			break;
		case 3:
			imageView4.setVisibility(View.VISIBLE);
			alpha_vtog(imageView4);
			break;
		case 4:
			imageView5.setVisibility(View.VISIBLE);
			alpha_vtog(imageView5);
			// Step 4 reveals the last dot and stops the timer, so no further counts are posted.
			timer.cancel();
			timer=null;
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops camera callbacks from posting to this destroyed screen's handler.
		// Removing message 11 keeps a pending navigation from opening KaSaveActivity after this
		// screen is gone.
		if (mycamera != null) {
			mycamera.unregisterIOTCListener(this);
		}
		handler.removeMessages(11);
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bundle = new Bundle();
		// The session result code becomes the message's what, so the same switch that handles the
		// IO-control replies also dispatches it.
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
								  int avIOCtrlMsgType, byte[] data) {
		// Replies from other camera objects are ignored. Posting to handler moves processing onto
		// the thread that constructed the activity, where the views can be updated.
		if (mycamera == camera) {// 判断该对象是否为自己的
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveChannelInfo(Camera arg0, int arg1, int arg2) {

	}

	@Override
	public void receiveFrameData(Camera arg0, int arg1, Bitmap arg2) {

	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera arg0, int arg1,
											   byte[] arg2, int arg3, int arg4, byte[] arg5, boolean arg6,
											  int arg7) {

	}

	@Override
	public void receiveFrameInfo(Camera arg0, int arg1, long arg2, int arg3,
								 int arg4, int arg5, int arg6) {

	}
}
