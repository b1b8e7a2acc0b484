/*
 * Keeps the station list in the radio_list table and reads it back as BroadcastModel objects: by
 * exact name, by exact url, as the full list, as the neighbour before or after a given indexNo,
 * and as a user's five most-played stations. That last query joins radio_child.radio_id to
 * radio_list.id and ranks by the hits counts kept in radio_child. Each method holds DBHelper.LOCK
 * while it opens, uses and closes its own database handle. insBroadcasts replaces the whole table,
 * so indexNo ordering and ids come from the last list saved.
 */
package cc.miterio.bywioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.bo.BroadcastModel;

import java.util.ArrayList;
import java.util.List;

public class BroadcastDao {
	private final String TAG = "BroadcastDao";
	private DBHelper helper;

	public BroadcastDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 添加一个广播电台
	 * @return 1：添加失败 0：添加成功
	 */
	public int insBroadcast(BroadcastModel BroadcastModel){
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("broadcast", BroadcastModel.getBroadcast());
			cv.put("url", BroadcastModel.getUrl());
			cv.put("isOften", BroadcastModel.getIsOften());
			cv.put("indexNo", BroadcastModel.getIndexNo());
			cv.put("isDefine", BroadcastModel.getIsDefine());
			// Starts at the failure code, so an exception thrown by insert also returns 1.
			int row = 1;
			try {
				// insert returns -1 when the row is rejected, which is treated as failure.
				if ((int) db.insert("radio_list", null, cv) < 0) {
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
	public void insBroadcasts(List<BroadcastModel> BroadcastModels){
		synchronized (DBHelper.LOCK) {
			
			SQLiteDatabase db = helper.getWritableDatabase();
			// The delete and every insert share one transaction: if anything throws before
			// setTransactionSuccessful, endTransaction rolls back and the old list is kept.
			db.beginTransaction();
			try {
			ContentValues cv = new ContentValues();
			// Clears every existing station first, so the table ends up holding exactly the rows
			// in the given list; an empty list leaves the table empty.
			db.execSQL("delete from radio_list ");
			for (BroadcastModel BroadcastModel : BroadcastModels) {
				cv.put("broadcast", BroadcastModel.getBroadcast());
				cv.put("url", BroadcastModel.getUrl());
				cv.put("isOften", BroadcastModel.getIsOften());
				cv.put("indexNo", BroadcastModel.getIndexNo());
				cv.put("isDefine", BroadcastModel.getIsDefine());
				db.insert("radio_list", null, cv);
				}
				// Commits only after the delete and every insert have run without throwing.
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}
	
	/**
	 * 根据电台名称查询电台信息
	 * @param name
	 * @return
	 */
	public BroadcastModel searchBroadcastModel(String name){
		synchronized (DBHelper.LOCK) {
			Cursor c = null;
			SQLiteDatabase db = helper.getReadableDatabase();
			BroadcastModel model = null;
			try {
				c = db.rawQuery("select * from radio_list where broadcast = ? ",
						new String[]{name});
				// The break limits this to the first matching row; model stays null when the name
				// is absent or the query throws.
				while (c.moveToFirst()) {
					model = new BroadcastModel();
					model.setBroadcast(c.getString(c.getColumnIndex("broadcast")));
					model.setUrl(c.getString(c.getColumnIndex("url")));
					model.setIsOften(c.getInt(c.getColumnIndex("isOften")));
					model.setIndexNo(c.getInt(c.getColumnIndex("indexNo")));
					model.setIsDefine(c.getInt(c.getColumnIndex("isDefine")));
					model.setId(c.getInt(c.getColumnIndex("id")));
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
	 * 根据电台地址查询电台信息
	 * @param url
	 * @return
	 */
	public BroadcastModel searchBroadcastModelByUrl(String url){
		synchronized (DBHelper.LOCK) {
			Cursor c = null;
			SQLiteDatabase db = helper.getReadableDatabase();
			BroadcastModel model = null;
			try {
				c = db.rawQuery("select * from radio_list where url = ? ",
						new String[]{url});
				// As with the name lookup, only the first row with this url is returned, or null
				// when none matches.
				while (c.moveToFirst()) {
					model = new BroadcastModel();
					model.setBroadcast(c.getString(c.getColumnIndex("broadcast")));
					model.setUrl(c.getString(c.getColumnIndex("url")));
					model.setIsOften(c.getInt(c.getColumnIndex("isOften")));
					model.setIndexNo(c.getInt(c.getColumnIndex("indexNo")));
					model.setIsDefine(c.getInt(c.getColumnIndex("isDefine")));
					model.setId(c.getInt(c.getColumnIndex("id")));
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
	 * 根据用户名查询最常用的五条广播电台信息
	 */
	public List<BroadcastModel> searchModel(String username){
		synchronized (DBHelper.LOCK) {
			List<BroadcastModel> list = new ArrayList<BroadcastModel>();
			
			try {
				SQLiteDatabase db = helper.getReadableDatabase();
				//sql语句
				String sql="select radio_list.broadcast ,radio_list.url,radio_list.isOften,radio_list.indexNo,radio_list.isDefine,radio_list.id "+
						" from  radio_child inner join radio_list on radio_child.radio_id=radio_list.id where radio_child.username=? order by radio_child.hits desc";
				Cursor c = db.rawQuery(sql,
						new String[]{username});
				//查询最常用的五条广播信息
				int num = 0;
				while(c.moveToNext()){
					BroadcastModel model =  new BroadcastModel(); 
					model.setBroadcast(c.getString(c.getColumnIndex("broadcast")));
					model.setUrl(c.getString(c.getColumnIndex("url")));
					model.setIsOften(c.getInt(c.getColumnIndex("isOften")));
					model.setIndexNo(c.getInt(c.getColumnIndex("indexNo")));
					model.setIsDefine(c.getInt(c.getColumnIndex("isDefine")));
					model.setId(c.getInt(c.getColumnIndex("id")));
					list.add(model);
					// Stops after five rows, e.g. a user with eight played stations gets the top
					// five by hits, and one with two gets both.
					if (++num >= 5) {
						break;
					}
				}
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		
		}
	}
	
	/**
	 * 查找下一首电台
	 */
	public BroadcastModel findNext(int indexNo){
		synchronized (DBHelper.LOCK) {
			BroadcastModel BroadcastModel = null;
			try {
				SQLiteDatabase db = helper.getReadableDatabase();
				// Strictly greater indexNo in ascending order gives the nearest following station,
				// e.g. from indexNo 3 with rows 1, 3, 5 it picks 5; null when nothing follows.
				Cursor c = db.rawQuery("select * from radio_list where indexNo > ? order by indexNo ",new String[]{String.valueOf(indexNo)});
				if (c.moveToFirst()) {
					String broadcast = c.getString(c.getColumnIndex("broadcast"));
					String url = c.getString(c.getColumnIndex("url"));
					int isOften = c.getInt(c.getColumnIndex("isOften"));
					int indexNo1 = c.getInt(c.getColumnIndex("indexNo"));
					// Only broadcast, url, isOften and indexNo are copied into the returned model
					// here.
					BroadcastModel = new BroadcastModel();
					BroadcastModel.setBroadcast(broadcast);
					BroadcastModel.setUrl(url);
					BroadcastModel.setIsOften(isOften);
					BroadcastModel.setIndexNo(indexNo1);
				}
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}

			return BroadcastModel;
		
		}
	}
	
	/**
	 * 查找上一首电台
	 */
	public BroadcastModel findLast(int indexNo){
		synchronized (DBHelper.LOCK) {
			BroadcastModel BroadcastModel = null;
			try {
				SQLiteDatabase db = helper.getReadableDatabase();
				// Strictly smaller indexNo in descending order gives the nearest preceding
				// station, e.g. from indexNo 3 with rows 1, 3, 5 it picks 1; null when nothing
				// precedes.
				Cursor c = db.rawQuery("select * from radio_list where indexNo < ? order by indexNo desc ",new String[]{String.valueOf(indexNo)});
				if (c.moveToFirst()) {
					String broadcast = c.getString(c.getColumnIndex("broadcast"));
					String url = c.getString(c.getColumnIndex("url"));
					int isOften = c.getInt(c.getColumnIndex("isOften"));
					int indexNo1 = c.getInt(c.getColumnIndex("indexNo"));
					// As in findNext, only broadcast, url, isOften and indexNo are filled in.
					BroadcastModel = new BroadcastModel();
					BroadcastModel.setBroadcast(broadcast);
					BroadcastModel.setUrl(url);
					BroadcastModel.setIsOften(isOften);
					BroadcastModel.setIndexNo(indexNo1);
				}
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}

			return BroadcastModel;
		
		}
	}

	/**
	 * 查询所有的广播电台列表
	 */
	public List<BroadcastModel> selectAllBroadcastModelList() {
		synchronized (DBHelper.LOCK) {
			List<BroadcastModel> list = new ArrayList<BroadcastModel>();
			
			try {
				SQLiteDatabase db = helper.getReadableDatabase();
				// The query has no ORDER BY, so it does not fix the order of the returned list;
				// callers needing station order should sort by indexNo.
				Cursor c = db.rawQuery("select * from radio_list ", null);
				String broadcast = null;
				String url = null;
				int isOften = 0;
				int indexNo= 0;
				int isDefine=0;
				int id=0;
				// Each row becomes a new model with all six columns, including id and isDefine.
				while(c.moveToNext()){
					broadcast = c.getString(c.getColumnIndex("broadcast"));
					url = c.getString(c.getColumnIndex("url"));
					isOften = c.getInt(c.getColumnIndex("isOften"));
					indexNo = c.getInt(c.getColumnIndex("indexNo"));
					isDefine=c.getInt(c.getColumnIndex("isDefine"));
					id=c.getInt(c.getColumnIndex("id"));
					BroadcastModel BroadcastModel =  new BroadcastModel(); 
					BroadcastModel.setId(id);
					BroadcastModel.setBroadcast(broadcast);
					BroadcastModel.setUrl(url);
					BroadcastModel.setIsOften(isOften);
					BroadcastModel.setIndexNo(indexNo);
					BroadcastModel.setIsDefine(isDefine);
					list.add(BroadcastModel);
				}
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		
		}
	}
}
