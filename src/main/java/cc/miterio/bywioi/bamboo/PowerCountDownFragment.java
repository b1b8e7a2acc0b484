/*
 * Shows a screen where the user starts or cancels a countdown after which an outlet's power is
 * switched off. Creating the view looks up the outlet by uid, registers MyReceiver and sends a
 * status query. Each command goes out through jnAction.jnControl with the same tag. Picking a list
 * item or tapping the switch records the requested seconds in value and sends a setting command.
 * When a success reply arrives, MyReceiver reads value and either hides the countdown or starts
 * mHandler's one-second tick on retSecond.
 */
package cc.miterio.bywioi.bamboo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.bamboo.adapter.CountTimeAdapter;
import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.util.PhoneTool;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.DateUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.view.wheelview.NumericWheelAdapter;
import cc.miterio.bywioi.wifioutlet.view.wheelview.WheelView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 倒计时关闭电源
 */
public class PowerCountDownFragment extends Fragment implements OnClickListener, OnTouchListener {
    private Context context;
    private View view;
    private LinearLayout content_list, progressbar;
    private ImageButton ivTitleBtnLeft;
    private TextView ivTitleName, countInfo;
    private ImageView count_control;
    private ListView listView;
    private CountTimeAdapter adapter;
    /**
     * Seconds of the pending request: -1 means nothing pending, 0 means cancel or off, and a
     * positive number is the requested countdown. MyReceiver reads it only on a successful setting
     * reply and then resets it to -1.
     */
    private int value = -1;
    /**
     * Switch state, where 0 means off with the list hidden and 1 means on with the list shown.
     * Both count_control clicks and device replies flip it.
     */
    private int count = 0;
    private MicroSmartApplication wa;
    /**
     * Seconds still shown to the user. It is set from a status reply's "Time" or from value after
     * a successful setting, and mHandler decrements it once per second.
     */
    private int retSecond;//剩余关闭电源时候
    private int phonewidth, phoneheight;
    private PopupWindow popupwindow, popupwindow2;
    private View customView, customView2;
    private WheelView min_wv;
    private SharedPreferences sp;
    private String uid;
    private WifiDevices wifiDevice;
    private WifiDevicesDao wifiDevicesDao;
    private JNAction jnAction;// 指令发送对象
    private JNBase jnBase = new JNBase();
    private MyReceiver receiver;// 广播接收者

