/*
 * Drives a TV infrared remote screen: the remote record is loaded from the local user database by
 * the UUID passed in the intent, and each key view carries a tag that identifies its IR key. A
 * short click looks up the learned code for that tag, wraps it with the session id and the
 * remote's bound device id through CmdUtil, sends it through IrAction, then covers the screen with
 * a progress popup. A long click instead opens InfraredActivity to learn that key, and both paths
 * divert to a binding prompt when the remote has no device id. A broadcast receiver on
 * Constant.irCtrlAction schedules the popup's removal through the handler and toasts send failures
 * reported in the reply bytes.
 */
package cc.miterio.bywioi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.IrAction;
import cc.miterio.bywioi.ir.activity.ControlModifyActivity;
import cc.miterio.bywioi.ir.activity.InfraredActivity;
import cc.miterio.bywioi.ir.activity.SelectCityActivity;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBTvProvider;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.util.BitmapUtil;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.PromptPopUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.view.BitmpTouchChecker;
import cc.miterio.bywioi.wifioutlet.view.CustomImagView;

import java.util.List;

/**
 * tv控制
 * 
 */
public class TVControlActivity extends BaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnLongClickListener {
	private MicroSmartApplication application;
	private Context context;
	/**
	 * Database row id of the remote as a string; stays null when no remote matched the UUID, and
	 * the guide button then does nothing.
	 */
	private String remoteControl_id;// 遥控id
	private RadioGroup functionOrNumber;
	private ViewGroup functionInclude;
	private ViewGroup numberInclude;
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	private WifiDevicesDao devicesDao;
	/**
	 * 上
	 */
	private CustomImagView tvTop_civ;
	/**
	 * 左边
	 */
	private CustomImagView tvLeft_civ;
	/**
	 * 右边
	 */
	private CustomImagView tvRight_civ;
	/**
	 * 下方
	 */
	private CustomImagView tvBottom_civ;
	/**
	 * 中间ok键
	 */
	private CustomImagView tvCenter_civ;
	/**
	 * 电源键
	 */
	private CustomImagView tvPower_civ;
	/**
	 * 音量加
	 */
	private ImageView tv_volume_up;
	/**
	 * 音量减
	 */
	private ImageView tv_volume_down;
	/**
	 * 频道加
	 */
	private ImageView tv_channel_up;
	/**
	 * 频道减
	 */
	private ImageView tv_channel_down;
	/**
	 * 0
	 */
	private ImageView tv_number_0;
	/**
	 * 1
	 */
	private ImageView tv_number_1;
	/**
	 * 2
	 */
	private ImageView tv_number_2;
	/**
	 * 3
	 */
	private ImageView tv_number_3;
	/**
	 * 4
	 */
	private ImageView tv_number_4;
	/**
	 * 5
	 */
	private ImageView tv_number_5;
	/**
	 * 6
	 */
	private ImageView tv_number_6;
	/**
	 * 7
	 */
	private ImageView tv_number_7;
	/**
	 * 8
	 */
	private ImageView tv_number_8;
	/**
	 * 9
	 */
	private ImageView tv_number_9;
	/**
	 * input切换
	 */
	private ImageView tv_input;
	/**
	 * 小数点·
	 */
	private ImageView tv_point;
	// -----------功能
	/**
	 * 主菜单
	 */
	private ViewGroup tv_menu_ll;
	/**
	 * tv/av切换
	 */
	private ViewGroup tv_tvOrAv_ll;
	/**
	 * 返回
	 */
	private ViewGroup tv_back_ll;
	/**
	 * 静音
	 */
	private ViewGroup tv_mute_ll;
	/**
	 * 录像 功能
	 */
	private ViewGroup tv_dvr_ll;
	/**
	 * 设置
	 */
	private ViewGroup tv_set;
	/**
	 * 回看
	 */
	private ViewGroup tv_lookback;

