/*
 * Reads and writes rows of the childlist table, each scoped to a uid and username pair. Every
 * method takes DBHelper.LOCK, opens its own database from a DBHelper built on the given Context,
 * and closes it before returning. Because CurrentplayDao uses the same lock, no call here overlaps
 * a call there. Int results use 0 for success and 1 for failure.
 */
package cc.miterio.bywioi.yun.himalayas.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.himalayas.bo.ChildList;

import java.util.ArrayList;
import java.util.List;

public class ChildListDao {
	private DBHelper helper;
	private final String TAG = "ChildListDao";
	
	public ChildListDao(Context context){
		helper = new DBHelper(context);
	}
	/**
	 * 添加专辑儿童
	 * 
	 * @param childList
	 *            儿童
	 * @return int
	 */
	public int insChildList(ChildList childList) {
		// While the lock is held, another method's db.close() cannot run against a connection this
		// call is still using.
		synchronized (DBHelper.LOCK) {
			int flag = 1;
			LogUtil.d(TAG, "insChildList()-childList=" + childList);
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("play_url_64", childList.getPlay_url_64());
			cv.put("title", childList.getTitle());
			cv.put("model", childList.getModel());
			cv.put("duration", childList.getDuration());
			cv.put("uid", childList.getUid());
			cv.put("username", childList.getUsername());
			try {
				// SQLiteDatabase.insert returns the new row id, or -1 on failure. For example, r =
				// 5 maps to 0 and r = -1 maps to 1.
				long r = db.insert("childlist", null, cv);
				flag = (int) r;
				if (flag < 0) {
					flag = 1;
					LogUtil.e(TAG, "添加失败");
				} else {
					flag = 0;
					LogUtil.i(TAG, "添加成功");
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
			return flag;
		}
	}

	/**
	 * 添加专辑儿童列表
	 * 先删除再添加
	 * 
	 * @param childLists
	 */
	public void insChildLists(List<ChildList> childLists) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insChildLists()-childLists=" + childLists);
			SQLiteDatabase db = helper.getWritableDatabase();
			// The delete and all the inserts commit together, or none of them do.
			db.beginTransaction();
			try {
			// One ContentValues is reused for every row. This is correct because each pass puts
			// all six keys again, so no value from the previous row carries over.
			ContentValues cv = new ContentValues();
			// Only the first element's uid and username pick which rows are deleted. An empty list
			// throws IndexOutOfBoundsException here, so the transaction rolls back and the table
			// stays unchanged.
			db.execSQL("delete from childlist where uid = ? and username=? ", new Object[] {
					childLists.get(0).getUid(), childLists.get(0).getUsername()});
			for (ChildList childList : childLists) {
				cv.put("play_url_64", childList.getPlay_url_64());
				cv.put("title", childList.getTitle());
				cv.put("model", childList.getModel());
				cv.put("duration", childList.getDuration());
				cv.put("uid", childList.getUid());
				cv.put("username", childList.getUsername());
				// A failed insert returns -1 without throwing, so the transaction still commits
				// the other rows.
				db.insert("childlist", null, cv);
			}
			// If this line is not reached, endTransaction rolls back both the delete and the
			// inserts.
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 清空专辑儿童表数据
	 * 
	 * @param uid
	 * @param username
	 * @return int
	 */
	public int delAllChildListByUid(String uid,String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllChildListByUid()-uid" + uid);
			SQLiteDatabase db = null;
			int flag = 0;
			try {
				db = helper.getWritableDatabase();
				// A delete that matches no rows still returns 0. Only an exception gives 1.
				db.execSQL("delete from childlist where uid = ? and username=? ", new Object[] { uid ,username});
			} catch (Exception e) {
				e.printStackTrace();
				flag = 1;
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return flag;
		}
	}

	/**
	 * 通过uid删除指定专辑儿童
	 * 
	 * @param uid
	 * @param username
	 * @param title
	 */
	public int delAllChildListByTitle(String uid,String username, String title) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllChildListByTitle()-uid=" + uid);
			SQLiteDatabase db = null;
			int flag = 0;
			try {
				db = helper.getWritableDatabase();

				db.execSQL("delete from childlist where uid = ? and username=? and title = ? ",
						new Object[] { uid ,username, title});
			} catch (SQLException e) {
				e.printStackTrace();
				flag = 1;
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return flag;
		}
	}

	/**
	 * 通过uid查询所有专辑儿童
	 * 
	 * @param uid
	 * @return List<ChildList>
	 */
	public List<ChildList> queryAllChildList(String username,String uid) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor c = null;
			List<ChildList> childLists = new ArrayList<ChildList>();
			try {
				db = helper.getReadableDatabase();
				// On any exception, the rows read so far are returned rather than the error being
				// thrown.
				c = db.rawQuery("select * from childlist where username= ? and uid=?", new String[] {username, uid });
				while (c.moveToNext()) {
					ChildList childList = new ChildList();
					// uid and username are copied from the arguments instead of read from the
					// cursor. They match the row because of the WHERE clause.
					childList.setUid(uid);
					childList.setUsername(username);
					childList.setPlay_url_64(c.getString(c.getColumnIndex("play_url_64")));
					childList.setTitle(c.getString(c.getColumnIndex("title")));
					childList.setModel(c.getString(c.getColumnIndex("model")));
					childList.setDuration(c.getInt(c.getColumnIndex("duration")));
					childLists.add(childList);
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
			return childLists;
		}
	}
	/**
	 * 查询某一儿童在表中的记录数
	 */
	public int queryChildNum(String uid,String username,String url){
		synchronized (DBHelper.LOCK) {
			int childNum = 0;
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadableDatabase();
				// count(*) always yields a single row, so the loop reads it once. The method
				// returns 0 if the query fails.
				c = db.rawQuery("select count(*) from childlist where uid = ?  and username=? and play_url_64=? ", new String[] {uid, username, url });
				while(c.moveToNext()) {
					childNum = c.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if(c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return childNum;
		}
	}
}
