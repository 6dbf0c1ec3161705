/*
 * Opens the app's SQLite database through one shared helper and wraps the common insert, update,
 * delete, query and count calls so the DAO classes can work by table name and where clause. The
 * version 1 schema creates the t_message table. Each wrapper fetches the writable database per
 * call. Callers must close the cursors returned by the query methods.
 */
package com.rennevan.soft.humanrun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.rennevan.applib.log.Logger;
import com.rennevan.soft.humanrun.database.DbConfig;

public class DBHepler extends SQLiteOpenHelper {
	private final static String TAG = "DBHepler";
	/**
	 * Shared instance handed out by getInstance and cleared again in finalize.
	 */
	private static DBHepler dbHelper;

	public DBHepler(Context context){
		super(context, DbConfig.databaseName, null, 1);
	}

	/**
	 * Synchronized so two threads calling at once cannot each build a helper; the context from the
	 * first call is the one used, and later contexts are ignored.
	 */
	synchronized public static DBHepler getInstance(Context context){
		if(dbHelper==null){
			dbHelper = new DBHepler(context);
		}
		return dbHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE t_message(id INTEGER PRIMARY KEY AUTOINCREMENT,messageid VARCHAR(20),userId VARCHAR(20),type VARCHAR(20),typeName VARCHAR(20),content VARCHAR(500),ctime VARCHAR(20),messageNo VARCHAR(20),status VARCHAR(20),statusName VARCHAR(20),orderid VARCHAR(20),taskId VARCHAR(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Called only when the version passed to the constructor is higher than the one stored in
		// the database file.
		db.execSQL("DROP TABLE IF EXISTS t_message");
	}

	/**
	 * Returns false instead of throwing when SQLite rejects the statement, after logging the error
	 * message.
	 */
	public boolean executeSQl(String sql){
		boolean result = false;
		try{
			getWritableDatabase().execSQL(sql);
			result = true;
		}catch(SQLException e){
			Logger.log(TAG+"-executeSQl-SQLException-e>"+e.getMessage());
		}
		return result;
	}

	public int delete(String table,String whereClause, String[] whereArgs){
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}

	public long add(String table,ContentValues values){
		// A null or empty set of values returns -1 without touching the database, the same value
		// insert itself returns on failure.
		if((values!=null)&&(values.size()!=0)){
			return getWritableDatabase().insert(table, null, values);
		}
		return -1;
	}

	public int update(String table, ContentValues values, String where,
			String[] whereArgs) {
		return getWritableDatabase().update(table, values, where, whereArgs);
	}

	public Cursor query(String table,String[] columns, String selection,
			String[] selectionArgs, String orderBy) {
		return getWritableDatabase().query(table, columns, selection, selectionArgs, 
				null, null, orderBy);
	}

	public Cursor queryBySingle(String table,String[] columns, String selection,
			String[] selectionArgs) {
		return query(table,columns, selection, selectionArgs, null);
	}

	public Cursor queryBySingle(String table,String selection, String[] selectionArgs) {
		String sql = "SELECT * FROM "+table;
		if (!TextUtils.isEmpty(selection)) {
			sql += " WHERE " + selection;
		}
		// Each ? in selection is bound in order from selectionArgs; for table "t_message" and
		// selection "userId=?" the text becomes SELECT * FROM t_message WHERE userId=?.
		return getWritableDatabase().rawQuery(sql, selectionArgs);
	}

	public Cursor queryBySingle(String sql, String[] selectionArgs) {
		return getWritableDatabase().rawQuery(sql, selectionArgs);
	}

	/**
	 * Reads the first column of the first row, so sql should select a single count; an empty
	 * result gives -1.
	 */
	public int getCount(String sql, String[] selectionArgs) {
		int c = -1;
		Cursor cr = getWritableDatabase().rawQuery(sql, selectionArgs);
		if(cr.moveToNext()){
			c = cr.getInt(0);
		}
		cr.close();
		return c;
	}

	public int getCount(String table,String selection, String[] selectionArgs) {
		// With a null or empty selection no WHERE is added and every row of the table is counted.
		String sql = "SELECT COUNT(*) FROM "+table;
		if (!TextUtils.isEmpty(selection)) {
			sql += " WHERE " + selection;
		}
		return getCount(sql, selectionArgs);
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the shared database and clears the static reference, so a later getInstance
		// builds a fresh helper.
		if(null!=dbHelper){
			dbHelper.close();
			dbHelper = null;
		}
		super.finalize();
	}
}
