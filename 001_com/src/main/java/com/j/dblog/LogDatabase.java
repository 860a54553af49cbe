/*
 * Keeps log rows in SQLite with one table per day, named t_ plus the yyyy_MM_dd date. The
 * constructor opens the database through LogDatabaseHelper, makes sure today's table exists, and
 * drops tables dated before the day three days ago. Each day table gets an insert trigger that
 * copies every new tag into t_type, so t_type gathers the distinct tags. insertLog stamps rows
 * with the current time into the table chosen at construction, and queryLogs reads rows from that
 * same table.
 */
package com.j.dblog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LogDatabase {
	private LogDatabaseHelper helper;
	private SQLiteDatabase database;

	public LogDatabase(Context context) {
		helper = new LogDatabaseHelper(context);
		database = helper.getReadableDatabase();
		// The table name is fixed once here, so an instance that outlives the day keeps writing
		// into the table of the day it was built.
		tableName = "t_" + currentDate();
		createTableIfAbsent(tableName);
		dropOldTables();
	}

	private void createTableIfAbsent(String tableName) {
		Cursor cursor = null;
		try {
			cursor = database.query("sqlite_master", null, "type=? AND name=?", new String[] { "table", tableName },
					null, null, null);
			// Only when sqlite_master has no table of this name are the table and its trigger
			// created, so each table gets exactly one trigger.
			if (cursor.getCount() <= 0) {
				database.execSQL("create table " + tableName
						+ " (_id integer  auto_increment, time long not null , level integer not null,"
						+ "tag varchar(50) not null ,message varchar(50),primary key ('_id')" + ");");
				createTrigger(tableName);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 删除三天前的日志表
	 */
	private void dropOldTables() {
		String[] tables = new String[0];
		Cursor cursor = null;
		try {
			cursor = database.query("sqlite_master", new String[] { "name" }, "type=?", new String[] { "table" }, null,
					null, null);
			tables = new String[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				tables[i] = cursor.getString(0);
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Underscores are dropped from the tag of the day three days ago and all non-digits from
		// table names. t_type then yields "", which fails to parse and is skipped. Tables numbered
		// below that day are dropped along with their trigger.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -3);
		int current = Integer.parseInt(dateFormat.format(day.getTime()).replace("_", ""));
		for (String tableName : tables) {
			// A name such as t_yyyy_MM_dd keeps only its digits, giving a yyyyMMdd number that
			// compares in date order with current.
			String tableNuber = tableName.replaceAll("[\\D]", "");
			try {
				if (Integer.parseInt(tableNuber) < current) {
					database.execSQL("drop table if exists " + tableName);
					// The trigger is dropped by the same table-name-plus-_type rule that
					// createTrigger uses to name it.
					database.execSQL("drop trigger if exists " + tableName + "_type");
				}
			} catch (NumberFormatException ne) {
				continue;
			}
		}
	}

	/**
	 * 每次插入新值,查询日志类型表中是否存在
	 *
	 * 不存在则插入一行记录进去
	 */
	private void createTrigger(String logTableName) {
		String triggerName = logTableName + "_type";
		// Because name is the primary key of t_type, INSERT OR IGNORE adds a tag only the first
		// time it is seen.
		database.execSQL("CREATE TRIGGER " + triggerName + " AFTER INSERT ON " + logTableName
				+ " BEGIN INSERT OR IGNORE INTO t_type (name) VALUES (new.tag); END;");
	}

	/**
	 * Shared by currentDate and dropOldTables, so table names and the age check use the same
	 * yyyy_MM_dd pattern.
	 */
	final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.CHINA);
	private String tableName;

	public static String currentDate() {
		return dateFormat.format(new Date(System.currentTimeMillis()));
	}

	/**
	 *
	 * @param minutes:过滤多长时间前的日志
	 * @param level:日志级别
	 * @param tag:过滤标签值
	 */
	public Cursor queryLogs(int minutes, int level, String tag) {
		// The cutoff is now minus the given minutes in milliseconds, so 5 minutes gives now minus
		// 300000; rows must also match level and tag exactly.
		String currentTime = "" + (System.currentTimeMillis() - minutes * 60 * 1000);
		return database.query(tableName, null, "time>? and level=? and tag=?",
				new String[] { currentTime, "" + level, tag }, null, null, null);
	}

	public void close() {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * The time column is always the current epoch milliseconds.
	 */
	public void insertLog(int level, String tag, String message) {
		ContentValues values = new ContentValues();
		values.put("level", level);
		values.put("time", System.currentTimeMillis());
		values.put("tag", tag);
		values.put("message", message);
		try {
			// If the database cannot be opened, the exception is logged and the method returns
			// without writing this row.
			database.insert(tableName, null, values);
		} catch (SQLiteCantOpenDatabaseException e) {
			Log.i("log", "数据库打开失败,重新插入");
		}
	}

}
