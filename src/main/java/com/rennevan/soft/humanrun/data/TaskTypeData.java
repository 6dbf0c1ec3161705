/*
 * Keeps the list of work types in a static field and fetches it from the server. getTaskType only
 * sends the request, and saveTaskType stores a list, so getTaskTypes returns null until a list has
 * been saved.
 */
package com.rennevan.soft.humanrun.data;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.ListInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.WorkType;

import java.lang.reflect.Type;
import java.util.List;

public class TaskTypeData {
	private static List<WorkType> mTaskTypes;

	// 获取工作类型
	public static List<WorkType> getTaskTypes() {
		return mTaskTypes;
	}
	
	// 保存工作类型
	public static void saveTaskType(List<WorkType> data){
		// Stores the given list reference as is, replacing any earlier one.
		mTaskTypes = data;
	}
	
	public static void getTaskType(OkHttpCallback<Result<ListInfo<WorkType>>> callback,String tag){

		Type type = new TypeToken<Result<ListInfo<WorkType>>>(){}.getType();
	
		// Takes no query parameters and parses the response as Result<ListInfo<WorkType>>.
		OkHttpUtils.getWithParamsAndTag(ApiUrls.workTypeUrl, null, callback, type,tag);
	}
	
}
