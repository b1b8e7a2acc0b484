/*
 * Gathers everything stored locally for one user id through BackupDao and packs it into a single
 * JSON object for backup. backupdataOper runs seven queries: WiFi devices, cameras, remote
 * controls, their IR codes, TV providers, channel numbers and custom control keys. It builds a
 * readable remark that counts each kind, then turns every non-empty list into its own array under
 * data. The result has the shape {remark, data}; when the user has nothing stored, data is an
 * empty object and remark is an empty string.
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

import java.util.List;

public class BackupManager {
	private Context context;
	private String u_id;
	
	
	
	/**
	 * u_id is handed unchanged to each BackupDao query; no check for null or empty is made here.
	 */
	public BackupManager(Context context, String u_id) {
		this.context = context;
		this.u_id = u_id;
	}

	public JSONObject backupdataOper(){
		// A new BackupDao is made on each call, and all seven lists are read before any JSON is
		// built, so the counts in remark and the array lengths in data come from the same reads.
		BackupDao backupDao = new BackupDao(context);
		JSONObject json = new JSONObject();
		String remark = "";
		List<WifiDevices> wifiDevicesList = backupDao.queryAllWifiDevices(u_id);
		List<OCamera> cameraList = backupDao.queryAllCamera(u_id);
		List<DBUserRemoteControl> ir_deviceList = backupDao.queryAllRemoteControl(u_id);
		List<DBIrCode> ir_codeList = backupDao.queryAllDBIrCode(u_id);
		List<DBTvProvider> ir_tv_supList = backupDao.queryTvProvider(u_id);
		List<DBIrChannelNo> ir_channel_noList = backupDao.queryDBIrChannelNo(u_id);
		List<DBCustomContrl> ir_custom_contrlList = backupDao.queryAllIrDefinedByControl(u_id);
		// Becomes true as soon as any of the seven lists is non-empty; it only decides whether the
		// remark is kept.
		boolean hasData = false;
		if(wifiDevicesList != null && wifiDevicesList.size() > 0){
			hasData = true;
			// Each category appends label(count) and two spaces, all seven in fixed order, with a
			// null list counted as 0. Example: 3 WiFi devices and 1 camera and nothing else gives
			// "...设备(3)  摄像头(1)  用户遥控器(0)  ..." through to the custom keys.
			remark += "插座、云遥控（硬件）设备("+wifiDevicesList.size()+")  ";
		}else{
			remark += "插座、云遥控（硬件）设备(0)  ";
		}
		if(cameraList != null && cameraList.size() > 0){
			hasData = true;
			remark += "摄像头("+cameraList.size()+")  ";
		}else{
			remark += "摄像头(0)  ";
		}
		if(ir_deviceList != null && ir_deviceList.size() > 0){
			hasData = true;
			remark += "用户遥控器("+ir_deviceList.size()+")  ";
		}else{
			remark += "用户遥控器(0)  ";
		}
		if(ir_codeList != null && ir_codeList.size() > 0){
			hasData = true;
			remark += "遥控器对应的红外码("+ir_codeList.size()+")  ";
		}else{
			remark += "遥控器对应的红外码(0)  ";
		}
		if(ir_tv_supList != null && ir_tv_supList.size() > 0){
			hasData = true;
			remark += "供应商("+ir_tv_supList.size()+")  ";
		}else{
			remark += "供应商(0)  ";
		}
		if(ir_channel_noList != null && ir_channel_noList.size() > 0){
			hasData = true;
			remark += "遥控器对应的频道("+ir_channel_noList.size()+")  ";
		}else{
			remark += "遥控器对应的频道(0)  ";
		}
		if(ir_custom_contrlList != null && ir_custom_contrlList.size() > 0){
			hasData = true;
			remark += "自定义遥控器对应的按键("+ir_custom_contrlList.size()+")  ";
		}else{
			remark += "自定义遥控器对应的按键(0)  ";
		}
		if(!hasData){
			// With all seven lists empty, the zero counts are dropped and an empty remark marks a
			// backup with no content.
			remark = "";
		}
		// The data object gets a key only for a non-empty list; an empty or null category is left
		// out instead of written as an empty array.
		JSONObject jObject = new JSONObject();
			if(wifiDevicesList != null && wifiDevicesList.size() > 0){
				JSONArray wifiDevicesArray = new JSONArray();
				for(WifiDevices wifiDevices : wifiDevicesList){
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("uid", wifiDevices.getUid());
					jsonObj.put("uNo", wifiDevices.getuNo());
					jsonObj.put("name", wifiDevices.getName());
					jsonObj.put("type", wifiDevices.getType());
					jsonObj.put("model", wifiDevices.getModel());
					jsonObj.put("icon", wifiDevices.getIcon());
					jsonObj.put("versionID", wifiDevices.getVersionID());
					jsonObj.put("hardwVersion", wifiDevices.getHardwVersion());
					jsonObj.put("firmwareVersion", wifiDevices.getFirmwareVersion());
					jsonObj.put("netfirmwareVersion", wifiDevices.getNetfirmwareVersion());
					jsonObj.put("staticServerPort", wifiDevices.getStaticServerPort());
					jsonObj.put("staticServerIP", wifiDevices.getStaticServerIP());
					jsonObj.put("domainServerPort", wifiDevices.getDomainServerPort());
					// domainName is written as a fixed value rather than read from the device
					// record.
					jsonObj.put("domainName", "msgw.example");
					jsonObj.put("localStaticIP", wifiDevices.getLocalStaticIP());
					jsonObj.put("localGateway", wifiDevices.getLocalGateway());
					jsonObj.put("localNetMask", wifiDevices.getLocalNetMask());
					jsonObj.put("DHCPmode", wifiDevices.getDHCPmode());
					jsonObj.put("discoverMode", wifiDevices.getDiscoverMode());
					jsonObj.put("timeZoneSet", wifiDevices.getTimeZoneSet());
					jsonObj.put("timeZone", wifiDevices.getTimeZone());
					jsonObj.put("localPassword", wifiDevices.getLocalPassword());
					jsonObj.put("remotePassword", wifiDevices.getRemotePassword());
					jsonObj.put("udpIp", wifiDevices.getUdpIp());
					jsonObj.put("udpPort", wifiDevices.getUdpPort());
					jsonObj.put("time", wifiDevices.getTime());
					jsonObj.put("status", wifiDevices.getStatus());
					jsonObj.put("newFlag", wifiDevices.getNewFlag());
					jsonObj.put("countdownType", wifiDevices.getCountdownType());
					jsonObj.put("command", wifiDevices.getCommand());
					jsonObj.put("second", wifiDevices.getSecond());
					jsonObj.put("lightStatus", wifiDevices.getLightStatus());
					jsonObj.put("apStatus", wifiDevices.getApStatus());
					wifiDevicesArray.add(jsonObj);
				}
				// Section keys mix styles (WifiDevices, camera, ir_device, ir_code, ir_tv_sup,
				// ir_channel_no, ir_custom_control), so anything reading this JSON must use these
				// exact names.
				jObject.put("WifiDevices", wifiDevicesArray);
			}
			if(cameraList != null && cameraList.size() > 0){
				JSONArray cameraArray = new JSONArray();
				for(OCamera camera : cameraList){
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("name", camera.getName());
					jsonObj.put("did", camera.getDid());
					jsonObj.put("user", camera.getUser());
					jsonObj.put("pwd", camera.getPwd());
					cameraArray.add(jsonObj);
				}
				jObject.put("camera", cameraArray);
			}
			if(ir_deviceList != null && ir_deviceList.size() > 0){
				JSONArray ir_deviceArray = new JSONArray();
				for(DBUserRemoteControl dbUserRemoteControl : ir_deviceList){
					JSONObject jsonObj = new JSONObject();
					// Remote-control records expose public fields read directly; their id is
					// written next to the ir_device_id fields that the other IR sections carry.
					jsonObj.put("id", dbUserRemoteControl.id);
					jsonObj.put("b_id", dbUserRemoteControl.b_id);
					jsonObj.put("b_name", dbUserRemoteControl.b_name);
					jsonObj.put("e_id", dbUserRemoteControl.e_id);
					jsonObj.put("name", dbUserRemoteControl.name);
					jsonObj.put("t_id", dbUserRemoteControl.t_id);
					jsonObj.put("t_name", dbUserRemoteControl.t_name);
					jsonObj.put("type", dbUserRemoteControl.type);
					jsonObj.put("isVibrator", dbUserRemoteControl.isVibrator);
					ir_deviceArray.add(jsonObj);
				}
				jObject.put("ir_device", ir_deviceArray);
			}
			if(ir_codeList != null && ir_codeList.size() > 0){
				JSONArray ir_codeArray = new JSONArray();
				for(DBIrCode dbIrCode : ir_codeList){
					JSONObject jsonObj = new JSONObject();
					// The code's ir_remote_id field goes out under the key ir_device_id, the same
					// key name the provider, channel and custom-key sections use.
					jsonObj.put("ir_device_id", dbIrCode.ir_remote_id);
					jsonObj.put("ir_no", dbIrCode.ir_no);
					jsonObj.put("ir_value", dbIrCode.ir_value);
					jsonObj.put("isDefine", dbIrCode.isDefine);
					ir_codeArray.add(jsonObj);
				}
				jObject.put("ir_code", ir_codeArray);
			}
			if(ir_tv_supList != null && ir_tv_supList.size() > 0){
				JSONArray ir_tv_supArray = new JSONArray();
				for(DBTvProvider dbTvProvider : ir_tv_supList){
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("ir_device_id", dbTvProvider.ir_device_id);
					jsonObj.put("area_id", dbTvProvider.area_id);
					jsonObj.put("area_name", dbTvProvider.area_name);
					jsonObj.put("sup_id", dbTvProvider.sup_id);
					jsonObj.put("sup_name", dbTvProvider.sup_name);
					ir_tv_supArray.add(jsonObj);
				}
				jObject.put("ir_tv_sup", ir_tv_supArray);
			}
			if(ir_channel_noList != null && ir_channel_noList.size() > 0){
				JSONArray ir_channel_noArray = new JSONArray();
				for(DBIrChannelNo dbIrChannelNo : ir_channel_noList){
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("ir_device_id", dbIrChannelNo.ir_device_id);
					jsonObj.put("channel_id", dbIrChannelNo.channel_id);
					jsonObj.put("channel_no", dbIrChannelNo.channel_no);
					jsonObj.put("channel_name", dbIrChannelNo.channel_name);
					jsonObj.put("channel_img_src", dbIrChannelNo.channel_img_src);
					jsonObj.put("seq_no", dbIrChannelNo.seq_no);
					jsonObj.put("is_love", dbIrChannelNo.is_love);
					jsonObj.put("is_shortcut", dbIrChannelNo.is_shortcut);
					jsonObj.put("pitch_on", dbIrChannelNo.pitch_on);
					ir_channel_noArray.add(jsonObj);
				}
				jObject.put("ir_channel_no", ir_channel_noArray);
			}
			if(ir_custom_contrlList != null && ir_custom_contrlList.size() > 0){
				JSONArray ir_custom_contrlArray = new JSONArray();
				for(DBCustomContrl dbCustomContrl : ir_custom_contrlList){
					JSONObject jsonObj = new JSONObject();
					jsonObj.put("ir_device_id", dbCustomContrl.getIr_device_id());
					jsonObj.put("name", dbCustomContrl.getName());
					jsonObj.put("remote", dbCustomContrl.getRemote());
					ir_custom_contrlArray.add(jsonObj);
				}
				// The key is spelled ir_custom_control, while the list variable and DBCustomContrl
				// use "contrl".
				jObject.put("ir_custom_control", ir_custom_contrlArray);
			}
			json.put("remark", remark);
			// data is always present, even as an empty object, and sits next to remark in the
			// returned object.
			json.put("data", jObject);
		return json;
	}
}
