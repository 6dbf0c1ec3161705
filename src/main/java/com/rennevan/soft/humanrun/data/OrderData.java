/*
 * Fetches the user's order lists and order details and creates or cancels orders by id, all
 * through OkHttpUtils get calls with Gson TypeTokens. getOrderInfoList picks its address from
 * flag, and only the two reads carry a tag.
 */
package com.rennevan.soft.humanrun.data;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.ListPageInfo;
import com.rennevan.soft.humanrun.entity.OrderInfo;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 订单任务相关
 * 
 */
public class OrderData {
	
	/**
	 * 获取订单列表
	 * @param flag	1表示获取我的在途任务，2表示获取我的已完成、取消、已失败的任务
	 * @param currentPage
	 * @param pageSize
	 * @param workTypeId	工种ID，传空或Null获取全部工种
	 * @param callback
	 * @param tag
	 */
	public static void getOrderInfoList(int flag,int currentPage,int pageSize,String workTypeId,final OkHttpCallback<Result<ListPageInfo<OrderInfo>>> callback,String tag) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("currentPage", currentPage+"");
		params.put("pageSize", pageSize+"");
		
		// A null or empty workTypeId leaves the key out, which the javadoc says returns all work
		// types.
		if(!TextUtils.isEmpty(workTypeId)){
			params.put("workTypeId", workTypeId);
		}
		
		final Type type = new TypeToken<Result<ListPageInfo<OrderInfo>>>() {}.getType();
		// Starts empty, so any flag other than 1 or 2 leaves it empty.
		String url = "";
		if(flag == 1){
			url = ApiUrls.myTaskListUrl;
		} else if(flag == 2){
			url = ApiUrls.myHistoryTaskListUrl;
		}
		// For such a flag, for example 3, no request is made and the callback is never invoked, so
		// the caller gets no response at all.
		if(!TextUtils.isEmpty(url)){
			OkHttpUtils.getWithParamsAndTag(url, params, callback,type,tag);
		}
	}
	
	/**
	 * 获取订单详情信息
	 * @param oid	订单ID
	 * @param callback
	 * @param tag
	 */
	public static void getMyTaskInfo(String oid,final OkHttpCallback<Result<OrderInfo>> callback,String tag) {
		final Map<String, Object> params = new HashMap<String, Object>();
		// Sent as "oid", while createOrder uses "tid" because it takes a task id, not an order id.
		params.put("oid", oid);
		
		final Type type = new TypeToken<Result<OrderInfo>>() {}.getType();
		OkHttpUtils.getWithParamsAndTag(ApiUrls.myTaskInfoUrl, params, callback,type,tag);
	}
	
	/**
	 * 创建订单
	 * @param tid	任务ID
	 */
	public static void createOrder(String tid,final OkHttpCallback<Result<Object>> callback) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("tid", tid);
		
		final Type type = new TypeToken<Result<Object>>() {}.getType();
		// Creating an order is a get with the task id, not a postJson.
		OkHttpUtils.getWithParams(ApiUrls.receiveUrl, params, callback,type);
	}
	
	/**
	 * 取消订单
	 * @param oid	订单ID
	 * @param callback
	 */
	public static void cancelOrder(String oid,final OkHttpCallback<Result<Object>> callback) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("oid", oid);
		
		final Type type = new TypeToken<Result<Object>>() {}.getType();
		OkHttpUtils.getWithParams(ApiUrls.cancelUrl, params, callback,type);
	}
	
}
