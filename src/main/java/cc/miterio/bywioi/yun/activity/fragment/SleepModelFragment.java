/*
 * Shows and edits the sleep mode (model type 102) of the one device whose uid arrives in the
 * fragment arguments, first from local DAO data and then from replies that come back as
 * broadcasts. The Edit button turns on edit mode, in which the time, music and light rows open
 * other fragments, and MyReceiver takes the chosen values from broadcasts with events 106, 109 and
 * 105. Saving builds a YunModel table write and sends it inside a transaction. MyReceiver reads
 * the reply, may re-read table 9 and resend once, then updates the local database and sends the
 * Open or Close command. Device status changes reach statusListenHandler through
 * onYunduoStatusChange, and the handler re-runs initSleepModel.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.core.ReadTablesAction;
import cc.miterio.bywioi.core.TableOperationCmd;
import cc.miterio.bywioi.core.TransactionOperationAction;
import cc.miterio.bywioi.core.TransactionOperationBo;
import cc.miterio.bywioi.core.TransactionOperationCmd;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.PopupWindowUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.WifiUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.bo.DeviceNewStatus;
import cc.miterio.bywioi.yun.bo.YunModel;
import cc.miterio.bywioi.yun.dao.DeviceNewStatusDao;
import cc.miterio.bywioi.yun.dao.YunModelDao;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>睡眠模式界面</p>
 */
public class SleepModelFragment extends Fragment implements View.OnClickListener, ICmdListener.YunduoStatusChangeListener {
    /**
     * Set from getActivity in onCreate and passed to every DAO and action built in onCreateView,
     * so onCreate must run before onCreateView.
     */
    private Context context;
    private ImageButton ivTitleBtnLeft;
    private TextView ivTitleName;
    private ImageButton ivTitleBtnRight;
    private TextView titleleft, right;
    /**
     * Labels from R.array.time; the values of secondMap index into this array.
     */
    private String[] timesArr;  //时间数组
    /**
     * Screen size in pixels, used to scale the offline banner's height and offset against a
     * reference height of 1136.
     */
    private int phonewidth, phoneheight;
    private TextView time;// 显示倒计时时间
    private ImageView sleep_control;
    private LinearLayout sleepset;
    // 睡眠模式开关状态
    private int sleepOrder = 0;
    /**
     * Marker images that are visible only while edit mode is on.
     */
    private ImageView image1, image2, image3;
    /**
     * Offline banner built around customView in onCreateView; separate from popupWindow, which is
     * the progress popup.
     */
    private PopupWindow popupwindow;
    /**
     * Inline status strip that MyReceiver shows with an error text or hides, depending on the
     * reply.
     */
    private LinearLayout outline;
    private TextView error_tips;
    private LinearLayout musictop, music_model;
    private TextView music_cycle_model;
    /**
     * Message code that onYunduoStatusChange posts and statusListenHandler matches to run
     * initSleepModel.
     */
    private static final int statusChangeRefreshWhat = 1;
    private JNAction jnAction;
    /**
     * Builds the Sleep Open and Close command bytes, both in controlModel and after a successful
     * save.
     */
    private JNBase base = new JNBase();
    private WifiDevices device;
    private TransactionOperationAction toa;
    /**
     * Stored device status; initSleepModel and the Cancel action read PlayResource and ModeOrder
     * from it.
     */
    private DeviceNewStatus deviceState;
    /**
     * Sleep model record being shown or edited; save creates it when no record is found and fills
     * it before it is sent.
     */
    private YunModel yunModel;
    /**
     * Table-write bytes from TableOperationCmd, copied into modelBo together with their length.
     */
    private byte[] yunModelCmd;

