/*
 * Opens the local woula.db SQLite database at schema version 3. On first creation and on any
 * upgrade it creates three tables and then calls WoulaKV.toInitData.
 */
package com.velvaza.dibits.main.post;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final int version = 3;
	private static final String name = "woula.db";
	
	public DatabaseHelper(Context context) {
		super(context, name, null, version);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.initDB(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading reuses the creation path. CREATE TABLE IF NOT EXISTS keeps existing tables and
		// their rows, so a changed column list would not reach an old database.
		this.initDB(db);
	}

	private void initDB(SQLiteDatabase db) {
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS at_user_recent (_id integer primary key autoincrement, cur_user_id varchar(50), username varchar(150), photourl varchar(250));");
			db.execSQL("CREATE TABLE IF NOT EXISTS notifi (_id integer primary key autoincrement, cur_user_id varchar(50), whillshow varchar(10));");
			db.execSQL("CREATE TABLE IF NOT EXISTS woula (_id integer primary key autoincrement, key varchar(50), value varchar(50));");
			WoulaKV.toInitData(db);
		}catch(Throwable e) {
			// A failing statement is only printed, so the database still opens with whatever was
			// created before the failure.
			e.printStackTrace();
		}
	}

}
