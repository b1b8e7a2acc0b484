/*
 * Lets the user rename one cloud device: the name is sent to the device first and saved locally
 * only after the device reports success. onCreateView reads uid, finds the stored device,
 * registers MyReceiver under "YunEditNameFragment", and shows a top popup when the device's status
 * in DeviceStatusManage is recorded and is neither 0 nor 1. Pressing done (R.id.right) builds a
 * rename packet with MDBase and hands it to MDAction with the same string; MyReceiver then handles
 * flag 1012 broadcasts by updating the local row, closing the screen and notifying
 * "YunSetFragment". The receiver stays registered until onDestroy.
 */
package cc.miterio.bywioi.yun.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.MDAction;
import cc.miterio.bywioi.core.MDBase;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.io.UnsupportedEncodingException;

public class YunEditNameFragment extends Fragment implements View.OnClickListener {

    private View view;
    private Context context;
    private EditText titlename;                                 //编辑设备名称框
    private int phonewidth;
    private TextView titleleft;
    private MicroSmartApplication application;
    private TextView right;
    private String uid;
    private MDAction mdAction;
    private WifiDevices wifiDevice;
    private WifiDevicesDao wifiDevicesDao;
    /**
     * Name as typed when done was pressed; MyReceiver saves this value, so editing the field again
     * before the reply does not change what gets stored.
     */
    private String outletName;
    /**
     * Registered in onCreateView and unregistered in onDestroy; it is the only path by which a
     * rename result reaches this screen.
     */
    private MyReceiver receiver;
    private TextView ivTitleName;
    private ImageButton ivTitleBtnLeft;
    private ImageButton ivTitleBtnRight;
    private int phoneheight;
    private TextView textLength;
    private ImageView clearButton;
    private View customView;
    private PopupWindow popupwindow;

