/*
 * Stores and reads per-user device status rows in the SQLite table device_status, where a row is
 * identified by its uid and username pair. Every method locks on DBHelper.LOCK, opens a database
 * from the helper, does its work and closes the database in the same call, so calls from different
 * threads run one after another. Most writers return 0 on success and 1 on failure, and
 * queryDeviceStatus returns null when nothing matches. updDeviceStatus inserts or updates as
 * needed, while both updYunDuoStatus overloads only change rows that already exist.
 */
package cc.miterio.bywioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.bo.DeviceStatus;

import java.util.List;

public class DeviceStatusDao {

	/**
	 * Tag passed to every LogUtil call in this class.
	 */
	private final String TAG = "DeviceStatusDao";

	/**
	 * Created once per DAO; each method asks it for a fresh database and closes that database
	 * before returning.
	 */
	private DBHelper helper;

	public DeviceStatusDao(Context context) {
		helper = new DBHelper(context);

	}

	/**
	 * 添加一个DeviceStatus
	 * 
	 * @param deviceStatus
	 * @return
	 */
	public int insDeviceStatus(DeviceStatus deviceStatus) {
		// Locking on DBHelper.LOCK serializes this insert with every other method here, since all
		// of them take the same lock before opening the database.
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insDeviceStatus()-deviceStatus=" + deviceStatus);
			// Starts at 1 so that an exception caught below still reports failure to the caller.
			int ret = 1;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("rgbNo", deviceStatus.getRgbNo());
			cv.put("cluSters", deviceStatus.getCluSters());
			cv.put("frameControlField", deviceStatus.getFrameControlField());
			cv.put("commandIdentifierField",
					deviceStatus.getCommandIdentifierField());
			cv.put("playload", deviceStatus.getPlayload());
			cv.put("second", deviceStatus.getSecond());
			cv.put("volume", deviceStatus.getVolume());
			cv.put("currentType", deviceStatus.getCurrentType());
			cv.put("currentOrder", deviceStatus.getCurrentOrder());
			cv.put("cycleMode", deviceStatus.getCycleMode());
			cv.put("linkType", deviceStatus.getLinkType());
			cv.put("ringName", deviceStatus.getRingName());
			cv.put("uid", deviceStatus.getUid());
			cv.put("username", deviceStatus.getUsername());
			try {
				long rowid = db.insert("device_status", null, cv); // 执行插入操作
				// SQLiteDatabase.insert returns -1 when the row could not be written, so any
				// negative id is treated as failure.
				if ((int) rowid < 0) {
					ret = 1;
					LogUtil.e(TAG, "添加失败");
				} else {
					ret = 0;
					LogUtil.i(TAG, "添加成功");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			return ret;
		}
	}

	/**
	 * Inserts every element in one transaction and reports nothing back; an empty list just
	 * commits an empty transaction.
	 */
	public void insDeviceStatusList(List<DeviceStatus> deviceStatusList) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insDeviceStatusList()-deviceStatusList="
					+ deviceStatusList);

			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			// One ContentValues is reused for all rows, which is safe only because each pass puts
			// all fourteen keys again and so overwrites every value from the previous element.
			ContentValues cv = new ContentValues();
			for (DeviceStatus deviceStatus : deviceStatusList) {
				cv.put("rgbNo", deviceStatus.getRgbNo());
				cv.put("cluSters", deviceStatus.getCluSters());
				cv.put("frameControlField", deviceStatus.getFrameControlField());
				cv.put("commandIdentifierField",
						deviceStatus.getCommandIdentifierField());
				cv.put("playload", deviceStatus.getPlayload());
				cv.put("second", deviceStatus.getSecond());
				cv.put("volume", deviceStatus.getVolume());
				cv.put("currentType", deviceStatus.getCurrentType());
				cv.put("currentOrder", deviceStatus.getCurrentOrder());
				cv.put("cycleMode", deviceStatus.getCycleMode());
				cv.put("linkType", deviceStatus.getLinkType());
				cv.put("ringName", deviceStatus.getRingName());
				cv.put("uid", deviceStatus.getUid());
				cv.put("username", deviceStatus.getUsername());
				// The result of each insert is ignored, so a row that fails to insert does not
				// stop the loop, and the other rows are still committed.
				db.insert("device_status", null, cv);
			}

