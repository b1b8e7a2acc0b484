/*
 * Persists playback entries in the SQLite table radiolist, grouped by uid and username, through a
 * DBHelper created per instance. insRadioList replaces a user's rows with a single entry,
 * insRadioLists replaces them with a whole list in one transaction, and delAllRadioListByUid
 * clears them. queryAllRadioList returns every row for a user, while searchRadioList returns only
 * the first row the query yields. Each method holds DBHelper.LOCK and closes its database before
 * returning, so calls never share an open connection.
 */
package cc.miterio.bywioi.yun.himalayas.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.himalayas.bo.RadioList;

import java.util.ArrayList;
import java.util.List;

public class RadioListDao {
	private final String TAG = "HimalayasSubscibeDao";
	private DBHelper helper;

	public RadioListDao(Context context) {
		this.helper = new DBHelper(context);
	}

	/**
	 * Deletes the user's existing rows, then adds this one, so on success the user is left with
	 * exactly one row. The delete runs outside any transaction, so if the insert returns -1 the
	 * user is left with no rows.
	 */
	public int insRadioList(RadioList radioList) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insRadioList()-radioList=" + radioList);
			// Preset to 1 so an exception caught around the insert still reports failure.
			int ret = 1;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			db.execSQL("delete from radiolist where uid = ? and username=? ",
					new Object[] { radioList.getUid(), radioList.getUsername() });
			cv.put("play_url_64", radioList.getPlay_url_64());
			cv.put("title", radioList.getTitle());
			cv.put("plays_count", radioList.getPlays_count());
			cv.put("created_at", radioList.getCreated_at());
			cv.put("id", radioList.getId());
			cv.put("albumTrackUrl", radioList.getAlbumTrackUrl());
			cv.put("playResource", radioList.getPlayResource());
			cv.put("albumTrackNo", radioList.getAlbumTrackNo());
			cv.put("uid", radioList.getUid());
			
			cv.put("username", radioList.getUsername());
			try {
				int r = (int) db.insert("radiolist", null, cv);
				// insert returns -1 on error instead of throwing, which this check detects.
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
	 * The list must be non-empty, since get(0) gives the uid and username whose rows are cleared;
	 * entries for other users are only added.
	 */
	public void insRadioLists(List<RadioList> radioLists) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insRadioLists()-radioLists=" + radioLists);
			SQLiteDatabase db = helper.getWritableDatabase();
			// Delete and inserts commit as one unit: an exception before setTransactionSuccessful
			// rolls everything back and keeps the old rows. For example, five entries for one user
			// replace that user's rows with those five.
			db.beginTransaction();
			try {
			// A single ContentValues is reused because every pass rewrites all ten keys.
			ContentValues cv = new ContentValues();
			db.execSQL("delete from radiolist where uid = ? and username=? ",
					new Object[] { radioLists.get(0).getUid(),
							radioLists.get(0).getUsername() });
			for (RadioList radioList : radioLists) {
				cv.put("play_url_64", radioList.getPlay_url_64());
				cv.put("title", radioList.getTitle());
				cv.put("plays_count", radioList.getPlays_count());
				cv.put("created_at", radioList.getCreated_at());
				cv.put("id", radioList.getId());
				cv.put("albumTrackUrl", radioList.getAlbumTrackUrl());
				cv.put("playResource", radioList.getPlayResource());
				cv.put("albumTrackNo", radioList.getAlbumTrackNo());
				cv.put("uid", radioList.getUid());
				cv.put("username", radioList.getUsername());
				// A failed insert only returns -1; it does not roll back the other rows.
				db.insert("radiolist", null, cv);
			}
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction(); // 关闭事务
				db.close();
			}
		}
	}

	public int delAllRadioListByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllRadioListByUid()-uid=" + uid);
			// Set to 1 only for an SQLException from opening or deleting; other exceptions
			// propagate after the database is closed.
			int ret = 0;
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.execSQL("delete from radiolist where uid = ? and username=? ",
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
	 * Arguments are username, then uid, opposite to the other methods here. Exceptions are caught,
	 * so the list may be empty or hold only the rows read before a failure.
	 */
	public List<RadioList> queryAllRadioList(String username, String uid) {
		synchronized (DBHelper.LOCK) {
			List<RadioList> radioLists = new ArrayList<RadioList>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery(
						"select * from radiolist where username= ? and uid=?",
						new String[] { username, uid });
				while (cursor.moveToNext()) {
					RadioList radioList = new RadioList();
					// uid is taken from the argument; this username is replaced by the stored
					// column just below.
					radioList.setUid(uid);
					radioList.setUsername(username);
					radioList.setId(cursor.getString(cursor
							.getColumnIndex("id")));
					radioList.setUsername(cursor.getString(cursor
							.getColumnIndex("username")));
					radioList.setPlay_url_64(cursor.getString(cursor
							.getColumnIndex("play_url_64")));
					radioList.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					radioList.setPlays_count(cursor.getString(cursor
							.getColumnIndex("plays_count")));
					radioList
							.setCreated_at(cursor.getString(cursor
									.getColumnIndex("created_at")));
					// albumTrackNo is the one column read as an int; every other column is read as
					// a string.
					radioList.setAlbumTrackNo(cursor.getInt(cursor
							.getColumnIndex("albumTrackNo")));
					radioList.setAlbumTrackUrl(cursor.getString(cursor
							.getColumnIndex("albumTrackUrl")));
					radioList.setPlayResource(cursor.getString(cursor
							.getColumnIndex("playResource")));
					radioLists.add(radioList);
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
			return radioLists;

		}
	}
	/**
	 * 查询上次播放的最后一首歌
	 */
	public RadioList searchRadioList(String uid, String username) {
		// Returns null when the user has no row. Arguments are uid, then username, and unlike
		// queryAllRadioList the uid is not copied onto the result. After insRadioList there is a
		// single row to find; after insRadioLists the query has no ORDER BY, so which row comes
		// first is not fixed by SQL.
		synchronized (DBHelper.LOCK) {
			// The database is opened before the try, so a failure while opening propagates without
			// reaching the finally block.
			SQLiteDatabase sqlDatabase = helper.getReadableDatabase();
			Cursor cursor = null;
			RadioList temp = null;
			try {
				cursor = sqlDatabase
						.rawQuery(
								"select * from radiolist where uid = ? and username = ?",
								new String[] { uid, username });
				// Only the first row is read; moveToFirst returns false on an empty result and
				// temp stays null.
				boolean bo = cursor.moveToFirst();
				if (bo) {
					temp = new RadioList();
					// 专辑id
					temp.setId(cursor.getString(cursor.getColumnIndex("id")));
					temp.setUsername(cursor.getString(cursor
							.getColumnIndex("username")));
					// 播放地址
					temp.setPlay_url_64(cursor.getString(cursor
							.getColumnIndex("play_url_64")));
					// 标题
					temp.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					// 播放量
					temp.setPlays_count(cursor.getString(cursor
							.getColumnIndex("plays_count")));
					// 发布时间
					temp.setCreated_at(cursor.getString(cursor
							.getColumnIndex("created_at")));
					// 专辑第几首歌
					temp.setAlbumTrackNo(cursor.getInt(cursor
							.getColumnIndex("albumTrackNo")));
					temp.setAlbumTrackUrl(cursor.getString(cursor
							.getColumnIndex("albumTrackUrl")));
					temp.setPlayResource(cursor.getString(cursor.getColumnIndex("playResource")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				sqlDatabase.close();
			}
			return temp;
		}
	}
}
