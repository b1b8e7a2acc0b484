/*
 * Reads and writes the infrared tables of a user through the shared DBHelper, taking DBHelper.LOCK
 * around each access so that calls from several threads run one at a time. Queries map cursor rows
 * to the bo classes, through channelNo, queryClockHints and the inline readers. When nothing
 * matches or an exception is logged, they give null, false, 0 or an empty list. Writers return 0
 * or 1. Save methods update by id or by a natural key and insert when no row was changed; list
 * writers run in one transaction.
 */
package cc.miterio.bywioi.ir.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.ir.bo.DBCustomContrl;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBIrCode;
import cc.miterio.bywioi.ir.bo.DBIrTiming;
import cc.miterio.bywioi.ir.bo.ProgramManagerItem;
import cc.miterio.bywioi.ir.bo.ProgramTiming;
import cc.miterio.bywioi.ir.bo.DBVideoType;
import cc.miterio.bywioi.ir.bo.DBChannelType;
import cc.miterio.bywioi.ir.bo.DBTvProvider;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.util.LogUtil;

/**
 * DAO of the infrared data of a user: remotes (ir_device), learned codes (ir_code), TV provider
 * (ir_tv_sup), channels (ir_channel_no), custom keys (ir_defined) and IR timers (ir_timming).
 * Every method holds DBHelper.LOCK; the shared helper's database stays open.
 */
public class UserDatabase {

	private static final String TAG = "UserDatabase";

	private DBHelper helper;

	public UserDatabase(Context context) {
		helper = DBHelper.getInstance(context);
	}

	/** Remote with that uuid, or null. */
	public DBUserRemoteControl queryDBUserRemoteControlByUUID(String uuid, String username) {
		return queryRemoteControl("uuid", uuid, username);
	}

	/** Remote with that id, or null. */
	public DBUserRemoteControl queryDBUserRemoteControlByID(String id, String username) {
		return queryRemoteControl("id", id, username);
	}

