/*
 * Lists, marks, deletes and bulk-reads user messages through get requests, each parsed with a Gson
 * TypeToken into a Result. Only the list call is tagged and paged. The three change calls take an
 * id or nothing and expect a string payload.
 */
package com.rennevan.soft.humanrun.data;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.ListPageInfo;
import com.rennevan.soft.humanrun.entity.Message;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class MessageData {
	/**
	 * 获取消息列表
	 * @param currentPage
	 * @param pageSize
	 * @param messageStatus
	 * @param callback
	 * @param tag
	 */
	public static void getMessageList(int currentPage,int pageSize,String messageStatus,final OkHttpCallback<Result<ListPageInfo<Message>>> callback,String tag) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("currentPage", currentPage+"");
		params.put("pageSize", pageSize+"");
		// With a null or empty messageStatus the key is omitted, so no status is sent.
		if(!TextUtils.isEmpty(messageStatus)){
			params.put("messageStatus", messageStatus);
		}
		
		final Type type = new TypeToken<Result<ListPageInfo<Message>>>() {}.getType();
		OkHttpUtils.getWithParamsAndTag(ApiUrls.messageListUrl, params, callback,type,tag);
	}
	
	/**
	 * 更新消息状态
	 * @param id
	 * @param callback
	 */
	public static void updateStatus(String id,final OkHttpCallback<Result<String>> callback) {
		final Map<String, Object> params = new HashMap<String, Object>();
		// The id alone selects the message, and no new status value is sent with it.
		params.put("id", id);
		
		final Type type = new TypeToken<Result<String>>() {}.getType();
		OkHttpUtils.getWithParams(ApiUrls.saveMessageUrl, params, callback,type);
	}
	
	/**
	 * 删除消息
	 * @param id
	 * @param callback
	 */
	public static void delmessage(String id,final OkHttpCallback<Result<String>> callback) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		
		final Type type = new TypeToken<Result<String>>() {}.getType();
		// Deletion goes through getWithParams with the id, the same way updateStatus does.
		OkHttpUtils.getWithParams(ApiUrls.delMessageUrl, params, callback,type);
	}
	
	/**
	 * 读取所有消息
	 * @param callback
	 */
	public static void readallmessage(final OkHttpCallback<Result<String>> callback) {
		final Type type = new TypeToken<Result<String>>() {}.getType();
		// No parameters are sent, and params is null as in the other parameterless calls.
		OkHttpUtils.getWithParams(ApiUrls.readAllMessageUrl, null, callback,type);
	}
}
