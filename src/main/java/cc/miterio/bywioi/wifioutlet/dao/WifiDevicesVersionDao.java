/*
 * Keeps a version number per user and per numbered table in "wifiDevicesVersion", one row for each
 * uid, username and tableNo. The ins* methods seed a fixed set of table numbers at version 0 for
 * one user. updOutletVersion changes one version, the two query methods read versions back, and
 * delTableVerionByUid removes a user's rows. Every method holds DBHelper.LOCK and closes the
 * database it opened before returning.
 */
package cc.miterio.bywioi.wifioutlet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevicesVersion;

import java.util.ArrayList;
import java.util.List;

public class WifiDevicesVersionDao {
	private final String TAG = "wifiDevicesVersionDao";
	private DBHelper helper;

	public WifiDevicesVersionDao(Context context) {
		// Builds its own DBHelper rather than using DBHelper.getInstance as UserDao does.
		helper = new DBHelper(context);
	}

	/**
	 * 给新登录用户的电量插座相关表版本
	 * 
	 * @param uid
	 * @param username
	 */
	public void insOutletVersions(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insOutletVersions()");
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				// The inserts share one transaction so they are committed together.
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				// Seeds tableNo 1 to 4 (i = 0 gives 1, i = 3 gives 4). The same ContentValues is
				// reused, and each put overwrites the previous loop's values. Nothing here checks
				// for existing rows before inserting.
				for (int i = 0; i < 4; i++) {
					cv.put("tableNo", i + 1);
					cv.put("tableVersion", 0);
					cv.put("uid", uid);
					cv.put("username", username);
					db.insert("wifiDevicesVersion", null, cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != db) {
					// setTransactionSuccessful runs in finally, so after an exception the rows
					// inserted before it are still committed.
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * 给新登录用户插入相关表版本
	 * 
	 * @param uid
	 * @param username
	 */
	public void insYunVersions(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insYunVersions()");
			SQLiteDatabase db = null;
			try {
				// Eight table numbers, each seeded as its own row at version 0.
				int[] tableNos = { 1, 3, 4, 7, 8, 9, 10, 11 };
				db = helper.getWritableDatabase();
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				for (int i = 0; i < tableNos.length; i++) {
					cv.put("tableNo", tableNos[i]);
					cv.put("tableVersion", 0);
					cv.put("uid", uid);
					cv.put("username", username);
					db.insert("wifiDevicesVersion", null, cv);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != db) {
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * 给使用遥控器的用户初始化数据库
	 * 
	 * @param uid
	 * @param username
	 */
	public void insIrVersions(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insOutletVersions()");
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.beginTransaction();
				ContentValues cv = new ContentValues();
				// Seeds three rows, for tableNo 1, 4 and 6, using a fresh ContentValues for each.
				cv.put("tableNo", 1);
				cv.put("tableVersion", 0);
				cv.put("uid", uid);
				cv.put("username", username);
				db.insert("wifiDevicesVersion", null, cv);
				cv = new ContentValues();
				cv.put("tableNo", 4);
				cv.put("tableVersion", 0);
				cv.put("uid", uid);
				cv.put("username", username);
				db.insert("wifiDevicesVersion", null, cv);
				cv = new ContentValues();
				cv.put("tableNo", 6);
				cv.put("tableVersion", 0);
				cv.put("uid", uid);
				cv.put("username", username);
				db.insert("wifiDevicesVersion", null, cv);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != db) {
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * 删除某个用户的相关版本号
	 * 
	 */
	public int delTableVerionByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			int res = 0;
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.execSQL(
						"delete from wifiDevicesVersion where uid = ? and username=? ",
						new Object[] { uid, username });
				// Here 0 means success and 1 means SQLException, the opposite of
				// UserDao.delUserByU_id.
				res = 0;
			} catch (SQLException e) {
				res = 1;
				e.printStackTrace();
			} finally {
				if (null != db) {
					db.close();
				}
			}
			return res;
		}
	}

	/**
	 * 修改某个用戶、某个表格的版本号
	 * 
	 * @param uid
	 * @param tableNo
	 * @param tableVersion
	 * */
	public int updOutletVersion(String uid, int tableNo, int tableVersion) {
		synchronized (DBHelper.LOCK) {
			int ret = 1;
			LogUtil.d(TAG, "updOutletVersion()-uid=" + uid + ",tableNo="
					+ tableNo + ",tableVersion=" + tableVersion);
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				// tableVersion and tableNo are ints joined into the SQL text and only uid is
				// bound. The filter has no username, so every row with this uid and tableNo gets
				// the new version.
				String sql = "update wifiDevicesVersion set tableVersion = "
						+ tableVersion + " where uid = ?"
						+ " and tableNo=" + tableNo;
				db.execSQL(sql, new Object[] { String.valueOf(uid) });
				// Only reached when execSQL does not throw; otherwise ret stays 1.
				ret = 0;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != db) {
					db.close();
				}
			}
			return ret;
		}
	}

	/**
	 * 通过用户名和表格代码查询表格版本号
	 * */
	public WifiDevicesVersion queryOutletVerionByUidAndTableNo(String uid,
			int tableNo, String username) {
		synchronized (DBHelper.LOCK) {
			WifiDevicesVersion instructionVersion = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				// Only the first matching row is used. tableNo, uid and username in the result are
				// copied from the arguments, and only tableVersion comes from the row. The result
				// is null when nothing matches.
				cursor = db.rawQuery("select * from wifiDevicesVersion where uid = ?"
								+ " and tableNo = "
								+ tableNo
								+ " and username=?",
								new String[] { String.valueOf(uid), String.valueOf(username) });
				if (cursor.moveToFirst()) {
					instructionVersion = new WifiDevicesVersion();
					instructionVersion.setTableNo(tableNo);
					instructionVersion.setTableVersion(cursor.getInt(cursor.getColumnIndex("tableVersion")));
					instructionVersion.setUid(uid);
					instructionVersion.setUsername(username);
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
			return instructionVersion;
		}
	}

	/**
	 * 通过用户id和用户名查询表格版本号
	 * */
	public List<WifiDevicesVersion> queryOutletVerionByUid(String uid,
			String username) {
		synchronized (DBHelper.LOCK) {
			List<WifiDevicesVersion> instructionVersions = new ArrayList<WifiDevicesVersion>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery("select * from wifiDevicesVersion where uid = ? and username=?",
								new String[] { String.valueOf(uid), String.valueOf(username) });
				// One object per matching row. The list is empty when the user has no rows or the
				// query fails.
				while (cursor.moveToNext()) {
					WifiDevicesVersion instructionVersion = new WifiDevicesVersion();
					instructionVersion.setTableNo(cursor.getInt(cursor.getColumnIndex("tableNo")));
					instructionVersion.setTableVersion(cursor.getInt(cursor.getColumnIndex("tableVersion")));
					instructionVersion.setUid(uid);
					instructionVersion.setUsername(username);
					instructionVersions.add(instructionVersion);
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
			return instructionVersions;
		}
	}
}
