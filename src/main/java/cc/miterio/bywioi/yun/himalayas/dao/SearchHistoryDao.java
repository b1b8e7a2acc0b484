/*
 * Stores and reads a user's search terms in the searchhistory table, keyed by the uid and username
 * pair. Every method holds DBHelper.LOCK for its whole run, and it opens and closes its own
 * database handle within the call. Calls from different threads, and from any other code locked on
 * that object, therefore run one at a time. Errors are mostly caught and turned into return codes
 * or partial results.
 */
package cc.miterio.bywioi.yun.himalayas.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.himalayas.bo.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {

	private final String TAG = "SearchHistoryDao";
	private DBHelper helper;

	public SearchHistoryDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 添加搜索历史
	 * 
	 * @param searchHistory
	 * @return 0添加成功，1添加失败
	 */
	public int insSearchHistory(SearchHistory searchHistory) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insSearchHistory()-searchHistory=" + searchHistory);
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("searchname", searchHistory.getSearchname());
			cv.put("uid", searchHistory.getUid());
			cv.put("username", searchHistory.getUsername());
			// Starts at 1 so that a caught exception still reports failure; SQLiteDatabase.insert
			// returns -1 when the row is rejected, which also gives 1.
			int row = 1;
			try {
				if ((int) db.insert("searchhistory", null, cv) < 0) {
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
	 * 添加搜索历史集合，先删除该用户原有的记录
	 * 
	 * @param searchHistories
	 */
	public void insSearchHistorys(List<SearchHistory> searchHistories) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insSearchHistorys()-searchHistories=" + searchHistories);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
			ContentValues cv = new ContentValues();
			// The list must not be empty: an empty list throws IndexOutOfBoundsException here,
			// inside the transaction, so nothing is committed. Only the first element's uid and
			// username choose which rows are deleted, so every element is expected to belong to
			// that same user.
			db.execSQL("delete from searchhistory where uid = ? and username=? ", new Object[] { searchHistories.get(0).getUid(), searchHistories.get(0).getUsername() });
			// One ContentValues is reused, and each pass overwrites the same three keys. An insert
			// that returns -1 does not throw, so the transaction still commits the other rows.
			for (SearchHistory searchHistory : searchHistories) {
				cv.put("searchname", searchHistory.getSearchname());
				cv.put("uid", searchHistory.getUid());
				cv.put("username", searchHistory.getUsername());
				db.insert("searchhistory", null, cv);
			}
			db.setTransactionSuccessful();// 设置事务成功
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 根据uid删除所有搜索历史
	 * 
	 * @param uid
	 * @return int 1删除错误,0删除成功
	 */
	public int delAllSearchHistoryByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllSearchHistoryByUid()-uid" + uid);
			// Set to 0 only after execSQL returns, so 0 means no error, even when no row matched.
			int ret = 1;
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.execSQL("delete from searchhistory where uid = ? and username=? ", new Object[] { uid, username });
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
	 * 查询所有搜索历史
	 * 
	 * @return List<String>查询结果
	 */
	public List<String> queryAllSearchHistory(String username, String uid) {
		synchronized (DBHelper.LOCK) {
			List<String> searchNmaes = new ArrayList<String>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				// The method takes username before uid, but the array binds uid first to match the
				// SQL. On an exception, the terms read so far are still returned.
				cursor = db.rawQuery("select searchname from searchhistory where uid = ? and username=?", new String[] { uid, username });

				while (cursor.moveToNext()) {
					searchNmaes.add(cursor.getString(cursor.getColumnIndex("searchname")));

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
			return searchNmaes;
		}
	}

	/**
	 * 查询该搜索记录的数量
	 * 
	 * @return num 条数
	 */
	public int querySearchHistoryNum(String uid, String username, String searchname) {
		synchronized (DBHelper.LOCK) {
			int num = 0;
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadableDatabase();
				c = db.rawQuery("select count(*) from searchhistory where uid = ?  and username=? and searchname=? ", new String[] { uid, username, searchname });
				// count(*) yields one row, so the loop reads it once. For example, a term saved
				// twice returns 2, and an exception leaves num at 0, the same value as no match.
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
