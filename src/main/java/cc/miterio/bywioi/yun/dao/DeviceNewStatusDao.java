/*
 * Stores and reads device status rows in the device_status_new SQLite table, keyed by a uid and
 * username pair. Every method takes the shared DBHelper.LOCK, opens a database from this object's
 * helper, runs one statement and closes the database in a finally block, so calls from any thread
 * or instance run one at a time. The insert, update and delete methods return 0 on success and 1
 * otherwise, and the query returns the first matching row or null. updDeviceStatus changes only
 * rows that already exist, so a pair needs an insDeviceStatus or insModeOrder call before updates
 * can succeed.
 */
package cc.miterio.bywioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.bo.DeviceNewStatus;

public class DeviceNewStatusDao {
    /**
     * Each DAO builds its own helper, but LOCK is reached through the DBHelper class, so every
     * instance synchronizes on the same monitor.
     */
    private DBHelper helper;
    /**
     * Log tag used by every method in this class.
     */
    private final String TAG = "DeviceStatusDao";

    public DeviceNewStatusDao(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * 添加设备状态，成功返回0，失败返回1
     */
    public int insDeviceStatus(DeviceNewStatus deviceStatus) {
        // The lock is held from open through close, so another thread using this helper cannot get
        // the database while this method is about to close it.
        synchronized (DBHelper.LOCK) {
            LogUtil.d(TAG, "insDeviceStatus()-deviceStatus=" + deviceStatus);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            // Starts as failure, so an exception or a rejected insert both leave 1 as the result.
            int flag = 1;
            try {
                db = helper.getWritableDatabase();
                // Each key must match a column name in device_status_new, and every column of the
                // status object is written, so this row is complete from the start.
                ContentValues cv = new ContentValues();
                cv.put("playControl", deviceStatus.getPlayControl());
                cv.put("cycleMode", deviceStatus.getCycleMode());
                cv.put("playResource", deviceStatus.getPlayResource());
                cv.put("musicName", deviceStatus.getMusicName());
                cv.put("musicPath", deviceStatus.getMusicPath());
                cv.put("radioName", deviceStatus.getRadioName());
                cv.put("radioPath", deviceStatus.getRadioPath());
                cv.put("himalayaName", deviceStatus.getHimalayaName());
                cv.put("himalayaPath", deviceStatus.getHimalayaPath());
                cv.put("volumeValue", deviceStatus.getVolumeValue());
                cv.put("lightType", deviceStatus.getLightType());
                cv.put("hue", deviceStatus.getHue());
                cv.put("saturation", deviceStatus.getSaturation());
                cv.put("light", deviceStatus.getLight());
                cv.put("moveHueRate", deviceStatus.getMoveHueRate());
                cv.put("ambient", deviceStatus.getAmbient());
                cv.put("musicPlayType", deviceStatus.getMusicPlayType());
                cv.put("himalayaPlayType", deviceStatus.getHimalayaPlayType());
                cv.put("listType", deviceStatus.getListType());
                cv.put("modeOrder", deviceStatus.getModeOrder());
                cv.put("albumTrackNo", deviceStatus.getAlbumTrackNo());
                cv.put("albumTrackId", deviceStatus.getAlbumTrackId());
                cv.put("albumTrackName", deviceStatus.getAlbumTrackName());
                cv.put("albumTrackDuration", deviceStatus.getAlbumTrackDuration());
                cv.put("currentProgress", deviceStatus.getCurrentProgress());
                cv.put("totalProgress", deviceStatus.getTotalProgress());
                cv.put("uid", deviceStatus.getUid());
                cv.put("username", deviceStatus.getUsername());
                // insert returns the new row id, or -1 when the row could not be written; -1 fails
                // the test and flag stays 1.
                if ((int) (db.insert("device_status_new", null, cv)) < 0) {
                    LogUtil.e(TAG, "添加失败");
                } else {
                    LogUtil.i(TAG, "添加成功");
                    flag = 0;
                }
            } catch (Exception e) {
                // The exception is swallowed after printing, so the caller sees only the return
                // code.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    // Runs on success and on failure, so the database is released even when an
                    // exception was caught.
                    db.close();
                }
            }
            return flag;
        }
    }

