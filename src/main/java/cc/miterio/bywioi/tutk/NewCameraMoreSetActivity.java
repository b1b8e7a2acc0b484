/*
 * Shows a camera's extra settings and sends changes to it over the IOTC ioctrl channel. Setup
 * finds the camera and its device record in HomePageFragment's lists by the "dev_uid" extra,
 * registers this activity as the camera's listener and asks for the motion level, recording mode
 * and Wi-Fi state. Replies reach receiveIOCtrlData, which forwards them to handler; the handler
 * fills the labels, makes rows clickable and stores the camera's values in oldmove and oldvedio.
 * Popups store picks in newmove and newvedio, and the save button sends a set request only for a
 * pick that differs, then closes this screen and CameraModifyActivity.
 */
package cc.miterio.bywioi.tutk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.nio.charset.Charset;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.fragment.HomePageFragment;
import cc.miterio.bywioi.util.PopupWindowUtil;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

public class NewCameraMoreSetActivity extends BaseFragmentActivity  implements IRegisterIOTCListener{
	public static NewCameraMoreSetActivity intance = null;
	private ImageView title_back;
	private TextView title_content;
	private TextView cmovemonitortv;
	private TextView cwifitv;
	private TextView cvideomodeltv;
	private ImageView title_more;
	private LinearLayout cvideomodelly;
	private LinearLayout cwifily;
	private LinearLayout cmovemonitorly;
	private String uid;
	private PopupWindow popupWindow;
	private RadioGroup cameramovegroup;
	private String movestring;
	private RadioGroup cameravediogroup;
	private String cameravediostring;
	private MyCamera mycamera;
	private CDeviceInfo cdeviceinfo;
	private String[] cmovemonitors;
	private String[] cvideomodels;
	/**
	 * Motion index 0..4 taken from the last GETMOTIONDETECT reply; it stays 0 until a reply
	 * arrives.
	 */
	private int oldmove;
	/**
	 * Index picked in the motion popup, parsed from the checked radio button's tag; -1 means
	 * nothing was picked.
	 */
	private int newmove=-1;
	/**
	 * The last motion level confirmed in the popup, or -1 if none was confirmed yet.
	 */
	private int confirmedmove=-1;
	/**
	 * Recording mode 0..2 taken from the last GETRECORD reply; it stays 0 until a reply arrives.
	 */
	private int oldvedio;
	/**
	 * Index picked in the recording popup from the button's tag; -1 means nothing was picked.
	 */
	private int newvedio=-1;
	/**
	 * The last recording mode confirmed in the popup, or -1 if none was confirmed yet.
	 */
	private int confirmedvedio=-1;

