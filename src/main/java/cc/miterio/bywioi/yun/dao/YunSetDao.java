/*
 * Reads and writes per-user settings rows in the yun_set SQLite table through one DBHelper. Each
 * method locks on DBHelper.LOCK, opens the database, runs its statement or transaction, and closes
 * the database in the same call, so no handle is kept between calls. Rows are matched by the pair
 * uid and username. insYunSets replaces every row of the first item's user,
 * queryYunSetByUidAndName reads back the first matching row, and each upd method rewrites one to
 * three columns, returning 0 when no SQLException occurs and 1 when one does.
 */
package cc.miterio.bywioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.bo.YunSet;

import java.util.List;

/**
 * @类描述 :音频数据库
 */
public class YunSetDao {

    /**
     * Created once per DAO; every method asks it for a database handle and closes that handle
     * before leaving.
     */
    private DBHelper helper;
    private final String TAG = "YunSetDao";

    public YunSetDao(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * @param yunSet
     * @方法描述 : 插入音乐设置
     */
    public int insYunSet(YunSet yunSet) {
        // Locking the shared DBHelper.LOCK serializes this open-write-close sequence with every
        // other block that locks the same object.
        synchronized (DBHelper.LOCK) {
            LogUtil.d(TAG, "insYunSet()-yunSet=" + yunSet);
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("modelNo", yunSet.getModelNo());// 模块号
            cv.put("open", yunSet.getOpen());
            cv.put("daymode", yunSet.getDaymode());
            cv.put("nightmode", yunSet.getNightmode());
            cv.put("time", yunSet.getTime());
            cv.put("startaudio", yunSet.getStartaudio());
            cv.put("dlna", yunSet.getDlna());
            cv.put("ap", yunSet.getAp());
            cv.put("isPlayWhenPower", yunSet.getIsPlayWhenPower());
            cv.put("ssid", yunSet.getSsid());
            cv.put("username", yunSet.getUsername());
            cv.put("uid", yunSet.getUid());
            try {
               // insert returns the new row id, or -1 when the row could not be added, so a row id
               // of 5 gives 0 and -1 gives 1. Nothing here checks for an existing row of the same
               // user.
               if ((int) db.insert("yun_set", null, cv) < 0) {
                        LogUtil.e(TAG,"添加失败");
                        return 1;
               } else {
                   LogUtil.i(TAG, "添加成功");
                   return 0;
               }
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }finally{
                // Runs after either return above, so the handle is closed on success and on
                // failure.
                db.close();
            }
        }
    }


    /**
     * @param yunSets
     * @方法描述 : 插入音乐设置s
     */
    public void insYunSets(List<YunSet> yunSets) {
        synchronized (DBHelper.LOCK) {
            LogUtil.d(TAG, "insYunSets()-yunSets=" + yunSets);
            SQLiteDatabase db = helper.getWritableDatabase();
            // The delete and all inserts commit together; if any of them throws, the transaction
            // is never marked successful and the old rows stay.
            db.beginTransaction();
            try {
            // One ContentValues is reused for all rows; each pass overwrites all twelve keys, so
            // no value from the previous item is carried over.
            ContentValues cv = new ContentValues();
            // Only the uid and username of the first item choose which rows are deleted; an item
            // with another uid is inserted beside its old rows. An empty list throws here before
            // anything is written.
            db.execSQL("delete from yun_set where uid = ? and username=? ", new Object[]{yunSets.get(0).getUid(),yunSets.get(0).getUsername()});
            for (YunSet yunSet : yunSets) {
                cv.put("modelNo", yunSet.getModelNo());// 模块号
                cv.put("open", yunSet.getOpen());
                cv.put("daymode", yunSet.getDaymode());
                cv.put("nightmode", yunSet.getNightmode());
                cv.put("time", yunSet.getTime());
                cv.put("startaudio", yunSet.getStartaudio());
                cv.put("dlna", yunSet.getDlna());
                cv.put("ap", yunSet.getAp());
                cv.put("isPlayWhenPower", yunSet.getIsPlayWhenPower());
                cv.put("ssid", yunSet.getSsid());
                cv.put("username", yunSet.getUsername());
                cv.put("uid", yunSet.getUid());
                // The returned row id is ignored, so a row that fails with -1 does not stop the
                // loop or the commit.
                db.insert("yun_set", null, cv);
            }
            db.setTransactionSuccessful();
            } finally {
                // Commits if setTransactionSuccessful was reached, otherwise rolls back, and then
                // closes the handle.
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * @param uid
     * @param username
     * @return
     * @方法描述 : 删除指定用户的音乐设置
     */
    public int delAllYunSetsByUid(String uid, String username) {
        synchronized (DBHelper.LOCK) {
            LogUtil.d(TAG, "delAllYunSetsByUid()-uid=" + uid);
            SQLiteDatabase db = null;
            try {
                db = helper.getWritableDatabase();
                // Returns 0 even when no row matched the pair.
                db.execSQL("delete from yun_set where uid = ? and username=? ", new Object[]{uid,username});
                return 0;
            } catch (SQLException e) {
                e.printStackTrace();
                return 1;
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

	/**
	 * @方法描述：指定情景（yun）查询
	 * @param uid
	 * @param username
	 * @return
	 */
	public YunSet queryYunSetByUidAndName(String uid,String username) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor c = null;
			YunSet yunSet = null;
			try {
				db = helper.getReadableDatabase();
				// String.valueOf turns a null uid or username into the text "null", which is then
				// matched as ordinary text.
				c = db.rawQuery(
						"select * from yun_set where uid =? and username=?",
						new String[]{String.valueOf(uid), String.valueOf(username)});
				// Only the first matching row is read; with no match yunSet stays null and null is
				// returned.
				if (c.moveToNext()) {
                    // Columns are looked up by name on every call.
                    int modelNo = c.getInt(c.getColumnIndex("modelNo"));
                    int open = c.getInt(c.getColumnIndex("open"));
                    String daymode = c.getString(c.getColumnIndex("daymode"));
                    String nightmode = c.getString(c.getColumnIndex("nightmode"));
                    String time = c.getString(c.getColumnIndex("time"));
					int startaudio = c.getInt(c.getColumnIndex("startaudio"));
					int dlna = c.getInt(c.getColumnIndex("dlna"));
					int ap = c.getInt(c.getColumnIndex("ap"));
					int isPlayWhenPower = c.getInt(c.getColumnIndex("isPlayWhenPower"));
					String ssid = c.getString(c.getColumnIndex("ssid"));
					yunSet = new YunSet();
					yunSet.setModelNo(modelNo);
                    yunSet.setOpen(open);
                    yunSet.setDaymode(daymode);
                    yunSet.setNightmode(nightmode);
                    yunSet.setTime(time);
					yunSet.setStartaudio(startaudio);
                    yunSet.setDlna(dlna);
					yunSet.setAp(ap);
					yunSet.setIsPlayWhenPower(isPlayWhenPower);
					yunSet.setSsid(ssid);
                    // uid and username are copied from the arguments, not read from the cursor.
                    yunSet.setUsername(username);
                    yunSet.setUid(uid);
				}
				// These closes are inside the try, so they are skipped when a read throws.
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				// The exception is only printed; the method then returns null if the failure came
				// before the object was built.
				e.printStackTrace();
			}
			return yunSet;
		}
	}




    /**
     * @param uname
     * @param uid
     * @param startaudio
     * @return
     * @方法描述 : 更新开机启动音频
     */
    public int updYunSetStartaudio(String uname, String uid, int startaudio) {
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getWritableDatabase();
                // Changes every row of the pair; returns 0 even if none matched.
                String sql = "update yun_set set startaudio=? where uid =?  and username=?";
                // The int is bound as its decimal text, for example 1 becomes "1".
                db.execSQL(sql, new String[]{String.valueOf(startaudio), uid,uname});
                return 0;
            } catch (SQLException e) {
                e.printStackTrace();
                return 1;
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * @param uname
     * @param uid
     * @param dlna
     * @return
     * @方法描述 : 更新DLNA
     */
    public int updYunSetDlna(String uname, String uid, int dlna) {
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getWritableDatabase();
                // Same pattern as the startaudio update, writing the dlna column instead.
                String sql = "update yun_set set dlna= ? where uid =?  and username=?";
                db.execSQL(sql, new String[]{String.valueOf(dlna), uid,uname});
                return 0;
            } catch (SQLException e) {
                e.printStackTrace();
                return 1;
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * @param uname
     * @param uid
     * @param ap
     * @return
     * @方法描述 : 更新AirPlay
     */
    public int updYunSetAp(String uname, String uid, int ap) {
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getWritableDatabase();
                // Same pattern, writing the ap column.
                String sql = "update yun_set set ap=? where uid =?  and username=?";
                db.execSQL(sql, new String[]{String.valueOf(ap), uid,uname});
                return 0;
            } catch (SQLException e) {
                e.printStackTrace();
                return 1;
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    /**
     * 
     * @param uname
     * @param uid
     * @param status
     * @param nightmode
     * @param nightTime
     * @return
     * 方法描述：更新日夜模式开关、夜间模式及时间
     */
    public int updYunSetNightModel(String uname, String uid, int status,String nightmode,String nightTime ) {
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getWritableDatabase();
                // open, nightmode and time change in one statement, so they are updated together
                // or not at all.
                String sql = "update yun_set set open=?,nightmode=?,time=? where uid =?  and username=?";
                // status is bound as text; nightmode and nightTime are passed as given.
                db.execSQL(sql, new String[]{String.valueOf(status),nightmode,nightTime ,uid,uname});
                return 0;
            } catch (SQLException e) {
                e.printStackTrace();
                return 1;
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
    }
    
    /**
     * 
     * @param uname
     * @param uid
     * @param status
     * @return
     * 方法描述：更新是否开启日夜模式
     */
    public int updYunSetNightModelOnOrOff(String uname, String uid, int status  ) {
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getWritableDatabase();
                // Changes only the open flag and leaves nightmode and time as they were.
                String sql = "update yun_set set open=? where uid =?  and username=?";
                db.execSQL(sql, new String[]{String.valueOf(status) ,uid,uname});
                return 0;
            } catch (SQLException e) {
                e.printStackTrace();
                return 1;
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    
    
    
    // 更新日间（默认）模式
    public int updYunSetMorenModel(String uname, String uid, String daymode ) {
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getWritableDatabase();
                // daymode is a String and is bound unchanged.
                String sql = "update yun_set set daymode=? where uid =?  and username=?";
                db.execSQL(sql, new String[]{daymode,uid,uname});
                return 0;
            } catch (SQLException e) {
                e.printStackTrace();
                return 1;
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
    }
    
    
    // 更新上电是否自动播放
    public int updYunSetIsPlayWhenPower(String uname, String uid, int isPlayWhenPower) {
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = helper.getWritableDatabase();
                // Same pattern, writing the isPlayWhenPower flag as its decimal text.
                String sql = "update yun_set set isPlayWhenPower=? where uid =?  and username=?";
                db.execSQL(sql, new String[]{String.valueOf(isPlayWhenPower),uid,uname});
                return 0;
            } catch (SQLException e) {
                e.printStackTrace();
                return 1;
            } finally {
                if (c != null) {
                    c.close();
                }
                if (db != null) {
                    db.close();
                }
            }
        }
    }

}
