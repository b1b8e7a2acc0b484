/*
 * Runs one infrared learning session for the outlet bound to the current remote control. On start
 * it builds a learn command that carries a 20-unit timeout, hands it to IrAction, and then waits
 * for the device's reply as a broadcast. IrAirLReceiver parses each reply frame, checks the
 * learned code's additive checksum and closes the screen. The static studyType picks what happens
 * to the result: mode 1 writes the learned hex into the DBIrCode passed in the intent and saves
 * it, and any other mode returns the hex to the caller through setResult. The receiver is
 * registered in initView and unregistered in onDestroy.
 */
package cc.miterio.bywioi.ir.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.BaseFragmentActivity;
import cc.miterio.bywioi.application.AppManager;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.IrAction;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.PhoneUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 开关红外学习界面
 **/
public class InfraredActivity extends BaseFragmentActivity {

    private Context context;
    @ViewInject(R.id.title_content)
    private TextView txtTitle;
    @ViewInject(R.id.title_more)
    private ImageView titleRight;
    @ViewInject(R.id.infraRedStudyTitle)
    private ViewGroup infraRedStudyTitle;
    @ViewInject(R.id.studycontent)
    private TextView studycontent;
    private static final String TAG = InfraredActivity.class.getSimpleName();
    /**
     * Static, so the mode is whatever value the class holds when initView and the receiver read
     * it, not a per-instance setting. 1 selects the save-to-database path and any other value
     * selects the return-by-result path.
     */
    public static int studyType = 1;
    /**
     * Sent to the device inside the learn command. A timeout is then reported to the receiver
     * either as command code 1 or as event 1006.
     */
    private static int TIME_OUT = 20; // 学习按键超时的时间
    private String ir_remote_id;
    private DBIrCode dbIrCode;
    private UserDatabase userDatabase;
    private IrAirLReceiver irAirLReceiver;
    private static byte[] currentCtrlCmd; // 控制命令
    private IrAction irAction;
    private String irWifiDeviceUid;
    private WifiDevices wifiDevices;
    private MicroSmartApplication application;
    private WifiDevicesDao wifiDevicesDao;
    private String content;
    /**
     * Hex text of the learned frame from offset 23 onward. It is written in onReceive and read
     * later inside the runnable posted to the UI thread, which saves it or returns it.
     */
    private String codeLenCheck;
    private Boolean isTimeOut = false;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        ViewUtils.inject(this);
        context = this;
        userDatabase = new UserDatabase(context);
        wifiDevicesDao = new WifiDevicesDao(context);
        application = MicroSmartApplication.getInstance();
        txtTitle.setText(R.string.infrared_code);
        titleRight.setVisibility(View.INVISIBLE);
        PhoneUtil.setLinearLayoutTitleHeight(this, infraRedStudyTitle, 99, -1);
        Intent intent = getIntent();
        content = intent.getStringExtra("content");

        String str;
        if (studyType == 1) { // 当studyType 等于1 的时候，代表为开关界面过来学习
            // Only mode 1 reads the DBIrCode extra; in other modes dbIrCode stays null, which is
            // why the success path touches it only when studyType is 1.
            dbIrCode = (DBIrCode) intent.getSerializableExtra("dbIrCode");
            str = getString(R.string.learn) + "<font color ='red'>" + content + "</font>" + getString(R.string.states_on)
                    + "<font color ='red'>" + content + "</font>" + getString(R.string.button_);
        } else { // 当studyType 等于2 的时候，代表为请问器学习
            str = getString(R.string.learn) + "<font color ='red'>" + content + "</font>"
                    + getString(R.string.states_on_) + "<font color ='red'>" + content
                    + "</font>" + getString(R.string.button_);
        }
        // The prompt is built as HTML so that the button name from the content extra shows in red,
        // both times it appears.
        Spanned spanned = Html.fromHtml(str);
        studycontent.setText(spanned);
        // 获得开关wifi设备的uid
        irWifiDeviceUid = application.getNowUsercontrol().e_id;

