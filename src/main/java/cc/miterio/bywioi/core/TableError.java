/*
 * Turns the status byte of a tm reply into the message shown to the user. Codes not listed give a
 * generic message that ends in the number. The context is not used.
 */
package cc.miterio.bywioi.core;

import android.content.Context;

/**
 * 表格操作（tm）返回状态的说明
 */
public class TableError {

	public static String getTableManageError(Context context, int status) {
		switch (status) {
		case 0:
			return "表格操作成功";
		case 1:
			return "表格操作失败";
		case 8:
			return "设备不在线";
		case 250:
			return "表格记录不存在";
		case 251:
			return "表格记录已存在";
		case 252:
			return "表格已满";
		case 253:
			return "表格不存在";
		case 254:
			return "表格数据长度错误";
		case 255:
			return "表格操作类型错误";
		default:
			return "表格操作错误，状态码：" + status;
		}
	}
}