	/**
	 * The column name is joined into the SQL and is only "uuid" or "id", from the two callers; the
	 * values are bound as arguments.
	 */
	private DBUserRemoteControl queryRemoteControl(String column, String value, String username) {
		synchronized (DBHelper.LOCK) {
			DBUserRemoteControl control = null;
			Cursor c = null;
			try {
				c = helper.getReadableDatabase().rawQuery("select * from ir_device where " + column + "=? and username=?",
						new String[] { value, username });
				// Only the first matching row becomes an object; further matches are ignored.
				if (c.moveToFirst()) {
					control = new DBUserRemoteControl(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("name")),
							c.getString(c.getColumnIndex("uuid")), c.getString(c.getColumnIndex("type")),
							c.getString(c.getColumnIndex("e_id")), c.getString(c.getColumnIndex("b_id")),
							c.getString(c.getColumnIndex("b_name")), c.getString(c.getColumnIndex("t_id")),
							c.getString(c.getColumnIndex("t_name")), c.getString(c.getColumnIndex("username")),
							c.getString(c.getColumnIndex("isVibrator")));
				}
			} catch (Exception e) {
				// Errors are logged and leave the result null.
				LogUtil.e(TAG, "queryRemoteControl()-" + e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return control;
		}
	}

	/** TV provider chosen for a remote, or null. */
	public DBTvProvider queryTvProvider(String irDeviceId, String username) {
		synchronized (DBHelper.LOCK) {
			DBTvProvider provider = null;
			Cursor c = null;
			try {
				c = helper.getReadableDatabase().rawQuery("select * from ir_tv_sup where ir_device_id=? and username=?",
						new String[] { irDeviceId, username });
				// The first matching row is returned; saveTvProvider only inserts, so replacing a
				// provider needs deleteTvProvider first for the new row to be the one found here.
				if (c.moveToFirst()) {
					provider = new DBTvProvider(c.getInt(c.getColumnIndex("id")), c.getString(c.getColumnIndex("ir_device_id")),
							c.getString(c.getColumnIndex("area_id")), c.getString(c.getColumnIndex("area_name")),
							c.getString(c.getColumnIndex("sup_id")), c.getString(c.getColumnIndex("sup_name")),
							c.getString(c.getColumnIndex("username")));
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "queryTvProvider()-" + e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return provider;
		}
	}

	/** Code stored for key irNo of a remote, or null. */
	public DBIrCode queryInfraRed(String irRemoteId, String irNo, String username) {
		synchronized (DBHelper.LOCK) {
			DBIrCode code = null;
			Cursor c = null;
			try {
				// A stored code is keyed by remote id, key number and user, the same triple that
				// saveOrUpdateIrCode updates on.
				c = helper.getReadableDatabase().rawQuery("select * from ir_code where ir_remote_id=? and ir_no=? and username=?",
						new String[] { irRemoteId, irNo, username });
				if (c.moveToFirst()) {
					code = new DBIrCode(c.getString(c.getColumnIndex("username")), c.getString(c.getColumnIndex("ir_remote_id")),
							c.getString(c.getColumnIndex("ir_no")), c.getString(c.getColumnIndex("ir_value")),
							c.getInt(c.getColumnIndex("isDefine")));
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "queryInfraRed()-" + e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return code;
		}
	}

	/** Custom keys of a remote, in the order they were added. */
	public List<DBCustomContrl> queryAllIrDefinedByControl(String irDeviceId, String username) {
		synchronized (DBHelper.LOCK) {
			List<DBCustomContrl> list = new ArrayList<DBCustomContrl>();
			Cursor c = null;
			try {
				c = helper.getReadableDatabase().rawQuery("select * from ir_defined where ir_device_id=? and username=? order by id",
						new String[] { irDeviceId, username });
				// moveToNext starts before the first row, visits each row once and does nothing on
				// an empty result.
				while (c.moveToNext()) {
					DBCustomContrl d = new DBCustomContrl(c.getString(c.getColumnIndex("ir_device_id")),
							c.getString(c.getColumnIndex("name")), c.getString(c.getColumnIndex("remote")),
							c.getString(c.getColumnIndex("username")));
					// The id is set apart from the constructor so that saveOrUpdateIrDefined and
					// delIrDefined can address this row.
					d.setId(c.getInt(c.getColumnIndex("id")));
					list.add(d);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "queryAllIrDefinedByControl()-" + e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return list;
		}
	}

	/** Shortcut channels of a remote (is_shortcut other than "0"), by shortcut number. */
	public List<DBIrChannelNo> queryShortCutDBIrChannelNo(String username, String irDeviceId) {
		synchronized (DBHelper.LOCK) {
			List<DBIrChannelNo> list = new ArrayList<DBIrChannelNo>();
			Cursor c = null;
			try {
				// is_shortcut is text, so casting it sorts numerically: "10" follows "9" instead
				// of "1". Null, empty and "0" mean no shortcut and are left out.
				c = helper.getReadableDatabase().rawQuery("select * from ir_channel_no where username=? and ir_device_id=?"
						+ " and is_shortcut is not null and is_shortcut<>'' and is_shortcut<>'0' order by cast(is_shortcut as integer)",
						new String[] { username, irDeviceId });
				while (c.moveToNext()) {
					list.add(channelNo(c));
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "queryShortCutDBIrChannelNo()-" + e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return list;
		}
	}

	/**
	 * Shared by every channel query. id is set after construction because the constructor takes
	 * none, and saveOrUpdateDBIrChannelNo relies on it being above 0 for rows read here.
	 */
	private DBIrChannelNo channelNo(Cursor c) {
		DBIrChannelNo no = new DBIrChannelNo(c.getString(c.getColumnIndex("ir_device_id")), c.getString(c.getColumnIndex("channel_id")),
				c.getString(c.getColumnIndex("channel_no")), c.getString(c.getColumnIndex("channel_name")),
				c.getString(c.getColumnIndex("channel_img_src")), c.getInt(c.getColumnIndex("seq_no")),
				c.getString(c.getColumnIndex("is_love")), c.getString(c.getColumnIndex("is_shortcut")),
				c.getInt(c.getColumnIndex("pitch_on")), c.getString(c.getColumnIndex("username")));
		no.id = c.getInt(c.getColumnIndex("id"));
		return no;
	}

	/**
	 * id is left out, so inserts get a new id and updates keep the existing one.
	 */
	private ContentValues channelValues(DBIrChannelNo no) {
		ContentValues cv = new ContentValues();
		cv.put("ir_device_id", no.ir_device_id);
		cv.put("channel_id", no.channel_id);
		cv.put("channel_no", no.channel_no);
		cv.put("channel_name", no.channel_name);
		cv.put("channel_img_src", no.channel_img_src);
		cv.put("seq_no", no.seq_no);
		cv.put("is_love", no.is_love);
		cv.put("is_shortcut", no.is_shortcut);
		cv.put("pitch_on", no.pitch_on);
		cv.put("username", no.username);
		return cv;
	}

	/** Inserts the channels in one transaction; 0 on success, 1 on failure. */
	public int inDBIrChannelNo(List<DBIrChannelNo> channelNos) {
		synchronized (DBHelper.LOCK) {
			// Opened before the try, so a failure to open reaches the caller instead of returning
			// 1.
			SQLiteDatabase db = helper.getWritableDatabase();
			// Only a thrown exception skips setTransactionSuccessful; endTransaction then undoes
			// every insert of this call.
			db.beginTransaction();
			try {
				for (DBIrChannelNo no : channelNos) {
					db.insert("ir_channel_no", null, channelValues(no));
				}
				db.setTransactionSuccessful();
				// The finally block still runs endTransaction after this return, and that commits
				// the inserts.
				return 0;
			} catch (Exception e) {
				LogUtil.e(TAG, "inDBIrChannelNo()-" + e);
				return 1;
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Updates the stored row of the channel (by its id, else by remote, channel id and user) or
	 * inserts it; 0 on success, 1 on failure.
	 */
	public int saveOrUpdateDBIrChannelNo(DBIrChannelNo no) {
		synchronized (DBHelper.LOCK) {
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues cv = channelValues(no);
				int n;
				// A row read from the database (id above 0) is matched by id. A new object with id
				// 0 is matched by remote, channel id and user, and every row with that triple is
				// updated. Example: a channel read with id 12 updates row 12; if row 12 was
				// deleted, n is 0 and the values are inserted as a new row.
				if (no.id > 0) {
					n = db.update("ir_channel_no", cv, "id=?", new String[] { String.valueOf(no.id) });
				} else {
					n = db.update("ir_channel_no", cv, "ir_device_id=? and channel_id=? and username=?",
							new String[] { no.ir_device_id, no.channel_id, no.username });
				}
				if (n <= 0) {
					// insert returns -1 on failure, which is reported as 1.
					return db.insert("ir_channel_no", null, cv) < 0 ? 1 : 0;
				}
				return 0;
			} catch (Exception e) {
				LogUtil.e(TAG, "saveOrUpdateDBIrChannelNo()-" + e);
				return 1;
			}
		}
	}

	/** Deletes the IR timers of an IR box; 0 on success, 1 on failure. */
	public int delAllIrTimmingsByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			try {
				// Returns 0 even when the box had no stored timers.
				helper.getWritableDatabase().delete("ir_timming", "uid=? and username=?", new String[] { uid, username });
				return 0;
			} catch (Exception e) {
				LogUtil.e(TAG, "delAllIrTimmingsByUid()-" + e);
				return 1;
			}
		}
	}

	/** Stores the IR timers read from the IR box uid in one transaction; 0 on success, 1 on failure. */
	public int insIrTimmings(List<DBIrTiming> timmings, String uid) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
				for (DBIrTiming t : timmings) {
					ContentValues cv = new ContentValues();
					cv.put("timmingNo", t.getTimmingNo());
					cv.put("name", t.getName());
					cv.put("username", t.getUsername());
					cv.put("year", t.getYear());
					cv.put("month", t.getMonth());
					cv.put("day", t.getDay());
					cv.put("hour", t.getHour());
					cv.put("minute", t.getMinute());
					cv.put("second", t.getSecond());
					cv.put("week", t.getWeek());
					// The uid parameter is stored, not t.getUid(), so all rows of one call belong
					// to the same box.
					cv.put("uid", uid);
					cv.put("utype", t.getUtype());
					cv.put("channel_id", t.getChannelId());
					cv.put("programId", t.getProgramId());
					cv.put("model", t.getModel());
					cv.put("temp", t.getTemp());
					db.insert("ir_timming", null, cv);
				}
				db.setTransactionSuccessful();
				return 0;
			} catch (Exception e) {
				LogUtil.e(TAG, "insIrTimmings()-" + e);
				return 1;
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * id is left out here too; saveOrUpdateRemoteControl matches on it separately.
	 */
	private ContentValues remoteControlValues(DBUserRemoteControl control) {
		ContentValues cv = new ContentValues();
		cv.put("uuid", control.uuid);
		cv.put("name", control.name);
		cv.put("type", control.type);
		cv.put("e_id", control.e_id);
		cv.put("b_id", control.b_id);
		cv.put("b_name", control.b_name);
		cv.put("t_id", control.t_id);
		cv.put("t_name", control.t_name);
		cv.put("username", control.username);
		cv.put("isVibrator", control.isVibrator);
		return cv;
	}

	/** Updates the remote with its id or, when there is none, inserts it; 0 on success, 1 on failure. */
	public int saveOrUpdateRemoteControl(DBUserRemoteControl control) {
		synchronized (DBHelper.LOCK) {
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues cv = remoteControlValues(control);
				// An id of 0 or less skips the update because of short-circuit evaluation. An id
				// above 0 whose row is gone updates nothing and falls through to an insert with a
				// new id. Example: id 7 after row 7 was deleted yields a new row, whose id
				// queryRemoteControlMaxId can then return.
				if (control.id > 0 && db.update("ir_device", cv, "id=?", new String[] { String.valueOf(control.id) }) > 0) {
					return 0;
				}
				return db.insert("ir_device", null, cv) < 0 ? 1 : 0;
			} catch (Exception e) {
				LogUtil.e(TAG, "saveOrUpdateRemoteControl()-" + e);
				return 1;
			}
		}
	}

	/** Highest remote id of the user (the one inserted last), 0 when there is none. */
	public int queryRemoteControlMaxId(String username) {
		synchronized (DBHelper.LOCK) {
			Cursor c = null;
			try {
				// max() gives a single result row, so moveToFirst succeeds even for a user with no
				// remotes.
				c = helper.getReadableDatabase().rawQuery("select max(id) from ir_device where username=?", new String[] { username });
				return c.moveToFirst() ? c.getInt(0) : 0;
			} catch (Exception e) {
				LogUtil.e(TAG, "queryRemoteControlMaxId()-" + e);
				return 0;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	/** Deletes the remote row; 0 on success, 1 on failure. */
	public int deleteRemoteControl(DBUserRemoteControl control) {
		// Removes only the ir_device row; the remote's codes, provider, channels and custom keys
		// are removed by their own delete methods.
		return delete("ir_device", "id=?", String.valueOf(control.id));
	}

	/** Remotes bound to the IR box with that uid. */
	public List<DBUserRemoteControl> queryAllControlByEid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			List<DBUserRemoteControl> list = new ArrayList<DBUserRemoteControl>();
			Cursor c = null;
			try {
				// Reads the ids first, then loads each remote with queryDBUserRemoteControlByID,
				// which takes DBHelper.LOCK again; Java monitors are reentrant, so the nested call
				// does not block.
				c = helper.getReadableDatabase().rawQuery("select id from ir_device where e_id=? and username=? order by id",
						new String[] { uid, username });
				while (c.moveToNext()) {
					// A lookup that returns null adds a null entry, which keeps one entry per id.
					list.add(queryDBUserRemoteControlByID(c.getString(0), username));
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "queryAllControlByEid()-" + e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return list;
		}
	}

	/** All codes stored for a remote. */
	public List<DBIrCode> queryAllInfraRedByControlId(String irRemoteId, String username) {
		synchronized (DBHelper.LOCK) {
			List<DBIrCode> list = new ArrayList<DBIrCode>();
			Cursor c = null;
			try {
				c = helper.getReadableDatabase().rawQuery("select * from ir_code where ir_remote_id=? and username=?",
						new String[] { irRemoteId, username });
				while (c.moveToNext()) {
					list.add(new DBIrCode(c.getString(c.getColumnIndex("username")), c.getString(c.getColumnIndex("ir_remote_id")),
							c.getString(c.getColumnIndex("ir_no")), c.getString(c.getColumnIndex("ir_value")),
							c.getInt(c.getColumnIndex("isDefine"))));
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "queryAllInfraRedByControlId()-" + e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return list;
		}
	}

	/**
	 * Takes the database from the caller, so saveIrCodeList can run it inside its own transaction
	 * while the caller holds DBHelper.LOCK. It updates first and inserts only when no row has that
	 * remote id, key number and user, so storing a key again replaces its value instead of adding
	 * a row.
	 */
	private void saveOrUpdateIrCode(SQLiteDatabase db, DBIrCode code) {
		ContentValues cv = new ContentValues();
		cv.put("ir_remote_id", code.ir_remote_id);
		cv.put("ir_no", code.ir_no);
		cv.put("ir_value", code.ir_value);
		cv.put("isDefine", code.isDefine);
		cv.put("username", code.username);
		if (db.update("ir_code", cv, "ir_remote_id=? and ir_no=? and username=?",
				new String[] { code.ir_remote_id, code.ir_no, code.username }) <= 0) {
			db.insert("ir_code", null, cv);
		}
	}

	/** Stores the code of a key, replacing the one stored before; 0 on success, 1 on failure. */
	public int saveOrUpdateIrCode(DBIrCode code) {
		synchronized (DBHelper.LOCK) {
			try {
				saveOrUpdateIrCode(helper.getWritableDatabase(), code);
				return 0;
			} catch (Exception e) {
				LogUtil.e(TAG, "saveOrUpdateIrCode()-" + e);
				return 1;
			}
		}
	}

	/** Stores the codes in one transaction, each replacing the one stored before; 0 on success, 1 on failure. */
	public int saveIrCodeList(List<DBIrCode> codes) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Any thrown exception undoes the codes already stored by this call.
			db.beginTransaction();
			try {
				for (DBIrCode code : codes) {
					saveOrUpdateIrCode(db, code);
				}
				db.setTransactionSuccessful();
				return 0;
			} catch (Exception e) {
				LogUtil.e(TAG, "saveIrCodeList()-" + e);
				return 1;
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Shared by the delete methods: where is a fixed fragment with ? placeholders, and args are
	 * bound in order. Returns 0 whether or not any row matched.
	 */
	private int delete(String table, String where, String... args) {
		synchronized (DBHelper.LOCK) {
			try {
				helper.getWritableDatabase().delete(table, where, args);
				return 0;
			} catch (Exception e) {
				LogUtil.e(TAG, "delete " + table + "-" + e);
				return 1;
			}
		}
	}

	/** Deletes the codes of a remote. */
	public int deleteInfraRedByIrId(String irRemoteId, String username) {
		return delete("ir_code", "ir_remote_id=? and username=?", irRemoteId, username);
	}

	/** Deletes the TV provider of a remote. */
	public int deleteTvProvider(String irDeviceId, String username) {
		return delete("ir_tv_sup", "ir_device_id=? and username=?", irDeviceId, username);
	}

	/** Deletes the channels of a remote. */
	public int deleteChannelNo(String irDeviceId, String username) {
		return delete("ir_channel_no", "ir_device_id=? and username=?", irDeviceId, username);
	}

	/** Updates the custom key with its id or, for a new one (id -1), inserts it; 0 on success, 1 on failure. */
	public int saveOrUpdateIrDefined(DBCustomContrl defined) {
		synchronized (DBHelper.LOCK) {
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				cv.put("ir_device_id", defined.getIr_device_id());
				cv.put("name", defined.getName());
				cv.put("remote", defined.getRemote());
				cv.put("username", defined.getUsername());
				// The same update-or-insert as saveOrUpdateRemoteControl: ids of 0 or -1 (new
				// keys) and ids with no row go to insert.
				if (defined.getId() > 0 && db.update("ir_defined", cv, "id=?", new String[] { String.valueOf(defined.getId()) }) > 0) {
					return 0;
				}
				return db.insert("ir_defined", null, cv) < 0 ? 1 : 0;
			} catch (Exception e) {
				LogUtil.e(TAG, "saveOrUpdateIrDefined()-" + e);
				return 1;
			}
		}
	}

	/** Deletes one custom key. */
	public int delIrDefined(DBCustomContrl defined) {
		return delete("ir_defined", "id=?", String.valueOf(defined.getId()));
	}

	/** Deletes the custom keys of a remote. */
	public int delIrDefinedsByIrID(String irDeviceId, String username) {
		return delete("ir_defined", "ir_device_id=? and username=?", irDeviceId, username);
	}

	/** Stores one IR timer of its IR box; 0 on success, 1 on failure. */
	public int insIrTimming(DBIrTiming timming) {
		// Wraps the timer in a one-element list so that insIrTimmings stores it under the timer's
		// own uid.
		List<DBIrTiming> list = new ArrayList<DBIrTiming>();
		list.add(timming);
		return insIrTimmings(list, timming.getUid());
	}

	/** Number of IR timers stored for an IR box. */
	public int queryIrTimingNum(String uid, String username) {
		// Counts by loading all timer numbers of the box.
		return queryAllTimmingNoByUid(uid, username).size();
	}

	/** Timer numbers in use on an IR box. */
	public List<Integer> queryAllTimmingNoByUid(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			List<Integer> list = new ArrayList<Integer>();
			Cursor c = null;
			try {
				// Has no order by, so the numbers come in SQLite's row order.
				c = helper.getReadableDatabase().rawQuery("select timmingNo from ir_timming where uid=? and username=?",
						new String[] { uid, username });
				while (c.moveToNext()) {
					list.add(c.getInt(0));
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "queryAllTimmingNoByUid()-" + e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return list;
		}
	}

	/** Deletes timer number timmingNo of an IR box. */
	public int delIrTimmings(String uid, int timmingNo, String username) {
		// timmingNo has no declared type, so the number is compared as an integer
		return delete("ir_timming", "uid=? and timmingNo=cast(? as integer) and username=?", uid, String.valueOf(timmingNo), username);
	}

	/** IR timers of an IR box of one kind (utype 0 TV programme, 1 air conditioner), by timer number. */
	public List<DBIrTiming> queryAirTimmingsByType(String uid, int utype, String username) {
		synchronized (DBHelper.LOCK) {
			List<DBIrTiming> list = new ArrayList<DBIrTiming>();
			Cursor c = null;
			try {
				// utype is bound as a string, like the other arguments.
				c = helper.getReadableDatabase().rawQuery("select * from ir_timming where uid=? and utype=? and username=? order by timmingNo",
						new String[] { uid, String.valueOf(utype), username });
				while (c.moveToNext()) {
					// On timers read here, isSelected stays false and irCodeList stays null.
					DBIrTiming t = new DBIrTiming();
					t.setTimmingNo(c.getInt(c.getColumnIndex("timmingNo")));
					t.setName(c.getString(c.getColumnIndex("name")));
					t.setUsername(c.getString(c.getColumnIndex("username")));
					t.setYear(c.getInt(c.getColumnIndex("year")));
					t.setMonth(c.getInt(c.getColumnIndex("month")));
					t.setDay(c.getInt(c.getColumnIndex("day")));
					t.setHour(c.getInt(c.getColumnIndex("hour")));
					t.setMinute(c.getInt(c.getColumnIndex("minute")));
					t.setSecond(c.getInt(c.getColumnIndex("second")));
					t.setWeek(c.getInt(c.getColumnIndex("week")));
					t.setUid(c.getString(c.getColumnIndex("uid")));
					t.setUtype(c.getInt(c.getColumnIndex("utype")));
					t.setChannelId(c.getInt(c.getColumnIndex("channel_id")));
					t.setProgramId(c.getString(c.getColumnIndex("programId")));
					t.setModel(c.getInt(c.getColumnIndex("model")));
					t.setTemp(c.getInt(c.getColumnIndex("temp")));
					list.add(t);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "queryAirTimmingsByType()-" + e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return list;
		}
	}

	/** Whether an auto-switch timer (utype 0) for the programme is stored on the IR box. */
	public boolean queryIsClockTvTimmingHint(String uid, String programId, String username) {
		synchronized (DBHelper.LOCK) {
			Cursor c = null;
			try {
				c = helper.getReadableDatabase().rawQuery("select timmingNo from ir_timming where uid=? and programId=? and utype=0 and username=?",
						new String[] { uid, programId, username });
				// True as soon as one row matches.
				return c.moveToFirst();
			} catch (Exception e) {
				LogUtil.e(TAG, "queryIsClockTvTimmingHint()-" + e);
				return false;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	/** The channel with that channel id of a remote, or null. */
	public DBIrChannelNo queryDBIrChannelNoByIdAndId(String username, String irDeviceId, String channelId) {
		synchronized (DBHelper.LOCK) {
			Cursor c = null;
			try {
				c = helper.getReadableDatabase().rawQuery("select * from ir_channel_no where username=? and ir_device_id=? and channel_id=?",
						new String[] { username, irDeviceId, channelId });
				// Only the first matching channel is returned.
				return c.moveToFirst() ? channelNo(c) : null;
			} catch (Exception e) {
				LogUtil.e(TAG, "queryDBIrChannelNoByIdAndId()-" + e);
				return null;
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	/** Channels of a remote. */
	public List<DBIrChannelNo> queryDBIrChannelNo(String username, String irDeviceId) {
		return queryChannelNos("username=? and ir_device_id=?", username, irDeviceId);
	}

	/** Channels of a remote that are kept on it (pitch_on 1). */
	public List<DBIrChannelNo> queryDBIrPitch_on(String username, String irDeviceId) {
		return queryChannelNos("username=? and ir_device_id=? and pitch_on=1", username, irDeviceId);
	}

	/** Channels of a remote with that is_love value ("1" favourite). */
	public List<DBIrChannelNo> queryDBIrChannelNoIsLike(String username, String isLove, String irDeviceId) {
		return queryChannelNos("username=? and is_love=? and ir_device_id=?", username, isLove, irDeviceId);
	}

	/**
	 * where is one of three fixed fragments from the public channel queries, and its values are
	 * bound. No order by is added.
	 */
	private List<DBIrChannelNo> queryChannelNos(String where, String... args) {
		synchronized (DBHelper.LOCK) {
			List<DBIrChannelNo> list = new ArrayList<DBIrChannelNo>();
			Cursor c = null;
			try {
				c = helper.getReadableDatabase().rawQuery("select * from ir_channel_no where " + where, args);
				while (c.moveToNext()) {
					list.add(channelNo(c));
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "queryChannelNos()-" + e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return list;
		}
	}

	/** Stores the new order number of a channel of a remote. */
	public int updateChannelNumberSort(float seqNo, String channelId, String irDeviceId, String username) {
		synchronized (DBHelper.LOCK) {
			try {
				ContentValues cv = new ContentValues();
				// The cast drops the fraction toward zero: 2.7 stores 2 and -0.5 stores 0. Every
				// row matching channel, remote and user gets the number, and 0 is returned even if
				// none matched.
				cv.put("seq_no", (int) seqNo);
				helper.getWritableDatabase().update("ir_channel_no", cv, "channel_id=? and ir_device_id=? and username=?",
						new String[] { channelId, irDeviceId, username });
				return 0;
			} catch (Exception e) {
				LogUtil.e(TAG, "updateChannelNumberSort()-" + e);
				return 1;
			}
		}
	}

	/** Stores the TV provider of a remote; 0 on success, 1 on failure. */
	public int saveTvProvider(DBTvProvider provider) {
		synchronized (DBHelper.LOCK) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("ir_device_id", provider.ir_device_id);
				cv.put("area_id", provider.area_id);
				cv.put("area_name", provider.area_name);
				cv.put("sup_id", provider.sup_id);
				cv.put("sup_name", provider.sup_name);
				cv.put("username", provider.username);
				// A plain insert, with no check for an existing provider of the remote.
				return helper.getWritableDatabase().insert("ir_tv_sup", null, cv) < 0 ? 1 : 0;
			} catch (Exception e) {
				LogUtil.e(TAG, "saveTvProvider()-" + e);
				return 1;
			}
		}
	}

	/** Channel categories (m_channel_type), in the order they were seeded. */
	public List<DBChannelType> queryChannelType() {
		List<DBChannelType> list = new ArrayList<DBChannelType>();
		for (String[] r : queryTypes("m_channel_type")) {
			// r[0] was produced by String.valueOf of an int in queryTypes, so parseInt always
			// succeeds.
			list.add(new DBChannelType(Integer.parseInt(r[0]), r[1]));
		}
		return list;
	}

	/** Programme genres (m_ft_type), in the order they were seeded. */
	public List<DBVideoType> queryVideoType() {
		List<DBVideoType> list = new ArrayList<DBVideoType>();
		for (String[] r : queryTypes("m_ft_type")) {
			list.add(new DBVideoType(Integer.parseInt(r[0]), r[1]));
		}
		return list;
	}

	private List<String[]> queryTypes(String table) {
		synchronized (DBHelper.LOCK) {
			List<String[]> list = new ArrayList<String[]>();
			Cursor c = null;
			try {
				// The table name is joined into the SQL and comes only from queryChannelType and
				// queryVideoType; rows are ordered by temp.
				c = helper.getReadableDatabase().rawQuery("select id, name from " + table + " order by temp", null);
				while (c.moveToNext()) {
					list.add(new String[] { String.valueOf(c.getInt(0)), c.getString(1) });
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "queryTypes()-" + e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return list;
		}
	}

	/** Stores a programme reminder; 0 on success, 1 on failure. */
	public int saveClockHint(ProgramTiming pt) {
		synchronized (DBHelper.LOCK) {
			try {
				ContentValues cv = new ContentValues();
				cv.put("ir_device_id", pt.ir_device_id);
				cv.put("programName", pt.programName);
				cv.put("programTag", pt.programTag);
				cv.put("clockTime", pt.clockTime);
				cv.put("cname", pt.cname);
				cv.put("imgUrl", pt.imgUrl);
				cv.put("channel", pt.channel);
				// temp is not written; queryClockHints reads it back from the row, where it serves
				// as the notification id.
				return helper.getWritableDatabase().insert("ir_clock_timming", null, cv) < 0 ? 1 : 0;
			} catch (Exception e) {
				LogUtil.e(TAG, "saveClockHint()-" + e);
				return 1;
			}
		}
	}

	/** Deletes the reminder of a programme at that clock time on a remote. */
	public int cancelProgramHint(String programTag, String clockTime, String irDeviceId) {
		// Removes every reminder matching the programme, time and remote.
		return delete("ir_clock_timming", "programTag=? and clockTime=? and ir_device_id=?", programTag, clockTime, irDeviceId);
	}

	/** Whether a reminder is stored for the programme at that clock time on a remote. */
	public boolean queryIsClockHint(String programTag, String clockTime, String irDeviceId) {
		return !queryClockHints("programTag=? and clockTime=? and ir_device_id=?", programTag, clockTime, irDeviceId).isEmpty();
	}

	/** All programme reminders. */
	public List<ProgramTiming> queryClockHint() {
		// "1=1" matches every row and keeps the "where" prefix of queryClockHints valid.
		return queryClockHints("1=1");
	}

	/** Programme reminders of a remote as programme-manager rows (type "01"), by clock time. */
	public List<ProgramManagerItem> queryClockHintsById(String irDeviceId) {
		List<ProgramManagerItem> list = new ArrayList<ProgramManagerItem>();
		// The order by clause travels in the where fragment, after the bound condition; clockTime
		// strings of the form yyyy-MM-dd HH:mm sort in time order as text.
		for (ProgramTiming pt : queryClockHints("ir_device_id=? order by clockTime", irDeviceId)) {
			ProgramManagerItem item = new ProgramManagerItem();
			item.setType("01");
			item.setChannelId(pt.channel);
			item.setTime(pt.clockTime);
			item.setChannelName(pt.cname);
			item.setProgramName(pt.programName);
			item.setUrl(pt.imgUrl);
			// The reminder's programTag becomes the row's programId.
			item.setProgramId(pt.programTag);
			item.setIr_device_id(pt.ir_device_id);
			list.add(item);
		}
		return list;
	}

	private List<ProgramTiming> queryClockHints(String where, String... args) {
		synchronized (DBHelper.LOCK) {
			List<ProgramTiming> list = new ArrayList<ProgramTiming>();
			Cursor c = null;
			try {
				c = helper.getReadableDatabase().rawQuery("select * from ir_clock_timming where " + where, args);
				while (c.moveToNext()) {
					ProgramTiming pt = new ProgramTiming(c.getString(c.getColumnIndex("programName")),
							c.getString(c.getColumnIndex("programTag")), c.getString(c.getColumnIndex("clockTime")),
							c.getString(c.getColumnIndex("cname")), c.getString(c.getColumnIndex("imgUrl")),
							c.getString(c.getColumnIndex("channel")), c.getString(c.getColumnIndex("ir_device_id")));
					// temp is read apart from the constructor, which does not take it.
					pt.temp = c.getInt(c.getColumnIndex("temp"));
					list.add(pt);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "queryClockHints()-" + e);
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return list;
		}
	}

	/** The auto-switch timer (utype 0) of a programme on an IR box, or null. */
	public DBIrTiming queryAirTimmingsByProgramId(String uid, String programId, String username) {
		for (DBIrTiming t : queryAirTimmingsByType(uid, 0, username)) {
			// The filter runs in Java over the utype 0 timers in timmingNo order, so the
			// lowest-numbered match wins; a null programId returns null.
			if (programId != null && programId.equals(t.getProgramId())) {
				return t;
			}
		}
		return null;
	}

	/** IR timers of one kind on an IR box as programme-manager rows (type "02"). */
	public List<ProgramManagerItem> queryTvTimmingByUid(String uid, int utype, String username) {
		List<ProgramManagerItem> list = new ArrayList<ProgramManagerItem>();
		for (DBIrTiming t : queryAirTimmingsByType(uid, utype, username)) {
			ProgramManagerItem item = new ProgramManagerItem();
			item.setType("02");
			item.setChannelId(String.valueOf(t.getChannelId()));
			// %02d zero-pads each part, so hour 9 and minute 5 become 09:05; seconds are dropped.
			item.setTime(String.format("%04d-%02d-%02d %02d:%02d", t.getYear(), t.getMonth(), t.getDay(), t.getHour(), t.getMinute()));
			// The timer's name fills the channel-name field of the list row.
			item.setChannelName(t.getName());
			item.setProgramId(t.getProgramId());
			item.setIr_uid(t.getUid());
			item.setTimmerNo(t.getTimmingNo());
			list.add(item);
		}
		return list;
	}
}
