/*
 * Keeps countdown timer records in the countdown table, each scoped to a username and a device
 * uid. Each method synchronizes on DBHelper.LOCK, opens the database through this object's helper
 * and closes it within the same call, so no connection stays open between calls. Write methods
 * return 0 on success and 1 on failure. Query methods return a list that is empty when nothing
 * matches or the query throws.
 */
package cc.miterio.bywioi.wifioutlet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.wifioutlet.bo.Countdown;

import java.util.ArrayList;
import java.util.List;

public class CountdownDao {

	private final String TAG = "CountdownDao";
	private DBHelper helper = null;

	public CountdownDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 插入一条倒计时记录
	 * 
	 * @param countdown
	 */
	public int insCountdown(Countdown countdown) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insCountdown()-countdown=" + countdown);
			// Stays 1 if insert throws, since the exception is only printed.
			int ret = 1;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("uid", countdown.getUid());
			cv.put("operation", countdown.getOperation());
			cv.put("command", countdown.getCommand());
			cv.put("second", countdown.getSecond());
			cv.put("startTime", countdown.getStartTime());
			cv.put("username", countdown.getUsername());

			try {
				// insert gives -1 on failure and the new row id otherwise.
				int row = (int) db.insert("countdown", null, cv);
				if (row < 0) {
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
	 * 删除指定uid的倒计时
	 * 
	 * @param uid
	 */
	public int delCountdownByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delCountdownByUid()-uid=" + uid);
			// Starts at 0 because execSQL returns no count. Only a SQLException switches it to 1,
			// so deleting a uid that has no rows still reports success.
			int ret = 0;
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				db.execSQL("delete from countdown where uid = ? and username=? ", new Object[] { uid, username });
			} catch (SQLException e) {
				e.printStackTrace();
				ret = 1;
			} finally {
				if (db != null)
					db.close();
			}
			return ret;
		}
	}

	/**
	 * 更新倒计时
	 * 
	 * @param countdown
	 */
	public int updCountdown(Countdown countdown) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "updCountdown()-countdown=" + countdown);
			int ret = 1;
			SQLiteDatabase db = helper.getWritableDatabase();
			// username is left out of the values, so an update never moves a record to another
			// user. It is used only in the where clause below.
			ContentValues cv = new ContentValues();
			cv.put("uid", countdown.getUid());
			cv.put("operation", countdown.getOperation());
			cv.put("command", countdown.getCommand());
			cv.put("second", countdown.getSecond());
			cv.put("startTime", countdown.getStartTime());

			try {
				int row = 0;
				String where = "uid= ? and username=? ";
				String[] whereValue = { countdown.getUid(), countdown.getUsername() };
				row = db.update("countdown", cv, where, whereValue);
				// Zero changed rows counts as failure here, so updating a uid/username pair that
				// has no record returns 1.
				if (row <= 0) {
					ret = 1;
					LogUtil.e(TAG, "更新倒计时失败");
				} else {
					ret = 0;
					LogUtil.i(TAG, "更新倒计时成功");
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
	 * 查询所有倒计时记录
	 */
	public List<Countdown> queryAllCountdown(String username) {
		synchronized (DBHelper.LOCK) {
			List<Countdown> countdowns = new ArrayList<Countdown>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Countdown countdown;
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select * from countdown where username=?", new String[] { username });

				while (cursor.moveToNext()) {
					countdown = new Countdown();
					countdown.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					countdown.setOperation(cursor.getInt(cursor.getColumnIndex("operation")));
					countdown.setCommand(cursor.getInt(cursor.getColumnIndex("command")));
					countdown.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
					countdown.setStartTime(cursor.getInt(cursor.getColumnIndex("startTime")));
					// The username comes from the argument rather than the cursor. The where
					// clause makes the two equal.
					countdown.setUsername(username);
					// Every loaded record starts unselected, whatever state an earlier copy had.
					countdown.isSelected = false;
					countdowns.add(countdown);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				db.close();
			}
			return countdowns;
		}

	}

	/**
	 * 根据uid查询倒计时操作
	 */
	public List<Countdown> queryCountdownByUid(String username, String uid) {
		synchronized (DBHelper.LOCK) {
			List<Countdown> countdowns = new ArrayList<Countdown>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Countdown countdown;
			Cursor cursor = null;
			try {
				// Both uid and username come from the arguments, so the cursor's uid column is
				// never read. A uid with several countdowns yields several list entries.
				cursor = db.rawQuery("select * from countdown where username=? and uid =?", new String[] { username, uid });
				while (cursor.moveToNext()) {
					countdown = new Countdown();
					countdown.setOperation(cursor.getInt(cursor.getColumnIndex("operation")));
					countdown.setCommand(cursor.getInt(cursor.getColumnIndex("command")));
					countdown.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
					countdown.setStartTime(cursor.getInt(cursor.getColumnIndex("startTime")));
					countdown.setUsername(username);
					countdown.setUid(uid);
					countdown.isSelected = false;
					countdowns.add(countdown);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				db.close();
			}
			return countdowns;
		}
	}
}
