/*
 * SQLite helper for the local database, creating user_info and experience on first open; querySql
 * and execSql run whatever SQL text the caller builds.
 */
package com.ralrabex.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：保存登录账户(user_info)和首次启动标记(experience)
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ralrabex.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table user_info(_id integer primary key autoincrement,userId text,username text,password text,loginType text,imgUrl text,isLogin text,isSavePass text,imei text,isBound integer)");
		db.execSQL("create table experience(isFirst text)");
		// experience starts with exactly one row, whose isFirst is "0".
		db.execSQL("insert into experience(isFirst) values(?)", new Object[] { "0" });
	}

	/**
	 * DB_VERSION is 1, so this runs only if that constant is raised.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 查询
	public Cursor querySql(String sql) {
		// The caller owns the returned Cursor and must close it.
		return getReadableDatabase().rawQuery(sql, null);
	}

	// 增删改
	public void execSql(String sql) {
		getWritableDatabase().execSQL(sql);
	}
}