	@Override
	protected int getContentViewID() {
		return R.layout.cameramoreset;
	}
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		intance = this;
		cmovemonitortv=(TextView)findViewById(R.id.cmovemonitortv);
		cwifitv=(TextView)findViewById(R.id.cwifitv);
		cvideomodeltv=(TextView)findViewById(R.id.cvideomodeltv);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_content = (TextView) findViewById(R.id.title_content);
		
		
		//保存
		title_more = (ImageView) findViewById(R.id.title_more);
		title_more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		//运动检测
				if (newmove!=-1&&newmove!=oldmove) {
					// Index 0..4 becomes sensitivity 0, 25, 50, 75 or 100. Any other index sends
					// 0. Each of these values falls back into its own band when read back in the
					// GETMOTIONDETECT_RESP case.
					int md=0;
					if(newmove==0){
						//无
						md=0;
					}else if(newmove==1){
						//低
						md=25;
					}else if(newmove==2){
						//中
						md=50;
					}else if(newmove==3){
						//高
						md=75;
					}else if(newmove==4){
						//非常高
						md=100;
					}
					mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETMOTIONDETECT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetMotionDetectReq.parseContent(cdeviceinfo.ChannelIndex, md));
				}
		//录像模式
				if (newvedio!=-1&&newvedio!=oldvedio) {
					int rd=0;
					if(newvedio==0){
						//不录像
						rd=0;
					}else if(newvedio==1){
						//报警时录像
						rd=1;
					}else if(newvedio==2){
						//连续录像
						rd=2;
					}
					mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETRECORD_REQ,AVIOCTRLDEFs.SMsgAVIoctrlSetRecordReq.parseContent(cdeviceinfo.ChannelIndex, rd));
				}
				// Both screens close right after the set requests are made, without waiting for
				// any reply.
				NewCameraMoreSetActivity.this.finish();
				CameraModifyActivity.instance.finish();
			}
		});
		cmovemonitors=getResources().getStringArray(R.array.motion_detection);
		cvideomodels=getResources().getStringArray(R.array.recording_mode);
		cvideomodelly=(LinearLayout)findViewById(R.id.cvideomodelly);
		cwifily=(LinearLayout)findViewById(R.id.cwifily);
		cmovemonitorly=(LinearLayout)findViewById(R.id.cmovemonitorly);
		title_content.setText(R.string.moreSetting);
		title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewCameraMoreSetActivity.this.finish();
			}
		});
		title_more.setVisibility(View.VISIBLE);
		title_more.setImageResource(R.drawable.save_a);
		this.uid=getIntent().getStringExtra("dev_uid");
		// There is no break: if several cameras share the UID, the last one is kept and the
		// listener is registered on each match.
		for (int i = 0; i < HomePageFragment.CameraList.size(); i++) {
			   if(HomePageFragment.CameraList.get(i).getUID().equals(uid)){
				   mycamera =HomePageFragment.CameraList.get(i);
				   mycamera.registerIOTCListener(this);
			   }
		}
		for(int aa=0;aa<HomePageFragment.DeviceList.size();aa++){
			if(HomePageFragment.DeviceList.get(aa).UID.equals(uid)){
				cdeviceinfo = HomePageFragment.DeviceList.get(aa);
			}
		}
		// With no matching camera or device record no request is sent, so no reply arrives and
		// these rows are not made clickable by this code.
		if(mycamera!=null&&cdeviceinfo!=null){
			//运动侦测
			mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetMotionDetectReq.parseContent(cdeviceinfo.ChannelIndex));
			//录像模式
			mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_REQ,AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		 //wifi设置
			mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ, AVIOCTRLDEFs.SMsgAVIoctrlListWifiApReq.parseContent());
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mycamera != null) {
			mycamera.unregisterIOTCListener(this);
		}
		AppManager.getAppManager().finishActivity(this);
	}

	/**
	 * Built on the thread that creates the activity, so handleMessage runs there and may touch
	 * views; each message's what is the ioctrl type and its "data" extra the raw payload.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			final byte[] data = msg.getData().getByteArray("data");
				switch (msg.what) {
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETRECORD_RESP: {//录像模式
					// Bytes 4..7 hold the record type as a little-endian int, so shorter payloads
					// are dropped; this also stops the data-less messages posted by
					// receiveSessionInfo.
					if (data == null || data.length < 8) {
						return;
					}
					int recordType = Packet.byteArrayToInt_Little(data, 4);
					// Only 0..2 is kept, the same range the save step sends and the index used
					// into cvideomodels.
					if (recordType<0||recordType>2) {
						return;
					}
					cvideomodeltv.setText(cvideomodels[recordType]);
					cvideomodelly.setClickable(true);
					oldvedio = recordType;
				}break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETMOTIONDETECT_RESP: {//运动侦测
					if (data == null || data.length < 8) {
						return;
					}
					int sensitivity = Packet.byteArrayToInt_Little(data, 4);
					// The sensitivity falls in one of five bands mapped to index 0..4: 40 is above
					// 35 and at most 65, so it shows cmovemonitors[2] and sets oldmove to 2, and
					// the 50 sent for index 2 reads back the same way. A negative value matches no
					// band and changes nothing.
					if (sensitivity == 0) {
						cmovemonitortv.setText(cmovemonitors[0]);
						cmovemonitorly.setClickable(true);
						oldmove=0;
					} else if (sensitivity > 0 && sensitivity <= 35) {
						cmovemonitortv.setText(cmovemonitors[1]);
						cmovemonitorly.setClickable(true);
						oldmove=1;
					} else if (sensitivity > 35 && sensitivity <= 65) {
						cmovemonitortv.setText(cmovemonitors[2]);
						cmovemonitorly.setClickable(true);
						oldmove=2;
					} else if (sensitivity > 65 && sensitivity <= 95) {
						cmovemonitortv.setText(cmovemonitors[3]);
						cmovemonitorly.setClickable(true);
						oldmove=3;
					} else if (sensitivity > 95) {
						cmovemonitortv.setText(cmovemonitors[4]);
						cmovemonitorly.setClickable(true);
						oldmove=4;
					}
				}
					break;
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP://wifi列表
				case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETWIFI_RESP://当前wifi
				case 839:
					
					if (data == null) {
						return;
					}
					// A list reply starts with a 4-byte entry count, followed by entries of
					// SWifiAp.getTotalSize() bytes each whose first 32 bytes are the SSID.
					if(msg.what==AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP){
					if (data.length < 4) {
						return;
					}
					int cnt = Packet.byteArrayToInt_Little(data, 0);
					int size = AVIOCTRLDEFs.SWifiAp.getTotalSize();
					// 40 bytes is the count plus the 36 bytes read from one entry; the loop stops
					// at any entry whose 36 bytes would run past the end, so a count larger than
					// the payload is cut short.
					if (cnt > 0 && data.length >= 40) {
						int pos = 4;
						for (int i = 0; i < cnt && i * size + pos + 36 <= data.length; i++) {
							byte[] wifissid = new byte[32];
							System.arraycopy(data, i * size + pos, wifissid, 0, 32);
							// Byte 35 of an entry is its status; each entry with status 1, 3 or 4
							// overwrites the label, so the last such entry is the one shown.
							byte wifistatus = data[i * size + pos + 35];
							if (wifistatus == 1 || wifistatus == 3 || wifistatus == 4) {
								cwifitv.setText(getString(wifissid));
								cwifily.setClickable(true);
							}
						}
					}
					}else{
						// The current-network reply and type 839 share this layout, SSID in bytes
						// 0..31 and status at byte 67, hence the 68-byte minimum.
						if (data.length < 68) {
							return;
						}
						byte[] ssid = new byte[32];
						System.arraycopy(data, 0, ssid, 0, 32);
						byte status = data[67];
						if (status != 0 && (status == 1 || status == 4 || status == 3)) {
							cwifitv.setText(getString(ssid));
							cwifily.setClickable(true);
						}
					}
					break;
				default:
					break;
				}
			
		}
	};
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel,
			byte[] frameData, int frameSize, int infoSize, byte[] frameInfo, boolean isIFrame, int codecId) {
		
	}
	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bitmap) {
		
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
		
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// The session result code becomes msg.what and no "data" is attached, so if it equals a
		// handled type the handler returns at its null check.
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice",	((MyCamera) camera).getUUID());
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
		
	}
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		// Only replies from the camera found in initView are forwarded to the handler.
		if(mycamera==camera){
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	/**
	 * Reads up to the first zero byte. If there is no zero byte, the whole array is read, decoded
	 * as UTF-8.
	 */
	private static String getString(final byte[] data) {
		// Bytes 'a', 'b', 0, 'c' give "ab"; a 32-byte SSID field with no zero byte is decoded in
		// full.
		int len = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == 0) {
				break;
			}
			len++;
		}
		return new String(data, 0, len, Charset.forName("UTF-8"));
	}
	/**
	 * Dispatches row clicks by view id; the password, Wi-Fi and info rows open their screens with
	 * the same "dev_uid" extra, and the motion and recording rows open a bottom popup.
	 */
	public void CameraSetClick(View v){
		switch (v.getId()) {
		case R.id.camreapsdset:
			Bundle pwdextras=new Bundle();
			pwdextras.putString("dev_uid", uid);
			Intent moresetintent=new Intent(NewCameraMoreSetActivity.this,CameraSetPswActivity.class);
		    moresetintent.putExtras(pwdextras);
			startActivity(moresetintent);
			break;
		case R.id.cmovemonitorly:
			final View view1=LayoutInflater.from(NewCameraMoreSetActivity.this).inflate(R.layout.camera_movepop, null);
			popupWindow=null;
			// A fresh popup is inflated and stored on each click, replacing the previous reference
			// in popupWindow.
			popupWindow=new PopupWindow(view1, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(R.color.transparent), 2);
			popupWindow.showAtLocation(view1, Gravity.BOTTOM, 0, 0);
			popupWindow.setOutsideTouchable(false);
			cameramovegroup=(RadioGroup)view1.findViewById(R.id.healthusergroup);
			cameramovegroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton sexrb = (RadioButton)view1.findViewById(group.getCheckedRadioButtonId());
					movestring=sexrb.getText().toString();
					// Each radio button's tag must be a numeric string; the pick is held here
					// until save, while the label changes only on confirm.
					newmove=Integer.parseInt((String) sexrb.getTag());
				}
			});
			view1.findViewById(R.id.setsexConfirm) .setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// movestring stays null after a cancel until another button is checked, so
					// confirming then keeps the current label.
					if(movestring!=null){
					cmovemonitortv.setText(movestring);
					}
					confirmedmove=newmove;
					PopupWindowUtil.disPopup(popupWindow);
				}
			});
			view1.findViewById(R.id.sex_pop_cancel) .setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Restoring the last confirmed pick keeps the save step in line with the label.
						newmove=confirmedmove;
						// Clearing the text stops a later confirm from showing the cancelled
						// choice.
						movestring=null;
						PopupWindowUtil.disPopup(popupWindow);
					}
				});
			break;
		case R.id.cvideomodelly:
			final View cvideomodelview=LayoutInflater.from(NewCameraMoreSetActivity.this).inflate(R.layout.camera_vediopop, null);
			popupWindow=null;
			popupWindow=new PopupWindow(cvideomodelview, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(popupWindow, getResources().getDrawable(R.color.transparent), 2);
			popupWindow.showAtLocation(cvideomodelview, Gravity.BOTTOM, 0, 0);
			popupWindow.setOutsideTouchable(false);
			cameravediogroup=(RadioGroup)cvideomodelview.findViewById(R.id.cameravediogroup);
			// Same flow as the motion popup, filling newvedio and cameravediostring from the
			// checked button and its numeric tag.
			cameravediogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					RadioButton sexrb = (RadioButton)cvideomodelview.findViewById(group.getCheckedRadioButtonId());
					cameravediostring=sexrb.getText().toString();
					newvedio=Integer.parseInt((String) sexrb.getTag());
				}
			});
			cvideomodelview.findViewById(R.id.setsexConfirm) .setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(cameravediostring!=null){
					cvideomodeltv.setText(cameravediostring);
					}
					confirmedvedio=newvedio;
					PopupWindowUtil.disPopup(popupWindow);
				}
			});
			cvideomodelview.findViewById(R.id.sex_pop_cancel) .setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Restoring the last confirmed pick keeps the save step in line with the label.
						newvedio=confirmedvedio;
						// Clearing the text stops a later confirm from showing the cancelled mode.
						cameravediostring=null;
						PopupWindowUtil.disPopup(popupWindow);
					}
				});
			break;
		case R.id.cwifily:
			Bundle camerawifiextras=new Bundle();
			camerawifiextras.putString("dev_uid", uid);
			Intent camerawifiintent=new Intent(NewCameraMoreSetActivity.this,CameraSetWifiActivity.class);
			camerawifiintent.putExtras(camerawifiextras);
			startActivity(camerawifiintent);
			break;
		case R.id.camerainfo:
			Bundle camerainfoextras=new Bundle();
			camerainfoextras.putString("dev_uid", uid);
			Intent camerainfointent=new Intent(NewCameraMoreSetActivity.this,CameraInfoActivity.class);
			camerainfointent.putExtras(camerainfoextras);
			startActivity(camerainfointent);
			break;
		default:
			break;
		}
	}
}
