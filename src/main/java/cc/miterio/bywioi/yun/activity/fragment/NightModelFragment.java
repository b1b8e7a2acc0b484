/*
 * Lets the user edit and save a device's night mode, which has an on/off switch, a colour or light
 * choice and a start-to-end hour range. onCreateView finds the device from the "uid" argument and
 * restores the stored YunSet into the switch, the two highlighted options and the two-thumb seek
 * bar. It then registers MyReceiver under the action "NightModelFragment". Colour choices come
 * back from YunDuoSetRGBFragment as event 109 broadcasts that fill nightmode, the seek bar fills
 * nightTime, and the switch sets status. Save sends these three through JNBase and JNAction and
 * shows a progress dialog. MyReceiver handles the device's reply, which comes back under the same
 * action; on success it writes the values to YunSetDao and pops this screen.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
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
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.MyDialog;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.SeekBarPressure;
import cc.miterio.bywioi.yun.bo.YunSet;
import cc.miterio.bywioi.yun.dao.YunSetDao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NightModelFragment extends Fragment implements View.OnClickListener {
    private Context context;
    private ImageButton ivTitleBtnLeft;
    private ImageButton ivTitleBtnRight;
    private TextView ivTitleName;
    private ImageView night_control;
    private MicroSmartApplication application;
    private WifiDevicesDao wifiDevicesDao;
    private TextView rgb;
    private TextView right;
    private TextView lightes;
    /**
     * Kept equal to status in every branch that sets them: 0 means off, 1 means on. The switch
     * handler reads night, while status is what gets sent and saved.
     */
    private int night = 0;
    /**
     * Comma-separated colour values; empty until a stored YunSet or an event 109 broadcast sets
     * it, and saving is refused while it is empty.
     */
    private String nightmode = "";
    /**
     * Hour range as "start,0,end,0", for example "20,0,4,0" for 20:00 to 04:00; it is rebuilt on
     * every seek bar move.
     */
    private String nightTime = "";
    private Map<Integer, Integer> map = new HashMap<Integer, Integer>();
    private Map<Integer, Integer> map2 = new HashMap<Integer, Integer>();
    /**
     * Registered in onCreateView and unregistered in onDestroy or after a final device reply; the
     * null checks keep a second registration from stacking on the first.
     */
    private MyReceiver receiver;
    private Dialog progDialog;
    private JNBase jnBase = new JNBase();
    private WifiDevices wifiDevice;
    private View view;
    private String uid;
    private JNAction jnAction;
    private YunSetDao yunSetDao;
    private int status = 0;
    private TextView error_tips;
    private LinearLayout outline;
    private View customView;
    private PopupWindow popupwindow;
    private int phonewidth, phoneheight;
    private LinearLayout nightSet;
    private View nightView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        application = MicroSmartApplication.getInstance();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the fragment container supplies the layout
        // parameters when the view is attached.
        view = inflater.inflate(R.layout.nightmodel, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");
        }
        wifiDevicesDao = new WifiDevicesDao(context);
        // wifiDevice is dereferenced without a null check below, so the DAO must find a device for
        // this uid and the current user.
        wifiDevice = wifiDevicesDao.queryOutletByUid(uid, application.getU_id());
        progDialog = MyDialog.getMyDialog(context);
        // Index 0 of the returned pair is the width and index 1 is the height; only the height is
        // used, for the banner size and position.
        phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
        phoneheight = PhoneUtil.getViewWandH(getActivity())[1];
        customView = LayoutInflater.from(context).inflate(R.layout.outline, null);
        // The width fills the parent; the height is scaled from a 1136-pixel reference height, so
        // a 1920-pixel screen gets 1920 * 70 / 1136 = 118 pixels.
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, phoneheight * 70 / 1136);
        // initView must run before the YunSet restore below, which touches night_control,
        // nightView, nightSet and the two option labels.
        initView();
        // The maps must be filled before the seek bar listener or the map2 lookups in the restore
        // block can use them.
        initNumber();
        jnAction = new JNAction(context);
        yunSetDao = new YunSetDao(context);
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        receiver = new MyReceiver();
        // The same action string is passed as the destination to JNAction and to
        // YunDuoSetRGBFragment, so replies from both arrive here.
        BroadcastUtil.recBroadcast(receiver, context, "NightModelFragment");
        final SeekBarPressure barPressure = (SeekBarPressure) view.findViewById(R.id.seekBar);
        barPressure.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh,int mprogressLow,int mprogressHigh,double max,double min) {
                // Thumb positions become hours through map; for example, low 2 and high 10 give
                // "20,0,4,0".
                nightTime = String.valueOf(map.get(mprogressLow))+ ",0," + String.valueOf(map.get(mprogressHigh)) + ",0";

            }

        });
        // The restore only runs when a saved record exists for this device and username. Otherwise
        // nightmode stays empty and the seek bar keeps its defaults.
        YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wifiDevice.getUid(), wifiDevice.getUsername());
        if (yunSet != null) {
            int openStatus = yunSet.getOpen();
            nightmode = yunSet.getNightmode();
            nightTime = yunSet.getTime();
            if (openStatus == 0) {
                night_control.setImageResource(R.drawable.kaiguan1);
                night = 0;
                status = 0;
                nightView.setVisibility(View.VISIBLE);
                nightSet.setVisibility(View.GONE);
            } else if (openStatus == 1) {
                night_control.setImageResource(R.drawable.kaiguan2);
                night = 1;
                status = 1;
                nightView.setVisibility(View.GONE);
                nightSet.setVisibility(View.VISIBLE);
            }
            // The fourth field of nightmode is the white value. Zero highlights the rgb option and
            // any other value highlights the light option, so nightmode needs at least four
            // comma-separated fields here.
            if (Integer.parseInt(nightmode.split(",")[3]) == 0) {
                rgb.setTextColor(getResources().getColor(R.color.c_00A87D));
                lightes.setTextColor(0xffffffff);
            } else {
                lightes.setTextColor(getResources().getColor(R.color.c_00A87D));
                rgb.setTextColor(0xffffffff);
            }
            String[] value2 = nightTime.split(",");
            // A start hour of 0 or 17 puts the low thumb at position 0, which is 18:00. Any other
            // start hour must be a key in map2; for example, "22,0,6,0" gives a low position of 4.
            if (Integer.parseInt(value2[0]) != 0 && Integer.parseInt(value2[0]) != 17) {
                int mini = map2.get(Integer.parseInt(value2[0]));
                barPressure.setProgressLowInt(mini);
            } else {
                barPressure.setProgressLowInt(0);
            }
            // An end hour of 0 or 9 puts the high thumb at position 14, which is 08:00. For the
            // earlier example, 6 maps to position 12.
            if (Integer.parseInt(value2[2]) != 0 && Integer.parseInt(value2[2]) != 9) {
                int maxi = map2.get(Integer.parseInt(value2[2]));
                barPressure.setProgressHighInt(maxi);
            } else {
                barPressure.setProgressHighInt(14);
            }
        }
        // This local status shadows the field of the same name and holds the device's connection
        // state as recorded by DeviceStatusManage.
        Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
        if (status != null) {
            // Any state other than 0 or 1 shows the banner below the title. Its top offset scales
            // from the 1136-pixel reference, so a 1920-pixel screen puts it 1920 * 120 / 1136 =
            // 202 pixels down.
            if (status != 0 && status != 1) {
                popupwindow.setFocusable(true);
                popupwindow.showAtLocation(customView, Gravity.TOP, 0, phoneheight * 120 / 1136);
                customView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // A touch anywhere on the banner dismisses it; returning false lets the
                        // touch continue to other handlers.
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                        }
                        return false;
                    }
                });
                ImageView cancel = (ImageView) customView.findViewById(R.id.cancelout);
                cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (popupwindow != null && popupwindow.isShowing()) {
                            popupwindow.dismiss();
                        }
                    }
                });
            }
        }
        return view;
    }
    // map: seek bar position -> hour of day; map2: hour of day -> seek bar position
    private void initNumber() {
        map.put(0, 18);
        map.put(1, 19);
        map.put(2, 20);
        map.put(3, 21);
        map.put(4, 22);
        map.put(5, 23);
        map.put(6, 24);
        map.put(7, 1);
        map.put(8, 2);
        map.put(9, 3);
        map.put(10, 4);
        map.put(11, 5);
        map.put(12, 6);
        map.put(13, 7);
        map.put(14, 8);
        map2.put(18, 0);
        map2.put(19, 1);
        map2.put(20, 2);
        map2.put(21, 3);
        map2.put(22, 4);
        map2.put(23, 5);
        map2.put(24, 6);
        map2.put(1, 7);
        map2.put(2, 8);
        map2.put(3, 9);
        map2.put(4, 10);
        map2.put(5, 11);
        map2.put(6, 12);
        map2.put(7, 13);
        map2.put(8, 14);
    }
    private void initView() {
        nightSet = (LinearLayout) view.findViewById(R.id.nightSet);
        nightView = view.findViewById(R.id.nightView);
        error_tips = (TextView) view.findViewById(R.id.error_tips);
        outline = (LinearLayout) view.findViewById(R.id.outline);
        lightes = (TextView) view.findViewById(R.id.lightes);
        lightes.setOnClickListener(this);
        rgb = (TextView) view.findViewById(R.id.rgb);
        rgb.setOnClickListener(this);
        night_control = (ImageView) view.findViewById(R.id.night_control);
        night_control.setOnClickListener(this);
        ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setImageResource(R.drawable.back_head);
        ivTitleBtnLeft.setOnClickListener(this);
        ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
        ivTitleBtnRight.setVisibility(View.GONE);
        ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
        ivTitleName.setText(R.string.nightModel);
        right = (TextView) view.findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setText(R.string.save);
        right.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                // No stored YunSet and no colour picked yet means there is nothing to send.
                if ("".equals(nightmode)) {
                    ToastUtil.showToast(context, R.string.light_unset);
                } else {
                    int sessionId = 0;
                    // Only socket mode 2 carries the application's session id; every other mode
                    // sends 0.
                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    }
                    byte[] jn = jnBase.getRgbNightMode(wifiDevice.getUid(), sessionId, nightmode, nightTime, status);
                    // The "NightModelFragment" destination routes the reply back to MyReceiver,
                    // which closes the progress dialog shown next.
                    jnAction.jnControl(JsCmdHead.RESSETNIGHT, jn, wifiDevice, "NightModelFragment", true,4);
                    MyDialog.show(context, progDialog);
                }
                break;
            case R.id.ivTitleBtnLeft:
                getFragmentManager().popBackStack();
                break;
            // Toggling only changes local state and visibility; nothing reaches the device until
            // save is pressed.
            case R.id.night_control:
                if (night == 0) {
                    night_control.setImageResource(R.drawable.kaiguan2);
                    night = 1;
                    status = 1;
                    nightView.setVisibility(View.GONE);
                    nightSet.setVisibility(View.VISIBLE);
                } else if (night == 1) {
                    night_control.setImageResource(R.drawable.kaiguan1);
                    night = 0;
                    status = 0;
                    nightView.setVisibility(View.VISIBLE);
                    nightSet.setVisibility(View.GONE);
                }
                break;
            case R.id.lightes:
                // The light option opens the colour screen with defaultShow 2. It is added rather
                // than replaced, so this fragment and its unsaved state stay underneath and get
                // the choice back as an event 109 broadcast.
                YunDuoSetRGBFragment duoSetRGBFragment = new YunDuoSetRGBFragment();
                Bundle bundle6 = new Bundle();
                bundle6.putInt("defaultShow", 2);
                bundle6.putInt("mode", 2);
                bundle6.putString("destination", "NightModelFragment");
                bundle6.putString("uid", wifiDevice.getUid());
                duoSetRGBFragment.setArguments(bundle6);
                FragmentManager manager5 = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction6 = manager5.beginTransaction();
                transaction6.add(R.id.set_content, duoSetRGBFragment);
                transaction6.addToBackStack("YunDuoSetRGBFragment");
                transaction6.commit();
                break;
            case R.id.rgb:
                // The same colour screen opens with defaultShow 1 for the rgb option; the echoed
                // defaultShow decides which label MyReceiver highlights.
                YunDuoSetRGBFragment fragment = new YunDuoSetRGBFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("defaultShow", 1);
                bundle.putInt("mode", 2);
                bundle.putString("destination", "NightModelFragment");
                bundle.putString("uid", wifiDevice.getUid());
                fragment.setArguments(bundle);
                FragmentManager manager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.add(R.id.set_content, fragment);
                transaction.addToBackStack("YunDuoSetRGBFragment");
                transaction.commit();
                break;
            default:
                break;
        }
    }
    /**
     * Only mode 2 updates nightmode, which is the mode both option screens are opened with. The
     * format is "saturation,hue,light,white", as the device's table and ReqSetNight take it.
     */
    private void setOpenStatus(int b1, int b2, int b3, int b4, int mode) {
        // The arguments arrive as hue, saturation, light, white, so b2 and b1 swap places to put
        // saturation first.
        if (mode == 2) {
            this.nightmode = b2 + "," + b1 + "," + b3 + "," + b4;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // On the back key's ACTION_UP, a broadcast with flag 0 goes to the "YunSetFragment"
        // action. Returning false leaves the normal back handling in place.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    Intent intent = new Intent("YunSetFragment");
                    intent.putExtra("flag", 0);
                    BroadcastUtil.sendBroadcast(context, intent);
                }
                return false;
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered here only if this fragment still holds a reference to it.
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        System.gc();
    }
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // re stays null if the JSON cannot be parsed, which the Success check below treats as
            // no result.
            String re = null;
            int event;
            // Every extra defaults to -1, so an intent that lacks a field never matches any of the
            // codes tested below.
            event = intent.getIntExtra("event", -1);
            int b1 = intent.getIntExtra("hue", -1);
            int b2 = intent.getIntExtra("saturation", -1);
            int b3 = intent.getIntExtra("light", -1);
            int b4 = intent.getIntExtra("white", -1);
            int mode = intent.getIntExtra("mode", -1);
            int defaultShow = intent.getIntExtra("defaultShow", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            int flag = intent.getIntExtra("flag", -1);
            // Event 109 is the colour screen's result. The flag 1016 branch is only tested when
            // the event is not 109.
            if (event == 109) {
                if (defaultShow == 2) {
                    lightes.setTextColor(getActivity().getResources().getColor(R.color.c_00A87D));
                    rgb.setTextColor(0xffffffff);
                } else if (defaultShow == 1) {
                    rgb.setTextColor(getActivity().getResources().getColor(R.color.c_00A87D));
                    lightes.setTextColor(0xffffffff);
                }
                setOpenStatus(b1, b2, b3, b4, mode);
            } else if (flag == 1016) {
                if (receData != null) {
                    // status byte of the device reply
                    int statues = receData[22] & 0xff;
                    if (statues == 0) {
                        // The JSON text is decoded from receData using the values 22 and
                        // receData.length - 22; it is expected to be of the form
                        // {"ResSetNight":{"Status":...}}.
                        int offset = receData.length - 22;
                        String result = StringUtil.bytesToString(receData, offset, 22);
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONObject jsonObject = object.getJSONObject("ResSetNight");
                            re = jsonObject.getString("Status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (re != null && re.equals("Success")) {
                            outline.setVisibility(View.GONE);
                            // The DAO returning 0 counts as a successful save; either way the
                            // dialog is closed and this screen is popped.
                            if (yunSetDao.updYunSetNightModel(wifiDevice.getUsername(), wifiDevice.getUid(), status, nightmode, nightTime) == 0) {
                                ToastUtil.showToast(context, R.string.successful);
                            } else {
                                ToastUtil.showToast(context, R.string.fail);
                            }
                            MyDialog.dismiss(progDialog);
                            getFragmentManager().popBackStack();
                            // After a final reply the receiver is unregistered, so later
                            // broadcasts under this action no longer reach this fragment.
                            BroadcastUtil.unregisterBroadcast(receiver, context);
                        }
                    } else if (statues == 0x08) {
                        error_tips.setText(R.string.outline);
                        outline.setVisibility(View.VISIBLE);
                        MyDialog.dismiss(progDialog);
                    } else if (statues == 0x01) {
                        error_tips.setText(R.string.irCodeSendFail);
                        outline.setVisibility(View.VISIBLE);
                        MyDialog.dismiss(progDialog);
                    }else {
                        ToastUtil.showToast(context, R.string.fail);
                        getFragmentManager().popBackStack();
                        MyDialog.dismiss(progDialog);
                        BroadcastUtil.unregisterBroadcast(receiver, context);
                    }
                } else {
                    // Without reply data, these connection events are tested independently. 1000
                    // hides the banner, while 1001, 1002 and 1017 show it with a matching message;
                    // each one closes the progress dialog.
                    if (event == 1001) {
                        error_tips.setText(R.string.check_wifi);
                        outline.setVisibility(View.VISIBLE);
                        MyDialog.dismiss(progDialog);
                    }
                    if (event == 1000) {
                        outline.setVisibility(View.GONE);
                        MyDialog.dismiss(progDialog);
                    }
                    if (event == 1002) {
                        error_tips.setText(R.string.outline);
                        outline.setVisibility(View.VISIBLE);
                        MyDialog.dismiss(progDialog);
                    }
                    if (event == 1017) {
                        error_tips.setText(R.string.outline);
                        outline.setVisibility(View.VISIBLE);
                        MyDialog.dismiss(progDialog);
                    }
                }
            }
        }
    }
}
