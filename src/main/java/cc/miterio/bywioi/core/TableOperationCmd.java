/*
 * Builds the byte commands that add, edit or delete one row of a device-side table, so that
 * TransactionOperationCmd can bundle them into a transaction packet. getModifyTableCmd picks a
 * builder from the operation type and table name. Each builder writes a 5-byte header (total
 * length, table number from TableUtil, operation type) and then a fixed or computed payload into a
 * ByteBuffer sized in advance. The buffer is flipped and copied out whole, so the fields written
 * must fill exactly the allocated size.
 */
package cc.miterio.bywioi.core;

import android.util.Log;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.util.StringUtil;
import cc.miterio.bywioi.util.TableUtil;
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.bo.MusicRadioTiming;
import cc.miterio.bywioi.yun.bo.RGBTiming;
import cc.miterio.bywioi.yun.bo.YunModel;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * <p>
 * 表格操作命令
 * </p>
 * 
 */
public class TableOperationCmd {

	private static final long serialVersionUID = 435154952716775872L;
	private String TAG = "TransactionOperation";
	/**
	 * Every command's first length field counts these header bytes too, so a delete command is 5 +
	 * 2 = 7 bytes long.
	 */
	private int defaultLen = 2 + 2 + 1;// 数据长度+表格标识+操作类型

	/**
	 * 生成表格操作指令 type: 0:添加表格 1:编辑表格 2:删除表格
	 * 
	 * @param type
	 * @param tableObject
	 * @param tableName
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public byte[] getModifyTableCmd(int type, Object tableObject, String tableName)
			throws UnsupportedEncodingException {
		byte[] cmd = null;

		// Deletes accept seven table names and need only a row number. Adds and edits are built
		// for just four tables, and any other name logs an error and returns null.
		if (type == 2) {//删除表
			if (tableName.equals("power")||tableName.equals("timming") || tableName.equals("irTimming")
					|| tableName.equals("rgbTimming") || tableName.equals("musicRadioTimming")
					|| tableName.equals("yunModel") || tableName.equals("deviceStatus")) {
				cmd = getDeleteTableReq(type, tableObject, tableName);
			} else {
				Log.e(TAG, "错误的表名字");
			}
		} else {

			// Any type other than 2 comes here, and each builder then returns null for a type that
			// is not 0 or 1.
			if (tableName.equals("timming")) {
				cmd = getTimmingTableReq(type, tableObject);
			} else if (tableName.equals("rgbTimming")) {
				cmd = getRGBTimmingTableReq(type, tableObject);
			} else if(tableName.equals("musicRadioTimming")) { 
				cmd = getMusicRadioTimmingTableReq(type, tableObject);
			}else if(tableName.equals("yunModel")) { 
				cmd = getYunModelTimmingTableReq(type, tableObject);
			}else {
				Log.e(TAG, "错误的表名字");
			}
		}
		return cmd;
	}

	/**
	 * 删除表格指令：数据长度+表格标识+操作类型+编号
	 * 
	 * @param type
	 * @return
	 */
	private byte[] getDeleteTableReq(int type, Object tableObject, String TableName) {
		// tableObject must be an Integer row number here, not the row object the add and edit
		// builders take. Unboxing a null throws NullPointerException.
		int number = (Integer) tableObject;

		int dataLen = 2;// 需要传的数据长度(只传编号)
		ByteBuffer buffer = ByteBuffer.allocate(defaultLen + dataLen);
		buffer.put(StringUtil.itoReverseb(defaultLen + dataLen, 2)); // 数据长度
		buffer.put(StringUtil.itoReverseb(TableUtil.getTableNoByTableName(TableName), 2));// 表格标识
		buffer.put((byte) type); // 操作类型：删除表格
		buffer.put(StringUtil.itoReverseb(number, 2));// 编号
		((Buffer) buffer).flip();
		byte[] cmd = new byte[defaultLen + dataLen];
		buffer.get(cmd);
		return cmd;
	}

