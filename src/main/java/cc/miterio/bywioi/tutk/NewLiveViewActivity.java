/*
 * Shows live video of one camera from HomePageFragment.CameraList. onCreate looks it up by
 * "dev_uid", registers as its listener and starts showing mSelectedChannel. The callbacks filter
 * by camera and channel and post frames, frame statistics and connection results to the handler,
 * which updates the image and the two status texts. onDestroy stops the show and unregisters.
 */
package cc.miterio.bywioi.tutk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.fragment.HomePageFragment;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * Live view of a connected camera of the home list: shows the frames the camera sends on the
 * channel given by "camera_channel", with the frame count and rate.
 */
public class NewLiveViewActivity extends Activity implements IRegisterIOTCListener {
	/**
	 * Message codes for the handler: a frame bitmap, the frame count and rate, and a session or
	 * channel result.
	 */
	private static final int MSG_FRAME = 1;
	private static final int MSG_INFO = 2;
	private static final int MSG_STATE = 3;
	private MyCamera mCamera;
	private int mSelectedChannel;
	private ImageView monitor;
	private TextView liveview_status, liveview_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.live_view);
		Bundle extras = getIntent().getExtras();
		String uid = extras.getString("dev_uid");
		mSelectedChannel = extras.getInt("camera_channel");
		((TextView) findViewById(R.id.title_content)).setText(extras.getString("dev_nickname"));
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_more).setVisibility(View.INVISIBLE);
		monitor = (ImageView) findViewById(R.id.monitor);
		liveview_status = (TextView) findViewById(R.id.liveview_status);
		liveview_info = (TextView) findViewById(R.id.liveview_info);
		liveview_status.setText(extras.getString("conn_status"));
		for (MyCamera camera : HomePageFragment.CameraList) {
			if (camera.getUID().equals(uid)) {
				mCamera = camera;
			}
		}
		// Without a matching camera the activity only shows the offline text. Nothing is
		// registered, and the null check in onDestroy skips the stop.
		if (mCamera == null) {
			liveview_status.setText(R.string.device_not_on_line);
			return;
		}
		mCamera.registerIOTCListener(this);
		mCamera.startShow(mSelectedChannel, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCamera != null) {
			// Undoes the steps of onCreate in reverse order.
			mCamera.stopShow(mSelectedChannel);
			mCamera.unregisterIOTCListener(this);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FRAME:
				monitor.setImageBitmap((Bitmap) msg.obj);
				break;
			case MSG_INFO:
				// arg1 carries the frame count and arg2 the frame rate, as receiveFrameInfo puts
				// them in.
				liveview_info.setText(getString(R.string.liveview_info, msg.arg1, msg.arg2));
				break;
			case MSG_STATE:
				// Connected shows the connected text, connecting leaves the text as it is, and
				// every other result shows disconnected.
				if (msg.arg1 == Camera.CONNECTION_STATE_CONNECTED) {
					liveview_status.setText(R.string.connstus_connected);
				} else if (msg.arg1 != Camera.CONNECTION_STATE_CONNECTING) {
					liveview_status.setText(R.string.connstus_disconnect);
				}
				break;
			}
		}
	};

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		// Frames of other cameras or channels are ignored, and the bitmap is handed to the handler
		// for the image view.
		if (camera == mCamera && avChannel == mSelectedChannel) {
			handler.obtainMessage(MSG_FRAME, bmp).sendToTarget();
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf,
			int length, int frameInfoLength, byte[] frameInfo, boolean isIFrame, int codecId) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate,
			int onlineNumber, int frameCount, int incompleteFrameCount) {
		if (camera == mCamera && avChannel == mSelectedChannel) {
			handler.obtainMessage(MSG_INFO, frameCount, frameRate).sendToTarget();
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if (camera == mCamera) {
			// Session and channel results share MSG_STATE, so either can change the status text.
			// Session results are not filtered by channel.
			handler.obtainMessage(MSG_STATE, resultCode, 0).sendToTarget();
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		if (camera == mCamera && avChannel == mSelectedChannel) {
			handler.obtainMessage(MSG_STATE, resultCode, 0).sendToTarget();
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
