/*
 * Keeps Wi-Fi device records in the WifiDevices SQLite table, mostly keyed by the pair of uid and
 * username, so each account holds its own copy of a device row. Every method takes DBHelper.LOCK,
 * gets a database from the helper, runs its statements, and closes the database in a finally
 * block. Calls therefore never interleave with other code that holds the same lock, and each call
 * opens a fresh handle. Most writers return 0 for success and 1 for failure, though the exact
 * meaning varies and is noted at each method. Rows come in as whole WifiDevices objects or through
 * narrow column updates, and the readers map rows back into WifiDevices or AllDevice objects.
 */
package cc.miterio.bywioi.wifioutlet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.util.LogUtil;
import cc.miterio.bywioi.wifioutlet.bo.AllDevice;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no per-instance state besides the helper, so separate instances behave alike. Apart from the
 * instance lock in updOutletCountdown, coordination comes only from the static DBHelper.LOCK.
 */
public class WifiDevicesDao {
	/**
	 * Log tag passed to LogUtil by the methods that log with a tag; several methods log without
	 * it.
	 */
	private final String TAG = "wifiDevicesDao";
	/**
	 * Source of every database handle. It is set once in the constructor and used under
	 * DBHelper.LOCK by every method.
	 */
	private DBHelper helper;

	public WifiDevicesDao(Context context) {
		// Takes the instance from DBHelper.getInstance rather than building a helper, so all DAO
		// instances share whatever that call returns.
		helper = DBHelper.getInstance(context);
	}

