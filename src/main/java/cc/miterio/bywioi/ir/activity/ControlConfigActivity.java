/*
 * Runs the step-by-step matching of an infrared code set for the remote control held in
 * application.remoteControl. initView registers ConfigReceiver, builds the button panel for the
 * control's type and calls getNetWorkData. callBack then sorts the returned items into maps keyed
 * by equVerId and sends the first candidate code through the outlet found in WifiDevicesDao.
 * irIndex is the cursor shared by all handlers: it indexes volumeList for types "01" and "03" and
 * equVerIds otherwise, and the user moves it with the last and next buttons. Confirming saves the
 * control to UserDatabase; if a candidate was chosen, it also fetches and stores every code of
 * that model, and then saveHandler opens WioiBasedFragmentActivity.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.activity.WioiBasedFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.IrAction;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.InfraRedSwitchJson;
import cc.miterio.bywioi.ir.bo.InfraRedSwitchJsonItem;
import cc.miterio.bywioi.ir.bo.InfraredJson;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.ir.util.FileHelper;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.PopupViewUtils;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.core.SceneAnimation;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.view.BitmpTouchChecker;
import cc.miterio.bywioi.wifioutlet.view.CustomImagView;

import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 红外模块匹配界面
 */
public class ControlConfigActivity extends BaseFragmentActivity {
	private Context context;
	private WifiDevices devices;
	private CustomImagView vol_civ, channel_civ, mute_civ, power_civ, last_civ, next_civ, airpower_civ, auto_civ, stop_civ;
	private FrameLayout tv_config_fl, air_config_fl;
	private TextView config_info_tv, configIrIndex_tv, congfigIRSum;
	private IrAction irAction;
	private ConfigReceiver configReceiver;
	/**
	 * volumeList keeps every volume item in response order, including repeated equVerIds, and is
	 * the candidate list for types "01" and "03". airPowerList is filled but never read here.
	 */
	private List<InfraRedSwitchJsonItem> volumeList, airPowerList;
	/**
	 * Each map holds the item for one key code per model, keyed by equVerId. A later item with the
	 * same equVerId replaces an earlier one.
	 */
	private Map<String, InfraRedSwitchJsonItem>  powerMap, muteMap, volumeMap, programMap, autoWindMap, stopWindMap, airPowerMap;
	/**
	 * De-duplicated model ids in the order they arrive. This is the candidate list for any type
	 * other than "01" and "03".
	 */
	private ArrayList<String> equVerIds;
	private InfraRedSwitchJson infraRedSwitchs;
	/**
	 * Static, so the last built command is shared by every instance of this activity, not held per
	 * screen.
	 */
	private static byte[] currentCtrlCmd;
	private ProgressDialog proDialog;
	/**
	 * Zero-based cursor into the current candidate list. The screen shows it as irIndex + 1.
	 */
	private int irIndex=0;
	private String type, IrCode, modelId;
	private Button addControlConfirmBtn;
	/**
	 * currentJsonItem is the volume item at the cursor. Its equVerId (modelId) selects the power,
	 * mute and channel codes for the same model.
	 */
	private InfraRedSwitchJsonItem currentJsonItem;
	private MicroSmartApplication application;
	private WifiDevicesDao wifiDevicesDao;
	private ImageView titleBack;
	private TextView titleContent;
	private ImageView titleMore;
	private Bitmap bitmap_vol, bitmap_channel, bitmap_mute, bitmap_power, bitmap_last, bitmap_next, bitmap_airpower, bitmap_auto, bitmap_stop;
	private UserDatabase database;
	private InfraredJson infrareds;
	//动画对象
	private SceneAnimation sceneAnimation;
	private ImageView controlConfigSignal;
	@Override
	protected int getContentViewID() {
		return R.layout.control_config;
	}
	
	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;
		AppManager.getAppManager().addActivity(this);
		application = MicroSmartApplication.getInstance();
		wifiDevicesDao=new WifiDevicesDao(context);
		database = new UserDatabase(context);
		
