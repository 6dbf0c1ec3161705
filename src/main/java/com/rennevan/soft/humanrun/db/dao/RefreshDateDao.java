/*
 * Keeps one refresh timestamp per type and flag pair in the t_refreshdate table, inserting the
 * pair the first time and only updating its date afterwards. Dates are stored as text and parsed
 * back into a long when read.
 */
package com.rennevan.soft.humanrun.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.rennevan.applib.entity.RefreshDate;
import com.rennevan.soft.humanrun.db.DBHepler;

public class RefreshDateDao {

	private DBHepler dbHpler = null;

	public RefreshDateDao(Context context){
		dbHpler = DBHepler.getInstance(context);
	}

	public boolean isExist(String type,int flag){
		int rs=-1;
		rs = dbHpler.getCount("t_refreshdate", "type=? AND flag=?",
				new String[]{type,String.valueOf(flag)});
		return (rs>0)?true:false;
	}

	/**
	 * Returns the new row id after an insert, or the number of rows updated when the pair already
	 * exists.
	 */
	public long doData(RefreshDate refreshDate){
		long rs=-1;
		if(!isExist(refreshDate.getType(),refreshDate.getFlag())){
			ContentValues values = new ContentValues();
			values.put("flag", refreshDate.getFlag());
			values.put("type", refreshDate.getType());
			// The long date is stored as its decimal text, which searchById reads back with
			// Long.valueOf.
			values.put("date", refreshDate.getDate()+"");
			rs = dbHpler.add("t_refreshdate", values);
		}else{
			ContentValues values = new ContentValues();
			values.put("date", refreshDate.getDate()+"");
			rs = dbHpler.update("t_refreshdate", values, "flag=? AND type=?",
					new String[]{refreshDate.getFlag()+"",refreshDate.getType()+""});
		}
		return rs;
	}

	public int getCount(){
		return dbHpler.getCount("t_refreshdate", null, null);
	}

	public RefreshDate searchById(int flag,String type){
		RefreshDate data=null;
		// Returns null when no row matches; if several match, only the first row is read.
		Cursor cr = dbHpler.queryBySingle("t_refreshdate", "flag=? AND type=?", 
				new String[]{String.valueOf(flag),String.valueOf(type)});
		if(cr.moveToNext()){
			data = new RefreshDate();
			data.setId(cr.getInt(cr.getColumnIndex("id")));
			data.setFlag(cr.getInt(cr.getColumnIndex("flag")));
			data.setType(cr.getString(cr.getColumnIndex("type")));
			data.setDate(Long.valueOf(cr.getString(cr.getColumnIndex("date"))));
		}
		cr.close();
		return data;
	}

	public boolean isOver(){
		// True once the table holds more than 1000 rows.
		return getCount()>1000;
	}

	// removes the 100 oldest records
	public int delete(){
		int rs = dbHpler.delete("t_refreshdate", " id IN(SELECT id FROM t_refreshdate ORDER BY id LIMIT 0,100) ", null);
		return rs;
	}

}
