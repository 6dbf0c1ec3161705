/*
 * Stores and reads pushed messages in the t_message table through the shared database helper.
 * Reads map each column back onto a Message object, and both listing and deleting are scoped by
 * userId.
 */
package com.rennevan.soft.humanrun.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennevan.soft.humanrun.db.DBHepler;
import com.rennevan.soft.humanrun.entity.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {

	private DBHepler dbHpler = null;

	public MessageDao(Context context){
		dbHpler = DBHepler.getInstance(context);
	}

	/**
	 * Newest first by the local autoincrement id; that id goes into saveId while the messageid
	 * column fills the entity's id.
	 */
	public List<Message> searchAll(String userid){
		List<Message> list = new ArrayList<Message>();
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		Cursor cr = db.rawQuery("SELECT * FROM t_message WHERE userId=? ORDER BY id DESC", new String[]{userid});
		while(cr.moveToNext()){
			Message info = new Message();
			info.setSaveId(cr.getInt(cr.getColumnIndex("id")));
			info.setId(cr.getString(cr.getColumnIndex("messageid")));
			info.setMessageNo(cr.getString(cr.getColumnIndex("messageNo")));
			info.setType(cr.getString(cr.getColumnIndex("type")));
			info.setTypeName(cr.getString(cr.getColumnIndex("typeName")));
			info.setCtime(cr.getString(cr.getColumnIndex("ctime")));
			info.setStatus(cr.getString(cr.getColumnIndex("status")));
			info.setStatusName(cr.getString(cr.getColumnIndex("statusName")));
			info.setTaskId(cr.getString(cr.getColumnIndex("taskId")));
			info.setContent(cr.getString(cr.getColumnIndex("content")));
			info.setUserId(cr.getString(cr.getColumnIndex("userId")));
			info.setOrderId(cr.getString(cr.getColumnIndex("orderid")));
			list.add(info);
		}
		cr.close();
		return list;
	}

	/**
	 * Counts rows for every user, not just one.
	 */
	public int getCount(){
		int c = 0;
		Cursor cr = dbHpler.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM t_message", null);
		if(cr.moveToNext()){
			c= cr.getInt(0);
		}
		cr.close();
		return c;
	}

	public long add(Message info){
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("messageid", info.getId());
		values.put("type", info.getType());
		values.put("typeName", info.getTypeName());
		values.put("content", info.getContent());
		values.put("ctime", info.getCtime());
		values.put("messageNo", info.getMessageNo());
		values.put("status", info.getStatus());
		values.put("statusName", info.getStatusName());
		values.put("taskId", info.getTaskId());
		values.put("userId", info.getUserId());
		values.put("orderid", info.getOrderId());
		// messageid is given as the null column hack for insert; the result is the new row id, or
		// -1 if the insert fails.
		return db.insert("t_message", "messageid", values);
	}

	public int delete(String userid){
		SQLiteDatabase db = dbHpler.getWritableDatabase();
		// Removes every stored message for that user and returns how many rows were deleted.
		return db.delete("t_message", "userId=?", new String[]{String.valueOf(userid)});
	}

}
