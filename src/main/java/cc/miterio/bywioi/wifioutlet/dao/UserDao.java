/*
 * Reads and writes rows of the "userinformation" SQLite table and turns each row into a User
 * through userconvertToModel. Every public method holds DBHelper.LOCK while it works. Because Java
 * monitors are reentrant, insertOrUpdate can call queryAllUsers and updateByU_id while already
 * holding the lock. Rows are identified by u_id: lookups, the delete and all partial updates
 * filter on "u_id = ?". Failures are caught and reported through the return value (-1, 0, null or
 * an empty list), and the database object is never closed here.
 */
package cc.miterio.bywioi.wifioutlet.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cc.miterio.bywioi.db.DBHelper;
import cc.miterio.bywioi.wifioutlet.bo.User;

import java.util.ArrayList;
import java.util.List;

public class UserDao {
	/**
	 * All queries use this table name, except selectbyu_id and selectgreatepwbyU_id, which spell
	 * "userinformation" inside their SQL; a rename must touch those too.
	 */
	public static final String USERINFORMATION_TABLE_NAME = "userinformation";
	private DBHelper helper;

	public UserDao(Context context) {
		// Gets the helper through DBHelper.getInstance, whereas WifiDevicesVersionDao builds a new
		// DBHelper per DAO.
		helper = DBHelper.getInstance(context);
	}

