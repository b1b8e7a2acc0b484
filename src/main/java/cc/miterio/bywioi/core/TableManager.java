/*
 * Builds byte requests with the "tm" command that add, update or delete records in a device's
 * tables: power, timing, IR timing and outlet settings. Each builder first sets the length,
 * command, uid and usually the session id on the inherited request state. It then allocates a
 * buffer of getLen() bytes and writes the header from super.getReq(), the two-byte table number
 * from TableUtil, the one-byte operation type and the record fields, and copies the buffer into
 * the returned array. The header is built from the fields set just before it, so those setters
 * must run before getReq(). getModifyTableCmd routes add and update calls to the right builder by
 * table name.
 */
package cc.miterio.bywioi.core;

import android.content.Context;
import android.util.Log;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.data.SocketModel;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBIrTiming;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.TableUtil;
import cc.miterio.bywioi.wifioutlet.bo.Power;
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

public class TableManager extends BaseReq {

	private String TAG = "TableManagementReq";
	private static final long serialVersionUID = 435154952716775872L;

	/**
	 * 获取对表怎么操作的指令 包括 新增，更新 ,
	 * 
	 * @throws UnsupportedEncodingException
	 */
	public byte[] getModifyTableCmd(int type, Object o, String tableName)
			throws UnsupportedEncodingException {
		byte[] tableReq = null;
		// Routing uses exact, case-sensitive names, including the spelling "timming".
		// "outletVersion" is refused and any other unknown name is logged; in both cases null is
		// returned.
		if (tableName.equals("power")) {
			tableReq = getPowerTableReq(type, o);
		} else if (tableName.equals("timming")) {
			tableReq = getTimmingTableReq(type, o);
		} else if (tableName.equals("outlet")) {
			tableReq = getOutletTableReq(type, o);
		} else if (tableName.equals("outletVersion")) {
			Log.e(TAG, "错误：outletVersion表不允许修改");
		} else if (tableName.equals("irTimming")) {
			tableReq = getIrTimmingTableReq(type, o);
		} else {
			Log.e(TAG, "错误的表名字");
		}
		return tableReq;
	}

	/**
	 * 删除表记录的请求
	 */
	public byte[] getDeleteTableReq(int type, int recordNo, String tableName,
			String uid) {

		// The data is the two-byte record number only. With the two-byte table number and the
		// one-byte type, the body is 5 bytes, matching getDefaultLen() + 3 + 2.
		int dataL = 2;
		int tableNo = TableUtil.getTableNoByTableName(tableName);

		// The 3 covers the table number (2 bytes) and the type (1 byte), which are written before
		// the data in every builder.
		setLen(getDefaultLen() + 3 + dataL);
		setCmd("tm");

		setUid(uid);

		Context context = MicroSmartApplication.getInstance().getBaseContext();
		int mode = SocketModel.getModel(context, uid);
		// 2: 远程模式，需要带sessionId
		if (mode == 2) {
			setSessionId(MicroSmartApplication.getInstance().getSessionId());
		} else {
			// Any mode other than 2 sends session id 0.
			setSessionId(0);
		}
		// 初始化buffer的大小
		ByteBuffer buf = ByteBuffer.allocate(getLen());

		// 添加请求头
		buf.put(super.getReq());

		// 添加data
		// tableNo
		buf.put(StringUtil.itoReverseb(tableNo, 2));
		// type;
		buf.put((byte) type);
		// 写入recordNo

		buf.put(StringUtil.itoReverseb(recordNo, 2));
		// flip makes the written bytes readable. get then copies getLen() bytes, so the fields
		// above must fill the buffer to exactly its allocated size.
		buf.flip();

		byte[] b = new byte[getLen()];
		buf.get(b);
		return b;
	}

