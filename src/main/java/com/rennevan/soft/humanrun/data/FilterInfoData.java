/*
 * Fetches filter options for the currently selected region, read from the stored
 * "selector_province" and "selector_city" strings, and keeps a cached FilterList in a static
 * field. The fetch does not fill the cache, so callers save the result with saveFilterInfos.
 */
package com.rennevan.soft.humanrun.data;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.rennevan.applib.AppContext;
import com.rennevan.applib.http.OkHttpCallback;
import com.rennevan.applib.http.OkHttpUtils;
import com.rennevan.soft.humanrun.config.ApiUrls;
import com.rennevan.soft.humanrun.entity.FilterList;
import com.rennevan.soft.humanrun.entity.Result;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 筛选数据获取
 * 
 */
public class FilterInfoData {

	// 筛选信息
	private static FilterList mFilterInfos;

	// 获取筛选信息
	public static FilterList getFilterInfos() {
		// Null until saveFilterInfos is called.
		return mFilterInfos;
	}

	// 保存筛选信息
	public static void saveFilterInfos(FilterList data) {
		FilterInfoData.mFilterInfos = data;
	}

	/**
	 * 获取筛选列表数据
	 * @param callback
	 * @param tag
	 */
	public static void getFilterInfo(final OkHttpCallback<Result<FilterList>> callback,String tag) {
		final Type type = new TypeToken<Result<FilterList>>() {}.getType();
		final Map<String, Object> params = new HashMap<String, Object>();
		
		String provinceName = AppContext.getString("selector_province","");
		String cityName = AppContext.getString("selector_city","");
		// An empty or missing selection leaves its key out instead of sending an empty value. For
		// example, with no province stored, only cityName is sent, or neither key is sent.
		if(!TextUtils.isEmpty(provinceName)){
			params.put("provinceName", provinceName);
		}
		if(!TextUtils.isEmpty(cityName)){
			params.put("cityName", cityName);
		}
		OkHttpUtils.getWithParamsAndTag(ApiUrls.filterUrl, params, callback,type,tag);
	}

}
