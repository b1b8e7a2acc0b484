/*
 * Lets the user enter a camera UID and password, either typed or filled in from a search or scan
 * screen, and checks them by connecting a MyCamera. reconnectcamera starts the connection, sends
 * several IOCTRL requests and posts a delayed -11 message. The camera callbacks forward session,
 * channel and IOCTRL results to the main-thread handler, which records the latest connection state
 * in statue. When -11 arrives, statue decides what happens: a connected camera opens the next
 * setup screen and stays in the public static mycamera field, and any failure shows a toast. isend
 * marks a handed-off camera so that onDestroy keeps it connected; the back paths disconnect it and
 * clear the field.
 */
package cc.miterio.bywioi.tutk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.NewAddDeviceGuideActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.util.ToastUtil;

import com.Zxing.Demo.CaptureActivity;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

/**
 * 添加摄像头的地方
 */
public class KaUrlEditActivity extends Activity implements View.OnClickListener,
		IRegisterIOTCListener {

	/**
	 * editDID supplies the UID passed to connect, and editPwd the password passed to start.
	 */
	private EditText editDID, editPwd;
	private LinearLayout camera_search_btn, camera_scan_btn, progressbar;
	private LinearLayout nexttype;

	private ImageView title_more, title_back;
	private TextView title_content;

	/**
	 * Because this field is static, it outlives the activity. After a successful check the camera
	 * stays here still connected. reconnectcamera, the back button, the back key and onDestroy
	 * (when isend is false) reset it.
	 */
	public static MyCamera mycamera;

	private Context context;
	/**
	 * Holds the last connection state the handler saw. reconnectcamera sets it to -1, so an
	 * attempt that reports no state reaches the default branch at -11 and only hides the progress
	 * bar.
	 */
	private int statue;
	/**
	 * Set to true once the connected branch has opened the next screen. It keeps that branch to
	 * one run per attempt and tells onDestroy to leave the camera connected.
	 */
	private boolean isend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;
		// Pairs with the finishActivity call in onDestroy.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.kaurledit_layout);
		// The progress bar is shown when an attempt starts and hidden when the -11 verdict is
		// handled.
		progressbar = (LinearLayout) findViewById(R.id.progressbar);
		initLayout();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Only a "clear" extra of 1 resets the form. A missing extra (which reads as -1) or
			// any other value leaves the fields untouched.
			int value = intent.getIntExtra("clear", -1);
			Log.e(TAG, TAG + String.valueOf(value));
			if (value == 1) {
				editDID.setText("");
				editPwd.setText("");
				// camera types 42 and 43 use the other default password hint
				if (NewAddDeviceGuideActivity.whatcamera == 42
						|| NewAddDeviceGuideActivity.whatcamera == 43) {
					editPwd.setHint(R.string.Original);
				} else {
					editPwd.setHint(R.string.Original2);
				}
				editDID.requestFocus();
			}
		}

	}

	private void initLayout() {
		editDID = (EditText) findViewById(R.id.editDID);
		editPwd = (EditText) findViewById(R.id.editPwd);
		// Only camera types 42 and 43 change the hint here; every other type keeps the hint set in
		// the layout.
		if (NewAddDeviceGuideActivity.whatcamera == 42
				|| NewAddDeviceGuideActivity.whatcamera == 43) {
			editPwd.setHint(R.string.Original);
		}
		camera_search_btn = (LinearLayout) findViewById(R.id.camera_search_btn);
		camera_scan_btn = (LinearLayout) findViewById(R.id.camera_scan_btn);
		camera_search_btn.setOnClickListener(this);
		camera_scan_btn.setOnClickListener(this);

		title_more = (ImageView) findViewById(R.id.title_more);
		title_more.setVisibility(View.INVISIBLE);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_content = (TextView) findViewById(R.id.title_content);
		title_content.setText(R.string.New_Camera);
		
		nexttype = (LinearLayout) findViewById(R.id.nexttype);
		nexttype.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code decides which extra holds the UID, not the request code. RESULT_OK (-1)
		// reads "id", and result code 1 reads "return" and also moves focus to the password field.
		if (resultCode == RESULT_OK) {
			String scanResult = data.getStringExtra("id");
			editDID.setText(scanResult);
		}
		if (resultCode == 1) {
			String searchResult = data.getStringExtra("return");
			editDID.setText(searchResult);
			editPwd.requestFocus();
		}
	}

	private void reconnectcamera(String uid, String pwd) {

		// The previous camera is disconnected first, so this activity keeps at most one MyCamera.
		if (null != mycamera) {
			mycamera.disconnect();
			mycamera = null;
		}
		mycamera = null;
		// The account passed to start is always "admin"; only the UID and password come from the
		// form.
		mycamera = new MyCamera("", uid, "admin", pwd);
		mycamera.registerIOTCListener(this);
		// The steps run in order: connect by UID, start the default AV channel with the account
		// and password, then queue the requests on that channel.
		mycamera.connect(mycamera.getUID());
		mycamera.start(Camera.DEFAULT_AV_CHANNEL, mycamera.getmAcc(),
				mycamera.getPassword());

		// Replies come back through receiveIOCtrlData with msg.what set to the reply type. The
		// handler leaves statue unchanged unless that type equals a connection-state constant.
		mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());

		mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());

		mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
				AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
		// 用于获取时区
		mycamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ,
				AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());

		// Reset before the timer is posted, so the verdict cannot reuse a state left over from an
		// earlier attempt.
		statue = -1;

		// evaluate the last connection state after a timeout
		handler.sendEmptyMessageDelayed(-11, 6000);
	}

	private final String TAG = "KaUrlEditActivity";

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.nexttype://下一步按钮
			String uid = editDID.getText().toString();
			String pwd = editPwd.getText().toString();
			// An empty UID or password shows a toast and returns before any connection or progress
			// bar.
			if (null == uid || uid.equals("")) {
				ToastUtil.show(context, getString(R.string.enter_id),
						Toast.LENGTH_SHORT);
				return;
			}
			if (null == pwd || pwd.equals("")) {
				ToastUtil.show(context, getString(R.string.input_pwd),
						Toast.LENGTH_SHORT);
				return;
			}
			progressbar.setVisibility(View.VISIBLE);
			// Cleared so that a new successful attempt can open the next screen again.
			isend = false;

			reconnectcamera(uid, pwd);

			break;
		case R.id.camera_search_btn:
			Intent searchintent = new Intent(context,
					KacamerasosuoActivity.class);
			// Request codes 0 and 1000 are never read back; onActivityResult branches only on the
			// result code.
			startActivityForResult(searchintent, 0);
			break;
		case R.id.camera_scan_btn:
			Intent scanintent = new Intent(context, CaptureActivity.class);

			startActivityForResult(scanintent, 1000);
			break;
		case R.id.title_back://返回按钮
			// The back button, the back key and onDestroy share this teardown: disconnect, detach
			// the listener, clear the static field.
			if (null != mycamera) {
				mycamera.disconnect();
				mycamera.unregisterIOTCListener(this);
				mycamera = null;
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Camera callbacks are posted here, so every view update happens on the thread that created
	 * the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			bundle.getString("requestDevice");
			bundle.getString("uid");
			bundle.getByteArray("data");

			// Once mycamera is null, for example after a back press, every message is dropped,
			// including a pending -11.
			if (null != mycamera) {
				Log.e(TAG, "statue" + String.valueOf(msg.what));
				// Only connection-state codes overwrite statue. For example, CONNECTING, then
				// CONNECTED, then an IOCTRL reply leaves statue at CONNECTED when -11 fires.
				if (msg.what == Camera.CONNECTION_STATE_CONNECTING
						|| msg.what == Camera.CONNECTION_STATE_CONNECTED
						|| msg.what == Camera.CONNECTION_STATE_UNKNOWN_DEVICE
						|| msg.what == Camera.CONNECTION_STATE_DISCONNECTED
						|| msg.what == Camera.CONNECTION_STATE_TIMEOUT
						|| msg.what == Camera.CONNECTION_STATE_WRONG_PASSWORD
						|| msg.what == Camera.CONNECTION_STATE_CONNECT_FAILED) {
					statue = msg.what;
				}

				// -11 is the delayed verdict posted by reconnectcamera.
				if (msg.what == -11) {
					progressbar.setVisibility(View.GONE);
					Log.e(TAG, "msg.what=========>" + String.valueOf(statue));
					switch (statue) {
					case Camera.CONNECTION_STATE_CONNECTED:
						if (!isend) {

							// The status is copied to the camera and the listener is detached
							// before the next screen starts, so later callbacks no longer reach
							// this handler.
							mycamera.setStatus(statue);
							mycamera.unregisterIOTCListener(KaUrlEditActivity.this);
							
								// whatcamera 42 opens KaSetWifiActivity, and 41 or 43 opens
								// KaSaveActivity. Any other value opens nothing, but isend still
								// becomes true.
								if (NewAddDeviceGuideActivity.whatcamera == 42) {
									Intent kasetintent = new Intent(
											KaUrlEditActivity.this,
											KaSetWifiActivity.class);
									startActivity(kasetintent);
								} else if (NewAddDeviceGuideActivity.whatcamera == 41
										|| NewAddDeviceGuideActivity.whatcamera == 43) {
									Intent kasetintent = new Intent(
											KaUrlEditActivity.this,
											KaSaveActivity.class);
									startActivity(kasetintent);
								}
							isend = true;
							handler.removeMessages(-11);
						}
						break;
					// Each failure hides the bar, shows a toast and calls the matching hook.
					// UNKNOWN_DEVICE shows a toast but calls no hook.
					case Camera.CONNECTION_STATE_TIMEOUT:
						progressbar.setVisibility(View.GONE);
						ToastUtil.show(context,getString(R.string.camera_outtime), Toast.LENGTH_SHORT);
						handler.removeMessages(-11);
						CONNECTION_STATE_TIMEOUT(true);
						break;
					case Camera.CONNECTION_STATE_WRONG_PASSWORD:
						progressbar.setVisibility(View.GONE);
						ToastUtil.show(context,getString(R.string.camera_error), Toast.LENGTH_SHORT);
						handler.removeMessages(-11);
						CONNECTION_STATE_WRONG_PASSWORD(true);
						break;
					case Camera.CONNECTION_STATE_DISCONNECTED:
						progressbar.setVisibility(View.GONE);
						ToastUtil.show(context,getString(R.string.camera_fail), Toast.LENGTH_SHORT);
						handler.removeMessages(-11);
						CONNECTION_STATE_DISCONNECTED(true);
						break;
					case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
						progressbar.setVisibility(View.GONE);
						ToastUtil.show(context,getString(R.string.camera_fail), Toast.LENGTH_SHORT);
						handler.removeMessages(-11);
						break;
					case Camera.CONNECTION_STATE_CONNECT_FAILED:
						progressbar.setVisibility(View.GONE);
						ToastUtil.show(context,getString(R.string.camera_fail), Toast.LENGTH_SHORT);
						CONNECTION_STATE_CONNECT_FAILED(true);
						handler.removeMessages(-11);
						break;
					// CONNECTING, or -1 when no state arrived, ends here with no toast.
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * These hooks are empty. Only the timeout, wrong-password, disconnected and connect-failed
	 * hooks are called, from the -11 verdict.
	 */
	protected void CONNECTION_STATE_CONNECTING(boolean Status) {

	}

	protected void CONNECTION_STATE_CONNECTED(boolean Status, String UID) {

	}

	protected void CONNECTION_STATE_UNKNOWN_DEVICE(boolean Status) {

	}

	protected void CONNECTION_STATE_DISCONNECTED(boolean Status) {
	}

	protected void CONNECTION_STATE_TIMEOUT(boolean Status) {

	}

	protected void CONNECTION_STATE_WRONG_PASSWORD(boolean Status) {
	}

	protected void CONNECTION_STATE_CONNECT_FAILED(boolean Status) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,
			int resultCode) {
		Bundle bundle = new Bundle();
		// The casts require the reporting camera to be a MyCamera. msg.what carries resultCode,
		// which the handler may store as a connection state.
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putString("uid", ((MyCamera) camera).getUID());
		bundle.putInt("sessionChannel", sessionChannel);
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/**
	 * The frame callbacks do nothing; this screen needs only state and IOCTRL results.
	 */
	@Override
	public void receiveFrameData(Camera camera, int channel,
			Bitmap bitmap) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int channel,
			long bitRate, int frameRate, int onlineNumber, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,
			int avIOCtrlMsgType, byte[] data) {
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putString("uid", ((MyCamera) camera).getUID());
		bundle.putInt("sessionChannel", sessionChannel);
		bundle.putByteArray("data", data);
		Message msg = handler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Works like receiveChannelInfo, but the bundle has no sessionChannel entry.
		Bundle bundle = new Bundle();
		bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
		bundle.putString("uid", ((MyCamera) camera).getUID());
		Message msg = handler.obtainMessage();
		msg.what = resultCode;
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		// When isend is true the camera has been handed on, so it stays connected in the static
		// field.
		if (!isend && null != mycamera) {
			mycamera.disconnect();
			mycamera.unregisterIOTCListener(this);
			mycamera = null;
		}
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int channel,
			byte[] buffer, int length, int frameInfoLength, byte[] frameInfo,
			boolean isIFrame, int codecId) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key tears down the camera, and the event still goes to super for normal
		// back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (null != mycamera) {
				mycamera.disconnect();
				mycamera.unregisterIOTCListener(this);
				mycamera = null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
