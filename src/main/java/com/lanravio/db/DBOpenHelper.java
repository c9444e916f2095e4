/*
 * Wraps SQLite access for the fans_db database: onCreate builds the account, private_message,
 * sys_message and remind_message tables, and onUpgrade drops and rebuilds them. The insert, update
 * and delete helpers copy a String map into ContentValues and call the matching SQLiteDatabase
 * method on the writable database, while select runs raw SQL on the readable one. Callers such as
 * Configuration call close() after each operation.
 */
package com.lanravio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanravio.utils.XLog;

import java.util.Map;

public class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * every table and the data in it.
	 */
	private static final int version = 11;
	private static final String name = "fans_db";

	public DBOpenHelper(Context context) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer sql;
		sql = new StringBuffer();
		sql.append(" CREATE TABLE IF NOT EXISTS ").append("account");
		sql.append(" (");
		// Only account has an autoincrement integer key; the message tables below declare id as
		// varchar with no primary key.
		sql.append("   id INTEGER primary key autoincrement, ");
		sql.append("   uid varchar(100), ");
		sql.append("   username varchar(100), ");
		sql.append("   password varchar(100), ");
		sql.append("   usertype varchar(100), ");
		sql.append("   nickname varchar(100), ");
		sql.append("   gender varchar(100), ");
		sql.append("   avatar varchar(100), ");
		sql.append("   cu varchar(100), ");
		sql.append("   cs varchar(100), ");
		sql.append("   default_account INTEGER ");
		sql.append(" )");
		XLog.e("dbsetup", sql.toString());
		db.execSQL(sql.toString());

        sql = new StringBuffer();
        sql.append(" CREATE TABLE IF NOT EXISTS ").append("private_message");
        sql.append(" (");
        sql.append("   id varchar(100), ");
        sql.append("   login_id varchar(100), ");
        sql.append("   uid varchar(100), ");
        sql.append("   username varchar(100), ");
        sql.append("   message varchar(400), ");
        sql.append("   createtime long, ");
        sql.append("   avatar varchar(100), ");
        sql.append("   read int, ");
        sql.append("   msgid varchar(100) ");
        sql.append(" )");
        XLog.e("dbsetup", sql.toString());
        db.execSQL(sql.toString());
        
        sql = new StringBuffer();
        sql.append(" CREATE TABLE IF NOT EXISTS ").append("sys_message");
        sql.append(" (");
        sql.append("   id varchar(100), ");
        sql.append("   login_id varchar(100), ");
        sql.append("   message varchar(400), ");
        sql.append("   read int, ");
        sql.append("   username varchar(100), ");
        sql.append("   avatar varchar(100), ");
        sql.append("   createtime long ");
        sql.append(" )");
        XLog.e("dbsetup", sql.toString());
        db.execSQL(sql.toString());
        
        sql = new StringBuffer();
        sql.append(" CREATE TABLE IF NOT EXISTS ").append("remind_message");
        sql.append(" (");
        sql.append("   id varchar(100), ");
        sql.append("   uid varchar(400), ");
        sql.append("   bbs_fav int, ");
        sql.append("   bbs_mine int, ");
        sql.append("   gift int, ");
        sql.append("   chat int, ");
        sql.append("   sysmsg int ");
        sql.append(" )");
        XLog.e("dbsetup", sql.toString());
        db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.e("DBOpenHelper", "onUpgradeonUpgradeonUpgradeonUpgrade");
		// Dropping every table discards all stored accounts and messages before onCreate rebuilds
		// the empty tables.
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS account");
            db.execSQL("DROP TABLE IF EXISTS private_message");
            db.execSQL("DROP TABLE IF EXISTS sys_message");
            db.execSQL("DROP TABLE IF EXISTS remind_message");
			onCreate(db);
			onCreate(db);
		}
	}

	/**
	 * Every value is stored as a String; SQLite column affinity converts numeric text for INTEGER
	 * or int columns. Returns the new row id, or -1 if the insert fails.
	 */
	public long insert(Map<String, String> fields, String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		for (String name : fields.keySet()) {
			cv.put(name, fields.get(name));
		}
		return db.insert(tableName, null, cv);
	}

	public void delete(int id, String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		String where = "id = ?";
		String[] whereValue = { Integer.toString(id) };
		db.delete(tableName, where, whereValue);
	}

	public void deleteAll(String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(tableName, null, null);
	}

	/**
	 * Only the value is bound through the placeholder; field is concatenated into the WHERE text,
	 * so it must be a real column name.
	 */
	public void delete(String field, String value, String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		String where = field + " = ?";
		String[] whereValue = { value };
		db.delete(tableName, where, whereValue);
	}

	/**
	 * Returns the number of rows changed, which is 0 when no row has that id.
	 */
	public long update(int id, Map<String, String> fields, String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		for (String name : fields.keySet()) {
			cv.put(name, fields.get(name));
		}
		String where = "id = ?";
		String[] whereValue = { Integer.toString(id) };
		return db.update(tableName, cv, where, whereValue);
	}

	/**
	 * A null WHERE clause applies the values to every row of the table.
	 */
	public long update(Map<String, String> fields, String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		for (String name : fields.keySet()) {
			cv.put(name, fields.get(name));
		}
		return db.update(tableName, cv, null, null);
	}

	/**
	 * Same as the id form but matches field = value; for example, field "default_account" with
	 * value "0" updates each row whose flag is 0.
	 */
	public long update(String field, String value, Map<String, String> fields, String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		for (String name : fields.keySet()) {
			cv.put(name, fields.get(name));
		}
		String where = field + " = ?";
		String[] whereValue = { value };
		return db.update(tableName, cv, where, whereValue);
	}

	/**
	 * where is used as given, with its ? placeholders filled in order from whereValue.
	 */
	public long update(String where, String[] whereValue, Map<String, String> params, String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		for (String name : params.keySet()) {
			cv.put(name, params.get(name));
		}
		return db.update(tableName, cv, where, whereValue);
	}

	/**
	 * Returns null if rawQuery throws; the caller owns the returned cursor and must close it.
	 */
	public Cursor select(String sql) {
		Cursor cursor = null;
		SQLiteDatabase readableDatabase = getReadableDatabase();
		try {
			cursor = readableDatabase.rawQuery(sql, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}

	/**
	 * getWritableDatabase opens the database if it is closed, so this closes whatever connection
	 * is current; the next helper call reopens it.
	 */
	public void close() {
		if (getWritableDatabase() != null) {
			getWritableDatabase().close();
		}
	}
}