			// endTransaction commits only when the transaction was marked successful; without this
			// call every row above would be rolled back.
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 根据uid和username删除全部DeviceStatus
	 * 
	 * @param uid
	 * @param username
	 * @return
	 */
	public int delAllTimmingsByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllTimmingByUid()-uid=" + uid);
			int ret = 1;
			// Left null until opened, so the finally block closes only a database that was
			// actually obtained.
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				// Removes all rows that match both values; matching no row is not an error and
				// still returns 0.
				db.execSQL("delete from device_status"
						+ " where uid = ? and username=? ", new Object[] { uid,
						username });
				ret = 0;
			} catch (SQLException e) {
				ret = 1;
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return ret;
		}
	}

	/**
	 * 更新DeviceStatus
	 * 
	 * @param deviceStatus
	 * @return
	 */
	public int updDeviceStatus(DeviceStatus deviceStatus) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "updDeviceStatus()-deviceStatus=" + deviceStatus);
			int ret = 1;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWritableDatabase();
				// Checks for an existing row for this uid and username to choose between updating
				// it and inserting a new one.
				cursor = db.rawQuery("select * from device_status"
						+ " where uid = ? and username=? ", new String[] {
						deviceStatus.getUid(), deviceStatus.getUsername() });

				if (cursor.moveToFirst()) {
					ContentValues cv = new ContentValues();
					cv.put("rgbNo", deviceStatus.getRgbNo());
					cv.put("cluSters", deviceStatus.getCluSters());
					cv.put("frameControlField",
							deviceStatus.getFrameControlField());
					cv.put("commandIdentifierField",
							deviceStatus.getCommandIdentifierField());
					cv.put("playload", deviceStatus.getPlayload());
					cv.put("second", deviceStatus.getSecond());
					cv.put("volume", deviceStatus.getVolume());
					cv.put("currentType", deviceStatus.getCurrentType());
					cv.put("currentOrder", deviceStatus.getCurrentOrder());
					cv.put("cycleMode", deviceStatus.getCycleMode());
					cv.put("linkType", deviceStatus.getLinkType());
					cv.put("ringName", deviceStatus.getRingName());
					// With linkType 1 the ring name is also kept as lastMusicName; for any other
					// link type the stored lastMusicName is left as it was.
					if(deviceStatus.getLinkType()==1){
						cv.put("lastMusicName", deviceStatus.getRingName());
					}
					cv.put("uid", deviceStatus.getUid());
					cv.put("username", deviceStatus.getUsername());
					String where = "uid=? and username=? ";
					String[] whereValue = { deviceStatus.getUid(),
							deviceStatus.getUsername() };
					// Updates every row for the pair; a count of 0 means nothing changed and is
					// reported as 1.
					int i = db.update("device_status", cv, where,
							whereValue);
					if (i <= 0) {
						ret = 1;
						LogUtil.e(TAG, "更新插座失败");
					} else {
						ret = 0;
					}
				} else {
					// No row exists yet, so a new one is inserted with the same columns the update
					// branch writes.
					ContentValues cv = new ContentValues();
					cv.put("rgbNo", deviceStatus.getRgbNo());
					cv.put("cluSters", deviceStatus.getCluSters());
					cv.put("frameControlField",
							deviceStatus.getFrameControlField());
					cv.put("commandIdentifierField",
							deviceStatus.getCommandIdentifierField());
					cv.put("playload", deviceStatus.getPlayload());
					cv.put("second", deviceStatus.getSecond());
					cv.put("volume", deviceStatus.getVolume());
					cv.put("currentType", deviceStatus.getCurrentType());
					cv.put("currentOrder", deviceStatus.getCurrentOrder());
					cv.put("cycleMode", deviceStatus.getCycleMode());
					cv.put("linkType", deviceStatus.getLinkType());
					cv.put("ringName", deviceStatus.getRingName());
					if(deviceStatus.getLinkType()==1){
						cv.put("lastMusicName", deviceStatus.getRingName());
					}
					cv.put("uid", deviceStatus.getUid());
					cv.put("username", deviceStatus.getUsername());
					long rowid = db.insert("device_status", null, cv); // 执行插入操作
					if ((int) rowid < 0) {
						ret = 1;
						LogUtil.e(TAG, "添加失败");
					} else {
						ret = 0;
						LogUtil.i(TAG, "添加成功");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			// Still 1 if an exception was caught before either branch set it.
			return ret;
		}
	}

	/**
	 * 根据uid，username 查询DeviceStatus
	 * 
	 * @return
	 */
	public DeviceStatus queryDeviceStatus(String username, String uid) {
		synchronized (DBHelper.LOCK) {
			// Stays null when no row matches or the query throws.
			DeviceStatus ds = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery("select * from device_status"
						+ " where username= ? and uid=?", new String[] {
						username, uid });
				// Only the first matching row is read, even if the pair occurs more than once.
				if (cursor.moveToNext()) {
					ds = new DeviceStatus();
					ds.setRgbNo(cursor.getInt(cursor.getColumnIndex("rgbNo")));
					ds.setCluSters(cursor.getString(cursor
							.getColumnIndex("cluSters")));
					ds.setFrameControlField(cursor.getInt(cursor
							.getColumnIndex("frameControlField")));
					ds.setCommandIdentifierField(cursor.getInt(cursor
							.getColumnIndex("commandIdentifierField")));
					ds.setPlayload(cursor.getString(cursor
							.getColumnIndex("playload")));
					ds.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
					ds.setVolume(cursor.getInt(cursor.getColumnIndex("volume")));
					ds.setCurrentType(cursor.getInt(cursor
							.getColumnIndex("currentType")));
					ds.setCurrentOrder(cursor.getInt(cursor
							.getColumnIndex("currentOrder")));
					ds.setCycleMode(cursor.getInt(cursor
							.getColumnIndex("cycleMode")));
					ds.setLinkType(cursor.getInt(cursor
							.getColumnIndex("linkType")));
					ds.setRingName(cursor.getString(cursor
							.getColumnIndex("ringName")));
					// lastMusicName and ringLink are never written by the two insert methods here,
					// so they are set only after updDeviceStatus or the second updYunDuoStatus has
					// run.
					ds.setLastMusicName(cursor.getString(cursor.getColumnIndex("lastMusicName")));
				    ds.setRingLink(cursor.getString(cursor.getColumnIndex("ringLink")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return ds;
		}
	}

	/**
	 * 更新DeviceStatus的cluSters、commandIdentifierField、playload、second
	 * 
	 * @return
	 */
	public int updYunDuoStatus(String username, String uid, String cluSters,
			int commandIdentifierField, String playload, int second) {

		synchronized (DBHelper.LOCK) {
			int ret = 1;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWritableDatabase();
				cursor = db.rawQuery("select * from device_status"
						+ " where uid = ? and username=? ", new String[] { uid,
						username });
				// With no existing row, nothing is written and ret stays 1.
				if (cursor.moveToFirst()) {
					String sql;
					sql = "update device_status set cluSters  =?,commandIdentifierField= ?,playload= ?,second=? where uid =?  and username=?";
					// The int arguments are appended to an empty string because this bind array
					// holds only strings.
					db.execSQL(sql, new String[] { cluSters, commandIdentifierField + "",
							playload, second + "", uid, username });
					ret = 0;
				}

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}

			return ret;
		}
	}

	/**
	 * 更新云朵的状态
	 */
	public int updYunDuoStatus(String username, String uid, int volume,
			int currentType, int currentOrder, int cycleMode, int linkType,
			String ringName, String ringLink) {

		synchronized (DBHelper.LOCK) {
			int ret = 1;
			SQLiteDatabase db = null;
			// Never assigned in this overload, so the cursor check in the finally block always
			// sees null.
			Cursor cursor = null;
			try {
				db = helper.getWritableDatabase();
				String sql = "";
				// The SQL depends on linkType: 2 writes the six shared columns, 1 also copies
				// ringName into lastMusicName, and 6 also stores ringLink. For example, linkType 6
				// with ringLink "x" sets ringLink and leaves lastMusicName alone. Any other
				// linkType runs no SQL and returns 1.
				if (linkType == 2) {
					sql = "update device_status set volume =? ,currentType=? ,currentOrder=?,cycleMode=?,linkType=?,ringName=? where uid = ? and username=?";
					db.execSQL(sql, new String[] { volume + "",
							currentType + "", currentOrder + "",
							cycleMode + "", linkType + "", ringName,
							uid, username });
					// execSQL does not report how many rows changed, so 0 is returned even when no
					// row matched uid and username.
					ret = 0;
				} else if (linkType == 1) {
					sql = "update device_status set volume =? ,currentType=? ,currentOrder=?,cycleMode=?,linkType=?,ringName=?,lastMusicName=? where uid = ? and username=?";
					db.execSQL(sql, new String[] { volume + "",
							currentType + "", currentOrder + "",
							cycleMode + "", linkType + "", ringName, ringName,
							uid, username });
					ret = 0;
				} else if (linkType == 6) {
					sql = "update device_status set volume =? ,currentType=? ,currentOrder=?,cycleMode=?,linkType=?,ringName=?,ringLink=? where uid = ? and username=?";
					db.execSQL(sql, new String[] { volume + "",
							currentType + "", currentOrder + "",
							cycleMode + "", linkType + "", ringName, ringLink,
							uid, username });
					ret = 0;
				}

			} catch (SQLException e) {
				// Only SQLException is caught here; ret then stays 1 and the database is still
				// closed in the finally block.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}

			return ret;
		}
	}
}
