/*
 * Static handlers turn raw command packets from devices into state changes and listener callbacks.
 * Each handler takes the packet bytes and usually reads a device uid from a fixed header slice. It
 * then reads fixed byte offsets, or a JSON body starting at byte 22, and writes the result either
 * into the maps held by DeviceStatusManage or into DeviceNewStatus rows through DeviceNewStatusDao
 * and DeviceStatusDao. Most handlers then notify the matching listener list from
 * CmdListenerManage. Persisted speaker state follows one pattern: query the row for the current
 * user id and uid, fill a fresh DeviceNewStatus if none exists, then insert or update according to
 * a "0"/"1" flag. The only class state is a single lock-user callback, set through
 * setQueryLockUserCompletedListener and fired only from the play-status branch of dealYunduoJRcmd.
 */
package cc.miterio.bywioi.util;

import android.content.Context;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.core.CmdListenerManage;
import cc.miterio.bywioi.core.DeviceStatusManage;
import cc.miterio.bywioi.core.ICmdListener;
import cc.miterio.bywioi.core.ProgressData;
import cc.miterio.bywioi.core.StartWifidevice;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.yun.bo.DeviceNewStatus;
import cc.miterio.bywioi.yun.dao.DeviceNewStatusDao;
import cc.miterio.bywioi.yun.dao.DeviceStatusDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * All members are static, so the lock-user callback below is shared by every caller in the
 * process.
 */
public class DealCmdUtil {
    /**
     * One callback slot, null until setQueryLockUserCompletedListener is called; each later call
     * replaces the previous listener, and every use below checks for null first.
     */
    private static OnQueryLockUserCompletedListener queryLockUserCompletedListener;

    /**
     * 设备连接成功后 处理 event
     *
     * @param b
     * @param context
     */
    public static void dealQGcmd(byte[] b, Context context) {
        String uid = StringUtil.bytesToHexString(b, 7, 12).trim();
        // Listeners are told only when ProgressData.progressQuery returns a device; a null result
        // drops the event without any callback.
        WifiDevices outlet = ProgressData.progressQuery(context, b);
        if (outlet != null) {
            List<ICmdListener.QGListener> list = CmdListenerManage.getQGlister();
            if (list != null && list.size() > 0) {
                for (ICmdListener.QGListener listener : list) {
                    // Every listener receives the uid and the fixed result code 0; no other code
                    // is produced by this handler.
                    listener.onQueryDevice(uid, 0);
                }
            }
        }
    }

    /**
     * 设备登录成功后
     *
     * @param b
     * @param context
     */
    public static void dealCLcmd(byte[] b, Context context) {
        String deviceid = StringUtil.bytesToHexString(b, 6, 12).trim();
        // Listeners fire only if the login parse did not return -1 and the uid already has an
        // entry in the DeviceStatusManage map, so a device missing from that map is ignored even
        // when its login parses.
        int loginStatus = ProgressData.progressLogin(context, b);
        Integer status = DeviceStatusManage.getDeviceStatus().get(deviceid);
        if (loginStatus != -1 && status != null) {
            List<ICmdListener.CLListener> listener = CmdListenerManage.getCllister();
            if (listener != null && listener.size() > 0) {
                for (ICmdListener.CLListener clListener : listener) {
                    // As in dealQGcmd, the result code passed on is always 0.
                    clListener.onLoginDevice(deviceid, 0);
                }
            }
        }
    }


