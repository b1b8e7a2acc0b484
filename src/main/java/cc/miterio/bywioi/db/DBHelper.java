/*
 * Opens and versions the app's single SQLite database through SQLiteOpenHelper, using the file
 * name and version held in DataBase. Callers get one shared helper from getInstance and then a
 * connection from getReadDB or getWriteDB. Both are synchronized on the helper and wait briefly
 * when the calling thread holds the database lock. onCreate builds the full current schema for a
 * new file, while onUpgrade brings older files forward step by step inside one transaction.
 * closeDB closes the shared helper's connection.
 */
package cc.miterio.bywioi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cc.miterio.bywioi.util.LogUtil;

public class DBHelper extends SQLiteOpenHelper {
    private Context context;
    /**
     * Shared helper created on the first getInstance call; closeDB closes it but never clears it,
     * so the same object keeps being returned afterwards.
     */
    private static DBHelper mInstance;
    private static String TAG = "DBHelder";
    //数据库连接计数器
    private static int connectCount = 0;
    public static String LOCK = "lock";


    public DBHelper(Context context) {
        // Name and version are read from DataBase here, so a DataBase setter only takes effect if
        // it runs before the first helper is built. A stored file with a lower version makes
        // SQLiteOpenHelper call onUpgrade.
        super(context, DataBase.getDbName(), null, DataBase.getDbVersion());
        this.context = context;
    }
    /**
     * Class-level synchronized, so two threads cannot both see a null mInstance and build two
     * helpers. Only the first caller's context is used, and later contexts are ignored.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBHelper(context);
        }
        connectCount+=1;
        return mInstance;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.e(TAG, "onCreate()-创建数据库表");
        Log.e(TAG, DataBase.getDbName());


        // Each statement uses if not exists, so tables that already exist are left untouched. This
        // schema already has every column that onUpgrade adds, so a new file starts at the current
        // version and onUpgrade does not run for it.
        db.execSQL("create table if not exists userinformation ( id integer primary key autoincrement, loginname text ,  u_id text ,  uOtherName text ,  phomenumber text, password text, isgesturepd text, gesturepassword text, birthday text, sex integer, datetime text);");
        db.execSQL("create table if not exists  m_channel_type( temp integer primary key autoincrement,  id integer ,   name text );");
        db.execSQL("create table if not exists m_ft_type(temp integer primary key autoincrement, id integer ,  name text );");
        db.execSQL("create table if not exists m_equ(temp integer primary key autoincrement, id text ,  name text );");

        db.execSQL("create table if not exists wifiDevicesVersion (tableNo integer, tableVersion integer, username text ,uid text );");
        db.execSQL("create table if not exists power (w integer, time integer, uid text );");
        // timmingNo has no declared type, which SQLite accepts; values are stored as inserted,
        // without type conversion.
        db.execSQL("create table if not exists timming (timmingNo ,name text ,username text ,value integer ,year integer ,month integer ,day integer ,hour integer ,minute integer ,second integer ,week integer, uid text, utype integer,stype integer,offFlag integer );");
        db.execSQL("create table if not exists  wifiDevices (uid text  , uNo integer ,username text ,name text ,type text , model text, icon integer ,versionID text ,hardwVersion integer ,firmwareVersion integer, netfirmwareVersion text ,staticServerPort integer ,staticServerIP text ,domainServerPort integer ,domainName text ,localStaticIP text ,localGateway text ,localNetMask text ,DHCPmode integer ,discoverMode integer, timeZoneSet integer, timeZone integer, localPassword text, remotePassword text ,udpIp text,  udpPort integer,  time long,  status integer,  newFlag integer,  countdownType integer, command integer, second integer, lightStatus integer, apStatus integer);");
        db.execSQL("create table if not exists countdown (uid text  not null , username text ,operation integer, command integer ,second integer, startTime long );");
        db.execSQL("create table if not exists camera (id integer primary key autoincrement, username text ,name text not null,did text not null,user text ,pwd text );");
        db.execSQL("create table if not exists cameravidpic(id integer primary key autoincrement, did text not null, filepath text not null, username text ,createtime text not null, type text not null );");
        db.execSQL("create table if not exists alarmlog(id integer primary key autoincrement, did text not null, username text ,content text not null, createtime text not null );");
        db.execSQL("create table if not exists firstpic(id integer primary key autoincrement,did text not null, username text ,filepath text not null );");
        db.execSQL("create table if not exists present(id integer primary key autoincrement,did text not null, username text ,position text not null,  filepath text not null );");
        /*电视控制相关数据----------------------------------------------------start---------------------------------*/
        db.execSQL("create table if not exists ir_device(id integer primary key autoincrement,uuid text ,name text not null, type text ,e_id text , b_id text , b_name text, t_id text , t_name text , username text ,isVibrator text);");
        db.execSQL("create table if not exists ir_code(ir_remote_id text not null, ir_no text , ir_value text , isDefine integer ,username text);");
        db.execSQL("create table if not exists ir_tv_sup(id integer primary key autoincrement,ir_device_id text not null, area_id text , area_name text, sup_id text , sup_name text , username text);");
        db.execSQL("create table if not exists ir_channel_no(id integer primary key autoincrement,ir_device_id text not null, channel_id text , channel_no text ,channel_name text , channel_img_src text ,seq_no integer , is_love text ,is_shortcut text ,pitch_on integer ,username text);");
        db.execSQL("create table if not exists ir_clock_timming(temp integer primary key autoincrement,ir_device_id text not null, programName text , programTag text ,clockTime text , cname text ,imgUrl text ,channel text );");
        db.execSQL("create table if not exists ir_timming (timmingNo ,name text ,username text ,year integer ,month integer ,day integer ,hour integer ,minute integer ,second integer ,week integer, uid text, utype integer,channel_id integer,programId text, model integer,temp integer );");
        db.execSQL("create table if not exists ir_defined (id integer primary key autoincrement ,ir_device_id text ,name text ,remote text ,username text);");
        db.execSQL("create table if not exists air_short_oper(ir_remote_id text not null, shor_cold_temp_one integer ,shor_cold_temp_two integer ,shor_hot_temp_one integer ,shor_hot_temp_two integer ,username text);");
        /*电视控制相关数据----------------------------------------------------End---------------------------------*/
        db.execSQL("create table if not exists rgb_time(rgbTimeNo integer ,timeNo integer ,status  integer ,cluSters text ,commandIdentifierField integer ,playload text ,uid text ,username text);");
        db.execSQL("create table if not exists music_radio_time(musicRadioTimeNo integer ,timeNo integer ,status  integer ,type  integer ,linkLength integer ,ringLink text ,ringName text ,uid text ,username text);");
        db.execSQL("create table if not exists yun_model(modelNo integer ,modelType integer ,cycleMode  integer ,second integer ,cluSters text ,commandIdentifierField  integer ,playload text ,uid text ,username text);");

