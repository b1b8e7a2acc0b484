/*
 * Lets the user set, change or cancel a countdown for a Wi-Fi outlet, identified by the Countdown
 * passed in the intent extra "countdown". A dial (RadialProgressWidget plus a rotating pointer
 * image) picks hours 0–11 or minutes 0–59, and two bottom popups pick the trigger condition and
 * the trigger action. On creation it sends a read request (operation 1) through CountdownAction;
 * save and delete send operation 0 requests. Replies come back as broadcasts on
 * Constant.countdown_action, which MyReceiver turns into label updates, toasts or finish(). The
 * static SECOND and condition, with trigger_condition, trigger_action and command, are shared by
 * the dial, the popups, the receiver and the Handler that counts SECOND down.
 */
package cc.miterio.bywioi.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.core.CountdownAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.adapter.CheckAdapter;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.Countdown;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.view.RadialProgressWidget;

import java.util.ArrayList;
import java.util.List;

public class CountdownSetActivity extends Activity implements OnClickListener{
	private String TAG = "CountdownSetActivity";
	private TextView titleContent,time_hour,time_minute,select_triggering_conditions_content,select_triggering_actions_content;
	private Resources resources;
	private Context context;
	private ImageView titleBack, timePointer,time_hour_arrow,time_minute_arrow,titleMore;
	private Button SaveTimmingOrCountdown;
	private RadialProgressWidget mView;
	private FrameLayout timingorcountdown_fl;
	/**
	 * Dial frame side length, three quarters of the screen width; width and height hold the
	 * pointer image's measured size and are measured again on each drag.
	 */
	private int timingorcountdown_fl_width,width,height;
	private PopupWindow popupWindow,progress_popup;
	private View progress_view;
	/**
	 * Screen size from PhoneUtil; only temp[0], the width in pixels, is used to size the dial.
	 */
	private int[] temp;
	/**
	 * Hour-mode scale: the dial covers 0..11, so each unit spans 30 degrees.
	 */
	private final int hourmaxvalue = 12;
	/**
	 * Minute-mode scale: 0..59, so each unit spans 6 degrees.
	 */
	private final int mmaxvalue = 60;
	/**
	 * Scale the dial is in, always hourmaxvalue or mmaxvalue; the touch handler uses it to convert
	 * angles and to choose which TextView to update.
	 */
	private int value;
	private ViewGroup showtime_ll;
	private float sweepAngle;
	private List<SelectInfo> selectInfos = new ArrayList<SelectInfo>();
	private int angle;
	/**
	 * trigger_condition and trigger_action are pending popup choices (0 or 1); command is the
	 * outlet's stored command, 255 until a record is found.
	 */
	private int trigger_condition = 0, trigger_action = 0,command = 255;
	private LinearLayout select_triggering_conditions, select_triggering_actions;
	/**
	 * Static, so the value outlives this instance; it holds the countdown seconds that cd_tv shows
	 * and that the Handler decrements.
	 */
	private static int SECOND = 0;
	private CountdownAction countdownAction;
	private MyReceiver receiver;
	/**
	 * Committed trigger condition (0 or 1), also static; onCreate overwrites it only when the
	 * outlet record exists, otherwise the earlier value remains.
	 */
	private static int condition = 0;
	private CheckAdapter triggerConditionCheckAdapter,
			triggerActionCheckAdapter;
	/**
	 * True when the incoming countdown's command is not 255; decides whether the delete button
	 * titleMore is shown.
	 */
	private boolean isEdit = false;
	/**
	 * Request object from the intent; its operation, command and second are rewritten before each
	 * CountdownAction.start, and the receiver reads its operation to choose how to react.
	 */
	private Countdown cCountdown;
	private TextView cd_tv;
	private String cUid;
	private WifiDevices wifiDevice;
	private WifiDevicesDao wifiDevicesDao;
	private MicroSmartApplication wa;
	/**
	 * Builds the screen, loads the outlet's stored command and countdown type, resets the dial to
	 * 0 and calls initCountdown last, since that needs countdownAction, the TextViews and
	 * progress_popup in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socket_countdown);
		context = this;
		AppManager.getAppManager().addActivity(this);
		resources=getResources();
		wa=MicroSmartApplication.getInstance();
		if (receiver != null) {
			BroadcastUtil.unregisterBroadcast(receiver, context);
			receiver = null;
		}
		receiver = new MyReceiver();
		wifiDevicesDao = new WifiDevicesDao(context);
		// Replies from CountdownAction arrive on this action, so it is registered before
		// initCountdown sends its read request.
		BroadcastUtil.recBroadcast(receiver, context, Constant.countdown_action);
		temp=PhoneUtil.getScreenPixels(this);
		SaveTimmingOrCountdown = (Button)findViewById(R.id.SaveTimmingOrCountdown);
		SaveTimmingOrCountdown.setOnClickListener(this);
		time_hour_arrow=(ImageView) findViewById(R.id.time_hour_arrow);
		time_minute_arrow=(ImageView) findViewById(R.id.time_minute_arrow);
		// Example: on a 1080 px wide screen the frame is 810 px square with 135 px left and top
		// margins, which centres it horizontally.
		timingorcountdown_fl_width=temp[0]*3/4;
		timingorcountdown_fl=(FrameLayout) findViewById(R.id.timingorcountdown_fl);
		LinearLayout.LayoutParams timingorcountdown_flwidthparams=new LinearLayout.LayoutParams(timingorcountdown_fl_width, timingorcountdown_fl_width);
		timingorcountdown_flwidthparams.setMargins((temp[0]-timingorcountdown_fl_width)/2, (temp[0]-timingorcountdown_fl_width)/2, 0, 0);
		timingorcountdown_fl.setLayoutParams(timingorcountdown_flwidthparams);
		titleBack = (ImageView) findViewById(R.id.title_back);
		titleBack.setOnClickListener(this);
		titleContent = (TextView) findViewById(R.id.title_content);
		titleContent.setText(R.string.countdown);
		titleMore = (ImageView) findViewById(R.id.title_more);
		select_triggering_conditions_content = (TextView)findViewById(R.id.select_triggering_conditions_content);
		select_triggering_conditions=(LinearLayout)findViewById(R.id.select_triggering_conditions);
		select_triggering_conditions.setOnClickListener(this);
		select_triggering_actions_content=(TextView)findViewById(R.id.select_triggering_actions_content);
		select_triggering_actions=(LinearLayout)findViewById(R.id.select_triggering_actions);
		select_triggering_actions.setOnClickListener(this);
		mView = (RadialProgressWidget) findViewById(R.id.radial_view);
		mView.setMaxValue(hourmaxvalue);
		value=hourmaxvalue;
		showtime_ll= (ViewGroup) findViewById(R.id.showtime_ll);
		showtime_ll.setClickable(true);
		// Tapping the centre toggles hour and minute mode; the new mode's value is read back from
		// its TextView so the pointer returns to the chosen figure, e.g. 15 minutes gives
		// 15*360/60 = 90 degrees.
		showtime_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mView.getMaxValue()==hourmaxvalue){
					mView.setMaxValue(mmaxvalue);
					mView.setMaxChangeValue(mmaxvalue);
					value=mmaxvalue;
					time_hour_arrow.setVisibility(View.GONE);
					time_minute_arrow.setVisibility(View.VISIBLE);
					mView.setCurrentValue(Integer.valueOf(time_minute.getText().toString()));
					sweepAngle = (float) (mView.getCurrentValue()*360/mmaxvalue);
					rotata(timePointer,sweepAngle);
				}else if(mView.getMaxValue()==mmaxvalue){
					mView.setMaxValue(hourmaxvalue);
					mView.setMaxChangeValue(hourmaxvalue);
					value=hourmaxvalue;
					time_hour_arrow.setVisibility(View.VISIBLE);
					time_minute_arrow.setVisibility(View.GONE);
					mView.setCurrentValue(Integer.valueOf(time_hour.getText().toString()));
					sweepAngle = (float) (mView.getCurrentValue()*360/hourmaxvalue);
					rotata(timePointer,sweepAngle);
				}
				mView.invalidate();
				
			}
		});
		time_hour = (TextView)findViewById(R.id.time_hour);
		time_minute = (TextView)findViewById(R.id.time_minute);
		timePointer = (ImageView)findViewById(R.id.timePointer);
		// The pointer is 70% of the frame: with an 810 px frame it is 567 px at left (810-567-6)/2
		// = 118 and top 121. The centre panel is half that, 283 px, placed at 263.
		final int timePointerwidth=timingorcountdown_fl_width*7/10;
		FrameLayout.LayoutParams timePointerparams=new FrameLayout.LayoutParams(timePointerwidth, timePointerwidth);
		timePointerparams.setMargins((timingorcountdown_fl_width-timePointerwidth-6)/2, (timingorcountdown_fl_width-timePointerwidth)/2, 0, 0);
		timePointer.setLayoutParams(timePointerparams);
		FrameLayout.LayoutParams showtime_llparams=new FrameLayout.LayoutParams(timePointerwidth/2, timePointerwidth/2);
		showtime_llparams.setMargins((timingorcountdown_fl_width-timePointerwidth/2)/2, (timingorcountdown_fl_width-timePointerwidth/2)/2, 0, 0);
		showtime_ll.setLayoutParams(showtime_llparams);
		// Measured sizes are 0 before layout, which is why the move handler measures again.
		width = timePointer.getMeasuredWidth();
		height = timePointer.getMeasuredHeight();
		// Dragging sets the value: the touch angle is scaled to the active range and written to
		// the hour or minute field. Returning true keeps the gesture so MOVE events keep arriving.
		timePointer.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					timePointer.setImageResource(R.drawable.timepointer_b);
					break;
				case MotionEvent.ACTION_UP:
					timePointer.setImageResource(R.drawable.timepointer);
					break;

				case MotionEvent.ACTION_MOVE:
					width = timePointer.getMeasuredWidth();
					height = timePointer.getMeasuredHeight();
					// Angle between the pointer's top, its centre and the finger, 0..359 clockwise
					// from the top, in the pointer view's own coordinates.
					angle = getAngleABC(new Point((width) / 2, 0), new Point(width / 2, height / 2), new Point(
							(int) event.getX(), (int) event.getY()));
					Log.d("Test", "Angle " + angle);
					// Integer division snaps to whole units: in hour mode an angle of 100 gives
					// 100*12/360 = 3. With angle in 0..359 the result stays within 0..value-1.
					if (angle * value / 360 >= 0 && angle * value / 360 < value) {
						mView.setCurrentValue(angle * value / 360);
					}
					mView.setAngle(angle);
					if(value==mmaxvalue){
					time_minute.setText(String.valueOf(mView.getCurrentValue()));
					}else if(value==hourmaxvalue){
						time_hour.setText(String.valueOf(mView.getCurrentValue()));
					}
					// The pointer snaps to the chosen unit, not to the finger: value 3 in hour
					// mode turns it to 3*360/12 = 90 degrees.
					float sweepAngle = (float) (mView.getCurrentValue()*360/value);
					rotata(v,sweepAngle);
				}

				return true;
			}
		});
		// The caller must pass a Countdown under "countdown"; its uid selects the outlet record
		// for the current user.
		cCountdown = (Countdown)getIntent().getSerializableExtra("countdown");
		wifiDevice=wifiDevicesDao.queryOutletByUid(cCountdown.getUid(), wa.getU_id());
		// Without a stored record, command stays 255 and condition keeps its earlier static value.
		if(wifiDevice!=null){
			command = wifiDevice.getCommand();
			condition=wifiDevice.getCountdownType();
			trigger_condition=wifiDevice.getCountdownType();
		}
		// A command of 255 marks an empty countdown: the screen opens in create mode with delete
		// hidden.
		if(cCountdown.getCommand() == 255){
			isEdit = false;
		}else{
			isEdit = true;
		}
		titleMore.setOnClickListener(new DeleteCountdown());
		if(isEdit){
			titleMore.setVisibility(View.VISIBLE);
		}else{
			titleMore.setVisibility(View.INVISIBLE);
		}
		cUid=cCountdown.getUid();
		String deviceName = "";
		countdownAction = new CountdownAction(context);
		WifiDevices outlet = (new WifiDevicesDao(context)).queryOutletByUid(
				cUid, MicroSmartApplication.getInstance().getU_id());
		if (outlet != null) {
			deviceName = outlet.getName();
		}

		if (deviceName.length() <= 0)
			deviceName = context.getString(R.string.newOutlet);
		// The dial and both fields start at 0 even when editing; the remaining time is shown only
		// in cd_tv.
		mView.setCurrentValue(0);
		time_hour.setText(String.valueOf(0));
		time_minute.setText(String.valueOf(0));
		sweepAngle = (float) (mView.getCurrentValue()*360/hourmaxvalue);
		rotata(timePointer,sweepAngle);
		select_triggering_conditions_content.setText("");
		// Loading overlay shown while a save waits for its broadcast reply; the receiver dismisses
		// it.
		progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
		progress_popup = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		initCountdown();
		
	}
	
	/**
	 * Shows the incoming seconds (0 for a 255 command) and sends a read: operation 1, command -1,
	 * second 0. Operation 1 makes the receiver stay silent on failure and keep the activity open.
	 */
	private void initCountdown(){
		if(cCountdown.getCommand() == 255){
			SECOND = 0;
		}else{
			SECOND = cCountdown.getSecond();
		}
		cd_tv = (TextView) findViewById(R.id.cd_tv);
		cd_tv.setText(DateUtil.getTimeStr(context, SECOND));
		cCountdown.setOperation(1);
		cCountdown.setCommand(-1);
		cCountdown.setSecond(0);
		countdownAction.start(cCountdown, Constant.countdown_action,1,1);
		// Maps the stored command to the action label. 255 means nothing is set, so cCountdown
		// gets 255 back (an unchanged save then sends command 1) and both selections default to 0;
		// stored 0 shows action 2 and 1 shows action 1.
		if (command == 255) {
			cCountdown.setCommand(255);
			command=0;
			trigger_condition=0;
			trigger_action=0;
			select_triggering_actions_content.setText(R.string.trigger_action1);
			select_triggering_conditions_content.setText(R.string.trigger_contion1);
		} else if (command == 0) {
			trigger_action = 1;
			select_triggering_actions_content.setText(R.string.trigger_action2);
		} else if (command == 1) {
			trigger_action = 0;
			select_triggering_actions_content.setText(R.string.trigger_action1);
		}
		// The condition label follows the static condition, so condition 1 replaces the default
		// label set above.
		if(condition==0){
			select_triggering_conditions_content.setText(R.string.trigger_contion1);
		}else if(condition==1){
			select_triggering_conditions_content.setText(R.string.trigger_contion2);
		}
	}

