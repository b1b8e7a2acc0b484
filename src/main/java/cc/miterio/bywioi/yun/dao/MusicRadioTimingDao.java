/*
 * Stores music/radio timer rows in the SQLite table music_radio_time, grouped by device uid and
 * username, through a DBHelper that each DAO instance creates for itself. Every method holds the
 * shared DBHelper.LOCK monitor, opens its own database handle and closes it before returning, so
 * no handle stays open between calls and calls made under that lock run one at a time. Write
 * methods report 0 for success and 1 for failure, and readers return an empty list or -1 when
 * nothing matches or the query throws. updMusicRadioTiming inserts or updates a single row, while
 * insMusicRadios replaces a device's whole set inside one transaction.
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
import cc.miterio.bywioi.yun.bo.MusicRadioTiming;

import java.util.ArrayList;
import java.util.List;

public class MusicRadioTimingDao {
	/**
	 * Log tag that each method here passes to LogUtil.
	 */
	private final String	TAG	= "MusicRadioDao";

	/**
	 * Built from the constructor's Context; each method asks it for a readable or writable
	 * database and closes that database before returning.
	 */
	private DBHelper		helper;

	public MusicRadioTimingDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * Inserts one row from all nine fields of musicRadio and returns 0 when SQLite gives back a
	 * row id, or 1 when insert returns -1 or throws.
	 */
	public int insMusicRadio(MusicRadioTiming musicRadio) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insMusicRadio()-MusicRadioTiming=" + musicRadio);
			// Starts as failure, so an exception caught below leaves 1 as the result.
			int result = 1;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("musicRadioTimeNo", musicRadio.getMusicRadioTimeNo());
			cv.put("timeNo", musicRadio.getTimeNo());
			cv.put("status", musicRadio.getStatus());
			cv.put("type", musicRadio.getType());
			cv.put("linkLength", musicRadio.getLinkLength());
			cv.put("ringLink", musicRadio.getRingLink());
			cv.put("ringName", musicRadio.getRingName());
			cv.put("uid", musicRadio.getUid());
			cv.put("username", musicRadio.getUsername());
			try {
				// insert returns the new row id, or -1 on failure, so any negative value maps to
				// result 1.
				if ((int) db.insert("music_radio_time", null, cv) < 0) {
					result = 1;
					LogUtil.e(TAG, "添加失败");
				} else {
					result = 0;
					LogUtil.i(TAG, "添加成功");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the handle even when insert threw.
				db.close();
			}
			return result;
		}
	}

	/**
	 * 将list数据插入数据库中
	 */
	public void insMusicRadios(List<MusicRadioTiming> musicRadios, String uid) {
		// Replaces the stored rows for a device by deleting them and then inserting each element
		// of musicRadios, all inside one transaction.
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insMusicRadios()-musicRadios=" + musicRadios);
			SQLiteDatabase db = helper.getWritableDatabase();
			// The delete and all inserts share this transaction, so an exception before
			// setTransactionSuccessful also rolls back the delete and leaves the old rows in
			// place; an insert that only returns -1 does not throw and undoes nothing.
			db.beginTransaction();
			try {
			// One ContentValues is reused for every element, and each put overwrites the same nine
			// keys, so no value carries over from the previous element.
			ContentValues cv = new ContentValues();
			// The delete uses uid from the parameter but username from the application's
			// getU_id(), not from the list elements. For an empty list the call only clears those
			// rows.
			db.execSQL("delete from music_radio_time where uid = ? and username=? ", new Object[] { uid, MicroSmartApplication.getInstance().getU_id() });
			for (MusicRadioTiming musicRadio : musicRadios) {
				cv.put("musicRadioTimeNo", musicRadio.getMusicRadioTimeNo());
				cv.put("timeNo", musicRadio.getTimeNo());
				cv.put("status", musicRadio.getStatus());
				cv.put("type", musicRadio.getType());
				cv.put("linkLength", musicRadio.getLinkLength());
				cv.put("ringLink", musicRadio.getRingLink());
				cv.put("ringName", musicRadio.getRingName());
				cv.put("uid", musicRadio.getUid());
				cv.put("username", musicRadio.getUsername());
				db.insert("music_radio_time", null, cv);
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
	public int delAllMusicRadiosByUid(String uid, String username) {
		// Deletes every row for the uid and username pair and returns 0 unless execSQL throws an
		// SQLException; matching zero rows still counts as success.
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllMusicRadiosByUid()-uid=" + uid);
			SQLiteDatabase db = null;
			int ret = 1;
			try {
				db = helper.getWritableDatabase();
				db.execSQL("delete from music_radio_time where uid = ? and username=? ", new Object[] { uid, username });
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
		// Returns the musicRadioTimeNo values for the pair in ascending order; for example, stored
		// numbers 4, 1 and 3 give [1, 3, 4]. An empty list means either no rows or an exception
		// that was swallowed.
		synchronized (DBHelper.LOCK) {
			List<Integer> timmings = new ArrayList<Integer>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select musicRadioTimeNo from music_radio_time where uid = ? and username=? order by musicRadioTimeNo ", new String[] { uid, username });
				while (cursor.moveToNext()) {
					timmings.add(cursor.getInt(cursor.getColumnIndex("musicRadioTimeNo")));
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
	public int updMusicRadioTiming(MusicRadioTiming timming) {
		// Looks up uid, username and musicRadioTimeNo to choose between updating the existing row
		// and inserting a new one; returns 0 on success and 1 otherwise.
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "updMusicRadioTiming()-timing=" + timming);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int result = 1;
			try {
				db = helper.getWritableDatabase();
				// The timer number is concatenated into the SQL text, while uid and username go in
				// as bind arguments; moveToFirst is true when at least one row matches.
				cursor = db.rawQuery("select * from music_radio_time where uid = ? and username=? and musicRadioTimeNo=" + timming.getMusicRadioTimeNo(), new String[] { timming.getUid(), timming.getUsername() });
				if (cursor.moveToFirst()) {
					ContentValues cv = new ContentValues();
					cv.put("musicRadioTimeNo", timming.getMusicRadioTimeNo());
					cv.put("timeNo", timming.getTimeNo());
					cv.put("status", timming.getStatus());
					cv.put("type", timming.getType());
					cv.put("linkLength", timming.getLinkLength());
					cv.put("ringLink", timming.getRingLink());
					cv.put("ringName", timming.getRingName());
					cv.put("uid", timming.getUid());
					cv.put("username", timming.getUsername());
					String where = "uid=? and username=? and musicRadioTimeNo=?";
					String[] whereValue = { timming.getUid(), timming.getUsername(), timming.getMusicRadioTimeNo() + "" };
					// update returns the number of rows changed: zero becomes failure 1, and any
					// positive count, including several rows that share the number, becomes 0.
					result = db.update("music_radio_time", cv, where, whereValue);
					if (result <= 0) {
						result = 1;
						LogUtil.e(TAG, "更新插座失败");
					} else {
						result = 0;
					}
				} else {
					// No row matched, so the same nine values are inserted, and insert's -1 maps
					// to 1 as in insMusicRadio.
					ContentValues cv = new ContentValues();
					cv.put("musicRadioTimeNo", timming.getMusicRadioTimeNo());
					cv.put("timeNo", timming.getTimeNo());
					cv.put("status", timming.getStatus());
					cv.put("type", timming.getType());
					cv.put("linkLength", timming.getLinkLength());
					cv.put("ringLink", timming.getRingLink());
					cv.put("ringName", timming.getRingName());
					cv.put("uid", timming.getUid());
					cv.put("username", timming.getUsername());
					if ((int) db.insert("music_radio_time", null, cv) < 0) {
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
	public int queryMaxNoByUid(String uid, String username) {
		// Returns the largest musicRadioTimeNo for the pair across all timeNo values, or -1 if
		// there are none. The descending sort puts the largest first, so numbers 1, 3 and 4 yield
		// 4.
		synchronized (DBHelper.LOCK) {
			int maxNo = -1;
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("select musicRadioTimeNo from music_radio_time where uid = ? and username=? order by musicRadioTimeNo desc ", new String[] { uid, username });
				if (cursor.moveToNext()) {
					maxNo = cursor.getInt(cursor.getColumnIndex("musicRadioTimeNo"));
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
	 * 查询某用户，某设备的Timings
	 */
	public List<MusicRadioTiming> queryAllMusicRadioTiming(String username, String uid, int timeNo) {
		// Builds one MusicRadioTiming per row that matches username, uid and timeNo, in no set
		// order because the query has no order by; if an exception occurs, the objects already
		// built are still returned.
		synchronized (DBHelper.LOCK) {
			List<MusicRadioTiming> musicTimings = new ArrayList<MusicRadioTiming>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery("select * from music_radio_time where username= ? and uid=? and timeNo=?", new String[] { username, uid, timeNo + "" });
				while (cursor.moveToNext()) {
					MusicRadioTiming musicTiming = new MusicRadioTiming();
					musicTiming.setMusicRadioTimeNo(cursor.getInt(cursor.getColumnIndex("musicRadioTimeNo")));
					musicTiming.setTimeNo(cursor.getInt(cursor.getColumnIndex("timeNo")));
					musicTiming.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					musicTiming.setType(cursor.getInt(cursor.getColumnIndex("type")));
					musicTiming.setLinkLength(cursor.getInt(cursor.getColumnIndex("linkLength")));
					musicTiming.setRingLink(cursor.getString(cursor.getColumnIndex("ringLink")));
					musicTiming.setRingName(cursor.getString(cursor.getColumnIndex("ringName")));
					musicTiming.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					// username comes from the parameter rather than the column; the two match
					// because the query filtered on it.
					musicTiming.setUsername(username);
					musicTimings.add(musicTiming);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
				if (db != null)
					db.close();
			}
			return musicTimings;
		}
	}
}
