/*
 * Shows one camera's information. onCreate finds the camera in HomePageFragment.CameraList by the
 * "dev_uid" extra, fills in the name and UID at once, registers as its listener and sends a
 * device-info request. The answer comes back through receiveIOCtrlData and the handler, which
 * decodes it into the model, vendor, version and storage texts. onDestroy removes the listener.
 */
package cc.miterio.bywioi.tutk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.fragment.HomePageFragment;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

/**
 * Information of the camera given by "dev_uid": name and UID from the home list, then model,
 * vendor, firmware version and storage as the camera answers the device-info request.
 */
public class CameraInfoActivity extends Activity implements IRegisterIOTCListener {
	private MyCamera mCamera;
	private TextView caminfo_model, caminfo_vendor, caminfo_version, caminfo_storage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_info);
		String uid = getIntent().getStringExtra("dev_uid");
		((TextView) findViewById(R.id.title_content)).setText(R.string.camera_info);
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_more).setVisibility(View.INVISIBLE);
		caminfo_model = (TextView) findViewById(R.id.caminfo_model);
		caminfo_vendor = (TextView) findViewById(R.id.caminfo_vendor);
		caminfo_version = (TextView) findViewById(R.id.caminfo_version);
		caminfo_storage = (TextView) findViewById(R.id.caminfo_storage);
		((TextView) findViewById(R.id.caminfo_uid)).setText(uid);
		// There is no break, so if several cameras share the UID the last one wins. With no match,
		// mCamera stays null, no request is sent and only the UID is shown.
		for (MyCamera camera : HomePageFragment.CameraList) {
			if (camera.getUID().equals(uid)) {
				mCamera = camera;
				((TextView) findViewById(R.id.caminfo_name)).setText(camera.getName());
			}
		}
		if (mCamera != null) {
			mCamera.registerIOTCListener(this);
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
					AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = (byte[]) msg.obj;
			// model (16), vendor (16), version, channel, total and free storage in MB
			if (data.length < 48) {
				// Answers shorter than 48 bytes cannot hold both storage ints, which end at byte
				// 48, so they are ignored and the fields stay blank.
				return;
			}
			caminfo_model.setText(text(data, 0));
			caminfo_vendor.setText(text(data, 16));
			int v = Packet.byteArrayToInt_Little(data, 32);
			caminfo_version.setText((v >>> 24) + "." + (v >> 16 & 0xff) + "." + (v >> 8 & 0xff) + "."
					+ (v & 0xff));
			// The format gets the int at offset 44 (free) before the one at 40 (total), so the
			// string's placeholders receive them in that order.
			caminfo_storage.setText(getString(R.string.caminfo_storage_mb,
					Packet.byteArrayToInt_Little(data, 44), Packet.byteArrayToInt_Little(data, 40)));
		}
	};

	/**
	 * Reads a text field of at most 16 bytes at off. It ends at the first zero byte, or after 16
	 * bytes if there is none, and uses the platform's default charset.
	 */
	private static String text(byte[] data, int off) {
		int n = 0;
		while (n < 16 && data[off + n] != 0) {
			n++;
		}
		return new String(data, off, n);
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// Only device-info answers from this activity's camera are passed on, and the views are
		// touched only in the handler.
		if (camera == mCamera && avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP) {
			handler.obtainMessage(0, data).sendToTarget();
		}
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf,
			int length, int frameInfoLength, byte[] frameInfo, boolean isIFrame, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
			int onlineNumber, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}
}
