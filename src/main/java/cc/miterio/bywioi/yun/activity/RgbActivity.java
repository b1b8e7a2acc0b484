/*
 * Drives colour and white-lamp devices of one type from two panels, only one of which is shown at
 * a time: a colour picker with mode check boxes, and a white-lamp dial. initView loads the device
 * passed in and the stored DeviceNewStatus. It then builds both panels and a strip of same-type
 * devices whose taps fill selectedWifiDevices. Gestures either send a command to each selected
 * device at once, or post a delayed message to a Handler that drops older posts before sending.
 * Replies reach MyReceiver on Constant.rgbControl_action. Status callbacks from CmdListenerManage
 * go through statusListenHandler to refresh, which redraws the panel that is showing.
 */
package cc.miterio.bywioi.yun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener.CLListener;
import cc.miterio.bywioi.core.ICmdListener.DNListener;
import cc.miterio.bywioi.core.ICmdListener.DataUpdateListener;
import cc.miterio.bywioi.core.ICmdListener.NetChangeListener;
import cc.miterio.bywioi.core.ICmdListener.YunduoStatusChangeListener;
import cc.miterio.bywioi.core.JNAction;
import cc.miterio.bywioi.core.JNBase;
import cc.miterio.bywioi.core.JsCmdHead;
import cc.miterio.bywioi.custom.ColorPickView;
import cc.miterio.bywioi.custom.Lampradialseekbar;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.view.NoScrollGridView;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.activity.adapter.Rgbadapter;
import cc.miterio.bywioi.yun.bo.DeviceNewStatus;
import cc.miterio.bywioi.yun.bo.YunSet;
import cc.miterio.bywioi.yun.dao.DeviceNewStatusDao;
import cc.miterio.bywioi.yun.dao.YunSetDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click, touch, check-change and device-status listener, so one method such as
 * onClick or onCheckedChanged handles many widgets and branches on the view id.
 */