	// 当前遥控器
	private DBUserRemoteControl irDevice;
	/**
	 * Code found for the most recently pressed key; both the click path and the long-click path
	 * overwrite it.
	 */
	private DBIrCode dbIrCode;
	/**
	 * Device whose uid equals the remote's e_id, reloaded on every resume; commands are sent to
	 * this device.
	 */
	private WifiDevices wifiDevices;
	/**
	 * Full-screen progress overlay; a new one is built only when none is showing, and the handler
	 * dismisses it after a reply.
	 */
	private PopupWindow progress_popup;
	private UserDatabase database;
	private IrAction irAction;
	/**
	 * Message what value that tells the handler to dismiss the progress popup; static, but never
	 * reassigned here.
	 */
	private static int dimissPopview = 5;
	/**
	 * Delay in milliseconds (500) between receiving a reply broadcast and hiding the popup.
	 */
	private static int dimissPopviewTime = 500;
	/**
	 * Bytes of the last command built by CmdUtil, kept after sending.
	 */
	private byte[] currentIrAirCtrlCmd;
	private IrCtrlTvControlReceiver irCtrlTvControlReceiver;
	/**
	 * uid
	 */
	private String uid;

	/**
	 * 保存设备
	 */
	private List<WifiDevices> infraRedDevices;
	/**
	 * Read from the "device_ID" extra; the key used to load irDevice.
	 */
	private String remoteControl_uuid;
	/**
	 * Center and power bitmaps are held in fields so onDestroy can recycle them.
	 */
	private Bitmap bitmap_center;
	private Bitmap bitmap_power;
	/**
	 * Tag of the last pressed key, used as the key column when querying or creating an IR code.
	 */
	private String keyValue;
	private String btnName;// 获取当前选择的按键名称
	private Bitmap bitmap_left;
	private Bitmap bitmap_right;
	private Bitmap bitmap_top;
	private Bitmap bitmap_bottom;

