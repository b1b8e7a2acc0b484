/*
 * Stores RGB timer rows in the SQLite table rgb_time, grouped by device uid and username, using
 * the same pattern as the music timer DAO: every method holds DBHelper.LOCK, opens a handle from
 * its own DBHelper and closes it before returning. Write methods return 0 for success and 1 for
 * failure, and readers fall back to an empty list or -1. updRGBTiming inserts or updates one row
 * by rgbTimeNo, insRGBTimings replaces a device's whole set in a transaction, and queryMaxNoByUid
 * and queryAllRGBTiming each narrow the search to one timeNo.
 */
package cc.miterio.bywioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.bo.RGBTiming;

import java.util.ArrayList;
import java.util.List;

public class RGBTimingDao {
	/**
	 * Log tag that each method here passes to LogUtil.
	 */
	private final String	TAG	= "RGBTimingDao";

	/**
	 * Built from the constructor's Context; each method opens a database from it and closes it
	 * before returning.
	 */
	private DBHelper		helper;

	public RGBTimingDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Inserts one row from all eight fields of rgbTiming. result starts at 1, so the method
	 * returns 0 only when insert gives a row id; a -1 return or an exception leaves 1.
	 */
	public int insRGBTiming(RGBTiming rgbTiming) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insRGBTiming()-rgbTiming=" + rgbTiming);
			int result = 1;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("rgbTimeNo", rgbTiming.getRgbTimeNo());
			cv.put("timeNo", rgbTiming.getTimeNo());
			cv.put("status", rgbTiming.getStatus());
			cv.put("cluSters", rgbTiming.getCluSters());
			cv.put("commandIdentifierField", rgbTiming.getCommandIdentifierField());
			cv.put("playload", rgbTiming.getPlayload());
			cv.put("uid", rgbTiming.getUid());
			cv.put("username", rgbTiming.getUsername());
			try {
				// A negative id from insert means the row was not written, so it maps to failure
				// 1.
				if ((int) db.insert("rgb_time", null, cv) < 0) {
					result = 1;
					LogUtil.e(TAG, "添加失败");
				} else {
					result = 0;
					LogUtil.i(TAG, "添加成功");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			return result;
		}
	}