    /**
     * 接收到插座状态改变的回调
     *
     * @param b
     * @param context
     * @param outletDao
     */
    public static void dealSocketStatuscmd(byte[] b, Context context, WifiDevicesDao outletDao) {
        // The characters read from bytes 2 onward choose the packet kind; only "dc" (switch
        // change) and "sf" (feedback) are decoded. Any other kind skips both branches and reaches
        // the listener loop with uid "" and both statuses -1.
        String cmdType = StringUtil.bytesToString(b, 2, 4);
        String uid = "";
        int status = -1;
        int nightlightStatus=-1;
        if (cmdType.equals("dc")) {// 开关状态改变
            // Exceptions in this branch are caught and ignored. Examples are an index error on a
            // short packet, or a model under three characters failing substring(0, 3). Listeners
            // still run with whatever uid and status were set before the failure.
            try {

                uid = StringUtil.bytesToHexString(b, 6, 12).trim();
                // Only devices stored for the current user id with a non-null, non-empty model are
                // decoded; otherwise status stays -1 but listeners are still called with the uid.
                if (outletDao.queryModelByUid(uid, MicroSmartApplication.getInstance().getU_id()) != null && !"".equals(outletDao.queryModelByUid(uid, MicroSmartApplication.getInstance().getU_id()))) {
                    String model = outletDao.queryModelByUid(uid, MicroSmartApplication.getInstance().getU_id()).trim().substring(0, 3);
                    //排空判断
                    if (model == null || "".equals(model)) {
                        // This return also skips the listener loop, so a device whose model trims
                        // to nothing produces no callback.
                        return;
                    }

                    // The maps returned by DeviceStatusManage are updated in place with put, keyed
                    // by the same uid string sent to listeners.
                    Map<String, Integer> deviceStatus = DeviceStatusManage.getDeviceStatus();
                    Map<String, Integer>  nightlightMap = DeviceStatusManage.getNightStatus();

                    model = model.substring(0, 3);
                    // Only models beginning with OLT, in any case, are decoded. For them byte 23
                    // is the switch state and byte 24 the night-light state, each masked with 0xFF
                    // to give 0..255. Other models keep -1 for both.
                    if ("OLT".equalsIgnoreCase(model)) {
                        status = b[23] & 0xFF;
                        deviceStatus.put(uid, status);
                        nightlightStatus = b[24] & 0xFF;
                        nightlightMap.put(uid, nightlightStatus);
                    }
                }
            } catch (Exception e) {
            }
        } else if (cmdType.equals("sf")) {// 反馈
            // Unlike the dc branch this one has no try block, so a short packet or a lookup
            // failure throws out to the caller.
            uid = StringUtil.bytesToHexString(b, 6, 12).trim();
            String model = "";
            // The empty if-body leaves model as "" when the stored model is null or empty. The
            // return below then ends the method without notifying listeners.
            if (outletDao.queryModelByUid(uid, MicroSmartApplication.getInstance().getU_id()) == null || "".equalsIgnoreCase(outletDao.queryModelByUid(uid, MicroSmartApplication.getInstance().getU_id()))) {
            } else {
                model = outletDao.queryModelByUid(uid, MicroSmartApplication.getInstance().getU_id()).trim();
            }
            //排空判断
            if (model == null || "".equals(model)) {
                return;
            }

            Map<String, Integer> deviceStatus = DeviceStatusManage.getDeviceStatus();
            Map<String, Integer>  nightlightMap = DeviceStatusManage.getNightStatus();

            // substring(0, 3) throws on a model shorter than three characters, and nothing in this
            // branch catches it.
            model = model.substring(0, 3);

            // In feedback packets the switch byte sits one place earlier than in dc packets (22
            // instead of 23). It is read for every model, so a non-OLT device reports its byte 22
            // value to listeners without it being stored.
            status = b[22] & 0xFF;

            if ("OLT".equalsIgnoreCase(model)) {
                // For OLT models the night-light byte is 23 here, against 24 in dc packets.
                nightlightStatus = b[23] & 0xFF;
                deviceStatus.put(uid, status);
                nightlightMap.put(uid, nightlightStatus);
            }
        }
        // Reached for both decoded kinds and for unknown kinds, except where a branch returned
        // early on an empty model.
        List<ICmdListener.SocketStatusChangeListener> listener = CmdListenerManage.getSocketChangelister();
        if (listener != null && listener.size() > 0) {
            for (ICmdListener.SocketStatusChangeListener socketStatusChangeListener : listener) {
                // Example: an OLT dc packet with b[23]=1 and b[24]=0 stores 1 and 0 in the two
                // maps and calls onSocketStatusChange(uid, 1, 0).
                socketStatusChangeListener.onSocketStatusChange(uid, status,nightlightStatus);
            }
        }
    }

