/*
 * Key-value settings kept in the table "woula", with its SQL text and static helpers. getKey and
 * saveOrUpdate close the database they are given; addKey, reached through toInitData, leaves it
 * open. Reads take the first row that matches the key.
 */
package com.velvaza.dibits.main.post;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

public class WoulaKV implements Serializable
{
	private static final long	serialVersionUID	= 987763645680637620L;
	
	public static final String TABLE_CREATE_SQL = "CREATE TABLE IF NOT EXISTS woula (" +
			"_id integer primary key autoincrement, " +
			"key varchar(50), " +
			"value varchar(50));";
	/**
	 * The flag is stored as "1" to show and "0" to hide; the JC constants equal these values.
	 */
	public static final String KEY_SHOW_HIDE_JC = "KEY_SHOW_HIDE_JC";
	
	public static final String VALUE_HIDE = "0";
	public static final String VALUE_HIDE_JC = VALUE_HIDE;
	public static final String VALUE_SHOW = "1";
	public static final String VALUE_SHOW_JC = VALUE_SHOW;
	
	private Integer _id;
	private String key;
	private String value;

	public Integer get_id() { return _id; }
	public void set_id(Integer _id) { this._id = _id; }

	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }

	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	
	public static String toSelectSql() {
		return "select value from woula where key=?";
	}
	
	public static String toUpdateSql() {
		return "update woula set value=? where key=?";
	}
	
	public static String toInsertSql() {
		return "insert into woula (key, value) values (?, ?)";
	}
	
	/**
	 * Seeds the flag with the show value only if the key is missing, and leaves the database open.
	 */
	public static void toInitData(SQLiteDatabase db) {
		try {
			addKey(db, KEY_SHOW_HIDE_JC, VALUE_SHOW_JC);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the key is absent or the query fails.
	 */
	public static String getKey(SQLiteDatabase db, String key) {
		String value = null;
		try {
			String sql = toSelectSql();
			Cursor cc = db.rawQuery(sql, new String[]{key});
			if (cc.moveToNext()) {
				value = cc.getString(cc.getColumnIndex("value"));
			}
			cc.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				db.close();
			} catch (Throwable e) {
			}
		}
		return value;
	}
	
	/**
	 * Returns false only when a statement throws; an existing key also counts as success.
	 */
	private static boolean addKey(SQLiteDatabase db, String key, String value) {
		boolean ret = true;
		try {
			String sql = toSelectSql();
			Cursor cc = db.rawQuery(sql, new String[]{key});
			boolean hasKey = false;
			while(cc.moveToNext()){
				hasKey = true;
				break;
			}
			cc.close();
			if (!hasKey) {
				sql = toInsertSql();
				db.execSQL(sql, new String[]{key, value});
			}
		} catch (Throwable e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Updates every row with this key, or inserts one if none exists; it returns true only when
	 * both statements finished.
	 */
	public static boolean saveOrUpdate(SQLiteDatabase db, String key, String value) {
		boolean ret = false;
		try {
			boolean hasKey = false;
			String sql = toSelectSql();
			Cursor cc = db.rawQuery(sql, new String[]{key});
			while(cc.moveToNext()){
				hasKey = true;
				break;
			}
			cc.close();
			if (hasKey) {
				sql = toUpdateSql();
				db.execSQL(sql, new String[]{value, key});
			} else {
				sql = toInsertSql();
				db.execSQL(sql, new String[]{key, value});
			}
			ret = true;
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
}
