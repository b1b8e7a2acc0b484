/*
 * Stores and reads a user's track entries (url, title, model, duration) in the bamboolist SQLite
 * table, keyed by uid and username. Every method holds DBHelper.LOCK for its whole body, opens its
 * own database handle and closes it in finally, so calls from different threads run one at a time
 * and no handle outlives a call. Most writes report 0 for success and 1 for failure instead of
 * throwing, while reads return an empty list or 0 when anything fails. insBambooLists replaces a
 * user's whole set inside one transaction.
 */
package cc.miterio.bywioi.bamboo.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.bamboo.bo.BambooList;
import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class BambooListDao {
	private final String TAG="BambooListDao";
	private DBHelper helper;
	
	public BambooListDao(Context context) {
		helper=new DBHelper(context);
	}
	
	/**
	 * 完全插入一个BambooList对象
	 * @param bamboolist
	 * @return 1: 失败,0:成功
	 */
	public int insBambooList(BambooList bamboolist){
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insBambooList()-bamboolist="+bamboolist);
			int ret=0;
			SQLiteDatabase db=helper.getWritableDatabase();
			ContentValues cv=new ContentValues();
			cv.put("play_url_64", bamboolist.getPlay_url_64());
			cv.put("title", bamboolist.getTitle());
			cv.put("model", bamboolist.getModel());
			cv.put("duration", bamboolist.getDuration());
			cv.put("uid", bamboolist.getUid());
			cv.put("username", bamboolist.getUsername());
			try {
				// SQLiteDatabase.insert returns the new row id or -1 on error, so a negative value
				// marks failure; a thrown exception is also counted as failure.
				if ((int) db.insert("bamboolist", null, cv)<0) {
					LogUtil.e(TAG, "添加失败");
					ret=1;
				}else {
					LogUtil.i(TAG, "添加成功");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret=1;
			}finally{
				db.close();
			}
			return ret;
		}
	}
	
	/**
	 * Replaces all rows of the first entry's user with the given entries; the list must not be
	 * empty because get(0) is read, and every entry is taken to share that uid and username, since
	 * only their rows are deleted first.
	 */
	public void insBambooLists(List<BambooList> bamboolists){
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insBambooLists()-bamboolists="+bamboolists);
			SQLiteDatabase db=helper.getWritableDatabase();
			db.beginTransaction();
			// The delete and the inserts share one transaction: if anything throws before
			// setTransactionSuccessful, endTransaction rolls back, the old rows stay, and the
			// exception reaches the caller.
			try {
			ContentValues cv=new ContentValues();
			//先将表中该用户的数据清空
			db.execSQL("delete from bamboolist where uid = ? and username=? ", new Object[]{ bamboolists.get(0).getUid(),bamboolists.get(0).getUsername()});
			// One ContentValues is reused, which works because each pass puts all six keys and so
			// overwrites the previous entry's values.
			for (BambooList bamboolist: bamboolists){
				cv.put("play_url_64", bamboolist.getPlay_url_64());
				cv.put("title", bamboolist.getTitle());
				cv.put("model", bamboolist.getModel());
				cv.put("duration", bamboolist.getDuration());
				cv.put("uid", bamboolist.getUid());
				cv.put("username", bamboolist.getUsername());
				// insert reports a failed row by returning -1 rather than throwing, so such a row
				// does not stop the loop or roll back the transaction.
				db.insert("bamboolist", null, cv);
			}
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * 通过uid和username删除所有数据
	 * @param uid
	 * @param username
	 * @return 1: 失败,0:成功
	 */
	public int delAllbamboolistByUid(String uid,String username){
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllbamboolistByUid()-uid"+uid);
			int ret=0;
			SQLiteDatabase db=null;
			try {
				db=helper.getWritableDatabase();
				// Removes every row for the pair; deleting zero rows still counts as success.
				db.execSQL("delete from bamboolist where uid = ? and username=? ", new Object[]{uid,username});
			} catch (Exception e) {
				e.printStackTrace();
				ret=1;
			}finally{
				if (db!=null) {
					db.close();
				}
			}
		return ret;
		}
	}
	/**
	 * 通过title删除数据
	 * @param uid
	 * @param username
	 * @param title
	 * @return 1: 失败,0:成功
	 */
	public int delAllbamboolistByTitle(String uid,String username,String title){
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllbamboolistByTitle()-uid="+uid);
			int ret=0;
			SQLiteDatabase db=null;
			try {
				db=helper.getWritableDatabase();
				db.execSQL("delete from bamboolist where uid = ? and username=? and title = ? ", new Object[]{uid,username,title});
			} catch (SQLException e) {
				e.printStackTrace();
				ret=1;
			}finally{
				if (db!=null) {
					db.close();
				}
			}
		return ret;
		}
	}
	
	/**
	 * 查询某用户的所有BambooList
	 * @param username
	 * @param uid
	 * @return
	 */
	public List<BambooList> queryAllBambooList(String username,String uid){
		synchronized (DBHelper.LOCK) {
			List<BambooList>bambooLists=new ArrayList<BambooList>();
			SQLiteDatabase db=null;
			Cursor cursor=null;
			try {
				db=helper.getReadableDatabase();
				// The parameters arrive in username, uid order, the reverse of the other methods.
				cursor=db.rawQuery("select * from bamboolist where username= ? and uid=?", new String[]{username,uid});
				while (cursor.moveToNext()) {
					BambooList bamboolist=new BambooList();
					// uid and username on each result come from the arguments, not from the
					// cursor.
					bamboolist.setUid(uid);
					bamboolist.setUsername(username);
					bamboolist.setPlay_url_64(cursor.getString(cursor.getColumnIndex("play_url_64")));
					bamboolist.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					bamboolist.setModel(cursor.getString(cursor.getColumnIndex("model")));
					bamboolist.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
					bambooLists.add(bamboolist);
				}
			} catch (Exception e){
				// On failure the list keeps whatever rows were read before it, possibly none.
				e.printStackTrace();
			}finally{
				if (cursor!=null) {cursor.close();}
				if(db!=null){db.close();}
			}
			return bambooLists;
		}
	}
	
	/**
	 * 根据url和uid查询某一条数据所在的数量
	 * @return
	 */
		public int queryBamNum(String uid,String username,String url){
		synchronized (DBHelper.LOCK) {
			int num=0;
			SQLiteDatabase db=null;
			Cursor c=null;
			try {
				db=helper.getReadableDatabase();
				// count(*) yields exactly one row, so the loop sets num once; num stays 0 if the
				// query fails.
				c=db.rawQuery("select count(*) from bamboolist where uid = ?  and username=? and play_url_64=? ", new String[]{uid,username,url});
				while (c.moveToNext()) {
					num=c.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (c!=null) {c.close();}
				if (db!=null) {db.close();}
			}
		return num;
	}
	
	
	}
}
