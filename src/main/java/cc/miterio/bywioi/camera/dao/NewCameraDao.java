/*
 * Keeps camera records in the local SQLite table "camera" through DBHelper, with each row tagged
 * by a username column. Every method is synchronized on this DAO instance, gets its own database
 * handle from the helper and closes it before returning. Adding a camera first calls
 * queryAllCamera for the application's current user id, which opens and closes its own handle, to
 * reject a duplicate did before the insert. Reads turn rows into OCamera objects with state -1, or
 * into AllDevice entries typed "camera". Exceptions are printed and swallowed, so callers just get
 * the default result.
 */
package cc.miterio.bywioi.camera.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.tutk.OCamera;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.wifioutlet.bo.AllDevice;

import java.util.ArrayList;
import java.util.List;

public class NewCameraDao {
	private final String TAG = "CameraDao";
	// 数据库操作类
	private DBHelper helper;

	/**
	 * Each DAO gets its own DBHelper; the synchronized methods lock only this instance, so two DAO
	 * objects do not block each other.
	 */
	public NewCameraDao(Context context) {
		// 实例化dbhelper
		helper = new DBHelper(context);
	}

	/**
	 * 添加摄像头，返回0成功，1失败，2已存在
	 */
	public synchronized int insCamera(OCamera Camera) {
		LogUtil.d(TAG, "insCamera()-Camera=" + Camera);
		// Stays 1 if the insert throws, because the catch block does not change it.
		int result = 1;
		// The duplicate check uses the application's current user id, not Camera.getUsername(),
		// which is the value actually stored in the new row.
		List<OCamera> Cameras = queryAllCamera(MicroSmartApplication
				.getInstance().getU_id());
		SQLiteDatabase db = helper.getWritableDatabase();
		// Example: if the user already has a camera with did "A" and Camera also has did "A", the
		// method closes the database and returns 2 without inserting.
		for(int i=0;i<Cameras.size();i++){
			if(Cameras.get(i).getDid().equals(Camera.getDid())){
				result = 2;
				db.close();
				return result;
			}
		}
		ContentValues cv = new ContentValues();
		cv.put("name", Camera.getName());
		cv.put("did", Camera.getDid());
		cv.put("user", Camera.getUser());
		cv.put("pwd", Camera.getPwd());
		cv.put("username", Camera.getUsername());

		try {
			// SQLiteDatabase.insert returns the new row id, or -1 on failure, so a negative value
			// means the row was not added.
			int flag = (int) db.insert("camera", null, cv);
			if (flag < 0) {
				result = 1;
				LogUtil.e(TAG, "添加失败");
			} else {
				result = 0;
				LogUtil.i(TAG, "添加成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return result;

	}

	/**
	 * 
	 * 查询当前所有摄像头
	 */
	public synchronized List<OCamera> queryAllCamera(String username) {
		Cursor cursor = null;
		List<OCamera> Cameras = new ArrayList<OCamera>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			String sql = "select * from camera where  username= ? ";
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				OCamera Camera = new OCamera();
				Camera.setId(cursor.getInt(cursor.getColumnIndex("id")));
				Camera.setDid(cursor.getString(cursor
						.getColumnIndex("did")));
				Camera.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				Camera.setPwd(cursor.getString(cursor
						.getColumnIndex("pwd")));
				Camera.setUser(cursor.getString(cursor
						.getColumnIndex("user")));
				Camera.setUsername(cursor.getString(cursor
						.getColumnIndex("username")));
				// Rows loaded from the database always start with state -1, whatever the camera's
				// real connection state is.
				Camera.setState(-1);
				Cameras.add(Camera);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return Cameras;

	}
	
	/**
	 * 
	 * 查询当前所有摄像头
	 */
	public synchronized List<AllDevice> queryAllCameras(String username) {
		Cursor cursor = null;
		List<AllDevice> Cameras = new ArrayList<AllDevice>();
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			String sql = "select * from camera where  username= ? ";
			cursor = db.rawQuery(sql, new String[] { username });
			while (cursor.moveToNext()) {
				AllDevice device = new AllDevice();
				// The AllDevice id is filled with the camera's did, not with the numeric id
				// column.
				device.setId(cursor.getString(cursor	.getColumnIndex("did")));
				device.setName(cursor.getString(cursor.getColumnIndex("name")));
				device.setType("camera");
				Cameras.add(device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return Cameras;

	}

	/**
	 * 
	 * 通过did查询摄像机
	 */

	public synchronized OCamera queryAllCameraByDid(String username, String did) {
		Cursor cursor = null;
		OCamera Camera = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			String sql = "select * from camera where  username= ? and did = ?";
			cursor = db.rawQuery(sql, new String[] { username,did });
			// If more than one row matches, each pass replaces Camera, so the last row wins; if
			// none match, null is returned.
			while (cursor.moveToNext()) {
				Camera = new OCamera();
				Camera.setId(cursor.getInt(cursor.getColumnIndex("id")));
				Camera.setDid(cursor.getString(cursor.getColumnIndex("did")));
				Camera.setName(cursor.getString(cursor.getColumnIndex("name")));
				Camera.setPwd(cursor.getString(cursor.getColumnIndex("pwd")));
				Camera.setUser(cursor.getString(cursor.getColumnIndex("user")));
				Camera.setUsername(cursor.getString(cursor.getColumnIndex("username")));
				Camera.setState(-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return Camera;
	}

	/**
	 * 更新摄像头
	 * 
	 */
	public synchronized boolean updCamera(String did, String name, String user,
			String pwd,String username) {
		boolean result = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		// username is not in the values, so the row keeps its owner; did is written back with the
		// same value used in the where clause.
		ContentValues cv = new ContentValues();
		cv.put("did", did);
		cv.put("name", name);
		cv.put("user", user);
		cv.put("pwd", pwd);
		try {
			String whereString = "did= ? and username=? ";
			String[] whereValue = { did ,username};
			int i = db.update("camera", cv, whereString, whereValue);
			// update returns the number of rows changed, so 0 means no row matched this did and
			// username pair.
			if (i <= 0) {
				result = false;
				LogUtil.e(TAG, "更新摄像头失败");
			} else {
				result = true;
				LogUtil.i(TAG, "更新摄像头成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return result;
	}

	/**
	 * 
	 * 删除摄像头
	 * 
	 */
	public synchronized void delCameraById(String did,String username) {
		// Returns nothing; deleting a did the user does not have just affects no rows and reports
		// no error.
		SQLiteDatabase db = helper.getReadableDatabase();
		try {
			String sql = "delete from camera where did = ? and username=? ";
			db.execSQL(sql, new String[] { did,username });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