    /**
     * Passed to every YunModelDao query in this class and written into the model before each save.
     */
    private static final int modelType = 102;  //102标识睡眠模式
    private YunModelDao yunModelDao;
    private DeviceNewStatusDao deviceStatusDao;
    /**
     * Progress popup shown by save and controlModel; MyReceiver and initSleepModel dismiss it.
     */
    private PopupWindow popupWindow;
    private ReadTablesAction rta;
    private LinearLayout sleeplight;
    /**
     * Device uid from the arguments; it stays null when no arguments are given and is still passed
     * to queryOutletByUid.
     */
    private String uid;
    /**
     * Whole transaction command that wraps toList; rebuilt on every save and retry.
     */
    private byte[] toCmd;
    /**
     * Single transaction entry reused for every save and retry; its command, table object and
     * length are overwritten each time.
     */
    private TransactionOperationBo modelBo = new TransactionOperationBo();
    private TextView rgb_time_type;
    private MyReceiver receiver;
    private MicroSmartApplication microSmartApplication;
    private View customView;
    /**
     * 1 means view mode and 0 means edit mode; it decides whether a switch tap sends a command or
     * only toggles isHiddenSet, and whether the setting rows open.
     */
    private int isEdit = 1;
    /**
     * Time label text taken from the event 106 broadcast.
     */
    private String value;
    /**
     * After a successful save it selects Open or Close, and it is then reset to 0.
     */
    private int isHiddenSet = 1; //编辑时睡眠设置是否开启，1为开启
    /**
     * -1 until it is loaded or picked; values 1 to 4 select the singlecycle, orderplay, randomplay
     * and singleplay labels, and save rejects -1 and 0.
     */
    private int cycleMode = -1;
    /**
     * Timer length in seconds, -1 while unset; the values stored here are looked up as keys of
     * secondMap.
     */
    private int second = -1;
    /**
     * Entries of the outgoing transaction; save and saveRGBAgain clear it and add only modelBo.
     */
    private List<TransactionOperationBo> toList = new ArrayList<TransactionOperationBo>();
    /**
     * Light type; "0003" shows the color label and "0800" shows the white label. Save rejects an
     * empty value and "0000".
     */
    private String cluSters = "";
    private String playload = "";
    /**
     * -1 while unset; the light fields are copied into the model only when this is set and
     * cluSters and playload are not empty.
     */
    private int commandIdentifierField = -1;
    private View view;
    /**
     * Being static, this flag is shared by every instance of this fragment. It allows exactly one
     * retry after a 250 or 251 reply.
     */
    private static boolean isFirstRt = true;    //是否第一次获取到事务的返回数据
    /**
     * save sets it to 2, and a flag 13 reply then runs the save retry or failure path instead of a
     * refresh.
     */
    private int actionType = 1;  //1代表操作只涉及到普通操作或查询

    /**
     * Maps a timer length in seconds to an index in timesArr; filled by initSeconds.
     */
    private Map<Integer, Integer> secondMap = new HashMap<>();