	/**
	 * 定时表添加/编辑指令
	 * 
	 * @param type
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public byte[] getTimmingTableReq(int type, Object tableObject) throws UnsupportedEncodingException {
		byte[] cmd;

		if (type == 0 || type == 1) {
			Timing timming = (Timing) tableObject;

			// 32 = parameter length 2 + number 2 + name 16 + status 2 + year 2 + eight single
			// bytes (month to stype). The whole command is therefore 37 bytes.
			int dataLen = 32;// 需要传的数据长度
			ByteBuffer buffer = ByteBuffer.allocate(defaultLen + dataLen);
			buffer.put(StringUtil.itoReverseb(defaultLen + dataLen, 2)); // 数据长度
			buffer.put(StringUtil.itoReverseb(TableUtil.getTableNoByTableName("timming"), 2));// 表格标识
			buffer.put((byte) type); // 操作类型，0:添加表格 1:编辑表格
			// The parameter length leaves out its own two bytes: 32 - 2 = 30.
			buffer.put(StringUtil.itoReverseb(dataLen - 2, 2));// 参数长度
			buffer.put(StringUtil.itoReverseb(timming.getTimmingNo(), 2));// 定时编号
			// The name must come back as exactly 16 bytes. Fewer would leave the flipped buffer
			// short for the 37-byte copy, and more would overflow it. A null name is sent as the
			// text "null".
			buffer.put(StringUtil.StringToBytes(timming.getName() + "", 16)); // 定时名称
			buffer.put(StringUtil.itoReverseb(timming.getValue(), 2)); // 定时状态
			buffer.put(StringUtil.itoReverseb(timming.getYear(), 2)); // 起始时间-年
			buffer.put((byte) timming.getMonth()); // 起始时间-月
			buffer.put((byte) timming.getDay()); // 起始时间-日
			buffer.put((byte) timming.getHour());// 起始时间-时
			buffer.put((byte) timming.getMinute());// 起始时间-分
			buffer.put((byte) timming.getSecond());// 起始时间-秒
			buffer.put((byte) timming.getWeek()); // 定时执行时间-周
			buffer.put((byte) timming.getUtype());// 定时循环限制
			buffer.put((byte) timming.getStype());// 定时类
			((Buffer) buffer).flip();// 转换读
			cmd = new byte[defaultLen + dataLen];
			buffer.get(cmd);
		} else {
			Log.e(TAG, "错误的操作类型 type = " + type);
			cmd = null;
		}
		return cmd;

	}
/**
 * rgb定时设置
 * clusters 前两位与其余部分各作一个字节
 * playload 为逗号分隔的十进制字节
 * @param type
 * @param tableObject
 * @return
 * @throws UnsupportedEncodingException
 */
	public byte[] getRGBTimmingTableReq(int type, Object tableObject) throws UnsupportedEncodingException {
		byte[] cmd;

		if (type == 0 || type == 1) {
			// The fixed fields come to 10 bytes (parameter length 2, numbers 2 + 2, status 1,
			// clusters 2, command identifier 1), which leaves exactly 6 bytes for the payload.
			int dataLen = 16;// 需要传的数据长度
			RGBTiming timming = (RGBTiming) tableObject;

			ByteBuffer buffer = ByteBuffer.allocate(defaultLen + dataLen);
			buffer.put(StringUtil.itoReverseb(defaultLen + dataLen, 2)); // 数据长度
			buffer.put(StringUtil.itoReverseb(TableUtil.getTableNoByTableName("rgbTimming"), 2));// 表格标识
			buffer.put((byte) type); // 操作类型，0:添加表格 1:编辑表格
			buffer.put(StringUtil.itoReverseb(dataLen - 2, 2));// 参数长度
			buffer.put(StringUtil.itoReverseb(timming.getRgbTimeNo(), 2));// 定时编号
			buffer.put(StringUtil.itoReverseb(timming.getTimeNo(), 2));// 设备本身编号
			buffer.put((byte) timming.getStatus());
			// The first two characters and the rest of the clusters string are each parsed as
			// decimal and cast to a byte. For example, "0300" gives the bytes 3 and 0, and values
			// above 255 keep only their low 8 bits.
			buffer.put((byte) Integer.parseInt(timming.getCluSters().substring(0,2)));
			buffer.put((byte) Integer.parseInt(timming.getCluSters().substring(2)));
			buffer.put((byte) timming.getCommandIdentifierField());
			String str=timming.getPlayload();

			// Each comma-separated decimal becomes one byte, and text that is not a number throws
			// NumberFormatException. The payload must supply exactly the 6 remaining bytes,
			// because any other count makes the final copy fail or overflows the buffer.
			if(str != null && !"".equals(str)){
				String[] array = str.split(",");
				if(array!= null && array.length > 0){
					for(int i=0;i<array.length;i++){
						buffer.put((byte) Integer.parseInt(array[i]));
					}
				}
			}
			((Buffer) buffer).flip();// 转换读
			cmd = new byte[defaultLen + dataLen];
			buffer.get(cmd);
		} else {
			Log.e(TAG, "错误的操作类型 type = " + type);
			cmd = null;
		}
		return cmd;

	}
	/**
	 * 声音定时设置指令，仅对类型为 "3" 的设备有效；
	 * 固件版本低于 2.0.0 时末尾附带总进度
	 * @param type
	 * @param tableObject
	 * @return
	 * @throws UnsupportedEncodingException
	 */

public byte[] getMusicRadioTimmingTableReq(int type, Object tableObject) throws UnsupportedEncodingException {
	byte[] cmd;
	
	if (type == 0 || type == 1) {
		// The command is only built for the application's current device when its type is "3".
		// With no device, or another type, null is returned and nothing is logged.
		WifiDevices yunduo = MicroSmartApplication.getInstance().getWifiDevices();	
		if(yunduo == null){
			return null;
		}else{
			String model = yunduo.getType();
			if(!"3".equals(model)){
				return null ;
			}
			String firmwareVersion = yunduo.getFirmwareVersion();
			boolean oldVersion = StringUtil.isOldVersion(firmwareVersion, "2.0.0");
			int dataLen = 0;// 需要传的数据长度
			MusicRadioTiming timming = (MusicRadioTiming) tableObject;
			// Lengths are UTF-8 byte counts, not character counts, so multi-byte names are sized
			// correctly. A null link or name throws NullPointerException here.
			byte [] linkBytes = timming.getRingLink().getBytes("utf8");
			byte [] nameBytes = timming.getRingName().getBytes("utf8");
			if(!oldVersion){
				// 13 = parameter length 2 + number 2 + device number 2 + status 1 + type 2 + link
				// length 2 + name length 2. Older firmware adds 2 bytes for total progress. For
				// example, a 10-byte link and a 4-byte name on new firmware give dataLen 27 and a
				// 32-byte command.
				dataLen = 13 +linkBytes.length +nameBytes.length;// 需要传的数据长度
			}else{
				dataLen = 15 +linkBytes.length +nameBytes.length;// 需要传的数据长度
			}
			ByteBuffer buffer = ByteBuffer.allocate(defaultLen + dataLen);
			buffer.put(StringUtil.itoReverseb(defaultLen + dataLen, 2)); // 数据长度
			buffer.put(StringUtil.itoReverseb(TableUtil.getTableNoByTableName("musicRadioTimming"), 2));// 表格标识
			buffer.put((byte) type); // 操作类型，0:添加表格 1:编辑表格
			buffer.put(StringUtil.itoReverseb(dataLen - 2, 2));// 参数长度
			buffer.put(StringUtil.itoReverseb(timming.getMusicRadioTimeNo(), 2));// 定时编号
			buffer.put(StringUtil.itoReverseb(timming.getTimeNo(), 2));// 设备本身编号
			buffer.put((byte) timming.getStatus());
			buffer.put(StringUtil.itoReverseb(timming.getType(), 2));// 类型
			buffer.put(StringUtil.itoReverseb(linkBytes.length, 2));// 链接长度
			buffer.put(StringUtil.StringToUtf8Bytes(timming.getRingLink()+"",linkBytes.length)); // 链接内容
			buffer.put(StringUtil.itoReverseb(nameBytes.length, 2));// 名字长度
			buffer.put(StringUtil.StringToUtf8Bytes(timming.getRingName()+"",nameBytes.length));
			if(oldVersion){
				buffer.put(StringUtil.itoReverseb(timming.getTotalProgress(), 2));// 总进度
			}
			
			((Buffer) buffer).flip();// 转换读
			cmd = new byte[defaultLen + dataLen];
			buffer.get(cmd);
		}
	} else {
		Log.e(TAG, "错误的操作类型 type = " + type);
		cmd = null;
	}
	return cmd;

}
	public byte[] getYunModelTimmingTableReq(int type, Object tableObject) throws UnsupportedEncodingException {
		byte[] cmd;

		if (type == 0 || type == 1) {
			// 17 = 11 fixed bytes (parameter length 2, model number 2, type 1, cycle 1, seconds 2,
			// clusters 2, command identifier 1) plus exactly 6 payload bytes, parsed in the same
			// way as in the RGB builder.
			int dataLen = 17;// 需要传的数据长度
			YunModel timming = (YunModel) tableObject;

			ByteBuffer buffer = ByteBuffer.allocate(defaultLen + dataLen);
			buffer.put(StringUtil.itoReverseb(defaultLen + dataLen, 2)); // 数据长度
			buffer.put(StringUtil.itoReverseb(TableUtil.getTableNoByTableName("yunModel"), 2));// 表格标识
			buffer.put((byte) type); // 操作类型，0:添加表格 1:编辑表格
			buffer.put(StringUtil.itoReverseb(dataLen - 2, 2));// 参数长度
			buffer.put(StringUtil.itoReverseb(timming.getModelNo(), 2));// 模式编号
			buffer.put((byte) timming.getModelType());//模式类型
			buffer.put((byte) timming.getCycleMode());//循环方式
			buffer.put(StringUtil.itoReverseb(timming.getSecond(), 2));//时长，以秒为单位;
			buffer.put((byte) Integer.parseInt(timming.getCluSters().substring(0,2)));
			buffer.put((byte) Integer.parseInt(timming.getCluSters().substring(2)));
			buffer.put((byte) timming.getCommandIdentifierField());
			String str=timming.getPlayload();

			if(str != null && !"".equals(str)){
				String[] array = str.split(",");
				if(array!= null && array.length > 0){
					for(int i=0;i<array.length;i++){
						buffer.put((byte) Integer.parseInt(array[i]));
					}
				}
			}
			((Buffer) buffer).flip();// 转换读
			cmd = new byte[defaultLen + dataLen];
			buffer.get(cmd);
		} else {
			Log.e(TAG, "错误的操作类型 type = " + type);
			cmd = null;
		}
		return cmd;

	}

}
