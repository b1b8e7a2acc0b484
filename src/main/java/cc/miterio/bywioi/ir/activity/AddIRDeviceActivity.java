/*
 * Drives a screen that either gets an infrared device onto the phone's Wi-Fi network or looks for
 * one already on it, picked from a two-item horizontal selector. startConfig hands the SSID and
 * password to FirstTimeConfig2 and shows a popup with a 60-second countdown run by handler ticks.
 * When a matching broadcast reply arrives, or the countdown runs out, transmission stops and a
 * Search takes over the same popup. MoreReceiver reads broadcasts on two actions and, by their
 * integer flag, refreshes the SSID field, feeds results into handler, closes the popup or starts a
 * clock sync for a found device. popupWindow, search and the static actionFlag and cPos are shared
 * by all these paths, and every place that creates a Search first stops and unregisters the
 * previous one.
 */
package cc.miterio.bywioi.ir.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.Search;
import cc.miterio.bywioi.core.SyncClockAction;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.EasyLinkFirstTimeConfigListener;
import cc.miterio.bywioi.util.FirstTimeConfig2;
import cc.miterio.bywioi.util.InputUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ScreenInfo;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.view.DeviceHSV;

public class AddIRDeviceActivity extends BaseFragmentActivity implements
		EasyLinkFirstTimeConfigListener {
	private TextView aboutConfig_tv;
	private FirstTimeConfig2 firstConfig2 = null;
	/**
	 * What code of the self-rescheduling countdown tick. It must differ from 100, 101, 102 and
	 * 250, because handleMessage dispatches on what.
	 */
	private final int addProgressMsg = 251;
	private static final int NET_NOT_CONNECTED = 250;
	private PopupWindow popupWindow;
	private String ssid, pwd, newDid;
	private EditText ssid_et, wifiPwd_et;
	private TextView stop_anim, aboutFind, titleContent,
			 configorsearch_help;
	private Context context;

	private Button del_yes_btn;
	private LayoutInflater inflater;
	private ImageView find_iv, titleBack, titleMore;
	private Search search;
	/**
	 * Static, so it is shared by every instance: 1 while configuring and 2 while searching. It is
	 * passed into each new Search, and MoreReceiver uses it to decide how a failed query closes
	 * the popup.
	 */
	private static int actionFlag = 1;
	private ViewGroup AddIrDeviceTitle;
	private MicroSmartApplication wa;
	private MoreReceiver moreReceiver;
	private ScreenInfo screenInfo;

	private LinearLayout ir_add_ll;

	/**
	 * Milliseconds of the countdown already shown. startConfig resets it to 0 and each tick raises
	 * it by 1000.
	 */
	private int animTimeOut;
	private DeviceHSV configOrsearch_hs;
	private LinearLayout configOrsearch_ll;
	/**
	 * The selector item currently drawn enlarged. setSelectView shrinks it back before it enlarges
	 * the next one.
	 */
	private View oldSelected_btn;

	/**
	 * Child index of configOrsearch_ll that is centred and selected: 2 for the configure item, 4
	 * for the search item. It is static, but getView resets it to 2 whenever the list is rebuilt.
	 */
	private static int cPos = 1;
	/**
	 * Side of a selected selector item and of the popup's animated views, one fifth of the screen
	 * width; a 640 px wide screen gives 128.
	 */
	private int SELECTED_WIDTH_L;
	private int SELECTED_HEIGHT_L;

	/**
	 * 处理PopupWindow的一些状态和动作
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			// Message 100 is posted 2 s after the device's reply (see MoreReceiver flag 255). It
			// cancels the countdown, ends transmission and lets a fresh Search take over the same
			// popup, which stays open.
			if (msg.what == 100) {// 配置成功
				stop_anim.setText(R.string.configSuccess_beginSearch);
				try {
					handler.removeMessages(addProgressMsg);
					sendEasyLinkCmd(false);
				} catch (Exception e) {
				}
				LogUtil.i("智能配置红外成功");

				actionFlag = 1;
				if (search != null) {
					search.stop();
					search.unReceiver();
					search = null;
				}
				// actionFlag is set back to 1 before the Search is built, because an earlier
				// startSearch may have left the shared static at 2.
				search = new Search(context, popupWindow, actionFlag, 2);
				search.start();
			} else if (msg.what == 101) {// 配置失败
				if (aboutConfig_tv != null) {
					aboutConfig_tv.setText(R.string.connect_fail);
				}
				 
				try {
					handler.removeMessages(addProgressMsg);
					sendEasyLinkCmd(false);
				} catch (Exception e) {
				}
				ToastUtil.showToast(context, R.string.connect_fail);
				LogUtil.e(context, R.string.connect_fail);
			} else if (msg.what == 102) {// 连接超时
				if (aboutConfig_tv != null) {
					aboutConfig_tv.setText(R.string.connect_timeout);
				}
				try {
					handler.removeMessages(addProgressMsg);
					sendEasyLinkCmd(false);
				} catch (Exception e) {
				} 
				ToastUtil.showToast(context, R.string.connect_timeout);
			} else if (msg.what == addProgressMsg) {// 发送连接延时
				if (popupWindow != null && popupWindow.isShowing()) {
					// Each tick shows the remaining seconds and then adds 1000. Ticks at 0, 1000 …
					// 60000 show 60s down to 0s, so the tick at 61000 is the first to fall through
					// to the search branch. Ticks stop as soon as the popup is no longer showing.
					if (animTimeOut <= 60000) {
						stop_anim.setText(getString(R.string.configuration)
								+ "\n" + (60000 - animTimeOut) / 1000 + "s");
						// Removing before re-posting keeps only one tick pending, even if another
						// path has posted one too.
						handler.removeMessages(addProgressMsg);
						handler.sendEmptyMessageDelayed(addProgressMsg, 1000);
						animTimeOut += 1000;
					} else {// 配置超时，转为搜索
						try {
							sendEasyLinkCmd(false);
						} catch (Exception e) {
						}
						stop_anim.setText(R.string.lookingForAllSockets);
						if (search != null) {
							search.stop();
							search.unReceiver();
							search = null;
						}
						search = new Search(context, popupWindow,
								actionFlag, 2);
						search.start();
					}
				}
			} else if (msg.what == NET_NOT_CONNECTED) {// 手机没有连接网络
				PopupWindowUtil.disPopup(popupWindow);
				ToastUtil.showToast(context, R.string.net_not_connect);
			}
		}
	};

	private class MoreReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a flag extra yields -1, which matches no branch and is ignored.
			int flag = intent.getIntExtra("flag", -1);
			if (flag == 254) {
				LogUtil.d("接收到MINA广播");
				LogUtil.d("处于配置界面，需要实时显示当前连接的WIFI信息");
				if (ssid_et != null) {
					LogUtil.d("ssid_et不为null");
					// The field is overwritten only when WifiUtil reports a non-empty SSID; an
					// empty result leaves the field as it was.
					if (getWiFiManagerInstance().getCurrentSSID() != null
							&& getWiFiManagerInstance().getCurrentSSID().length() > 0) {
						LogUtil.i("获取到SSID:" + getWiFiManagerInstance().getCurrentSSID());
						ssid_et.setText(getWiFiManagerInstance()
								.getCurrentSSID());
					} else {
						LogUtil.e("获取不到SSID");
					}
				}
			} else if (flag == 257) {
				int event = intent.getIntExtra("event", -1);
				if (event == 1) {
					ToastUtil.show(context, R.string.queryAllIR_fail, 1);
					// When configuring, a failed query closes the popup. When searching, the popup
					// is closed and find_iv's animation cleared only if startSearch has already
					// set aboutFind.
					if (actionFlag == 2 && aboutFind != null) {
						find_iv.clearAnimation();
						find_iv.setAnimation(null);
						PopupWindowUtil.disPopup(popupWindow);
					} else if (actionFlag == 1) {
						PopupWindowUtil.disPopup(popupWindow);
					}
				} else if (event == 2) {// 有设备找到，继续同步时间
					// The found device's id is kept in newDid and passed to SyncClockAction once
					// the popup is closed.
					newDid = intent.getStringExtra("did");
					PopupWindowUtil.disPopup(popupWindow);
					new SyncClockAction(AddIRDeviceActivity.this,
							7, Constant.ir_config_action, newDid);
				}
			} else if (flag == 255) {
				byte[] receData = intent.getByteArrayExtra("receData");
				// Only a reply whose bytes 4 and 5 equal "ns" counts as configuration success. A null
				// payload is ignored.
				if (receData != null && StringUtil.bytesToString(receData, 2, 4).equals("ns")) {
					// Each matching reply cancels the pending message 100 and schedules it again,
					// so a burst of replies gives one success 2 s after the last of them.
					handler.removeMessages(100);
					handler.sendEmptyMessageDelayed(100, 2000);
				}
			} else if(flag == 262){
				int event = intent.getIntExtra("event", -1);
				// Only event 0 closes the screen; other event values are ignored.
				if(event == 0){
					finish();
				}
			}
		}
	}

	/**
	 * Runs when the centred configure item is tapped. Network state is checked first: -1 and 2
	 * only show a toast, and any other result goes on to checkInput, so an empty SSID also stops
	 * here before any popup appears.
	 */
	public void startConfig() {
		actionFlag = 1;
		wa.setCurrentAciton(actionFlag);
		int netFlag = WifiUtil.checkNet(context);
		if (netFlag == -1) {// 手机没有连接网络
			ToastUtil.showToast(this, R.string.net_not_connect);
		} else if (netFlag == 2) {// 手机没有连接WiFi
			ToastUtil.showToast(this, R.string.not_wifi);
		} else if (checkInput()) {
			// An open popup, such as a help dialog, is closed before the progress popup replaces
			// popupWindow.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// 取到震动需要用到的VIBRATOR变量
			new VibratorUtil().setVirbrator(this);
			final View view = inflater.inflate(R.layout.alpha_translate_pop,
					null);
			ImageView anim_show = (ImageView) view.findViewById(R.id.anim_show);
			stop_anim = (TextView) view.findViewById(R.id.stop_anim);
			Alpha_Translate(anim_show);
			// The countdown starts again at 60 s for every attempt.
			animTimeOut = 0;
			stop_anim.setText(getString(R.string.configuration) + "\n"
					+ ((60000 - animTimeOut) / 1000) + "s");
			ImageView stop_pop = (ImageView) view.findViewById(R.id.stop_pop);
			stop_pop.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupWindowUtil.disPopup(popupWindow);
				}
			});
			// The three views share one square params object of side W (SELECTED_WIDTH_L). The
			// left margin is 2·W and the top margin is height·1026/1136 − W + status bar. On a
			// 640×1136 screen with a 40 px status bar, that puts a 128 px square at (256, 938).
			RelativeLayout.LayoutParams adadad = new RelativeLayout.LayoutParams(
					SELECTED_WIDTH_L, SELECTED_WIDTH_L);
			adadad.setMargins(SELECTED_WIDTH_L * 2, screenInfo.getHeight() * 1026 / 1136 - SELECTED_WIDTH_L + screenInfo.getStatusBarthHeight(), 0, 0);
			anim_show.setLayoutParams(adadad);
			stop_pop.setLayoutParams(adadad);
			stop_anim.setLayoutParams(adadad);
			popupWindow = null;
			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.color.transparent), android.R.style.Animation);
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			// However the popup closes, by the stop button or otherwise, this cancels the
			// countdown and stops transmission and the search. Exceptions thrown here are
			// swallowed.
			popupWindow.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					try {
						handler.removeMessages(addProgressMsg);
						sendEasyLinkCmd(false);
						if (search != null) {
							search.stop();
						}
					} catch (Exception e) {
					}
				}
			});
			// 调配置
			try {
				// Transmission starts before the first tick, which is posted 50 ms later. If
				// creating the config object or transmitting throws, the tick is cancelled, the
				// popup closed and a failure toast shown.
				sendEasyLinkCmd(true);
				handler.removeMessages(addProgressMsg);
				handler.sendEmptyMessageDelayed(addProgressMsg, 50);

			} catch (Exception e) {
				e.printStackTrace();
				handler.removeMessages(addProgressMsg);
				PopupWindowUtil.disPopup(popupWindow);
				ToastUtil.showToast(context, R.string.connect_fail);
			}
		}
	}

	/**
	 * Runs the popup's pulse: the view grows from 1× to 5× about its centre while fading from
	 * opaque to clear. Both run over 2 s and repeat without end until the animation is cleared.
	 */
	public void Alpha_Translate(View v) {
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 5.0f, 1.0f,
				5.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(2000);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		animationSet.addAnimation(scaleAnimation);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(2000);
		alphaAnimation.setFillAfter(false);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		animationSet.addAnimation(alphaAnimation);
		v.startAnimation(animationSet);
	}

	/**
	 * A search starts only on a connected Wi-Fi, that is, when checkNet returns 1. If a popup is
	 * already showing, the call just dismisses it, so a second tap closes the popup instead of
	 * starting a second search.
	 */
	public void startSearch() {
		if (WifiUtil.checkNet(this) == 1) {// wifi成功连接
			actionFlag = 2;
			wa.setCurrentAciton(actionFlag);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			} else {
				// 取到震动需要用到的VIBRATOR变量
				new VibratorUtil().setVirbrator(this);
				final View view = inflater.inflate(
						R.layout.alpha_translate_pop, null);

				if (aboutFind != null)
					aboutFind.destroyDrawingCache();
				// MoreReceiver also checks aboutFind being set before it clears find_iv's
				// animation after a failed search.
				aboutFind = (TextView) view.findViewById(R.id.stop_anim);
				aboutFind.setText(R.string.lookingForAllSockets);
				ImageView stop_pop = (ImageView) view.findViewById(R.id.stop_pop);
				stop_pop.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						PopupWindowUtil.disPopup(popupWindow);
					}
				});
				find_iv = (ImageView) view.findViewById(R.id.anim_show);
				RelativeLayout.LayoutParams adadad = new RelativeLayout.LayoutParams(
						SELECTED_WIDTH_L, SELECTED_WIDTH_L);
				adadad.setMargins(SELECTED_WIDTH_L * 2, screenInfo.getHeight() * 1026 / 1136 - SELECTED_WIDTH_L + screenInfo.getStatusBarthHeight(), 0, 0);
				aboutFind.setLayoutParams(adadad);
				stop_pop.setLayoutParams(adadad);
				find_iv.setLayoutParams(adadad);
				
				Alpha_Translate(find_iv);
				
				popupWindow = null;
				popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				PopupWindowUtil.initPopup(popupWindow,  context.getResources().getDrawable(R.color.transparent), android.R.style.Animation);
				popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
				// Dismissal clears find_iv's animation and stops the search. The Search object
				// stays in the field and is unregistered by the next starter or by onDestroy.
				popupWindow.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						handler.removeMessages(2);
						handler.removeMessages(2);
						handler.removeMessages(5);
						handler.removeMessages(6);
						handler.removeMessages(11);
						find_iv.clearAnimation();
						find_iv.setAnimation(null);
						if (search != null) {
							search.stop();
						}
					}
				});

				// The new Search receives popupWindow, so it has to be built after the new popup
				// is assigned.
				if (search != null) {
					search.stop();
					search.unReceiver();
					search = null;
				}
				search = new Search(context, popupWindow, actionFlag, 2);
				search.start();
			}
		} else {// 手机没有连接WiFi
			ToastUtil.showToast(this, R.string.not_wifi);
		}
	}
	/**
	 * The view's tag, which setSelectView sets to config_help or search_help, picks the dialog;
	 * any other tag gets the search dialog. The close button dismisses whatever popupWindow holds
	 * at that moment.
	 */
	public void showGuide(View v) {
		final View view;
		if (v.getTag().toString().equals("config_help")) {
			view = inflater.inflate(R.layout.config_help_dialog, null);
			ImageButton close_confighelp = (ImageButton) view
					.findViewById(R.id.close_config_help_dialog);
			close_confighelp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupWindowUtil.disPopup(popupWindow);
				}
			});
		} else {
			view = inflater.inflate(R.layout.search_help_dialog, null);
			ImageButton close_searchhelp = (ImageButton) view
					.findViewById(R.id.close_search_help_dialog);
			close_searchhelp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupWindowUtil.disPopup(popupWindow);
				}
			});
		}
		popupWindow = null;
		popupWindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow,  context.getResources().getDrawable(R.color.transparent));
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}

	/**
	 * Done or enter on the password field only hides the keyboard and consumes the action. A known
	 * SSID is filled in and locked against editing. A stored password is filled in only when
	 * Constant.isSaveWifoPwd is set, and the cursor is placed at its end.
	 */
	private void initInput() {
		wifiPwd_et
				.setOnEditorActionListener(new OnEditorActionListener()

				{
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						InputUtil.hideInput(AddIRDeviceActivity.this);
						return true;
					}
				});
		
		if (getWiFiManagerInstance().getCurrentSSID() != null
				&& getWiFiManagerInstance().getCurrentSSID().length() > 0) {
			ssid_et.setText(getWiFiManagerInstance().getCurrentSSID());
			ssid_et.setEnabled(false);
			ssid_et.setFocusable(false);
			ssid_et.setFocusableInTouchMode(false);
		}
		if (Constant.isSaveWifoPwd) {
			String pwd = WifiUtil.getWiFiPassword(context);
			if (pwd != null && pwd.length() > 0) {
				wifiPwd_et.setText(pwd);
				wifiPwd_et.setSelection(pwd.length());
			}
		}

		final CheckBox showPwd_cb = (CheckBox) findViewById(R.id.show_password);
		showPwd_cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					wifiPwd_et.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					wifiPwd_et
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				// The cursor moves to the length of the trimmed text, so trailing spaces come
				// after it: for "ab  " it is placed at 2 of 4.
				wifiPwd_et.setSelection(wifiPwd_et.getText().toString().trim()
						.length());
			}
		});
	}

	/**
	 * Builds a new WifiUtil on every call, so each getCurrentSSID check in this class queries
	 * afresh.
	 */
	private WifiUtil getWiFiManagerInstance() {
		return new WifiUtil(this);
	}

	/**
	 * As a side effect, stores the trimmed SSID in ssid. An entry of only spaces counts as empty
	 * and shows a toast.
	 */
	private boolean checkInput() {
		ssid = ssid_et.getText().toString().trim();
		boolean flag = true;
		if (ssid == null || ssid.equals("")) {
			ToastUtil.showToast(this, R.string.ssid_null);
			flag = false;
		}
		return flag;
	}

	// 发送EasyLink配置命令
	private void sendEasyLinkCmd(boolean isStartEasyLink) throws Exception {
		// With true, builds a new FirstTimeConfig2 from the fields' current text, rethrows any
		// creation error to the caller and starts transmitting. With false, calls stopTransmitting
		// on the instance from the last start.
		if (isStartEasyLink) {
			try {
				firstConfig2 = getFirstTimeConfigInstance2(this);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			firstConfig2.transmitSettings();
		} else
			firstConfig2.stopTransmitting();
	}

	/**
	 * 创建FirstTimeConfig实例
	 * 
	 * @param apiListener
	 *            交互监听
	 * @return FirstTimeConfig
	 * @throws Exception
	 */
	private FirstTimeConfig2 getFirstTimeConfigInstance2(
			EasyLinkFirstTimeConfigListener apiListener) throws Exception {
		// The SSID is trimmed; the password is sent as typed, spaces included.
		String ssidFieldTxt = ssid_et.getText().toString().trim();
		// The third constructor argument is null and the gateway address comes from the current
		// Wi-Fi connection. The device string is fixed.
		String passwdText = wifiPwd_et.getText().toString();
		String deviceInput = "EMW3161";
		return new FirstTimeConfig2(apiListener, passwdText,
				null, getWiFiManagerInstance()
						.getGatewayIpAddress(), ssidFieldTxt,
				deviceInput);
	}
	/**
	 * Swings the view between -20° and 60° around a pivot at half its width and nine tenths of its
	 * height. It turns at a linear rate over 2 s and reverses at each end without stopping.
	 */
	public void findAnima(View v) {
		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation rotateAnimation = new RotateAnimation(-20, 60,
				RotateAnimation.RESTART, 0.5F, RotateAnimation.RESTART,
				0.9F);
		rotateAnimation.setDuration(2000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.REVERSE);
		LinearInterpolator li = new LinearInterpolator();
		rotateAnimation.setInterpolator(li);
		animationSet.addAnimation(rotateAnimation);
		v.startAnimation(animationSet);
	}
	@Override
	protected void onPause() {
		super.onPause();
		try {
			sendEasyLinkCmd(false);
		} catch (Exception e) {
		}
	} 
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// All pending ticks and delayed runnables, including the selector scrolls, are dropped
		// first, so none of them runs against views released below. After that the receiver is
		// unregistered and the current Search is stopped and unregistered.
		handler.removeCallbacksAndMessages(null);
		PopupWindowUtil.disPopup(popupWindow);
		BroadcastUtil.unregisterBroadcast(moreReceiver, context);
		if (aboutConfig_tv != null) {
			aboutConfig_tv.destroyDrawingCache();
			aboutConfig_tv = null;
		}
		if (aboutFind != null) {
			aboutFind.destroyDrawingCache();
			aboutFind = null;
		}
		if (del_yes_btn != null) {
			del_yes_btn.destroyDrawingCache();
			del_yes_btn = null;
		}
		if (find_iv != null) {
			find_iv.destroyDrawingCache();
			find_iv = null;
		}
		if (search != null) {
			search.stop();
			search.unReceiver();
		}
		System.gc();
	}

	/**
	 * Left empty: events from FirstTimeConfig2 are not used, and success is detected through
	 * MoreReceiver flag 255.
	 */
	@Override
	public void onEasyLinkFirstTimeConfigEvent(
			FtcEasyLinkEvent paramFtcEvent, Exception paramException) {
	}

	@Override
	protected int getContentViewID() {
		return R.layout.add_ir_fragment;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		context = this;
		screenInfo = new ScreenInfo(this);
		AppManager.getAppManager().addActivity(this);
		// width·128/640, for example 216 on a 1080 px wide screen. It must be set before
		// setConfigAndSearchList and the popups read it.
		SELECTED_WIDTH_L = screenInfo.getWidth()*128/640;
		SELECTED_HEIGHT_L = screenInfo.getHeight()*140/1136;
		
		wa = MicroSmartApplication.getInstance();
		wa.setCurrentActivityFlag(14);// 设置当前activity的标记
		// Any earlier receiver is unregistered first, so that only one MoreReceiver per activity
		// listens on ir_config_action (clock sync) and config_action (the LAN search).
		if (moreReceiver != null) {
			BroadcastUtil.unregisterBroadcast(moreReceiver, context);
			moreReceiver = null;
		}
		moreReceiver = new MoreReceiver();
		BroadcastUtil.recBroadcast(moreReceiver, context, Constant.ir_config_action);
		BroadcastUtil.recBroadcast(moreReceiver, context, Constant.config_action);
		inflater = LayoutInflater.from(context); 
		ssid_et = (EditText) findViewById(R.id.con_username);
		wifiPwd_et = (EditText) findViewById(R.id.con_password);
		initInput();
		AddIrDeviceTitle = (ViewGroup) findViewById(R.id.AddIrDeviceTitle);
		PhoneUtil.setLinearLayoutTitleHeight(AddIRDeviceActivity.this, AddIrDeviceTitle, 96, LayoutParams.MATCH_PARENT);
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		titleContent = (TextView) findViewById(R.id.title_content);
		titleContent.setText(R.string.smartConfig);
		titleMore = (ImageView) findViewById(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
		
		ir_add_ll = (LinearLayout) findViewById(R.id.ir_add_ll);
		PhoneUtil.setLinearLayoutTitleHeight(AddIRDeviceActivity.this, ir_add_ll, 1040, LayoutParams.MATCH_PARENT);
		
		configOrsearch_hs = (DeviceHSV) findViewById(R.id.configOrsearch_hs);
		configOrsearch_hs.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(final View view, MotionEvent event) { 
				// Touches are left to the scroll view until configOrsearch_ll has been assigned.
				if(configOrsearch_ll == null){
					return false;
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							int x = screenInfo.getWidth()*72/640;
							// After the finger lifts, this runs 100 ms later and snaps to a
							// selectable item. On a 640 px screen, x is 72 and the item side is
							// 128. scrollX 0 gives nearPos 0, cPos 2 and a scroll to 0; scrollX
							// 100 gives nearPos 1, cPos 4 and a scroll to 256. Other nearPos
							// values set cPos but scroll nowhere.
							int nearPos = (view.getScrollX() + x) / SELECTED_WIDTH_L;
							if(nearPos == 1){
								cPos = nearPos*2 + 2;
							}else {
								cPos =   nearPos + 2;
							}
							if (cPos == 2) {
								configOrsearch_hs.smoothScrollTo(0, 0);
							} else if (cPos == 4) {
								configOrsearch_hs.smoothScrollTo(nearPos*2*SELECTED_WIDTH_L, 0);
							}
							
							View firstView = configOrsearch_ll.getChildAt(cPos);
							// Tags have the form name|index, so the part after the bar, such as 4
							// in search|4, is the child's position.
							String tag = (String) firstView.getTag(); 
							if(tag != null){
								int splite = tag.indexOf("|");
								int position = Integer.valueOf(tag.substring(splite+1));
								setSelectView(firstView, position);
							}
						}
					}, 100);
					break;

				default:
					break;
				}
				// Returning false lets the scroll view still handle the touch itself.
				return false;
			}
		});
		configOrsearch_ll = (LinearLayout) findViewById(R.id.configOrsearch_ll);
		configorsearch_help = (TextView)findViewById(R.id.configorsearch_help);
		configorsearch_help.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showGuide(v);
			}
		});
		setConfigAndSearchList();
	}
	@Override
	protected void onResume() {
		// The SSID is read again on every return, so a network changed while the screen was away
		// is shown. The field stays locked once it has been set.
		super.onResume();
		wa.setCurrentActivityFlag(14);// 设置当前activity的标记
		if (getWiFiManagerInstance().getCurrentSSID() != null && getWiFiManagerInstance().getCurrentSSID().length() > 0) {
			ssid_et.setText(getWiFiManagerInstance().getCurrentSSID());
			ssid_et.setEnabled(false);
			ssid_et.setFocusable(false);
			ssid_et.setFocusableInTouchMode(false);
		}
	}

	
	private void setSelectView(View v, int position){
		// On the first call there is no previous item, so v is only styled as selected. Otherwise
		// the previous item gets back the unselected look: 12 sp text, config_icon_5 and two
		// thirds of the square height.
		if (oldSelected_btn == null) {
			oldSelected_btn = v;
		} else {
			LinearLayout layout = (LinearLayout) oldSelected_btn.findViewById(R.id.configorsearch_item_ll);
			ImageView imageView = (ImageView) oldSelected_btn.findViewById(R.id.configorsearch_iv);
			TextView textView = (TextView) oldSelected_btn.findViewById(R.id.configorsearch_tv);
			textView.setTextSize(12);
			// Unselected labels lean toward the middle, configuration to the right and search to
			// the left, as getView lays them out at first.
			if(textView.getText().toString().equals(getString(R.string.configuration))){
				layout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}
			if(textView.getText().toString().equals(getString(R.string.search))){
				layout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}
			imageView.setImageResource(R.drawable.config_icon_5);
			oldSelected_btn.setLayoutParams(new LinearLayout.LayoutParams(SELECTED_WIDTH_L, SELECTED_WIDTH_L * 2 / 3));
		}
		cPos = position;

		oldSelected_btn = v;
		LinearLayout layout = (LinearLayout) oldSelected_btn
				.findViewById(R.id.configorsearch_item_ll);
		ImageView imageView = (ImageView) oldSelected_btn
				.findViewById(R.id.configorsearch_iv);
		imageView.setImageResource(R.drawable.config_icon_1);
		TextView textView = (TextView) oldSelected_btn
				.findViewById(R.id.configorsearch_tv);
		textView.setTextSize(16);
		layout.setGravity(Gravity.CENTER);
		// The help link's text and tag follow the selection, and showGuide reads that tag to pick
		// its dialog.
		if(textView.getText().toString().equals(getString(R.string.configuration))){
			configorsearch_help.setText(R.string.config_helper);
			configorsearch_help.setTag("config_help");
		}else{
			configorsearch_help.setText(R.string.search_helper);
			configorsearch_help.setTag("search_help");
		}
		oldSelected_btn.setLayoutParams(new LinearLayout.LayoutParams(SELECTED_WIDTH_L, SELECTED_WIDTH_L));
	}
	private class SelectListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			String tag = (String) v.getTag();
			int splite = tag.indexOf("|");
			String selected = tag.substring(0, splite);
			int position = Integer.valueOf(tag.substring(splite + 1));
			// pos counts item steps from the centred item to the tapped one. With cPos 2, tapping
			// search|4 gives 2 and scrolls by 2·W. Tapping the centred item itself (pos 0) starts
			// configuring or searching instead.
			int pos = position - cPos;
			 
			if (pos == 0) {
				if(selected.equals("config")){
					startConfig();
				}else if(selected.equals("search")){
					startSearch();
				} 
			} else {
				 
				configOrsearch_hs.smoothScrollBy(pos * SELECTED_WIDTH_L, 0);
				setSelectView(v, position);
			}
		}
	}
	/**
	 * Builds seven items at indices 0 to 6, tagged null, line_a, config, line, search, line_a and
	 * null. Only config and search get a click listener, and config starts selected. After 100 ms
	 * the strip scrolls to (cPos − 2)·W, which is 0 once getView has set cPos to 2.
	 */
	private void setConfigAndSearchList(){
		if(configOrsearch_ll!=null){
			try {
				configOrsearch_ll.removeAllViews();
			} catch (Exception e) {
			}
			configOrsearch_ll.destroyDrawingCache();
		}else{
			configOrsearch_ll = (LinearLayout) findViewById(R.id.configOrsearch_ll);
		}
		SelectListener selectListener = new SelectListener();
		configOrsearch_ll.addView(getView(null, "null", 0, false));//null
		configOrsearch_ll.addView(getView(null, "line_a", 1, false));//line_a
		configOrsearch_ll.addView(getView(selectListener, "config", 2, true));//config
		configOrsearch_ll.addView(getView(null, "line", 3, false));//line
		configOrsearch_ll.addView(getView(selectListener, "search", 4, false));//search
		configOrsearch_ll.addView(getView(null, "line_a", 5, false));//line_a
		configOrsearch_ll.addView(getView(null, "null", 6, false));//null
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				configOrsearch_hs.smoothScrollTo((cPos - 2) * SELECTED_WIDTH_L, 0);
			}
		}, 100);
	}
	/**
	 * Every item starts as a W×W square and is then resized by tag: config stays square and the
	 * known others become two thirds as tall. name|index is set last as the tag for SelectListener
	 * and the touch listener to parse. isSelected records the item as oldSelected_btn without
	 * going through setSelectView.
	 */
	private View getView(SelectListener selectListener, String tag,  int index, boolean isSelected){
		View view = LayoutInflater.from(context).inflate(R.layout.config_item, null);
		view.setLayoutParams(new RelativeLayout.LayoutParams(SELECTED_WIDTH_L, SELECTED_WIDTH_L));
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.configorsearch_item_ll);
		ImageView imageView = (ImageView) view.findViewById(R.id.configorsearch_iv);
		TextView textView = (TextView) view.findViewById(R.id.configorsearch_tv);
		if(tag.equals("config")){//config
			imageView.setImageResource(R.drawable.config_icon_1);
			textView.setText(R.string.configuration);
			textView.setTextSize(16);
			view.setOnClickListener(selectListener);
			// Rebuilding the list always puts the selection back on config.
			cPos = 2;
			view.setLayoutParams(new LinearLayout.LayoutParams(SELECTED_WIDTH_L, SELECTED_WIDTH_L));
		}else if(tag.equals("line")){//line
			imageView.setImageResource(R.drawable.config_icon_4);
			view.setLayoutParams(new LinearLayout.LayoutParams(SELECTED_WIDTH_L, SELECTED_WIDTH_L * 2 / 3));
		}else if(tag.equals("line_a")){//line_a
			imageView.setImageResource(R.drawable.config_icon_2);
			view.setLayoutParams(new LinearLayout.LayoutParams(SELECTED_WIDTH_L, SELECTED_WIDTH_L * 2 / 3));
		}else if(tag.equals("null")){//null
			// The null item at index 0 aligns its content right, and the one at index 6 aligns it
			// left.
			if(index == 0){
				layout.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}else {
				layout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}
			imageView.setImageResource(R.drawable.config_icon_5);
			view.setLayoutParams(new LinearLayout.LayoutParams(SELECTED_WIDTH_L, SELECTED_WIDTH_L * 2 / 3));
		}else if(tag.equals("search")){//search
			view.setOnClickListener(selectListener);
			layout.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			imageView.setImageResource(R.drawable.config_icon_5);
			textView.setText(R.string.search);
			textView.setTextSize(12);
			view.setLayoutParams(new LinearLayout.LayoutParams(SELECTED_WIDTH_L, SELECTED_WIDTH_L * 2 / 3));
		}
		view.setTag(tag+"|"+index);
		if(isSelected){
			oldSelected_btn = view;
		}
		return view;
	}
}
