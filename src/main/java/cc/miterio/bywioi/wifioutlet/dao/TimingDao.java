/*
 * Stores and reads per-device timer records in the SQLite "timming" table, where a row is found by
 * its uid, username and timmingNo. Every method holds DBHelper.LOCK for its whole body, opens a
 * database through the one shared helper and closes it before returning, so calls from different
 * threads run one at a time. Each write method that returns an int gives 0 on success and 1 on
 * failure, and read methods copy columns into Timing objects. queryAllTimming also reads device
 * names from WifiDevices, and delYunduoTimmingByUid clears matching rows in rgb_time and
 * music_radio_time as well.
 */
package cc.miterio.bywioi.wifioutlet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.wifioutlet.bo.Timing;

import java.util.ArrayList;
import java.util.List;

/**
 * 类TimmingDao.java的实现描述：关于插座定时bo操作类
 * 
 */
public class TimingDao {

	/**
	 * Tag passed to LogUtil for every message from this class.
	 */
	private final String TAG = "TimmingDao";

	/**
	 * Set once in the constructor and used by every method; each call opens a fresh database from
	 * it and closes it in its own finally block.
	 */
	private DBHelper helper;

	/**
	 * The context goes straight to DBHelper; no database is opened until a method runs.
	 */
	public TimingDao(Context context) {
		helper = new DBHelper(context);
	}

