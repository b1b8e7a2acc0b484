/*
 * Shows the user's favourite TV channels for the current remote control, and lets a tap send a
 * channel's number to the device as infrared key presses. Favourites come from the local
 * UserDatabase, are sorted by ControlChannelSort and sent to an HTTP endpoint, whose returned
 * items fill the ListView through LikeAdapter. Tapping a row opens ForecastActivity for that
 * channel; the adapter's switch control goes to SwitchChannelListener, which looks up one learned
 * code per digit and schedules the sends on a Handler. Replies to those sends come back as
 * broadcasts to IrTVOrTVBoxLikeControlReceiver, which only reports errors.
 */
package cc.miterio.bywioi.ir.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.core.IrAction;
import cc.miterio.bywioi.ir.adapter.LikeAdapter;
import cc.miterio.bywioi.ir.bo.ContentJson;
import cc.miterio.bywioi.ir.bo.ContentJsonItem;
import cc.miterio.bywioi.ir.bo.ControlChannelSort;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.dao.UserDatabase;
import cc.miterio.bywioi.ir.internet.BaseRequestCallBack;
import cc.miterio.bywioi.ir.internet.HttpRequest;
import cc.miterio.bywioi.ir.util.Helper;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.ToastUtil;
import cc.miterio.bywioi.util.VibratorUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 爱看频道列表
 */
public class LikeFragment extends Fragment implements Handler.Callback {

    // 控制
    private DBUserRemoteControl remoteControl;
    /**
     * Created in dataInit, which runs before the first load; both load and the channel switch use
     * it.
     */
    private UserDatabase userDB;
    private MicroSmartApplication application;
    // 码库列表
    @ViewInject(R.id.like_lv)
    private ListView listView;
    private LikeAdapter adapter;
    /**
     * Cleared and refilled in place, so the instance handed to LikeAdapter is the one that changes
     * between responses.
     */
    private List<ContentJsonItem> contents;
    private View mView;//需要的View

    private ProgressDialog proDialog;// 进度条
    /**
     * Id of the list currently shown; dataInit sets it to 0 so the first getNetWorkData(111,
     * false) is not skipped as a repeat.
     */
    private int nowTypeId;// 当前类型handle

    // 红外联网
    private WifiDevices irWifiDevice;
    private IrAction irAction;
    private IrTVOrTVBoxLikeControlReceiver irTVOrTVBoxLikeControlReceiver;
    private byte[] currentIrAirCtrlCmd;
    private int page = 1;
    private Context context;

    private Dialog dialog;
    private boolean isLikeType = true;
    /**
     * Key-name prefix for digit buttons, chosen from remoteControl.type; a digit is appended to it
     * to form the key looked up in the database. It stays null for other types.
     */
    private String irkeyValue;
    private String uid;
    private WifiDevicesDao wifiDevicesDao;
    private List<DBIrChannelNo> irChannelNos;
    /**
     * Cleared when a response brings no items, which stops the scroll listener from asking for
     * further pages until a new list is started.
     */
    private boolean isMore = true;
    private int nowPosition = 0;
    /**
     * Used only to delay the per-digit sends: handleMessage does nothing, and onDestroy empties
     * the queue so pending sends do not run after the fragment is gone.
     */
    private final Handler handler = new Handler(this);

    /**
     * Stores content under the argument key fragment.
     */
    public static LikeFragment newInstance(String content) {
        LikeFragment localObject = new LikeFragment();
        Bundle localBundle = new Bundle();
        localBundle.putString("fragment", content);
        localObject.setArguments(localBundle);
        return localObject;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstaceState) {

        mView = inflater.inflate(R.layout.fragment_like, null);

        ViewUtils.inject(this, mView);

        application = MicroSmartApplication.getInstance();
        context = getActivity();

        wifiDevicesDao = new WifiDevicesDao(context);

        // 爱看频道数据返回广播注册
        if (irTVOrTVBoxLikeControlReceiver != null) {
            BroadcastUtil.unregisterBroadcast(irTVOrTVBoxLikeControlReceiver, context);
            irTVOrTVBoxLikeControlReceiver = null;
        }
        // A fresh receiver is registered on irTvOrTvBoxLikeCtrlAction, the same action passed with
        // each control command; any earlier receiver is unregistered first so replies are not
        // handled twice.
        irTVOrTVBoxLikeControlReceiver = new IrTVOrTVBoxLikeControlReceiver();
        BroadcastUtil.recBroadcast(irTVOrTVBoxLikeControlReceiver, context, Constant.irTvOrTvBoxLikeCtrlAction);

        irAction = new IrAction(context, 1);
        // 获取控制对象的信息--为了拿到要控制的设备的uid
        remoteControl = application.getNowUsercontrol();
        if (remoteControl != null) {
            // 获取wifi设备UID-当前登录的wifi设备
            uid = remoteControl.e_id;
            // The outlet row is found from the remote's e_id and the logged-in user; it is the
            // target passed to irAction for every digit sent.
            irWifiDevice = wifiDevicesDao.queryOutletByUid(uid, MicroSmartApplication.getInstance().getU_id());

            // 根据控制对象的类型判断键值
            if (remoteControl.type.equals("01")) {
                // Example: with type "01", channel 15 later yields the keys 310101 and 310105.
                irkeyValue = "31010";
            } else if (remoteControl.type.equals("03")) {
                irkeyValue = "31020";
            }
        }

        // 初始化lv界面数据
        dataInit();

        // 111 is the only list id used here; it passes the repeat check because nowTypeId was just
        // reset to 0.
        getNetWorkData(111, false);

        return mView;
    }


