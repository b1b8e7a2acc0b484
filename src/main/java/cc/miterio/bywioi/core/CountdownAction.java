/*
 * Runs one countdown request (set, query or cancel) against a networked outlet identified by the
 * countdown's uid, and reports the result to the broadcast action passed in as destination. start
 * records the request and, off the calling thread, either sends a countdown command directly or,
 * for models whose name begins with SOC, first reads table 4. The outlet's countdown type in that
 * table then decides whether to use the countdown command, a table change, or both in turn.
 * Replies arrive as broadcasts, are parsed on worker threads, update the local countdown and
 * outlet tables, and end in a result intent. Commands are tagged cd or tm on mHandler, whose
 * resend and timeout messages drive retries and a device reconnect; mFinis stops the handler and
 * unregisters the receiver.
 */
package cc.miterio.bywioi.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.CmdUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.TableUtil;
import cc.miterio.bywioi.wifioutlet.bo.Countdown;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.CountdownDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CountdownAction implements ICmdListener.ReconnectListener {
    private static final String TAG = "CountdownAction";
    private Context context;
    private MyReceiver receiver;
    private String destination;
    /**
     * Receives the resend and timeout messages for the cd and tm requests; obj carries the command
     * bytes to resend. Handling moves to a new thread so network sends never run on the handler's
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // mFinis nulls mHandler, so a message that is already being dispatched after shutdown
            // is dropped here.
            if (mHandler != null) {
                final byte[] cmd = (byte[]) msg.obj;
                final int what = msg.what;
                new Thread() {
                    @Override
                    public void run() {
                        handleMsg(cmd, what);
                    }
                }.start();
            }
        }
    };
    private Countdown countdown;
    private WifiDevicesDao outletDao;
    /**
     * Requested operation from the caller: 0 configures, 1 queries, 2 cancels, as the branches in
     * receive treat it.
     */
    private int operation;
    /**
     * 0 selects the countdown command; any other value selects the outlet-table route.
     */
    private int actionType;
    /**
     * Values last written into table 4 by mTmDo, kept so that a successful tm reply can copy the
     * same values into the local outlet row.
     */
    private int tmType;
    private int tmCommand;
    private int tmSecond;
    private ReconnectAction reconnectAction;

    /**
     * Registers one receiver for both the cd_action broadcasts and the "tm" broadcasts, so replies
     * to either command reach receive.
     */
    public CountdownAction(Context context) {
        this.context = context;
        this.outletDao = new WifiDevicesDao(context);
        if (receiver != null) {
            BroadcastUtil.unregisterBroadcast(receiver, context);
            receiver = null;
        }
        receiver = new MyReceiver();
        BroadcastUtil.recBroadcast(receiver, context, Constant.cd_action);
        BroadcastUtil.recBroadcast(receiver, context, "tm");
        readTablesAction = new ReadTablesAction(context);
    }

    /**
     * Stores the request in fields that receive reads later, so each instance handles one request
     * at a time; a second start overwrites the state of the first.
     */
    public void start(Countdown cd, String destination, int operation,
                      int type) {
        this.destination = destination;
        this.operation = operation;
        this.actionType = type;
        this.countdown = cd;
        LogUtil.d(TAG, "start()-countdown=" + countdown);
        MicroSmartApplication.getInstance().setCurrentActivityFlag(11);
        // mDone queries the database and sends on the network, so it runs on its own thread and
        // start returns at once.
        new Thread() {
            @Override
            public void run() {
                mDone();
            }
        }.start();
    }

    private void handleMsg(byte[] cmd, int what) {
        // Reads the handler into a local once, so mFinis nulling the field part way through cannot
        // cause a NullPointerException.
        final Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        if (what == What.CD_RESEND_WHAT) {// 重发请求
            LogUtil.d(TAG, "handleMsg()-重新发送请求");
            // A resend is made only while the cd timeout is still pending on the handler; once it
            // has fired or been removed, the retry is dropped.
            if (handler.hasMessages(What.CD_TIMEOUT_WHAT)) {// 倒计时请求尚未超时
                send(cmd);
            } else {
                LogUtil.e(TAG, "handleMsg()-过了cd超时时间");
            }
        } else if (what == What.CD_TIMEOUT_WHAT) {// 倒计时请求超时，重连设备
            // On a cd timeout the outlet row for this uid is handed to ReconnectAction; its result
            // returns through onDeviceReconnect.
            final List<WifiDevices> outlets = new ArrayList<>();
            WifiDevices outlet = new WifiDevicesDao(context).queryOutletByUid(
                    countdown.getUid(), MicroSmartApplication.getInstance()
                            .getU_id());
            outlets.add(outlet);
            if (reconnectAction == null) {
                // The first ReconnectAction is created inside a Runnable on the handler's thread
                // instead of this worker thread, and later timeouts reuse it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        reconnectAction = new ReconnectAction(context, CountdownAction.this);
                        reconnectAction.reconnect(outlets, Constant.cd_action, 4);
                    }
                });
            } else {
                reconnectAction.reconnect(outlets, Constant.cd_action, 4);
            }
        } else if (what == What.TM_RESEND_WHAT) {
            LogUtil.d(TAG, "handleMsg()-重新发送改表");

            // Same guard for table changes: resend only while the tm timeout is still pending.
            if (handler.hasMessages(What.TM_TIMEOUT_WHAT)) {
                send(cmd);
            } else {
                LogUtil.e(TAG, "handleMsg()-过了cd超时时间");
            }
        }
    }

    /**
     * Handles device replies (buf not null) and read-table results (flag 13 with an event code). A
     * reply is accepted only if its tag is still pending on the handler and its uid matches the
     * current countdown, so late, duplicate or foreign replies are ignored.
     */
    private void receive(byte[] buf, int flag, int event) {
        if (buf != null && mHandler != null) {
            // The command tag is read from offset 2 of the reply and compared with "cd" or "tm".
            String cmd = StringUtil.bytesToString(buf, 2, 4);
            LogUtil.d(TAG,
                    "receive()-cmd=" + cmd + ",mHandler=" + mHandler
                            + ",倒计时是否超时：" + mHandler.hasMessages(What.CD_TIMEOUT_WHAT));
            if ("cd".equals(cmd)
                    && Msg.hasWhat(mHandler, "cd")) {
                // The device uid is taken as hex from offset 6 and trimmed before it is compared
                // with the countdown's uid.
                String retUid = StringUtil.bytesToHexString(buf, 6, 12).trim();
                LogUtil.d(TAG, "receive()-接收到cd结果。retUid[" + retUid + "]");
                if (retUid.equals(countdown.getUid())) {
                    // Removing the pending tag here makes a second copy of the same reply fail the
                    // hasWhat check above.
                    Msg.remove(mHandler, "cd");
                    // Byte 22 is the status and is broadcast as "event"; the command, the time and
                    // the countdown type are added only when it is 0.
                    int status = buf[22] & 0xFF;
                    Intent intent = new Intent(destination);
                    intent.putExtra("flag", 11);
                    intent.putExtra("event", status);
                    if (status == 0) {
                        int command = buf[23] & 0xFF;
                        // The device's second count is reduced by one before it is stored; for
                        // example, a field value of 61 is saved and broadcast as 60.
                        int retSecond = StringUtil.byte2Int2(buf, 24) - 1;
                        int countDoweType = -2;
                        // Only a 27-byte reply carries a countdown type at byte 26; shorter
                        // replies leave it at -2.
                        if (buf.length == 27) {
                            countDoweType = buf[26] & 0xFF;
                        }
                        countdown.setCommand(command);
                        countdown.setSecond(retSecond);
                        // The start time is stored in whole seconds since the epoch, so the
                        // remaining time can be worked out later from second and startTime.
                        countdown.setStartTime(System.currentTimeMillis() / 1000);
                        countdown.setUsername(MicroSmartApplication.getInstance()
                                .getU_id());
                        new CountdownDao(context).updCountdown(countdown);
                        String model = outletDao.queryModelByUid(retUid,
                                MicroSmartApplication.getInstance().getU_id());
                        // Only models whose first three characters are OLT also get the countdown
                        // written into their outlet row.
                        if (model != null && !"".equals(model)
                                && "OLT".equalsIgnoreCase(model.trim().substring(0, 3))) {
                            outletDao.updOutletCountdown(retUid, countDoweType,
                                    command, retSecond, MicroSmartApplication
                                            .getInstance().getU_id());
                        }
                        LogUtil.d(TAG, "receive()-command=" + command + ",second="
                                + retSecond);
                        WifiDevices socket = outletDao.queryOutletByUid(countdown.getUid(), MicroSmartApplication
                                .getInstance().getU_id());
                        // The type reported to the UI is made binary: 0 stays 0, and any other
                        // stored countdown type is sent as 1.
                        if (socket.getCountdownType() == 0) {
                            intent.putExtra("countdown_type", 0);
                        } else {
                            intent.putExtra("countdown_type", 1);
                        }
                        intent.putExtra("command", command);
                        intent.putExtra("time", retSecond);
                    }
                    LogUtil.d(TAG, "receive()-status=" + status);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } else if ("tm".equals(cmd) && Msg.hasWhat(mHandler, "tm")) {// 修改插座表
                String retUid = StringUtil.bytesToHexString(buf, 6, 12).trim();
                LogUtil.d(TAG, "receive()-tm结果[" + retUid + "]");
                if (retUid.equals(countdown.getUid())) {
                    Msg.remove(mHandler, "tm");
                    int status = buf[22] & 0xFF;
                    // On success the local outlet row gets the same values that mTmDo wrote, so
                    // the local table matches the device without a new read.
                    if (status == 0) {
                        LogUtil.i(TAG, "receive()-修改插座表成功");
                        // 更新本地插座表
                        outletDao.updOutletCountdown(countdown.getUid(),
                                tmType, tmCommand,
                                tmSecond, MicroSmartApplication
                                        .getInstance().getU_id());

                        // 下一步操作，根据主界面传递过来的操作操作
                        switch (operation) {

                            // For configure, the table change either cleared an existing countdown
                            // before the countdown command is sent (actionType 0), or was itself
                            // the configuration, in which case success is reported.
                            case 0:
                                LogUtil.d(TAG, "receive()-配置");
                                if (actionType == 0) { // 倒计时
                                    LogUtil.d(TAG, "receive()-使用倒计时接口配置");
                                    mCountdownDo();
                                } else { // 插座表
                                    LogUtil.d(TAG, "receive()-使用表接口配置");
                                    BroadcastUtil.sendBroadcast(context, 0, 11, destination);
                                }
                                break;
                            case 1:
                                LogUtil.d(TAG, "receive()-查询，不需要处理");
                                break;
                            // For cancel, the table countdown was just cleared, and a countdown
                            // command with operation 0, command 255 and second 0 is also sent to
                            // cancel any countdown held by the device.
                            case 2:
                                LogUtil.d(TAG, "receive()-取消倒计时");
                                countdown.setOperation(0);
                                countdown.setCommand(255);
                                countdown.setSecond(0);
                                mCountdownDo();

                                break;

                        }
                    } else {// 如果失败了
                        LogUtil.e(TAG, "receive()-修改插座表失败");
                        BroadcastUtil.sendBroadcast(context, 1, 11, destination);
                    }
                }
            }

        } else if (flag != 258 && flag == 13) {// 读表结果
            switch (event) {
                case 11: // 读表超时
                    LogUtil.e(TAG, "receive()-读表超时");
                    // If the table cannot be read, a query or cancel falls back to the countdown
                    // command, while configure reports the timeout with event 11.
                    switch (operation) {
                        case 0:// 配置，返回超时
                            Intent intent = new Intent(destination);
                            intent.putExtra("flag", 11);
                            intent.putExtra("event", 11);
                            BroadcastUtil.sendBroadcast(context, intent);
                            break;
                        case 1:// 查询，用倒计时接口查询
                            LogUtil.d(TAG, "receive()-查询操作，通过倒计时接口查询");
                            countdown.setOperation(1);
                            mCountdownDo();
                            break;
                        case 2:// 取消倒计时，通过倒计时接口取消
                            LogUtil.d(TAG, "receive()-取消倒计时操作，通过倒计时接口取消");
                            countdown.setOperation(0);
                            countdown.setCommand(255);
                            countdown.setSecond(0);
                            mCountdownDo();
                            break;
                    }
                    break;
                case 255: // 读表完成
                case 253: // 读表完成
                    LogUtil.d(TAG, "receive()-读取完插座表");
                    // The outlet row now holds the freshly read table 4, so its countdown type
                    // shows whether a table-based countdown exists on the device.
                    WifiDevices socket = new WifiDevicesDao(context).queryOutletByUid(countdown.getUid(), MicroSmartApplication.getInstance()
                            .getU_id());
                    int countdownType = socket.getCountdownType();
                    switch (operation) {
                        case 0:// 配置
                            /**
                             * 如果插座里面存在倒计时，且传过来的时间操作，先取消倒计时将时间位0
                             */
                            LogUtil.d(TAG, "receive()-配置，如果插座里面存在倒计时，则发送改表请求把倒计时去掉，去掉后再配置倒计时");
                            // With no table countdown, actionType chooses the route: 0 sends the
                            // countdown command, and any other value writes actionType, command
                            // and second into the table.
                            if (countdownType == 0) {
                                LogUtil.d(TAG, "receive()-插座表显示无倒计时");
                                if (actionType == 0) {
                                    LogUtil.d(TAG, "receive()-使用倒计时接口设置倒计时");
                                    mCountdownDo();
                                } else {
                                    LogUtil.d(TAG, "receive()-插座表-触发型倒计时");
                                    mTmDo(actionType, countdown.getCommand(),
                                            countdown.getSecond());
                                }
                            } else {
                                // If a table countdown already exists, actionType 0 first clears
                                // it with mTmDo(0, -1, 0), and the tm success branch then sends
                                // the countdown command; otherwise the table entry is overwritten
                                // with type 1.
                                if (actionType == 0) {
                                    LogUtil.d(TAG, "receive()-原来已存在倒计时，用户选择的是创建后选项，需要把插座表的倒计时修改为0并调用倒计时接口设置倒计时");
                                    mTmDo(0, -1, 0);
                                } else {
                                    LogUtil.d(TAG, "receive()-原来已存在倒计时，用户选择的是开启后选择，只需要修改插座表");
                                    mTmDo(1, countdown.getCommand(),
                                            countdown.getSecond());
                                }
                            }
                            break;
                        case 1:// 查询
                            /**
                             * 如果 插座里面存在倒计时，则不再需要发送倒计时接口；
                             * 如果不存在则需要发送倒计时接口查看是否存在倒计时
                             */
                            LogUtil.d(TAG, "receive()-查询,如果插座里面存在倒计时，则不再需要发送倒计时接口；如果不存在则需要发送倒计时接口查看是否存在倒计时");
                            // A table countdown answers the query straight from the local row,
                            // with countdown_type 1 and no command sent to the device.
                            if (countdownType == 0) {
                                LogUtil.d(TAG, "receive()-插座表无倒计时，通过倒计时接口查询");
                                mCountdownDo();
                            } else {
                                LogUtil.d(TAG, "receive()-插座表有倒计时，查询到倒计时。");
                                Intent intent = new Intent(destination);
                                intent.putExtra("flag", 11);
                                intent.putExtra("event", 0);
                                intent.putExtra("time", socket.getSecond());
                                intent.putExtra("command", socket.getCommand());
                                intent.putExtra("countdown_type", 1);
                                BroadcastUtil.sendBroadcast(context, intent);
                            }
                            break;
                        case 2:// 取消
                            /**
                             * 如果插座里面存在倒计时,则直接通过改表取消；
                             * 否则通过倒计时接口取消
                             */
                            LogUtil.d(TAG, "receive()-取消，如果插座里面存在倒计时,则直接通过改表取消；否则通过倒计时接口取消");
                            // Cancel clears the table entry when one exists; otherwise it sends
                            // the countdown command with operation 0, command 255 and second 0.
                            if (countdownType == 0) {
                                LogUtil.d(TAG, "receive()-插座表无倒计时，通过倒计时接口取消倒计时");
                                countdown.setOperation(0);
                                countdown.setCommand(255);
                                countdown.setSecond(0);
                                mCountdownDo();
                            } else {
                                LogUtil.d(TAG, "receive()-插座表有倒计时，通过修改插座表取消倒计时");
                                mTmDo(0, -1, 0);
                            }
                            break;
                    }

                    break;
                default:

                    break;
            }

        }
    }

    private ReadTablesAction readTablesAction;

    /**
     * Sends on a new thread each time. The target is the IP mapped from the uid, or the shared TCP
     * host when the outlet's socket model is 2. A nonzero result gets one more attempt after 50
     * ms, and the second result is not checked.
     */
    private void send(byte[] cmd) {
        new Thread() {
            @Override
            public void run() {
                String ip = MinaService.outletUidToIpMap.get(countdown
                        .getUid());
                if (SocketModel.getModel(context, countdown.getUid()) == 2) {
                    ip = MinaService.tcpHost;
                }
                int sendRet = MinaService.send(cmd, ip);
                if (sendRet != 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MinaService.send(cmd, ip);
                }
            }
        }.start();
    }

    private void mDone() {
        // 如果是触发型倒计时，发送读表请求，如果是小夜灯，直接发送请求
        String uid = countdown.getUid();
        String model = outletDao.queryModelByUid(uid, MicroSmartApplication
                .getInstance().getU_id());

        // Nothing is sent when the model is null or empty. SOC models read the table first, and
        // every other model goes straight to the countdown command.
        if (model != null && !"".equals(model)) {
            model = model.trim().substring(0, 3);
            if ("SOC".equalsIgnoreCase(model)) {
                mReadTable();
            } else {
                mCountdownDo();
            }
        }
    }

    private void mReadTable() {
        // Only table 4 is read; the result comes back as a flag 13 broadcast on cd_action and is
        // handled in receive.
        int[] tableNos = {4};
        readTablesAction.read(tableNos, countdown.getUid(), Constant.cd_action);
    }

    /**
     * The countdown fields and actionType are built into one command. It is tagged cd on the
     * handler before it is sent, so a fast reply still finds the tag pending, and nothing is sent
     * if the builder returns null.
     */
    private void mCountdownDo() {
        byte[] cmd = CmdUtil.getCoutdownCmd(countdown.getUid(), countdown
                .getOperation(), countdown.getCommand(), countdown
                .getSecond(), MicroSmartApplication.getInstance()
                .getSessionId(), actionType);
        if (cmd != null) {
            Msg.send(mHandler, "cd", cmd, SocketModel.getModel(context, countdown.getUid()));
            send(cmd);
        }
    }

    /**
     * 插座表操作
     */
    private void mTmDo(int cmd_cd, int command, int second) {
        // The outlet row is changed only in memory to build the table-4 change command. The local
        // table is updated later, in receive, once the device reports success.
        try {
            WifiDevices socket = outletDao.queryOutletByUid(countdown
                    .getUid(), MicroSmartApplication.getInstance()
                    .getU_id());
            socket.setCountdownType(cmd_cd);
            socket.setCommand(command);
            socket.setSecond(second);
            tmType = cmd_cd;
            tmCommand = command;
            tmSecond = second;
            byte[] cmd = new TableManager().getModifyTableCmd(1, socket,
                    TableUtil.getTableNameByTableNo(4));
            // Tagged tm before sending, for the same reason as the cd command in mCountdownDo.
            Msg.send(mHandler, "tm", cmd, SocketModel.getModel(context, countdown.getUid()));
            send(cmd);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every pending message and nulls the handler, so resends, timeouts and later replies
     * are all ignored. The receiver and the reconnect listeners are released, and the instance is
     * not meant to be started again afterwards.
     */
    public void mFinis() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        BroadcastUtil.unregisterBroadcast(receiver, context);
        receiver = null;
        CmdListenerManage.getInstance().removeClListener(reconnectAction);
        CmdListenerManage.getInstance().removeQgListener(reconnectAction);
    }

    /**
     * Copies the reply bytes and the flag and event extras, then parses them on a new thread, so
     * onReceive returns quickly.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final byte[] buf = intent.getByteArrayExtra("receData");
            final int flag = intent.getIntExtra("flag", -1);
            final int event = intent.getIntExtra("event", -1);
            LogUtil.d(TAG, "onReceive()-接收到广播flag=" + flag + ",event=" + event
                    + ",buf=" + buf);
            new Thread() {
                @Override
                public void run() {
                    receive(buf, flag, event);
                }
            }.start();
        }
    }

    /**
     * 设备重连结果回调
     */
    public void onDeviceReconnect(String des, int event) {
        // Only reconnects started for cd_action are handled. 1000 needs no action, 1002 reports
        // code 8 to destination, and 1001 or any other event reports 255.
        if (Constant.cd_action.equals(des)) {
            LogUtil.i(TAG, "receive()-返回重连结果event=" + event);
            if (event == 1000) {// 重连成功，无需处理
            } else if (event == 1001) {
                BroadcastUtil.sendBroadcast(context, 255, 11, destination);
            } else if (event == 1002) {
                BroadcastUtil.sendBroadcast(context, 8, 11, destination);
            } else {
                BroadcastUtil.sendBroadcast(context, 255, 11, destination);
            }
        }
    }
}