		// If a receiver is already set, it is unregistered first, so at most one ConfigReceiver is
		// registered per activity.
		if (configReceiver != null) {
			BroadcastUtil.unregisterBroadcast(configReceiver, context);
			configReceiver = null;
		}
		configReceiver = new ConfigReceiver();
		// Listens on the same action that sendIrCode passes to irControl, so device replies to
		// test codes arrive in ConfigReceiver.
		BroadcastUtil.recBroadcast(configReceiver, context, Constant.remoteControlModel_match_action);
		
		irAction = new IrAction(context,1);
		equVerIds = new ArrayList<String>();
		powerMap = new HashMap<String, InfraRedSwitchJsonItem>();
		airPowerMap = new HashMap<String, InfraRedSwitchJsonItem>();
		muteMap = new HashMap<String, InfraRedSwitchJsonItem>();
		volumeMap = new HashMap<String, InfraRedSwitchJsonItem>();
		programMap = new HashMap<String, InfraRedSwitchJsonItem>();
		autoWindMap = new HashMap<String, InfraRedSwitchJsonItem>();
		stopWindMap = new HashMap<String, InfraRedSwitchJsonItem>();
		volumeList = new ArrayList<InfraRedSwitchJsonItem>();
		airPowerList = new ArrayList<InfraRedSwitchJsonItem>();
		// type must be non-null here, because the equals calls below and in initTestButton would
		// throw otherwise.
		type =application.remoteControl.type;
		config_info_tv = (TextView) getView(R.id.config_info_tv);
		if (type.equals("01"))
			config_info_tv.setText(R.string.tvir_config_info);
		else if (type.equals("02"))
			config_info_tv.setText(R.string.airir_config_info);
		else
			config_info_tv.setText(R.string.tvboxir_config_info);
		initTitleView();
		initTestButton();
		addControlConfirmBtn = (Button) getView(R.id.addControlConfirmBtn);
		addControlConfirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no candidates, the control is saved with empty t_id and t_name and no codes
				// are fetched. With candidates, saveControl stores the model at irIndex.
				if ("01".equals(type) || "03".equals(type)) {
					if (volumeList.size() == 0) {
						application.remoteControl.t_id="";
						application.remoteControl.t_name="";
						database.saveOrUpdateRemoteControl(application.remoteControl);
						// The user's highest remote-control id is read back and used as the id of
						// the row just saved. saveHandler and saveDBIrCode rely on this id.
						application.remoteControl.id=database.queryRemoteControlMaxId(application.getU_id());
						saveHandler.sendEmptyMessage(1);
					} else
						saveControl();
				} else {
					if(equVerIds.size() == 0){
						application.remoteControl.t_id="";
						application.remoteControl.t_name="";
						database.saveOrUpdateRemoteControl(application.remoteControl);
						application.remoteControl.id=database.queryRemoteControlMaxId(application.getU_id());
						saveHandler.sendEmptyMessage(1);
					}else{
						saveControl();
					}
				}
			}
		});
		
		// devices must be found here: sendIrCode and ConfigReceiver call devices.getUid() without
		// a null check.
		devices = wifiDevicesDao.queryOutletByUid(application.remoteControl.e_id, application.getU_id());
		configIrIndex_tv=(TextView) getView(R.id.configIrIndex_tv);
		congfigIRSum=(TextView) getView(R.id.congfigIRSum);
		controlConfigSignal = (ImageView) getView(R.id.controlConfigSignal);
		sceneAnimation = new SceneAnimation(controlConfigSignal, context, -1);
		getNetWorkData(application.remoteControl.b_id, application.remoteControl.b_name);
	}
	
	/**
	 * 初始化标题部分View
	 */
	private void initTitleView() {
		
		titleBack = (ImageView) getView(R.id.title_back);
		titleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleContent = (TextView) getView(R.id.title_content);
		titleContent.setText(R.string.matching);
		titleMore = (ImageView) getView(R.id.title_more);
		titleMore.setVisibility(View.INVISIBLE);
	}
	
	private void initTestButton() {
		tv_config_fl = (FrameLayout) getView(R.id.tv_config_fl);
		air_config_fl = (FrameLayout) getView(R.id.air_config_fl);
		// Types "01" and "03" show tv_config_fl with four test buttons. Any other type shows
		// air_config_fl with three. The last and next buttons are set up for both panels.
		if (type.equals("01") || type.equals("03")) {
			tv_config_fl.setVisibility(View.VISIBLE);
			air_config_fl.setVisibility(View.GONE);
			power_civ = (CustomImagView) getView(R.id.power_config_civ);
			vol_civ = (CustomImagView) getView(R.id.vol_config_civ);
			channel_civ = (CustomImagView) getView(R.id.channel_config_civ);
			mute_civ = (CustomImagView) getView(R.id.mute_config_civ);
			power_civ.setOnClickListener(this);
			vol_civ.setOnClickListener(this);
			channel_civ.setOnClickListener(this);
			mute_civ.setOnClickListener(this);
			// Each button's drawable must be a StateListDrawable whose current state is a
			// BitmapDrawable, or the casts throw. The bitmap lets BitmpTouchChecker decide which
			// touches count as hits.
			bitmap_power = ((BitmapDrawable) ((StateListDrawable) power_civ.getDrawable()).getCurrent()).getBitmap();
			power_civ.setTouchChecker(new BitmpTouchChecker(bitmap_power));
			bitmap_vol = ((BitmapDrawable) ((StateListDrawable) vol_civ.getDrawable()).getCurrent()).getBitmap();
			vol_civ.setTouchChecker(new BitmpTouchChecker(bitmap_vol));
			bitmap_channel = ((BitmapDrawable) ((StateListDrawable) channel_civ.getDrawable()).getCurrent()).getBitmap();
			channel_civ.setTouchChecker(new BitmpTouchChecker(bitmap_channel));
			bitmap_mute = ((BitmapDrawable) ((StateListDrawable) mute_civ.getDrawable()).getCurrent()).getBitmap();
			mute_civ.setTouchChecker(new BitmpTouchChecker(bitmap_mute));
		} else {
			tv_config_fl.setVisibility(View.GONE);
			air_config_fl.setVisibility(View.VISIBLE);
			airpower_civ = (CustomImagView) getView(R.id.airpower_config_civ);
			auto_civ = (CustomImagView) getView(R.id.auto_config_civ);
			stop_civ = (CustomImagView) getView(R.id.stop_config_civ);
			airpower_civ.setOnClickListener(this);
			auto_civ.setOnClickListener(this);
			stop_civ.setOnClickListener(this);
			bitmap_airpower = ((BitmapDrawable) ((StateListDrawable) airpower_civ.getDrawable()).getCurrent()).getBitmap();
			airpower_civ.setTouchChecker(new BitmpTouchChecker(bitmap_airpower));
			bitmap_auto = ((BitmapDrawable) ((StateListDrawable) auto_civ.getDrawable()).getCurrent()).getBitmap();
			auto_civ.setTouchChecker(new BitmpTouchChecker(bitmap_auto));
			bitmap_stop = ((BitmapDrawable) ((StateListDrawable) stop_civ.getDrawable()).getCurrent()).getBitmap();
			stop_civ.setTouchChecker(new BitmpTouchChecker(bitmap_stop));
		}
		last_civ = (CustomImagView) getView(R.id.last_config_civ);
		next_civ = (CustomImagView) getView(R.id.next_config_civ);
		last_civ.setOnClickListener(this);
		next_civ.setOnClickListener(this);
		bitmap_last = ((BitmapDrawable) ((StateListDrawable) last_civ.getDrawable()).getCurrent()).getBitmap();
		last_civ.setTouchChecker(new BitmpTouchChecker(bitmap_last));
		bitmap_next = ((BitmapDrawable) ((StateListDrawable) next_civ.getDrawable()).getCurrent()).getBitmap();
		next_civ.setTouchChecker(new BitmpTouchChecker(bitmap_next));
	}
	
	/**
	 * Plays a zoom-out fade on v: it scales from 1x to 5x around its centre while alpha goes from
	 * 1 to 0, over 600 ms. Each part repeats twice, and the view is not left faded.
	 */
	public void Alpha_Translate(View v) {
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation animation = new ScaleAnimation(1f, 5f, 1f, 5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(600);// 设置动画持续时间
		animation.setRepeatCount(2);
		animationSet.addAnimation(animation);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(600);
		alphaAnimation.setFillAfter(false);
		alphaAnimation.setRepeatCount(2);
		animationSet.addAnimation(alphaAnimation);
		v.startAnimation(animationSet);
	}
	
	/**
	 * 获取网络数据
	 * 
	 * @param b_id
	 *            品牌Id
	 * @param b_name
	 *            品牌名称
	 */
	private void getNetWorkData(String b_id, String b_name) {
		// One ProgressDialog is reused for both requests. It is made non-cancelable and is
		// dismissed only by the callbacks, which keeps the user on the screen until the response
		// arrives.
		if (proDialog == null) {
			proDialog = new ProgressDialog(context);
		}
		proDialog.setMessage(getString(R.string.inProcessOfGetData));
		proDialog.setCancelable(false);
		proDialog.show();
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("equId", b_id);
		params.addQueryStringParameter("name", b_name);
		// The reply is parsed as InfraRedSwitchJson and delivered to callBack.
		HttpRequest.getInstance().sendRequest(callBack, "http://ir-api.example:8888/enterainment//getOnAndOffRemoteRed", params);
	}
	
	BaseRequestCallBack<InfraRedSwitchJson> callBack = new BaseRequestCallBack<InfraRedSwitchJson>(InfraRedSwitchJson.class) {
		@Override
		public void successCallBack(InfraRedSwitchJson result) {
			infraRedSwitchs=result;
			proDialog.dismiss();
			// With no data, both counters show zero and showPop offers to save the control without
			// a model.
			if (infraRedSwitchs == null || infraRedSwitchs.r.size() == 0){
				configIrIndex_tv.setText("0");
				congfigIRSum.setText("0/"+0);
				showPop();
				return;
			}
			List<InfraRedSwitchJsonItem> testIrcodeList = infraRedSwitchs.r;

			// stopWindMap, autoWindMap and equVerIds are not cleared here, so a repeated response
			// adds to their earlier contents.
			powerMap.clear();
			muteMap.clear();
			volumeMap.clear();
			programMap.clear();
			volumeList.clear();
			airPowerMap.clear();
			airPowerList.clear();

			// Items are sorted by their k value. Each type has its own set of key codes, and any
			// item matching none of them is ignored.
			if ("01".equals(type)) {
				for (int i = 0; i < testIrcodeList.size(); i++) {
					if ("310110".equals(testIrcodeList.get(i).k))
						powerMap.put(testIrcodeList.get(i).equVerId, testIrcodeList.get(i));
					if ("310112".equals(testIrcodeList.get(i).k))
						muteMap.put(testIrcodeList.get(i).equVerId, testIrcodeList.get(i));
					if ("310113".equals(testIrcodeList.get(i).k)){
						volumeMap.put(testIrcodeList.get(i).equVerId, testIrcodeList.get(i));
						volumeList.add(testIrcodeList.get(i));
					}
					if ("310115".equals(testIrcodeList.get(i).k))
						programMap.put(testIrcodeList.get(i).equVerId, testIrcodeList.get(i));
				}
			}
			if ("02".equals(type)) {
				for (int i = 0; i < testIrcodeList.size(); i++) {
					// For this type the candidates are models rather than volume items. For
					// example, items with equVerId A, A, B give equVerIds [A, B] and two
					// candidates.
					if (!equVerIds.contains(testIrcodeList.get(i).equVerId)) {
						equVerIds.add(testIrcodeList.get(i).equVerId);
					}
					if ("272226".equals(testIrcodeList.get(i).k)){
						airPowerMap.put(testIrcodeList.get(i).equVerId, testIrcodeList.get(i));
						airPowerList.add(testIrcodeList.get(i));
					}
					if ("222226".equals(testIrcodeList.get(i).k))
						stopWindMap.put(testIrcodeList.get(i).equVerId, testIrcodeList.get(i));
					if ("252226".equals(testIrcodeList.get(i).k))
						autoWindMap.put(testIrcodeList.get(i).equVerId, testIrcodeList.get(i));
				}
			}
			if ("03".equals(type)) {
				for (int i = 0; i < testIrcodeList.size(); i++) {
					if ("310210".equals(testIrcodeList.get(i).k))
						powerMap.put(testIrcodeList.get(i).equVerId, testIrcodeList.get(i));
					if ("310212".equals(testIrcodeList.get(i).k))
						muteMap.put(testIrcodeList.get(i).equVerId, testIrcodeList.get(i));
					if ("310213".equals(testIrcodeList.get(i).k)){
						volumeMap.put(testIrcodeList.get(i).equVerId, testIrcodeList.get(i));
						volumeList.add(testIrcodeList.get(i));
					}
					if ("310215".equals(testIrcodeList.get(i).k))
						programMap.put(testIrcodeList.get(i).equVerId, testIrcodeList.get(i));
				}
			}
			if ("01".equals(type) || "03".equals(type)){
				if(volumeList.size()<=0){
					configIrIndex_tv.setText(irIndex+"");
					congfigIRSum.setText(irIndex+"/"+volumeList.size());
					showPop();
					return;
				}
				// For types "01" and "03" the first test code is the volume code of the candidate
				// at irIndex.
				IrCode = volumeList.get(irIndex).v;
			}else if("02".equals(type)){
				if(equVerIds.size()<=0){
					configIrIndex_tv.setText(irIndex+"");
					congfigIRSum.setText(irIndex+"/"+equVerIds.size());
					showPop();
					return;
				}
				// The first code is taken from airPowerMap, then stopWindMap, then autoWindMap. If
				// none of them has the model, nothing is sent and the counters are left unchanged.
				if(airPowerMap.get(equVerIds.get(irIndex))!=null)
					IrCode=airPowerMap.get(equVerIds.get(irIndex)).v;
				else if(stopWindMap.get(equVerIds.get(irIndex))!=null)
					IrCode=stopWindMap.get(equVerIds.get(irIndex)).v;
				else if(autoWindMap.get(equVerIds.get(irIndex))!=null)
					IrCode=autoWindMap.get(equVerIds.get(irIndex)).v;
				else
					return;
				
			}
			sendIrCode();
		};

		@Override
		public void failureCallBack(String result) {
			configIrIndex_tv.setText("0");
			congfigIRSum.setText("0/0");
			showPop();
			proDialog.dismiss();
		}
	};
	
	/**
	 * Shows the 1-based position and total, for example irIndex 2 of 7 volume items shows "3" and
	 * "3/7". It then builds the command from the session id, the device uid and IrCode. IrCode
	 * must already be set by the caller.
	 */
	private void sendIrCode() {
		configIrIndex_tv.setText(irIndex + 1 + "");
		if(type.equals("01") || type.equals("03"))
		congfigIRSum.setText((irIndex + 1) + "/" + volumeList.size());
		else
		congfigIRSum.setText((irIndex + 1) + "/" + equVerIds.size());
		currentCtrlCmd = CmdUtil.getIrControlCmd(MicroSmartApplication.getInstance().getSessionId(), devices.getUid(), IrCode);
		// The reply comes back as a broadcast on the matching action and is handled in
		// ConfigReceiver.
		irAction.irControl(currentCtrlCmd, devices, Constant.remoteControlModel_match_action, true, 3);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Any button press with no candidates only shows showPop. This protects the get(irIndex)
		// calls below from an empty list.
		if ("01".equals(type) || "03".equals(type)) {
			if (volumeList.size()==0){
				showPop();
				return;
			}
		} else {
			if (equVerIds.size()==0){
				showPop();
				return;
			}
		}
		// The signal animation starts for every test button. The last and next buttons start it
		// themselves, and only when the cursor actually moves.
		if (v.getId() != R.id.last_config_civ && v.getId() != R.id.next_config_civ)
			sceneAnimation.startAinm();
		switch (v.getId()) {
		case R.id.power_config_civ:
			// The TV buttons find their model through the volume item at irIndex. If that model
			// has no code for the pressed key, nothing is sent, although the animation has already
			// started.
			currentJsonItem=volumeList.get(irIndex);
			modelId=currentJsonItem.equVerId;
			if(powerMap.get(modelId)!=null){
				IrCode = powerMap.get(modelId).v;
				sendIrCode();
			}
			
			break;
		case R.id.vol_config_civ:
			currentJsonItem=volumeList.get(irIndex);
			modelId=currentJsonItem.equVerId;
			if(volumeMap.get(modelId)!=null){
				IrCode = volumeMap.get(modelId).v;
				sendIrCode();
			}
			break;
		case R.id.channel_config_civ:
			currentJsonItem=volumeList.get(irIndex);
			modelId=currentJsonItem.equVerId;
			if(programMap.get(modelId)!=null){
				IrCode = programMap.get(modelId).v;
				sendIrCode();
			}
			break;
		case R.id.mute_config_civ:
			currentJsonItem=volumeList.get(irIndex);
			modelId=currentJsonItem.equVerId;
			if(muteMap.get(modelId)!=null){
				IrCode = muteMap.get(modelId).v;
				sendIrCode();
			}
			break;
		case R.id.airpower_config_civ:
			// These buttons index equVerIds directly, because for this type the candidate is the
			// model id itself.
			modelId=equVerIds.get(irIndex);
			if(airPowerMap.get(modelId)!=null){
				IrCode = airPowerMap.get(modelId).v;
				sendIrCode();
			}
			break;
		case R.id.auto_config_civ:
			modelId=equVerIds.get(irIndex);
			if(autoWindMap.get(modelId)!=null){
				IrCode = autoWindMap.get(modelId).v;
				sendIrCode();
			}
			break;
		case R.id.stop_config_civ:
			modelId=equVerIds.get(irIndex);
			if(stopWindMap.get(modelId)!=null){
				IrCode = stopWindMap.get(modelId).v;
				sendIrCode();
			}
			break;
		case R.id.last_config_civ:
			if ("01".equals(type) || "03".equals(type)) {
				// At the first candidate only a toast is shown. Otherwise the cursor moves back
				// one step and that candidate's volume code is sent again.
				if (irIndex == 0) {
					ToastUtil.show(context, "已经到达数据起点", Toast.LENGTH_SHORT);
					return;
				} else {
					sceneAnimation.startAinm();
					irIndex--;
					IrCode = volumeList.get(irIndex).v;
					sendIrCode();
				}
			} else if ("02".equals(type)) {
				if (irIndex == 0) {
					ToastUtil.show(context, "已经到达数据起点", Toast.LENGTH_SHORT);
					return;
				} else {
					sceneAnimation.startAinm();
					irIndex--;
					// The code is picked from the first map that contains the model, in the order
					// airPowerMap, stopWindMap, autoWindMap. If no map has it, the lookup in
					// autoWindMap returns null and nothing is sent, with irIndex already
					// decremented.
					InfraRedSwitchJsonItem lastItem = (airPowerMap.containsKey(equVerIds.get(irIndex)) ? airPowerMap : stopWindMap.containsKey(equVerIds.get(irIndex)) ? stopWindMap : autoWindMap).get(equVerIds.get(irIndex));
					if (lastItem == null)
						return;
					IrCode = lastItem.v;
					sendIrCode();
				}
			}
			break;
		case R.id.next_config_civ:
			if ("01".equals(type) || "03".equals(type)) {
				// At the last candidate, for example irIndex 4 of 5 items, showPop offers to save
				// without a model instead of moving on.
				if (irIndex == volumeList.size() - 1){
					showPop();
				} else {
					sceneAnimation.startAinm();
					irIndex++;
					IrCode = volumeList.get(irIndex).v;
					sendIrCode();
				}
			} else if ("02".equals(type)) {
				if (irIndex == equVerIds.size()-1){
					showPop();
					return;
				} else {
					sceneAnimation.startAinm();
					irIndex++;
					// Same order as in callBack: power code first, then stop-wind, then auto-wind.
					// If none exists, nothing is sent, although irIndex has already advanced.
					if(airPowerMap.containsKey(equVerIds.get(irIndex)))
					IrCode=airPowerMap.get(equVerIds.get(irIndex)).v;
					else if(stopWindMap.containsKey(equVerIds.get(irIndex)))
					IrCode=stopWindMap.get(equVerIds.get(irIndex)).v;
					else if(autoWindMap.containsKey(equVerIds.get(irIndex)))
					IrCode=autoWindMap.get(equVerIds.get(irIndex)).v;
					else
					return;
					sendIrCode();
				}
			}
			break;
		}
	}
	
 
	/**
	 * 显示无数据时自定义
	 */
    private void showPop(){
		
		// Confirming the prompt saves the control exactly as the confirm button does when there
		// are no candidates: empty t_id and t_name, id re-read, then saveHandler.
		PopupViewUtils.getInstance().showPromptPop(context, getString(R.string.nodata_custom), new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PopupViewUtils.getInstance().dismissPop();
				application.remoteControl.t_id="";
				application.remoteControl.t_name="";
				database.saveOrUpdateRemoteControl(application.remoteControl);
				application.remoteControl.id=database.queryRemoteControlMaxId(application.getU_id());
				saveHandler.sendEmptyMessage(1);
			}
			
		});
	}
	
	/**
	 * Runs on the main thread at the end of every save path. The message content is not checked.
	 */
	private Handler saveHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (application.remoteControl.type.equals("01") ||application.remoteControl.type.equals("03")) {
				// For types "01" and "03", initial channel numbers from FileHelper are stored
				// under the new control id. The id must already be set, which every caller does
				// before sending the message.
				database.inDBIrChannelNo(FileHelper.getInitChannel(context, application.remoteControl.id + "", application.getU_id()));
			}
			// The saved control becomes the current one before WioiBasedFragmentActivity is
			// started and its static showContent is called.
			application.setNowUsercontrol(application.remoteControl);
			Intent intent = new Intent(context, WioiBasedFragmentActivity.class);
			startActivity(intent);
			WioiBasedFragmentActivity.showContent();
		}
		
	};
	
	/**
	 * 保存遥控器 及相关编号、按键名称等。
	 */
	private void saveControl() {
		// t_id records the model chosen at the cursor. For types "01" and "03" this is the
		// equVerId of the volume item at irIndex.
		if (type.equals("01") || type.equals("03"))
			application.remoteControl.t_id = volumeList.get(irIndex).equVerId;
		else 
			application.remoteControl.t_id = equVerIds.get(irIndex);
		application.remoteControl.t_name="";
		database.saveOrUpdateRemoteControl(application.remoteControl);
		application.remoteControl.id=database.queryRemoteControlMaxId(application.getU_id());
		// Fetching all codes continues in callBack1, which always ends in saveDBIrCode and then
		// saveHandler.
		getModelAllInfraredNetWorkData(application.remoteControl.t_id);
	}
	
	/**
	 * 获取网络下该遥控器模板所有红外码
	 * 
	 * @param modelId
	 *            板模id
	 */
	private void getModelAllInfraredNetWorkData(String modelId) {
		if (proDialog == null) {
			proDialog = new ProgressDialog(context);
		}
		proDialog.setMessage(getString(R.string.inProcessOfGetData));
		proDialog.setCancelable(false);
		proDialog.show();
		RequestParams params = new RequestParams("UTF-8");
		params.addQueryStringParameter("equVerId", modelId);
		// The single query parameter is the model's equVerId. The reply is parsed as InfraredJson
		// and delivered to callBack1.
		HttpRequest.getInstance().sendRequest(callBack1, "http://ir-api.example:8888/enterainment//getTvRemoteRed", params);
	}
	
	BaseRequestCallBack<InfraredJson> callBack1 = new BaseRequestCallBack<InfraredJson>(InfraredJson.class) {
		@Override
		public void successCallBack(InfraredJson result) {
			// infrareds is set only for a non-empty reply. Empty and failed replies still call
			// saveDBIrCode, so the control is saved and the screen moves on even without codes.
			if (result != null && result.r.size() > 0) {
				infrareds = result;
			} else
				ToastUtil.showToast(context, R.string.noGetData);
			saveDBIrCode();
		};
		
		@Override
		public void failureCallBack(String result) {
			ToastUtil.showToast(context, R.string.dataGetFail);
			saveDBIrCode();
		}
	};
	
	private void saveDBIrCode() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... paras) {
				// If infrareds is null, nothing is written. Otherwise each item becomes a DBIrCode
				// with the user id, the control id as a string, its k and v, and 0. All of them
				// are saved in one call off the main thread.
				if (infrareds != null) {
					List<DBIrCode> dbIrCodes = new ArrayList<DBIrCode>();
					for(int i = 0; i < infrareds.r.size(); i++){
						DBIrCode irCode = new DBIrCode(application.getU_id(), application.remoteControl.id + "", infrareds.r.get(i).k, infrareds.r.get(i).v, 0);
						dbIrCodes.add(irCode);
					}
					database.saveIrCodeList(dbIrCodes);
					return null;
				} else {
					return null;
				}
			};
			
			@Override
			protected void onPostExecute(Void result) {
				proDialog.dismiss();
				saveHandler.sendEmptyMessage(1);
			};
		}.execute();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in initView, so broadcasts stop reaching this
		// activity after it is destroyed.
		if (configReceiver != null) {
			BroadcastUtil.unregisterBroadcast(configReceiver, context);
			configReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * 广播接受者
	 */
	private class ConfigReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (handler == null)
				return;
			int flag = intent.getIntExtra("flag", -1);
			byte[] receData = intent.getByteArrayExtra("receData");
			int event = intent.getIntExtra("event", -1);
			// A packet with flag 1005 and data is checked for marker bytes at offsets 4 and 5. Its
			// hex uid must match the bound device. receData must be at least 23 bytes long,
			// because status is read at offset 22.
			if (flag == 1005) {
				if (receData != null) {
					char versionCode1 = (char) (receData[4] & 0xFF);
					char versionCode2 = (char) (receData[5] & 0xFF);
					int status = receData[22] & 0xFF;
					if (versionCode1 == 'i' && versionCode2 == 'c') {
						String uid = StringUtil.bytesToHexString(receData, 6, 12).trim();
						if (uid != null && !"".equals(uid)) {
							if (devices.getUid().equals(uid)) {
								if (status == 0x08) {// 设备离线
									handler.sendEmptyMessage(1002);
								}
							}
						}
					}
				} else {
					// Without packet data, the event number is forwarded unchanged as the
					// handler's message code.
					if (event == 1006) {
						handler.sendEmptyMessage(1006);
					}
					if (event == 1001) {
						handler.sendEmptyMessage(1001);
					}
					if (event == 1002) {
						handler.sendEmptyMessage(1002);
					}
				}
			}
		}
	}
	
	
	/**
	 * Turns receiver events into toasts: 1001 and 1006 both show the timeout message, and 1002
	 * shows the offline message. Other codes are ignored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			int msgWhat = msg.what;
			switch (msgWhat) {
			case 1001:
				ToastUtil.show(context, R.string.controlIrTimeout, 1);
				break;
			case 1002:// 遥控器离线
				ToastUtil.show(context, R.string.remoteControllerOffline, 1);
				break;
			case 1006:// 操作超时
				ToastUtil.show(context, R.string.controlIrTimeout, 1);
				break;
			}
		};
	};

}
