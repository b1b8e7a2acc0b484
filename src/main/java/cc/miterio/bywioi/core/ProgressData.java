/*
 * Parses device replies and updates the local database and status maps. progressQuery decodes a
 * query response into a WifiDevices record for a device already stored for the current user and
 * writes the same fields back through WifiDevicesDao. progressLogin reads a login reply, may
 * record the session id, and updates the device and night status maps from DeviceStatusManage.
 */
package cc.miterio.bywioi.core;

import android.content.Context;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.wifioutlet.bo.Countdown;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.CountdownDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesVersionDao;

import java.util.Map;

public class ProgressData {
	private static final String TAG = "ProgressData";
	/**
	 * Returns null when byte 6 is not 0, when the uid is not stored for the current user, or when
	 * the model prefix is not one of the five accepted ones.
	 */
	public static WifiDevices progressQuery(Context mContext, byte[] data) {
		LogUtil.d(TAG, "start progressQuery()");
		WifiDevices wifiDevices = null;
		if ((data[6] & 0xff) == 0) {
			int k = 0;
			WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(mContext);
			// The uid comes from the 12 bytes at offset 7 as hex, the local password from the 12
			// at offset 19, and the model from the text of the 31 bytes starting at offset 6. Only
			// the model's first three characters choose the device kind; a model shorter than
			// three characters after trimming makes substring throw.
			String uid = StringUtil.bytesToHexString(data, 7, 12).trim();
			
			if(wifiDevicesDao.queryOutletByUid(uid,MicroSmartApplication.getInstance().getU_id())==null){
				LogUtil.e(TAG, "progressQuery()-设备控制界面，找不到["+uid+"]插座");
				return wifiDevices;
			}
			String password = StringUtil.bytesToHexString(data, 19, 12).trim();
			String model = StringUtil.bytesToString(data, 6, 31).trim();
			String retStr=model.substring(0, 3).trim();
			if( !(retStr.equals("SOC")||retStr.equals("OLT")||retStr.equals("IRT")||retStr.equals("RGB")||retStr.equals("SBX"))){
				LogUtil.e(TAG, "表示是其它产品发送过来的数据model="+model+",retStr="+retStr+",wifiStr="+retStr);
				return null;
			}
			String type="1";
			if(retStr.equals("SOC")||retStr.equals("OLT")){
				type="1";
			}
			if(retStr.equals("IRT")){
				type="2";
			}
			if(retStr.equals("RGB")){
				type="3";
			}
			if(retStr.equals("SBX")){
				type="4";
			}
			// These stay -1 unless a branch below sets them. SBX enters neither branch, so it
			// keeps time and status at -1, and only OLT reads a light status, from byte 42.
			long time = -1;
			int status = -1;
			int lightStatus = -1;
			if (retStr.equals("SOC")) {
				time = StringUtil.byteTolong(data, 37);
				status = data[41] & 0xff;
			}
			if (retStr.equals("OLT")||retStr.equals("IRT")||retStr.equals("RGB")) {
				time = Long.parseLong(StringUtil.bytesToHexString(data, 37, 4), 16);
				if (retStr.equals("OLT")) {
					status = data[41] & 0xff;
					lightStatus = data[42] & 0xff;
				}
				if(retStr.equals("IRT")||retStr.equals("RGB")||retStr.equals("SBX")){
					status=1;
				}
			}
			
			LogUtil.d("time", "uid=" + uid
					+ ",model=" + model + ",time=" + time + ",status=" + status);

			WifiDevicesVersionDao wifiDevicesVersionDao = new WifiDevicesVersionDao(mContext);
			// A device with no version row in table 1 is treated as new. Its version rows are
			// inserted and, for SOC and OLT, a countdown with command 255 and zero operation,
			// seconds and start time is stored.
			if(wifiDevicesVersionDao.queryOutletVerionByUidAndTableNo(uid,1,MicroSmartApplication.getInstance().getU_id())==null){
				wifiDevicesVersionDao.insOutletVersions(uid,MicroSmartApplication.getInstance().getU_id());
				if("SOC".equals(retStr)||"OLT".equals(retStr)){
					Countdown countdown=new Countdown();
					countdown.setUid(uid);
					countdown.setCommand(255);
					countdown.setOperation(0);
					countdown.setSecond(0);
					countdown.setStartTime(0L);
					countdown.setUsername(MicroSmartApplication.getInstance().getU_id());
					CountdownDao countdownDao=new CountdownDao(mContext);
					countdownDao.insCountdown(countdown);
				}
			}
			
			String udpIp = MinaService.outletUidToIpMap.get(uid);
			if (k == 0) {
				wifiDevices = new WifiDevices();
			}
			wifiDevices.setUid(uid);
			wifiDevices.setLocalPassword(password);
			wifiDevices.setModel(model);
			wifiDevices.setTime(time);
			wifiDevices.setStatus(status);
			wifiDevices.setUdpIp(udpIp);
			wifiDevices.setUdpPort(MinaService.udpPort);
			wifiDevices.setLightStatus(lightStatus);
			wifiDevices.setType(type);
			wifiDevicesDao.updOutlet(uid,password,model,time,status,udpIp,MinaService.udpPort,lightStatus,MicroSmartApplication.getInstance().getU_id(),type);
			
		}
		LogUtil.d(TAG, "end progressQuery()");
		return wifiDevices;
	}

