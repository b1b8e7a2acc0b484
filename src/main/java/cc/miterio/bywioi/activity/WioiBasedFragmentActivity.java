/*
 * Main screen: hosts a left sliding menu, a home page fragment and four content fragments swapped
 * by show and hide, and runs a version check each time its window gains focus. UpdateThread asks
 * UpdateApkManager for a newer version and posts one of three messages to handler on the main
 * thread, with a 10-second timeout message as fallback. handler notifies OnNeewUpdate listeners,
 * shows the update popup when the stored server version is missing or lower, and sets needUpdate
 * in MicroSmartApplication. initView also seeds outlet entries for MinaService and, on first run,
 * the broadcast table, and back opens the home launcher instead of finishing.
 */
package cc.miterio.bywioi.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.adapter.HomePageAddPopAdapter;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.fragment.AddDeviceGuideFragment;
import cc.miterio.bywioi.fragment.DataBackUpFragment;
import cc.miterio.bywioi.fragment.EnvironmentFragment;
import cc.miterio.bywioi.fragment.HomePageFragment;
import cc.miterio.bywioi.fragment.LeftSlidingMenuFragment;
import cc.miterio.bywioi.fragment.ShareWioiFragment;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.sortlist.BroadcastHelp;
import cc.miterio.bywioi.update.Global;
import cc.miterio.bywioi.update.UpdateApkManager;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.bo.BroadcastModel;
import cc.miterio.bywioi.yun.dao.BroadcastDao;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WioiBasedFragmentActivity extends BaseFragmentActivity implements OnClickListener {
	/**
	 * Static so that showContent can reach it without an instance; it holds the menu from the most
	 * recent initSlidingMenu and is null before the first one runs.
	 */
	private static SlidingMenu mSlidingMenu;

	private Context context;
	private HomePageFragment homePageFragment;
	private DataBackUpFragment dataBackUpFragment;
	private ShareWioiFragment shareWioiFragment;
	private AddDeviceGuideFragment addDeviceGuideFragment;
	private EnvironmentFragment environmentFragment;
	private PopupWindow popupwindow;
	private View customView;
	private TextView cancel;
	private TextView ok;
	private UpdateApkManager apkManager;
	private ScreenInfo screenInfo;
	private FragmentManager fragmentManager;
	private MicroSmartApplication application;
	/**
	 * Shared by every instance; copy-on-write lets handler iterate while listeners are added or
	 * removed without a ConcurrentModificationException.
	 */
	private static List<OnNeewUpdate> updateListeners = new CopyOnWriteArrayList<OnNeewUpdate>();
	private String FILE_NAME = Constant.FILE_NAME;
	private BroadcastDao broadcastDao;
	private WifiDevicesDao outletDao;
	private List<BroadcastModel> list = null;
	/**
	 * What codes for handler: a newer version exists, no update is needed, and the check timed
	 * out; checkUpdateTimeOut is the delay in milliseconds before the timeout message.
	 */
	private final int needUpdatemsg = 1;
	private final int notNeedUpdatemsg = 2;
	private final int checkUpdateTimeOutMsg = 3;
	private final int checkUpdateTimeOut = 10000;

	int popupWidth, popupHeight;

	/**
	 * Created during construction on the main thread, so its messages are handled there, which
	 * lets it touch the popup when UpdateThread posts to it.
	 */
	private final Handler handler = new Handler() {

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case needUpdatemsg: // 通知更新的版本
				// Every listener gets update(0) on each newer-version result, before and
				// independent of the popup decision below.
				List<OnNeewUpdate> listers = getUpdatelister();
				if (listers != null && listers.size() > 0) {
					for (OnNeewUpdate onNeewUpdate : listers) {
						onNeewUpdate.update(0);
					}
				}

				// 通过removeMessages(int what)移除队列中指定类型的消息，避免重复处理事件。
				handler.removeMessages(checkUpdateTimeOutMsg);
				handler.removeMessages(needUpdatemsg);

				SharedPreferences sp = context.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
				// -1 means no server version was ever stored; the popup appears when nothing is
				// stored or the stored value is lower, and the current Global.serverVersion is
				// then saved. With 5 stored and a server at 6, the popup shows and 6 is saved; the
				// next check at 6 finds 6 < 6 false and stays silent.
				int version = sp.getInt("serverVersion", -1);
				if (version == -1) {
					// Click handlers are rebound each time the popup is shown: OK starts the
					// update through apkManager and closes the popup, while cancel only closes it.
					ok = (TextView) customView.findViewById(R.id.ok);
					ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							apkManager.update();
							popupwindow.dismiss();
						}
					});
					cancel = (TextView) customView.findViewById(R.id.cancel);
					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (popupwindow != null && popupwindow.isShowing()) {
								popupwindow.dismiss();
							}
						}
					});
					popupwindow.setFocusable(true);
					if (popupwindow != null && !popupwindow.isShowing()) {

						popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
					}

					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("serverVersion", Global.serverVersion);
					editor.commit();
				} else if (version < Global.serverVersion) {
					ok = (TextView) customView.findViewById(R.id.ok);
					ok.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							apkManager.update();
							popupwindow.dismiss();
						}
					});
					cancel = (TextView) customView.findViewById(R.id.cancel);
					cancel.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (popupwindow != null && popupwindow.isShowing()) {
								popupwindow.dismiss();
							}
						}
					});
					popupwindow.setFocusable(true);
					if (popupwindow != null && !popupwindow.isShowing()) {

						popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
					}

					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("serverVersion", Global.serverVersion);
					editor.commit();
				}

				// All three outcomes set needUpdate to 1, so the flag ends at 1 whether the check
				// found an update, found none or timed out.
				application.needUpdate = 1;
				break;
			case notNeedUpdatemsg: // 不需要更新的版本
				handler.removeMessages(notNeedUpdatemsg);
				handler.removeMessages(checkUpdateTimeOutMsg);
				application.needUpdate = 1;
				break;
			case checkUpdateTimeOutMsg:
				handler.removeMessages(checkUpdateTimeOutMsg);
				application.needUpdate = 1;
				break;
			}
		}
	};

	/**
	 * Returns the live shared list itself, not a copy.
	 */
	public static synchronized List<OnNeewUpdate> getUpdatelister() {
		return updateListeners;
	}

	/**
	 * Class-level locking keeps the contains test and the add together, so one listener is
	 * registered at most once.
	 */
	public static synchronized void addUpdateListener(OnNeewUpdate listener) {
		if (!updateListeners.contains(listener)) {
			updateListeners.add(listener);
		}
	}

	public static synchronized void removeUpdateListener(OnNeewUpdate listener) {
		updateListeners.remove(listener);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.activity_mbased;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		application = MicroSmartApplication.getInstance();
		AppManager.getAppManager().addActivity(this);
		// screenInfo must exist before initSlidingMenu, which sizes the menu from its width.
		screenInfo = new ScreenInfo(this);

		findview();

		// Needed by RestoreFragment, initSlidingMenu and onTabSelcted, so it is set first;
		// restoring before onTabSelcted lets a recreated home fragment be shown instead of added a
		// second time.
		fragmentManager = getSupportFragmentManager();

		RestoreFragment(savedInstanceState);
		initSlidingMenu();
		onTabSelcted();

		broadcastDao = new BroadcastDao(context);
		outletDao = new WifiDevicesDao(context);
		// For each saved outlet of the current user whose uid is not yet in MinaService's map, the
		// uid gets 2 in four application maps and its UDP address in the map. Outlets already
		// present are left unchanged, and nothing happens when the map is null.
		Map<String, String> map = MinaService.outletUidToIpMap;
		if (map != null) {
			List<WifiDevices> outlets = outletDao.queryAllOutlets(MicroSmartApplication.getInstance().getU_id());
			if (outlets.size() > 0) {
				for (WifiDevices od : outlets) {
					if (!map.containsKey(od.getUid())) {
						application.yunMap.put(od.getUid(), 2);
						application.yunUpdate.put(od.getUid(), 2);
						application.bamMap.put(od.getUid(), 2);
						application.bamUpdate.put(od.getUid(), 2);
						map.put(od.getUid(), od.getUdpIp());
					}
				}
			}

			MinaService.outletUidToIpMap = map;
		}
		// broadcastDao is created above because loadInfo may insert through it.
		loadInfo();
		// The popup and apkManager are built last; handler and UpdateThread use them only after
		// the window gains focus, which follows initView.
		customView = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
		popupwindow = new PopupWindow(customView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		if (apkManager == null) {
			apkManager = new UpdateApkManager(context);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// A new check thread starts on every focus gain, such as after a dialog closes or the
			// screen returns to the front.
			new UpdateThread().start();
		}
	}

	/**
	 * 检查版本更新的线程
	 */
	private final class UpdateThread extends Thread {

		public UpdateThread() {
		}

		@Override
		public void run() {
			// prepare must precede loop. loop() returns only once the looper has quit, so quit is
			// requested before it and the thread can end.
			Looper.prepare();
			try {
				Log.d("DEBUG", "检查更新的线程");
				// Queued before the possibly slow checkVersion call: if that call runs past 10 000
				// ms or throws, this message still arrives and sets needUpdate.
				handler.sendEmptyMessageDelayed(checkUpdateTimeOutMsg, checkUpdateTimeOut);
				boolean needupdate = apkManager.checkVersion();
				if (needupdate) {
					// Pending messages of the same kind and the timeout are cleared before the
					// result is posted, so a result that beats the timeout replaces it.
					handler.removeMessages(needUpdatemsg);
					handler.removeMessages(checkUpdateTimeOutMsg);
					handler.sendEmptyMessage(needUpdatemsg);
				} else {
					handler.removeMessages(checkUpdateTimeOutMsg);
					handler.removeMessages(notNeedUpdatemsg);
					handler.sendEmptyMessage(notNeedUpdatemsg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	private void loadInfo() {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
		// Defaults to true, so the first run loads the initial channels; the flag is written false
		// before the insert, so seeding is not retried even when the list comes back empty or
		// null.
		boolean isShowGuide = sp.getBoolean("isSecondloadInfo", true);
		if (isShowGuide) {
			list = BroadcastHelp.getInitChannel(this);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isSecondloadInfo", false);
			editor.commit();
			if (list != null && list.size() > 0) {
				broadcastDao.insBroadcasts(list);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void findview() {

	}

	private void initSlidingMenu() {
		// The menu takes three quarters of the screen width, multiplied before dividing in integer
		// arithmetic: a width of 1080 gives 1080 * 3 / 4 = 810 pixels.
		mSlidingMenu = new SlidingMenu(this);
		/*
		 * 边界								: setBehindWidth
		 * 偏移								: setBehindOffset | setBehindOffsetRes
		 * 模式								: setMode
		 * 滑动淡化							: setFadeEnabled | setFadeDegree
		 * 触摸模式							: setTouchModeAbove | setTouchModeBehind
		 * 阴影(边界)						: setShadowWidth | setShadowWidthRes | setShadowDrawable
		 * 动画								: setBehindScrollScale
		 * 屏幕不缩放模式					: setSlidingEnabled
		 * 二级菜单（多个）					: setSecondaryMenu | setSecondaryShadow | ...
		 * 作为Fragment 放置在Activity		: setBehindCanvasTransformer
		 */
		// <!-- 附加到Activity的内容区域 -->
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		// <!-- 用户定义菜单资源 -->
		mSlidingMenu.setMenu(R.layout.main_left_layout);
		// <!-- 用于定义活动菜单的布局，可以是左，右或左右 -->
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		// <!-- 他定义行为视图左边的水平位置 -->
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// <!-- 淡入和淡出的比率 -->
		mSlidingMenu.setFadeDegree(0.25f);
		// <!-- 只能从屏幕边缘滑动打开菜单 -->
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		// <!-- 菜单边缘的阴影 -->
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		// <!-- 定义渐变淡入 -->
		mSlidingMenu.setFadeEnabled(true);
		// <!-- 定义行为的视图是如何退出的 -->
		mSlidingMenu.setBehindScrollScale(0.5f);
		// <!-- 背景视图的引用，如果不设置背景图像，那么活动菜单隐藏时会偶尔重影的出现在意想不到的地方。 -->
		mSlidingMenu.setBackgroundImage(R.color.menu_bg);
		// 占屏幕的比例
		mSlidingMenu.setBehindWidth(screenInfo.getWidth() * 3 / 4);
		// The menu's fragment replaces whatever already occupies the menu layout's container.
		Fragment mFrag = new LeftSlidingMenuFragment();
		fragmentManager.beginTransaction().replace(R.id.main_left_fragment, mFrag).commit();
	}

	/**
	 * Shows in the content the fragment held for mode: 0 backup, 1 share, 2 add device, 3 environment.
	 */
	public void setMen1umode(final int mode) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Every fragment, the home page included, is hidden first; a mode outside 0–3 therefore
		// leaves all content hidden.
		hideFragments(transaction);
		Fragment shown = null;
		switch (mode) {
		case 0:
			// Each fragment is created once and kept in its field; isAdded below decides between
			// showing it again and adding it, so no fragment is added twice.
			if (dataBackUpFragment == null) {
				dataBackUpFragment = DataBackUpFragment.newInstance("dataBackUpFragment");
			}
			shown = dataBackUpFragment;
			break;
		case 1:
			if (shareWioiFragment == null) {
				shareWioiFragment = ShareWioiFragment.newInstance("shareWioiFragment");
			}
			shown = shareWioiFragment;
			break;
		case 2:
			if (addDeviceGuideFragment == null) {
				addDeviceGuideFragment = AddDeviceGuideFragment.newInstance("addDeviceGuideFragment");
			}
			shown = addDeviceGuideFragment;
			break;
		case 3:
			if (environmentFragment == null) {
				environmentFragment = EnvironmentFragment.newInstance("environmentFragment");
			}
			shown = environmentFragment;
			break;
		}
		if (shown != null) {
			if (shown.isAdded()) {
				transaction.show(shown);
			} else {
				transaction.add(R.id.content_frame, shown);
			}
		}
		transaction.commit();
		// Closes the menu so the chosen content is visible.
		mSlidingMenu.showContent();
	}

	public void leftshowMenu() {
		mSlidingMenu.showMenu(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft: // 打开左侧菜单
			leftshowMenu();
			// Only the first tap, while isFirst is still unset, shows the hint popup; the flag is
			// then saved as false.
			SharedPreferences sp = context.getSharedPreferences(FILE_NAME, MODE_PRIVATE);
			boolean isShowGuide = sp.getBoolean("isFirst", true);
			if (isShowGuide) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isFirst", false);
				editor.commit();
				PromptPopUtil.getInstance().homePageAddPop(context, v, popupWidth, popupHeight);
			}
			break;
		case R.id.ivTitleBtnRight: // 添加设备
			// 点击添加设备弹出的pop
			PromptPopUtil.getInstance().homePageAddDevicePop(context, new HomePageAddPopAdapter(context), v);
			break;
		default:
			break;
		}
	}

	public static interface OnNeewUpdate {
		public void update(int version);
	}

	@Override
	protected void onDestroy() {
		// Drops every queued message, including a pending timeout or result, so handler does not
		// touch the popup after destruction; the popup is dismissed before the window goes away.
		handler.removeCallbacksAndMessages(null);
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
		}
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	public static void showContent() {
		// Works only after some instance has run initSlidingMenu.
		mSlidingMenu.showContent();
	}

	/**
	 * 显示首页Fragment
	 */
	public void onTabSelcted() {

		// 得到FragmentTranscation
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 把所有的Fragment隐藏
		hideFragments(transaction);
		// The home page fragment is added on the first call and only shown afterwards.
		if (homePageFragment == null) {
			homePageFragment = new HomePageFragment();
			transaction.add(R.id.content_frame, homePageFragment);
		} else {
			transaction.show(homePageFragment);
		}

		// 提交
		transaction.commit();

		mSlidingMenu.showContent();

	}

	/**
	 * 把fragment隐藏起来
	 * 
	 * @param transaction
	 */
	@SuppressWarnings("deprecation")
	public void hideFragments(FragmentTransaction transaction) {
		if (homePageFragment != null) {
			transaction.hide(homePageFragment);
		}
		// Null fields are skipped, since those fragments were never created.
		for (Fragment f : new Fragment[] { dataBackUpFragment, shareWioiFragment, addDeviceGuideFragment, environmentFragment }) {
			if (f != null) {
				transaction.hide(f);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void RestoreFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Keys must match those written in onSaveInstanceState; a key absent from the bundle
			// leaves that field null.
			homePageFragment = (HomePageFragment) fragmentManager.getFragment(savedInstanceState, "homePageFragment");
			dataBackUpFragment = (DataBackUpFragment) fragmentManager.getFragment(savedInstanceState, "dataBackUpFragment");
			shareWioiFragment = (ShareWioiFragment) fragmentManager.getFragment(savedInstanceState, "shareWioiFragment");
			addDeviceGuideFragment = (AddDeviceGuideFragment) fragmentManager.getFragment(savedInstanceState, "addDeviceGuideFragment");
			environmentFragment = (EnvironmentFragment) fragmentManager.getFragment(savedInstanceState, "environmentFragment");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// The home page is saved whenever it exists, since onTabSelcted adds it on creation; the
		// others are saved only when added, as putFragment rejects a fragment the manager does not
		// hold.
		if (homePageFragment != null) {
			fragmentManager.putFragment(outState, "homePageFragment", homePageFragment);
		}
		if (dataBackUpFragment != null && dataBackUpFragment.isAdded()) {
			fragmentManager.putFragment(outState, "dataBackUpFragment", dataBackUpFragment);
		}
		if (shareWioiFragment != null && shareWioiFragment.isAdded()) {
			fragmentManager.putFragment(outState, "shareWioiFragment", shareWioiFragment);
		}
		if (addDeviceGuideFragment != null && addDeviceGuideFragment.isAdded()) {
			fragmentManager.putFragment(outState, "addDeviceGuideFragment", addDeviceGuideFragment);
		}
		if (environmentFragment != null && environmentFragment.isAdded()) {
			fragmentManager.putFragment(outState, "environmentFragment", environmentFragment);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs RestoreFragment again after initView already did, reading the same keys.
		RestoreFragment(savedInstanceState);
	}

	/*
	 * 返回键：回到桌面而不是退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 获取ResolveInfo对象
		boolean isConsumed = false;
		PackageManager pm = getPackageManager();
		// The default home activity is resolved for every key press, though only the back branch
		// uses it.
		ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
		// Only the first back press event is handled here: it launches the home activity in a new
		// task and consumes the key, leaving this activity running. Repeats of a held key and all
		// other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ActivityInfo ai = homeInfo.activityInfo;
			// 根据包名+类名构造ComponentName对象
			ComponentName cn = new ComponentName(ai.packageName, ai.name);
			// 利用ComponentName对象构造Intent对象
			Intent launchIntent = new Intent(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchIntent.setComponent(cn);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// 通过startActivity启动HOME
			startActivity(launchIntent);
			isConsumed = true;
		} else {
			isConsumed = super.onKeyDown(keyCode, event);
		}
		return isConsumed;
	}

}
