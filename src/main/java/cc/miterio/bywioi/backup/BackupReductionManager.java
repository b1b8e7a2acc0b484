/*
 * Turns a backup JSON string into in-memory records and restores them for one user through a
 * single BackupDao.backupReduction call. The caller builds the manager with a Context and the user
 * id, calls backupdataReduciton, and then reads the public result field. Each known JSON array
 * becomes a list of WiFi devices, cameras, IR devices, IR codes, TV providers, channels or custom
 * controls. A missing or empty array just leaves its list empty. Every IR-related record is
 * stamped with this manager's u_id rather than any user id in the JSON.
 */
package cc.miterio.bywioi.backup;

import android.content.Context;

import cc.miterio.bywioi.backup.dao.BackupDao;
import cc.miterio.bywioi.ir.bo.DBCustomContrl;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBTvProvider;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.tutk.OCamera;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 *  数据还原主要操作类
 */
public class BackupReductionManager {

    /**
     * Only used to construct the BackupDao that performs the restore.
     */
    private Context context;
    // 相应的u_id
    private String u_id;



    /**
     * Starts at 0 and is set to -1 when parsing throws; otherwise it takes whatever
     * backupReduction returns. It is never reset, so a reused manager keeps the previous outcome
     * when parsing yields no object.
     */
    public int result =0;

    // IR设备进行赋值UUID
    private String uuid;




