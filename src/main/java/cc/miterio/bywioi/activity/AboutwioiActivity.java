package cc.miterio.bywioi.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.update.Global;
import cc.miterio.bywioi.update.UpdateApkManager;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;

public class AboutwioiActivity extends BaseFragmentActivity implements View.OnClickListener {

	private static final String TAG = "AboutwioiFragment";
	private ImageView titleBack;// 返回键
	private TextView titleContent;// 标题键
	private ImageView titleMore;// 编辑按钮
	private LinearLayout help;// 帮助背后的容器
	private LinearLayout version_update_ll;// 版本升级容器
	private ImageView show_newIcon;// 版本升级新的图标
	private TextView new_version_tv;// 新版本号
	private LinearLayout feedback_ll;// 反馈容器
	private Button servicetel_btn;// 客服电话按钮
	private Button web_btn;// 官方网站按钮
	private Context context;// 上下文环境
	private ProgressDialog proDialog;// 进度对话框
	private LinearLayout function_introduce_ll;// 指令帮助容器
	private LinearLayout wioi_impression_ll;// 微我印象
	private UpdateApkManager apkManager; // 更新apk的工具类
	private TextView versionTV;// 当前版本
	private final int needUpdatemsg = 1; // 需要升级
	private final int notNeedUpdatemsg = 2;// 不需要升级
	private final int checkUpdateTimeOutMsg = 3;// 检测版本超时
	/**
	 * Timeout in milliseconds (10 s) for the version check. If neither result message arrives
	 * first, the timeout message closes the progress dialog.
	 */
	private final int checkUpdateTimeOut = 10000;// 10秒
	private final int minSpeed = 0;// 最小的传输速率
	private boolean destroyed = false;// 界面是否已销毁

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;
		findview();
		// 检测版本
		checkUpdate();
	}

	/**
	 * 
	 * 查找控件
	 * 
	 */
	private void findview() {
		titleBack = (ImageView) getView(R.id.title_back);
		// 添加监听事件
		titleBack.setOnClickListener(this);
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.about_micro_i);// 设置标题内容
		titleMore = (ImageView) getView(R.id.title_more);
		// 设置不可见
		titleMore.setVisibility(View.INVISIBLE);
		// 帮助背后的容器
		help = (LinearLayout) getView(R.id.help);
		// 添加监听事件
		help.setOnClickListener(this);

		/**** 查找版本升级ll *****/
		version_update_ll = (LinearLayout) getView(R.id.version_update_ll);
		show_newIcon = (ImageView) getView(R.id.show_newIcon);
		new_version_tv = (TextView) getView(R.id.new_version_tv);
		function_introduce_ll = (LinearLayout) getView(R.id.function_introduce_ll);
		feedback_ll = (LinearLayout) getView(R.id.feedback_ll);
		wioi_impression_ll = (LinearLayout) getView(R.id.wioi_impression_ll);
		// 设置监听器
		version_update_ll.setOnClickListener(this);
		function_introduce_ll.setOnClickListener(this);
		feedback_ll.setOnClickListener(this);
		wioi_impression_ll.setOnClickListener(this);
		// 当前版本
		versionTV = (TextView) getView(R.id.showNowVersion);
		versionTV.setText("V." + getVersionName());

		/** 查找客服电话,和官方网站 *****/
		servicetel_btn = (Button) getView(R.id.servicetel_btn);
		servicetel_btn.setOnClickListener(this);
		web_btn = (Button) getView(R.id.web_btn);
		web_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 版本升级容器
		case R.id.version_update_ll:
			// isUpdate only becomes true when a needUpdatemsg is handled. A tap while the check is
			// running, after a timeout or with no network shows the "no update needed" toast.
			if (isUpdate) {
				apkManager.update();
			} else {
				ToastUtil.show(context, R.string.notNeedUpdate, Toast.LENGTH_SHORT);
			}
			break;
		case R.id.help: // 帮助
			Intent id = new Intent(context, HelpActivity.class);
			startActivity(id);
			break;
		case R.id.function_introduce_ll:
			String url = "";
			String en = getString(R.string.en);
			// The en string resource marks the locale here: only resources whose en value is
			// exactly "en" get the English asset page.
			if (en.equals("en")) {
				url = "file:///android_asset/function_introduce_en.html";
			} else {
				url = "file:///android_asset/function_introduce.html";
			}
			Intent intent = new Intent(context, HelpContentActivity.class);
			intent.putExtra("title", R.string.function);
			intent.putExtra("url", url);
			startActivity(intent);
			break;
		// 意见反馈容器
		case R.id.feedback_ll:
			startActivity(new Intent(context, FeedBackActivity.class));
			break;
		case R.id.servicetel_btn:
			servicetel();
			break;
		// 微我官方网站
		case R.id.web_btn:
			openIntent("http://www.vendor.example");
			break;

		case R.id.title_back:
			finish();
			break;
		}
	}

	/**
	 * 拨打客服电话
	 * 
	 */
	private void servicetel() {
		if (context != null) {

			PromptPopUtil.getInstance().showPop(context, getString(R.string.servicetel), "400-555-0100",
					getString(R.string.dialing), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String number = "400-555-0100";
							Intent intent = new Intent();
							intent.setAction("android.intent.action.CALL");
							intent.setData(Uri.parse("tel:" + number));
							startActivity(intent);
						}

					});

		}
	}

	private void openIntent(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri cUri = Uri.parse(url);
		intent.setData(cUri);
		startActivity(intent);
	}

	@Override
	protected int getContentViewID() {
		return R.layout.about_wioi;
	}

	/**
	 * Returns "" when context is null or the package is not found. If versionName is null, the
	 * result is null and the title shows "V.null".
	 */
	private String getVersionName() {
		String version = "";
		try {
			if (context != null) {
				// 包管理操作管理类
				PackageManager pm = getPackageManager();
				// 获取包的信息
				PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
				// 返回版本号
				version = packInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// 找不到包时返回空版本号
		}
		return version;
	}

	/**
	 * 判断版本是否需要升级结果标记
	 */
	private boolean isUpdate = false;

	/**
	 * 在线版本更新
	 */
	private void checkUpdate() {
		// -1 表示没有网络
		if (WifiUtil.checkNet(context) == -1) {
			ToastUtil.showToast(context, R.string.net_not_connect);
			LogUtil.e("网络没有连接");
		} else {
			VibratorUtil vib = new VibratorUtil();// 震动类
			vib.setVirbrator(context);
			if (proDialog == null) {
				proDialog = new ProgressDialog(context);
			}
			proDialog.setMessage(this.getString(R.string.inProcessOfCheckVersionsInfo));
			proDialog.show();
			// Clears every queued message when the dialog closes, including when the user cancels
			// it, so nothing queued before that can update the screen afterwards.
			proDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					handler.removeMessages(needUpdatemsg);
					handler.removeMessages(notNeedUpdatemsg);
					handler.removeMessages(checkUpdateTimeOutMsg);
				}
			});
			// 如果为空
			if (apkManager == null) {
				apkManager = new UpdateApkManager(context);
			}
			// 清空处理器中的检查超时消息,重新发送
			handler.removeMessages(checkUpdateTimeOutMsg);
			handler.sendEmptyMessageDelayed(checkUpdateTimeOutMsg, checkUpdateTimeOut);
			// 新线程检测
			new UpdateThread().start();
		}
	}

	/**
	 * 更新检查线程
	 * 
	 */
	private final class UpdateThread extends Thread {
		public UpdateThread() {

		}

		@Override
		public void run() {
			// prepare() must run before loop() on this thread. The looper is quit before loop(),
			// so loop() returns and this thread ends after the check.
			Looper.prepare();// 消息循环初始化 很重要
			try {
				Log.d("DEBUG", "检查更新的线程");
				// The timeout is removed before the result is sent, so the timeout cannot override
				// a result that arrives in time.
				if (apkManager.checkVersion()) {

					handler.removeMessages(needUpdatemsg);
					handler.removeMessages(checkUpdateTimeOutMsg);
					// 向处理器发送一条空消息
					handler.sendEmptyMessage(needUpdatemsg);
				} else {
					// 清除超时消息
					handler.removeMessages(checkUpdateTimeOutMsg);
					handler.removeMessages(notNeedUpdatemsg);
					// 向处理器发送一条空消息
					handler.sendEmptyMessage(notNeedUpdatemsg);
				}
			} catch (Exception e) {
				// No result message is sent on an exception. The pending timeout then closes the
				// dialog after 10 s.
				e.printStackTrace();
			}
			Looper.myLooper().quit();
			// 进入消息循环
			Looper.loop();
		}
	}

	/**
	 * This Handler is created on the activity's thread, so handleMessage runs on the UI thread and
	 * can update views sent from UpdateThread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			int msgWhat = msg.what;
			if (msgWhat == needUpdatemsg) {
				Log.i(TAG, "有新版本，需要升级");
				isUpdate = true;
				handler.removeMessages(checkUpdateTimeOutMsg);
				handler.removeMessages(needUpdatemsg);
				show_newIcon.setVisibility(View.VISIBLE);
				// Adding "" passes a String to setText. setText(int) would treat a number as a
				// resource ID.
				new_version_tv.setText(Global.serverVersion + "");
				proDialog.dismiss();
			} else if (msgWhat == notNeedUpdatemsg) {
				isUpdate = false;
				handler.removeMessages(notNeedUpdatemsg);
				handler.removeMessages(checkUpdateTimeOutMsg);
				proDialog.dismiss();
				Log.w(TAG, "不需要升级，消失对话框");
				if (context != null) {
					ToastUtil.show(context, R.string.notNeedUpdate, Toast.LENGTH_SHORT);
				}
				show_newIcon.setVisibility(View.INVISIBLE);
				new_version_tv.setText(getVersionName());

			} else if (msgWhat == checkUpdateTimeOutMsg) {
				isUpdate = false;
				handler.removeMessages(checkUpdateTimeOutMsg);
				proDialog.dismiss();
				Log.w(TAG, "检查版本超时，消失对话框");
				if (context != null) {
					ToastUtil.show(context, R.string.notNeedUpdate, Toast.LENGTH_SHORT);
				}
				show_newIcon.setVisibility(View.INVISIBLE);
				new_version_tv.setText(getVersionName());
			}
		}
	};

	@Override
	protected void onDestroy() {
		destroyed = true;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

}
