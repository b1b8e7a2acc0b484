/*
 * Keeps per-account version numbers in the SQLite table yunmusic_version, with a version stored
 * for each type under a uid and username pair. Every method synchronizes on DBHelper.LOCK, opens a
 * database from this DAO's own DBHelper and closes it before returning. insYunMusicVersions
 * replaces an account's rows in one transaction, updYunSetStartaudio overwrites the version of one
 * type, and queryVersionByUid reads it back, with -1 meaning that no row was found. Write methods
 * return 0 for success and 1 for failure.
 */
package cc.miterio.bywioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.bo.YunMusicVersion;

import java.util.List;

public class YunMusicVersionDao {
    private final String TAG = "YunMusicVersionDao";
    private DBHelper helper;

    public YunMusicVersionDao(Context context) {
        helper = new DBHelper(context);
    }

    public int insYunMusicVersion(YunMusicVersion yunMusicVersion) {
        synchronized (DBHelper.LOCK) {
            LogUtil.d(TAG, "insYunSet()-yunSet=" + yunMusicVersion);
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("type", yunMusicVersion.getType());
            cv.put("version", yunMusicVersion.getVersion());
            cv.put("username", yunMusicVersion.getUsername());
            cv.put("uid", yunMusicVersion.getUid());
            // Preset to failure, so an exception from insert returns 1; a row id of -1 also maps
            // to 1, and any other id maps to 0.
            int ret = 1;
            try {
                long rowId = db.insert("yunmusic_version", null, cv);
                if ((int) rowId < 0) {
                    LogUtil.e(TAG, "添加失败");
                    ret = 1;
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

    public void insYunMusicVersions(List<YunMusicVersion> yunMusicVersions) {
        synchronized (DBHelper.LOCK) {
            LogUtil.d(TAG, "insYunSets()-yunSets=" + yunMusicVersions);
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
            // Replaces all of an account's rows atomically. The account comes from the first
            // element, so an empty list throws from get(0) before the delete and nothing is
            // committed. Every iteration overwrites all four keys of the reused ContentValues.
            ContentValues cv = new ContentValues();
//			删除该账号下的全部数据
            db.execSQL("delete from yunmusic_version where uid = ? and username=? ", new Object[]{yunMusicVersions.get(0).getUid(), yunMusicVersions.get(0).getUsername()});
            for (YunMusicVersion yunMusicVersion : yunMusicVersions) {
                cv.put("type", yunMusicVersion.getType());
                cv.put("version", yunMusicVersion.getVersion());
                cv.put("username", yunMusicVersion.getUsername());
                cv.put("uid", yunMusicVersion.getUid());
                db.insert("yunmusic_version", null, cv);
            }
            // Without this mark the delete and the inserts roll back together.
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    public int delAllYunMusicVersionsByUid(String uid, String username) {
        synchronized (DBHelper.LOCK) {
            LogUtil.d(TAG, "delAllYunSetsByUid()-uid=" + uid);
            // Only an SQLException yields 1; removing zero rows still returns 0.
            int ret = 0;
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                db.execSQL("delete from yunmusic_version where uid = ? and username=? ", new Object[]{uid, username});
            } catch (SQLException e) {
                ret = 1;
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
            return ret;
        }
    }

    public int updYunSetStartaudio(String username, String uid, int type, int version) {
        synchronized (DBHelper.LOCK) {
            int ret = 1;
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = helper.getReadableDatabase();
                String sql = "update yunmusic_version set version = ? where uid=? and username =? and type =?";
                // execSQL returns no count of affected rows, so ret becomes 0 even when nothing
                // matched; for example, a type that was never inserted leaves the table unchanged
                // and still reports success.
                db.execSQL(sql, new Object[]{version, uid, username, String.valueOf(type)});
                ret = 0;
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return ret;
        }


    }

    public int queryVersionByUid(String uid, String username, int type) {
        synchronized (DBHelper.LOCK) {
            // -1 means that no row was found for this uid, username and type, or that the query
            // threw and the exception was caught.
            int version = -1;
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select version from yunmusic_version where uid = ? and username=? and type= ?",
                        new String[]{uid, username, String.valueOf(type)});
                // Reads only the first matching row, so if there are duplicates any later versions
                // are ignored.
                if (cursor.moveToNext()) {
                    version = cursor.getInt(cursor.getColumnIndex("version"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
                db.close();
            }
            return version;
        }
    }
}
