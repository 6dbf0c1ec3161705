package com.rennevan.soft.humanrun.data;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.Constants;
import com.rennevan.soft.humanrun.entity.ListInfo;
import com.rennevan.soft.humanrun.entity.Result;
import com.rennevan.soft.humanrun.entity.TaskType;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Holds the work type list in memory; it stays null until saveTaskType runs, because getTaskType
 * only fetches and does not store.
 */
public class TaskTypeData {
	private static List<TaskType> mTaskTypes;

	// 获取工作类型
	public static List<TaskType> getTaskTypes() {
		return mTaskTypes;
	}
	
	// 保存工作类型
	public static void saveTaskType(List<TaskType> data){
		mTaskTypes = data;
	}
	
	public static void getTaskType(OkHttpCallback<Result<ListInfo<TaskType>>> callback,String tag){

		Type type = new TypeToken<Result<ListInfo<TaskType>>>(){}.getType();
	
		OkHttpUtils.get(Constants.URL_GET_WORKTYPE, null, callback, type,tag);
	}
	
}
