/*
 * Keeps each user's sleep-mode entries (play URL, title, model, duration) in the sleeplist table,
 * keyed by uid and username. Inserts either add one row or replace a user's whole set inside a
 * transaction. Deletes remove entries by user, or by user and title. Queries list the entries or
 * count those with a given play URL. Each method synchronizes on DBHelper.LOCK and opens and
 * closes its own database handle within the call.
 */
package cc.miterio.bywioi.yun.himalayas.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.himalayas.bo.SleepList;

import java.util.ArrayList;
import java.util.List;

public class SleepListDao {

	private final String TAG = "SleepListDao";
	private DBHelper helper;

	public SleepListDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 添加入睡模式
	 * 
	 * @param sleepList
	 * @return 0添加成功，1添加失败
	 */
	public int insSleepList(SleepList sleepList) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insSleepList()-sleepList=" + sleepList);
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("play_url_64", sleepList.getPlay_url_64());
			cv.put("title", sleepList.getTitle());
			cv.put("model", sleepList.getModel());
			cv.put("duration", sleepList.getDuration());
			cv.put("uid", sleepList.getUid());
			cv.put("username", sleepList.getUsername());
			// Starts at 1 so that a caught exception reports failure; insert returns -1 when the
			// row is rejected, which also yields 1.
			int row = 1;
			try {
				if ((int) db.insert("sleeplist", null, cv) < 0) {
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
	 * 添加入睡模式集合，先删除该用户原有的记录
	 * 
	 * @param sleepLists
	 */
	public void insSleepLists(List<SleepList> sleepLists) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insSleepLists()-sleepLists=" + sleepLists);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
			ContentValues cv = new ContentValues();
			// Needs at least one element: an empty list throws IndexOutOfBoundsException inside
			// the transaction, and nothing changes. The delete scope comes from the first element
			// only, so a list holding another user's entries would add them beside that user's old
			// rows.
			db.execSQL("delete from sleeplist where uid = ? and username=? ", new Object[] { sleepLists.get(0).getUid(), sleepLists.get(0).getUsername() });
			// The ContentValues is reused, but every pass sets all six keys, so no value carries
			// over from the previous entry.
			for (SleepList sleepList : sleepLists) {
				cv.put("play_url_64", sleepList.getPlay_url_64());
				cv.put("title", sleepList.getTitle());
				cv.put("model", sleepList.getModel());
				cv.put("duration", sleepList.getDuration());
				cv.put("uid", sleepList.getUid());
				cv.put("username", sleepList.getUsername());
				db.insert("sleeplist", null, cv);
			}
			// Rows from all passes commit together at endTransaction. If anything above throws,
			// the delete is rolled back too.
			db.setTransactionSuccessful();// 设置事务成功
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 根据uid删除所有入睡模式
	 * 
	 * @param uid
	 * @return int 1删除错误,0删除成功
	 */
	public int delAllSleepListByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllSleepListByUid()-uid" + uid);
			int ret = 1;
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.execSQL("delete from sleeplist where uid = ? and username=? ", new Object[] { uid, username });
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
	 * 根据title删除入睡模式
	 * 
	 * @param uid
	 * @return int 1删除错误,0删除成功
	 */
	public int delAllSleepListByTitle(String uid, String username, String title) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllSleepListByTitle()-uid=" + uid);
			int ret = 1;
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				// Removes every row of the user with exactly this title, so duplicates of a title
				// all go at once.
				db.execSQL("delete from sleeplist where uid = ? and username=? and title = ? ", new Object[] { uid, username, title });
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
	 * 查询所有操作
	 * 
	 * @return List<SleepList>查询结果
	 */
	public List<SleepList> queryAllSleepList(String username, String uid) {
		synchronized (DBHelper.LOCK) {
			List<SleepList> sleepLists = new ArrayList<SleepList>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();

				cursor = db.rawQuery("select * from sleeplist where username= ? and uid=?", new String[] { username, uid });

				while (cursor.moveToNext()) {
					SleepList sleepList = new SleepList();
					// uid and username come from the arguments rather than the cursor; the WHERE
					// clause guarantees they match the row's values.
					sleepList.setUid(uid);
					sleepList.setUsername(username);
					sleepList.setPlay_url_64(cursor.getString(cursor.getColumnIndex("play_url_64")));
					sleepList.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					sleepList.setModel(cursor.getString(cursor.getColumnIndex("model")));
					sleepList.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
					sleepLists.add(sleepList);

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
			return sleepLists;
		}
	}

	/**
	 * 根据播放地址查询此模式的数量
	 * 
	 * @return num 条数
	 */
	public int querySleepNum(String uid, String username, String url) {
		synchronized (DBHelper.LOCK) {
			int num = 0;
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadableDatabase();
				c = db.rawQuery("select count(*) from sleeplist where uid = ?  and username=? and play_url_64=? ", new String[] { uid, username, url });
				// count(*) returns one row, so num takes its value once. For example, two saved
				// entries with this URL return 2, and an exception leaves 0.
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
