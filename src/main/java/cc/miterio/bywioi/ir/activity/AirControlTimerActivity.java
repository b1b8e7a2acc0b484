/*
 * Lets the user set hours and minutes by dragging a pointer image around a circular dial. Tapping
 * the time display switches the dial between hour mode (range 24) and minute mode (range 60). The
 * field value and the widget's max value both track the current mode. Each drag turns the touch
 * point into an angle measured clockwise from the top centre of the dial. That angle is scaled
 * into the current range, written to the widget and the matching text view, and the pointer is
 * rotated to the snapped angle.
 */
package cc.miterio.bywioi.ir.activity;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.ir.adapter.CheckAdapter;
import cc.miterio.bywioi.ir.bo.SelectInfo;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.wifioutlet.adapter.WeekAdapter;
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.TimingDao;
import cc.miterio.bywioi.wifioutlet.view.RadialProgressWidget;

import java.util.List;
import java.util.Map;

public class AirControlTimerActivity extends BaseFragmentActivity implements
		View.OnClickListener, View.OnTouchListener {

	private CheckAdapter checkAdapter;
	private TextView cycle_content;
	private TextView objects_content;
	private TextView operate_content;
	private Context context;
	private Map<Integer, Integer> selectedWeek_map;
	private String[] weeksArr;
	private String socketName;
	private WeekAdapter weekAdapter;
	private Point point;
	private int angle;
	private RadialProgressWidget mView;
	private LinearLayout selection_cycle;
	private LinearLayout select_objects;
	private LinearLayout select_operate;
	private PopupWindow popupWindow;
	private Button SaveTimmingOrCountdown;
	private ViewGroup showtime_ll;
	private static int currentView = 0;
	private TextView time_minute;
	private TextView time_hour;
	private ImageView timePointer, time_hour_arrow, time_minute_arrow;
	private float sweepAngle;
	private ImageButton socket_timming_back;
	/**
	 * Range of hour mode; value and the widget's max value switch between this and mmaxvalue.
	 */
	private int hourmaxvalue = 24;
	private int mmaxvalue = 60;
	/**
	 * Current range, either 24 or 60, used to scale angles in onTouch.
	 */
	private int value;
	private RelativeLayout timingorcountdown_rl;
	private int[] temp;
	private int timingorcountdown_fl_width;
	private Timing timing;
	private TimingDao timingDao;
	private WifiDevices socket;
	private List<SelectInfo> selectInfos;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

		};
	};

	/**
	 * A week of 0 returns the "single" string; any other value lists the abbreviations for the
	 * keys of selectedWeek_map, which are 1-based (key 1 reads weeks[0]), in the map's key order.
	 */
	private String getWeeks(int week) {
		if (week != 0) {
			StringBuilder sb = new StringBuilder();
			String[] weeks = context.getResources().getStringArray(
					R.array.week_abbreviation);
			for (Integer w : selectedWeek_map.keySet()) {
				sb.append(weeks[w - 1] + " ");
			}
			return sb.toString();
		} else {
			return context.getString(R.string.single);
		}
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// getWeeks reads resources through context, so it is set first.
		context = this;
		AppManager.getAppManager().addActivity(AirControlTimerActivity.this);
		// initView sizes the dial from temp[0], so temp must be filled before it runs.
		temp = PhoneUtil.getScreenPixels(AirControlTimerActivity.this);
		initView();
		mView.setCurrentValue(0);
		time_hour.setText(String.valueOf(0));
		time_minute.setText(String.valueOf(0));
		// Current value 0 gives 0 * 360 / 24 = 0, so the pointer starts at the top.
		sweepAngle = (float) (mView.getCurrentValue() * 360 / hourmaxvalue);
		rotata(timePointer, sweepAngle);

		cycle_content.setText("");
		objects_content.setText("");
		operate_content.setText("");
	}

	@Override
	protected int getContentViewID() {
		return R.layout.aircontrol_timer;
	}

	private void initView() {
		SaveTimmingOrCountdown = (Button) findViewById(R.id.SaveTimmingOrCountdown);
		SaveTimmingOrCountdown.setOnClickListener(this);
		time_hour_arrow = (ImageView) findViewById(R.id.time_hour_arrow);
		time_minute_arrow = (ImageView) findViewById(R.id.time_minute_arrow);
		// The dial is a square of 3/4 of temp[0], centred by equal left and top margins; e.g. 1080
		// gives 810 and margins of (1080 - 810) / 2 = 135.
		timingorcountdown_fl_width = temp[0] * 3 / 4;
		timingorcountdown_rl = (RelativeLayout) findViewById(R.id.timingorcountdown_rl);
		LinearLayout.LayoutParams timingorcountdown_flwidthparams = new LinearLayout.LayoutParams(
				timingorcountdown_fl_width, timingorcountdown_fl_width);
		timingorcountdown_flwidthparams.setMargins(
				(temp[0] - timingorcountdown_fl_width) / 2,
				(temp[0] - timingorcountdown_fl_width) / 2, 0, 0);
		timingorcountdown_rl.setLayoutParams(timingorcountdown_flwidthparams);

		weeksArr = getResources().getStringArray(R.array.week);
		socket_timming_back = (ImageButton) findViewById(R.id.socket_timming_back);
		socket_timming_back.setOnClickListener(this);

		cycle_content = (TextView) findViewById(R.id.cycle_content);
		objects_content = (TextView) findViewById(R.id.objects_content);
		operate_content = (TextView) findViewById(R.id.operate_content);
		selection_cycle = (LinearLayout) findViewById(R.id.selection_cycle);
		select_objects = (LinearLayout) findViewById(R.id.select_objects);
		select_operate = (LinearLayout) findViewById(R.id.select_operate);
		selection_cycle.setOnClickListener(this);
		select_objects.setOnClickListener(this);
		select_operate.setOnClickListener(this);

		mView = (RadialProgressWidget) findViewById(R.id.radial_view);
		mView.setMaxValue(hourmaxvalue);
		value = hourmaxvalue;
		showtime_ll = (ViewGroup) findViewById(R.id.showtime_ll);
		showtime_ll.setClickable(true);
		showtime_ll.setOnClickListener(this);
		time_hour = (TextView) findViewById(R.id.time_hour);
		time_minute = (TextView) findViewById(R.id.time_minute);
		timePointer = (ImageView) findViewById(R.id.timePointer);
		// The pointer is 2/3 of the dial and centred in it; with 810 that is 540 and margins of
		// 135.
		int timePointerwidth = timingorcountdown_fl_width * 2 / 3;
		RelativeLayout.LayoutParams timePointerparams = new RelativeLayout.LayoutParams(
				timePointerwidth, timePointerwidth);
		timePointerparams.setMargins(
				(timingorcountdown_fl_width - timePointerwidth) / 2,
				(timingorcountdown_fl_width - timePointerwidth) / 2, 0, 0);
		timePointer.setLayoutParams(timePointerparams);
		// onTouch reads these sizes again on each move, so it never uses the values taken here.
		width = timePointer.getMeasuredWidth();
		height = timePointer.getMeasuredHeight();
		timePointer.setOnTouchListener(this);
	}

	/**
	 * Returns the angle at b between a and c, using atan2(cross, dot) and clockwise on screen. For
	 * example a = (270,0), b = (270,270), c = (540,270) gives ab = (0,270) and cb = (-270,0). So
	 * dot = 0, cross = 72900, and the result is 90.
	 */
	private int getAngleABC(Point a, Point b, Point c) {
		Point ab = new Point(b.x - a.x, b.y - a.y);
		Point cb = new Point(b.x - c.x, b.y - c.y);

		float dot = (ab.x * cb.x + ab.y * cb.y); // dot product
		float cross = (ab.x * cb.y - ab.y * cb.x); // cross product

		float alpha = (float) Math.atan2(cross, dot);
		// atan2 gives -180 to 180 degrees; adding 360 to negatives maps the result into 0 to 359.
		return (int) Math.toDegrees(alpha) < 0 ? (int) Math.toDegrees(alpha)
				+ 360 : (int) Math.toDegrees(alpha);
	}

	private int width;
	private int height;

	/**
	 * Start and end angles are equal, so the view jumps to the angle, not sweeping; fillAfter
	 * keeps it turned after the 200 ms, about its centre.
	 */
	public void rotata(View v, Float angle) {
		AnimationSet animationSet = new AnimationSet(true);
		RotateAnimation rotateAnimation = new RotateAnimation(angle, angle,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(200);
		LinearInterpolator li = new LinearInterpolator();
		rotateAnimation.setInterpolator(li);
		animationSet.setFillAfter(true);
		animationSet.addAnimation(rotateAnimation);
		v.startAnimation(animationSet);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.socket_timming_back:
			finish();
			break;
		// Switching mode loads the other unit's shown number into the widget; the texts only ever
		// hold numbers this class writes, so Integer.valueOf parses them. Minute 15 turns the
		// pointer to 15 * 360 / 60 = 90.
		case R.id.showtime_ll:
			if (mView.getMaxValue() == hourmaxvalue) {
				mView.setMaxValue(mmaxvalue);
				mView.setMaxChangeValue(mmaxvalue);
				value = mmaxvalue;
				time_hour_arrow.setVisibility(View.GONE);
				time_minute_arrow.setVisibility(View.VISIBLE);
				mView.setCurrentValue(Integer.valueOf(time_minute
						.getText().toString()));

				sweepAngle = (float) (mView.getCurrentValue() * 360 / mmaxvalue);

				rotata(timePointer, sweepAngle);
			} else if (mView.getMaxValue() == mmaxvalue) {
				mView.setMaxValue(hourmaxvalue);
				mView.setMaxChangeValue(hourmaxvalue);
				value = hourmaxvalue;
				time_hour_arrow.setVisibility(View.VISIBLE);
				time_minute_arrow.setVisibility(View.GONE);
				mView.setCurrentValue(Integer.valueOf(time_hour
						.getText().toString()));
				sweepAngle = (float) (mView.getCurrentValue() * 360 / hourmaxvalue);
				rotata(timePointer, sweepAngle);
			}
			// Redraws the widget with its new max and current value.
			mView.invalidate();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The top centre of the dial is the reference, so angles count from the zero mark.
			point = new Point(timePointer.getMeasuredWidth() / 2, 0);
			break;
		case MotionEvent.ACTION_MOVE:
			// Sizes are read on every move, so they match the pointer as laid out now.
			width = timePointer.getMeasuredWidth();
			height = timePointer.getMeasuredHeight();

			// The pointer's centre is the vertex, and the finger position is taken in the pointer
			// view's own coordinates.
			angle = getAngleABC(point, new Point(width / 2, height / 2),
					new Point((int) event.getX(), (int) event.getY()));
			Log.d("Test", "Angle " + angle);
			// Scales the angle into the range: in hour mode 90 gives 90 * 24 / 360 = 6 and 359
			// gives 23.
			if (angle * value / 360 >= 0 && angle * value / 360 < value) {
				mView.setCurrentValue(angle * value / 360);
			}
			mView.setAngle(angle);
			if (value == mmaxvalue) {
				time_minute.setText(String.valueOf(mView.getCurrentValue()));
			} else if (value == hourmaxvalue) {
				time_hour.setText(String.valueOf(mView.getCurrentValue()));
			}

			// Converts the snapped value back to an angle, so the pointer lands on whole units: a
			// drag at 100 in hour mode gives 6, then 90.
			float sweepAngle = (float) (mView.getCurrentValue() * 360 / value);
			rotata(v, sweepAngle);

			break;
		}
		// Returning true consumes the down event, so the later move events reach this listener.
		return true;
	}
}