	/**
	 * 将list数据插入数据库中
	 */
	public void insRGBTimings(List<RGBTiming> rgbTimings, String uid) {
		// Replaces a device's stored rows with rgbTimings. The delete and the inserts commit
		// together, or roll back together if anything throws before setTransactionSuccessful.
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insRGBTimings()-rgbTimings=" + rgbTimings);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
			// A single ContentValues is refilled for each element; every put overwrites the same
			// eight keys.
			ContentValues cv = new ContentValues();
			// uid comes from the parameter, but username comes from getU_id() instead of from the
			// elements. An empty list simply clears those rows.
			db.execSQL("delete from rgb_time where uid = ? and username=? ", new Object[] { uid, MicroSmartApplication.getInstance().getU_id() });
			for (RGBTiming rgbTiming : rgbTimings) {
				cv.put("rgbTimeNo", rgbTiming.getRgbTimeNo());
				cv.put("timeNo", rgbTiming.getTimeNo());
				cv.put("status", rgbTiming.getStatus());
				cv.put("cluSters", rgbTiming.getCluSters());
				cv.put("commandIdentifierField", rgbTiming.getCommandIdentifierField());
				cv.put("playload", rgbTiming.getPlayload());
				cv.put("uid", rgbTiming.getUid());
				cv.put("username", rgbTiming.getUsername());
				db.insert("rgb_time", null, cv);
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} finally {
				db.endTransaction(); // 处理完成
				db.close();
			}
		}
	}

	/**
	 * 删除指定设备下的所有配置
	 * 
	 * @param uid
	 * @param username
	 * @return 是否成功
	 */
	public int delRGBTimingsByUid(String uid, String username) {
		// Removes every rgb_time row for the pair and returns 0 unless an SQLException is thrown;
		// deleting nothing still returns 0.
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delRGBTimingsByUid()-uid=" + uid);
			SQLiteDatabase db = null;
			int ret = 1;
			try {
				db = helper.getWritableDatabase();
				db.execSQL("delete from rgb_time where uid = ? and username=? ", new Object[] { uid, username });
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
	 * 通过uid和name查询所有的计时器编号
	 */
	public List<Integer> queryAllTimmingNoByUid(String uid, String username) {
		// Returns the pair's rgbTimeNo values in ascending order across all timeNo values; no
		// rows, or a swallowed exception, gives an empty list.
		synchronized (DBHelper.LOCK) {
			List<Integer> timmings = new ArrayList<Integer>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select rgbTimeNo from rgb_time where uid = ? and username=? order by rgbTimeNo ", new String[] { uid, username });
				while (cursor.moveToNext()) {
					timmings.add(cursor.getInt(cursor.getColumnIndex("rgbTimeNo")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
			return timmings;
		}
	}

	/**
	 * 根据编号是否存在来更新或插入
	 */
	public int updRGBTiming(RGBTiming timming) {
		// Checks whether a row with this uid, username and rgbTimeNo exists, then updates it or
		// inserts a new one; returns 0 on success and 1 on failure.
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "updRGBTiming()-timing=" + timming);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int result = 1;
			try {
				db = helper.getWritableDatabase();
				// rgbTimeNo is placed directly into the SQL text, while uid and username are
				// bound.
				cursor = db.rawQuery("select * from rgb_time where uid = ? and username=? and rgbTimeNo=" + timming.getRgbTimeNo(), new String[] { timming.getUid(), timming.getUsername() });
				if (cursor.moveToFirst()) {
					ContentValues cv = new ContentValues();
					cv.put("rgbTimeNo", timming.getRgbTimeNo());
					cv.put("timeNo", timming.getTimeNo());
					cv.put("status", timming.getStatus());
					cv.put("cluSters", timming.getCluSters());
					cv.put("commandIdentifierField", timming.getCommandIdentifierField());
					cv.put("playload", timming.getPlayload());
					cv.put("uid", timming.getUid());
					cv.put("username", timming.getUsername());
					String where = "uid=? and username=? and rgbTimeNo=?";
					String[] whereValue = { timming.getUid(), timming.getUsername(), timming.getRgbTimeNo() + "" };
					// A count of zero changed rows becomes 1, and any positive count becomes 0.
					result = db.update("rgb_time", cv, where, whereValue);
					if (result <= 0) {
						result = 1;
						LogUtil.e(TAG, "更新插座失败");
					} else {
						result = 0;
					}
				} else {
					// No existing row, so the eight values are inserted instead, and a -1 from
					// insert maps to 1.
					ContentValues cv = new ContentValues();
					cv.put("rgbTimeNo", timming.getRgbTimeNo());
					cv.put("timeNo", timming.getTimeNo());
					cv.put("status", timming.getStatus());
					cv.put("cluSters", timming.getCluSters());
					cv.put("commandIdentifierField", timming.getCommandIdentifierField());
					cv.put("playload", timming.getPlayload());
					cv.put("uid", timming.getUid());
					cv.put("username", timming.getUsername());
					if ((int) db.insert("rgb_time", null, cv) < 0) {
						result = 1;
						LogUtil.e(TAG, "添加失败");
					} else {
						result = 0;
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
			return result;
		}
	}

	/**
	 * 查询最大编号值
	 */
	public int queryMaxNoByUid(String uid, String username, int timeNo) {
		// Returns the highest rgbTimeNo among the pair's rows that have this timeNo, or -1. For
		// example, timeNo 2 rows numbered 5 and 7 plus a timeNo 3 row numbered 9 give 7 for timeNo
		// 2, because the descending sort puts 7 first.
		synchronized (DBHelper.LOCK) {
			int maxNo = -1;
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				// timeNo is concatenated into the SQL text, so only the rows for that timer group
				// are ranked.
				cursor = db.rawQuery("select rgbTimeNo from rgb_time where uid = ? and username=? and timeNo=" + timeNo + " order by rgbTimeNo desc ", new String[] { uid, username });
				if (cursor.moveToNext()) {
					maxNo = cursor.getInt(cursor.getColumnIndex("rgbTimeNo"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			}
			return maxNo;
		}
	}

	/**
	 * 查询某用户，某设备的rgb计时集
	 */
	public List<RGBTiming> queryAllRGBTiming(String username, String uid, int timeNo) {
		// Builds one RGBTiming per row that matches username, uid and timeNo, in no set order; if
		// an exception occurs, the objects built so far are still returned.
		synchronized (DBHelper.LOCK) {
			List<RGBTiming> rgbTimings = new ArrayList<RGBTiming>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery("select * from rgb_time where username= ? and uid=? and timeNo=?", new String[] { username, uid, timeNo + "" });
				while (cursor.moveToNext()) {
					RGBTiming rgbTiming = new RGBTiming();
					rgbTiming.setRgbTimeNo(cursor.getInt(cursor.getColumnIndex("rgbTimeNo")));
					// timeNo is taken from the parameter rather than the column; the query already
					// required each row to match it.
					rgbTiming.setTimeNo(timeNo);
					rgbTiming.setCluSters(cursor.getString(cursor.getColumnIndex("cluSters")));
					rgbTiming.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					rgbTiming.setCommandIdentifierField(cursor.getInt(cursor.getColumnIndex("commandIdentifierField")));
					rgbTiming.setPlayload(cursor.getString(cursor.getColumnIndex("playload")));
					rgbTiming.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					// username is also filled from the parameter, which the query used as a
					// filter.
					rgbTiming.setUsername(username);
					rgbTimings.add(rgbTiming);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
			return rgbTimings;
		}
	}
}
