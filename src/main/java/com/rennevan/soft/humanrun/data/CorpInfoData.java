/*
 * Requests an employer's or company's task list and its detail record, both looked up by id
 * through tagged get calls that are parsed with Gson TypeTokens. Results go only to the callbacks,
 * and nothing is stored here.
 */
package com.rennevan.soft.humanrun.data;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.CorpInfoDetail;
import com.rennevan.soft.humanrun.entity.CorpTaskInfo;
import com.rennevan.soft.humanrun.entity.ListPageData;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CorpInfoData {
	/**
	 * 获取雇主或企业的任务信息列表
	 * @param id	企业或注册者id
	 * @param currentPage
	 * @param pageSize
	 * @param active
	 * @param callback
	 * @param tag
	 */
	public static void getTaskList(String id,int currentPage,int pageSize,int active,final OkHttpCallback<Result<ListPageData<CorpTaskInfo>>> callback,String tag){
		final Map<String, Object> params = new HashMap<String, Object>();
		// Paging values and active go out as strings, so currentPage 1 becomes "1" and active 0
		// becomes "0".
		params.put("currentPage", currentPage+"");
		params.put("pageSize", pageSize+"");
		params.put("id", id);
		params.put("active", active+"");
		
		/**
		 * 服务器返回JSON部分
		 */
		final Type type = new TypeToken<Result<ListPageData<CorpTaskInfo>>>() {}.getType();
		// tag is passed through unchanged along with callback and type.
		OkHttpUtils.getWithParamsAndTag(ApiUrls.corpTaskListUrl,params,callback,type,tag);
	}
	
	/**
	 * 获取雇主或企业信息
	 * @param id
	 * @param pageSize		详情里任务列表数量
	 * @param callback
	 * @param tag
	 */
	public static void getCorpInfo(String id,int pageSize,final OkHttpCallback<Result<CorpInfoDetail>> callback,String tag) {
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		// Unlike getTaskList, pageSize is put as an Integer under the key "size", not as a string
		// under "pageSize". Per the javadoc, it sets how many tasks the detail includes.
		params.put("size", pageSize);
		
		/**
		 * 服务器返回JSON部分
		 */
		final Type type = new TypeToken<Result<CorpInfoDetail>>() {}.getType();
		OkHttpUtils.getWithParamsAndTag(ApiUrls.corpDetailUrl, params, callback,type,tag);
	}
}
