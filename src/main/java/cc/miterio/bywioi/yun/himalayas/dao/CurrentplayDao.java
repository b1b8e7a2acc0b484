/*
 * Keeps at most one now-playing record per uid and username in the currentplay table. It writes a
 * Currentplay with insCurrentplay, changes the track fields in place with updCurrentplayNo, reads
 * the record back with searchCurrent, and removes it with delAllCurrentplayByUid. Each method
 * holds DBHelper.LOCK and closes the database it opened.
 */
package cc.miterio.bywioi.yun.himalayas.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.himalayas.bo.Currentplay;

public class CurrentplayDao {
	private DBHelper helper;
	private final String TAG = "CurrentplayDao";
	
	public CurrentplayDao(Context context){
		helper = new DBHelper(context);
	}
	/**
	 * 添加正在播放儿童
	 * 
	 * @param currentplay
	 *            儿童
	 * @return int
	 */
	public int insCurrentplay(Currentplay currentplay) {
		synchronized (DBHelper.LOCK) {
			int flag = 1;
			LogUtil.d(TAG, "insCurrentplay()-currentplay=" + currentplay);
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Deleting first keeps one row per pair. The delete and the insert are not in a
			// transaction, so if the insert fails, the pair is left with no row.
			db.execSQL("delete from currentplay where uid = ? and username=? ", new Object[]{currentplay.getUid(),currentplay.getUsername()});
			cv.put("albumTrackName", currentplay.getAlbumTrackName());
			cv.put("albumTrackId", currentplay.getAlbumTrackId());
			cv.put("albumTrackUrl", currentplay.getAlbumTrackUrl());
			cv.put("playResource", currentplay.getPlayResource());
			cv.put("play_url_64", currentplay.getPlay_url_64());
			cv.put("title", currentplay.getTitle());
			cv.put("arg2", currentplay.getArg2());
			cv.put("duration", currentplay.getDuration());
			cv.put("uid", currentplay.getUid());
			cv.put("username", currentplay.getUsername());
			try {
				long r = db.insert("currentplay", null, cv);
				// The row id, or -1, is mapped to 0 for success or 1 for failure. For example, r =
				// 12 gives 0 and r = -1 gives 1.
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
	 * 清空表数据
	 * 
	 * @param uid
	 * @param username
	 * @return int
	 */
	public int delAllCurrentplayByUid(String uid,String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllCurrentplayByUid()-uid=" + uid);
			SQLiteDatabase db = null;
			int flag = 0;
			try {
				db = helper.getWritableDatabase();
				db.execSQL("delete from currentplay where uid = ? and username=? ", new Object[] { uid ,username});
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
	 * 查询在播歌曲
	 * 
	 * @param uid
	 * @param username
	 * @return Currentplay
	 */
	public Currentplay searchCurrent(String uid,String username) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = helper.getReadableDatabase();
			Currentplay Currentplay = null;
			Cursor c = null;
			try {
				c = db.rawQuery("select * from currentplay where uid = ? and username = ?", new String[] { uid,username });
				// Only the first matching row is read. The result is null when no row matches or
				// when the query throws, and uid and username are not filled in.
				if (c.moveToFirst()) {
					Currentplay = new Currentplay();
					Currentplay.setPlay_url_64(c.getString(c.getColumnIndex("play_url_64")));
					Currentplay.setTitle(c.getString(c.getColumnIndex("title")));
					Currentplay.setArg2(c.getInt(c.getColumnIndex("arg2")));
					Currentplay.setAlbumTrackUrl(c.getString(c.getColumnIndex("albumTrackUrl")));
					Currentplay.setPlayResource(c.getString(c.getColumnIndex("playResource")));
					Currentplay.setAlbumTrackId(c.getInt(c.getColumnIndex("albumTrackId")));
					Currentplay.setAlbumTrackName(c.getString(c.getColumnIndex("albumTrackName")));
					Currentplay.setDuration(c.getInt(c.getColumnIndex("duration")));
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

			return Currentplay;
		}
	}
	/**
	 * 根据用户名跟uid更新序号
	 * @param username
	 * @param uid
	 * @param arg2
	 * @param id
	 * @param title
	 * @param url
	 * @param duration
	 * @return
	 */
	public int updCurrentplayNo(String username,String uid,int arg2,int id,String title,String url,int duration){
		synchronized (DBHelper.LOCK) {
			int flag = 1;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWritableDatabase();
				// albumTrackName, albumTrackUrl and playResource are left unchanged. If no row
				// matches, nothing changes, yet the method still returns 0, because execSQL does
				// not report how many rows it affected.
				String sql = "update currentplay set arg2= ?,albumTrackId= ?,title= ?,play_url_64= ?,duration= ? where uid =?  and username=?";
				// The int arguments are bound as text, so arg2 = 3 and duration = 180 are bound as
				// "3" and "180".
				db.execSQL(sql, new String[] { arg2+"",id+"",title,url,duration+"",uid,username });
				flag = 0;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally{
				if(cursor != null){
					cursor.close();
				}
				if(db!=null){
					db.close();
				}
			}
			return flag;
		}
	}
}