	/**
	 * 添加定时数据
	 * 
	 * @param timming
	 */
	public int insTimming(Timing timming) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insTimming()-timming=" + timming);
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("timmingNo", timming.getTimmingNo());
			cv.put("name", timming.getName());
			cv.put("value", timming.getValue());
			cv.put("year", timming.getYear());
			cv.put("month", timming.getMonth());
			cv.put("day", timming.getDay());
			cv.put("hour", timming.getHour());
			cv.put("minute", timming.getMinute());
			cv.put("second", timming.getSecond());
			cv.put("week", timming.getWeek());
			cv.put("uid", timming.getUid());
			cv.put("offFlag", timming.getOffFlag());
			cv.put("utype", timming.getUtype());
			cv.put("stype", timming.getStype());
			cv.put("username", timming.getUsername());
			// Starts at 1, so an exception caught below leaves the method reporting failure.
			int ret = 1;
			try {
				// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so a
				// negative result is the failure case.
				int result = (int) db.insert("timming", null, cv);
				if (result < 0) {
					ret = 1;
					LogUtil.e(TAG, "添加失败");
				} else {
					ret = 0;
					LogUtil.i(TAG, "添加成功");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closed in finally so the connection is released on both the success and the
				// exception path.
				db.close();
			}
			return ret;
		}
	}

	/**
	 * 批量添加定时
	 * 
	 * @param timmings
	 *            定时集合
	 */
	public void insTimmings(List<Timing> timmings) {
		// The list must not be empty, because uid and username are read from its first element
		// only; an empty list throws and the transaction is ended without being committed. Every
		// row for that uid and username is deleted first, then the list is inserted inside the same
		// transaction, so the list replaces that device's timings rather than adding to them.
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "insTimmings()-timmings=" + timmings);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {
			// One ContentValues is reused for every row; this works because each pass puts all
			// fifteen keys, overwriting the values from the previous Timing before the insert.
			ContentValues cv = new ContentValues();
			// 首先删除
			db.execSQL("delete from timming where uid = ? and username=? ",
					new Object[] { timmings.get(0).getUid(),timmings.get(0).getUsername()});
			for (Timing timming : timmings) {
				cv.put("timmingNo", timming.getTimmingNo());
				cv.put("name", timming.getName());
				cv.put("value", timming.getValue());
				cv.put("year", timming.getYear());
				cv.put("month", timming.getMonth());
				cv.put("day", timming.getDay());
				cv.put("hour", timming.getHour());
				cv.put("minute", timming.getMinute());
				cv.put("second", timming.getSecond());
				cv.put("week", timming.getWeek());
				cv.put("uid", timming.getUid());
				cv.put("offFlag", timming.getOffFlag());
				cv.put("utype", timming.getUtype());
				cv.put("stype", timming.getStype());
				cv.put("username", timming.getUsername());
				// The row id returned here is not checked, so a single failed insert does not stop
				// the loop or prevent the commit.
				db.insert("timming", null, cv);
			}
			// Only reached when every statement above ran without throwing; endTransaction in
			// finally rolls back everything, including the delete, if this line is skipped.
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 删除uid下所有的定时
	 * 
	 * @param uid
	 * @return
	 */
	public int delAllTimmingsByUid(String uid,String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delAllTimmingByUid()-uid=" + uid);
			int ret = 0;
			// Declared null and opened inside try, so the null check in finally covers a failure
			// in getWritableDatabase itself.
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				// execSQL gives no affected-row count, so deleting zero rows still returns 0.
				db.execSQL("delete from timming where uid = ? and username=? ",
						new Object[] { uid ,username});
			} catch (SQLException e) {
				ret = 1;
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
	 * 删除插座定时
	 * 
	 * @param uid
	 * @param timmingNo
	 * @return
	 */
	public int delTimmingByUid(String uid, int timmingNo,String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delTimmingByUid()-uid=" + uid + ",timmingNo="
					+ timmingNo);
			int ret = 0;
			SQLiteDatabase db = helper.getWritableDatabase();
			try {
				// timmingNo is an int, so it is written straight into the SQL text, while uid and
				// username are bound as parameters in the order they appear.
				db.execSQL(
						"delete from timming where uid = ? and timmingNo="
								+ timmingNo +" and username=? ", new Object[] {
								uid,username });
			} catch (SQLException e) {
				ret = 1;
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
	 * 修改/保留参数值
	 * 
	 * @param timmingNo
	 * @param name
	 * @param value
	 * @param year
	 * @param month
	 * @param day
	 * @param hour
	 * @param minute
	 * @param second
	 * @param week
	 * @param uid
	 * @param offFlag
	 * @return
	 */
	public int updTimming(int timmingNo, String name, int value, int year,
			int month, int day, int hour, int minute, int second, int week,
			String uid, int offFlag, int utype,String username) {
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor c2 = null;
			int ret = 0;
			try {
				// Only name, uid and username go in as bind arguments; all other values are ints
				// added to the text. The three placeholders are, in order, name, uid and username,
				// which must match the array passed to execSQL.
				String sql = "update timming set " + "timmingNo = " + timmingNo
						+ " ," + "name = ? ," + "value =  "
						+ value + " , " + "year = " + year + " ," + "month = "
						+ month + " ," + "day = " + day + " ," + "hour = "
						+ hour + " ," + "minute = " + minute + " ,"
						+ "second = " + second + " ," + "week = " + week + " ,"
						+ "offFlag = " + offFlag + "," + "utype= " + utype
						+ " where uid = ? and " + "timmingNo="
						+ timmingNo + " and username=?";

				db.execSQL(sql, new Object[] { name, uid, username });
			} catch (SQLException e) {
				ret = 1;
				e.printStackTrace();
			} finally {
				if (c2 != null) {
					c2.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return ret;
		}
	}

	/**
	 * 根据Uid和定时序号条件查询
	 * 
	 * @param uid
	 * @param timmingNo
	 * @return
	 */
	public Timing queryTimmingByUidAndTimmingNo(String uid, int timmingNo,String username) {
		synchronized (DBHelper.LOCK) {
			Timing timming = null;
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db
						.rawQuery(
								"select * from timming where uid = ? and timmingNo = " + timmingNo+" and username=?",
								new String[] { String.valueOf(uid), String.valueOf(username) });
				// moveToFirst returns false on an empty result, which leaves timming null for the
				// caller to check.
				if (cursor.moveToFirst()) {
					timming = new Timing();
					timming.setTimmingNo(cursor.getInt(cursor
							.getColumnIndex("timmingNo")));
					timming.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					timming.setValue(cursor.getInt(cursor
							.getColumnIndex("value")));
					timming.setYear(cursor.getInt(cursor.getColumnIndex("year")));
					timming.setMonth(cursor
							.getInt(cursor.getColumnIndex("month")));
					timming.setDay(cursor.getInt(cursor.getColumnIndex("day")));
					timming.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
					timming.setMinute(cursor.getInt(cursor
							.getColumnIndex("minute")));
					timming.setSecond(cursor.getInt(cursor
							.getColumnIndex("second")));
					timming.setWeek(cursor.getInt(cursor.getColumnIndex("week")));
					timming.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					timming.setOffFlag(cursor.getInt(cursor
							.getColumnIndex("offFlag")));
					timming.setUtype(cursor.getInt(cursor
							.getColumnIndex("utype")));
					timming.setStype(cursor.getInt(cursor
							.getColumnIndex("stype")));
					// Username comes from the argument rather than the column; the where clause
					// already makes them equal.
					timming.setUsername(username);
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
			return timming;
		}
	}

	/**
	 * 根据uid条件查询所有定时序号
	 * 
	 * @param uid
	 * @return
	 */
	public List<Integer> queryAllTimmingNoByUid(String uid,String username) {
		synchronized (DBHelper.LOCK) {
			List<Integer> timmmings = new ArrayList<Integer>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(
						"select timmingNo from timming where uid = ? and username=? order by timmingNo",
						new String[] { String.valueOf(uid), String.valueOf(username) });
				// moveToNext from the start position visits each row once and stops after the
				// last, so an empty cursor adds nothing.
				while (cursor.moveToNext()) {
					timmmings.add(cursor.getInt(cursor
							.getColumnIndex("timmingNo")));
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
			return timmmings;
		}
	}

	/**
	 * 查询所有插座定时
	 *
	 * @param username 用户名
	 * 
	 * @return
	 */
	public List<Timing> queryAllTimming(String username) {
		synchronized (DBHelper.LOCK) {
			List<Timing> timmings = new ArrayList<Timing>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			String sql = "";
			String uid = "";
			String outletName = "";
			// 获取该用户的所有插座，查询定时
			sql = "select * from WifiDevices where username=?";
			Cursor qOutletCursor = null;
			try {

				qOutletCursor = db.rawQuery(sql, new String[] { String.valueOf(username) });
				// With no devices for this user the method logs and returns the empty list.
				if (qOutletCursor.getCount() > 0) {
					qOutletCursor.moveToFirst();
					while (!qOutletCursor.isAfterLast()) {
						outletName = qOutletCursor.getString(qOutletCursor
								.getColumnIndex("name"));
						uid = qOutletCursor.getString(qOutletCursor
								.getColumnIndex("uid"));
						// Runs once per device row, replacing the cursor each time, so the
						// previous one has to be closed at the end of the loop body.
						sql = "select * from timming where uid = ? and username=?";
						cursor = db.rawQuery(sql, new String[] { String.valueOf(uid), String.valueOf(username) });
						System.out.println("outletname=" + outletName + ",uid="
								+ uid);
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							Timing titleTimming = new Timing();
							titleTimming.setName(outletName);
							titleTimming.setUid(uid);
							// A timmingNo of -1 marks this entry as a header holding only the
							// device name and uid, not a stored timing; header fields not set here
							// keep the Timing defaults.
							titleTimming.setTimmingNo(-1);
							timmings.add(titleTimming);
							System.out.println("有定时记录");
							while (!cursor.isAfterLast()) {
								Timing timming = new Timing();
								timming.setTimmingNo(cursor.getInt(cursor
										.getColumnIndex("timmingNo")));
								timming.setName(cursor.getString(cursor
										.getColumnIndex("name")));
								timming.setValue(cursor.getInt(cursor
										.getColumnIndex("value")));
								timming.setYear(cursor.getInt(cursor
										.getColumnIndex("year")));
								timming.setMonth(cursor.getInt(cursor
										.getColumnIndex("month")));
								timming.setDay(cursor.getInt(cursor
										.getColumnIndex("day")));
								timming.setHour(cursor.getInt(cursor
										.getColumnIndex("hour")));
								timming.setMinute(cursor.getInt(cursor
										.getColumnIndex("minute")));
								timming.setSecond(cursor.getInt(cursor
										.getColumnIndex("second")));
								timming.setWeek(cursor.getInt(cursor
										.getColumnIndex("week")));
								timming.setUid(cursor.getString(cursor
										.getColumnIndex("uid")));
								timming.setOffFlag(cursor.getInt(cursor
										.getColumnIndex("offFlag")));
								timming.setUtype(cursor.getInt(cursor
										.getColumnIndex("utype")));
								timming.setStype(cursor.getInt(cursor
										.getColumnIndex("stype")));
								timming.setUsername(username);
								timmings.add(timming);
								cursor.moveToNext();
							}
						} else {
							System.err.println("无定时记录");
						}
						// Closing inside the loop releases each device's cursor before the next
						// query replaces it; the finally block only holds on to the last one.
						if (cursor != null) {
							cursor.close();
						}
						// Advances the outer device cursor; without this the while loop would
						// repeat the same device forever.
						qOutletCursor.moveToNext();
					}
				} else {
					LogUtil.e(TAG, "没有插座，也就没有定时");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (qOutletCursor != null) {
					qOutletCursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return timmings;
		}
	}

	/**
	 * 根据uid查询所有定时
	 * 
	 * @param uid
	 * @return
	 */
	public List<Timing> queryAllTimmingByUid(String username, String uid) {
		synchronized (DBHelper.LOCK) {
			List<Timing> timmmings = new ArrayList<Timing>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(
						"select * from timming where uid = ? and username=?",
						new String[] { String.valueOf(uid), String.valueOf(username) });
				while (cursor.moveToNext()) {
					Timing timming = new Timing();
					timming.setTimmingNo(cursor.getInt(cursor
							.getColumnIndex("timmingNo")));
					timming.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					timming.setValue(cursor.getInt(cursor
							.getColumnIndex("value")));
					timming.setYear(cursor.getInt(cursor.getColumnIndex("year")));
					timming.setMonth(cursor.getInt(cursor
							.getColumnIndex("month")));
					timming.setDay(cursor.getInt(cursor.getColumnIndex("day")));
					timming.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
					timming.setMinute(cursor
							.getInt(cursor.getColumnIndex("minute")));
					timming.setSecond(cursor
							.getInt(cursor.getColumnIndex("second")));
					timming.setWeek(cursor.getInt(cursor.getColumnIndex("week")));
					timming.setOffFlag(cursor.getInt(cursor
							.getColumnIndex("offFlag")));
					timming.setUtype(cursor
							.getInt(cursor.getColumnIndex("utype")));
					timming.setStype(cursor
							.getInt(cursor.getColumnIndex("stype")));
					// uid and username are copied from the arguments, which match the where
					// clause, instead of being read from the columns.
					timming.setUid(uid);
					timming.setUsername(username);
					timmmings.add(timming);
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
			return timmmings;
		}
	}

	/**
	 * 查询所有分类插座定时
	 * 
	 * @param utype
	 *            插座类型
	 * @return
	 */
	public List<Timing> queryAllTimmings(String username, int utype) {
		synchronized (DBHelper.LOCK) {
			List<Timing> timmings = new ArrayList<Timing>();
			SQLiteDatabase db = helper.getReadableDatabase();
			Cursor cursor = null;
			try {
				// utype is written into the SQL as a quoted literal, while username is bound as a
				// parameter.
				cursor = db.rawQuery(
						"select * from timming where username = ? and utype='" + utype
								+ "'", new String[] { String.valueOf(username) });
				while (cursor.moveToNext()) {
					Timing timming = new Timing();
					timming.setTimmingNo(cursor.getInt(cursor
							.getColumnIndex("timmingNo")));
					timming.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					timming.setValue(cursor.getInt(cursor
							.getColumnIndex("value")));
					timming.setYear(cursor.getInt(cursor.getColumnIndex("year")));
					timming.setMonth(cursor.getInt(cursor
							.getColumnIndex("month")));
					timming.setDay(cursor.getInt(cursor.getColumnIndex("day")));
					timming.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
					timming.setMinute(cursor
							.getInt(cursor.getColumnIndex("minute")));
					timming.setSecond(cursor
							.getInt(cursor.getColumnIndex("second")));
					timming.setWeek(cursor.getInt(cursor.getColumnIndex("week")));
					timming.setOffFlag(cursor.getInt(cursor
							.getColumnIndex("offFlag")));
					timming.setStype(cursor
							.getInt(cursor.getColumnIndex("stype")));
					timming.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					// utype is taken from the argument, since the where clause restricts every row
					// to it.
					timming.setUtype(utype);
					timming.setUsername(username);
					// Each returned Timing starts unselected, whatever state a previous copy may
					// have had.
					timming.isSelected = false;
					timmings.add(timming);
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
			return timmings;
		}
	}

	/**
	 * 查询设备下定时数量
	 * 
	 * @param uid
	 *            设备唯一标识
	 * @param username
	 *            用户名
	 * @return int
	 */
	public int queryTimingNum(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			int num = 0;
			SQLiteDatabase db = null;
			Cursor c = null;
			try {
				db = helper.getReadableDatabase();
				c = db.rawQuery(
						"select count(*) from timming  where uid = ? and username=?",
						new String[] { String.valueOf(uid), String.valueOf(username) });
				while (c.moveToNext()) {
					num = c.getInt(0);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
				if (db != null) {
					db.close();
				}
			}
			return num;
		}
	}

	/**
	 * 更改定时
	 * @param timing
	 * @return
	 */
	public int updTiming(Timing timing) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "updTiming()-timing=" + timing);
			// Starts at 1 so a caught exception from the lookup, the update or the insert is
			// reported as failure.
			int result = 1;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getWritableDatabase();
				// This lookup uses the same three keys as the update's where clause, so the update
				// branch is taken only when it will hit that row.
				cursor = db.rawQuery(
						"select * from timming where uid = ? and username=? and timmingNo=" + timing.getTimmingNo(),
						new String[] { String.valueOf(timing.getUid()), String.valueOf(timing.getUsername()) });
				if (cursor.moveToFirst()) // 有数据
				{
					String sql = "update timming set " + "timmingNo = " + timing.getTimmingNo()
							+ " ," + "name = ? ,"
							+ "value =  " + timing.getValue() + " , " + "year = "
							+ timing.getYear() + " ," + "month = " + timing.getMonth()
							+ " ," + "day = " + timing.getDay() + " ," + "hour = "
							+ timing.getHour() + " ," + "minute = " + timing.getMinute()
							+ " ," + "second = " + timing.getSecond() + " ,"
							+ "week = " + timing.getWeek() + " ," + "offFlag = "
							+ timing.getOffFlag() + "," + "utype= "
							+ timing.getUtype() + "," +"stype="+ timing.getStype() +" where uid = ? and "
							+ "timmingNo=" + timing.getTimmingNo() +" and username=?";
					// Bind order is name, uid, username, matching the three placeholders in the
					// update text.
					db.execSQL(sql, new Object[] { timing.getName(), timing.getUid(), timing.getUsername() });
					result = 0;
				} else {
					ContentValues cv = new ContentValues();
					cv.put("timmingNo", timing.getTimmingNo());
					cv.put("name", timing.getName());
					cv.put("value", timing.getValue());
					cv.put("year", timing.getYear());
					cv.put("month", timing.getMonth());
					cv.put("day", timing.getDay());
					cv.put("hour", timing.getHour());
					cv.put("minute", timing.getMinute());
					cv.put("second", timing.getSecond());
					cv.put("week", timing.getWeek());
					cv.put("uid", timing.getUid());
					cv.put("offFlag", timing.getOffFlag());
					cv.put("utype", timing.getUtype());
					cv.put("stype", timing.getStype());
					cv.put("username", timing.getUsername());
					// A negative row id from insert means failure, giving the same 0/1 result as
					// insTimming.
					int ret = (int) db.insert("timming", null, cv);
					if (ret < 0) {
						result = 1;
						LogUtil.e(TAG, "添加失败");
					} else {
						result = 0;
						LogUtil.i(TAG, "添加成功");
					}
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
			return result;
		}
	}

	/**
	 * 云朵RGB删除定时多张表数据
	 * @param uid
	 * @param timmingNo
	 * @param username
	 * @return
	 */
	public int delYunduoTimmingByUid(String uid, int timmingNo,String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "delTimmingByUid()-uid=" + uid + ",timmingNo="
					+ timmingNo);
			int ret = 0;
			// Opened outside the try, so db is never null in the finally and endTransaction always
			// pairs with this beginTransaction.
			SQLiteDatabase db = helper.getWritableDatabase();
			db.beginTransaction();
			try {// 删除时间表记录
				db.execSQL(
						"delete from timming where uid = ? and timmingNo="
								+ timmingNo +" and username=? ", new Object[] {
								uid, username});
				//删除RGB设备定时
				db.execSQL(
						"delete from rgb_time where uid = ? and timeNo="
								+ timmingNo +" and username=? ", new Object[] {
								uid, username});
				//删除音影盒和收音机定时
				db.execSQL(
						"delete from music_radio_time where uid = ? and timeNo="
								+ timmingNo +" and username=? ", new Object[] {
								uid, username});
				// Skipped when any of the three deletes throws; endTransaction then rolls back all
				// of them and the method returns 1.
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				ret = 1;
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
			return ret;
		}
	}
}
