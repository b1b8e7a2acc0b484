/*
 * Stores and reads mode records in the SQLite table yun_model, where each row belongs to one
 * account through its uid and username columns. Every method synchronizes on DBHelper.LOCK, opens
 * a database from this DAO's own DBHelper, runs one statement or transaction, and then closes the
 * database. Writers copy the nine YunModel fields into columns of the same names. insYunModels
 * replaces an account's whole set, updYunModel inserts or updates one row keyed by uid, username
 * and modelType, and the query methods rebuild YunModel objects or return lists of modelNo. Write
 * methods report 0 for success and 1 for failure; reads give null or an empty list when nothing
 * matches or when an exception inside their try is caught and printed.
 */
package cc.miterio.bywioi.yun.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.yun.bo.YunModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: YunModelDao
 * @Description: 炫音模式操作数据库类
 */

public class YunModelDao {
    private final String TAG = "YunModelDao";
    /**
     * Each DAO instance builds its own DBHelper, so the only coordination between instances is the
     * static DBHelper.LOCK that every method holds for its whole body.
     */
    private DBHelper helper;

    public YunModelDao(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * @param yunModel 新增一个实体
     * @return 0-执行添加操作成功，1-失败
     * @Description 插入暂时的yunmodel实体
     */
    public int insYunModel(YunModel yunModel) {

        // The lock is held from opening to closing, so no other locked DAO call can run against
        // the table while this insert is in progress.
        synchronized (DBHelper.LOCK) {
            LogUtil.d(TAG, "insYunModel()-yunModel=" + yunModel);
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("modelNo", yunModel.getModelNo());
            cv.put("modelType", yunModel.getModelType());
            cv.put("cycleMode", yunModel.getCycleMode());
            cv.put("second", yunModel.getSecond());
            cv.put("cluSters", yunModel.getCluSters());
            cv.put("commandIdentifierField", yunModel.getCommandIdentifierField());
            cv.put("playload", yunModel.getPlayload());
            cv.put("uid", yunModel.getUid());
            cv.put("username", yunModel.getUsername());
            // Starts at the failure code, so an exception thrown by insert, which is caught and
            // only printed, still returns 1.
            int ret = 1;
            try {
                long rowId = db.insert("yun_model", null, cv);
                // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise; for
                // example -1 gives ret 1 and a row id of 5 gives ret 0.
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
                // The database is closed after every call, so the next call reopens it through the
                // helper.
                db.close();
            }
            return ret;
        }
    }

    /**
     * @param yunModels 插入list<yunModel>的方法，事务处理
     * @Description 插入list<yurModel>的方法
     */
    public void insYunModels(List<YunModel> yunModels) {
        synchronized (DBHelper.LOCK) {
            LogUtil.d(TAG, "insYunModels()-yunModels=" + yunModels);
            SQLiteDatabase db = helper.getWritableDatabase();
            // The delete and all inserts run in one transaction, so an exception before
            // setTransactionSuccessful rolls everything back and leaves the account's old rows in
            // place.
            db.beginTransaction();
            try {
            // The account to clear is taken only from the first element, so the list is expected
            // to hold a single account's rows. An empty list makes get(0) throw before anything is
            // deleted, and the transaction then ends without committing. One ContentValues is
            // reused, and each iteration overwrites all nine keys, so no value carries over from
            // the previous model.
            ContentValues cv = new ContentValues();
//			删除该账号下的全部数据
            db.execSQL("delete from yun_model where uid = ? and username=? ", new Object[]{yunModels.get(0).getUid(), yunModels.get(0).getUsername()});
            for (YunModel yunModel : yunModels) {
                cv.put("modelNo", yunModel.getModelNo());
                cv.put("modelType", yunModel.getModelType());
                cv.put("cycleMode", yunModel.getCycleMode());
                cv.put("second", yunModel.getSecond());
                cv.put("cluSters", yunModel.getCluSters());
                cv.put("commandIdentifierField", yunModel.getCommandIdentifierField());
                cv.put("playload", yunModel.getPlayload());
                cv.put("uid", yunModel.getUid());
                cv.put("username", yunModel.getUsername());
                // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
                // so such a row is skipped while the others still commit.
                db.insert("yun_model", null, cv);
            }
            // Without this mark, endTransaction would roll back the delete and the inserts alike.
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     *
     * @Description 清空对应账号的模式数据
     * @breif 传入的uid和用户名-String，返回是否成功-int
     */
    public int delAllYunModelsByUid(String uid,String username) {
        synchronized (DBHelper.LOCK) {
            LogUtil.d(TAG, "delAllYunModelsByUid()-uid=" + uid);

            // Only an SQLException changes this to 1. Deleting zero rows still returns 0, because
            // execSQL reports no row count.
            int ret = 0;
            SQLiteDatabase db = null;
            try{

                db = helper.getWritableDatabase();
                db.execSQL(
                        "delete from yun_model where uid = ? and username=? ",
                        new Object[] { uid,username });
            }
            catch(SQLException e){
                ret =1;
                e.printStackTrace();
            }
            finally {
                // db stays null when getWritableDatabase throws, which is why close is guarded.
                if(db!=null)
                    db.close();
            }
            return ret;
        }

    }

    /**
     * @param uid      用户的uid
     * @param username 用户名
     * @return all of the modelnos
     * @Description 查询得到当前账号unit下的modelNo
     */
    public List<Integer> queryAllYunNoByUid(String uid,String username) {
        synchronized (DBHelper.LOCK) {
            List<Integer> timmings = new ArrayList<Integer>();
            // The database is opened outside the try, so a failure to open it propagates to the
            // caller instead of producing an empty list.
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("select modelNo from yun_model where uid =? and username=? order by rgbTimeNo ",
                        new String[]{uid, username});
                // Collects modelNo in cursor order; the list stays empty when no row matches or
                // when the query throws and the exception is caught.
                while (cursor.moveToNext()) {
                    timmings.add(cursor.getInt(cursor.getColumnIndex("modelNo")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
                db.close();
            }
            return timmings;
        }
    }

    /**
     * @param uid      用户的uid
     * @param username 用户名
     * @return 最后查到的yunModel，没有则为null
     * @Description 根据uid和username查询yunModel
     */
    public YunModel queryAllYunNoByUidAndName(String uid, String username) {
        synchronized (DBHelper.LOCK) {
            // Remains null when no row matches or when an exception is caught.
            YunModel yunModel = null;
            SQLiteDatabase db;
            Cursor c;
            try {
                db = helper.getReadableDatabase();
                c = db.rawQuery("select * from yun_model where uid =? and username=?", new String[]{uid, username});
                // Each row replaces yunModel, so only the last row in cursor order is returned;
                // for example, with three matching rows the third one wins.
                while (c.moveToNext()) {
                    int modelNo = c.getInt(c.getColumnIndex("modelNo"));
                    int modelType = c.getInt(c.getColumnIndex("modelType"));
                    int cycleMode = c.getInt(c.getColumnIndex("cycleMode"));
                    int second = c.getInt(c.getColumnIndex("second"));
                    String cluSters = c.getString(c.getColumnIndex("cluSters"));
                    int cmdFiled = c.getInt(c.getColumnIndex("commandIdentifierField"));
                    String palyload = c.getString(c.getColumnIndex("playload"));

                    yunModel = new YunModel();
                    yunModel.setModelNo(modelNo);
                    yunModel.setModelType(modelType);
                    yunModel.setCycleMode(cycleMode);
                    yunModel.setSecond(second);
                    yunModel.setCluSters(cluSters);
                    yunModel.setCommandIdentifierField(cmdFiled);
                    yunModel.setPlayload(palyload);
                    // uid and username are copied from the arguments rather than read from
                    // columns; they are equal because the query filters on them.
                    yunModel.setUsername(username);
                    yunModel.setUid(uid);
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
            return yunModel;
        }


    }
    /**
     * @param uid       用户的uid
     * @param username  用户名
     * @param modelType 模式类型
     * @return 最后查到的yunModel，没有则为null
     * @Description 根据 modelType和uid username查询yunModel
     */
    public YunModel queryAllYunNoByUidAndNameAndType(String uid, String username, int modelType) {
        synchronized (DBHelper.LOCK) {
            YunModel yunModel = null;
            SQLiteDatabase db;
            Cursor c;
            try {
                db = helper.getReadableDatabase();
                c = db.rawQuery("select * from yun_model where uid =? and username=? and modelType=?",
                        new String[]{uid, username, String.valueOf(modelType)});
                // As in the previous query, every row overwrites yunModel, so only the last
                // matching row is returned.
                while (c.moveToNext()) {
                    int modelNo = c.getInt(c.getColumnIndex("modelNo"));
                    int cycleMode = c.getInt(c.getColumnIndex("cycleMode"));
                    int second = c.getInt(c.getColumnIndex("second"));
                    String cluSters = c.getString(c.getColumnIndex("cluSters"));
                    int cmdFiled = c.getInt(c.getColumnIndex("commandIdentifierField"));
                    String palyload = c.getString(c.getColumnIndex("playload"));

                    yunModel = new YunModel();
                    yunModel.setModelNo(modelNo);
                    // modelType is taken from the argument, because every returned row matched it;
                    // the column itself is not read.
                    yunModel.setModelType(modelType);
                    yunModel.setCycleMode(cycleMode);
                    yunModel.setSecond(second);
                    yunModel.setCluSters(cluSters);
                    yunModel.setCommandIdentifierField(cmdFiled);
                    yunModel.setPlayload(palyload);
                    yunModel.setUsername(username);
                    yunModel.setUid(uid);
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
            return yunModel;
        }
    }



    /**
     * @param yunModel 要修改或添加的模式
     * @return 0或者1
     * @Description 修改炫音模式
     * @breif 如果uid username modelType的查询都为空，那么就进行添加处理，反之就进行修改操作
     */
    public int updYunModel(YunModel yunModel) {
        synchronized (DBHelper.LOCK) {
            LogUtil.d(TAG, "updYunModel()-yunModel=" + yunModel);
            SQLiteDatabase db = null;
            int ret = 1;
            Cursor cursor = null;
            try {
                // A writable database is used for both the lookup and the write that follows it.
                db = helper.getWritableDatabase();
                // The assembled text is "select * from yun_model where uid = ? and username=? and
                // modelType=? ", matching the where clause of the update below.
                StringBuilder sql = new StringBuilder();
                sql.append("select * ");
                sql.append("from ");
                sql.append("yun_model");
                sql.append(" ");
                sql.append("where ");
                sql.append("uid");
                sql.append(" = ? ");
                sql.append("and ");
                sql.append("username");
                sql.append("=? ");
                sql.append("and ");
                sql.append("modelType");
                sql.append("=? ");

                cursor = db.rawQuery(sql.toString(),
                        new String[]{yunModel.getUid(),
                                yunModel.getUsername(),
                                yunModel.getModelType() + ""
                        });
                // The existence check picks the branch. For example, with uid "u1", username "a"
                // and modelType 2, an existing row is updated, and if there is none a new row is
                // inserted.
                if (cursor.moveToFirst()) {
//		    将于添以方法相同，这里要注意，如果两个混淆了，很容易出事

                    ContentValues cv = new ContentValues();
                    cv.put("modelNo", yunModel.getModelNo());
                    cv.put("modelType", yunModel.getModelType());
                    cv.put("cycleMode", yunModel.getCycleMode());
                    cv.put("second", yunModel.getSecond());
                    cv.put("cluSters", yunModel.getCluSters());
                    cv.put("commandIdentifierField", yunModel.getCommandIdentifierField());
                    cv.put("playload", yunModel.getPlayload());
                    cv.put("uid", yunModel.getUid());
                    cv.put("username", yunModel.getUsername());
                    // The update uses the same three keys as the lookup, so it rewrites every row
                    // that shares them, including any duplicates.
                    String where = "uid=? and username=? and modelType=? ";
                    String[] whereValue = {yunModel.getUid(), yunModel.getUsername(), yunModel.getModelType() + ""};
                    int rowId = db.update("yun_model", cv, where, whereValue);
                    // update returns the number of rows affected; 0 is treated as failure, even
                    // though the lookup found a row.
                    if (rowId <= 0) {
                        ret = 1;
                        LogUtil.e(TAG, "更新插座失败");
                    } else {
                        ret = 0;
                    }
                } else {
                    ContentValues cv = new ContentValues();
                    cv.put("modelNo", yunModel.getModelNo());
                    cv.put("modelType", yunModel.getModelType());
                    cv.put("cycleMode", yunModel.getCycleMode());
                    cv.put("second", yunModel.getSecond());
                    cv.put("cluSters", yunModel.getCluSters());
                    cv.put("commandIdentifierField", yunModel.getCommandIdentifierField());
                    cv.put("playload", yunModel.getPlayload());
                    cv.put("uid", yunModel.getUid());
                    cv.put("username", yunModel.getUsername());
                    // This insert branch uses the same column mapping and -1 check as insYunModel.
                    long rowId = db.insert("yun_model", null, cv);
                    if ((int) rowId < 0) {
                        LogUtil.e(TAG, "添加失败");
                        ret = 1;
                    } else {
                        ret = 0;
                        LogUtil.i(TAG, "添加成功");
                    }
                }

            } catch (Exception e) {
                // ret is still 1 here, so any exception during the lookup, update or insert
                // reports failure.
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
            return ret;
        }
    }

    /**
     * @param username  用户名
     * @param uid       用户的uid
     * @param modelType 模式类型
     * @return List<YunModel>
     * @Description 返回所有的yunModel
     * @breif 已知用户名和uid
     */
    public List<YunModel> queryAllYunModel(String username, String uid, int modelType) {
        // The parameters come in the order username, uid, and they are bound in that order to
        // match the where clause, unlike the uid-first methods above.
        synchronized (DBHelper.LOCK) {
            SQLiteDatabase db = null;
            List<YunModel> yunModels = new ArrayList<>();
            Cursor cursor = null;

            try {
                db = helper.getReadableDatabase();
                StringBuilder sql = new StringBuilder();
                sql.append("select * ");
                sql.append("from ");
                sql.append("yun_model");
                sql.append(" ");
                sql.append("where ");
                sql.append("username");
                sql.append("= ? ");
                sql.append("and ");
                sql.append("uid");
                sql.append("=? ");
                sql.append("and ");
                sql.append("modelType");
                sql.append("=? ");
                cursor = db.rawQuery(sql.toString(), new String[]{username, uid, modelType + ""});
                while (cursor.moveToNext()) {
                    // Only uid and modelNo are filled in; every other field keeps whatever a newly
                    // constructed YunModel holds.
                    YunModel yunModel = new YunModel();
                    yunModel.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                    yunModel.setModelNo(cursor.getInt(cursor.getColumnIndex("modelNo")));

                    yunModels.add(yunModel);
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

            // Empty when nothing matches or when an exception is caught.
            return yunModels;
        }
    }

    /**
     * @param uid      用户的uid
     * @param username 用户名
     * @return all of the modelnos
     * @Description 查询得到当前账号unit下的modelNo
     */
    public List<Integer> queryAllTimmingNoByUid(String uid, String username) {
        synchronized (DBHelper.LOCK) {
            List<Integer> timmings = new ArrayList<Integer>();
            SQLiteDatabase db = helper.getReadableDatabase();
            Cursor cursor = null;
            try {
                // Sorted by modelNo in ascending order; for example, stored values 3, 1, 2 come
                // back as [1, 2, 3].
                cursor = db.rawQuery("select modelNo from yun_model where uid = ? and username=? order by modelNo ",
                        new String[]{uid, username});
                while (cursor.moveToNext()) {
                    timmings.add(cursor.getInt(cursor.getColumnIndex("modelNo")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
                // The close is unguarded, because db was obtained before the try and cannot be
                // null here.
                db.close();
            }
            return timmings;
        }
    }

}