	/**
	 * Returns the parsed status, or -1 when no model is stored for the uid. The session id read at
	 * offset 18 is kept only when SocketModel returns 2 for this uid and the id is not 0. For
	 * result byte 22, a value of 0 stores the status read from the reply, 1 or 8 force status and
	 * light to 2, and any other value leaves the maps untouched; the night map is written only for
	 * OLT.
	 */
	public static int progressLogin(Context mContext,byte[] data) {
		LogUtil.d(TAG, "start progressLogin()");
		String uid=StringUtil.bytesToHexString(data, 6, 12).trim();
		MicroSmartApplication wa=MicroSmartApplication.getInstance();
		int sessionID=StringUtil.bytes2Int2(data, 18);
		if(SocketModel.getModel(mContext,uid)==2){
			if(sessionID!=0){
				wa.setSessionId(sessionID);
			}
		}
		LogUtil.d(TAG, "sessionId="+sessionID);
		Map<String, Integer> deviceMap =DeviceStatusManage.getDeviceStatus();
		Map<String, Integer> nightMap =DeviceStatusManage.getNightStatus();
		int result = (data[22]) & 0xff;
		int status=-1;
		int linghtStatus=-1;
		WifiDevicesDao wifiDevicesDao=new WifiDevicesDao(mContext);
		String model=wifiDevicesDao.queryModelByUid(uid,MicroSmartApplication.getInstance().getU_id());
		
		if(model!=null&&!"".equals(model)){
			model=model.trim().substring(0, 3);
			if(model.equals("OLT")){
				status=((data[23])&0xff);
				linghtStatus=((data[24])&0xff);
			}else if(model.equals("IRT")||model.equals("RGB")||model.equals("SBX")){
				status=0;
			}
			if(result==8){
				status=2;
				linghtStatus=2;
				deviceMap.put(uid, status);
				if(model.equals("OLT")){
					nightMap.put(uid, linghtStatus);
				}
			}
			if(result==0){
				deviceMap.put(uid, status);
				if(model.equals("OLT")){
					nightMap.put(uid, linghtStatus);
				}
			}
			if(result==1){
				status=2;
				linghtStatus=2;
				deviceMap.put(uid, status);
				if(model.equals("OLT")){
					nightMap.put(uid, linghtStatus);
				}
			}
		}
		LogUtil.d(TAG, "["+uid+"],result="+result+",status="+status);
		LogUtil.d(TAG, "end progressLogin()");
		return status;
	}
}