    /**
     * 播放模式发生变化
     *
     * @param b
     */
    public static void dealYunduoDfcmd(byte[] b, Context context) {
        try {
            if (b == null) {
                return;
            }
            // A new DAO is built on every call from the given context.
            DeviceStatusDao deviceStatusDao = new DeviceStatusDao(context);
            String uid = StringUtil.bytesToHexString(b, 6, 12).trim();
            // Byte 24 selects the payload layout: 1 is a fixed play-state record, 2 a list-state
            // record with variable-length strings. Any other value stores nothing, but listeners
            // are still notified.
            int devType = b[24] & 0xFF;

            if (devType == 1) {
                //播放状态查询
                String cluSters = StringUtil.bytesToHexString(b, 25, 2).trim();
                int commandIdentifierField = b[27] & 0xFF;
                byte[] playloadArr = new byte[6];
                System.arraycopy(b, 28, playloadArr, 0, 6);
                String playload = "";
                // Payload bytes are appended as signed Java bytes with commas, so 0xFF appears as
                // -1. For example {1,0,0,0,0,-1} becomes "1,0,0,0,0,-1,". The string is never
                // empty after six entries, so the check below always strips the trailing comma.
                for (int k = 0; k < 6; k++) {
                    playload += playloadArr[k] + ",";
                }
                if (!"".equals(playload)) {
                    playload = playload.substring(0, playload.length() - 1);
                }
                int second = StringUtil.byte2Int2(b, 34);
                deviceStatusDao.updYunDuoStatus(MicroSmartApplication.getInstance().getU_id(), uid, cluSters, commandIdentifierField, playload, second);
            }
            if (devType == 2) {
                //列表状态查询；长度从第25字节起算
                int length = b.length;
                // length counts the bytes from offset 25 to the end, and i counts the bytes
                // consumed from offset 25. Comparing them after the name tells whether a link
                // field follows.
                length = length - 25;

                int i = 0;
                //音量
                int volume = StringUtil.byte2Int2(b, 25);
                i += 2;

                //当前种类
                int curSterem = b[27] & 0xFF;
                i += 1;

                //当前序号
                int curOrder = b[28] & 0xFF;
                i += 1;

                //循环模式
                int circulationMode = b[29] & 0xFF;
                i += 1;

                //链接类型
                int linkType = b[30] & 0xFF;
                i += 1;

                //当前名称 UTF-8长度
                int curNameLength = StringUtil.byte2Int2(b, 31);
                i += 2;

                //取得name字节列表
                byte[] nameArr = new byte[curNameLength];
                for (int k = 0; k < nameArr.length; k++) {
                    nameArr[k] = b[(33 + k)];
                }
                i += nameArr.length;
                String curName = StringUtil.bytesToUtf8String(nameArr).trim();
                // Example: a 38-byte packet gives length 13. With a 5-byte name at 33..37, i
                // becomes 8+5=13, so the link is stored as "". A longer packet carries a link
                // length at offset 25+i, followed by that many link bytes.
                if (length == i) {
                    // 链接为空
                    deviceStatusDao.updYunDuoStatus(MicroSmartApplication.getInstance().getU_id(), uid, volume, curSterem, curOrder, circulationMode, linkType, curName, "");
                } else if (length > i) {
                    //链接长度2个字节
                    int linkCount = StringUtil.byte2Int2(b, 25 + i);
                    i += 2;

                    //链接字节数组
                    byte[] linkArr = new byte[linkCount];
                    for (int k = 0; k < linkArr.length; k++) {
                        linkArr[k] = b[(25 + i + k)];
                    }
                    String linkNameArr = StringUtil.bytesToUtf8String(linkArr).trim();
                    deviceStatusDao.updYunDuoStatus(MicroSmartApplication.getInstance().getU_id(), uid, volume, curSterem, curOrder, circulationMode, linkType, curName, linkNameArr);
                }
            }
            // Listeners receive the raw packet and devType so they can read fields not stored
            // here. They are reached for any devType once decoding finished without an exception.
            List<ICmdListener.YunduoDfChangeListener> list = CmdListenerManage.getYunduoDfChangeListener();
            if (list != null && list.size() > 0) {
                for (ICmdListener.YunduoDfChangeListener listener : list) {
                    listener.onYunduoDfChangeListener(uid, b, devType);
                }
            }

        } catch (Exception e) {
            // Any failure is printed and swallowed, and the listener loop above is skipped in that
            // case.
            e.printStackTrace();
        }

    }

    /**
     * 开锁用户变化
     *
     * @param queryLockUserCompletedListener
     */

    public static void setQueryLockUserCompletedListener(OnQueryLockUserCompletedListener queryLockUserCompletedListener) {
        // Overwrites the single static slot; passing null stops the callbacks, since every caller
        // checks for null.
        DealCmdUtil.queryLockUserCompletedListener = queryLockUserCompletedListener;
    }

    /**
     * Only flag 0 is ever sent. It is sent when dealYunduoJRcmd's play-status branch creates a
     * row, or sees a track or path different from the stored one.
     */
    public interface OnQueryLockUserCompletedListener {
        public void queryLockUser(int flag);
    }

