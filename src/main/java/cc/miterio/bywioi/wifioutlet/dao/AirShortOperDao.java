/*
 * Stores and reads per-user air-conditioner short-key records in the air_short_oper table, with
 * each record keyed by username and ir_remote_id. Every method takes the shared DBHelper.LOCK
 * monitor and opens a database through this object's DBHelper. It closes that database before
 * releasing the lock, so calls from the other DAOs that use the same lock run one at a time.
 * Writes return 0 for success and 1 for failure, and the query returns an AirShortOper or null.
 */
package cc.miterio.bywioi.wifioutlet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.wifioutlet.bo.AirShortOper;

/**
 * 本地数据库空调短接按键操作记录表的操作工具类
 * 
 */
public class AirShortOperDao {
	
	private final String TAG = "AirShortOperDao";
	private DBHelper dbHelper = null;

	public AirShortOperDao(Context context) {
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * 插入空调短接按键操作记录表数据
	 * 
	 * @param airShortOper
	 */
	public int insAirShort(AirShortOper airShortOper) {
		synchronized (DBHelper.LOCK) {
			// Starts at 1 so that an exception from insert, which the catch below only prints,
			// still reports failure.
			int ret = 1;
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();

			cv.put("ir_remote_id", airShortOper.getIr_remote_id());
			cv.put("shor_cold_temp_one", airShortOper.getShor_cold_temp_one());
			cv.put("shor_cold_temp_two", airShortOper.getShor_cold_temp_two());
			cv.put("shor_hot_temp_one", airShortOper.getShor_hot_temp_one());
			cv.put("shor_hot_temp_two", airShortOper.getShor_hot_temp_two());
			cv.put("username", airShortOper.getUsername());

			try {
				// insert returns the new row id, or -1 when SQLite rejects the row, so only a
				// negative value counts as failure.
				int row = (int) db.insert("air_short_oper", null, cv);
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
	 * 更新空调短接按键操作记录表数据
	 * 
	 * @param airShortOper
	 */
	public int updAirShort(AirShortOper airShortOper) {
		synchronized (DBHelper.LOCK) {
			int ret = 1;
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			ContentValues cv = new ContentValues();
			cv.put("ir_remote_id", airShortOper.getIr_remote_id());
			cv.put("shor_cold_temp_one", airShortOper.getShor_cold_temp_one());
			cv.put("shor_cold_temp_two", airShortOper.getShor_cold_temp_two());
			cv.put("shor_hot_temp_one", airShortOper.getShor_hot_temp_one());
			cv.put("shor_hot_temp_two", airShortOper.getShor_hot_temp_two());
			cv.put("username", airShortOper.getUsername());

			try {
				int row = 0;

				// The same two columns that are written also pick the row to change. update
				// returns the number of changed rows and never a negative value, so this method
				// returns 0 even when no row matched, unlike updCountdown.
				String where = " username = ? and ir_remote_id = ?";
				String[] whereValue = { airShortOper.getUsername(), airShortOper.getIr_remote_id() };

				row = db.update("air_short_oper", cv, where, whereValue);
				if (row < 0) {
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
	 * 查询空调端接按键活动点击记录
	 * 
	 * @param username
	 * @param ir_remote_id
	 */
	public AirShortOper queryAirShort(String username, int ir_remote_id) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			AirShortOper airShortOper = null;
			try {
				db = dbHelper.getReadableDatabase();
				// ir_remote_id is an int here but is bound as text through string concatenation,
				// e.g. 5 becomes "5". With several matching rows the loop keeps the last one, and
				// with none the method returns null.
				cursor = db.rawQuery("select * from air_short_oper where username = ?" + " and ir_remote_id = ?", new String[] { username, ir_remote_id + "" });
				while (cursor.moveToNext()) {
					airShortOper = new AirShortOper();
					airShortOper.setIr_remote_id(cursor.getString(cursor.getColumnIndex("ir_remote_id")));
					airShortOper.setShor_cold_temp_one(cursor.getInt(cursor.getColumnIndex("shor_cold_temp_one")));
					airShortOper.setShor_cold_temp_two(cursor.getInt(cursor.getColumnIndex("shor_cold_temp_two")));
					airShortOper.setShor_hot_temp_one(cursor.getInt(cursor.getColumnIndex("shor_hot_temp_one")));
					airShortOper.setShor_hot_temp_two(cursor.getInt(cursor.getColumnIndex("shor_hot_temp_two")));
					airShortOper.setUsername(cursor.getString(cursor.getColumnIndex("username")));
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
			return airShortOper;
		}
	}
}
