/*
 * Creates the local SQLite file with its eight tables on first open, and hands every caller one
 * shared writable connection. Because the constructor is private, getInstance is the only way in.
 * It ties the cached connection to the application context.
 */
package com.valdenia.family.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：家庭、家庭成员和六类健康记录，所有 Model 共用一个连接。
 * 读数列按数值类型建表，MIN/MAX 按数值比较。
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "family.db";
	private static final int DB_VERSION = 1;
	/**
	 * Cached connection shared by all callers; the helper objects that open it are not kept.
	 */
	private static SQLiteDatabase db;
	private static Context appContext;

	private DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized SQLiteDatabase getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Opens a new connection when none exists, when the old one was closed, or when the
		// application context has changed.
		if (db == null || !db.isOpen() || app != appContext) {
			appContext = app;
			// getWritableDatabase creates the file and runs onCreate the first time, when
			// family.db does not exist yet.
			db = new DataBaseHelper(app).getWritableDatabase();
		}
		return db;
	}

	/**
	 * Runs only when the database file is first created, not on later opens.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE family (id TEXT, familyName TEXT, familyCode TEXT, status TEXT, userId TEXT, "
				+ "createDate TEXT, updateDate TEXT)");
		db.execSQL("CREATE TABLE familylist (familyId TEXT, userId TEXT, nickName TEXT, headImg TEXT, isOwner TEXT, "
				+ "createBy TEXT, status TEXT, userStatus TEXT, userList TEXT, height TEXT, birthday TEXT, gender INTEGER, "
				+ "createDate TEXT, updateDate TEXT)");
		// Each record table has an autoincrement _id, a user_id, a status integer, and create and
		// update date texts; family and familylist have no key column.
		db.execSQL("CREATE TABLE BloodPressures (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, highPressure INTEGER, "
				+ "lowPressure INTEGER, pulse INTEGER, condition TEXT, status INTEGER, create_date TEXT, update_date TEXT)");
		db.execSQL("CREATE TABLE BloodSugars (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, value REAL, "
				+ "condition TEXT, status INTEGER, create_date TEXT, update_date TEXT)");
		db.execSQL("CREATE TABLE Step (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, step INTEGER, "
				+ "status INTEGER, create_date TEXT, update_date TEXT)");
		db.execSQL("CREATE TABLE Weight (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, weight REAL, bmi REAL, "
				+ "body_fat REAL, status INTEGER, create_date TEXT, update_date TEXT)");
		db.execSQL("CREATE TABLE Mood (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, mood INTEGER, "
				+ "status INTEGER, create_date TEXT, update_date TEXT)");
		db.execSQL("CREATE TABLE Sleeps (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, startTime TEXT, "
				+ "wakeTime TEXT, quality TEXT, status INTEGER, create_date TEXT, update_date TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
