/*
 * Wraps the task-related server calls: task list and detail, starting work, confirming an order,
 * fetching and accepting a settlement, and listing and adding sign-ins. Each method builds a
 * parameter map and a Gson TypeToken for its Result type. It then hands both to OkHttpUtils as a
 * GET or a JSON POST, and the parsed result reaches the caller through the callback. The class
 * holds no state. getTaskList also reads the user's stored province and city selection from
 * AppContext.
 */
package com.rennevan.soft.humanrun.data;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.ConfirmOrderInfo;
import com.rennevan.soft.humanrun.entity.ListInfo;
import com.rennevan.soft.humanrun.entity.ListPageInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.SettlementResultInfo;
import com.rennevan.soft.humanrun.entity.SignInInfo;
import com.rennevan.soft.humanrun.entity.TaskInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskData {
	
	
	/**
	 * 获取任务列表
	 * 
	 * @param districtId
	 *            区域id
	 * @param publishTime
	 *            发布时间
	 * @param sort
	 *            排序方式
	 * @param currentPage
	 *            当前页码
	 * @param pageSize
	 *            分页长度
	 * @param callback
	 */
	public static void getTaskList(String districtId, String publishTime,
			String sort, int currentPage, int pageSize,String workTypeId,
			OkHttpCallback<Result<ListPageInfo<TaskInfo>>> callback,String tag){

		Map<String, Object> params = new HashMap<String, Object>();
		// Page values are sent as strings via concatenation, so currentPage 2 with pageSize 20
		// becomes "2" and "20".
		params.put("currentPage", currentPage + "");
		params.put("pageSize", pageSize + "");
		// Optional filters are added only when non-empty, so null and "" both leave the key out of
		// the query.
		if (!TextUtils.isEmpty(workTypeId)) {
			params.put("workTypeId", workTypeId);
		}
		// Province and city are not parameters; they come from the stored selector values, and the
		// empty default means they are omitted.
		String provinceName = AppContext.getString("selector_province", "");
		String cityName = AppContext.getString("selector_city", "");
		if (!TextUtils.isEmpty(provinceName)) {
			params.put("provinceName", provinceName);
		}
		if (!TextUtils.isEmpty(cityName)) {
			params.put("cityName", cityName);
		}
		if (!TextUtils.isEmpty(districtId)) {
			params.put("districtId", districtId);
		}
		if (!TextUtils.isEmpty(publishTime)) {
			params.put("publishTime", publishTime);
		}
		if (!TextUtils.isEmpty(sort)) {
			params.put("sort", sort);
		}
		Type type = new TypeToken<Result<ListPageInfo<TaskInfo>>>(){}.getType();
	
		OkHttpUtils.getWithParamsAndTag(ApiUrls.taskListUrl, params, callback, type, tag);
	}
	
	
	/**
	 * 获取任务详细
	 * 
	 * @param tid
	 *            任务id
	 * @param callback
	 */
	public static void getTaskInfo(String tid,
			OkHttpCallback<Result<TaskInfo>> callback){

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tid", tid);

		Type type = new TypeToken<Result<TaskInfo>>(){}.getType();
	
		// Passes a null tag through the tagged GET variant.
		OkHttpUtils.getWithParamsAndTag(ApiUrls.taskInfoUrl, params, callback, type, null);
	}
	
	/**
	 * 开工
	 * 
	 * @param oid
	 *            订单号
	 * @param callback
	 */
	public static void work(String oid,
			OkHttpCallback<Result<Object>> callback){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oid", oid);

		Type type = new TypeToken<Result<Object>>(){}.getType();
	
		// Uses the untagged GET variant with just the order id.
		OkHttpUtils.getWithParams(ApiUrls.workUrl, params, callback, type);
	}
	
	/**
	 * 确定订单
	 * 
	 * @param data
	 *            数据
	 * @param callback
	 */
	public static void confirmOrder(ConfirmOrderInfo data,
			OkHttpCallback<Result<Object>> callback){

		// The lists stay null when there are no price items, so the "name" and "amount" keys are
		// left out of the request rather than sent empty.
		List<String> list_name = null;
		List<Float> list_amount = null;

		if (data != null && data.getPriceInfos().size()!= 0) {
			list_name = new ArrayList<String>();
			list_amount = new ArrayList<Float>();
			// The amount is converted before its name is added, so an item whose price is not a
			// number is left out of both lists and the items after it are still added.
			for (int i = 0; i < data.getPriceInfos().size(); i++) {
				try {
					// Float.valueOf parses the price string. For example, prices "10.5", "x" and
					// "3" give amounts [10.5, 3.0] and the names of the first and third items
					// only, so both lists stay the same length and line up by index.
					list_amount.add(Float.valueOf(data.getPriceInfos().get(i).getPrice()));
					list_name.add(data.getPriceInfos().get(i).getName());
				} catch (Exception e) {
					
				}
			}
		}
	      
		Map<String, Object> params = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(data.getComment())) {
			params.put("comment", data.getComment());
		}
		// Score and oid are always put, even when their values are null. The fields around them
		// are added only when non-empty.
		params.put("score", data.getScore());
		params.put("oid", data.getOid());
		if (!TextUtils.isEmpty(data.getAbsence())) {
			params.put("absence", data.getAbsence());
		}
		if (!TextUtils.isEmpty(data.getAbsenceDay())) {
			params.put("absenceDay", data.getAbsenceDay());
		}
		if (!TextUtils.isEmpty(data.getAbsenceHr())) {
			params.put("absenceHr", data.getAbsenceHr());
		}
		if (!TextUtils.isEmpty(data.getAbsenceMin())) {
			params.put("absenceMin", data.getAbsenceMin());
		}
		if (!TextUtils.isEmpty(data.getAbsenceAmount())) {
			params.put("absenceAmount", data.getAbsenceAmount());
		}
		
		// Overtime fields follow the same rule as the absence fields above: each key is sent only
		// if its string is non-empty.
		if (!TextUtils.isEmpty(data.getOvertime())) {
			params.put("overtime", data.getOvertime());
		}
		if (!TextUtils.isEmpty(data.getOvertimeDay())) {
			params.put("overtimeDay", data.getOvertimeDay());
		}
		if (!TextUtils.isEmpty(data.getOvertimeHr())) {
			params.put("overtimeHr", data.getOvertimeHr());
		}
		if (!TextUtils.isEmpty(data.getOvertimeMin())) {
			params.put("overtimeMin", data.getOvertimeMin());
		}
		if (!TextUtils.isEmpty(data.getOvertimeUnit())) {
			params.put("overtimeUnit", data.getOvertimeUnit());
		}
		
		if (!TextUtils.isEmpty(data.getOvertimeAmount())) {
			params.put("overtimeAmount", data.getOvertimeAmount());
		}
		

		// Both lists are added as JSON arrays, matched by position: name[i] is the label for
		// amount[i].
		if (list_name != null) {
			params.put("name", list_name);
		}
		if (list_amount != null) {
			params.put("amount", list_amount);
		}
		
		Type type = new TypeToken<Result<Object>>(){}.getType();
	
		// Sent as a JSON POST, unlike the GET calls around it, because the body holds the list
		// values.
		OkHttpUtils.postJson(ApiUrls.confirmUrl, params, callback, type);
	}
	
	
	/**
	 * 获取结算信息
	 * 
	 * @param oid
	 *            订单号
	 * @param callback
	 */
	public static void getSettlementInfo(String oid,
			OkHttpCallback<Result<SettlementResultInfo>> callback){
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("oid", oid);

		Type type = new TypeToken<Result<SettlementResultInfo>>(){}.getType();
	
		// Plain GET keyed by the order id; the callback receives the parsed SettlementResultInfo
		// inside Result.
		OkHttpUtils.getWithParams(ApiUrls.settlementUrl, params, callback,
				type);
	}
	
	
	/**
	 * 接受结算
	 * 
	 * @param oid
	 *            订单号
	 * @param callback
	 */
	public static void acceptSettlement(String oid,
			OkHttpCallback<Result<Object>> callback){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oid", oid);

		Type type = new TypeToken<Result<Object>>(){}.getType();
	
		// Carries only the order id, and the response body is parsed as Result<Object>.
		OkHttpUtils.getWithParams(ApiUrls.acceptUrl, params, callback,
				type);
	}
	
	
	/**
	 * 获取签到信息
	 * 
	 * @param orderId
	 *            订单号
	 * @param callback
	 *@param tag
	 */
	public static void getSignInInfoList(String orderId,
			OkHttpCallback<Result<ListInfo<SignInInfo>>> callback,String tag){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("orderId", orderId);
		Type type = new TypeToken<Result<ListInfo<SignInInfo>>>(){}.getType();
	
		// Sign-ins are looked up by order id; the tag is passed through to OkHttpUtils along with
		// the request.
		OkHttpUtils.getWithParamsAndTag(ApiUrls.tWorkListUrl, params, callback,
				type,tag);
	}

	
	/**
	 * 添加签到信息
	 * 
	 * @param orderId
	 *            订单号
	 * @param timeType
	 *            时段
	 * @param day
	 *            日期
	 * @param callback
	 */
	public static void addSignInInfo(String orderId,
			String timeType,String day,
			OkHttpCallback<Result<Object>> callback){
		Map<String, Object> params = new HashMap<String, Object>();

		// All three values are always put, including nulls, and posted as a JSON body.
		params.put("orderId", orderId);
		params.put("timeType", timeType);
		params.put("day", day);

		Type type = new TypeToken<Result<Object>>(){ }.getType();
	
		OkHttpUtils.postJson(ApiUrls.tWorkSaveUrl, params, callback,
				type);
	}
	
	
}
