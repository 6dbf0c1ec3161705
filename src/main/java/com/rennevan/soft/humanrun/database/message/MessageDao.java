/*
 * Persists Message entities in the t_message table and reads them back, using the DatabaseHelper
 * fetched once in the constructor. insertMessage writes thirteen Message fields as columns.
 * queryMessagesByUserId rebuilds one user's Messages with the highest id first and also sets
 * saveId from the table's own id column. deleteMessagesByUserId removes that user's rows. Each
 * method asks the helper for a writable database on every call.
 */
package com.rennevan.soft.humanrun.database.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rennevan.soft.humanrun.database.DatabaseHelper;
import com.rennevan.soft.humanrun.entity.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {

	private DatabaseHelper helper = null;

	public MessageDao(Context context) {
		helper = DatabaseHelper.getInstance(context);
	}

	public long insertMessage(Message message) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("messageid", message.getId());
		values.put("type", message.getType());
		values.put("typeName", message.getTypeName());
		values.put("content", message.getContent());
		values.put("ctime", message.getCtime());
		values.put("messageNo", message.getMessageNo());
		values.put("status", message.getStatus());
		values.put("statusName", message.getStatusName());
		values.put("taskId", message.getTaskId());
		values.put("userId", message.getUserId());

		values.put("orderid", message.getOrderId());
		values.put("title", message.getTitle());
		values.put("url", message.getUrl());
		// Returns the new row id, or -1 if the insert fails. The messageid nullColumnHack only
		// matters for empty values, which cannot happen here because every column is put.
		return db.insert("t_message", "messageid", values);
	}

	public List<Message> queryMessagesByUserId(String userId) {

		List<Message> messages = new ArrayList<Message>();
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "SELECT * FROM t_message WHERE userId=? ORDER BY id DESC";
		Cursor cursor = db.rawQuery(sql, new String[] { userId });

		while (cursor.moveToNext()) {

			Message message = new Message();
			// saveId is the table's row id, kept apart from the message id stored in the messageid
			// column.
			message.setSaveId(cursor.getInt(cursor.getColumnIndex("id")));
			message.setId(cursor.getString(cursor.getColumnIndex("messageid")));
			message.setMessageNo(cursor.getString(cursor.getColumnIndex("messageNo")));
			message.setType(cursor.getString(cursor.getColumnIndex("type")));
			message.setTypeName(cursor.getString(cursor.getColumnIndex("typeName")));
			message.setCtime(cursor.getString(cursor.getColumnIndex("ctime")));
			message.setStatus(cursor.getString(cursor.getColumnIndex("status")));
			message.setStatusName(cursor.getString(cursor.getColumnIndex("statusName")));
			message.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
			message.setContent(cursor.getString(cursor.getColumnIndex("content")));
			message.setUserId(cursor.getString(cursor.getColumnIndex("userId")));

			message.setOrderId(cursor.getString(cursor.getColumnIndex("orderid")));
			message.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			message.setUrl(cursor.getString(cursor.getColumnIndex("url")));

			messages.add(message);
		}
		cursor.close();
		return messages;
	}

	public int deleteMessagesByUserId(String userId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Returns how many rows were removed. A null userId becomes the text "null" through
		// String.valueOf, so it matches rows holding that text rather than rows whose userId is
		// SQL NULL.
		return db.delete("t_message", "userId=?", new String[] { String.valueOf(userId) });
	}
}
