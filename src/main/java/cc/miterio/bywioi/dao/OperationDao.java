/*
 * Keeps a usage count per user and device in the SQLite table operation and reads it back, either
 * alone or joined onto a combined device list. Each method takes the static DBHelper.LOCK, opens a
 * database handle from this DAO's DBHelper and closes it before leaving, so calls from different
 * threads run one at a time. Methods returning int give 0 for success and 1 for failure. Where
 * errors are caught they are printed and turned into an empty list, null or 1 rather than thrown.
 */
package cc.miterio.bywioi.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.bo.DeviceItem;
import cc.miterio.bywioi.bo.Operation;
import cc.miterio.bywioi.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作信息类
 */
public class OperationDao {
    /**
     * One helper per DAO instance, while the lock is class-wide, so calls through different DAO
     * instances still serialize against each other.
     */
    private DBHelper dbHelper;

    public OperationDao(Context context) {
        this.dbHelper = new DBHelper(context);
    }

    /**
     * 保存操作信息
     *
     * @param operation
     */
    public int insOperation(Operation operation) {
        // Stays 1 unless insert returns a row id; SQLiteDatabase.insert returns -1 on failure
        // instead of throwing, so both failure paths end at 1.
        int ret = 1;
        // The lock is held across open, write and close, so another call cannot close the helper's
        // cached database while this one still uses it.
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("device_id", operation.getDevice_id());
            cv.put("number", operation.getNumber());
            cv.put("username", operation.getUsername());
            try {
                long ins_ret = db.insert("operation", null, cv);
                if (ins_ret >= 0) {
                    ret = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the handle even after an exception, so the next caller opens it afresh.
                db.close();
            }

        }
        return ret;
    }


