/*
 * Final step of adding a camera: it names the camera that KaUrlEditActivity left in its static
 * mycamera field, stores it through NewCameraDao, and registers it in HomePageFragment's static
 * DeviceList and CameraList. The screen first shows the savecameraly form. A successful save hides
 * that form and shows the cameraaddend panel, whose complete and addDevice buttons either go to
 * the main screen or restart the add flow. KaUrlEditActivity.mycamera must be set before the save
 * button is pressed, and the save clears it to null afterwards.
 */
package cc.miterio.bywioi.tutk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.activity.NewAddDeviceGuideActivity;
import cc.miterio.bywioi.activity.WioiBasedFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.camera.dao.NewCameraDao;
import cc.miterio.bywioi.fragment.HomePageFragment;
import cc.miterio.bywioi.util.ToastUtil;

public class KaSaveActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private Button complete;
	private Button addDevice;
	private Context context;
	private NewCameraDao cameraDao;
	private Button complete_add_yunduo;
    private LinearLayout cameraaddend;
    private LinearLayout savecameraly;
    private EditText socket_input_name;
    private TextView title_content;
	private ImageView title_back;
	private ImageView title_more;
	@Override
	protected int getContentViewID() {
		return R.layout.savecamera;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context=this;
		AppManager.getAppManager().addActivity(this);
		initView();
	}
	
	private void initView(){
		complete = (Button) findViewById(R.id.complete);
		addDevice = (Button) findViewById(R.id.addDevice);
		cameraaddend = (LinearLayout) findViewById(R.id.cameraaddend);
		savecameraly = (LinearLayout) findViewById(R.id.savecameraly);
		socket_input_name = (EditText) findViewById(R.id.socket_input_name);
		complete_add_yunduo = (Button) findViewById(R.id.complete_add_yunduo);
		title_content = (TextView) findViewById(R.id.title_content);
		title_content.setText(R.string.New_Camera);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_more = (ImageView) findViewById(R.id.title_more);
		title_more.setVisibility(View.INVISIBLE);
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cameraDao = new NewCameraDao(context);
		complete_add_yunduo.setOnClickListener(this);
		
		complete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(KaSaveActivity.this,
						WioiBasedFragmentActivity.class);
				startActivity(intent);
				WioiBasedFragmentActivity.showContent();
				finish();
			}
		});
		addDevice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The add screen to reopen depends on the static whatcamera value in
				// NewAddDeviceGuideActivity. The values 41 or 43 open KaUrlEditActivity with the
				// extra clear=1, 42 opens AddKaWifiActivity, and any other value just closes this
				// screen.
				if (NewAddDeviceGuideActivity.whatcamera==41 || NewAddDeviceGuideActivity.whatcamera==43){
					Intent intent = new Intent(KaSaveActivity.this,KaUrlEditActivity.class);
					intent.putExtra("clear", 1);
					startActivity(intent);
				}else if(NewAddDeviceGuideActivity.whatcamera==42){
					startActivity(new Intent(KaSaveActivity.this,AddKaWifiActivity.class));
				}
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_add_yunduo:
			String deviceName = socket_input_name.getText().toString();
			// The name is not trimmed, so a name made only of spaces passes this check.
			if (deviceName != null && !deviceName.equals("")) {
				OCamera camera=new OCamera();
				MyCamera mycamera=KaUrlEditActivity.mycamera;
				camera.setDid(mycamera.getUID());
				camera.setPwd(mycamera.getPassword());
				camera.setName(deviceName);
				camera.setUser("admin");
				camera.setUsername(MicroSmartApplication.getInstance().getU_id());
				// Only a return of 0 is handled as a successful insert. Any other value shows the
				// try-again toast and keeps the form open for another attempt.
				int isinsert=cameraDao.insCamera(camera);
				if (isinsert==0) {
					// The setup connection is closed here because a fresh MyCamera is built below
					// for the home lists.
					mycamera.disconnect();
					cameraaddend.setVisibility(View.VISIBLE);
					savecameraly.setVisibility(View.GONE);
					//--TUTK三句：更新DeviceList.add(new CDeviceInfo(...))，更新CameraList,重置KaUrlEditActivity.mycamera = null
					try {
						// Pauses the UI thread for 100 ms before reading the new row back by user
						// id and UID to get its database id.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					OCamera ocamera=cameraDao.queryAllCameraByDid(MicroSmartApplication.getInstance().getU_id(), mycamera.getUID());
					// The row id becomes the device number of the CDeviceInfo, and the stored
					// name, UID and password feed both new objects. Both use the fixed view
					// account "admin".
					long deviceno = ocamera.getId();
					String dev_nickname = ocamera.getName();
					String dev_uid = ocamera.getDid();
					String view_acc = "admin";
					String view_pwd = ocamera.getPwd();
					String roomname = "";
					int event_notification = -1;
					int channel = 0;
					byte[] bytsSnapshot = null;
					int ask_format_sdcard = 1;
					Bitmap snapshot = null;
					
					MyCamera mcamera = new MyCamera(dev_nickname, dev_uid, view_acc, view_pwd);
					// The CDeviceInfo takes mcamera's UUID, which ties this DeviceList entry to
					// the camera added to CameraList below.
					CDeviceInfo dev = new CDeviceInfo(deviceno, mcamera.getUUID(), dev_nickname, dev_uid, view_acc, view_pwd, "", event_notification, channel, snapshot);
					dev.ShowTipsForFormatSDCard = ask_format_sdcard==1;
					HomePageFragment.DeviceList.add(dev);
					
					mcamera.LastAudioMode = 1;
					mcamera.setRoomname(roomname);
					mcamera.setBytsSnapshot(bytsSnapshot);
					mcamera.setStatus(-1);
					HomePageFragment.CameraList.add(mcamera);
					
					// After this field is cleared, a second save on this screen would have no
					// camera to read.
					KaUrlEditActivity.mycamera = null;
				}else{
					ToastUtil.show(context, getString(R.string.try_again), 0);
				}
			}else{
				ToastUtil.show(context, getString(R.string.enter_name), 0);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