	/**
	 * Handles add (0) or update (1) of a power record. The length field holds 8, counting W and
	 * time at 4 bytes each but not itself, so dataL is 10 and the body is 13 bytes. The uid comes
	 * from the application's current device, not from the Power object, and no session id is set
	 * in this method.
	 */
	private byte[] getPowerTableReq(int type, Object o)
			throws UnsupportedEncodingException {
		// 只支持add和update
		byte[] powerTableReq = null;
		if (type == 0 || type == 1) {
			Power power = (Power) o;
			int dataL = 10; // datalen(2) W(4) time(4)
			setLen(getDefaultLen() + 3 + dataL);
			setCmd("tm");
			setUid(MicroSmartApplication.getInstance().getWifiDevices()
					.getUid());

			ByteBuffer buf = ByteBuffer.allocate(getLen());

			int tableNo = TableUtil.getTableNoByTableName("power");
			// 添加头的data
			buf.put(super.getReq());

			// 添加data
			// tableNo
			buf.put(StringUtil.itoReverseb(tableNo, 2));
			buf.put((byte) type);
			int realDataLen = 8;

			buf.put(StringUtil.itoReverseb(realDataLen, 2));
			// The int casts drop anything W or time hold beyond an int before they are encoded as
			// 4 bytes.
			buf.put(StringUtil.itoReverseb((int) power.getW(), 4));
			buf.put(StringUtil.itoReverseb((int) power.getTime(), 4));
			buf.flip();
			powerTableReq = new byte[getLen()];
			buf.get(powerTableReq);

		} else {
			// Types other than 0 and 1 are only logged, and null is returned.
			Log.e(TAG, "错误的操作类型 type = " + type);
		}
		return powerTableReq;
	}

	/**
	 * Handles add (0) or update (1) of a timing record. The device model is looked up with
	 * WifiDevicesDao by the timing's uid and the application's U_id. Its first three letters,
	 * compared ignoring case, pick the layout: SOC writes a length field of 28, while OLT writes
	 * 30 and appends utype plus one zero byte. Returns null when no model is stored or it is
	 * blank.
	 */
	public byte[] getTimmingTableReq(int type, Object o)
			throws UnsupportedEncodingException {
		// 只支持add和update
		byte[] timmingTableReq = null;
		if (type == 0 || type == 1) {
			Timing timming = (Timing) o;
			String uid = timming.getUid();

			WifiDevicesDao wifiDevicesDao = new WifiDevicesDao(MicroSmartApplication
					.getInstance().getApplicationContext());
			String string = wifiDevicesDao.queryModelByUid(uid, MicroSmartApplication
					.getInstance().getU_id());
			if (string != null) {
				string = string.trim();
			}

			// The blank check runs after trimming, so a model made only of spaces also yields
			// null.
			if (string == null || "".equals(string)) {
				return null;
			}
			int dataL = 30; // data length

			// substring(0, 3) needs a model of at least three characters; a shorter one makes it
			// throw StringIndexOutOfBoundsException.
			if ("SOC".equalsIgnoreCase(string.substring(0, 0 + 3))) {
				setLen(getDefaultLen() + 3 + dataL);
			}
			if ("OLT".equalsIgnoreCase(string.substring(0, 0 + 3))) {// 如果是OLT型号的设备，多出utype和保留字节
				setLen(getDefaultLen() + 3 + dataL + 2);
			}
			setCmd("tm");

			String id = timming.getUid();
			setUid(id);

			Context context = MicroSmartApplication.getInstance()
					.getBaseContext();
			int mode = SocketModel.getModel(context, id);
			if (mode == 2) {
				setSessionId(MicroSmartApplication.getInstance().getSessionId());
			} else {
				setSessionId(0);
			}

			ByteBuffer buf = ByteBuffer.allocate(getLen());

			int tableNo = TableUtil.getTableNoByTableName("timming");

			// 添加头
			buf.put(super.getReq());

			// 添加data
			// tableNo
			buf.put(StringUtil.itoReverseb(tableNo, 2));
			// type;
			buf.put((byte) type);
			// dataLen
			if ("SOC".equalsIgnoreCase(string.substring(0, 0 + 3))) {
				// The 28 counts the SOC bytes after this field: record id 2, name 16, value 2,
				// year 2 and six one-byte time fields.
				buf.put(StringUtil.itoReverseb(dataL - 2, 2));
			}
			if ("OLT".equalsIgnoreCase(string.substring(0, 0 + 3))) {
				// OLT adds utype and a reserved byte, so the field holds 30, and the total length
				// set above is two bytes larger.
				buf.put(StringUtil.itoReverseb(dataL, 2));
			}
			// /record ID
			buf.put(StringUtil.itoReverseb(timming.getTimmingNo(), 2));

			// name
			buf.put(StringUtil.StringToBytes("" + timming.getName(), 16));

			// value
			buf.put(StringUtil.itoReverseb(timming.getValue(), 2));
			// year
			buf.put(StringUtil.itoReverseb(timming.getYear(), 2));
			// month
			buf.put((byte) timming.getMonth());

			// day
			buf.put((byte) timming.getDay());

			// hour
			buf.put((byte) timming.getHour());

			// minute
			buf.put((byte) timming.getMinute());

			// second
			buf.put((byte) timming.getSecond());

			// week
			buf.put((byte) timming.getWeek());

			// These bytes are appended after week, so both layouts keep the same offsets for every
			// earlier field.
			if ("OLT".equalsIgnoreCase(string.substring(0, 0 + 3))) {
				// Utype
				buf.put((byte) timming.getUtype());

				// 保留用的空数据
				buf.put((byte) 0);

			}
			buf.flip();
			timmingTableReq = new byte[getLen()];
			buf.get(timmingTableReq);

		} else {
			Log.e(TAG, "错误的操作类型 type = " + type);
		}
		return timmingTableReq;
	}

