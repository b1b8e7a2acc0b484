/*
 * Keeps subscription records in the SQLite table subscibe, grouped by uid and username, through a
 * DBHelper owned by each instance. Every method locks on DBHelper.LOCK, opens the database, does
 * one unit of work and closes it again. Items are added singly, or a user's full set is swapped in
 * one transaction; reads return Subscibe objects built from the columns the writers store. Delete
 * calls report 0 for success and 1 when an SQLException occurs.
 */
package cc.miterio.bywioi.yun.himalayas.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.himalayas.bo.Subscibe;

import java.util.ArrayList;
import java.util.List;

public class HimalayasSubscibeDao {
	private final String TAG = "HimalayasSubscibeDao";
	private DBHelper helper;

	public HimalayasSubscibeDao(Context context) {
		this.helper = new DBHelper(context);
	}

	/**
	 * Appends one row for the user without touching existing ones; the result is 0 when SQLite
	 * returns a row id and 1 otherwise.
	 */
	public int insSubscibe(Subscibe subscibe) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insSubscibe()-subscibe=" + subscibe);
			// Preset to 1 so a caught exception still yields failure.
			int ret = 1;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("coverurlLarge", subscibe.getCoverurlLarge());
			cv.put("title", subscibe.getTitle());
			cv.put("plays_count", subscibe.getPlays_count());
			cv.put("last_uptrack_at", subscibe.getLast_uptrack_at());
			cv.put("id", subscibe.getId());
			cv.put("uid", subscibe.getUid());
			cv.put("username", subscibe.getUsername());
			try {
				int r = (int) db.insert("subscibe", null, cv);
				// A negative result is the -1 that insert returns instead of throwing.
				if (r < 0) {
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
	 * Needs a non-empty list: get(0) names the uid and username whose rows are deleted, and items
	 * for other users are only added.
	 */
	public void insSubscibes(List<Subscibe> subscibes) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insSubscibes()-subscibes=" + subscibes);
			SQLiteDatabase db = helper.getWritableDatabase();
			// Delete plus inserts form one transaction, so an exception before
			// setTransactionSuccessful rolls back and keeps the previous rows; two items for a
			// user leave exactly those two as that user's set.
			db.beginTransaction();
			try {
			// Reusing one ContentValues works because each pass overwrites all seven keys.
			ContentValues cv = new ContentValues();
			db.execSQL("delete from subscibe where uid = ? and username=? ",
					new Object[] { subscibes.get(0).getUid(),
							subscibes.get(0).getUsername() });
			for (Subscibe subscibe : subscibes) {
				cv.put("coverurlLarge", subscibe.getCoverurlLarge());
				cv.put("title", subscibe.getTitle());
				cv.put("plays_count", subscibe.getPlays_count());
				cv.put("last_uptrack_at", subscibe.getLast_uptrack_at());
				cv.put("id", subscibe.getId());
				cv.put("uid", subscibe.getUid());
				cv.put("username", subscibe.getUsername());
				// An insert that fails returns -1 and leaves the rest of the transaction in place.
				db.insert("subscibe", null, cv);
			}
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction(); // 关闭事务
				db.close();
			}
		}
	}

	public int delAllSubscibeByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllSubscibeByUid()-uid=" + uid);
			// Becomes 1 only on an SQLException from opening or deleting; anything else propagates
			// once the finally block closes the database.
			int ret = 0;
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.execSQL("delete from subscibe where uid = ? and username=? ",
						new Object[] { uid, username });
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
	 * 根据id删除订阅
	 */
	public int delAllSubscibesById(String uid, String username, String id) {
		// Deletes just the rows matching uid, username and id, with the same 0 or 1 result.
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllSubscibesById()-uid=" + uid);
			int ret = 0;
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.execSQL(
						"delete from subscibe where uid = ? and username=? and id = ? ",
						new Object[] { uid, username, id });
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
	 * Parameters are username first, then uid, opposite to the delete methods. An empty list means
	 * no match or a failure before the first row; a later failure leaves the rows read so far.
	 */
	public List<Subscibe> queryAllSubscibe(String username, String uid) {
		synchronized (DBHelper.LOCK) {
			List<Subscibe> subscibes = new ArrayList<Subscibe>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db
						.rawQuery(
								"select * from subscibe where username= ? and uid=?",
								new String[] { username, uid });
				while (cursor.moveToNext()) {
					Subscibe subscibe = new Subscibe();
					// The argument uid is kept, but this username is overwritten by the stored
					// column below.
					subscibe.setUid(uid);
					subscibe.setUsername(username);
					subscibe.setId(cursor.getString(cursor
							.getColumnIndex("id")));
					subscibe.setUsername(cursor.getString(cursor
							.getColumnIndex("username")));
					subscibe
							.setCoverurlLarge(cursor.getString(cursor
									.getColumnIndex("coverurlLarge")));
					subscibe.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					subscibe.setPlays_count(cursor.getString(cursor
							.getColumnIndex("plays_count")));
					subscibe
							.setLast_uptrack_at(cursor.getString(cursor
									.getColumnIndex("last_uptrack_at")));
					subscibes.add(subscibe);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Cursor first, then the database it came from.
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return subscibes;

		}
	}

}
