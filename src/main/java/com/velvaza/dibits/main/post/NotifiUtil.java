/*
 * Reads and writes one per-user show flag in the notifi table, using the statements from
 * NotifiVO.toSql. Both methods close the database they are given in finally, so each call needs a
 * newly opened one.
 */
package com.velvaza.dibits.main.post;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class NotifiUtil {

	/**
	 * Selects first to choose update or insert, since the schema puts no unique key on the user
	 * column; returns false if any step throws.
	 */
	public static Boolean updateUsersNotifi(SQLiteDatabase sqliteadbase, int curUserID, String willShow) {
		Boolean isOK = true;
		try {
			String sql[] = NotifiVO.toSql();
			Cursor cursor = sqliteadbase.rawQuery(sql[0], new String[] { curUserID + "" });
			boolean isExist = false;
			if (cursor.moveToNext()) {
				isExist = true;
			}
			cursor.close();

			if (isExist) {
				sqliteadbase.execSQL(sql[1], new String[] { willShow, curUserID + "" });
			} else {
				sqliteadbase.execSQL(sql[2], new String[] { willShow, curUserID + "" });
			}
		} catch (Throwable e) {
			isOK = false;
			e.printStackTrace();
		} finally {
			try {
				sqliteadbase.close();
			} catch (Throwable e1) {
			}
		}
		return isOK;
	}
	
	public static String queryUserNitifiShow(SQLiteDatabase sqliteadbase, int curUserID) {
		// Defaults to show, which is returned when the user has no row or the query fails.
		String whillshow = NotifiVO.NOTIFI_WINDOW_SHOW;
		try {
			String sql = NotifiVO.toSql()[0];
			Cursor cursor = sqliteadbase.rawQuery(sql, new String[] { curUserID + "" });
			if (cursor.moveToNext()) {
				whillshow = cursor.getString(cursor.getColumnIndex("whillshow"));
			}
			cursor.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {

			try {
				sqliteadbase.close();
			} catch (Throwable e2) {
			}
		}
		return whillshow;
	}
}