	/**
	 * 
	 * @param usr 用户对象
	 * @return 新插入行的id，失败时为-1
	 */
	public long insert(User usr) {
		synchronized (DBHelper.LOCK) {
			long id = -1;
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				if (db != null) {
					ContentValues initialValues = new ContentValues();
					// Null strings are stored as "" rather than NULL; queryAllLoginNameUsers
					// excludes both NULL and '' login names, so either form means "no login name".
					String loginname = usr.getLoginname() == null ? "": usr.getLoginname();
					initialValues.put("loginname", loginname);
					String password = usr.getPassword() == null ? "": usr.getPassword();
					initialValues.put("password", password);
					String phonenumber = usr.getPhonenumber() == null ? "": usr.getPhonenumber();
					initialValues.put("phomenumber", phonenumber);
					String isgesturespd = usr.getIsgesturespd() == null ? "": usr.getIsgesturespd();
					initialValues.put("isgesturepd", isgesturespd);
					String gesturepassword = usr.getGesturepassword() == null ? "": usr.getGesturepassword();
					initialValues.put("gesturepassword", gesturepassword);
					String birthday = usr.getBirthday() == null ? "": usr.getBirthday();
					initialValues.put("birthday", birthday);
					// sex is the one field with no null substitution; it is stored as getSex
					// returns it.
					initialValues.put("sex", usr.getSex());
					String datetime = usr.getDatetime() == null ? "": usr.getDatetime();
					initialValues.put("datetime", datetime);
					String u_id= usr.getU_id() == null ? "": usr.getU_id();
					initialValues.put("u_id", u_id);
					String uOtherName= usr.getuOtherName()== null ? "": usr.getuOtherName();
					initialValues.put("uOtherName", uOtherName);
						// SQLiteDatabase.insert returns the new rowid, or -1 if the insert fails;
						// an exception also leaves id at -1.
						id = db.insert(USERINFORMATION_TABLE_NAME, null,initialValues);
				}
			} catch (Exception e) {
			}
			return id;
		}
	}

	public long insertOrUpdate(User userinfor) {
		synchronized (DBHelper.LOCK) {
			long id = -1;
			// Existence is decided by loading every row and comparing u_id in memory, so the cost
			// grows with the table size.
			List<User> outletList = queryAllUsers();
			boolean isUpdate = false;
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				for (User outlet2 : outletList) {
					// getU_id on the argument must not be null; a null throws inside the try, is
					// printed and the method returns -1.
					if (userinfor.getU_id().equals(outlet2. getU_id())) {
						isUpdate = true;
						break;
					}
				}
				if (isUpdate) {
					// In this branch the result is an affected-row count from updateByU_id (e.g.
					// 1), not a rowid as in the insert branch, so callers can't treat the two
					// alike.
					id = updateByU_id(userinfor);
				} else {
					if (db != null) {
						ContentValues initialValues = new ContentValues();
						// Unlike insert, null fields are put as-is, so the new row gets NULL
						// columns rather than "".
						initialValues.put("loginname", userinfor.getLoginname());
						initialValues.put("password", userinfor.getPassword());
						initialValues.put("phomenumber", userinfor.getPhonenumber());
						initialValues.put("isgesturepd", userinfor.getIsgesturespd());
						initialValues.put("gesturepassword", userinfor.getGesturepassword());
						initialValues.put("birthday", userinfor.getBirthday());
						initialValues.put("sex", userinfor.getSex());
						initialValues.put("datetime", userinfor.getDatetime());
						initialValues.put("u_id", userinfor.getU_id());
						initialValues.put("uOtherName", userinfor.getuOtherName());
						id = db.insert(USERINFORMATION_TABLE_NAME, null,
								initialValues);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return id;
		}
	}
	/**
	 * 查询所有账号是通过账号登录的用户信息
	 * **/
	public List<User> queryAllLoginNameUsers() {
		synchronized (DBHelper.LOCK) {
			List<User> userinfors = new ArrayList<User>();
			Cursor cursor = null;
			try {
				// Selects only rows whose loginname is neither NULL nor empty text.
				String sql = new String("select * from "
						+ USERINFORMATION_TABLE_NAME
						+ " where loginname is not null and loginname <>'' ");
				SQLiteDatabase db = helper.getWritableDatabase();
				// The SQL has no placeholders, so an empty argument array is passed.
				cursor = db.rawQuery(sql, new String[]{});
				while (cursor.moveToNext()) {
					User userinfor = userconvertToModel(cursor);
					userinfors.add(userinfor);
				}
				if (null != cursor) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (null != cursor) {
					cursor.close();
				}
			} finally {
				// The finally block closes the cursor on every path, including when an exception
				// is thrown.
				if (null != cursor) {
					cursor.close();
				}
			}
			// Empty when no row matches or when the query fails.
			return userinfors;
		}
	}

	public List<User> queryAllUsers() {
		synchronized (DBHelper.LOCK) {
			List<User> userinfors = new ArrayList<User>();
			Cursor cursor = null;
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				// All-null arguments read every column of every row with no filter and no
				// ordering.
				cursor = db.query(USERINFORMATION_TABLE_NAME, null, null,
						null, null, null, null);
				while (cursor.moveToNext()) {
					User userinfor = userconvertToModel(cursor);
					userinfors.add(userinfor);
				}
				if (null != cursor) {
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (null != cursor) {
					cursor.close();
				}
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			return userinfors;
		}
	}

	/**
	 * 根据用户id查询用户
	 * @param u_id 用户id 
	 **/
	public User selectbyu_id(String u_id){
		synchronized (DBHelper.LOCK) {
			User outlet=null;
			Cursor cursor = null;
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				// Only the first matching row is mapped; the result is null when nothing matches
				// or when any exception is thrown, which is swallowed.
				cursor = db.rawQuery("select * from userinformation where u_id = ? ",new String[]{u_id});
				if (cursor.moveToFirst()) {
					outlet=userconvertToModel(cursor) ;
				}
			} catch (Exception e) {
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			return outlet;
		}
	}
	
	/**
	 * 根据用户id查询用户的手势密码
	 * @param u_id 用户id 
	 **/
	public String selectgreatepwbyU_id(String u_id){
		synchronized (DBHelper.LOCK) {
			String gesturepassword=null;
			Cursor cursor = null;
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				cursor = db.rawQuery("select gesturepassword from userinformation where u_id = ? ",new String[]{u_id});
				if (cursor.moveToFirst()) {
					// Null both when no row has this u_id and when the row's gesturepassword
					// column is NULL.
					gesturepassword=cursor.getString(cursor.getColumnIndex("gesturepassword"));
				}
			} catch (Exception e) {
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			return gesturepassword;
		}
	}
	
	public int delUserByU_id(String u_id) {
		synchronized (DBHelper.LOCK) {
			int res = 0;
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				// execSQL reports no affected count, so a result of 1 only means the statement
				// ran, even if no row had this u_id.
				db.execSQL("delete from " + USERINFORMATION_TABLE_NAME+ " where u_id = ?",
						new Object[] { u_id });
				res = 1;
			} catch (SQLException e) {
				res = 0;
				e.printStackTrace();
			}

			return res;
		}
	}

	/**
	 * Maps the cursor's current row by column name, so the cursor must contain all ten columns;
	 * both queries here use "select *". A null cursor yields a null User.
	 */
	private User userconvertToModel(Cursor cursor) {
		synchronized (DBHelper.LOCK) {
			User model = null;
			if (null != cursor) {
				model = new User();
				model.setLoginname(cursor.getString(cursor.getColumnIndex("loginname")));
				model.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				model.setPhonenumber(cursor.getString(cursor.getColumnIndex("phomenumber")));
				model.setIsgesturespd(cursor.getString(cursor.getColumnIndex("isgesturepd")));
				model.setGesturepassword(cursor.getString(cursor.getColumnIndex("gesturepassword")));
				model.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
				model.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				model.setDatetime(cursor.getString(cursor.getColumnIndex("datetime")));
				model.setU_id(cursor.getString(cursor.getColumnIndex("u_id")));
				model.setuOtherName(cursor.getString(cursor.getColumnIndex("uOtherName")));
			}
			return model;
		}
	}

	/**
	 * 根据用户id修改该用户的其他信息
	 * @param user 用户对象
	 * @return 受影响的行数
	 */
	public long updateByU_id(User user) {
		synchronized (DBHelper.LOCK) {
			// Writes eight columns; u_id is the match key and uOtherName is left unchanged. Use
			// updateuOtherNameByU_id or updateloginnameAndpasswordByU_id to change that name.
			ContentValues initialValues = new ContentValues();
			initialValues.put("loginname", user.getLoginname());
			initialValues.put("password", user.getPassword());
			initialValues.put("phomenumber", user.getPhonenumber());
			initialValues.put("isgesturepd", user.getIsgesturespd());
			initialValues.put("gesturepassword", user.getGesturepassword());
			initialValues.put("birthday", user.getBirthday());
			initialValues.put("sex", user.getSex());
			initialValues.put("datetime", user.getDatetime());

			int res = 0;
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				// String.valueOf turns a null u_id into the text "null", which only matches a row
				// whose u_id is literally "null".
				res=db.update(USERINFORMATION_TABLE_NAME, initialValues, "u_id = ?", new String[] { String.valueOf(user.getU_id()) });

			} catch (SQLException e) {
				res = 0;
				e.printStackTrace();
			}
			// Number of rows changed; 0 when no row has this u_id or on SQLException.
			return res;
		}
	}

	/**
	 * 根据用户id修改用户的登录名、用户密码和其他昵称
	 * @return 受影响的行数
	 */
	public long updateloginnameAndpasswordByU_id(String loginname,String password,String uOtherName,String u_id) {
		synchronized (DBHelper.LOCK) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("loginname", loginname);
			initialValues.put("password", password);
			// Only these three columns change; the other columns of the row are kept.
			initialValues.put("uOtherName", uOtherName);
			int res = 0;
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				res=db.update(USERINFORMATION_TABLE_NAME, initialValues, "u_id = ?", new String[] { String.valueOf(u_id) });

			} catch (SQLException e) {
				res = 0;
				e.printStackTrace();
			}
			return res;
		}
	}
	
	/**
	 * 修改用户的其他昵称
	 * @param uOtherName 用户其他昵称
	 * @param u_id 用户id
	 * */
	public long updateuOtherNameByU_id(String uOtherName,String u_id) {
		synchronized (DBHelper.LOCK) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("uOtherName", uOtherName);
			int res = 0;
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				// Returns the affected-row count, so 0 tells the caller no row had this u_id.
				res=db.update(USERINFORMATION_TABLE_NAME, initialValues, "u_id = ?", new String[] { String.valueOf(u_id) });

			} catch (SQLException e) {
				res = 0;
				e.printStackTrace();
			}
			return res;
		}
	}
	/**
	 * 根据用户的id修改用户的登录密码
	 * @param u_id 
	 * @param password
	 */
	public long updatepasswordByU_id(String u_id,String password) {
		synchronized (DBHelper.LOCK) {
			ContentValues initialValues = new ContentValues();
			// Parameter order is (u_id, password), the reverse of
			// updateloginnameAndpasswordByU_id's order.
			initialValues.put("password", password);
			int res = 0;
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				res=db.update(USERINFORMATION_TABLE_NAME, initialValues, "u_id = ?", new String[] { String.valueOf(u_id) });

			} catch (SQLException e) {
				res = 0;

				e.printStackTrace();
			}
			return res;
		}
	}

	/**
	 * 根据用户id修改是否启用手势密码
	 * @param u_id 用户id
	 */
	public long updateisgesturepdByU_id(String u_id,String isgesturepd) {
			
		synchronized (DBHelper.LOCK) {
			ContentValues initialValues = new ContentValues();
			// The flag is stored as the string given; no format is checked here.
			initialValues.put("isgesturepd", isgesturepd);
			int res = 0;
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				res=db.update(USERINFORMATION_TABLE_NAME, initialValues, "u_id = ?", new String[] { String.valueOf(u_id) });

			} catch (SQLException e) {
				res = 0;

				e.printStackTrace();
			}
			return res;
		}
	}
	
	/**
	 * 修改用户的手势密码
	 * @param u_id 用户id
	 * @param gesturepdpw 更改的手势密码
	 * */
	public long updategesturepdpwByU_id(String u_id,String gesturepdpw) {
		synchronized (DBHelper.LOCK) {
			ContentValues initialValues = new ContentValues();
			// This is the column that selectgreatepwbyU_id reads back.
			initialValues.put("gesturepassword", gesturepdpw);
			int res = 0;
			try {
				SQLiteDatabase db = helper.getWritableDatabase();
				res=db.update(USERINFORMATION_TABLE_NAME, initialValues, "u_id = ?", new String[] { String.valueOf(u_id) });
			} catch (SQLException e) {
				res = 0;
				e.printStackTrace();
			}
			return res;
		}
	}

}
