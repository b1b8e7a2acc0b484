/*
 * Stores and reads followed-account records in the SQLite table attention, grouped by the pair uid
 * and username, through a DBHelper created per DAO instance. Each method holds DBHelper.LOCK,
 * opens a database from the helper and closes it before returning, so no connection stays open
 * between calls. Writes either add one row, or replace one user's whole set by deleting and
 * reinserting inside a transaction. Reads rebuild Attention objects from the same columns the
 * writers fill, and the delete methods return 0 on success or 1 on an SQLException.
 */
package cc.miterio.bywioi.yun.himalayas.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.himalayas.bo.Attention;

import java.util.ArrayList;
import java.util.List;

public class HimalayasAttentionDao {
	private final String TAG = "HimalayasAttentionDao";
	private DBHelper helper;

	public HimalayasAttentionDao(Context context) {
		this.helper = new DBHelper(context);
	}

	/**
	 * Adds one row without clearing earlier rows for the user, and returns 0 when SQLite hands
	 * back a row id or 1 otherwise.
	 */
	public int insAttention(Attention attention) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insAttention()-attention=" + attention);
			// Starts at 1 so an exception caught below still reports failure.
			int ret = 1;
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("avatar_url_middle", attention.getAvatar_url_middle());
			cv.put("nickname", attention.getNickname());
			cv.put("person_describe", attention.getPerson_describe());
			cv.put("tracks_count", attention.getTracks_count());
			cv.put("id", attention.getId());
			cv.put("uid", attention.getUid());
			cv.put("username", attention.getUsername());
			try {
				int r = (int) db.insert("attention", null, cv);
				// insert signals an error by returning -1 rather than throwing, hence the sign
				// check.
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
	 * The list must hold at least one item, because get(0) supplies the uid and username whose old
	 * rows are cleared; items for any other user are inserted without clearing theirs.
	 */
	public void insAttentions(List<Attention> attentions) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insAttentions()-attentions=" + attentions);
			SQLiteDatabase db = helper.getWritableDatabase();
			// The delete and all inserts commit together: if anything throws before
			// setTransactionSuccessful, endTransaction rolls back and the old rows stay. For
			// example, three items for one user replace all of that user's rows with three new
			// ones.
			db.beginTransaction();
			try {
			// One ContentValues is reused; every key is written again on each pass, so no value
			// carries over from the previous item.
			ContentValues cv = new ContentValues();
			db.execSQL("delete from attention where uid = ? and username=? ",
					new Object[] { attentions.get(0).getUid(),
							attentions.get(0).getUsername() });
			for (Attention attention : attentions) {
				cv.put("avatar_url_middle", attention.getAvatar_url_middle());
				cv.put("nickname", attention.getNickname());
				cv.put("person_describe", attention.getPerson_describe());
				cv.put("tracks_count", attention.getTracks_count());
				cv.put("id", attention.getId());
				cv.put("uid", attention.getUid());
				cv.put("username", attention.getUsername());
				// A failed insert only returns -1 here and does not undo the transaction.
				db.insert("attention", null, cv);
			}
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction(); // 关闭事务
			db.close();
			}
		}
	}

	public int delAllAttentionsByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllAttentionsByUid()-uid=" + uid);
			// Stays 0 unless opening the database or the delete throws an SQLException; other
			// exceptions propagate after the finally block closes the database.
			int ret = 0;
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.execSQL("delete from attention where uid = ? and username=? ", new Object[] { uid, username });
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
	 * 根据id删除关注
	 */
	public int delAllAttentionsById(String uid, String username, String id) {
		// Removes only the rows matching all three values, with the same 0 or 1 result as
		// delAllAttentionsByUid.
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllAttentionsByUid()-uid=" + uid);
			int ret = 0;
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.execSQL("delete from attention where uid = ? and username=? and id = ? ", new Object[] { uid, username,id });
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
	 * 根据uid 和 username查询关注列表
	 */
	public List<Attention> queryAllAttention(String username, String uid) {
		// Arguments come as username then uid, the reverse of the delete methods. Returns an empty
		// list when nothing matches; exceptions are caught, so after a failure the list holds only
		// the rows read before it.
		synchronized (DBHelper.LOCK) {
			List<Attention> attentions = new ArrayList<Attention>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery(
						"select * from attention where username= ? and uid=?",
						new String[] { username, uid });
				while (cursor.moveToNext()) {
					Attention attention = new Attention();
					// uid comes from the argument, while this username is replaced by the stored
					// column a few steps later.
					attention.setUid(uid);
					attention.setUsername(username);
					attention.setId(cursor.getString(cursor
							.getColumnIndex("id")));
					attention.setUsername(cursor.getString(cursor
							.getColumnIndex("username")));
					attention.setAvatar_url_middle(cursor.getString(cursor
									.getColumnIndex("avatar_url_middle")));
					attention.setNickname(cursor.getString(cursor
							.getColumnIndex("nickname")));
					attention.setPerson_describe(cursor.getString(cursor
							.getColumnIndex("person_describe")));
					attention.setTracks_count(cursor.getString(cursor
							.getColumnIndex("tracks_count")));
					attentions.add(attention);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed before the database that produced it.
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return attentions;

		}
	}


}
