/*
 * Screen that works as a remote control for a TV set-top box. Each button's view tag names a key;
 * that key's learned infrared code is read from the user database and sent as a command through
 * the bound Wi-Fi device. A long press opens the learning screen for the key instead. initView
 * registers a receiver on the same broadcast action the command is sent with, so replies land here
 * to show failure toasts and to close the progress popup via the handler. onResume reloads the
 * remote and its Wi-Fi device, and a remote without a device id leads to a binding prompt.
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
import android.widget.Toast;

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

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class TVBoxControlActivity extends BaseFragmentActivity implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, View.OnLongClickListener {
	private RadioGroup functionOrNumber;
	private CustomImagView tvboxTop_civ, tvboxLeft_civ, tvboxRight_civ,
			tvboxBottom_civ, tvboxCenter_civ, tvboxPower_civ;
	private ViewGroup tvbox_tvpower, tvbox_avtv, tvbox_back, tvbox_guide,
			tvbox_like, tvbox_menu, tvbox_sound, tvbox_mute, tvbox_lookback;
	private ViewGroup functionInclude, numberInclude;
	private ImageView titleBack, titleMore, tvbox_tvvolume_up,
			tvbox_tvvolume_down, tvbox_volume_up, tvbox_volume_down,
			tvbox_channel_up, tvbox_channel_down, tvbox_number_0,
			tvbox_number_1, tvbox_number_2, tvbox_number_3, tvbox_number_4,
			tvbox_number_5, tvbox_number_6, tvbox_number_7, tvbox_number_8,
			tvbox_number_9, tvbox_number_point, tvbox_number_input;
	private TextView titleContent;
	/**
	 * Remote being controlled; replaced on every onResume, and every click, long press and reply
	 * check reads its id, e_id and isVibrator fields.
	 */
	private DBUserRemoteControl irDevice;
	private Context context;
	private UserDatabase database;
	private DBIrCode dbIrCode;
	/**
	 * Last command built by ctrlControl from the session id, the device e_id and the stored code
	 * value; it is rebuilt on each press.
	 */
	private byte[] currentIrAirCtrlCmd;
	/**
	 * Key name read from the pressed view's tag, so each button must carry a tag in the layout or
	 * getTag().toString() fails.
	 */
	private String keyValue;
	private IrAction irAction;
	/** 应用全局context */
	private MicroSmartApplication application;
	/**
	 * Device the infrared command is sent through, looked up in onResume from the remote's e_id;
	 * it stays null when the remote was not found there.
	 */
	private WifiDevices wifiDevices;
	/**
	 * Listens for Constant.irCtrlAction, the same action ctrlControl passes to irAction.irControl.
	 */
	private IrCtrlTvBoxControlReceiver irCtrlTvBoxControlReceiver;
	private WifiDevicesDao devicesDao;
	/**
	 * Full-screen progress popup shown after a command is sent; ctrlControl creates it and the
	 * handler dismisses it.
	 */
	private PopupWindow progress_popup;
	/**
	 * Delay in milliseconds before the popup is dismissed once a reply broadcast with flag 1005
	 * arrives.
	 */
	private static int dimissPopviewTime = 500;
	/**
	 * Message code the handler treats as "dismiss the progress popup"; no other code is handled.
	 */
	private static int dimissPopview = 5;
	/**
	 * Runs on the main thread, so the popup is dismissed on the thread that created it even though
	 * the request comes from the receiver.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
			if (msgWhat == dimissPopview) {
				if (progress_popup != null && progress_popup.isShowing())
					PopupWindowUtil.disPopup(progress_popup);
			}
		};
	};
	private List<WifiDevices> infraRedDevices;
	/**
	 * UUID passed in the "device_ID" extra, used only in initView to find the remote.
	 */
	private String remoteControl_uuid;
	/**
	 * Database id of the remote as text, set only in initView; when the remote is not found it
	 * stays null and the title "more" button does nothing.
	 */
	private String remoteControl_id;
	private Bitmap bitmap_top, bitmap_left, bitmap_right, bitmap_bottom,
			bitmap_center, bitmap_power;
	/**
	 * Caption for the learning screen, set by onLongClick; an id the switch does not list keeps
	 * the previous value.
	 */
	private String btnName;

	@Override
	protected int getContentViewID() {
		return R.layout.tvbox_control;
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		// super.initView runs first, presumably to set the layout from getContentViewID, so the
		// getView calls in findView can resolve.
		super.initView(savedInstanceState);
		application = MicroSmartApplication.getInstance();
		context = this;
		database = new UserDatabase(context);
		devicesDao = new WifiDevicesDao(context);
		AppManager.getAppManager().addActivity(this);
		// 注册广播
		if (irCtrlTvBoxControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irCtrlTvBoxControlReceiver,
					context);
			irCtrlTvBoxControlReceiver = null;
		}
		irCtrlTvBoxControlReceiver = new IrCtrlTvBoxControlReceiver();
		BroadcastUtil.recBroadcast(irCtrlTvBoxControlReceiver, context,
				Constant.irCtrlAction);
		irAction = new IrAction(context, 1);
		// First lookup is by the UUID extra and the current user id; onResume later looks the
		// remote up again by application.getNowUsercontrol().id.
		remoteControl_uuid = getIntent().getStringExtra("device_ID");
		irDevice = database.queryDBUserRemoteControlByUUID(remoteControl_uuid,
				application.getU_id());
		if (irDevice != null) {
			remoteControl_id = irDevice.id + "";
		}
		// findView runs after irDevice is loaded because it sets the title from irDevice.name.
		findView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on each resume so that edits made on the binding or learning screens (name,
		// e_id, codes) are in place before the next press.
		irDevice = database.queryDBUserRemoteControlByID(application
				.getNowUsercontrol().id + "", application.getU_id());
		if (irDevice != null) {
			wifiDevices = devicesDao.queryOutletByUid(irDevice.e_id,
					application.getU_id());
		}
		// Loads all of the user's outlets whose type is "2".
		infraRedDevices = devicesDao.queryAllOutletsByType(
				application.getU_id(), "2");
	}

	private void findView() {
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleContent = (TextView) getView(R.id.title_content);
		if (irDevice != null) {
			titleContent.setText(irDevice.name);
		}
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setImageResource(R.drawable.ctrl_icon);
		// When a TV provider record exists for this remote it opens ControlBasedActivity;
		// otherwise it first sets application.isShowControlBasedActivity and
		// application.remoteControl and opens SelectCityActivity. Both receive "value" = 2.
		titleMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skipped when initView could not find the remote, since remoteControl_id is then
				// null.
				if (remoteControl_id != null && !"".equals(remoteControl_id)) {
					DBTvProvider dbTvProvider = database.queryTvProvider(
							remoteControl_id, application.getU_id());
					if (dbTvProvider != null) {
						Intent intent = new Intent(context,
								ControlBasedActivity.class);
						intent.putExtra("value", 2);
						startActivity(intent);
					} else {
						application.isShowControlBasedActivity = true;
						application.remoteControl = application
								.getNowUsercontrol();
						Intent intent = new Intent(context,
								SelectCityActivity.class);
						intent.putExtra("value", 2);
						startActivity(intent);
					}
				}
			}
		});
		titleMore.setVisibility(View.VISIBLE);

		functionOrNumber = (RadioGroup) getView(R.id.tvbox_function_number_rg);
		// The radio group switches between the function panel and the number panel; see
		// onCheckedChanged.
		functionOrNumber.setOnCheckedChangeListener(this);
		functionInclude = (ViewGroup) getView(R.id.tvbox_function_include);
		numberInclude = (ViewGroup) getView(R.id.tvbox_number_include);

		tvboxTop_civ = (CustomImagView) getView(R.id.tvboxTop_civ);
		tvboxLeft_civ = (CustomImagView) getView(R.id.tvboxLeft_civ);
		tvboxRight_civ = (CustomImagView) getView(R.id.tvboxRight_civ);
		tvboxBottom_civ = (CustomImagView) getView(R.id.tvboxBottom_civ);
		tvboxCenter_civ = (CustomImagView) getView(R.id.tvboxCenter_civ);
		tvboxPower_civ = (CustomImagView) getView(R.id.tvboxPower_civ);

		tvbox_tvpower = (ViewGroup) getView(R.id.tvbox_tvpower);
		tvbox_tvvolume_up = (ImageView) getView(R.id.tvbox_tvvolume_up);
		tvbox_tvvolume_down = (ImageView) getView(R.id.tvbox_tvvolume_down);
		tvbox_avtv = (ViewGroup) getView(R.id.tvbox_avtv);
		tvbox_back = (ViewGroup) getView(R.id.tvbox_back);
		tvbox_volume_up = (ImageView) getView(R.id.tvbox_volume_up);
		tvbox_volume_down = (ImageView) getView(R.id.tvbox_volume_down);
		tvbox_guide = (ViewGroup) getView(R.id.tvbox_guide);
		tvbox_like = (ViewGroup) getView(R.id.tvbox_like);
		tvbox_menu = (ViewGroup) getView(R.id.tvbox_menu);
		tvbox_sound = (ViewGroup) getView(R.id.tvbox_sound);
		tvbox_channel_up = (ImageView) getView(R.id.tvbox_channel_up);
		tvbox_channel_down = (ImageView) getView(R.id.tvbox_channel_down);
		tvbox_number_0 = (ImageView) getView(R.id.tvbox_number_0);
		tvbox_number_1 = (ImageView) getView(R.id.tvbox_number_1);
		tvbox_number_2 = (ImageView) getView(R.id.tvbox_number_2);
		tvbox_number_3 = (ImageView) getView(R.id.tvbox_number_3);
		tvbox_number_4 = (ImageView) getView(R.id.tvbox_number_4);
		tvbox_number_5 = (ImageView) getView(R.id.tvbox_number_5);
		tvbox_number_6 = (ImageView) getView(R.id.tvbox_number_6);
		tvbox_number_7 = (ImageView) getView(R.id.tvbox_number_7);
		tvbox_number_8 = (ImageView) getView(R.id.tvbox_number_8);
		tvbox_number_9 = (ImageView) getView(R.id.tvbox_number_9);
		tvbox_number_point = (ImageView) getView(R.id.tvbox_number_point);
		tvbox_number_input = (ImageView) getView(R.id.tvbox_number_input);
		tvbox_mute = (ViewGroup) getView(R.id.tvbox_mute);
		tvbox_lookback = (ViewGroup) getView(R.id.tvbox_lookback);
		setclickListener();
	}

	/**
	 * Wires every button to this activity's onClick and onLongClick. It also gives the six shaped
	 * keypad views a bitmap each, which their touch checkers use to decide whether a tap hits the
	 * button.
	 */
	private void setclickListener() {
		tvboxTop_civ.setOnClickListener(this);
		tvboxLeft_civ.setOnClickListener(this);
		tvboxRight_civ.setOnClickListener(this);
		tvboxBottom_civ.setOnClickListener(this);
		tvboxCenter_civ.setOnClickListener(this);
		tvboxPower_civ.setOnClickListener(this);

		tvboxTop_civ.setOnLongClickListener(this);
		tvboxLeft_civ.setOnLongClickListener(this);
		tvboxRight_civ.setOnLongClickListener(this);
		tvboxBottom_civ.setOnLongClickListener(this);
		tvboxCenter_civ.setOnLongClickListener(this);
		tvboxPower_civ.setOnLongClickListener(this);
		// Top, left, right and bottom images are decoded from raw resource streams, and each
		// stream is closed right after decoding.
		InputStream InputStream_top = getResources().openRawResource(
				R.drawable.tv_top_a);
		BitmapFactory.Options options_top = new BitmapFactory.Options();
		options_top.inJustDecodeBounds = false;// 为true的时候不会真正加载图片，而是得到图片的宽高
		options_top.inSampleSize = 10;// 图片会缩小到原来的1/10
		bitmap_top = BitmapFactory.decodeStream(InputStream_top, null,
				options_top);
		closeStream(InputStream_top);
		// The touch checker is built from the decoded image, so it is sized from the bitmap that
		// decodeStream returned.
		tvboxTop_civ.setTouchChecker(new BitmpTouchChecker(bitmap_top));

		InputStream InputStream_left = getResources().openRawResource(
				R.drawable.tv_left_a);
		BitmapFactory.Options options_left = new BitmapFactory.Options();
		options_top.inJustDecodeBounds = false;// 为true的时候不会真正加载图片，而是得到图片的宽高
		options_top.inSampleSize = 10;// 图片会缩小到原来的1/10
		bitmap_left = BitmapFactory.decodeStream(InputStream_left, null,
				options_left);
		closeStream(InputStream_left);
		tvboxLeft_civ.setTouchChecker(new BitmpTouchChecker(bitmap_left));
		InputStream InputStream_right = getResources().openRawResource(
				R.drawable.tv_right_a);
		BitmapFactory.Options options_right = new BitmapFactory.Options();
		options_top.inJustDecodeBounds = false;// 为true的时候不会真正加载图片，而是得到图片的宽高
		options_top.inSampleSize = 10;// 图片会缩小到原来的1/10
		bitmap_right = BitmapFactory.decodeStream(InputStream_right, null,
				options_right);
		closeStream(InputStream_right);
		tvboxRight_civ.setTouchChecker(new BitmpTouchChecker(bitmap_right));
		InputStream InputStream_bottom = getResources().openRawResource(
				R.drawable.tv_bottom_a);
		BitmapFactory.Options options_bottom = new BitmapFactory.Options();
		options_top.inJustDecodeBounds = false;// 为true的时候不会真正加载图片，而是得到图片的宽高
		options_top.inSampleSize = 10;// 图片会缩小到原来的1/10
		bitmap_bottom = BitmapFactory.decodeStream(InputStream_bottom, null,
				options_bottom);
		closeStream(InputStream_bottom);
		tvboxBottom_civ.setTouchChecker(new BitmpTouchChecker(bitmap_bottom));
		// Center and power images are decoded with decodeResource and default options.
		bitmap_center = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.tv_center_a);
		tvboxCenter_civ.setTouchChecker(new BitmpTouchChecker(bitmap_center));
		bitmap_power = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.tv_power_a);
		tvboxPower_civ.setTouchChecker(new BitmpTouchChecker(bitmap_power));

		tvbox_tvpower.setOnClickListener(this);
		tvbox_tvvolume_up.setOnClickListener(this);
		tvbox_tvvolume_down.setOnClickListener(this);
		tvbox_avtv.setOnClickListener(this);
		tvbox_back.setOnClickListener(this);
		tvbox_volume_up.setOnClickListener(this);
		tvbox_volume_down.setOnClickListener(this);
		tvbox_guide.setOnClickListener(this);
		tvbox_like.setOnClickListener(this);
		tvbox_menu.setOnClickListener(this);
		tvbox_sound.setOnClickListener(this);
		tvbox_channel_up.setOnClickListener(this);
		tvbox_channel_down.setOnClickListener(this);
		tvbox_number_0.setOnClickListener(this);
		tvbox_number_1.setOnClickListener(this);
		tvbox_number_2.setOnClickListener(this);
		tvbox_number_3.setOnClickListener(this);
		tvbox_number_4.setOnClickListener(this);
		tvbox_number_5.setOnClickListener(this);
		tvbox_number_6.setOnClickListener(this);
		tvbox_number_7.setOnClickListener(this);
		tvbox_number_8.setOnClickListener(this);
		tvbox_number_9.setOnClickListener(this);
		tvbox_number_point.setOnClickListener(this);
		tvbox_number_input.setOnClickListener(this);
		tvbox_mute.setOnClickListener(this);
		tvbox_lookback.setOnClickListener(this);
		tvbox_tvpower.setOnLongClickListener(this);
		tvbox_tvvolume_up.setOnLongClickListener(this);
		tvbox_tvvolume_down.setOnLongClickListener(this);
		tvbox_avtv.setOnLongClickListener(this);
		tvbox_back.setOnLongClickListener(this);
		tvbox_volume_up.setOnLongClickListener(this);
		tvbox_volume_down.setOnLongClickListener(this);
		tvbox_guide.setOnLongClickListener(this);
		tvbox_like.setOnLongClickListener(this);
		tvbox_menu.setOnLongClickListener(this);
		tvbox_sound.setOnLongClickListener(this);
		tvbox_channel_up.setOnLongClickListener(this);
		tvbox_channel_down.setOnLongClickListener(this);
		tvbox_number_0.setOnLongClickListener(this);
		tvbox_number_1.setOnLongClickListener(this);
		tvbox_number_2.setOnLongClickListener(this);
		tvbox_number_3.setOnLongClickListener(this);
		tvbox_number_4.setOnLongClickListener(this);
		tvbox_number_5.setOnLongClickListener(this);
		tvbox_number_6.setOnLongClickListener(this);
		tvbox_number_7.setOnLongClickListener(this);
		tvbox_number_8.setOnLongClickListener(this);
		tvbox_number_9.setOnLongClickListener(this);
		tvbox_number_point.setOnLongClickListener(this);
		tvbox_number_input.setOnLongClickListener(this);
		tvbox_mute.setOnLongClickListener(this);
		tvbox_lookback.setOnLongClickListener(this);
	}

	/**
	 * Closes a resource stream and ignores IOException, because the bitmap has already been
	 * decoded at that point.
	 */
	private void closeStream(InputStream in) {
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Shows one panel and hides the other, so exactly one of the function and number panels is
		// visible; any other id changes nothing.
		switch (checkedId) {
		case R.id.tvbox_function_rb:
			functionInclude.setVisibility(View.VISIBLE);
			numberInclude.setVisibility(View.GONE);
			break;
		case R.id.tvbox_number_rb:
			functionInclude.setVisibility(View.GONE);
			numberInclude.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Handles IR control replies for this screen. Only flag 1005 is acted on, and each such
	 * broadcast schedules the popup dismissal after dimissPopviewTime, whether or not data came
	 * with it.
	 */
	private class IrCtrlTvBoxControlReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			if (flag == 1005) {
				handler.sendEmptyMessageDelayed(dimissPopview, dimissPopviewTime);
				if (receData != null) {
					// Indexes 4 and 5 must both hold marker characters before the frame is read as
					// an infrared reply; a shorter array would throw here.
					char first = (char) (receData[4] & 0xff);
					char second = (char) (receData[5] & 0xff);
					// 判断是否红外数据
					if (first == 'i' && second == 'c') {
						// Index 22 carries the send status codes listed below.
						int status = receData[22] & 0xff;
						// The device id is read from the frame as hex text and compared with the
						// remote's e_id, so replies for other devices show no toast.
						String uid = StringUtil.bytesToHexString(receData, 6,
								12).trim();
						if (uid != null && !"".equals(uid)
								&& uid.equals(irDevice.e_id)) {
							// 0 红外发送成功
							// 1 红外发送失败
							// 8 红外线未接好
							if (status != 0) {
								// Status 0 (sent) shows nothing; only 1 and 8 produce a toast, and
								// any other non-zero status is ignored.
								if (status == 1) {
									ToastUtil
											.showToast(context, R.string.irCodeSendFail);
								} else if (status == 8) {
									ToastUtil
											.showToast(context, R.string.ir_not_line);
								}
							}
						}
					}
				} else {
					// Without data the event code decides: 1006 shows a connection timeout toast.
					if (event == 1006) {
						ToastUtil.showToast(context, R.string.connect_timeout);
					}
					if (event == 1001) {
						if (progress_popup != null) {
							if (progress_popup.isShowing()) {

							}
						}
					}
					if (event == 1000) {
						if (progress_popup != null) {
							if (progress_popup.isShowing()) {

							}
						}
					}
				}
			}
		}
	}

	/**
	 * Vibrates first when the remote's isVibrator is "1". Every registered button id then goes to
	 * ctrlControl, and unknown ids do nothing.
	 */
	@Override
	public void onClick(View v) {
		if (irDevice != null && irDevice.isVibrator != null
				&& irDevice.isVibrator.equals("1")) {
			VibratorUtil virbator = new VibratorUtil();
			virbator.setVirbrator(context);
		}
		switch (v.getId()) {
		case R.id.tvboxTop_civ:
			ctrlControl(v);
			break;
		case R.id.tvboxLeft_civ:
			ctrlControl(v);
			break;
		case R.id.tvboxRight_civ:
			ctrlControl(v);
			break;
		case R.id.tvboxBottom_civ:
			ctrlControl(v);
			break;
		case R.id.tvboxCenter_civ:
			ctrlControl(v);
			break;
		case R.id.tvboxPower_civ:
			ctrlControl(v);
			break;
		case R.id.tvbox_tvpower:
			ctrlControl(v);
			break;
		case R.id.tvbox_tvvolume_up:
			ctrlControl(v);
			break;
		case R.id.tvbox_tvvolume_down:
			ctrlControl(v);
			break;
		case R.id.tvbox_avtv:
			ctrlControl(v);
			break;
		case R.id.tvbox_back:
			ctrlControl(v);
			break;
		case R.id.tvbox_volume_up:
			ctrlControl(v);
			break;
		case R.id.tvbox_volume_down:
			ctrlControl(v);
			break;
		case R.id.tvbox_guide:
			ctrlControl(v);
			break;
		case R.id.tvbox_like:
			ctrlControl(v);
			break;
		case R.id.tvbox_menu:
			ctrlControl(v);
			break;
		case R.id.tvbox_sound:
			ctrlControl(v);
			break;
		case R.id.tvbox_channel_up:
			ctrlControl(v);
			break;
		case R.id.tvbox_channel_down:
			ctrlControl(v);
			break;
		case R.id.tvbox_number_1:
			ctrlControl(v);
			break;
		case R.id.tvbox_number_2:
			ctrlControl(v);
			break;
		case R.id.tvbox_number_3:
			ctrlControl(v);
			break;
		case R.id.tvbox_number_4:
			ctrlControl(v);
			break;
		case R.id.tvbox_number_5:
			ctrlControl(v);
			break;
		case R.id.tvbox_number_6:
			ctrlControl(v);
			break;
		case R.id.tvbox_number_7:
			ctrlControl(v);
			break;
		case R.id.tvbox_number_8:
			ctrlControl(v);
			break;
		case R.id.tvbox_number_9:
			ctrlControl(v);
			break;
		case R.id.tvbox_number_point:
			ctrlControl(v);
			break;
		case R.id.tvbox_number_0:
			ctrlControl(v);
			break;
		case R.id.tvbox_number_input:
			ctrlControl(v);
			break;
		case R.id.tvbox_mute:
			ctrlControl(v);
			break;
		case R.id.tvbox_lookback:
			ctrlControl(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing when no remote is loaded. It needs the device e_id before it checks the code:
	 * without e_id it offers binding, and without a stored code it asks the user to learn the key.
	 * Otherwise it sends the command and shows the progress popup.
	 */
	private void ctrlControl(View v) {
		if (irDevice != null) {
			keyValue = v.getTag().toString();
			// Code is looked up by remote id, the key from the view tag, and the user id.
			dbIrCode = database.queryInfraRed(irDevice.id + "", keyValue,
					application.getU_id());
			if (irDevice.e_id != null
					&& !irDevice.e_id.equals("")) {
				if (dbIrCode == null) {
					ToastUtil.show(context, R.string.noIrCode_isLearn,
							Toast.LENGTH_SHORT);
				} else {
					// The command combines the current session id, the target device e_id and the
					// stored code value.
					currentIrAirCtrlCmd = CmdUtil.getIrControlCmd(MicroSmartApplication.getInstance()
							.getSessionId(), irDevice.e_id,
							dbIrCode.ir_value);
					// Sent through wifiDevices with Constant.irCtrlAction, so the reply reaches
					// IrCtrlTvBoxControlReceiver registered in initView.
					irAction.irControl(currentIrAirCtrlCmd, wifiDevices,
							Constant.irCtrlAction, true,
							4);
					// A new popup is created only when none is showing, so quick repeated presses
					// reuse the visible popup instead of stacking new ones.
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
			} else {
				bindingIr();
			}
		}
	}

	/**
	 * Prompts the user to bind an infrared device. On confirm it dismisses the prompt, sets
	 * application.isBindingIr, and opens ControlModifyActivity with this remote serialized under
	 * "control".
	 */
	private void bindingIr() {
		String replace = getString(R.string.controlnoIrDevice_isBinding);
		PromptPopUtil.getInstance().showPromptPop(context, replace,
				getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PromptPopUtil.getInstance().dismissPop();
						application.isBindingIr = true;
						Intent intent = new Intent(context,
								ControlModifyActivity.class);
						Bundle bundel = new Bundle();
						bundel.putSerializable("control", irDevice);
						intent.putExtras(bundel);
						startActivity(intent);
					}
				});
	}

	/**
	 * Maps the view id to a caption, then opens InfraredActivity to learn that key. It always
	 * returns true, which consumes the long press so onClick does not also send the key.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.tvboxTop_civ:
			btnName = getString(R.string.btn_TOP);
			break;
		case R.id.tvboxLeft_civ:
			btnName = getString(R.string.btn_LEFT);
			break;
		case R.id.tvboxRight_civ:
			btnName = getString(R.string.btn_RIGHT);
			break;
		case R.id.tvboxBottom_civ:
			btnName = getString(R.string.btn_BUTTOM);
			break;
		case R.id.tvboxCenter_civ:
			btnName = getString(R.string.confirm);
			break;
		case R.id.tvboxPower_civ:
			btnName = getString(R.string.power_switch);
			break;
		case R.id.tvbox_tvpower:
			btnName = getString(R.string.tvPower);
			break;
		case R.id.tvbox_tvvolume_up:
			btnName = getString(R.string.tv_volume_up);
			break;
		case R.id.tvbox_tvvolume_down:
			btnName = getString(R.string.tv_volume_down);
			break;
		case R.id.tvbox_avtv:
			btnName = getString(R.string.input_sign);
			break;
		case R.id.tvbox_back:
			btnName = getString(R.string.back);
			break;
		case R.id.tvbox_volume_up:
			btnName = getString(R.string.volume_up);
			break;
		case R.id.tvbox_volume_down:
			btnName = getString(R.string.volume_down);
			break;
		case R.id.tvbox_guide:
			btnName = getString(R.string.tvboxGuide);
			break;
		case R.id.tvbox_like:
			btnName = getString(R.string.tvboxLike);
			break;
		case R.id.tvbox_menu:
			btnName = getString(R.string.menu);
			break;
		case R.id.tvbox_sound:
			btnName = getString(R.string.soundTrack);
			break;
		case R.id.tvbox_channel_up:
			btnName = getString(R.string.channel_up);
			break;
		case R.id.tvbox_channel_down:
			btnName = getString(R.string.channel_down);
			break;
		case R.id.tvbox_number_1:
			btnName = getString(R.string.channel_1);
			break;
		case R.id.tvbox_number_2:
			btnName = getString(R.string.channel_2);
			break;
		case R.id.tvbox_number_3:
			btnName = getString(R.string.channel_3);
			break;
		case R.id.tvbox_number_4:
			btnName = getString(R.string.channel_4);
			break;
		case R.id.tvbox_number_5:
			btnName = getString(R.string.channel_5);
			break;
		case R.id.tvbox_number_6:
			btnName = getString(R.string.channel_6);
			break;
		case R.id.tvbox_number_7:
			btnName = getString(R.string.channel_7);
			break;
		case R.id.tvbox_number_8:
			btnName = getString(R.string.channel_8);
			break;
		case R.id.tvbox_number_9:
			btnName = getString(R.string.channel_9);
			break;
		case R.id.tvbox_number_point:
			btnName = getString(R.string.suspend_play);
			break;
		case R.id.tvbox_number_0:
			btnName = getString(R.string.channel_0);
			break;
		case R.id.tvbox_number_input:
			btnName = getString(R.string.input_sign);
			break;
		case R.id.tvbox_mute:
			btnName = getString(R.string.mute);
			break;
		case R.id.tvbox_lookback:
			btnName = getString(R.string.lookBack);
			break;
		default:
			break;
		}
		// The caption is chosen first, but with no remote loaded nothing opens.
		if (irDevice == null) {
			return true;
		}
		if (irDevice.e_id != null && !irDevice.e_id.equals("")) {
			keyValue = v.getTag().toString();
			// studyType is a static field on InfraredActivity, so it is set before that screen
			// starts and reads it.
			InfraredActivity.studyType = 1;
			Intent intent = new Intent(context, InfraredActivity.class);
			intent.putExtra("content", btnName);
			dbIrCode = database.queryInfraRed(irDevice.id + "", keyValue,
					application.getU_id());
			// A key with no stored code gets a new record with an empty code value and 1 as its
			// last argument, so the learning screen always receives a record.
			if (dbIrCode == null) {
				dbIrCode = new DBIrCode(application.getU_id(), irDevice.id
						+ "", keyValue, "", 1);
			}
			intent.putExtra("dbIrCode", dbIrCode);
			startActivity(intent);
		} else {
			bindingIr();
		}
		return true;
	}

	@Override
	public void onDestroy() {
		// Removed from AppManager and the receiver unregistered before super.onDestroy, so no
		// reply broadcast reaches this activity after it is torn down.
		AppManager.getAppManager().finishActivity(this);
		if (irCtrlTvBoxControlReceiver != null) {
			BroadcastUtil.unregisterBroadcast(irCtrlTvBoxControlReceiver,
					context);
			irCtrlTvBoxControlReceiver = null;
		}
		super.onDestroy();
	}
}