    /**
     * 返回订阅设备状态
     *
     * @param b
     */
    public static void dealYunduoJRcmd(byte[] b, Context context) {
        try {
            if (b == null) {
                return;
            }
            String uid = StringUtil.bytesToHexString(b, 6, 12).trim();
            DeviceNewStatusDao deviceNewStatusDao = new DeviceNewStatusDao(context);
            // Nothing is parsed unless a row already exists for this user id and uid. Each branch
            // below queries again and keeps its own insert fallback for a null result.
            DeviceNewStatus dStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), uid);
            if (dStatus != null) {
                // jsonLength is the number of bytes after the 22-byte header, which are taken as
                // UTF-8 JSON text. A 122-byte packet yields 100 bytes of text.
                int jsonLength = b.length - 22;
                String result = StringUtil.bytesToUTF8String(b, jsonLength, 22);
                String string = result;
                // The first top-level key is found as text: braces and quotes are removed, the
                // text is split on commas, and each piece is cut at its first colon. For example
                // {"ResCloudLightStatus":{"LightType":"x"}} gives keys[0] = "ResCloudLightStatus".
                // Only keys[0] is used, so the body must start with its top-level key.
                string = string.replace("}", "");
                string = string.replace("{", "");
                string = string.replace("\"", "");
                String[] strings = string.split(",");
                String keys[] = new String[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    keys[i] = strings[i].split(":")[0];
                }
                // Malformed JSON makes this constructor throw; the outer catch prints it and no
                // listener is told.
                JSONObject data = new JSONObject(result);
                String head = keys[0].trim();
                // Five top-level keys are recognised. Any other head stores nothing but still
                // reaches the listener loop at the end.
                if (head.equals("ResCloudStatus")) {
                    // getString and getInt throw when a key is missing, so a status object lacking
                    // any required field aborts both the update and the listener notification.
                    JSONObject object = data.getJSONObject(head);
                    //更新音箱工作状态监听
                    DeviceNewStatus deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), uid);
                    // statusF records whether the row existed ("1", update) or a new one must be
                    // inserted ("0").
                    String statusF = "1";
                    if (deviceStatus == null) {
                        statusF = "0";
                        deviceStatus = new DeviceNewStatus();
                    }
                    String ListType = object.getString("ListType");
                    String PlayControl = object.getString("PlayControl");
                    String CycleMode = object.getString("CycleMode");
                    String PlayResource = object.getString("PlayResource");
                    String ResourceName = object.getString("ResourceName");
                    String ResourcePath = object.getString("ResourcePath");
                    int VolumeValue = object.getInt("VolumeValue");
                    String LightType = object.getString("LightType");
                    int Hue = object.getInt("Hue");
                    int Saturation = object.getInt("Saturation");
                    int Light = object.getInt("Light");
                    int MoveHueRate = object.getInt("MoveHueRate");
                    int Ambient = object.getInt("Ambient");
                    String ModeOrder = object.getString("ModeOrder");
                    deviceStatus.setListType(ListType);
                    deviceStatus.setPlayControl(PlayControl);
                    deviceStatus.setCycleMode(CycleMode);
                    deviceStatus.setPlayResource(PlayResource);
                    // Album lists carry track number, id and name. Single lists carry only an
                    // optional track id. Other list types leave the stored track fields as they
                    // were.
                    if (ListType.equals("Album")) {
                        int AlbumTrackNo = object.getInt("AlbumTrackNo");
                        int AlbumTrackId = object.getInt("AlbumTrackId");
                        String AlbumTrackName = object.getString("AlbumTrackName");
                        deviceStatus.setAlbumTrackNo(AlbumTrackNo);
                        deviceStatus.setAlbumTrackId(AlbumTrackId);
                        deviceStatus.setAlbumTrackName(AlbumTrackName);
                    } else if (ListType.equals("Single")) {
                        if (object.has("AlbumTrackId")) {
                            int AlbumTrackId = object.getInt("AlbumTrackId");
                            deviceStatus.setAlbumTrackId(AlbumTrackId);
                        }
                    }