    private void dataInit() {

        userDB = new UserDatabase(getActivity());

        contents = new ArrayList<>();
        adapter = null;
        nowTypeId = 0;


        listView.setOnScrollListener(scrollListener);

    }

    @OnItemClick(R.id.like_lv)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row is mapped to its channel record by c1 rather than by position, because
        // irChannelNos is re-sorted on every load.
        DBIrChannelNo irChannelNo = Helper.getDBIrChannelNo(irChannelNos, contents.get(position).c1);

        Intent intent = new Intent(getActivity(), ForecastActivity.class);
        intent.putExtra("channelNo", irChannelNo);
        startActivity(intent);
    }


    private void getNetWorkData(int id, boolean isLoadMore) {


        // Load-more keeps the existing rows and moves to the next page. A fresh request is ignored
        // when its id equals the list already shown; otherwise rows are cleared, paging restarts
        // and isMore is set again.
        if (isLoadMore) {// 需要加载更多

            page++;
            load();
        } else {// 不需要加载更多

            if (nowTypeId == id) {
                return;
            }

            isMore = true;

            contents.clear();
            nowTypeId = id;
            page = 1;
            load();

        }
    }

    private final int minSpeed = 260;

    private void load() {

        // With no current remote control there is nothing to query, so no dialog or request is
        // started.
        if (remoteControl == null) {
            return;
        }
        // The progress dialog is created once and reused by later loads; both callbacks dismiss
        // it.
        if (proDialog == null) proDialog = new ProgressDialog(getActivity());
        proDialog.setMessage(getString(R.string.inProcessOfGetData));
        proDialog.show();

        RequestParams params = new RequestParams("UTF-8");
        isLikeType = true;
        String url = "getLoveChannelCurrPro";
        // Each load re-reads the favourites flagged "1" for this remote and user and re-sorts
        // them, replacing irChannelNos; clicks resolve rows against this latest list.
        irChannelNos = userDB.queryDBIrChannelNoIsLike(MicroSmartApplication.getInstance().getU_id(),
                "1", remoteControl.id + "");
        // 根据频道号排序
        Collections.sort(irChannelNos, new ControlChannelSort());
        // Helper joins the sorted favourites into one loveChannels query value for the
        // getLoveChannelCurrPro endpoint.
        params.addQueryStringParameter("loveChannels", Helper.getLikeChannel(irChannelNos));
        HttpRequest.getInstance().sendRequest(callBack, "http://api.smarthome.example:8888/enterainment/" + url, params);

    }


    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {


        int firstItem = 0;
        int visibleItem = 0;
        int totalCount = 0;


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {


            // A further page is requested only when isLikeType is false, more data is expected,
            // scrolling has stopped and the last row is visible. Example: first 5 + visible 7 =
            // total 12 triggers it.
            if (!isLikeType) {

                if (isMore) {

                    if (scrollState == SCROLL_STATE_IDLE
                            && totalCount > 0
                            && firstItem + visibleItem == totalCount) {

                        getNetWorkData(nowTypeId, true);
                    }

                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // Keeps the latest scroll position for onScrollStateChanged, which gets no item counts
            // of its own.
            this.firstItem = firstVisibleItem;
            this.visibleItem = visibleItemCount;
            this.totalCount = totalItemCount;

        }
    };


    BaseRequestCallBack<ContentJson> callBack = new BaseRequestCallBack<ContentJson>(ContentJson.class) {
        @Override
        public void failureCallBack(String error) {
            proDialog.dismiss();
            ToastUtil.showToast(getActivity(), getString(R.string.loadingDataFail));
        }

        @Override
        public void successCallBack(ContentJson j) {
            proDialog.dismiss();


            // A null body or an empty p list marks the end: a toast is shown and isMore turns
            // false. Otherwise the items are appended after the current rows.
            if (j != null && j.p.size() > 0) {
                contents.addAll(j.p);
            } else {
                ToastUtil.showToast(getActivity(), getString(R.string.noMoreData));
                isMore = false;
            }


            if (contents != null) {
                // The adapter is built on the first successful response, sharing contents and the
                // sorted channel list; later responses only notify it.
                if (adapter == null) {
                    adapter = new LikeAdapter(getActivity(), contents, irChannelNos,
                            new SwitchChannelListener());
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };


    @Override
    public boolean handleMessage(Message msg) {

        return false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        if (irAction != null) {
            irAction = null;
        }

        // The receiver registered in onCreateView is unregistered here with the same context.
        if (irTVOrTVBoxLikeControlReceiver != null) {
            BroadcastUtil.unregisterBroadcast(irTVOrTVBoxLikeControlReceiver, context);
            irTVOrTVBoxLikeControlReceiver = null;
        }
    }


    /**
     * Handles replies to channel-switch commands: frames tagged 'i','c' for this remote's device
     * uid. Command code 0 is silent, 1 reports a send failure and 8 reports the device offline.
     * Any broadcast that is not flag 1005 with data is shown as a connection timeout.
     */
    private class IrTVOrTVBoxLikeControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            int flag = intent.getIntExtra("flag", -1);
            byte[] receData = intent.getByteArrayExtra("receData");

            if (flag == 1005 && receData != null) { // 接收到数据
                // Frames of 22 bytes or fewer lack the command code at offset 22 and are ignored.
                if (receData.length <= 22) {
                    return;
                }
                char clientType1 = (char) (receData[4] & 0xFF);
                char clientType2 = (char) (receData[5] & 0xFF);

                if (clientType1 == 'i' && clientType2 == 'c') { // 远程控制

                    int commandCode = (receData[22] & 0xFF);
                    String uid = StringUtil.bytesToHexString(receData, 6, 12).trim();

                    if (uid != null && !"".equals(uid) && uid.equals(remoteControl.e_id)) {
                        if (commandCode != 0) {

                            if (commandCode == 1) {
                                ToastUtil.showToast(arg0, R.string.irCodeSendFail);// 发送失败
                            } else if (commandCode == 8) {
                                ToastUtil.showToast(arg0, R.string.ir_not_line);// 不在线
                            }
                        }
                    }
                }
            } else {
                ToastUtil.showToast(arg0, R.string.connect_timeout);// 发送超时
            }
        }
    }


    private class SwitchChannelListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Vibration feedback is given only when the remote's isVibrator flag is "1".
            if ("1".equals(remoteControl.isVibrator)) {
                VibratorUtil vibrator = new VibratorUtil();
                vibrator.setVirbrator(getActivity());
            }

            // A remote with no bound device uid cannot be controlled, so the click stops with a
            // binding prompt.
            if (remoteControl.e_id == null
                    || remoteControl.e_id.length() <= 0) {
                ToastUtil.show(context, getString(R.string.no_binding),
                        Toast.LENGTH_SHORT);// 请在控制面板中绑定
                return;
            }
            String tag = (String) v.getTag();

            // The adapter stores the row position as a string tag; it indexes contents, whose c1
            // is then matched to the channel record.
            int position = Integer.valueOf(tag);

            DBIrChannelNo irChannelNo = Helper.getDBIrChannelNo(irChannelNos, contents.get(position).c1);

            String channel_no = irChannelNo.channel_no;

            List<DBIrCode> irCodes = new ArrayList<DBIrCode>();
            List<String> noIrCode = new ArrayList<String>();
            irCodes.clear();
            noIrCode.clear();

            // 根据多位频道号获取红外码

            for (int i = 0; i < channel_no.length(); i++) {
                // Each digit of the channel number becomes one key lookup. A null result is still
                // added to irCodes, but the missing-digit check below returns before anything is
                // sent.
                String irCodeRgb = irkeyValue + channel_no.charAt(i);
                DBIrCode irCodeBv = userDB.queryInfraRed(remoteControl.id
                        + "", irCodeRgb, MicroSmartApplication.getInstance()
                        .getU_id());
                if (irCodeBv == null) {// 根据条件没有查询到信息
                    noIrCode.add(channel_no.charAt(i) + "");
                }
                irCodes.add(irCodeBv);

            }
            // Example: if digits 1 and 5 are both missing, the loop builds "按键1、5、", and cutting
            // at the last "、" gives "按键1、5" for the toast.
            if (noIrCode != null && noIrCode.size() > 0) {

                String numSum = "按键";
                for (int j = 0; j < noIrCode.size(); j++) {
                    numSum += noIrCode.get(j) + "、";
                }
                numSum = numSum.substring(0, numSum.lastIndexOf("、"));
                ToastUtil.show(context, numSum + "未匹配红外码,请转到遥控界面,长按按钮进行学习",
                        Toast.LENGTH_LONG);
                return;
            }

            if (irCodes.size() > 0) {
                for (int i = 0; i < irCodes.size(); i++) {
                    final DBIrCode irCode = irCodes.get(i);
                    // Each digit command goes out 600 ms after the one before, posted to the UI
                    // thread's queue rather than slept on it.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The command is built when the runnable fires, using the session id
                            // current at that moment, the remote's device uid and the learned hex;
                            // replies come back on irTvOrTvBoxLikeCtrlAction.
                            currentIrAirCtrlCmd = CmdUtil.getIrControlCmd(MicroSmartApplication.getInstance().getSessionId(),
                                    uid, irCode.ir_value);
                            irAction.irControl(currentIrAirCtrlCmd, irWifiDevice,
                                    Constant.irTvOrTvBoxLikeCtrlAction, true, 4);
                        }
                    }, i * 600);
                }
            }

        }
    }
}
