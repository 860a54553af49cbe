/*
 * Opens log.db at schema version 1 in a directory taken from StoragePaths, and on first creation
 * makes the t_type table that holds one row per tag.
 */
package com.j.dblog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meltevan.preference.StoragePaths;

public class LogDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * The directory is read once, when the class loads.
	 */
	private static final String dbDirectory = StoragePaths.getGasketSubdir();

	public LogDatabaseHelper(Context context) {
		super(context, dbDirectory + "/log.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table t_type (name varchar(50),primary key ('name')" + ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