                    // Resource name and path go into one of three slots by source. OnlineRadio
                    // fills the radio fields. The three Himalaya sources fill the Himalaya fields,
                    // with play type 1001 for single, 1003 for album and 1002 for anchor. Anything
                    // else fills the music fields. The slots not chosen keep their earlier values.
                    if ("OnlineRadio".equals(PlayResource)) {
                        deviceStatus.setRadioName(ResourceName);
                        deviceStatus.setRadioPath(ResourcePath);
                    } else if ("HimalayaSingle".equals(PlayResource) || "HimalayaAlbum".equals(PlayResource) || "HimalayaAnchor".equals(PlayResource)) {
                        deviceStatus.setHimalayaName(ResourceName);
                        deviceStatus.setHimalayaPath(ResourcePath);
                        if ("HimalayaSingle".equals(PlayResource)) {
                            deviceStatus.setHimalayaPlayType(1001);
                        } else if ("HimalayaAlbum".equals(PlayResource)) {
                            deviceStatus.setHimalayaPlayType(1003);
                        } else if ("HimalayaAnchor".equals(PlayResource)) {
                            deviceStatus.setHimalayaPlayType(1002);
                        }
                    } else {
                        deviceStatus.setMusicName(ResourceName);
                        deviceStatus.setMusicPath(ResourcePath);
                    }
                    deviceStatus.setVolumeValue(VolumeValue);
                    deviceStatus.setLightType(LightType);
                    deviceStatus.setHue(Hue);
                    deviceStatus.setSaturation(Saturation);
                    deviceStatus.setLight(Light);
                    deviceStatus.setMoveHueRate(MoveHueRate);
                    deviceStatus.setAmbient(Ambient);
                    deviceStatus.setModeOrder(ModeOrder);
                    if ("0".equals(statusF)) {
                        deviceNewStatusDao.insDeviceStatus(deviceStatus);
                    } else if ("1".equals(statusF)) {
                        deviceNewStatusDao.updDeviceStatus(deviceStatus);
                    }
                } else if (head.equals("ResCloudPlayStatus")) {
                    // This branch updates playback, volume and progress but leaves light and mode
                    // fields untouched. It also fires the lock-user callback when the row is new
                    // or the playing item changed.
                    JSONObject object = data.getJSONObject(head);
                    //更新音箱工作状态监听
                    DeviceNewStatus deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), uid);
                    String statusF = "1";
                    if (deviceStatus == null) {
                        statusF = "0";
                        deviceStatus = new DeviceNewStatus();
                        if (queryLockUserCompletedListener != null) {
                            queryLockUserCompletedListener.queryLockUser(0);
                        }
                    }
                    String ListType = object.getString("ListType");
                    String PlayControl = object.getString("PlayControl");
                    String CycleMode = object.getString("CycleMode");
                    String PlayResource = object.getString("PlayResource");
                    String ResourceName = object.getString("ResourceName");
                    String ResourcePath = object.getString("ResourcePath");
                    int VolumeValue = object.getInt("VolumeValue");
                    // Missing progress keys default to 0.0 rather than keeping the stored
                    // progress.
                    Double CurrentProgress = 0.0d;
                    Double TotalProgress = 0.0d;
                    if (object.has("CurrentProgress")) {
                        CurrentProgress = object.getDouble("CurrentProgress");
                    }
                    if (object.has("TotalProgress")) {
                        TotalProgress = object.getDouble("TotalProgress");
                    }
                    deviceStatus.setListType(ListType);
                    deviceStatus.setPlayControl(PlayControl);
                    deviceStatus.setCycleMode(CycleMode);
                    deviceStatus.setVolumeValue(VolumeValue);
                    deviceStatus.setPlayResource(PlayResource);
                    deviceStatus.setCurrentProgress(CurrentProgress);
                    deviceStatus.setTotalProgress(TotalProgress);

                    if (ListType.equals("Album")) {
                        int AlbumTrackNo = object.getInt("AlbumTrackNo");
                        int AlbumTrackId = object.getInt("AlbumTrackId");
                        String AlbumTrackName = object.getString("AlbumTrackName");
                        // The comparison runs before the setters below, so it sees the previously
                        // stored name. For example, stored "A" and incoming "B" under
                        // HimalayaAlbum on an existing row fires the callback.
                        if (("HimalayaAlbum".equals(PlayResource) || "HimalayaAnchor".equals(PlayResource)) && "1".equals(statusF)) {
                            if (!AlbumTrackName.equals(deviceStatus.getAlbumTrackName()) && queryLockUserCompletedListener != null) {
                                queryLockUserCompletedListener.queryLockUser(0);
                            }
                        }
                        deviceStatus.setAlbumTrackNo(AlbumTrackNo);
                        deviceStatus.setAlbumTrackId(AlbumTrackId);
                        deviceStatus.setAlbumTrackName(AlbumTrackName);
                    } else if (ListType.equals("Single")) {
                        if (object.has("AlbumTrackId")) {
                            int AlbumTrackId = object.getInt("AlbumTrackId");
                            deviceStatus.setAlbumTrackId(AlbumTrackId);
                        }
                    }
                    if ("OnlineRadio".equals(PlayResource)) {
                        deviceStatus.setRadioName(ResourceName);
                        deviceStatus.setRadioPath(ResourcePath);
                    } else if ("HimalayaSingle".equals(PlayResource) || "HimalayaAlbum".equals(PlayResource) || "HimalayaAnchor".equals(PlayResource)) {
                        if ("HimalayaSingle".equals(PlayResource) && "1".equals(statusF)) {
                            // Compared with the stored Himalaya path before the next lines
                            // overwrite it; only HimalayaSingle on an existing row is checked
                            // here.
                            if (!ResourcePath.equals(deviceStatus.getHimalayaPath()) && queryLockUserCompletedListener != null) {
                                queryLockUserCompletedListener.queryLockUser(0);
                            }
                        }

                        deviceStatus.setHimalayaName(ResourceName);
                        deviceStatus.setHimalayaPath(ResourcePath);
                        if ("HimalayaSingle".equals(PlayResource)) {
                            deviceStatus.setHimalayaPlayType(1001);
                        } else if ("HimalayaAlbum".equals(PlayResource)) {
                            deviceStatus.setHimalayaPlayType(1003);
                        } else if ("HimalayaAnchor".equals(PlayResource)) {
                            deviceStatus.setHimalayaPlayType(1002);
                        }
                    } else {
                        // For plain music, a changed path on an existing row fires the callback; a
                        // new row already fired it when it was created above.
                        if ("1".equals(statusF)) {
                            if (!ResourcePath.equals(deviceStatus.getMusicPath())) {
                                if (queryLockUserCompletedListener != null) {
                                    queryLockUserCompletedListener.queryLockUser(0);
                                }
                            }
                        }
                        deviceStatus.setMusicName(ResourceName);
                        deviceStatus.setMusicPath(ResourcePath);
                    }
                    if ("0".equals(statusF)) {
                        deviceNewStatusDao.insDeviceStatus(deviceStatus);
                    } else if ("1".equals(statusF)) {
                        deviceNewStatusDao.updDeviceStatus(deviceStatus);
                    }
                } else if (head.equals("ResCloudLightStatus")) {
                    // Only the six light fields are read and stored; playback, progress and mode
                    // keep their stored values.
                    JSONObject object = data.getJSONObject(head);
                    //更新音箱工作状态监听
                    DeviceNewStatus deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), uid);
                    String statusF = "1";
                    if (deviceStatus == null) {
                        statusF = "0";
                        deviceStatus = new DeviceNewStatus();
                    }
                    String LightType = object.getString("LightType");
                    int Hue = object.getInt("Hue");
                    int Saturation = object.getInt("Saturation");
                    int Light = object.getInt("Light");
                    int MoveHueRate = object.getInt("MoveHueRate");
                    int Ambient = object.getInt("Ambient");
                    deviceStatus.setLightType(LightType);
                    deviceStatus.setHue(Hue);
                    deviceStatus.setSaturation(Saturation);
                    deviceStatus.setLight(Light);
                    deviceStatus.setMoveHueRate(MoveHueRate);
                    deviceStatus.setAmbient(Ambient);
                    if ("0".equals(statusF)) {
                        deviceNewStatusDao.insDeviceStatus(deviceStatus);
                    } else if ("1".equals(statusF)) {
                        deviceNewStatusDao.updDeviceStatus(deviceStatus);
                    }
                } else if (head.equals("ResCloudModeStatus")) {
                    // Only ModeOrder is read, so a mode packet changes nothing else in the row.
                    JSONObject object = data.getJSONObject(head);
                    //更新音箱工作状态监听
                    DeviceNewStatus deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), uid);
                    String statusF = "1";
                    if (deviceStatus == null) {
                        statusF = "0";
                        deviceStatus = new DeviceNewStatus();
                    }
                    String ModeOrder = object.getString("ModeOrder");
                    deviceStatus.setModeOrder(ModeOrder);
                    if ("0".equals(statusF)) {
                        deviceNewStatusDao.insDeviceStatus(deviceStatus);
                    } else if ("1".equals(statusF)) {
                        deviceNewStatusDao.updDeviceStatus(deviceStatus);
                    }
                } else if (head.equals("ResProgressStatus")) {
                    // Missing CurrentProgress or TotalProgress is stored as 0.0, overwriting any
                    // earlier value.
                    JSONObject object = data.getJSONObject(head);
                    //更新音箱工作状态监听
                    DeviceNewStatus deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), uid);
                    String statusF = "1";
                    if (deviceStatus == null) {
                        statusF = "0";
                        deviceStatus = new DeviceNewStatus();
                    }
                    Double CurrentProgress = 0.0d;
                    Double TotalProgress = 0.0d;
                    if (object.has("CurrentProgress")) {
                        CurrentProgress = object.getDouble("CurrentProgress");
                    }
                    if (object.has("TotalProgress")) {
                        TotalProgress = object.getDouble("TotalProgress");
                    }
                    deviceStatus.setCurrentProgress(CurrentProgress);
                    deviceStatus.setTotalProgress(TotalProgress);
                    if ("0".equals(statusF)) {
                        deviceNewStatusDao.insDeviceStatus(deviceStatus);
                    } else if ("1".equals(statusF)) {
                        deviceNewStatusDao.updDeviceStatus(deviceStatus);
                    }
                }
                // Listeners get the uid and the head key, so they can tell which part of the state
                // changed.
                List<ICmdListener.YunduoStatusChangeListener> listener = CmdListenerManage.getYunduoStatusChangeListener();
                if (listener != null && listener.size() > 0) {
                    for (ICmdListener.YunduoStatusChangeListener yunduoStatusChangeListener : listener) {
                        yunduoStatusChangeListener.onYunduoStatusChange(uid, head);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so no listener hears about a packet that
            // failed to parse.
            e.printStackTrace();
        }
    }

    /**
     * 处理设备入网
     *
     * @param b
     * @param context
     */
    public static void dealDNcmd(byte[] b, Context context) {
        // Byte 18 gives the network state. 0 marks a known device with value 2 in the shared
        // status map and notifies listeners. 1 queues a known device for connection. Other values
        // and unknown uids do nothing.
        String rUid = StringUtil.bytesToHexString(b, 6, 12).trim();// 识别码
        int status = b[18] & 0xFF;
        if (status == 0) {
            WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);
            WifiDevices device = wifiDevicesDao.queryOutletByUid(rUid, MicroSmartApplication.getInstance().getU_id());
            if (device != null) {
                DeviceStatusManage.getDeviceStatus().put(rUid, 2);
                List<ICmdListener.DNListener> datas = CmdListenerManage.getDnlister();
                if (datas != null && datas.size() > 0) {
                    for (ICmdListener.DNListener dnListener : datas) {
                        dnListener.onDeviceNetStatus(rUid, status);
                    }
                }
            }
        } else if (status == 1) {
            WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(context);
            WifiDevices device = wifiDevicesDao.queryOutletByUid(rUid, MicroSmartApplication.getInstance().getU_id());
            // A one-element list is built for addFirstDevice; no listener is notified on this
            // path.
            List<WifiDevices> needConnDevices = new ArrayList<>();
            if (device != null) {
                needConnDevices.add(device);
                StartWifidevice.getInstance().addFirstDevice(needConnDevices);
            }
        }
    }

    /**
     * Stores a full ResCloudStatus snapshot: playback, progress, volume, light and mode. Unlike
     * dealYunduoJRcmd, it creates a row when none exists and notifies no listeners.
     */
    public static void dealYunduoStatuscmd(byte[] b, Context context) {
        try {
            if (b == null) {
                return;
            }
            String uid = StringUtil.bytesToHexString(b, 6, 12).trim();
            int jsonLength = b.length - 22;
            String result = StringUtil.bytesToUTF8String(b, jsonLength, 22);
            String string = result;
            string = string.replace("}", "");
            string = string.replace("{", "");
            string = string.replace("\"", "");
            String[] strings = string.split(",");
            String keys[] = new String[strings.length];
            for (int i = 0; i < strings.length; i++) {
                keys[i] = strings[i].split(":")[0];
            }

            JSONObject data = new JSONObject(result);
            // Read before the head check, so a body without a ResCloudStatus key throws here and
            // is swallowed, without the head being examined.
            JSONObject object = data.getJSONObject("ResCloudStatus");
            String head = keys[0].trim();
            if (head.equals("ResCloudStatus") && object != null) {
                DeviceNewStatusDao deviceNewStatusDao = new DeviceNewStatusDao(context);
                DeviceNewStatus deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), uid);
                String statusF = "1";
                if (deviceStatus == null) {
                    statusF = "0";
                    deviceStatus = new DeviceNewStatus();
                    // A new row gets the uid and the current user id before it is inserted below.
                    deviceStatus.setUid(uid);
                    deviceStatus.setUsername(MicroSmartApplication.getInstance().getU_id());
                }
                String ListType = object.getString("ListType");
                String PlayControl = object.getString("PlayControl");
                String CycleMode = object.getString("CycleMode");
                String PlayResource = object.getString("PlayResource");
                String ResourceName = object.getString("ResourceName");
                String ResourcePath = object.getString("ResourcePath");
                int VolumeValue = object.getInt("VolumeValue");
                String LightType = object.getString("LightType");
                int Hue = object.getInt("Hue");
                int Saturation = object.getInt("Saturation");
                int Light = object.getInt("Light");
                int MoveHueRate = object.getInt("MoveHueRate");
                int Ambient = object.getInt("Ambient");
                String ModeOrder = object.getString("ModeOrder");
                deviceStatus.setListType(ListType);
                deviceStatus.setPlayControl(PlayControl);
                deviceStatus.setCycleMode(CycleMode);
                deviceStatus.setPlayResource(PlayResource);
                deviceStatus.setModeOrder(ModeOrder);
                // Absent progress keys are stored as 0.0.
                Double CurrentProgress = 0.0d;
                Double TotalProgress = 0.0d;
                if (object.has("CurrentProgress")) {
                    CurrentProgress = object.getDouble("CurrentProgress");
                }
                if (object.has("TotalProgress")) {
                    TotalProgress = object.getDouble("TotalProgress");
                }
                deviceStatus.setCurrentProgress(CurrentProgress);
                deviceStatus.setTotalProgress(TotalProgress);
                if (ListType.equals("Album")) {
                    int AlbumTrackNo = object.getInt("AlbumTrackNo");
                    int AlbumTrackId = object.getInt("AlbumTrackId");
                    String AlbumTrackName = object.getString("AlbumTrackName");
                    deviceStatus.setAlbumTrackNo(AlbumTrackNo);
                    deviceStatus.setAlbumTrackId(AlbumTrackId);
                    deviceStatus.setAlbumTrackName(AlbumTrackName);
                } else if (ListType.equals("Single")) {
                    if (object.has("AlbumTrackId")) {
                        int AlbumTrackId = object.getInt("AlbumTrackId");
                        deviceStatus.setAlbumTrackId(AlbumTrackId);
                    }
                }


                if ("OnlineRadio".equals(PlayResource)) {
                    deviceStatus.setRadioName(ResourceName);
                    deviceStatus.setRadioPath(ResourcePath);
                } else if ("HimalayaSingle".equals(PlayResource) || "HimalayaAlbum".equals(PlayResource) || "HimalayaAnchor".equals(PlayResource)) {
                    deviceStatus.setHimalayaName(ResourceName);
                    deviceStatus.setHimalayaPath(ResourcePath);
                    if ("HimalayaSingle".equals(PlayResource)) {
                        deviceStatus.setHimalayaPlayType(1001);
                    } else if ("HimalayaAlbum".equals(PlayResource)) {
                        deviceStatus.setHimalayaPlayType(1003);
                    } else if ("HimalayaAnchor".equals(PlayResource)) {
                        deviceStatus.setHimalayaPlayType(1002);
                    }
                } else {
                    deviceStatus.setMusicName(ResourceName);
                    deviceStatus.setMusicPath(ResourcePath);
                }
                deviceStatus.setVolumeValue(VolumeValue);
                deviceStatus.setLightType(LightType);
                deviceStatus.setHue(Hue);
                deviceStatus.setSaturation(Saturation);
                deviceStatus.setLight(Light);
                deviceStatus.setMoveHueRate(MoveHueRate);
                deviceStatus.setAmbient(Ambient);
                if ("0".equals(statusF)) {
                    deviceNewStatusDao.insDeviceStatus(deviceStatus);
                } else if ("1".equals(statusF)) {
                    deviceNewStatusDao.updDeviceStatus(deviceStatus);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parse and insert-or-update as dealYunduoStatuscmd, but only playback, progress and
     * volume are stored. Light and mode keys are never read, so a body without them still
     * succeeds.
     */
    public static void dealSbxStatuscmd(byte[] b, Context context) {
        try {
            if (b == null) {
                return;
            }
            String uid = StringUtil.bytesToHexString(b, 6, 12).trim();
            int jsonLength = b.length - 22;
            String result = StringUtil.bytesToUTF8String(b, jsonLength, 22);
            String string = result;
            string = string.replace("}", "");
            string = string.replace("{", "");
            string = string.replace("\"", "");
            String[] strings = string.split(",");
            String keys[] = new String[strings.length];
            for (int i = 0; i < strings.length; i++) {
                keys[i] = strings[i].split(":")[0];
            }

            JSONObject data = new JSONObject(result);
            JSONObject object = data.getJSONObject("ResCloudStatus");
            String head = keys[0].trim();
            if (head.equals("ResCloudStatus") && object != null) {
                DeviceNewStatusDao deviceNewStatusDao = new DeviceNewStatusDao(context);
                DeviceNewStatus deviceStatus = deviceNewStatusDao.queryDeviceNewStatus(MicroSmartApplication.getInstance().getU_id(), uid);
                String statusF = "1";
                if (deviceStatus == null) {
                    statusF = "0";
                    deviceStatus = new DeviceNewStatus();
                    // As in dealYunduoStatuscmd, a new row is keyed by uid and current user id
                    // before insertion.
                    deviceStatus.setUid(uid);
                    deviceStatus.setUsername(MicroSmartApplication.getInstance().getU_id());
                }
                String ListType = object.getString("ListType");
                String PlayControl = object.getString("PlayControl");
                String CycleMode = object.getString("CycleMode");
                String PlayResource = object.getString("PlayResource");
                String ResourceName = object.getString("ResourceName");
                String ResourcePath = object.getString("ResourcePath");
                int VolumeValue = object.getInt("VolumeValue");
                deviceStatus.setListType(ListType);
                deviceStatus.setPlayControl(PlayControl);
                deviceStatus.setCycleMode(CycleMode);
                deviceStatus.setPlayResource(PlayResource);
                Double CurrentProgress = 0.0d;
                Double TotalProgress = 0.0d;
                if (object.has("CurrentProgress")) {
                    CurrentProgress = object.getDouble("CurrentProgress");
                }
                if (object.has("TotalProgress")) {
                    TotalProgress = object.getDouble("TotalProgress");
                }
                deviceStatus.setCurrentProgress(CurrentProgress);
                deviceStatus.setTotalProgress(TotalProgress);
                if (ListType.equals("Album")) {
                    int AlbumTrackNo = object.getInt("AlbumTrackNo");
                    int AlbumTrackId = object.getInt("AlbumTrackId");
                    String AlbumTrackName = object.getString("AlbumTrackName");
                    deviceStatus.setAlbumTrackNo(AlbumTrackNo);
                    deviceStatus.setAlbumTrackId(AlbumTrackId);
                    deviceStatus.setAlbumTrackName(AlbumTrackName);
                } else if (ListType.equals("Single")) {
                    if (object.has("AlbumTrackId")) {
                        int AlbumTrackId = object.getInt("AlbumTrackId");
                        deviceStatus.setAlbumTrackId(AlbumTrackId);
                    }
                }
                if ("OnlineRadio".equals(PlayResource)) {
                    deviceStatus.setRadioName(ResourceName);
                    deviceStatus.setRadioPath(ResourcePath);
                } else if ("HimalayaSingle".equals(PlayResource) || "HimalayaAlbum".equals(PlayResource) || "HimalayaAnchor".equals(PlayResource)) {
                    deviceStatus.setHimalayaName(ResourceName);
                    deviceStatus.setHimalayaPath(ResourcePath);
                    if ("HimalayaSingle".equals(PlayResource)) {
                        deviceStatus.setHimalayaPlayType(1001);
                    } else if ("HimalayaAlbum".equals(PlayResource)) {
                        deviceStatus.setHimalayaPlayType(1003);
                    } else if ("HimalayaAnchor".equals(PlayResource)) {
                        deviceStatus.setHimalayaPlayType(1002);
                    }
                } else {
                    deviceStatus.setMusicName(ResourceName);
                    deviceStatus.setMusicPath(ResourcePath);
                }
                deviceStatus.setVolumeValue(VolumeValue);

                // The row is inserted when statusF is "0" and updated when it is "1"; no listener
                // is notified either way.
                if ("0".equals(statusF)) {
                    deviceNewStatusDao.insDeviceStatus(deviceStatus);
                } else if ("1".equals(statusF)) {
                    deviceNewStatusDao.updDeviceStatus(deviceStatus);
                }
            }
        } catch (Exception e) {
            // Failures, including a missing required key, are printed and leave the stored row
            // unchanged.
            e.printStackTrace();
        }
    }
}