	/**
	 * 添加插座
	 * 
	 * @param outlets
	 * @return
	 */
	public int insSockets(List<WifiDevices> outlets) {
		// Inserts the whole list inside one transaction, so either all rows are committed or, if
		// anything throws, none are.
		synchronized (DBHelper.LOCK) {
			// Starts at 1 and becomes 0 only after the transaction is marked successful. Any
			// caught exception returns 1.
			int flag = 1;
			LogUtil.d(TAG, "insSockets()");
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.beginTransaction();
				// A single ContentValues is reused across iterations. Every key is put again on
				// each pass, so no value from the previous outlet carries over into the next row.
				ContentValues cv = new ContentValues();
				for (WifiDevices outlet : outlets) {
					cv.put("uNo", outlet.getuNo());
					cv.put("versionID", outlet.getVersionID());
					cv.put("uid", outlet.getUid());
					cv.put("localPassword", outlet.getLocalPassword());
					cv.put("remotePassword", outlet.getRemotePassword());
					cv.put("name", outlet.getName());
					cv.put("icon", outlet.getIcon());
					cv.put("hardwVersion", outlet.getHardwVersion());
					cv.put("firmwareVersion", outlet.getFirmwareVersion());
					cv.put("netfirmwareVersion", outlet.getNetfirmwareVersion());
					cv.put("staticServerPort", outlet.getStaticServerPort());
					cv.put("staticServerIP", outlet.getStaticServerIP());
					cv.put("domainServerPort", outlet.getDomainServerPort());
					cv.put("domainName", outlet.getDomainName());
					cv.put("localStaticIP", outlet.getLocalStaticIP());
					cv.put("localGateway", outlet.getLocalGateway());
					cv.put("localNetMask", outlet.getLocalNetMask());
					cv.put("DHCPmode", outlet.getDHCPmode());
					cv.put("discoverMode", outlet.getDiscoverMode());
					cv.put("timeZoneSet", outlet.getTimeZoneSet());
					cv.put("timeZone", outlet.getTimeZone());
					cv.put("countdownType", outlet.getCountdownType());
					cv.put("command", outlet.getCommand());
					cv.put("second", outlet.getSecond());
					cv.put("model", outlet.getModel());
					// The IP is trimmed before storage. If getUdpIp returns null, trim throws, the
					// catch below sets flag to 1, and the transaction rolls back every row already
					// inserted.
					cv.put("udpIp", outlet.getUdpIp().trim());
					cv.put("udpPort", outlet.getUdpPort());
					cv.put("time", outlet.getTime());
					cv.put("status", outlet.getStatus());
					cv.put("lightStatus", outlet.getLightStatus());
					cv.put("newFlag", outlet.getNewFlag());
					cv.put("username", outlet.getUsername());
					cv.put("type", outlet.getType());
					// SQLiteDatabase.insert reports a failed row by returning -1 rather than
					// throwing. A row that fails this way does not stop the loop, and the method
					// can still return 0.
					db.insert("WifiDevices", null, cv);
				}
				// This is reached only when the loop finishes without throwing. Without it,
				// endTransaction in the finally block would roll back every insert.
				db.setTransactionSuccessful();
				flag = 0;
			} catch (Exception e) {
				flag = 1;
				e.printStackTrace();
			} finally {
				if (db != null) {
					// endTransaction must run before close. It commits if the transaction was
					// marked successful and rolls back otherwise.
					db.endTransaction();
					db.close();
				}
			}
			return flag;
		}
	}

	/**
	 * 修改插座
	 * 
	 * @param outlet
	 * @return
	 */
	public int updOutlet(WifiDevices outlet) {
		// Merges an incoming object into the stored row for the same uid and username. The runtime
		// fields (udpIp, udpPort, status, lightStatus, time, newFlag, model) are kept from the
		// database, and all other columns are overwritten from outlet. Returns 0 only when update
		// reports at least one changed row.
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "updOutlet()-outlet=" + outlet);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int flag = 1;
			try {
				db = helper.getWritableDatabase();
				cursor = db
						.rawQuery(
								"select * from WifiDevices where uid = ? and username=? ",
								new String[] { outlet.getUid(),
										outlet.getUsername() });
				// When no row matches, nothing is written and the method returns 1. This method
				// never inserts.
				if (cursor.moveToFirst()) {
					// These stored values are read before the update so they can be written back
					// unchanged. Values in outlet for these fields are ignored.
					String udpIp = cursor.getString(cursor
							.getColumnIndex("udpIp"));
					int udpPort = cursor.getInt(cursor
							.getColumnIndex("udpPort"));
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					int lightStatus = cursor.getInt(cursor
							.getColumnIndex("lightStatus"));
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					long newFlag = cursor.getLong(cursor
							.getColumnIndex("newFlag"));
					String model = cursor.getString(cursor
							.getColumnIndex("model"));

					ContentValues cv = new ContentValues();
					cv.put("uNo", outlet.getuNo());
					cv.put("versionID", outlet.getVersionID());
					cv.put("uid", outlet.getUid());
					cv.put("localPassword", outlet.getLocalPassword());
					cv.put("remotePassword", outlet.getRemotePassword());
					cv.put("name", outlet.getName());
					cv.put("icon", outlet.getIcon());
					cv.put("hardwVersion", outlet.getHardwVersion());
					cv.put("firmwareVersion", outlet.getFirmwareVersion());
					cv.put("netfirmwareVersion", outlet.getNetfirmwareVersion());
					cv.put("staticServerPort", outlet.getStaticServerPort());
					cv.put("staticServerIP", outlet.getStaticServerIP());
					cv.put("domainServerPort", outlet.getDomainServerPort());
					cv.put("domainName", outlet.getDomainName());
					cv.put("localStaticIP", outlet.getLocalStaticIP());
					cv.put("localGateway", outlet.getLocalGateway());
					cv.put("localNetMask", outlet.getLocalNetMask());
					cv.put("DHCPmode", outlet.getDHCPmode());
					cv.put("discoverMode", outlet.getDiscoverMode());
					cv.put("timeZoneSet", outlet.getTimeZoneSet());
					cv.put("timeZone", outlet.getTimeZone());
					cv.put("countdownType", outlet.getCountdownType());
					cv.put("command", outlet.getCommand());
					cv.put("second", outlet.getSecond());
					// The model is written back exactly as stored, including any leading space
					// added by the partial updOutlet below.
					cv.put("model", model);
					// The stored IP is trimmed on the way back, which removes the leading space
					// the partial updOutlet adds. A null stored IP makes trim throw, the exception
					// is caught, and flag stays 1.
					cv.put("udpIp", udpIp.trim());
					cv.put("udpPort", udpPort);
					cv.put("time", time);
					cv.put("status", status);
					cv.put("lightStatus", lightStatus);
					cv.put("newFlag", newFlag);
					// username is not put into the values, so the row stays under the same
					// account. uid is rewritten with the value it already matched.
					cv.put("type", outlet.getType());

					LogUtil.d("udpIp=" + udpIp + ",udpPort=" + udpPort
							+ ",status=" + status);

					// update returns the number of rows changed. If several rows share this uid
					// and username, all are updated, and any count above zero is reported as
					// success.
					int _flag = db.update("WifiDevices", cv,
							"uid=? and username=? ",
							new String[] { outlet.getUid(),
									outlet.getUsername() });
					if (_flag <= 0) {
						LogUtil.e(TAG, "更新插座失败");
						flag = 1;
					} else {
						LogUtil.i(TAG, "更新插座[" + outlet.getUid() + "]-["
								+ outlet.getName() + "]成功");
						flag = 0;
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
			return flag;
		}
	}

	/**
	 * 更新插座
	 * 
	 * @param uid
	 * @param localPassword
	 * @param model
	 * @param time
	 * @param status
	 * @param ip
	 * @param port
	 * @return
	 */
	public int updOutlet(String uid, String localPassword, String model,
			long time, int status, String ip, int port, int lightStatus,
			String username, String type) {
		// Upserts a device seen at runtime. An existing row gets its connection and state columns
		// updated, and a missing row is inserted. The return value is that row's newFlag rather
		// than a success code.
		synchronized (DBHelper.LOCK) {
			LogUtil.d(TAG, "updOutlet()-uid=" + uid + ",localPassword="
					+ localPassword + ",model=" + model + ",time=" + time
					+ ",status=" + status + ",ip=" + ip + ",port=" + port);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int newFlag = 0;
			try {
				db = helper.getWritableDatabase();
				cursor = db.rawQuery("select * from WifiDevices where uid = ? and username=?",
						new String[] { String.valueOf(uid), String.valueOf(username) });
				if (cursor.moveToFirst()) {
					// The existing newFlag is read and written back unchanged. A row once marked
					// new stays new until updAllOutletNewFlag clears it.
					newFlag = cursor.getInt(cursor.getColumnIndex("newFlag"));
					// Numeric arguments are concatenated into the SQL as literals, while strings
					// are bound through the ? markers. The bound array must follow marker order:
					// localPassword, model, udpIp, type, uid, username. For example, time=5 and
					// status=1 put "time = 5 ,status = 1" into the statement text.
					String sql = "update WifiDevices set localPassword = ? ,model = ? ,time =  "
							+ time + " ,status =  " + status
							+ " ,udpIp = ? ,udpPort = " + port
							+ " ,newFlag = " + newFlag
							+ " ,type  = ? ,lightStatus="
							+ lightStatus
							+ " where uid = ?  and username=?";
					// model and udpIp are stored with a leading space
					db.execSQL(sql, new Object[] { localPassword, " " + model,
							" " + ip, type, uid, username });
					LogUtil.i(TAG, "updOutlet()-更新插座-uid=" + uid + ",newFlag="
							+ newFlag);
				} else {
					// Insert path for a uid not yet stored for this username. Here model is stored
					// without a leading space and ip is trimmed, unlike the update branch, and
					// newFlag is set to 1.
					ContentValues cv = new ContentValues();
					cv.put("uid", uid);
					cv.put("localPassword", localPassword);
					cv.put("model", model);
					// A null ip makes trim throw here, outside the inner try. The outer catch only
					// handles SQLException, so this propagates after the finally block closes the
					// cursor and database.
					cv.put("udpIp", ip.trim());
					cv.put("udpPort", port);
					cv.put("username", username);
					cv.put("time", time);
					cv.put("status", status);
					cv.put("lightStatus", lightStatus);
					cv.put("newFlag", 1);
					cv.put("type", type);
					// Returning 1 tells the caller that a device new to this account has just been
					// recorded.
					newFlag = 1;

					// Insert failures are caught and logged here, so the method still returns 1
					// even when no row was stored. The finally log runs either way.
					try {
						db.insert("WifiDevices", null, cv);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						LogUtil.i(TAG, "updOutlet()-接收到新[" + uid + "]插座,"
								+ "localPassword=" + localPassword + ",ip=" + ip);
					}
				}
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
			// Gives the stored newFlag for an existing row and 1 after the insert path. It gives 0
			// if the lookup threw before any value was read.
			return newFlag;
		}
	}

	/**
	 * 更新插座
	 * 
	 * @param uid
	 * @param name
	 * @param discoverMode
	 * @return
	 */
	public int updOutlet(String uid, String name, int discoverMode,
			int operateType, String username) {
		// Updates name, discoverMode and icon, but only when a row for the uid and username
		// exists. The operateType argument is written into the icon column.
		synchronized (DBHelper.LOCK) {
			LogUtil.d("updOutlet()-uid=" + uid + ",name=" + name
					+ ",discoverMode=" + discoverMode + ",operateType="
					+ operateType);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int flag = 1;
			try {
				db = helper.getWritableDatabase();
				cursor = db.rawQuery("select * from WifiDevices where uid = ? and username=?",
						new String[] { String.valueOf(uid), String.valueOf(username) });
				// execSQL does not report how many rows it changed. This count check on the
				// earlier select is the only thing that decides between returning 0 and 1.
				if (cursor.getCount() > 0) {
					// The two int values are concatenated as literals, and only name, uid and
					// username are bound. The bound array order must match the three ? markers.
					String sql = "update WifiDevices set name = ? ,discoverMode = " + discoverMode
							+ " ,icon = " + operateType + " where uid = ? and username=?";
					db.execSQL(sql, new Object[] { name, uid, username });
					flag = 0;
				}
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
			return flag;
		}
	}

	/**
	 * 更新红外
	 * 
	 * @param uid
	 * @param name
	 * @return
	 */
	public int updInfraRed(String uid, String name, String username) {
		// Renames a stored row using the same existence check as the other guarded updates. It
		// returns 1 when no row matches the uid and username.
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int flag = 1;
			try {
				db = helper.getWritableDatabase();
				cursor = db.rawQuery("select * from WifiDevices where uid = ? and username=?",
						new String[] { String.valueOf(uid), String.valueOf(username) });
				if (cursor.getCount() > 0) {
					String sql = "update WifiDevices set name = ? where uid = ? and username=?";
					db.execSQL(sql, new Object[] { name, uid, username });
					flag = 0;
				}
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
			return flag;
		}
	}

	/**
	 * 更新插座远程登陆密码
	 * 
	 * @param uid
	 * @param remotePassword
	 * @return
	 */
	public int updOutletPassword(String uid, String remotePassword,
			String username) {
		// Changes only remotePassword, guarded by the same existence check. It returns 1 when the
		// row is absent and 0 after the update runs.
		synchronized (DBHelper.LOCK) {
			LogUtil.d("updOutlet()-uid=" + uid + ",remotePassword="
					+ remotePassword);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int flag = 1;
			try {
				db = helper.getWritableDatabase();
				cursor = db.rawQuery("select * from WifiDevices where uid = ? and username=?",
						new String[] { String.valueOf(uid), String.valueOf(username) });
				if (cursor.getCount() > 0) {
					String sql = "update WifiDevices set remotePassword = ? where uid = ? and username=?";
					db.execSQL(sql, new Object[] { remotePassword, uid, username });
					flag = 0;
				}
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
			return flag;
		}
	}

	/**
	 * 修改允多的名称
	 * 
	 * @param uid
	 * @param name
	 * @return
	 */
	public int updYunDuoName(String uid, String name) {
		// Matches on uid alone, so the name changes on that uid's rows under every username. It
		// returns 0 whenever the statement runs, even if no row matched.
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int flag = 1;
			try {
				db = helper.getWritableDatabase();
				String sql = "update WifiDevices set name = ? where uid = ?";
				db.execSQL(sql, new Object[] { name, uid });
				flag = 0;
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
			return flag;
		}
	}

	/**
	 * 根据uid查询插座名称
	 * 
	 * @param uid
	 * @return
	 */
	public List<String> queryNameByUidAndUsername(String uid, String username) {
		// Collects the trimmed name of each matching row. The list is empty when nothing matches
		// and holds more than one entry only if the uid and username pair is duplicated. A null
		// name throws on trim, and the names gathered so far are returned.
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			List<String> model = new ArrayList<String>();
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery("select name from WifiDevices where uid = ? and username=?",
						new String[] { String.valueOf(uid), String.valueOf(username) });
				while (cursor.moveToNext()) {
					String value = cursor.getString(cursor
							.getColumnIndex("name")).trim();
					model.add(value);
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
			return model;
		}
	}

	/**
	 * 更新插座状态
	 * 
	 * @param uid
	 * @param status
	 * @return
	 */
	public int updOutletStatus(String uid, int status, String username) {
		// There is no existence check, so 0 comes back whenever execSQL does not throw, even if no
		// row had this uid and username.
		synchronized (DBHelper.LOCK) {
			LogUtil.d("updOutletStatus()-uid=" + uid + ",status=" + status);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int flag = 1;
			try {
				db = helper.getWritableDatabase();
				String sql = "update WifiDevices set status = " + status
						+ " where uid = ? and username= ?";
				db.execSQL(sql, new Object[] { uid, username });
				flag = 0;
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
			return flag;
		}
	}

	/**
	 * 更新所有插座状态status
	 * 
	 * @param status
	 * @return
	 */
	public int updAllOutletStatus(int status, String username) {
		// Sets status on every row of the given username in one statement. An account with no rows
		// still gets 0.
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int flag = 1;
			try {
				db = helper.getWritableDatabase();
				String sql = "update WifiDevices set status = " + status
						+ " where  username= ?";
				db.execSQL(sql, new Object[] { username });
				flag = 0;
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
			return flag;
		}
	}

	/**
	 * 更新插座和指示灯状态
	 * 
	 * @param uid
	 * @param OutletStatus
	 * @param lightStatus
	 * @return
	 */
	public int updOutletAndLightStatus(String uid, int OutletStatus,
			int lightStatus, String username) {
		// Both columns are set in one statement, so readers never see one changed without the
		// other. As with the single-column updates, 0 does not mean a row matched.
		synchronized (DBHelper.LOCK) {
			LogUtil.d("updOutletStatus()-uid=" + uid + ",status="
					+ OutletStatus);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int flag = 1;
			try {
				db = helper.getWritableDatabase();
				String sql = "update WifiDevices set status = " + OutletStatus
						+ ", lightStatus = " + lightStatus
						+ " where uid = ? and username= ?";
				db.execSQL(sql, new Object[] { uid, username });
				flag = 0;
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
			return flag;
		}
	}

	/**
	 * 更新插座指示灯状态
	 * 
	 * @param uid
	 * @param lightStatus
	 * @return
	 */
	public int updOutletLedStatus(String uid, int lightStatus, String username) {
		// Touches only lightStatus and leaves status alone. The return value follows the same rule
		// as updOutletStatus.
		synchronized (DBHelper.LOCK) {
			LogUtil.d("updOutletStatus()-uid=" + uid + ",lightStatus="
					+ lightStatus);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int flag = 1;
			try {
				db = helper.getWritableDatabase();
				String sql = "update WifiDevices set lightStatus = "
						+ lightStatus + " where uid = ? and username= ?";
				db.execSQL(sql, new Object[] { uid, username });
				flag = 0;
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
			return flag;
		}
	}

	/**
	 * 更新插座倒计时状态
	 * 
	 * @param uid
	 * @param countdownType
	 *            倒计时类型
	 * @param command
	 *            倒计时命令
	 * @param second
	 *            倒计时秒数
	 * @return 0：更新成功；1：更新失败
	 */
	public synchronized int updOutletCountdown(String uid, int countdownType,
			int command, int second, String username) {
		// This method locks the instance monitor and then DBHelper.LOCK. Every other method takes
		// only DBHelper.LOCK, so the two locks are always acquired in this order.
		synchronized (DBHelper.LOCK) {
			LogUtil.d("updOutletStatus()-uid=" + uid + ",countdownType="
					+ countdownType + ",command=" + command + ",second="
					+ second);
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int flag = 1;
			try {
				db = helper.getWritableDatabase();
				// The countdown type, command and seconds are concatenated as integer literals.
				// Only uid and username are bound.
				String sql = "update WifiDevices set countdownType = "
						+ countdownType + ", command = " + command
						+ ", second = " + second + " where uid = ? and username=?";
				db.execSQL(sql, new Object[] { uid, username });
				flag = 0;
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
			return flag;
		}
	}

	/**
	 * Returns nothing, so callers cannot tell whether the time zone was stored. An SQLException is
	 * only printed.
	 */
	public void updSocketTimeZone(String uid, int timeZone, String username) {
		synchronized (DBHelper.LOCK) {
			LogUtil.d("updSocketTimeZone()-uid=" + uid + ",timeZone="
					+ timeZone);
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				String sql = "update WifiDevices set timeZone = " + timeZone
						+ " where uid = ? and username=?";
				db.execSQL(sql, new Object[] { uid, username });
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}

		}
	}

	/**
	 * 清空所有插座的新插座标识(newFlag=1)
	 * 
	 * @return
	 */
	public int updAllOutletNewFlag(String username) {
		// Sets newFlag to 0 on all rows of the username. Afterwards, queryAllNewSockets(1,
		// username) returns an empty list until the partial updOutlet inserts another device.
		synchronized (DBHelper.LOCK) {
			LogUtil.d("updAllOutletNewFlag()");
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int flag = 1;
			try {
				db = helper.getWritableDatabase();
				String sql = "update WifiDevices set newFlag = 0 where username=?";
				db.execSQL(sql, new Object[] { username });
				flag = 0;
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
			return flag;
		}
	}

	/**
	 * 根据uid删除插座
	 * 
	 * @param uid
	 * @return
	 */
	public int delOutletByUid(String uid, String username) {
		// The flag starts at 0 and becomes 1 only on SQLException. Deleting a uid that is not
		// stored still returns 0.
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			int flag = 0;
			try {
				db = helper.getWritableDatabase();
				db.execSQL("delete from WifiDevices where uid = ? and username=? ",
						new Object[] { uid, username });
			} catch (SQLException e) {
				flag = 1;
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.close();
				}
			}
			return flag;
		}
	}

	/**
	 * 删除插座
	 * 
	 * @param uids
	 */
	public void delSockets(List<String> uids, String username) {
		// Deletes each uid in one transaction. One failing delete rolls back the earlier ones in
		// the batch, and an empty list commits an empty transaction. Returns nothing, so failures
		// are only printed.
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				db = helper.getWritableDatabase();
				db.beginTransaction();
				for (String uid : uids) {
					db.execSQL(
							"delete from WifiDevices where uid = ? and username=? ",
							new Object[] { uid, username });
				}
				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * 查询数据库中所有的插座信息
	 * 
	 * @return 当前数据库中所有的插座信息，可能为空
	 */
	public List<WifiDevices> queryAllOutletsByType(String username, String type) {
		// Maps each matching row into a WifiDevices object and reads every column except apStatus.
		// username comes from the argument, not the row. model and udpIp are returned untrimmed,
		// so values written by the partial updOutlet keep their leading space. If a read throws,
		// the rows finished so far are returned.
		synchronized (DBHelper.LOCK) {
			List<WifiDevices> outlets = new ArrayList<WifiDevices>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery(
						"select * from WifiDevices where username= ? and type=? ",
						new String[] { username, type });
				while (cursor.moveToNext()) {
					WifiDevices outlet = new WifiDevices();
					outlet.setuNo(cursor.getInt(cursor.getColumnIndex("uNo")));
					outlet.setVersionID(cursor.getString(cursor
							.getColumnIndex("versionID")));
					outlet.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					outlet.setLocalPassword(cursor.getString(cursor
							.getColumnIndex("localPassword")));
					outlet.setRemotePassword(cursor.getString(cursor
							.getColumnIndex("remotePassword")));
					outlet.setName(cursor.getString(cursor.getColumnIndex("name")));
					outlet.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
					outlet.setHardwVersion(cursor.getString(cursor
							.getColumnIndex("hardwVersion")));
					outlet.setFirmwareVersion(cursor.getString(cursor
							.getColumnIndex("firmwareVersion")));
					outlet.setNetfirmwareVersion(cursor.getString(cursor
							.getColumnIndex("netfirmwareVersion")));
					outlet.setStaticServerPort(cursor.getInt(cursor
							.getColumnIndex("staticServerPort")));
					outlet.setStaticServerIP(cursor.getString(cursor
							.getColumnIndex("staticServerIP")));
					outlet.setDomainServerPort(cursor.getInt(cursor
							.getColumnIndex("domainServerPort")));
					outlet.setDomainName(cursor.getString(cursor
							.getColumnIndex("domainName")));
					outlet.setLocalStaticIP(cursor.getString(cursor
							.getColumnIndex("localStaticIP")));
					outlet.setLocalGateway(cursor.getString(cursor
							.getColumnIndex("localGateway")));
					outlet.setLocalNetMask(cursor.getString(cursor
							.getColumnIndex("localNetMask")));
					outlet.setDHCPmode(cursor.getInt(cursor.getColumnIndex("DHCPmode")));
					outlet.setDiscoverMode(cursor.getInt(cursor
							.getColumnIndex("discoverMode")));
					outlet.setTimeZoneSet(cursor.getInt(cursor
							.getColumnIndex("timeZoneSet")));
					outlet.setTimeZone(cursor.getInt(cursor.getColumnIndex("timeZone")));
					outlet.setCountdownType(cursor.getInt(cursor
							.getColumnIndex("countdownType")));
					outlet.setCommand(cursor.getInt(cursor
							.getColumnIndex("command")));
					outlet.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
					outlet.setModel(cursor.getString(cursor.getColumnIndex("model")));
					outlet.setUdpIp(cursor.getString(cursor.getColumnIndex("udpIp")));
					outlet.setUdpPort(cursor
							.getInt(cursor.getColumnIndex("udpPort")));
					outlet.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					outlet.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					outlet.setLightStatus(cursor.getInt(cursor
							.getColumnIndex("lightStatus")));
					outlet.setNewFlag(cursor.getInt(cursor.getColumnIndex("newFlag")));
					outlet.setUsername(username);
					outlet.setType(cursor.getString(cursor.getColumnIndex("type")));
					outlets.add(outlet);
					LogUtil.d(TAG, "queryAllOutlets()-outlet=" + outlet);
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
			return outlets;
		}
	}
	
	/**
	 * Returns a lighter AllDevice view with just uid, name and a label. A type of "1" gives
	 * "socket", and any other value, for example "2", gives "irs".
	 */
	public List<AllDevice> queryAllWifiDeviceByType(String username, String type) {
		synchronized (DBHelper.LOCK) {
			List<AllDevice> allDevices = new ArrayList<AllDevice>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery(
						"select * from WifiDevices where username= ? and type=? ",
						new String[] { username, type });
				while (cursor.moveToNext()) {
					AllDevice allDevice = new AllDevice();
					allDevice.setId(cursor.getString(cursor.getColumnIndex("uid")));
					allDevice.setName(cursor.getString(cursor.getColumnIndex("name")));
					// Every row already matched this same type in the query, so all elements of
					// one call get the same label.
					if (type.equals("1")) {
						allDevice.setType("socket");
					} else {
						allDevice.setType("irs");
					}
					allDevices.add(allDevice);
					LogUtil.d(TAG, "queryAllOutlets()-outlet=" + allDevice);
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
			return allDevices;
		}
	}

	/**
	 * 查询数据库中所有的插座信息
	 * 
	 * @return 当前数据库中所有的插座信息，可能为空
	 */
	public List<WifiDevices> queryAllOutlets(String username) {
		// Same column mapping as queryAllOutletsByType, but without the type filter, so every row
		// of the username is returned. An empty list means no rows or a failure before the first
		// row.
		synchronized (DBHelper.LOCK) {
			List<WifiDevices> outlets = new ArrayList<WifiDevices>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery(
						"select * from WifiDevices where username= ? ",
						new String[] { username });
				while (cursor.moveToNext()) {
					WifiDevices outlet = new WifiDevices();
					outlet.setuNo(cursor.getInt(cursor.getColumnIndex("uNo")));
					outlet.setVersionID(cursor.getString(cursor
							.getColumnIndex("versionID")));
					outlet.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					outlet.setLocalPassword(cursor.getString(cursor
							.getColumnIndex("localPassword")));
					outlet.setRemotePassword(cursor.getString(cursor
							.getColumnIndex("remotePassword")));
					outlet.setName(cursor.getString(cursor.getColumnIndex("name")));
					outlet.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
					outlet.setHardwVersion(cursor.getString(cursor
							.getColumnIndex("hardwVersion")));
					outlet.setFirmwareVersion(cursor.getString(cursor
							.getColumnIndex("firmwareVersion")));
					outlet.setNetfirmwareVersion(cursor.getString(cursor
							.getColumnIndex("netfirmwareVersion")));
					outlet.setStaticServerPort(cursor.getInt(cursor
							.getColumnIndex("staticServerPort")));
					outlet.setStaticServerIP(cursor.getString(cursor
							.getColumnIndex("staticServerIP")));
					outlet.setDomainServerPort(cursor.getInt(cursor
							.getColumnIndex("domainServerPort")));
					outlet.setDomainName(cursor.getString(cursor
							.getColumnIndex("domainName")));
					outlet.setLocalStaticIP(cursor.getString(cursor
							.getColumnIndex("localStaticIP")));
					outlet.setLocalGateway(cursor.getString(cursor
							.getColumnIndex("localGateway")));
					outlet.setLocalNetMask(cursor.getString(cursor
							.getColumnIndex("localNetMask")));
					outlet.setDHCPmode(cursor.getInt(cursor.getColumnIndex("DHCPmode")));
					outlet.setDiscoverMode(cursor.getInt(cursor
							.getColumnIndex("discoverMode")));
					outlet.setTimeZoneSet(cursor.getInt(cursor
							.getColumnIndex("timeZoneSet")));
					outlet.setTimeZone(cursor.getInt(cursor.getColumnIndex("timeZone")));
					outlet.setCountdownType(cursor.getInt(cursor
							.getColumnIndex("countdownType")));
					outlet.setCommand(cursor.getInt(cursor.getColumnIndex("command")));
					outlet.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
					outlet.setModel(cursor.getString(cursor.getColumnIndex("model")));
					outlet.setUdpIp(cursor.getString(cursor.getColumnIndex("udpIp")));
					outlet.setUdpPort(cursor
							.getInt(cursor.getColumnIndex("udpPort")));
					outlet.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					outlet.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					outlet.setLightStatus(cursor.getInt(cursor
							.getColumnIndex("lightStatus")));
					outlet.setNewFlag(cursor.getInt(cursor.getColumnIndex("newFlag")));
					outlet.setUsername(username);
					outlet.setType(cursor.getString(cursor.getColumnIndex("type")));
					outlets.add(outlet);
					LogUtil.d(TAG, "queryAllOutlets()-outlet=" + outlet);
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
			return outlets;
		}
	}

	/**
	 * 查询数据库中新插座信息
	 * 
	 * @return 指定newFlag的插座信息，可能为空
	 */
	public List<WifiDevices> queryAllNewSockets(int newFlag, String username) {
		// newFlag is concatenated into the query. Passing 1 returns rows inserted by the partial
		// updOutlet and not yet cleared by updAllOutletNewFlag, and passing 0 returns the rest.
		synchronized (DBHelper.LOCK) {
			List<WifiDevices> outlets = new ArrayList<WifiDevices>();
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db
						.rawQuery("select * from WifiDevices where newFlag = "
								+ newFlag + " and username=?",
								new String[] { String.valueOf(username) });
				while (cursor.moveToNext()) {
					WifiDevices outlet = new WifiDevices();
					outlet.setuNo(cursor.getInt(cursor.getColumnIndex("uNo")));
					outlet.setVersionID(cursor.getString(cursor
							.getColumnIndex("versionID")));
					outlet.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					outlet.setLocalPassword(cursor.getString(cursor
							.getColumnIndex("localPassword")));
					outlet.setRemotePassword(cursor.getString(cursor
							.getColumnIndex("remotePassword")));
					outlet.setName(cursor.getString(cursor.getColumnIndex("name")));
					outlet.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
					outlet.setHardwVersion(cursor.getString(cursor
							.getColumnIndex("hardwVersion")));
					outlet.setFirmwareVersion(cursor.getString(cursor
							.getColumnIndex("firmwareVersion")));
					outlet.setNetfirmwareVersion(cursor.getString(cursor
							.getColumnIndex("netfirmwareVersion")));
					outlet.setStaticServerPort(cursor.getInt(cursor
							.getColumnIndex("staticServerPort")));
					outlet.setStaticServerIP(cursor.getString(cursor
							.getColumnIndex("staticServerIP")));
					outlet.setDomainServerPort(cursor.getInt(cursor
							.getColumnIndex("domainServerPort")));
					outlet.setDomainName(cursor.getString(cursor
							.getColumnIndex("domainName")));
					outlet.setLocalStaticIP(cursor.getString(cursor
							.getColumnIndex("localStaticIP")));
					outlet.setLocalGateway(cursor.getString(cursor
							.getColumnIndex("localGateway")));
					outlet.setLocalNetMask(cursor.getString(cursor
							.getColumnIndex("localNetMask")));
					outlet.setDHCPmode(cursor.getInt(cursor.getColumnIndex("DHCPmode")));
					outlet.setDiscoverMode(cursor.getInt(cursor
							.getColumnIndex("discoverMode")));
					outlet.setTimeZoneSet(cursor.getInt(cursor
							.getColumnIndex("timeZoneSet")));
					outlet.setTimeZone(cursor.getInt(cursor.getColumnIndex("timeZone")));
					outlet.setCountdownType(cursor.getInt(cursor
							.getColumnIndex("countdownType")));
					outlet.setCommand(cursor.getInt(cursor.getColumnIndex("command")));
					outlet.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
					outlet.setModel(cursor.getString(cursor.getColumnIndex("model")));
					outlet.setUdpIp(cursor.getString(cursor.getColumnIndex("udpIp")));
					outlet.setUdpPort(cursor
							.getInt(cursor.getColumnIndex("udpPort")));
					outlet.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					outlet.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					outlet.setLightStatus(cursor.getInt(cursor
							.getColumnIndex("lightStatus")));
					outlet.setNewFlag(cursor.getInt(cursor.getColumnIndex("newFlag")));
					outlet.setUsername(username);
					outlet.setType(cursor.getString(cursor.getColumnIndex("type")));
					outlets.add(outlet);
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
			return outlets;
		}
	}

	/**
	 * 根据uid查询插座对象
	 * 
	 * @param uid
	 * @return
	 */
	public WifiDevices queryOutletByUid(String uid, String username) {
		// Returns null when no row matches. With duplicates, only the first row is used. This is
		// the only reader that also fills apStatus.
		synchronized (DBHelper.LOCK) {
			WifiDevices outlet = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery("select * from WifiDevices where uid = ? and username=?",
						new String[] { String.valueOf(uid), String.valueOf(username) });
				if (cursor.moveToFirst()) {
					// The object is created before any column is read, and the whole block sits
					// inside one try. A read that throws leaves outlet with only the fields set
					// before it, and that partly filled object is still returned.
					outlet = new WifiDevices();
					outlet.setuNo(cursor.getInt(cursor.getColumnIndex("uNo")));
					outlet.setVersionID(cursor.getString(cursor
							.getColumnIndex("versionID")));
					outlet.setUid(cursor.getString(cursor.getColumnIndex("uid")));
					outlet.setLocalPassword(cursor.getString(cursor
							.getColumnIndex("localPassword")));
					outlet.setRemotePassword(cursor.getString(cursor
							.getColumnIndex("remotePassword")));
					outlet.setName(cursor.getString(cursor.getColumnIndex("name")));
					outlet.setIcon(cursor.getInt(cursor.getColumnIndex("icon")));
					outlet.setHardwVersion(cursor.getString(cursor
							.getColumnIndex("hardwVersion")));
					outlet.setFirmwareVersion(cursor.getString(cursor
							.getColumnIndex("firmwareVersion")));
					outlet.setNetfirmwareVersion(cursor.getString(cursor
							.getColumnIndex("netfirmwareVersion")));
					outlet.setStaticServerPort(cursor.getInt(cursor
							.getColumnIndex("staticServerPort")));
					outlet.setStaticServerIP(cursor.getString(cursor
							.getColumnIndex("staticServerIP")));
					outlet.setDomainServerPort(cursor.getInt(cursor
							.getColumnIndex("domainServerPort")));
					outlet.setDomainName(cursor.getString(cursor
							.getColumnIndex("domainName")));
					outlet.setLocalStaticIP(cursor.getString(cursor
							.getColumnIndex("localStaticIP")));
					outlet.setLocalGateway(cursor.getString(cursor
							.getColumnIndex("localGateway")));
					outlet.setLocalNetMask(cursor.getString(cursor
							.getColumnIndex("localNetMask")));
					outlet.setDHCPmode(cursor.getInt(cursor.getColumnIndex("DHCPmode")));
					outlet.setDiscoverMode(cursor.getInt(cursor
							.getColumnIndex("discoverMode")));
					outlet.setTimeZoneSet(cursor.getInt(cursor
							.getColumnIndex("timeZoneSet")));
					outlet.setTimeZone(cursor.getInt(cursor.getColumnIndex("timeZone")));
					outlet.setCountdownType(cursor.getInt(cursor
							.getColumnIndex("countdownType")));
					outlet.setCommand(cursor.getInt(cursor.getColumnIndex("command")));
					outlet.setSecond(cursor.getInt(cursor.getColumnIndex("second")));
					outlet.setModel(cursor.getString(cursor.getColumnIndex("model")));
					outlet.setUdpIp(cursor.getString(cursor.getColumnIndex("udpIp")));
					outlet.setUdpPort(cursor
							.getInt(cursor.getColumnIndex("udpPort")));
					outlet.setTime(cursor.getLong(cursor.getColumnIndex("time")));
					outlet.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
					outlet.setLightStatus(cursor.getInt(cursor
							.getColumnIndex("lightStatus")));
					outlet.setApStatus(cursor.getInt(cursor.getColumnIndex("apStatus")));
					outlet.setUsername(username);
					outlet.setType(cursor.getString(cursor.getColumnIndex("type")));
					outlet.setNewFlag(cursor.getInt(cursor.getColumnIndex("newFlag")));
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
			return outlet;
		}
	}

	/**
	 * 根据uid查询插座型号
	 * 
	 * @param uid
	 * @return
	 */
	public String queryModelByUid(String uid, String username) {
		// Returns "" when no row matches or a read throws. The stored model is trimmed, so a value
		// saved as " A1" by the partial updOutlet comes back as "A1".
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			String model = "";
			try {
				db = helper.getReadableDatabase();
				cursor = db.rawQuery("select model from WifiDevices where uid = ? and username=?",
						new String[] { String.valueOf(uid), String.valueOf(username) });
				if (cursor.moveToFirst()) {
					model = cursor
							.getString(cursor.getColumnIndex("model")).trim();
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
			return model;
		}
	}

	/**
	 * 更新插座名称Name和图标icon
	 * 
	 * @param uid
	 * @param name
	 * @param icon
	 * @return
	 */
	public int updNameAndIcon(String uid, String name, int icon,
			String username) {
		// Changes name and icon together, guarded by the same row-count check as the other guarded
		// updates. icon is concatenated as a literal.
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			int flag = 1;
			try {
				db = helper.getWritableDatabase();
				cursor = db.rawQuery("select * from WifiDevices where uid = ? and username=?",
						new String[] { String.valueOf(uid), String.valueOf(username) });
				if (cursor.getCount() > 0) {
					String sql = "update WifiDevices set name = ?,icon = " + icon
							+ " where uid = ? and username=?";
					db.execSQL(sql, new Object[] { name, uid, username });
					flag = 0;
				}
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
			return flag;
		}
	}

	/**
	 * Removes the device from WifiDevices and its entry from wifiDevicesVersion in one
	 * transaction, so both deletes commit or neither does. It returns 1 on success and 0 on
	 * failure, the reverse of delOutletByUid.
	 */
	public int delWifiDevice(String uid, String username) {
		synchronized (DBHelper.LOCK) {
			int flag = 0;
			SQLiteDatabase db = null;
			try {
				// The inner try handles SQLException and ends the transaction. The outer try
				// catches any other exception, so this method never throws.
				try {
					db = helper.getWritableDatabase();
					db.beginTransaction();
					db.execSQL("delete from WifiDevices where uid = ? and username=? ",
							new Object[] { uid, username });
					db.execSQL("delete from wifiDevicesVersion where uid = ? and username=? ",
							new Object[] { uid, username });
					db.setTransactionSuccessful();
					// Set only after the transaction is marked successful. Any exception before
					// this point leaves 0.
					flag = 1;
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						db.endTransaction();
						db.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}
	}
	
	/**
	 * Runs one update against the ir_device table inside a transaction and returns nothing. The
	 * method is not called anywhere else in this class.
	 */
	public void test(){
		synchronized (DBHelper.LOCK) {
			SQLiteDatabase db = null;
			try {
				try {
					db = helper.getWritableDatabase();
					db.beginTransaction();
					db.execSQL("update ir_device set uuid=idAAA");
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					if (db != null) {
						// Because this runs in the finally block, the transaction is marked
						// successful even after a caught SQLException. Whatever the statement did
						// is therefore committed.
						db.setTransactionSuccessful();
						db.endTransaction();
						db.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
