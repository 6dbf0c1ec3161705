/*
 * Loads the qualification list and submits health certificate details as a JSON post. Values are
 * passed through as strings with no local checks.
 */
package com.rennevan.soft.humanrun.data;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.QualificationListInfo;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 资质认证相关数据
 *
 */
public class QualificationData {
	
	/**
	 * 获取资质认证列表
	 * @param callback
	 * @param tag
	 */
	public static void getList(final OkHttpCallback<Result<QualificationListInfo>> callback,String tag) {
		final Type type = new TypeToken<Result<QualificationListInfo>>() {}.getType();
		// The list comes from ApiUrls.workTypeListUrl and is parsed into one
		// QualificationListInfo.
		OkHttpUtils.getWithParamsAndTag(ApiUrls.workTypeListUrl, null, callback,type,tag);
	}
	
	/**
	 * 提交健康证认证信息
	 * @param id	ID
	 * @param workTypeId	工种ID
	 * @param certificateNumber	健康证编号
	 * @param photoFront	健康证照片-正面
	 * @param photoBack	健康证照片-反面
	 * @param interviewTime	健康证初次面试时间
	 * @param photo	个人免冠照
	 * @param callback
	 */
	public static void editHealth(String id,String workTypeId,String certificateNumber,String photoFront,String photoBack,String interviewTime,String photo,final OkHttpCallback<Result<Object>> callback){
		final Map<String, Object> params = new HashMap<String, Object>();
		
		// Each optional field is put only when it is non-empty, so a null or empty id, certificate
		// number, photo or time is left out of the body rather than sent empty.
		if(!TextUtils.isEmpty(id)){
			params.put("id", id);
		}
		if(!TextUtils.isEmpty(certificateNumber)){
			params.put("certificateNumber", certificateNumber);
		}
		// workTypeId is the one field that is always put, even when it is null or empty.
		params.put("workTypeId", workTypeId);
		if(!TextUtils.isEmpty(photoFront)){
			params.put("photoFront", photoFront);
		}
		if(!TextUtils.isEmpty(photoBack)){
			params.put("photoBack", photoBack);
		}
		if(!TextUtils.isEmpty(interviewTime)){
			params.put("interviewTime", interviewTime);
		}
		if(!TextUtils.isEmpty(photo)){
			params.put("photo", photo);
		}
		
		
		/**
		 * 服务器返回JSON部分
		 */
		final Type type = new TypeToken<Result<Object>>() {}.getType();
		
		// Posted as JSON with no tag, and the payload inside Result is parsed as a plain Object.
		OkHttpUtils.postJson(ApiUrls.saveHealthUrl, params, callback,type);
	}
}
