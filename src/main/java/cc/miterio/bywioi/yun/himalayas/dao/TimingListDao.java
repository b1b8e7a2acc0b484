/*
 * Keeps a user's timing entries (play URL, title, model) in the timinglist table, keyed by uid and
 * username. Unlike the single inserts in the other DAOs, insTimingList first deletes the user's
 * existing rows, so after a successful call the user holds just the new row. The list insert, the
 * deletes and the queries follow the same pattern. Each holds DBHelper.LOCK for the whole call and
 * opens and closes its own database handle.
 */
package cc.miterio.bywioi.yun.himalayas.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.himalayas.bo.TimingList;

import java.util.ArrayList;
import java.util.List;

public class TimingListDao {

	private final String TAG = "TimingListDao";
	private DBHelper helper;

	public TimingListDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 添加定时历史
	 * 
	 * @param timingList
	 * @return 0添加成功，1添加失败
	 */
	public int insTimingList(TimingList timingList) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insTimingList()-timingList=" + timingList);
			SQLiteDatabase db = helper.getWritableDatabase();
			// The delete below runs before the try and outside any transaction. It is not undone
			// if the insert then fails, and an exception it throws reaches the caller.
			ContentValues cv = new ContentValues();
			//添加新纪录前先删除旧的
			db.execSQL("delete from timinglist where uid = ? and username=? ", new Object[] { timingList.getUid(), timingList.getUsername() });
			
			cv.put("play_url_64", timingList.getPlay_url_64());
			cv.put("title", timingList.getTitle());
			cv.put("model", timingList.getModel());
			cv.put("uid", timingList.getUid());
			cv.put("username", timingList.getUsername());
			// Starts at 1 so that a caught exception reports failure; an insert returning -1 also
			// yields 1.
			int row = 1;
			try {
				if ((int) db.insert("timinglist", null, cv) < 0) {
					row = 1;
					LogUtil.e(TAG, "添加失败");
				} else {
					row = 0;
					LogUtil.i(TAG, "添加成功");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			return row;
		}
	}

	/**
	 * 添加定时集合，先删除该用户原有的记录
	 * 
	 * @param timingLists
	 */
	public void insTimingLists(List<TimingList> timingLists) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insTimingLists()-timingLists=" + timingLists);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
			ContentValues cv = new ContentValues();
			// An empty list throws IndexOutOfBoundsException here, before anything is committed.
			// Only the first element's uid and username choose which rows are deleted, so all
			// elements are expected to share that user.
			db.execSQL("delete from timinglist where uid = ? and username=? ", new Object[] { timingLists.get(0).getUid(), timingLists.get(0).getUsername() });
			// The ContentValues is reused, but every pass sets all five keys, so no value leaks
			// from the previous entry. An insert that returns -1 is skipped without stopping the
			// commit.
			for (TimingList timingList : timingLists) {
				cv.put("play_url_64", timingList.getPlay_url_64());
				cv.put("title", timingList.getTitle());
				cv.put("model", timingList.getModel());
				cv.put("uid", timingList.getUid());
				cv.put("username", timingList.getUsername());
				db.insert("timinglist", null, cv);
			}
			db.setTransactionSuccessful();// 设置事务成功
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 根据uid删除所有定时
	 * 
	 * @param uid
	 * @return int 1删除错误,0删除成功
	 */
	public int delAllTimingListByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllTimingListByUid()-uid" + uid);
			int ret = 1;
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.execSQL("delete from timinglist where uid = ? and username=? ", new Object[] { uid, username });
				// Reached only when execSQL returns. execSQL reports no row count, so 0 also comes
				// back when the user had no rows.
				ret = 0;
			} catch (Exception e) {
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
	 * 根据title删除定时
	 * 
	 * @param uid
	 * @return int 1删除错误,0删除成功
	 */
	public int delAllTimingListByTitle(String uid, String username, String title) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllTimingListByTitle()-uid=" + uid);
			int ret = 1;
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.execSQL("delete from timinglist where uid = ? and username=? and title = ? ", new Object[] { uid, username, title });
				ret = 0;
			} catch (SQLException e) {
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
	 * 查询所有
	 * 
	 * @return List<TimingList>查询结果
	 */
	public List<TimingList> queryAlltimingList(String username, String uid) {
		synchronized (DBHelper.LOCK) {
			List<TimingList> timingLists = new ArrayList<TimingList>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery("select * from timinglist where username= ? and uid=?", new String[] { username, uid });
				// A new object is created for each row, so every list element is distinct. No
				// duration is read for these entries.
				TimingList sleepList = null;
				while (cursor.moveToNext()) {
					sleepList = new TimingList();
					sleepList.setUid(uid);
					sleepList.setUsername(username);
					sleepList.setPlay_url_64(cursor.getString(cursor.getColumnIndex("play_url_64")));
					sleepList.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					sleepList.setModel(cursor.getString(cursor.getColumnIndex("model")));
					timingLists.add(sleepList);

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
			return timingLists;
		}
	}

	/**
	 * 根据播放地址查询此模式的数量
	 * 
	 * @return num 条数
	 */
	public int queryTimingNum(String uid, String username, String url) {
		synchronized (DBHelper.LOCK) {
			int num = 0;
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadableDatabase();
				c = db.rawQuery("select count(*) from timinglist where uid = ?  and username=? and play_url_64=? ", new String[] { uid, username, url });
				// The single count(*) row is read once. With one saved timing for this URL the
				// result is 1, and it is 0 if the query throws.
				while (c.moveToNext()) {
					num = c.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return num;
		}
	}
}
