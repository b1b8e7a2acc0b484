/*
 * Maps device table numbers to table names in both directions by position in one array.
 */
package cc.miterio.bywioi.util;

/**
 * 设备表格编号与名称的对应
 */
public class TableUtil {

	/**
	 * The index is the table number; slots 0 and 5 have no name, so neither lookup ever matches
	 * them.
	 */
	private static final String[] NAMES = { null, "outletVersion", "power", "timming", "outlet",
			null, "irTimming", "rgbTimming", "musicRadioTimming", "yunModel", "deviceStatus", "yunSet" };

	/** 未知名称返回 -1 */
	public static int getTableNoByTableName(String tableName) {
		for (int i = 0; i < NAMES.length; i++) {
			// Example: "power" gives 2; null or an unknown name falls through to -1.
			if (NAMES[i] != null && NAMES[i].equals(tableName)) {
				return i;
			}
		}
		return -1;
	}

	/** 未知编号返回 "" */
	public static String getTableNameByTableNo(int tableNo) {
		if (tableNo < 0 || tableNo >= NAMES.length || NAMES[tableNo] == null) {
			return "";
		}
		return NAMES[tableNo];
	}
}