public class RgbActivity extends BaseFragmentActivity implements OnTouchListener, OnCheckedChangeListener, OnClickListener,
        RadioGroup.OnCheckedChangeListener, CLListener, DataUpdateListener, NetChangeListener, YunduoStatusChangeListener, DNListener {

    private final String TAG = "RgbActivity";
    private ImageView rgboffiv;
    private MyReceiver receiver;
    private Context context;
    /**
     * Selection flags that run parallel to d_yunduos: 1 means selected and 0 means not. Both grid
     * adapters get this same array, so one write shows up in both strips.
     */
    private int[] rgbchecklist;
    private Rgbadapter rgbadapter;
    private Rgbadapter lightadapter;
    private ImageView titleiv;
    private TextView ivTitleName;
    private ImageView colorview;
    private View outlineView;
    private LinearLayout outline;
    private ProgressBar progressbar;
    private NoScrollGridView rgblistview;
    private NoScrollGridView lightlistview;
    /**
     * Index into checkboxs of the mode box that is currently checked, or -1 when none is checked.
     * onCheckedChanged uses it to uncheck the previous box.
     */
    private int lastcheckbox = -1;
    /**
     * Every device of type "3" for the current user, in grid order. Grid positions index this list
     * and rgbchecklist together.
     */
    private List<WifiDevices> d_yunduos = new ArrayList<WifiDevices>();
    /**
     * 1 when the panel shows the device as on and 2 when it shows it as off. A tap on the centre
     * image reads it to choose between the off command and the on command.
     */
    private int rgbstate = 1, lampstate = 1;
    private ImageView centerig;
    private TextView offlinetv;
    /**
     * Builds the command byte arrays that jnAction sends.
     */
    private JNBase base2 = new JNBase();
    private WifiDevices wifiDevice;
    private JNAction jnAction;
    /**
     * r, g and b hold the last colour from the picker, read by rgbseekHandler. red, green and blue
     * hold the preset chosen by a mode button, read by model_changeHandler.
     */
    private int r, g, b, red, green, blue;
    /**
     * lightValue is the light level sent with a colour, and 0 means it has not been seeded yet.
     * whiteValue is the 0 to 255 white level taken from the lamp dial.
     */
    private int lightValue = 0, whiteValue = 0;
    private MicroSmartApplication wa;
    /**
     * Devices that every command goes to. showrgbs always adds the device that was opened, and
     * grid taps add or remove the others.
     */
    private List<WifiDevices> selectedWifiDevices = new ArrayList<WifiDevices>();
    private CheckBox twinklecb;
    private CheckBox atmospherecb;
    private CheckBox modelcb;
    private LinearLayout twinkledetailly;
    private LinearLayout atmospheredetailly;
    private LinearLayout modelly;
    private HorizontalScrollView rgb_detail_hv;
    private HorizontalScrollView light_detail_hv;
    private SeekBar twinkleseekbar;
    private RadioGroup atmospherergradioGroup;
    private RadioGroup modelrgradioGroup;
    private RadioButton rockrb;
    private RadioButton softrb;
    private RadioButton romanticrb;
    private RadioButton msoftrb;
    private RadioButton mromanticrb;
    private RadioButton mwarm_sweetrb;
    private RadioButton mtranquilityrb;
    private RadioButton mfreshrb;
    private RadioButton mhappyrb;
    private RadioButton mreadrb;
    private CheckBox rgbgroupcontrol;
    private CheckBox lampgroupcontrol;
    private int phonewidth;
    private int phoneheight;
    /**
     * 1 while the colour panel is shown and 2 while the white-lamp panel is shown. refresh reads
     * it to pick which init method redraws.
     */
    private int currentShow = 1;
    /**
     * Panel to open first, taken from the intent extra "defaultShow" with 1 as the default. Any
     * value other than 1 opens the lamp panel.
     */
    private int defaultShow = 1;
    private FrameLayout rgbframelayout;
    private ProgressBar progressbar2;
    private View rgbbuttomview;
    private View lampbuttomview;
    private YunSetDao yunSetDao;
    private TextView error_tips;
    private ImageButton ivTitleBtnLeft;
    private FrameLayout lampframelayout;
    private ImageView lampcenterig;
    private TextView lampvaluetv;
    private WifiDevicesDao wifiDevicesDao;
    /**
     * Connection status of the opened device. It is updated from DeviceStatusManage only when that
     * map holds an entry for the uid.
     */
    private int wifiDeviceStatus;
    private ColorPickView rgbcolorpickview;
    private ImageView lampcolorview;
    /**
     * Last stored status of the opened device. The panels read it to restore their look, and the
     * colour picker writes its light into it.
     */
    private DeviceNewStatus deviceStatus;
    private DeviceNewStatusDao deviceStatusDao;
    private LinearLayout rgbly;
    private LinearLayout lamply;
    private Lampradialseekbar lampradialseekbar;
    /**
     * Set to 1 when twinkle is checked and to 2 when another mode box is checked. Unchecking
     * twinkle sends the restore colour only while it is still 1.
     */
    private int lighting = 0;
    /**
     * Message code for the lamp dial's delayed send.
     */
    private static final int lamp_seek_change = 31;

    // Sends the white lamp level to every selected device once the dial has settled
    private Handler lampseekHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
                for (WifiDevices wdv : selectedWifiDevices) {
                    int sessionId = 0;
                    // Only devices whose SocketModel is 2 get the application's session id; every
                    // other device gets 0.
                    if (SocketModel.getModel(context, wdv.getUid()) == 2) {
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    }
                    // whiteValue is read when the message fires, so the last dial position wins,
                    // not the position at the time of posting.
                    byte[] cmd = base2.getWhiteLampControlZCL(wdv.getUid(), sessionId, "010001", whiteValue);
                    jnAction.jnControl(JsCmdHead.RESMOVETILEVEL, cmd, wdv, Constant.rgbControl_action, true, 4);
                    progressbar2.setVisibility(View.VISIBLE);
                    try {
                        // Spaces the commands to several devices 100 ms apart. With n selected
                        // devices this handler holds its thread for n × 100 ms.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Posted by colour picks; rgb_light_change is posted by the intensity dial.
     */
    private static final int rgb_seek_change = 32;
    private static final int rgb_light_change = 35;
    // Sends the picked colour (hue, saturation, light) to every selected device
    private Handler rgbseekHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Works from the colour last stored by onColorChange, not from a value carried in the
            // message.
            float[] hsl = ColorUtil.rgb2Hsl(r, g, b);
            int hue = (int) hsl[0];
            int saturation = (int) hsl[1];
            // Only two saturation values are sent: any cast value above 1 becomes 240, and 0 or 1
            // becomes 0. For example, a cast saturation of 1 is sent as 0.
            if (saturation > 1) {
                saturation = 240;
            } else {
                saturation = 0;
            }
            // For a colour pick the light comes back out of deviceStatus, where onColorChange has
            // just stored lightValue, so the current level is kept. For a dial change, lightValue
            // is capped: 150 is sent as 120.
            if (msg.what == rgb_seek_change) {
                int light = deviceStatus.getLight();
                lightValue = light;
            } else if (msg.what == rgb_light_change) {
                if (lightValue > 120) {
                    lightValue = 120;
                }
            }
            if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
                for (WifiDevices wdv : selectedWifiDevices) {
                    int sessionId = 0;
                    if (SocketModel.getModel(context, wdv.getUid()) == 2) {
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    }
                    // The final argument is -1 here; the scene command puts its scene index in
                    // that slot instead.
                    byte[] cmd = base2.getRGBControlZCL(wdv.getUid(), sessionId, "010011", hue, saturation, lightValue, -1);
                    jnAction.jnControl(JsCmdHead.RESMOVESHL, cmd, wdv, Constant.rgbControl_action, true, 4);
                    progressbar.setVisibility(View.VISIBLE);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Loads the device strip, pre-selects the opened device and sizes both grids. Both grids get a
     * click handler that toggles the same selection array. It reads phonewidth, so it must run
     * after initView has measured the screen.
     */
    private void showrgbs() {
        d_yunduos = wifiDevicesDao.queryAllOutletsByType(wa.getU_id(), "3");
        if (d_yunduos != null && d_yunduos.size() > 0) {
            rgbchecklist = new int[d_yunduos.size()];
            for (int k = 0; k < d_yunduos.size(); k++) {
                WifiDevices temp = d_yunduos.get(k);
                // The opened device is matched by uid and always starts selected. Every other
                // device starts unselected, including any left in selectedWifiDevices from before.
                if (wifiDevice != null && temp.getUid().equals(wifiDevice.getUid())) {
                    rgbchecklist[k] = 1;
                    if (!this.selectedWifiDevices.contains(temp)) {
                        this.selectedWifiDevices.add(temp);
                    }
                } else {
                    rgbchecklist[k] = 0;
                }
            }
        }
        // Each device takes a fifth of the screen width. For example, 3 devices on a 1080 px
        // screen make the grid 3 × 1080 / 5 = 648 px wide and 1080 × 85 / 640 = 143 px high.
        int width = d_yunduos.size() * phonewidth / 5;
        LinearLayout.LayoutParams rgblistviewly = new LinearLayout.LayoutParams(width, phonewidth * 85 / 640);
        rgblistview.setLayoutParams(rgblistviewly);
        rgblistview.setVisibility(View.VISIBLE);
        rgblistview.setNumColumns(d_yunduos.size());
        rgblistview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // A tap on the opened device sets it to selected again, so it cannot be
                // deselected. Taps on other devices flip between selected and unselected.
                if (wifiDevice != null && d_yunduos.get(arg2).getUid().equals(wifiDevice.getUid())) {
                    rgbchecklist[arg2] = 1;
                    if (!selectedWifiDevices.contains(d_yunduos.get(arg2))) {
                        selectedWifiDevices.add(d_yunduos.get(arg2));
                    }
                } else {
                    if (rgbchecklist[arg2] == 1) {
                        rgbchecklist[arg2] = 0;
                        if (selectedWifiDevices.contains(d_yunduos.get(arg2))) {
                            selectedWifiDevices.remove(d_yunduos.get(arg2));
                        }
                    } else {
                        rgbchecklist[arg2] = 1;
                        if (!selectedWifiDevices.contains(d_yunduos.get(arg2))) {
                            selectedWifiDevices.add(d_yunduos.get(arg2));
                        }
                    }
                }
                // Both adapters share rgbchecklist, so both are refreshed to keep the two strips
                // in step.
                rgbadapter.notifyDataSetChanged();
                lightadapter.notifyDataSetChanged();
            }
        });
        // The adapters are created after the listener is set. They get the same list and array
        // objects that the listener changes later.
        rgbadapter = new Rgbadapter(context, d_yunduos, rgbchecklist);
        rgblistview.setAdapter(rgbadapter);
        lightlistview.setLayoutParams(rgblistviewly);
        lightlistview.setVisibility(View.VISIBLE);
        lightlistview.setNumColumns(d_yunduos.size());
        lightadapter = new Rgbadapter(context, d_yunduos, rgbchecklist);
        lightlistview.setAdapter(lightadapter);
        lightlistview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Same toggle rule as the colour strip, so a selection made on either panel
                // carries over to the other.
                if (wifiDevice != null && d_yunduos.get(arg2).getUid().equals(wifiDevice.getUid())) {
                    rgbchecklist[arg2] = 1;
                    if (!selectedWifiDevices.contains(d_yunduos.get(arg2))) {
                        selectedWifiDevices.add(d_yunduos.get(arg2));
                    }
                } else {
                    if (rgbchecklist[arg2] == 1) {
                        rgbchecklist[arg2] = 0;
                        if (selectedWifiDevices.contains(d_yunduos.get(arg2))) {
                            selectedWifiDevices.remove(d_yunduos.get(arg2));
                        }
                    } else {
                        rgbchecklist[arg2] = 1;
                        if (!selectedWifiDevices.contains(d_yunduos.get(arg2))) {
                            selectedWifiDevices.add(d_yunduos.get(arg2));
                        }
                    }
                }
                lightadapter.notifyDataSetChanged();
                rgbadapter.notifyDataSetChanged();
            }
        });
    }

    // Sends the selected colour mode to every selected device
    private Handler model_changeHandler = new Handler() {
        // Sends the preset chosen by a mode button. Unlike rgbseekHandler, it keeps any saturation
        // above 1 as it is and takes the light from the preset itself.
        public void handleMessage(android.os.Message msg) {
            float[] hsl = ColorUtil.rgb2Hsl(red, green, blue);
            int saturation = (int) hsl[1];
            // Only a cast saturation of 0 or 1 is forced to 0.
            if (saturation <= 1) {
                saturation = 0;
            }
            int light = (int) hsl[2];
            // Light is capped at 120, the same ceiling that colour picks use.
            if (light > 120) {
                light = 120;
            }
            if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
                for (WifiDevices wdv : selectedWifiDevices) {
                    int sessionId = 0;
                    if (SocketModel.getModel(context, wdv.getUid()) == 2) {
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    }
                    byte[] cmd = base2.getRGBControlZCL(wdv.getUid(), sessionId, "010015", (int) hsl[0], saturation,
                            light, -1);
                    jnAction.jnControl(JsCmdHead.RESSHLMODE, cmd, wdv, Constant.rgbControl_action, true, 4);
                    progressbar.setVisibility(View.VISIBLE);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Scene number, set to 1, 2 or 3 by the rock, soft and romantic buttons. initRgbStatus maps
     * the stored ambient value back to the same three buttons.
     */
    private int atmosphereIndex;
    // Sends the selected ambient scene to every selected device
    private Handler atmosphere_changeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
                for (WifiDevices wdv : selectedWifiDevices) {
                    int sessionId = 0;
                    if (SocketModel.getModel(context, wdv.getUid()) == 2) {
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    }
                    // A scene command carries -1 for hue, saturation and light, and the scene
                    // number in the last slot.
                    byte[] cmd = base2.getRGBControlZCL(wdv.getUid(), sessionId, "010012", -1, -1, -1, atmosphereIndex);
                    jnAction.jnControl(JsCmdHead.RESAMBIENT, cmd, wdv, Constant.rgbControl_action, true, 4);
                    progressbar.setVisibility(View.VISIBLE);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Redraws the colour panel from wifiDeviceStatus and deviceStatus. It first sets the "on" look
     * with the picker visible, then switches to the off or error look where the stored state calls
     * for it. deviceStatus must already be loaded.
     */
    private void initRgbStatus() {
        progressbar2.setVisibility(View.INVISIBLE);
        progressbar.setVisibility(View.INVISIBLE);
        rgboffiv.setVisibility(View.GONE);
        rgbcolorpickview.setVisibility(View.VISIBLE);
        centerig.setImageResource(R.drawable.rgbonig);
        rgbstate = 1;
        // A status missing from the map leaves wifiDeviceStatus at its previous value, which is 0
        // on first use.
        Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
        if (status != null)
            wifiDeviceStatus = status;
        // Statuses 0 and 1 count as reachable. Status 2 shows the outline text, 4 shows the
        // timeout text, and any other value shows the connecting text.
        if (wifiDeviceStatus == 0 || wifiDeviceStatus == 1) {
            outline.setVisibility(View.GONE);
            outlineView.setVisibility(View.VISIBLE);
            if (deviceStatus.getLightType() != null && !"".equals(deviceStatus.getLightType())) {
                // A stored MoveSHL command with light 0 is drawn as off. This matches the light-0
                // command that a tap on the centre image sends to turn the colour off.
                if ("MoveSHL".equals(deviceStatus.getLightType())) {
                    int val = deviceStatus.getLight();
                    if (val == 0) {
                        rgbcolorpickview.setVisibility(View.GONE);
                        rgboffiv.setVisibility(View.VISIBLE);
                        centerig.setImageResource(R.drawable.rgboffig);
                        rgbstate = 2;
                    }
                }
                // When the last stored command was a white level, the colour panel is drawn as off
                // whatever that level is.
                if ("MoveToLevel".equals(deviceStatus.getLightType())) {
                    rgbcolorpickview.setVisibility(View.GONE);
                    rgboffiv.setVisibility(View.VISIBLE);
                    centerig.setImageResource(R.drawable.rgboffig);
                    rgbstate = 2;
                }
            }
            // The listeners are already attached, so setChecked here runs onCheckedChanged. For
            // twinkle that sends the stored rate to the selected devices again, and for the other
            // boxes it unchecks whichever box was checked before.
            if ("Ambient".equals(deviceStatus.getLightType())) {
                atmospherecb.setChecked(true);
                int val = deviceStatus.getAmbient();
                if (val == 1) {
                    rockrb.setChecked(true);
                } else if (val == 2) {
                    softrb.setChecked(true);
                } else if (val == 3) {
                    romanticrb.setChecked(true);
                }
            } else if ("MoveHue".equals(deviceStatus.getLightType())) {
                // A rate of 0 only moves the seek bar and leaves twinkle unchecked.
                if (deviceStatus.getMoveHueRate() > 0) {
                    twinklecb.setChecked(true);
                    twinkleseekbar.setProgress(deviceStatus.getMoveHueRate());
                } else {
                    twinkleseekbar.setProgress(deviceStatus.getMoveHueRate());
                }
            } else if ("SHLMode".equals(deviceStatus.getLightType())) {
                modelcb.setChecked(true);
                int Hue = deviceStatus.getHue();
                // Each stored hue picks one preset button. A hue that matches none of them leaves
                // every preset unchecked while modelcb stays checked.
                if (Hue == 38) {
                    msoftrb.setChecked(true);
                } else if (Hue == 179) {
                    mromanticrb.setChecked(true);
                } else if (Hue == 36) {
                    mwarm_sweetrb.setChecked(true);
                } else if (Hue == 137) {
                    mtranquilityrb.setChecked(true);
                } else if (Hue == 123) {
                    mfreshrb.setChecked(true);
                } else if (Hue == 221) {
                    mhappyrb.setChecked(true);
                } else if (Hue == 85) {
                    mreadrb.setChecked(true);
                }
            } else {
                // Any other or empty light type opens the group-control strip.
                rgbgroupcontrol.setChecked(true);
            }
        } else {
            rgboffiv.setVisibility(View.VISIBLE);
            rgbcolorpickview.setVisibility(View.GONE);
            centerig.setImageResource(R.drawable.rgbofflineiv);
            outline.setVisibility(View.VISIBLE);
            outlineView.setVisibility(View.GONE);
            if (wifiDeviceStatus == 2) {
                error_tips.setText(R.string.outline);
            } else if (wifiDeviceStatus == 4) {
                error_tips.setText(R.string.connect_outtime);
            } else {
                error_tips.setText(R.string.connectioning);
            }
        }
    }

    /**
     * Redraws the white-lamp panel. It starts from the off look (empty text, angle 0, off image)
     * and turns it on only when the last stored command was a white level above 0 percent.
     */
    private void initWhiteLampStatus() {
        progressbar2.setVisibility(View.INVISIBLE);
        progressbar.setVisibility(View.INVISIBLE);
        lampvaluetv.setText("");
        lampstate = 2;
        lampradialseekbar.setangle(0);
        lampcenterig.setImageResource(R.drawable.lampoffig);
        Integer status = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
        if (status != null)
            wifiDeviceStatus = status;
        if (wifiDeviceStatus == 0 || wifiDeviceStatus == 1) {
            outline.setVisibility(View.GONE);
            outlineView.setVisibility(View.VISIBLE);
            if (deviceStatus.getLightType() != null && !"".equals(deviceStatus.getLightType())) {
                if ("MoveToLevel".equals(deviceStatus.getLightType())) {
                    // The mask keeps the level in 0 to 255 even if the stored light is negative.
                    int val = deviceStatus.getLight() & 0xff;
                    Log.e(TAG, "newval-----------------" + String.valueOf(val));
                    // The integer division runs before Math.round, so the percentage is truncated.
                    // For example, 200 gives 20000 / 255 = 78, and the dial angle is 78 × 360 /
                    // 100 = 280.
                    int valShow = Math.round(val * 100 / 255);
                    Log.e(TAG, "newvalShow-----------------" + String.valueOf(valShow));
                    if (valShow > 0) {
                        lampvaluetv.setText(String.valueOf(valShow) + "%");
                        lampstate = 1;
                        lampcenterig.setImageResource(R.drawable.lamponig);
                        int angle = Math.round(valShow * 360 / 100);
                        lampradialseekbar.setangle(angle);
                        Log.e(TAG, "newangle-----------------" + String.valueOf(angle));
                    }
                }
            }
        } else {
            lampcenterig.setImageResource(R.drawable.lampofflineig);
            outline.setVisibility(View.VISIBLE);
            outlineView.setVisibility(View.GONE);
            if (wifiDeviceStatus == 2) {
                error_tips.setText(R.string.outline);
            } else if (wifiDeviceStatus == 4) {
                error_tips.setText(R.string.connect_outtime);
            } else {
                error_tips.setText(R.string.connectioning);
            }
        }
    }

    @Override
    protected int getContentViewID() {
        // Layout that the base activity inflates before it calls initView.
        return R.layout.rgb;
    }

    /**
     * Setup order matters. The screen size must be read before inittitle, initlampweight, initRgb
     * and showrgbs, because they size views from it. deviceStatus must be loaded before
     * initRgbStatus or initWhiteLampStatus reads it.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        context = this;
        jnAction = new JNAction(context);
        AppManager.getAppManager().addActivity(this);
        deviceStatusDao = new DeviceNewStatusDao(this.context);
        yunSetDao = new YunSetDao(context);
        wifiDevicesDao = new WifiDevicesDao(context);
        wa = MicroSmartApplication.getInstance();
        // The same flag is set again in onResume, so it stays set whenever this screen is in
        // front.
        wa.setCurrentActivityFlag(268);
        wifiDevice = (WifiDevices) getIntent().getSerializableExtra("wifiDevice");
        defaultShow = getIntent().getIntExtra("defaultShow", 1);
        // Falls back to the device held by the application when the intent carries none. The rest
        // of the class reads wifiDevice.getUid() without a null check.
        if (wifiDevice == null) {
            wifiDevice = MicroSmartApplication.getInstance().getWifiDevices();
        }
        receiver = new MyReceiver();
        // Every jnControl call here passes Constant.rgbControl_action, so replies to those
        // commands come back to this receiver.
        BroadcastUtil.recBroadcast(receiver, context, Constant.rgbControl_action);
        phonewidth = PhoneUtil.getViewWandH(this)[0];
        phoneheight = PhoneUtil.getViewWandH(this)[1];
        rgbly = (LinearLayout) findViewById(R.id.rgbly);
        lamply = (LinearLayout) findViewById(R.id.lamply);
        rgbbuttomview = findViewById(R.id.rgbbuttomview);
        lampbuttomview = findViewById(R.id.lampbuttomview);
        rgblistview = (NoScrollGridView) findViewById(R.id.rgblistview);
        lightlistview = (NoScrollGridView) findViewById(R.id.lightlistview);
        outline = (LinearLayout) findViewById(R.id.outline);
        outlineView = findViewById(R.id.outlineView);
        error_tips = (TextView) findViewById(R.id.error_tips);
        inittitle();
        initlampweight();
        initRgb();
        showrgbs();
        // When nothing is stored, an empty DeviceNewStatus is used so that the panels can read it
        // without a null check.
        deviceStatus = deviceStatusDao.queryDeviceNewStatus(wa.getU_id(), wifiDevice.getUid());
        if (deviceStatus == null) {
            deviceStatus = new DeviceNewStatus();
        }
        if (defaultShow == 1) {
            lamply.setVisibility(View.GONE);
            rgbly.setVisibility(View.VISIBLE);
            titleiv.setImageResource(R.drawable.rgb_title);
            ivTitleName.setText(R.string.rgb_turn);
            initRgbStatus();
        } else {
            currentShow = 2;
            rgbly.setVisibility(View.GONE);
            lamply.setVisibility(View.VISIBLE);
            titleiv.setImageResource(R.drawable.lamp_title);
            ivTitleName.setText(R.string.lamp_turn);
            initWhiteLampStatus();
        }
    }

    /**
     * Sizes come from a 640 px design width. For example, on a 1080 px screen the centre image is
     * 150 × 1080 / 640 = 253 px square.
     */
    private void initlampweight() {
        progressbar2 = (ProgressBar) findViewById(R.id.progressbar2);
        lampcenterig = (ImageView) findViewById(R.id.lampcenterig);
        FrameLayout.LayoutParams centeriglp = new FrameLayout.LayoutParams(phonewidth * 150 / 640, phonewidth * 150 / 640);
        centeriglp.gravity = Gravity.CENTER;
        lampcenterig.setLayoutParams(centeriglp);
        lampcenterig.setOnClickListener(this);
        lampvaluetv = (TextView) findViewById(R.id.lampvaluetv);
        lampframelayout = (FrameLayout) findViewById(R.id.lampframelayout);
        RelativeLayout.LayoutParams lampframelayoutlp = new RelativeLayout.LayoutParams(phonewidth * 380 / 640, phonewidth * 380 / 640);
        lampframelayoutlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        lampframelayout.setLayoutParams(lampframelayoutlp);
        lampradialseekbar = (Lampradialseekbar) findViewById(R.id.lampradialseekbar);
        lampradialseekbar.setOnLampOnIntensityChangedListener(new Lampradialseekbar.OnLampOnIntensityChangedListener() {
            @Override
            public void onLampIntensityChange(int angle) {
                Log.e(TAG, "angle-----------------" + String.valueOf(angle));
                // Turns the dial angle into a 0 to 255 level and a percentage, both with integer
                // division. For example, 180° gives 180 × 255 / 360 = 127, shown as 127 × 100 /
                // 255 = 49%.
                whiteValue = Math.round(angle * 255 / 360);
                Log.e(TAG, "whiteValue-----------------" + String.valueOf(whiteValue));
                int valShow = Math.round(whiteValue * 100 / 255);
                Log.e(TAG, "valShow-----------------" + String.valueOf(valShow));
                lampvaluetv.setText(String.valueOf(valShow) + "%");
                // Each dial move cancels the pending send and posts a new one, so only the level
                // held for 500 ms is sent.
                if (lampseekHandler.hasMessages(lamp_seek_change)) {
                    lampseekHandler.removeMessages(lamp_seek_change);
                }
                lampseekHandler.sendEmptyMessageDelayed(lamp_seek_change, 500);
            }
        });
        lampcolorview = (ImageView) findViewById(R.id.lampcolorview);
        RelativeLayout.LayoutParams lampcolorviewlp = new RelativeLayout.LayoutParams(phonewidth * 80 / 640, phonewidth * 80 / 640);
        lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lampcolorviewlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lampcolorviewlp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.lampframelayout);
        lampcolorviewlp.setMargins(0, 0, phonewidth * 45 / 640, 0);
        lampcolorview.setLayoutParams(lampcolorviewlp);
        // Switches to the colour panel. It reloads the stored status first, because the lamp panel
        // may have changed what is stored.
        lampcolorview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                lamply.setVisibility(View.GONE);
                rgbly.setVisibility(View.VISIBLE);
                deviceStatus = deviceStatusDao.queryDeviceNewStatus(wa.getU_id(), wifiDevice.getUid());
                if (deviceStatus == null) {
                    deviceStatus = new DeviceNewStatus();
                }
                initRgbStatus();
                currentShow = 1;
                titleiv.setImageResource(R.drawable.rgb_title);
                ivTitleName.setText(R.string.rgb_turn);
            }
        });
    }

    private void inittitle() {
        titleiv = (ImageView) findViewById(R.id.titleimageview);
        // Title image width comes from a 1136 px design height.
        LinearLayout.LayoutParams titleimagelp = new LinearLayout.LayoutParams(phoneheight * 60 / 1136, LinearLayout.LayoutParams.FILL_PARENT);
        titleiv.setLayoutParams(titleimagelp);
        ivTitleName = (TextView) findViewById(R.id.ivTitleName);
        titleiv.setImageResource(R.drawable.rgb_title);
        ivTitleName.setText(R.string.rgb_turn);
    }

    private void initRgb() {
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setOnClickListener(this);
        rgbframelayout = (FrameLayout) findViewById(R.id.rgbframelayout);
        // The frame is as wide as the screen and 460/640 of that high; for example, 1080 px wide
        // gives 776 px high.
        LinearLayout.LayoutParams rgbframelayoutlp = new LinearLayout.LayoutParams(phonewidth, phonewidth * 460 / 640);
        rgbframelayout.setLayoutParams(rgbframelayoutlp);
        rgbframelayout.setOnTouchListener(this);
        rgbcolorpickview = (ColorPickView) findViewById(R.id.rgbcolorpickview);
        FrameLayout.LayoutParams rgbcolorpickviewlp = new FrameLayout.LayoutParams(phonewidth * 460 / 640, phonewidth * 460 / 640);
        rgbcolorpickviewlp.gravity = Gravity.CENTER;
        rgbcolorpickview.setLayoutParams(rgbcolorpickviewlp);
        rgboffiv = (ImageView) findViewById(R.id.rgboffiv);
        // The off image uses the same layout params as the picker, so the two overlap exactly and
        // visibility decides which one shows.
        rgboffiv.setLayoutParams(rgbcolorpickviewlp);
        colorview = (ImageView) findViewById(R.id.colorview);
        LinearLayout.LayoutParams colorviewlp = new LinearLayout.LayoutParams(phonewidth * 80 / 640, phonewidth * 80 / 640);
        colorview.setLayoutParams(colorviewlp);
        // Switches to the lamp panel and redraws it from freshly loaded status, the mirror of the
        // lamp panel's colour icon.
        colorview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rgbly.setVisibility(View.GONE);
                lamply.setVisibility(View.VISIBLE);
                deviceStatus = deviceStatusDao.queryDeviceNewStatus(wa.getU_id(), wifiDevice.getUid());
                if (deviceStatus == null) {
                    deviceStatus = new DeviceNewStatus();
                }
                currentShow = 2;
                initWhiteLampStatus();
                titleiv.setImageResource(R.drawable.lamp_title);
                ivTitleName.setText(R.string.lamp_turn);
            }
        });
        rgbcolorpickview.setOnColorChangedListener(new ColorPickView.OnColorChangedListener() {
            @Override
            public void onColorChange(int color) {
                r = Color.red(color);
                g = Color.green(color);
                b = Color.blue(color);
                float[] hsl = ColorUtil.rgb2Hsl(r, g, b);
                int saturation = (int) hsl[1];
                int light = (int) hsl[2];
                if (light > 120) {
                    light = 120;
                }
                // The first pick after lightValue is 0 takes the light from the picked colour
                // itself, capped at 120, and moves the picker's intensity dial to match. Later
                // picks keep the level the user set.
                if (lightValue == 0) {
                    lightValue = light;
                    rgbcolorpickview.setlampangle(lightValue);
                }
                // Stored here so that rgbseekHandler can read it back when the delayed message
                // runs.
                deviceStatus.setLight(lightValue);
                if (rgbseekHandler.hasMessages(rgb_seek_change)) {
                    rgbseekHandler.removeMessages(rgb_seek_change);
                }
                // Colour drags post rgb_seek_change and the intensity dial posts rgb_light_change.
                // Each post cancels the pending one, so only the last colour within 500 ms is
                // sent.
                rgbseekHandler.sendEmptyMessageDelayed(rgb_seek_change, 500);
            }
        });
        // The intensity dial posts under its own code. Each post cancels only a pending dial
        // message, so a colour message and a dial message can both be pending and both be sent.
        rgbcolorpickview.setOnIntensityChangedListener(new ColorPickView.OnIntensityChangedListener() {
            @Override
            public void onIntensityChange(int value) {
                lightValue = value;
                if (rgbseekHandler.hasMessages(rgb_light_change)) {
                    rgbseekHandler.removeMessages(rgb_light_change);
                }
                rgbseekHandler.sendEmptyMessageDelayed(rgb_light_change, 500);
            }
        });
        centerig = (ImageView) findViewById(R.id.centerig);
        FrameLayout.LayoutParams centeriglp = new FrameLayout.LayoutParams(phonewidth * 90 / 640, phonewidth * 90 / 640);
        centeriglp.gravity = Gravity.CENTER;
        centerig.setLayoutParams(centeriglp);
        centerig.setOnClickListener(this);
        offlinetv = (TextView) findViewById(R.id.offlinetv);
        FrameLayout.LayoutParams offlinetvlp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        offlinetvlp.gravity = Gravity.CENTER_HORIZONTAL;
        offlinetvlp.setMargins(0, phonewidth * 290 / 640, 0, 0);
        offlinetv.setLayoutParams(offlinetvlp);
        twinklecb = (CheckBox) findViewById(R.id.twinklecb);
        atmospherecb = (CheckBox) findViewById(R.id.atmospherecb);
        modelcb = (CheckBox) findViewById(R.id.modelcb);
        rgbgroupcontrol = (CheckBox) findViewById(R.id.rgbgroupcontrol);
        lampgroupcontrol = (CheckBox) findViewById(R.id.lampgroupcontrol);
        twinklecb.setOnCheckedChangeListener(this);
        atmospherecb.setOnCheckedChangeListener(this);
        modelcb.setOnCheckedChangeListener(this);
        lampgroupcontrol.setOnCheckedChangeListener(this);
        light_detail_hv = (HorizontalScrollView) findViewById(R.id.light_detail_hv);
        // The listener is attached one line earlier, so this check also runs the lampgroupcontrol
        // branch of onCheckedChanged. That branch shows the lamp detail strip and hides its bottom
        // view.
        lampgroupcontrol.setChecked(true);
        light_detail_hv.setVisibility(View.VISIBLE);
        lampbuttomview.setVisibility(View.GONE);
        rgbgroupcontrol.setOnCheckedChangeListener(this);
        rgb_detail_hv = (HorizontalScrollView) findViewById(R.id.rgb_detail_hv);
        // List order sets the indices that lastcheckbox and onCheckedChanged use: 0 twinkle, 1
        // atmosphere, 2 model, 3 group control, 4 lamp group. Index 4 is never stored in
        // lastcheckbox.
        checkboxs = new ArrayList<CheckBox>();
        checkboxs.add(twinklecb);
        checkboxs.add(atmospherecb);
        checkboxs.add(modelcb);
        checkboxs.add(rgbgroupcontrol);
        checkboxs.add(lampgroupcontrol);
        // Icon sizes come from a 1920 px design height; for example, a 1920 px screen gives 130 px
        // scene icons and 90 px preset icons.
        int atmospherecbwh = phoneheight * 130 / 1920;
        Resources res = getResources();
        atmospherergradioGroup = (RadioGroup) findViewById(R.id.atmosphererg);
        atmospherergradioGroup.setOnCheckedChangeListener(this);
        modelrgradioGroup = (RadioGroup) findViewById(R.id.modelrg);
        modelrgradioGroup.setOnCheckedChangeListener(this);
        rockrb = (RadioButton) findViewById(R.id.rockrb);
        Drawable rockrbdrawable = res.getDrawable(R.drawable.rockswitch_select);
        rockrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
        rockrb.setCompoundDrawables(null, rockrbdrawable, null, null);
        // Scene and preset buttons act through onClick. The RadioGroup change listener does
        // nothing.
        rockrb.setOnClickListener(this);
        softrb = (RadioButton) findViewById(R.id.softrb);
        Drawable softrbdrawable = res.getDrawable(R.drawable.softswitch_select);
        softrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
        softrb.setCompoundDrawables(null, softrbdrawable, null, null);
        softrb.setOnClickListener(this);
        romanticrb = (RadioButton) findViewById(R.id.romanticrb);
        Drawable romanticrbrbdrawable = res.getDrawable(R.drawable.romanticswitch_select);
        romanticrbrbdrawable.setBounds(0, 0, atmospherecbwh, atmospherecbwh);
        romanticrb.setCompoundDrawables(null, romanticrbrbdrawable, null, null);
        romanticrb.setOnClickListener(this);
        int modelcbwh = phoneheight * 90 / 1920;
        msoftrb = (RadioButton) findViewById(R.id.msoftrb);
        Drawable msoftrbdrawable = res.getDrawable(R.drawable.msoftswitch_select);
        msoftrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
        msoftrb.setCompoundDrawables(null, msoftrbdrawable, null, null);
        msoftrb.setOnClickListener(this);
        mromanticrb = (RadioButton) findViewById(R.id.mromanticrb);
        Drawable mromanticrbdrawable = res.getDrawable(R.drawable.mromanticswitch_select);
        mromanticrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
        mromanticrb.setCompoundDrawables(null, mromanticrbdrawable, null, null);
        mromanticrb.setOnClickListener(this);
        mwarm_sweetrb = (RadioButton) findViewById(R.id.mwarm_sweetrb);
        Drawable mwarm_sweetrbdrawable = res.getDrawable(R.drawable.mwarm_sweetswitch_select);
        mwarm_sweetrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
        mwarm_sweetrb.setCompoundDrawables(null, mwarm_sweetrbdrawable, null, null);
        mwarm_sweetrb.setOnClickListener(this);
        mtranquilityrb = (RadioButton) findViewById(R.id.mtranquilityrb);
        Drawable mtranquilityrbdrawable = res.getDrawable(R.drawable.mtranquilityswitch_select);
        mtranquilityrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
        mtranquilityrb.setCompoundDrawables(null, mtranquilityrbdrawable, null, null);
        mtranquilityrb.setOnClickListener(this);
        mfreshrb = (RadioButton) findViewById(R.id.mfreshrb);
        Drawable mfreshrbdrawable = res.getDrawable(R.drawable.mfreshswitch_select);
        mfreshrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
        mfreshrb.setCompoundDrawables(null, mfreshrbdrawable, null, null);
        mfreshrb.setOnClickListener(this);
        mhappyrb = (RadioButton) findViewById(R.id.mhappyrb);
        Drawable mhappyrbdrawable = res.getDrawable(R.drawable.mhappyswitch_select);
        mhappyrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
        mhappyrb.setCompoundDrawables(null, mhappyrbdrawable, null, null);
        mhappyrb.setOnClickListener(this);
        mreadrb = (RadioButton) findViewById(R.id.mreadrb);
        Drawable mreadrbdrawable = res.getDrawable(R.drawable.mreadswitch_select);
        mreadrbdrawable.setBounds(0, 0, modelcbwh, modelcbwh);
        mreadrb.setCompoundDrawables(null, mreadrbdrawable, null, null);
        mreadrb.setOnClickListener(this);
        twinkledetailly = (LinearLayout) findViewById(R.id.twinkledetailly);
        atmospheredetailly = (LinearLayout) findViewById(R.id.atmospheredetailly);
        modelly = (LinearLayout) findViewById(R.id.modelly);
        twinkleseekbar = (SeekBar) findViewById(R.id.twinkleseekbar);
        // The twinkle rate is sent only when the user lets go of the seek bar.
        twinkleseekbar.setOnSeekBarChangeListener(new DimingSeekbarListener());
    }

    private List<CheckBox> checkboxs;

    /**
     * Returning false lets the colour frame's children go on handling the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Lamp group control only shows or hides its own strip. The other four boxes act as one
     * exclusive set: checking one shows its panel and unchecks the box checked before it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.lampgroupcontrol) {
            if (isChecked) {
                light_detail_hv.setVisibility(View.VISIBLE);
                lampbuttomview.setVisibility(View.GONE);
            } else if (!isChecked) {
                light_detail_hv.setVisibility(View.GONE);
                lampbuttomview.setVisibility(View.VISIBLE);
            }
        } else {
            if (isChecked == true) {
                int thischeckbox = -1;
                switch (buttonView.getId()) {
                    case R.id.twinklecb:
                        lighting = 1;
                        thischeckbox = 0;
                        twinkledetailly.setVisibility(View.VISIBLE);
                        // Checking twinkle sends the stored twinkle rate at once, with no delay,
                        // to each selected device.
                        if ((selectedWifiDevices != null) && selectedWifiDevices.size() > 0) {
                            for (WifiDevices wdv : selectedWifiDevices) {
                                int sessionId = 0;
                                if (SocketModel.getModel(context, wdv.getUid()) == 2) {
                                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                                }
                                byte[] cmd = base2.getRGBControlZCL(wdv.getUid(), sessionId, "010013", -1, -1, -1,
                                        deviceStatus.getMoveHueRate());
                                jnAction.jnControl(JsCmdHead.RESMOVEHUE, cmd, wdv, Constant.rgbControl_action, true, 4);
                                progressbar.setVisibility(View.VISIBLE);
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                    case R.id.atmospherecb:
                        lighting = 2;
                        thischeckbox = 1;
                        atmospheredetailly.setVisibility(View.VISIBLE);
                        // Atmosphere and model are exclusive, so checking one clears the other's
                        // radio choice.
                        atmosphereFlag = true;
                        modelFlag = false;
                        modelrgradioGroup.clearCheck();
                        break;
                    case R.id.modelcb:
                        lighting = 2;
                        thischeckbox = 2;
                        modelly.setVisibility(View.VISIBLE);
                        atmosphereFlag = false;
                        modelFlag = true;
                        atmospherergradioGroup.clearCheck();
                        break;
                    case R.id.rgbgroupcontrol:
                        lighting = 2;
                        thischeckbox = 3;
                        rgb_detail_hv.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                // Only one of the mode check boxes stays checked at a time
                if (lastcheckbox != -1) {
                    // Unchecking the previous box runs this method again with isChecked false.
                    // lastcheckbox still holds the old index at that point, so that call sets it
                    // to -1 and shows the bottom view. The next two lines then record the new box
                    // and hide the bottom view again.
                    checkboxs.get(lastcheckbox).setChecked(false);
                }
                lastcheckbox = thischeckbox;
                rgbbuttomview.setVisibility(View.GONE);
            } else if (isChecked == false) {
                int falsecheckbox = -1;
                switch (buttonView.getId()) {
                    case R.id.twinklecb:
                        falsecheckbox = 0;
                        twinkledetailly.setVisibility(View.GONE);
                        // lighting is already 2 when twinkle is unchecked because another box was
                        // checked, so the restore colour is sent only when twinkle itself is
                        // turned off.
                        if (lighting == 1 && (selectedWifiDevices != null) && selectedWifiDevices.size() > 0) {
                            for (WifiDevices wdv : selectedWifiDevices) {
                                // The default restore colour is h125, s240, l100. The stored day
                                // mode overrides it only when its first three comma-separated
                                // numbers are all positive; for example, "30,200,90,150" sends
                                // h30, s200, l90.
                                int h = 125, s = 240, l = 100;
                                int sessionId = 0;
                                if (SocketModel.getModel(context, wdv.getUid()) == 2) {
                                    sessionId = MicroSmartApplication.getInstance().getSessionId();
                                }
                                YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wdv.getUid(), wa.getU_id());
                                if (yunSet != null) {
                                    if (yunSet.getDaymode() != null && !"".equals(yunSet.getDaymode())) {
                                        String daymode = yunSet.getDaymode();
                                        String[] str = daymode.split(",");
                                        int first = 0, second = 0, third = 0;
                                        if (str != null && str.length > 0) {
                                            first = Integer.parseInt(str[0]);
                                            second = Integer.parseInt(str[1]);
                                            third = Integer.parseInt(str[2]);
                                        }
                                        if (first > 0 && second > 0 && third > 0) {
                                            h = first;
                                            s = second;
                                            l = third;
                                        }
                                    }
                                }
                                byte[] cmd = base2.getRGBControlZCL(wdv.getUid(), sessionId, "010011", h, s, l, -1);
                                jnAction.jnControl(JsCmdHead.RESMOVESHL, cmd, wdv, Constant.rgbControl_action, true, 4);
                                progressbar.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case R.id.atmospherecb:
                        falsecheckbox = 1;
                        atmosphereFlag = false;
                        atmospheredetailly.setVisibility(View.GONE);
                        break;
                    case R.id.modelcb:
                        falsecheckbox = 2;
                        modelly.setVisibility(View.GONE);
                        modelFlag = false;
                        break;
                    case R.id.rgbgroupcontrol:
                        falsecheckbox = 3;
                        rgb_detail_hv.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                // The bottom view comes back only when the box being turned off is the recorded
                // one, which leaves no mode box checked.
                if (falsecheckbox == lastcheckbox) {
                    lastcheckbox = -1;
                    rgbbuttomview.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTitleBtnLeft:
                finish();
                break;
            // A tap on the lamp centre turns the white lamp off (level 0) when it is shown as on.
            // When it is shown as off, it sends the fourth number of the stored day mode, masked
            // to 0 to 255, or 70 when that number is missing or 0.
            case R.id.lampcenterig:
                VibratorUtil virbrator2 = new VibratorUtil();
                virbrator2.setVirbrator(context);
                // lampstate is not flipped here. It changes only when a later status refresh runs
                // initWhiteLampStatus.
                if (lampstate == 1) {
                    if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
                        for (WifiDevices wdv : selectedWifiDevices) {
                            int sessionId = 0;
                            if (SocketModel.getModel(context, wdv.getUid()) == 2) {
                                sessionId = MicroSmartApplication.getInstance().getSessionId();
                            }
                            byte[] cmd = base2.getWhiteLampControlZCL(wdv.getUid(), sessionId, "010001", 0);
                            jnAction.jnControl(JsCmdHead.RESMOVETILEVEL, cmd, wdv, Constant.rgbControl_action, true, 4);
                            progressbar2.setVisibility(View.VISIBLE);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (lampstate == 2) {
                    if ((selectedWifiDevices != null) && selectedWifiDevices.size() > 0) {
                        for (WifiDevices wdv : selectedWifiDevices) {
                            int value = 70;
                            YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wdv.getUid(), wa.getU_id());
                            if (yunSet != null) {
                                if (yunSet.getDaymode() != null && !"".equals(yunSet.getDaymode())) {
                                    String daymode = yunSet.getDaymode();
                                    String[] str = daymode.split(",");
                                    int four = 0;
                                    if (str != null && str.length > 0) {
                                        four = (Integer.parseInt(str[3]) & 0xff);
                                    }
                                    if (four > 0) {
                                        value = four;
                                    }
                                }
                            }
                            if (wifiDevice != null && wdv.getUid().equals(wifiDevice.getUid())) {
                            }
                            int sessionId = 0;
                            if (SocketModel.getModel(context, wdv.getUid()) == 2) {
                                sessionId = MicroSmartApplication.getInstance().getSessionId();
                            }
                            byte[] cmd = base2.getWhiteLampControlZCL(wdv.getUid(), sessionId, "010001", value);
                            jnAction.jnControl(JsCmdHead.RESMOVETILEVEL, cmd, wdv, Constant.rgbControl_action, true, 4);
                            progressbar2.setVisibility(View.VISIBLE);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            // A tap on the colour centre sends light 0 when the panel shows on, which
            // initRgbStatus later draws as off. When the panel shows off, it sends the day-mode
            // colour or the default h125, s240, l100.
            case R.id.centerig:
                VibratorUtil virbrator1 = new VibratorUtil();
                virbrator1.setVirbrator(context);
                if (rgbstate == 1) {
                    if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
                        for (WifiDevices wdv : selectedWifiDevices) {
                            int h = 125, s = 240, l = 0;
                            int sessionId = 0;
                            if (SocketModel.getModel(context, wdv.getUid()) == 2) {
                                sessionId = MicroSmartApplication.getInstance().getSessionId();
                            }
                            byte[] cmd = base2.getRGBControlZCL(wdv.getUid(), sessionId, "010011", h, s, l, -1);
                            jnAction.jnControl(JsCmdHead.RESMOVESHL, cmd, wdv, Constant.rgbControl_action, true, 4);
                            progressbar.setVisibility(View.VISIBLE);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else if (rgbstate == 2) {
                    if (selectedWifiDevices != null && selectedWifiDevices.size() > 0) {
                        for (WifiDevices wdv : selectedWifiDevices) {
                            int sessionId = 0;
                            if (SocketModel.getModel(context, wdv.getUid()) == 2) {
                                sessionId = MicroSmartApplication.getInstance().getSessionId();
                            }
                            int h = 125, s = 240, l = 100;
                            YunSet yunSet = yunSetDao.queryYunSetByUidAndName(wdv.getUid(), wa.getU_id());
                            if (yunSet != null) {
                                if (yunSet.getDaymode() != null && !"".equals(yunSet.getDaymode())) {
                                    String daymode = yunSet.getDaymode();
                                    String[] str = daymode.split(",");
                                    int first = 0, second = 0, third = 0;
                                    if (str != null && str.length > 0) {
                                        first = Integer.parseInt(str[0]);
                                        second = Integer.parseInt(str[1]);
                                        third = Integer.parseInt(str[2]);
                                    }
                                    if (first > 0 && second > 0 && third > 0) {
                                        h = first;
                                        s = second;
                                        l = third;
                                    }
                                }
                            }
                            byte[] cmd = base2.getRGBControlZCL(wdv.getUid(), sessionId, "010011", h, s, l, -1);
                            jnAction.jnControl(JsCmdHead.RESMOVESHL, cmd, wdv, Constant.rgbControl_action, true, 4);
                            progressbar.setVisibility(View.VISIBLE);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            // Each scene button stores its number and restarts an 800 ms delay under code 33, so
            // rapid taps send only the last scene.
            case R.id.rockrb:
                atmosphereIndex = 1;
                if (atmosphere_changeHandler.hasMessages(33)) {
                    atmosphere_changeHandler.removeMessages(33);
                }
                atmosphere_changeHandler.sendEmptyMessageDelayed(33, 800);
                break;
            case R.id.softrb:
                atmosphereIndex = 2;
                if (atmosphere_changeHandler.hasMessages(33)) {
                    atmosphere_changeHandler.removeMessages(33);
                }
                atmosphere_changeHandler.sendEmptyMessageDelayed(33, 800);
                break;
            case R.id.romanticrb:
                atmosphereIndex = 3;
                if (atmosphere_changeHandler.hasMessages(33)) {
                    atmosphere_changeHandler.removeMessages(33);
                }
                atmosphere_changeHandler.sendEmptyMessageDelayed(33, 800);
                break;
            // Each preset button stores a fixed RGB triple and restarts an 800 ms delay under code
            // 34. model_changeHandler converts the triple when the delay ends.
            case R.id.msoftrb:
                red = 240;
                green = 239;
                blue = 219;
                if (model_changeHandler.hasMessages(34)) {
                    model_changeHandler.removeMessages(34);
                }
                model_changeHandler.sendEmptyMessageDelayed(34, 800);
                break;
            case R.id.mromanticrb:
                red = 175;
                green = 117;
                blue = 238;
                if (model_changeHandler.hasMessages(34)) {
                    model_changeHandler.removeMessages(34);
                }
                model_changeHandler.sendEmptyMessageDelayed(34, 800);
                break;
            case R.id.mwarm_sweetrb:
                red = 232;
                green = 216;
                blue = 77;
                if (model_changeHandler.hasMessages(34)) {
                    model_changeHandler.removeMessages(34);
                }
                model_changeHandler.sendEmptyMessageDelayed(34, 800);
                break;
            case R.id.mtranquilityrb:
                red = 41;
                green = 157;
                blue = 242;
                if (model_changeHandler.hasMessages(34)) {
                    model_changeHandler.removeMessages(34);
                }
                model_changeHandler.sendEmptyMessageDelayed(34, 800);
                break;
            case R.id.mfreshrb:
                red = 106;
                green = 223;
                blue = 233;
                if (model_changeHandler.hasMessages(34)) {
                    model_changeHandler.removeMessages(34);
                }
                model_changeHandler.sendEmptyMessageDelayed(34, 800);
                break;
            case R.id.mhappyrb:
                red = 226;
                green = 93;
                blue = 156;
                if (model_changeHandler.hasMessages(34)) {
                    model_changeHandler.removeMessages(34);
                }
                model_changeHandler.sendEmptyMessageDelayed(34, 800);
                break;
            case R.id.mreadrb:
                red = 136;
                green = 216;
                blue = 147;
                if (model_changeHandler.hasMessages(34)) {
                    model_changeHandler.removeMessages(34);
                }
                model_changeHandler.sendEmptyMessageDelayed(34, 800);
                break;
            default:
                break;
        }
    }

    /**
     * Radio choices are handled per button in onClick, so group changes need no action here.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    /**
     * Sends the twinkle rate from the seek bar. It does nothing while the bar moves and sends the
     * final progress once the touch ends.
     */
    public class DimingSeekbarListener implements OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar arg0) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar arg0) {
            // The progress is sent unchanged as the rate argument, the same slot that checking
            // twinkle fills from deviceStatus.
            int progress = arg0.getProgress();
            if ((selectedWifiDevices != null) && selectedWifiDevices.size() > 0) {
                for (WifiDevices wdv : selectedWifiDevices) {
                    int sessionId = 0;
                    if (SocketModel.getModel(context, wdv.getUid()) == 2) {
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    }
                    byte[] cmd = base2.getRGBControlZCL(wdv.getUid(), sessionId, "010013", -1, -1, -1, progress);
                    jnAction.jnControl(JsCmdHead.RESMOVEHUE, cmd, wdv, Constant.rgbControl_action, true, 4);
                    progressbar.setVisibility(View.VISIBLE);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Handles broadcasts on the control action. Flag 255 with event 267 and status 1 for the
     * opened device triggers refresh. Flag 1016 ends a command: it hides both spinners and then
     * sets the error panel from the reply.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int event = intent.getIntExtra("event", -1);
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            if (flag == 255) {
                if (event == 267) {
                    int deviceStatus = intent.getIntExtra("deviceStatus", -1);
                    String deviceId = intent.getStringExtra("uid");
                    if (deviceStatus == 1) {
                        if (deviceId != null && deviceId.equals(wifiDevice.getUid())) {
                            refresh();
                        }
                    }
                }
            } else {
                if (flag == 1016) {
                    progressbar2.setVisibility(View.INVISIBLE);
                    progressbar.setVisibility(View.INVISIBLE);
                    if ((receData != null)) {
                        // Result status byte of the control reply
                        int val = receData[22] & 0xff;
                        if (val == 0) {
                            outline.setVisibility(View.GONE);
                            outlineView.setVisibility(View.VISIBLE);
                        } else if (val == 8) {
                            error_tips.setText(R.string.outline);
                            outline.setVisibility(View.VISIBLE);
                            outlineView.setVisibility(View.GONE);
                        } else if (val == 1) {
                            error_tips.setText(R.string.irCodeSendFail);
                            outline.setVisibility(View.VISIBLE);
                            outlineView.setVisibility(View.GONE);
                        }
                    } else {
                        // With no reply data, events 1001, 1002 and 1010 show the error panel;
                        // other events only hide the spinners.
                        progressbar2.setVisibility(View.INVISIBLE);
                        progressbar.setVisibility(View.INVISIBLE);
                        if (event == 1001) {
                            error_tips.setText(R.string.check_wifi);
                            outline.setVisibility(View.VISIBLE);
                            outlineView.setVisibility(View.GONE);
                        }
                        if (event == 1002) {
                            error_tips.setText(R.string.outline);
                            outline.setVisibility(View.VISIBLE);
                            outlineView.setVisibility(View.GONE);
                        }
                        if (event == 1010) {
                            error_tips.setText(R.string.outline);
                            outline.setVisibility(View.VISIBLE);
                            outlineView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes before adding, so returning to this screen leaves one registration of each listener
     * whether or not the add methods check for duplicates.
     */
    @Override
    protected void onResume() {
        super.onResume();
        wa.setCurrentActivityFlag(268);
        CmdListenerManage.getInstance().removeClListener(this);
        CmdListenerManage.getInstance().removeDataUpdateListener(this);
        CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
        CmdListenerManage.getInstance().removeNetChangeListener(this);
        CmdListenerManage.getInstance().removeDnListener(this);
        CmdListenerManage.getInstance().addClListener(this);
        CmdListenerManage.getInstance().addDataUpdateListener(this);
        CmdListenerManage.getInstance().addYunduoStatusChangeListener(this);
        CmdListenerManage.getInstance().addNetChangeListener(this);
        CmdListenerManage.getInstance().addDnListener(this);
    }

    /**
     * Undoes the registrations made in onResume and initView, and removes this screen from
     * AppManager.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        CmdListenerManage.getInstance().removeClListener(this);
        CmdListenerManage.getInstance().removeDataUpdateListener(this);
        CmdListenerManage.getInstance().removeYunduoStatusChangeListener(this);
        CmdListenerManage.getInstance().removeNetChangeListener(this);
        CmdListenerManage.getInstance().removeDnListener(this);
        BroadcastUtil.unregisterBroadcast(receiver, context);
        AppManager.getAppManager().finishActivity(this);
    }

    /**
     * Reloads the stored status and redraws whichever panel is showing. When nothing is stored, it
     * keeps the old status and does not redraw.
     */
    private void refresh() {
        DeviceNewStatus newStatus = deviceStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), wifiDevice.getUid());
        if (newStatus != null) {
            deviceStatus = newStatus;
            if (currentShow == 1) {
                initRgbStatus();
            } else {
                initWhiteLampStatus();
            }
        }
    }

    /**
     * Status callbacks do not touch views themselves. They post to statusListenHandler so that
     * refresh runs on that handler's thread, not on the caller's.
     */
    @Override
    public void onLoginDevice(String uid, int status) {
        if (uid != null && uid.equals(wifiDevice.getUid())) {
            statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
        }
    }

    @Override
    public void onDeviceNetStatus(String uid, int status) {
        if (uid != null && uid.equals(wifiDevice.getUid())) {
            statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
        }
    }

    /**
     * Only status 1 for the opened device leads to a refresh.
     */
    public void onYunduoDfChangeListener(String mac, byte[] datas, int status) {
        if (status == 1) {
            if (mac != null && mac.equals(wifiDevice.getUid()))
                statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
        }
    }

    @Override
    public void onYunduoStatusChange(String uid, String msg) {
        if (uid != null && uid.equals(wifiDevice.getUid())) {
            statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
        }
    }

    /**
     * Message code that statusListenHandler maps to refresh.
     */
    private static final int statusChangeRefreshWhat = 1;
    private Handler statusListenHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case statusChangeRefreshWhat:
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears every mode choice and unchecks the four exclusive boxes. lastcheckbox is reset first,
     * so the unchecks that follow never match it and the bottom view stays as it was. Unchecking
     * twinkle while lighting is 1 still sends the restore colour.
     */
    private void cleanSelected() {
        atmosphereFlag = false;
        modelFlag = false;
        atmospherergradioGroup.clearCheck();
        modelrgradioGroup.clearCheck();
        lastcheckbox = -1;
        if (twinklecb.isChecked()) {
            twinklecb.setChecked(false);
        }
        if (atmospherecb.isChecked()) {
            atmospherecb.setChecked(false);
        }
        if (modelcb.isChecked()) {
            modelcb.setChecked(false);
        }
        if (rgbgroupcontrol.isChecked()) {
            rgbgroupcontrol.setChecked(false);
        }
    }

    /**
     * Network changes need no action here; device status comes through the other callbacks.
     */
    @Override
    public void onNetChange() {

    }

    /**
     * Data updates for the opened device lead to a refresh, the same as the status callbacks.
     */
    @Override
    public void onDataUpdate(String mac, int type) {
        if (mac != null && mac.equals(wifiDevice.getUid())) {
            statusListenHandler.sendEmptyMessage(statusChangeRefreshWhat);
        }
    }

    /**
     * The atmosphere and model boxes set these flags, and cleanSelected clears them.
     */
    private boolean atmosphereFlag = true;
    private boolean modelFlag = true;
}
