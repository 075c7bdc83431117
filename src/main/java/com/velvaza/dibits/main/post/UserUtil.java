/*
 * Static helpers for the per-user recent-user table whose SQL comes from UserVO, in pages of 20
 * rows. Each method closes the database handle it is given in a finally block, so callers need a
 * new handle for every call. Failures are printed and reported as 0 or false.
 */
package com.velvaza.dibits.main.post;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class UserUtil
{
	/**
	 * Rounds up: 45 rows give 45/20 = 2 plus 1 for the remainder, so 3 pages; 40 rows give 2; an
	 * error gives 0.
	 */
	public static int queryRecentAtUsersCountPages(SQLiteDatabase db, int curUserID) {
		int ret = 0;
		try {
			String sql = UserVO.toQueryCountSql();
			Cursor cc = db.rawQuery(sql, new String[]{curUserID + ""});
			int count = 0;
			if (cc.moveToNext()) {
				count = cc.getInt(cc.getColumnIndex("_count"));
			}
			cc.close();
			ret = count / 20;
			if (count % 20 > 0) {
				++ret;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				db.close();
			} catch (Throwable e) {
			}
		}
		return ret;
	}
	
	/**
	 * Appends one page, newest first, starting at row page*20, so page 1 covers rows 20 to 39.
	 * Rows are gathered in a local list first, so userList stays unchanged if reading fails.
	 */
	public static Boolean queryRecentAtUsers(SQLiteDatabase db, ArrayList<UserVO> userList, int curUserID, int page) {
		Boolean ret = true;
		try {
			List<UserVO> list = new ArrayList<UserVO>();
			String sql = UserVO.toQuerySql();
			Cursor c = db.rawQuery(sql, new String[]{curUserID + "", page * 20 + ""});
			while (c.moveToNext()) {
				String userName = c.getString(c.getColumnIndex("username"));
				String photoURL = c.getString(c.getColumnIndex("photourl"));
				UserVO vo = new UserVO(userName, photoURL);
				list.add(vo);
			}
			c.close();
			userList.addAll(list);
		} catch (Throwable e) {
			e.printStackTrace();
			ret = false;
		} finally {
			try {
				db.close();
			} catch (Throwable e) {
			}
		}
		return ret;
	}
	
	/**
	 * Inserts only when this user has no row with this name yet; an existing row keeps its old
	 * photo URL.
	 */
	public static Boolean addRecentAtUsers(SQLiteDatabase db, int curUserID, String userName, String photoURL) {
		Boolean ret = true;
		try {
			String[] sql = UserVO.toAddSql();
			Cursor c = db.rawQuery(sql[0], new String[]{curUserID + "", userName});
			boolean isExist = false;
			while (c.moveToNext()) {
				isExist = true;
				break;
			}
			c.close();
			if (!isExist) {
				db.execSQL(sql[1], new String[]{curUserID + "", userName, photoURL});
			}
		} catch (Throwable e) {
			ret = false;
			e.printStackTrace();
		} finally {
			try {
				db.close();
			} catch (Throwable e) {
			}
		}
		return ret;
	}
}