	/**
	 * Builds ab=b-a and cb=b-c and takes atan2(cross, dot), shifted into 0..359. With a 200 px
	 * pointer, a=(100,0), b=(100,100): a touch at (200,100) gives cb=(-100,0), dot 0, cross 10000,
	 * so 90; a touch at (0,100) gives -90, returned as 270.
	 */
	private int getAngleABC(Point a, Point b, Point c) {
		Point ab = new Point(b.x - a.x, b.y - a.y);
		Point cb = new Point(b.x - c.x, b.y - c.y);

		float dot = (ab.x * cb.x + ab.y * cb.y); // dot product
		float cross = (ab.x * cb.y - ab.y * cb.x); // cross product

		float alpha = (float) Math.atan2(cross, dot);
		return ((int) Math.toDegrees(alpha) < 0) ? (int) Math.toDegrees(alpha) + 360 : (int) Math.toDegrees(alpha);
	}

	/**
	 * Start and end angles are equal, so the view jumps to angle about its centre; fillAfter keeps
	 * it there after the 200 ms run instead of returning to 0.
	 */
	public void rotata(View v,Float angle){
		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation rotateAnimation = new RotateAnimation(angle,angle, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f); 
		rotateAnimation.setDuration(200); 
		LinearInterpolator li = new LinearInterpolator();
		rotateAnimation.setInterpolator(li);
		animationSet.setFillAfter(true); 
		animationSet.addAnimation(rotateAnimation); 
		v.startAnimation(animationSet);
	}