    /**
     * 批量新增操作信息
     *
     * @param operations
     */
    public void insOperations(List<Operation> operations) {
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // All rows go in one transaction, committed by setTransactionSuccessful before
            // endTransaction. A row whose insert returns -1 is skipped silently and the rest are
            // still committed.
            db.beginTransaction();
            // One ContentValues is reused; each put replaces the previous row's value for that
            // key, so every insert sees only the current operation's fields.
            ContentValues cv = new ContentValues();
            for (Operation operation : operations) {
                cv.put("device_id", operation.getDevice_id());
                cv.put("number", operation.getNumber());
                cv.put("username", operation.getUsername());
                db.insert("operation", null, cv);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
    }


    /**
     * 根据用户名查询操作信息
     *
     * @param username
     * @return
     */
    public List<Operation> queryOperations(String username) {
        // Returned even when the query fails, so callers get an empty list rather than null.
        List<Operation> operations = new ArrayList<Operation>();
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                // Highest counts first, so the list starts with this user's most used devices.
                cursor = db.rawQuery("select * from operation where username = ? order by number desc", new String[]{username});
                // i is raised before the check, so the loop stops on the fifth row and at most
                // four operations are returned. For example, seven matching rows yield the top
                // four.
                int i = 0;
                while (cursor.moveToNext()) {
                    i++;
                    if (i == 5)
                        break;
                    Operation operation = new Operation();
                    operation.setDevice_id(cursor.getString(cursor.getColumnIndex("device_id")));
                    operation.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
                    operation.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    operations.add(operation);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null) {
                    db.close();
                }
            }
        }
        return operations;
    }

    /**
     * 根据用户名和  did  查询操作信息
     *
     * @param did
     * @return
     */
    public Operation queryOperation(String did, String username) {
        // Stays null when no row matches or the query fails.
        Operation operation = null;
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery("select * from operation where device_id = ? and username = ?", new String[]{did, username});
                // Each matching row replaces the previous object, so the last row read wins.
                while (cursor.moveToNext()) {
                    operation = new Operation();
                    operation.setDevice_id(cursor.getString(cursor.getColumnIndex("device_id")));
                    operation.setNumber(cursor.getInt(cursor.getColumnIndex("number")));
                    operation.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null) {
                    db.close();
                }
            }
        }
        return operation;
    }

    /**
     * 获取当前用户所有设备
     *
     * @param username
     * @return
     */
    public List<DeviceItem> getDeviceItems(String username) {
        List<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                // Unions three device sources for the user. Wi-Fi devices come with their optional
                // row from device_status_new. Cameras get fixed type '002', status 6 and '-1'
                // placeholders. IR devices come with the Wi-Fi device named by e_id, using '' and
                // status 3 when none matches. UNION drops identical rows. The outer left join adds
                // the operation count as deviceNumber, which is NULL when the device has no row.
                String sql = "select a.*,operation.number as deviceNumber from ( select WifiDevices.uid as deviceId ,  WifiDevices.uid as irId , WifiDevices.type as deviceType , WifiDevices.status as deviceStatus , WifiDevices.icon as deviceIcon," +
                        "  WifiDevices.name as deviceName,  'socket' as deviceUser , '-1' as devicePwd,  WifiDevices.username as username, device_status_new.playControl as playControl, device_status_new.playResource as playResource, device_status_new.musicName as musicName," +
                        " device_status_new.radioName as radioName, WifiDevices.username as username, device_status_new.himalayaName as himalayaName, device_status_new.lightType as lightType, device_status_new.light as light, device_status_new.modeOrder as modeOrder, device_status_new.albumTrackName as albumTrackName, device_status_new.listType as listType " +
                        "  from WifiDevices left join device_status_new on WifiDevices.uid=device_status_new.uid and WifiDevices.username=device_status_new.username" +
                        "   where  WifiDevices.username =? union select  camera.did as deviceId,  camera.did as irId, '002' as deviceType,   6 as deviceStatus,  camera.id as deviceIcon,  camera.name as deviceName,   camera.user as deviceUser , " +
                        " camera.pwd as devicePwd,  camera.username as username,  '-1' as playControl,  '-1' as playResource,  '-1' as musicName,  '-1' as radioName,  camera.username as username,  '-1' as himalayaName,  '-1' as lightType,  -1 as light,  '-1' as modeOrder,  " +
                        "'-1' as albumTrackName,  '-1' as listType   from camera where camera.username =? union select  ir_device.uuid as deviceId, ifnull(WifiDevices.uid,'') as irId,  ir_device.type as deviceType, ifnull(WifiDevices.status,3) as deviceStatus, " +
                        " -1 as deviceIcon, ir_device.name as deviceName, 'ctrl' as deviceUser , '-1' as devicePwd, ir_device.username as username,  '-1' as playControl,  '-1' as playResource,  '-1' as musicName,  '-1' as radioName, ir_device.username as username, " +
                        " '-1' as himalayaName,  '-1' as lightType,   -1 as light,  '-1' as modeOrder,  '-1' as albumTrackName,  '-1' as listType   from ir_device left join WifiDevices on ir_device.e_id = WifiDevices.uid and ir_device.username = WifiDevices.username " +
                        " where ir_device.username =? ) a left join operation on a.deviceId = operation.device_id and a.username=operation.username  ";

                // The three placeholders match the three username filters in order, so all take
                // the same value.
                cursor = db.rawQuery(sql, new String[]{username, username, username});
                while (cursor.moveToNext()) {
                    DeviceItem deviceItem = new DeviceItem();
                    deviceItem.setDevice_id(cursor.getString(cursor.getColumnIndex("deviceId")));
                    deviceItem.setDevice_type(cursor.getString(cursor.getColumnIndex("deviceType")));
                    // For cameras deviceIcon is camera.id, and for IR devices it is -1.
                    deviceItem.setDevice_icon(cursor.getInt(cursor.getColumnIndex("deviceIcon")));
                    deviceItem.setDevice_status(cursor.getInt(cursor.getColumnIndex("deviceStatus")));
                    deviceItem.setOperation_count(cursor.getInt(cursor.getColumnIndex("deviceNumber")));
                    deviceItem.setDevice_name(cursor.getString(cursor.getColumnIndex("deviceName")));
                    deviceItem.setDevice_user(cursor.getString(cursor.getColumnIndex("deviceUser")));
                    deviceItem.setDevice_pwd(cursor.getString(cursor.getColumnIndex("devicePwd")));
                    deviceItem.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                    deviceItem.setIrId(cursor.getString(cursor.getColumnIndex("irId")));
                    deviceItem.setPlayControl(cursor.getString(cursor.getColumnIndex("playControl")));
                    deviceItem.setPlayResource(cursor.getString(cursor.getColumnIndex("playResource")));
                    deviceItem.setMusicName(cursor.getString(cursor.getColumnIndex("musicName")));
                    deviceItem.setRadioName(cursor.getString(cursor.getColumnIndex("radioName")));
                    deviceItem.setHimalayaName(cursor.getString(cursor.getColumnIndex("himalayaName")));
                    deviceItem.setLightType(cursor.getString(cursor.getColumnIndex("lightType")));
                    deviceItem.setLight(cursor.getInt(cursor.getColumnIndex("light")));
                    deviceItem.setListType(cursor.getString(cursor.getColumnIndex("listType")));
                    deviceItem.setModeOrder(cursor.getString(cursor.getColumnIndex("modeOrder")));
                    deviceItem.setAlbumTrackName(cursor.getString(cursor.getColumnIndex("albumTrackName")));
                    // A device with more than one operation row for the user appears once per such
                    // row, because of the outer left join.
                    deviceItems.add(deviceItem);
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
        }
        return deviceItems;
    }

    /**
     * 更新设备操作记录
     *
     * @param operation
     */
    public int UpdateOperation(Operation operation) {
        int ret = 1;
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = null;
            try {
                // Only number changes; device_id and username select the row.
                db = dbHelper.getReadableDatabase();
                String where = "device_id=? and username=? ";
                String[] whereValue = {operation.getDevice_id(), operation.getUsername()};
                ContentValues cv = new ContentValues();
                cv.put("number", operation.getNumber());
                long upd_ret = db.update("operation", cv, where, whereValue);
                // update returns the count of rows changed, so a missing row gives 0 and the
                // result stays 1.
                if (upd_ret > 0) {
                    ret = 0;
                }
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
     * 保存或更新设备操作记录方法
     * ret = 0 操作成功返回
     *
     * @param operation
     */
    public int saveOrUpdateOperation(Operation operation) {
        int ret = 1;
        // The existence check and the write run under one lock, so no other call holding it can
        // insert the same pair in between.
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery("select * from operation where device_id= ?" + "and username=? ", new String[]{operation.getDevice_id(), operation.getUsername()});
                // An existing row has its count replaced, not added to; otherwise a new row is
                // inserted with all three fields.
                if (cursor.moveToNext()) {
                    String where = "device_id=? and username=? ";
                    String[] whereValue = {operation.getDevice_id(), operation.getUsername()};
                    ContentValues cv = new ContentValues();
                    cv.put("number", operation.getNumber());
                    long upd_ret = db.update("operation", cv, where, whereValue);
                    if (upd_ret > 0) {
                        ret = 0;
                    }
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("device_id", operation.getDevice_id());
                    cv.put("number", operation.getNumber());
                    cv.put("username", operation.getUsername());
                    // The inner catch keeps an insert error from reaching the outer handler;
                    // either way the result stays 1.
                    try {
                        if (db.insert("operation", null, cv) >= 0) {
                            ret = 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null) {
                    db.close();
                }
            }
            return ret;
        }
    }


    /**
     * 根据用户名和设备id删除操作记录
     *
     * @param did
     * @return
     */
    public int delOperationById(String did, String username) {
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            int ret = 1;
            try {
                // execSQL reports no row count, so 0 is returned whether or not a row matched;
                // only a SQLException leaves 1.
                db.execSQL("delete from operation where device_id = ? and username=? ", new String[]{did, username});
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
}