    /**
     * Maps list positions 1 to 3 to preset countdown lengths in seconds; initValue fills it.
     */
    private Map<Integer, Integer> map = new HashMap<Integer, Integer>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
         wa=MicroSmartApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.power_countdown, null);
        //获取控制的设备类
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");
        }
        phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
        phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
        jnAction = new JNAction(context);
        wifiDevicesDao = new WifiDevicesDao(context);
        // Every command this screen sends addresses this outlet record.
        wifiDevice = wifiDevicesDao.queryOutletByUid(uid, wa.getU_id());
        // Drops any earlier receiver before registering a new one, so a recreated view doesn't
        // leave two receivers handling the same replies.
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        receiver = new MyReceiver();
        BroadcastUtil.recBroadcast(receiver, context, "PowerCountDownFragment");
        initView();
        initValue();
        customView = LayoutInflater.from(context).inflate(R.layout.set_time, null);
        popupwindow = new PopupWindow(customView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        //插座下线加载下线页面
        customView2 = LayoutInflater.from(context).inflate(R.layout.outline, null);
        // The banner height is scaled from a 1136-pixel reference height with integer division;
        // for example phoneheight 1920 gives 1920*70/1136 = 118 pixels, and the y offset below
        // gives 1920*120/1136 = 202.
        popupwindow2 = new PopupWindow(customView2, WindowManager.LayoutParams.MATCH_PARENT, phoneheight * 70 / 1136);
        //查询设备的定时关机状态
        int sessionId = 0;
        if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }
        byte[] getst = jnBase.getStatus(wifiDevice.getUid(), sessionId,
                "DeviceOff");
        // Asks the outlet for its power-off countdown state. The RESSTATUS branch of MyReceiver
        // uses the reply to resume a countdown that is already running.
        jnAction.jnControl(JsCmdHead.RESSTATUS, getst, wifiDevice, "PowerCountDownFragment", true, 4);
        // 查询设备在线状态
        Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
        if (status != null) {
            if (status != 0 && status != 1) {
                popupwindow2.setFocusable(true);
                popupwindow2.showAtLocation(customView2, Gravity.TOP, 0, phoneheight *120/ 1136);
                // Touching anywhere on the banner dismisses it. Returning false lets the touch
                // continue to other listeners.
                customView2.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //如果执行下线这个页面消失的函数存在并且当前是显示的则隐藏掉这个页面
                        if (popupwindow2 != null && popupwindow2.isShowing()) {
                            popupwindow2.dismiss();
                        }
                        return false;
                    }
                });
                ImageView cancel = (ImageView) customView2.findViewById(R.id.cancelout);
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //如果执行下线这个页面消失的函数存在并且当前是显示的则隐藏掉这个页面
                        if (popupwindow2 != null && popupwindow2.isShowing()) {
                            popupwindow2.dismiss();
                        }

                    }
                });
            }
        }
        // The root view consumes every touch, because onTouch returns true, so touches don't reach
        // views beneath this fragment.
        view.setOnTouchListener(this);
        return view;
    }
    /**
     * 初始化value值
     */
    private void initValue() {
        // Positions 1, 2 and 3 mean 10, 30 and 60 minutes, which is 600, 1800 and 3600 seconds.
        // Position 0 (cancel) and position 4 (custom) are handled separately in the item click
        // listener.
        map.put(1, 10 * 60);
        map.put(2, 10 * 60 * 3);
        map.put(3, 10 * 60 * 6);
    }

    /**
     * 初始化基本视图
     */
    private void initView() {
        content_list = (LinearLayout) view.findViewById(R.id.content_list);
        progressbar = (LinearLayout) view.findViewById(R.id.progressbar);
        ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setImageResource(R.drawable.back_head);
        ivTitleBtnLeft.setOnClickListener(this);
        ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
        ivTitleName.setText(R.string.closePower);
        count_control = (ImageView) view.findViewById(R.id.count_control);
        count_control.setOnClickListener(this);
        countInfo = (TextView) view.findViewById(R.id.countInfo);
        listView = (ListView) view.findViewById(R.id.count_time);
        // The list stays hidden until the switch is turned on.
        listView.setVisibility(View.INVISIBLE);
        adapter = new CountTimeAdapter(context);
        listView.setAdapter(adapter);
        //监听listview的item项的点击事件
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long arg3) {
                // Stores the clicked position under "value" in the "BamCountDown" preferences
                // before acting on it.
                sp = context.getSharedPreferences("BamCountDown", Context.MODE_PRIVATE);
                Editor editor = sp.edit();
                editor.putInt("value", position);
                editor.commit();
                //如果点击的是取消选项
                if (position == 0) {
                    value = 0;
                    adapter.removeOtherSe(position);
                    adapter.notifyDataSetChanged();
                    int sessionId = 0;
                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    }
                    byte[] se = jnBase.getSetting(wifiDevice.getUid(), sessionId, true, 0);
                    jnAction.jnControl(JsCmdHead.RESSETTING, se, wifiDevice, "PowerCountDownFragment", true, 4);
                } else if (position == 4) {//如果点击的是自定义
                    adapter.removeOtherSe(position);
                    adapter.notifyDataSetChanged();
                    Resources res = getResources();
                    int[] resolution = PhoneTool.obtainResolution(context);
                    String min = res.getString(R.string.min);
                    popupwindow.setFocusable(true);
                    popupwindow.showAtLocation(customView, Gravity.CENTER, 0, 0);
                    customView.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (popupwindow != null && popupwindow.isShowing()) {
                                popupwindow.dismiss();
                            }
                            return false;
                        }
                    });
                    min_wv = (WheelView) customView.findViewById(R.id.min_wv);
                    // The wheel offers 1 to 180 minutes and starts at index 30. With cyclic set,
                    // scrolling wraps from one end to the other.
                    min_wv.setCyclic(true);
                    min_wv.setAdapter(new NumericWheelAdapter(1, 180));
                    min_wv.setLabel(min);
                    min_wv.setCurrentItem(30);
                    min_wv.setVisibleItems(5);
                    min_wv.setIsdrawlable(false);
                    // Text size is 5% of the first resolution value; for example, 1080 gives 54.
                    min_wv.TEXT_SIZE = resolution[0] * 5 / 100;
                    LinearLayout closeTime = (LinearLayout) customView.findViewById(R.id.closeTime);
                    closeTime.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Acts only while the popup is still showing, so a tap after it has
                            // been dismissed sends nothing.
                            if (popupwindow != null && popupwindow.isShowing()) {
                                popupwindow.dismiss();
                                // Wheel index plus one gives minutes, which are then converted to
                                // seconds. For example, the default index 30 gives 31 minutes, so
                                // 1860 seconds are sent and stored in value.
                                int  number= min_wv.getCurrentItem() + 1;
                                adapter.setValue(number + "");
                                int sessionId = 0;
                                if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                                }
                                byte[] se = jnBase.getSetting(wifiDevice.getUid(), sessionId, true, number * 60);
                                jnAction.jnControl(JsCmdHead.RESSETTING, se, wifiDevice, "PowerCountDownFragment", true, 4);
                                value = number * 60;
                            }
                        }
                    });

                } else {
                    adapter.removeOtherSe(position);
                    adapter.notifyDataSetChanged();
                    // Presets go through a message delayed by 500 ms instead of being sent
                    // directly. The message carries the preset seconds in arg1 and what 0, which
                    // the Handler field handles.
                    Message message = new Message();
                    message.what=0;
                    message.arg1 = map.get(position);
                    // "Handler" here resolves to the field declared below, not to the class,
                    // because a variable name takes precedence over a type with the same name.
                    Handler.sendMessageDelayed(message, 500);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                getFragmentManager().popBackStack();
                break;
            case R.id.count_control:
                // Turning the switch on only reveals the list and sends nothing; a countdown
                // starts only after an item is chosen.
                if (count == 0) {
                    count_control.setImageResource(R.drawable.kaiguan2);
                    listView.setVisibility(View.VISIBLE);
                    count = 1;
                } else {
                    count_control.setImageResource(R.drawable.kaiguan1);
                    listView.setVisibility(View.INVISIBLE);
                    int sessionId = 0;
                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    }
                    byte[] se = jnBase.getSetting(wifiDevice.getUid(), sessionId, false, 0);
                    jnAction.jnControl(JsCmdHead.RESSETTING, se, wifiDevice, "PowerCountDownFragment", true, 4);
                    adapter.removeselected();
                    adapter.notifyDataSetChanged();

                    count = 0;
                    value = 0;
                }
                break;

            default:
                break;
        }

    }

    /**
     * 主要的处理handler，来执行相应的任务
     */
    private Handler Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sends the preset seconds taken from arg1 and records them in value, so the
                // matching success reply starts the countdown at that length.
                case 0://发送倒计时设置指令
                    int number = msg.arg1;
                    int sessionId = 0;
                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    }
                    byte[] se = jnBase.getSetting(wifiDevice.getUid(), sessionId, true, number);
                    jnAction.jnControl(JsCmdHead.RESSETTING, se, wifiDevice, "PowerCountDownFragment", true, 4);
                    value = number;
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * 实现该界面倒计时关闭电源
     */
    private Handler mHandler = new Handler() {
        // onDestroy sets mHandler to null, so a message already being dispatched after destruction
        // returns here without touching views.
        public void handleMessage(android.os.Message msg) {
            if (mHandler == null) {
                return;
            }
            // SHOW_COUNTDOWN is a one-second tick that counts retSecond down to zero and redraws
            // the remaining time.
            if (msg.what == What.SHOW_COUNTDOWN) {
                if (countInfo == null) {
                    return;
                }
                countInfo.setText(DateUtil.getTimeStr(context, retSecond));
                // The time text is drawn before this check, so 0 is shown once before the switch,
                // list and label are reset.
                if (retSecond < 1) {
                    mHandler.removeMessages(What.SHOW_COUNTDOWN);
                    count = 0;
                    count_control.setImageResource(R.drawable.kaiguan1);
                    listView.setVisibility(View.INVISIBLE);
                    countInfo.setVisibility(View.INVISIBLE);
                } else {
                    retSecond--;
                    // Removing any queued tick before posting the next one keeps a single tick
                    // chain. Both the status reply and the setting reply can start the chain, and
                    // without this it would run twice as fast. For example, retSecond 3 shows 3,
                    // 2, 1 and 0 over three seconds and then stops.
                    mHandler.removeMessages(What.SHOW_COUNTDOWN);
                    mHandler.sendEmptyMessageDelayed(What.SHOW_COUNTDOWN, 1000);
                }
            }
        }

    };
    /**
     * 接收广播
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int event = intent.getIntExtra("event", -1);
            int flag = intent.getIntExtra("flag", -1);
            byte[] buf = intent.getByteArrayExtra("receData");
            // Only broadcasts whose flag extra is 1016 are handled; every other broadcast is
            // ignored.
            if (flag == 1016) {
                if (buf != null) {
                    // The byte at offset 22 is a status code; only 0 leads to JSON parsing. Either
                    // way, the progress bar is swapped for the content.
                    int iStatus = buf[22] & 0xff;
                    if (iStatus == 0) {
                        content_list.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.INVISIBLE);
                        // The buffer length minus 22, together with 22, goes to bytesToStringSec
                        // to extract the JSON text; a 100-byte buffer, for example, gives 78.
                        int k = buf.length - 22;
                        String msg = StringUtil.bytesToStringSec(buf, k, 22);
                        JSONObject obj = new JSONObject();
                        try {
                            obj = new JSONObject(msg);
                            // The reply header decides whether this reply answers a setting
                            // command or a status query.
                            String re = StringUtil.getJSONHead(buf);
                            if (re.equals(JsCmdHead.RESSETTING)) {//设置返回标识
                                String rss = obj.getJSONObject("ResSetting").getString("Status");
                                if (rss.equals("Success")) {
                                    // When value is -1, no request from this screen is pending, so
                                    // a success reply changes nothing.
                                    if (value != -1) {
                                        // A confirmed cancel or off resets the switch, hides the
                                        // list and label, and stops the tick.
                                        if (value == 0) {
                                            count_control.setImageResource(R.drawable.kaiguan1);
                                            listView.setVisibility(View.INVISIBLE);
                                            countInfo.setVisibility(View.INVISIBLE);
                                            count = 0;
                                            value = -1;
                                            retSecond = 0;
                                            mHandler.removeMessages(What.SHOW_COUNTDOWN);
                                        } else {
                                            // A confirmed countdown starts from the requested
                                            // seconds and begins ticking straight away.
                                            retSecond = value;
                                            countInfo.setVisibility(View.VISIBLE);
                                            countInfo.setText(DateUtil.getTimeStr(context, retSecond));
                                            count_control.setImageResource(R.drawable.kaiguan2);
                                            listView.setVisibility(View.VISIBLE);
                                            count = 1;
                                            mHandler.sendEmptyMessage(What.SHOW_COUNTDOWN);
                                            value = -1;
                                        }
                                    }
                                } else {
                                    // On a non-"Success" status the UI is left unchanged and only
                                    // a failure toast is shown.
                                    ToastUtil.showToast(context, getString(R.string.fail));
                                }
                            } else if (re.equals(JsCmdHead.RESSTATUS)) {//查询返回的标识
                                JSONObject sta = obj.getJSONObject("ResStatus");
                                // "Time" is the remaining seconds on the device. Both -1 and 0
                                // mean no countdown is running, so the switch is shown as off.
                                retSecond = sta.getInt("Time");
                                if (retSecond != -1 && retSecond != 0) {
                                    // The countdown is resumed only while countInfo exists;
                                    // otherwise retSecond keeps the value but nothing is
                                    // displayed.
                                    if (countInfo != null) {
                                        countInfo.setText(DateUtil.getTimeStr(context, retSecond));
                                        count_control.setImageResource(R.drawable.kaiguan2);
                                        listView.setVisibility(View.VISIBLE);
                                        count = 1;
                                        mHandler.sendEmptyMessage(What.SHOW_COUNTDOWN);
                                    }
                                } else {
                                    count_control.setImageResource(R.drawable.kaiguan1);
                                    listView.setVisibility(View.INVISIBLE);

                                    count = 0;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A reply with no data still replaces the progress bar with the content, so
                    // the screen doesn't stay stuck loading.
                    content_list.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch on the root view.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears queued messages and nulls both handlers, so neither a pending 500 ms preset
        // message nor a countdown tick reaches a destroyed fragment. mHandler's null check depends
        // on this.
        if (Handler != null) {
            Handler.removeMessages(0);//从消息队列中移除该条消息
            Handler.removeCallbacksAndMessages(null);//从消息队列中移除所有消息和回调
            Handler = null;
        }
        if (mHandler != null) {
            mHandler.removeMessages(What.SHOW_COUNTDOWN);//从消息队列中移除该条消息
            mHandler.removeCallbacksAndMessages(null);//从消息队列中移除所有消息和回调
            mHandler = null;
        }
        if (receiver != null) {
            // Unregistering the receiver stops device replies from reaching this fragment after it
            // is destroyed.
            BroadcastUtil.unregisterBroadcast(receiver, null);
            receiver = null;
        }
        System.gc();
    }
}
