/*
 * Reads and writes rows of the t_inforeader table through the shared database helper, each row
 * linking an infoid to a flag and a type along with the time it was added. Lookups and deletes can
 * filter on flag, type or both, where -1 means that field is not filtered. getCount, isOver and
 * the no-argument delete together give a way to keep the table near a 1000-row cap by dropping the
 * oldest entries.
 */
package com.rennevan.soft.humanrun.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennevan.applib.entity.InfoReader;
import com.rennevan.applib.util.DateUtil;
import com.rennevan.soft.humanrun.db.DBHepler;

import java.util.ArrayList;
import java.util.List;

public class InfoReaderDao {

	private DBHepler dbHpler = null;

	public InfoReaderDao(Context context){
		dbHpler = DBHepler.getInstance(context);
	}

	/**
	 * Returns every row newest first, since id grows with each insert.
	 */
	public List<InfoReader> searchAll(){
		List<InfoReader> list = new ArrayList<InfoReader>();
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		Cursor cr = db.rawQuery("SELECT * FROM t_inforeader ORDER BY id DESC", null);
		while(cr.moveToNext()){
			InfoReader info = new InfoReader();
			info.setId(cr.getInt(cr.getColumnIndex("id")));
			info.setInfoid(cr.getInt(cr.getColumnIndex("infoid")));
			info.setFlag(cr.getInt(cr.getColumnIndex("flag")));
			info.setType(cr.getInt(cr.getColumnIndex("type")));
			info.setAddtime(cr.getString(cr.getColumnIndex("addtime")));
			list.add(info);
		}
		cr.close();
		return list;
	}

	/**
	 * Joins the matching infoids as #id# blocks, newest first; for flag 2, type -1 and rows with
	 * infoid 7 then 3 the result is "#7##3#", so a caller can test for "#7#". When both arguments
	 * are -1 no query runs and the empty string comes back.
	 */
	public String searchAll(int flag,int type){
		StringBuffer sb = new StringBuffer();
		String[] ps=null;
		String str=null;
		if((flag!=-1)&&(type==-1)){
			ps = new String[]{String.valueOf(flag)};
			str = "flag=?";
		}else if((type!=-1)&&(flag==-1)){
			ps = new String[]{String.valueOf(type)};
			str = "type=?";
		}else if((flag!=-1)&&(type!=-1)){
			ps = new String[]{String.valueOf(flag),String.valueOf(type)};
			str = "flag=? AND type=?";
		}
		if((ps==null)||(str==null)){
			return sb.toString();
		}
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		Cursor cr = db.rawQuery("SELECT * FROM t_inforeader WHERE "+str+" ORDER BY id DESC", ps);
		while(cr.moveToNext()){
			sb.append("#").append(cr.getInt(cr.getColumnIndex("infoid"))).append("#");
		}
		cr.close();
		return sb.toString();
	}

	/**
	 * True when at least one row has this infoid together with this flag.
	 */
	public boolean isExist(int infoid,int flag){
		int rs=-1;
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		Cursor cr = db.rawQuery("SELECT COUNT(*) FROM t_inforeader WHERE infoid=? AND flag=?", 
				new String[]{String.valueOf(infoid),String.valueOf(flag)});
		if(cr.moveToNext()){
			rs = cr.getInt(0);
		}
		cr.close();
		return (rs<=0)?false:true;
	}

	public int getCount(){
		int c = 0;
		Cursor cr = dbHpler.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM t_inforeader", null);
		if(cr.moveToNext()){
			c= cr.getInt(0);
		}
		cr.close();
		return c;
	}

	public boolean isOver(){
		return getCount()>1000;
	}

	/**
	 * addtime is always set to the current time here, not taken from info.
	 */
	public long add(InfoReader info){
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("flag", info.getFlag());
		values.put("infoid", info.getInfoid());
		values.put("type", info.getType());
		values.put("addtime", DateUtil.getNowDateLong());
		long rs = db.insert("t_inforeader", "flag", values);
		return rs;
	}

	public int delete(int id){
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		int rs = db.delete("t_inforeader", "id=?", new String[]{String.valueOf(id)});
		return rs;
	}

	/**
	 * Same -1 rules as searchAll(flag, type); with both -1 nothing is deleted and 0 is returned.
	 */
	public int delete(int flag,int type){
		int rs=0;
		String[] ps=null;
		String str=null;
		if((flag!=-1)&&(type==-1)){
			ps = new String[]{String.valueOf(flag)};
			str = "flag=?";
		}else if((type!=-1)&&(flag==-1)){
			ps = new String[]{String.valueOf(type)};
			str = "type=?";
		}else if((flag!=-1)&&(type!=-1)){
			ps = new String[]{String.valueOf(flag),String.valueOf(type)};
			str = "flag=? AND type=?";
		}
		if((ps==null)||(str==null)){
			return rs;
		}
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		rs = db.delete("t_inforeader", str, ps);
		return rs;
	}

	public int delete(int[] ids){
		int rs=0;
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		// One transaction covers the whole batch: if any delete throws, setTransactionSuccessful
		// is skipped and endTransaction rolls back every delete made in the loop.
		db.beginTransaction();
		try {
			for(int id:ids){
				rs += db.delete("t_inforeader", "id=?", new String[]{String.valueOf(id)});
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
		}finally{
			db.endTransaction();
		}
		return rs;
	}

	// removes the entries of the 100 oldest records
	public int delete(){
		// Matches on infoid rather than id, so any newer row sharing an infoid with one of the 100
		// oldest rows is removed too, and the returned count can pass 100.
		int rs = dbHpler.getWritableDatabase().delete("t_inforeader",
				" infoid IN(SELECT infoid FROM t_inforeader ORDER BY id LIMIT 0,100) ", null);
		return rs;
	}

}
