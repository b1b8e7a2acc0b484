/*
 * Bulk-loads lookup rows into SQLite. initTvChannel fills the channel, video and device type
 * tables, and initShortCutChannel fills the shortcut table. Each method takes the writable
 * database from DBHelper and inserts every list element inside one transaction. Both methods
 * return 1 in every case, and both are synchronized on the DAO instance, so calls made through one
 * instance do not interleave.
 */
package cc.miterio.bywioi.ir.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.bo.ShorCutChannel;
import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.ir.bo.DBChannelType;
import cc.miterio.bywioi.ir.bo.DBDeviceType;
import cc.miterio.bywioi.ir.bo.DBVideoType;

import java.util.List;

public class TvChannelDao {
	
	private DBHelper helper;
	
	public TvChannelDao(Context context){
		
		helper = DBHelper.getInstance(context);
	}
	
	/**
	 * Inserts rows into m_channel_type, m_ft_type and m_equ in that order, each row carrying an id
	 * and a name. A null list throws inside the try, so the lists after it are skipped while the
	 * rows already inserted still commit.
	 */
	public synchronized int initTvChannel(List<DBChannelType> channelTypeList, List<DBVideoType> videoTypeList,List<DBDeviceType> deviceTypeList){

		SQLiteDatabase db = null;
		int result =1;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			// Reused across iterations; each pass overwrites both keys, so every insert carries
			// only the current element's id and name.
			ContentValues values = new ContentValues();
			
			/**初始化频道类型表数据*/
			for(DBChannelType channalType : channelTypeList){
				
				values.put("id", channalType.id);
				values.put("name", channalType.name);
				// SQLiteDatabase.insert returns -1 rather than throwing when a row is rejected;
				// the result is not checked, so the loop continues.
				db.insert("m_channel_type", null, values);
			}
			
			/**初始视频类型表数据*/
			ContentValues values2 = new ContentValues();
			for(DBVideoType videoType : videoTypeList){
				
				values2.put("id", videoType.id);
				values2.put("name", videoType.name);
				db.insert("m_ft_type", null, values2);
			}
			
		   /**初始影音娱乐设备类型表数据*/
			ContentValues values3 = new ContentValues();
			for(DBDeviceType deviceType : deviceTypeList){
				
				values3.put("id", deviceType.id);
				values3.put("name", deviceType.name);
				db.insert("m_equ", null, values3);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db != null){
				// Because success is marked in finally, rows inserted before an exception are
				// committed. If getWritableDatabase throws, db stays null and there is no
				// transaction to end.
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
		// result is never reassigned, so the caller always gets 1.
		return result;
	}
	
	
	
	
	/**
	 * Inserts each shortcut's channel_id and channel_name into shortcut_channel in one
	 * transaction, with the same commit-in-finally handling as initTvChannel.
	 */
	public synchronized int initShortCutChannel(List<ShorCutChannel> cutChannels){
		SQLiteDatabase db = null;
		int result =1;
		try {
			db = helper.getWritableDatabase();
			db.beginTransaction();
			// Reused across iterations; both keys are overwritten for each element.
			ContentValues values = new ContentValues();
			
			/**初始化快捷频道表数据*/
			for(ShorCutChannel shorCutChannel : cutChannels){
				
				values.put("channel_id", shorCutChannel.getChannel_id());
				values.put("channel_name", shorCutChannel.getChannel_name());
				db.insert("shortcut_channel", null, values);
			}
	
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(db != null){
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
		return result;
		
	}
}