	/**
	 * The action selector does nothing while trigger_condition is 1, because that condition fixes
	 * the action to the second option.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.SaveTimmingOrCountdown:
			savaCountdown();
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.select_triggering_conditions:
			initCountdownTriggeringConditions();
			break;
		case R.id.select_triggering_actions:
			if(trigger_condition==1){
				break;
			}else{
				initCountdownTriggeringActions();
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Builds a new full-screen popup each time and stores it in popupWindow, which
	 * selectCountdownTriggerActions dismisses. Taps change only trigger_action; the command is set
	 * when the choice is committed.
	 */
	private void initCountdownTriggeringActions(){
		selectInfos.clear();
		View view = LayoutInflater.from(context).inflate(
				R.layout.select_countdown_trigger_actions, null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.color.transparent));
		ImageView select_trigger_action_cancel = (ImageView) view
				.findViewById(R.id.select_trigger_action_cancel);
		String[] objects = { resources.getString(R.string.trigger_action1),
				resources.getString(R.string.trigger_action2)};
		// selectInfos is shared with the conditions popup and cleared above, so it holds just
		// these two rows; a trigger_action other than 0 or 1 leaves it empty.
		if (trigger_action == 0) {
			selectInfos.add(new SelectInfo(objects[0], true));
			selectInfos.add(new SelectInfo(objects[1], false));
		}
		if (trigger_action == 1) {
			selectInfos.add(new SelectInfo(objects[0], false));
			selectInfos.add(new SelectInfo(objects[1], true));
		}
		ListView listView = (ListView) view
				.findViewById(R.id.select_trigger_action_lv);
		triggerActionCheckAdapter = new CheckAdapter(context, selectInfos);
		listView.setAdapter(triggerActionCheckAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Single choice: clear every row, mark the tapped one, and store its position 0 or
				// 1 as trigger_action.
				Helper.changeAll(selectInfos, false);
				trigger_action = position;
				selectInfos.get(position).select = true;
				triggerActionCheckAdapter.notifyDataSetChanged();
			}
		});
		select_trigger_action_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Commits the action with an inverted mapping: trigger_action 0 sets command 1, trigger_action
	 * 1 sets command 0. Its public (View) signature is the form an android:onClick layout
	 * attribute calls.
	 */
	public void selectCountdownTriggerActions(View view) {
		if(trigger_action==0){
			cCountdown.setCommand(1);
			select_triggering_actions_content.setText(R.string.trigger_action1);
		}else if(trigger_action==1){
			cCountdown.setCommand(0);
			select_triggering_actions_content.setText(R.string.trigger_action2);
		}
		popupWindow.dismiss();
	}
	
	/**
	 * Same popup pattern for the condition: rows are seeded from the committed condition, taps
	 * change only trigger_condition, and cancel copies condition back so an abandoned pick does
	 * not block the actions selector.
	 */
	private void initCountdownTriggeringConditions(){
		selectInfos.clear();
		View view = LayoutInflater.from(context).inflate(
				R.layout.select_countdown_trigger_conditions, null);
		popupWindow = null;
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		PopupWindowUtil.initPopup(popupWindow, context.getResources().getDrawable(R.color.transparent));
		ImageView select_trigger_condition_cancel = (ImageView) view
				.findViewById(R.id.select_trigger_condition_cancel);
		String[] objects = { resources.getString(R.string.trigger_contion1),
				resources.getString(R.string.trigger_contion2)};
		if (condition == 0) {
			selectInfos.add(new SelectInfo(objects[0], true));
			selectInfos.add(new SelectInfo(objects[1], false));
		}
		if (condition == 1) {
			selectInfos.add(new SelectInfo(objects[0], false));
			selectInfos.add(new SelectInfo(objects[1], true));
		}
		ListView listView = (ListView) view
				.findViewById(R.id.select_trigger_condition_lv);
		triggerConditionCheckAdapter = new CheckAdapter(context, selectInfos);
		listView.setAdapter(triggerConditionCheckAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Helper.changeAll(selectInfos, false);
				trigger_condition = position;
				selectInfos.get(position).select = true;
				triggerConditionCheckAdapter.notifyDataSetChanged();
			}
		});
		select_trigger_condition_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				trigger_condition = condition;
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Commits trigger_condition into condition; condition 1 also forces trigger_action 1 and
	 * command 0 with its label.
	 */
	public void selectCountdownTriggerCondition(View view) {
		if(trigger_condition==0){
			condition=0;
			select_triggering_conditions_content.setText(R.string.trigger_contion1);
		}else if(trigger_condition==1){
			condition=1;
			trigger_action = 1;
			select_triggering_conditions_content.setText(R.string.trigger_contion2);
			cCountdown.setCommand(0);
			select_triggering_actions_content.setText(R.string.trigger_action2);
		}
		popupWindow.dismiss();
	}
	/**
	 * Validates model and network, converts the dial time to seconds and sends an operation 0
	 * request; the receiver toasts and finishes on its reply.
	 */
	private void savaCountdown() {
		cUid =cCountdown.getUid();
		WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);
		String model= wifiDevicesDao.queryModelByUid(cUid, MicroSmartApplication
				.getInstance().getU_id());
		if(model==null||"".equals(model)){
			return;
		}
		// Only the first three characters of the trimmed model are compared, so substring needs at
		// least three characters.
		model = model.trim();
		model = model.substring(0, 3);
		// checkNet -1 stops the save with a no-network toast; for "SOC" models a netStatus of 2 or
		// a SocketModel value of 2 stops it with the not-Wi-Fi message.
		int netStatus = WifiUtil.checkNet(context);
		if (netStatus == -1) {
			ToastUtil.showToast(context, R.string.net_not_connect);
			LogUtil.e(context, R.string.net_not_connect);
		} else if (netStatus == 2 && "SOC".equals(model)) {
			ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
			LogUtil.e(context, R.string.not_wifi);
		}else if (SocketModel.getModel(context, cUid) == 2 && "SOC".equals(model)) {
			ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
			LogUtil.e(context, R.string.not_wifi);
		}else {
			String hourStr = time_hour.getText().toString();
			String minuteStr = time_minute.getText().toString();
			if((hourStr!=null&&!"".endsWith(hourStr))||(minuteStr!=null&&!"".equals(minuteStr))){
				int tempHour=Integer.parseInt(hourStr);
				int tempMin = Integer.parseInt(minuteStr);
				// Example: 2 hours 15 minutes give 2*3600 + 15*60 = 8100 seconds; 0 and 0 give 0,
				// rejected with notSelectTime.
				SECOND = tempHour*60*60+tempMin*60;
				if (SECOND<=0) {
					ToastUtil.showToast(context, R.string.notSelectTime);
				}else{
		  			cCountdown.setSecond(SECOND);
		  			progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
		  			cCountdown.setStartTime(System.currentTimeMillis() / 1000);
		  			cCountdown.setOperation(0);
		  			// 255 left from initCountdown becomes command 1, the same command
		  			// trigger_action 0 maps to.
		  			if(cCountdown.getCommand() == 255){
		  				cCountdown.setCommand(1);
		  			}else if(cCountdown.getCommand() == -1 && (command == 0 || command == 1)){
		  				// The read left -1; the stored command (0 or 1) is the action shown.
		  				cCountdown.setCommand(command);
		  			}
		  			countdownAction.start(cCountdown, Constant.countdown_action,0,condition);
		  			LogUtil.d(TAG, "save()-cCountdown=" + cCountdown);
				}
			}else{
				ToastUtil.showToast(context, R.string.notSelectTime);
			}
		}
	}
	
	/**
	 * Unregisters the receiver, drops queued ticks and nulls mHandler; handleMessage and the
	 * receiver's tick start both check mHandler for null, so they do nothing afterwards.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterBroadcast(receiver, context);
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}

		if (countdownAction != null) {
			countdownAction.mFinis();
		}
		AppManager.getAppManager().finishActivity(this);
	}
	
	/**
	 * Delete handler: repeats savaCountdown's model and network checks (without the SocketModel
	 * one), vibrates, shows a new overlay and sends operation 0 with command 255 and 0 seconds.
	 * The receiver's operation 0 path sees 255 and reports a successful cancel.
	 */
	private class DeleteCountdown implements OnClickListener{

		@Override
		public void onClick(View v) {
			cUid = cCountdown.getUid();
			WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);
			String model= wifiDevicesDao.queryModelByUid(cUid, MicroSmartApplication
					.getInstance().getU_id());
			if(model==null||"".equals(model)){
				return;
			}
			model = model.trim();
			model = model.substring(0, 3);
			int netStatus = WifiUtil.checkNet(context);
			if (netStatus == -1) {
				ToastUtil.showToast(context, R.string.net_not_connect);
				LogUtil.e(context, R.string.net_not_connect);
			} else if (netStatus == 2 && "SOC".equals(model)) {
				ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
				LogUtil.e(context, R.string.not_wifi);
			}else {
				VibratorUtil vibratorUtil = new VibratorUtil();
				vibratorUtil.setVirbrator(context);
				// Replaces progress_popup, so the receiver dismisses this overlay rather than the
				// one from onCreate.
				View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
				progress_popup = null;
				progress_popup = new PopupWindow(progress_view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				PopupWindowUtil.initPopup(progress_popup, context);
				progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
				cCountdown.setOperation(0);
				cCountdown.setCommand(255);
				cCountdown.setSecond(0);
				countdownAction.start(cCountdown, Constant.countdown_action,2,1);
				
			}
		}
		
	}
	
	/**
	 * Handles replies with flag 11; its behaviour depends on cCountdown's current operation, 1 for
	 * the read from initCountdown and 0 for save and delete.
	 */
	private final class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int flag = intent.getIntExtra("flag", -1);
			LogUtil.d(TAG, "onReceive()-接收到广播flag=" + flag + ",cCountdown="+String.valueOf(cCountdown));
			if (flag == 11) { // 倒计时请求
				int status = intent.getIntExtra("event", -1);
				int countdown_type = intent.getIntExtra("countdown_type", -1);
				int op=cCountdown.getOperation();
				LogUtil.d(TAG, "onReceive()-status=" + status);
				// Event 0 is the success path; the other statuses only log and, except for a read,
				// toast.
				if (status == 0) { // 操作成功结果

					// This local shadows the field, so the stored outlet command is left
					// untouched.
					int command = intent.getIntExtra("command", -2);
					SECOND = intent.getIntExtra("time", 0);
					LogUtil.d(TAG, "onReceive()-command=" + command + ",SECOND=" + SECOND);
					// Command 255 or time -1 resets every selection to its first option.
					if(command==255||SECOND==-1){
						condition=0;
						trigger_condition=0;
						trigger_action=0;
					}
					if (op== 0||op==1) { // 操作成功
						// Read reply with time left: stop any running tick chain, show delete and
						// sync labels. Type 0 restarts the once-a-second countdown from SECOND;
						// other types show the time without ticking and select condition 1.
						if(SECOND>0&&mHandler!=null&&op==1){
							mHandler.removeMessages(What.SHOW_COUNTDOWN);
							titleMore.setVisibility(View.VISIBLE);
							if(countdown_type==0){
								if(command==255){ // 取消倒计时
									SECOND = 0;
									if(cd_tv!=null){
										cd_tv.setText(DateUtil.getTimeStr(context, SECOND));
									}
								}
								condition=0;
								trigger_condition=0;
								select_triggering_conditions_content.setText(R.string.trigger_contion1);
								// removeMessages(SHOW_COUNTDOWN) above ensures only one tick chain runs.
								mHandler.sendEmptyMessage(What.SHOW_COUNTDOWN);
							}else{
								if(cd_tv!=null){
									cd_tv.setText(DateUtil.getTimeStr(context, SECOND));
								}
								condition=1;
								trigger_condition=1;
								select_triggering_conditions_content.setText(R.string.trigger_contion2);
							}
							// Reply command 1 maps back to trigger_action 0 and anything else to
							// 1, mirroring selectCountdownTriggerActions.
							if(command==1){
								trigger_action=0;
								select_triggering_actions_content.setText(R.string.trigger_action1);
							}else{
								trigger_action=1;
								select_triggering_actions_content.setText(R.string.trigger_action2);
							}
							
						}
						// Save or delete reply: the toast depends on the command that was sent,
						// then the screen closes.
						if(op==0){
							if(cCountdown.getCommand()==255){
								ToastUtil.showToast(context, R.string.cancleCountdownSuccess);
							}else{
								ToastUtil.showToast(context, R.string.successfullySet);
							}
							finish();
						}
						if (cd_tv!=null&&command!=255) {
							cd_tv.setText(DateUtil.getTimeStr(context, SECOND));
						}
					} else {
						// Any other operation is reported as a finished cancel.
						LogUtil.d(TAG, "onReceive()-取消倒计时成功");
						cd_tv.setText("0"+context.getString(R.string.sec));
						ToastUtil.showToast(context, R.string.cancleCountdownSuccess);
						finish();
					}
				} else if (status == 1) {
					LogUtil.e(TAG, "onReceive()-返回失败结果");
					// Background read failures stay silent; only save and delete failures show a
					// toast.
					if(cCountdown.getOperation()!=1){
						ToastUtil.showToast(context, R.string.operationFailed);
					}
				} else if (status == 2) {
					LogUtil.e(TAG, "onReceive()-重连失败");
					if(cCountdown.getOperation()!=1){
						ToastUtil.showToast(context, R.string.operationFailed);
					}
				} else if (status == 8) {
					LogUtil.e(TAG, "onReceive()-重连返回插座离线结果");
					if(cCountdown.getOperation()!=1){
						ToastUtil.showToast(context, R.string.socketOffline);
					}
				} else if (status == 11) {
					LogUtil.e(TAG, "onReceive()-读表超时");
					if(cCountdown.getOperation()!=1){
						ToastUtil.showToast(context, R.string.operationFailed);
					}
				} else if (status == 255) {
					LogUtil.e(TAG, "onReceive()-重连失败");
					if(cCountdown.getOperation()!=1){
						ToastUtil.showToast(context, R.string.operationFailed);
					}
				}

				// The overlay is shown only for save and delete, so a read's reply leaves it
				// alone.
				if (cCountdown.getOperation() != 1) {
					PopupWindowUtil.dismiss(mHandler, progress_popup);
				}
			}
		}
	}
	/**
	 * Each SHOW_COUNTDOWN shows SECOND, decrements it and reposts itself one second later until
	 * SECOND is below 1; from 3 it shows 3, 2, 1, 0 and stops. Removing pending messages first
	 * keeps at most one queued.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// mHandler is null after onDestroy, so a message delivered later is ignored.
			if (mHandler != null ) {
				if(msg.what==What.SHOW_COUNTDOWN){
					LogUtil.d(TAG, "handleMessage()1-SECOND="+SECOND);
					if(cd_tv!=null){
						cd_tv.setText(DateUtil.getTimeStr(context, SECOND));
						if(SECOND<1){
							mHandler.removeMessages(What.SHOW_COUNTDOWN);
						}else{
							SECOND = SECOND - 1;
							LogUtil.d(TAG, "handleMessage()2-SECOND="+SECOND);
							mHandler.removeMessages(What.SHOW_COUNTDOWN);
							mHandler.sendEmptyMessageDelayed(What.SHOW_COUNTDOWN ,1000);
						}
					}
				}
			}
		}
	};
	
}