        // The device row is looked up by that uid and the logged-in user's id; if none is found or
        // its uid is empty, no learn command is sent and the screen only reacts to a broadcast or
        // the back key.
        wifiDevices = wifiDevicesDao.queryOutletByUid(irWifiDeviceUid, MicroSmartApplication.getInstance().getU_id());


        irAction = new IrAction(context, 2);
        // Any receiver left from an earlier pass through initView is unregistered first, so two
        // receivers never handle the same reply.
        if (irAirLReceiver != null) {
            BroadcastUtil.unregisterBroadcast(irAirLReceiver, context);
            irAirLReceiver = null;
        }
        irAirLReceiver = new IrAirLReceiver();
        // 红外学习的广播注册
        BroadcastUtil.recBroadcast(irAirLReceiver, context, Constant.ir_air_learnning_action);


        if (wifiDevices != null && wifiDevices.getUid() != null && !"".equals(wifiDevices.getUid())) {
            // 获取开始红外学习的命令
            int sessionId = 0;
            // A session id goes into the command only when SocketModel reports mode 2 for this
            // device; otherwise 0 is sent.
            if (SocketModel.getModel(context, wifiDevices.getUid()) == 2) {
                sessionId = MicroSmartApplication.getInstance().getSessionId();
            }
            currentCtrlCmd = CmdUtil.getIrLearningCmd(sessionId, wifiDevices.getUid(),TIME_OUT);
            // The command is tagged with ir_air_learnning_action, the same action the receiver was
            // registered on, so replies to it arrive in IrAirLReceiver.
            irAction.irLearning(currentCtrlCmd, wifiDevices,Constant.ir_air_learnning_action, true);
        }

    }

    public void studyClick(View view){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (irAirLReceiver != null) {
            BroadcastUtil.unregisterBroadcast(irAirLReceiver, context);
            irAirLReceiver = null;
        }

        dbIrCode = null;
    }

    @OnClick(R.id.title_back)
    public void backClick(View v) {
        // In mode 1, back simply closes; other modes finish through backResulet with an empty
        // irCode, so the caller still receives result code 100.
        if (studyType == 1){
            finish();
        }else {
            backResulet("");
        }
    }

    /**
     * Parses reply frames from the device: bytes 4 and 5 give the reply kind ('l','s' for
     * learning), the device uid is read from offset 6, and byte 22 holds the command code (0 with
     * the learned code, 1 timeout, 2 failure). Frames for any other uid are ignored.
     */
    private class IrAirLReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d(TAG, "接收到广播");
            int flag = intent.getIntExtra("flag", -1);
            int event = intent.getIntExtra("event", -1);
            byte[] receData = intent.getByteArrayExtra("receData");

            if (flag == 1005 && receData != null) { // 接收到数据
                // Frames of 22 bytes or fewer cannot hold the command code at offset 22, so they
                // are dropped before any indexing.
                if (receData.length <= 22) {
                    return;
                }
                char clientType1 = (char) (receData[4] & 0xFF);
                char clientType2 = (char) (receData[5] & 0xFF);

                if (clientType1 == 'l' && clientType2 == 's') { // 红外学习

                    int commandCode = (receData[22] & 0xFF);
                    String uid = StringUtil.bytesToHexString(receData, 6, 12).trim();

                    if (uid != null && !"".equals(uid) && irWifiDeviceUid.equals(uid)) {
                        if (commandCode == 0) { // 接收红外学习状态的起始位置
                            // 获取红外学习的长度
                            int irCodeLenght = receData.length > 23 ? (receData[23] & 0xFF) : 0;
                            // Example: a 30-byte frame with length byte 6 passes because 23 + 6 =
                            // 29 ≤ 30; a length byte of 8 would need 31 bytes and fails.
                            boolean lengthValid = irCodeLenght > 0 && 23 + irCodeLenght <= receData.length;
                            int lenthCheck = 0;
                            if (lengthValid) {
                                // 获取红外学习的值
                                String ircode = StringUtil.bytesToHexString(receData, 23, irCodeLenght - 1).trim();
                                // 计算红外学习的累加和校验值
                                int byteLen = ircode.length() / 2; // 红外码的长度
                                int index = 0;
                                int sun = 0;
                                // Sums the hex string two characters (one byte) at a time. The
                                // range starts at offset 23, so the length byte is part of the
                                // sum. Example: "06A0FF" gives 6 + 160 + 255 = 421, and 421 & 0xFF
                                // = 0xA5.
                                for (int i = 0; i < byteLen; i++) {
                                    String bytes = ircode.substring(index, index + 2);
                                    sun += Integer.parseInt(bytes, 16);
                                    index += 2;
                                }
                                lenthCheck = (sun & 0xFF);
                                codeLenCheck = StringUtil.bytesToHexString(receData, 23, irCodeLenght).trim();
                            }

                            // The last byte of the frame is the expected checksum. It is read as a
                            // signed byte, so both sides are cast to byte before the compare,
                            // which lets 0xA5 match (165 computed, -91 read).
                            int lastDatagram = receData[receData.length - 1];
                            if (lengthValid && (byte) lenthCheck == (byte) lastDatagram) { // 学习成功
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(InfraredActivity.this,getString(R.string.learn_success));
                                        //开关界面发出的请求
                                        if (studyType == 1){
                                            // The stored ir_value is the hex from offset 23, with
                                            // the length byte at its front; isDefine becomes 1 and
                                            // the row is saved under the current user before the
                                            // screen closes.
                                            dbIrCode.ir_value = codeLenCheck;
                                            dbIrCode.isDefine = 1;
                                            dbIrCode.username = MicroSmartApplication.getInstance().getU_id();
                                            userDatabase.saveOrUpdateIrCode(dbIrCode);
                                            finish();
                                        }else{ //请问器发出的请求
                                            backResulet(codeLenCheck);
                                        }
                                    }
                                });
                            } else {// 校验失败
                                LogUtil.d(TAG, "接收到广播");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showToast(InfraredActivity.this,getString(R.string.learn_failure));
                                        if (studyType == 1){
                                            finish();
                                        }else {
                                            backResulet("");
                                        }
                                    }
                                });
                            }
                        }
                        // Codes 0, 1 and 2 are tested one after another without else, but a frame
                        // carries a single code, so at most one branch runs.
                        if (commandCode == 1) { // 学习时间超时
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(InfraredActivity.this,getString(R.string.learn_timeout));
                                    if (studyType == 1){
                                        finish();
                                    }else {
                                        backResulet("");
                                    }
                                }
                            });
                        }
                        if (commandCode == 2) { // 学习失败
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(InfraredActivity.this, getString(R.string.learn_failure));
                                    if (studyType == 1){
                                        finish();
                                    }else {
                                        backResulet("");
                                    }
                                }
                            });
                        }
                    }
                }
            }else if (flag == 1005 && receData == null && event == 1006) {
                // A broadcast with flag 1005, no data and event 1006 is treated as the learning
                // wait running out.
                ToastUtil.showToast(InfraredActivity.this,getString(R.string.learn_timeout));
                if (studyType == 1){
                    finish();
                }else {
                    backResulet("");
                }
            }
        }
    }

    /**
     * Returns the learned hex, or an empty string on timeout, failure or back, under the key
     * irCode with result code 100, then closes.
     */
    private void backResulet(String irCode) {
        Intent intent = new Intent();
        intent.putExtra("irCode",irCode);
        setResult(100,intent);
        finish();
    }

    @Override
    protected int getContentViewID() {
        return R.layout.activity_infrared_study;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here by finishing or returning an empty result, and the event is then
        // still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (studyType == 1){
                finish();
            }else{
                backResulet("");
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