    public YunEditNameFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        application = MicroSmartApplication.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.editname, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("uid");
        }
        mdAction = new MDAction(context, 1);
        // A receiver left from an earlier view of this same instance is unregistered first, so a
        // recreated view never leaves two receivers handling the same broadcast.
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        receiver = new MyReceiver();
        BroadcastUtil.recBroadcast(receiver, context, "YunEditNameFragment");
        wifiDevicesDao = new WifiDevicesDao(context);
        wifiDevice = wifiDevicesDao.queryOutletByUid(uid, application.getU_id());
        // getViewWandH returns the width at index 0 and the height at index 1.
        phonewidth = PhoneUtil.getViewWandH(getActivity())[0];
        phoneheight = PhoneUtil.getViewWandH(getActivity())[1];

        customView = LayoutInflater.from(context).inflate(R.layout.outline, null);
        // The popup height scales 70 units of a 1136-pixel-high reference screen: on a 1920-pixel
        // screen 1920*70/1136 is 118 after integer division.
        popupwindow = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, phoneheight * 70 / 1136);
        initLayout();
        // A missing status entry, or status 0 or 1, shows no popup; the lookup throws if
        // wifiDevice was not found.
        Integer netStatus = DeviceStatusManage.getDeviceStatus().get(wifiDevice.getUid());
        if (netStatus != null && netStatus.intValue() != 0 && netStatus.intValue() != 1) {
            popupwindow.setFocusable(true);
            // 点击其他地方消失
            popupwindow.showAtLocation(customView, Gravity.TOP, 0, phoneheight * 120 / 1136);
            customView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                    }
                    // Returning false lets the touch continue to child views such as the cancel
                    // button.
                    return false;
                }
            });
            ImageView cancel_upline = (ImageView) customView.findViewById(R.id.cancelout);
            cancel_upline.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (popupwindow != null && popupwindow.isShowing()) {
                        popupwindow.dismiss();
                    }
                }
            });
        }
        return view;
    }

    /**
     * 初始化布局控件
     */
    private void initLayout() {
        clearButton = (ImageView) view.findViewById(R.id.clearButton);
        clearButton.setOnClickListener(this);
        titlename = (EditText) view.findViewById(R.id.titlename);
        titlename.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_NEXT is consumed: it hides the keyboard instead of moving focus;
                // other actions return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                                0);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        // A null or empty stored name falls back to the R.string.newCloud text, which is sent
        // unchanged if the user presses done straight away.
        if (wifiDevice.getName() != null && !wifiDevice.getName().equals("")) {
            titlename.setText(wifiDevice.getName());
        } else {
            titlename.setText(R.string.newCloud);
        }

        right = (TextView) view.findViewById(R.id.right);
        right.setVisibility(View.VISIBLE);
        right.setText(R.string.done);
        right.setOnClickListener(this);

        titleleft = (TextView) view.findViewById(R.id.titleleft);
        titleleft.setVisibility(View.VISIBLE);
        titleleft.setText(R.string.cancel);
        titleleft.setOnClickListener(this);

        ivTitleName = (TextView) view.findViewById(R.id.ivTitleName);
        ivTitleName.setText(R.string.edit_name);
        ivTitleBtnLeft = (ImageButton) view.findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setVisibility(View.GONE);
        ivTitleBtnRight = (ImageButton) view.findViewById(R.id.ivTitleBtnRight);
        ivTitleBtnRight.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right:
                outletName = titlename.getText().toString();
                // The session id stays 0 unless SocketModel reports 2 for this uid, in which case
                // the application's session id goes into the packet.
                int sessionId = 0;
                try {
                    if (SocketModel.getModel(context, wifiDevice.getUid()) == 2) {
                        sessionId = MicroSmartApplication.getInstance().getSessionId();
                    }
                    // 先修改设备硬件的名字的net分析板
                    byte[] buffers = MDBase.getEditDeviceInfoControl(wifiDevice.getUid(), sessionId, outletName);
                    // 复杂控制协议下发
                    mdAction.mdControl(buffers, wifiDevice, "YunEditNameFragment", true);
                } catch (UnsupportedEncodingException e) {
                    // If encoding the name fails nothing is sent, no reply follows, and the screen
                    // stays open with no message to the user.
                    e.printStackTrace();
                }
                break;
            case R.id.titleleft:
                // Cancel discards the typed name; the keyboard is hidden through the decor view's
                // window token, which still exists after popBackStack is called.
                getFragmentManager().popBackStack();
                // 关闭软件盘
                View view = getActivity().getWindow().peekDecorView();
                if (view != null) {
                    InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
            case R.id.clearButton:
                titlename.setText("");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 监听按键
                if (event.getAction() == KeyEvent.ACTION_UP) {
                }
                // Returning false leaves every key, back included, to the default handling.
                return false;
            }
        });
    }

    /**
     * Handles replies to the rename packet; it runs on the context it was registered with, and its
     * context parameter shadows the fragment's field.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获得数据
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");
            int event = intent.getIntExtra("event", -1);
            // Only flag 1012 is handled; broadcasts with any other flag are ignored.
            if (flag == 1012) {
                if (receData != null) {
                    // Byte 22 is read unsigned, so receData must hold at least 23 bytes. Status 0
                    // saves the name, 1 shows a failure, and any other value shows nothing.
                    int Status = receData[22] & 0xff;
                    if (Status == 0) {
                        // Only a return of 0 counts as success; the device already holds the new
                        // name at this point, so a non-zero result leaves the device and the local
                        // row with different names.
                        int info = wifiDevicesDao.updYunDuoName(wifiDevice.getUid(), outletName);
                        if (info == 0) {
                            ToastUtil.showToast(context, R.string.successfullySet);
                            getFragmentManager().popBackStack();
                            // 关闭软件盘
                            View view = getActivity().getWindow().peekDecorView();
                            if (view != null) {
                                InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                            // Tells YunSetFragment, with flag 0, that the stored name changed so
                            // it can show the new one.
                            Intent intent2 = new Intent("YunSetFragment");
                            intent2.putExtra("flag", 0);
                            BroadcastUtil.sendBroadcast(context, intent2);
                        } else {
                            // 本地命名失败
                            ToastUtil.showToast(context, R.string.failSet);
                        }
                    } else if (Status == 1) {
                        // 设备命名失败
                        ToastUtil.showToast(context, R.string.failSet);
                    }
                } else {
                    // Without data, only event 1015 shows a failure; other events are silent.
                    if (event == 1015) {
                        // 设置超时
                        ToastUtil.showToast(context, R.string.failSet);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Replies that arrive after this point are no longer handled, and the field is cleared so
        // nothing unregisters it twice.
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        System.gc();
    }
}