    /**
     * The u_id given here is written into every IR device, code, TV provider, channel and
     * custom-control record built later, whatever the backup contains.
     */
    public BackupReductionManager(Context context,String u_id) {
        this.context = context;
        this.u_id = u_id;
    }
    /**
     * 数据还原
     *
     * @param jsonStr
     */
    public void backupdataReduciton(String jsonStr) {
        // When parsing throws or returns no object, nothing is written to the database. When it
        // succeeds, all seven lists are handed to the DAO in one call, even if some are empty.
        JSONObject jObject = null;
        try {
             jObject = JSONObject.parseObject(jsonStr);
        } catch (Exception e) {
            result = -1;

        }
        // Only a successfully parsed object gets past this point. A null object here means result
        // already holds -1 or keeps its earlier value.
        if (jObject != null) {
            BackupDao backupDao = new BackupDao(context);

            //Wifi类
            List<WifiDevices> wifiDevicesList = new ArrayList<WifiDevices>();
            // 摄像机
            List<OCamera> cameraList = new ArrayList<OCamera>();
            // 用户IR设备
            List<DBUserRemoteControl> irDeviceList = new ArrayList<DBUserRemoteControl>();
            // IR设备码值
            List<DBIrCode> irCodeList = new ArrayList<DBIrCode>();
            // 电视提供商
            List<DBTvProvider> irTvSupList = new ArrayList<DBTvProvider>();
            // 节目单详情
            List<DBIrChannelNo> irChannelNoList = new ArrayList<DBIrChannelNo>();
            //自定义遥控器按键
            List<DBCustomContrl> irCustomControl = new ArrayList<DBCustomContrl>();



            // (1)wifi设备数据封装
            JSONArray wifiDevicesArray = jObject.getJSONArray("WifiDevices");
            if (wifiDevicesArray != null && wifiDevicesArray.size() > 0) {
                WifiDevices wifiDevices = null;
                // Counts every entry in the array, not only those lacking uNo, so it always equals
                // the entry's position.
                int wifiIndex = 0;
                for(Object json1 : wifiDevicesArray){
                    JSONObject json = (JSONObject) json1;
                     wifiDevices = new WifiDevices();
                    // Device ids are stored upper-cased, so "ab12" from the backup is saved as
                    // "AB12".
                    wifiDevices.setUid(json.getString("uid").toUpperCase());
                    // A missing or empty uNo falls back to the entry's array position. For
                    // example, the third entry without uNo gets 2, while an entry with uNo 7 keeps
                    // 7.
                    if (json.get("uNo") == null || "".equals(json.get("uNo"))) {
                        wifiDevices.setuNo(wifiIndex);
                    }else{
                        wifiDevices.setuNo(json.getIntValue("uNo"));
                    }
                    wifiDevices.setName(json.getString("name"));
                    wifiDevices.setType(json.getString("type"));
                    wifiDevices.setModel(json.getString("model"));
                    wifiDevices.setIcon(json.getIntValue("icon"));
                    wifiDevices.setVersionID(json.getString("versionID"));
                    wifiDevices.setHardwVersion(json.getString("hardwVersion"));
                    wifiDevices.setFirmwareVersion(json.getString("firmwareVersion"));
                    wifiDevices.setNetfirmwareVersion(json.getString("netfirmwareVersion"));
                    wifiDevices.setStaticServerPort(json.getIntValue("staticServerPort"));
                    wifiDevices.setStaticServerIP(json.getString("staticServerIP"));
                    wifiDevices.setDomainServerPort(json.getIntValue("domainServerPort"));
                    wifiDevices.setDomainName(json.getString("domainName"));
                    wifiDevices.setLocalStaticIP(json.getString("localStaticIP"));
                    wifiDevices.setLocalGateway(json.getString("localGateway"));
                    wifiDevices.setLocalNetMask(json.getString("localNetMask"));
                    wifiDevices.setDHCPmode(json.getIntValue("DHCPmode"));
                    wifiDevices.setDiscoverMode(json.getIntValue("discoverMode"));
                    wifiDevices.setTimeZoneSet(json.getIntValue("timeZoneSet"));
                    wifiDevices.setTimeZone(json.getIntValue("timeZone"));
                    wifiDevices.setLocalPassword(json.getString("localPassword"));
                    wifiDevices.setRemotePassword(json.getString("remotePassword"));
                    wifiDevices.setUdpIp(json.getString("udpIp"));
                    wifiDevices.setUdpPort(json.getIntValue("udpPort"));
                    // The timestamp is not restored from the backup; every restored WiFi device
                    // starts with time 0.
                    wifiDevices.setTime(0L);
                    wifiDevices.setStatus(json.getIntValue("status"));
                    wifiDevices.setNewFlag(json.getIntValue("newFlag"));
                    wifiDevices.setCountdownType(json.getIntValue("countdownType"));
                    wifiDevices.setCommand(json.getIntValue("command"));
                    wifiDevices.setSecond(json.getIntValue("second"));
                    wifiDevices.setLightStatus(json.getIntValue("lightStatus"));
                    wifiDevices.setApStatus(json.getIntValue("apStatus"));
                    wifiDevicesList.add(wifiDevices);
                    wifiDevices = null;
                    wifiIndex++;
                }
            }

            // (2)摄像机数据封装
            JSONArray cameraArray = jObject.getJSONArray("camera");
            if (cameraArray != null && cameraArray.size() > 0) {
                OCamera camera = null;
                for(Object json1 : cameraArray){
                    JSONObject json = (JSONObject) json1;
                    camera = new OCamera();
                    camera.setName(json.getString("name"));
                    camera.setDid(json.getString("did"));
                    camera.setUser(json.getString("user"));
                    camera.setPwd(json.getString("pwd"));
                    cameraList.add(camera);
                    camera = null;
                }
            }

            // (3)IR设备数据
            JSONArray irDeviceArray = jObject.getJSONArray("ir_device");
            if (irDeviceArray != null && irDeviceArray.size() > 0) {
                DBUserRemoteControl dbUserRemoteControl = null;
                for(Object json1 : irDeviceArray){
                    JSONObject json = (JSONObject) json1;
                    // Each IR device gets a freshly generated UUID instead of one from the backup.
                    // The uuid field is overwritten on every pass and ends up holding the last
                    // device's value.
                    uuid = UUID.randomUUID().toString();
                    // The JSON id, the upper-cased e_id and the manager's u_id go into the record.
                    // The backup's own user id, if present, is ignored.
                    dbUserRemoteControl = new DBUserRemoteControl(
                            json.getIntValue("id"),
                            json.getString("name"),
                            uuid,
                            json.getString("type"),
                            json.getString("e_id").toUpperCase(), // e_id字段大写保存
                            json.getString("b_id"),
                            json.getString("b_name"),
                            json.getString("t_id"),
                            json.getString("t_name"),
                            u_id,
                            json.getString("isVibrator")
                    );
                    irDeviceList.add(dbUserRemoteControl);
                    dbUserRemoteControl = null;
                }
            }

            // (4)IR设备码值
            JSONArray irCodeArray = jObject.getJSONArray("ir_code");
            if (irCodeArray != null && irCodeArray.size() > 0) {
                DBIrCode dbIrCode = null;
                for(Object json1 : irCodeArray){
                    JSONObject json = (JSONObject) json1;
                    // IR codes keep their ir_device_id from the JSON as is and do not reference
                    // the UUIDs newly generated for IR devices.
                    dbIrCode = new DBIrCode(
                            u_id,
                            json.getString("ir_device_id"),
                            json.getString("ir_no"),
                            json.getString("ir_value"),
                            json.getIntValue("isDefine")
                    );
                    irCodeList.add(dbIrCode);
                    dbIrCode = null;
                }
            }

            // (5)电视提供商
            JSONArray irTvSupArray = jObject.getJSONArray("ir_tv_sup");
            if (irTvSupArray != null && irTvSupArray.size() > 0) {
                DBTvProvider dbTvProvider = null;
                for(Object json1 : irTvSupArray){
                    JSONObject json = (JSONObject) json1;
                    // The leading 0 is used for every provider in place of any id found in the
                    // backup.
                    dbTvProvider =	new DBTvProvider(
                            0,
                            json.getString("ir_device_id"),
                            json.getString("area_id"),
                            json.getString("area_name"),
                            json.getString("sup_id"),
                            json.getString("sup_name"),
                            u_id
                    );
                    irTvSupList.add(dbTvProvider);
                    dbTvProvider = null;
                }
            }

            // (6)节目单列表
            JSONArray irChannelNoArray = jObject.getJSONArray("ir_channel_no");
            if (irChannelNoArray != null && irChannelNoArray.size() > 0) {
                DBIrChannelNo dbIrChannelNo = null;
                // Advances only for channels that lack is_shortcut, so shortcut numbers go to the
                // first six such channels in array order.
                int i = 0;
                for(Object json1 : irChannelNoArray){
                    JSONObject json = (JSONObject) json1;
                    String is_shortcut;
                    // An explicit is_shortcut is kept as is. Otherwise the first six missing ones
                    // get "1" to "6" and later ones get "0". For entries [missing, missing, "3",
                    // missing], the values become "1", "2", "3", "3".
                    if (json.get("is_shortcut") != null) {
                        is_shortcut = json.getString("is_shortcut");
                    }else {
                        if (i < 6) {
                            is_shortcut =  (i+1) + "";
                            i++;
                        }else {
                            is_shortcut = "0";
                        }
                    }

                    int pitch_on;
                    // A present pitch_on is read with getInteger; an absent one becomes 0.
                    if (json.get("pitch_on") != null) {
                        pitch_on = json.getInteger("pitch_on");
                    } else {
                        pitch_on = 0;
                    }

                    dbIrChannelNo = new DBIrChannelNo(
                            json.getString("ir_device_id"),
                            json.getString("channel_id"),
                            json.getString("channel_no"),
                            json.getString("channel_name"),
                            json.getString("channel_img_src"),
                            json.getIntValue("seq_no"),
                            json.getString("is_love"),
                            is_shortcut,
                            pitch_on,
                            u_id
                    );
                    irChannelNoList.add(dbIrChannelNo);
                    dbIrChannelNo = null;
                }
            }

            // (7)自定义遥控信息数据
            JSONArray irCustomControlArray = jObject.getJSONArray("ir_custom_control");
            if (irCustomControlArray != null && irCustomControlArray.size() > 0) {
                DBCustomContrl dbCustomContrl = null;
                for(Object json1 : irCustomControlArray){
                    JSONObject json = (JSONObject) json1;
                    dbCustomContrl =new DBCustomContrl(
                            json.getString("ir_device_id"),
                            json.getString("name"),
                            json.getString("remote"),
                            u_id
                    );
                    irCustomControl.add(dbCustomContrl);
                    dbCustomContrl = null;
                }
            }

            // DB操作
            result = backupDao.backupReduction(
                    u_id,
                    wifiDevicesList,
                    cameraList,
                    irDeviceList,
                    irCodeList,
                    irTvSupList,
                    irChannelNoList,
                    irCustomControl
            );
        }
    }
}