        db.execSQL("create table if not exists radio_list(id integer primary key autoincrement ,broadcast text,url text,isOften integer,indexNo integer,isDefine integer);");
        db.execSQL("create table if not exists radio_child(id integer primary key autoincrement ,radio_id integer,username text,hits integer);");
        db.execSQL("create table if not exists yun_set (modelNo integer ,open integer,daymode integer,nightmode integer,time integer,startaudio integer,dlna integer,ap integer,isPlayWhenPower integer,ssid text,username text,uid text);");
        db.execSQL("create table if not exists yunmusic_version(type integer,version integer,username text,uid text);");
        db.execSQL("create table if not exists operation (device_id text ,number integer ,username text);");
        db.execSQL("create table if not exists attention (avatar_url_middle text ,nickname text ,person_describe text ,tracks_count text ,id text ,username text ,uid text);");
        db.execSQL("create table if not exists subscibe (coverurlLarge text ,title text ,plays_count text ,last_uptrack_at text ,id text ,username text ,uid text);");
        db.execSQL("create table if not exists radiolist (play_url_64 text ,title text ,plays_count text ,created_at text ,id text ,albumTrackUrl text ,playResource text ,albumTrackNo integer ,username text ,uid text);");
        db.execSQL("create table if not exists currentplay (play_url_64 text ,title text ,arg2 text ,albumTrackUrl text ,playResource text ,albumTrackId integer ,albumTrackName text ,duration integer ,username text ,uid text);");