	/**
	 * Handles add (0) or update (1) of an IR timing record. A fixed 75 bytes, length field
	 * included, are followed by the raw bytes of every non-empty IR code in list order. The IR
	 * byte count is computed before anything is written, so the buffer size and the length field
	 * already include the codes.
	 */
	public byte[] getIrTimmingTableReq(int type, Object o)
			throws UnsupportedEncodingException {
		byte[] timmingTableReq = null;
		if (type == 0 || type == 1) {
			DBIrTiming timming = (DBIrTiming) o;
			List<DBIrCode> list = timming.getIrCodeList();

			// size1 adds length/2 for each non-empty code. For example, codes "0A1B" and "FF" give
			// 2 + 1 = 3 bytes. A trailing odd character is not counted, and the write loop below
			// also skips it.
			int size1 = 0;
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).ir_value != null
							&& !"".equals(list.get(i).ir_value)) {
						String irStr = list.get(i).ir_value;
						if (irStr != null && !"".equals(irStr)) {
							int size2 = irStr.length() / 2;
							size1 = size1 + size2;
						}
					}
				}
			}

			// The 75 bytes are: length 2, record id 2, name 16, year 2, six time bytes, utype 1,
			// channel id 4, program id 40, model 1 and temp 1.
			int dataL = 75; // data length，含总数据长度2，不含红外码

			setLen(getDefaultLen() + 3 + dataL + size1);

			setCmd("tm");

			setUid(timming.getUid());

			Context context = MicroSmartApplication.getInstance()
					.getBaseContext();
			int mode = SocketModel.getModel(context, timming.getUid());
			if (mode == 2) {
				int session = MicroSmartApplication.getInstance()
						.getSessionId();
				setSessionId(session);
			} else {
				setSessionId(0);
			}

			ByteBuffer buf = ByteBuffer.allocate(getLen());
			int tableNo = TableUtil.getTableNoByTableName("irTimming");
			// 添加头
			buf.put(super.getReq());

			// 添加data
			// tableNo
			buf.put(StringUtil.itoReverseb(tableNo, 2));
			// type;
			buf.put((byte) type);
			// data总的长度
			buf.put(StringUtil.itoReverseb(dataL + size1 - 2, 2));

			// /record ID
			buf.put(StringUtil.itoReverseb(timming.getTimmingNo(), 2));

			// name
			buf.put(StringUtil.StringToBytes("" + timming.getName(), 16));

			// 时间值
			// year
			buf.put(StringUtil.itoReverseb(timming.getYear(), 2));
			// month
			buf.put((byte) timming.getMonth());

			// day
			buf.put((byte) timming.getDay());

			// hour
			buf.put((byte) timming.getHour());

			// minute
			buf.put((byte) timming.getMinute());

			// second
			buf.put((byte) timming.getSecond());

			// week
			buf.put((byte) timming.getWeek());

			// utype
			buf.put((byte) timming.getUtype());

			// 红外遥控器ID
			buf.put(StringUtil.itoReverseb(timming.getChannelId(), 4));

			// 程控id
			buf.put(StringUtil.StringToBytes(timming.getProgramId(), 40));

			// 模式
			buf.put((byte) timming.getModel());
			// 温度
			buf.put((byte) timming.getTemp());
			// The filter and order match the counting loop above, so exactly size1 bytes are
			// appended and the buffer ends full.
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).ir_value != null
							&& !"".equals(list.get(i).ir_value)) {
						String irStr = list.get(i).ir_value;

						if (irStr != null && !"".equals(irStr)) {
							int subSize = irStr.length() / 2;
							int start = 0;
							int end = 0;
							// 按两个十六进制字符一字节写入红外码
							for (int j = 0; j < subSize; j++) {
								end = start + 2;
								String subIrStr = irStr.substring(start, end);
								// Each pair is parsed as base 16 and cast to byte, so "FF" is
								// stored as -1. A pair that is not hex makes parseInt throw
								// NumberFormatException.
								buf.put((byte) Integer.parseInt(subIrStr, 16));
								start += 2;

							}
						}
					}
				}
			}
			buf.flip();
			timmingTableReq = new byte[getLen()];
			buf.get(timmingTableReq);

		} else {
			Log.e(TAG, "错误的操作类型 type = " + type);
		}
		return timmingTableReq;

	}

	/**
	 * Handles add (0) or update (1) of the outlet settings record, whose data area is fixed at 140
	 * bytes (138 in its length field). Returns null when the remote password is null. The model's
	 * first three letters choose how the three version strings are encoded; unlike the timing
	 * builder, the comparison is case-sensitive. Models other than SOC, OLT or IRT write no
	 * version bytes.
	 */
	private byte[] getOutletTableReq(int type, Object o)
			throws UnsupportedEncodingException {

		byte[] outletTableReq = null;
		if (type == 0 || type == 1) {
			WifiDevices outlet = (WifiDevices) o;
			if (outlet.getRemotePassword() == null) {
				return null;
			}
			String string = outlet.getModel();

			string = string.trim();
			int dataL = 140; // data length

			setLen(getDefaultLen() + 3 + dataL);

			setCmd("tm");

			setUid(outlet.getUid());

			Context context = MicroSmartApplication.getInstance()
					.getBaseContext();
			int mode = SocketModel.getModel(context, outlet.getUid());
			if (mode == 2) {
				int session = MicroSmartApplication.getInstance()
						.getSessionId();
				setSessionId(session);
			} else {
				setSessionId(0);
			}
			ByteBuffer buf = ByteBuffer.allocate(getLen());
			int tableNo = TableUtil.getTableNoByTableName("outlet");

			// 添加头
			buf.put(super.getReq());

			// 添加data
			// tableNo
			buf.put(StringUtil.itoReverseb(tableNo, 2));
			// type;
			buf.put((byte) type);
			// data总的长度
			buf.put(StringUtil.itoReverseb(dataL - 2, 2));

			// uNo 2byte;
			buf.put(StringUtil.itoReverseb(outlet.getuNo(), 2));
			// version 2byte
			buf.put(StringUtil.hexStringToBytes(outlet.getVersionID() + "", 2));
			// uid 6byte
			buf.put(StringUtil.hexStringToBytes(outlet.getUid() + "", 12));

			// localPassword 6 byte
			buf.put(StringUtil.hexStringToBytes(outlet.getLocalPassword() + "",
					12));

			// remotePassword 12byte
			buf.put(StringUtil.StringToBytes(outlet.getRemotePassword() + "", 12));

			// name
			buf.put(StringUtil.StringToBytes(outlet.getName() + "", 16));

			// icon
			buf.put(StringUtil.itoReverseb(outlet.getIcon(), 2));
			// 加入硬件版本号firmwareName and hardwName
			if ("SOC".equals(string.substring(0, 0 + 3))) {
				// Here each SOC version string must be a plain integer, written as a 4-byte value.
				// A dotted string would make parseInt throw NumberFormatException.
				buf.put(StringUtil.itoReverseb(
						Integer.parseInt(outlet.getHardwVersion()), 4));
				buf.put(StringUtil.itoReverseb(
						Integer.parseInt(outlet.getFirmwareVersion()), 4));
				buf.put(StringUtil.itoReverseb(
						Integer.parseInt(outlet.getNetfirmwareVersion()), 4));
				
			}
					
			if ("OLT".equals(string.substring(0, 0 + 3))||"IRT".equals(string.substring(0, 0 + 3))) {
			String hard[]=outlet.getHardwVersion().split("\\.");
			if(hard!=null&&hard.length==4){
			// The byte cast keeps only the low 8 bits, so a part such as 256 is written as 0.
			buf.put((byte)Integer.parseInt(hard[3]));
			buf.put((byte)Integer.parseInt(hard[2]));
			buf.put((byte)Integer.parseInt(hard[1]));
			buf.put((byte)Integer.parseInt(hard[0]));
			}
			String firm[]=outlet.getFirmwareVersion().split("\\.");
			if(firm!=null&&firm.length==4){
				buf.put((byte)Integer.parseInt(firm[3]));
				buf.put((byte)Integer.parseInt(firm[2]));
				buf.put((byte)Integer.parseInt(firm[1]));
				buf.put((byte)Integer.parseInt(firm[0]));
				}
			String netf[]=outlet.getNetfirmwareVersion().split("\\.");
			if(netf!=null&&netf.length==4){
				buf.put((byte)Integer.parseInt(netf[3]));
				buf.put((byte)Integer.parseInt(netf[2]));
				buf.put((byte)Integer.parseInt(netf[1]));
				buf.put((byte)Integer.parseInt(netf[0]));
				}
			}

			// staticServerPort 2byte
			buf.put(StringUtil.itoReverseb(outlet.getStaticServerPort(), 2));
			// staticServerIP 4byte
			buf.put(StringUtil.hexStringToBytes(outlet.getStaticServerIP(), 4));

			// domainServerPort 2byte
			buf.put(StringUtil.itoReverseb(outlet.getDomainServerPort(), 2));

			// domainName 40byte
			buf.put(StringUtil.StringToBytes(outlet.getDomainName(), 40));

			// localStaticIP 4byte
			buf.put(StringUtil.hexStringToBytes(outlet.getLocalStaticIP(), 4));
			// localGateway 4byte
			buf.put(StringUtil.hexStringToBytes(outlet.getLocalGateway(), 4));
			// localNetmsk 4byte
			buf.put(StringUtil.hexStringToBytes(outlet.getLocalNetMask(), 4));
			// dhcp
			buf.put((byte) outlet.getDHCPmode());

			// discoverMode
			buf.put((byte) outlet.getDiscoverMode());

			// TimeZoneSet
			buf.put((byte) outlet.getTimeZoneSet());
			// TimeZone
			buf.put((byte) outlet.getTimeZone());
			// COuntdowntType
			buf.put((byte) outlet.getCountdownType());
			// Command
			buf.put((byte) outlet.getCommand());

			// second
			buf.put(StringUtil.itoReverseb(outlet.getSecond(), 2));
			buf.flip();

			// The capacity equals getLen() because the buffer was allocated at that size, so the
			// log line shows both figures as the same value.
			LogUtil.d(TAG, getLen() + ",buf.length=" + buf.capacity()
					+ ",outlet=" + outlet);
			outletTableReq = new byte[getLen()];
			buf.get(outletTableReq);

		} else {
			// Types other than 0 and 1 are only logged, and null is returned.
			LogUtil.e(TAG, "错误的操作类型 type = " + type);
		}
		return outletTableReq;
	}
	/**
	 * Uses the same 140-byte layout as the outlet request, with two differences. The server IP and
	 * domain name are fixed values rather than the outlet's. Version bytes are written for SOC, OLT
	 * and IRT only. No session id is set here.
	 */
	public byte[] getOutletMofifyServerCmd(int type,Object o)throws UnsupportedEncodingException{
		byte[] outletTableReq = null;
		if (type == 0 || type == 1) {
			WifiDevices outlet = (WifiDevices) o;
			if (outlet.getRemotePassword() == null) {
				return null;
			}
			String string = outlet.getModel();

			string = string.trim();
			int dataL = 140; // data length

			// The length matches the outlet request: 140 data bytes plus the table number and
			// type.
			setLen(getDefaultLen() + 3 + dataL);

			setCmd("tm");

			setUid(outlet.getUid());

			ByteBuffer buf = ByteBuffer.allocate(getLen());
			int tableNo = TableUtil.getTableNoByTableName("outlet");

			// 添加头
			buf.put(super.getReq());

			// 添加data
			// tableNo
			buf.put(StringUtil.itoReverseb(tableNo, 2));
			// type;
			buf.put((byte) type);
			// data总的长度
			buf.put(StringUtil.itoReverseb(dataL - 2, 2));

			// uNo 2byte;
			buf.put(StringUtil.itoReverseb(outlet.getuNo(), 2));
			// version 2byte
			buf.put(StringUtil.hexStringToBytes(outlet.getVersionID() + "", 2));
			// uid 6byte
			buf.put(StringUtil.hexStringToBytes(outlet.getUid() + "", 12));

			// localPassword 6 byte
			buf.put(StringUtil.hexStringToBytes(outlet.getLocalPassword() + "",
					12));

			// remotePassword 12byte
			buf.put(StringUtil.StringToBytes(outlet.getRemotePassword() + "", 12));

			// name
			buf.put(StringUtil.StringToBytes(outlet.getName() + "", 16));

			// icon
			buf.put(StringUtil.itoReverseb(outlet.getIcon(), 2));
			// 加入硬件版本号firmwareName and hardwName
			if ("SOC".equals(string.substring(0, 0 + 3))) {
				buf.put(StringUtil.itoReverseb(
						Integer.parseInt(outlet.getHardwVersion()), 4));
				buf.put(StringUtil.itoReverseb(
						Integer.parseInt(outlet.getFirmwareVersion()), 4));
				buf.put(StringUtil.itoReverseb(
						Integer.parseInt(outlet.getNetfirmwareVersion()), 4));

			}

			if ("OLT".equals(string.substring(0, 0 + 3))||"IRT".equals(string.substring(0, 0 + 3))) {
			String hard[]=outlet.getHardwVersion().split("\\.");
			if(hard!=null&&hard.length==4){
			buf.put((byte)Integer.parseInt(hard[3]));
			buf.put((byte)Integer.parseInt(hard[2]));
			buf.put((byte)Integer.parseInt(hard[1]));
			buf.put((byte)Integer.parseInt(hard[0]));
			}
			String firm[]=outlet.getFirmwareVersion().split("\\.");
			if(firm!=null&&firm.length==4){
				buf.put((byte)Integer.parseInt(firm[3]));
				buf.put((byte)Integer.parseInt(firm[2]));
				buf.put((byte)Integer.parseInt(firm[1]));
				buf.put((byte)Integer.parseInt(firm[0]));
				}
			String netf[]=outlet.getNetfirmwareVersion().split("\\.");
			if(netf!=null&&netf.length==4){
				buf.put((byte)Integer.parseInt(netf[3]));
				buf.put((byte)Integer.parseInt(netf[2]));
				buf.put((byte)Integer.parseInt(netf[1]));
				buf.put((byte)Integer.parseInt(netf[0]));
				}
			}

			// staticServerPort 2byte
			buf.put(StringUtil.itoReverseb(outlet.getStaticServerPort(), 2));
			// staticServerIP 4byte
			buf.put(StringUtil.hexStringToBytes("CB007101", 4));

			// domainServerPort 2byte
			buf.put(StringUtil.itoReverseb(outlet.getDomainServerPort(), 2));

			// domainName 40byte
			buf.put(StringUtil.StringToBytes("msgw.example", 40));

			// localStaticIP 4byte
			buf.put(StringUtil.hexStringToBytes(outlet.getLocalStaticIP(), 4));
			// localGateway 4byte
			buf.put(StringUtil.hexStringToBytes(outlet.getLocalGateway(), 4));
			// localNetmsk 4byte
			buf.put(StringUtil.hexStringToBytes(outlet.getLocalNetMask(), 4));
			// dhcp
			buf.put((byte) outlet.getDHCPmode());

			// discoverMode
			buf.put((byte) outlet.getDiscoverMode());

			// TimeZoneSet
			buf.put((byte) outlet.getTimeZoneSet());
			// TimeZone
			buf.put((byte) outlet.getTimeZone());
			// COuntdowntType
			buf.put((byte) outlet.getCountdownType());
			// Command
			buf.put((byte) outlet.getCommand());

			// second
			buf.put(StringUtil.itoReverseb(outlet.getSecond(), 2));
			// As in the other builders, the fields written must fill all getLen() bytes before get
			// copies them out.
			buf.flip();

			LogUtil.d(TAG, getLen() + ",buf.length=" + buf.capacity()
					+ ",outlet=" + outlet);
			outletTableReq = new byte[getLen()];
			buf.get(outletTableReq);

		} else {
			// Types other than 0 and 1 are only logged, and null is returned.
			LogUtil.e(TAG, "错误的操作类型 type = " + type);
		}
		return outletTableReq;
	}
}
