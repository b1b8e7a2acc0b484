/*
 * Lets the user move one camera onto a different Wi-Fi network. The activity finds the camera by
 * the "dev_uid" extra in the home page's shared lists, registers itself as that camera's IOTC
 * listener, and asks it for the access points it can see. Replies arrive on camera callbacks and
 * are posted to a main-thread Handler, which parses them into the list shown on screen. Tapping an
 * entry opens a password popup. Confirming sends a set-Wi-Fi request, shows five animated dots,
 * and six seconds later closes this screen and two others.
 */
package cc.miterio.bywioi.tutk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.fragment.HomePageFragment;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.view.PopupCommon;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SMsgAVIoctrlSetWifiReq;
import com.tutk.IOTC.AVIOCTRLDEFs.SWifiAp;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CameraSetWifiActivity extends BaseFragmentActivity implements IRegisterIOTCListener{
	
	/**
	 * Access points in the order they were parsed, so a list row's position indexes them directly.
	 * The list is cleared on each list response before it is refilled.
	 */
	private List<SWifiAp> m_wifiList=new ArrayList<SWifiAp>();
	private PopupWindow popupWindow;
	private ImageView imageView1,imageView2,imageView3,imageView4,imageView5;
	private Timer timer;
	/**
	 * Index of the next dot to reveal. It is incremented on the Timer thread and delivered to
	 * timehandler as the message code.
	 */
	private int number;
	/**
	 * Message code for "search timed out". It is posted 15000 ms (timeout) after each list request
	 * and removed when a list response arrives or the list is refreshed.
	 */
	private static final int timeouttg=-1;
	private Modifpwd modifpwdpop;
	private CDeviceInfo cdeviceinfo;
	private SWifiAp wifiap = null;// 记录选中
	private TextView wifisettitle;
	private ListView wifisetlist;
	private String uid;
	private MyCamera mycamera;
	private int timeout=15000;
	private TextView commit;
	private ImageView title_more;
	private TextView title_content;
	private ImageView title_back;
	@Override
	protected int getContentViewID() {
		return R.layout.activity_camerasetwifi;
	}
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		commit = (TextView) findViewById(R.id.commit);
		title_more = (ImageView) findViewById(R.id.title_more);
		title_content = (TextView) findViewById(R.id.title_content);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_more.setVisibility(View.GONE);
		commit.setVisibility(View.VISIBLE);
		commit.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams commitlp=new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		commitlp.gravity=Gravity.CENTER;
		commit.setText(R.string.refresh);
		commit.setLayoutParams(commitlp);
		commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Drop any pending timeout before re-arming it, so only one timeout is queued for
				// the newest request.
				handler.removeMessages(timeouttg);
				if (mycamera != null) {
					mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, SMsgAVIoctrlListWifiApReq.parseContent());
				}
				wifisetlist.setVisibility(View.INVISIBLE);
				wifisettitle.setText(R.string.lookingForAllSockets);
				handler.sendEmptyMessageDelayed(timeouttg, timeout);
			}
		});
		modifpwdpop=new Modifpwd(this);
		wifisettitle=(TextView) findViewById(R.id.wifisettitle);
		wifisetlist=(ListView)findViewById(R.id.wifisetlist);
		uid=getIntent().getStringExtra("dev_uid");
		// Takes the camera whose UID matches. If several match, the last one wins. If none match,
		// mycamera stays null and no list request is sent.
		for (int i = 0; i < HomePageFragment.CameraList.size(); i++) {
			if (HomePageFragment.CameraList.get(i).getUID().equals(uid)) {
				this.mycamera = HomePageFragment.CameraList.get(i);
				mycamera.registerIOTCListener(this);
			}
		}
		// The matching device record only supplies the UID passed to the password popup.
		for (int aa = 0; aa < HomePageFragment.DeviceList.size(); aa++) {
			if (HomePageFragment.DeviceList.get(aa).UID.equals(uid)) {
				cdeviceinfo = HomePageFragment.DeviceList.get(aa);
			}
		}
		if (mycamera != null) {
			mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, SMsgAVIoctrlListWifiApReq.parseContent());
		}
		title_content.setText(R.string.WiFiSet);
		title_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_more.setVisibility(View.INVISIBLE);
		wifisetlist.setOnItemClickListener(new OnItemClickListener() {

			/**
			 * 弹出修改密码的Popup
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				modifpwdpop.dismiss();
				wifiap = null;
				// Guards against a row position with no parsed access point, which leaves wifiap
				// null.
				if (position < m_wifiList.size()) {
					wifiap = m_wifiList.get(position);
				}
				modifpwdpop.showPopup(cdeviceinfo.UID, getString(R.string.enter_pass));
			}
		});
		// Arms the timeout for the first list request sent above.
		handler.sendEmptyMessageDelayed(timeouttg, timeout);
	}
	
	
	/**
	 * 修改密码的Popup
	 *
	 */
	private class Modifpwd extends PopupCommon{

		public Modifpwd(Activity context) {
			super(context);
		}
		
		@Override
		public void cancle() {
			modifpwdpop.dismiss();
		}
		
		@Override
		public void confirm(String newpwd,String thisuid) {
			if(mycamera!=null){
				if(wifiap!=null){
					mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ, SMsgAVIoctrlSetWifiReq.parseContent(wifiap.ssid,newpwd.getBytes(),wifiap.mode,wifiap.enctype));
				}
			}
			modifpwdpop.dismiss();
			View view=LayoutInflater.from(CameraSetWifiActivity.this).inflate(R.layout.point_anim, null);
			// The progress popup and its dot views are built on the first confirm only and reused
			// after that.
			if (popupWindow==null) {
				popupWindow=new PopupWindow(view,RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
				popupWindow.setOnDismissListener(new OnDismissListener() {							
					@Override
					public void onDismiss() {
					}
				});
				PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(R.drawable.black_bg));
				imageView1=(ImageView) view.findViewById(R.id.point_1);
				imageView2=(ImageView) view.findViewById(R.id.point_2);
				imageView3=(ImageView) view.findViewById(R.id.point_3);
				imageView4=(ImageView) view.findViewById(R.id.point_4);
				imageView5=(ImageView) view.findViewById(R.id.point_5);
				TextView tv=(TextView) view.findViewById(R.id.loading_tv);
				tv.setText("");
			}
			// Hides dots 2 to 5 so each run starts with only the first dot visible.
			imageView2.setVisibility(View.INVISIBLE);
			imageView3.setVisibility(View.INVISIBLE);
			imageView4.setVisibility(View.INVISIBLE);
			imageView5.setVisibility(View.INVISIBLE);
			number=0;
			// Ticks every 200 ms from time 0. Ticks 0 to 4 reveal the dots one by one, about 800
			// ms in all.
			timer=new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timehandler.sendEmptyMessage(number);
					number++;
				}
			}, 0, 200); 
			popupWindow.showAtLocation(wifisetlist, Gravity.CENTER, 0, 0);
			// Message 11 ends the whole flow 6000 ms after the request is sent.
			handler.sendEmptyMessageDelayed(11, 6000);
		}
		
		
	}
	
	private void alpha_vtog(View v) {
		// Scales from 0 to 1.2 around the view centre. It reverses every 800 ms and repeats
		// forever.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(800);
		scaleAnimation.setRepeatMode(Animation.REVERSE);//设置重复类型为往复
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		v.setAnimation(scaleAnimation);
		v.startAnimation(scaleAnimation);
	}
	
	/**
	 * Starts the pulse for dot "number". Codes 1 to 4 first make their dot visible. Code 4 stops
	 * the timer, and any code that is already queued past 4 falls to the no-op default.
	 */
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
			timer.cancel();
			timer=null;
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs on the main thread, because the TimerTask runs on the Timer's own thread and must not
	 * touch views.
	 */
	private Handler timehandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			initImageAnima(msg.what);
		};
	};
	
	
	/**
	 * Reads a zero-terminated byte field, decoded as UTF-8. It stops at the first zero or at the
	 * array end, and it is empty if the first byte is zero.
	 */
	private static String GetString(byte[] data) {
        int len = 0;
        for (int i = 0; i < data.length; ++i) {
            if (data[i] != 0)
                len++;
            else
                break;
        }

        return new String(data, 0, len, Charset.forName("UTF-8"));
    }
	
	/**
	 * Main-thread dispatcher. Message codes are either camera IO-control types copied from the
	 * callbacks, or the local codes 11 and timeouttg.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle=msg.getData();
			final byte[] data=bundle.getByteArray("data");
			switch (msg.what) {
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP:
				handler.removeMessages(timeouttg);
				wifisetlist.setVisibility(View.VISIBLE);
				// The first 4 bytes hold the access point count, so anything shorter is ignored.
				if (data == null || data.length < 4) {
					break;
				}
				// The count is read as a little-endian int at offset 0.
				int cnt = Packet.byteArrayToInt_Little(data, 0);
				int size = SWifiAp.getTotalSize();
				m_wifiList.clear();
				if (cnt <= 0) {
					wifisetlist.setAdapter(null);
					wifisettitle.setText(R.string.no_search);
				}
				if (cnt > 0) {
					if (data.length < 40) {
						return;						
					}
					int pos = 4;
					SWifiAp ap = null;
					// Records start at offset 4, each SWifiAp.getTotalSize() bytes apart. Each one
					// is read as 32 SSID bytes followed by mode, enctype, signal and status. The
					// loop stops at cnt, or at the first record whose 36 bytes would pass the
					// array end. The long cast keeps i*size from overflowing. For example, with a
					// size of 36, cnt=2 and 60 bytes: record 0 needs 40 ≤ 60 and is kept, record 1
					// needs 76 > 60 and stops the loop.
					for (int i = 0; i < cnt && (long) i * size + pos + 36 <= data.length; i++) {
						byte[] ssid=new byte[32];
						System.arraycopy(data, i * size + pos, ssid, 0, 32);
						byte mode=data[i * size + pos + 32];
						byte enctype=data[i * size + pos + 33];
						byte signal=data[i * size + pos + 34];
						byte status=data[i * size + pos + 35];
						ap = new SWifiAp(ssid,mode,enctype,signal,status);
						m_wifiList.add(ap);
					}
					// The adapter only gets the decoded SSID strings. Row positions still match
					// m_wifiList indexes.
					String[] arySSID = new String[m_wifiList.size()];
					for (int mm = 0; mm < m_wifiList.size(); mm++) {
						arySSID[mm] = GetString(m_wifiList.get(mm).ssid);
					}
					if(arySSID.length>0){
						WifiAdapter adapter=new WifiAdapter(arySSID,CameraSetWifiActivity.this);
						wifisetlist.setAdapter(adapter);
						wifisettitle.setText(R.string.select_network);
					}else{
						wifisettitle.setText(R.string.no_search);
					}
					
				}
				break;				
			// Closes the progress popup, this activity and the two activities reached through
			// their static instance fields.
			case 11:
				//达到倒计时的数字的时候关闭启动的popup
				popupWindow.dismiss();
				finish();
				NewCameraMoreSetActivity.intance.finish();
				CameraModifyActivity.instance.finish();
				break;
			// Only updates the title. The list and any later response are left as they are.
			case timeouttg:
				wifisettitle.setText(R.string.search_timeout);
				break;
			}
		}
	};
	

	@SuppressWarnings("deprecation")
	@Override
	public void receiveSessionInfo(Camera camera, int errorCode) {
		Bundle bundle = new Bundle();
		// Forwards the session status with errorCode as the message code. The handler only acts on
		// the codes it matches.
		bundle.putString("requestDevice", (((MyCamera)camera).getUUID()));
		Message msg = handler.obtainMessage();
		msg.what = errorCode;
		msg.setData(bundle);
		handler.sendMessage(msg);	
	}
	
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel,
			byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
			boolean isIframe, int codecId) {
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel,
			int avIOCtrlMsgType, byte[] data) {
		// Callbacks from other cameras that share this listener are dropped by comparing
		// references.
		if (mycamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", avChannel);
			bundle.putByteArray("data", data);
			// The payload travels in the Bundle under "data". The handler reads that key for every
			// code it receives.
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from every camera with this UID, matching how the listener was registered in
		// initView.
		for (int i = 0; i < HomePageFragment.CameraList.size(); i++) {
			if (HomePageFragment.CameraList.get(i).getUID().equals(uid)) {
				HomePageFragment.CameraList.get(i).unregisterIOTCListener(this);
			}
		}
		AppManager.getAppManager().finishActivity(this);
	}
}