    /**
     * Keeps the hosting activity as context and caches the application singleton, which
     * onCreateView needs for the user id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        microSmartApplication = MicroSmartApplication.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because initViewes looks up every widget through it and onResume gives
        // it focus.
        view = inflater.inflate(R.layout.sleep_model, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");
        }
        WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);
        // The device is looked up by uid and the current user id; nearly every later step reads
        // device.getUid(), so this lookup must succeed.
        device = wifiDevicesDao.queryOutletByUid(uid, microSmartApplication.getU_id());
        rta = new ReadTablesAction(context);
        jnAction = new JNAction(context);
        yunModelDao = new YunModelDao(context);
        deviceStatusDao = new DeviceNewStatusDao(context);
        toa = new TransactionOperationAction(context);
        timesArr = context.getResources().getStringArray(R.array.time);
        // 屏幕宽度（像素）
        phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
        // 屏幕高度（像素）
        phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
        customView = LayoutInflater.from(context).inflate(R.layout.outline, null);
        // The height is scaled from 70 px at a height of 1136; for example, a 1920 px screen gives
        // 70*1920/1136 = 118. Multiplying before dividing keeps integer precision.
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT,
                (70 * phoneheight / 1136));
        // initViewes must run before initSleepModel because initSleepModel writes into the widgets
        // it binds.
        initViewes();
        initSeconds();
        // When the view is created again for the same fragment instance, the old receiver is
        // removed first so that only one is registered.
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        receiver = new MyReceiver();
        // The "SleepModelFragment" tag here is the same string passed to every read, transaction
        // and control call in this class.
        BroadcastUtil.recBroadcast(receiver, context, "SleepModelFragment");
        // Shows the locally stored state at once, before the table read below returns.
        initSleepModel();
        // Marks the coming table 9 read as a plain query, so its flag 13 reply with event 255 only
        // refreshes the screen.
        actionType = 1;
        rta.read(new int[]{9}, device.getUid(), "SleepModelFragment");
        // This view belongs to the activity layout, not this fragment; onDestroy hides it.
        musictop = (LinearLayout) getActivity().findViewById(R.id.musictop);
        Integer status = DeviceStatusManage.getDeviceStatus().get(device.getUid());
        // No banner is shown when the status is missing, 0 or 1; any other value shows the offline
        // banner.
        if (status != null && status != 0 && status != 1) {
            //弹出离线提示
            popupwindow.setFocusable(true);
            // The banner is dropped from the top by 120 px scaled to 1136; for a 1920 px screen
            // that is 120*1920/1136 = 202.
            popupwindow.showAtLocation(customView, Gravity.TOP, 0, 120 * phoneheight / 1136);
            // Any touch on the banner closes it. Returning false leaves the event for other
            // handlers.
            customView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupwindow != null && popupwindow.isShowing())
                        popupwindow.dismiss();

                    return false;
                }

            });
            ImageView cancel = (ImageView) customView.findViewById(R.id.cancelout);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupwindow != null && popupwindow.isShowing())
                        popupwindow.dismiss();
                }
            });
        }
        return view;
    }

    /**
     * Redraws the switch and the settings from the stored status, and dismisses any progress
     * popup, so it also ends a pending wait. The switch and settings change only when PlayResource
     * is exactly "Sleep": "Open" shows the switch on with the stored time, light and cycle labels
     * and sets sleepOrder to 1, and any other order shows it off and sets sleepOrder to 0.
     */
    private void initSleepModel() {
        PopupWindowUtil.disPopup(popupWindow);
        deviceState = deviceStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), device.getUid());
        if (deviceState != null) {
            if ("Sleep".equals(deviceState.getPlayResource())) {
                if ("Open".equals(deviceState.getModeOrder())) {
                    sleep_control.setImageResource(R.drawable.kaiguan2);
                    sleepset.setVisibility(View.VISIBLE);
                    image1.setVisibility(View.INVISIBLE);
                    image2.setVisibility(View.INVISIBLE);
                    image3.setVisibility(View.INVISIBLE);
                    sleepOrder = 1;
                    //查询当前设定的时间，语音模式和灯光效果
                    yunModel = yunModelDao.queryAllYunNoByUidAndNameAndType(device.getUid(), device.getUsername(), modelType);
                    if (yunModel != null) {
                        second = yunModel.getSecond();
                        // For example, a stored second of 1800 maps to index 4, so the label shows
                        // timesArr[4].
                        int number = secondMap.get(second);
                        time.setText(timesArr[number]);
                        cluSters = yunModel.getCluSters();
                        if (cluSters.equals("0003")) {
                            rgb_time_type.setText(R.string.color);
                        } else if (cluSters.equals("0800")) {
                            rgb_time_type.setText(R.string.white);
                        }
                        cycleMode = yunModel.getCycleMode();
                        if (cycleMode == 1) {
                            music_cycle_model.setText(R.string.singlecycle);
                        } else if (cycleMode == 2) {
                            music_cycle_model.setText(R.string.orderplay);
                        } else if (cycleMode == 3) {
                            music_cycle_model.setText(R.string.randomplay);
                        } else if (cycleMode == 4 || cycleMode == 0) {
                            music_cycle_model.setText(R.string.singleplay);
                        }
                    }
                } else {
                    sleep_control.setImageResource(R.drawable.kaiguan1);
                    sleepset.setVisibility(View.INVISIBLE);
                    sleepOrder = 0;
                }
            }
        }

    }

    /**
     * Binds every widget from the inflated view and wires clicks to onClick. The right title
     * button starts out as Edit, and the marker images start hidden.
     */
    private void initViewes() {
        time = (TextView) view.findViewById(R.id.time);
        music_cycle_model = (TextView) view.findViewById(R.id.music_cycle_model);
        rgb_time_type = (TextView) view.findViewById(R.id.rgb_time_type);
        ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
        ivTitleName.setText(R.string.sleep);
        titleleft = (TextView) view.findViewById(R.id.titleleft);
        titleleft.setOnClickListener(this);
        right = (TextView) view.findViewById(R.id.right);
        right.setOnClickListener(this);
        right.setVisibility(View.VISIBLE);
        right.setText(R.string.main_edit);
        ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setImageResource(R.drawable.back_head);
        ivTitleBtnLeft.setOnClickListener(this);
        ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
        ivTitleBtnRight.setVisibility(View.GONE);
        sleep_control = (ImageView) view.findViewById(R.id.sleep_control);
        sleep_control.setOnClickListener(this);
        sleepset = (LinearLayout) view.findViewById(R.id.sleepset);
        sleepset.setOnClickListener(this);
        LinearLayout sleeptime = (LinearLayout) view.findViewById(R.id.sleeptime);
        sleeptime.setOnClickListener(this);
        music_model = (LinearLayout) view.findViewById(R.id.music_model);
        music_model.setOnClickListener(this);
        sleeplight = (LinearLayout) view.findViewById(R.id.sleeplight);
        sleeplight.setOnClickListener(this);
        image1 = (ImageView) view.findViewById(R.id.image1);
        image1.setVisibility(View.INVISIBLE);
        image2 = (ImageView) view.findViewById(R.id.image2);
        image2.setVisibility(View.INVISIBLE);
        image3 = (ImageView) view.findViewById(R.id.image3);
        image3.setVisibility(View.INVISIBLE);
        outline = (LinearLayout) view.findViewById(R.id.outline);
        error_tips = (TextView) view.findViewById(R.id.error_tips);
    }

    /**
     * Fills the seconds-to-index table for the timer choices, for example 600 maps to index 1. A
     * value of 0 shares index 0 with 300 seconds.
     */
    private void initSeconds() {
        secondMap.clear();
        secondMap.put(5 * 60, 0);
        secondMap.put(10 * 60, 1);
        secondMap.put(15 * 60, 2);
        secondMap.put(20 * 60, 3);
        secondMap.put(30 * 60, 4);
        secondMap.put(40 * 60, 5);
        secondMap.put(60 * 60, 6);
        secondMap.put(120 * 60, 7);
        secondMap.put(180 * 60, 8);
        secondMap.put(0, 0);
    }

    /**
     * Takes focus for the root view and registers for device status changes while the fragment is
     * resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // Removing before adding means repeated resumes do not pile up registrations, even if add
        // does not check for duplicates.
        CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
        //更新设备状态监听list
        CmdListenerManage.getInstance().addYunduoStatusChangeListener(this);
    }


    /**
     * Drives the title buttons, the switch and the three setting rows. Most actions depend on
     * isEdit: the rows open their pickers only in edit mode, and the switch sends a command only
     * outside it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                // The first press enters edit mode and shows the switch as on with isHiddenSet set
                // to 1, whatever the device state. It also loads playload and
                // commandIdentifierField, which initSleepModel does not load, so that the light
                // picker and save can use them.
                if (isEdit == 1) {
                    right.setText(R.string.save);
                    ivTitleBtnLeft.setVisibility(View.GONE);
                    titleleft.setVisibility(View.VISIBLE);
                    titleleft.setText(R.string.cancel);
                    isEdit = 0;
                    isHiddenSet = 1;
                    sleep_control.setImageResource(R.drawable.kaiguan2);
                    sleepset.setVisibility(View.VISIBLE);
                    image1.setVisibility(View.VISIBLE);
                    image2.setVisibility(View.VISIBLE);
                    image3.setVisibility(View.VISIBLE);
                    yunModel = yunModelDao.queryAllYunNoByUidAndNameAndType(device.getUid(), device.getUsername(), modelType);
                    if (yunModel != null) {
                        second = yunModel.getSecond();
                        playload = yunModel.getPlayload();
                        commandIdentifierField = yunModel.getCommandIdentifierField();
                        int number = secondMap.get(second);
                        time.setText(timesArr[number]);
                        cluSters = yunModel.getCluSters();
                        if (cluSters.equals("0003")) {
                            rgb_time_type.setText(R.string.color);
                        } else if (cluSters.equals("0800")) {
                            rgb_time_type.setText(R.string.white);
                        }
                        cycleMode = yunModel.getCycleMode();
                        if (cycleMode == 1) {
                            music_cycle_model.setText(R.string.singlecycle);
                        } else if (cycleMode == 2) {
                            music_cycle_model.setText(R.string.orderplay);
                        } else if (cycleMode == 3) {
                            music_cycle_model.setText(R.string.randomplay);
                        } else if (cycleMode == 4 || cycleMode == 0) {
                            music_cycle_model.setText(R.string.singleplay);
                        }

                    }
                } else {
                    // A press while editing saves; edit mode is left only when MyReceiver gets a
                    // successful transaction reply.
                    save();
                }
                break;
            case R.id.ivTitleBtnLeft:
                // Back leaves this screen through the fragment back stack.
                getFragmentManager().popBackStack();
                break;
            case R.id.titleleft:
                // Cancel leaves edit mode and restores the switch from the stored status. The
                // values picked while editing, such as second, cycleMode and the light fields, are
                // kept in their fields.
                right.setText(R.string.main_edit);
                titleleft.setVisibility(View.GONE);
                ivTitleBtnLeft.setVisibility(View.VISIBLE);
                ivTitleBtnLeft.setImageResource(R.drawable.back_head);
                isEdit = 1;
                image1.setVisibility(View.INVISIBLE);
                image2.setVisibility(View.INVISIBLE);
                image3.setVisibility(View.INVISIBLE);
                deviceState = deviceStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), device.getUid());
                if (deviceState != null) {
                    // The match here ignores case, while initSleepModel compares "Sleep" and
                    // "Open" exactly.
                    if ("Sleep".equalsIgnoreCase(deviceState.getPlayResource()) && "Open".equalsIgnoreCase(deviceState.getModeOrder())) {
                        sleep_control.setImageResource(R.drawable.kaiguan2);
                        sleepset.setVisibility(View.VISIBLE);
                    } else {
                        sleep_control.setImageResource(R.drawable.kaiguan1);
                        sleepset.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case R.id.sleep_control:
                // In edit mode the switch only flips isHiddenSet locally; the device is told Open
                // or Close after the transaction reply.
                if (isEdit == 0) {
                    if (isHiddenSet == 1) {
                        sleep_control.setImageResource(R.drawable.kaiguan1);
                        sleepset.setVisibility(View.INVISIBLE);
                        isHiddenSet = 0;
                    } else if (isHiddenSet == 0) {
                        isHiddenSet = 1;
                        sleep_control.setImageResource(R.drawable.kaiguan2);
                        sleepset.setVisibility(View.VISIBLE);
                    }
                } else if (isEdit == 1) {
                    //控制打开或关闭睡眠模式
                    controlModel();
                }

                break;
            case R.id.sleeptime:
                if (isEdit == 0) {
                    // 弹出时间选择页
                    TimeSetFragment timeSetFragment = new TimeSetFragment();
                    // Event 106 is the same code MyReceiver uses to read the chosen time and
                    // seconds. The current second is passed so the picker can start from it.
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", device.getUid());
                    bundle.putInt("event", 106);
                    bundle.putInt("second", second);
                    timeSetFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // add rather than replace keeps this fragment alive under the picker, and the
                    // back stack entry lets Back return here.
                    transaction.add(R.id.set_content, timeSetFragment);
                    //将当前的fragment加入到返回栈中
                    transaction.addToBackStack("timeSetFragment");
                    transaction.commit();
                }
                break;
            case R.id.music_model:
                if (isEdit == 0) {
                    // 音乐设置页面
                    SleepMusicFragment sleepMusicFragment = new SleepMusicFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", device.getUid());
                    // The current cycle mode is passed on; MyReceiver takes the new choice from
                    // the event 109 broadcast.
                    bundle.putInt("cycleMode", cycleMode);
                    sleepMusicFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.set_content, sleepMusicFragment);
                    transaction.addToBackStack("SleepMusicFragment");
                    transaction.commit();
                }
                break;
            case R.id.sleeplight:
                if (isEdit == 0) {
                    // 灯光色温选择fragment
                    ModelRGBSelectFragment modelRGBSelectFragment = new ModelRGBSelectFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", device.getUid());
                    // Passes the destination tag, event 105 and the current light fields;
                    // MyReceiver reads the event 105 broadcast back into cluSters, playload and
                    // commandIdentifierField.
                    bundle.putString("destination", "SleepModelFragment");
                    bundle.putInt("event", 105);
                    bundle.putString("cluSters", cluSters);
                    bundle.putString("playload", playload);
                    bundle.putInt("commandIdentifierField", commandIdentifierField);
                    modelRGBSelectFragment.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.set_content, modelRGBSelectFragment);
                    transaction.addToBackStack("ModelRGBSelectFragment");
                    transaction.commit();
                }
                break;
            default:
                break;

        }
    }


    // 保存睡眠模式
    private void save() {
        // Checks the network and the picked values, then builds one YunModel table write, wraps it
        // in a transaction and sends it while a progress popup waits. The reply is handled in
        // MyReceiver under flag 263, and also under flag 13 when table 9 is re-read.
        try {
            int wifiFlag = WifiUtil.checkNet(context);
            // -1 shows the not-connected toast and 2 shows the settingNotWifi toast; neither sends
            // anything.
            if (wifiFlag == -1) {
                ToastUtil.showToast(context, R.string.net_not_connect);
                LogUtil.e(context, R.string.net_not_connect);

            } else if (wifiFlag == 2) {
                ToastUtil.showToast(context, R.string.settingNotWifi);
                LogUtil.e(context, R.string.settingNotWifi);

            } else if (second == -1) {
                ToastUtil.showToast(context, R.string.yunduo_model_time_null);
            } else if (cycleMode == -1 || cycleMode == 0) {
                ToastUtil.showToast(context, R.string.yunduo_model_content_null);
            } else if (cluSters == null || "".equals(cluSters) || "0000".equals(cluSters) || playload == null || "".equals(playload) || "0,0,0,0,0,0".equals(playload)) {
                ToastUtil.showToast(context, R.string.yunduo_model_light_null);
            } else {
                if (yunModel == null) {
                    yunModel = new YunModel();
                    yunModel.setUid(device.getUid());
                    yunModel.setUsername(microSmartApplication.getU_id());
                }
                // From here on, flag 13 replies are handled as part of this save and not as a
                // plain refresh.
                actionType = 2;
                int modelNo = 0;
                int action = 0;
                if (yunModel == null) {
                    yunModel = new YunModel();
                    yunModel.setUid(device.getUid());
                    yunModel.setUsername(microSmartApplication.getU_id());
                }
                yunModel.setModelType(modelType);
                List<YunModel> list = new YunModelDao(context).queryAllYunModel(microSmartApplication.getU_id(), device.getUid(), modelType);
                // With no stored sleep record, action 0 is used and modelNo is the first free
                // index among the device's stored model numbers. Otherwise action 1 reuses the
                // modelNo of the first record found.
                if (list == null || list.size() <= 0) {
                    //查询所有的modelNo并判断出哪些可供使用
                    modelNo = StringUtil.getAvailableIndex(new YunModelDao(context).queryAllTimmingNoByUid(device.getUid(), microSmartApplication.getU_id()));
                } else {
                    action = 1;
                    modelNo = list.get(0).getModelNo();
                }
                yunModel.setModelNo(modelNo);
                if (cycleMode != -1) {
                    yunModel.setCycleMode(cycleMode);
                }
                yunModel.setModelType(modelType);
                if (second != -1) {
                    yunModel.setSecond(second);
                }
                // The light fields are written only as a set, so a partial light choice never
                // reaches the model.
                if (!"".equals(cluSters) && !"".equals(playload) && commandIdentifierField != -1) {
                    yunModel.setCluSters(cluSters);
                    yunModel.setCommandIdentifierField(commandIdentifierField);
                    yunModel.setPlayload(playload);
                }
                yunModelCmd = new TableOperationCmd().getModifyTableCmd(action, yunModel, "yunModel");
                modelBo.setCmd(yunModelCmd);
                modelBo.setTableObject(yunModel);
                modelBo.setDataLen(yunModelCmd.length);
                // Clearing first keeps the transaction to exactly one entry, modelBo.
                toList.clear();
                toList.add(modelBo);
                // Set before sending so that a 250 or 251 reply can trigger one re-read and retry.
                isFirstRt = true;   //即将发送的事务代表开始进行第一次数据库操作
                int sessionId = 0;
                // A socket model of 2 takes the application's session id; any other model sends 0.
                if (SocketModel.getModel(context, device.getUid()) == 2) {
                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                }
                toCmd = new TransactionOperationCmd().getTransactionOperationCmd(device.getUid(), sessionId, toList);
                toa.tableManage(toCmd, device, "SleepModelFragment",false, 4);
                //弹出等待框
                View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
                // Full-screen progress popup; it stays up until a reply or a failure path
                // dismisses it.
                popupWindow = new PopupWindow(progress_view, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                PopupWindowUtil.initPopup(popupWindow, context);
                popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
            }
        } catch (UnsupportedEncodingException e) {
            // The encoding failure can come from building the command; the popup is dismissed in
            // case it was already shown.
            PopupWindowUtil.disPopup(popupWindow);
            ToastUtil.showToast(context, R.string.oper_fail);
            e.printStackTrace();
        }
    }

    // 保存睡眠模式----再次调用
    private void saveRGBAgain() {
        // Retry of save after table 9 was re-read, called from MyReceiver under flag 13. It works
        // out action and modelNo again from the refreshed database but does not re-check the
        // fields or show a new popup, so the popup from save stays up.
        try {
            int modelNo = 1;
            int action = 0;
            //若已存在睡眠模式记录，取出其modelNo，并将action设为1
            List<YunModel> list = new YunModelDao(context).queryAllYunModel(microSmartApplication.getU_id(), device.getUid(), modelType);
            if (list != null && list.size() > 0) {
                action = 1;
                modelNo = list.get(0).getModelNo();
            } else {
                modelNo = StringUtil.getAvailableIndex(new YunModelDao(context).queryAllTimmingNoByUid(device.getUid(), microSmartApplication.getU_id()));
            }
            // yunModel is not null-checked here; save ensured it was set before it changed
            // actionType to 2.
            yunModel.setModelNo(modelNo);
            if (cycleMode != -1) {
                yunModel.setCycleMode(cycleMode);
            }
            yunModel.setModelType(modelType);
            if (second != -1) {
                yunModel.setSecond(second);
            }
            if (!"".equals(cluSters) && !"".equals(playload) && commandIdentifierField != -1) {
                yunModel.setCluSters(cluSters);
                yunModel.setCommandIdentifierField(commandIdentifierField);
                yunModel.setPlayload(playload);
            }
            yunModelCmd = new TableOperationCmd().getModifyTableCmd(action, yunModel, "yunModel");
            modelBo.setCmd(yunModelCmd);
            modelBo.setTableObject(yunModel);
            modelBo.setDataLen(yunModelCmd.length);
            toList.clear();
            toList.add(modelBo);
            // The session id is chosen the same way as in save: a socket model of 2 uses the
            // application session id, otherwise 0.
            toCmd = new TransactionOperationCmd().getTransactionOperationCmd(device.getUid(), SocketModel.getModel(context, device.getUid()) == 2 ? MicroSmartApplication.getInstance().getSessionId() : 0, toList);
            // Cleared before sending, so another 250 or 251 reply or a failed read ends in the
            // failure toast instead of a second retry.
            isFirstRt = false;
            toa.tableManage(toCmd, device, "SleepModelFragment",false, 4);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 操作数据库
     */
    private void doDatabaseOper() {
        // Writes the edited model to the local database; MyReceiver calls it only after a
        // transaction reply with status 0.
        if (yunModel != null) {
            new YunModelDao(context).updYunModel(yunModel);
        }
    }

    /**
     * 控制睡眠模式
     */
    private void controlModel() {
        // Sends the opposite of sleepOrder: 0 sends Open and 1 sends Close. sleepOrder itself is
        // not changed here; it follows the stored status when initSleepModel runs again.
        int sessionId = 0;
        if (SocketModel.getModel(context, device.getUid()) == 2) {
            sessionId = MicroSmartApplication.getInstance().getSessionId();
        }
        byte[] jn = null;
        if (sleepOrder == 0) {
            //打开
            jn = base.getModeControl(device.getUid(), sessionId, "Sleep", "Open");

        } else if (sleepOrder == 1) {
            //关闭
            jn = base.getModeControl(device.getUid(), sessionId, "Sleep", "Close");
        }
        if (jn != null) {
            // The popup is shown before sending; under flag 1016, MyReceiver dismisses it when the
            // reply names this device or when no reply data arrives.
            View progress_view = LayoutInflater.from(context).inflate(R.layout.progress_popup, null);
            popupWindow = new PopupWindow(progress_view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            PopupWindowUtil.initPopup(popupWindow, context);
            popupWindow.showAtLocation(progress_view, Gravity.CENTER, 0, 0);
            jnAction.jnControl(JsCmdHead.RESMODECONTROL, jn, device, "SleepModelFragment", true, 4);
        }
    }

    /**
     * Unregisters the receiver and the status listener and clears the handler before
     * super.onDestroy, then hides the activity's music bar.
     */
    @Override
    public void onDestroy() {
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        // 移除设备状态刷新监听
        CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
        // Setting the handler to null makes onYunduoStatusChange skip posting from now on.
        if (statusListenHandler != null) {
            statusListenHandler.removeMessages(statusChangeRefreshWhat);
            statusListenHandler.removeCallbacksAndMessages(null);
            statusListenHandler = null;
        }
        System.gc();
        super.onDestroy();
        musictop.setVisibility(View.GONE);
    }

    /**
     * Asks for a refresh only when the change is for this device; the type argument is not used.
     * The handler is copied to a local so that the null check and the send use the same reference
     * even if onDestroy clears the field.
     */
    @Override
    public void onYunduoStatusChange(String uid, String type) {
        //设备状态变化时刷新睡眠模式
        if (uid != null) {
            Handler handler = statusListenHandler;
            if (uid.equals(device.getUid()) && handler != null)
                handler.sendEmptyMessage(statusChangeRefreshWhat);
        }
    }


    /**
     * Handles broadcasts in two independent parts: the event code first picks up values from the
     * pickers, then the flag code handles a device or transaction reply. A single broadcast can
     * take part in both.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as -1 or null, and -1 matches none of the branches below.
            int event = intent.getIntExtra("event", -1);
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            int deviceStatus = intent.getIntExtra("deviceStatus", -1);//获取下状态
            String deviceId = intent.getStringExtra("uid");
            if (event == 106) {
                value = intent.getStringExtra("time");
                second = intent.getIntExtra("second", -1);
                time.setText(value);
            } else if (event == 109) {
                // A cycle mode of 0 leaves the label unchanged here, unlike initSleepModel.
                cycleMode = intent.getIntExtra("cycleMode", -1);

                if (cycleMode == 1) {
                    music_cycle_model.setText(R.string.singlecycle);
                } else if (cycleMode == 2) {
                    music_cycle_model.setText(R.string.orderplay);
                } else if (cycleMode == 3) {
                    music_cycle_model.setText(R.string.randomplay);
                } else if (cycleMode == 4) {
                    music_cycle_model.setText(R.string.singleplay);
                }
            } else if (event == 105) {
                // playload and cluSters can be null if the extras are missing; save treats null as
                // an unset light.
                playload = intent.getStringExtra("playload");
                commandIdentifierField = intent.getIntExtra("commandIdentifierField", -1);
                cluSters = intent.getStringExtra("cluSters");
                if ("0003".equals(cluSters)) {
                    rgb_time_type.setText(R.string.color);
                } else if ("0800".equals(cluSters)) {
                    rgb_time_type.setText(R.string.white);
                }
            }

            // Reply to a control command. When data is present it is parsed by byte position; when
            // it is absent, the event code carries the result.
            if (flag == 1016) {
                if (receData != null) {
                    // Only replies whose bytes 4 and 5 are 'j' and 'n' are parsed further.
                    char len1 = (char) (receData[4] & 0xff);
                    char len2 = (char) (receData[5] & 0xff);
                    if (len1 == 'j' && len2 == 'n') {
                        LogUtil.d("SleepModelActivity", "返回dm结果");
                        // The device uid is taken with bytesToHexString starting at offset 6 with
                        // 12 as the length argument, then compared with this device's uid.
                        String retUid = StringUtil
                                .bytesToHexString(receData, 6, 12).trim();
                        // Byte 22 holds the status. A status of 1 shows the failure toast, 8 shows
                        // the offline strip, and any other value only dismisses the popup.
                        int status = receData[22] & 0xff;
                        // 判断是否为需要的设备返回
                        if (retUid.equals(device.getUid())) {
                            PopupWindowUtil.disPopup(popupWindow);
                            if (status == 1) {
                                outline.setVisibility(View.GONE);
                                ToastUtil.showToast(context, R.string.oper_fail);
                            }
                            if (status == 8) {
                                error_tips.setText(R.string.outline);
                                outline.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // Without data: event 1001 shows the check_wifi text, 1000 hides the strip,
                    // 1002 shows the offline text and 1017 shows the failure toast. The popup is
                    // dismissed in every one of these cases.
                    if (event == 1001) {
                        error_tips.setText(R.string.check_wifi);
                        outline.setVisibility(View.VISIBLE);
                    }
                    if (event == 1000) {

                        outline.setVisibility(View.GONE);
                    }
                    if (event == 1002) {
                        error_tips.setText(R.string.outline);
                        outline.setVisibility(View.VISIBLE);
                    }

                    if (event == 1017) {
                        ToastUtil.showToast(context, R.string.oper_fail);
                    }

                    PopupWindowUtil.disPopup(popupWindow);
                }
            } else if (flag == 255) {
                if (event == 267) {
                    if (deviceId != null && deviceId.equals(device.getUid())) {
                        if (deviceStatus == 2) {
                            // A refresh on device status 2 is skipped while editing, so the picked
                            // values on screen are not overwritten.
                            if(isEdit == 1){
                                initSleepModel();
                            }

                        }
                    }
                }
            } else if (flag == 263) {
                // Reply to a transaction sent by save or saveRGBAgain; the status is read from
                // byte 22.
                if (receData != null) {
                    int status = receData[22] & 0xff;
                    // On success the local database is updated, then the Open or Close command
                    // follows isHiddenSet, and sleepOrder is set to match.
                    if (status == 0) {//成功
                        doDatabaseOper();   //操作本地数据库
                        byte[] jn;  //打开睡眠模式或是关闭
                        int sessionId = 0;
                        //判断设备是局域网还是外网
                        if(isHiddenSet == 1){   //将要打开睡眠模式
                            if (SocketModel.getModel(context, device.getUid()) == 2) {
                                sessionId = MicroSmartApplication.getInstance().getSessionId();
                            }
                            jn = base.getModeControl(device.getUid(), sessionId,
                                    "Sleep", "Open");
                            sleepOrder = 1;
                        } else {    //将要关闭睡眠模式
                            if (SocketModel.getModel(context, device.getUid()) == 2) {
                                sessionId = MicroSmartApplication.getInstance().getSessionId();
                            }
                            jn = base.getModeControl(device.getUid(), sessionId,
                                    "Sleep", "Close");
                            sleepOrder = 0;
                        }
                        // The progress popup is not dismissed here; it stays up for the control
                        // command's reply under flag 1016.
                        jnAction.jnControl(JsCmdHead.RESMODECONTROL, jn, device, "SleepModelFragment", true, 4);
                        // Leaves edit mode and resets isHiddenSet to 0.
                        isHiddenSet = 0;
                        isEdit = 1;
                        right.setText(R.string.main_edit);
                        titleleft.setVisibility(View.GONE);
                        ivTitleBtnLeft.setVisibility(View.VISIBLE);
                        ivTitleBtnLeft.setImageResource(R.drawable.back_head);

                    } else if (status == 1) {
                        PopupWindowUtil.disPopup(popupWindow);
                        ToastUtil.showToast(context, R.string.oper_fail);
                    } else if (status == 251) {
                        // On the first attempt a 251 reply re-reads table 9; with actionType 2,
                        // the flag 13 reply to that read then calls saveRGBAgain.
                        if (isFirstRt) {
                            rta.read(new int[]{9}, device.getUid(), "SleepModelFragment");
                        } else {
                            PopupWindowUtil.disPopup(popupWindow);
                            ToastUtil.showToast(context, R.string.oper_fail);
                        }
                    } else if(status == 250){
                        // A 250 reply follows the same path as 251: one re-read on the first
                        // attempt, then the failure toast.
                        if(isFirstRt){
                            rta.read(new int[]{9}, device.getUid(), "SleepModelFragment");
                        } else {
                            PopupWindowUtil.disPopup(popupWindow);
                            ToastUtil.showToast(context, R.string.oper_fail);
                        }
                    }

                }
            } else if (flag == 13) {
                // Reply to a table 9 read. Event 255 either refreshes the screen or continues a
                // save, and any other event ends a save as failed.
                switch (event) {
                    case 255:
                        // A plain query, as sent from onCreateView, only redraws from the
                        // database.
                        if (actionType == 1) {
                            initSleepModel();
                        }
                        if (actionType == 2) {
                            // Within a save, the first time this happens the transaction is sent
                            // again; after that the save fails and the screen closes.
                            if (isFirstRt) {
                                saveRGBAgain();
                            } else {
                                isFirstRt = false;  //已经获取到了事务的返回值
                                PopupWindowUtil.disPopup(popupWindow);
                                ToastUtil.showToast(context, R.string.oper_fail);
                                getFragmentManager().popBackStack();
                            }
                        }
                        break;
                    default:
                        // A failed read during a save shows the failure toast and leaves this
                        // screen; plain queries ignore the failure.
                        if (actionType == 2) {
                            isFirstRt = false;
                            PopupWindowUtil.disPopup(popupWindow);
                            ToastUtil.showToast(context, R.string.oper_fail);
                            getFragmentManager().popBackStack();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Built as the fragment is constructed, so it runs messages on the looper of the thread that
     * created the fragment. Only statusChangeRefreshWhat is acted on, and it re-reads the stored
     * state through initSleepModel.
     */
    private Handler statusListenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case statusChangeRefreshWhat:
                    initSleepModel();
                    break;
                default:
                    break;
            }
        }
    };

}
