/*
 * Runs the add-camera flow: the user gets a device ID from a LAN search, a QR scan or by typing
 * it, enters the password, and then names the camera before it is saved through NewCameraDao for
 * the current user id. setViewVisible swaps between seven panels and lights one of four step dots,
 * and `position` remembers the panel so that taps on a dot only move back. A LAN search shows a
 * popup whose five dots appear in turn on a 200 ms timer. At the same time a background thread
 * stores any not-yet-saved UID in newCameraMap, and after SEARCH_TIME a message closes the popup
 * and copies that UID into the ID field. initView must run before any click, because it binds the
 * views, the DAO and the WifiManager.
 */
package cc.miterio.bywioi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.camera.dao.NewCameraDao;
import cc.miterio.bywioi.tutk.OCamera;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ToastUtil;

import com.Zxing.Demo.CaptureActivity;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CameraAddActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	private String TAG = "CameraAddActivity";
	private Context context;
	private ViewGroup camera_add_title;
	private LinearLayout camera_add_content;
	/**
	 * A new Timer is made for each search, and initImageAnima cancels it and sets it to null after
	 * the fifth dot.
	 */
	private Timer timer;
	private ImageView imageView1, imageView2, imageView3, imageView4,
			imageView5;

	/**
	 * Frame counter. The timer thread sends its value to `handler` as msg.what and then increments
	 * it.
	 */
	private int number;

	private ImageView titleBack;
	private TextView titleContent; 	
	private ImageView titleMore;// 顶部导航
	private LinearLayout camera_search_btn, camera_scan_btn; // 搜索和扫描添加
	private TextView to_uidandpwd; // 下一步进入到uid和pwd 模式

	private EditText pwdEdit, didEdit;
	private ViewGroup initialize_camera_ll, uidandpwd_camera_ll,
			setting_camera_ll, camera_pwderror_ll, camera_wifierror_ll,
			camera_uiderror_ll, complete_camera_ll;
	private TextView pwd_error_next, wifi_error_next, uid_error_next;
	private EditText camera_input_name;
	private TextView complete_add_camera, camera_start_connect;
	private LinearLayout initialize_camera_point_ll,
			uidandpwd_camera_point_ll, setting_camera_point_ll,
			complete_camera_point_ll;
	private ImageView initialize_camera_point, uidandpwd_camaera_point,
			setting_camera_point, complete_camera_point;
	/**
	 * Written by the search thread and read on the main thread. Only the STR_DID key is ever used,
	 * so if several unsaved cameras answer, the last one in the response array wins.
	 */
	private Map<String, String> newCameraMap;
	/**
	 * Milliseconds between the start of a search and showing its result. The search thread also
	 * sleeps 100 ms before it queries.
	 */
	private static final int SEARCH_TIME = 4000;
	private static final String STR_MSG_PARAM = "msgparam";
	private PopupWindow popupWindow;
	private MicroSmartApplication application;

	private NewCameraDao cameraDao;

	private static final String STR_DID = "did";
	private String strDid, strPwd, strCameraName;

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// Registers with AppManager. onDestroy removes the activity again.
		cc.miterio.bywioi.application.AppManager.getAppManager().addActivity(this);
		context = this;
		newCameraMap = new ConcurrentHashMap<String, String>();
		application = MicroSmartApplication.getInstance();
		cameraDao = new NewCameraDao(context);
		findView();
		// getInfoSSID and getInfoIp read through this manager, so they must not be called before
		// initView.
		manager = (WifiManager) this.getSystemService(WIFI_SERVICE);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		// Closing the overlay here also means the delayed result message finds it not showing and
		// drops the search result.
		if (popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cc.miterio.bywioi.application.AppManager.getAppManager().finishActivity(
				this);
	}
	
	public static String int2ip(long ipInt) {  
        StringBuilder sb = new StringBuilder();  
        sb.append(ipInt & 0xFF).append(".");  
        sb.append((ipInt >> 8) & 0xFF).append(".");  
        sb.append((ipInt >> 16) & 0xFF).append(".");  
        sb.append((ipInt >> 24) & 0xFF);  
        return sb.toString();  
    }  

	/**
	 * 开启对设备的搜索监听
	 */
	private void startSearch() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.point_anim, null);
		// The popup and its dot views are built only on the first search. Later searches reuse the
		// same imageView1..5.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {

				}
			});

			PopupWindowUtil.initPopup(popupWindow, context.getResources()
					.getDrawable(R.drawable.black_bg));
			imageView1 = (ImageView) view.findViewById(R.id.point_1);
			imageView2 = (ImageView) view.findViewById(R.id.point_2);
			imageView3 = (ImageView) view.findViewById(R.id.point_3);
			imageView4 = (ImageView) view.findViewById(R.id.point_4);
			imageView5 = (ImageView) view.findViewById(R.id.point_5);
			TextView loading_tv = (TextView) view.findViewById(R.id.loading_tv);
			loading_tv.setText("");
		}
		// Hides the four outer dots so each search restarts the reveal. The centre dot is animated
		// again at frame 0.
		imageView2.setVisibility(View.INVISIBLE);
		imageView3.setVisibility(View.INVISIBLE);
		imageView4.setVisibility(View.INVISIBLE);
		imageView5.setVisibility(View.INVISIBLE);

		number = 0;
		timer = new Timer();
		// Fires first at 0 ms and then every 200 ms, so frames 0–4 show the dots at 0, 200, 400,
		// 600 and 800 ms.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer thread, so the frame goes through the main-thread Handler
				// before any view is touched.
				handler.sendEmptyMessage(number);
				number++;
			}
		}, 0, 200);

		popupWindow.showAtLocation(camera_search_btn, Gravity.CENTER, 0, 0);// 显示popupWindow

		// 开启局域网搜索
		newCameraMap.clear();
		new Thread(new StartPPPPThread()).start();
		// 4秒更新
		updateListHandler.removeCallbacks(updateThread);
		updateListHandler.removeMessages(1);
		updateListHandler.postDelayed(updateThread, SEARCH_TIME);
	}

	/**
	 * 查询线程
	 */
	Runnable updateThread = new Runnable() {
		public void run() {
			Message msg = updateListHandler.obtainMessage();
			msg.what = 1;
			updateListHandler.sendMessage(msg);

		}
	};
	
	
	
	
	Handler updateListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 搜索结束，填充搜索到的ID
				// Acts only while the overlay is still up. If onStop already closed it, the found
				// ID is not copied.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					if (newCameraMap != null && !newCameraMap.isEmpty()) {
						didEdit.setText(newCameraMap.get(STR_DID));
					} else {
						ToastUtil.show(context, R.string.add_search_no, 0);
					}
					updateListHandler.removeMessages(1);
				}
				break;
			}
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initImageAnima(msg.what);
		}
	};

	/**
	 * 初始化星星
	 * 
	 * @param flog
	 *            0是中心点显示 1是第一层显示 2是第二层显示 3是第三层显示 4是第四层显示
	 */
	private void initImageAnima(int flog) {
		switch (flog) {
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
			// A cancelled Timer cannot be scheduled again, so it is set to null and startSearch
			// creates a fresh one.
			timer.cancel();
			timer = null;
			break;

		default:
			break;
		}

	}

	private void alpha_vtog(View view) {
		// Scales from 0 to 120% around the view's centre over 800 ms. It then reverses and repeats
		// without end, so the dot pulses.
		ScaleAnimation alphaAnimation = new ScaleAnimation(0, 1.2f, 0, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		alphaAnimation.setDuration(800);// 动画的执行时间
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		alphaAnimation.setRepeatCount(Animation.INFINITE);

		view.setAnimation(alphaAnimation);
		view.startAnimation(alphaAnimation);
	}

	private void findView() {
		camera_add_title = (ViewGroup) getView(R.id.camera_add_title);
		camera_add_content = (LinearLayout) getView(R.id.camera_add_content);
		PhoneUtil.setLinearLayoutTitleHeight((Activity) context,camera_add_title, 96, -1);
		PhoneUtil.setLinearLayoutTitleHeight((Activity) context,camera_add_content, 1040, -1);
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) getView(R.id.title_content); 
		titleContent.setText(R.string.add_camera);
		titleMore = (ImageView) getView(R.id.title_more);
		// The title bar's right-hand icon has no use on this screen.
		titleMore.setVisibility(View.INVISIBLE);
		camera_search_btn = (LinearLayout) getView(R.id.camera_search_btn);
		camera_search_btn.setOnClickListener(this);
		camera_scan_btn = (LinearLayout) getView(R.id.camera_scan_btn);
		camera_scan_btn.setOnClickListener(this);
		pwdEdit = (EditText) getView(R.id.editPwd);
		didEdit = (EditText) getView(R.id.editDID);
		to_uidandpwd = (TextView) getView(R.id.to_uidandpwd);
		to_uidandpwd.setOnClickListener(this);
		initialize_camera_ll = (ViewGroup) getView(R.id.initialize_camera_ll);
		uidandpwd_camera_ll = (ViewGroup) getView(R.id.uidandpwd_camera_ll);
		setting_camera_ll = (ViewGroup) getView(R.id.setting_camera_ll);
		camera_pwderror_ll = (ViewGroup) getView(R.id.camera_pwderror_ll);
		pwd_error_next = (TextView) getView(R.id.pwd_error_next);
		pwd_error_next.setOnClickListener(this);
		camera_wifierror_ll = (ViewGroup) getView(R.id.camera_wifierror_ll);
		wifi_error_next = (TextView) getView(R.id.wifi_error_next);
		wifi_error_next.setOnClickListener(this);
		camera_uiderror_ll = (ViewGroup) getView(R.id.camera_uiderror_ll);
		uid_error_next = (TextView) getView(R.id.uid_error_next);
		uid_error_next.setOnClickListener(this);
		complete_camera_ll = (ViewGroup) getView(R.id.complete_camera_ll);
		camera_input_name = (EditText) getView(R.id.camera_input_name);
		complete_add_camera = (TextView) getView(R.id.complete_add_camera);
		complete_add_camera.setOnClickListener(this);
		initialize_camera_point_ll=(LinearLayout) getView(R.id.initialize_camera_point_ll);
		initialize_camera_point_ll.setOnClickListener(this);
		uidandpwd_camera_point_ll=(LinearLayout) getView(R.id.uidandpwd_camera_point_ll);
		uidandpwd_camera_point_ll.setOnClickListener(this);
		setting_camera_point_ll=(LinearLayout) getView(R.id.setting_camera_point_ll);
		setting_camera_point_ll.setOnClickListener(this);
		complete_camera_point_ll=(LinearLayout) getView(R.id.complete_camera_point_ll);
		complete_camera_point_ll.setOnClickListener(this);
		initialize_camera_point = (ImageView) getView(R.id.initialize_camera_point);
		uidandpwd_camaera_point = (ImageView) getView(R.id.uidandpwd_camaera_point);
		setting_camera_point = (ImageView) getView(R.id.setting_camera_point);
		complete_camera_point = (ImageView) getView(R.id.complete_camera_point);
		camera_start_connect = (TextView) getView(R.id.camera_start_connect);
		camera_start_connect.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_search_btn:
			// 第一步:点击搜索按钮如果能够自动填充ID就执行下面这段的逻辑
			startSearch();
			break;
		case R.id.camera_scan_btn:
			Intent intent = new Intent(context, CaptureActivity.class);
			// Request code 1000. onActivityResult reads the scanned ID without checking the code.
			startActivityForResult(intent, 1000);
			break;
		case R.id.title_back:
			finish();
			break;
		// 完成添加摄像头
		case R.id.complete_add_camera:
			// 当前摄像头名字为 是否存储到相应数据库
			strCameraName = camera_input_name.getText().toString().trim();
			if (TextUtils.isEmpty(strCameraName)) {
				ToastUtil.show(context, R.string.input_camera_user, 0);
				return;
			}
			done();
			break;
		case R.id.to_uidandpwd:
			// 进入到请输入id 和 pwd 模式
			setViewVisible(1);
			break;
		case R.id.pwd_error_next:
			// 密码错误模式， 这里的逻辑弹到uid和pwd 状态
			setViewVisible(1);
			break;
		case R.id.camera_start_connect:
			// 开始连接
			strDid = didEdit.getText().toString().trim();
			strPwd = pwdEdit.getText().toString().trim();
			// 判断设备id是否输入
			if (TextUtils.isEmpty(strDid)) {
				ToastUtil.show(context, R.string.input_camera_id, 0);
				return;
			}

			// 判断密码是否输入
			if (TextUtils.isEmpty(strPwd)) {
				ToastUtil.show(context, R.string.input_pwd, 0);
				return;
			}

			// 当前是否已经存在
			 if (cameraDao.queryAllCameraByDid(application.getU_id(), strDid) != null) {
				ToastUtil.showToast(context, "当前摄像头已添加");
				return;
			}
			// 进入完成状态
			 setViewVisible(6);
			// 重新设定状态
			didEdit.setText("");
			pwdEdit.setText("");
			break;
		case R.id.uid_error_next:
			// 处理uid和pwd 错误情况
			setViewVisible(1);
			break;
		case R.id.wifi_error_next:
			// WIFI 发送失败
			setViewVisible(2);
			new Thread(new StartPPPPThread()).start();
			break;
		case R.id.initialize_camera_point_ll:
			// Step dots only go back. For example, from panel 6 a tap on the settings dot opens
			// panel 2, but from panel 1 it does nothing. Error panels 3–5 count as beyond step 2.
			if(position>0){
				setViewVisible(0);
			}
			// 初始化状态
			break;
		case R.id.uidandpwd_camera_point_ll:
			if(position>1){
				setViewVisible(1);
			}
			// 返回输入id和密码状态
			break;
		case R.id.setting_camera_point_ll:
			if(position>2){
				setViewVisible(2);
			}
			// 显示摄像头设置界面
			break;
		default:
			break;
		}
	}

	/**
	 * Index of the panel shown last by setViewVisible. It starts at 0.
	 */
	private int position = 0;

	/**
	 * Hides all seven panels and resets the four dots, then shows the panel for flog. Error panels
	 * 3–5 light the settings dot, so four dots cover seven panels. Any other flog value leaves
	 * every panel hidden.
	 */
	private void setViewVisible(int flog) {
		position = flog;
		initialize_camera_ll.setVisibility(View.GONE);
		uidandpwd_camera_ll.setVisibility(View.GONE);
		setting_camera_ll.setVisibility(View.GONE);
		camera_pwderror_ll.setVisibility(View.GONE);
		camera_wifierror_ll.setVisibility(View.GONE);
		camera_uiderror_ll.setVisibility(View.GONE);
		complete_camera_ll.setVisibility(View.GONE);

		initialize_camera_point.setImageResource(R.drawable.yunduo_point_a);
		uidandpwd_camaera_point.setImageResource(R.drawable.yunduo_point_a);
		setting_camera_point.setImageResource(R.drawable.yunduo_point_a);
		complete_camera_point.setImageResource(R.drawable.yunduo_point_a);

		switch (flog) {
		case 0:
			initialize_camera_ll.setVisibility(View.VISIBLE);
			initialize_camera_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 1:
			uidandpwd_camera_ll.setVisibility(View.VISIBLE);
			uidandpwd_camaera_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 2:
			setting_camera_ll.setVisibility(View.VISIBLE);
			setting_camera_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 3:
			camera_pwderror_ll.setVisibility(View.VISIBLE);
			setting_camera_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 4:
			camera_wifierror_ll.setVisibility(View.VISIBLE);
			setting_camera_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 5:
			camera_uiderror_ll.setVisibility(View.VISIBLE);
			setting_camera_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		case 6:
			complete_camera_ll.setVisibility(View.VISIBLE);
			complete_camera_point.setImageResource(R.drawable.yunduo_point_b);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan leaves the ID field unchanged. On success the "id" extra is copied in
		// as is.
		if (resultCode == Activity.RESULT_OK) {

			String scan_result = data.getStringExtra("id");

			// 通过扫描来填充UID到输入的控件
			didEdit.setText(scan_result);

		}
	}

	/**
	 * Runs off the main thread because Camera.SearchLAN blocks. Any exception is caught and
	 * ignored, so a failed search looks the same as finding nothing.
	 */
	class StartPPPPThread implements Runnable {
		@Override
		public void run() {
			try {
				Thread.sleep(100);
				st_LanSearchInfo[] arrResp = Camera.SearchLAN();
				if (arrResp != null && arrResp.length > 0) {
					Log.e(TAG, String.valueOf(arrResp.length));
					for (st_LanSearchInfo resp : arrResp) {
						// trim() also strips NUL characters, because they are below ' '. This
						// removes padding left in the fixed-size UID array.
						String uidstring = new String(resp.UID).trim();
						OCamera ocamera = cameraDao.queryAllCameraByDid(
								application.getU_id(), uidstring);
						// A camera already stored for this user is skipped.
						if (ocamera != null) {
							Log.e(TAG, "camera  is not null");
							continue;
						} else {
							Log.e(TAG, "camera  is  null");
							newCameraMap.put(STR_DID, uidstring);
						}
					}
				}
			} catch (Exception e) {
				
			}
		}
	}

	private WifiManager manager = null;
	private WifiInfo info = null;

	public String getInfoSSID() {
		// Refreshes the shared `info` field on each call before reading from it.
		info = manager.getConnectionInfo();
		return info.getSSID();
	}

	public int getInfoIp() {
		info = manager.getConnectionInfo();
		// Returns the raw int, which int2ip can turn into dotted form.
		return info.getIpAddress();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	boolean bthread = true;

	/**
	 * 完毕
	 */
	private void done() {
		// 将摄像头数据存入到数据库
		OCamera camera = new OCamera();
		// Builds the record from the ID and password kept at camera_start_connect and the name
		// checked in onClick. The login user is always "admin".
		camera.setDid(strDid);
		camera.setPwd(strPwd);
		camera.setName(strCameraName);
		camera.setUser("admin");
		camera.setUsername(application.getU_id());
		int isinsert = cameraDao.insCamera(camera);
		// insCamera's result picks the branch: 0 shows the continue prompt, 2 shows the
		// already-added toast, and any other value shows the save-failed toast.
		if (isinsert == 0) {
			PromptPopUtil.getInstance().showPromptPopupWindow(context,
					"温馨提示", "您已配置完成，想要...？", "继续添加", "取消",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							PromptPopUtil.getInstance().dismissPop();
							// "Continue adding" returns to the first panel for another camera.
							setViewVisible(0);
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,WioiBasedFragmentActivity.class);
							startActivity(intent);
							// "Cancel" opens WioiBasedFragmentActivity, calls its static
							// showContent, closes the prompt and finishes this screen.
							WioiBasedFragmentActivity.showContent();
							PromptPopUtil.getInstance().dismissPop();
							CameraAddActivity.this.finish();
						}
					});
		} else if (isinsert == 2) {
			ToastUtil.showToast(context, "当前摄像头已添加");
		} else {
			ToastUtil.showToast(context, "保存信息失败，请重新输入");
		}

	}

	@Override
	protected int getContentViewID() {
		return R.layout.layout_camera_add;
	}

}
