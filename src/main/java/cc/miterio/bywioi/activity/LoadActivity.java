/*
 * Runs the launch screen and decides where the app goes next. onCreate seeds TV channel, video and
 * device types into the database on first open, then shows a guide pager the first time
 * isShowGuide is found. Otherwise it calls initLoad at once or after loadDelay. initLoad checks
 * the network and routes by the stored u_id and isAutoLogin values. Without both, it opens
 * MainActivity. With both, it starts three services, stores u_id in the application, resets outlet
 * status and opens WioiBasedFragmentActivity. The handler and the posted Runnable are both cleared
 * in onDestroy.
 */
package cc.miterio.bywioi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.service.TopWindowService;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.ir.bo.DBChannelType;
import cc.miterio.bywioi.ir.bo.DBDeviceType;
import cc.miterio.bywioi.ir.bo.DBVideoType;
import cc.miterio.bywioi.ir.dao.TvChannelDao;
import cc.miterio.bywioi.ir.service.ClockHintService;
import cc.miterio.bywioi.ir.util.PropertySave;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.mina.SocketType;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.dao.UserDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import cn.sharesdk.framework.ShareSDK;

import java.util.ArrayList;
import java.util.List;

public class LoadActivity extends Activity {
	private Context context;
	private TvChannelDao tvChannelDao;
	/**
	 * One preferences file holds the guide flag here and the login values read in initLoad.
	 */
	private String FILE_NAME = Constant.FILE_NAME;
	private UserDao userDao;
	private SharedPreferences sharedPreferences;
	private final String TAG = LoadActivity.class.getSimpleName();
	private MicroSmartApplication application;
	// How long the splash stays up before initLoad: 1500 ms on every launch but the first.
	private long loadDelay;
	/**
	 * Maps message 256 to the main screen and 258 to enterGuide. Back clears queued 256 messages,
	 * and onDestroy clears everything.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 256:
					enterMainActivity();
					break;

				case 258:
					LoadActivity.this.enterGuide();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_load);
		AppManager.getAppManager().addActivity(this);
		context = this;
		tvChannelDao = new TvChannelDao(context);
		application = MicroSmartApplication.getInstance();
		application.setLoading(false);
		userDao = new UserDao(context);
		// On every launch but the first it sets loadDelay to 1500 ms; initLoad is then posted with
		// that delay, so the splash layout stays up about 1.5 s without blocking the main thread.
		initAppData();
		MinaService.setSocketType(SocketType.UDP, this.context);
		SharedPreferences sp = context
				.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Defaults to true, so a fresh install shows the guide. The flag is written false with
		// commit before the guide appears, so the next launch skips it even if the app exits
		// during the guide.
		boolean isShowGuide = sp.getBoolean("isShowGuide", true);
		if (isShowGuide) {
			LogUtil.d(TAG, "引导界面");
			Editor editor = sp.edit();
			editor.putBoolean("isShowGuide", false);
			editor.commit();
			ImageView[] ivs = new ImageView[]{
					(ImageView) findViewById(R.id.a_iv),
					(ImageView) findViewById(R.id.b_iv),
					(ImageView) findViewById(R.id.c_iv)};
			((RelativeLayout) findViewById(R.id.guide_rl)).setVisibility(View.VISIBLE);
			// The Guide instance is not stored; it receives the pager and three indicator images.
			new Guide(context, (ViewPager) findViewById(R.id.guide_vp), ivs);
		} else if (loadDelay == 0) {
			// loadDelay is still 0 here only when initAppData took its seeding branch but the
			// guide had already been shown.
			initLoad();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initLoad();
				}
			}, loadDelay);
		}
	}

	/**
	 * Takes a View so it can act as a click callback; it runs initLoad with no delay.
	 */
	public void tryNow(View v) {
		initLoad();
	}