        db.execSQL("create table if not exists childlist (play_url_64 text ,title text ,duration integer ,model text ,username text ,uid text);");
        db.execSQL("create table if not exists sleeplist (play_url_64 text ,title text ,duration integer ,model text ,username text ,uid text);");
        db.execSQL("create table if not exists timinglist (play_url_64 text ,title text ,model text ,username text ,uid text);");

        db.execSQL("create table if not exists bamboolist (play_url_64 text ,title text ,duration integer ,model text ,username text ,uid text);");

        db.execSQL("create table if not exists searchhistory (searchname text ,username text ,uid text);");
        db.execSQL("create table if not exists device_status (rgbNo integer ,cluSters text ,frameControlField integer ,commandIdentifierField integer ,playload text ,second integer ,volume integer ,currentType integer ,currentOrder integer ,cycleMode integer ,linkType integer ,ringName text ,lastMusicName text ,ringLink text ,uid text ,username text);");
        db.execSQL("create table if not exists shortcut_channel (channel_id text ,channel_name text);");
        // These columns match the table rebuilt in onUpgrade's version-3 step; changing one
        // definition without the other makes new and upgraded databases differ.
        db.execSQL("create table if not exists device_status_new(playControl text ,cycleMode text ,playResource  text ,musicName  text ,musicPath text ,radioName text ,radioPath text ,himalayaName text ,himalayaPath text ,volumeValue text ,lightType text ,hue integer ,saturation integer ,light integer ,moveHueRate integer ,ambient integer ,musicPlayType text ,himalayaPlayType integer ,listType text ,modeOrder text ,albumTrackNo integer ,albumTrackId integer ,albumTrackName text ,albumTrackDuration integer ,currentProgress real ,totalProgress real ,uid text ,username text);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtil.d(TAG, "onUpgrade()-数据库升级");

		// If the handle passed in is read-only, a writable one is requested from the helper before
		// any ALTER runs.
		if (db.isReadOnly()){
			db = getWritableDatabase();
		}

		// All upgrade steps share one transaction, and the work is kept only when
		// setTransactionSuccessful runs before endTransaction.
		db.beginTransaction();
		// Steps are cumulative by oldVersion. A version-1 file runs this block and then the
		// version-3 block, while a version-2 file skips this one. Example: oldVersion 1 gives 1<2
		// true and 1<3 true, so both run.
		if (oldVersion<2){

			// Adds columns that the onCreate schema declares but a version-1 file lacks; ALTER
			// TABLE ADD leaves them NULL in existing rows.
			db.execSQL(" alter table yun_set add isPlayWhenPower integer ");

			db.execSQL(" alter table radiolist add albumTrackUrl text ");
			db.execSQL(" alter table radiolist add playResource text ");
			db.execSQL(" alter table radiolist add albumTrackNo integer ");

			db.execSQL(" alter table currentplay add albumTrackUrl text ");
			db.execSQL(" alter table currentplay add playResource text ");
			db.execSQL(" alter table currentplay add albumTrackId integer ");
			db.execSQL(" alter table currentplay add albumTrackName text ");
			db.execSQL(" alter table currentplay add duration integer ");

			db.execSQL(" alter table childlist add duration integer ");
			db.execSQL(" alter table sleeplist add duration integer ");

			db.execSQL(" alter table device_status_new add albumTrackNo integer ");
			db.execSQL(" alter table device_status_new add albumTrackId integer ");
			db.execSQL(" alter table device_status_new add albumTrackName text ");
			db.execSQL(" alter table device_status_new add albumTrackDuration integer ");
			db.execSQL(" alter table device_status_new add currentProgress real ");
			db.execSQL(" alter table device_status_new add totalProgress real ");


		}
		if (oldVersion<3){
			// Created with if not exists, so a file that already has bamboolist keeps it
			// unchanged.
			db.execSQL("create table if not exists bamboolist (play_url_64 text ,title text ,duration integer ,model text ,username text ,uid text);");


			/*重建device_status_new表并迁移数据*/
			db.execSQL(" alter table device_status_new rename to device_status_new_01 ");

			db.execSQL("create table if not exists device_status_new(playControl text ,cycleMode text ,playResource  text ,musicName  text ,musicPath text ,radioName text ,radioPath text ,himalayaName text ,himalayaPath text ,volumeValue text ,lightType text ,hue integer ,saturation integer ,light integer ,moveHueRate integer ,ambient integer ,musicPlayType text ,himalayaPlayType integer ,listType text ,modeOrder text ,albumTrackNo integer ,albumTrackId integer ,albumTrackName text ,albumTrackDuration integer ,currentProgress real ,totalProgress real ,uid text ,username text);");

			// Both column lists name the same columns in the same order. radioPath is not among
			// them, so every copied row has radioPath NULL in the new table.
			db.execSQL(" INSERT INTO device_status_new ('playControl', 'cycleMode','playResource','musicName','musicPath','radioName','himalayaName','himalayaPath','volumeValue','lightType','hue','saturation','light','moveHueRate','ambient','musicPlayType','himalayaPlayType','listType','modeOrder','albumTrackNo','albumTrackId','albumTrackName','albumTrackDuration','currentProgress','totalProgress','uid','username') SELECT playControl, cycleMode,playResource,musicName,musicPath,radioName,himalayaName,himalayaPath,volumeValue,lightType,hue,saturation,light,moveHueRate,ambient,musicPlayType,himalayaPlayType,listType,modeOrder,albumTrackNo,albumTrackId,albumTrackName,albumTrackDuration,currentProgress,totalProgress,uid,username FROM device_status_new_01; ");

			// This UPDATE only changes an existing sqlite_sequence row named device_status_new and
			// inserts none, so it has no effect when no such row exists.
			db.execSQL(" UPDATE sqlite_sequence SET seq = 3 WHERE name = 'device_status_new'; ");
			// The copy is dropped only after its rows were inserted into the new table within the
			// same transaction.
			db.execSQL(" DROP TABLE device_status_new_01; ");

		}




		db.setTransactionSuccessful();
		db.endTransaction();

    }
    /**
     * Synchronized on this helper, so only one thread at a time is inside getReadDB or getWriteDB.
     * If the calling thread holds the lock on the handle, it polls up to 50 times at 20 ms, about
     * one second in all, and returns the handle whether or not the lock cleared. Any exception
     * while opening is printed and null is returned, so callers must check for null.
     */
    public synchronized SQLiteDatabase getReadDB() {
        LogUtil.d(TAG, "getReadDB()");
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            if (db.isDbLockedByCurrentThread()) {
                LogUtil.e(TAG, "getReadDB()-数据库被block");
                // Example: if the lock clears after the third sleep, the log shows 20, 40 and 60
                // ms and the handle comes back after about 60 ms.
                for (int i = 0; i < 50; i++) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                    }
                    LogUtil.w(TAG, "getReadDB()-休眠了["
                            + (i + 1) * 20 + "]ms");
                    if (!db.isDbLockedByCurrentThread()) {
                        LogUtil.i(TAG, "getReadDB()-数据库已解锁");
                        return db;
                    }
                }
                // After the 50th check the handle is returned still locked.
                return db;
            }

        } catch (SQLiteException sqle) {
            sqle.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached with the handle when it was not locked, or with null when opening threw.
        return db;
    }

    /**
     * Same waiting and error handling as getReadDB, but the handle comes from getWritableDatabase.
     */
    public synchronized SQLiteDatabase getWriteDB() {
        LogUtil.d(TAG, "getWriteDB()");
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            if (db.isDbLockedByCurrentThread()) {
                LogUtil.e(TAG, "getWriteDB()-数据库被block");
                for (int i = 0; i < 50; i++) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                    }
                    LogUtil.w(TAG, "getWriteDB()-休眠了["
                            + (i + 1) * 20 + "]ms");
                    if (!db.isDbLockedByCurrentThread()) {
                        LogUtil.i(TAG, "getWriteDB()-数据库已解锁");
                        return db;
                    }
                }
                return db;
            }

        } catch (SQLiteException sqle) {
            sqle.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * Closes the shared mInstance rather than this object. mInstance stays set, so later
     * getInstance calls return the same helper, and connectCount is left unchanged.
     */
    public synchronized void closeDB() {
        if (mInstance != null) {
            mInstance.close();
        }

    }
}
