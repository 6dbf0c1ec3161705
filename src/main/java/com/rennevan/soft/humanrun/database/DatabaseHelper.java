/*
 * Single shared SQLiteOpenHelper that owns the t_message table in the database named by DbConfig,
 * at schema version 3. onCreate builds the full current table for new installs, while onUpgrade
 * adds the columns from versions 2 and 3 so older databases reach the same shape.
 */
package com.rennevan.soft.humanrun.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库创建类
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;

	public DatabaseHelper(Context context) {
		// Raising this version makes Android call onUpgrade with the old number; a new column must
		// go into both onCreate and a new onUpgrade step.
		super(context, DbConfig.databaseName, null, 3);

	}

	/**
	 * The context from the first call is the one the shared helper keeps.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	@Override
	protected void finalize() throws Throwable {
		if (instance != null) {
			instance.close();
			instance = null;
		}
		super.finalize();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建数据表
		db.execSQL("CREATE TABLE t_message" + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "messageid VARCHAR(20)," + "userId VARCHAR(20)," + "type VARCHAR(20)," +
				"typeName VARCHAR(20)," + "content VARCHAR(1000)," +"title VARCHAR(500),"+ "ctime VARCHAR(20)," + "messageNo VARCHAR(20)," +
				"status VARCHAR(20)," + "statusName VARCHAR(20),"  +"orderid VARCHAR(20)," +
				"url VARCHAR(500),"+
				"taskId VARCHAR(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each step has its own check, so version 1 gets both columns in order and version 2 gets
		// only url.
		if(oldVersion < 2){
			db.execSQL("ALTER TABLE t_message ADD COLUMN title VARCHAR(500);");
		}

		if(oldVersion < 3){
			db.execSQL("ALTER TABLE t_message ADD COLUMN url VARCHAR(500);");
		}
	}
}
