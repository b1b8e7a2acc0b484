/*
 * Sends one binary "df" command to a Wi-Fi device and tracks it until a reply, a resend or a
 * timeout. dfControl stores the device, destination and transaction type in fields. On a
 * background thread it registers a "df" receiver and sends to either the TCP host or the device's
 * UDP address. handleMsg handles resend and timeout messages, and receive parses the reply. Both
 * report to the destination by broadcast and unregister the receiver, and either can start a
 * reconnect through the shared ReconnectAction.
 */
package cc.miterio.bywioi.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cc.miterio.bywioi.bamboo.service.TopWindowService;
import cc.miterio.bywioi.constants.What;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.BroadcastUtil;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

public class DFAction extends BaseAction {
    private static final String TAG = "DFAction";
    private byte[] cmd;
    private Context context;
    private String destination;//业务方向
    private ReconnectAction reconnectAction;
    private boolean isReconnect;
    private String uid;
    private String udpId;
    private int type;//属于哪个事务
    private WifiDevices wifiDevice;
    private int connectType;//事务类型

    private int deviceOffline = 1;

    public DFAction(Context context) {
        this.context = context;
        this.reconnectAction = new ReconnectAction(context, this);
        this.type = this.type;
    }

    /**
     * 下发df控制
     *
     * @param cmd         协议二进制数据
     * @param wifiDevice  控制设备
     * @param destination 业务方向
     * @param isReconnect 是否需要重连
     * @param connectType 事务类型
     */
    public void dfControl(byte[] cmd, WifiDevices wifiDevice, String destination, boolean isReconnect, int connectType) {
        if (isReconnect) {
            reconnectAction = new ReconnectAction(context, this);
        }
        this.cmd = cmd;
        this.destination = destination;
        this.isReconnect = isReconnect;
        this.wifiDevice = wifiDevice;
        // wifiDevice must not be null: its uid and UDP address are read here and later used to
        // pick the route and to reconnect.
        this.uid = wifiDevice.getUid();
        this.udpId = wifiDevice.getUdpIp();
        this.connectType = connectType;
        // With a null cmd the fields are still updated, but nothing is registered or sent.
        if (cmd != null) {
            new Thread() {
                public void run() {
                    unRegisterReceiver(context);
                    registerReceiver(context, "df");
                    String ip = "";
                    int model = 1;
                    // Socket model 2 routes through MinaService.tcpHost and passes model 2 to
                    // sendMsg; any other value uses the device's UDP address with model 1.
                    if (SocketModel.getModel(context, uid) == 2) {
                        ip = MinaService.tcpHost;
                        model = 2;
                    } else {
                        ip = udpId;
                    }
                    // sendMsg gets the "df" tag before the first send. handleMsg checks that same
                    // tag with hasWhat, and receive clears it with removeMsg.
                    sendMsg(DFAction.this.cmd, "df", model);
                    send(DFAction.this.cmd, ip);
                }
            }.start();
        }
    }

    @Override
    public void handleMsg(byte[] cmd, int what) {
        // The route is chosen again on each resend, so a change of socket model between sends
        // takes effect.
        if (what == What.DF_RESEND_WHAT && hasWhat("df")) {//发送出去
            String ip = "";
            if (SocketModel.getModel(context, uid) == 2) {
                ip = MinaService.tcpHost;
            } else {
                ip = udpId;
            }
            send(cmd, ip);
        } else if (what == What.DF_TIMEOUT_WHAT) {//超时

            // Reconnect runs only when dfControl asked for it, but the broadcast and unregister
            // below run on every timeout.
            if (isReconnect && reconnectAction != null) {
                List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
                wifiDevices.add(wifiDevice);
                Log.e("Log", "超时重连 ");
                reconnectAction.reconnect(wifiDevices, "df", connectType);
            }
            BroadcastUtil.sendBroadcast(context, 1014, 1011, destination);
            unRegisterReceiver(context);
        } else if (what == What.LS_RESEND_WHAT && hasWhat("ls")) {
            String ip = udpId;
            send(cmd, ip);
        } else {
            // Any other message ends the transaction like a timeout, but without reconnecting.
            // This includes a resend whose tag is no longer pending.
            BroadcastUtil.sendBroadcast(context, 1014, 1011, destination);
            unRegisterReceiver(context);
        }
    }

    @Override
    public void receive(byte[] buf, int flag, int event) {
        LogUtil.d("DFAction", "receive()-接收到广播");
        Log.e("Log", "接收到广播");
        if (flag == 0xff) {
            if (buf != null) {
                if (buf != null) {
                    String cmd = StringUtil.bytesToString(buf, 2, 4);
                    if ("df".equals(cmd)) {
                        StringUtil.byte2Int2(buf, 25);
                        removeMsg(cmd);
                        // Masking with 0xff gives a value in 0..255, so 0xc8 (200) can match;
                        // without the mask that byte would read as -56.
                        int status = buf[22] & 0xff;
                        BroadcastUtil.sendBroadcast(context, 1011, destination, buf);

                        unRegisterReceiver(context);
                        if (status == 0xc8) {
                            Intent intent = new Intent(context, TopWindowService.class);
                            intent.putExtra("operation", 100);
                            context.startService(intent);
                        }

                        // Only reconnectAction is checked here, not isReconnect, so status 8
                        // reconnects even when dfControl was called with isReconnect false.
                        if (status==8&&reconnectAction!=null){   //设备离线 需要重连 不等超时
                            List<WifiDevices> wifiDevices = new ArrayList<WifiDevices>();
                            wifiDevices.add(wifiDevice);
                            Log.e("Log", "超时重连 ");
                            reconnectAction.reconnect(wifiDevices, "df", connectType);
                        }

                    }
                }
            }
        }
    }

    @Override
    public void mFinish() {
        unRegisterReceiver(context);
    }
}