	/**
	 * 控制红外设备
	 * 
	 * @param v
	 *            按下的控件
	 */
	private void ctrlControl(View v) {
		// Without a loaded remote, every key press is ignored.
		if (irDevice != null) {
			// Each key view's tag is its key identifier, so every key view wired to this method
			// must carry a tag.
			keyValue = v.getTag().toString();
			// Lookup is by remote id, key and current user, so the same key on two remotes maps to
			// two different codes.
			dbIrCode = database.queryInfraRed(irDevice.id + "", keyValue,
					application.getU_id());
			// A null or empty e_id means the remote is not tied to an IR device yet, so the user
			// is asked to bind instead of sending.
			if (irDevice.e_id == null || irDevice.e_id.equals("")) {
				bindingIr();
			} else {
				// No learned code for this key: only a toast is shown, with no command and no
				// popup.
				if (dbIrCode == null) {
					ToastUtil.show(context, R.string.noIrCode_isLearn, 0);
				} else {
					// The command combines the current session id, the remote's bound device id
					// and the stored IR value.
					currentIrAirCtrlCmd = CmdUtil.getIrControlCmd(
							MicroSmartApplication.getInstance().getSessionId(),
							irDevice.e_id, dbIrCode.ir_value);
					// Passes Constant.irCtrlAction, the same action the receiver in this class is
					// registered for in initView.
					irAction.irControl(currentIrAirCtrlCmd, wifiDevices,
							Constant.irCtrlAction, true, 4);
					// A popup that is already showing is left in place, so rapid presses do not
					// stack overlays; otherwise a fresh MATCH_PARENT one is built and centred.
					if (progress_popup == null || !progress_popup.isShowing()) {
						progress_popup = null;
						View progress_view = LayoutInflater.from(context)
								.inflate(R.layout.progress_popup, null);
						progress_popup = new PopupWindow(progress_view,
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						PopupWindowUtil.initPopup(progress_popup, context);
						progress_popup.showAtLocation(progress_view,
								Gravity.CENTER, 0, 0);
					}
				}
			}
		}
	}

	/**
	 * 遥控器没有绑定就先绑定再去学习红外
	 */
	private void bindingIr() {
		// Confirming dismisses the prompt, raises the application's isBindingIr flag, and opens
		// ControlModifyActivity with the remote serialized under "control".
		PromptPopUtil.getInstance().showPromptPop(context,
				getString(R.string.controlnoIrDevice_isBinding),
				getString(R.string.confirm), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						PromptPopUtil.getInstance().dismissPop();
						application.isBindingIr = true;
						Intent intent = new Intent(
								TVControlActivity.this.context,
								ControlModifyActivity.class);
						Bundle bundel = new Bundle();
						bundel.putSerializable("control", irDevice);
						intent.putExtras(bundel);
						startActivity(intent);

					}
				});

	}

	@Override
	protected int getContentViewID() {
		return R.layout.tv_control;
	}

	/**
	 * 初始化页面
	 */
	@Override
	protected void initView(Bundle savedInstanceState) {
		// Order matters: application, context and both database helpers must exist before the
		// remote is looked up, and irDevice must be loaded before findView reads its name for the
		// title.
		super.initView(savedInstanceState);
		application = MicroSmartApplication.getInstance();
		context = this;
		database = new UserDatabase(context);
		devicesDao = new WifiDevicesDao(context);
		AppManager.getAppManager().addActivity(this);
		// Any receiver left from an earlier call is unregistered first, so only one instance
		// listens on Constant.irCtrlAction.
		if (irCtrlTvControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irCtrlTvControlReceiver, context);
			irCtrlTvControlReceiver = null;
		}
		irCtrlTvControlReceiver = new IrCtrlTvControlReceiver();
		BroadcastUtil.recBroadcast(irCtrlTvControlReceiver, context,
				Constant.irCtrlAction);
		irAction = new IrAction(context, 1);
		remoteControl_uuid = this.getIntent().getStringExtra("device_ID");
		irDevice = database.queryDBUserRemoteControlByUUID(remoteControl_uuid,
				application.getU_id());
		// remoteControl_id is set only when the UUID matched a remote.
		if (irDevice != null) {
			this.remoteControl_id = irDevice.id + "";
		}
		findView();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The device lookup runs on every resume, keyed by the remote's e_id and the current user;
		// with no remote loaded, wifiDevices keeps whatever it held before.
		if (irDevice != null) {
			this.uid = irDevice.e_id;
			wifiDevices = devicesDao.queryOutletByUid(uid,
					application.getU_id());
		}
		// All devices of type "2" for the current user are reloaded on each resume as well.
		infraRedDevices = devicesDao.queryAllOutletsByType(
				application.getU_id(), "2");
	}

	/**
	 * 实例化控件
	 * 
	 */
	private void findView() {

		titleBack = (ImageView) getView(R.id.title_back);// 返回
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		titleContent = (TextView) getView(R.id.title_content);// 标题
		if (irDevice != null) {
			titleContent.setText(irDevice.name);
		}
		titleMore = (ImageView) getView(R.id.title_more);// 自定义
		titleMore.setImageResource(R.drawable.tv_guide_icon);
		titleMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The guide button acts only when a remote id was resolved in initView.
				if (remoteControl_id != null && !"".equals(remoteControl_id)) {
					DBTvProvider dbTvProvider = database.queryTvProvider(
							remoteControl_id, application.getU_id());
					// With no TV provider saved for this remote, SelectCityActivity opens first,
					// after the application's isShowControlBasedActivity flag is set and the
					// current user control is copied into remoteControl.
					if (dbTvProvider == null) {
						application.isShowControlBasedActivity = true;
						application.remoteControl = application
								.getNowUsercontrol();
						Intent intent = new Intent(context,
								SelectCityActivity.class);
						intent.putExtra("value", 1);
						startActivity(intent);

					} else {
						// A provider already exists, so ControlBasedActivity opens directly; both
						// branches pass "value" as 1.
						Intent intent = new Intent(context,
								ControlBasedActivity.class);
						intent.putExtra("value", 1);
						startActivity(intent);
					}

				}

			}
		});
		titleMore.setVisibility(View.VISIBLE);
		// Selecting a button in this group switches between the function panel and the number
		// panel in onCheckedChanged.
		functionOrNumber = (RadioGroup) getView(R.id.tv_function_number_rg);// 功能和数字
		functionOrNumber.setOnCheckedChangeListener(this);
		functionInclude = (ViewGroup) getView(R.id.tv_function_include);
		numberInclude = (ViewGroup) getView(R.id.tv_number_include);
		tvTop_civ = (CustomImagView) getView(R.id.tvTop_civ);// 上
		tvLeft_civ = (CustomImagView) getView(R.id.tvLeft_civ);// 左边
		tvRight_civ = (CustomImagView) getView(R.id.tvRight_civ);// 右边
		tvBottom_civ = (CustomImagView) getView(R.id.tvBottom_civ);// 下方
		tvCenter_civ = (CustomImagView) getView(R.id.tvCenter_civ);// 中间
		tvPower_civ = (CustomImagView) getView(R.id.tvPower_civ);// 电源键
		// -----------功能
		tv_menu_ll = (ViewGroup) getView(R.id.tv_menu_ll);// 主菜单
		tv_tvOrAv_ll = (ViewGroup) getView(R.id.tv_tvOrAv_ll);// tvav切换
		tv_back_ll = (ViewGroup) getView(R.id.tv_back_ll);// 返回
		tv_mute_ll = (ViewGroup) getView(R.id.tv_mute_ll);// 静音
		tv_dvr_ll = (ViewGroup) getView(R.id.tv_dvr_ll);// 录像
		tv_volume_up = (ImageView) getView(R.id.tv_volume_up);// 音量+
		tv_volume_down = (ImageView) getView(R.id.tv_volume_down);// 音量-
		tv_channel_up = (ImageView) getView(R.id.tv_channel_up);// 频道+
		tv_channel_down = (ImageView) getView(R.id.tv_channel_down);// 频道减

		tv_number_0 = (ImageView) getView(R.id.tv_number_0);// 0
		tv_number_1 = (ImageView) getView(R.id.tv_number_1);// 1
		tv_number_2 = (ImageView) getView(R.id.tv_number_2);// 2
		tv_number_3 = (ImageView) getView(R.id.tv_number_3);// 3
		tv_number_4 = (ImageView) getView(R.id.tv_number_4);// 4
		tv_number_5 = (ImageView) getView(R.id.tv_number_5);// 5
		tv_number_6 = (ImageView) getView(R.id.tv_number_6);// 6
		tv_number_7 = (ImageView) getView(R.id.tv_number_7);// 7
		tv_number_8 = (ImageView) getView(R.id.tv_number_8);// 8
		tv_number_9 = (ImageView) getView(R.id.tv_number_9);// 9
		tv_input = (ImageView) getView(R.id.tv_input);// input
		tv_point = (ImageView) getView(R.id.tv_point);
		tv_set = (ViewGroup) getView(R.id.tv_set);// 设置
		tv_lookback = (ViewGroup) getView(R.id.tv_lookback);// 回看

		setviewListener();
	}

	/**
	 * 控件监听事件
	 */
	private void setviewListener() {

		// --------------监听-------------
		// 添加点击事件
		tvTop_civ.setOnClickListener(this);
		tvLeft_civ.setOnClickListener(this);
		tvRight_civ.setOnClickListener(this);
		tvBottom_civ.setOnClickListener(this);
		tvCenter_civ.setOnClickListener(this);
		tvPower_civ.setOnClickListener(this);
		// 添加长按事件
		tvTop_civ.setOnLongClickListener(this);
		// The same views get both listeners: onClick sends the learned code, onLongClick opens
		// learning for that key.
		tvLeft_civ.setOnLongClickListener(this);
		tvRight_civ.setOnLongClickListener(this);
		tvBottom_civ.setOnLongClickListener(this);
		tvCenter_civ.setOnLongClickListener(this);
		tvPower_civ.setOnLongClickListener(this);
		// 设置切割监听
		tvTop_civ.setTouchChecker(new BitmpTouchChecker(
				BitmapUtil.decodeSampledBitmapFromResource(getResources(),
						R.drawable.tv_top_a, 300, 300)));
		tvLeft_civ.setTouchChecker(new BitmpTouchChecker(
				BitmapUtil.decodeSampledBitmapFromResource(getResources(),
						R.drawable.tv_left_a, 300, 300)));
		tvRight_civ.setTouchChecker(new BitmpTouchChecker(
				BitmapUtil.decodeSampledBitmapFromResource(getResources(),
						R.drawable.tv_right_a, 300, 300)));
		tvBottom_civ.setTouchChecker(new BitmpTouchChecker(
				BitmapUtil.decodeSampledBitmapFromResource(getResources(),
						R.drawable.tv_bottom_b, 300, 300)));
		// Center and power are decoded at full size and kept for recycling, while the four
		// direction bitmaps above are requested at 300 by 300 and referenced only by their touch
		// checkers.
		bitmap_center = BitmapFactory.decodeResource(getResources(),
				R.drawable.tv_center_b);
		tvCenter_civ.setTouchChecker(new BitmpTouchChecker(bitmap_center));
		bitmap_power = BitmapFactory.decodeResource(getResources(),
				R.drawable.tv_power_a);
		tvPower_civ.setTouchChecker(new BitmpTouchChecker(bitmap_power));
		// 添加点击事件
		tv_menu_ll.setOnClickListener(this);
		tv_tvOrAv_ll.setOnClickListener(this);
		tv_back_ll.setOnClickListener(this);
		tv_mute_ll.setOnClickListener(this);
		tv_dvr_ll.setOnClickListener(this);
		tv_volume_up.setOnClickListener(this);
		tv_volume_down.setOnClickListener(this);
		tv_channel_up.setOnClickListener(this);
		tv_channel_down.setOnClickListener(this);
		tv_number_0.setOnClickListener(this);
		tv_number_1.setOnClickListener(this);
		tv_number_2.setOnClickListener(this);
		tv_number_3.setOnClickListener(this);
		tv_number_4.setOnClickListener(this);
		tv_number_5.setOnClickListener(this);
		tv_number_6.setOnClickListener(this);
		tv_number_7.setOnClickListener(this);
		tv_number_8.setOnClickListener(this);
		tv_number_9.setOnClickListener(this);
		tv_input.setOnClickListener(this);
		tv_point.setOnClickListener(this);
		tv_set.setOnClickListener(this);
		tv_lookback.setOnClickListener(this);
		// 添加长按事件
		tv_menu_ll.setOnLongClickListener(this);
		tv_tvOrAv_ll.setOnLongClickListener(this);
		tv_back_ll.setOnLongClickListener(this);
		tv_mute_ll.setOnLongClickListener(this);
		tv_dvr_ll.setOnLongClickListener(this);
		tv_volume_up.setOnLongClickListener(this);
		tv_volume_down.setOnLongClickListener(this);
		tv_channel_up.setOnLongClickListener(this);
		tv_channel_down.setOnLongClickListener(this);
		tv_number_0.setOnLongClickListener(this);
		tv_number_1.setOnLongClickListener(this);
		tv_number_2.setOnLongClickListener(this);
		tv_number_3.setOnLongClickListener(this);
		tv_number_4.setOnLongClickListener(this);
		tv_number_5.setOnLongClickListener(this);
		tv_number_6.setOnLongClickListener(this);
		tv_number_7.setOnLongClickListener(this);
		tv_number_8.setOnLongClickListener(this);
		tv_number_9.setOnLongClickListener(this);
		tv_input.setOnLongClickListener(this);
		tv_point.setOnLongClickListener(this);
		tv_set.setOnLongClickListener(this);
		tv_lookback.setOnLongClickListener(this);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// After each change exactly one of the two panels is visible; an unlisted id leaves both
		// unchanged.
		switch (checkedId) {
		case R.id.tv_function_rb:// 显示功能
			functionInclude.setVisibility(View.VISIBLE);
			numberInclude.setVisibility(View.GONE);
			break;
		case R.id.tv_number_rb:// 显示数字
			functionInclude.setVisibility(View.GONE);
			numberInclude.setVisibility(View.VISIBLE);
			break;

		}

	}

	/**
	 * Every handled id goes to ctrlControl in the same way; an id outside the switch gets only the
	 * optional vibration.
	 */
	@Override
	public void onClick(View v) {
		// 添加震动
		if (irDevice != null && irDevice.isVibrator != null
				&& irDevice.isVibrator.equals("1")) {
			// Vibrates only when the remote's isVibrator setting is the string "1".
			new VibratorUtil().setVirbrator(context);
		}
		switch (v.getId()) {
		case R.id.tvPower_civ:// 电源键
			ctrlControl(v);
			break;
		case R.id.tvBottom_civ:// 下方
			ctrlControl(v);
			break;
		case R.id.tvTop_civ:// 上
			ctrlControl(v);
			break;
		case R.id.tvLeft_civ:// 左边
			ctrlControl(v);
			break;
		case R.id.tvCenter_civ:// 确定键
			ctrlControl(v);
			break;
		case R.id.tvRight_civ:// 右边
			ctrlControl(v);
			break;
		case R.id.tv_menu_ll:// 主菜单
			ctrlControl(v);
			break;
		case R.id.tv_tvOrAv_ll:// tvav切换
			ctrlControl(v);
			break;
		case R.id.tv_back_ll:// 返回
			ctrlControl(v);
			break;
		case R.id.tv_volume_up:// 音量+
			ctrlControl(v);
			break;
		case R.id.tv_volume_down:// 音量-
			ctrlControl(v);
			break;
		case R.id.tv_mute_ll:// 静音
			ctrlControl(v);
			break;
		case R.id.tv_dvr_ll:// 录像
			ctrlControl(v);
			break;
		case R.id.tv_channel_up:// 频道加
			ctrlControl(v);
			break;
		case R.id.tv_channel_down:// 频道减
			ctrlControl(v);
			break;
		case R.id.tv_number_1:// 1
			ctrlControl(v);
			break;
		case R.id.tv_number_2:// 2
			ctrlControl(v);
			break;
		case R.id.tv_number_3:// 3
			ctrlControl(v);
			break;
		case R.id.tv_number_4:// 4
			ctrlControl(v);
			break;
		case R.id.tv_number_5:// 5
			ctrlControl(v);
			break;
		case R.id.tv_number_6:// 6
			ctrlControl(v);
			break;
		case R.id.tv_number_7:// 7
			ctrlControl(v);
			break;
		case R.id.tv_number_8:// 8
			ctrlControl(v);
			break;
		case R.id.tv_number_9:// 9
			ctrlControl(v);
			break;
		case R.id.tv_point:// 小数点
			ctrlControl(v);
			break;
		case R.id.tv_number_0:// 0
			ctrlControl(v);
			break;
		case R.id.tv_input:// input切换
			ctrlControl(v);
			break;
		case R.id.tv_set:// 设置
			ctrlControl(v);
			break;
		case R.id.tv_lookback:// 回看
			ctrlControl(v);
			break;
		}

	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered and the two held bitmaps are recycled before
		// super.onDestroy; the isRecycled check avoids recycling a bitmap twice.
		AppManager.getAppManager().finishActivity(this);
		if (irCtrlTvControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irCtrlTvControlReceiver, context);
			irCtrlTvControlReceiver = null;
		}

		if (bitmap_center != null && !bitmap_center.isRecycled()) {
			bitmap_center.recycle();
			bitmap_center = null;
		}
		if (bitmap_power != null && !bitmap_power.isRecycled()) {
			bitmap_power.recycle();
			bitmap_power = null;
		}
		// Only asks the runtime to run garbage collection; it does not force it.
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onLongClick(View v) {
		// Resolves the label for the learning screen first; an id not in the switch leaves btnName
		// as it was after the previous long press.
		switch (v.getId()) {
		case R.id.tvPower_civ:// 电源键
			btnName = getString(R.string.power_switch);
			break;
		case R.id.tvBottom_civ:// 下方
			btnName = getString(R.string.btn_BUTTOM);
			break;
		case R.id.tvTop_civ:// 上
			btnName = getString(R.string.btn_TOP);
			break;
		case R.id.tvLeft_civ:// 左边
			btnName = getString(R.string.btn_LEFT);
			break;
		case R.id.tvCenter_civ:// 确定键
			btnName = getString(R.string.confirm);
			break;
		case R.id.tvRight_civ:// 右边
			btnName = getString(R.string.btn_RIGHT);
			break;
		case R.id.tv_menu_ll:// 主菜单
			btnName = getString(R.string.menu);
			break;
		case R.id.tv_tvOrAv_ll:// tvav切换
			btnName = getString(R.string.tv_av);
			break;
		case R.id.tv_back_ll:// 返回
			btnName = getString(R.string.back);
			break;
		case R.id.tv_volume_up:// 音量+
			btnName = getString(R.string.volume_up);
			break;
		case R.id.tv_volume_down:// 音量-
			btnName = getString(R.string.volume_down);
			break;
		case R.id.tv_mute_ll:// 静音
			btnName = getString(R.string.mute);
			break;
		case R.id.tv_dvr_ll:// 录像
			btnName = getString(R.string.dvr);
			break;
		case R.id.tv_channel_up:// 频道加
			btnName = getString(R.string.channel_up);
			break;
		case R.id.tv_channel_down:// 频道减
			btnName = getString(R.string.channel_down);
			break;
		case R.id.tv_number_1:// 1
			btnName = getString(R.string.channel_1);
			break;
		case R.id.tv_number_2:// 2
			btnName = getString(R.string.channel_2);
			break;
		case R.id.tv_number_3:// 3
			btnName = getString(R.string.channel_3);
			break;
		case R.id.tv_number_4:// 4
			btnName = getString(R.string.channel_4);
			break;
		case R.id.tv_number_5:// 5
			btnName = getString(R.string.channel_5);
			break;
		case R.id.tv_number_6:// 6
			btnName = getString(R.string.channel_6);
			break;
		case R.id.tv_number_7:// 7
			btnName = getString(R.string.channel_7);
			break;
		case R.id.tv_number_8:// 8
			btnName = getString(R.string.channel_8);
			break;
		case R.id.tv_number_9:// 9
			btnName = getString(R.string.channel_9);
			break;
		case R.id.tv_point:// 小数点
			btnName = getString(R.string.soundTrack);
			break;
		case R.id.tv_number_0:// 0
			btnName = getString(R.string.channel_0);
			break;
		case R.id.tv_input:// input切换
			btnName = getString(R.string.input_sign);
			break;
		case R.id.tv_set:// 设置
			btnName = getString(R.string.setting);
			break;
		case R.id.tv_lookback:// 回看
			btnName = getString(R.string.lookBack);
			break;
		}
		// Returning true consumes the long press, so the click listener does not also fire, even
		// when no remote is loaded.
		if (irDevice == null) {
			return true;
		}
		// A bound remote goes to learning: the static InfraredActivity.studyType is set to 1
		// before launch and the key label travels as "content".
		if (irDevice.e_id != null && !irDevice.e_id.equals("")) {
			keyValue = v.getTag().toString();
			InfraredActivity.studyType = 1;
			Intent intent = new Intent(context, InfraredActivity.class);
			intent.putExtra("content", btnName);
			dbIrCode = database.queryInfraRed(irDevice.id + "", keyValue,
					application.getU_id());
			// When the key has no stored code, a new DBIrCode is built from the user id, the
			// remote id and the key tag, so the learning screen always receives a code object.
			if (dbIrCode == null) {
				dbIrCode = new DBIrCode(application.getU_id(), irDevice.id
						+ "", keyValue, "", 1);
			}
			intent.putExtra("dbIrCode", dbIrCode);
			startActivity(intent);
		} else {
			// An unbound remote gets the same binding prompt as a short click.
			bindingIr();
		}
		return true;
	}

	private class IrCtrlTvControlReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to -1 for flag and event and to null for the payload.
			int flag = intent.getIntExtra("flag", -1);
			int event = intent.getIntExtra("event", -1);
			byte[] receData = intent.getByteArrayExtra("receData");

			// Only flag 1005 is handled; dismissal is scheduled before the payload is examined, so
			// the popup closes whether the reply reports success or not.
			if (flag == 1005) {

				handler.sendEmptyMessageDelayed(dimissPopview,
						dimissPopviewTime);

				if (receData != null) {
					// Bytes 4 and 5 are read as characters, and only a reply tagged "ic" is parsed
					// further.
					char first = (char) (receData[4] & 0xFF);
					char second = (char) (receData[5] & 0xFF);

					if (first == 'i' && second == 'c') {

						// 第22个字节为发送结果状态
						int status = receData[22] & 0xFF;
						// The sender id is the trimmed hex string built from the bytes starting at
						// offset 6; it must equal the remote's e_id, so replies about other
						// devices are ignored.
						String uid = StringUtil.bytesToHexString(receData, 6,
								12).trim();
						if (uid != null && !"".equals(uid)
								&& uid.equals(irDevice.e_id)
								&& status != 0) {
							// Status 0 shows nothing; 1 and 8 each show their own toast; other
							// non-zero values are silent.
							if (status == 1) {

								ToastUtil.showToast(context,
										R.string.irCodeSendFail);

							} else if (status == 8) {// 未在线
								ToastUtil.showToast(context,
										R.string.ir_not_line);
							}
						}

					}
				} else {
					// Without a payload only the event code is checked, and 1006 is the only one
					// here that shows a toast.
					if (event == 1006) {
						// 连接超时
						ToastUtil.showToast(context, R.string.connect_timeout);
					}
					if (event == 1001 && progress_popup != null) {
						progress_popup.isShowing();
					}
					if (event == 1000 && progress_popup != null) {
						progress_popup.isShowing();
					}
				}

			}

		}
	}

	/**
	 * Created on the thread that constructs the activity, so the popup is dismissed on that
	 * thread's looper; message types other than dimissPopview are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int msgWhat = msg.what;
			// Dismissal is skipped when the popup was never created or is already closed, so
			// repeated replies do no harm.
			if (msgWhat == dimissPopview) {
				if (progress_popup != null && progress_popup.isShowing()) {
					PopupWindowUtil.disPopup(progress_popup);

				}
			}

		}
	};

}
