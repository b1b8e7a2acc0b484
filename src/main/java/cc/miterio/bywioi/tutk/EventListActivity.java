/*
 * Lists a camera's events. onCreate takes the camera from the home list or, if it is not there,
 * builds and connects its own, then sends a list-event request for mChannel covering the last day.
 * Answers for that camera and channel pass through receiveIOCtrlData to the handler, which decodes
 * them into mEvents and rebuilds the list. onDestroy unregisters, and disconnects only a camera
 * this activity connected itself.
 */
package cc.miterio.bywioi.tutk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.fragment.HomePageFragment;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Motion events of one camera over the last day, asked from the camera (list-event request) and
 * listed newest first. Opened from the event notification with the camera's UID, name, channel and
 * view account; a camera missing from the home list is connected here with that account.
 */
public class EventListActivity extends Activity implements IRegisterIOTCListener {
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long SEARCH_SPAN = 24L * 60 * 60 * 1000;
	private MyCamera mCamera;
	/**
	 * True only when this activity created mCamera. It then owns the connection and closes it in
	 * onDestroy, while cameras of the home list stay connected.
	 */
	private boolean ownCamera;
	private int mChannel;
	private ListView eventlist;
	private TextView eventlist_empty;
	private final List<String> mEvents = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_list);
		Bundle extras = getIntent().getExtras();
		String uid = extras.getString("dev_uid");
		mChannel = extras.getInt("camera_channel");
		((TextView) findViewById(R.id.title_content)).setText(extras.getString("dev_nickname"));
		findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.title_more).setVisibility(View.INVISIBLE);
		eventlist = (ListView) findViewById(R.id.eventlist);
		eventlist_empty = (TextView) findViewById(R.id.eventlist_empty);
		if (HomePageFragment.CameraList != null) {
			for (MyCamera camera : HomePageFragment.CameraList) {
				if (camera.getUID().equals(uid)) {
					mCamera = camera;
				}
			}
		}
		if (mCamera == null) {
			ownCamera = true;
			mCamera = new MyCamera(extras.getString("dev_nickname"), uid,
					extras.getString("view_acc"), extras.getString("view_pwd"));
		}
		mCamera.registerIOTCListener(this);
		if (ownCamera) {
			mCamera.connect(uid);
			mCamera.start(Camera.DEFAULT_AV_CHANNEL, mCamera.getmAcc(), mCamera.getPassword());
		}
		// The search window runs from one day before now to 60000 ms (one minute) after now.
		long now = System.currentTimeMillis();
		mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseContent(mChannel, now - SEARCH_SPAN,
						now + 60000, (byte) 0, (byte) 0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCamera.unregisterIOTCListener(this);
		if (ownCamera) {
			mCamera.disconnect();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] data = (byte[]) msg.obj;
			// channel, total, index, end flag, count, reserved; then 12 bytes an event: time (8),
			// event type, status, 2 reserved
			int count = data.length >= 12 ? data[10] & 0xff : 0;
			List<String> events = mEvents;
			// Index 0 marks the first packet of an answer, so old rows are cleared there and later
			// packets add to them.
			if (data.length >= 12 && data[8] == 0) {
				events.clear();
			}
			DateFormat format = DateFormat.getDateTimeInstance();
			// Event i starts at 12 + 12·i, and the loop also stops where the buffer ends. A count
			// of 3 needs 48 bytes, so a 40-byte buffer yields only two events.
			for (int i = 0; i < count && 12 + 12 * i + 12 <= data.length; i++) {
				byte[] t = new byte[8];
				System.arraycopy(data, 12 + 12 * i, t, 0, 8);
				long time = new AVIOCTRLDEFs.STimeDay(t).getTimeInMillis();
				int type = data[12 + 12 * i + 8];
				String what = type == AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONDECT ? getString(R.string.alerm_motion_alarm)
						: String.valueOf(type);
				// Each row is put at the top, so the last event decoded appears first.
				events.add(0, format.format(new Date(time)) + "  " + what);
			}
			// A new adapter over mEvents is set after every packet, which redraws the whole list.
			eventlist.setAdapter(new ArrayAdapter<String>(EventListActivity.this,
					android.R.layout.simple_list_item_1, events));
			eventlist_empty.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// The first four bytes of the answer hold its channel, so answers for another channel of
		// the same camera are dropped.
		if (camera == mCamera && avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP
				&& Packet.byteArrayToInt_Little(data, 0) == mChannel) {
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