	private void initAppData() {
		// Runs once. saveIsFirstOpen below makes later launches take the else branch and set the
		// splash delay.
		if (PropertySave.getIsFirstOpen(this)) {
			List<DBChannelType> channelTypes = new ArrayList<DBChannelType>();
			channelTypes.add(new DBChannelType(112, "排行"));
			channelTypes.add(new DBChannelType(1, "央视"));
			channelTypes.add(new DBChannelType(2, "卫视"));
			channelTypes.add(new DBChannelType(3, "数字"));
			channelTypes.add(new DBChannelType(4, "城市"));
			channelTypes.add(new DBChannelType(5, "境外"));
			channelTypes.add(new DBChannelType(6, "高清"));
			List<DBVideoType> videos = new ArrayList<DBVideoType>();
			videos.add(new DBVideoType(112, "排行"));
			videos.add(new DBVideoType(1, "娱乐"));
			videos.add(new DBVideoType(2, "影视"));
			videos.add(new DBVideoType(3, "少儿"));
			videos.add(new DBVideoType(4, "体育"));
			videos.add(new DBVideoType(5, "生活"));
			videos.add(new DBVideoType(6, "财经"));
			videos.add(new DBVideoType(7, "新闻"));
			videos.add(new DBVideoType(8, "其他"));
			List<DBDeviceType> deviceTypes = new ArrayList<DBDeviceType>();
			deviceTypes.add(new DBDeviceType("01", getString(R.string.TV), false));
			deviceTypes.add(new DBDeviceType("02", getString(R.string.airC), false));
			deviceTypes.add(new DBDeviceType("03", getString(R.string.setTopBox), false));
			// Writes the channel, video and device type lists in a single call before the
			// first-open flag is saved.
			tvChannelDao.initTvChannel(channelTypes, videos, deviceTypes);
			PropertySave.saveIsFirstOpen(this);
		} else {
			loadDelay = 1500;
		}
	}

	private void initLoad() {
		//检查网络
		WifiUtil.checkNet(context);
		sharedPreferences = getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// Stored as a string; only an exact "true" turns on auto-login, and a missing key counts
		// as "false".
		String isAutoLogin = sharedPreferences.getString("isAutoLogin", "false");
		String u_id = sharedPreferences.getString("u_id", "");
		// No u_id, or a u_id without auto-login, opens MainActivity; only both together start the
		// services and call enterGuide.
		if (TextUtils.isEmpty(u_id)) {
			enterMainActivity();
		} else {
			if (!isAutoLogin.equals("true")) {
				enterMainActivity();
			} else {
				startService(new Intent(this, MinaService.class));
				startService(new Intent(this, ClockHintService.class));
				startService(new Intent(context, TopWindowService.class));
				// Must come before enterGuide, which reads u_id back from the application to reset
				// that user's outlets.
				application.setU_id(u_id);
				enterGuide();
			}
		}
	}

	/**
	 * 进入主界面
	 */
	private void enterMainActivity() {
		LogUtil.d(TAG, "enterMainActivity()");
		startActivity(new Intent(this, MainActivity.class));
		// Calling onDestroy here runs its cleanup, dropping pending handler work and removing this
		// activity from AppManager, before finish.
		this.onDestroy();
		finish();
	}

	private void enterGuide() {
		//清除所有的WiFi设备的状态
		WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);
		// Sets every outlet of the current user to status -1, using the u_id stored just before in
		// initLoad.
		wifiDevicesDao.updAllOutletStatus(-1, application.getU_id());
		startActivity(new Intent(this, WioiBasedFragmentActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (handler != null) {
				// Removes only queued messages with what 256; the delayed initLoad Runnable is
				// dropped separately in onDestroy.
				handler.removeMessages(256);
			}
		} else {
			LogUtil.e(TAG, "onKeyDown()-不是返回键");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d(TAG, "onDestroy()");
		// Drops a pending initLoad: Back during the splash leaves the app, and a recreated screen does
		// not open the next screen twice.
		handler.removeCallbacksAndMessages(null);
		AppManager.getAppManager().finishActivity(this);
		// finish is called here as well, so any path that reaches this cleanup also ends the
		// activity.
		finish();
	}
}
