/*
 * Records and reads power samples (w, time, uid) in the power table for a given uid. Single
 * inserts, batch inserts, deletes and queries each hold DBHelper.LOCK and open and close the
 * database within the call. The batch method writes all samples in one transaction.
 */
package cc.miterio.bywioi.wifioutlet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.wifioutlet.bo.Power;

import java.util.ArrayList;
import java.util.List;

public class PowerDao {

	private final String TAG = "PowerDao";
	private DBHelper helper = null;

	public PowerDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 插入一条功率数据
	 * 
	 * @param power
	 */
	public int insPower(Power power) {
		synchronized (DBHelper.LOCK) {
			Log.d(TAG, "insPower()-power=" + power);
			// Stays 1 when insert throws. A -1 from insert also maps to 1.
			int ret = 1;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("w", power.getW());
			cv.put("time", power.getTime());
			cv.put("uid", power.getUid());

			try {
				int row = (int) db.insert("power", null, cv);
				if (row < 0) {
					ret = 1;
					Log.e(TAG, "添加失败");
				} else {
					ret = 0;
					Log.i(TAG, "添加成功");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}

			return ret;
		}
	}

	/**
	 * 插入一组功率数据
	 * 
	 * @param powers
	 */
	public void insPowers(List<Power> powers) {
		synchronized (DBHelper.LOCK) {
			Log.d(TAG, "insPowers()-powers=" + powers);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			// One ContentValues is reused. Each pass overwrites the same three keys, so no value
			// from a previous sample carries into the next insert.
			ContentValues cv = new ContentValues();
			for (Power power : powers) {
				cv.put("w", power.getW());
				cv.put("time", power.getTime());
				cv.put("uid", power.getUid());
				// The return value of insert is ignored, so a rejected sample stops neither the
				// batch nor the commit.
				db.insert("power", null, cv);
			}
			// 设置事务处理成功，不设置会自动回滚不提交
			db.setTransactionSuccessful();
			// endTransaction commits the inserts only because setTransactionSuccessful ran first.
			// An empty list commits nothing but still opens and closes the database.
			db.endTransaction();// 结束事务
			db.close(); // 关闭数据库
		}
	}

	/**
	 * 删除指定uid的功率纪录
	 * 
	 * @param uid
	 */
	public int delPowerByUid(String uid) {
		synchronized (DBHelper.LOCK) {
			Log.d(TAG, "delPowerByUid()-uid=" + uid);
			int ret = 0;
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// Removes every sample for the uid. A uid with no samples still returns 0; only a
				// SQLException gives 1.
				db.execSQL("delete from power where uid = ?", new Object[] { uid });
			} catch (SQLException e) {
				e.printStackTrace();
				ret = 1;
			} finally {
				if (db != null && db != null)
					db.close();
			}
			return ret;
		}
	}

	/**
	 * 查询指定插座的功率数据
	 * 
	 * @param uid
	 */
	public List<Power> queryOutletVerionByUid(String uid) {
		synchronized (DBHelper.LOCK) {
			List<Power> powers = new ArrayList<Power>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Power power;
			Cursor cursor = null;
			try {
				// The query has no ORDER BY, so rows come back in whatever order SQLite returns
				// them. An unknown uid yields an empty list.
				cursor = db.rawQuery("select * from power where uid = ?", new String[] { uid });
				while (cursor.moveToNext()) {
					power = new Power();
					power.setW(cursor.getInt(cursor.getColumnIndex("w")));
					power.setTime(cursor.getInt(cursor.getColumnIndex("time")));
					power.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					powers.add(power);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
			return powers;
		}

	}
}
