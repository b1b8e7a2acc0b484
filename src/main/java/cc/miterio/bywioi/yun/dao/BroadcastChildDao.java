/*
 * Stores and reads per-user play counts for radio stations in the radio_child table, where each
 * row is keyed by radio_id and username and carries a hits count. Every method holds DBHelper.LOCK
 * for its whole run, opens a database from the helper and closes it before leaving, so calls made
 * through this class wait on the same lock as any other code that locks DBHelper.LOCK.
 * searchNumber returns the stored row, and its hits value is the number updateBroads expects to be
 * passed in.
 */
package cc.miterio.bywioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.bo.BroadcastChild;

import java.util.List;

public class BroadcastChildDao {
	private final String TAG = "BroadcastChildDao";
	private DBHelper helper;

	public BroadcastChildDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 添加一个广播电台
	 * @return 1：添加失败 0：添加成功
	 */
	public int insBroadcastChild(BroadcastChild model){
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("hits", model.getHits());
			cv.put("username", model.getUsername());
			cv.put("radio_id", model.getRadio_id());
			// Starts at the failure code, so an exception thrown by insert also returns 1.
			int row = 1;
			try {
				// SQLiteDatabase.insert returns -1 when the row could not be written, so any
				// negative result counts as failure.
				if ((int) db.insert("radio_child", null, cv) < 0) {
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
	 * 添加多个广播电台
	 */
	public void insBroadcastChilds(List<BroadcastChild> broadcastChilds){
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// All inserts run in one transaction, which commits only after the loop ends; the
			// single ContentValues is reused, and each put overwrites the same three keys for the
			// next row.
			db.beginTransaction();
			ContentValues cv = new ContentValues();
			for (BroadcastChild model : broadcastChilds) {
				cv.put("hits", model.getHits());
				cv.put("username", model.getUsername());
				cv.put("radio_id", model.getRadio_id());
				db.insert("radio_child", null, cv);
				}
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
		}
	}
	
	/**
	 * 查找指定的电台是否存在
	 * @param id
	 * @param username
	 * @return
	 */
	public BroadcastChild searchNumber(int id,String username){
		synchronized (DBHelper.LOCK) {
			Cursor c = null;
			SQLiteDatabase db = helper.getReadableDatabase();
			BroadcastChild model = null;
			try {
				c = db.rawQuery("select * from radio_child where radio_id = ? and username = ?",
						new String[]{String.valueOf(id),username});
				// The break means the body runs at most once, so this returns the first matching
				// row, or null when no row matches or the query throws.
				while (c.moveToFirst()) {
					model = new BroadcastChild();
					model.setRadio_id(c.getInt(c.getColumnIndex("radio_id")));
					model.setUsername(c.getString(c.getColumnIndex("username")));
					model.setHits(c.getInt(c.getColumnIndex("hits")));
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (c != null) {
					c.close();
				}
				db.close();
			}
			return model;
		}
	}
	
	/**
	 *更新点击数
	 */
	public void updateBroads(int hits,int id,String username){
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getReadableDatabase();
				// Writes the incoming count plus one, e.g. a caller passing hits 3 stores 4; the
				// caller must pass the current stored value.
				hits++;
				//sql语句
				String sql=" UPDATE  radio_child set hits=? where  radio_id=? and username=?";
				db.execSQL(sql, new Object[]{String.valueOf(hits), id, username});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
		}
	}
	
	/**
	 * 清空指定用户的广播子表的数据
	 */
	public int delAllByUsername(String username) {
		synchronized (DBHelper.LOCK) {
			int flag = 0;
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				String sql = "delete from radio_child where username=? ";
				db.execSQL(sql,new Object[]{username});
			} catch (SQLException e) {
				e.printStackTrace();
				// Only an SQLException turns the result into 1; deleting zero rows still returns
				// 0.
				flag = 1;
			}finally{
				if (db != null) {
					db.close();
				}
			}
			return flag;
		}
	}
	
}
