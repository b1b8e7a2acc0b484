/*
 * Lets the user create, edit or delete one timed on/off entry for a smart outlet, and sends each
 * change to the device as a table command. onCreate either loads a Timing from the intent or
 * builds a new one, which starts as number -1, every day, outlet and open. The dial and the
 * period, object and operation pickers all edit that same currentTimming object. Saving or
 * deleting shows a progress popup and hands a command to TableManageAction. The device's answer
 * arrives as a broadcast on Constant.timmingAction, and TimerReceiver uses the static
 * currentAction (0 create, 1 edit, 2 delete) to apply it to TimingDao, retry through the handler,
 * or report failure.
 */
package cc.miterio.bywioi.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.core.TableManageAction;
import cc.miterio.bywioi.core.TableManager;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupViewUtils;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.TableUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.TimingDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.view.RadialProgressWidget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 定时设置Activity
 */
public class TimerActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    private static final String TAG = "TimerActivity";
    /**
     * Device row looked up in onCreate from the selected device's uid and the user id; it is
     * passed to every table command and stays null if no row matches.
     */
    private WifiDevices wifiDevice;
    // 设置周期
    LinearLayout selection_cycle;
    // 设置对象
    LinearLayout select_objects;
    // 选中的设备类型
    private Map<Integer, Integer> selectedDevice_map;
    // 设置操作
    LinearLayout select_operate;
    private static final int RT_FINISH_WHAT = 0xff;
    private TimerReceiver timerReceiver;
    private ImageView titleBack, titleMore; // 返回按钮、更多
    private TextView titleContent; // 内容
    private Button SaveTimmingOrCountdown; // 完成（保存）
    private ViewGroup showtime_ll;
    private TextView time_hour, time_minute; // 定时时间（小时、分钟）
    // 选择周期列表
    private Map<Integer, Integer> selectedWeek_map;
    // 选择类型列表
    private Map<Integer, Integer> selectedType_map;
    // 进度条窗口
    private PopupWindow  progress_popup;
    // 选择定时类型
    private String[] socketOrNightLigntStrings;

    private String[] timerTypeStrings;

    private ImageView timePointer;// 定时器指针

    /**
     * Dial ranges: 60 steps for minutes and 24 for hours; tapping the centre swaps the dial
     * between them.
     */
    private int mmaxvalue = 60;
    private int hourmaxvalue = 24;
    private int width, height;
    /**
     * Touch angle in whole degrees, 0 to 359, measured clockwise from straight up.
     */
    private int angle;// 指针当前角度
    private float sweepAngle;// 移动时候的角度
    /**
     * Max of the dial currently shown (24 or 60); onTouch divides by it to turn an angle into a
     * step.
     */
    private int value;// 定时器最大值
    private RadialProgressWidget mView;
    private ImageView time_hour_arrow;// 小时，分指针
    private ImageView time_minute_arrow;
    private TextView cycle_content;// 周期
    private TextView objects_content;// 对象
    private TextView operate_content;// 操作
    private int hour;// 加载定时后的小时，分钟
    private int minute;
    /**
     * Screen size from PhoneUtil; only temp[0], the width, is used to size the dial.
     */
    private int[] temp;// 屏幕宽高
    private int timingorcountdown_fl_width;// 最外层容器宽-小时、分钟背景
    private RelativeLayout timingorcountdown_rl;// 最外层容器
    // 初始化的定时
    private Timing currentTimming;
    private Map<String, HashMap<Integer, HashMap<Integer, Integer>>> readTable_map;
    /**
     * These fields are static, so they outlive one instance of this screen; onCreate resets
     * currentAction for each instance, and isFirstRt is reset only when a create is saved.
     */
    private static byte[] currentCmd;// 暂存的当前命令
    private static int currentAction = 0;// 当前表操作：0创建、1修改、2删除
    /**
     * What-codes for the handler; DO_AGAIN and DO_AGAIN_FAIL are sent from TimerReceiver when a
     * table sync finishes or fails.
     */
    private static final int TIME_OUT_WHAT = 2;// 操作超时
    private static final int DO_FINISHED = 1;//操作完成
    private static final int DO_AGAIN = 3;// 重新发送创建定时请求
    private static final int DO_AGAIN_FAIL = 4;// 表操作失败
    private Context context;
    private TableManageAction tableAction;
    private ReadTablesAction readTablesAction;
    private TimingDao timingDao;
    private MicroSmartApplication wa;
    /**
     * Must be set before initView runs, because initView shows the delete button only for an
     * existing entry.
     */
    private boolean isEdit = false;// true为编辑已有定时
    private Map<String, Integer>outletsFlagMap;
    /**
     * Allows one table reread and resend per create after a status-251 reply.
     */
    private static boolean isFirstRt = true;
    private PopupWindow popupWindow;

    /**
     * Registers the receiver before any command can be sent. It then fixes currentAction and
     * isEdit from the timing number before building the views, and fills the labels and dial from
     * the entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.socket_timming);
        AppManager.getAppManager().addActivity(this);
        context = this;
        timingDao = new TimingDao(context);
        tableAction = new TableManageAction(context);
        readTablesAction = new ReadTablesAction(context);
        wa = MicroSmartApplication.getInstance();
        wa.setCurrentActivityFlag(26);
        temp = PhoneUtil.getScreenPixels(TimerActivity.this);
        if (timerReceiver != null) {
            BroadcastUtil.unregisterBroadcast(timerReceiver, context);
            timerReceiver = null;
        }
        timerReceiver = new TimerReceiver();
        BroadcastUtil.recBroadcast(timerReceiver, context,Constant.timmingAction);
        // A Timing passed as the "Timing" extra is an existing entry; without one, a blank entry
        // is made for the device currently selected in the application.
        currentTimming = (Timing) getIntent().getSerializableExtra("Timing");
        if(currentTimming == null){
            currentTimming = new Timing();
            currentTimming.setTimmingNo(-1);
            currentTimming.setUid(wa.getWifiDevices().getUid());
        }
        // Number -1 marks an entry not yet on the device: it gets the defaults outlet (utype 0),
        // open (value 1) and every day (week 255), and is saved as a create; any other number is
        // saved as an edit.
        if(currentTimming.getTimmingNo() == -1){
            currentTimming.setTimmingNo(-1);
            currentTimming.setUtype(0);
            currentTimming.setValue(1);
            currentTimming.setWeek(255);
            currentAction = 0;
            isEdit = false;
        }else{
            currentAction = 1;
            isEdit = true;
        }
        initView();
        String deviceName="";
        String uid = wa.getWifiDevices().getUid();
        wifiDevice = new WifiDevicesDao(TimerActivity.this).queryOutletByUid(uid, wa.getU_id());
        if(wifiDevice!=null){
            deviceName = wifiDevice.getName();
        }
        if(deviceName.length() <= 0)
            deviceName = context.getString(R.string.newOutlet);
        // The week map must be filled before getTextViewContent below, because getWeeks reads its
        // keys for a periodic schedule.
        if(selectedWeek_map == null){
            selectedWeek_map = new HashMap<Integer, Integer>();
        }else{
            selectedWeek_map.clear();
        }
        // Week 255 is stored in the map as the single key 0 with value 0, which the period popup
        // and getWeekInt treat as every day.
        if(currentTimming.getWeek() == 255){
            selectedWeek_map.put(0, 0);
        }else{
            weekIntToMap(currentTimming.getWeek());
        }
        // An existing entry opens on the hour dial at its stored hour; e.g. hour 6 turns the
        // pointer to 6 * 360 / 24 = 90 degrees, a quarter turn clockwise from the top.
        if(currentTimming.getTimmingNo() != -1) {
            String[] arr = getTextViewContent(currentTimming);
            hour = currentTimming.getHour();
            mView.setCurrentValue(hour);
            time_hour.setText(String.valueOf(hour));
            minute = currentTimming.getMinute();
            time_minute.setText(String.valueOf(minute));
            sweepAngle = mView.getCurrentValue() * 360 / hourmaxvalue;
            rotata(timePointer, sweepAngle);
            cycle_content.setText(arr[0]);
            objects_content.setText(arr[1]);
            if (currentTimming.getValue() == 0) {
                operate_content.setText(R.string.timingClose);
            } else {
                operate_content.setText(R.string.timingOpen);
            }
        } else {// 新建定时，时间从0开始
            // A new entry starts at 00:00 with the pointer at 0 degrees, and the labels match the
            // defaults set above.
            mView.setCurrentValue(0);
            time_hour.setText(String.valueOf(0));
            time_minute.setText(String.valueOf(0));
            // 指定指针的旋转角度
            sweepAngle = (mView.getCurrentValue() * 360) / hourmaxvalue;
            rotata(timePointer, sweepAngle);
            cycle_content.setText(R.string.everyDay);
            objects_content.setText(R.string.outlet);
            operate_content.setText(R.string.timingOpen);
        }
    }

    /**
     * Binds the views, sizes the dial from the screen width and wires the listeners; the title-bar
     * delete button is shown and wired only when isEdit is true.
     */
    private void initView(){
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setOnClickListener(this);
        titleContent = (TextView) findViewById(R.id.title_content);
        titleContent.setText(R.string.timming);
        titleMore = (ImageView) findViewById(R.id.title_more);
        if(isEdit){
            titleMore.setVisibility(View.VISIBLE);
            titleMore.setOnClickListener(new DeleteTimer());
        }else{
            titleMore.setVisibility(View.INVISIBLE);
        }

        SaveTimmingOrCountdown = (Button) findViewById(R.id.SaveTimmingOrCountdown);
        SaveTimmingOrCountdown.setOnClickListener(this);
        time_hour_arrow = (ImageView) findViewById(R.id.time_hour_arrow);
        time_minute_arrow = (ImageView) findViewById(R.id.time_minute_arrow);
        // The dial is a square three quarters of the screen width, centred horizontally; e.g. on a
        // 1080-pixel-wide screen it is 810 pixels, with 135-pixel left and top margins.
        timingorcountdown_fl_width = temp[0] * 3 / 4;// 最外层容器宽-小时、分钟背景
        timingorcountdown_rl = (RelativeLayout) findViewById(R.id.timingorcountdown_rl);
        LinearLayout.LayoutParams timingorcountdown_flwidthparams = new LinearLayout.LayoutParams(
                timingorcountdown_fl_width, timingorcountdown_fl_width);
        timingorcountdown_flwidthparams
                .setMargins((temp[0] - timingorcountdown_fl_width) / 2,
                        (temp[0] - timingorcountdown_fl_width) / 2, 0, 0);
        timingorcountdown_rl.setLayoutParams(timingorcountdown_flwidthparams);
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
        // The pointer is 70% of the dial and centred in it; with an 810-pixel dial it is 567
        // pixels, with a left margin of (810 - 567 - 6) / 2 = 118 and a top margin of 121.
        int timePointerwidth = timingorcountdown_fl_width * 70 / 100;// 定时器指针宽
        RelativeLayout.LayoutParams timePointerparams = new RelativeLayout.LayoutParams(
                timePointerwidth, timePointerwidth);
        timePointerparams
                .setMargins(
                        (timingorcountdown_fl_width - timePointerwidth - 6) / 2,
                        (timingorcountdown_fl_width - timePointerwidth) / 2, 0, 0);
        timePointer.setLayoutParams(timePointerparams);
        // The time read-out is half the pointer size and centred on the dial, so the middle of the
        // dial is the tap target that switches between hours and minutes.
        RelativeLayout.LayoutParams showtime_llparams = new RelativeLayout.LayoutParams(
                timePointerwidth / 2, timePointerwidth / 2);
        showtime_llparams.setMargins(
                (timingorcountdown_fl_width - timePointerwidth / 2) / 2,
                (timingorcountdown_fl_width - timePointerwidth / 2) / 2, 0, 0);
        showtime_ll.setLayoutParams(showtime_llparams);
        // These sizes are read before layout has run; onTouch measures the pointer again on every
        // move before it uses them.
        width = timePointer.getMeasuredWidth();
        height = timePointer.getMeasuredHeight();
        timePointer.setOnTouchListener(this);
    }

    /**
     * Builds the period label. Week 0 gives the single-run text and 255 the every-day text. Any
     * other value lists the abbreviation for each key already in selectedWeek_map, so that map
     * must match week first.
     */
    private String getWeeks(int week){
        String string = "";
        if(week == 0){
            string = context.getString(R.string.single);
        }else if(week == 255){
            string = context.getString(R.string.everyday);
        }else{
            StringBuilder stringBuilder = new StringBuilder();
            String[] weeks = context.getResources().getStringArray(R.array.week_abbreviation);
            Set<Integer> set = selectedWeek_map.keySet();
            Iterator<Integer> iterator = set.iterator();
            while (iterator.hasNext()) {
                Integer w = iterator.next();
                stringBuilder.append(weeks[w - 1] + " ");
            }
            string = stringBuilder.toString();
        }
        return string;
    }

    /**
     * Returns the period label and the object label (outlet for utype 0, night light for 1, empty
     * otherwise); it also copies the entry's hour and minute into the fields.
     */
    private String[] getTextViewContent(Timing timming) {
        String[] arr = new String[2];
        String deviceName = "";
        hour = timming.getHour();
        minute = timming.getMinute();
        int week = timming.getWeek();
        arr[0] = getWeeks(week);
        int utype = timming.getUtype();
        if (utype == 0) {
            deviceName = this.getString(R.string.outlet);
        } else if (utype == 1) {
            deviceName = this.getString(R.string.nightLignt);
        }
        arr[1] = deviceName;
        return arr;
    }

    // 把周期字节转换为选中的星期（key为显示序号，value为星期几）
    private void weekIntToMap(int week){

        // Week 0 adds no day, leaving the map empty.
        if(week == 0){
            return;
        }
        // The loop skips position 0 of the binary string, which getWeekInt always writes as 1, and
        // reads positions 1 to 7, where position i holds day 8 - i.
        String weekStr = StringUtil.byte2BinaryString((byte) (week));
        byte[] weekByts = weekStr.getBytes();
        for (int i = 1,len = weekStr.length(); i < len; i++) {
            if((char)weekByts[i] == '1'){
                // Day 7 (position 1) is stored under display key 1, and days 1 to 6 under keys 2
                // to 7, so day 7 is listed first; e.g. position 7 gives day 1 under key 2, and
                // position 2 gives day 6 under key 7.
                if(i == 1){
                    selectedWeek_map.put(1, 7);
                }else{
                    selectedWeek_map.put((8-i)+1, 8 - i);
                }
            }

        }
    }

    /**
     * Returns the angle at b from ray b-a to ray b-c in whole degrees, using atan2 of the cross
     * and dot products. With a straight above the centre b, a touch to the right gives ab = (0,
     * h/2), cb = (-w/2, 0), a dot product of 0 and a positive cross product, so 90. A touch
     * straight up gives 0 and one straight down gives 180, so angles grow clockwise on screen.
     */
    private int getAngleABC(Point a, Point b, Point c) {
        Point ab = new Point(b.x - a.x, b.y - a.y);
        Point cb = new Point(b.x - c.x, b.y - c.y);
        float dot = ab.x * cb.x + ab.y * cb.y; // dot product between [x1,y1] and
        // [x2,y2]
        float cross = ab.x * cb.y - ab.y * cb.x; // cross product between [x1,y1]
        // and [x2,y2]
        float alpha = (float) Math.atan2(cross, dot);
        // atan2 gives -180 to 180; negative results get 360 added, so a touch to the left becomes
        // 270 rather than -90.
        return (int) Math.toDegrees(alpha) < 0 ? (int) Math.toDegrees(alpha) + 360
                : (int) Math.toDegrees(alpha);
    }

    /**
     * 旋转
     *
     * @param v
     */
    public void rotata(View v, Float angle) {
        // Sets the view's drawn rotation about its own centre to angle degrees. Start and end
        // angles are equal, so there is no visible sweep, and fillAfter keeps the rotation after
        // the animation ends. As a view animation it changes only the drawing, not the layout
        // bounds.
        AnimationSet animationSet = new AnimationSet(true);
        RotateAnimation rotateAnimation = new RotateAnimation(angle, angle,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(200); // 执行时间
        LinearInterpolator li = new LinearInterpolator();
        rotateAnimation.setInterpolator(li);
        animationSet.setFillAfter(true);// 将动画效果保留
        animationSet.addAnimation(rotateAnimation);
        v.startAnimation(animationSet);
    }

    /**
     * Label for the days picked in the period popup: empty for an empty map, the every-day text
     * when all seven days are picked, and otherwise the abbreviation at index key - 1 for each
     * key.
     */
    private String getWeekStr(){
        String ret = "";
        if(selectedWeek_map == null || selectedWeek_map.size() <= 0){
            return ret;
        }
        StringBuilder stringBuilder = new StringBuilder();
        String[] weeks = context.getResources().getStringArray(R.array.week_abbreviation);
        if(selectedWeek_map.size() == 7){
            return getString(R.string.everyDay);
        }
        Set<Integer> set = selectedWeek_map.keySet();
        Iterator<Integer> iterator = set.iterator();
        while (iterator.hasNext()) {
            Integer week = iterator.next();
            stringBuilder.append(weeks[week - 1] + " ");
        }
        ret = stringBuilder.toString();
        return ret;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the centre switches between the hour dial (max 24) and the minute dial (max
            // 60) and restores that part's value from its text view. E.g. switching to minutes
            // with 15 shown sets the pointer to 15 * 360 / 60 = 90 degrees. value follows the
            // dial, so onTouch converts angles with the right range.
            case R.id.showtime_ll:
                if (mView.getMaxValue() == hourmaxvalue) {
                    mView.setMaxValue(mmaxvalue);
                    mView.setMaxChangeValue(mmaxvalue);
                    value = mmaxvalue;
                    time_hour_arrow.setVisibility(View.GONE);
                    time_minute_arrow.setVisibility(View.VISIBLE);
                    mView.setCurrentValue(Integer.valueOf(time_minute.getText().toString())); // 定时器转动
                    sweepAngle = (mView.getCurrentValue() * 360) / mmaxvalue;
                    rotata(timePointer, sweepAngle);
                } else if (mView.getMaxValue() == mmaxvalue) {
                    mView.setMaxValue(hourmaxvalue);
                    mView.setMaxChangeValue(hourmaxvalue);
                    value = hourmaxvalue;
                    time_hour_arrow.setVisibility(View.VISIBLE);
                    time_minute_arrow.setVisibility(View.GONE);
                    mView.setCurrentValue(Integer.valueOf(time_hour.getText().toString())); // 定时器转动
                    sweepAngle = (mView.getCurrentValue() * 360) / hourmaxvalue;
                    rotata(timePointer, sweepAngle);
                }
                mView.invalidate();
                break;
            case R.id.selection_cycle:
                // The map is rebuilt from the saved week each time the popup opens, so the popup
                // starts from what currentTimming holds rather than from an earlier pick.
                if(selectedWeek_map == null){
                    selectedWeek_map = new HashMap<Integer, Integer>();
                }else{
                    selectedWeek_map.clear();
                }
                if(currentTimming.getWeek() == 255){
                    selectedWeek_map.put(0, 0);
                }else{
                    weekIntToMap(currentTimming.getWeek());
                }
                PopupViewUtils.getInstance().showTimerPeriodPop(context, selectedWeek_map, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup returns its choice as the clicked view's tag. An empty choice
                        // keeps the popup open with an error, key 0 means every day (255), and any
                        // other set of days is encoded by getWeekInt.
                        selectedWeek_map = (Map<Integer, Integer>) v.getTag();
                        if (selectedWeek_map.size() <= 0) {
                            ToastUtil.showToast(context, R.string.selectWeekNull_error);
                            LogUtil.e("没有选择单次或周期");
                        } else {
                            if (selectedWeek_map.containsKey(0)) {
                                currentTimming.setWeek(255);
                                cycle_content.setText(R.string.everyDay);
                            } else {
                                currentTimming.setWeek(getWeekInt());
                                cycle_content.setText(getWeekStr());
                            }
                            PopupViewUtils.getInstance().dismissPop();
                        }
                    }
                });
                break;
            case R.id.select_objects:
                if(selectedDevice_map != null){
                    selectedDevice_map.clear();
                } else {
                    selectedDevice_map = new HashMap<Integer, Integer>();
                }
                // Key 0 means outlet (utype 0) and key 1 night light (utype 1); the same index
                // picks the label from the socketOrNightLignt array.
                if(currentTimming.getUtype() == 0){
                    selectedDevice_map.put(0, 0);
                }else{
                    selectedDevice_map.put(1, 1);
                }
                socketOrNightLigntStrings = context.getResources().getStringArray(R.array.socketOrNightLignt);
                PopupViewUtils.getInstance().showChoosePop(context, R.string.timingType,
                        selectedDevice_map, socketOrNightLigntStrings, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedDevice_map = (Map<Integer, Integer>) v.getTag();
                        if (selectedDevice_map.size() <= 0) {
                            ToastUtil.showToast(context, R.string.chooseTimingDevice);
                        } else {
                            if (selectedDevice_map.containsKey(0)) {
                                currentTimming.setUtype(0);
                                objects_content.setText(socketOrNightLigntStrings[0]);
                            } else {
                                currentTimming.setUtype(1);
                                objects_content.setText(socketOrNightLigntStrings[1]);
                            }
                            PopupViewUtils.getInstance().dismissPop();
                        }
                    }
                });
                break;
            case R.id.select_operate:
                if(selectedType_map != null){
                    selectedType_map.clear();
                } else {
                    selectedType_map = new HashMap<Integer, Integer>();
                }
                // Key 0 means close (value 0) and key 1 open (value 1); the same index picks the
                // label from the socketTimerType array.
                if(currentTimming.getValue() == 0){
                    selectedType_map.put(0, 0);
                }else{
                    selectedType_map.put(1, 1);
                }
                timerTypeStrings = context.getResources().getStringArray(R.array.socketTimerType);
                PopupViewUtils.getInstance().showChoosePop(context, R.string.openOrClose,
                        selectedType_map, timerTypeStrings, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                selectedType_map = (Map<Integer, Integer>) v.getTag();
                                if (selectedType_map.size() <= 0) {
                                    ToastUtil.showToast(context, R.string.chooseTimingAction);
                                } else {
                                    if (selectedType_map.containsKey(0)) {
                                        currentTimming.setValue(0);
                                        operate_content.setText(timerTypeStrings[0]);
                                    } else {
                                        currentTimming.setValue(1);
                                        operate_content.setText(timerTypeStrings[1]);
                                    }
                                    PopupViewUtils.getInstance().dismissPop();
                                }
                            }
                        });
                break;
            // 完成
            case R.id.SaveTimmingOrCountdown:
                savaTimingOrCountdown();
                break;
            // 返回按钮
            case R.id.title_back:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Checks the device model and the network, shows the progress popup, and copies the dial time
     * into currentTimming. It then picks a number for a create or rejects an unchanged edit, and
     * sends the command. The outcome is not known here: it arrives later in TimerReceiver.
     */
    private void savaTimingOrCountdown() {
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        String uid = currentTimming.getUid();
        // The stored model must be non-empty, and only its first three characters are compared;
        // the SOC model is refused for network status 2 and for SocketModel status 2.
        String model = new WifiDevicesDao(context).queryModelByUid(uid, wa.getU_id());
        if(model == null || "".equals(model)){
            ToastUtil.showToast(context, R.string.operationFailed);
            return;
        }else{
            model = model.trim().substring(0, 3);
        }
        int netStatus = WifiUtil.checkNet(context);
        if(netStatus == -1){
            ToastUtil.showToast(context, R.string.net_not_connect);
            LogUtil.e(context, R.string.net_not_connect);
            return;
        }else if(netStatus == 2 && "SOC".equals(model)){
            ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
            LogUtil.e(context, R.string.not_wifi);
            return;
        }else{
            if(SocketModel.getModel(context, uid) == 2 && "SOC".equals(model)){
                ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
                LogUtil.e(context, R.string.not_wifi);
                return;
            }
        }
        // This popup is dismissed by TimerReceiver, by the handler, or by the rejections and the
        // exception path below.
        View progress_view = LayoutInflater.from(this).inflate(R.layout.progress_popup, null);
        progress_popup = new PopupWindow(progress_view, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        PopupWindowUtil.initPopup(progress_popup, this);
        progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
        String hourVal = time_hour.getText().toString();
        if(hourVal == null || "".equals(hourVal)){
            return;
        }
        String minuteVal = time_minute.getText().toString();
        if(minuteVal == null || ("").equals(minuteVal)){
            return;
        }
        currentTimming.setHour(Integer.parseInt(hourVal));
        currentTimming.setMinute(Integer.parseInt(minuteVal));
        currentTimming.setSecond(0);
        // At most ten timings per device and user. Only a create adds one, so an edit is not
        // refused by it.
        int count = timingDao.queryTimingNum(currentTimming.getUid(), wa.getU_id());
        if (count >= 10 && currentAction == 0) {
            ToastUtil.showToast(context, R.string.timingMax);
            PopupWindowUtil.disPopup(progress_popup);
            return;
        }
        currentTimming.setOffFlag(1);

        // Each create resets isFirstRt, so a status-251 reply can trigger one table reread and
        // resend for this save.
        if(currentAction == 0){
            isFirstRt = true;
        }
        int timmingNo = currentTimming.getTimmingNo();
        // A create takes the number StringUtil.getAvailableIndex picks from the numbers stored
        // locally for this uid and user, and is stamped with today's date.
        if(currentAction == 0){
            timmingNo = StringUtil.getAvailableIndex(new TimingDao(context)
                    .queryAllTimmingNoByUid(currentTimming.getUid(), wa.getU_id()));
            currentTimming.setTimmingNo(timmingNo);
            currentTimming.setYear(DateUtil.getYear());
            currentTimming.setMonth(DateUtil.getMonth());
            currentTimming.setDay(DateUtil.getDay());
        }else{
            // An edit that matches the stored entry in hour, minute, week, value and utype is not
            // sent.
            Timing oldTimming = timingDao.queryTimmingByUidAndTimmingNo(
                    currentTimming.getUid(), timmingNo, wa.getU_id());
            if(oldTimming != null
                    && currentTimming.getHour() == oldTimming.getHour()
                    && currentTimming.getMinute() == oldTimming.getMinute()
                    && currentTimming.getWeek() == oldTimming.getWeek()
                    && currentTimming.getValue() == oldTimming.getValue()
                    && currentTimming.getUtype() == oldTimming.getUtype()){
                ToastUtil.showToast(context, R.string.timingInfoNotChange_error);
                LogUtil.e("定时信息与原来一致.currentTimming:\n" + currentTimming);
                PopupWindowUtil.disPopup(progress_popup);
                return;
            }
        }
        try {
            new VibratorUtil().setVirbrator(context);
            TableManager tableManager = new TableManager();
            currentTimming.setOffFlag(1);
            // currentAction selects whether TableManager builds a create or a modify command;
            // table 3 is also the table reread after a status-251 reply.
            currentCmd = tableManager.getModifyTableCmd(currentAction, currentTimming, TableUtil.getTableNameByTableNo(3));
            tableAction.tableManage(currentCmd, wifiDevice, Constant.timmingAction, 3, true, DO_AGAIN_FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            PopupWindowUtil.disPopup(progress_popup);
            ToastUtil.showToast(context, R.string.operationFailed);
        }
    }

    /**
     * Encodes the picked days as an 8-character binary string: position 0 is always 1, and day i
     * (1 to 7) sets position 8 - i. E.g. days 1 and 3 give "10000101". When the map has key 0
     * (every day), 0 is returned before any encoding.
     */
    private int getWeekInt() {
        int ret = 0;
        if (selectedWeek_map.containsKey(0)) {
            return ret;
        }
        String[] tempArr = new String[] { "1", "0", "0", "0", "0", "0", "0", "0" };
        for (int i = 1; i < 8; i++) {
            if (selectedWeek_map.containsValue(i)) {
                tempArr[7 - i + 1] = "1";
            }
        }
        StringBuffer weekStr = new StringBuffer();
        for (int i = 0; i < tempArr.length; i++) {
            weekStr.append(tempArr[i]);
        }

        ret = StringUtil.binaryToDecimal(weekStr.toString());
        return ret;
    }

    // 设置指针转动
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Dragging the pointer sets the active part of the time: the touch angle is turned into a
        // step, and the pointer snaps to that step's angle.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pressed pointer image is shown from finger down until finger up.
                timePointer.setImageResource(R.drawable.timepointer_b);
                break;
            case MotionEvent.ACTION_MOVE:
                width = timePointer.getMeasuredWidth();
                height = timePointer.getMeasuredHeight();
                // The angle is measured at the pointer's centre, from straight up and clockwise,
                // as getAngleABC describes.
                angle = getAngleABC(new Point(width / 2, 0), new Point(
                                width / 2, height / 2),
                        new Point((int) event.getX(), (int) event.getY()));
                // angle * value / 360 is integer division; e.g. 100 degrees gives 2400 / 360 = 6
                // on the hour dial and 6000 / 360 = 16 on the minute dial.
                if (angle * value / 360 >= 0 && angle * value / 360 < value)
                    mView.setCurrentValue(angle * value / 360); // 定时器转动

                mView.setAngle(angle);
                if (value == mmaxvalue) {
                    time_minute.setText(String.valueOf(mView.getCurrentValue()));
                } else if (value == hourmaxvalue) {
                    time_hour.setText(String.valueOf(mView.getCurrentValue()));
                }
                // The pointer is redrawn at the chosen step, not at the raw touch angle. Step 6 on
                // the hour dial redraws it at 6 * 360 / 24 = 90 degrees, so hours move in
                // 15-degree steps and minutes in 6-degree steps.
                float sweepAngle = (mView.getCurrentValue() * 360) / value;
                rotata(v, sweepAngle);
                break;
            case MotionEvent.ACTION_UP:
                timePointer.setImageResource(R.drawable.timepointer);
                break;
            default:
                break;
        }
        // Returning true consumes the down event, so the move and up events keep coming to this
        // listener.
        return true;
    }

    // 广播接受者
    private class TimerReceiver extends BroadcastReceiver {
        /**
         * Handles replies to this screen's table commands; flag 260 carries the device's tm result
         * and flag 13 carries sync events, and every other flag is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "onReceive()-接收到广播");
            int flag = intent.getIntExtra("flag", -1);// 标志位
            byte[] receData = intent.getByteArrayExtra("receData");
            int event = intent.getIntExtra("event", -1);// 事件
            switch (flag) {
            case 260:
                // A 260 broadcast without data counts as a timeout: pending messages are dropped
                // and TIME_OUT_WHAT reports the failure.
                if (receData == null) {
                    handler.removeMessages(DO_FINISHED);
                    handler.removeMessages(TIME_OUT_WHAT);
                    PopupWindowUtil.disPopup(progress_popup);
                    handler.sendEmptyMessage(TIME_OUT_WHAT);
                    return;
                }
                // Bytes 4 and 5 spelling "tm" mark a timing-table result; the uid is read as hex
                // starting at byte 6, and the status is byte 22, read unsigned.
                char first = (char) (receData[4] & 0xff);
                char second = (char) (receData[5] & 0xff);
                if (first == 't' && second == 'm') {
                    LogUtil.d(TAG, "返回tm结果");
                    handler.removeMessages(DO_FINISHED);
                    handler.removeMessages(TIME_OUT_WHAT);
                    String retUid = StringUtil.bytesToHexString(receData, 6, 12).trim();
                    int retStatus = receData[22] & 0xff;
                    if (currentAction <= 2) {
                        if(currentTimming == null){
                            LogUtil.e(TAG, "之前出现过修改时区会发送到该Activity，原因是一登录进来就切换到定时界面，此时还在时钟同步处理中。");
                            return;
                        }
                        String uid = currentTimming.getUid();
                        // Replies for a different uid are only logged.
                        if (!retUid.equals(uid)) {
                            LogUtil.e("uid不一样，不处理返回的TM结果uid=" + uid + ",retUid=" + retUid);
                        } else if (retStatus == 0) {
                            int toastId = R.string.addTimingSuccess;
                            if (currentAction == 0) {
                                LogUtil.i("创建定时成功");
                                currentTimming.setUsername(wa.getU_id());
                                timingDao.insTimming(currentTimming);
                                toastId = R.string.addTimingSuccess;
                            } else if (currentAction == 1) {
                                LogUtil.i("编辑定时成功");
                                timingDao.updTimming(currentTimming.getTimmingNo(), currentTimming.getName(),
                                        currentTimming.getValue(),currentTimming.getYear(),currentTimming.getMonth(),
                                        currentTimming.getDay(),currentTimming.getHour(),currentTimming.getMinute(),
                                        currentTimming.getSecond(), currentTimming.getWeek(), currentTimming.getUid(),
                                        currentTimming.getOffFlag(), currentTimming.getUtype(), currentTimming.getUsername());
                                toastId = R.string.modifyTimingSuccess;
                            } else if (currentAction == 2) {
                                timingDao.delTimmingByUid(uid, currentTimming.getTimmingNo(), wa.getU_id());
                                toastId = R.string.deleteTimingSuccess;
                            }
                            PopupWindowUtil.disPopup(progress_popup);
                            TimerActivity.this.finish();
                            ToastUtil.showToast(context, toastId);
                        } else {
                            LogUtil.e("定时操作失败-" + retStatus);
                            // Status 250: the entry is not on the device, so the local row is
                            // deleted as well. A delete reports success, an edit reports that the
                            // entry no longer exists, and a create also gets the delete-success
                            // text.
                            if (retStatus == 250) {
                                timingDao.delTimmingByUid(uid, currentTimming.getTimmingNo(),
                                        MicroSmartApplication.getInstance().getU_id());
                                PopupWindowUtil.disPopup(progress_popup);
                                int tId = R.string.deleteTimingSuccess;
                                if (currentAction == 2) {
                                    LogUtil.w("删除定时时返回说不存在该index，客户端则认为该定时已经不存在");
                                } else if (currentAction == 1) {
                                    LogUtil.w("编辑定时时返回说不存在该index，将删除定时并提示");
                                    tId = R.string.editTimingNull_error;
                                }
                                ToastUtil.showToast(context, tId);
                            }else if(retStatus == 251){
                                LogUtil.e("[" + uid + "]插座已经存在定时：\n" +  String.valueOf(currentTimming));
                                if(isFirstRt){
                                    isFirstRt = false;
                                    readTablesAction.read(new int[] { 3 },
                                            currentTimming.getUid(), Constant.timmingAction);
                                }else{
                                    PopupWindowUtil.disPopup(progress_popup);
                                    LogUtil.e("发送读取计时表请求失败");
                                    ToastUtil.showToast(context, R.string.operationFailed);
                                }
                            }else {
                                PopupWindowUtil.disPopup(progress_popup);
                                ToastUtil.showToast(context, R.string.operationFailed);
                            }
                        }
                    }
                    // Any tm reply, including one for a different uid, closes the progress popup
                    // here.
                    PopupWindowUtil.disPopup(progress_popup);
                }
                break;
            // Event 255 (all outlet data synced) leads to a resend through DO_AGAIN; every other
            // event ends in DO_AGAIN_FAIL.
            case 13:
                switch (event) {
                case 11:
                    handler.sendEmptyMessage(DO_AGAIN_FAIL);
                    break;
                case 255:// 所有插座数据同步完毕
                    handler.sendEmptyMessage(DO_AGAIN);
                    break;
                default:
                    handler.sendEmptyMessage(DO_AGAIN_FAIL);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Delete action for the title-bar button, which is attached only when editing. It needs the
     * device row, a network and a status other than 2. It then replaces any open progress popup
     * and sends a delete request for this timing number.
     */
    private class DeleteTimer implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            String uid = currentTimming.getUid();
            WifiDevices wifiDevice = new WifiDevicesDao(TimerActivity.this.context).queryOutletByUid(uid, wa.getU_id());
            if(wifiDevice != null){
                int netStatus = WifiUtil.checkNet(context);
                if(netStatus == -1){
                    ToastUtil.showToast(context, R.string.net_not_connect);
                    LogUtil.e(context, R.string.net_not_connect);
                    return;
                }
                if(netStatus == 2){
                    ToastUtil.showToast(context, R.string.modifyCountdownNotWifi);
                    LogUtil.e(context, R.string.not_wifi);
                    return;
                }
                try {
                    new VibratorUtil().setVirbrator(context);
                    // 加入删除进度条
                    if(progress_popup != null && progress_popup.isShowing()){
                        PopupWindowUtil.disPopup(progress_popup);
                        progress_popup = null;
                    }
                    View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
                    progress_popup = new PopupWindow(progress_view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
                    PopupWindowUtil.initPopup(progress_popup, context);
                    progress_popup.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
                    // currentAction 2 makes TimerReceiver delete the local row once the device
                    // confirms.
                    currentAction = 2;
                    handler.removeMessages(DO_FINISHED);
                    handler.removeMessages(TIME_OUT_WHAT);
                    TableManager tableManager = new TableManager();
                    currentCmd = tableManager.getDeleteTableReq(2, currentTimming.getTimmingNo(),
                            TableUtil.getTableNameByTableNo(3), wifiDevice.getUid());
                    tableAction.tableManage(currentCmd, wifiDevice, Constant.timmingAction, 3, true, DO_AGAIN);
                } catch (Exception e) {
                    PopupWindowUtil.disPopup(progress_popup);
                    ToastUtil.showToast(TimerActivity.this.context, R.string.operationFailed);
                }

            }
        }
    }

    /**
     * Created with the default constructor while the activity is built, so messages are handled on
     * the main thread; it turns broadcast outcomes into a resend or a failure message.
     */
    private final Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(handler == null){
                return;
            }
            switch (msg.what) {
                // Resends only when the action is a create: a new number is picked again from the
                // locally stored numbers, and the command is rebuilt from currentTimming for the
                // same wifiDevice.
                case DO_AGAIN:
                    LogUtil.e(TAG, "所有插座数据已经同步完");
                    if(currentAction == 0){
                        LogUtil.d(TAG, "当前是创建定时动作，查数据库是否存在已经创建好的定时");
                        if(currentTimming != null){
                            LogUtil.d("重新发送创建定时请求");
                            List<Integer> nos = timingDao.queryAllTimmingNoByUid(currentTimming.getUid(), wa.getU_id());
                            int timmingNo = StringUtil.getAvailableIndex(nos);
                            currentTimming.setTimmingNo(timmingNo);
                            LogUtil.d(TAG, "新定时：" + String.valueOf(currentTimming));
                            currentAction = 0;
                            try {
                                TableManager tableManager = new TableManager();
                                currentCmd = tableManager.getModifyTableCmd(currentAction, currentTimming, TableUtil.getTableNameByTableNo(3));
                                if(currentCmd != null){
                                    tableAction.tableManage(currentCmd, wifiDevice, Constant.timmingAction, 3, true, DO_AGAIN_FAIL);
                                    LogUtil.i(context, R.string.send_success);
                                }else if (currentCmd == null) {
                                    ToastUtil.showToast(context, R.string.sysCrash);
                                    LogUtil.e("系统错误，获取表指令失败");
                                }else {
                                    LogUtil.e(context, R.string.send_fail);
                                    ToastUtil.showToast(context, R.string.operationFailed);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // A failed sync or table operation cancels any pending resend, then reports
                // failure and closes the popup.
                case DO_AGAIN_FAIL:
                    handler.removeMessages(DO_AGAIN);
                    handler.removeMessages(DO_AGAIN_FAIL);
                    LogUtil.e("handleMessage()-表操作超时，重连...");
                    ToastUtil.showToast(context, R.string.operationFailed);
                    PopupWindowUtil.disPopup(progress_popup);
                    break;
                // TIME_OUT_WHAT and what-code 22 report failure the same way.
                case TIME_OUT_WHAT:
                case 22:
                    handler.removeMessages(22);
                    LogUtil.e("handleMessage()-表操作超时，重连...");
                    ToastUtil.showToast(context, R.string.operationFailed);
                    PopupWindowUtil.disPopup(progress_popup);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Unregisters the receiver registered in onCreate, so broadcasts stop reaching this instance,
     * and removes the activity from AppManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtil.unregisterBroadcast(timerReceiver, context);
        AppManager.getAppManager().finishActivity(this);
        if(tableAction!=null){
            tableAction.mFinish();
        }
     }


}