    /**
     * 添加模式顺序，成功返回0，失败返回1
     */
    public int insModeOrder(DeviceNewStatus deviceStatus) {
        synchronized (DBHelper.LOCK) {
            LogUtil.d(TAG, "insDeviceStatus()-deviceStatus=" + deviceStatus);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int flag = 1;
            try {
                db = helper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                // Only the mode order and the two key columns are set; every other column takes
                // whatever the table definition supplies for a missing value.
                cv.put("modeOrder", deviceStatus.getModeOrder());
                cv.put("uid", deviceStatus.getUid());
                cv.put("username", deviceStatus.getUsername());
                // Same success test as in insDeviceStatus: a -1 row id keeps the failure result.
                if ((int) (db.insert("device_status_new", null, cv)) < 0) {
                    LogUtil.e(TAG, "添加失败");
                } else {
                    LogUtil.i(TAG, "添加成功");
                    flag = 0;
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
            return flag;
        }
    }

    /**
     * 修改状态，成功返回0，失败返回1
     */
    public int updDeviceStatus(DeviceNewStatus deviceStatus) {
        synchronized (DBHelper.LOCK) {
            LogUtil.d(TAG, "updDeviceStatus()-deviceStatus=" + deviceStatus);
            SQLiteDatabase db = null;
            Cursor cursor = null;
            int flag = 1;
            try {
                db = helper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                // The full column set is written again, so fields the caller did not change are
                // overwritten with whatever the object currently holds.
                cv.put("playControl", deviceStatus.getPlayControl());
                cv.put("cycleMode", deviceStatus.getCycleMode());
                cv.put("playResource", deviceStatus.getPlayResource());
                cv.put("musicName", deviceStatus.getMusicName());
                cv.put("musicPath", deviceStatus.getMusicPath());
                cv.put("radioName", deviceStatus.getRadioName());
                cv.put("radioPath", deviceStatus.getRadioPath());
                cv.put("himalayaName", deviceStatus.getHimalayaName());
                cv.put("himalayaPath", deviceStatus.getHimalayaPath());
                cv.put("volumeValue", deviceStatus.getVolumeValue());
                cv.put("lightType", deviceStatus.getLightType());
                cv.put("hue", deviceStatus.getHue());
                cv.put("saturation", deviceStatus.getSaturation());
                cv.put("light", deviceStatus.getLight());
                cv.put("moveHueRate", deviceStatus.getMoveHueRate());
                cv.put("ambient", deviceStatus.getAmbient());
                cv.put("musicPlayType", deviceStatus.getMusicPlayType());
                cv.put("himalayaPlayType", deviceStatus.getHimalayaPlayType());
                cv.put("listType", deviceStatus.getListType());
                cv.put("modeOrder", deviceStatus.getModeOrder());
                cv.put("albumTrackNo", deviceStatus.getAlbumTrackNo());
                cv.put("albumTrackId", deviceStatus.getAlbumTrackId());
                cv.put("albumTrackName", deviceStatus.getAlbumTrackName());
                cv.put("albumTrackDuration", deviceStatus.getAlbumTrackDuration());
                cv.put("currentProgress", deviceStatus.getCurrentProgress());
                cv.put("totalProgress", deviceStatus.getTotalProgress());
                cv.put("uid", deviceStatus.getUid());
                cv.put("username", deviceStatus.getUsername());
                // Rows are matched on both uid and username, and every matching row gets the same
                // values; the key columns are rewritten with their existing values.
                String where = "uid=? and username=? ";
                String[] whereValue = {deviceStatus.getUid(), deviceStatus.getUsername()};
                // update returns the number of rows it changed, not a row id.
                int res = db.update("device_status_new", cv, where, whereValue);
                // With no stored row for the pair, res is 0 and the method returns 1. For example,
                // calling this before any insert for uid "a" fails until insDeviceStatus has added
                // that row.
                if (res > 0) {
                    flag = 0;
                } else {
                    LogUtil.e(TAG, "更新失败");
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
            return flag;
        }
    }

    public int delAllDeviceNewStatusByUid(String uid, String username) {
        synchronized (DBHelper.LOCK) {
            LogUtil.d(TAG, "delAllDeviceNewStatusByUid()-uid=" + uid);
            SQLiteDatabase db = null;
            // Stays 1 only if the statement throws, since deleting zero rows is not treated as
            // failure.
            int ret = 1;
            try {
                db = helper.getWritableDatabase();
                // Bind arguments follow placeholder order: uid first, then username. The call
                // returns nothing, so a pair with no rows still reaches ret = 0.
                db.execSQL("delete from device_status_new where uid = ? and username=? ", new Object[]{uid, username});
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


    /**
     * 查询设备的状态，只取第一条记录，没有则返回null
     */
    public DeviceNewStatus queryDeviceNewStatus(String username, String uid) {
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            DeviceNewStatus deviceStatus = null;
            try {
                // A readable database is enough because this method only selects.
                db = helper.getReadableDatabase();
                // The placeholders are username then uid, matching the array order, which is the
                // reverse of the update and delete methods.
                cursor = db.rawQuery("select * from device_status_new where username= ? and uid=?", new String[]{username, uid});
                // On a fresh cursor moveToNext moves to the first row; with no match it returns
                // false and null is returned. If several rows share the pair, only the first the
                // query yields is read.
                if (cursor.moveToNext()) {
                    deviceStatus = new DeviceNewStatus();
                    deviceStatus.setPlayControl(cursor.getString(cursor.getColumnIndex("playControl")));
                    deviceStatus.setCycleMode(cursor.getString(cursor.getColumnIndex("cycleMode")));
                    deviceStatus.setPlayResource(cursor.getString(cursor.getColumnIndex("playResource")));
                    deviceStatus.setMusicName(cursor.getString(cursor.getColumnIndex("musicName")));
                    deviceStatus.setMusicPath(cursor.getString(cursor.getColumnIndex("musicPath")));
                    deviceStatus.setRadioName(cursor.getString(cursor.getColumnIndex("radioName")));
                    deviceStatus.setRadioPath(cursor.getString(cursor.getColumnIndex("radioPath")));
                    deviceStatus.setHimalayaName(cursor.getString(cursor.getColumnIndex("himalayaName")));
                    deviceStatus.setHimalayaPath(cursor.getString(cursor.getColumnIndex("himalayaPath")));
                    // Numeric columns are read with getInt, and the two progress columns below use
                    // getDouble, matching the setter types.
                    deviceStatus.setVolumeValue(cursor.getInt(cursor.getColumnIndex("volumeValue")));
                    deviceStatus.setLightType(cursor.getString(cursor.getColumnIndex("lightType")));
                    deviceStatus.setHue(cursor.getInt(cursor.getColumnIndex("hue")));
                    deviceStatus.setSaturation(cursor.getInt(cursor.getColumnIndex("saturation")));
                    deviceStatus.setLight(cursor.getInt(cursor.getColumnIndex("light")));
                    deviceStatus.setMoveHueRate(cursor.getInt(cursor.getColumnIndex("moveHueRate")));
                    deviceStatus.setAmbient(cursor.getInt(cursor.getColumnIndex("ambient")));
                    deviceStatus.setMusicPlayType(cursor.getString(cursor.getColumnIndex("musicPlayType")));
                    deviceStatus.setHimalayaPlayType(cursor.getInt(cursor.getColumnIndex("himalayaPlayType")));
                    deviceStatus.setListType(cursor.getString(cursor.getColumnIndex("listType")));
                    deviceStatus.setModeOrder(cursor.getString(cursor.getColumnIndex("modeOrder")));
                    deviceStatus.setAlbumTrackNo(cursor.getInt(cursor.getColumnIndex("albumTrackNo")));
                    deviceStatus.setAlbumTrackId(cursor.getInt(cursor.getColumnIndex("albumTrackId")));
                    deviceStatus.setAlbumTrackName(cursor.getString(cursor.getColumnIndex("albumTrackName")));
                    deviceStatus.setAlbumTrackDuration(cursor.getInt(cursor.getColumnIndex("albumTrackDuration")));
                    // Progress values are read as doubles, so fractional positions survive the
                    // round trip.
                    deviceStatus.setCurrentProgress(cursor.getDouble(cursor.getColumnIndex("currentProgress")));
                    deviceStatus.setTotalProgress(cursor.getDouble(cursor.getColumnIndex("totalProgress")));
                    // The key fields come from the arguments rather than the cursor; they equal
                    // the stored values because the query filtered on both.
                    deviceStatus.setUid(uid);
                    deviceStatus.setUsername(username);
                }
            } catch (Exception e) {
                // If a read throws partway through, deviceStatus is already created and is
                // returned with only the fields set before the failure.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            // Returned after the cursor and database are closed, so the object holds plain values
            // with no link to the database.
            return deviceStatus;
        }
    }
}
