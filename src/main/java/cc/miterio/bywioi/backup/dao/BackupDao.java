/*
 * Reads one user's saved devices out of the app's SQLite database and writes a backup set back in.
 * The database is reached through the DBHelper obtained in the constructor. Seven query methods
 * each select the rows of one table whose username matches and copy the columns onto the matching
 * business objects. Any exception is printed and the list built so far is returned.
 * backupReduction runs in a single transaction: it deletes the user's rows from nine tables and
 * then inserts the given lists. Along the way it rebuilds per-device version and countdown rows
 * from each device's model prefix. It also maps each remote control's old id to its newly
 * generated row id, so that codes, providers, channels and custom keys point at the new parent
 * rows.
 */
package cc.miterio.bywioi.backup.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.ir.bo.DBCustomContrl;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBTvProvider;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.tutk.OCamera;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackupDao {
	/**
	 * Set once in the constructor; every method opens its database through this helper.
	 */
	private DBHelper helper;
	public BackupDao(Context context) {
		helper = DBHelper.getInstance(context);
	}
	/**
	 * 查询所有wifi设备
	 */
	public List<WifiDevices> queryAllWifiDevices(String u_id){
		// Holds DBHelper.LOCK across the query and the closing of the database, so other code that
		// synchronizes on the same object cannot interleave with it.
		synchronized (DBHelper.LOCK) {
		List<WifiDevices> outlets = new ArrayList<WifiDevices>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = helper.getReadableDatabase();
			cursor = db.rawQuery("select * from WifiDevices where username= ?  ", new String[]{u_id});
			WifiDevices outlet;
			while (cursor.moveToNext()) {
				outlet = new WifiDevices();
				// getColumnIndex returns -1 for a column the table lacks, and reading index -1
				// throws; the catch below then ends the loop, and only the devices read before
				// that row are returned.
				outlet.setuNo(cursor.getInt(cursor.getColumnIndex("uNo")));
				outlet.setVersionID(cursor.getString(cursor.getColumnIndex("versionID")));
				outlet.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				outlet.setLocalPassword(cursor.getString(cursor.getColumnIndex("localPassword")));
				outlet.setRemotePassword(cursor.getString(cursor.getColumnIndex("remotePassword")));
				outlet.setName(cursor.getString(cursor.getColumnIndex("name")));
				outlet.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
				outlet.setHardwVersion(cursor.getString(cursor.getColumnIndex("hardwVersion")));
				outlet.setFirmwareVersion(cursor.getString(cursor.getColumnIndex("firmwareVersion")));
				outlet.setNetfirmwareVersion(cursor.getString(cursor.getColumnIndex("netfirmwareVersion")));
				outlet.setStaticServerPort(cursor.getInt(cursor.getColumnIndex("staticServerPort")));
				outlet.setStaticServerIP(cursor.getString(cursor.getColumnIndex("staticServerIP")));
				outlet.setDomainServerPort(cursor.getInt(cursor.getColumnIndex("domainServerPort")));
				outlet.setDomainName(cursor.getString(cursor.getColumnIndex("domainName")));
				outlet.setLocalStaticIP(cursor.getString(cursor.getColumnIndex("localStaticIP")));
				outlet.setLocalGateway(cursor.getString(cursor.getColumnIndex("localGateway")));
				outlet.setLocalNetMask(cursor.getString(cursor.getColumnIndex("localNetMask")));
				outlet.setDHCPmode(cursor.getInt(cursor.getColumnIndex("DHCPmode")));
				outlet.setDiscoverMode(cursor.getInt(cursor.getColumnIndex("discoverMode")));
				outlet.setTimeZoneSet(cursor.getInt(cursor.getColumnIndex("timeZoneSet")));
				outlet.setTimeZone(cursor.getInt(cursor.getColumnIndex("timeZone")));
				outlet.setCountdownType(cursor.getInt(cursor.getColumnIndex("countdownType")));
				outlet.setCommand(cursor.getInt(cursor.getColumnIndex("command")));
				outlet.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
				outlet.setModel(cursor.getString(cursor.getColumnIndex("model")));
				outlet.setUdpIp(cursor.getString(cursor.getColumnIndex("udpIp")));
				outlet.setUdpPort(cursor.getInt(cursor.getColumnIndex("udpPort")));
				outlet.setTime(cursor.getLong(cursor.getColumnIndex("time")));
				outlet.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
				outlet.setLightStatus(cursor.getInt(cursor.getColumnIndex("lightStatus")));
				outlet.setNewFlag(cursor.getInt(cursor.getColumnIndex("newFlag")));
				// Taken from the argument rather than the column; the WHERE clause means both hold
				// the same value.
				outlet.setUsername(u_id);
				outlet.setType(cursor.getString(cursor.getColumnIndex("type")));
				outlets.add(outlet);
			}
		} catch (Exception e) {
			// Failures are only printed, so an empty list can mean either no rows or an error.
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				// The cursor is closed before its database is closed.
				cursor.close();
			}
			if(db!=null){
				db.close();
			}
		}
		return outlets;
		}
	}
	
	/**
	 * 查询摄像头
	 */
	synchronized
	public  List<OCamera> queryAllCamera(String u_id){
		List<OCamera> cameraList= new ArrayList<OCamera>();
		// Opened outside the try, so an exception from getReadableDatabase reaches the caller
		// instead of yielding an empty list.
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from camera where  username= ? ", new String[]{u_id});
			OCamera camera;
			while (cursor.moveToNext()) {
				camera= new OCamera();
				camera.setId(cursor.getInt(cursor.getColumnIndex("id")));
				camera.setDid(cursor.getString(cursor.getColumnIndex("did")));
				camera.setName(cursor.getString(cursor.getColumnIndex("name")));
				camera.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
				camera.setUser(cursor.getString(cursor.getColumnIndex("user")));
				camera.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				// Every loaded camera gets state -1, whatever the table holds; the state is not a
				// column read here.
				camera.setState(-1);
				cameraList.add(camera);
			}

		} catch (Exception e) {

			e.printStackTrace();

		}finally{
			if(cursor!=null)cursor.close();
		}
		return cameraList;
		
	}
			
	/**
	 * 查询所有遥控器
	 * @param username
	 * @return
	 */
	public List<DBUserRemoteControl> queryAllRemoteControl(String username){
		// This query takes neither DBHelper.LOCK nor the instance lock.
		List<DBUserRemoteControl> allDevices = new ArrayList<DBUserRemoteControl>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from ir_device where  username= ? ", new String[]{username});
			DBUserRemoteControl remoteControl = null;
			while (cursor.moveToNext()) {
				remoteControl = new DBUserRemoteControl();
				// The old row id is kept because backupReduction uses it as the key that re-links
				// the IR codes, TV providers, channels and custom keys belonging to this remote.
				remoteControl.id = cursor.getInt(cursor.getColumnIndex("id"));
				remoteControl.name = cursor.getString(cursor.getColumnIndex("name"));
				remoteControl.type = cursor.getString(cursor.getColumnIndex("type"));
				remoteControl.e_id = cursor.getString(cursor.getColumnIndex("e_id"));
				remoteControl.b_id = cursor.getString(cursor.getColumnIndex("b_id"));
				remoteControl.b_name = cursor.getString(cursor.getColumnIndex("b_name"));
				remoteControl.t_id = cursor.getString(cursor.getColumnIndex("t_id"));
				remoteControl.t_name = cursor.getString(cursor.getColumnIndex("t_name"));
				remoteControl.isVibrator = cursor.getString(cursor.getColumnIndex("isVibrator"));
				remoteControl.username = cursor.getString(cursor.getColumnIndex("username"));
				allDevices.add(remoteControl);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)cursor.close();
		}
		return allDevices;
	}
	
	/**
	 * 查询遥控器电器码表
	 * @param u_id
	 */
	public List<DBIrCode> queryAllDBIrCode(String u_id) {
		synchronized (DBHelper.LOCK) {
			List<DBIrCode> arraylist = new ArrayList<DBIrCode>();
			Cursor cursor = null;
			try {
				// Opened inside the try, so a failure to open the database is caught and an empty
				// list is returned.
				SQLiteDatabase db = helper.getWritableDatabase();
				cursor = db.rawQuery("select * from ir_code where username = ? ", new String[]{u_id});
				while (cursor.moveToNext()) {
					String username = cursor.getString(cursor.getColumnIndex("username"));
					String ir_no = cursor.getString(cursor.getColumnIndex("ir_no"));
					String ir_value = cursor.getString(cursor.getColumnIndex("ir_value"));
					int isDefine = cursor.getInt(cursor.getColumnIndex("isDefine"));
					// Holds the id of the owning ir_device row at the time of the backup; it is
					// remapped on restore.
					String ir_remote_id = cursor.getString(cursor.getColumnIndex("ir_remote_id"));
					// The constructor takes ir_remote_id before ir_no and ir_value, which differs
					// from the order the columns are read in.
					DBIrCode dbic = new DBIrCode(username, ir_remote_id, ir_no, ir_value, isDefine);
					arraylist.add(dbic);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}finally{
				if(cursor!=null)cursor.close();
			}
			return arraylist;
		}
	}

	/**
	 * 查询电视供应商
	 * @param username
	 */
	public List<DBTvProvider> queryTvProvider(String username){
		synchronized (DBHelper.LOCK) {
			List<DBTvProvider> arraylist = new ArrayList<DBTvProvider>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery("select * from ir_tv_sup where  username = ?",
						new String[] { username });
				while (cursor.moveToNext()) {
					DBTvProvider tvFoo = new DBTvProvider();
					tvFoo.id = cursor.getInt(cursor.getColumnIndex("id"));
					// Refers to the owning ir_device row's id and is remapped by backupReduction
					// like ir_remote_id.
					tvFoo.ir_device_id = cursor.getString(cursor.getColumnIndex("ir_device_id"));
					tvFoo.area_id = cursor.getString(cursor.getColumnIndex("area_id"));
					tvFoo.area_name = cursor.getString(cursor.getColumnIndex("area_name"));
					tvFoo.sup_id = cursor.getString(cursor.getColumnIndex("sup_id"));
					tvFoo.sup_name = cursor.getString(cursor.getColumnIndex("sup_name"));
					tvFoo.username = cursor.getString(cursor.getColumnIndex("username"));
					arraylist.add(tvFoo);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor!=null)cursor.close();
				// Here the database is closed after use, unlike in queryAllCamera and
				// queryAllRemoteControl.
				if(db!=null)db.close();
			}
			return arraylist;
		}
	}

	/**
	 * 查询电视频道号
	 * @param username
	 */
	public List<DBIrChannelNo> queryDBIrChannelNo(String username){
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor cur = null;		
			List<DBIrChannelNo> channelNos = new ArrayList<DBIrChannelNo>();
			try {
				db = helper.getReadableDatabase();
				cur = db.rawQuery("select * from ir_channel_no where  username = ?", new String[]{username});
				while(cur.moveToNext()){
					DBIrChannelNo channelNo = new DBIrChannelNo();
					channelNo.ir_device_id = cur.getString(cur.getColumnIndex("ir_device_id"));
					channelNo.channel_id = cur.getString(cur.getColumnIndex("channel_id"));
					channelNo.channel_no = cur.getString(cur.getColumnIndex("channel_no"));
					channelNo.channel_name = cur.getString(cur.getColumnIndex("channel_name"));
					channelNo.channel_img_src = cur.getString(cur.getColumnIndex("channel_img_src"));
					// seq_no and pitch_on are read as integers; the other channel fields are read
					// as strings.
					channelNo.seq_no = cur.getInt(cur.getColumnIndex("seq_no"));
					channelNo.is_love = cur.getString(cur.getColumnIndex("is_love"));
					channelNo.username = cur.getString(cur.getColumnIndex("username"));
					channelNo.is_shortcut = cur.getString(cur.getColumnIndex("is_shortcut"));
					channelNo.pitch_on = cur.getInt(cur.getColumnIndex("pitch_on"));
					channelNo.id = cur.getInt(cur.getColumnIndex("id"));
					channelNos.add(channelNo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cur!=null)cur.close();
				db.close();
			} 
			return channelNos;
		}
	}
	/*
	 * 查询我的自定义控制编码
	 */
	public List<DBCustomContrl> queryAllIrDefinedByControl(String username) {
		synchronized (DBHelper.LOCK) {
			List<DBCustomContrl> customContrls = new ArrayList<DBCustomContrl>();
			// Opened before the try, so an exception while opening goes to the caller.
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				 cursor = db.rawQuery("select * from ir_defined where username = ?",
						new String[]{username});
				while (cursor.moveToNext()) {
					DBCustomContrl dbCustomContrl = new DBCustomContrl();
					dbCustomContrl.setId(cursor.getInt(cursor.getColumnIndex("id")));
					dbCustomContrl.setIr_device_id(cursor.getString(cursor.getColumnIndex("ir_device_id")));
					dbCustomContrl.setName(cursor.getString(cursor.getColumnIndex("name")));
					dbCustomContrl.setRemote(cursor.getString(cursor.getColumnIndex("remote")));
					dbCustomContrl.setUsername(cursor.getString(cursor.getColumnIndex("username")));
					customContrls.add(dbCustomContrl);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor!=null)cursor.close();
				db.close();
			}
			
			return customContrls;
		}
	}

	/**
	 * Returns 0 when every delete and insert ran and the transaction was marked successful, and 1
	 * when any exception was thrown; in that case the whole restore is rolled back and the user's
	 * existing rows stay as they were.
	 */
	synchronized
	public int backupReduction(String u_id,List<WifiDevices> wifiDevicesList,List<OCamera> cameraList,
			List<DBUserRemoteControl> ir_deviceList,List<DBIrCode> ir_codeList,List<DBTvProvider> ir_tv_supList,
			List<DBIrChannelNo> ir_channel_noList,List<DBCustomContrl> dbCustomContrls) {
		int flag = 0;
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Every step up to setTransactionSuccessful is part of one transaction, so a thrown
			// exception at any point undoes the deletes as well as the inserts.
			db.beginTransaction();
			//删除所有数据
			db.execSQL("delete from WifiDevices where username = ?", new Object[]{u_id});
			db.execSQL("delete from camera where username = ?", new Object[]{u_id});
			db.execSQL("delete from ir_device where username = ?", new Object[]{u_id});
			db.execSQL("delete from ir_code where username = ?", new Object[]{u_id});
			db.execSQL("delete from ir_tv_sup where username = ?", new Object[]{u_id});
			db.execSQL("delete from ir_channel_no where username = ?", new Object[]{u_id});
			db.execSQL("delete from ir_defined where  username=? ", new Object[]{u_id});
			db.execSQL("delete from wifiDevicesVersion where  username=? ", new Object[]{u_id});
			db.execSQL("delete from countdown where  username=? ", new Object[]{u_id});
			// The tableNo values written for devices whose model starts with IRT.
			int irTable[] = {1,4,6};
			// These ContentValues are reused across iterations; each pass puts the same keys
			// again, so a row never carries values left over from the previous device.
			ContentValues cv = new ContentValues();
			ContentValues cvVersion = new ContentValues();
			ContentValues cvCountdown=new ContentValues();
			//添加wifi设备
			for (WifiDevices wifiDevices : wifiDevicesList) {
				cv.put("uNo", wifiDevices.getuNo());
				cv.put("versionID", wifiDevices.getVersionID());
				// uid and localPassword are uppercased before storing; a null uid, localPassword,
				// udpIp or model throws here and the whole restore returns 1.
				cv.put("uid", wifiDevices.getUid().toUpperCase());
				cv.put("localPassword", wifiDevices.getLocalPassword()
						.toUpperCase());
				cv.put("remotePassword", wifiDevices.getRemotePassword());
				cv.put("name", wifiDevices.getName());
				cv.put("icon", wifiDevices.getIcon());
				cv.put("hardwVersion", wifiDevices.getHardwVersion());
				cv.put("firmwareVersion", wifiDevices.getFirmwareVersion());
				cv.put("netfirmwareVersion",
						wifiDevices.getNetfirmwareVersion());
				cv.put("staticServerPort", wifiDevices.getStaticServerPort());
				cv.put("staticServerIP", wifiDevices.getStaticServerIP());
				cv.put("domainServerPort", wifiDevices.getDomainServerPort());
				cv.put("domainName", wifiDevices.getDomainName());
				cv.put("localStaticIP", wifiDevices.getLocalStaticIP());
				cv.put("localGateway", wifiDevices.getLocalGateway());
				cv.put("localNetMask", wifiDevices.getLocalNetMask());
				cv.put("DHCPmode", wifiDevices.getDHCPmode());
				cv.put("discoverMode", wifiDevices.getDiscoverMode());
				cv.put("timeZoneSet", wifiDevices.getTimeZoneSet());
				cv.put("timeZone", wifiDevices.getTimeZone());
				cv.put("countdownType", wifiDevices.getCountdownType());
				cv.put("command", wifiDevices.getCommand());
				cv.put("second", wifiDevices.getSecond());
				cv.put("model", wifiDevices.getModel());
				// udpIp is stored with surrounding whitespace removed.
				cv.put("udpIp", wifiDevices.getUdpIp().trim());
				cv.put("udpPort", wifiDevices.getUdpPort());
				cv.put("time", wifiDevices.getTime());
				cv.put("status", wifiDevices.getStatus());
				cv.put("lightStatus", wifiDevices.getLightStatus());
				cv.put("newFlag", wifiDevices.getNewFlag());
				cv.put("username", u_id);
				cv.put("type", wifiDevices.getType());
				// SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
				// so such a row is skipped without failing the restore.
				db.insert("WifiDevices", null, cv);
				// An empty or blank model adds no version or countdown rows. A model shorter than
				// three characters after trimming, such as "OL", makes substring throw and rolls
				// everything back. "olt-2", for example, matches OLT because the comparison
				// ignores case.
				if (!"".equals(wifiDevices.getModel().trim())) {
					if ("OLT".equalsIgnoreCase((wifiDevices.getModel().trim().substring(0, 3)))) {
						// Adds four version rows, with tableNo 1 through 4 and tableVersion 0. The
						// uid is written as given here, while the device row and countdown row use
						// the uppercased uid.
						for (int i = 0; i < 4; i++) {
							cvVersion.put("tableNo", i + 1);
							cvVersion.put("tableVersion", 0);
							cvVersion.put("uid", wifiDevices.getUid());
							cvVersion.put("username", u_id);
							db.insert("wifiDevicesVersion", null, cvVersion);
						}
						// Adds one countdown row per OLT device, with the fixed starting values
						// below.
						cvCountdown.put("uid", wifiDevices.getUid().toUpperCase());
						cvCountdown.put("operation", 0);
						cvCountdown.put("command", 255);
						cvCountdown.put("second", 0);
						cvCountdown.put("startTime", 0);
						cvCountdown.put("username", u_id);
						db.insert("countdown", null, cvCountdown);
					}
					// A three-character prefix can match at most one of OLT and IRT, so a device
					// gets at most one of these two sets of rows.
					if ("IRT".equalsIgnoreCase((wifiDevices.getModel().trim().substring(0, 3)))) {
						for (int i = 0; i < irTable.length; i++) {
							cvVersion.put("tableNo", irTable[i]);
							cvVersion.put("tableVersion", 0);
							cvVersion.put("uid", wifiDevices.getUid());
							cvVersion.put("username", u_id);
							db.insert("wifiDevicesVersion", null, cvVersion);
						}
					}
				}
			}
			// Camera ids are not copied, so each camera gets a new row id, and state is not
			// stored.
			ContentValues cav = new ContentValues();
			//添加摄像头
			for (OCamera camera : cameraList) {
				cav.put("name", camera.getName());
				cav.put("did", camera.getDid());
				cav.put("user", camera.getUser());
				cav.put("pwd", camera.getPwd());
				cav.put("username", u_id);
				db.insert("camera", null, cav);
			}
			//添加遥控器
			ContentValues cv1 = new ContentValues();
			// Maps each backed-up remote id, as a string, to the row id returned by insert, also
			// as a string. For example, a remote saved with id 7 that is inserted as row 15 gives
			// "7" → "15". If two remotes share an old id, the later one wins.
			Map<String,String> map = new HashMap<String,String>();
			for (DBUserRemoteControl personRemoteControl : ir_deviceList) {
				cv1.put("name", personRemoteControl.name);
				// uuid is written from the object's field.
				cv1.put("uuid", personRemoteControl.uuid);
				cv1.put("type", personRemoteControl.type);
				cv1.put("e_id", personRemoteControl.e_id);
				cv1.put("b_id", personRemoteControl.b_id);
				cv1.put("b_name", personRemoteControl.b_name);
				cv1.put("t_id", personRemoteControl.t_id);
				cv1.put("t_name", personRemoteControl.t_name);
				cv1.put("username", u_id);
				cv1.put("isVibrator", personRemoteControl.isVibrator);
				// A failed insert returns -1, which is stored as "-1" and passes the non-empty
				// checks below, so the children of that remote are inserted with a parent id of
				// -1.
				long id = db.insert("ir_device", null, cv1);
				//存入ID的原始ID和新ID
				map.put(personRemoteControl.id+"", id+"");
			}
			//添加电器码库 
			ContentValues cv2 = new ContentValues();
			for (DBIrCode dbIrCode : ir_codeList) {
				// Codes whose old remote id is not a key in the map are dropped. For example, a
				// code with ir_remote_id "9" is skipped when no restored remote had id 9.
				// Appending "" to the String key leaves the lookup unchanged.
				if(map.get(dbIrCode.ir_remote_id) != null && !"".equals(map.get(dbIrCode.ir_remote_id))){
					cv2.put("ir_remote_id", map.get(dbIrCode.ir_remote_id+""));
					cv2.put("ir_no", dbIrCode.ir_no);
					cv2.put("ir_value", dbIrCode.ir_value);
					cv2.put("username", u_id);
					cv2.put("isDefine", dbIrCode.isDefine);
					db.insert("ir_code", null, cv2);
				}
			}
			//添加电视运营商
			ContentValues cv3 = new ContentValues();
			for (DBTvProvider dbTvProvider : ir_tv_supList) {
				// Same re-linking rule as for IR codes: providers with an unknown ir_device_id are
				// not restored.
				if(map.get(dbTvProvider.ir_device_id) != null && !"".equals(map.get(dbTvProvider.ir_device_id))){
					cv3.put("ir_device_id", map.get(dbTvProvider.ir_device_id+""));
					cv3.put("area_id", dbTvProvider.area_id);
					cv3.put("area_name", dbTvProvider.area_name);
					cv3.put("sup_id", dbTvProvider.sup_id);
					cv3.put("sup_name", dbTvProvider.sup_name);
					cv3.put("username", u_id);
					db.insert("ir_tv_sup", null, cv3);
				}
			}
			//添加电视频道码库
			ContentValues cv4 = new ContentValues();
			for (DBIrChannelNo dbIrChannelNo : ir_channel_noList) {
				// Channels are re-linked the same way; their id column is not copied, so new ids
				// are generated.
				if(map.get(dbIrChannelNo.ir_device_id) != null && !"".equals(map.get(dbIrChannelNo.ir_device_id))){
					cv4.put("ir_device_id", map.get(dbIrChannelNo.ir_device_id+""));
					cv4.put("channel_no", dbIrChannelNo.channel_no);
					cv4.put("channel_id", dbIrChannelNo.channel_id);
					cv4.put("channel_name", dbIrChannelNo.channel_name);
					cv4.put("channel_img_src", dbIrChannelNo.channel_img_src);
					cv4.put("seq_no", dbIrChannelNo.seq_no);
					cv4.put("is_love", dbIrChannelNo.is_love);
					cv4.put("username", u_id);
					cv4.put("is_shortcut", dbIrChannelNo.is_shortcut);
					cv4.put("pitch_on", dbIrChannelNo.pitch_on);
					db.insert("ir_channel_no", null, cv4);
				}
			}
			//添加我的自定义按键
			ContentValues cv5 = new ContentValues();
			for (DBCustomContrl dbCustomContrl : dbCustomContrls) {
				// Custom keys are re-linked the same way; their id column is not copied either.
				if(map.get(dbCustomContrl.getIr_device_id())!=null && !"".equals(map.get(dbCustomContrl.getIr_device_id()))){
					cv5.put("ir_device_id",map.get(dbCustomContrl.getIr_device_id()));
					cv5.put("name", dbCustomContrl.getName());
					cv5.put("remote", dbCustomContrl.getRemote());
					cv5.put("username",u_id);
					db.insert("ir_defined", null, cv5);
				}
			}
			// Reached only if no exception occurred above; without this call, endTransaction rolls
			// back.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Signals failure to the caller; the rollback happens in endTransaction below.
			flag =1;
		}finally{
			if(db!=null){
				// Commits or rolls back depending on whether setTransactionSuccessful ran. If
				// getWritableDatabase threw, db is null, no transaction was begun, and 1 is
				// returned.
				db.endTransaction();
			}
		}
		return flag;
	}
}
